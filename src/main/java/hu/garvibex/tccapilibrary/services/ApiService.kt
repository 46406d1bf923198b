package hu.garvibex.tccapilibrary.services

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject

/**
 * Posts JSON requests through one Volley queue. Volley delivers every callback on the main thread.
 */
object ApiService {
    private const val TAG = "ApiService"
    private var queue: RequestQueue? = null

    private fun getQueue(context: Context): RequestQueue =
        queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }

    /**
     * Calls back with the parsed reply, or on an HTTP error with the error body (when it is JSON)
     * and an err object carrying the status as "errorCode".
     */
    fun post(context: Context, url: String, json: JSONObject, cmd: String = TAG, callback: (res: JSONObject?, err: JSONObject?) -> Unit) {
        val request = JsonObjectRequest(url, json, { res -> callback(res, null) }, { error ->
            val err = JSONObject()
            var body: JSONObject? = null
            error.networkResponse?.let {
                err.put("errorCode", it.statusCode)
                body = try { JSONObject(String(it.data)) } catch (ex: JSONException) { null }
            }
            callback(body, err)
        })
        request.tag = cmd
        // The library's own 25-second timer cancels the request, so Volley neither times out
        // earlier nor sends a command twice.
        request.retryPolicy = DefaultRetryPolicy(25000, 0, 1f)
        getQueue(context).add(request)
    }

    fun cancelRequestByTag(context: Context, tag: String) {
        getQueue(context).cancelAll(tag)
    }
}
