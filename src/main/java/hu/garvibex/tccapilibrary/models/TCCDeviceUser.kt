/*
 * Holds the user details that addDevice and deleteDevice take alongside credentials.
 */
package hu.garvibex.tccapilibrary.models

data class TCCDeviceUser(
    var userName: String,
    var slotNumber: Int,
    var forceAdd: Boolean,
    var pwdHash: String
)
