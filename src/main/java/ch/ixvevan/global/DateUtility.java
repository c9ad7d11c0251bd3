/*
 * Builds a localized label saying how long remains until a given date, measured from the current
 * clock time: whole days when at least one full day is left, otherwise whole hours, with the
 * singular unit string only for a count of exactly one.
 */
package ch.ixvevan.global;

import android.content.Context;

import ch.ixvevan.ixvevan.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * DateUtility Class
 *
 */
public class DateUtility {

    /**
     * Calculate the number of days/hours between the date passed as parameter
     * and current date
     */
    public String calculateNumbersOfDaysOrHoursBetweenNowAndDate(Date date,
                                                                 Context ctx) {
        String daysOrHoursCount = "";
        Date currentTimeDate = new Date();
        // get time difference in milliseconds
        long diff = date.getTime()
                - currentTimeDate.getTime();

        // Conversion truncates toward zero, so 47 hours ahead gives 1 day and 23 hours gives 0,
        // which falls through to the hours branch.
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        if (diffDays == 0) {
            long diffHours = TimeUnit.HOURS.convert(diff,
                    TimeUnit.MILLISECONDS);

            // Under an hour left gives 0 hours and a past date gives a negative count, and both
            // use the plural string.
            if (diffHours == 1)
                daysOrHoursCount += ctx.getString(R.string.expires_in) + " " + diffHours
                        + " " + ctx.getString(R.string.hour);
            else
                daysOrHoursCount += ctx.getString(R.string.expires_in) + " " + diffHours
                        + " " + ctx.getString(R.string.hours);
        } else {
            if (diffDays == 1)
                daysOrHoursCount += ctx.getString(R.string.expires_in) + " " + diffDays + " " + ctx.getString(R.string.day);
            else
                daysOrHoursCount += ctx.getString(R.string.expires_in) + " " + diffDays + " " + ctx.getString(R.string.days);
        }

        return daysOrHoursCount;
    }

}
