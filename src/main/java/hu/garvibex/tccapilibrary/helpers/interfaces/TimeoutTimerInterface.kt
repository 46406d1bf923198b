/*
 * Callback that TimerHelper's countdown timer calls once its countdown finishes.
 */
package hu.garvibex.tccapilibrary.helpers.interfaces

interface TimeoutTimerInterface {

    fun timeout()

}
