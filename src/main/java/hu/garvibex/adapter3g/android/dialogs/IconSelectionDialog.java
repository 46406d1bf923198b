/*
 * Lets the user pick one of fifteen fixed icon names from a grid and passes the choice on. When
 * opened from the settings adapter list, it writes "main_" plus the name straight to the stored
 * adapter. Otherwise it sends a local broadcast carrying the name and the adapter id. Both static
 * factory methods strip the part up to the first underscore from the incoming icon name before
 * storing it in the shared bundle, which onCreate reads to highlight the current icon. Picking an
 * icon or tapping close finishes the activity, and its context is wrapped in the language from
 * Settings.
 */
package hu.garvibex.adapter3g.android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.adapters.IconListAdapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.MyContextWrapper;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.views.ExpandableHeightGridView;

import java.util.ArrayList;

/**
 * Shows a grid of icons; newInstance or newInstanceFromSettings must run first, since onCreate
 * reads the static bundle. The activity keeps the bundle in its saved state, so a process killed
 * while it shows restores it.
 */
public class IconSelectionDialog extends AppCompatActivity {
    private IconListAdapter iconListAdapter;
    /**
     * Filled by uploadIcons; grid positions index straight into this list.
     */
    private ArrayList<String> iconNameListData = new ArrayList<>();

    /**
     * Only a starting value, since onCreate overwrites it from the bundle.
     */
    String selectedIconName = "icon001";
    private static Bundle bundle;
    String adapterId;
    /**
     * Chooses between the database update and the broadcast when an icon is picked.
     */
    private boolean isFromSettingsAdapterListAdapter = false;

    /**
     * "main_icon007" becomes "icon007", while null, a name without an underscore, or a name of
     * three characters or fewer becomes "icon001". The id and the flag are not stored, so onCreate
     * reads a null id and false, which selects the broadcast path.
     */
    public static void newInstance(String adapterIconName) {
        bundle = new Bundle();
        String selectedIcon = adapterIconName;
        if (adapterIconName == null || !adapterIconName.contains("_") || adapterIconName.length() <= 3){
            selectedIcon = "icon001";
        }
        else if (adapterIconName.contains("_") && adapterIconName.length() > 3){
            selectedIcon = adapterIconName.substring(adapterIconName.indexOf('_')+1);
        }
        bundle.putString(Message.PASS_ADAPTER_ICON_NAME_TO_ICON_SELECTION.toString(), selectedIcon);
    }

    /**
     * Applies the same name normalisation as newInstance and also stores the adapter id and the
     * path flag that onCreate reads back.
     */
    public static void newInstanceFromSettings(String adapterId, String adapterIconName, boolean isFromSettingsAdapterListAdapter) {
        bundle = new Bundle();
        String selectedIcon = adapterIconName;
        if (adapterIconName == null || !adapterIconName.contains("_") || adapterIconName.length() <= 3){
            selectedIcon = "icon001";
        }
        else if (adapterIconName.contains("_") && adapterIconName.length() > 3){
            selectedIcon = adapterIconName.substring(adapterIconName.indexOf('_')+1);
        }
        bundle.putString(Message.PASS_ADAPTER_ICON_NAME_TO_ICON_SELECTION.toString(), selectedIcon);
        bundle.putString(Message.PASS_ADAPTER_ID_TO_ICON_SELECTION.toString(), adapterId);
        bundle.putBoolean(Message.PASS_IS_FROM_SETTINGS_ADAPTER_LIST_ADAPTER.toString(), isFromSettingsAdapterListAdapter);
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GeneralMethods.getInstance().setLanguage(getApplicationContext());

        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.icon_selection_dialog);

        // Each activity instance starts with an empty list, so the names are added once, before
        // the adapter is built over them.
        uploadIcons();

        if (savedInstanceState != null) {
            // Restores the whole bundle, including the id and flag, after the process is
            // recreated.
            bundle = savedInstanceState.getBundle(Message.PASS_ADAPTER_ICON_NAME_TO_ICON_SELECTION.toString());
        }
        selectedIconName = bundle.getString(Message.PASS_ADAPTER_ICON_NAME_TO_ICON_SELECTION.toString());
        adapterId = bundle.getString(Message.PASS_ADAPTER_ID_TO_ICON_SELECTION.toString());
        // A missing key reads as false, so bundles from newInstance take the broadcast path.
        isFromSettingsAdapterListAdapter = bundle.getBoolean(Message.PASS_IS_FROM_SETTINGS_ADAPTER_LIST_ADAPTER.toString());

        iconListAdapter = new IconListAdapter(getApplicationContext(), R.layout.iconlist_item, iconNameListData);
        final ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.iconsGridView);
        gridView.setExpanded(true);
        gridView.setAdapter(iconListAdapter);
        gridView.setOnItemClickListener(new ItemList());
        gridView.getLayoutParams().height = GeneralMethods.getInstance().getScreenHeight(this);

        final ImageView closeIconView = (ImageView) findViewById(R.id.close_icon_selection_fragment);

        final RelativeLayout overLayout = (RelativeLayout) findViewById(R.id.overLayout);
        overLayout.bringToFront();

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Disabling the grid and close button stops a second tap from sending another update
            // or broadcast before finish takes effect.
            gridView.setEnabled(false);
            closeIconView.setEnabled(false);

            IconListAdapter iconListAdapter = (IconListAdapter) parent.getAdapter();
            iconListAdapter.setSelectedItemPosition(position);
            iconListAdapter.notifyDataSetChanged();
            // The icon name comes from the tapped grid position, e.g. position 3 gives "icon004".
            selectedIconName = iconNameListData.get(position);

            if (isFromSettingsAdapterListAdapter) {
                Adapter3GService.getInstance().isNeedSetListViewHeight = false;
                GeneralMethods.getInstance().isSaveJustNewIconOrNewName = true;
                // Stores the prefixed form, e.g. "main_icon004", which is the shape the factory
                // methods strip back to "icon004".
                RealmDatabaseOperations.getInstance().updateAdapter(adapterId, "main_"+selectedIconName,true);
            } else {
                // The action and the name extra share one key. A null adapter id is sent as "", so
                // a receiver always gets a string.
                Intent intent = new Intent(Message.ICON_SELECTION_KEY.toString());
                intent.putExtra(Message.ICON_SELECTION_KEY.toString(), selectedIconName);
                if(adapterId != null)
                    intent.putExtra(Message.ID_SELECTION_KEY.toString(), adapterId);
                else
                    intent.putExtra(Message.ID_SELECTION_KEY.toString(), "");

                // LocalBroadcastManager delivers only to receivers registered within this app's
                // process.
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
            }

            finish();
        });

        TextView selectBtnView = (TextView) findViewById(R.id.iconSelectBtn);

        closeIconView.setOnClickListener(v -> finish());

        // Highlights the icon that was current when the dialog opened.
        iconListAdapter.setIconName(selectedIconName);
        iconListAdapter.notifyDataSetChanged();
    }

    public void uploadIcons(){
        // The order of these adds is the order of the grid cells.
        iconNameListData.add("icon001");
        iconNameListData.add("icon002");
        iconNameListData.add("icon003");
        iconNameListData.add("icon004");
        iconNameListData.add("icon005");
        iconNameListData.add("icon006");
        iconNameListData.add("icon007");
        iconNameListData.add("icon008");
        iconNameListData.add("icon009");
        iconNameListData.add("icon010");
        iconNameListData.add("icon011");
        iconNameListData.add("icon012");
        iconNameListData.add("icon013");
        iconNameListData.add("icon014");
        iconNameListData.add("icon015");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because the touch may move it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            if (w != null) {
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch into the field's parent coordinates so it can be
                // compared with the field's bounds.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Hide the keyboard when the touch ends outside the focused field
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
        return ret;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language;
        // The base context is wrapped with the stored language, or the system language when none
        // is stored; an empty one leaves the base context as given.
        language = Settings.getLanguage(newBase);
        if (language != null && !language.equals("")) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the icon-name key, but it holds the whole bundle, including the adapter id
        // and the path flag.
        outState.putBundle(Message.PASS_ADAPTER_ICON_NAME_TO_ICON_SELECTION.toString(), bundle);
    }

    class ItemList implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Shows the tapped icon's name as a toast.
            Toast.makeText(getBaseContext(), iconNameListData.get(position), Toast.LENGTH_LONG).show();
        }
    }
}
