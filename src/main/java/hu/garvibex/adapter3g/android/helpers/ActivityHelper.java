package hu.garvibex.adapter3g.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import hu.garvibex.adapter3g.android.activities.IpCameraViewActivity;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.enums.Message;

/**
 * Starts the app's activities with the extras they expect.
 */
public class ActivityHelper {

    /**
     * Opens the camera view playing url. The activity also starts when the caller has just
     * finished itself, as the camera login dialog does.
     */
    public static void showIpCameraViewActivity(Activity activity, Context context, String url) {
        Intent intent = new Intent(context, IpCameraViewActivity.class);
        intent.putExtra(IpCameraViewActivity.EXTRA_BOOLEAN_SELECT_ITEM_TO_PLAY, true);
        intent.putExtra(Message.PASS_URL_TO_CAMERA_SURFACE.toString(), url);
        activity.startActivityForResult(intent, MainActivity.REQUEST_SELECT_ITEM_TO_PLAY);
    }
}
