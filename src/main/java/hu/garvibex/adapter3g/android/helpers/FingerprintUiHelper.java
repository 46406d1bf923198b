package hu.garvibex.adapter3g.android.helpers;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Runs one fingerprint authentication for the fingerprint dialog and reports its outcome through
 * Callback. The status view shows the system's help and error texts; the icon keeps the look its
 * layout gives it.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    private final FingerprintManager fingerprintManager;
    private final TextView status;
    private final Callback callback;
    private CancellationSignal cancellationSignal;
    /**
     * Set by stopListening, so the error that the cancel itself causes is not reported.
     */
    private boolean selfCancelled;

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView status, Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.status = status;
        this.callback = callback;
    }

    /**
     * True when the phone has a fingerprint sensor and at least one enrolled finger.
     */
    public boolean isFingerprintAuthAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Starts listening for a finger; does nothing when fingerprint authentication is not available.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable())
            return;
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!selfCancelled) {
            status.setText(errString);
            callback.onError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        status.setText(helpString);
    }

    /**
     * A finger was read but not recognised; the sensor keeps listening.
     */
    @Override
    public void onAuthenticationFailed() {
        callback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthenticated();
    }

    public interface Callback {
        void onAuthenticated();

        void onAuthenticationFailed();

        void onError();
    }
}
