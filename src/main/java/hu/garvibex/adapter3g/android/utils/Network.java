package hu.garvibex.adapter3g.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Lazily created singleton that tells whether the phone has a network connection.
 */
public class Network {
    private static Network instance = null;
    private Context context;

    private Network() {
    }

    public static Network getInstance() {
        if (instance == null)
            instance = new Network();
        return instance;
    }

    /**
     * Takes the context the checks use; MainActivity gives the application context.
     */
    public void SetContext(Context context) {
        this.context = context;
    }

    /**
     * True when a network is connected. False while no context has been set.
     */
    public boolean isInternetAvailable() {
        if (context == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
