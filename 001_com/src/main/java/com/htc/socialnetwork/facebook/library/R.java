package com.htc.socialnetwork.facebook.library;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int alert_dialog_icon = 0x7f020000;
		public static final int app_sample_code = 0x7f020001;
		public static final int blue = 0x7f020004;
		public static final int green = 0x7f020005;
		public static final int icon = 0x7f020002;
		public static final int red = 0x7f020003;
		public static final int yellow = 0x7f020006;
	}

	public static final class layout {
		public static final int main = 0x7f030000;
		public static final int simple_list_item_checkable_1 = 0x7f030001;
	}

	public static final class string {
		public static final int app_name = 0x7f040001;
		public static final int hello = 0x7f040000;
	}
}
