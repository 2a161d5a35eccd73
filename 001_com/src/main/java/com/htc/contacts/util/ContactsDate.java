package com.htc.contacts.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;
import android.util.Log;

import com.htc.contactssub.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * ContactsDate class, this is for calculating some dates.
 *
 */

public class ContactsDate {


    private static final String TAG = "ContactsDate";

    /**
     * Months with 30 days; February is handled separately by leap-year rules.
     */
    private static final ArrayList<Integer> mMonth30Day =
        new ArrayList<Integer>(Arrays.asList(4, 6, 9, 11));

    private String mYear;
    private String mMonth;
    private String mDay;
    /**
     * False when the input was not a valid YYYYMMDD date; the fields then stay null and the
     * getters and toString must not be relied on.
     */
    public boolean mCreateOK = true;


    /**
     * Constructor
     *
     * @param iniDate
     *                String, format YYYYMMDD
     */
    public ContactsDate(String iniDate) {
        if (!checkFormat(iniDate)) {
            Log.w(TAG, "Time format error : " + iniDate);
            mCreateOK = false;
        }
    }


    /**
     * Constructor
     *
     * @param year
     *                int, format YYYY
     * @param month
     *                int, format MM
     * @param date
     *                int, format DD
     */
    public ContactsDate(int year, int month, int date) {
        // Each part is zero-padded, e.g. (2012, 2, 9) becomes "20120209".
        this(fillzeroNumber(year, 4) + fillzeroNumber(month, 2) + fillzeroNumber(date, 2));
    }

    @Override
    public String toString() {
        return mYear + mMonth + mDay;
    }

    /**
     * Fill the "0" into a number for digit need
     *
     * @param number
     *                int, The number fill 0
     * @param fillonfy
     *                int, the digit number float to
     * @return number after contacted in String n digit.
     *
     * eg.fillzeroNumber(234,4) ->return 0234, fillzeroNumber(2,4)
     *-> return 0002
     *
     */
    public static String fillzeroNumber(int number, int fillonfy) {

        String result = Integer.toString(number);
        // Never truncates: fillzeroNumber(12345, 4) returns "12345", and a negative number is
        // padded in front of its sign.
        if (result.length() < fillonfy) {
            int i = 0;
            int padCount = fillonfy - result.length();
            while (i < padCount) {
                result = "0" + result;
                i++;
            }
        }
        return result;
    }

    /**
     * @return the "Year" from class, value version.
     */
    public int getYear() {
        return Integer.parseInt(mYear);
    }

    /**
     * @return the "Month" from class, value version.
     */
    public int getMonth() {
        return Integer.parseInt(mMonth);
    }

    /**
     * @return the "Date" from class, value version.
     */
    public int getDays() {
        return Integer.parseInt(mDay);
    }

    /**
     * @return now date
     */
    public static ContactsDate getNowDate() {
        Time timeAdjustForBDay = new Time();
        timeAdjustForBDay.set(System.currentTimeMillis());

        // Each part is padded by taking the tail of a zero-prefixed string, e.g. month 3 gives
        // "003".substring(1) = "03"; Time.month is zero-based, hence the +1.
        String currentTimeString = ("0000" + Integer.toString(timeAdjustForBDay.year))
            .substring(Integer.toString(timeAdjustForBDay.year).length())

            + ("00" + Integer.toString(timeAdjustForBDay.month + 1))
            .substring(Integer.toString(timeAdjustForBDay.month + 1).length())

            + ("00" + Integer.toString(timeAdjustForBDay.monthDay))
            .substring(Integer.toString(timeAdjustForBDay.monthDay).length());

        Log.v(TAG, "get now date :" + currentTimeString);
        return new ContactsDate(currentTimeString);
    }

    /**
     * Add "years" number of years to this date.
     *
     * @param years
     *                the number of years to add
     */
    public void yearAdd(int years) {
        int parserYear = Integer.parseInt(mYear);

        // Not zero-padded and not rechecked, so 20120229 plus one year becomes the invalid
        // 20130229; use getNextValidateYearDate for dates that must stay valid.
        mYear = Integer.toString(parserYear + years);
    }

    /**
     * Get the next validate year data form the source target. (The date may
     * 20120229 or something.)
     *
     *
     * @param sourceDate
     *                source target
     * @return the next moment of source target
     */
    public static ContactsDate getNextValidateYearDate(ContactsDate sourceDate) {
        int parserYear = Integer.parseInt(sourceDate.mYear);
        String parserMonth = fillzeroNumber(sourceDate.getMonth(), 2);
        String parserDay = fillzeroNumber(sourceDate.getDays(), 2);

        // Starts from the following year and skips years where the month and day do not exist,
        // e.g. 20120229 gives 20160229.
        parserYear++;
        while (true) {
            if (canCreateContactsDate(fillzeroNumber(parserYear, 4)
                    + parserMonth + parserDay)) {
                break;
            } else {
                parserYear++;
            }
        }

        return new ContactsDate(fillzeroNumber(parserYear, 4) + parserMonth + parserDay);
    }

    /**
     * Number of days from one date to another.
     *
     * @param fromDate
     *                Source target
     * @param toDate
     *                Destination target
     * @return date form original to destination.
     */
    public static int dateDiff(ContactsDate fromDate, ContactsDate toDate) {
        int returnValue = 0;

        int sourceYear = fromDate.getYear();
        int sourceMonth = fromDate.getMonth();
        int sourceDate = fromDate.getDays();

        int targetYear = toDate.getYear();
        int targetMonth = toDate.getMonth();
        int targetDate = toDate.getDays();

        int sign = 1;
	// When form and end are changed.
        if (sourceYear > targetYear || (sourceYear == targetYear )
                && (sourceMonth > targetMonth) || (sourceYear == targetYear )
                && (sourceMonth == targetMonth) && (sourceDate > targetDate)) {
            sign *= -1;
            int tempDateHolder = 0;
            tempDateHolder = sourceYear;
            sourceYear = targetYear;
            targetYear = tempDateHolder;

            tempDateHolder = sourceMonth;
            sourceMonth = targetMonth;
            targetMonth = tempDateHolder;

            tempDateHolder = sourceDate;
            sourceDate = targetDate;
            targetDate = tempDateHolder;
        }

        if (sourceYear == targetYear && sourceMonth == targetMonth) {
            returnValue = targetDate - sourceDate;
        } else if (sourceYear == targetYear) {
            // Same year: the rest of the source month, plus whole months in between, plus the
            // target's days, e.g. 0130 to 0302 in 2013 is 1 + 28 + 2 = 31.
            returnValue = targetDate;
            returnValue += getMaxDayInYearMonth(sourceYear,sourceMonth) - sourceDate;
            for (int processMonth = sourceMonth + 1;processMonth < targetMonth;
                    processMonth++) {
                returnValue += getMaxDayInYearMonth(sourceYear,processMonth);
            }
        } else {
            // Different years: whole years in between, then the rest of the source year after
            // sourceDate, then the target year up to targetDate.
            for (int processYear = sourceYear + 1;processYear < targetYear ;processYear++) {
                returnValue +=  toDate.getMaxDayInYear(processYear);
            }
            returnValue += targetDate;
            returnValue += getMaxDayInYearMonth(sourceYear,sourceMonth) - sourceDate;
            for (int processMonth = sourceMonth + 1;processMonth <= 12;processMonth++) {
                returnValue += getMaxDayInYearMonth(sourceYear,processMonth);
            }
            for (int processMonth = targetMonth - 1;processMonth >= 1;processMonth--) {
                returnValue += getMaxDayInYearMonth(targetYear,processMonth);
            }
        }
        returnValue *= sign;

        return returnValue;
    }

    /**
     * Add "date" amount to original date
     *
     * @param date
     *                data amount, the formate is like 1, -5
     */
    public void dateAdd(int date) {
        // Moves across month and year ends in either direction; zero leaves the date unchanged.
        int sign = (date < 0) ? -1 : (date == 0) ? 0 : 1;

        if (sign == 0) {
            return;
        } else {
            int thisMax = getMaxDayInYearMonth(Integer.parseInt(mYear),Integer.parseInt(mMonth));

            int parserYear = Integer.parseInt(mYear);
            int parserMonth = Integer.parseInt(mMonth);
            int parserDay = Integer.parseInt(mDay);

            // Simple case: the result stays within the current month.
            if (sign > 0 && date + parserDay <= thisMax) {
                parserDay += date;
            } else if (sign < 0 && parserDay + date > 0) {
                parserDay += date;
            } else {
                if (sign > 0) {
                    // monthTempAdd counts the days needed to reach the end of the months passed so
                    // far.
                    int monthTempAdd = thisMax - parserDay;
                    parserDay = 1;
                    while (true) {
                        if (date*sign < monthTempAdd) {
                            break;
                        } else if (date*sign == monthTempAdd) {
                            parserDay = thisMax;
                            break;
                        }

                        if (parserMonth + sign > 12) {
                            parserYear += sign ;
                            parserMonth = 1;
                        } else {
                            parserMonth += sign ;
                        }
                        thisMax = getMaxDayInYearMonth(parserYear, parserMonth);
                        if (date*sign < monthTempAdd + thisMax) {
                            // For example 20130130 + 5: monthTempAdd = 1, February has 28, so the
                            // day is 5 - 1 = 4, giving 20130204.
                            parserDay = date - monthTempAdd ;
                            break;
                        }
                        monthTempAdd += thisMax;
                    }
                } else {
                    // Going back, monthTempAdd counts the days needed to reach the last day of
                    // each earlier month.
                    int monthTempAdd = parserDay;
                    parserDay = thisMax;
                    while (true) {
                        if (date*sign >= monthTempAdd) {

                            if (parserMonth + sign < 1) {
                                parserYear += sign ;
                                parserMonth = 12;
                            } else {
                                parserMonth += sign ;
                            }
                            thisMax = getMaxDayInYearMonth(parserYear, parserMonth);
                            if (date*sign == monthTempAdd) {
                                parserDay = thisMax;
                                break;
                            }
                            if (date*sign < monthTempAdd + thisMax) {
                                // For example 20130303 - 5: monthTempAdd = 3, February has 28, so
                                // the day is 28 - (5 - 3) = 26, giving 20130226.
                                parserDay = thisMax - (date*sign - monthTempAdd );
                                break;
                            }
                        } else {
                            break;
                        }

                        monthTempAdd += thisMax;
                    }
                }
            }

            mYear = fillzeroNumber(parserYear, 4);
            mMonth = fillzeroNumber(parserMonth, 2);
            mDay = fillzeroNumber(parserDay, 2);
        }
    }

    /**
     * add num days to addDate.
     *
     * @param addDate
     *                target date
     * @param addDays
     *                the num of add date
     * @return the date after "addDays".
     */
    public static ContactsDate dateAdd(ContactsDate addDate, int addDays) {
        // Works on a copy so addDate is left unchanged.
        ContactsDate targetDate = new ContactsDate(addDate.toString());
        targetDate.dateAdd(addDays);
        return targetDate;
    }

    /**
     * check the string that may a date.
     *
     * @param checkString
     *                The String want to be checked that may be a date.
     * @return true if the string cam be a date, otherwise return flase;
     */
    public static boolean canCreateContactsDate(String checkString) {
        boolean returnBoolean = false;

        do {
            // Exactly eight characters required, so "2013031" and dates padded with spaces are
            // rejected.
            if (8 != checkString.length()) {
                break;
            }

            try {
                // Only rejects strings that are not numbers at all; a sign character can still
                // pass here.
                Long.parseLong(checkString);
            } catch (NumberFormatException e) {
                break;
            }
            int parserYear = Integer.parseInt(checkString.substring(0, 4));
            int parserMonth = Integer.parseInt(checkString.substring(4, 6));
            int parserDay = Integer.parseInt(checkString.substring(6, 8));

            if (parserMonth > 0 && parserMonth <= 12) {

            } else {
                break;
            }

            // The day is checked against the real month length, so 20130229 fails while 20120229
            // passes.
            if (parserDay > 0
                    && parserDay <= getMaxDayInYearMonth(parserYear,
                            parserMonth)) {

            } else {
                break;
            }

            returnBoolean = true;
        } while (false);

        return returnBoolean;
    }

    /**
     * check the date format is correct or not!
     *
     * @param checkString
     * @return true only when the date is correct format,otherwise return false.
     * Ex, February can not have 30th day and other cond.
     */
    private boolean checkFormat(String checkString) {

        boolean returnBoolean = false;

        if (canCreateContactsDate(checkString)) {
            mYear = checkString.substring(0, 4);
            mMonth = checkString.substring(4, 6);
            mDay = checkString.substring(6, 8);
            returnBoolean = true;
        }
        return returnBoolean;
    }

    /**
     * get the weak number of one date.
     *
     * @return weak number
     */
    public int getWeakNumber() {
        // Returns the day of the week, Sunday = 0, using a month-code formula.
        int calYear = getYear();
        int calMonth = getMonth();
        int calDay = getDays();
        /*
         * Calculate the day of the week.
         * Sunday is 0, Monday is 1, ...
         */
        final int[] monthCode = {6,2,2,5,0,3,5,1,4,6,2,4};
        // Leap days up to the year are added in, using the codes for a non-leap year.
        int returnValue = (calYear + calYear/4 - calYear/100 + calYear/400
                            + monthCode[calMonth - 1]);

        // In a leap year January and February have not reached the leap day yet, so one is taken
        // back; years divisible by 100 but not by 400 are not leap years.
        if (calYear % 4 == 0 && calMonth < 3) {
            returnValue--;
            if (calYear % 100 == 0) {
                returnValue++;
                if (calYear % 400 == 0) {
                    returnValue--;
                }
            }
        }
        returnValue += calDay;
        return (returnValue % 7);
    }

    /**
     * get the max day num of one month.
     *
     * @param year, the target year. Which year will belong to.
     * @param month, the target month.
     * @return the max day num of one month.
     */
    public static int getMaxDayInYearMonth(int year, int month) {
        if (2 == month) {

            // Gregorian rule: 2000 is a leap year, 1900 is not.
            if (year % 400 == 0 || (year % 100 != 0 && year % 4 == 0)) {
                return 29;
            } else {
                return 28;
            }
        } else if (mMonth30Day.contains(month)) {
            return 30;
        } else {
            return 31;
        }
    }

    /**
     * get the max day num of one year.
     *
     * @param year, the target year. Which year will belong to.
     * @return the max day num of one year.
     */
    public int getMaxDayInYear(int year) {
        if (year % 400 == 0 || (year % 100 != 0 && year % 4 == 0)) {
            return 366;
        } else {
            return 365;
        }
    }
    /**
     * get the String for the time diff between two date
     *
     * @param context, the Context
     * @param day, the day's date
     * @param to_day, the day's date which need to deal day times.
     * @return the result string
     */
    public static String getRelativeDayString(Context context, ContactsDate day, ContactsDate to_day) {
        String result = null;
        if (context != null) {
            // A positive result means to_day comes after day, so the text is "yesterday" or "N
            // days ago".
            int days = dateDiff(day, to_day);
            Resources res = context.getResources();

            if (res != null) {
                if (Math.abs(days) == 1) {
                    if (days > 0) {
                        result = res.getString(R.string.tm_yesterday);
                    } else {
                        result = res.getString(R.string.tm_tomorrow);
                    }
                } else if (days == 0) {
                    result = res.getString(R.string.tm_today);
                } else if (Math.abs(days) <= 7) {
                    String plurals_str = null;

                    if (days > 0) {
                        plurals_str = res.getQuantityString(
                                                        ResourcesUtils.FrameworkResource.getNumDayAgoPlurals(),
                                                        Math.abs(days));
                    } else {
                        plurals_str = res.getQuantityString(
                                                        ResourcesUtils.FrameworkResource.getInNumDaysPlurals(),
                                                        Math.abs(days));
                    }

                    result = String.format(plurals_str, Math.abs(days));
                } else {
                        // Beyond a week away shows day as yyyy/MM/dd.
                        result = Integer.toString(day.getYear()) + "/" +
                                                   ContactsDate.fillzeroNumber(day.getMonth(),2) + "/" +
                                                   ContactsDate.fillzeroNumber(day.getDays(),2);
                }
            }
        }

        return result;
    }

    /**
     * get the String for the time diff between two date
     *
     * @param context, the Context
     * @param day, the day's date
     * @param today, the day's date which need to deal day times.
     * @return the result string
     */
    public static String getRelativeDayString(Context context, long day, long today) {
        String result = null;
        if (context != null) {
            // Both times are read in UTC with a zero offset, so day boundaries follow UTC, not
            // local midnight.
            Time time = new Time("UTC");
            time.set(day);
            Time hold_time = new Time("UTC");
            hold_time.set(today);

            int julianStart = Time.getJulianDay(day, time.gmtoff);
            int julianEnd = Time.getJulianDay(today, hold_time.gmtoff);
            int days = Math.abs(julianEnd - julianStart);
            // Compares the raw millisecond times, so two times on the same day still decide past
            // or future.
            boolean isDateBefore = (today > day);

            Resources res = context.getResources();

            if (res != null) {
                if (days == 1) {
                    if (isDateBefore) {
                        result = res.getString(R.string.tm_yesterday);
                    } else {
                        result = res.getString(R.string.tm_tomorrow);
                    }
                } else if (days == 0) {
                    result = res.getString(R.string.tm_today);
                } else if (days <= 7) {
                    String plurals_str = null;

                    if (isDateBefore) {
                        plurals_str = res.getQuantityString(
                                ResourcesUtils.FrameworkResource.getNumDayAgoPlurals(),
                                days);
                    } else {
                        plurals_str = res.getQuantityString(
                                ResourcesUtils.FrameworkResource.getInNumDaysPlurals(),
                                days);
                    }

                    result = String.format(plurals_str, days);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    // The deprecated Date constructor takes year - 1900 and a zero-based month,
                    // matching Time's fields, and then formats in the default time zone.
                    result = format.format(new Date(time.year - 1900,time.month,time.monthDay));
                }
            }
        }

        return result;
    }


}
