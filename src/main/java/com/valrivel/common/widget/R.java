package com.valrivel.common.widget;

public final class R {
    public static final class attr {
        public static final int fadeEnabled = 0x7f010010;
        public static final int outlineColor = 0x7f010012;
        public static final int outlineEnabled = 0x7f010011;
        public static final int pbWebViewStyle = 0x7f010001;
        public static final int pb_background = 0x7f010014;
        public static final int showProgressBar = 0x7f010013;
        public static final int ptrAdapterViewBackground = 0x7f010030;
        public static final int ptrAnimationStyle = 0x7f01002c;
        public static final int ptrDrawable = 0x7f010026;
        public static final int ptrDrawableBottom = 0x7f010032;
        public static final int ptrDrawableEnd = 0x7f010028;
        public static final int ptrDrawableStart = 0x7f010027;
        public static final int ptrDrawableTop = 0x7f010031;
        public static final int ptrHeaderBackground = 0x7f010021;
        public static final int ptrHeaderSubTextColor = 0x7f010023;
        public static final int ptrHeaderTextAppearance = 0x7f01002a;
        public static final int ptrHeaderTextColor = 0x7f010022;
        public static final int ptrListViewExtrasEnabled = 0x7f01002e;
        public static final int ptrMode = 0x7f010024;
        public static final int ptrOverScroll = 0x7f010029;
        public static final int ptrRefreshableViewBackground = 0x7f010020;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01002f;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01002d;
        public static final int ptrShowIndicator = 0x7f010025;
        public static final int ptrSubHeaderTextAppearance = 0x7f01002b;
        public static final int style = 0x7f01000f;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070005;
    }
    public static final class string {
        public static final int app_name = 0x7f080059;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f08011d;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f08011e;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f08011f;
        public static final int pull_to_refresh_pull_label = 0x7f080120;
        public static final int pull_to_refresh_refreshing_label = 0x7f080121;
        public static final int pull_to_refresh_release_label = 0x7f080122;
    }
    public static final class layout {
        public static final int ads_view = 0x7f030055;
        public static final int calendar_view = 0x7f030058;
        public static final int date_cell = 0x7f030063;
        public static final int date_grid_fragment = 0x7f030064;
        public static final int pull_to_refresh_header_horizontal = 0x7f0300bd;
        public static final int pull_to_refresh_header_vertical = 0x7f0300be;
    }
    public static final class id {
        public static final int accordion = 0x7f0c0007;
        public static final int both = 0x7f0c0013;
        public static final int calendar_gridview = 0x7f0c017a;
        public static final int calendar_left_arrow = 0x7f0c0157;
        public static final int calendar_month_year_textview = 0x7f0c0158;
        public static final int calendar_right_arrow = 0x7f0c0159;
        public static final int calendar_title_view = 0x7f0c0156;
        public static final int calendar_tv = 0x7f0c0179;
        public static final int cubein = 0x7f0c0008;
        public static final int cubeout = 0x7f0c0009;
        public static final int disabled = 0x7f0c0014;
        public static final int dotLayout = 0x7f0c0153;
        public static final int fl_inner = 0x7f0c029d;
        public static final int flip = 0x7f0c001a;
        public static final int fliphorizontal = 0x7f0c000a;
        public static final int flipvertical = 0x7f0c000b;
        public static final int gridview = 0x7f0c0001;
        public static final int jazzy_key = 0x7f0c0002;
        public static final int manualOnly = 0x7f0c0015;
        public static final int months_infinite_pager = 0x7f0c015b;
        public static final int pullDownFromTop = 0x7f0c0016;
        public static final int pullFromEnd = 0x7f0c0017;
        public static final int pullFromStart = 0x7f0c0018;
        public static final int pullUpFromBottom = 0x7f0c0019;
        public static final int pull_to_refresh_image = 0x7f0c029e;
        public static final int pull_to_refresh_progress = 0x7f0c029f;
        public static final int pull_to_refresh_sub_text = 0x7f0c02a1;
        public static final int pull_to_refresh_text = 0x7f0c02a0;
        public static final int rotate = 0x7f0c001b;
        public static final int rotatedown = 0x7f0c000c;
        public static final int rotateup = 0x7f0c000d;
        public static final int scrollview = 0x7f0c0003;
        public static final int stack = 0x7f0c000e;
        public static final int standard = 0x7f0c000f;
        public static final int tablet = 0x7f0c0010;
        public static final int viewPager = 0x7f0c0152;
        public static final int webview = 0x7f0c0006;
        public static final int weekday_gridview = 0x7f0c015a;
        public static final int zoomin = 0x7f0c0011;
        public static final int zoomout = 0x7f0c0012;
    }
    public static final class drawable {
        public static final int ads_dot_blur = 0x7f020000;
        public static final int ads_dot_focus = 0x7f020001;
        public static final int ads_dot_normal = 0x7f020002;
        public static final int ads_dot_pressed = 0x7f020003;
        public static final int bg_web_pb = 0x7f02003e;
        public static final int calendar_next_arrow = 0x7f02009c;
        public static final int calendar_prev_arrow = 0x7f02009d;
        public static final int cell_bg = 0x7f02009f;
        public static final int default_pb_background = 0x7f0202b4;
        public static final int default_ptr_flip = 0x7f0200bd;
        public static final int default_ptr_rotate = 0x7f0200be;
        public static final int disable_cell = 0x7f0200c2;
        public static final int ic_launcher = 0x7f0200ee;
        public static final int indicator_arrow = 0x7f0201a0;
        public static final int indicator_bg_bottom = 0x7f0201a1;
        public static final int indicator_bg_top = 0x7f0201a2;
        public static final int left_arrow = 0x7f0201ac;
        public static final int pb_webview_progress = 0x7f0201e7;
        public static final int red_border = 0x7f020218;
        public static final int red_border_gray_bg = 0x7f020219;
        public static final int right_arrow = 0x7f02021b;
        public static final int wheel_bg = 0x7f0202a4;
        public static final int wheel_val = 0x7f0202a5;
    }
    public static final class dimen {
        public static final int ads_height = 0x7f060001;
        public static final int header_footer_left_right_padding = 0x7f060002;
        public static final int header_footer_top_bottom_padding = 0x7f060003;
        public static final int indicator_corner_radius = 0x7f060004;
        public static final int indicator_internal_padding = 0x7f060005;
        public static final int indicator_right_padding = 0x7f060006;
    }
    public static final class color {
        public static final int caldroid_black = 0x7f0b0023;
        public static final int caldroid_darker_gray = 0x7f0b0024;
        public static final int caldroid_gray = 0x7f0b0025;
        public static final int caldroid_holo_blue_dark = 0x7f0b0026;
        public static final int caldroid_holo_blue_light = 0x7f0b0027;
        public static final int caldroid_lighter_gray = 0x7f0b0028;
        public static final int caldroid_sky_blue = 0x7f0b0029;
        public static final int caldroid_transparent = 0x7f0b002a;
        public static final int caldroid_white = 0x7f0b002b;
        public static final int viewpage_holo_blue = 0x7f0b00bf;
    }
    public static final class bool {
        public static final int default_showProgressBar = 0x7f0a0003;
    }
    public static final class styleable {
        public static final int[] JazzyViewPager = {
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int JazzyViewPager_fadeEnabled = 1;
        public static final int JazzyViewPager_outlineColor = 3;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_style = 0;
        public static final int[] PBWebView = {
            0x7f010013, 0x7f010014
        };
        public static final int PBWebView_pb_background = 1;
        public static final int PBWebView_showProgressBar = 0;
        public static final int[] PullToRefresh = {
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
            0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030, 0x7f010031, 0x7f010032
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    }
    public static final class array {
        public static final int jazzy_effects = 0x7f090004;
    }
    public static final class anim {
        public static final int slide_in_from_bottom = 0x7f040011;
        public static final int slide_in_from_top = 0x7f040012;
        public static final int slide_out_to_bottom = 0x7f040014;
        public static final int slide_out_to_top = 0x7f040015;
    }
}
