package hu.garvibex.adapter3g.android.helpers;

/**
 * One relay output of a processed status. The progress flag is true while a command sent to this
 * output waits for its result.
 */
public class OutputItem {
    private String name;
    private boolean isOnRelay;
    private boolean isProgressBarShow = false;

    public OutputItem(String name, boolean isOnRelay) {
        this.name = name;
        this.isOnRelay = isOnRelay;
    }

    public String getName() {
        return name;
    }

    public boolean getIsOnRelay() {
        return isOnRelay;
    }

    public boolean getIsProgressBarShow() {
        return isProgressBarShow;
    }

    public void setIsProgressBarShow(boolean isProgressBarShow) {
        this.isProgressBarShow = isProgressBarShow;
    }
}
