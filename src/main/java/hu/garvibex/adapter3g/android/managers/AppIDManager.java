/*
 * Returns a device identifier cached in shared preferences under "DEVICE_ID". On the first call it
 * computes the identifier with PushService.GetShaCode and stores it. If one of the three caught
 * exceptions is thrown, the stack trace is printed, nothing is stored and the empty string is
 * returned, so the next call tries again.
 */
package hu.garvibex.adapter3g.android.managers;

import android.content.Context;

import hu.garvibex.adapter3g.android.exceptions.ContextIsNullException;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class AppIDManager {
    public static String getAppID(Context context) {
        String deviceShaID = "";
        if (SharedPreferencesManager.getStringPreference(context, "DEVICE_ID") == null) {
            try {
                PushService pushService = new PushService(context);

                deviceShaID = pushService.GetShaCode();

                SharedPreferencesManager.setStringPreference(context, "DEVICE_ID",
                        deviceShaID);

            } catch (ContextIsNullException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            // The preference is read a second time here, after the null check above.
            deviceShaID = SharedPreferencesManager.getStringPreference(context, "DEVICE_ID");
        }
        return deviceShaID;
    }
}
