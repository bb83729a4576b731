package com.mibetro.midrive.app;

/**
 * Resource identifiers of the application: mipmaps, raw files and strings.
 */
public final class R {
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
    }
}
