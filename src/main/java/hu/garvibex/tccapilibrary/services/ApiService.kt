package hu.garvibex.tccapilibrary.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts JSON requests, each on its own thread, and calls back on the main thread.
 */
object ApiService {
    private const val TAG = "ApiService"
    private const val TIMEOUT_MS = 25000

    /**
     * The tag of every request that has not called back yet. A cancelled request is taken out
     * here and never calls back.
     */
    private val pending = HashMap<Any, String>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Calls back with the parsed reply. On an HTTP error, err carries the status as "errorCode" and
     * res the error body when it is JSON; when the server can't be reached, res is null and err
     * has no code.
     */
    fun post(context: Context, url: String, json: JSONObject, cmd: String = TAG, callback: (res: JSONObject?, err: JSONObject?) -> Unit) {
        val request = Any()
        synchronized(pending) { pending[request] = cmd }
        Thread {
            var res: JSONObject? = null
            var err: JSONObject? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(json.toString().toByteArray()) }
                val status = connection.responseCode
                if (status >= 400)
                    err = JSONObject().put("errorCode", status)
                val body = (if (status >= 400) connection.errorStream else connection.inputStream)
                res = body?.bufferedReader()?.use { it.readText() }?.let { text ->
                    try { JSONObject(text) } catch (ex: JSONException) { null }
                }
            } catch (ex: IOException) {
                err = JSONObject()
            }
            mainHandler.post {
                if (synchronized(pending) { pending.remove(request) } != null)
                    callback(res, err)
            }
        }.start()
    }

    fun cancelRequestByTag(context: Context, tag: String) {
        synchronized(pending) { pending.values.removeAll { it == tag } }
    }
}
