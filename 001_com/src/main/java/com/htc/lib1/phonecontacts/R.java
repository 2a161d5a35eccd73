package com.htc.lib1.phonecontacts;

public final class R {
    public static final class string {
        public static final int coworkers_group = 2131362171;
        public static final int family_group = 2131362366;
        public static final int favorite_group = 2131362367;
        public static final int frequent_group = 2131362374;
        public static final int friends_group = 2131362375;
        public static final int phone_type_assistant_short = 2131362955;
        public static final int phone_type_callback_short = 2131362956;
        public static final int phone_type_car_short = 2131362957;
        public static final int phone_type_custom_short = 2131362958;
        public static final int phone_type_fax_short = 2131362959;
        public static final int phone_type_home_short = 2131362960;
        public static final int phone_type_isdn_short = 2131362961;
        public static final int phone_type_main_short = 2131362962;
        public static final int phone_type_mms_short = 2131362963;
        public static final int phone_type_mobile_short = 2131362964;
        public static final int phone_type_other_short = 2131362965;
        public static final int phone_type_pager_short = 2131362966;
        public static final int phone_type_radio_short = 2131362967;
        public static final int phone_type_telex_short = 2131362968;
        public static final int phone_type_tty_tdd_short = 2131362969;
        public static final int phone_type_work_short = 2131362970;
        public static final int vip_group = 2131363355;
    }
}
