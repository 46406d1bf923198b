/*
 * Turns a JSON response into a TCCEvents holding one TCCEvent per element of its "events" array.
 * createTCCEvents first checks that the key is present and that the text passes isValidJSON, then
 * passes the array to getEventList, which copies the known fields of each object. A null response,
 * a missing key or a failed isValidJSON check yields null.
 */
package hu.garvibex.tccapilibrary.models

import hu.garvibex.tccapilibrary.extensions.isValidJSON
import org.json.JSONArray
import org.json.JSONObject

data class TCCEvents(
    var events: ArrayList<TCCEvent>? = null
){
    companion object {
        /**
         * getJSONArray throws a JSONException when "events" exists but is not an array.
         */
        fun createTCCEvents(response: JSONObject?): TCCEvents? {
            if (response != null) {
                val cond = checkResponseContainsAllParams(response)
                if (cond == null) {
                    throw NullPointerException()
                } else if (cond) {
                    if (response.toString().isValidJSON()) {
                        val eventList = getEventList(response.getJSONArray("events"))
                        if (eventList != null)
                            return TCCEvents(eventList)
                        else
                            throw NullPointerException()
                    }
                }
            }
            return null
        }

        /**
         * Walks the array in order, so the list keeps the JSON order; an empty array gives an
         * empty list.
         */
        fun getEventList(jsonArray: JSONArray?): ArrayList<TCCEvent>? {
            val events = ArrayList<TCCEvent>()
            if (jsonArray == null)
                return null
            else {
                for (i in 0 until jsonArray.length()) {
                    // getJSONObject throws if an element is not an object, so one bad element
                    // aborts the whole list.
                    val jsonEvent = jsonArray.getJSONObject(i)
                    val event = TCCEvent()
                    // An absent key leaves its field at the empty-string default instead of
                    // failing.
                    if (jsonEvent.has("cc"))
                        event.cc = jsonEvent.getString("cc")
                    if (jsonEvent.has("uid"))
                        event.uid = jsonEvent.getString("uid")
                    if (jsonEvent.has("cu"))
                        event.cu = jsonEvent.getString("cu")
                    if (jsonEvent.has("tstamp"))
                        event.tstamp = jsonEvent.getString("tstamp")
                    if (jsonEvent.has("cz"))
                        event.cz = jsonEvent.getString("cz")
                    if (jsonEvent.has("index"))
                        event.index = jsonEvent.getString("index")
                    if (jsonEvent.has("cnam"))
                        event.cnam = jsonEvent.getString("cnam")
                    if (jsonEvent.has("ctab"))
                        event.ctab = jsonEvent.getString("ctab")
                    if (jsonEvent.has("cp"))
                        event.cp = jsonEvent.getString("cp")
                    events.add(event)
                }
            }

            return events
        }

        private fun checkResponseContainsAllParams(response: JSONObject?): Boolean? {
            val requestParams: Iterator<String>?
            if (response == null)
                return null
            else {
                val params = listOf(
                    "events"
                )
                requestParams = response.keys()
                val containedParams = ArrayList<String>()
                while (requestParams.hasNext()) {
                    containedParams.add(requestParams.next())
                }
                // Extra keys beyond the required ones do not affect the result.
                if (containedParams.containsAll(params)) {
                    return true
                }
                return false
            }
        }
    }

}
