/*
 * Builds androidx BiometricPrompt parts: prompt text from string resources, and a prompt bound to
 * an activity and a callback.
 */
package hu.garvibex.adapter3g.android.managers;

import android.content.Context;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import hu.garvibex.adapter3g.android.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BiometricPromptDialogManager {

    public static BiometricPrompt.PromptInfo getPromptInfo(Context context) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.biometric_title))
                .setDescription(context.getString(R.string.biometric_describe))
                .setNegativeButtonText(context.getString(R.string.cancel))
                .build();
    }

    public static BiometricPrompt getDialog(FragmentActivity activity, BiometricPrompt.AuthenticationCallback authenticationCallback) {
        // The callback runs on this executor's worker thread, not the main thread, and each call
        // makes a new executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        return new BiometricPrompt(activity, executor, authenticationCallback);
    }
}
