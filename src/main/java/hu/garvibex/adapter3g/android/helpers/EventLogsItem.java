package hu.garvibex.adapter3g.android.helpers;

import hu.garvibex.adapter3g.android.model.EventModel;

import java.util.ArrayList;

/**
 * The events loaded so far for the event list. The list starts empty, never null.
 */
public class EventLogsItem {
    private ArrayList<EventModel> eventLogsData = new ArrayList<>();

    public ArrayList<EventModel> getEventLogsData() {
        return eventLogsData;
    }

    public void setEventLogsData(ArrayList<EventModel> eventLogsData) {
        this.eventLogsData = eventLogsData;
    }
}
