package hu.garvibex.adapter3g.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.dialogs.IconSelectionDialog;
import hu.garvibex.adapter3g.android.dialogs.LoadingDialog;
import hu.garvibex.adapter3g.android.encryptions.MD5;
import hu.garvibex.adapter3g.android.enums.DialogType;
import hu.garvibex.adapter3g.android.enums.Errors;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.ErrorNameHandle;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.params.RegDeviceTaskParams;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.models.TCCDeviceUser;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import kotlin.Unit;

/**
 * Second step of adding an adapter, after its code was scanned ("HWID,IP,PORT,SLOT..."). The user
 * names the adapter, enters the adapter's user name and password and may pick an icon; OK
 * registers this phone on the adapter's slot, stores the adapter and opens the main screen.
 */
public class SuccessAddDeviceFragment extends BaseFragment {

    private static final String SCAN_TEXT_KEY = "scanText";

    private String hwId;
    private int slot;
    /**
     * Icon name as IconSelectionDialog sends it ("icon007"); stored with the "main_" prefix.
     */
    private String iconName = "icon001";
    private String userName;
    private String password;

    private EditText nameInput;
    private EditText userNameInput;
    private EditText passwordInput;
    private ImageView iconView;

    /**
     * Takes the icon picked in IconSelectionDialog. Registered for the whole life of the view,
     * since the dialog sends it while this screen is paused behind it.
     */
    private BroadcastReceiver iconSelectionMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            iconName = intent.getStringExtra(Message.ICON_SELECTION_KEY.toString());
            showIcon();
        }
    };

    /**
     * @param scanText the scanned code: "HWID,IP,PORT,SLOT...", the slot being "1" when the
     *                 adapter was located by its bare id
     */
    public static SuccessAddDeviceFragment newInstance(String scanText) {
        SuccessAddDeviceFragment fragment = new SuccessAddDeviceFragment();
        Bundle args = new Bundle();
        args.putString(SCAN_TEXT_KEY, scanText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        GeneralMethods.getInstance().setLanguage(getContext());
        View view = inflater.inflate(R.layout.fragment_success_add_device, container, false);

        // The id is kept as scanned (with or without colons): it is the adapter's simId.
        String[] fields = getArguments().getString(SCAN_TEXT_KEY).split(",");
        hwId = fields[0];
        slot = Integer.parseInt(fields[3].trim());

        ((TextView) view.findViewById(R.id.addDeviceHwId)).setText(hwId);
        nameInput = view.findViewById(R.id.addDeviceName);
        userNameInput = view.findViewById(R.id.addDeviceUserName);
        passwordInput = view.findViewById(R.id.addDevicePassword);
        iconView = view.findViewById(R.id.addDeviceIcon);
        showIcon();

        view.findViewById(R.id.addDeviceIconBtn).setOnClickListener(v -> {
            IconSelectionDialog.newInstance("main_" + iconName);
            startActivity(new Intent(getContext(), IconSelectionDialog.class));
        });
        view.findViewById(R.id.addDeviceOkBtn).setOnClickListener(v -> onOkClicked());

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(iconSelectionMessageReceiver,
                new IntentFilter(Message.ICON_SELECTION_KEY.toString()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.addNew3GAdapterTitle));
        showHamburgerMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(iconSelectionMessageReceiver);
    }

    private void showIcon() {
        int resId = getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
        if (resId != 0) {
            iconView.setImageResource(resId);
        }
    }

    /**
     * Tells the user about an empty field; otherwise builds the adapter to store and registers
     * this phone on it.
     */
    private void onOkClicked() {
        String name = nameInput.getText().toString().trim();
        userName = userNameInput.getText().toString().trim();
        password = passwordInput.getText().toString();

        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.add_adapter_empty_user_name_warning), Toast.LENGTH_LONG).show();
            return;
        }
        if (name.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.txt_empty_fields), Toast.LENGTH_LONG).show();
            return;
        }

        Adapter adapter = new Adapter();
        adapter.setSimId(hwId);
        adapter.setLocalName(name);
        adapter.setIconName("main_" + iconName);
        // The slot number; deleting the adapter in the settings sends it back as the slot.
        adapter.setIndex(String.valueOf(slot));
        registerDevice(new RegDeviceTaskParams(adapter, getContext()));
    }

    /**
     * Sends addDevice with the adapter's id and slot, the user name and the MD5 hash of the
     * password, and forceAdd as the params say. The first error, if any, goes into the params.
     */
    private void registerDevice(RegDeviceTaskParams params) {
        Context context = params.getContext();
        Adapter adapter = params.getAdapter();
        try {
            TCCAuthenticationCredentials credentials = new TCCAuthenticationCredentials(adapter.getSimId(),
                    AppIDManager.getAppID(context), new PushService(context).GetDeviceName(), "");
            TCCDeviceUser user = new TCCDeviceUser(userName, Integer.parseInt(adapter.getIndex()), params.getForceAdd(), MD5.md5(password));

            LoadingDialog.setDialog(context, context.getString(R.string.PleaseWait), DialogType.ADD_ADAPTER);
            LoadingDialog.showDialog(true);
            TCCApiServices.Companion.addDevice(credentials, user, (holderUserName, holderHwName, errors) -> {
                LoadingDialog.dismissDialog();
                if (errors != null && errors.size() > 0) {
                    params.setErrorCode(errors.get(0).getCode());
                    params.setErrorMsg(errors.get(0).getMessage());
                }
                processFinishRegDevice(params, holderUserName, holderHwName);
                return Unit.INSTANCE;
            });
        } catch (Exception ex) {
            LoadingDialog.dismissDialog();
            Log.e("tcc_log", "SuccessAddDeviceFragment, addDevice ==> " + ex.getMessage());
        }
    }

    /**
     * Slot held by another phone: asks whether to add anyway, naming the holder. Other errors are
     * shown. Success: stores the adapter, has the drawer rebuilt and opens the main screen.
     */
    private void processFinishRegDevice(RegDeviceTaskParams params, String holderUserName, String holderHwName) {
        if (getActivity() == null) {
            return;
        }
        Context context = params.getContext();
        String errorCode = params.getErrorCode();

        if (Errors.SLOT_HAS_APPID.toStringKey().equals(errorCode)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.add_device_title)
                    .setMessage(context.getString(R.string.error_slot_has_appid) + "\n\n" + holderUserName + " (" + holderHwName + ")")
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        params.setErrorCode(null);
                        params.setErrorMsg(null);
                        params.setForceAdd(true);
                        registerDevice(params);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (errorCode != null) {
            ErrorNameHandle.getInstance().getErrorName(context, errorCode, params.getErrorMsg());
        } else {
            RealmDatabaseOperations.getInstance().addAdapter(params.getAdapter());

            Intent intent = new Intent(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString());
            intent.putExtra(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString(), true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // The main screen routes by the number of stored adapters.
            MainScreenFragment mainScreenFragment = new MainScreenFragment();
            MainActivity.setCurrentFragment(mainScreenFragment);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.mainContainer, mainScreenFragment, FragmentTags.MAIN_SCREEN);
            transaction.addToBackStack(null);
            // The reply may arrive after the state was saved.
            transaction.commitAllowingStateLoss();
        }
    }
}
