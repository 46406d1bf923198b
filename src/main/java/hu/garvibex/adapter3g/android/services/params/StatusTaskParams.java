/*
 * Holds status-task data in one of two shapes, each set by its own constructor: adapter id plus
 * hardware id, or a GetStatusItem with a timeout flag. The other shape's fields stay null or
 * false, and there are no setters.
 */
package hu.garvibex.adapter3g.android.services.params;

import hu.garvibex.adapter3g.android.helpers.GetStatusItem;

public class StatusTaskParams extends BaseTaskParams {
    public StatusTaskParams(String _adapterId, String _hwId){
        adapterId = _adapterId;
        hwId = _hwId;
    }

    public StatusTaskParams(GetStatusItem getStatusItem, boolean isTimeout){
        this.getStatusItem = getStatusItem;
        this.isTimeout = isTimeout;
    }

    public GetStatusItem getGetStatusItem() {
        return getStatusItem;
    }

    GetStatusItem getStatusItem;

    public boolean getIsTimeout(){ return isTimeout; }

    boolean isTimeout;

    public String getAdapterId(){return this.adapterId;}

    public String getHwId(){return this.hwId;}

    String adapterId;
    String hwId;
}
