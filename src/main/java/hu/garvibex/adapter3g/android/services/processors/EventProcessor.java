/*
 * Gathers downloaded events into one EventLogsItem kept by a lazily created singleton and decides
 * whether a next-page button should show; callers read both public fields directly.
 * createEventsTemp picks the mode from the response size, and downloadingEvents converts the
 * events to EventModel objects, stores them and adjusts isVisibleNextBtn.
 */
package hu.garvibex.adapter3g.android.services.processors;

import android.content.Context;
import android.util.Log;

import hu.garvibex.adapter3g.android.exceptions.MissingParameterException;
import hu.garvibex.adapter3g.android.helpers.EventLogsItem;
import hu.garvibex.adapter3g.android.model.EventModel;
import hu.garvibex.tccapilibrary.models.TCCEvents;

import java.util.ArrayList;

public class EventProcessor {
    private static EventProcessor instance;
    public EventLogsItem eventLogsItem = new EventLogsItem();
    public boolean isVisibleNextBtn = false;

    private EventProcessor() {

    }

    public static EventProcessor getInstance() {
        if (instance == null)
            instance = new EventProcessor();

        return instance;
    }

    /**
     * Example: a response of exactly 20 events first discards the stored EventLogsItem and hides
     * the button; a response of 7 appends its events to those already stored and shows the button.
     * getEvents() is dereferenced, so it must be non-null.
     */
    public void createEventsTemp(TCCEvents eventsObj, Context context) {
        if (eventsObj.getEvents().size() == 20)
        {
            eventLogsItem = new EventLogsItem();
            downloadingEvents(eventsObj, false);
        }
        else{
            downloadingEvents(eventsObj, true);
        }
    }

    /**
     * isVisibleNextBtn is set before parsing, so if fromResponse throws MissingParameterException
     * or yields no events, the flag keeps the argument while the stored events stay as they were.
     */
    private void downloadingEvents(TCCEvents _events, boolean isNextBtnVisible) {
        isVisibleNextBtn = isNextBtnVisible;
        ArrayList<EventModel> tempList = null;
        try {
            tempList = EventModel.fromResponse(_events);
        }
        catch (MissingParameterException e){
            e.getMessage();
        }
        int eventListSize = 0;
        if(tempList != null)
            eventListSize = tempList.size();
        if (tempList != null && eventListSize > 0) {
            ArrayList<EventModel> msgList = getInstance().eventLogsItem.getEventLogsData();
            if (msgList.size() > 0) {
                msgList.addAll(tempList);
                Log.i("tcc_service", "elements in Next10: \n");
                for (EventModel eventsItem: msgList) {
                    Log.i("tcc_service", eventsItem.getId() + ",");
                }
                getInstance().eventLogsItem.setEventLogsData(msgList);
            } else {
                getInstance().eventLogsItem.setEventLogsData(tempList);
            }

            // An event with id 0 at the end means there is nothing more to load
            ArrayList<EventModel> storedEvents = getInstance().eventLogsItem.getEventLogsData();
            if (storedEvents != null && storedEvents.size() > 0 && storedEvents.get(storedEvents.size() - 1).getId() == 0) {
                isVisibleNextBtn = false;
            }
        }
    }

}
