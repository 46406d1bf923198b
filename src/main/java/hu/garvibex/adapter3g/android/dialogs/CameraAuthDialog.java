/*
 * Asks the user for a camera username and password, splices them into the camera URL given to
 * newInstance, and opens the camera view when that URL passes a network check. The URL travels in
 * a static bundle that newInstance fills before launch, and that onSaveInstanceState and onCreate
 * carry across recreation. An empty field only raises a toast; either outcome of the check closes
 * the activity. Touches that end outside a focused text field hide the soft keyboard.
 */
package hu.garvibex.adapter3g.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.ActivityHelper;
import hu.garvibex.adapter3g.android.helpers.NetworkHelper;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

public class CameraAuthDialog extends Activity {
    private static Bundle bundle;
    public static final int REQUEST_SELECT_ITEM_TO_PLAY = 2001;
    private Context context;
    private String url;
    EditText usernameEditText, pwdEditText;
    Button okBtn;

    /**
     * Must be called before this activity starts, because onCreate reads the URL from this static
     * bundle and fails if it was never set. The activity keeps the bundle in its saved state, so a
     * process killed while it shows restores it.
     */
    public static void newInstance(String cameraUrl) {
        bundle = new Bundle();
        bundle.putString(Message.PASS_CAMERA_URL_KEY.toString(), cameraUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GeneralMethods.getInstance().setLanguage(getApplicationContext());

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.camera_auth_dialog);
        context = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // After the process is recreated, the static field starts out null, so the saved copy
        // replaces it here.
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle(Message.PASS_CAMERA_URL_KEY.toString());
        }
        // The bundle must be non-null at this point; it comes from newInstance or from the
        // restored state.
        url = bundle.getString(Message.PASS_CAMERA_URL_KEY.toString());
        usernameEditText = (EditText) findViewById(R.id.cameraAuthUserName);
        pwdEditText = (EditText) findViewById(R.id.cameraAuthUserPwd);
        okBtn = (Button) findViewById(R.id.okBtn);

        okBtn.setOnClickListener(v -> {
            // Both fields are required, and an empty one keeps the dialog open so the user can
            // retry.
            if (usernameEditText.getText().toString().equals("") || pwdEditText.getText().toString().equals("") ) {
                Toast.makeText(context, context.getResources().getText(R.string.add_adapter_empty_user_name_warning), Toast.LENGTH_LONG).show();
                return;
            }
            // With no URL the click does nothing and the dialog stays open.
            if (url != null) {
                String userName = usernameEditText.getText().toString(), userPwd = pwdEditText.getText().toString();

                // Insert the credentials after the scheme prefix ("http://", "https://", "rtsp://"),
                // replacing any existing ones
                if (url.length() > 8) {
                    int prefix = url.indexOf("://") + 3;
                    String[] url_splitted = url.split("@");
                    if (url_splitted.length > 1) {
                        url = url.substring(0, prefix) + userName + ":" + userPwd + "@" + url_splitted[url_splitted.length - 1];
                    } else {
                        url = url.substring(0, prefix) + userName + ":" + userPwd + "@" + url.substring(prefix);
                    }
                }
                boolean isValid = NetworkHelper.isShowIpCameraActivity(getApplicationContext(), url);
                if (isValid) {
                    finish();
                    ActivityHelper.showIpCameraViewActivity(this, getApplicationContext(), url);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(Message.PASS_CAMERA_URL_KEY.toString(), bundle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because the touch may move it. The view still focused
        // afterwards is re-read into w.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            if (w != null) {
                w.getLocationOnScreen(scrcoords);
                // Turns the raw screen point into the field's parent coordinates. If the field
                // sits at screen x 100 with left 20, a touch at raw x 90 gives x 10, which is left
                // of the field.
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
}
