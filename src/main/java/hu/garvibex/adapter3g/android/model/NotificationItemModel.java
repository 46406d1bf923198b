/*
 * Carries one notification as plain fields with no checks. The empty constructor leaves every
 * String null and isSeen false for the setters to fill; the other constructor takes all seven
 * values at once.
 */
package hu.garvibex.adapter3g.android.model;

/**
 * One stored push notification, a row of the notifications table. The date (epoch milliseconds,
 * as text) also identifies the row for updates and deletes.
 */
public class NotificationItemModel {
    private String id;
    private String hwId;
    private boolean isSeen;
    private String deviceName;
    private String message;
    /**
     * Epoch milliseconds as text, the unit GeneralMethods.formatTimestampToDate reads when isYear
     * is false; a missing or unreadable date is formatted as if it were 0.
     */
    private String date;
    private String ipUrl;

    public NotificationItemModel() {
    }

    public NotificationItemModel(String id, String hwId, boolean isSeen, String deviceName, String message, String date, String ipUrl) {
        this.id = id;
        this.hwId = hwId;
        this.isSeen = isSeen;
        this.deviceName = deviceName;
        this.message = message;
        this.date = date;
        this.ipUrl = ipUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String gethwId() {
        return hwId;
    }

    public void sethwId(String hwId) {
        this.hwId = hwId;
    }

    public boolean getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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
}
