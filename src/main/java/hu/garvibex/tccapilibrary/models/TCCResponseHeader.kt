package hu.garvibex.tccapilibrary.models

import org.json.JSONObject

/**
 * The "headers" object of a TCC reply. A missing key leaves its property null.
 */
data class TCCResponseHeader(
    var version: String? = null,
    var maxVersion: String? = null,
    var minVersion: String? = null,
    var firmwareVersion: String? = null
) {
    companion object {
        /**
         * Returns null only for a null object, so a reply without a version still gives a header
         * whose version is null.
         */
        fun createHeaderFromResponse(headers: JSONObject?): TCCResponseHeader? {
            if (headers == null)
                return null
            val header = TCCResponseHeader()
            if (headers.has("version"))
                header.version = headers.getString("version")
            if (headers.has("maxVersion"))
                header.maxVersion = headers.getString("maxVersion")
            if (headers.has("minVersion"))
                header.minVersion = headers.getString("minVersion")
            if (headers.has("firmwareVersion"))
                header.firmwareVersion = headers.getString("firmwareVersion")
            return header
        }
    }
}
