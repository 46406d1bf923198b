/*
 * Binds a device's outputs into list rows and sends relay commands for them, one output at a time.
 * getView lays out each row either as an on/off toggle or as a pulse row with its duration. While
 * the service's refresh flag is set, it also fills in the name and state and attaches the
 * controls. A press marks its item busy, stores the pending output name, redraws so every other
 * control is disabled, starts a ten-second watcher and calls SendNewOutValue, which hands the
 * command to the TCC API. An API error or the watcher firing runs finishSending, which clears
 * every busy flag and broadcasts the result, while a broadcast with a true cancel extra stops the
 * watcher instead. The static pending name, the service's isPushOutput flag and StatusProcessor's
 * sentTCCOutput are state shared with other code.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.fragments.AdapterDetailsFragment;
import hu.garvibex.adapter3g.android.helpers.ErrorNameHandle;
import hu.garvibex.adapter3g.android.helpers.OutputItem;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.processors.StatusProcessor;
import hu.garvibex.adapter3g.android.utils.Network;
import hu.garvibex.tccapilibrary.enums.TCCRelayState;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.models.TCCOutput;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

public class OutputListAdapter extends ArrayAdapter<OutputItem> {

    /**
     * Used for local broadcasts, string resources and posting the result back on the UI thread.
     */
    private FragmentActivity activity;

    private Context context;
    /**
     * Row layout resource, inflated once for each new row.
     */
    private int layout;
    private Adapter adapter;
    /**
     * SIM id of the device, sent as the first value of the API credentials.
     */
    private String hwId ;

    private ArrayList<OutputItem> outputItems;

    // name of the output whose change is currently in progress
    private static String pendingOutputName = "";
    /**
     * Latest watcher created by startTimer; each new one cancels the one before it.
     */
    private ObserverTask observerTask;

    /**
     * Relay number and "on"/"off" state of the last command, kept in fields because the API
     * callback reads the number again when the answer arrives.
     */
    private String globalNumber="";
    private String globalState="";
    /**
     * Pulse length in milliseconds; SendNewOutValue turns 0 into null, meaning no pulse. The
     * toggle listener resets it to 0 and the impulse button sets it, so a plain switch never
     * carries an earlier pulse value.
     */
    private Integer globalPulseTime = 0;

    // registered while a timeout watcher runs (startTimer), unregistered when that watcher ends
    private BroadcastReceiver stopObserverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String messageString = Message.PASS_OBSERVER_CANCELING_TO_OUTPUT_LIST_ADAPTER.toString();
            boolean value = intent.getBooleanExtra(messageString, false);
            // Only a true extra stops the watcher; the receiver then unregisters itself.
            if (value && observerTask != null) {
                observerTask.cancel();
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
            }
        }
    };

    // restarts the timeout watcher of a pending output change
    private void startTimer() {
        // Only one watcher is kept: the previous task is cancelled before the field is replaced,
        // and each call creates a new Timer with its own background thread.
        if (observerTask != null)
            observerTask.cancel();
        Timer timer;
        timer = new Timer();
        observerTask = new ObserverTask();
        LocalBroadcastManager.getInstance(activity).registerReceiver(stopObserverReceiver,
                new IntentFilter(Message.PASS_OBSERVER_CANCELING_TO_OUTPUT_LIST_ADAPTER.toString()));
        // First check after 10000 ms, then every 10000 ms until the task is cancelled; run()
        // executes on the Timer's thread, not the UI thread.
        timer.schedule(observerTask, 10000, 10000);
    }

    public OutputListAdapter(FragmentActivity activity, Context context, int layout, List<OutputItem> items, Adapter adapter) {
        super(context, layout, items);
        this.layout = layout;
        this.activity = activity;
        this.context = context;
        // The cast needs an ArrayList, and any other List type throws ClassCastException. The
        // ArrayAdapter keeps this same list, so flags changed through outputItems are what getItem
        // returns.
        this.outputItems = (ArrayList<OutputItem>) items;


        // The name is static, so creating a new adapter clears a pending change left by an earlier
        // instance.
        pendingOutputName = "";

        this.adapter = adapter;
        hwId = adapter.getSimId();
    }


    /**
     * Reuses a recycled row through its ViewHolder tag. The pulse layout is set first because
     * every helper below chooses toggle or pulse controls by checking surfaceWithoutPulse's
     * visibility. Names, states and listeners are bound only while the service's
     * isRefreshDetailsList is true; otherwise a recycled row keeps what it showed before.
     */
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.output_name_txt);
            viewHolder.surfaceWithoutPulse = convertView.findViewById(R.id.surfaceWithoutPulse);
            viewHolder.prBar = convertView.findViewById(R.id.outputPrBar);
            viewHolder.toggleBtn = convertView.findViewById(R.id.toggleBtn);
            viewHolder.pulseSurface = convertView.findViewById(R.id.pulseSurface);
            viewHolder.pulseTime = convertView.findViewById(R.id.pulseTime);
            viewHolder.pulseStateImg = convertView.findViewById(R.id.pulse_state_img);
            viewHolder.prBar2 = convertView.findViewById(R.id.outputPrBar2);
            viewHolder.impulseBtn = convertView.findViewById(R.id.impulseBtn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A value of "0" marks a plain switch; any other value is the output's pulse length in
        // seconds, shown as minutes and seconds.
        String pulseSeconds = GeneralMethods.getInstance().getValueByPosition(adapter.getOutputPulseSeconds(), position);

        if (pulseSeconds.equals("0")) {
            viewHolder.surfaceWithoutPulse.setVisibility(View.VISIBLE);
            viewHolder.pulseSurface.setVisibility(View.GONE);

        } else {
            viewHolder.surfaceWithoutPulse.setVisibility(View.GONE);
            viewHolder.pulseSurface.setVisibility(View.VISIBLE);
            HashMap<Integer, Integer> map = GeneralMethods.getInstance().getTimeFromSeconds(pulseSeconds);
            // Only the first map entry is read: its key is taken as minutes and its value as
            // seconds.
            Map.Entry<Integer, Integer> entry = map.entrySet().iterator().next();
            int minuteToDisplay = entry.getKey();
            int secondToDisplay = entry.getValue();

            viewHolder.pulseTime.setText(GeneralMethods.getInstance().setPulseTime(minuteToDisplay, secondToDisplay));
        }

        if (Adapter3GService.getInstance().isRefreshDetailsList) {

            final OutputItem out = getItem(position);

            String tempName = RealmDatabaseOperations.getInstance().getNameFromList(adapter.getAdapterId(),"o",position);
            String index = GeneralMethods.getInstance().getValueByPosition(adapter.getOutputIndexes(),position);

            // An empty stored name, or one that isChangeDefaultName accepts, falls back to the
            // output label followed by a space and the index.
            if (tempName.equals("")) {
                viewHolder.name.setText(getContext().getResources().getString(R.string.output)+ " " + index);
            } else if (GeneralMethods.getInstance().isChangeDefaultName(tempName,index,"o",getContext())) {
                viewHolder.name.setText(getContext().getResources().getString(R.string.output)+ " " + index);
            }
            else {
                viewHolder.name.setText(tempName);

            }

            // Returns false, so the long press is not consumed after the toast is shown.
            viewHolder.name.setOnLongClickListener(v->{
                TextView tw = (TextView)v;
                    GeneralMethods.getInstance().showToast(tw,context);
                return false;
            });

            // Kept on the holder because the listeners send this index as the relay number.
            viewHolder.numberStr = index;

            Log.i("output_controlling","OutputListAdapter");

            // A row counts as busy while its progress bar shows; one busy row locks every control
            // in the list.
            boolean anyRowBusy = false;
            for (int i = 0; i < getCount(); i++) {
                OutputItem outI = getItem(i);
                if (outI != null && outI.getIsProgressBarShow()) {
                    anyRowBusy = true;
                    break;
                }
            }

            // With no change in progress, the shared push flag is released here, so the redraw
            // after finishSending makes presses work again.
            if (!anyRowBusy) {
                Adapter3GService.getInstance().isPushOutput = false;
            }

            // A recycled row still holds the listener of the output it showed before; showing this
            // output's state must not send that output's command.
            viewHolder.toggleBtn.setOnCheckedChangeListener(null);
            if (out != null) {
                if (out.getIsProgressBarShow()) {
                    setVisibleProgressbarByMode(viewHolder, true);
                } else {
                    setVisibleProgressbarByMode(viewHolder, false);

                    // By operator precedence this disables the row when another output is pending,
                    // when any row is busy, or when the partitions show their own progress.
                    if (!pendingOutputName.equals("") && !out.getName().equals(pendingOutputName) || anyRowBusy || StatusProcessor.getInstance().isShowProgressBarPartitions) {
                        setDisabledAllControllerByMode(viewHolder);
                    } else {
                        setEnabledAllControllerByMode(viewHolder);
                    }
                }

                // The relay state goes to the toggle on switch rows and to the active or inactive
                // image on pulse rows.
                if (out.getIsOnRelay()) {
                    if (viewHolder.surfaceWithoutPulse.getVisibility() == View.VISIBLE) {
                        viewHolder.toggleBtn.setChecked(true);
                    } else {
                        viewHolder.pulseStateImg.setImageDrawable(context.getResources().getDrawable(R.drawable.active));
                    }
                } else {
                    if (viewHolder.surfaceWithoutPulse.getVisibility() == View.VISIBLE) {
                        viewHolder.toggleBtn.setChecked(false);
                    } else {
                        viewHolder.pulseStateImg.setImageDrawable(context.getResources().getDrawable(R.drawable.inactive));
                    }
                }
            }

            // isPushOutput acts as a lock: the first press sets it, and later presses do nothing
            // until a redraw with no busy row clears it. Setting it before the setChecked calls
            // below matters, because setChecked fires this same listener again and the flag makes
            // that nested call return at once.
            viewHolder.toggleBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                globalPulseTime = 0;
                if (!Adapter3GService.getInstance().isPushOutput) {

                    Adapter3GService.getInstance().isPushOutput = true;
                    GeneralMethods.getInstance().previousValue = 0;


                        boolean readyToStartNewProcess = true;
                        // Presses are ignored while the details screen is not active.
                        if (AdapterDetailsFragment.isActiveThisActivity) {
                            for (int i = 0; i < getCount(); i++) {
                                OutputItem outI = getItem(i);
                                if (outI != null && outI.getIsProgressBarShow()) {

                                    // Another output is still in progress, so this row's controls
                                    // are greyed out and no command is sent.
                                    setDisabledAllControllerByMode(viewHolder);

                                    readyToStartNewProcess = false;
                                    break;
                                }
                            }
                        } else return;

                        if (readyToStartNewProcess) {
                            // the button keeps its old state until the device confirms the change
                            if (isChecked) {
                                // Pressing an unchecked button yields isChecked true, so the
                                // command is "on" while the button is set back to unchecked.
                                viewHolder.toggleBtn.setChecked(false);
                                // Posting to the main looper makes the network check, redraw and
                                // send run after the current check-change callback has returned.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                if (Network.getInstance().isInternetAvailable()) {
                                    if (out != null) {
                                        out.setIsProgressBarShow(true);
                                        // The busy flag and pending name are set before
                                        // notifyDataSetChanged, so the redraw shows this row's
                                        // progress bar and disables every other row.
                                        OutputListAdapter.pendingOutputName = out.getName();


                                        notifyDataSetChanged();
                                        if (AdapterDetailsFragment.partitionListAdapter != null)
                                            AdapterDetailsFragment.partitionListAdapter.notifyDataSetChanged();

                                        //start timer
                                        startTimer();

                                        // The watcher was started before the send, so a request
                                        // that never gets an answer still ends after ten seconds.
                                        SendNewOutValue(viewHolder.numberStr, "on");

                                    }
                                } else
                                    Toast.makeText(getContext(), activity.getResources().getString(R.string.NoInternetToSetRelay), Toast.LENGTH_LONG).show();
                            });

                        } else {
                            // Pressing a checked button yields isChecked false: the button is set
                            // back to checked and the command is "off".
                            viewHolder.toggleBtn.setChecked(true);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                if (Network.getInstance().isInternetAvailable()) {
                                    if (out != null) {
                                        out.setIsProgressBarShow(true);
                                        OutputListAdapter.pendingOutputName = out.getName();


                                        notifyDataSetChanged();
                                        if (AdapterDetailsFragment.partitionListAdapter != null)
                                            AdapterDetailsFragment.partitionListAdapter.notifyDataSetChanged();

                                        //start timer
                                        startTimer();

                                        SendNewOutValue(viewHolder.numberStr, "off");

                                    }
                                } else
                                    Toast.makeText(getContext(), activity.getResources().getString(R.string.NoInternetToSetRelay), Toast.LENGTH_LONG).show();
                            });

                        }
                    }
                }
            });

            // Uses the same lock and busy check as the toggle, but the impulse button keeps no
            // checked state, so nothing has to be reverted.
            viewHolder.impulseBtn.setOnClickListener(view -> {
                if (!Adapter3GService.getInstance().isPushOutput) {
                    Adapter3GService.getInstance().isPushOutput = true;
                    GeneralMethods.getInstance().previousValue = 0;

                    boolean readyToStartNewProcess = true;
                    if (AdapterDetailsFragment.isActiveThisActivity) {
                        for (int i = 0; i < getCount(); i++) {
                            OutputItem outI = getItem(i);
                            if (outI != null && outI.getIsProgressBarShow()) {

                                setDisabledAllControllerByMode(viewHolder);
                                readyToStartNewProcess = false;
                                break;
                            }
                        }
                    } else return;

                    if (readyToStartNewProcess) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            if (Network.getInstance().isInternetAvailable()) {
                                if (out != null) {
                                    out.setIsProgressBarShow(true);
                                    OutputListAdapter.pendingOutputName = out.getName();

                                    notifyDataSetChanged();
                                    if (AdapterDetailsFragment.partitionListAdapter != null)
                                        AdapterDetailsFragment.partitionListAdapter.notifyDataSetChanged();

                                    //start timer
                                    startTimer();

                                    // pulseSeconds is the value read when this row was bound; "5"
                                    // gives 5000, which SendNewOutValue passes on as the pulse
                                    // time.
                                    globalPulseTime = GeneralMethods.getInstance().formatStringToInteger(pulseSeconds) * 1000;
                                    SendNewOutValue(viewHolder.numberStr, "on");
                                }
                            } else
                                Toast.makeText(getContext(), activity.getResources().getString(R.string.NoInternetToSetRelay), Toast.LENGTH_LONG).show();
                        });
                    }
                }
            });

        }

        return convertView;
    }
    /**
     * Swaps the control for a spinning progress image on whichever layout the row uses: toggle and
     * prBar on switch rows, impulse button and prBar2 on pulse rows.
     */
    private void setVisibleProgressbarByMode(ViewHolder viewHolder,boolean value) {
        if (viewHolder.surfaceWithoutPulse.getVisibility() == View.VISIBLE) {
            if(value) {
                viewHolder.prBar.setVisibility(View.VISIBLE);
                rotateLoadingImageView(true,viewHolder,true);

                viewHolder.toggleBtn.setVisibility(View.GONE);
            } else {
                viewHolder.prBar.setVisibility(View.GONE);
                rotateLoadingImageView(false,viewHolder,true);

                viewHolder.toggleBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (value) {
                viewHolder.prBar2.setVisibility(View.VISIBLE);
                rotateLoadingImageView(true,viewHolder,false);

                viewHolder.impulseBtn.setVisibility(View.GONE);
            } else {
                viewHolder.prBar2.setVisibility(View.GONE);
                rotateLoadingImageView(false,viewHolder,false);

                viewHolder.impulseBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reverses setDisabledAllControllerByMode; the toggle's background drawable is set again
     * before its alpha is restored to the full 255.
     */
    private void setEnabledAllControllerByMode(ViewHolder viewHolder) {
        if (viewHolder.surfaceWithoutPulse.getVisibility() == View.VISIBLE) {
            viewHolder.toggleBtn.setEnabled(true);
            viewHolder.toggleBtn.setBackground(context.getResources().getDrawable(R.drawable.toggle_selector));
            viewHolder.toggleBtn.getBackground().setAlpha(255);
        } else {
            viewHolder.pulseStateImg.setImageAlpha(255);
            viewHolder.pulseTime.setTextColor(context.getResources().getColor(R.color.pulse_text_color));

            viewHolder.impulseBtn.setEnabled(true);
            viewHolder.impulseBtn.setBackground(context.getResources().getDrawable(R.drawable.bg_circle_blue));
            viewHolder.impulseBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.send_impulse));
        }
    }

    /**
     * An alpha of 50 out of 255 leaves the controls at about a fifth of full opacity, and
     * setEnabled(false) stops their clicks.
     */
    private void setDisabledAllControllerByMode(ViewHolder viewHolder) {
        if (viewHolder.surfaceWithoutPulse.getVisibility() == View.VISIBLE) {
            viewHolder.toggleBtn.setEnabled(false);
            viewHolder.toggleBtn.getBackground().setAlpha(50);
        } else {
            viewHolder.pulseStateImg.setImageAlpha(50);
            viewHolder.pulseTime.setTextColor(context.getResources().getColor(R.color.pulse_text_color_alpha));
            viewHolder.impulseBtn.setEnabled(false);
            viewHolder.impulseBtn.getBackground().setAlpha(50);
        }
    }

    /**
     * Runs from the API error callback or from the watcher on the Timer's thread. Every item loses
     * its busy flag, and the name of the last busy item is kept for the result broadcast.
     */
    private void finishSending() {
            if (observerTask != null)
                observerTask.cancel();
            String busyOutputName = "";
            for (OutputItem out : outputItems) {
                if(out.getIsProgressBarShow())
                    busyOutputName = out.getName();
                out.setIsProgressBarShow(false);
            }
            // Clearing the pending name makes a later watcher run stop itself instead of finishing
            // again.
            pendingOutputName = "";

        StatusProcessor.getInstance().sentTCCOutput = null;

            observerTask.cancel();
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(stopObserverReceiver);
        String busyOutputNumber = busyOutputName.equals("") ? "" : String.valueOf(GeneralMethods.getInstance().getNumberFromString(busyOutputName));

        // The push flag is released and the broadcast is sent on the UI thread; on this path the
        // boolean result extra is always false.
        activity.runOnUiThread(() -> {
            Adapter3GService.getInstance().isPushOutput = false;

            String type = Message.PASS_RESULT_OF_OUT_CHANGE.toString();
            Intent intent = new Intent(type);
            intent.putExtra(type, false);

            // An empty name gives an empty index; otherwise the number from getNumberFromString,
            // for example 3, is sent as "-3".
            intent.putExtra(Message.PASS_RESULT_OF_OUT_CHANGE_INDEX.toString(),busyOutputNumber.equals("") ? "" : ("-"+busyOutputNumber));

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });
    }

    /**
     * Builds a new RotateAnimation of one full turn every 1000 ms around the image's centre,
     * repeated without end; stopping only clears the animation from the image.
     */
    private void rotateLoadingImageView(boolean isStart,ViewHolder viewHolder, boolean isMainImg) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        if (isStart) {
            if (isMainImg)
                viewHolder.prBar.startAnimation(rotate);
            else
                viewHolder.prBar2.startAnimation(rotate);
        } else {
            if (isMainImg)
                viewHolder.prBar.setAnimation(null);
            else
                viewHolder.prBar2.setAnimation(null);
        }
    }

    /**
     * Builds credentials from the SIM id, app id and device name, then calls setRelayState
     * asynchronously. "on" maps to ON, "off" to OFF and any other string to SAB. An empty number
     * or state sends nothing and leaves any pending change for the watcher to end.
     */
    public void SendNewOutValue(String number,String state) {

        globalNumber=number;
        globalState=state;
        if (!globalNumber.equals("") && !globalState.equals("")) {
            try {

                PushService pushService = new PushService(context);

                TCCRelayState tccRelayState;
                if (globalState.equals("on"))
                    tccRelayState = TCCRelayState.ON;
                else if (globalState.equals("off"))
                    tccRelayState = TCCRelayState.OFF;
                else
                    tccRelayState = TCCRelayState.SAB;


                TCCAuthenticationCredentials auth = new TCCAuthenticationCredentials(hwId,
                        AppIDManager.getAppID(context),
                        pushService.GetDeviceName(),
                        "");

                // no pulse time means a plain on/off switch
                if (globalPulseTime==0)
                    globalPulseTime=null;

                // A non-numeric number throws NumberFormatException here, and the catch only logs
                // it. The callback treats the call as failed only when the first error has a
                // non-empty message; it then reports the error and runs finishSending. Otherwise
                // the sent output is stored on StatusProcessor, and finishSending clears it later.
                TCCApiServices.Companion.setRelayState(auth, Integer.parseInt(globalNumber), tccRelayState, globalPulseTime, (p_errors) -> {

                    if (p_errors != null && p_errors.size() > 0 && p_errors.get(0).getMessage().length() > 0) {

                        ErrorNameHandle.getInstance().getErrorName(context,p_errors.get(0).getCode(), p_errors.get(0).getMessage());
                        finishSending();
                    }
                    else
                        StatusProcessor.getInstance().sentTCCOutput = new TCCOutput(Integer.parseInt(globalNumber), tccRelayState);

                    // The callback is a Kotlin function type, so it has to return Unit.
                    return Unit.INSTANCE;
                });

            } catch (Exception e) {
                Log.e("tcc_log", "OutputListAdapter_SendNewOutValueTask ==> " + e.getMessage());
            }
        }
    }

    /**
     * Exceptions from the superclass, such as the IllegalStateException that DataSetObservable
     * throws for an observer that is not registered, are only logged.
     */
    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        if (observer != null) {
            try {
                super.unregisterDataSetObserver(observer);
            } catch (Exception ex) {
                Log.i("adapter_debug", "unregisterDataSetObserver: " + ex.getMessage());
            }
        }
    }


    /**
     * Caches a row's views and the output index it shows; it is stored as the row view's tag.
     */
    public class ViewHolder {
        ImageView impulseBtn;
        ImageView pulseStateImg;
        LinearLayout surfaceWithoutPulse;
        LinearLayout pulseSurface;
        ToggleButton toggleBtn;
        ImageView prBar,prBar2;
        TextView name;
        String numberStr;
        TextView pulseTime;

    }

    // ends a pending output change when no answer arrived in time
    public class ObserverTask extends TimerTask {

        @Override
        public void run() {
            // If finishSending or a new adapter has already cleared the pending name, the watcher
            // only cancels itself and unregisters the receiver.
            if (!pendingOutputName.equals(""))
                finishSending();
            else {
                observerTask.cancel();
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(stopObserverReceiver);
            }
        }
    }
}
