package hu.garvibex.adapter3g.android.model;

/**
 * The label and colour an event category is shown with, as resource ids.
 */
public class EventNameModel {
    private int resourceName;
    private int resourceColor;

    public EventNameModel(int resourceName, int resourceColor) {
        this.resourceName = resourceName;
        this.resourceColor = resourceColor;
    }

    /**
     * A string resource id.
     */
    public int getResourceName() {
        return resourceName;
    }

    /**
     * A color resource id.
     */
    public int getResourceColor() {
        return resourceColor;
    }
}
