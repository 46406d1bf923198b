/*
 * Turns a device status (TCCStatusObj) into display state held in one shared GetStatusItem: input,
 * output and partition lists plus online flag, name, version, GSM, voltage and public IP.
 * createStatusTemp rebuilds everything for an adapter loaded from Realm; saveReceivedValues
 * applies a JSON reply, patches the entry of a pending command and announces results through
 * LocalBroadcastManager. Both paths derive pin, ade and arm data before building the lists. All
 * state lives in the singleton's fields, so calls overwrite one another's results.
 */
package hu.garvibex.adapter3g.android.services.processors;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.AItem;
import hu.garvibex.adapter3g.android.helpers.GetStatusItem;
import hu.garvibex.adapter3g.android.helpers.InputItem;
import hu.garvibex.adapter3g.android.helpers.OutputItem;
import hu.garvibex.adapter3g.android.helpers.PartitionItem;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.tccapilibrary.enums.TCCRelayState;
import hu.garvibex.tccapilibrary.models.TCCInput;
import hu.garvibex.tccapilibrary.models.TCCOutput;
import hu.garvibex.tccapilibrary.models.TCCPINItem;
import hu.garvibex.tccapilibrary.models.TCCPartition;
import hu.garvibex.tccapilibrary.models.TCCStatusObj;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusProcessor {
    private static StatusProcessor instance;
    public Adapter adapterItem;
    public String actAdapterId = "";
    public GetStatusItem getStatusItem = new GetStatusItem();

    /**
     * Processing replaces these lists with new ones and passes each to the matching setter of
     * getStatusItem at the end of a rebuild or patch.
     */
    public ArrayList<InputItem> _inputListItemData;
    public ArrayList<OutputItem> _outputListItemData;
    public ArrayList<PartitionItem> _partitionListItemData;

    private boolean isOnline;
    private boolean isArm;
    /**
     * Both are computed in createAuxiliaryVariables and cannot both be true; together they choose
     * whether getStatusItem's partition section is shown.
     */
    private boolean isExistAdePartitions;
    private boolean isNotExistAdePartitions;
    private String name;
    private String ver;
    private int gsm;
    private int voltage;
    private String ipAddress;
    /**
     * pinItems holds the status pin list; adeItems and armItems hold the parsed 'index:state'
     * pairs of the ade and arm strings. All three are emptied before each parse.
     */
    private ArrayList<TCCPINItem> pinItems = new ArrayList<>();
    private ArrayList<AItem> adeItems = new ArrayList<>();
    private ArrayList<AItem> armItems = new ArrayList<>();

    public boolean isShowProgressBarOutputs = false;
    public boolean isShowProgressBarPartitions = false;

    private Context context;

    TCCStatusObj tccStatusObj = new TCCStatusObj();

    /**
     * When non-null, saveReceivedValues reports the result for this pending command, checking the
     * output before the partition, patches the matching list entry and sets the field back to
     * null.
     */
    public TCCOutput sentTCCOutput = null;
    public TCCPartition sentPartitionArm = null;

    /**
     * Reset to false at the start of saveReceivedValues and set to true when a reply lists exactly
     * one output or exactly one input.
     */
    public boolean IsOutputOrPartitionControlling = false;

    public static StatusProcessor getInstance() {
        if(instance == null) {
            instance = new StatusProcessor();
        }
        return instance;
    }

    private StatusProcessor() { }

    /**
     * Loads the adapter for adapterId from Realm, then rebuilds all status data for it.
     */
    public void createStatusTemp(Realm realm, String adapterId, TCCStatusObj _tccStatusObj, Context _context) {
        initGetStatusHelperAtrr();
        this.actAdapterId = adapterId;
        this.adapterItem = RealmDatabaseOperations.getInstance().getAdapter(realm, actAdapterId);
        processStatus(_tccStatusObj, _context);
    }

    /**
     * Empties the previous input and output list objects in place before processStatus swaps in
     * new ones; the partition list is left for processStatus to replace.
     */
    private void initGetStatusHelperAtrr(){
        if (getInstance()._inputListItemData != null)
            getInstance()._inputListItemData.clear();
        if (getInstance()._outputListItemData != null)
            getInstance()._outputListItemData.clear();
    }

    /**
     * context is stored first because createList and createPartitionList read string resources
     * through it; createAuxiliaryVariables must precede createList because input labels and arm
     * flags are looked up in the data it builds.
     */
    private void processStatus(TCCStatusObj tccStatusObj, Context _context) {
        context = _context;
        clearPinAdeArm();
        _inputListItemData = new ArrayList<InputItem>();
        _outputListItemData = new ArrayList<OutputItem>();
        _partitionListItemData = new ArrayList<PartitionItem>();
        createAuxiliaryVariables(tccStatusObj);
        createList(tccStatusObj);
    }

    private void clearPinAdeArm() {
        pinItems.clear();
        adeItems.clear();
        armItems.clear();
    }

    private void createAuxiliaryVariables(TCCStatusObj tccStatusObj) {
        buildUpPinAdeArmProperties(tccStatusObj);
        boolean isAdePartitions = tccStatusObj.getAde() == null || tccStatusObj.getAde().length() <= 0 ? false : true;
        // Parsed as ade.equals("1") || (isAdePartitions && armItems.size() > 0) because && binds
        // tighter than ||. Example: ade "01:1,02:0" with arm "01:1,02:1" keeps one arm item, 01,
        // so this is true.
        isExistAdePartitions = (tccStatusObj.getAde().equals("1") || isAdePartitions && armItems.size() > 0);
        // Example: ade "0" holds no 'index:state' pair, so no arm item survives and this is true;
        // an empty ade string lands here for the same reason.
        isNotExistAdePartitions = (!isExistAdePartitions && (tccStatusObj.getAde().equals("0") || (tccStatusObj.getAde() != null && armItems.size() == 0)));
        if (isExistAdePartitions) {
            getStatusItem.setIsHidePartitions(false);
            // Only a bare arm value of "1" counts as armed; a pair list such as "01:1" gives false
            // here, and this flag matters for inputs only when there is no pin data.
            this.isArm = tccStatusObj.getArm().equals("1") ? true : false;
        }
        if (isNotExistAdePartitions) {
            // Dropping the pins sends every input through the no-pin branch of
            // setPartitionEffects, which labels it P1, disarmed, with its partition section
            // hidden.
            clearPinAdeArm();
            this._partitionListItemData = new ArrayList<PartitionItem>();
            getStatusItem.setPartitionListItemData(_partitionListItemData);
            getStatusItem.setIsHidePartitions(true);
            isArm = false;
        }
        if (!isExistAdePartitions && !isNotExistAdePartitions) {
            clearPinAdeArm();
            getStatusItem.setPartitionListItemData(_partitionListItemData);
            getStatusItem.setIsHidePartitions(true);
        }
    }

    /**
     * Each input starts as (true, true), kept for states other than ON, OFF and SAB; ON gives
     * (true, false), OFF (false, false) and SAB (false, true). An output in neither ON nor OFF is
     * left out. Labels join the localized word with the index, e.g. index 3 gives the word
     * followed by " 3".
     */
    private void createList(TCCStatusObj tccStatusObj) {
        this.isOnline = tccStatusObj.getOnline().equals("true") ? true : false;
        this.name = tccStatusObj.getName();
        this.ver = tccStatusObj.getVer();
        gsm = GeneralMethods.getInstance().getNumberFromString(tccStatusObj.getGsm());
        this.voltage = GeneralMethods.getInstance().getNumberFromString(tccStatusObj.getVoltage());
        this.ipAddress = tccStatusObj.getPublicip();
        // Clearing matters when saveReceivedValues calls this again on existing lists; without it
        // items from earlier replies would pile up.
        this._inputListItemData.clear();
        for (TCCInput item : tccStatusObj.getInputList())
        {
            String inputStr = context.getResources().getString(R.string.input);
            InputItem tempItem = new InputItem(inputStr + " " + item.getIndex(), true, true);
            if (item.getState() == TCCRelayState.ON) tempItem = new InputItem(inputStr + " " + item.getIndex(), true, false);
            if (item.getState() == TCCRelayState.OFF) tempItem = new InputItem(inputStr + " " + item.getIndex(), false, false);
            if (item.getState() == TCCRelayState.SAB) tempItem = new InputItem(inputStr + " " + item.getIndex(), false, true);
            tempItem = setPartitionEffects(String.valueOf(item.getIndex()), isArm, tempItem);
            this._inputListItemData.add(tempItem);
        }
        this._outputListItemData.clear();
        for (TCCOutput item : tccStatusObj.getOutputList()){
            OutputItem tempItem = null;
            String outputStr = context.getResources().getString(R.string.output);
            if (item.getState() == TCCRelayState.ON) tempItem = new OutputItem(outputStr + " " + item.getIndex(), true);
            if (item.getState() == TCCRelayState.OFF) tempItem = new OutputItem(outputStr + " " + item.getIndex(),false);
            if (tempItem != null) {
                tempItem.setIsProgressBarShow(false);
                this._outputListItemData.add(tempItem);
            }
        }
        createPartitionList(tccStatusObj, this.context);
        this.getStatusItem.setAdapterId(actAdapterId);
        this.getStatusItem.setIsOnline(isOnline);
        this.getStatusItem.setName(name);
        this.getStatusItem.setVer(ver);
        this.getStatusItem.setGsm(gsm);
        this.getStatusItem.setVoltage(voltage);
        this.getStatusItem.setOuterIpAddress(ipAddress);
        this.getStatusItem.setInputListItemData(_inputListItemData);
        this.getStatusItem.setOutputListItemData(_outputListItemData);
        this.getStatusItem.setPartitionListItemData(_partitionListItemData);
    }

    /**
     * Reads ade and arm as comma-separated 'index:state' pairs, state "1" meaning true; a piece
     * that does not split into exactly two parts on ':' is skipped. An arm pair is kept only if
     * its index has an ade pair with state true; otherwise pins of that index are removed.
     * Example: ade "01:1,02:0" and arm "01:1,02:0" keep arm item 01=true and drop pins of segment
     * 02.
     */
    private void buildUpPinAdeArmProperties(TCCStatusObj tccStatusObj) {
        // addAll appends, so both callers clear pinItems first; otherwise pins from an earlier
        // status would remain.
        this.pinItems.addAll(tccStatusObj.getPinList());
        String[] adeSplittedItems = tccStatusObj.getAde().split(",");
        for (String adeItem : adeSplittedItems) {
            String[] partSegmAndState = adeItem.split(":");
            if (partSegmAndState.length == 2) {
                AItem aItem = new AItem(partSegmAndState[0], partSegmAndState[1].equals("1") ? true : false);
                this.adeItems.add(aItem);
            }
        }
        String[] armSplittedItems = tccStatusObj.getArm().split(",");
        for (String armItem : armSplittedItems) {
            String[] partSegmAndState = armItem.split(":");
            if (partSegmAndState.length == 2) {
                String partSegmensIndex = partSegmAndState[0];
                boolean visibleThisPartSegment = showThisPartSegment(partSegmensIndex);
                if (visibleThisPartSegment) {
                    AItem aItem = new AItem(partSegmAndState[0], partSegmAndState[1].equals("1") ? true : false);
                    this.armItems.add(aItem);
                }
                else {
                    createNewPinListByAdeParameters(partSegmensIndex);
                }
            }
        }
    }

    /**
     * Returns the state of the first ade pair with the same index text, so "1" and "01" are
     * different indexes; an index missing from ade counts as hidden.
     */
    private boolean showThisPartSegment(String actPartSegmensIndex) {
        for (AItem aItem : this.adeItems) {
            if (aItem.getPartSegmensIndex().equals(actPartSegmensIndex)) {
                return aItem.getIsState();
            }
        }
        return false;
    }

    private void createNewPinListByAdeParameters(String partSegmensIndex) {
        ArrayList<TCCPINItem> tmpList = new ArrayList<TCCPINItem>();
        for (TCCPINItem pinItem : pinItems) {
            if (!pinItem.getPartSegmensIndex().equals(partSegmensIndex)) {
                tmpList.add(pinItem);
            }
        }
        this.pinItems = tmpList;
    }

    /**
     * Without pins, every input gets P1, the isArm argument and the hide flag already in
     * getStatusItem. With pins, an input lacking one has its section hidden; one that has a pin
     * takes its segment's arm state and a name with at most one leading zero removed: "02" gives
     * "P2", "10" gives "P10", "002" gives "P02".
     */
    private InputItem setPartitionEffects(String inputIndex, boolean isArm, InputItem inputItem) {
        if (pinItems.size() == 0) {
            inputItem.setIsGonePartitionSection(getStatusItem.getIsHidePartitions());
            inputItem.setIsArm(isArm);
            inputItem.setPartitionName("P1");
        }
        else {
            TCCPINItem tmpPINItem = getPinItemByInputIndex(String.valueOf(inputIndex));
            if (tmpPINItem == null) {
                inputItem.setIsGonePartitionSection(true);
            } else {
                inputItem.setIsGonePartitionSection(false);
                boolean isStateArmByPartSegmentsIndex = getArmByPartSegmensIndex(tmpPINItem.getPartSegmensIndex());
                inputItem.setIsArm(isStateArmByPartSegmentsIndex);
                String partSegmentIndex = tmpPINItem.getPartSegmensIndex();
                partSegmentIndex = tmpPINItem.getPartSegmensIndex().startsWith("0") ? tmpPINItem.getPartSegmensIndex().substring(1) : partSegmentIndex;
                inputItem.setPartitionName("P" + partSegmentIndex);
            }
        }
        return inputItem;
    }

    /**
     * Compares the pin's input index text with the given text exactly, so "01" and "1" don't
     * match.
     */
    private TCCPINItem getPinItemByInputIndex(String actInputIndex) {
        for (TCCPINItem pinItem : pinItems) {
            if (pinItem.getInputIndex().equals(actInputIndex)) {
                return pinItem;
            }
        }
        return null;
    }

    private boolean getArmByPartSegmensIndex(String partSegmensIndex) {
        for (AItem aItem : armItems) {
            if (aItem.getPartSegmensIndex().equals(partSegmensIndex)) {
                return aItem.getIsState();
            }
        }
        return false;
    }

    /**
     * Two steps, the second winning when both apply: a non-empty arm string gives one '<partition>
     * 1' item, armed only for exactly "1"; then any kept arm pairs replace it with one item per
     * pair, e.g. 01=true and 03=false give partitions 1 armed and 3 disarmed. With an empty arm
     * string and no pairs the existing list stays.
     */
    private void createPartitionList(TCCStatusObj tccStatusObj, Context context) {
        if (tccStatusObj.getArm() != null && tccStatusObj.getArm().length() > 0) {
            boolean isArm = tccStatusObj.getArm().equals("1") ? true : false;
            ArrayList<PartitionItem> partitionItems = new ArrayList<PartitionItem>();
            String partitionStr = context.getResources().getString(R.string.partition);
            partitionItems.add(new PartitionItem(partitionStr + " " + 1, isArm));
            _partitionListItemData = partitionItems;
            this.getStatusItem.setPartitionListItemData(_partitionListItemData);
        }
        if (armItems.size() > 0) {
            ArrayList<PartitionItem> partitionItems = new ArrayList<PartitionItem>();
            String partitionStr = context.getResources().getString(R.string.partition);
            for (AItem aItem : armItems) {
                String partSegmentIndex = aItem.getPartSegmensIndex();
                partSegmentIndex = aItem.getPartSegmensIndex().startsWith("0") ? aItem.getPartSegmensIndex().substring(1) : partSegmentIndex;
                partitionItems.add(new PartitionItem(partitionStr + " " + partSegmentIndex, aItem.getIsState()));
            }
            _partitionListItemData = partitionItems;
            this.getStatusItem.setPartitionListItemData(_partitionListItemData);
        }
    }

    /**
     * Applies a JSON status reply, then sends one broadcast for the pending command: the output
     * result with its index, else the partition result with arm state and index, else a plain
     * status update. The matching entry is patched before broadcasting so receivers read the new
     * state. If parsing throws, only the controlling flag has changed.
     */
    public void saveReceivedValues(Context _context, JSONObject jsonObject) throws JSONException {
        IsOutputOrPartitionControlling = false;
        tccStatusObj = TCCStatusObj.Companion.createTCCStatus(jsonObject);
        this.context = _context;
        setStatusDataInStatusItem(tccStatusObj);
        if (sentTCCOutput != null) {
            Intent intent = new Intent(Message.PASS_RESULT_OF_OUT_CHANGE.toString());
            intent.putExtra(Message.PASS_RESULT_OF_OUT_CHANGE.toString(), true);
            intent.putExtra(Message.PASS_RESULT_OF_OUT_CHANGE_INDEX.toString(), "" + sentTCCOutput.getIndex());
            setOutputStatusItem(sentTCCOutput.getIndex(), sentTCCOutput.getState());
            LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
            sentTCCOutput = null;
        }
        else {
            if (sentPartitionArm != null) {
                Intent intent = new Intent(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString());
                intent.putExtra(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString(), true);
                intent.putExtra(Message.PASS_RESULT_OF_IS_ARM_PARTITION_CHANGE.toString(), sentPartitionArm.isArm());
                intent.putExtra(Message.PASS_RESULT_OF_PARTITION_STATE_CHANGE_INDEX.toString(), sentPartitionArm.getPartitionIndex());
                refreshPartitionAndInputsInGetStatusObj(sentPartitionArm.isArm(), sentPartitionArm.getPartitionIndex());
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
                sentPartitionArm = null;
            }
            else {
                    Intent intent = new Intent(Message.PASS_STATUS_DEVICE_ITEM.toString());
                    LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);

            }
        }
    }

    /**
     * A bare arm value of "1" or "0" patches partition 1 and broadcasts a partition change at
     * once. A reply with exactly one output or input only raises the controlling flag and keeps
     * earlier pin, ade and arm data; others re-derive them. createList then rebuilds every list
     * from this reply, so after a one-output reply the output list holds just that output.
     */
    private void setStatusDataInStatusItem(TCCStatusObj tccStatusObj) {
        if (tccStatusObj.getArm().equals("1") || tccStatusObj.getArm().equals("0")) {
            boolean isArm = tccStatusObj.getArm().equals("1") ? true : false;
            Intent intent = new Intent(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString());
            intent.putExtra(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString(), true);
            intent.putExtra(Message.PASS_RESULT_OF_IS_ARM_PARTITION_CHANGE.toString(), isArm);
            intent.putExtra(Message.PASS_RESULT_OF_PARTITION_STATE_CHANGE_INDEX.toString(), "" + 1);
            refreshPartitionAndInputsInGetStatusObj(isArm, 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if (tccStatusObj.getOutputList().size() == 1 || tccStatusObj.getInputList().size() == 1) {
            IsOutputOrPartitionControlling = true;
        } else {
            clearPinAdeArm();
            createAuxiliaryVariables(tccStatusObj);
        }
        createList(tccStatusObj);
    }

    /**
     * Copies the output list, replacing any item whose name gives outputIndex under
     * getNumberFromString with a fresh item in relayState; if relayState is neither ON nor OFF
     * that item is dropped. The fields are reassigned inside the loop, so an empty list leaves
     * them untouched.
     */
    private void setOutputStatusItem(int outputIndex, TCCRelayState relayState) {
        ArrayList<OutputItem> outputList = new ArrayList<OutputItem>();
        OutputItem item = null;
        for (OutputItem outputItem: getStatusItem.getOutputListItemData()) {
            if (outputIndex == GeneralMethods.getInstance().getNumberFromString(outputItem.getName())) {
                String outputStr = context.getResources().getString(R.string.output);
                if (relayState == TCCRelayState.ON) item = new OutputItem(outputStr + " " + outputIndex, true);
                if (relayState == TCCRelayState.OFF) item = new OutputItem(outputStr + " " + outputIndex,false);
                if (item != null) {
                    outputList.add(item);
                }
            }
            else {
                outputList.add(outputItem);
            }
            this._outputListItemData = outputList;
            this.getStatusItem.setOutputListItemData(outputList);
        }
    }

    /**
     * Copies the partition list, swapping any item whose name gives partitionIndex under
     * getNumberFromString for a new one in the given arm state; as with outputs, an empty list
     * leaves the fields unchanged.
     */
    private void refreshPartitionAndInputsInGetStatusObj(boolean isArm, int partitionIndex) {
        ArrayList<PartitionItem> partitionList = new ArrayList<PartitionItem>();
        for (PartitionItem partItem: getStatusItem.getPartitionListItemData()) {
            if (partitionIndex == GeneralMethods.getInstance().getNumberFromString(partItem.getName())) {
                String partStr = context.getResources().getString(R.string.partition);
                partitionList.add(isArm ? new PartitionItem(partStr + " " + partitionIndex, true) : new PartitionItem(partStr + " " +partitionIndex, false));
            } else {
                partitionList.add(partItem);
            }
            this._partitionListItemData = partitionList;
            this.getStatusItem.setPartitionListItemData(partitionList);
        }

        // Inputs are updated in place: every input labelled "P" + partitionIndex, e.g. "P2" for
        // index 2, takes the new arm state and the current hide flag; setPartitionEffects gives
        // that label to segment "02" or "2".
        ArrayList<InputItem> inputList = new ArrayList<InputItem>();
        for (InputItem inputItem: getStatusItem.getInputListItemData()) {
            if (("P" + partitionIndex).equals(inputItem.getPartitionName())) {
                inputItem.setIsArm(isArm);
                inputItem.setIsGonePartitionSection(this.getStatusItem.getIsHidePartitions());
            }
            inputList.add(inputItem);
        }

        this._inputListItemData = inputList;
        this.getStatusItem.setInputListItemData(inputList);

    }
}
