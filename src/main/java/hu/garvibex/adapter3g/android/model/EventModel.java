/*
 * Holds one event record for a list screen, and fromResponse maps a TCCEvents response from the
 * API library into a list of such records. Each TCCEvent becomes a new EventModel. Its index is
 * parsed to the int id and its uid becomes type. Its timestamp is kept raw as date and also
 * formatted into year. Its ctab is copied into both ipUrl and ctab, and the cu, cc, cp and cz
 * codes are copied as they are. isSelected is a UI selection flag that the mapping leaves false.
 */
package hu.garvibex.adapter3g.android.model;

import android.util.Log;

import hu.garvibex.adapter3g.android.exceptions.MissingParameterException;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.tccapilibrary.models.TCCEvent;
import hu.garvibex.tccapilibrary.models.TCCEvents;

import java.util.ArrayList;

public class EventModel {
    /**
     * Starts false under either constructor; only setSelected changes it.
     */
    private boolean isSelected = false;
    private int id;

    /**
     * The ten-argument constructor leaves year null; only setYear, called from fromResponse, fills
     * it.
     */
    private String year;
    private String date;
    private String type;
    private String ipUrl;

    private String cnam;
    private String ctab;

    private String userCU;
    private String eventCodeCC;
    private String particioCP;
    private String zoneCZ;

    public EventModel() {}

    public EventModel(int id, String type, String date, String ipUrl, String cnam, String ctab,
            String userCU, String eventCodeCC, String particioCP, String zoneCZ) {

        this.id = id;
        this.type = type;
        this.date = date;
        this.ipUrl = ipUrl;

        this.cnam = cnam;
        this.ctab = ctab;

        this.userCU = userCU;
        this.eventCodeCC = eventCodeCC;
        this.particioCP = particioCP;
        this.zoneCZ = zoneCZ;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIpUrl() {
        return ipUrl;
    }

    public void setIpUrl(String ipUrl) {
        this.ipUrl = ipUrl;
    }

    public String getCnam() {
        return cnam;
    }

    public void setCnam(String name) {
        this.cnam = name;
    }

    public String getCtab() {
        return ctab;
    }

    public void setCtab(String table) {
        this.ctab = table;
    }

    public String getUserCU() {
        return userCU;
    }

    public void setUserCU(String userCU) {
        this.userCU = userCU;
    }

    public String getEventCodeCC() {
        return eventCodeCC;
    }

    public void setEventCodeCC(String eventCodeCC) {
        this.eventCodeCC = eventCodeCC;
    }

    public String getParticioCP() {
        return particioCP;
    }

    public void setParticioCP(String particioCP) {
        this.particioCP = particioCP;
    }

    public String getZoneCZ() {
        return zoneCZ;
    }

    public void setZoneCZ(String zoneCZ) {
        this.zoneCZ = zoneCZ;
    }

    /**
     * Returns null, not an empty list, when there are no events, so callers must check for null
     * before using the result.
     */
    public static ArrayList<EventModel> fromResponse(TCCEvents tccEvents)
            throws MissingParameterException {
        // A null response, a null event list or a list of size 0 all fall through to return null;
        // 3 events give a list of 3 in the same order.
        if (tccEvents != null && tccEvents.getEvents() != null
                && (tccEvents == null || tccEvents.getEvents().size() != 0)) {

            ArrayList<EventModel> eventModelsList = new ArrayList<>();
            for (TCCEvent event : tccEvents.getEvents()) {
                EventModel eventModel = new EventModel();

                eventModel.setId(GeneralMethods.getInstance().
                        getNumberFromString(event.getIndex()));

                eventModel.setType(event.getUid());

                // year is set only when a timestamp exists; otherwise year and date both stay
                // null.
                if (event.getTstamp() != null) {
                    String year = GeneralMethods.getInstance().
                            formatTimestampToDate(event.getTstamp(), true);

                    eventModel.setYear(year);

                    // Logs the computed year under the tag "tcc_log".
                    Log.i("tcc_log", "Esemény dátumának az év értéke: "+year+".");
                }

                eventModel.setDate(event.getTstamp());
                // ipUrl gets the same ctab value that is stored in ctab just below.
                eventModel.setIpUrl(event.getCtab());

                eventModel.setCnam(event.getCnam());
                eventModel.setCtab(event.getCtab());

                eventModel.setUserCU(event.getCu());
                eventModel.setEventCodeCC(event.getCc());
                eventModel.setParticioCP(event.getCp());
                eventModel.setZoneCZ(event.getCz());

                eventModelsList.add(eventModel);
            }

            return eventModelsList;
        }
        // Reached only when the check above fails.
        return null;
    }
}
