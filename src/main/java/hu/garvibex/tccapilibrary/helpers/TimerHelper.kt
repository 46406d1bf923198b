package hu.garvibex.tccapilibrary.helpers

import android.os.CountDownTimer

import hu.garvibex.tccapilibrary.helpers.interfaces.TimeoutTimerInterface

/**
Class for handling timers which we use in the library.
 */
class TimerHelper {

    companion object {
        /**
         * Ticks every second, but onTick does nothing, so only the finish matters.
         */
        private const val COUNT_DOWN_INTERVAL = 1000L

         /**
        Creates a timer for the specified timeout interval duration.

        @param timeOut The timeout interval in milliseconds; 0 if not specified.
        @param finishListener Finish listener for the timer.
         */
        fun timerForTimeout(
            timeOut: Int = 0,
            finishListener: TimeoutTimerInterface? = null
        ): CountDownTimer =
            object : CountDownTimer(timeOut.toLong(), COUNT_DOWN_INTERVAL) {
                // The timer runs only after start(). With the default timeout of 0, it finishes at
                // once, and without a listener finishing does nothing.
                override fun onFinish() {
                    return finishListener?.timeout() ?: Unit
                }
                override fun onTick(millisUntilFinished: Long) {}
            }
    }
}
