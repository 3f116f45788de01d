package com.valdano.gumballvipus;

public final class R {
    public static final class xml {
        public static final int config=0x7f050000;
    }
    public static final class string {
        public static final int activity_name=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int launcher_name=0x7f070002;
    }
    public static final class raw {
        public static final int intro=0x7f060000;
        public static final int negative=0x7f060001;
        public static final int noanswer=0x7f060002;
        public static final int positive=0x7f060003;
    }
    public static final class mipmap {
        public static final int icon=0x7f030000;
    }
    public static final class layout {
        public static final int is_web_view=0x7f040000;
    }
    public static final class id {
        public static final int is_webView=0x7f080000;
    }
    public static final class drawable {
        public static final int ic_action_next_item=0x7f020000;
        public static final int ic_action_previous_item=0x7f020001;
        public static final int ic_action_remove=0x7f020002;
        public static final int is_logo_1=0x7f020003;
        public static final int is_logo_10=0x7f020004;
        public static final int is_logo_10_11=0x7f020005;
        public static final int is_logo_10_11_12_13=0x7f020006;
        public static final int is_logo_11=0x7f020007;
        public static final int is_logo_11_12=0x7f020008;
        public static final int is_logo_11_12_13=0x7f020009;
        public static final int is_logo_12=0x7f02000a;
        public static final int is_logo_12_13=0x7f02000b;
        public static final int is_logo_13=0x7f02000c;
        public static final int is_logo_1_2=0x7f02000d;
        public static final int is_logo_1_2_3=0x7f02000e;
        public static final int is_logo_1_2_3_4=0x7f02000f;
        public static final int is_logo_1_2_3_4_5=0x7f020010;
        public static final int is_logo_2=0x7f020011;
        public static final int is_logo_2_3=0x7f020012;
        public static final int is_logo_2_3_4_5=0x7f020013;
        public static final int is_logo_3=0x7f020014;
        public static final int is_logo_3_4=0x7f020015;
        public static final int is_logo_3_4_5=0x7f020016;
        public static final int is_logo_4=0x7f020017;
        public static final int is_logo_4_5=0x7f020018;
        public static final int is_logo_5=0x7f020019;
        public static final int is_logo_5_6=0x7f02001a;
        public static final int is_logo_6=0x7f02001b;
        public static final int is_logo_6_7=0x7f02001c;
        public static final int is_logo_7=0x7f02001d;
        public static final int is_logo_7_8=0x7f02001e;
        public static final int is_logo_8=0x7f02001f;
        public static final int is_logo_8_9=0x7f020020;
        public static final int is_logo_9=0x7f020021;
        public static final int is_logo_9_10=0x7f020022;
        public static final int is_logo_9_10_11=0x7f020023;
        public static final int is_logo_9_10_11_12=0x7f020024;
        public static final int is_logo_9_10_11_12_13=0x7f020025;
        public static final int is_logo_animation1=0x7f020026;
        public static final int is_logo_animation2=0x7f020027;
        public static final int is_logo_animation3=0x7f020028;
        public static final int is_logo_full=0x7f020029;
        public static final int is_logo_none=0x7f02002a;
        public static final int screen=0x7f02002b;
    }
    public static final class attr {
    }
}
