/*
 * Runs the add-adapter screen: any of five bound views opens the QR scanner activity, and the
 * scanned text comes back through a local broadcast that is stored in result and handled on the
 * next onResume. A code with more than three comma fields is checked field by field (id, ip or
 * domain, port) and, if valid and not yet stored, handed whole to SuccessAddDeviceFragment. A
 * shorter single id is looked up remotely, first without and then with colons, and the found ip
 * and port are built into the same comma form. The receiver is registered in onResume and removed
 * in onDestroyView.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.NotificationListActivity;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.dialogs.LoadingDialog;
import hu.garvibex.adapter3g.android.enums.DialogType;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.qrcode.QrCodeScannerActivity;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

public class AddNew3GAdapter extends BaseFragment implements Validator.ValidationListener
{
    // UI elements, bound by AddNew3GAdapter$$ViewBinder
    protected LinearLayout qrCodeBtn1;
    protected LinearLayout qrCodeBtn2;
    protected ImageView qrCodeBtn3;
    protected TextView qrCodeBtn4;
    protected TextView qrCodeBtn5;

    // Others
    Activity activity;
    /**
     * Holds the five bound views so one loop can give them the same click action; filled in
     * onCreateView after binding.
     */
    private ArrayList<View> qrCodeButtons;

    /**
     * Last scanned text from the broadcast; null means nothing is waiting. onResume consumes it
     * and sets it back to null.
     */
    private String result;

    private BroadcastReceiver getDatasFromQRCodeScennerMessageReceiver = new BroadcastReceiver()
    {
        // The extra is read under the same Message key used as the broadcast action; if the extra
        // is absent, result becomes null and onResume skips processing.
        @Override public void onReceive(Context context, Intent intent) {result = intent.getStringExtra(Message.PASS_DATAS_FROM_QR_CODE_SCANNER_TO_SUCC_AD_DEV_FRAGMENT.toString());}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_add_3gadapter, null);
        // Binding must run before the button list is built, since the binder fills qrCodeBtn1 to
        // qrCodeBtn5 and the loop below calls a method on each.
        ButterKnife.bind(this, view);

        GeneralMethods.getInstance().loadLanguage(this.getContext(), new AddNew3GAdapter(), this.getActivity());
        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.PleaseWait), DialogType.DEFAULT);

        System.out.println("ON CREATE VIEW");


        Log.i("tellcontrol", "isConfigurationRealm ==> AddNew3GAdapter ( tellcontrol)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();

        // Others
        activity = getActivity();
        qrCodeButtons = new ArrayList<>(Arrays.asList(qrCodeBtn1, qrCodeBtn2, qrCodeBtn3, qrCodeBtn4, qrCodeBtn5));
        for(View v : qrCodeButtons) { v.setOnClickListener(view1 -> openQrCodeActivity()); }

        return view;
    }

    public void openQrCodeActivity()
    {
        Intent i = new Intent(getContext(), QrCodeScannerActivity.class);
        // The scanner is started from the activity with request code 111; this fragment reads the
        // scanned text from the broadcast and handles it when onResume runs after the scanner
        // closes.
        getActivity().startActivityForResult(i, 111);
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host must be MainActivity or this cast throws; with no action bar the header is left
        // as is. The custom view must contain closeBtn and headerTextViewForAction.
        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();
        if(actionBar == null) { return; }

        ImageView notificationBtn = actionBar.getCustomView().findViewById(R.id.closeBtn);
        notificationBtn.setImageResource(R.drawable.tcc_icn_notifications);
        // The button gets an icon and a click listener but is GONE, so it receives no clicks until
        // it is made visible.
        notificationBtn.setVisibility(View.GONE);

        TextView headerTitle = actionBar.getCustomView().findViewById(R.id.headerTextViewForAction);
        headerTitle.setVisibility(View.GONE);

        notificationBtn.setOnClickListener(v ->
        {
            Intent intent = new Intent(getContext(), NotificationListActivity.class);
            intent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), false);
            startActivityForResult(intent, 2);
        });
    }

    @Override public void onResume()
    {
        super.onResume();

        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.PleaseWait), DialogType.DEFAULT);
        setTitle("");
        showLogo(false);
        showHamburgerMenu(true);

        if (result != null)
        {
            String[] splitResult = result.split(",");

            // qr code scanner result is one adapter data: HWID,IP,PORT,...
            if(splitResult.length > 3)
            {
                // The colon form is kept for the empty check, the existence check and the next
                // screen; only the colon-free form is validated as an id.
                String HWIDwithCon = splitResult[0], HWID = splitResult[0].replace(":", "");
                String ip = splitResult[1];
                String port = splitResult[2];
                // Each failing check below appends its message, with ", " before it when error is
                // already non-empty, so an empty ip and a bad port give "<empty ip text>, <wrong
                // port text>". Each field adds at most one message, and error stays empty only
                // when all three pass.
                String error = "";

                // check hwId
                if (HWIDwithCon.equals("")) { error = (String) getResources().getText(R.string.qrCodeEmptySimId); }
                else if (!GeneralMethods.getInstance().isValidSimOrHwId(HWID)) { error = (String) getResources().getText(R.string.qrCodeWrongSimOrHwId); }

                // check ip or domainName
                if (ip.equals("")) { if(!error.equals("")) { error = error + ", "; } error = error + getResources().getText( R.string.qrCodeEmptyIpOrDomain); }
                else if (!GeneralMethods.getInstance().isValidIp(ip))
                {
                    // A value of digits with at most one dot, such as "300" or "10.5", that is not
                    // a valid ip gets the wrong-ip message; anything else, including "10.0.0", is
                    // judged as a domain name instead and passes if that check accepts it.
                    if(ip.matches("\\d*\\.?\\d+")) { if(!error.equals("")) { error = error + ", "; } error = error + getResources().getText(R.string.qrCodeWrongIp); }
                    else if(!GeneralMethods.getInstance().isValidDomainName(ip)) { if(!error.equals("")) { error = error + ", "; } error = error + getResources().getText(R.string.qrCodeWrongDomain); }
                }

                // check port
                if (port.equals("")) { if(!error.equals("")) { error = error + ", "; } error = error + getResources().getText(R.string.qrCodeEmptyPort); }
                else if (!GeneralMethods.getInstance().isValidPort(port)) { if(!error.equals("")) { error = error + ", "; } error = error + getResources().getText(R.string.qrCodeWrongPort); }

                // call methods
                if(!error.equals("")) { Toast.makeText(getContext(), getResources().getText(R.string.qrCodeIsWrongWithErrors) + " " + error + "!", Toast.LENGTH_LONG).show(); }
                else if(!RealmDatabaseOperations.getInstance().isExistAdapter(HWIDwithCon))
                {
                    // Reached only when every field passed and no adapter with this colon form is
                    // stored; the unmodified scanned string is passed on, so the next screen gets
                    // all its fields.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    SuccessAddDeviceFragment successAddDeviceFragment = SuccessAddDeviceFragment.newInstance(result);
                    MainActivity.setCurrentFragment(successAddDeviceFragment);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.mainContainer, successAddDeviceFragment, FragmentTags.SUCCESS_ADD_ADAPTER);
                    transaction.addToBackStack(null);
                    // A plain commit is used here because onResume runs while the state is not
                    // saved, whereas the remote lookup may finish later and uses
                    // commitAllowingStateLoss.
                    transaction.commit();
                }
                else { Toast.makeText(getContext(), getResources().getText(R.string.adapterIsExist), Toast.LENGTH_LONG).show(); }
            }
            // qr code is a sim id or hw id
            else
            {
                // Codes of fewer than 20 characters go to the remote lookup; this also covers one
                // to three comma fields, such as "a,b,c", which reach dataMatrixProcessing with
                // their commas intact.
                if(result.length() < 20) { dataMatrixProcessing(result); }
                else { Toast.makeText(getContext(), getResources().getText(R.string.qrCodeIsWrong), Toast.LENGTH_LONG).show(); }
            }

            // Cleared so the same scan is not handled again when the screen resumes later, for
            // example on returning from the success screen.
            result = null;
        }

        System.out.println("ON RESUME");
        // Registration happens on each resume, after the pending scan is handled, so a scan
        // broadcast while the scanner is on top is waiting in result by the next onResume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getDatasFromQRCodeScennerMessageReceiver, new IntentFilter(Message.PASS_DATAS_FROM_QR_CODE_SCANNER_TO_SUCC_AD_DEV_FRAGMENT.toString()));
    }

    /**
     * The receiver stays registered while the scanner covers this screen, and goes with the view.
     */
    @Override public void onDestroyView()
    {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getDatasFromQRCodeScennerMessageReceiver);
    }

    /**
     * Builds both id forms from one scanned id, then locates the device remotely: first by the
     * colon-free id, then, if that returns errors, by the colon form. The loading dialog is shown
     * before the lookup and dismissed on each branch.
     */
    private void dataMatrixProcessing(String result)
    {
        String HWIDwithCon = result, HWID = "";

        Log.e("tcc_log", "AddNew3GAdapter, result ==> " + result);

        // convert HWID or add ":"
        if(HWIDwithCon.contains(":")) // HWID
        {
            // Input that already has colons is taken as the colon form; stripping them gives the
            // other form, so "A1:B2:C3" gives "A1B2C3".
            HWID = HWIDwithCon.replace(":", "");
        }
        else // SimNumber
        {
            HWID = HWIDwithCon;
            // The pattern matches each two characters not at the end and appends a colon, so
            // "A1B2C3" becomes "A1:B2:C3" and odd-length "ABCDE" becomes "AB:CD:E".
            HWIDwithCon = result.replaceAll("..(?!$)", "$0:");
        }

        Log.e("tcc_log", "AddNew3GAdapter, hwIdWithCon ==> " + HWIDwithCon);
        Log.e("tcc_log", "AddNew3GAdapter, hwIdWithoutCon ==> " + HWID);

        PushService pushService = new PushService(getContext());
        try
        {
            LoadingDialog.showDialog(false);

            // Copies that never change, needed because the lambda cannot capture HWID and
            // HWIDwithCon, which are reassigned above.
            String finalHWIDwithCon = HWIDwithCon;
            String finalHWID = HWID;
            // if the id without ":" is already located, try again with the ":" separated form
            TCCApiServices.Companion.locateDevice(pushService.GetShaCode(), HWID, (ip, port, errors) ->
            {
                // A non-empty errors list from the first lookup leads to a second lookup. If that
                // also returns errors, the code is rejected. Otherwise the colon form is opened
                // with the second lookup's ip and port.
                if (errors != null && errors.size() > 0)
                {
                    try {
                        TCCApiServices.Companion.locateDevice(pushService.GetShaCode(), finalHWIDwithCon, (ip1, port1, colonFormErrors) -> {
                            LoadingDialog.dismissDialog();
                            if (colonFormErrors != null && colonFormErrors.size() > 0) {
                                // The toast needs the fragment's resources, so it is skipped when
                                // the fragment is no longer attached to an activity.
                                if (getActivity() != null)
                                    Toast.makeText(getContext(), getResources().getText(R.string.qrCodeIsWrong), Toast.LENGTH_LONG).show();
                            } else {
                                openSuccessAddDevice(finalHWIDwithCon, ip1, port1);
                            }
                            return Unit.INSTANCE;
                        });
                    } catch (Exception ex) {
                        LoadingDialog.dismissDialog();
                        Log.e("tcc_log", "AddNew3GAdapter, locateDevice2 ==> " + ex.getMessage());
                    }
                }
                else
                {
                    LoadingDialog.dismissDialog();
                    // A first-lookup success opens the next screen with the colon-free id, while a
                    // second-lookup success passes the colon form.
                    openSuccessAddDevice(finalHWID , ip, port);
                }

                // The callback is a Kotlin function returning Unit, so each path ends by returning
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        }
        catch (Exception ex) {
            // Catches exceptions thrown by the first locateDevice call itself, and dismisses the
            // dialog so it does not stay on screen.
            LoadingDialog.dismissDialog();
            Log.e("tcc_log", "AddNew3GAdapter, locateDevice1 ==> " + ex.getMessage());
        }
    }

    /**
     * Runs when the lookup answers, which may be after the user left: without an activity nothing
     * opens, and after the state was saved the screen still changes, shown when the user returns.
     */
    private void openSuccessAddDevice(String hwid, String ip, String port)
    {
        if (getActivity() == null) { return; }
        String myQRCode = hwid + "," + ip + "," + port + ",1";

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        SuccessAddDeviceFragment successAddDeviceFragment = SuccessAddDeviceFragment.newInstance(myQRCode);
        MainActivity.setCurrentFragment(successAddDeviceFragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mainContainer, successAddDeviceFragment, FragmentTags.SUCCESS_ADD_ADAPTER);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Both listener callbacks do nothing, so no validation result changes this screen.
     */
    @Override public void onValidationFailed(List<ValidationError> list) { }
    @Override public void onValidationSucceeded()  { }
}
