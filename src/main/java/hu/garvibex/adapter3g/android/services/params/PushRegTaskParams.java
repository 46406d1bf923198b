/*
 * Holds one adapter count for a push-registration task, set at construction and read through
 * getCounterAdapter.
 */
package hu.garvibex.adapter3g.android.services.params;

public class PushRegTaskParams extends BaseTaskParams {
    public PushRegTaskParams(int countAdapter){
        this.countAdapter = countAdapter;
    }

    int countAdapter;
    public int getCounterAdapter (){
        return this.countAdapter;
    }
}
