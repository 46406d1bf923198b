/*
 * Builds a device identifier string by SHA-1 hashing build and telephony identifiers, and formats
 * bytes as hex. The constructor stores its context in a static field, so the most recently created
 * PushService supplies the context every instance uses.
 */
package hu.garvibex.adapter3g.android.services;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import hu.garvibex.adapter3g.android.exceptions.ContextIsNullException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushService {
    private static Context context;

    public PushService(Context ctx) {
        context = ctx;
    }

    public String GetShaCode()
            throws ContextIsNullException, UnsupportedEncodingException, NoSuchAlgorithmException {
        // A context is required for the telephony lookup; a null one is reported as
        // ContextIsNullException.
        if (context == null) {
            throw new ContextIsNullException("The context is null.");
        }
        final String deviceBuildId = GetHashString(Build.DISPLAY);

        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, Build.FINGERPRINT is used as the device id; otherwise
        // getImei from Android 8.0 on, getDeviceId before it.
        final String deviceId = (tm == null) ? Build.FINGERPRINT : getDeviceId(tm);

        // The build display string is hashed first, its 40-character hex hash is joined with the
        // device id, and that text is hashed again, giving 40 uppercase hex characters.
        return GetHashString(deviceBuildId + deviceId);
    }

    private String getDeviceId(TelephonyManager tm) {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) ? tm.getImei() : tm.getDeviceId();
    }

    public String GetDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = manufacturer +
                " " +
                model;
        // Commas in the combined manufacturer and model name become underscores.
        return name.replace(",", "_");
    }

    /**
     * Writes each byte as two lowercase hex digits, high half first: for 0x3F the first pass adds
     * '0' + 3 = '3' and the second adds 'a' - 10 + 15 = 'f'.
     */
    public static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int half = (b >>> 4) & 0x0F;
            int twoHalfs = 0;
            do {
                buf.append((char) (half + (((half < 0) || (half > 9)) ? ('a' - 10) : ('0'))));
                half = (b & 0x0F);
            } while (twoHalfs++ < 1);
        }
        return buf.toString();
    }


    private static String GetHashString(String inputString)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash = md.digest(inputString.getBytes(Charset.forName("UTF-8")));
        // SHA-1 of the UTF-8 bytes gives 20 bytes, which become 40 hex characters, then
        // uppercased.
        return byteArrayToHexString(sha1hash).toUpperCase();
    }

    private static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero, e.g. byte
            // 0x0A gives 0x10A, "10a", then "0a".
            result +=
                    Integer.toString(
                            (b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;

    }

}
