/*
 * Decides whether the app should lock again from how long ago it was last opened.
 */
package hu.garvibex.adapter3g.android.services;

import android.content.Context;

import java.util.Date;

public class LockService {

  private static int SHOULD_LOCK_MINUTE = 5;

  public static boolean needToLock(Context context) {
    Date currentTime = new Date();
    Date lastOpenedTime = null;

    String lastOpenedTimeString = SharedPreferencesManager.getStringPreference(context, "LAST_OPENED_TIME");
    if (lastOpenedTimeString != null) {
      // LAST_OPENED_TIME holds seconds, converted here to milliseconds; a non-numeric value throws
      // NumberFormatException.
      long lastOpenedTimeLong = Long.parseLong(lastOpenedTimeString) * 1000;
      lastOpenedTime = new Date(lastOpenedTimeLong);
    } else {
      return false;
    }

    long seconds = (currentTime.getTime() - lastOpenedTime.getTime()) / (1000);
    long minute = seconds / 60;

    // Whole minutes are compared: with the default of 5, 4 min 59 s gives 4 and no lock, while
    // exactly 5 min locks; setLockTime changes the static threshold for all callers.
    return minute >= SHOULD_LOCK_MINUTE;
  }

  public static void setLockTime(int minute) {
    SHOULD_LOCK_MINUTE = minute;
  }
}
