package hu.garvibex.tccapilibrary.enums

/**
 * Available state values for relays.
 */
enum class TCCRelayState {

    ON,  //Turn on a relay
    OFF, //Turn off a relay
    SAB
}
