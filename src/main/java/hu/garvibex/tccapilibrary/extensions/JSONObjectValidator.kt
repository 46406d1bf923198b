package hu.garvibex.tccapilibrary.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Extension to check for valid json.
 *
 * @return Returns true if it`s a valid JSON object or array
 */
fun String.isValidJSON(): Boolean {
    try {
        JSONObject(this)
    } catch (ex: JSONException) {
        // An array is tried only after object parsing fails, so "[1,2]" still counts as valid.
        try {
            JSONArray(this)
        } catch (ex1: JSONException) {
            return false
        }
    }
    return true
}
