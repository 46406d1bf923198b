/*
 * Shows the stored adapter records as expandable settings rows. Each row has a collapsed header
 * with the name, icon and SIM id. Rows whose id equals openAdapterId expand to show nested input,
 * output and partition lists. Rows share flags held on the GeneralMethods and Adapter3GService
 * singletons: the in-progress name, the edit-mode code, the pushed output-button markers and the
 * list-height flag. getView both reads and clears these flags. Opening a row fetches the device
 * status when no input names are stored, saves the names and rebinds. Deleting removes the record,
 * waits for a Realm change that confirms the count dropped, then cleans up and navigates.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.dialogs.IconSelectionDialog;
import hu.garvibex.adapter3g.android.dialogs.LoadingDialog;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.fragments.AddNew3GAdapter;
import hu.garvibex.adapter3g.android.fragments.SettingsFragment;
import hu.garvibex.adapter3g.android.helpers.ErrorNameHandle;
import hu.garvibex.adapter3g.android.helpers.GetStatusItem;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.params.StatusTaskParams;
import hu.garvibex.adapter3g.android.services.processors.StatusProcessor;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.Network;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.models.TCCDeviceUser;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmBaseAdapter;
import io.realm.RealmResults;

import java.util.List;

import kotlin.Unit;

/**
 * Because this extends RealmBaseAdapter, the rows come from the live OrderedRealmCollection given
 * to the constructor, and getItem returns the Adapter record at a position.
 */
public class SettingsAdapterListAdapter extends RealmBaseAdapter<Adapter> implements  ListAdapter {

    /**
     * Opened when a delete is confirmed, and closed inside the change listener after the first
     * change it reports.
     */
    private Realm realm;
    private Context context;
    private OnDeleteItemListener  listener;
    /**
     * Holds the query whose change listener detects that a deleted record is really gone; the
     * listener removes itself after one notification.
     */
    private RealmResults<Adapter> adaptersRealmResults;
    /**
     * Id of the expanded row. When it is null no row matches, and afterTextChanged treats null as
     * a match for every row.
     */
    private String openAdapterId;
    /**
     * Set by open so later binds refill the name field from the record even if the field already
     * holds text.
     */
    private boolean isShowOriginalName = false;
    /**
     * While true, every bind collapses its row; the first openElement clears it.
     */
    private boolean isFirst;
    /**
     * Position of the row most recently bound in its expanded form.
     */
    private Integer openPosition = null;

    private FragmentActivity activity;
    /**
     * Record whose status request is in flight; processFinishGetStatus saves the returned names
     * under this record's id.
     */
    private Adapter adapterWhereGetStatus = null;
    /**
     * Adapter count taken just before removeAdapter; the delete listener compares the new count
     * against it to tell whether a record was removed.
     */
    private int globalAdaptersCount = 0;

    /**
     * Set by the constructor when an open id is given. The first expanded bind then calls open
     * once and clears it, so the preselected row also hides the keyboard and fetches its status.
     */
    private boolean isFromMainScreen;

    /**
     * Several paths check this for null and skip their work without it: custom toast inflation,
     * keyboard hiding and error display on the UI thread. The delete dialog and the post-delete
     * navigation read it with no check.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }


    /**
     * Binds one row in several steps: it reuses or inflates the view, chooses expanded or
     * collapsed state, fills the name, icon and SIM id, attaches click, long-click and text
     * listeners, applies edit or normal mode, and on the last position sends any pending scroll
     * broadcasts.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
        // only when a view is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.openedListElement = convertView.findViewById(R.id.openedListElement);
            viewHolder.closedListElement = convertView.findViewById(R.id.closedListElement);
            viewHolder.adapterName = convertView.findViewById(R.id.settings_adapter_name);
            viewHolder.openUpAndDownLLayout = convertView.findViewById(R.id.setOpenUpAndDownLLayout);
            viewHolder.openUpAndDownBtn = convertView.findViewById(R.id.setOpenUpAndDownBtn);
            viewHolder.adapterNamEdit = convertView.findViewById(R.id.settings_adapter_name_edit);
            viewHolder.closeUpAndDownLLayout = convertView.findViewById(R.id.setCloseUpAndDownLLayout);
            viewHolder.closeUpAndDownBtn = convertView.findViewById(R.id.setCloseUpAndDownBtn);
            viewHolder.deleteAdapter = convertView.findViewById(R.id.settings_deleteAdapter);
            viewHolder.hwid = convertView.findViewById(R.id.settings_hwid);
            viewHolder.adapterIcon = convertView.findViewById(R.id.set_settingsIconImage);
            viewHolder.openIconSelectionDialogBtn = convertView.findViewById(R.id.set_openIconSelectionDialogBtn);
            viewHolder.openIconSelectionDialogImgBtn = convertView.findViewById(R.id.set_openIconSelectionDialogImgBtn);
            viewHolder.settingsDeviceHeaderLLayout = convertView.findViewById(R.id.settings_device_header);
            viewHolder.editDeviceNameBtn = convertView.findViewById(R.id.edit_device_name);
            viewHolder.settingsAdapterNameTextView = convertView.findViewById(R.id.settings_adapter_name2);
            viewHolder.infoLayout = convertView.findViewById(R.id.settingInfosLayout);
            viewHolder.inputListView = convertView.findViewById(R.id.inputsListInSettings);
            viewHolder.outputListView = convertView.findViewById(R.id.outputsListInSettings);
            viewHolder.partitionListView = convertView.findViewById(R.id.partitionListInSettings);
            viewHolder.partitionArea = convertView.findViewById(R.id.particionHeaderInSettings);
            viewHolder.outputArea = convertView.findViewById(R.id.outputsHeaderInSettings);
            viewHolder.mainSettingsItemContainer = convertView.findViewById(R.id.mainSettingsItemContainer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled view still carries the watcher from its previous bind, and that watcher
        // captured the previous record. It is removed before the texts are set so setText below
        // does not fire it.
        viewHolder.adapterNamEdit.removeTextChangedListener(viewHolder.nameWatcher);
        // A long press on the header name shows its full text through the shared toast helper;
        // returning false leaves the long click unconsumed.
        viewHolder.settingsAdapterNameTextView.setOnLongClickListener(v -> {
            TextView v_edit = (TextView) v;
            GeneralMethods.getInstance().showToast(v_edit, context);
            return false;
        });

        View layoutCustomToast = null;

        // The custom toast layout is inflated on each bind, and only when an activity is known;
        // without it the name and SIM long presses show no positioned toast.
        if(activity != null){
            LayoutInflater inflater = activity.getLayoutInflater();
            layoutCustomToast = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) convertView.findViewById(R.id.custom_toast_layout_id));
        }
        Adapter adapter = getItem(position);

        // There are three cases. While isFirst holds, every row is collapsed. Right after a name
        // or icon save, nothing is expanded and the flag is cleared at the last row. Otherwise the
        // row matching openAdapterId is expanded and its nested lists are rebuilt.
        if (!isFirst){
            if (!GeneralMethods.getInstance().isSaveJustNewIconOrNewName) {
                if (adapter != null && adapter.getAdapterId().equals(openAdapterId)) {
                    openPosition = position;
                    viewHolder.openedListElement.setVisibility(View.VISIBLE);
                    viewHolder.closedListElement.setVisibility(View.GONE);
                    // getNames turns the stored name string of the record into a list. Each nested
                    // ListView gets a fresh adapter built from that list on every expanded bind.
                    List<String> input = GeneralMethods.getInstance().getNames(adapter.getInputsName());
                    InputListInSettingsAdapter inputListInSettingsAdapter = new InputListInSettingsAdapter(context, R.layout.settings_list_item, input, adapter, this.activity);
                    viewHolder.inputListView.setAdapter(inputListInSettingsAdapter);
                    // A ListView nested in a scrolling list is sized here from its children, so
                    // every item shows without its own scrolling.
                    Adapter3GService.getInstance().setListViewHeightBasedOnChildren(viewHolder.inputListView);
                    List<String> output = GeneralMethods.getInstance().getNames(adapter.getOutputsName());

                    OutputListInSettingsAdapter outputListInSettingsAdapter = new OutputListInSettingsAdapter(context, R.layout.settings_outputlist_item, output, adapter, this.activity, position);
                    viewHolder.outputListView.setAdapter(outputListInSettingsAdapter);

                    // Each non-empty pushed marker whose first field equals this record's id sets
                    // the list-height flag, so the nested lists are measured again for that row.
                    if(!GeneralMethods.getInstance().pushedOFieldSaveBtn.isEmpty()) {
                        checkedOFieldPushedOFieldBtn(adapter, GeneralMethods.getInstance().pushedOFieldSaveBtn);
                    }

                    if(!GeneralMethods.getInstance().pushedOFieldEditBtn.isEmpty()) {
                        checkedOFieldPushedOFieldBtn(adapter, GeneralMethods.getInstance().pushedOFieldEditBtn);
                    }

                    if(!GeneralMethods.getInstance().pushedOFieldToggleBtn.isEmpty()) {
                        checkedOFieldPushedOFieldBtn(adapter, GeneralMethods.getInstance().pushedOFieldToggleBtn);
                    }

                    Adapter3GService.getInstance().setListViewHeightBasedOnChildren(viewHolder.outputListView);

                    // A change in the output list rebinds the whole outer list, but only while the
                    // settings screen is marked active.
                    outputListInSettingsAdapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            if(SettingsFragment.isActiveThisActivity) {
                                SettingsAdapterListAdapter.this.notifyDataSetChanged();
                            }
                        }

                    });

                    List<String> partitionNames = GeneralMethods.getInstance().getNames(adapter.getPartitionsName());

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Margins are converted from dp to px with rounding. For example, density 2.0
                    // gives (int)(2 × 2.0 + 0.5) = 4 px.
                    float density = context.getResources().getDisplayMetrics().density;

                    // When partitions follow, the output area gets no bottom margin. Without
                    // partitions it gets a 2 dp bottom margin and the partition area is hidden.
                    if (partitionNames != null && partitionNames.size() != 0) {
                        viewHolder.partitionArea.setVisibility(View.VISIBLE);

                        int twoDpInPx = (int) ( 2 * density + 0.5f );
                        layoutParams.setMargins(twoDpInPx, 0, twoDpInPx,0);
                        viewHolder.outputArea.setLayoutParams(layoutParams);
                    } else {
                        viewHolder.partitionArea.setVisibility(View.GONE);

                        int twoDpInPx = (int) ( 2 * density + 0.5f );
                        layoutParams.setMargins(twoDpInPx, 0, twoDpInPx, twoDpInPx);
                        viewHolder.outputArea.setLayoutParams(layoutParams);
                    }

                    PartitionListInSettingsAdapter partitionListInSettingsAdapter = new PartitionListInSettingsAdapter(context, R.layout.settings_list_item, partitionNames, adapter, this.activity);
                    viewHolder.partitionListView.setAdapter(partitionListInSettingsAdapter);
                    // This is a one-shot step for a row preselected by the caller. open runs once
                    // for it and then the flag is cleared so later binds do not repeat it.
                    if(isFromMainScreen) {
                        isFromMainScreen = false;
                        open(openAdapterId, viewHolder);
                    }
                    Adapter3GService.getInstance().setListViewHeightBasedOnChildren(viewHolder.partitionListView);

                } else {
                    viewHolder.openedListElement.setVisibility(View.GONE);
                    viewHolder.closedListElement.setVisibility(View.VISIBLE);
                }
            } else if (position == getCount() - 1){
                GeneralMethods.getInstance().isSaveJustNewIconOrNewName = false;
            }
        } else {
            closeElement(viewHolder);
        }

        // Any row whose id differs from openAdapterId is collapsed whatever branch ran above,
        // which also undoes expanded state left on a recycled view.
        if (adapter != null && !(adapter.getAdapterId().equals(openAdapterId))) {
            closeElement(viewHolder);
        }

        if (adapter != null && adapter.getIconName() != null) {
            // The icon is looked up by its stored name among the drawables of this package; a name
            // that matches no drawable yields id 0.
            int iconResId = context.getResources().getIdentifier(adapter.getIconName(), "drawable", context.getPackageName());
            viewHolder.adapterIcon.setImageResource(iconResId);
        }

        // Names are shown in upper case, while the save path stores them in lower case.
        if (adapter != null && adapter.getLocalName() != null) {
            viewHolder.adapterName.setText(adapter.getLocalName().toUpperCase());
            viewHolder.settingsAdapterNameTextView.setText(adapter.getLocalName().toUpperCase());

            // The edit field is filled only when it is empty or after a row was opened. It prefers
            // the in-progress text in activeEditField, so a rebind keeps what the user typed.
            if(viewHolder.adapterNamEdit.getText().toString().equals("") || isShowOriginalName) {
                if (GeneralMethods.getInstance().activeEditField.equals("")) {
                    viewHolder.adapterNamEdit.setText(adapter.getLocalName().toUpperCase());
                } else {
                    viewHolder.adapterNamEdit.setText(GeneralMethods.getInstance().activeEditField);
                }
            }

            if (adapter.getSimId() != null) {
                viewHolder.hwid.setText(adapter.getSimId());
            }
        }

        // The new watcher is kept in the holder so the next bind of this view can remove it first.
        viewHolder.adapterNamEdit.addTextChangedListener(viewHolder.nameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Names are capped at 30 characters. On the first overflow the text is cut to its
                // first 30 characters and kept in the tag. For example, pasting up to 35
                // characters keeps characters 0 to 29. While the tag still holds text, a further
                // overflow restores the tagged text. setText here re-enters this watcher with the
                // shorter text.
                int lengthLimitNum = 30;
                int textLength = viewHolder.adapterNamEdit.getText().toString().length();

                if(textLength > lengthLimitNum) {
                    if(viewHolder.adapterNamEdit.getTag() == null || viewHolder.adapterNamEdit.getTag().equals("")){
                        String editTextData = viewHolder.adapterNamEdit.getText().toString();
                        viewHolder.adapterNamEdit.setText(editTextData.substring(0, 30));
                        viewHolder.adapterNamEdit.setTag(editTextData.substring(0, 30));
                        int editLength = viewHolder.adapterNamEdit.getText().length();
                        viewHolder.adapterNamEdit.requestFocus();
                        viewHolder.adapterNamEdit.setSelection(editLength);
                    } else {
                        viewHolder.adapterNamEdit.setText(String.valueOf(viewHolder.adapterNamEdit.getTag()));
                        int editLength = viewHolder.adapterNamEdit.getText().length();
                        viewHolder.adapterNamEdit.requestFocus();
                        viewHolder.adapterNamEdit.setSelection(editLength);
                    }

                    Toast.makeText(context, context.getResources().getText(R.string.tooLongTextMsg), Toast.LENGTH_SHORT).show();
                }

                // Within the limit the tag is cleared. The typed text is copied into
                // activeEditField only for the open row, or for any row when none is open, and
                // only when it differs from the stored name.
                if(textLength <= lengthLimitNum) {
                    viewHolder.adapterNamEdit.setTag("");

                    if(adapter == null)
                        return;

                    try {
                        if (openAdapterId == null ? true : openAdapterId.equals(adapter.getAdapterId())) {
                            if (adapter.getLocalName() != null && !adapter.getLocalName().equals(s.toString())) {
                                GeneralMethods.getInstance().activeEditField = s.toString();
                            }
                        }
                    } catch (Exception e){
                        Log.e("exception", "exception in SettingsAdapterListAdapter: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A final copy lets the long-click lambdas below capture the inflated toast layout.
        View finalLayoutCustomToast = layoutCustomToast;
        viewHolder.adapterName.setOnLongClickListener(v -> {
            TextView v_edit = (TextView) v;

            if(finalLayoutCustomToast != null) {
                showToast(v_edit, finalLayoutCustomToast);
            }

            return false;
        });


        // The delete button asks for confirmation in a dialog with a centered custom title and a
        // message that quotes the shown name.
        viewHolder.deleteAdapter.setOnClickListener(v -> {
            AlertDialog.Builder builder  = new AlertDialog.Builder(activity);

            TextView title = new TextView(activity);
            title.setText(activity.getString(R.string.ConfirmToDeleteAdapterTitle));
            title.setPadding(0, 70, 0, 0);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(20);
            builder.setCustomTitle(title);
            builder.setTitle(activity.getString(R.string.ConfirmToDeleteAdapterTitle));
            builder.setMessage("\"" + viewHolder.adapterName.getText() + "\" " + activity.getString(R.string.ConfirmToDeleteAdapterMessage));

            // The SIM id and device index are read before removal because a deleted Realm object
            // can no longer be read. They are passed on to the post-delete cleanup.
            builder.setPositiveButton(activity.getString(R.string.yes), (d, which) -> {
                String finalSimId = adapter.getSimId();
                String deviceIndex = adapter.getIndex();
                realm = Realm.getDefaultInstance();
                adaptersRealmResults = realm.where(Adapter.class).findAll();

                // The listener is registered before removeAdapter so the resulting change is seen.
                // It runs the follow-up only when the count fell below the count captured earlier.
                // It then removes itself and closes the Realm instance opened for this delete.
                adaptersRealmResults.addChangeListener(results -> {
                    int currentAdaptersCount = RealmDatabaseOperations.getInstance().getAdaptersSize();

                    if(globalAdaptersCount > currentAdaptersCount) {
                        afterAdapterDeleting(finalSimId, deviceIndex);
                    }

                    adaptersRealmResults.removeAllChangeListeners();
                    realm.close();
                });

                // The count is taken before removing. For example, 3 before and 2 reported in the
                // listener leads to the cleanup, while an unchanged 3 does not.
                globalAdaptersCount = RealmDatabaseOperations.getInstance().getAdaptersSize();

                RealmDatabaseOperations.getInstance().removeAdapter(adapter.getAdapterId());
            });

            builder.setNegativeButton(activity.getResources().getString(R.string.no), (dialog, which) -> {
            });

            // The message view exists only once the dialog is shown, so its gravity and size are
            // set after show.
            AlertDialog dialog = builder.show();
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextSize(15);
        });

        // The icon button opens the selection screen with this record's id and current icon name.
        if(adapter != null) {
            viewHolder.openIconSelectionDialogBtn.setOnClickListener(v ->
                    openSelectionDialog(adapter.getAdapterId(), adapter.getIconName()));
                }


        // A long press on the SIM id copies it to the clipboard and also shows it as a toast; the
        // positioned toast follows when the text is ellipsized.
        viewHolder.hwid.setOnLongClickListener(v -> {
            TextView hwidtv = (TextView) v;
            copyTextToClipboard(hwidtv.getText().toString());

            if(finalLayoutCustomToast != null) {
                showToast(hwidtv, finalLayoutCustomToast);
            }
            return false;

        });

        // for fields edit
        if (GeneralMethods.getInstance().activeFieldCode.equals("e")) //open: e
        {
            // Edit mode comes from the shared code "e", so every bound row shows the red header,
            // the ok icon and the name edit field, with the caret at the end of the text.
            viewHolder.settingsDeviceHeaderLLayout.setBackgroundColor(context.getResources().getColor(R.color.clr_red_frame_area));
            viewHolder.editDeviceNameBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ok));
            viewHolder.editDeviceNameBtn.setTag(1); //save by click to this button
            viewHolder.adapterNamEdit.setVisibility(View.VISIBLE);
            if (viewHolder.adapterNamEdit.getText() != null) {
                viewHolder.adapterNamEdit.requestFocus();
                viewHolder.adapterNamEdit.setSelection(viewHolder.adapterNamEdit.getText().length());
            }
            viewHolder.settingsAdapterNameTextView.setVisibility(View.GONE);
            viewHolder.closeUpAndDownLLayout.setVisibility(View.GONE);
        } else {
            // Normal mode shows the plain uppercase name and the collapse control. Tag 0 makes the
            // next click on the edit button start editing.
            viewHolder.settingsDeviceHeaderLLayout.setBackgroundColor(context.getResources().getColor(R.color.clr_main_green_frame_area4));
            viewHolder.editDeviceNameBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.edit));
            viewHolder.editDeviceNameBtn.setTag(0); //edit by click to this button
            viewHolder.adapterNamEdit.setVisibility(View.GONE);
            viewHolder.settingsAdapterNameTextView.setVisibility(View.VISIBLE);
            viewHolder.closeUpAndDownLLayout.setVisibility(View.VISIBLE);
        }

        // The button's tag picks the action: 0 enters edit mode for all rows and rebinds, and 1
        // saves. Either way isSaveJustNewIconOrNewName is set, so the next pass does not rebuild
        // the expanded lists.
        viewHolder.editDeviceNameBtn.setOnClickListener(v -> {
            GeneralMethods.getInstance().isSaveJustNewIconOrNewName = true;
            //edit device
            if (Integer.parseInt(viewHolder.editDeviceNameBtn.getTag().toString()) == 0) {
                GeneralMethods.getInstance().activeFieldCode = "e"; //edit
                Adapter3GService.getInstance().isNeedSetListViewHeight = false;
                notifyDataSetChanged();
                //save device
            } else {
                GeneralMethods.getInstance().activeFieldCode = "";

                if (adapter != null && viewHolder.adapterNamEdit.getText() != null) {
                    // Spaces are trimmed and runs of spaces collapsed. For example, "  my   car "
                    // becomes "my car". An empty result keeps the existing name. The name is
                    // stored in lower case, and the database update triggers the rebind.
                    String text = viewHolder.adapterNamEdit.getText().toString().trim().replaceAll(" +", " ");
                    String localName = (text.isEmpty() || text.equals(" ")) ? adapter.getLocalName() : text;

                    Adapter3GService.getInstance().isNeedSetListViewHeight = false;
                    RealmDatabaseOperations.getInstance().updateAdapter(adapter.getAdapterId(), localName.toLowerCase(), false);
                }

                GeneralMethods.getInstance().activeEditField = "";
            }
        });

        // The open and close controls get handlers only when the row has a record.
        if(adapter != null) {
            viewHolder.openUpAndDownLLayout.setOnClickListener(v -> openElement(adapter, viewHolder));
            viewHolder.openUpAndDownBtn.setOnClickListener(v -> openElement(adapter, viewHolder));
            viewHolder.closeUpAndDownLLayout.setOnClickListener(v -> closeElement(viewHolder));
            viewHolder.closeUpAndDownBtn.setOnClickListener(v -> closeElement(viewHolder));
        }

        // Pending scroll requests go out when the last position is bound, after the expanded lists
        // are in place. sendBroadcast clears each marker, so each request fires once.
        if (position == getCount() - 1) {
            if(!GeneralMethods.getInstance().pushedOFieldSaveBtn.isEmpty()) {
                sendBroadcast(GeneralMethods.getInstance().pushedOFieldSaveBtn, "s");
            }

            if(!GeneralMethods.getInstance().pushedOFieldEditBtn.isEmpty()) {
                sendBroadcast(GeneralMethods.getInstance().pushedOFieldEditBtn, "e");
            }

            if(!GeneralMethods.getInstance().pushedOFieldToggleBtn.isEmpty()) {
                sendBroadcast(GeneralMethods.getInstance().pushedOFieldToggleBtn, "t");
            }
        }

        return convertView;
    }

    /**
     * Reads field 0 of a pushed-button marker with getValues and, when it names this record, sets
     * the shared list-height flag.
     */
    private void checkedOFieldPushedOFieldBtn(Adapter adapter, String pushedOFieldBtn) {
        String openId = GeneralMethods.getInstance().getValues(pushedOFieldBtn, 0);

        if(openId.equals(adapter.getAdapterId())) {
            Adapter3GService.getInstance().isNeedSetListViewHeight = true;
        }
    }

    /**
     * Reads fields 1 and 2 of the marker as the outer and inner list positions and sends them in a
     * local broadcast, with "o" for the output list and the controller type. Integer.parseInt
     * throws NumberFormatException if either field is not numeric.
     */
    private void sendBroadcast(String position, String controllerType) {
        String mainListViewPosition = GeneralMethods.getInstance().getValues(position, 1);
        String insideListViewPosition = GeneralMethods.getInstance().getValues(position, 2);

        Log.i("SettingsAdapter", "mainPosition = " + mainListViewPosition + ", insideListViewPosition = " +  insideListViewPosition);

        Intent intent = new Intent(Message.PASS_NAVIGATE_SCROLL_TO_ACT_ELEMENT_POSITION_KEY.toString());
        intent.putExtra(Message.PASS_NAVIGATE_SCROLL_TO_MAIN_ELEMENT_POSITION_KEY.toString(), Integer.parseInt(mainListViewPosition));  // parent position in adapter listview
        intent.putExtra(Message.PASS_NAVIGATE_SCROLL_TO_ACT_ELEMENT_POSITION_KEY.toString(), Integer.parseInt(insideListViewPosition));  // actual position in list
        intent.putExtra(Message.PASS_NAVIGATE_SCROLL_TO_LISTVIEW_TYPE_KEY.toString(), "o"); // o -> outputs listview
        intent.putExtra(Message.PASS_NAVIGATE_SCROLL_TO_CONTROLLER_TYPE_KEY.toString(), controllerType); // e -> edit, t -> toggle, s -> save

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // Only the marker of the type just sent is cleared; the other markers stay for their own
        // calls.
        switch (controllerType) {
            case "s":
                GeneralMethods.getInstance().pushedOFieldSaveBtn = "";
                break;
            case "e":
                GeneralMethods.getInstance().pushedOFieldEditBtn = "";
                break;
            case "t":
                GeneralMethods.getInstance().pushedOFieldToggleBtn = "";
                break;
        }
    }

    /**
     * Shows the text as a toast and puts it on the clipboard. Below Honeycomb it uses the older
     * text clipboard API; otherwise it sets a plain-text ClipData.
     */
    private void copyTextToClipboard(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Resets the helper variables on GeneralMethods, seeds activeEditField with the stored name,
     * then waits 100 ms on the calling thread's looper before clearing isFirst and opening the
     * row.
     */
    private void openElement(Adapter adapter, ViewHolder viewHolder) {
        GeneralMethods.getInstance().initializationAuxiliaryVariables();

        if(adapter.getLocalName() != null) {
            GeneralMethods.getInstance().activeEditField = adapter.getLocalName();
        }

        new Handler().postDelayed(() -> {
            if (isFirst) {
                isFirst = false;
            }
            open(adapter.getAdapterId(), viewHolder);

        }, 100);
    }

    /**
     * Marks the row as open. It sets the list-height flag, hides the soft keyboard, leaves edit
     * mode, starts a status fetch, shows the expanded layout on this holder right away, forces the
     * name field to refill and rebinds the list.
     */
    public void open(String adapterId, ViewHolder viewHolder) {
        Adapter3GService.getInstance().isNeedSetListViewHeight = true;

        if(activity != null) {
            View view = activity.getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        this.openAdapterId = adapterId;
        GeneralMethods.getInstance().activeFieldCode = "";
        getStatus(this.openAdapterId);
        viewHolder.openedListElement.setVisibility(View.VISIBLE);
        viewHolder.closedListElement.setVisibility(View.GONE);
        isShowOriginalName = true;
        notifyDataSetChanged();

    }

    /**
     * Only the visibility of this holder changes, and openAdapterId keeps its value, so a later
     * full rebind expands this row again if it is the open one.
     */
    private void closeElement(ViewHolder viewHolder) {
        viewHolder.closedListElement.setVisibility(View.VISIBLE);
        viewHolder.openedListElement.setVisibility(View.GONE);
        viewHolder.mainSettingsItemContainer.requestLayout();
    }


    /**
     * Prepares the selection dialog with the record id and icon through its static factory, then
     * starts the IconSelectionDialog activity with request code 111. The context must be an
     * Activity because of the cast.
     */
    private void openSelectionDialog(String deviceId, String deviceIcon) {
        IconSelectionDialog.newInstanceFromSettings(deviceId, deviceIcon, true);
        Intent i = new Intent(context, IconSelectionDialog.class);
        ((Activity) context).startActivityForResult(i,111);
    }

    /**
     * Always shows a plain toast with the full text. When the last laid-out line of the view is
     * ellipsized, it also shows the custom layout as a toast placed 100 px right of the view's
     * left edge and 145 px above its top on screen.
     */
    public void showToast(TextView v_edit, View customToastLayout){

        Toast.makeText(context, v_edit.getText(), Toast.LENGTH_LONG).show();

        Layout textLayout = v_edit.getLayout();

        if(textLayout != null){
            int lines = textLayout.getLineCount();

            if (lines > 0) {
                int ellipsisCount = textLayout.getEllipsisCount(lines - 1);

                if (ellipsisCount > 0) {
                    Toast toast = Toast.makeText(context, v_edit.getText(), Toast.LENGTH_LONG);

                    int[] location = new int[2];
                    v_edit.getLocationOnScreen(location);
                    toast.setGravity(Gravity.START | Gravity.TOP, v_edit.getLeft() + 100, location[1] - 145);
                    toast.setView(customToastLayout);
                    toast.show();
                }
            }
        }
    }

    /**
     * Caches the views of one row so recycled views skip the lookups; its fields match the ids
     * read in getView.
     */
    public class ViewHolder {
        LinearLayout openedListElement;
        LinearLayout closedListElement;
        TextView adapterName;
        LinearLayout openUpAndDownLLayout;
        ImageView openUpAndDownBtn;
        EditText adapterNamEdit;
        // the watcher added at the last bind; a rebind removes it before it sets the texts
        TextWatcher nameWatcher;
        LinearLayout closeUpAndDownLLayout;
        ImageView closeUpAndDownBtn;
        ImageView deleteAdapter; // settings_deleteAdapter
        TextView hwid;
        ImageView adapterIcon;
        LinearLayout openIconSelectionDialogBtn;
        ImageView openIconSelectionDialogImgBtn;
        LinearLayout settingsDeviceHeaderLLayout;
        ImageView editDeviceNameBtn;
        TextView settingsAdapterNameTextView;
        LinearLayout infoLayout;
        ListView inputListView;
        ListView outputListView;
        ListView partitionListView;
        LinearLayout partitionArea;
        LinearLayout outputArea;
        LinearLayout mainSettingsItemContainer;
    }

    /**
     * Fetches status only when the stored record has no input names. With no network it shows a
     * toast instead. The request is posted to the main looper and records the target in
     * adapterWhereGetStatus first.
     */
    private void getStatus(String adapterId) {
        Adapter adapter = RealmDatabaseOperations.getInstance().getAdapter(adapterId);

        if (adapter.getInputsName() == null || adapter.getInputsName().equals("")) {
            if(Network.getInstance().isInternetAvailable()) {
                Handler hd = new Handler(Looper.getMainLooper());

                hd.post(() -> activity.runOnUiThread(() -> {
                    try {
                        adapterWhereGetStatus = adapter;
                        getStatusWithApi(new StatusTaskParams(adapter.getAdapterId(), adapter.getSimId()));
                    } catch (Exception e) {
                        Log.i("jdoe", "error in getStatus() method: " + e.getMessage());
                    }
                }));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.NoInternetNoGetStatus), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds credentials from the hardware id, the app id and the device name, shows the loading
     * dialog and requests the status. The callback turns the reply into StatusTaskParams, passes
     * them to processFinishGetStatus and dismisses the dialog. An exception thrown while starting
     * the request is logged only.
     */
    void getStatusWithApi(StatusTaskParams task_param){
        try {
            final String adapterId = task_param.getAdapterId();
            final String hwId =  task_param.getHwId();
            PushService pushService = new PushService(context);
            Realm realm = Realm.getDefaultInstance();

            TCCAuthenticationCredentials credentials = new TCCAuthenticationCredentials(hwId, AppIDManager.getAppID(context) , pushService.GetDeviceName(), "");
            LoadingDialog.showDialog(true);
            TCCApiServices.Companion.getStatus(credentials, (statusObject, responseHeader, errors) -> {
                StatusTaskParams params = null;
                String error_message = "";
                // Only the first error in the list is used, for both the message and the code.
                if(errors != null && errors.size() > 0){
                    error_message = errors.get(0).getMessage();
                } else {
                    // The status is processed into a temporary item on StatusProcessor using the
                    // Realm instance opened above. The params flag is true when that item has no
                    // adapter id.
                    StatusProcessor.getInstance().createStatusTemp(realm, adapterId, statusObject, context);

                    if (StatusProcessor.getInstance().getStatusItem.getAdapterId() != null) {
                        params = new StatusTaskParams(StatusProcessor.getInstance().getStatusItem,false);
                    } else {
                        params = new StatusTaskParams(StatusProcessor.getInstance().getStatusItem,true);
                    }
                }
                // A non-empty error message replaces any params with an error-only set that
                // carries the first error's message and code.
                if(!error_message.isEmpty()){
                    params = new StatusTaskParams(null,false);
                    params.setErrorMsg(error_message);
                    params.setErrorCode(errors.get(0).getCode());
                }
                processFinishGetStatus(params);
                LoadingDialog.dismissDialog();
                return Unit.INSTANCE;
            });
        } catch (Exception ex){
            Log.e("tcc_log", "GetStatus_doInBackground ==> " + ex.getMessage());
        }
    }

    /**
     * An error message is shown through ErrorNameHandle on the UI thread when an activity is set.
     * Otherwise the partition, input and output names are saved under adapterWhereGetStatus and
     * the list rebinds, so the expanded row shows its nested lists.
     */
    private void processFinishGetStatus(StatusTaskParams task_result){
        GetStatusItem getStatusItem = task_result.getGetStatusItem();
        String error_message = task_result.getErrorMsg();
        String errorCode = task_result.getErrorCode();

        if(error_message != null && error_message.length() > 0){
            Handler hd = new Handler(Looper.getMainLooper());

            if(activity != null) {
                hd.post(() -> activity.runOnUiThread(() ->
                        ErrorNameHandle.getInstance().getErrorName(context, errorCode, error_message)));
            }
        } else {
            if (adapterWhereGetStatus != null) {
                GeneralMethods.getInstance().savePartitionNames(adapterWhereGetStatus.getAdapterId(), getStatusItem.getPartitionListItemData());
                GeneralMethods.getInstance().saveInputNames(adapterWhereGetStatus.getAdapterId(), getStatusItem.getInputListItemData());
                GeneralMethods.getInstance().saveOutputNames(adapterWhereGetStatus.getAdapterId(), getStatusItem.getOutputListItemData());

                notifyDataSetChanged();
            }
        }
    }

    /**
     * isFirst decides whether the first binds collapse every row. A non-null openAdapterId
     * preselects that row to expand, and listener is called when a delete leaves other adapters.
     */
    public SettingsAdapterListAdapter(Context context, OrderedRealmCollection<Adapter> adapters, boolean isFirst, String openAdapterId, OnDeleteItemListener listener) {
        super(adapters);
        this.context = context;
        this.isFirst = isFirst;
        this.openAdapterId = openAdapterId;
        this.listener = listener;

        if(openAdapterId != null) {
            isFromMainScreen = true;
        }
    }

    /**
     * Deletes the local notifications for the hardware id and confirms with a toast. If adapters
     * remain the listener is told; otherwise the menu is hidden and AddNew3GAdapter replaces the
     * main container, with a back-stack entry. With network, it then asks the remote service to
     * delete the device.
     */
    private void afterAdapterDeleting(String hwid, String deviceIndex){
        NotificationsDatabase notificationsDatabase = new NotificationsDatabase(context);
        notificationsDatabase.deleteNotificationItemByhwId(hwid);

        Toast.makeText(context, R.string.deleteAdapterSuccessInfo, Toast.LENGTH_LONG).show();

        int size = RealmDatabaseOperations.getInstance().getAdaptersSize();

        if (size > 0) {
            listener.onDelete();
        } else {
            Intent intent = new Intent(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString());
            intent.putExtra(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString(), false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            AddNew3GAdapter fragment = new AddNew3GAdapter();
            MainActivity.setCurrentFragment(fragment);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.mainContainer, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        if(Network.getInstance().isInternetAvailable()) {
            try {
                PushService pushService = new PushService(context);
                // The stored index is parsed with Integer.parseInt; a non-numeric index throws,
                // which the surrounding catch logs.
                TCCDeviceUser user = new TCCDeviceUser("", Integer.parseInt(deviceIndex), false, "");
                TCCAuthenticationCredentials credentials = new TCCAuthenticationCredentials(hwid, AppIDManager.getAppID(context), pushService.GetDeviceName(), "");

                // Errors from the remote delete are only logged; the local record is already gone
                // whatever the reply.
                TCCApiServices.Companion.deleteDevice(credentials, user, errors -> {
                    String error_message = "";
                    if (errors != null && errors.size() > 0 && errors.get(0).getMessage().length() > 0) {
                        error_message = errors.get(0).getMessage();
                        Log.e("tcc_log", "SettingsAdapterListAdapter_afterAdapterDeleting ==> " + error_message);
                    }
                    return Unit.INSTANCE;
                });
            } catch (Exception ex) {
                Log.e("tcc_log", "SettingsAdapterListAdapter_TCCApiServices.Companion.deleteDevice ==> " + ex.getMessage());
            }
        }
    }

    /**
     * Implemented by the owner of the list and called after a delete when at least one adapter
     * remains.
     */
    public interface OnDeleteItemListener {
        void onDelete();

    }

}
