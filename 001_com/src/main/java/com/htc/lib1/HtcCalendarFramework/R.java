package com.htc.lib1.HtcCalendarFramework;

public final class R {
    public static final class array {
        public static final int htc_Japanease_Holidays = 0x7f0b002e;
        public static final int htc_Japanease_Holidays_date = 0x7f0b002f;
        public static final int htc_LunarHolidays = 0x7f0b0018;
        public static final int htc_LunarHolidays_date = 0x7f0b0030;
        public static final int htc_SolarHolidays = 0x7f0b0019;
        public static final int htc_SolarHolidays_date = 0x7f0b0031;
        public static final int htc_mCnDays = 0x7f0b001a;
        public static final int htc_mCnDaysSmall = 0x7f0b001b;
        public static final int htc_mCnGans = 0x7f0b001c;
        public static final int htc_mCnMonths = 0x7f0b001d;
        public static final int htc_mCnZhis = 0x7f0b001e;
        public static final int htc_mCnZodiacs = 0x7f0b001f;
        public static final int htc_mSolarTerms = 0x7f0b0020;
        public static final int repeat_by_nth_fri = 0x7f0b000c;
        public static final int repeat_by_nth_mon = 0x7f0b000d;
        public static final int repeat_by_nth_sat = 0x7f0b000e;
        public static final int repeat_by_nth_sun = 0x7f0b000f;
        public static final int repeat_by_nth_thurs = 0x7f0b0010;
        public static final int repeat_by_nth_tues = 0x7f0b0011;
        public static final int repeat_by_nth_wed = 0x7f0b0012;

    }

    public static final class plurals {
        public static final int endByCount = 0x7f0c0000;
        public static final int recurrence_interval_daily = 0x7f0c0002;
        public static final int recurrence_interval_monthly = 0x7f0c0003;
        public static final int recurrence_interval_weekly = 0x7f0c0004;
        public static final int recurrence_interval_yearly = 0x7f0c0005;
        public static final int weekly = 0x7f0c0009;
    }

    public static final class string {
        public static final int every_weekday = 0x7f0a0222;
        public static final int monthly = 0x7f0a03f2;
        public static final int monthly_on_day_count = 0x7f0a03f3;
        public static final int tm_daily = 0x7f0a05c0;
        public static final int yearly_plain = 0x7f0a064d;
    }
}
