/*
 * Carries an event-log task's inputs and outcome: a hardware id, a paging index, a from/to
 * timestamp pair, an EventLogsItem, and an error message held in the errorMsg field inherited from
 * BaseTaskParams.
 */
package hu.garvibex.adapter3g.android.services.params;

import hu.garvibex.adapter3g.android.helpers.EventLogsItem;

public class EventLogTaskParams extends BaseTaskParams {
    String hwId = "";
    /**
     * Stays -1 when the EventLogsItem constructor is used; there is no setter, so only the int
     * constructor gives it a value.
     */
    int nextQueryIndex= -1;
    String fromDateTimestamp = "";
    String toDateTimestamp = "";
    public EventLogTaskParams(int nextQueryIndex) {
        this.nextQueryIndex = nextQueryIndex;
    }

    public EventLogTaskParams(EventLogsItem eventLogsItem) { this.eventLogsItem = eventLogsItem;}

    /**
     * Null after the int constructor until setEventLogsItem is called.
     */
    EventLogsItem eventLogsItem;

    public void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setHwId (String hwId) {this.hwId = hwId;}

    public String getHwId() {return this.hwId;}

    public int getNextQueryIndex() {return this.nextQueryIndex;}

    public void setFromDateTimestamp (String fromDateTimeStamp) {this.fromDateTimestamp = fromDateTimeStamp; }

    public String getFromDateTimestamp() {return this.fromDateTimestamp;}

    public void setToDateTimestamp(String toDateTimestamp) {this.toDateTimestamp = toDateTimestamp; }

    public String getToDateTimestamp() { return this.toDateTimestamp;}

    public void setEventLogsItem(EventLogsItem eventLogsItem) {this.eventLogsItem = eventLogsItem;}

    public EventLogsItem getEventLogsItem() {return this.eventLogsItem;}

}
