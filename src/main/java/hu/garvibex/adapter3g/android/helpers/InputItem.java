package hu.garvibex.adapter3g.android.helpers;

/**
 * One input of a processed status. Active and sabotage together mean "not configured". The
 * partition fields describe the partition label the row shows; partitionName stays null until set.
 */
public class InputItem {
    private String name;
    private boolean isActive;
    private boolean isSabotage;
    private boolean isArm;
    private boolean isGonePartitionSection;
    private String partitionName;

    public InputItem(String name, boolean isActive, boolean isSabotage) {
        this.name = name;
        this.isActive = isActive;
        this.isSabotage = isSabotage;
    }

    public String getName() {
        return name;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public boolean getIsSabotage() {
        return isSabotage;
    }

    public boolean getIsArm() {
        return isArm;
    }

    public void setIsArm(boolean isArm) {
        this.isArm = isArm;
    }

    public boolean getIsGonePartitionSection() {
        return isGonePartitionSection;
    }

    public void setIsGonePartitionSection(boolean isGonePartitionSection) {
        this.isGonePartitionSection = isGonePartitionSection;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }
}
