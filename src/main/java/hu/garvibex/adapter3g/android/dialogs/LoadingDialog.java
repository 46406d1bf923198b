/*
 * Keeps one shared progress dialog and a 30-second countdown in static fields. setDialog builds
 * both, showDialog displays the dialog and can start the timer, and dismissDialog stops the timer
 * and hides the dialog. showDialog must follow setDialog, since it uses the dialog and timer that
 * setDialog creates. The cancel button starts hidden and appears after a number of ticks that
 * depends on the dialog type. When the countdown ends, the dialog is hidden.
 */
package hu.garvibex.adapter3g.android.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.enums.DialogType;
import hu.garvibex.adapter3g.android.helpers.PrograssbarHelper;

public class LoadingDialog {

    private static ProgressDialog progressDialog;
    private static CountDownTimer mCountDownTimer;
    /**
     * Counts timer ticks since the last reset. Cancel, finish and dismiss all reset it, so each
     * dialog counts from zero.
     */
    private static int elapsedTicks;
    private static DialogType dialogType;

    public static void setDialog(final Context context, String title, final DialogType dType) {
        dialogType = dType;

        // A dialog still showing is dismissed so two never stack, and the earlier timer stops, so
        // it neither counts the new dialog's ticks nor hides it.
        dismissDialog();

        progressDialog = new ProgressDialog(context, R.style.ProgressDialogCustom);
        progressDialog.setIndeterminate(true);

        Drawable myDrawable = context.getResources().getDrawable(R.drawable.my_progress_interminate);
        progressDialog.setIndeterminateDrawable(myDrawable);
        progressDialog.setTitle(title);
        progressDialog.setMessage(context.getResources().getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null){
                    // Resetting the count and stopping the timer keeps a stale countdown from
                    // hiding a later dialog.
                    elapsedTicks = 0;
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    PrograssbarHelper.getInstance().hideProgress(progressDialog);
                }
            }
        });

        // Ticks about once a second for 30 seconds, and onFinish then hides the dialog.
        mCountDownTimer = new CountDownTimer(30000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                elapsedTicks++;

                // Number of ticks after which the cancel button becomes visible
                int cancelButtonTicks;
                // GET_EVENTS waits 30 ticks before showing cancel; every other type waits 10,
                // about ten seconds.
                if(dType == DialogType.GET_EVENTS) {
                    cancelButtonTicks = 30;
                }
                else {
                    cancelButtonTicks = 10;
                }

                // The equality test makes the button appear once, on that exact tick.
                if (elapsedTicks==cancelButtonTicks) {
                    progressDialog.setMessage(context.getResources().getString(R.string.PleaseWait));
                    Button button = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (button != null)
                        button.setVisibility(View.VISIBLE);
                }
                String message = context.getResources().getString(R.string.PleaseWait);
                progressDialog.setMessage(message);
            }

            @Override
            public void onFinish() {
                elapsedTicks= 0;
                PrograssbarHelper.getInstance().hideProgress(progressDialog);
            }
        };

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCountDownTimer.cancel();
            }
        });
    }

    public static void showDialog(boolean counDownTimerStart){
        if (counDownTimerStart){
            mCountDownTimer.start();
        }

        // The dialog's buttons exist only after show, so hiding the cancel button has to come
        // after this call. The button is hidden again on every show.
        progressDialog.show();
        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    public static void dismissDialog(){
        elapsedTicks = 0;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        PrograssbarHelper.getInstance().hideProgress(progressDialog);
    }
}
