package com.mibetro.midrive.app;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int bottom_drawer_enter_interpolator = 2130771981;
        public static int bottom_drawer_exit_interpolator = 2130771982;
        public static int bottom_drawer_fragment_enter = 2130771983;
        public static int bottom_drawer_fragment_exit = 2130771984;
        public static int photo_browser_in = 2130772011;
        public static int photo_browser_out = 2130772012;
        public static int pop_enter_anim = 2130772013;
        public static int publish_in_top = 2130772014;
        public static int publish_out_top = 2130772015;
        public static int splash_in = 2130772022;
        public static int splash_out = 2130772023;
    }

    public static final class animator {
        private animator() {}

        public static int refresh = 2130837530;
    }

    public static final class array {
        private array() {}

        public static int limited_device_channel_list = 2130903143;
        public static int setting_list = 2130903208;
        public static int unsupport_features = 2130903237;
        public static int user_center_list = 2130903238;
        public static int user_info_list = 2130903239;
    }

    public static final class attr {
        private attr() {}

        public static int all_round = 2130968622;
        public static int az_barBottomPadding = 2130968646;
        public static int az_barLeftPadding = 2130968647;
        public static int az_barRightPadding = 2130968648;
        public static int az_barTopPadding = 2130968649;
        public static int az_barWidth = 2130968650;
        public static int az_contentPadding = 2130968651;
        public static int az_hintCircleColor = 2130968652;
        public static int az_hintCircleRadius = 2130968653;
        public static int az_hintCornersRadius = 2130968654;
        public static int az_hintTextColor = 2130968655;
        public static int az_hintTextSize = 2130968656;
        public static int az_selectTextColor = 2130968657;
        public static int az_selectTextSize = 2130968658;
        public static int az_select_mode = 2130968659;
        public static int az_textColor = 2130968660;
        public static int az_textSize = 2130968661;
        public static int bottomEdgeSwipeOffset = 2130968720;
        public static int chart_title = 2130968766;
        public static int clickToClose = 2130968805;
        public static int cornerRadius = 2130968892;
        public static int current_progress = 2130968932;
        public static int descriptionText = 2130968980;
        public static int drag_edge = 2130968997;
        public static int iconSrc = 2130969145;
        public static int in2_rect_width = 2130969153;
        public static int in_rect_width = 2130969154;
        public static int indicatorSize = 2130969161;
        public static int indicatorSpacing = 2130969162;
        public static int isSquare = 2130969168;
        public static int leftEdgeSwipeOffset = 2130969302;
        public static int line_hight = 2130969309;
        public static int line_width = 2130969310;
        public static int m_activeColor = 2130969349;
        public static int m_activeRadius = 2130969350;
        public static int m_activeType = 2130969351;
        public static int m_centered = 2130969352;
        public static int m_circleSeparation = 2130969353;
        public static int m_fadeOut = 2130969354;
        public static int m_inactiveColor = 2130969355;
        public static int m_inactiveType = 2130969356;
        public static int m_radius = 2130969357;
        public static int max_progress = 2130969531;
        public static int move_max = 2130969581;
        public static int out_rect_width = 2130969606;
        public static int progressColor = 2130969657;
        public static int progress_unit = 2130969658;
        public static int radius = 2130969672;
        public static int radius_w = 2130969673;
        public static int rightEdgeSwipeOffset = 2130969687;
        public static int round_end_bottom = 2130969705;
        public static int round_end_top = 2130969706;
        public static int round_start_bottom = 2130969708;
        public static int round_start_top = 2130969709;
        public static int secondaryProgressColor = 2130969748;
        public static int selectedColor = 2130969754;
        public static int setting_arr = 2130969761;
        public static int setting_item_view = 2130969762;
        public static int setting_round = 2130969763;
        public static int setting_type = 2130969764;
        public static int showText = 2130969780;
        public static int show_mode = 2130969784;
        public static int sidebuffer = 2130969787;
        public static int storkWidth = 2130969912;
        public static int textColor = 2130969987;
        public static int textSize = 2130969994;
        public static int titleText = 2130970030;
        public static int topEdgeSwipeOffset = 2130970043;
        public static int unselectedColor = 2130970066;
        public static int wheel_atmospheric = 2130970103;
        public static int wheel_curtain = 2130970104;
        public static int wheel_curtain_color = 2130970105;
        public static int wheel_curved = 2130970106;
        public static int wheel_cyclic = 2130970107;
        public static int wheel_data = 2130970108;
        public static int wheel_font_path = 2130970109;
        public static int wheel_indicator = 2130970110;
        public static int wheel_indicator_color = 2130970111;
        public static int wheel_indicator_size = 2130970112;
        public static int wheel_item_align = 2130970113;
        public static int wheel_item_space = 2130970114;
        public static int wheel_item_text_color = 2130970115;
        public static int wheel_item_text_size = 2130970116;
        public static int wheel_maximum_width_text = 2130970117;
        public static int wheel_maximum_width_text_position = 2130970118;
        public static int wheel_same_width = 2130970119;
        public static int wheel_selected_item_position = 2130970120;
        public static int wheel_selected_item_text_color = 2130970121;
        public static int wheel_visible_item_count = 2130970122;
    }

    public static final class color {
        private color() {}

        public static int auxiliary_adorn_13c2c2 = 2131099699;
        public static int auxiliary_adorn_30374a = 2131099700;
        public static int auxiliary_adorn_59b6ff = 2131099701;
        public static int auxiliary_adorn_a570ff = 2131099702;
        public static int auxiliary_adorn_ff793A = 2131099703;
        public static int auxiliary_adorn_ff9765 = 2131099704;
        public static int auxiliary_adorn_ffc852 = 2131099705;
        public static int auxiliary_neutral_black_30 = 2131099706;
        public static int auxiliary_neutral_black_80 = 2131099707;
        public static int auxiliary_neutral_eee = 2131099708;
        public static int auxiliary_neutral_f7f7f7 = 2131099710;
        public static int auxiliary_neutral_fff = 2131099712;
        public static int auxiliary_remind_green = 2131099713;
        public static int auxiliary_remind_red = 2131099714;
        public static int bg_color_f7f7f7 = 2131099720;
        public static int bg_e5e5e5 = 2131099721;
        public static int bg_f2f2f2 = 2131099722;
        public static int bg_f7f7f7 = 2131099723;
        public static int bg_my_zone_location = 2131099724;
        public static int bg_setting_card_normal = 2131099725;
        public static int bg_setting_card_press = 2131099726;
        public static int black = 2131099727;
        public static int black_30 = 2131099734;
        public static int black_40 = 2131099736;
        public static int black_50 = 2131099738;
        public static int black_60 = 2131099740;
        public static int black_70 = 2131099743;
        public static int black_80 = 2131099746;
        public static int black_90 = 2131099749;
        public static int btn_feed_comment_send = 2131099761;
        public static int btn_login_text_select = 2131099762;
        public static int btn_rs_color = 2131099764;
        public static int card_shadow_color = 2131099772;
        public static int colorAccent = 2131099782;
        public static int colorButtonNormal = 2131099787;
        public static int colorControlActivated = 2131099788;
        public static int colorControlHighlight = 2131099789;
        public static int colorControlNormal = 2131099790;
        public static int colorPrimary = 2131099791;
        public static int colorPrimaryDark = 2131099792;
        public static int color_12C6CE = 2131099793;
        public static int color_1aff4657 = 2131099794;
        public static int color_accent_80 = 2131099797;
        public static int color_eeeeeee = 2131099798;
        public static int color_fefefe = 2131099800;
        public static int color_ff4657 = 2131099801;
        public static int color_ff864f = 2131099803;
        public static int common_divider_color = 2131099817;
        public static int divide = 2131099926;
        public static int fast_select_text = 2131099929;
        public static int feed_action_red = 2131099930;
        public static int feed_name_text = 2131099931;
        public static int grey_ddd = 2131099935;
        public static int home_notify_delete_normal = 2131099939;
        public static int home_notify_delete_press = 2131099940;
        public static int home_title_background = 2131099941;
        public static int main_tab_text_color = 2131099956;
        public static int my_zone = 2131100052;
        public static int my_zone_list_bg = 2131100053;
        public static int notify_setting_switch_color = 2131100057;
        public static int park_monitor_video_default = 2131100058;
        public static int park_monitor_video_detail = 2131100059;
        public static int red = 2131100095;
        public static int selector_main_tab = 2131100107;
        public static int shotcutItemBackgroundColor = 2131100108;
        public static int tab_text_color = 2131100129;
        public static int textColorHint = 2131100133;
        public static int textColorPrimary = 2131100134;
        public static int textColorSecondary = 2131100135;
        public static int textColorSecondary_70 = 2131100136;
        public static int textColorTertiary = 2131100137;
        public static int text_color_222 = 2131100138;
        public static int text_color_4c4c4c = 2131100139;
        public static int text_color_7f = 2131100140;
        public static int transparent = 2131100157;
        public static int trip_calendar_continuous_selection = 2131100158;
        public static int trip_calendar_today_background = 2131100159;
        public static int white = 2131100165;
        public static int white_20 = 2131100170;
        public static int white_45 = 2131100175;
        public static int white_60 = 2131100177;
        public static int white_80 = 2131100182;
        public static int white_my_zone_publishdialog = 2131100186;
        public static int windowBackgroundColor = 2131100187;
        public static int wz_time = 2131100188;
    }

    public static final class dimen {
        private dimen() {}

        public static int WheelIndicatorSize = 2131165184;
        public static int WheelItemSpace = 2131165185;
        public static int WheelItemTextSize = 2131165186;
        public static int WheelMargins = 2131165187;
        public static int big_pad = 2131165289;
        public static int card_radius = 2131165293;
        public static int card_shadow_dx = 2131165294;
        public static int card_shadow_dy = 2131165295;
        public static int card_shadow_radius = 2131165296;
        public static int common_card_divider_size = 2131165317;
        public static int common_divider_height = 2131165318;
        public static int common_divider_width = 2131165319;
        public static int common_set_divider_size = 2131165320;
        public static int common_shadow_width = 2131165321;
        public static int main_tab_height = 2131165455;
        public static int media_local_video_margin_top = 2131165506;
        public static int media_location_height = 2131165507;
        public static int middle_pad = 2131165508;
        public static int small_pad = 2131165720;
        public static int title_bar_height = 2131165748;
    }

    public static final class drawable {
        private drawable() {}

        public static int ad = 2131230928;
        public static int ae = 2131230929;
        public static int af = 2131230930;
        public static int ag = 2131230931;
        public static int ai = 2131230932;
        public static int al = 2131230933;
        public static int am = 2131230934;
        public static int ao = 2131230935;
        public static int app_verify_help_dot = 2131230955;
        public static int aq = 2131230956;
        public static int ar = 2131230957;
        public static int arab = 2131230958;
        public static int as = 2131230959;
        public static int at = 2131230960;
        public static int au = 2131230961;
        public static int aw = 2131230964;
        public static int ax = 2131230965;
        public static int az = 2131230966;
        public static int ba = 2131230967;
        public static int bb = 2131230980;
        public static int bd = 2131230981;
        public static int be = 2131230982;
        public static int bf = 2131230983;
        public static int bg = 2131230984;
        public static int bg_12c6ce_radius_15dp = 2131230985;
        public static int bg_12c6ce_radius_24dp = 2131230986;
        public static int bg_191919_radius_16_top = 2131230987;
        public static int bg_444e5a_radius_8dp = 2131230988;
        public static int bg_4d000000_radius_15dp = 2131230989;
        public static int bg_99000000_radius_15dp = 2131230990;
        public static int bg_ad_gray = 2131230991;
        public static int bg_black_80_radius8 = 2131230992;
        public static int bg_bottom_radius_12dp_fff = 2131230994;
        public static int bg_calendar_selected = 2131230996;
        public static int bg_calendar_today = 2131230997;
        public static int bg_change_clarity_checked = 2131230998;
        public static int bg_change_clarity_normal = 2131230999;
        public static int bg_cloud_gallery_labe = 2131231004;
        public static int bg_cloud_gallery_progress = 2131231005;
        public static int bg_cloud_gallery_progress_photo = 2131231006;
        public static int bg_cloud_gallery_progress_photo_left = 2131231007;
        public static int bg_cloud_gallery_progress_photo_right = 2131231008;
        public static int bg_cloud_gallery_progress_video_left = 2131231009;
        public static int bg_cloud_gallery_recycler_tip = 2131231010;
        public static int bg_cloud_gallery_view_photo = 2131231011;
        public static int bg_color_accent_alph10_radius_20dp = 2131231013;
        public static int bg_common_white = 2131231018;
        public static int bg_dascam_enent_toast = 2131231019;
        public static int bg_default_gallery_video_thumb = 2131231023;
        public static int bg_e5e5e5_radius_14dp = 2131231033;
        public static int bg_e7f9fa_radius_20dp = 2131231034;
        public static int bg_edit_text = 2131231036;
        public static int bg_edit_zone_send_comment = 2131231037;
        public static int bg_f5f5f5_radius_18dp = 2131231038;
        public static int bg_f7f7f7_radius_20dp = 2131231039;
        public static int bg_f7f7f7_radius_8dp = 2131231040;
        public static int bg_feed_detail_label = 2131231044;
        public static int bg_feed_iv_count = 2131231045;
        public static int bg_feed_label = 2131231046;
        public static int bg_feed_reply_edit_dialog = 2131231047;
        public static int bg_feed_white_image = 2131231048;
        public static int bg_ff631b_radius_4dp = 2131231050;
        public static int bg_fff7ef_radius_20dp = 2131231051;
        public static int bg_fff_radius_8dp = 2131231052;
        public static int bg_gradient = 2131231053;
        public static int bg_gradient_divide = 2131231054;
        public static int bg_gradient_share = 2131231055;
        public static int bg_gradient_white = 2131231056;
        public static int bg_home_notify_delete = 2131231064;
        public static int bg_hot_topic_banner = 2131231065;
        public static int bg_hot_topic_label = 2131231066;
        public static int bg_hot_topic_label_normal = 2131231067;
        public static int bg_hot_topic_label_select = 2131231068;
        public static int bg_item_master_logo = 2131231071;
        public static int bg_item_master_logo_normal = 2131231072;
        public static int bg_item_master_logo_select = 2131231073;
        public static int bg_item_my_zone = 2131231074;
        public static int bg_label_gray = 2131231075;
        public static int bg_label_lightseagreen = 2131231076;
        public static int bg_light_green_selector = 2131231077;
        public static int bg_light_red_selector = 2131231078;
        public static int bg_light_white_selector = 2131231079;
        public static int bg_lightseagreen_stoke_normal = 2131231083;
        public static int bg_lightseagreen_stoke_press = 2131231084;
        public static int bg_local_album_speed = 2131231086;
        public static int bg_main_bottom_drawer = 2131231087;
        public static int bg_map_radio_button_selector = 2131231089;
        public static int bg_map_radius_white = 2131231090;
        public static int bg_medal_share = 2131231091;
        public static int bg_message_red = 2131231092;
        public static int bg_my_zone_send_comment = 2131231094;
        public static int bg_notification_dialog = 2131231095;
        public static int bg_notify_detail = 2131231096;
        public static int bg_personal_level = 2131231097;
        public static int bg_personal_medal_wall = 2131231098;
        public static int bg_plugin_grid_selector_normal = 2131231102;
        public static int bg_plugin_grid_selector_press = 2131231103;
        public static int bg_plugin_selector_normal = 2131231104;
        public static int bg_plugin_selector_press = 2131231105;
        public static int bg_pugin_item = 2131231106;
        public static int bg_radius4_ff864f_w3 = 2131231107;
        public static int bg_radius_10_gradient_start_f2ece1_end_f6e2bd = 2131231108;
        public static int bg_radius_12dp_white = 2131231109;
        public static int bg_radius_15dp_white = 2131231110;
        public static int bg_radius_17_gradient_start_ffb16c_end_ff631b = 2131231111;
        public static int bg_radius_20dp_white = 2131231112;
        public static int bg_radius_22 = 2131231113;
        public static int bg_radius_22dp_fff = 2131231114;
        public static int bg_radius_24dp_10b1b9_press = 2131231115;
        public static int bg_radius_24dp_12c6ce_normal = 2131231116;
        public static int bg_radius_24dp_99dee1_disable = 2131231117;
        public static int bg_radius_24dp_d93b4a_press = 2131231118;
        public static int bg_radius_24dp_ececec_press = 2131231119;
        public static int bg_radius_24dp_f5f5f5_normal = 2131231120;
        public static int bg_radius_24dp_f9f9f9_disable = 2131231121;
        public static int bg_radius_24dp_fc848f_disable = 2131231122;
        public static int bg_radius_24dp_ff4657_normal = 2131231123;
        public static int bg_radius_8dp_color_f9f9f9 = 2131231124;
        public static int bg_retry = 2131231131;
        public static int bg_search = 2131231135;
        public static int bg_shotcut_item = 2131231141;
        public static int bg_solid_white_stroke_12c6ce = 2131231142;
        public static int bg_solid_white_stroke_ff631b_radius_16 = 2131231143;
        public static int bg_step_bar = 2131231144;
        public static int bg_step_bar_thum = 2131231145;
        public static int bg_stroke_cc000_radius_16dp = 2131231146;
        public static int bg_toast_community = 2131231154;
        public static int bg_top_corners = 2131231155;
        public static int bg_trip_delay_upload_gradient = 2131231158;
        public static int bg_trip_filter_chip = 2131231159;
        public static int bg_trip_filter_date = 2131231160;
        public static int bg_user_right_center_data_detail = 2131231161;
        public static int bg_video_quality_selector = 2131231163;
        public static int bg_views_my_zone = 2131231165;
        public static int bg_white_radius = 2131231170;
        public static int bg_white_radius_22dp_top = 2131231171;
        public static int bg_white_round16_top = 2131231178;
        public static int bg_white_round8_storek1_e5e5e5 = 2131231179;
        public static int bg_white_round_disable = 2131231180;
        public static int bg_white_round_normal = 2131231181;
        public static int bg_white_round_press = 2131231182;
        public static int bg_white_topleft_topright_10dp = 2131231183;
        public static int bg_white_topleft_topright_22dp = 2131231184;
        public static int bh = 2131231185;
        public static int bi = 2131231186;
        public static int bj = 2131231187;
        public static int bl = 2131231188;
        public static int bm = 2131231190;
        public static int bn = 2131231191;
        public static int bo = 2131231192;
        public static int bq = 2131231193;
        public static int br = 2131231194;
        public static int bs = 2131231195;
        public static int bt = 2131231196;
        public static int btn_dialog_publish = 2131231203;
        public static int btn_home_stream_notify_delete = 2131231207;
        public static int btn_lightseagreen_stroke = 2131231209;
        public static int btn_plugin_grid_selector = 2131231211;
        public static int btn_plugin_selector = 2131231212;
        public static int btn_video_snap_shot_close = 2131231231;
        public static int btn_white = 2131231232;
        public static int bv = 2131231241;
        public static int bw = 2131231242;
        public static int by = 2131231243;
        public static int bz = 2131231244;
        public static int ca = 2131231245;
        public static int card_purple_bg = 2131231246;
        public static int card_white_bg = 2131231247;
        public static int cc = 2131231248;
        public static int cd = 2131231249;
        public static int cefta = 2131231250;
        public static int cf = 2131231251;
        public static int cg = 2131231252;
        public static int ch = 2131231253;
        public static int checkbox_selecter = 2131231255;
        public static int checkbox_selecter_small = 2131231256;
        public static int ci = 2131231257;
        public static int ck = 2131231259;
        public static int cl = 2131231260;
        public static int cm = 2131231261;
        public static int cn = 2131231262;
        public static int co = 2131231263;
        public static int commuinty_indicator = 2131231307;
        public static int cp = 2131231309;
        public static int cr = 2131231310;
        public static int cu = 2131231311;
        public static int cv = 2131231312;
        public static int cw = 2131231314;
        public static int cx = 2131231315;
        public static int cy = 2131231316;
        public static int cz = 2131231317;
        public static int de = 2131231652;
        public static int default_video_img = 2131231653;
        public static int dg = 2131231659;
        public static int dj = 2131231670;
        public static int dk = 2131231671;
        public static int dm = 2131231672;
        public static int dmnj = 2131231673;
        public static int dz = 2131231690;
        public static int eac = 2131231691;
        public static int ec = 2131231692;
        public static int edit_cursor = 2131231693;
        public static int ee = 2131231694;
        public static int eg = 2131231695;
        public static int eh = 2131231696;
        public static int er = 2131231698;
        public static int es = 2131231699;
        public static int es_ct = 2131231700;
        public static int es_ga = 2131231701;
        public static int es_pv = 2131231702;
        public static int et = 2131231703;
        public static int eu = 2131231704;
        public static int feed_download_progress = 2131231705;
        public static int feed_report_checkbox_selecter = 2131231706;
        public static int feed_video_progress = 2131231707;
        public static int fi = 2131231708;
        public static int fj = 2131231709;
        public static int fk = 2131231710;
        public static int fm = 2131231711;
        public static int fo = 2131231712;
        public static int fr = 2131231713;
        public static int ga = 2131231718;
        public static int gb = 2131231719;
        public static int gb_eng = 2131231720;
        public static int gb_nir = 2131231721;
        public static int gb_sct = 2131231722;
        public static int gb_wls = 2131231723;
        public static int gd = 2131231724;
        public static int ge = 2131231725;
        public static int gf = 2131231726;
        public static int gg = 2131231727;
        public static int gh = 2131231728;
        public static int gi = 2131231729;
        public static int gl = 2131231730;
        public static int gm = 2131231731;
        public static int gn = 2131231732;
        public static int gp = 2131231735;
        public static int gq = 2131231736;
        public static int gr = 2131231737;
        public static int gs = 2131231741;
        public static int gt = 2131231742;
        public static int gu = 2131231743;
        public static int gw = 2131231744;
        public static int gy = 2131231745;
        public static int hk = 2131231746;
        public static int hm = 2131231747;
        public static int hn = 2131231748;
        public static int hr = 2131231749;
        public static int ht = 2131231750;
        public static int hu = 2131231751;
        public static int ic = 2131231752;
        public static int ic_5d6afe_dot = 2131231753;
        public static int ic_account_manager_facebook_bind = 2131231754;
        public static int ic_account_manager_google_bind = 2131231755;
        public static int ic_commom_delete = 2131231764;
        public static int ic_customer_service = 2131231767;
        public static int ic_delete_feed_action = 2131231776;
        public static int ic_device_add = 2131231777;
        public static int ic_fe9500_dot = 2131231782;
        public static int ic_feed_publish = 2131231783;
        public static int ic_feed_reply_delete = 2131231784;
        public static int ic_filter_device_arrow_down = 2131231785;
        public static int ic_gallery_publish_small = 2131231786;
        public static int ic_grey_dot = 2131231787;
        public static int ic_help = 2131231788;
        public static int ic_home_featured = 2131231797;
        public static int ic_home_zone = 2131231803;
        public static int ic_label_del = 2131231805;
        public static int ic_launcher_background = 2131231806;
        public static int ic_local_export_rs_video = 2131231807;
        public static int ic_local_export_rs_video_normal = 2131231808;
        public static int ic_local_video_rs_btn = 2131231809;
        public static int ic_local_video_wheel_car = 2131231810;
        public static int ic_main_app_care = 2131231811;
        public static int ic_main_user_disable = 2131231812;
        public static int ic_main_user_normal = 2131231813;
        public static int ic_main_user_press = 2131231814;
        public static int ic_media_play = 2131231818;
        public static int ic_msg_list_play = 2131231820;
        public static int ic_msg_list_play_alph_30 = 2131231821;
        public static int ic_my_score_arrow = 2131231826;
        public static int ic_my_zone_cancel = 2131231827;
        public static int ic_my_zone_forward = 2131231828;
        public static int ic_my_zone_like = 2131231829;
        public static int ic_my_zone_photo = 2131231830;
        public static int ic_my_zone_video = 2131231831;
        public static int ic_nav_usercenter = 2131231863;
        public static int ic_permission_ble = 2131231865;
        public static int ic_permission_location = 2131231866;
        public static int ic_permission_notify = 2131231867;
        public static int ic_publish_open_helper = 2131231871;
        public static int ic_publish_wb = 2131231872;
        public static int ic_publish_wx = 2131231873;
        public static int ic_publish_wx_time_line = 2131231874;
        public static int ic_quick_login_facebook = 2131231875;
        public static int ic_quick_login_google = 2131231876;
        public static int ic_rs_btn = 2131231883;
        public static int ic_rs_btn_normal = 2131231884;
        public static int ic_scan = 2131231885;
        public static int ic_search = 2131231888;
        public static int ic_step_bar_dot = 2131231899;
        public static int ic_thum = 2131231901;
        public static int ic_travel_ev_pot = 2131231908;
        public static int ic_trip_chip_remove = 2131231909;
        public static int ic_trip_replay = 2131231910;
        public static int ic_trip_step_bar_dot = 2131231911;
        public static int ic_user = 2131231912;
        public static int ic_usercenter_message = 2131231913;
        public static int ic_usercenter_message_new = 2131231914;
        public static int ic_usercenter_my_subscribe = 2131231915;
        public static int ic_zone_player_download = 2131231916;
        public static int id = 2131231918;
        public static int ie = 2131231919;
        public static int il = 2131231920;
        public static int im = 2131231921;
        public static int in = 2131231922;
        public static int indicator_margin_80dp = 2131231923;
        public static int io = 2131231924;
        public static int iq = 2131231925;
        public static int ir = 2131231926;
        public static int is = 2131231927;
        public static int it = 2131231928;
        public static int item_comment_selet = 2131231929;
        public static int je = 2131231934;
        public static int jm = 2131231935;
        public static int jo = 2131231936;
        public static int jp = 2131231937;
        public static int ke = 2131231938;
        public static int kg = 2131231939;
        public static int kh = 2131231940;
        public static int ki = 2131231941;
        public static int km = 2131231942;
        public static int kn = 2131231943;
        public static int kp = 2131231944;
        public static int kr = 2131231945;
        public static int kw = 2131231947;
        public static int ky = 2131231948;
        public static int kz = 2131231949;
        public static int la = 2131231950;
        public static int lb = 2131231951;
        public static int lc = 2131231952;
        public static int li = 2131231953;
        public static int lk = 2131231954;
        public static int loading = 2131231955;
        public static int local_gallery_indicator = 2131231956;
        public static int lr = 2131231957;
        public static int ls = 2131231958;
        public static int lt = 2131231959;
        public static int lu = 2131231960;
        public static int lv = 2131231961;
        public static int ly = 2131231962;
        public static int ma = 2131231963;
        public static int mc = 2131231998;
        public static int md = 2131231999;
        public static int me = 2131232000;
        public static int mf = 2131232002;
        public static int mg = 2131232003;
        public static int mh = 2131232004;
        public static int mk = 2131232061;
        public static int ml = 2131232062;
        public static int mm = 2131232063;
        public static int mn = 2131232064;
        public static int mo = 2131232065;
        public static int mp = 2131232066;
        public static int mq = 2131232067;
        public static int mr = 2131232068;
        public static int ms = 2131232069;
        public static int mt = 2131232070;
        public static int mu = 2131232081;
        public static int mv = 2131232082;
        public static int mw = 2131232083;
        public static int mx = 2131232084;
        public static int my = 2131232085;
        public static int mz = 2131232086;
        public static int na = 2131232087;
        public static int nc = 2131232095;
        public static int ne = 2131232096;
        public static int nf = 2131232097;
        public static int ng = 2131232098;
        public static int ni = 2131232099;
        public static int nl = 2131232100;
        public static int no = 2131232101;
        public static int notify_detail_select = 2131232114;
        public static int np = 2131232116;
        public static int nr = 2131232117;
        public static int nu = 2131232118;
        public static int nz = 2131232120;
        public static int om = 2131232121;
        public static int pa = 2131232122;
        public static int pass_word_visibility = 2131232123;
        public static int pb_change = 2131232124;
        public static int pc = 2131232125;
        public static int pe = 2131232126;
        public static int personal_home_page_indicator = 2131232127;
        public static int pf = 2131232128;
        public static int pg = 2131232129;
        public static int ph = 2131232130;
        public static int pk = 2131232132;
        public static int pl = 2131232133;
        public static int play_enter_full = 2131232134;
        public static int play_exit_full = 2131232135;
        public static int pm = 2131232136;
        public static int pn = 2131232137;
        public static int pr = 2131232138;
        public static int ps = 2131232139;
        public static int pt = 2131232196;
        public static int publish_item_divider = 2131232198;
        public static int pw = 2131232199;
        public static int py = 2131232200;
        public static int qa = 2131232201;
        public static int re = 2131232202;
        public static int ro = 2131232204;
        public static int rs = 2131232206;
        public static int ru = 2131232207;
        public static int rw = 2131232208;
        public static int sa = 2131232209;
        public static int sb = 2131232211;
        public static int sc = 2131232212;
        public static int sc_thumb = 2131232213;
        public static int sc_track = 2131232214;
        public static int scrollbar_notify_detail = 2131232216;
        public static int sd = 2131232217;
        public static int se = 2131232218;
        public static int seek_progress = 2131232219;
        public static int seek_thumb = 2131232220;
        public static int seek_thumb_normal = 2131232221;
        public static int seek_thumb_pressed = 2131232222;
        public static int select_change_clarity = 2131232223;
        public static int selector_main_community = 2131232224;
        public static int selector_main_device = 2131232225;
        public static int selector_main_discovery = 2131232226;
        public static int selector_main_help = 2131232227;
        public static int selector_main_me = 2131232228;
        public static int sg = 2131232229;
        public static int sh = 2131232230;
        public static int sh_hl = 2131232231;
        public static int sh_ta = 2131232232;
        public static int shape_top_layout = 2131232235;
        public static int si = 2131232236;
        public static int sj = 2131232237;
        public static int sk = 2131232238;
        public static int sl = 2131232239;
        public static int sm = 2131232240;
        public static int sn = 2131232241;
        public static int so = 2131232242;
        public static int sr = 2131232243;
        public static int ss = 2131232244;
        public static int st = 2131232245;
        public static int sv = 2131232247;
        public static int sx = 2131232251;
        public static int sy = 2131232252;
        public static int sz = 2131232253;
        public static int tab_indicator = 2131232254;
        public static int tab_line = 2131232255;
        public static int tc = 2131232256;
        public static int td = 2131232257;
        public static int tf = 2131232262;
        public static int tg = 2131232263;
        public static int th = 2131232264;
        public static int tj = 2131232267;
        public static int tk = 2131232268;
        public static int tl = 2131232269;
        public static int tm = 2131232270;
        public static int tn = 2131232271;
        public static int to = 2131232272;
        public static int tr = 2131232289;
        public static int trip_calendar_day_selected = 2131232290;
        public static int trip_calendar_day_today = 2131232291;
        public static int trip_calendar_range_middle = 2131232292;
        public static int tt = 2131232293;
        public static int tv = 2131232294;
        public static int tw = 2131232295;
        public static int tz = 2131232296;
        public static int ua = 2131232297;
        public static int ug = 2131232298;
        public static int um = 2131232299;
        public static int umeng_push_notification_default_large_icon = 2131232300;
        public static int umeng_push_notification_default_small_icon = 2131232301;
        public static int un = 2131232302;
        public static int us = 2131232303;
        public static int uy = 2131232305;
        public static int uz = 2131232306;
        public static int va = 2131232307;
        public static int vc = 2131232308;
        public static int ve = 2131232309;
        public static int vg = 2131232310;
        public static int vi = 2131232311;
        public static int video_trim_select_handler_index = 2131232312;
        public static int video_trim_select_left_handler = 2131232313;
        public static int video_trim_select_right_handler = 2131232314;
        public static int video_trim_speed_item = 2131232315;
        public static int video_trim_speed_item_normal = 2131232316;
        public static int video_trim_speed_item_selected = 2131232317;
        public static int vn = 2131232319;
        public static int vu = 2131232327;
        public static int wf = 2131232329;
        public static int wheel_path_pic_save = 2131232330;
        public static int ws = 2131232331;
        public static int xk = 2131232332;
        public static int xx = 2131232333;
        public static int ye = 2131232334;
        public static int yt = 2131232335;
        public static int za = 2131232336;
        public static int zm = 2131232337;
        public static int zw = 2131232338;
    }

    public static final class font {
        private font() {}

        public static int roboto_black_italic = 0x7f090001;
        public static int roboto_bold = 0x7f090002;
        public static int roboto_medium = 0x7f090003;
        public static int sans_b = 0x7f090005;
        public static int sans_h = 0x7f090006;
    }

    public static final class id {
        private id() {}

        public static int ScrollView = 0x7f0a0010;
        public static int above_padding = 0x7f0a0014;

        public static int feedback_content = 2131362432;

        public static int account = 2131361849;

        public static int action = 2131361850;

        public static int action_buttom = 2131361859;

        public static int action_buttom_text = 2131361860;

        public static int add = 2131361874;

        public static int add_act_title = 2131361875;

        public static int add_act_title_content = 2131361876;

        public static int add_act_title_return = 2131361877;

        public static int add_master_logo = 2131361878;

        public static int add_txt = 2131361879;

        public static int address = 2131361880;

        public static int address_detail = 2131361881;

        public static int address_name = 2131361882;

        public static int agree = 2131361886;

        public static int agreement_and_privacy = 2131361887;

        public static int agreement_and_privacy_checkbox = 2131361888;

        public static int agreement_and_privacy_container = 2131361889;

        public static int app_icon = 2131361931;

        public static int app_msg_container = 2131361932;

        public static int app_msg_num = 2131361933;

        public static int appbar = 2131361934;

        public static int appbarLayout = 2131361935;

        public static int appbar_layout = 2131361936;

        public static int arrow_container = 2131361940;

        public static int arrow_msg = 2131361941;

        public static int azsidebar = 2131361962;

        public static int backView = 2131361964;

        public static int background = 2131361965;

        public static int backup = 2131361967;

        public static int banner = 2131361968;

        public static int banner_container = 2131361969;

        public static int banner_indicator = 2131361971;

        public static int barrier = 2131361973;

        public static int base_content = 2131361974;

        public static int base_content_root = 2131361975;

        public static int below_padding = 2131361981;

        public static int bg_thumb_frame = 2131361983;

        public static int bind = 2131361984;

        public static int bottom = 2131361989;

        public static int bottomBarrier = 2131361990;

        public static int bottomSheet = 2131361991;

        public static int bottomSheetParent = 2131361992;

        public static int bottom_container = 2131361995;

        public static int bottom_content = 2131361996;

        public static int bottom_divide = 2131361997;

        public static int btn = 2131362012;

        public static int btn_cancel = 2131362013;

        public static int btn_commit = 2131362014;

        public static int btn_container = 2131362015;

        public static int btn_divide = 2131362016;

        public static int btn_divide_2 = 2131362017;

        public static int btn_exit = 2131362019;

        public static int btn_left = 2131362020;

        public static int btn_right = 2131362023;

        public static int btn_single = 2131362025;

        public static int calendarDayText = 2131362032;

        public static int camera_preview = 2131362040;

        public static int cancel = 2131362041;

        public static int capture_fragment = 2131362044;

        public static int capture_img = 2131362045;

        public static int car_address = 2131362046;

        public static int cardView = 2131362066;

        public static int card_container = 2131362067;

        public static int center = 2131362068;

        public static int check = 2131362094;

        public static int checkSelect = 2131362095;

        public static int checkbox = 2131362097;

        public static int child_recyclerView = 2131362106;

        public static int civBottomAvatar = 2131362115;

        public static int clAddress = 2131362116;

        public static int clAddressAnimation = 2131362117;

        public static int clAnimation = 2131362118;

        public static int clBottom = 2131362119;

        public static int clCenter = 2131362120;

        public static int clContainer = 2131362121;

        public static int clDelete = 2131362123;

        public static int clDetails = 2131362124;

        public static int clDetailsTop = 2131362125;

        public static int clEmail = 2131362127;

        public static int clHasData = 2131362128;

        public static int clMoblie = 2131362132;

        public static int clOfficialWebsite = 2131362133;

        public static int clShare = 2131362136;

        public static int clShareBottom = 2131362137;

        public static int clStatistices = 2131362138;

        public static int clThirdpartyItem = 2131362139;

        public static int clVersion = 2131362140;

        public static int cl_permission_root = 2131362149;

        public static int clear = 2131362157;

        public static int close = 2131362162;

        public static int cloud_fixed_header = 2131362163;

        public static int clsToolbar = 2131362164;

        public static int comment_list = 2131362183;

        public static int complete = 2131362186;

        public static int complete_button = 2131362187;

        public static int complete_v = 2131362189;

        public static int constraintLayout = 2131362198;

        public static int constraintLayout2 = 2131362199;

        public static int container = 2131362202;

        public static int content = 2131362205;

        public static int contentContainer = 2131362206;

        public static int controller = 2131362210;

        public static int coordinator = 2131362213;

        public static int coordinatorlayout = 2131362215;

        public static int count = 2131362219;

        public static int current_data = 2131362226;

        public static int data_detail = 2131362238;

        public static int data_migration_v = 2131362239;

        public static int data_tip = 2131362240;

        public static int date = 2131362241;

        public static int date_text = 2131362244;

        public static int day = 2131362247;

        public static int default_video = 2131362273;

        public static int del = 2131362275;

        public static int delete = 2131362276;

        public static int delete_iv = 2131362277;

        public static int deny = 2131362280;

        public static int des = 2131362282;

        public static int desc = 2131362283;

        public static int detail = 2131362290;

        public static int device_filter_list = 2131362300;

        public static int divide = 2131362334;

        public static int divide1 = 2131362335;

        public static int divide2 = 2131362336;

        public static int divide_container = 2131362337;

        public static int divider = 2131362338;

        public static int douyin = 2131362341;

        public static int download = 2131362343;

        public static int duration = 2131362355;

        public static int edit = 2131362362;

        public static int edit_cancel = 2131362363;

        public static int edit_clear = 2131362364;

        public static int edit_container = 2131362365;

        public static int edit_search = 2131362368;

        public static int emailListArrowAccount = 2131362372;

        public static int emptyView = 2131362374;

        public static int end = 2131362380;

        public static int end_av = 2131362385;

        public static int end_iv = 2131362387;

        public static int end_iv2 = 2131362388;

        public static int enter = 2131362390;

        public static int error_action = 2131362393;

        public static int error_container = 2131362394;

        public static int error_icon = 2131362395;

        public static int error_msg = 2131362396;

        public static int error_msg_sub = 2131362397;

        public static int error_page = 2131362398;

        public static int expand = 2131362407;

        public static int export = 2131362410;

        public static int exportRsVideo = 2131362411;

        public static int facebook_icon = 2131362419;

        public static int facebook_login_container = 2131362420;

        public static int facebook_tvDetail = 2131362421;

        public static int fb_login_button = 2131362423;

        public static int feed_comment_container = 2131362424;

        public static int feed_comment_num = 2131362425;

        public static int feed_container = 2131362426;

        public static int feed_detail_bottom = 2131362427;

        public static int feed_header_container = 2131362428;

        public static int feed_right_container = 2131362429;

        public static int feed_text = 2131362430;

        public static int feedback_contact = 2131362431;

        public static int file_option_area = 2131362435;

        public static int flArrow = 2131362443;

        public static int fl_container = 2131362445;

        public static int flutter_container = 2131362452;

        public static int fn = 2131362453;

        public static int footer_container = 2131362456;

        public static int footer_iv = 2131362457;

        public static int footer_load_iv = 2131362458;

        public static int footer_load_txt = 2131362459;

        public static int footer_txt = 2131362460;

        public static int foreground_frame = 2131362461;

        public static int forget_password = 2131362463;

        public static int forward = 2131362465;

        public static int fragment = 2131362466;

        public static int google_icon = 2131362489;

        public static int google_login_button = 2131362490;

        public static int google_login_container = 2131362491;

        public static int google_tvDetail = 2131362492;

        public static int groupAddress = 2131362502;

        public static int groupAnimation = 2131362503;

        public static int groupDataAll = 2131362504;

        public static int groupGradient = 2131362507;

        public static int groupPlaceHolder = 2131362510;

        public static int groupSwitch = 2131362513;

        public static int guideline = 2131362529;

        public static int guideline1 = 2131362530;

        public static int guideline2 = 2131362531;

        public static int handler_left = 2131362533;

        public static int handler_right = 2131362534;

        public static int hdr = 2131362538;

        public static int head_container = 2131362539;

        public static int headerIv = 2131362540;

        public static int headerTv = 2131362541;

        public static int header_viewflow = 2131362543;

        public static int header_weather = 2131362544;

        public static int home_page_arrow = 2131362560;

        public static int icon = 2131362571;

        public static int icon_container = 2131362581;

        public static int icon_frame = 2131362583;

        public static int image = 2131362595;

        public static int img = 2131362599;

        public static int imgRecycleView = 2131362600;

        public static int img_avatar = 2131362605;

        public static int img_cover = 2131362607;

        public static int indexDes = 2131362621;

        public static int indicator = 2131362622;

        public static int info = 2131362623;

        public static int info_container = 2131362636;

        public static int item = 2131362648;

        public static int item_line = 2131362649;

        public static int item_top_container = 2131362650;

        public static int iv = 2131362652;

        public static int iv1 = 2131362653;

        public static int iv2 = 2131362654;

        public static int iv3 = 2131362655;

        public static int iv4 = 2131362656;

        public static int iv5 = 2131362657;

        public static int iv6 = 2131362658;

        public static int iv7 = 2131362659;

        public static int iv8 = 2131362660;

        public static int iv9 = 2131362661;

        public static int ivAnimate = 2131362662;

        public static int ivArrow = 2131362663;

        public static int ivAvatar = 2131362664;

        public static int ivAvatarAnimate = 2131362665;

        public static int ivAvgSpeed = 2131362666;

        public static int ivAvgSpeedLogo = 2131362667;

        public static int ivBack = 2131362668;

        public static int ivBg = 2131362669;

        public static int ivCancel = 2131362670;

        public static int ivCheck = 2131362671;

        public static int ivClose = 2131362672;

        public static int ivConnect = 2131362673;

        public static int ivDark = 2131362674;

        public static int ivDateFilter = 2131362675;

        public static int ivDeviceFilter = 2131362678;

        public static int ivDuration = 2131362681;

        public static int ivEdit = 2131362682;

        public static int ivEmpty = 2131362683;

        public static int ivEndAddressLogo = 2131362684;

        public static int ivEndLogo = 2131362685;

        public static int ivEndLogoAnimation = 2131362686;

        public static int ivFilter = 2131362687;

        public static int ivHead = 2131362690;

        public static int ivHidden = 2131362691;

        public static int ivIcon = 2131362692;

        public static int ivLightRay = 2131362697;

        public static int ivLocation = 2131362699;

        public static int ivLogo = 2131362700;

        public static int ivMaxKm = 2131362701;

        public static int ivMedal = 2131362702;

        public static int ivMenu = 2131362703;

        public static int ivMenuBg = 2131362704;

        public static int ivMessage = 2131362705;

        public static int ivNew = 2131362708;

        public static int ivPlaceHolder = 2131362710;

        public static int ivQrCode = 2131362711;

        public static int ivReplay = 2131362713;

        public static int ivReturnBg = 2131362714;

        public static int ivRotate = 2131362718;

        public static int ivSetting = 2131362720;

        public static int ivSmallAvatar = 2131362721;

        public static int ivSmallLogo = 2131362722;

        public static int ivStandard = 2131362723;

        public static int ivStar = 2131362724;

        public static int ivStartAddressLogo = 2131362725;

        public static int ivStartLogo = 2131362726;

        public static int ivStartLogoAnimation = 2131362727;

        public static int ivTimeLogo = 2131362730;

        public static int ivTimeQuantumLogo = 2131362731;

        public static int ivTimes = 2131362732;

        public static int ivTop = 2131362733;

        public static int ivVideo = 2131362734;

        public static int ivVideoSwitch = 2131362735;

        public static int iv_avatar = 2131362740;

        public static int iv_back = 2131362741;

        public static int iv_cancel = 2131362744;

        public static int iv_close_permission_root = 2131362748;

        public static int iv_container = 2131362749;

        public static int iv_control_map_size = 2131362750;

        public static int iv_control_map_style = 2131362751;

        public static int iv_delete = 2131362752;

        public static int iv_device_help = 2131362753;

        public static int iv_hidden = 2131362759;

        public static int iv_item_logo = 2131362760;

        public static int iv_left = 2131362761;

        public static int iv_logo = 2131362762;

        public static int iv_logo_right = 2131362763;

        public static int iv_medal_1 = 2131362764;

        public static int iv_medal_2 = 2131362765;

        public static int iv_medal_3 = 2131362766;

        public static int iv_more = 2131362767;

        public static int iv_msg_mark = 2131362768;

        public static int iv_nav_add_device = 2131362770;

        public static int iv_nav_user_center = 2131362771;

        public static int iv_p = 2131362773;

        public static int iv_personal_level = 2131362776;

        public static int iv_play = 2131362778;

        public static int iv_qrcode = 2131362780;

        public static int iv_read_mark = 2131362781;

        public static int iv_return = 2131362787;

        public static int iv_speed = 2131362793;

        public static int iv_standard = 2131362794;

        public static int iv_start = 2131362795;

        public static int iv_start_animation = 2131362796;

        public static int iv_third_btn = 2131362798;

        public static int iv_thumb = 2131362799;

        public static int iv_time = 2131362800;

        public static int label = 2131362810;

        public static int label_group = 2131362811;

        public static int label_line = 2131362812;

        public static int label_list = 2131362813;

        public static int labels = 2131362815;

        public static int lay_down = 2131362831;

        public static int left = 2131362841;

        public static int left_edge = 2131362845;

        public static int left_mask = 2131362846;

        public static int left_small_banner = 2131362848;

        public static int legend0 = 2131362851;

        public static int legend1 = 2131362852;

        public static int legend2 = 2131362853;

        public static int legend3 = 2131362854;

        public static int legend4 = 2131362855;

        public static int legend5 = 2131362856;

        public static int legend6 = 2131362857;

        public static int legendLayout = 2131362858;

        public static int like = 2131362860;

        public static int line = 2131362861;

        public static int line1 = 2131362862;

        public static int line2 = 2131362863;

        public static int lineBottom = 2131362865;

        public static int lineTop = 2131362869;

        public static int link = 2131362871;

        public static int list = 2131362872;

        public static int listView = 2131362874;

        public static int list_arrow = 2131362875;

        public static int list_fragment = 2131362876;

        public static int list_search = 2131362878;

        public static int llChooseDevice = 2131362881;

        public static int llDuration = 2131362884;

        public static int llEnd = 2131362885;

        public static int llMedal = 2131362887;

        public static int llStart = 2131362889;

        public static int ll_bottom = 2131362891;

        public static int ll_home_page = 2131362893;

        public static int ll_root = 2131362894;

        public static int ll_top = 2131362895;

        public static int ll_top_right = 2131362896;

        public static int loaction_hint = 2131362901;

        public static int load_v = 2131362903;

        public static int location = 2131362908;

        public static int location_container = 2131362909;

        public static int login_button = 2131362918;

        public static int login_by_mi_button = 2131362919;

        public static int login_by_wechat_button = 2131362920;

        public static int logo = 2131362921;

        public static int logoAnchor = 2131362922;

        public static int logoAnchorDetails = 2131362923;

        public static int logo_v = 2131362924;

        public static int main_layout = 2131362930;

        public static int main_tablayout = 2131362931;

        public static int map = 2131362932;

        public static int map_frame = 2131362934;

        public static int mark = 2131362937;

        public static int max_size = 2131362960;

        public static int medal_1 = 2131362961;

        public static int medal_2 = 2131362962;

        public static int medal_3 = 2131362963;

        public static int medal_desc = 2131362964;

        public static int medal_icon = 2131362965;

        public static int medal_name = 2131362966;

        public static int medal_time = 2131362967;

        public static int media_location = 2131362969;

        public static int menu = 2131362970;

        public static int menuContainer = 2131362971;

        public static int menuRecycler = 2131362972;

        public static int menuTitle = 2131362973;

        public static int message = 2131362976;

        public static int mi_icon = 2131362978;

        public static int mi_login_container = 2131362979;

        public static int mi_tvDetail = 2131362980;

        public static int mobile_container = 2131362986;

        public static int moblieListArrowAccount = 2131362987;

        public static int model = 2131362991;

        public static int month = 2131362993;

        public static int monthCalendar = 2131362994;

        public static int monthYearText = 2131362996;

        public static int moreView = 2131363003;

        public static int more_tip = 2131363004;

        public static int name = 2131363034;

        public static int name_container = 2131363035;

        public static int name_sub = 2131363036;

        public static int newer = 2131363049;

        public static int newer_version = 2131363050;

        public static int next = 2131363051;

        public static int notify = 2131363067;

        public static int notify_content = 2131363068;

        public static int notify_date = 2131363069;

        public static int notify_mark = 2131363070;

        public static int notify_title = 2131363071;

        public static int notify_web_setting = 2131363072;

        public static int option_area = 2131363091;

        public static int other_login = 2131363095;

        public static int other_txt = 2131363096;

        public static int p2p_live = 2131363102;

        public static int pad = 2131363106;

        public static int page_del = 2131363110;

        public static int page_delete = 2131363111;

        public static int page_more = 2131363113;

        public static int page_publish = 2131363114;

        public static int page_return = 2131363115;

        public static int page_title = 2131363116;

        public static int page_title_bar = 2131363117;

        public static int pager = 2131363118;

        public static int parent = 2131363120;

        public static int password = 2131363124;

        public static int passwordBottom = 2131363125;

        public static int password_visible = 2131363127;

        public static int pay_loading = 2131363130;

        public static int pay_progress = 2131363131;

        public static int pay_text = 2131363132;

        public static int personal_avatar = 2131363135;

        public static int personal_medal_count = 2131363136;

        public static int personal_medal_wall = 2131363137;

        public static int personal_name = 2131363138;

        public static int photo = 2131363140;

        public static int photo_appbar = 2131363141;

        public static int photo_container = 2131363142;

        public static int photo_count = 2131363143;

        public static int photo_list = 2131363144;

        public static int photo_p = 2131363145;

        public static int photo_page = 2131363146;

        public static int photo_page2 = 2131363147;

        public static int photo_root = 2131363148;

        public static int photo_space_size = 2131363149;

        public static int photo_view = 2131363150;

        public static int photo_view_container = 2131363151;

        public static int pickView = 2131363152;

        public static int place = 2131363156;

        public static int play = 2131363157;

        public static int player_appbar = 2131363158;

        public static int player_root = 2131363163;

        public static int preview = 2131363188;

        public static int progress = 2131363192;

        public static int progress_bar = 2131363193;

        public static int progress_txt = 2131363202;

        public static int publish = 2131363284;

        public static int publish_return = 2131363285;

        public static int publish_setting = 2131363286;

        public static int publish_setting_tv = 2131363287;

        public static int pull_out = 2131363288;

        public static int qq = 2131363291;

        public static int qq_zone = 2131363292;

        public static int qr_code = 2131363293;

        public static int question = 2131363294;

        public static int quick_login = 2131363295;

        public static int quit = 2131363296;

        public static int rect_progress = 2131363304;

        public static int recycleView = 2131363307;

        public static int recyclerView = 2131363308;

        public static int recycler_tip_view = 2131363309;

        public static int recycler_view = 2131363310;

        public static int recyclerview = 2131363311;

        public static int refresh = 2131363313;

        public static int refresh_layout = 2131363314;

        public static int regist_account = 2131363315;

        public static int remark = 2131363317;

        public static int report = 2131363319;

        public static int res = 2131363321;

        public static int result_next = 2131363324;

        public static int result_return = 2131363325;

        public static int right = 2131363330;

        public static int right_small_banner = 2131363338;

        public static int rlAction = 2131363340;

        public static int rlAddress = 2131363341;

        public static int rlAllTravel = 2131363342;

        public static int rlBottom = 2131363343;

        public static int rlComment = 2131363344;

        public static int rlHowToOpen = 2131363345;

        public static int rlLabel = 2131363346;

        public static int rlLike = 2131363347;

        public static int rlMenu = 2131363348;

        public static int rlMessageSwitch = 2131363349;

        public static int rlMsgNotification = 2131363350;

        public static int rlNav = 2131363352;

        public static int rlReturn = 2131363353;

        public static int rlRootView = 2131363354;

        public static int rlStartPathDetails = 2131363355;

        public static int rlTop = 2131363357;

        public static int rlTopBar = 2131363358;

        public static int rlTopBarParent = 2131363359;

        public static int rlTrip = 2131363360;

        public static int rlTripUpload = 2131363361;

        public static int rl_Level = 2131363362;

        public static int rl_help_center = 2131363363;

        public static int rl_hidden = 2131363364;

        public static int rl_share = 2131363365;

        public static int rl_standard = 2131363366;

        public static int rl_time_speed = 2131363367;

        public static int rl_top = 2131363368;

        public static int rl_wheel_path = 2131363369;

        public static int root = 2131363370;

        public static int root1 = 2131363371;

        public static int rootView = 2131363373;

        public static int root_container = 2131363374;

        public static int round_bottom = 2131363378;

        public static int round_top = 2131363379;

        public static int route_distance = 2131363381;

        public static int route_info_container = 2131363382;

        public static int route_time = 2131363383;

        public static int rv = 2131363390;

        public static int rvDevice = 2131363391;

        public static int rvDeviceChips = 2131363392;

        public static int rvMedal = 2131363393;

        public static int sb_CommentSwitch = 2131363405;

        public static int sb_LikeSwitch = 2131363406;

        public static int sb_MessageSwitch = 2131363407;

        public static int sc_rs = 2131363410;

        public static int scan = 2131363412;

        public static int scan_conatiner = 2131363417;

        public static int scan_help = 2131363421;

        public static int scan_icon = 2131363422;

        public static int scan_not_find = 2131363425;

        public static int scrollView = 2131363431;

        public static int scroll_content = 2131363432;

        public static int search_clickable = 2131363443;

        public static int seed = 2131363452;

        public static int select_container = 2131363459;

        public static int select_hint = 2131363461;

        public static int select_mode_action_container = 2131363462;

        public static int select_mode_container = 2131363465;

        public static int selected = 2131363470;

        public static int selected_count = 2131363471;

        public static int selected_label_container = 2131363473;

        public static int selected_label_hint = 2131363474;

        public static int selected_label_scroll = 2131363475;

        public static int selected_length = 2131363476;

        public static int selector = 2131363478;

        public static int selector_container = 2131363479;

        public static int send_location = 2131363480;

        public static int share = 2131363513;

        public static int share_container = 2131363514;

        public static int share_content_container = 2131363515;

        public static int share_content_top_padding = 2131363516;

        public static int shot_views_content = 2131363523;

        public static int small_banner_container = 2131363534;

        public static int smartLayout = 2131363535;

        public static int sml = 2131363536;

        public static int sp = 2131363542;

        public static int space_total_p = 2131363546;

        public static int speed_container = 2131363549;

        public static int speed_fast = 2131363550;
    }

    public static final class layout {
        private layout() {}

        public static int activity_about = 2131558428;
        public static int activity_account_closed = 2131558429;
        public static int activity_account_manage = 2131558430;
        public static int activity_add_password = 2131558431;
        public static int activity_add_vehicle = 2131558432;
        public static int activity_agreement_privacy = 2131558433;
        public static int activity_app_guide = 2131558434;
        public static int activity_app_ota = 2131558435;
        public static int activity_app_region = 2131558436;
        public static int activity_bind_phone = 2131558440;
        public static int activity_car_route = 2131558441;
        public static int activity_cloud_gallery = 2131558443;
        public static int activity_cloud_gallery_photo = 2131558444;
        public static int activity_cloud_gallery_video = 2131558445;
        public static int activity_customer_service = 2131558446;
        public static int activity_device_details = 2131558447;
        public static int activity_feed_detail = 2131558449;
        public static int activity_feed_photo_bowser = 2131558450;
        public static int activity_feedback = 2131558451;
        public static int activity_feedback_devices = 2131558452;
        public static int activity_fragment_container = 2131558453;
        public static int activity_helpers = 2131558454;
        public static int activity_language = 2131558455;
        public static int activity_local_gallery = 2131558456;
        public static int activity_login = 2131558457;
        public static int activity_mail_service = 2131558458;
        public static int activity_main = 2131558459;
        public static int activity_main_flutter = 2131558460;
        public static int activity_main_weather_header = 2131558461;
        public static int activity_master_logo = 2131558462;
        public static int activity_medal = 2131558463;
        public static int activity_medal_detail = 2131558464;
        public static int activity_medal_detail_share = 2131558465;
        public static int activity_medal_share = 2131558466;
        public static int activity_medal_wall_share = 2131558467;
        public static int activity_message = 2131558468;
        public static int activity_mine_devices = 2131558469;
        public static int activity_mine_vehicles = 2131558470;
        public static int activity_notify_msg = 2131558471;
        public static int activity_notify_msg_detail = 2131558472;
        public static int activity_notify_msg_setting = 2131558473;
        public static int activity_oauth_center = 2131558474;
        public static int activity_park_monitor = 2131558475;
        public static int activity_park_monitor_detail = 2131558476;
        public static int activity_permission = 2131558478;
        public static int activity_personal_home_page = 2131558479;
        public static int activity_photo_viewer = 2131558480;
        public static int activity_publish = 2131558482;
        public static int activity_publish_photo_viewer = 2131558483;
        public static int activity_publish_video_player = 2131558484;
        public static int activity_qrcode = 2131558485;
        public static int activity_quick_login = 2131558486;
        public static int activity_register = 2131558487;
        public static int activity_settings = 2131558496;
        public static int activity_splash = 2131558498;
        public static int activity_travel = 2131558501;
        public static int activity_user_edit = 2131558502;
        public static int activity_user_right_center = 2131558503;
        public static int activity_vehicle_bind_device = 2131558504;
        public static int activity_vehicle_detail = 2131558505;
        public static int activity_vehicle_device_ablity = 2131558506;
        public static int activity_vehicle_selector = 2131558507;
        public static int activity_verify_help = 2131558508;
        public static int activity_video_player = 2131558509;
        public static int activity_video_player_list = 2131558510;
        public static int activity_wheel_path = 2131558511;
        public static int activity_wheel_path_details = 2131558512;
        public static int activity_wheel_path_intl = 2131558513;
        public static int activity_wheel_path_redesign = 2131558514;
        public static int activity_wheel_path_route_animate = 2131558515;
        public static int activity_wheel_path_search = 2131558516;
        public static int app_item_video_list = 2131558546;
        public static int brand_list = 2131558552;
        public static int browser_custom_title = 2131558555;
        public static int calendar_day_legend_container = 2131558556;
        public static int cloud_gallery_file_empty_view = 2131558558;
        public static int cloud_gallery_filter_titel = 2131558559;
        public static int community_tab_indicator = 2131558569;
        public static int dailog_local_agreement = 2131558578;
        public static int date_pick_view = 2131558579;
        public static int debug_p2p = 2131558765;
        public static int debug_player = 2131558766;
        public static int dialog_choose_map_style = 2131558783;
        public static int dialog_cloud_gallery_device_filter = 2131558785;
        public static int dialog_cloud_gallery_time_filter = 2131558786;
        public static int dialog_feedback_time_pick = 2131558788;
        public static int dialog_find_device = 2131558794;
        public static int dialog_get_medal = 2131558796;
        public static int dialog_mail_marketing = 2131558803;
        public static int dialog_mail_service = 2131558804;
        public static int dialog_notification_layout = 2131558805;
        public static int dialog_path_uploading = 2131558806;
        public static int dialog_share_path_bitmap = 2131558808;
        public static int dialog_trip_date_filter = 2131558811;
        public static int dialog_trip_device_filter = 2131558812;
        public static int dialog_wheel_path_datepick = 2131558814;
        public static int empty_view_add_device = 2131558816;
        public static int feed_delete_toast = 2131558819;
        public static int feed_dialog_action = 2131558820;
        public static int feed_dialog_download = 2131558821;
        public static int feed_dialog_reply = 2131558822;
        public static int feed_dialog_report = 2131558823;
        public static int feed_dialog_share = 2131558824;
        public static int fragment_account_manage = 2131558827;
        public static int fragment_all_trips = 2131558829;
        public static int fragment_app_guide = 2131558830;
        public static int fragment_base_title = 2131558833;
        public static int fragment_ble_scan_device_list = 2131558836;
        public static int fragment_ble_scanner_result = 2131558838;
        public static int fragment_bottom_drawer = 2131558839;
        public static int fragment_cloud_gallery = 2131558840;
        public static int fragment_common_message = 2131558841;
        public static int fragment_community = 2131558842;
        public static int fragment_device = 2131558844;
        public static int fragment_dynamic_message = 2131558845;
        public static int fragment_feed_detail_photo = 2131558848;
        public static int fragment_feed_detail_photo_v2 = 2131558849;
        public static int fragment_feed_detail_video = 2131558850;
        public static int fragment_feed_detail_video_v2 = 2131558851;
        public static int fragment_feed_stream = 2131558852;
        public static int fragment_help = 2131558853;
        public static int fragment_hot_topic = 2131558854;
        public static int fragment_hot_topic_v2 = 2131558855;
        public static int fragment_label = 2131558856;
        public static int fragment_local_gallery = 2131558857;
        public static int fragment_mail_marketing = 2131558858;
        public static int fragment_main = 2131558859;
        public static int fragment_main_off = 2131558861;
        public static int fragment_merge_rs_video = 2131558862;
        public static int fragment_message_center = 2131558863;
        public static int fragment_mine = 2131558864;
        public static int fragment_my3 = 2131558865;
        public static int fragment_new1 = 2131558866;
        public static int fragment_no_trips = 2131558867;
        public static int fragment_notify_msg = 2131558868;
        public static int fragment_publish_label = 2131558872;
        public static int fragment_publish_location = 2131558873;
        public static int fragment_publish_select_location = 2131558874;
        public static int fragment_recycle_cloud_gallery = 2131558875;
        public static int fragment_search_path = 2131558877;
        public static int fragment_short_video_result = 2131558878;
        public static int fragment_short_video_trim = 2131558879;
        public static int fragment_smart = 2131558880;
        public static int fragment_travel_details = 2131558881;
        public static int fragment_travel_list = 2131558882;
        public static int fragment_trip_animation = 2131558883;
        public static int fragment_trip_setting = 2131558884;
        public static int fragment_trip_share_video = 2131558885;
        public static int fragment_upload_trips = 2131558886;
        public static int fragment_wheel_path_intl = 2131558888;
        public static int fragment_wheel_path_list = 2131558889;
        public static int fragment_wheel_path_no_data = 2131558890;
        public static int frame_short_video_item = 2131558891;
        public static int frame_short_video_item_empty = 2131558892;
        public static int home_stream_empty_layout = 2131558896;
        public static int home_stream_unknow_layout = 2131558897;
        public static int item_account_manage = 2131558912;
        public static int item_address = 2131558914;
        public static int item_app_guide_title = 2131558915;
        public static int item_ble_scanner = 2131558916;
        public static int item_ble_scanner_device = 2131558917;
        public static int item_ble_scanner_result = 2131558918;
        public static int item_bottom_drawer_head = 2131558919;
        public static int item_calendar_day = 2131558920;
        public static int item_calendar_month_header = 2131558921;
        public static int item_car_displacement_year = 2131558923;
        public static int item_car_select = 2131558924;
        public static int item_car_select_label = 2131558925;
        public static int item_car_series_select = 2131558926;
        public static int item_choose_device = 2131558927;
        public static int item_cloud_gallery_action = 2131558928;
        public static int item_cloud_gallery_child = 2131558929;
        public static int item_cloud_gallery_child_header = 2131558930;
        public static int item_cloud_gallery_date_header = 2131558931;
        public static int item_cloud_gallery_device_filter_header = 2131558932;
        public static int item_cloud_gallery_filter = 2131558933;
        public static int item_cloud_gallery_filter_bottom = 2131558934;
        public static int item_cloud_gallery_filter_header = 2131558935;
        public static int item_cloud_gallery_header = 2131558936;
        public static int item_cloud_gallery_laber_header = 2131558937;
        public static int item_common_message = 2131558938;
        public static int item_common_message3 = 2131558939;
        public static int item_community_message = 2131558940;
        public static int item_device = 2131558943;
        public static int item_empty = 2131558950;
        public static int item_feed_browser_photos = 2131558951;
        public static int item_feed_comment = 2131558952;
        public static int item_feed_comment_empty = 2131558953;
        public static int item_feed_delete = 2131558954;
        public static int item_feed_detail_bottom = 2131558955;
        public static int item_feed_empty = 2131558956;
        public static int item_feed_footer = 2131558957;
        public static int item_feed_header = 2131558958;
        public static int item_feed_photo = 2131558959;
        public static int item_feed_photo3 = 2131558960;
        public static int item_feed_photo6 = 2131558961;
        public static int item_feed_photo9 = 2131558962;
        public static int item_feed_photo_detail_multi = 2131558963;
        public static int item_feed_photo_detail_single = 2131558964;
        public static int item_feed_report = 2131558965;
        public static int item_feed_video = 2131558966;
        public static int item_feedback_device = 2131558967;
        public static int item_file_list = 2131558970;
        public static int item_file_list_label = 2131558971;
        public static int item_find_device = 2131558972;
        public static int item_gps_address = 2131558973;
        public static int item_helpers = 2131558975;
        public static int item_home_user = 2131558976;
        public static int item_home_user_header = 2131558977;
        public static int item_home_user_header_message = 2131558978;
        public static int item_hot_banner = 2131558979;
        public static int item_inner_wheel_path_list = 2131558980;
        public static int item_label = 2131558981;
        public static int item_language = 2131558982;
        public static int item_list_card = 2131558983;
        public static int item_list_region = 2131558986;
        public static int item_list_region_header = 2131558987;
        public static int item_main_banner = 2131558991;
        public static int item_main_user = 2131558992;
        public static int item_main_user_header = 2131558993;
        public static int item_map_all_travel_details = 2131558994;
        public static int item_map_travel_details = 2131558995;
        public static int item_master_logo = 2131558996;
        public static int item_medal = 2131558997;
        public static int item_medal_share_group = 2131558998;
        public static int item_medal_share_line = 2131558999;
        public static int item_message_center = 2131559000;
        public static int item_msg_notify = 2131559001;
        public static int item_my_setting = 2131559002;
        public static int item_my_travel_info = 2131559003;
        public static int item_my_zone_photo = 2131559004;
        public static int item_my_zone_photo1 = 2131559005;
        public static int item_no_address = 2131559006;
        public static int item_park_monitor_detail = 2131559010;
        public static int item_park_monitor_has_video = 2131559011;
        public static int item_park_monitor_video_err = 2131559012;
        public static int item_permission = 2131559013;
        public static int item_personal_center_head = 2131559014;
        public static int item_personal_common = 2131559015;
        public static int item_personal_medal = 2131559016;
        public static int item_personal_medal_cate = 2131559017;
        public static int item_personal_medal_share = 2131559018;
        public static int item_photo_view = 2131559019;
        public static int item_plugin_selecter = 2131559021;
        public static int item_plugin_selecter_category = 2131559022;
        public static int item_plugin_selecter_grid = 2131559023;
        public static int item_pop_up_window_choose_device = 2131559024;
        public static int item_prakmonitor = 2131559025;
        public static int item_publish_add = 2131559026;
        public static int item_publish_label = 2131559027;
        public static int item_publish_picture = 2131559028;
        public static int item_publish_video = 2131559029;
        public static int item_setting_space = 2131559031;
        public static int item_settings = 2131559032;
        public static int item_share = 2131559033;
        public static int item_switch = 2131559034;
        public static int item_topic_child = 2131559035;
        public static int item_trip_calendar_day = 2131559036;
        public static int item_trip_calendar_month = 2131559037;
        public static int item_trip_device_filter_row = 2131559038;
        public static int item_trip_filter_device_chip = 2131559039;
        public static int item_upload_path = 2131559040;
        public static int item_upload_picture = 2131559041;
        public static int item_upload_trip = 2131559042;
        public static int item_upload_video = 2131559043;
        public static int item_userinfo_bind_account = 2131559044;
        public static int item_userinfo_edit = 2131559045;
        public static int item_userinfo_edit_avatar = 2131559046;
        public static int item_userinfo_label = 2131559047;
        public static int item_vehicle = 2131559048;
        public static int item_vehicle_device = 2131559049;
        public static int item_vehicle_device_empty = 2131559050;
        public static int item_vehicle_edit = 2131559051;
        public static int item_vehicle_head = 2131559052;
        public static int item_vehicle_label = 2131559053;
        public static int item_vehicle_selector = 2131559054;
        public static int item_video_qulity = 2131559056;
        public static int item_wheel_path_date_title = 2131559058;
        public static int item_wheel_path_details = 2131559059;
        public static int item_wheel_path_menu = 2131559060;
        public static int item_wheel_path_route_details = 2131559061;
        public static int item_wheel_path_route_space = 2131559062;
        public static int item_wheel_path_top = 2131559063;
        public static int layout_empty_footer = 2131559067;
        public static int layout_feed_comment = 2131559068;
        public static int layout_main_data_footer = 2131559069;
        public static int layout_main_data_refresh_header = 2131559070;
        public static int layout_masetr_logo = 2131559071;
        public static int layout_masetr_text = 2131559072;
        public static int layout_third_account = 2131559074;
        public static int layout_video_snapshot = 2131559075;
        public static int layout_video_snapshot_port = 2131559076;
        public static int list = 2131559077;
        public static int ll_advertise_board = 2131559078;
        public static int login_third = 2131559079;
        public static int main_tab_indicator = 2131559090;
        public static int media_location = 2131559106;
        public static int my_zone_send_comment_content = 2131559148;
        public static int popup_choose_device = 2131559165;
        public static int refresh_layout_empty_header = 2131559197;
        public static int tab_personal_home_page = 2131559205;
        public static int title_feed_detail = 2131559223;
        public static int toast_community = 2131559224;
        public static int toast_pionts_anim = 2131559225;
        public static int toast_refresh_feed = 2131559226;
        public static int toast_top_lightsea = 2131559227;
        public static int video_pop = 2131559263;
        public static int view_delete_wheel_path_popwindow = 2131559265;
        public static int view_empty_common = 2131559266;
        public static int view_publish = 2131559267;
        public static int view_setting_item = 2131559268;
        public static int view_speed = 2131559269;
        public static int view_trip_filter = 2131559271;
        public static int view_trip_peek_view = 2131559272;
        public static int webview_menu_dialog_item = 2131559273;
        public static int wheel_path_empty_view = 2131559274;
        public static int wx_pay = 2131559275;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_guide1_community = 2131623980;

        public static int app_guide1_photo = 2131623981;

        public static int app_guide1_video = 2131623982;

        public static int app_guide2_device_detail = 2131623983;

        public static int app_guide2_device_photo = 2131623984;

        public static int app_guide2_mobile = 2131623985;

        public static int app_guide3_map = 2131623986;

        public static int app_guide3_speed = 2131623987;

        public static int app_guide3_track = 2131623988;

        public static int app_ic_publish = 2131623989;

        public static int app_ic_publish_close = 2131623990;

        public static int app_ic_publish_photo = 2131623991;

        public static int app_ic_publish_video = 2131623992;

        public static int app_mall_points = 2131623993;

        public static int app_splash = 2131623994;

        public static int bg_default_banner = 2131623997;

        public static int bg_device_top_gradient = 2131623998;

        public static int bg_fragment_my = 2131623999;

        public static int bg_gradient_trip_animation = 2131624000;

        public static int bg_guide = 2131624001;

        public static int bg_home_top_banner_default = 2131624002;

        public static int bg_light_ray = 2131624003;

        public static int bg_medal_detail_halo = 2131624004;

        public static int bg_medal_halo = 2131624005;

        public static int bg_medal_share_halo = 2131624006;

        public static int bg_personal_page = 2131624007;

        public static int bg_share_pic = 2131624008;

        public static int bg_star = 2131624009;

        public static int bg_trip_animation_white_gradient = 2131624010;

        public static int close_permission_root = 2131624012;

        public static int cloud_message_logo = 2131624013;

        public static int cloud_zone_message_logo = 2131624014;

        public static int common_topbar_back_black = 2131624015;

        public static int common_topbar_back_white = 2131624016;

        public static int dashcam_message_logo = 2131624017;

        public static int dialog_delete = 2131624542;

        public static int dialog_ic_hidden_location = 2131624543;

        public static int dialog_ic_hidden_location_selected = 2131624544;

        public static int dialog_ic_standard_map = 2131624545;

        public static int dialog_ic_standard_map_selected = 2131624546;

        public static int dynamic_message_logo = 2131624549;

        public static int edittext_delete = 2131624550;

        public static int electrocar_message_logo = 2131624553;

        public static int home_stream_notify_normal = 2131624555;

        public static int home_stream_notify_press = 2131624556;

        public static int ic_70mai_logo_trip = 2131624557;

        public static int ic_account_manager_mi_bind = 2131624558;

        public static int ic_account_manager_wx_bind = 2131624559;

        public static int ic_add_device = 2131624560;

        public static int ic_app_logo_grey = 2131624565;

        public static int ic_app_logo_round = 2131624566;

        public static int ic_app_logo_white = 2131624567;

        public static int ic_app_logo_white_redesign = 2131624568;

        public static int ic_avatar_default = 2131624570;

        public static int ic_banner_car_blue = 2131624572;

        public static int ic_banner_car_green = 2131624573;

        public static int ic_banner_car_red = 2131624574;

        public static int ic_banner_car_tyre = 2131624575;

        public static int ic_banner_car_yellow = 2131624576;

        public static int ic_base_close_light_normal = 2131624587;

        public static int ic_bg_bottom_drawer = 2131624622;

        public static int ic_bg_cursor = 2131624623;

        public static int ic_bg_share_video_bottom = 2131624624;

        public static int ic_bg_travel_map_return = 2131624625;

        public static int ic_ble_scanner = 2131624626;

        public static int ic_car_big_log_default = 2131624628;

        public static int ic_car_log_default = 2131624629;

        public static int ic_checkbox_checked = 2131624633;

        public static int ic_checkbox_disable = 2131624634;

        public static int ic_checkbox_small_checked = 2131624635;

        public static int ic_checkbox_small_unchecked = 2131624636;

        public static int ic_checkbox_unchecked = 2131624637;

        public static int ic_china_weather = 2131624638;

        public static int ic_cloud = 2131624641;

        public static int ic_cloud_gallery_expand_down = 2131624642;

        public static int ic_cloud_gallery_expand_up = 2131624643;

        public static int ic_cloud_gallery_filter_time_arr = 2131624644;

        public static int ic_cloud_gallery_question = 2131624645;

        public static int ic_cloud_gallery_recycle_arr = 2131624646;

        public static int ic_common_arrow = 2131624647;

        public static int ic_common_arrow_down = 2131624648;

        public static int ic_common_arrow_top = 2131624649;

        public static int ic_common_new = 2131624650;

        public static int ic_connect_start_and_end_adress = 2131624651;

        public static int ic_content_empty = 2131624652;

        public static int ic_customer_service = 2131624653;

        public static int ic_dailog_download = 2131624654;

        public static int ic_dailog_download_success = 2131624655;

        public static int ic_device_add_normal = 2131624658;

        public static int ic_device_add_press = 2131624659;

        public static int ic_device_image_err = 2131624661;

        public static int ic_devices_empty = 2131624662;

        public static int ic_dialog_download_fail = 2131624665;

        public static int ic_divide_70mai = 2131624707;

        public static int ic_duocai_weather = 2131624708;

        public static int ic_edit_close = 2131624709;

        public static int ic_empty = 2131624711;

        public static int ic_empty_add_device = 2131624712;

        public static int ic_empty_state_trips = 2131624720;

        public static int ic_empty_state_trips_transparent = 2131624721;

        public static int ic_end_address_logo = 2131624722;

        public static int ic_feed_comment = 2131624723;

        public static int ic_feed_content_empty = 2131624724;

        public static int ic_feed_delete = 2131624725;

        public static int ic_feed_label = 2131624726;

        public static int ic_feed_like_normal = 2131624727;

        public static int ic_feed_like_normal_light = 2131624728;

        public static int ic_feed_like_select = 2131624729;

        public static int ic_feed_link_url = 2131624730;

        public static int ic_feed_publish_normal = 2131624731;

        public static int ic_feed_publish_press = 2131624732;

        public static int ic_feed_report = 2131624733;

        public static int ic_feed_report_checked = 2131624734;

        public static int ic_feed_report_unchecked = 2131624735;

        public static int ic_feed_share = 2131624736;

        public static int ic_feed_share_light = 2131624737;

        public static int ic_feed_video_mrak = 2131624738;

        public static int ic_find_more_device = 2131624739;

        public static int ic_gallery_publish_small_normal = 2131624745;

        public static int ic_gallery_publish_small_press = 2131624746;

        public static int ic_gallery_publish_small_white_normal = 2131624747;

        public static int ic_helper_centert = 2131624749;

        public static int ic_home_del_light_normal = 2131624757;

        public static int ic_home_del_light_press = 2131624758;

        public static int ic_home_featured_normal = 2131624759;

        public static int ic_home_featured_press = 2131624760;

        public static int ic_home_stram_notify_im = 2131624763;

        public static int ic_home_zone_normal = 2131624764;

        public static int ic_home_zone_press = 2131624765;

        public static int ic_item_wheel_path_device = 2131624771;

        public static int ic_item_wheel_path_speed = 2131624772;

        public static int ic_item_wheel_path_time = 2131624773;

        public static int ic_item_wheel_path_time_quantum = 2131624774;

        public static int ic_launcher = 2131624775;

        public static int ic_launcher_round = 2131624776;

        public static int ic_list_arrow = 2131624779;

        public static int ic_list_arrow_redesign = 2131624780;

        public static int ic_list_selected = 2131624782;

        public static int ic_local_export_rs_video_disabled = 2131624785;

        public static int ic_local_video_wheel_car = 2131624786;

        public static int ic_locale_gallery = 2131624787;

        public static int ic_location = 2131624788;

        public static int ic_main_cloud_space = 2131624789;

        public static int ic_main_device_help = 2131624790;

        public static int ic_main_user_help = 2131624791;

        public static int ic_main_user_locale_gallery = 2131624792;

        public static int ic_main_user_notify_msg = 2131624793;

        public static int ic_main_user_setting = 2131624794;

        public static int ic_main_user_wheel_path = 2131624795;

        public static int ic_map_current_location = 2131624796;

        public static int ic_map_location = 2131624797;

        public static int ic_marker_end = 2131624807;

        public static int ic_marker_start = 2131624808;

        public static int ic_master_default_avatar = 2131624809;

        public static int ic_medal_default = 2131624810;

        public static int ic_medal_dialog_clear = 2131624811;

        public static int ic_medal_share_group_left = 2131624812;

        public static int ic_medal_share_group_right = 2131624813;

        public static int ic_medal_white = 2131624814;

        public static int ic_media_play = 2131624815;

        public static int ic_more_white = 2131624818;

        public static int ic_msg_icon = 2131624819;

        public static int ic_my_zone_cancel_normal = 2131624820;

        public static int ic_my_zone_cancel_press = 2131624821;

        public static int ic_my_zone_photo_normal = 2131624822;

        public static int ic_my_zone_photo_press = 2131624823;

        public static int ic_my_zone_video_normal = 2131624824;

        public static int ic_my_zone_video_press = 2131624825;

        public static int ic_myzone_detail_empty = 2131624826;

        public static int ic_myzone_forward_normal = 2131624827;

        public static int ic_myzone_forward_press = 2131624828;

        public static int ic_myzone_like_normal = 2131624829;

        public static int ic_myzone_like_press = 2131624830;

        public static int ic_myzone_like_select = 2131624831;

        public static int ic_myzone_loaction = 2131624832;

        public static int ic_nav_message = 2131624836;

        public static int ic_nav_news = 2131624837;

        public static int ic_nav_publish = 2131624838;

        public static int ic_navigation_route = 2131624839;

        public static int ic_notification_clear = 2131624840;

        public static int ic_oauth_center = 2131624841;

        public static int ic_park_monitor = 2131624842;

        public static int ic_personal_center_wheel_path = 2131624843;

        public static int ic_personal_level = 2131624844;

        public static int ic_play_brightness_high = 2131624850;

        public static int ic_play_brightness_low = 2131624851;

        public static int ic_play_brightness_middle = 2131624852;

        public static int ic_play_center_start = 2131624853;

        public static int ic_play_volume_high = 2131624854;

        public static int ic_play_volume_low = 2131624855;

        public static int ic_play_volume_middle = 2131624856;

        public static int ic_player_back = 2131624857;

        public static int ic_player_enter_full_normal = 2131624858;

        public static int ic_player_enter_full_press = 2131624859;

        public static int ic_player_exit_full_normal = 2131624860;

        public static int ic_player_full_pause = 2131624861;

        public static int ic_player_full_start = 2131624862;

        public static int ic_player_pause = 2131624863;

        public static int ic_player_start = 2131624864;

        public static int ic_prak_monitor = 2131624865;

        public static int ic_prak_monitor_disable = 2131624866;

        public static int ic_prak_monitor_empty = 2131624867;

        public static int ic_prak_monitor_mark = 2131624868;

        public static int ic_problem_feedback = 2131624869;

        public static int ic_publish_add = 2131624871;

        public static int ic_publish_close_light = 2131624872;

        public static int ic_publish_item_del = 2131624873;

        public static int ic_publish_label = 2131624874;

        public static int ic_publish_label_del = 2131624875;

        public static int ic_publish_location = 2131624876;

        public static int ic_publish_lock = 2131624877;

        public static int ic_publish_open_helper_normal = 2131624878;

        public static int ic_publish_open_helper_press = 2131624879;

        public static int ic_publish_public = 2131624880;

        public static int ic_publish_qq_disable = 2131624881;

        public static int ic_publish_qq_normal = 2131624882;

        public static int ic_publish_wb_disable = 2131624883;

        public static int ic_publish_wb_normal = 2131624884;

        public static int ic_publish_wx_disable = 2131624885;

        public static int ic_publish_wx_normal = 2131624886;

        public static int ic_publish_wx_time_line_disable = 2131624887;

        public static int ic_publish_wx_time_line_normal = 2131624888;

        public static int ic_quick_login_phone = 2131624889;

        public static int ic_quick_login_weixin = 2131624890;

        public static int ic_quick_login_xiaomi = 2131624891;

        public static int ic_refresh_footer = 2131624892;

        public static int ic_refresh_header = 2131624893;

        public static int ic_satellite_map_normal = 2131624897;

        public static int ic_satellite_map_select = 2131624898;

        public static int ic_scan_disable = 2131624900;

        public static int ic_scan_normal = 2131624901;

        public static int ic_scan_press = 2131624902;

        public static int ic_second_black_arrow = 2131624903;

        public static int ic_setting = 2131624921;

        public static int ic_share_dou_yin = 2131624923;

        public static int ic_share_qq = 2131624924;

        public static int ic_share_qq_zone = 2131624925;

        public static int ic_share_wechat = 2131624927;

        public static int ic_share_wechat_moments = 2131624929;

        public static int ic_share_weibo = 2131624931;

        public static int ic_star = 2131624932;

        public static int ic_start_address_logo = 2131624933;

        public static int ic_tips_cyan = 2131624940;

        public static int ic_tips_grey = 2131624941;

        public static int ic_title_list = 2131624944;

        public static int ic_travel_details_nav_back = 2131624948;

        public static int ic_travel_details_nav_menu = 2131624949;

        public static int ic_travel_map_menu = 2131624950;

        public static int ic_travel_map_return = 2131624951;

        public static int ic_trip_list_play = 2131624952;

        public static int ic_trip_upload_tips = 2131624953;

        public static int ic_unknow_line_type_logo = 2131624954;

        public static int ic_unkown_device = 2131624955;

        public static int ic_user_disable = 2131624956;

        public static int ic_user_normal = 2131624957;

        public static int ic_user_press = 2131624958;

        public static int ic_usercenter_bbs = 2131624959;

        public static int ic_usercenter_device = 2131624960;

        public static int ic_usercenter_locale_gallery = 2131624961;

        public static int ic_usercenter_message_new_normal = 2131624962;

        public static int ic_usercenter_message_new_press = 2131624963;

        public static int ic_usercenter_message_normal = 2131624964;

        public static int ic_usercenter_message_press = 2131624965;

        public static int ic_usercenter_notify_msg = 2131624966;

        public static int ic_usercenter_oauth_center = 2131624967;

        public static int ic_usercenter_park_monitor = 2131624968;

        public static int ic_usercenter_setting = 2131624969;

        public static int ic_usercenter_user_help = 2131624970;

        public static int ic_usercenter_vehicle = 2131624971;

        public static int ic_usercenter_wheel_path = 2131624972;

        public static int ic_usercenter_zone = 2131624973;

        public static int ic_vehicles_empty = 2131624974;

        public static int ic_weather_error = 2131624975;

        public static int ic_weather_refresh = 2131624976;

        public static int ic_wheel_path_helper = 2131624977;

        public static int ic_wheel_path_menu_dash_light = 2131624978;

        public static int ic_wheel_path_menu_dash_normal = 2131624979;

        public static int ic_wheel_path_menu_electrocar_light = 2131624980;

        public static int ic_wheel_path_menu_electrocar_normal = 2131624981;

        public static int ic_wheel_path_menu_vehicle_light = 2131624982;

        public static int ic_wheel_path_menu_vehicle_normal = 2131624983;

        public static int ic_zone_feature_tip = 2131624984;

        public static int ic_zone_player_download_normal = 2131624985;

        public static int ic_zone_player_download_press = 2131624986;

        public static int ic_zone_publish_feature_tip = 2131624987;

        public static int label_management = 2131624988;

        public static int logo_70mai = 2131624990;

        public static int main_tab_community_checked = 2131624991;

        public static int main_tab_community_normal = 2131624992;

        public static int main_tab_device_checked = 2131624993;

        public static int main_tab_device_normal = 2131624994;

        public static int main_tab_discovery_checked = 2131624995;

        public static int main_tab_discovery_normal = 2131624996;

        public static int main_tab_help_checked = 2131624997;

        public static int main_tab_help_normal = 2131624998;

        public static int main_tab_me_checked = 2131624999;

        public static int main_tab_me_normal = 2131625000;

        public static int nav_add_device = 2131625074;

        public static int nav_back = 2131625087;

        public static int nav_close = 2131625100;

        public static int no_search_track_data = 2131625166;

        public static int notify_tip_dot = 2131625167;

        public static int pass_word_invisible = 2131625168;

        public static int pass_word_visible = 2131625169;

        public static int play_loading = 2131625170;

        public static int player_full_mask_bottom = 2131625171;

        public static int player_full_mask_top = 2131625172;

        public static int player_mask_bottom = 2131625173;

        public static int player_mask_top = 2131625174;

        public static int praise = 2131625175;

        public static int qrcode_70mai_logo = 2131625224;

        public static int qrcode_scan = 2131625225;

        public static int smart_mirror_message_logo = 2131625229;

        public static int system_message_logo = 2131625233;

        public static int top_bar_filtrate = 2131625235;

        public static int top_bar_filtrate_redesign = 2131625236;

        public static int traffic_card_message_logo = 2131625321;

        public static int trip_bg_gradient = 2131625322;

        public static int unknow_message_logo = 2131625323;

        public static int wheel_path_animate = 2131625324;

        public static int wheel_path_animate_start2 = 2131625325;

        public static int wheel_path_avg_speed = 2131625326;

        public static int wheel_path_big_bg = 2131625327;

        public static int wheel_path_control_size = 2131625328;

        public static int wheel_path_control_style = 2131625329;

        public static int wheel_path_download = 2131625330;

        public static int wheel_path_duration = 2131625331;

        public static int wheel_path_filter_arrow = 2131625332;

        public static int wheel_path_layer = 2131625333;

        public static int wheel_path_list_arrow = 2131625334;

        public static int wheel_path_list_top_radius = 2131625335;

        public static int wheel_path_max_km = 2131625336;

        public static int wheel_path_nav_more = 2131625337;

        public static int wheel_path_nav_return = 2131625338;

        public static int wheel_path_no_data = 2131625339;

        public static int wheel_path_share = 2131625340;

        public static int wheel_path_share_cancel = 2131625341;

        public static int wheel_path_speed = 2131625342;

        public static int wheel_path_speed_arrow = 2131625343;

        public static int wheel_path_start_animation = 2131625344;

        public static int wheel_path_time_arrow = 2131625345;

        public static int wheel_path_times = 2131625346;
    }

    public static final class raw {
        private raw() {}

        public static int ic_arrow_down = 2131755011;

        public static int ic_bear_to_rocket = 2131755013;

        public static int ic_commuity = 2131755014;

        public static int ic_device = 2131755015;

        public static int ic_help = 2131755016;

        public static int ic_loading = 2131755017;

        public static int ic_me = 2131755019;

        public static int ic_pull_refresh = 2131755020;

        public static int ic_rocket_to_bear = 2131755021;

        public static int ic_trip = 2131755022;
    }

    public static final class string {
        private string() {}

        public static int about_desc = 2131820573;

        public static int account = 2131820574;

        public static int account_add_password = 2131820575;

        public static int account_closed = 2131820576;

        public static int account_closed_cancel = 2131820577;

        public static int account_closed_doing_alert_message = 2131820578;

        public static int account_closed_doing_alert_title = 2131820579;

        public static int account_closed_message = 2131820580;

        public static int account_closed_quit = 2131820581;

        public static int account_closed_title = 2131820582;

        public static int account_manage = 2131820584;

        public static int account_password_not_equals = 2131820585;

        public static int account_please_input_account = 2131820586;

        public static int account_please_input_account_intl = 2131820587;

        public static int account_regist_account = 2131820588;

        public static int account_regist_password_again_hint = 2131820589;

        public static int account_regist_password_hint = 2131820590;

        public static int account_regist_password_hint_new = 2131820591;

        public static int account_register_success = 2131820592;

        public static int account_reset_password = 2131820593;

        public static int account_reset_password_hint = 2131820594;

        public static int account_reset_password_success = 2131820595;

        public static int account_send_verify = 2131820596;

        public static int account_set_password = 2131820597;

        public static int account_verify_code_hint = 2131820598;

        public static int account_verify_help = 2131820599;

        public static int account_verify_help_detail1 = 2131820600;

        public static int account_verify_help_email = 2131820601;

        public static int account_verify_help_email_detail2 = 2131820602;

        public static int account_verify_help_email_sub_title = 2131820603;

        public static int account_verify_help_email_tip = 2131820604;

        public static int account_verify_help_email_title = 2131820605;

        public static int account_verify_help_mobile = 2131820606;

        public static int account_verify_help_mobile_detail2 = 2131820607;

        public static int account_verify_help_mobile_sub_title = 2131820608;

        public static int account_verify_help_mobile_tip = 2131820609;

        public static int account_verify_help_mobile_title = 2131820610;

        public static int account_verify_timer = 2131820611;

        public static int add_car = 2131820613;

        public static int add_password_desc_email = 2131820619;

        public static int add_password_desc_phone_number = 2131820620;

        public static int address_search_hint = 2131820621;

        public static int adjust_video_duration = 2131820622;

        public static int adv_web_url_expired = 2131820623;

        public static int all = 2131820625;

        public static int all_categories = 2131820626;

        public static int all_device = 2131820627;

        public static int all_message = 2131820628;

        public static int all_trips = 2131820630;

        public static int already_open = 2131820632;

        public static int app_agreement_and_privacy = 2131820733;

        public static int app_agreement_and_privacy_deny = 2131820734;

        public static int app_all_time = 2131820735;

        public static int app_care = 2131820736;

        public static int app_cloud_photo_download_success = 2131820737;

        public static int app_data_migration = 2131820738;

        public static int app_eu_server = 2131820739;

        public static int app_exciting_moments = 2131820740;

        public static int app_exit_toast = 2131820741;

        public static int app_facebook = 2131820742;

        public static int app_force_update_msg = 2131820743;

        public static int app_force_update_title = 2131820744;

        public static int app_google = 2131820745;

        public static int app_guide_more_convenient = 2131820746;

        public static int app_guide_more_convenient_sub = 2131820747;

        public static int app_guide_more_interesting = 2131820748;

        public static int app_guide_more_interesting_sub = 2131820749;

        public static int app_guide_more_variety = 2131820750;

        public static int app_guide_more_variety_sub = 2131820751;

        public static int app_help_feed_back = 2131820752;

        public static int app_intl_server = 2131820753;

        public static int app_language = 2131820754;

        public static int app_mail_service = 2131820755;

        public static int app_mail_service_subcribe_select = 2131820756;

        public static int app_mail_service_tip = 2131820757;

        public static int app_master_logo_content = 2131820758;

        public static int app_master_logo_content_default = 2131820759;

        public static int app_master_logo_content_label = 2131820760;

        public static int app_master_logo_content_location = 2131820761;

        public static int notify_see_now = 2131823237;
        public static int notify_setting = 2131823238;
        public static int notify_setting_community_comment = 2131823239;
        public static int notify_setting_community_like = 2131823240;
        public static int notify_setting_not_disturb = 2131823241;
        public static int notify_setting_switch_desc = 2131823242;
        public static int notify_setting_switch_open = 2131823243;
        public static int notify_setting_switch_sub_desc = 2131823244;
        public static int notify_setting_switch_un_open = 2131823245;
        public static int notify_sim_expired = 2131823246;
        public static int notify_sim_expired_body = 2131823247;
        public static int notify_sim_expiring = 2131823248;
        public static int notify_sim_expiring_body = 2131823249;
        public static int notify_sim_firsttime_net = 2131823250;
        public static int notify_sim_firsttime_net_body = 2131823251;
        public static int notify_sim_net_restore = 2131823252;
        public static int notify_sim_net_restore_body = 2131823253;
        public static int notify_sim_package_pay_success = 2131823254;
        public static int notify_sim_package_pay_success_body = 2131823255;
        public static int notify_sim_refueling_bag_pay_body = 2131823256;
        public static int notify_sim_refueling_bag_pay_success = 2131823257;
        public static int notify_sim_traffic_over = 2131823258;
        public static int notify_sim_traffic_over_body = 2131823259;
        public static int notify_unknow_content = 2131823260;
        public static int notify_unknow_title = 2131823261;
        public static int notify_unknow_type = 2131823262;
        public static int notify_unread_msg_fragmen_name = 2131823263;
        public static int notify_update_app = 2131823264;
        public static int official_account_name = 2131823266;
        public static int official_email = 2131823267;
        public static int official_website = 2131823268;
        public static int open_bluetooth_permission_desc = 2131823270;
        public static int open_location_permission_desc = 2131823271;
        public static int open_notification = 2131823272;
        public static int open_permission_now = 2131823273;
        public static int open_permission_title = 2131823274;
        public static int park_monitor = 2131823275;
        public static int park_monitor_delete_confirm = 2131823276;
        public static int park_monitor_detail = 2131823277;
        public static int park_monitor_detal_event_device = 2131823278;
        public static int park_monitor_detal_event_time = 2131823279;
        public static int park_monitor_detal_event_type = 2131823280;
        public static int park_monitor_detal_event_vehicle = 2131823281;

        public static int app_master_logo_content_photo = 2131820762;
        public static int app_master_logo_set_label = 2131820763;
        public static int app_master_logo_style = 2131820764;
        public static int app_master_logo_style_type = 2131820765;
        public static int app_master_logo_style_type_1 = 2131820766;
        public static int app_master_logo_style_type_2 = 2131820767;
        public static int app_master_logo_style_type_3 = 2131820768;
        public static int app_master_logo_style_type_4 = 2131820769;
        public static int app_measurement_unit = 2131820770;
        public static int app_na_beta_server = 2131820771;
        public static int app_na_dev_server = 2131820772;
        public static int app_na_server = 2131820773;
        public static int app_name = 2131820774;
        public static int app_name_subinfo = 2131820775;
        public static int app_new_agreement = 2131820776;
        public static int app_receive_70mai_mail = 2131820777;
        public static int app_region = 2131820778;
        public static int app_region_defalut = 2131820779;
        public static int app_region_search_hint = 2131820780;
        public static int app_region_tip = 2131820781;
        public static int app_scheme = 2131820782;
        public static int app_server_name = 2131820783;
        public static int app_setting = 2131820784;
        public static int app_soft_update_msg = 2131820785;
        public static int app_soft_update_title = 2131820786;
        public static int app_unsubscribe_mail_other = 2131820787;
        public static int app_unsubscribe_mail_other_tip = 2131820788;
        public static int app_unsubscribe_mail_reason1 = 2131820789;
        public static int app_unsubscribe_mail_reason2 = 2131820790;
        public static int app_unsubscribe_mail_reason3 = 2131820791;
        public static int app_unsubscribe_mail_service_tip = 2131820792;
        public static int app_upgrade = 2131820793;
        public static int app_upgrade_info_title = 2131820794;
        public static int appbar_fix_behavior = 2131820795;
        public static int auto_play_video_on_mobile_network = 2131820798;
        public static int automobile_data_recorder = 2131820799;
        public static int bind_email_conflict_binded = 2131820828;
        public static int bind_email_conflict_existed = 2131820829;
        public static int bind_email_empty = 2131820830;
        public static int bind_email_hint = 2131820831;
        public static int bind_email_illegal = 2131820832;
        public static int bind_email_title = 2131820833;
        public static int bind_fail = 2131820834;
        public static int bind_mailbox = 2131820835;
        public static int bind_mobile = 2131820836;
        public static int bind_phone = 2131820837;
        public static int bind_phone_cancel = 2131820838;
        public static int bind_phone_complete = 2131820839;
        public static int bind_phone_conflict_binded = 2131820840;
        public static int bind_phone_conflict_existed = 2131820841;
        public static int bind_phone_eamil_conflict_existed = 2131820842;
        public static int bind_phone_email_conflict_binded = 2131820843;
        public static int bind_phone_empty = 2131820844;
        public static int bind_phone_illegal = 2131820845;
        public static int bind_phone_or_email = 2131820846;
        public static int bind_phone_or_email_illegal = 2131820847;
        public static int bind_phone_or_email_title = 2131820848;
        public static int bind_phone_replace_message = 2131820849;
        public static int bind_phone_title = 2131820850;
        public static int bind_phone_used_by_weixin = 2131820851;
        public static int bind_phone_used_by_xiaomi = 2131820852;
        public static int bind_success = 2131820853;
        public static int ble_scanner_help = 2131820855;
        public static int ble_scanner_not_find = 2131820856;
        public static int ble_scanner_result = 2131820857;
        public static int ble_scanner_scanning = 2131820858;
        public static int ble_scanner_scanning_tip = 2131820859;
        public static int bluetooth_permission = 2131820862;
        public static int broadcast_language = 2131820866;
        public static int car = 2131820878;
        public static int car_name_title = 2131820879;
        public static int car_type = 2131820880;
        public static int change_email_conflict_binded = 2131820881;
        public static int change_password = 2131820882;
        public static int change_phone_conflict_binded = 2131820883;
        public static int check_my_medal = 2131820888;
        public static int choose_device = 2131820890;
        public static int choose_feedback_type = 2131820891;
        public static int choose_map_style = 2131820892;
        public static int choose_to_connect_device = 2131820893;
        public static int circling_beijing_third_ring = 2131820894;
        public static int click_to_login = 2131820896;
        public static int cloud_gallery_download_success = 2131820899;
        public static int cloud_gallery_filter = 2131820900;
        public static int cloud_gallery_filter_data_empty = 2131820901;
        public static int cloud_gallery_media_delete_multiple_fail_confirm = 2131820902;
        public static int cloud_gallery_media_download_multiple_fail_confirm = 2131820903;
        public static int cloud_gallery_media_select_delete_multiple_confirm = 2131820904;
        public static int cloud_gallery_recycle = 2131820905;
        public static int cloud_gallery_recycle_tips1 = 2131820906;
        public static int cloud_gallery_recycle_tips2 = 2131820907;
        public static int cloud_gallery_reset = 2131820908;
        public static int cloud_gallery_select_date = 2131820909;
        public static int cloud_gallery_select_date_err = 2131820910;
        public static int cloud_gallery_select_date_time_frame = 2131820911;
        public static int cloud_gallery_select_one = 2131820912;
        public static int cloud_gallery_space_file_source = 2131820913;
        public static int cloud_gallery_space_file_upload = 2131820914;
        public static int cloud_gallery_space_photo_count = 2131820915;
        public static int cloud_gallery_space_size = 2131820916;
        public static int cloud_gallery_space_size_des = 2131820917;
        public static int cloud_gallery_space_video_count = 2131820918;
        public static int cloud_gallery_tip1 = 2131820919;
        public static int cloud_gallery_tip2 = 2131820920;
        public static int cloud_gallery_tip6 = 2131820921;
        public static int cloud_gallery_view_original_picture = 2131820922;
        public static int cloud_space = 2131820923;
        public static int combine_rs = 2131820952;
        public static int combine_rs_cancel_video = 2131820953;
        public static int combine_rs_error = 2131820954;
        public static int combine_rs_leave_notice = 2131820955;
        public static int combine_rs_saving = 2131820956;
        public static int combine_rs_video_tips = 2131820957;
        public static int comment_fail = 2131820958;
        public static int comment_success = 2131820959;
        public static int commit = 2131820960;
        public static int common_save_success = 2131820983;
        public static int connect_device = 2131820992;
        public static int contact_customer_service = 2131820995;
        public static int contact_way = 2131820996;
        public static int customer_service_desc = 2131821013;
        public static int dash_cam = 2131821015;
        public static int data_load_fail = 2131821016;
        public static int data_load_finish = 2131821017;
        public static int data_loading = 2131821018;
        public static int data_refresh_success = 2131821019;
        public static int data_refreshing = 2131821020;
        public static int date_range = 2131821031;
        public static int debind_success = 2131822643;
        public static int default_web_client_id = 2131822646;
        public static int degree_unit = 2131822647;
        public static int delay_upload_path = 2131822648;
        public static int delete_device_confirm = 2131822654;
        public static int delete_message_tips = 2131822657;
        public static int delete_wheel_path = 2131822665;
        public static int device_category_dedicatedCarDashCam = 2131822669;
        public static int device_category_electricVehicle = 2131822670;
        public static int device_category_newDashCam = 2131822671;
        public static int device_category_noScreenDashCam = 2131822672;
        public static int device_category_other = 2131822673;
        public static int device_category_ptzDashCam = 2131822674;
        public static int device_category_rearviewDashCam = 2131822675;
        public static int device_category_rearviewMirror = 2131822676;
        public static int device_category_screenDashCam = 2131822677;
        public static int device_delete_confirm = 2131822678;
        public static int device_unbind = 2131822684;
        public static int devices_empty = 2131822685;
        public static int distance = 2131822714;
        public static int download_success = 2131822725;
        public static int download_video_success = 2131822726;
        public static int dynamic_message = 2131822733;
        public static int email_unsubscribe_message = 2131822769;
        public static int email_unsubscribe_send_error = 2131822770;
        public static int email_unsubscribe_send_too_more = 2131822771;
        public static int email_unsubscribe_sended = 2131822772;
        public static int email_unsubscribe_title = 2131822773;
        public static int empty = 2131822774;
        public static int empty_no_content = 2131822775;
        public static int empty_no_msg = 2131822776;
        public static int empty_no_recode = 2131822777;
        public static int experience_more_features = 2131822779;
        public static int explain = 2131822780;
        public static int export = 2131822781;
        public static int facebook_app_id = 2131822785;
        public static int facebook_client_token = 2131822786;
        public static int fast = 2131822787;
        public static int fb_login_protocol_scheme = 2131822788;
        public static int featured_video = 2131822790;
        public static int feed_comment_empty = 2131822791;
        public static int feed_copy_link = 2131822792;
        public static int feed_copy_link_clip = 2131822793;
        public static int feed_count_unit_w = 2131822794;
        public static int feed_delete_confirm_msg = 2131822795;
        public static int feed_deleted_by_user = 2131822796;
        public static int feed_detail = 2131822797;
        public static int feed_detail_delete = 2131822798;
        public static int feed_empty = 2131822799;
        public static int feed_first_board_hot = 2131822800;
        public static int feed_first_board_newest = 2131822801;
        public static int feed_first_board_nominate = 2131822802;
        public static int feed_no_more_data = 2131822803;
        public static int feed_publish_now = 2131822804;
        public static int feed_refresh_newest_toast = 2131822805;
        public static int feed_refreshed_toast = 2131822806;
        public static int feed_reply = 2131822807;
        public static int feed_reply_count = 2131822808;
        public static int feed_reply_hint = 2131822809;
        public static int feed_report = 2131822810;
        public static int feed_report_reason = 2131822811;
        public static int feed_report_reason_junk_adv = 2131822812;
        public static int feed_report_reason_other = 2131822813;
        public static int feed_report_reason_pirate = 2131822814;
        public static int feed_report_reason_politics = 2131822815;
        public static int feed_report_reason_sexy = 2131822816;
        public static int feed_report_success = 2131822817;
        public static int feed_send_reply = 2131822818;
        public static int feed_share_des = 2131822819;
        public static int feed_share_success = 2131822820;
        public static int feed_share_title_qq = 2131822821;
        public static int feed_share_title_weibo = 2131822822;
        public static int feed_view_count = 2131822823;
        public static int feedback_app_log = 2131822824;
        public static int feedback_app_trouble = 2131822825;
        public static int feedback_can_not_find_device_log = 2131822826;
        public static int feedback_choose_device = 2131822827;
        public static int feedback_choose_device_tips = 2131822828;
        public static int feedback_choose_time = 2131822829;
        public static int feedback_click_to_get_log = 2131822830;
        public static int feedback_date_pick_hour = 2131822831;
        public static int feedback_date_pick_min = 2131822832;
        public static int feedback_device_log = 2131822833;
        public static int feedback_device_trouble = 2131822834;
        public static int feedback_edog_trouble = 2131822835;
        public static int feedback_email_placeholder = 2131822836;
        public static int feedback_find_device_log_failtrue_dialog_title = 2131822837;
        public static int feedback_find_device_log_failture_tips = 2131822838;
        public static int feedback_get_a_log = 2131822839;
        public static int feedback_get_log = 2131822840;
        public static int feedback_getting_device_log = 2131822841;
        public static int feedback_go_connect = 2131822842;
        public static int feedback_have_not_bind_devices = 2131822843;
        public static int feedback_image_size_more_than_20 = 2131822844;
        public static int feedback_logfile = 2131822845;
        public static int feedback_occur_device = 2131822846;
        public static int feedback_shot = 2131822847;
        public static int feedback_submit_failture = 2131822848;
        public static int feedback_submit_success = 2131822849;
        public static int feedback_time_of_occurrence = 2131822850;
        public static int feedback_type = 2131822851;
        public static int feedback_upload_failture_tips = 2131822852;
        public static int feedback_upload_file_with_logo_desc = 2131822853;
        public static int feedback_upload_picture = 2131822854;
        public static int feedback_upload_progress_failture_tips = 2131822855;
        public static int feedback_upload_progress_success_tips = 2131822856;
        public static int feedback_upload_success_tips = 2131822857;
        public static int feedback_upload_video = 2131822858;
        public static int feedback_uploading = 2131822859;
        public static int feedback_use_suggestion = 2131822860;
        public static int feedback_video_size_more_than_500 = 2131822861;
        public static int few_day_ago = 2131822864;
        public static int few_hours_ago = 2131822865;
        public static int few_min_ago = 2131822866;
        public static int few_second_ago = 2131822867;
        public static int find_device = 2131822874;
        public static int find_nearby_devices = 2131822875;
        public static int gallery_selected_count = 2131822884;
        public static int gallery_selected_max_limit = 2131822885;
        public static int gcm_defaultSenderId = 2131822886;
        public static int go_bind = 2131822888;
        public static int go_choose = 2131822889;
        public static int go_open = 2131822891;
        public static int google_api_key = 2131822893;
        public static int google_app_id = 2131822894;
        public static int google_client_id = 2131822895;
        public static int google_crash_reporting_api_key = 2131822896;
        public static int google_storage_bucket = 2131822897;
        public static int goto_realname = 2131822898;
        public static int gps_address = 2131822900;
        public static int guide_add_car = 2131822902;
        public static int guide_add_car_info = 2131822903;
        public static int has_not_upload_trips = 2131822904;
        public static int have_not_trips = 2131822905;
        public static int have_uploaded_trips = 2131822906;
        public static int hide_distance_mark = 2131822910;
        public static int home_stream_net_err = 2131822911;
        public static int home_weather_locate_error = 2131822912;
        public static int home_weather_net_error = 2131822913;
        public static int home_weather_pm = 2131822914;
        public static int home_weather_refresh = 2131822915;
        public static int home_weather_server_error = 2131822916;
        public static int html_document_tag = 2131822918;
        public static int input_car_name_hint = 2131822976;
        public static int input_longer_tips = 2131822977;
        public static int input_mileage_hint = 2131822978;
        public static int install_fail = 2131822980;
        public static int loading = 2131822992;
        public static int local_agreement_deny = 2131822993;
        public static int local_agreement_message = 2131822994;
        public static int local_agreement_title = 2131822995;
        public static int local_gallery_empty_tips = 2131822996;
        public static int locations_permission = 2131823000;
        public static int login_account_cant_match = 2131823002;
        public static int login_account_cant_match_intl = 2131823003;
        public static int login_account_hint = 2131823004;
        public static int login_account_hint_intl = 2131823005;
        public static int login_account_password_limit = 2131823007;
        public static int login_by_xiaomi = 2131823009;
        public static int login_expired = 2131823010;
        public static int login_forget_password = 2131823011;
        public static int login_mobile_empty = 2131823012;
        public static int login_mobile_hint = 2131823013;
        public static int login_more_way = 2131823014;
        public static int login_password_hint = 2131823015;
        public static int login_quick = 2131823016;
        public static int login_quick_account_empty = 2131823017;
        public static int login_quick_account_hint = 2131823018;
        public static int login_quick_account_not_match = 2131823019;
        public static int login_quick_tip = 2131823020;
        public static int login_quick_verify_hint = 2131823021;
        public static int login_title = 2131823022;
        public static int login_xiaomi = 2131823023;
        public static int login_xiaomi_error = 2131823024;
        public static int long_click_save_qrcode = 2131823025;
        public static int mail_marketing = 2131823026;
        public static int mail_marketing_desc = 2131823027;
        public static int main_tab_community_name = 2131823028;
        public static int main_tab_device_name = 2131823029;
        public static int main_tab_discovery = 2131823030;
        public static int main_tab_help = 2131823031;
        public static int main_tab_me_name = 2131823032;
        public static int medal = 2131823078;
        public static int medal_share_title = 2131823079;
        public static int medal_show_all = 2131823080;
        public static int medal_show_received = 2131823081;
        public static int media_file_data_time = 2131823082;
        public static int media_file_data_upload_time = 2131823083;
        public static int media_file_detail = 2131823084;
        public static int media_file_duration = 2131823085;
        public static int media_file_fps = 2131823086;
        public static int media_file_name = 2131823087;
        public static int media_file_resolution = 2131823088;
        public static int media_file_size = 2131823089;
        public static int message_center = 2131823090;
        public static int message_marked_as_read = 2131823091;
        public static int mijia_connect_helper = 2131823102;
        public static int mijia_connect_unbind = 2131823103;
        public static int mijia_connect_unbind_alert = 2131823104;
        public static int mijia_connect_unbind_alert_unbind = 2131823105;
        public static int more_device = 2131823113;
        public static int my_car = 2131823149;
        public static int my_device = 2131823150;
        public static int my_picture = 2131823151;
        public static int my_trips = 2131823152;
        public static int my_video = 2131823153;
        public static int my_zone = 2131823154;
        public static int my_zone_comment = 2131823155;
        public static int my_zone_comment_month_format = 2131823156;
        public static int my_zone_comment_text = 2131823157;
        public static int my_zone_comment_time_hour = 2131823158;
        public static int my_zone_comment_time_min = 2131823159;
        public static int my_zone_comment_time_now = 2131823160;
        public static int my_zone_comment_year_format = 2131823161;
        public static int my_zone_compare_format = 2131823162;
        public static int my_zone_copy_link_clip = 2131823163;
        public static int my_zone_day_befor_yesterday = 2131823164;
        public static int my_zone_detail_control = 2131823165;
        public static int my_zone_detail_copy_link = 2131823166;
        public static int my_zone_detail_date_format = 2131823167;
        public static int my_zone_detail_empty = 2131823168;
        public static int my_zone_detail_from_device = 2131823169;
        public static int my_zone_detail_pic = 2131823170;
        public static int my_zone_detail_video = 2131823171;
        public static int my_zone_empty = 2131823172;
        public static int my_zone_empty_tip = 2131823173;
        public static int my_zone_lable_format = 2131823174;
        public static int my_zone_photo = 2131823175;
        public static int my_zone_photo_save_local = 2131823176;
        public static int my_zone_photo_share_fail_thumb = 2131823177;
        public static int my_zone_share_device = 2131823178;
        public static int my_zone_time_format = 2131823179;
        public static int my_zone_video = 2131823180;
        public static int my_zone_video_quality_high = 2131823181;
        public static int my_zone_video_quality_riginal = 2131823182;
        public static int my_zone_video_save_local = 2131823183;
        public static int my_zone_video_share_fail_thumb = 2131823184;
        public static int my_zone_video_view = 2131823185;
        public static int my_zone_video_views = 2131823186;
        public static int need_to_upload_record_count = 2131823190;
        public static int no_display_address = 2131823196;
        public static int no_official_sim_alert_msg = 2131823197;
        public static int no_official_sim_alert_title = 2131823198;
        public static int notification_expired = 2131823207;
        public static int notification_know = 2131823208;
        public static int notification_permission = 2131823209;
        public static int notification_permission_desc = 2131823210;
        public static int notification_see = 2131823211;
        public static int notify_action_call = 2131823212;
        public static int notify_action_charge = 2131823213;
        public static int notify_all_msg_fragmen_name = 2131823214;
        public static int notify_check = 2131823215;
        public static int notify_community_msg_comment = 2131823216;
        public static int notify_community_msg_like = 2131823217;
        public static int notify_community_msg_like_time = 2131823218;
        public static int notify_community_msg_reply = 2131823219;
        public static int notify_community_report_fail = 2131823220;
        public static int notify_community_report_success = 2131823221;
        public static int notify_intelligent_recorder = 2131823222;
        public static int notify_msg_action_browser = 2131823223;
        public static int notify_msg_action_update_app = 2131823224;
        public static int notify_msg_detail = 2131823225;
        public static int notify_msg_list_null = 2131823226;
        public static int notify_msg_mark_all_read_confirm = 2131823227;
        public static int notify_msg_medal_action = 2131823228;
        public static int notify_msg_medal_received = 2131823229;
        public static int notify_msg_no_unread = 2131823230;
        public static int notify_parking_monitor_msg_content1 = 2131823231;
        public static int notify_parking_monitor_msg_content2 = 2131823232;
        public static int notify_parking_monitor_msg_content3 = 2131823233;
        public static int notify_parking_monitor_msg_title_1 = 2131823234;
        public static int notify_parking_monitor_msg_title_2 = 2131823235;
        public static int notify_read_msg_fragmen_name = 2131823236;

        public static int park_monitor_detal_event_video = 2131823282;
        public static int park_monitor_detal_event_video_content_1 = 2131823283;
        public static int park_monitor_detal_event_video_content_3 = 2131823284;
        public static int park_monitor_detal_event_video_content_4 = 2131823285;
        public static int park_monitor_detal_event_video_content_5 = 2131823286;
        public static int park_monitor_event_abnormal = 2131823291;
        public static int park_monitor_event_helper_title = 2131823292;
        public static int park_monitor_event_normal = 2131823293;
        public static int park_monitor_event_suspect = 2131823294;
        public static int park_monitor_help = 2131823295;
        public static int park_monitor_video_err = 2131823296;
        public static int path_uploaded_details = 2131823303;
        public static int path_uploading = 2131823304;
        public static int personal_help_sub = 2131823330;
        public static int personal_help_title = 2131823331;
        public static int personal_homepage = 2131823332;
        public static int personal_medal_count = 2131823333;
        public static int personal_medal_count_1 = 2131823334;
        public static int personal_medal_count_2 = 2131823335;
        public static int personal_medal_share = 2131823336;
        public static int personal_medal_wall = 2131823337;
        public static int personal_wheel_path_sub = 2131823338;
        public static int personal_wheel_path_title = 2131823339;
        public static int phone_can_not_support_record = 2131823340;
        public static int photo_download_success = 2131823343;
        public static int photo_save_local = 2131823345;
        public static int picture_empty = 2131823346;
        public static int plugin_select_device_type_dashcam = 2131823356;
        public static int plugin_select_device_type_electricscooter = 2131823357;
        public static int plugin_select_device_type_other = 2131823358;
        public static int plugin_select_device_type_smartmirror = 2131823359;
        public static int prak_monitor_empty = 2131823362;
        public static int privacy_protocol_and_policy = 2131823363;
        public static int privacy_protocol_and_policy_login = 2131823364;
        public static int privacy_upgrade = 2131823365;
        public static int privacy_user_policy = 2131823366;
        public static int privacy_user_protocol = 2131823367;
        public static int project_id = 2131823368;
        public static int protocol_and_policy_agreen = 2131823369;
        public static int protocol_and_policy_alert = 2131823370;
        public static int publish = 2131823543;
        public static int publish_add_label = 2131823544;
        public static int publish_add_label_max = 2131823545;
        public static int publish_add_position = 2131823546;
        public static int publish_delete_photo_alert = 2131823547;
        public static int publish_delete_video_alert = 2131823548;
        public static int publish_empty = 2131823549;
        public static int publish_exit = 2131823550;
        public static int publish_large_file_on_4g = 2131823551;
        public static int publish_location = 2131823552;
        public static int publish_location_net_error = 2131823553;
        public static int publish_location_unknow = 2131823554;
        public static int publish_loocation_nearby = 2131823555;
        public static int publish_open = 2131823556;
        public static int publish_open_hlep = 2131823557;
        public static int publish_open_lock = 2131823558;
        public static int publish_open_public = 2131823559;
        public static int publish_photo_share_default_des = 2131823560;
        public static int publish_photo_share_default_title = 2131823561;
        public static int publish_picture_title = 2131823562;
        public static int publish_progress = 2131823563;
        public static int publish_resource_limited = 2131823564;
        public static int publish_share = 2131823565;
        public static int publish_text_hint = 2131823566;
        public static int publish_video_share_default_des = 2131823567;
        public static int publish_video_share_default_title = 2131823568;
        public static int publish_video_title = 2131823569;
        public static int push_community_msg_comment = 2131823571;
        public static int push_community_msg_like = 2131823572;
        public static int quick_login = 2131823580;
        public static int quick_login_facebook = 2131823581;
        public static int quick_login_facebook_account = 2131823582;
        public static int quick_login_google = 2131823583;
        public static int quick_login_phone = 2131823584;
        public static int quick_login_twitter = 2131823585;
        public static int quick_login_weixin = 2131823586;
        public static int quick_login_xiaomi = 2131823587;
        public static int real_map = 2131823591;
        public static int route_distance = 2131823601;
        public static int route_error = 2131823602;
        public static int route_no_sharer = 2131823603;
        public static int route_send = 2131823604;
        public static int route_share_title = 2131823605;
        public static int route_time = 2131823606;
        public static int route_title = 2131823607;
        public static int rs = 2131823608;
        public static int scan_qc = 2131823616;
        public static int scan_qc_info = 2131823617;
        public static int scan_qr_code_details = 2131823618;
        public static int screen_is_recording = 2131823619;
        public static int search_empty = 2131823620;
        public static int select_label = 2131823625;
        public static int select_label_total = 2131823626;
        public static int select_vehicle_displacement = 2131823629;
        public static int select_vehicle_series = 2131823630;
        public static int select_vehicle_year = 2131823631;
        public static int select_vehiclebrand = 2131823632;
        public static int selected = 2131823634;
        public static int setting_about_version_onwer = 2131823640;
        public static int setting_clear_cache_alert = 2131823641;
        public static int setting_clear_cache_progress_msg = 2131823642;
        public static int setting_clear_cache_success = 2131823643;
        public static int setting_clear_data = 2131823644;
        public static int setting_feedback = 2131823646;
        public static int setting_feedback_contact_empty = 2131823647;
        public static int setting_feedback_contact_hint = 2131823648;
        public static int setting_feedback_content_empty = 2131823649;
        public static int setting_feedback_content_hint = 2131823650;
        public static int setting_feedback_edog_input_hint = 2131823651;
        public static int setting_feedback_happen_address = 2131823652;
        public static int setting_feedback_success = 2131823653;
        public static int setting_feedback_success_redesign = 2131823654;
        public static int setting_upload_logfile_empty = 2131823656;
        public static int setting_upload_logfile_fail = 2131823657;
        public static int setting_upload_logfile_start = 2131823658;
        public static int setting_upload_logfile_success = 2131823659;
        public static int setting_version = 2131823660;
        public static int share_trip_video = 2131823666;
        public static int share_up_to_view = 2131823667;
        public static int shopping_time = 2131823671;
        public static int show_distance_mark_desc = 2131823672;
        public static int show_mileage_marker = 2131823673;
        public static int skip = 2131823674;
        public static int slow = 2131823675;
        public static int smart_electrocar = 2131823676;
        public static int smart_vehicle_mounted = 2131823677;
        public static int speed_unit = 2131823678;
        public static int splash_desc = 2131823683;
        public static int standard = 2131823701;
        public static int sure_delete = 2131823706;
        public static int system_notify = 2131823708;
        public static int tabs_like = 2131823714;
        public static int tabs_works = 2131823715;
        public static int third_praty_account_bind = 2131823718;
        public static int thirdpart_oauth_error = 2131823719;
        public static int thirdparty_bind_conflict_error = 2131823720;
        public static int thirdparty_unbind = 2131823721;
        public static int thirdparty_unbind_alert = 2131823722;
        public static int thirdparty_unbind_empty_alert = 2131823723;
        public static int to_authorize = 2131823735;
        public static int total_mileage = 2131823737;
        public static int traffic_card = 2131823861;
        public static int traveling_track = 2131823862;
        public static int trip_being_processed = 2131823863;
        public static int trip_calendar_year = 2131823864;
        public static int trip_list_empty = 2131823865;
        public static int trip_setting = 2131823866;
        public static int un_bind = 2131823869;
        public static int unbind_fail = 2131823870;
        public static int unbind_success = 2131823871;
        public static int unknow_device = 2131823872;
        public static int upgrade_device_tips = 2131823875;
        public static int upgrade_now = 2131823876;
        public static int upload = 2131823878;
        public static int upload_fail = 2131823880;
        public static int upload_now = 2131823882;
        public static int upload_path_all = 2131823883;
        public static int upload_success = 2131823884;
        public static int user_info_edit = 2131823886;
        public static int user_now = 2131823887;
        public static int user_right_center = 2131823888;
        public static int user_right_center_copied = 2131823889;
        public static int user_right_center_copy = 2131823890;
        public static int user_right_center_create = 2131823891;
        public static int user_right_center_creating = 2131823892;
        public static int user_right_center_del_alert_del = 2131823893;
        public static int user_right_center_del_alert_message = 2131823894;
        public static int user_right_center_del_alert_title = 2131823895;
        public static int user_right_center_del_info = 2131823896;
        public static int user_right_center_del_title = 2131823897;
        public static int user_right_center_download_info = 2131823898;
        public static int user_right_center_download_title = 2131823899;
        public static int user_right_center_refresh = 2131823900;
        public static int user_right_center_tip = 2131823901;
        public static int usercenter = 2131823902;
        public static int usercenter_bbs = 2131823903;
        public static int usercenter_car_detail = 2131823904;
        public static int usercenter_device_add_car = 2131823905;
        public static int usercenter_driveage_less_then_one = 2131823906;
        public static int usercenter_exit = 2131823907;
        public static int usercenter_help = 2131823908;
        public static int usercenter_locale_gallery = 2131823909;
        public static int usercenter_logout_confirm = 2131823910;
        public static int usercenter_my_subscribe = 2131823911;
        public static int usercenter_notify_msg = 2131823912;
        public static int usercenter_oauth_center = 2131823913;
        public static int usercenter_plugin_selector = 2131823914;
        public static int usercenter_set_avator = 2131823915;
        public static int usercenter_set_birthday = 2131823916;
        public static int usercenter_set_driveage = 2131823917;
        public static int usercenter_set_gender = 2131823918;
        public static int usercenter_set_name = 2131823919;
        public static int usercenter_set_name_hint = 2131823920;
        public static int usercenter_set_nick = 2131823921;
        public static int usercenter_set_nick_hint = 2131823922;
        public static int vehicle_ablity_bind_info = 2131823923;
        public static int vehicle_ablity_category = 2131823924;
        public static int vehicle_add_success = 2131823925;
        public static int vehicle_bind_ablity_already_used = 2131823926;
        public static int vehicle_bind_device = 2131823927;
        public static int vehicle_bind_device_empty = 2131823928;
        public static int vehicle_buy_time = 2131823929;
        public static int vehicle_debind_device_confirm = 2131823930;
        public static int vehicle_device_bind_ablity = 2131823931;
        public static int vehicle_device_bind_ablity_success = 2131823932;
        public static int vehicle_device_debind = 2131823933;
        public static int vehicle_device_debind_ablity = 2131823934;
        public static int vehicle_device_debind_ablity_success = 2131823935;
        public static int vehicle_device_empty = 2131823936;
        public static int vehicle_empty = 2131823937;
        public static int vehicle_mile = 2131823938;
        public static int vehicle_mile_success = 2131823939;
        public static int vehicle_plate = 2131823940;
        public static int vehicle_selector_bind_replace = 2131823941;
        public static int vehicle_selector_bind_success_info = 2131823942;
        public static int vehicle_selector_info = 2131823943;
        public static int vehicle_selector_title = 2131823944;
        public static int vehicle_series = 2131823945;
        public static int version_current = 2131823954;
        public static int version_redesign = 2131823957;
        public static int video_edit_cancel = 2131823962;
        public static int video_edit_unsurpport_audio = 2131823963;
        public static int video_empty = 2131823964;
        public static int video_have_save_to_album = 2131823967;
        public static int video_publish_select_title = 2131823972;
        public static int video_quality_fluent = 2131823973;
        public static int video_quality_hd = 2131823974;
        public static int video_thumb = 2131823976;
        public static int video_thumb_tip = 2131823977;
        public static int video_transcoding = 2131823978;
        public static int video_trim = 2131823979;
        public static int video_trim_fail = 2131823980;
        public static int video_trim_selected = 2131823981;
        public static int video_trim_speed_fast = 2131823982;
        public static int video_trim_speed_normal = 2131823983;
        public static int video_trim_speed_slow = 2131823984;
        public static int video_trim_time_too_short = 2131823985;
        public static int video_trim_unsurport = 2131823986;
        public static int video_triming = 2131823987;
        public static int weather_caiyun_provider = 2131823989;
        public static int webview_sim_select_tip = 2131823993;
        public static int wheel_path = 2131823999;
        public static int wheel_path_average_velocity = 2131824001;
        public static int wheel_path_can_not_record = 2131824002;
        public static int wheel_path_choose_date = 2131824004;
        public static int wheel_path_choose_right_date = 2131824005;
        public static int wheel_path_duration = 2131824006;
        public static int wheel_path_end_path = 2131824007;
        public static int wheel_path_filter = 2131824008;
        public static int wheel_path_format_speed = 2131824009;
        public static int wheel_path_go_share = 2131824010;
        public static int wheel_path_hide = 2131824011;
        public static int wheel_path_high_speed = 2131824012;
        public static int wheel_path_how_synchronize_data = 2131824013;
        public static int wheel_path_kilometre = 2131824014;
        public static int wheel_path_lastest_days = 2131824015;
        public static int wheel_path_list_no_data = 2131824016;
        public static int wheel_path_max_length = 2131824017;
        public static int wheel_path_maximum_mileage = 2131824018;
        public static int wheel_path_no_data = 2131824019;
        public static int wheel_path_no_data_tips = 2131824020;
        public static int wheel_path_save_share_video = 2131824023;
        public static int wheel_path_search = 2131824024;
        public static int wheel_path_search_null = 2131824025;
        public static int wheel_path_share_path = 2131824026;
        public static int wheel_path_start_date = 2131824027;
        public static int wheel_path_support_device = 2131824028;
        public static int wheel_path_time_or_name_range = 2131824038;
        public static int wheel_path_times = 2131824039;
        public static int wheel_path_total_data = 2131824040;
        public static int wheel_path_total_distance = 2131824041;
        public static int wheel_path_total_duration = 2131824042;
        public static int wheel_path_total_km_desc = 2131824043;
        public static int wheel_path_total_miles_driven = 2131824044;
        public static int wheel_path_video_have_save = 2131824045;
        public static int whether_to_change_email_address = 2131824046;
        public static int wx_pay_cancel = 2131824048;
        public static int wx_pay_fail = 2131824049;
        public static int wx_pay_reslult_wating = 2131824050;
        public static int xiaomi = 2131824052;
        public static int zone_publish_tip = 2131824055;
        public static int zone_tip = 2131824056;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131886097;
        public static int AppTheme_AppBarOverlay = 2131886098;
        public static int AppTheme_Card = 2131886099;
        public static int AppTheme_DARK = 2131886100;
        public static int AppTheme_Login = 2131886101;
        public static int AppTheme_Main = 2131886102;
        public static int AppTheme_PhotoBrowser = 2131886103;
        public static int AppTheme_PopupOverlay = 2131886104;
        public static int AppTheme_QR = 2131886105;
        public static int AppTheme_Splash = 2131886106;
        public static int AppTheme_WxPay = 2131886107;
        public static int CardItem = 2131886329;
        public static int CustomSubTitle = 2131886333;
        public static int CustomTitle = 2131886334;
        public static int CustomToolbarNavigationButtonStyle = 2131886335;
        public static int CustomToolbarStyle = 2131886336;
        public static int FeedDownloadProgress = 2131886340;
        public static int HorizontalSeparatorLine = 2131886342;
        public static int PhotoBrowser = 2131886363;
        public static int PublishBtn = 2131886387;
        public static int VerticalSeparatorLine = 2131886665;
        public static int activityAnimation = 2131886872;
        public static int cloud_gallery_time_filter = 2131886873;
        public static int medal_dialog = 2131886881;
    }

    public static final class styleable {
        private styleable() {}

        public static int AZSideBarView_az_barBottomPadding = 0;
        public static int AZSideBarView_az_barLeftPadding = 1;
        public static int AZSideBarView_az_barRightPadding = 2;
        public static int AZSideBarView_az_barTopPadding = 3;
        public static int AZSideBarView_az_barWidth = 4;
        public static int AZSideBarView_az_contentPadding = 5;
        public static int AZSideBarView_az_hintCircleColor = 6;
        public static int AZSideBarView_az_hintCircleRadius = 7;
        public static int AZSideBarView_az_hintCornersRadius = 8;
        public static int AZSideBarView_az_hintTextColor = 9;
        public static int AZSideBarView_az_hintTextSize = 10;
        public static int AZSideBarView_az_selectTextColor = 11;
        public static int AZSideBarView_az_selectTextSize = 12;
        public static int AZSideBarView_az_select_mode = 13;
        public static int AZSideBarView_az_textColor = 14;
        public static int AZSideBarView_az_textSize = 15;
        public static int ArcProgressBar_chart_title = 0;
        public static int ArcProgressBar_current_progress = 1;
        public static int ArcProgressBar_max_progress = 2;
        public static int ArcProgressBar_progress_unit = 3;
        public static int CircleFlowIndicator_m_activeColor = 0;
        public static int CircleFlowIndicator_m_activeRadius = 1;
        public static int CircleFlowIndicator_m_activeType = 2;
        public static int CircleFlowIndicator_m_centered = 3;
        public static int CircleFlowIndicator_m_circleSeparation = 4;
        public static int CircleFlowIndicator_m_fadeOut = 5;
        public static int CircleFlowIndicator_m_inactiveColor = 6;
        public static int CircleFlowIndicator_m_inactiveType = 7;
        public static int CircleFlowIndicator_m_radius = 8;
        public static int FeedItemView_all_round = 0;
        public static int FeedItemView_isSquare = 1;
        public static int FeedItemView_radius_w = 2;
        public static int FeedItemView_round_end_bottom = 3;
        public static int FeedItemView_round_end_top = 4;
        public static int FeedItemView_round_start_bottom = 5;
        public static int FeedItemView_round_start_top = 6;
        public static int PermissionItemView_descriptionText = 0;
        public static int PermissionItemView_iconSrc = 1;
        public static int PermissionItemView_titleText = 2;
        public static int RectProgress_progressColor = 0;
        public static int RectProgress_secondaryProgressColor = 1;
        public static int RectProgress_storkWidth = 2;
        public static int SlidingframeView_in2_rect_width = 0;
        public static int SlidingframeView_in_rect_width = 1;
        public static int SlidingframeView_line_hight = 2;
        public static int SlidingframeView_line_width = 3;
        public static int SlidingframeView_move_max = 4;
        public static int SlidingframeView_out_rect_width = 5;
        public static int SlidingframeView_radius = 6;
        public static int SwipeLayout_bottomEdgeSwipeOffset = 0;
        public static int SwipeLayout_clickToClose = 1;
        public static int SwipeLayout_drag_edge = 2;
        public static int SwipeLayout_leftEdgeSwipeOffset = 3;
        public static int SwipeLayout_rightEdgeSwipeOffset = 4;
        public static int SwipeLayout_show_mode = 5;
        public static int SwipeLayout_topEdgeSwipeOffset = 6;
        public static int ViewFlow_sidebuffer = 0;
        public static int ViewPagerCircleIndicator_cornerRadius = 0;
        public static int ViewPagerCircleIndicator_indicatorSize = 1;
        public static int ViewPagerCircleIndicator_indicatorSpacing = 2;
        public static int ViewPagerCircleIndicator_selectedColor = 3;
        public static int ViewPagerCircleIndicator_showText = 4;
        public static int ViewPagerCircleIndicator_textColor = 5;
        public static int ViewPagerCircleIndicator_textSize = 6;
        public static int ViewPagerCircleIndicator_unselectedColor = 7;
        public static int WheelPicker_wheel_atmospheric = 0;
        public static int WheelPicker_wheel_curtain = 1;
        public static int WheelPicker_wheel_curtain_color = 2;
        public static int WheelPicker_wheel_curved = 3;
        public static int WheelPicker_wheel_cyclic = 4;
        public static int WheelPicker_wheel_data = 5;
        public static int WheelPicker_wheel_font_path = 6;
        public static int WheelPicker_wheel_indicator = 7;
        public static int WheelPicker_wheel_indicator_color = 8;
        public static int WheelPicker_wheel_indicator_size = 9;
        public static int WheelPicker_wheel_item_align = 10;
        public static int WheelPicker_wheel_item_space = 11;
        public static int WheelPicker_wheel_item_text_color = 12;
        public static int WheelPicker_wheel_item_text_size = 13;
        public static int WheelPicker_wheel_maximum_width_text = 14;
        public static int WheelPicker_wheel_maximum_width_text_position = 15;
        public static int WheelPicker_wheel_same_width = 16;
        public static int WheelPicker_wheel_selected_item_position = 17;
        public static int WheelPicker_wheel_selected_item_text_color = 18;
        public static int WheelPicker_wheel_visible_item_count = 19;
        public static int setting_item_view_setting_arr = 0;
        public static int setting_item_view_setting_round = 1;
        public static int setting_item_view_setting_type = 2;
        public static int[] AZSideBarView = {2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661};
        public static int[] ArcProgressBar = {2130968766, 2130968932, 2130969531, 2130969658};
        public static int[] CircleFlowIndicator = {2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357};
        public static int[] FeedItemView = {2130968622, 2130969168, 2130969673, 2130969705, 2130969706, 2130969708, 2130969709};
        public static int[] PermissionItemView = {2130968980, 2130969145, 2130970030};
        public static int[] RectProgress = {2130969657, 2130969748, 2130969912};
        public static int[] SlidingframeView = {2130969153, 2130969154, 2130969309, 2130969310, 2130969581, 2130969606, 2130969672};
        public static int[] SwipeLayout = {2130968720, 2130968805, 2130968997, 2130969302, 2130969687, 2130969784, 2130970043};
        public static int[] ViewFlow = {2130969787};
        public static int[] ViewPagerCircleIndicator = {2130968892, 2130969161, 2130969162, 2130969754, 2130969780, 2130969987, 2130969994, 2130970066};
        public static int[] WheelPicker = {2130970103, 2130970104, 2130970105, 2130970106, 2130970107, 2130970108, 2130970109, 2130970110, 2130970111, 2130970112, 2130970113, 2130970114, 2130970115, 2130970116, 2130970117, 2130970118, 2130970119, 2130970120, 2130970121, 2130970122};
        public static int[] setting_item_view = {2130969761, 2130969763, 2130969764};
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2132017153;
        public static int logo_motion = 2132017156;
        public static int network_security_config = 2132017157;
    }
}
