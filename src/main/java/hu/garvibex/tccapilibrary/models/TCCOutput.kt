/*
 * Pairs an output index with its relay state as one mutable value.
 */
package hu.garvibex.tccapilibrary.models

import hu.garvibex.tccapilibrary.enums.TCCRelayState

data class TCCOutput(var index: Int, var state: TCCRelayState)
