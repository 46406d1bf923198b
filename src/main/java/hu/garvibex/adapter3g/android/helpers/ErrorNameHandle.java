package hu.garvibex.adapter3g.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.enums.Errors;

/**
 * Lazily created singleton that tells the user about a failed server request.
 */
public class ErrorNameHandle {
    private static ErrorNameHandle instance = null;

    private ErrorNameHandle() {
    }

    public static ErrorNameHandle getInstance() {
        if (instance == null)
            instance = new ErrorNameHandle();
        return instance;
    }

    /**
     * Shows the error in a long Toast and returns its text: a text in the app's language for the
     * codes the app knows, otherwise the server's message. The Toast is posted to the main thread,
     * because API callbacks may call this from elsewhere.
     */
    public String getErrorName(Context context, String code, String message) {
        int textId = getTextId(code);
        final String text = textId != 0 ? context.getString(textId) : message;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
        return text;
    }

    /**
     * The string resource for a known error code, 0 for any other code.
     */
    private int getTextId(String code) {
        if (Errors.ERROR_PWD.toStringKey().equals(code))
            return R.string.txt_wrong_password;
        if (Errors.ERROR_LOGINFALSE.toStringKey().equals(code))
            return R.string.error_login_false;
        if (Errors.SLOT_HAS_APPID.toStringKey().equals(code))
            return R.string.error_slot_has_appid;
        if (Errors.DEVICE_ERROR.toStringKey().equals(code))
            return R.string.error_device;
        return 0;
    }
}
