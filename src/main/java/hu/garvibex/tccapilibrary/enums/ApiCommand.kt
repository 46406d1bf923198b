/*
 * Lists the string keys of API calls; each constant carries its text in stringKey.
 */
package hu.garvibex.tccapilibrary.enums

enum class ApiCommand(val stringKey: String) {

    COMMAND_ENDPOINT("/command"),
    REGISTER_ENDPOINT("/register"),
    LOC_DEV_ENDPOINT("/locateDevice"),
    /**
     * Entries from here on have no leading slash.
     */
    REG_DEVICE("addAppid"),
    DEL_REG_DEVICE("deleteAppid"),
    SET_PARTITION_ARM_STATE("setPartitionArmState"),
    SET_RELAY_STATE("setRelayState"),
    GET_STATUS("getStatus"),
    GET_EVENTS("getEvents")
}
