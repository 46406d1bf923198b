package hu.garvibex.tccapilibrary.models

import org.json.JSONArray

data class TCCError(var code: String, var message: String) {
    companion object {
        /**
         * A helper method to parse the list objects in the API response JSONArray.
         *
         * @param jsonArray - JSONArray from the API response.
         * @return arrayList of TCCErrors, or null if the array is null or empty.
         */
        fun getErrors(jsonArray: JSONArray?): ArrayList<TCCError>? {
            val errorList = ArrayList<TCCError>()
            // Both null and empty input return null, never an empty list.
            if (jsonArray == null || jsonArray.length()==0) {
                return null
            }
            for (index in 0 until jsonArray.length()) {
                // getJSONObject and getString throw JSONException for a non-object item or a
                // missing "code" or "message", and nothing here catches it.
                val item = jsonArray.getJSONObject(index)
                val errorCode = item.getString("code")
                val errorString = item.getString("message")
                errorList.add(TCCError(errorCode, errorString))
            }
            return errorList
        }
    }
}
