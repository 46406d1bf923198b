/*
 * Shows one row per partition with its name and an arm toggle, and sends an arm or disarm command
 * through TCCApiServices when the user flips a toggle. A flip that passes the checks marks the
 * item as busy (spinner instead of toggle), records it in the static pendingPartitionName,
 * redraws, starts a 10-second timeout and then calls sendCmd. The command ends in finishSending,
 * either when the API reports an error or when the timeout fires while a name is still pending; it
 * clears every spinner and broadcasts the result. Adapter3GService.isPushPartition works as a
 * global latch that lets only one command start, and a local broadcast whose extra is true cancels
 * the timeout early.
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.fragments.AdapterDetailsFragment;
import hu.garvibex.adapter3g.android.helpers.ErrorNameHandle;
import hu.garvibex.adapter3g.android.helpers.PartitionItem;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.processors.StatusProcessor;
import hu.garvibex.adapter3g.android.utils.Network;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.models.TCCPartition;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

public class PartitionListAdapter extends ArrayAdapter<PartitionItem> {

    public int resource;
    private int layout;
    private FragmentActivity activity;
    private Context context;
    private Timer timer;
    /**
     * The same list given to super, so finishSending sees the items getView binds; the
     * constructor's cast requires an ArrayList.
     */
    private ArrayList<PartitionItem> partitionItems;
    /**
     * The timeout currently scheduled; startTimer replaces it, and both ObserverTask.run and
     * finishSending cancel whatever it points to at that moment.
     */
    private ObserverTask observerTask;
    /**
     * Static, so it is shared by every instance. It holds the name of the partition whose command
     * is pending, and "" means none is pending. The constructor and finishSending reset it.
     */
    private static String pendingPartitionName = "";
    /**
     * Cancels the pending timeout only when the broadcast carries the extra set to true. It is
     * registered while a timeout runs (startTimer) and unregistered when that timeout ends.
     */
    private BroadcastReceiver stopObserverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getBooleanExtra(Message.PASS_OBSERVER_CANCELING_TO_PARTITION_LIST_ADAPTER.toString(), false)){
                if(observerTask != null)
                    observerTask.cancel();
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
            }
        }
    };

    /**
     * Partition number and target state of the last command, written by sendCmd before the request
     * is built.
     */
    private String globalNumber = "";
    private boolean isArm = true;
    Adapter adapter;
    String hwId;

    /**
     * Constructing an adapter clears the static pending name, so a new list starts with every
     * toggle usable even if an earlier instance left a command pending. hwId is taken once here
     * and sent as the credential id with each command.
     */
    public PartitionListAdapter(FragmentActivity _activity, Context _context, int _layout, List<PartitionItem> objects, Adapter _adapter) {
        super(_context, _layout, objects);
        layout = _layout;
        activity = _activity;
        context = _context;
        resource = _layout;
        partitionItems = (ArrayList<PartitionItem>) objects;
        pendingPartitionName = "";
        adapter = _adapter;
        hwId = adapter.getSimId();
    }

    /**
     * Called just before each sendCmd. The period is 10 s, but the first run either calls
     * finishSending or cancels the task, so in practice it runs once.
     */
    private void startTimer() {
        /**
         * Cancel any previously started observer before starting a new one
         */
        if (observerTask != null)
            observerTask.cancel();

        timer = new Timer();
        observerTask = new ObserverTask();
        // Registered before the task is scheduled so a cancel broadcast sent during the first 10 s
        // is received.
        LocalBroadcastManager.getInstance(activity).registerReceiver(stopObserverReceiver, new IntentFilter(Message.PASS_OBSERVER_CANCELING_TO_PARTITION_LIST_ADAPTER.toString()));
        timer.schedule(observerTask, 10000, 10000);//first run after 10 sec, then every 10 sec
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.partition_name_txt);
            holder.prBar = convertView.findViewById(R.id.partitionPrBar);
            holder.toggleBtn = convertView.findViewById(R.id.partitionToggleBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Rows are only bound while the service's refresh flag is set; otherwise the view is
        // returned as inflated or as recycled, with its old content.
        if (Adapter3GService.getInstance().isRefreshDetailsList) {
            final PartitionItem item = getItem(position);

            // An empty string here means no custom name is stored for this partition.
            String partitionName = RealmDatabaseOperations.getInstance().getNameFromList(adapter.getAdapterId(), "p", position);

            //////
            //look for default name
            //////

            String partitionNumber = GeneralMethods.getInstance().getValueByPosition(adapter.getPartitionIndexes(), position);

            //////
            //When user change the partition name to the default name
            //////

            if (partitionName.equals("")) {
                // Example: no stored name and number "3" gives the partition label followed by "
                // 3".
                holder.name.setText(getContext().getResources().getString(R.string.partition) + " " + partitionNumber);
            } else {
                // A stored name that isChangeDefaultName flags is replaced by the default label as
                // well.
                if (!GeneralMethods.getInstance().isChangeDefaultName(partitionName, partitionNumber, "p", getContext())) {
                    holder.name.setText(partitionName);
                } else {
                    holder.name.setText(getContext().getResources().getString(R.string.partition) + " " + partitionNumber);
                }
            }

            // Returning false leaves the long press unconsumed after the toast is shown.
            holder.name.setOnLongClickListener(view -> {
                TextView textView = (TextView) view;
                GeneralMethods.getInstance().showToast(textView, context);
                return false;
            });
            // sendCmd takes the partition number from the holder rather than from the item.
            holder.numberStr = partitionNumber;


            // A single item showing a spinner means a command is in progress, and every toggle is
            // then drawn disabled.
            boolean isAllControlEnabled = true;
            for (int i = 0; i < getCount(); i++) {
                PartitionItem partitionItem = getItem(i);

                if (partitionItem != null) {
                    if (partitionItem.getIsProgressBarShow()) {
                        isAllControlEnabled = false;
                        break;
                    }
                }
            }

            // Clearing the latch only when no spinner is shown is what lets the next flip pass the
            // isPushPartition check in the listener.
            if (isAllControlEnabled) {
                Adapter3GService.getInstance().isPushPartition = false;
            }

            // A recycled row still holds the listener of the partition it showed before; showing
            // this partition's state must not send that partition's command.
            holder.toggleBtn.setOnCheckedChangeListener(null);
            if (item != null) {
                if (item.getIsProgressBarShow()) {
                    holder.prBar.setVisibility(View.VISIBLE);
                    rotateLoadingImageView(true, holder);
                    holder.toggleBtn.setVisibility(View.GONE);
                } else {
                    holder.prBar.setVisibility(View.GONE);
                    rotateLoadingImageView(false, holder);
                    holder.toggleBtn.setVisibility(View.VISIBLE);
                    // && binds tighter than ||, so the toggle is disabled when another partition
                    // is pending, when any spinner shows, or when StatusProcessor shows output
                    // spinners. Example: pending "Partition 1" and this item "Partition 2" gives
                    // disabled.
                    if (!pendingPartitionName.equals("") && !item.getName().equals(pendingPartitionName) || !isAllControlEnabled || StatusProcessor.getInstance().isShowProgressBarOutputs) {
                        holder.toggleBtn.setEnabled(false);
                        holder.toggleBtn.getBackground().setAlpha(50);
                    } else {
                        // The selector is set again before restoring full opacity, since the
                        // disabled branch only dimmed the background.
                        holder.toggleBtn.setBackground(context.getResources().getDrawable(R.drawable.toggle_selector));
                        holder.toggleBtn.setEnabled(true);
                        holder.toggleBtn.getBackground().setAlpha(255);
                    }
                }


                // The listener was removed above, so setting the checked state here sends nothing.
                if (item.getIsArm()) {
                    holder.toggleBtn.setChecked(true);
                } else {
                    holder.toggleBtn.setChecked(false);
                }
            }



            holder.toggleBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {


                // Set before any check below, so the flip back done inside this listener re-enters
                // with the latch already set and does nothing.
                if (!Adapter3GService.getInstance().isPushPartition) {
                    Adapter3GService.getInstance().isPushPartition = true;
                    // If the details screen is not active the latch stays set until a bind with no
                    // spinner clears it.
                    if (AdapterDetailsFragment.isActiveThisActivity) {
                        boolean readyToStartNewProcess = true;
                        // If any partition is still busy, this toggle is dimmed and no command
                        // starts.
                        for (int i = 0; i < getCount(); i++) {
                            PartitionItem partitionItem = getItem(i);

                            if (partitionItem != null) {
                                if (partitionItem.getIsProgressBarShow()) {
                                    holder.toggleBtn.setEnabled(false);
                                    holder.toggleBtn.getBackground().setAlpha(50);
                                    readyToStartNewProcess = false;
                                    break;
                                }
                            }
                        }

                        if (readyToStartNewProcess) {
                            // isChecked true means the user asked to arm. The toggle is put back
                            // to off so it keeps showing the last known state until the spinner
                            // takes its place.
                            if (isChecked) {
                                holder.toggleBtn.setChecked(false);
                                // Posted to the main looper, so the network check, the redraw and
                                // the send run after this listener returns.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (Network.getInstance().isInternetAvailable()) {
                                        if (item != null) {
                                            item.setIsProgressBarShow(true);
                                            // With the name recorded, the rebind caused by
                                            // notifyDataSetChanged disables every other
                                            // partition's toggle.
                                            pendingPartitionName = item.getName();
                                            notifyDataSetChanged();
                                            if (AdapterDetailsFragment.outputListAdapter != null) {
                                                AdapterDetailsFragment.outputListAdapter.notifyDataSetChanged();
                                            }
                                            // The timeout starts before the send, so a send that
                                            // throws and only logs still ends through the timeout
                                            // after 10 s.
                                            startTimer();
                                            sendCmd(holder.numberStr, true);
                                        }
                                    } else {
                                        // Without internet only a toast is shown; no spinner or
                                        // timeout starts, and the latch stays set until a later
                                        // bind clears it.
                                        Toast.makeText(getContext(), activity.getResources().getString(R.string.NoInternetToSendArmOrDisarm), Toast.LENGTH_LONG).show();
                                    }
                                });


                            } else {
                                // Disarm path: mirrors the arm path with false as the target
                                // state.
                                holder.toggleBtn.setChecked(true);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (Network.getInstance().isInternetAvailable()) {
                                        if (item != null) {
                                            item.setIsProgressBarShow(true);
                                            pendingPartitionName = item.getName();
                                            notifyDataSetChanged();
                                            if (AdapterDetailsFragment.outputListAdapter != null) {
                                                AdapterDetailsFragment.outputListAdapter.notifyDataSetChanged();
                                            }
                                            startTimer();
                                            sendCmd(holder.numberStr, false);
                                        }
                                    }else{
                                        Toast.makeText(getContext(), activity.getResources().getString(R.string.NoInternetToSendArmOrDisarm), Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        }
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * numberStr holds the partition number written at the last bind of this row.
     */
    public class ViewHolder {
        TextView name;
        ImageView prBar;
        ToggleButton toggleBtn;
        String numberStr;
    }

    /**
     * Runs on the Timer thread when the timeout fires, or on the thread of the API callback after
     * an error. It takes the name and arm state from the last item that shows a spinner, clears
     * every spinner and the pending name, and sends the broadcast on the UI thread.
     */
    private void finishSending() {
        if (observerTask != null)
            observerTask.cancel();
        String activePartitionName = "";
        String partitionNumber = "";
        boolean isArm = false;
        for (PartitionItem item : partitionItems) {
            if (item.getIsProgressBarShow()) {
                activePartitionName = item.getName();
                // The arm state of the partition whose command ended.
                isArm = item.getIsArm();
            }
            // Every item is cleared, not only the one whose command ended.
            item.setIsProgressBarShow(false);
        }
        pendingPartitionName = "";
        // Drops the command that sendCmd stored after a successful request.
        StatusProcessor.getInstance().sentPartitionArm = null;
        observerTask.cancel();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(stopObserverReceiver);
        // With no busy item found the index extra stays empty; otherwise it is the number parsed
        // from the item's name.
        if (!activePartitionName.equals("")) {
            partitionNumber = String.valueOf(GeneralMethods.getInstance().getNumberFromString(activePartitionName));
        }
        //update UI
        String finalPartitionNumber = partitionNumber;
        boolean finalIsArm = isArm;

        // The latch is cleared on the UI thread together with the broadcast, so a new flip can
        // start after the receivers are notified.
        activity.runOnUiThread(() -> {
            Adapter3GService.getInstance().isPushPartition = false;
            Intent intent = new Intent(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString());
            // The result extra is always false when sent from here.
            intent.putExtra(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString(), false);
            intent.putExtra(Message.PASS_RESULT_OF_IS_ARM_PARTITION_CHANGE.toString(), finalIsArm);
            intent.putExtra(Message.PASS_RESULT_OF_PARTITION_STATE_CHANGE_INDEX.toString(), finalPartitionNumber);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });

    }

    /**
     * Ignores a null observer and logs instead of rethrowing, for example the
     * IllegalStateException DataSetObservable throws for an observer that is not registered.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            try {
                super.unregisterDataSetObserver(observer);
            } catch (Exception e) {
                Log.i("devlog", "unregisterDataSetObserver: " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the Timer's own thread. A non-empty pending name after 10 s means no result arrived
     * in time, so finishSending ends the command; an empty name means it was already finished, and
     * the task only cleans up.
     */
    public class ObserverTask extends TimerTask {

        @Override
        public void run() {
            if (!pendingPartitionName.equals(""))
                finishSending();
            else {
                observerTask.cancel();
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(stopObserverReceiver);
            }
        }

    }

    /**
     * A full turn about the view's centre every 1000 ms, repeated without end, while a spinner
     * shows; false detaches the animation from the view.
     */
    private void rotateLoadingImageView(boolean rotationState, ViewHolder holder) {
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        if (rotationState) {
            holder.prBar.startAnimation(anim);
        } else {
            holder.prBar.setAnimation(null);
        }
    }

    /**
     * Builds a TCCPartition from the number and the target state and sends it with the SIM id, app
     * id and device name as credentials. The callback either reports an error and ends the
     * command, or stores the sent partition in StatusProcessor. Example: a number such as "x"
     * makes parseInt throw, the catch only logs, and the spinner stays until the timeout.
     */
    private void sendCmd(String number, boolean isActivating) {
        this.globalNumber = number;
        this.isArm = isActivating;
        try {

            PushService pushService = new PushService(context);
            TCCPartition partItem = new TCCPartition(Integer.parseInt(globalNumber), this.isArm);

            TCCAuthenticationCredentials cred = new TCCAuthenticationCredentials(hwId, AppIDManager.getAppID(context), pushService.GetDeviceName(), "");
            TCCApiServices.Companion.setPartitionArmState(cred, partItem, tccApiErrorItems -> {
                // An error counts only when the list is non-empty and its first item has a
                // non-empty message; any other reply is treated as accepted.
                if (tccApiErrorItems != null && tccApiErrorItems.size() > 0 && tccApiErrorItems.get(0).getMessage().length() > 0) {
                    ErrorNameHandle.getInstance().getErrorName(context, tccApiErrorItems.get(0).getCode(), tccApiErrorItems.get(0).getMessage());
                    finishSending();
                } else {
                    StatusProcessor.getInstance().sentPartitionArm = partItem;
                }
                // Kotlin function types that return Unit need Unit.INSTANCE when called from Java.
                return Unit.INSTANCE;
            });
        } catch (Exception e) {
            Log.e("tcc_log","PartitionListAdapter_SendNewOutValueTask ==> " + e.getMessage());
        }
    }
}
