package hu.garvibex.tccapilibrary.helpers

class TCCApiUrl() {

    companion object {
        private const val URL = "https://tcc-api.example:2030/tcc/v1"
        fun createURLWithRequests(request: String): String {
            // Plain concatenation, so request must begin with a slash, e.g. "/command".
            return URL + request
        }
    }
}
