package hu.garvibex.adapter3g.android.database;

import io.realm.RealmObject;

/**
 * Realm model for one adapter. Each field is a stored column, and DBMigration refers to several of
 * them by name as strings, so renaming or retyping a field also needs a migration step.
 */
public class Adapter extends RealmObject {

    private String adapterId;
    private String localName;
    private String name;
    private String simId;
    private String iconName;
    /**
     * voltage and gsm are primitives, so a value that was never set reads as 0, the same as a real
     * zero reading.
     */
    private int voltage;
    private int gsm;
    private String version;
    private String pwdAes;
    private String phonewhname;
    private String username;
    private String password;
    private String index;
    private String picturePath;
    private String ipAddress;
    private String outerIpAddress;
    private boolean isAddDevice;
    private boolean isOnline;
    private boolean isSuccessfulAuthentication;
    private boolean isSuccessfulLoginToAdapter;
    private boolean isSuccessfulPushRegistration;
    private String StatusInfoAdapterConnection;
    private String StatusInfoAuthentication;
    private String StatusInfoAdapterClosing;
    private String InfoAdapterAdding;
    private String timeOutMinute;
    private String GUID;
    private int port;
    private String SRDEVSEED;
    private String SRSID;
    /**
     * These three are boxed so their columns can hold null. Migrated rows are filled with true,
     * but objects built here leave them null until a setter runs.
     */
    private Boolean isOpenOutputList;
    private Boolean isOpenInputList;
    private Boolean isOpenPartitionList;
    /**
     * The six JSON text fields stay null both on new objects and on rows migrated from version 1.
     */
    private String inputsName;
    private String outputsName;
    private String partitionsName;
    private String inputIndexes;
    private String outputIndexes;
    private String partitionIndexes;
    /**
     * The two pulse fields differ by origin. Rows migrated through migrate3 or migrate4 hold "",
     * while new objects hold null, so readers must treat both as no data.
     */
    private String outputPulseSeconds;
    private String outputPulseStates;

    /**
     * Default Constructor for use by Realm
     */
    public Adapter() {
        this.isAddDevice = false;
        // Every object made through this constructor draws a fresh id from RealmDatabaseOperations
        // before any setter runs. Adapter(String) rebuilds a record without drawing a new id.
        this.adapterId = RealmDatabaseOperations.getInstance().generateAdapterId();
    }

    /**
     * Constructor to load from stored record field values
     * @param adapterId adapter id.
     */
    public Adapter(String adapterId) {
        this.isAddDevice = false;
        // The id is taken as given, with no null or uniqueness check.
        this.adapterId = adapterId;
    }




    /**
     * @return Realm specific ID for Adapter
     */
    public String getAdapterId() {
        return adapterId;
    }

    /**
     * This replaces the generated id, and nothing here checks it against other adapters.
     */
    public void setAdapterId(String id) {
        this.adapterId = id;
    }

    /**
     * @param outerIpAddress outer ip address of the Adapter
     */
    public void setOuterIpAddress(String outerIpAddress) { this.outerIpAddress = outerIpAddress; }

    /**
     * @return Realm specific simId for Adapter
     */
    public String getSimId() {
        return this.simId;
    }

    public void setSimId(String id) {
        this.simId = id;
    }

    /**
     * @param isOnline true - if adapter is online
     *                 false - if adapter is offline
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * @return Label for displaying Adapter
     */
    public String getLocalName() {
        return this.localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    /**
     * @return Label for displaying Adapter
     */
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return resource of icon
     */
    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * @return software version of Adapter
     */
    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return reception level of inserted SIM of Adapter
     */
    public int getGsm() {
        return gsm;
    }

    public void setGsm(int gsm) {
        this.gsm = gsm;
    }

    /**
     * @return voltage level
     */
    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    /**
     * @return aes password
     */
    public String getPwdAes() {
        return pwdAes;
    }

    public void setPwdAes(String pwdAes) {
        this.pwdAes = pwdAes;
    }

    /**
     * @return index of last request
     */
    public String getIndex() {
        return this.index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * @return entered username
     */
    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return phone whitelist name
     */
    public String getPhonewhname() {
        return phonewhname;
    }

    public void setPhonewhname(String phonewhname) {
        this.phonewhname = phonewhname;
    }

    /**
     * @return true if successful authentication
     */
    public boolean getIsSuccessfulAuthentication() {
        return isSuccessfulAuthentication;
    }

    public void setIsSuccessfulAuthentication(boolean isSuccessfulAuthentication) {
        this.isSuccessfulAuthentication = isSuccessfulAuthentication;
    }

    public boolean getIsSuccessfulLoginToAdapter() {
        return isSuccessfulLoginToAdapter;
    }

    public void setIsSuccessfulLoginToAdapter(boolean isSuccessfulLoginToAdapter) {
        this.isSuccessfulLoginToAdapter = isSuccessfulLoginToAdapter;
    }

    /**
     * @return true if successful push registration
     */
    public boolean getIsSuccessfulPushRegistration() {
        return isSuccessfulPushRegistration;
    }

    public void setIsSuccessfulPushRegistration(boolean isSuccessfulRegistration) {
        this.isSuccessfulPushRegistration = isSuccessfulRegistration;
    }

    /**
     * @return true if add device asked by operation
     */
    public boolean getIsAddDevice() { return isAddDevice; }

    /**
     * @param isAddDevice true if add device asked
     */
    public void setIsAddDevice(boolean isAddDevice) { this.isAddDevice = isAddDevice; }

    /**
     * @return entered password
     */
    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return adapter image path
     */
    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    /**
     * @return information for receiving message about timeout authentication
     */
    public String getTimeOutMinute() {
        return timeOutMinute;
    }

    public void setTimeOutMinute(String timeOutMinute) {
        this.timeOutMinute = timeOutMinute;
    }

    /**
     * @return received SRSID
     */
    public String getSRSID() {
        return SRSID;
    }

    public void setSRSID(String SRSID) {
        this.SRSID = SRSID;
    }

    /**
     * @return received SRDEVSEED
     */
    public String getSRDEVSEED() {
        return SRDEVSEED;
    }

    public void setSRDEVSEED(String SRDEVSEED) {
        this.SRDEVSEED = SRDEVSEED;
    }

    /**
     * @return error message received from authentication
     */
    public String getStatusInfoAuthentication() {
        return StatusInfoAuthentication;
    }

    public void setStatusInfoAuthentication(String statusInfoAuthentication) {
        this.StatusInfoAuthentication = statusInfoAuthentication;
    }

    /**
     * @return error message received from adapter connection
     */
    public String getStatusInfoAdapterConnection() {
        return StatusInfoAdapterConnection;
    }

    public void setStatusInfoAdapterConnection(String statusInfoAdapterConnection) {
        this.StatusInfoAdapterConnection = statusInfoAdapterConnection;
    }

    /**
     * @return message received from adapter closing
     */
    public String getStatusInfoAdapterClosing() {
        return StatusInfoAdapterClosing;
    }

    public void setStatusInfoAdapterClosing(String statusInfoAdapterClosing) {
        this.StatusInfoAdapterClosing = statusInfoAdapterClosing;
    }

    /**
     * @return Information for adding to the Adapter
     */
    public String getInfoAdapterAdding() {
        return InfoAdapterAdding;
    }

    public void setInfoAdapterAdding(String infoAdapterAdding) {
        this.InfoAdapterAdding = infoAdapterAdding;
    }

    /**
     * @return true if state input lines open
     */
    public Boolean getIsOpenInputList() {
        // This returns null when the value was never set. Unboxing the result into a boolean would
        // then throw.
        return isOpenInputList;
    }

    /**
     * @param isOpenInputList receiver value state input lines
     */
    public void setIsOpenInputList(Boolean isOpenInputList) {
        this.isOpenInputList = isOpenInputList;
    }

    /**
     * @return true if state output lines open
     */
    public Boolean getIsOpenOutputList() {
        // This can be null in the same way as getIsOpenInputList.
        return isOpenOutputList;
    }

    /**
     * @param isOpenOutputList receiver value state output lines
     */
    public void setIsOpenOutputList(Boolean isOpenOutputList) {
        this.isOpenOutputList = isOpenOutputList;
    }

    /**
     * @return true if state partition lines open
     */
    public Boolean getIsOpenPartitionList() {
        // This can be null in the same way as getIsOpenInputList.
        return isOpenPartitionList;
    }

    /**
     * @param isOpenPartitionList receiver value state partition lines
     */
    public void setIsOpenPartitionList(Boolean isOpenPartitionList) {
        this.isOpenPartitionList = isOpenPartitionList;
    }

    /**
     * @param inputsName received json data from adapter with all input data
     */
    public void setInputsName(String inputsName) {
        this.inputsName = inputsName;
    }

    /**
     * @return Returns the json format data of all input lines.
     * (Does not specify what type (bool, value, temperature) of the values.)
     */
    public String getInputsName() { return inputsName; }

    /**
     * @param outputsName received json data from adapter with all output data
     */
    public void setOutputsName(String outputsName) {
        this.outputsName = outputsName;
    }

    /**
     * @return Returns the json format data of all output lines.
     * (Does not specify what type (bool, value, temperature) of the values.)
     */
    public String getOutputsName() { return outputsName; }

    /**
     * @param partitionsName received json data from adapter with all partition data
     */
    public void setPartitionsName(String partitionsName) {
        this.partitionsName = partitionsName;
    }

    /**
     * @return Returns the json format data of all partition lines.
     * (Does not specify what type (bool, value, temperature) of the values.)
     */
    public String getPartitionsName() { return partitionsName; }

    /**
     * @param inputIndexes received json data of corresponding indexes to inputs
     */
    public void setInputIndexes(String inputIndexes) {
        this.inputIndexes = inputIndexes;
    }

    /**
     * @return Returns the json format data of corresponding indexes to inputs.
     */
    public String getInputIndexes() { return inputIndexes; }

    /**
     * @param outputIndexes received json data of corresponding indexes to outputs
     */
    public void setOutputIndexes(String outputIndexes) {
        this.outputIndexes = outputIndexes;
    }

    /**
     * @return Returns the json format data of corresponding indexes to outputs.
     */
    public String getOutputIndexes() { return outputIndexes; }

    /**
     * @param partitionIndexes received json data of corresponding indexes to partitions
     */
    public void setPartitionIndexes(String partitionIndexes) {
        this.partitionIndexes = partitionIndexes;
    }

    /**
     * @return Returns the json format data of corresponding indexes to partitions.
     */
    public String getPartitionIndexes() { return partitionIndexes; }

    /**
     * @param outputPulseSeconds received time data json format
     */
    public void setOutputPulseSeconds(String outputPulseSeconds) {
        this.outputPulseSeconds = outputPulseSeconds;
    }

    /**
     * @return Returns the json format data of all time data
     */
    public String getOutputPulseSeconds() {
        return outputPulseSeconds;
    }

    /**
     * @param outputPulseStates received all state data json format
     */
    public void setOutputPulseStates(String outputPulseStates) {
        this.outputPulseStates = outputPulseStates;
    }

    /**
     * @return Returns the json format data of all state data
     */
    public String getOutputPulseStates() {
        return outputPulseStates;
    }
}
