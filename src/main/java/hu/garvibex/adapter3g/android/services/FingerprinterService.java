/*
 * Reports whether fingerprint login can be offered: true only on Android 6.0 or later when a
 * fingerprint sensor exists, at least one fingerprint is enrolled and the lock screen is secure.
 * Below Android 6.0 the result is always false. Each call stores the managers it looks up in
 * static fields, replacing the previous ones.
 */
package hu.garvibex.adapter3g.android.services;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;

public class FingerprinterService {

    private static KeyguardManager keyguardManager;
    private static FingerprintManager fingerprintManager;

    public static boolean hasFingerprinterSensorAndSetAtLeastOne(Context context) {

        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            result = fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure();
            Log.e("hasfingerprintersensor:", " " + result);
        }

        return result;
    }
}
