package hu.garvibex.tccapilibrary.helpers

class TCCApiUrl() {

    companion object {
        private const val URL = "https://tcc-api.example:2030/tcc/v1"

        /**
         * The system property that points the library at another server, such as one on this
         * machine; without it the committed URL is used.
         */
        const val URL_PROPERTY = "tcc.api.url"

        fun createURLWithRequests(request: String): String {
            // Plain concatenation, so request must begin with a slash, e.g. "/command".
            return System.getProperty(URL_PROPERTY, URL) + request
        }
    }
}
