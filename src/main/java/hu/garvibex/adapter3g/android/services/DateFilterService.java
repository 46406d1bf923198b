/*
 * Holds one from date and one to date in static fields shared by every caller in the process; both
 * stay null until set.
 */
package hu.garvibex.adapter3g.android.services;

import java.util.Date;

public class DateFilterService {

    private static Date fromDate;
    private static Date toDate;

    public static Date getFromDate() {
        return fromDate;
    }

    public static void setFromDate(Date fromDate) {
        DateFilterService.fromDate = fromDate;
    }

    public static Date getToDate() {
        return toDate;
    }

    public static void setToDate(Date toDate) {
        DateFilterService.toDate = toDate;
    }
}
