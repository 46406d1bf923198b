/*
 * Holds one adapter's status as plain mutable fields with no checks: each setter stores its
 * argument as given and each getter returns the stored object itself. A list taken through a
 * getter and changed afterwards changes this item too, so setting a row's progress flag on a
 * fetched list is seen by every holder of the item.
 */
package hu.garvibex.adapter3g.android.helpers;

import java.util.ArrayList;

/**
 * The processed status of one adapter, as StatusProcessor builds it: the device data and its input,
 * output and partition lists. adapterId stays null until a status has been processed.
 */
public class GetStatusItem {
    private String adapterId;
    private boolean isOnline;
    private String name;
    private String ver;
    private int gsm;
    private int voltage;
    private String outerIpAddress;
    private boolean isHidePartitions;
    /**
     * The three lists have no initial value and stay null until their setters run; callers that
     * read them before that must handle null.
     */
    private ArrayList<InputItem> inputListItemData;
    private ArrayList<OutputItem> outputListItemData;
    private ArrayList<PartitionItem> partitionListItemData;

    /**
     * The adapter id together with these lists can go to GeneralMethods.saveInputNames,
     * saveOutputNames or savePartitionNames, which store the number found in each name, e.g. 3 for
     * "Input 3", and 0 for a name without digits.
     */
    public String getAdapterId() {
        return adapterId;
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getGsm() {
        return gsm;
    }

    public void setGsm(int gsm) {
        this.gsm = gsm;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public String getOuterIpAddress() {
        return outerIpAddress;
    }

    public void setOuterIpAddress(String outerIpAddress) {
        this.outerIpAddress = outerIpAddress;
    }

    public boolean getIsHidePartitions() {
        return isHidePartitions;
    }

    public void setIsHidePartitions(boolean isHidePartitions) {
        this.isHidePartitions = isHidePartitions;
    }

    public ArrayList<InputItem> getInputListItemData() {
        return inputListItemData;
    }

    public void setInputListItemData(ArrayList<InputItem> inputListItemData) {
        this.inputListItemData = inputListItemData;
    }

    public ArrayList<OutputItem> getOutputListItemData() {
        return outputListItemData;
    }

    public void setOutputListItemData(ArrayList<OutputItem> outputListItemData) {
        this.outputListItemData = outputListItemData;
    }

    public ArrayList<PartitionItem> getPartitionListItemData() {
        return partitionListItemData;
    }

    public void setPartitionListItemData(ArrayList<PartitionItem> partitionListItemData) {
        this.partitionListItemData = partitionListItemData;
    }
}
