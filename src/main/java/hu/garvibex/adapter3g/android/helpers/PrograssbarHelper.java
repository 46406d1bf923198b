package hu.garvibex.adapter3g.android.helpers;

import android.app.ProgressDialog;
import android.util.Log;

/**
 * Lazily created singleton that closes progress dialogs.
 */
public class PrograssbarHelper {
    private static PrograssbarHelper instance = null;

    private PrograssbarHelper() {
    }

    public static PrograssbarHelper getInstance() {
        if (instance == null)
            instance = new PrograssbarHelper();
        return instance;
    }

    /**
     * Dismisses the dialog when it is showing. A null dialog is ignored, and so is a dialog whose
     * activity window is already gone.
     */
    public void hideProgress(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.i("PrograssbarHelper", "hideProgress: " + e.getMessage());
            }
        }
    }
}
