package hu.garvibex.adapter3g.android.helpers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Network address checks.
 */
public class NetworkHelper {

    /**
     * True when the camera view can play url: an http, https or rtsp address with a host. Only the
     * address is checked, not whether the camera answers; context is not needed for that.
     */
    public static boolean isShowIpCameraActivity(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equals(scheme) || "https".equals(scheme) || "rtsp".equals(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
