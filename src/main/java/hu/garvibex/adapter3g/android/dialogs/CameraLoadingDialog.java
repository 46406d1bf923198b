package hu.garvibex.adapter3g.android.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import hu.garvibex.adapter3g.android.R;

/**
 * The loading dialog of the camera view, shown while the stream opens.
 */
public class CameraLoadingDialog {

    /**
     * Returns a new, not yet shown dialog; the caller shows and dismisses it. A touch outside does
     * not close it, the back key does.
     */
    public static Dialog loadingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.ProgressDialogCustom);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.PleaseWait));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
