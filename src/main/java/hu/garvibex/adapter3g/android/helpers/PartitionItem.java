package hu.garvibex.adapter3g.android.helpers;

/**
 * One armable partition of a processed status. The progress flag is true while an arm or disarm
 * command sent to it waits for its result.
 */
public class PartitionItem {
    private String name;
    private boolean isArm;
    private boolean isProgressBarShow = false;

    public PartitionItem(String name, boolean isArm) {
        this.name = name;
        this.isArm = isArm;
    }

    public String getName() {
        return name;
    }

    public boolean getIsArm() {
        return isArm;
    }

    public boolean getIsProgressBarShow() {
        return isProgressBarShow;
    }

    public void setIsProgressBarShow(boolean isProgressBarShow) {
        this.isProgressBarShow = isProgressBarShow;
    }
}
