package com.htc.dialerservice;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
	}
	
	public static final class string {
		public static final int app_name = 0x7f030000;
		public static final int tm_today = 0x7f030001;
		public static final int tm_tomorrow = 0x7f030002;
		public static final int tm_yesterday = 0x7f030003;
		public static final int default_date_format = 0x7f030004;
		public static final int default_date_format_short = 0x7f030005;
	}
	public static final class attr {
	}
}
