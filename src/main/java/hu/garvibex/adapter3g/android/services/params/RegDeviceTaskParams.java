/*
 * Bundles an Adapter, an optional Android Context and a forceAdd flag, false by default, for a
 * device-registration task; only setForceAdd changes state after construction.
 */
package hu.garvibex.adapter3g.android.services.params;

import android.content.Context;

import hu.garvibex.adapter3g.android.database.Adapter;

public class RegDeviceTaskParams extends BaseTaskParams  {
    /**
     * Leaves context null, so getContext returns null for objects built this way.
     */
    public RegDeviceTaskParams(Adapter adapter) {
        this.adapter = adapter;
    }

    public RegDeviceTaskParams(Adapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public Context getContext() {
        return context;
    }

    Adapter adapter;

    public void setForceAdd(boolean add){
        forceAdd = add;
    }
    public boolean getForceAdd(){
       return forceAdd;
    }
    boolean forceAdd = false;
}
