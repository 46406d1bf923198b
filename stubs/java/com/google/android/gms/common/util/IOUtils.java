// Stand-in for Google Play services' com.google.android.gms.common.util.IOUtils: the real one
// comes with the Play services libraries, which aren't had here.
package com.google.android.gms.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class IOUtils {

    private IOUtils() {
    }

    /** Reads the stream to its end and returns its bytes; the stream is left open. */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
