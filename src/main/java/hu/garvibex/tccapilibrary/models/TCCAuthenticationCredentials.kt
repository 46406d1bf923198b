package hu.garvibex.tccapilibrary.models

/**
Credential parameters which need to be sent with the API methods.
 */
data class TCCAuthenticationCredentials(
    var hardwareId: String,
    var appId: String,
    var phoneType: String,
    var appVersion: String
)
