package com.brimelix.zxing;

public final class R {
    public static final class color {
        public static final int actionbar_opacity=0x7f060000;
        public static final int viewfinder_border=0x7f060003;
        public static final int viewfinder_laser=0x7f060002;
        public static final int viewfinder_mask=0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020049;
    }
    public static final class id {
        public static final int menu_auto_focus=0x7f080001;
        public static final int menu_camera_selector=0x7f080003;
        public static final int menu_flash=0x7f080000;
        public static final int menu_formats=0x7f080002;
    }
    public static final class integer {
        public static final int viewfinder_border_length=0x7f0a0001;
        public static final int viewfinder_border_width=0x7f0a0000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030022;
    }
    public static final class menu {
        public static final int main=0x7f0d001a;
    }
    public static final class string {
        public static final int activity_sample=0x7f090008;
        public static final int app_name=0x7f090000;
        public static final int auto_focus_off=0x7f09000f;
        public static final int auto_focus_on=0x7f09000e;
        public static final int cancel_button=0x7f090014;
        public static final int choose_formats=0x7f090011;
        public static final int flash_off=0x7f09000d;
        public static final int flash_on=0x7f09000c;
        public static final int formats=0x7f090010;
        public static final int fragment_sample=0x7f090009;
        public static final int full_screen_sample=0x7f09000a;
        public static final int full_screen_scanner_fragment_activity=0x7f090005;
        public static final int ok_button=0x7f090013;
        public static final int scanner_activity=0x7f090001;
        public static final int scanner_fragment_activity=0x7f090002;
        public static final int select_camera=0x7f090012;
        public static final int simple_activity_sample=0x7f090006;
        public static final int simple_fragment_sample=0x7f090007;
        public static final int simple_scanner_activity=0x7f090003;
        public static final int simple_scanner_fragment_activity=0x7f090004;
        public static final int toggle_flash=0x7f09000b;
    }
}
