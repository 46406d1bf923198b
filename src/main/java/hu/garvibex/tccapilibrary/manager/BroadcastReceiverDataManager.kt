package hu.garvibex.tccapilibrary.manager

import android.content.Context
import android.content.Intent

object BroadcastReceiverDataManager {

    const val ACTION_NAME_NEW_API = "NEW_API"
    const val ACTION_NAME_DEPRECATED = "BAD_VERSION"
    const val ACTION_NAME_FIRMWARE_STATUS = "FIRMWARE_STATUS"

    /**
     * The extra key under which setIntentToReceiver stores its payload.
     */
    const val DATA_KEY = "DATA_KEY"

    /**
     *  Creates new Intent to send it to the BroadcastReceiver.
     *
     *  @param context: Context
     *  @param actionName: String --The filter action name.
     *  @param data: String? --  Optional parameter that you can send with it to the BroadcastReceiver.
     */
    internal fun setIntentToReceiver(context: Context, actionName: String, data: String? = null): Intent {
        // This only builds the intent. Sending it is up to the caller.
        val intent = Intent()
        intent.action = actionName
        // Missing data becomes an empty string, so receivers never read a null under DATA_KEY.
        intent.putExtra(DATA_KEY, data ?: "")
        return intent
    }
}
