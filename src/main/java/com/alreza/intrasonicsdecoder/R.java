package com.alreza.intrasonicsdecoder;

public final class R {

    public static final class layout {
        public static final int is_web_view = 2130968576;
    }

    public static final class drawable {
        public static final int is_logo_1 = 2130837507;
        public static final int is_logo_10 = 2130837508;
        public static final int is_logo_10_11 = 2130837509;
        public static final int is_logo_10_11_12_13 = 2130837510;
        public static final int is_logo_11 = 2130837511;
        public static final int is_logo_11_12 = 2130837512;
        public static final int is_logo_11_12_13 = 2130837513;
        public static final int is_logo_12 = 2130837514;
        public static final int is_logo_12_13 = 2130837515;
        public static final int is_logo_13 = 2130837516;
        public static final int is_logo_1_2 = 2130837517;
        public static final int is_logo_1_2_3 = 2130837518;
        public static final int is_logo_1_2_3_4 = 2130837519;
        public static final int is_logo_1_2_3_4_5 = 2130837520;
        public static final int is_logo_2 = 2130837521;
        public static final int is_logo_2_3 = 2130837522;
        public static final int is_logo_2_3_4_5 = 2130837523;
        public static final int is_logo_3 = 2130837524;
        public static final int is_logo_3_4 = 2130837525;
        public static final int is_logo_3_4_5 = 2130837526;
        public static final int is_logo_4 = 2130837527;
        public static final int is_logo_4_5 = 2130837528;
        public static final int is_logo_5 = 2130837529;
        public static final int is_logo_5_6 = 2130837530;
        public static final int is_logo_6 = 2130837531;
        public static final int is_logo_6_7 = 2130837532;
        public static final int is_logo_7 = 2130837533;
        public static final int is_logo_7_8 = 2130837534;
        public static final int is_logo_8 = 2130837535;
        public static final int is_logo_8_9 = 2130837536;
        public static final int is_logo_9 = 2130837537;
        public static final int is_logo_9_10 = 2130837538;
        public static final int is_logo_9_10_11 = 2130837539;
        public static final int is_logo_9_10_11_12 = 2130837540;
        public static final int is_logo_9_10_11_12_13 = 2130837541;
        public static final int is_logo_animation1 = 2130837542;
        public static final int is_logo_animation2 = 2130837543;
        public static final int is_logo_animation3 = 2130837544;
        public static final int is_logo_full = 2130837545;
        public static final int is_logo_none = 2130837546;
    }

    public static final class id {
        public static final int is_webView = 2131230720;
    }
}
