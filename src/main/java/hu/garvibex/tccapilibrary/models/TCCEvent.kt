/*
 * Holds one event as nine string fields, each defaulting to empty when not filled in.
 */
package hu.garvibex.tccapilibrary.models

data class TCCEvent(
    var cc: String = "",
    var uid: String = "",
    var cu: String = "",
    var tstamp: String = "",
    var cz: String = "",
    var index: String = "",
    var cnam: String = "",
    var ctab: String = "",
    var cp: String = ""
)
