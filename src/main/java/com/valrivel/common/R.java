package com.valrivel.common;

public final class R {
	public static final class anim {
		public static final int footer_appear = 2130968578;
		public static final int footer_disappear = 2130968579;
		public static final int gf_flip_horizontal_in = 2130968580;
		public static final int gf_flip_horizontal_out = 2130968581;
		public static final int slide_in_bottom = 2130968592;
		public static final int slide_out_bottom = 2130968595;
	}

	public static final class attr {
		public static final int gravity = 2130772034;
		public static final int pickerview_dividerColor = 2130772038;
		public static final int textColorCenter = 2130772037;
		public static final int textColorOut = 2130772036;
		public static final int textSize = 2130772035;
	}

	public static final class bool {
		public static final int pickerview_customTextSize = 2131361798;
	}

	public static final class color {
		public static final int bgColor_overlay = 2131427336;
		public static final int bg_folder_bar = 2131427342;
		public static final int bg_gray = 2131427343;
		public static final int bg_lightgray = 2131427344;
		public static final int bg_title = 2131427345;
		public static final int bg_title_right = 2131427346;
		public static final int folder_bar_text = 2131427397;
		public static final int pickerview_bg_topbar = 2131427444;
		public static final int pickerview_timebtn_nor = 2131427445;
		public static final int pickerview_timebtn_pre = 2131427446;
		public static final int pickerview_topbar_title = 2131427447;
		public static final int pickerview_wheelview_textcolor_center = 2131427448;
		public static final int pickerview_wheelview_textcolor_divider = 2131427449;
		public static final int pickerview_wheelview_textcolor_out = 2131427450;
		public static final int transparent = 2131427507;
		public static final int white = 2131427521;
	}

	public static final class dimen {
		public static final int checkmark_area = 2131099656;
		public static final int fab_icon_size = 2131099671;
		public static final int fab_shadow_offset = 2131099672;
		public static final int fab_shadow_radius = 2131099673;
		public static final int fab_size_normal = 2131099674;
		public static final int fab_stroke_width = 2131099675;
		public static final int gf_title_bar_height = 2131099676;
		public static final int height_top_bar = 2131099677;
		public static final int pickerview_textsize = 2131099679;
		public static final int pickerview_topbar_btn_textsize = 2131099680;
		public static final int pickerview_topbar_height = 2131099681;
		public static final int pickerview_topbar_paddingleft = 2131099682;
		public static final int pickerview_topbar_paddingright = 2131099683;
		public static final int pickerview_topbar_title_textsize = 2131099684;
	}

	public static final class drawable {
		public static final int bg_corners_btn_ok = 2130837530;
		public static final int btn_text_color = 2130837642;
		public static final int ic_download_misc_file_type = 2130837735;
		public static final int ic_folder_check = 2130837736;
		public static final int ic_gf_back = 2130837737;
		public static final int ic_gf_clear = 2130837738;
		public static final int ic_gf_default_photo = 2130837739;
		public static final int ic_gf_done = 2130837740;
		public static final int ic_gf_triangle_arrow = 2130837741;
		public static final int ic_menu_desk_clock = 2130837743;
		public static final int nav_back_ico = 2130837977;
		public static final int photo_all = 2130837993;
		public static final int photo_check_no = 2130837994;
		public static final int photo_check_yes = 2130837995;
		public static final int popup_down = 2130838002;
		public static final int popup_middle = 2130838003;
		public static final int popup_side_l = 2130838005;
		public static final int popup_side_r = 2130838006;
		public static final int selecter_fanhui = 2130838068;
		public static final int selector_pickerview_btn = 2130838076;
	}

	public static final class id {
		public static final int adapter_item_tag_key = 2131492864;
		public static final int appIcon = 2131493541;
		public static final int btnCancel = 2131493250;
		public static final int btnSubmit = 2131493319;
		public static final int btn_clear = 2131493282;
		public static final int button_copy = 2131493236;
		public static final int button_delete = 2131492954;
		public static final int button_forward = 2131493240;
		public static final int center = 2131492892;
		public static final int content_container = 2131493486;
		public static final int date_ordered_list = 2131493251;
		public static final int day = 2131493527;
		public static final int description = 2131493543;
		public static final int deselect_all = 2131493256;
		public static final int download_checkbox = 2131493257;
		public static final int download_icon = 2131493258;
		public static final int download_menu_sort_by_date = 2131493593;
		public static final int download_menu_sort_by_size = 2131493592;
		public static final int download_progress = 2131493260;
		public static final int download_title = 2131493259;
		public static final int empty = 2131493253;
		public static final int fl_gridview = 2131493286;
		public static final int folder_bar = 2131493284;
		public static final int gv_photo_list = 2131493287;
		public static final int hour = 2131493528;
		public static final int ib_back = 2131493281;
		public static final int iv_check = 2131493301;
		public static final int iv_cover = 2131493296;
		public static final int iv_folder_arrow = 2131493290;
		public static final int iv_folder_check = 2131493299;
		public static final int iv_photo = 2131493201;
		public static final int iv_thumb = 2131493300;
		public static final int last_modified_date = 2131493261;
		public static final int left = 2131492893;
		public static final int ll_folder_panel = 2131493294;
		public static final int ll_title = 2131493289;
		public static final int lv_folder_list = 2131493295;
		public static final int min = 2131493529;
		public static final int month = 2131493526;
		public static final int outmost_container = 2131493485;
		public static final int paused_text = 2131493544;
		public static final int popdown = 2131493239;
		public static final int popinfo = 2131493237;
		public static final int progress_bar = 2131492947;
		public static final int progress_text = 2131493542;
		public static final int right = 2131492894;
		public static final int rl_pic_count = 2131493283;
		public static final int selection_delete = 2131493255;
		public static final int selection_menu = 2131493254;
		public static final int size_ordered_list = 2131493252;
		public static final int size_text = 2131493263;
		public static final int status_text = 2131493262;
		public static final int timepicker = 2131493524;
		public static final int title = 2131493110;
		public static final int title_bar = 2131493133;
		public static final int tvTitle = 2131493318;
		public static final int tv_allpic_count = 2131493285;
		public static final int tv_choose_count = 2131493293;
		public static final int tv_empty_view = 2131493288;
		public static final int tv_folder_name = 2131493297;
		public static final int tv_photo_count = 2131493298;
		public static final int tv_sub_title = 2131493292;
		public static final int tv_title = 2131493291;
		public static final int year = 2131493525;
	}

	public static final class integer {
		public static final int animation_default_duration = 2131558403;
	}

	public static final class layout {
		public static final int adapter_photo_list_item = 2130903124;
		public static final int download_list = 2130903143;
		public static final int download_list_item = 2130903144;
		public static final int gf_activity_photo_select = 2130903155;
		public static final int gf_adapter_folder_list_item = 2130903156;
		public static final int gf_adapter_photo_list_item = 2130903157;
		public static final int include_pickerview_topbar = 2130903167;
		public static final int layout_basepickerview = 2130903212;
		public static final int list_group_header = 2130903213;
		public static final int pickerview_time = 2130903224;
		public static final int share_dialog = 2130903234;
		public static final int status_bar_ongoing_event_progress_bar = 2130903236;
	}

	public static final class menu {
		public static final int download_ui_menu = 2131623936;
	}

	public static final class string {
		public static final int all_photo = 2131230803;
		public static final int all_pic_count = 2131230804;
		public static final int brance = 2131230822;
		public static final int button_cancel_download = 2131230720;
		public static final int button_queue_for_wifi = 2131230721;
		public static final int button_start_now = 2131230722;
		public static final int cancel_running_download = 2131230723;
		public static final int crop_fail = 2131230851;
		public static final int crop_suc = 2131230852;
		public static final int delete_download = 2131230724;
		public static final int deselect_all = 2131230725;
		public static final int dialog_cannot_resume = 2131230726;
		public static final int dialog_failed_body = 2131230727;
		public static final int dialog_file_already_exists = 2131230728;
		public static final int dialog_file_missing_body = 2131230729;
		public static final int dialog_insufficient_space_on_cache = 2131230730;
		public static final int dialog_insufficient_space_on_external = 2131230731;
		public static final int dialog_media_not_found = 2131230732;
		public static final int dialog_paused_body = 2131230733;
		public static final int dialog_queued_body = 2131230734;
		public static final int dialog_running_body = 2131230735;
		public static final int dialog_title_not_available = 2131230736;
		public static final int dialog_title_queued_body = 2131230737;
		public static final int download_error = 2131230738;
		public static final int download_menu_sort_by_date = 2131230739;
		public static final int download_menu_sort_by_size = 2131230740;
		public static final int download_no_application_title = 2131230741;
		public static final int download_paused = 2131230742;
		public static final int download_queued = 2131230743;
		public static final int download_running = 2131230744;
		public static final int download_success = 2131230745;
		public static final int download_title = 2131230746;
		public static final int download_unknown_title = 2131230747;
		public static final int edit_letoff_photo_format = 2131230866;
		public static final int empty_sdcard = 2131230869;
		public static final int folder_photo_size = 2131230877;
		public static final int gallery = 2131230886;
		public static final int keep_queued_download = 2131230748;
		public static final int maxsize_zero_tip = 2131230930;
		public static final int missing_title = 2131230749;
		public static final int no_downloads = 2131230750;
		public static final int no_photo = 2131230955;
		public static final int notification_download_complete = 2131230751;
		public static final int notification_download_failed = 2131230752;
		public static final int notification_filename_extras = 2131230753;
		public static final int notification_filename_separator = 2131230754;
		public static final int notification_need_wifi_for_size = 2131230755;
		public static final int open_gallery_fail = 2131230965;
		public static final int pause_download = 2131230756;
		public static final int permdesc_accessAllDownloads = 2131230757;
		public static final int permdesc_downloadCacheNonPurgeable = 2131230758;
		public static final int permdesc_downloadCompletedIntent = 2131230759;
		public static final int permdesc_downloadManager = 2131230760;
		public static final int permdesc_downloadManagerAdvanced = 2131230761;
		public static final int permissions_denied_tips = 2131230983;
		public static final int permissions_denied_tips_new = 2131230984;
		public static final int permissions_tips_gallery = 2131230985;
		public static final int permlab_accessAllDownloads = 2131230762;
		public static final int permlab_downloadCacheNonPurgeable = 2131230763;
		public static final int permlab_downloadCompletedIntent = 2131230764;
		public static final int permlab_downloadManager = 2131230765;
		public static final int permlab_downloadManagerAdvanced = 2131230766;
		public static final int photo_crop = 2131230987;
		public static final int photo_edit = 2131230988;
		public static final int photo_list_empty = 2131230989;
		public static final int pickerview_cancel = 2131230991;
		public static final int pickerview_day = 2131230992;
		public static final int pickerview_hours = 2131230993;
		public static final int pickerview_minutes = 2131230994;
		public static final int pickerview_month = 2131230995;
		public static final int pickerview_seconds = 2131230996;
		public static final int pickerview_submit = 2131230997;
		public static final int pickerview_year = 2131230998;
		public static final int please_reopen_gf = 2131230999;
		public static final int preview = 2131231004;
		public static final int remove_download = 2131230767;
		public static final int resume_download = 2131230768;
		public static final int retry_download = 2131230769;
		public static final int saving = 2131231040;
		public static final int select_max_tips = 2131231047;
		public static final int selected = 2131231049;
		public static final int take_photo_fail = 2131231071;
		public static final int waiting = 2131231221;
		public static final int wifi_recommended_body = 2131230770;
		public static final int wifi_recommended_title = 2131230771;
		public static final int wifi_required_body = 2131230772;
		public static final int wifi_required_title = 2131230773;
	}

	public static final class style {
		public static final int PopWindows = 2131165195;
		public static final int Theme_Translucent = 2131165198;
		public static final int Translucent_NoTitle = 2131165199;
	}

	public static final class styleable {
		public static final int[] wheelview = {2130772034, 2130772035, 2130772036, 2130772037, 2130772038};
		public static final int wheelview_gravity = 0;
		public static final int wheelview_textSize = 1;
		public static final int wheelview_textColorOut = 2;
		public static final int wheelview_textColorCenter = 3;
		public static final int wheelview_pickerview_dividerColor = 4;
	}
}
