/*
 * Feeds a ListView from a mixed list: EventModel items become event rows, and any other item is
 * cast to String and shown as a section header. Two view types keep rows and headers in separate
 * recycling pools. A row shows the event's name, date and detail fields, and colors the name by
 * its category code. Tapping a row toggles its detail panel, flips the model's selected flag and
 * sends the event id and new state as a local PASS_EVENT_MODEL_TO_FRAGMENT broadcast. Each bind
 * restores the expanded or collapsed look from isSelected, so the state survives scrolling and
 * view reuse.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.model.EventModel;
import hu.garvibex.adapter3g.android.model.EventNameModel;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list instance itself; changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    private ArrayList<Object> eventLogsList;

    /**
     * These hold the views of the row bound most recently; setFormattedNameToEvent uses them while
     * that row is bound.
     */
    private TextView tvEventName;
    private TextView tvEventDate;

    /**
     * View type ids must stay within 0 to getViewTypeCount() minus 1, which here means 0 and 1.
     */
    private final int ROW = 0;
    private final int HEADER = 1;

    public EventListAdapter(Context context, ArrayList<Object> eventFilterLists) {
        this.context = context;
        this.eventLogsList = eventFilterLists;
    }

    @Override
    public int getCount() {
        return eventLogsList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventLogsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an EventModel counts as a header, and getView then casts it to
        // String.
        if (getItem(position) instanceof EventModel) {
            return ROW;
        } else {
            return HEADER;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int viewType = getItemViewType(position);
        // Refreshed from the parent on each bind; the click handler and the broadcast later use
        // this value.
        context = parent.getContext();

        // The framework hands back only a convertView of the same view type, so a reused view
        // already has the right layout.
        if (convertView == null) {
            switch (viewType) {
                case ROW:
                    convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item_layout, parent, false);
                    break;
                case HEADER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item_layout_header, parent, false);
                    break;
            }
        }

        switch (viewType) {
            case ROW:
                final EventModel eventLog = (EventModel) getItem(position);
                final RelativeLayout eventContainer = convertView.findViewById(R.id.eventListItemContainer);
                final RelativeLayout basicEventItemView = convertView.findViewById(R.id.basicEventItemView);
                final RelativeLayout detailEventItemView = convertView.findViewById(R.id.detailsEventItemView);

                // The listener captures this bind's model and views, so on a reused view it
                // toggles the event now shown. Clearing the details panel's listener drops any
                // listener left from an earlier bind.
                eventContainer.setOnClickListener(v -> setEventDetailsVisiblity(eventLog, detailEventItemView, eventContainer));
                detailEventItemView.setOnClickListener(null);

                // Kept in fields because setFormattedNameToEvent styles tvEventName, so this must
                // be assigned before that call.
                tvEventName = convertView.findViewById(R.id.tvEventName);
                tvEventDate = convertView.findViewById(R.id.tvEventDateTime);
                TextView tvcTabData = convertView.findViewById(R.id.cTabData);
                TextView tvUserCUData = convertView.findViewById(R.id.userCUData);
                TextView tveventCodeCCData = convertView.findViewById(R.id.eventCodeCCData);
                TextView tvParticioCPData = convertView.findViewById(R.id.particioCPData);
                TextView tvZoneCZData = convertView.findViewById(R.id.zoneCZData);

                // getIpUrl supplies the category code; for example, "inev" yields the input label
                // and color. A null code throws NullPointerException in the switch.
                EventNameModel eventNameModelForCTabData = setFormattedNameToEvent(eventLog.getIpUrl());
                if(eventLog.getCnam()!=null)
                    tvEventName.setText(eventLog.getCnam());
                tvEventName.setTextColor(context.getResources().getColor(eventNameModelForCTabData.getResourceColor()));

                tvEventDate.setText(GeneralMethods.getInstance().formatTimestampToEventDate(eventLog.getDate(),context));
                tvcTabData.setText(eventNameModelForCTabData.getResourceName());
                tvUserCUData.setText(eventLog.getUserCU());
                tveventCodeCCData.setText(eventLog.getEventCodeCC());
                tvParticioCPData.setText(eventLog.getParticioCP());
                tvZoneCZData.setText(eventLog.getZoneCZ());
                tvEventName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        TextView tv = (TextView) v;
                        GeneralMethods.getInstance().showToast(tv, context);
                        return false;
                    }
                });

                // Draws the same selected or unselected look that setEventDetailsVisiblity applies
                // on a tap.
                if (eventLog.isSelected()) {
                    detailEventItemView.setVisibility(View.VISIBLE);
                    tvEventDate.setTextColor(Color.BLACK);
                    eventContainer.setBackgroundResource(R.color.selected_event_item_bg);
                } else {
                    detailEventItemView.setVisibility(View.GONE);
                    tvEventDate.setTextColor(context.getResources().getColor(R.color.event_unselected_date_color));
                    eventContainer.setBackgroundResource(R.color.colorWhite);
                }
                break;

            case HEADER:
                // Header items are the strings that sit between events in the list.
                final String headerName = (String) getItem(position);
                TextView tvHeaderName = convertView.findViewById(R.id.headerName);
                tvHeaderName.setText(headerName);
                break;
        }

        return convertView;
    }

    /**
     * Maps the category code to a label and a color; unknown codes fall back to black. "srvev"
     * also makes the event name bold italic, the others show it plain.
     */
    private EventNameModel setFormattedNameToEvent(String eventCtab) {
        EventNameModel eventNameModel;
        // Resetting to normal first clears any bold italic left by a previous "srvev" row on a
        // reused view.
        tvEventName.setTypeface(Typeface.create(tvEventName.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        switch (eventCtab) {
            case "inev":
                eventNameModel = new EventNameModel(R.string.event_formatted_name_input, R.color.color_event_name_input);
                break;
            case "srvev":
                tvEventName.setTypeface(tvEventName.getTypeface(), Typeface.BOLD_ITALIC);
                eventNameModel = new EventNameModel(R.string.event_formatted_name_service, R.color.color_event_name_service);
                break;
            case "evcfg":
                eventNameModel = new EventNameModel(R.string.event_formatted_name_output, R.color.color_event_name_output);
                break;

            default:
                eventNameModel = new EventNameModel(R.string.event_formatted_name_unknow, R.color.colorBlack);
                break;
        }
        return eventNameModel;
    }

    /**
     * The model's current flag decides the direction; the views, the flag and the broadcast extra
     * then change together. For example, a collapsed event sends is-selected true, shows its
     * details, turns the date black and gets the selected background.
     */
    private void setEventDetailsVisiblity(EventModel eventModel, View detailsItemView, View container) {
        // The date view is found through the tapped container, not the tvEventDate field, because
        // by tap time that field may point at another row.
        TextView eventDate = container.findViewById(R.id.tvEventDateTime);
        Intent intent = new Intent(Message.PASS_EVENT_MODEL_TO_FRAGMENT.toString());
        intent.putExtra(Message.PASS_EVENT_MODEL_ID_TO_FRAGMENT.toString(), eventModel.getId());
        if (!eventModel.isSelected()) {
            //if item is not selected yet
            intent.putExtra(Message.PASS_EVENT_MODEL_IS_SELECTED_TO_FRAGMENT.toString(), true);

            detailsItemView.setVisibility(View.VISIBLE);
            eventDate.setTextColor(Color.BLACK);
            container.setBackgroundResource(R.color.selected_event_item_bg);

            eventModel.setSelected(true);
        } else {
            intent.putExtra(Message.PASS_EVENT_MODEL_IS_SELECTED_TO_FRAGMENT.toString(), false);

            detailsItemView.setVisibility(View.GONE);
            eventDate.setTextColor(context.getResources().getColor(R.color.event_unselected_date_color));
            container.setBackgroundResource(R.color.colorWhite);

            eventModel.setSelected(false);
        }
        // Sent after the flag is updated. A local broadcast reaches only receivers registered in
        // this app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
