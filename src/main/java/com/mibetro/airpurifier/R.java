package com.mibetro.airpurifier;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int ap_scan = 2130771980;

        private anim() {
        }
    }

    public static final class attr {
        public static int current_tick_size = 2130968933;
        public static int gradient_end_color = 2130969116;
        public static int gradient_start_color = 2130969117;
        public static int normal_tick_size = 2130969594;
        public static int spread_center_color = 2130969814;
        public static int spread_delay_milliseconds = 2130969815;
        public static int spread_distance = 2130969816;
        public static int spread_max_radius = 2130969817;
        public static int spread_radius = 2130969818;
        public static int spread_spread_color = 2130969819;
        public static int tick_block_angle = 2130970014;
        public static int tick_normal_color = 2130970015;
        public static int tick_split_angle = 2130970016;
        public static int tick_start_angle = 2130970017;

        private attr() {
        }
    }

    public static final class color {
        public static int ap_black_90 = 2131099677;
        public static int ap_colorAccent = 2131099678;
        public static int ap_colorPrimary = 2131099679;
        public static int ap_colorPrimaryDark = 2131099680;
        public static int ap_device_used_time_low = 2131099681;
        public static int ap_device_used_time_low_text = 2131099682;
        public static int ap_lightseagreen = 2131099683;
        public static int ap_text_color_333 = 2131099684;
        public static int ap_text_color_333_30 = 2131099685;
        public static int ap_text_color_666 = 2131099686;
        public static int ap_text_color_666_70 = 2131099687;
        public static int ap_text_color_999 = 2131099688;
        public static int ap_text_color_999_30 = 2131099689;
        public static int ap_text_color_Orange = 2131099690;
        public static int ap_text_color_red = 2131099691;
        public static int ap_white = 2131099692;
        public static int ap_white_10 = 2131099693;
        public static int ap_white_20 = 2131099694;
        public static int ap_white_30 = 2131099695;
        public static int ap_white_60 = 2131099696;
        public static int ap_white_90 = 2131099697;
        public static int ap_windowBackgroundColor = 2131099698;

        private color() {
        }
    }

    public static final class drawable {
        public static int ap_bg_main_bad = 2131230936;
        public static int ap_bg_main_excellent = 2131230937;
        public static int ap_bg_main_good = 2131230938;
        public static int ap_bg_main_ring = 2131230939;
        public static int ap_bg_runview = 2131230940;
        public static int ap_bg_scaning = 2131230941;
        public static int ap_bg_snapshot_view = 2131230942;
        public static int ap_bg_transparent_lightseagreen_stroke_disable = 2131230943;
        public static int ap_bg_transparent_lightseagreen_stroke_normal = 2131230944;
        public static int ap_bg_transparent_lightseagreen_stroke_press = 2131230945;
        public static int ap_btn_transparent_lightseagreen_stroke = 2131230946;
        public static int ap_circle_white = 2131230947;
        public static int ap_device_ota_scrollbar = 2131230948;
        public static int ap_ic_grey_dot = 2131230949;
        public static int ap_ic_red_dot = 2131230950;
        public static int ap_ic_refresh = 2131230951;
        public static int ap_progress = 2131230952;
        public static int ap_shape_switch_thumb = 2131230953;
        public static int ap_switch_thumb = 2131230954;

        private drawable() {
        }
    }

    public static final class id {
        public static int action = 2131361850;
        public static int action_buttom = 2131361859;
        public static int address = 2131361880;
        public static int ap_connect_err = 2131361909;
        public static int ap_connecting = 2131361910;
        public static int ap_device_used_time_low = 2131361911;
        public static int ap_progress_container = 2131361912;
        public static int ap_progress_container_item = 2131361913;
        public static int ap_progress_precent = 2131361914;
        public static int ap_progress_text1 = 2131361915;
        public static int ap_progress_text2 = 2131361916;
        public static int ap_progress_text3 = 2131361917;
        public static int ap_progress_text4 = 2131361918;
        public static int ap_progress_text4_arr = 2131361919;
        public static int ap_progress_text_container = 2131361920;
        public static int ap_quality_bg = 2131361921;
        public static int ap_retry_connect = 2131361922;
        public static int ap_run_cache_name = 2131361923;
        public static int ap_run_cache_name_unit1 = 2131361924;
        public static int ap_run_cache_name_unit2 = 2131361925;
        public static int ap_run_cache_value = 2131361926;
        public static int ap_run_container = 2131361927;
        public static int ap_run_time_name = 2131361928;
        public static int ap_run_time_name_unit = 2131361929;
        public static int ap_run_time_value = 2131361930;
        public static int auth_container = 2131361944;
        public static int bottom_container = 2131361995;
        public static int btn_retry = 2131362022;
        public static int btn_single = 2131362025;
        public static int checkbox = 2131362097;
        public static int checkbox_container = 2131362101;
        public static int custum_title_bar = 2131362234;
        public static int device_car = 2131362296;
        public static int device_car_info = 2131362297;
        public static int device_connect = 2131362298;
        public static int device_icon = 2131362303;
        public static int divide = 2131362334;
        public static int divide1 = 2131362335;
        public static int divide2 = 2131362336;
        public static int divider = 2131362338;
        public static int download = 2131362343;
        public static int download_success = 2131362344;
        public static int error_icon = 2131362395;
        public static int icon = 2131362571;
        public static int icon_content = 2131362582;
        public static int im = 2131362594;
        public static int index = 2131362620;
        public static int info = 2131362623;
        public static int info_title = 2131362637;
        public static int ivDeviceDetails = 2131362677;
        public static int last_version = 2131362827;
        public static int last_version_date = 2131362828;
        public static int last_version_size = 2131362829;
        public static int leftday = 2131362849;
        public static int list = 2131362872;
        public static int list_arrow = 2131362875;
        public static int mota_detail_list = 2131363005;
        public static int name = 2131363034;
        public static int name_container = 2131363035;
        public static int next = 2131363051;
        public static int notify = 2131363067;
        public static int progress_bar = 2131363193;
        public static int progress_container = 2131363195;
        public static int progress_text = 2131363201;
        public static int refresh = 2131363313;
        public static int retry = 2131363326;
        public static int select = 2131363457;
        public static int spreadView = 2131363557;
        public static int state_container = 2131363585;
        public static int state_icon = 2131363586;
        public static int state_info = 2131363587;
        public static int status_icon = 2131363600;
        public static int status_info = 2131363601;
        public static int switch_btn = 2131363635;
        public static int text1 = 2131363675;
        public static int time = 2131363740;
        public static int timer = 2131363751;
        public static int title = 2131363761;
        public static int title_bar_more = 2131363770;
        public static int title_bar_return = 2131363774;
        public static int title_bar_sub_title = 2131363776;
        public static int title_bar_title = 2131363777;
        public static int title_bar_title_container = 2131363781;
        public static int tp_err_msg = 2131363811;
        public static int tp_reconnect_retry = 2131363816;
        public static int value = 2131364164;

        private id() {
        }
    }

    public static final class layout {
        public static int ap_activity_device_upgrade = 2131558517;
        public static int ap_activity_filter_add = 2131558518;
        public static int ap_activity_filter_change_list = 2131558519;
        public static int ap_activity_filter_element = 2131558520;
        public static int ap_activity_guide_bind = 2131558521;
        public static int ap_activity_guide_scan = 2131558522;
        public static int ap_activity_guide_scan_fail = 2131558523;
        public static int ap_activity_guide_scan_result = 2131558524;
        public static int ap_activity_guide_step_one = 2131558525;
        public static int ap_activity_main = 2131558526;
        public static int ap_activity_reconnect = 2131558527;
        public static int ap_activity_setting = 2131558528;
        public static int ap_dialog_action = 2131558529;
        public static int ap_fragment_device_detail = 2131558530;
        public static int ap_item_device_detail = 2131558531;
        public static int ap_item_device_detail_head = 2131558532;
        public static int ap_item_filter_add = 2131558533;
        public static int ap_item_filter_change_list = 2131558534;
        public static int ap_item_filter_element = 2131558535;
        public static int ap_item_guide_scan_result = 2131558536;
        public static int ap_item_list_single_select = 2131558537;
        public static int ap_item_number = 2131558538;
        public static int ap_item_ota_label = 2131558539;
        public static int ap_item_ota_remark = 2131558540;
        public static int ap_item_progress_view = 2131558541;
        public static int ap_item_run_view = 2131558542;
        public static int ap_item_setting = 2131558543;
        public static int ap_item_snapshot_view = 2131558544;
        public static int ap_item_snapshot_view_r = 2131558545;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ap_bg_reconnect_btn = 2131623937;
        public static int ap_ic_70mai2_guide_device = 2131623938;
        public static int ap_ic_70mai_guide_device = 2131623939;
        public static int ap_ic_ble_error = 2131623940;
        public static int ap_ic_bluetooth = 2131623941;
        public static int ap_ic_bluetooth_scan = 2131623942;
        public static int ap_ic_car_info_arrow = 2131623943;
        public static int ap_ic_checkbox_checked = 2131623944;
        public static int ap_ic_checkbox_unchecked = 2131623945;
        public static int ap_ic_connect_status_fail = 2131623946;
        public static int ap_ic_connect_status_refresh = 2131623947;
        public static int ap_ic_connect_status_success = 2131623948;
        public static int ap_ic_connect_status_warn = 2131623949;
        public static int ap_ic_digital_0 = 2131623950;
        public static int ap_ic_digital_1 = 2131623951;
        public static int ap_ic_digital_2 = 2131623952;
        public static int ap_ic_digital_3 = 2131623953;
        public static int ap_ic_digital_4 = 2131623954;
        public static int ap_ic_digital_5 = 2131623955;
        public static int ap_ic_digital_6 = 2131623956;
        public static int ap_ic_digital_7 = 2131623957;
        public static int ap_ic_digital_8 = 2131623958;
        public static int ap_ic_digital_9 = 2131623959;
        public static int ap_ic_digital_dot = 2131623960;
        public static int ap_ic_empty = 2131623961;
        public static int ap_ic_filter_exchane_list_empty = 2131623962;
        public static int ap_ic_list_arrow = 2131623963;
        public static int ap_ic_list_arrow_redesign = 2131623964;
        public static int ap_ic_mai2_device = 2131623965;
        public static int ap_ic_mai2_device_ota = 2131623966;
        public static int ap_ic_mai2_snapshot_device = 2131623967;
        public static int ap_ic_mai_device = 2131623968;
        public static int ap_ic_mai_device_ota = 2131623969;
        public static int ap_ic_mai_snapshot_device = 2131623970;
        public static int ap_ic_main_arr = 2131623971;
        public static int ap_ic_main_connect_err = 2131623972;
        public static int ap_ic_refresh_normal = 2131623973;
        public static int ap_ic_refresh_press = 2131623974;
        public static int ap_ic_setting_more = 2131623975;
        public static int ap_mai2_device_small_icon = 2131623976;
        public static int ap_mai2_simple_device_icon = 2131623977;
        public static int ap_mai_device_small_icon = 2131623978;
        public static int ap_mai_simple_device_icon = 2131623979;
        public static int ic_list_select = 2131624781;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ap_add = 2131820635;
        public static int ap_add_device = 2131820636;
        public static int ap_air_quality_bad = 2131820637;
        public static int ap_air_quality_excellent = 2131820638;
        public static int ap_air_quality_good = 2131820639;
        public static int ap_auto = 2131820640;
        public static int ap_bind_car = 2131820641;
        public static int ap_date_format_yyyyMMdd = 2131820642;
        public static int ap_device_change_filter_element = 2131820643;
        public static int ap_device_connect_err = 2131820644;
        public static int ap_device_connect_err_tip = 2131820645;
        public static int ap_device_connect_retry = 2131820646;
        public static int ap_device_connect_waiting = 2131820647;
        public static int ap_device_connecting = 2131820648;
        public static int ap_device_detail_fw_version = 2131820649;
        public static int ap_device_detail_mac = 2131820650;
        public static int ap_device_detail_name = 2131820651;
        public static int ap_device_filter_action_change = 2131820652;
        public static int ap_device_filter_action_delete = 2131820653;
        public static int ap_device_filter_add = 2131820654;
        public static int ap_device_filter_add_tip = 2131820655;
        public static int ap_device_filter_change_action = 2131820656;
        public static int ap_device_filter_change_confirm = 2131820657;
        public static int ap_device_filter_change_fail = 2131820658;
        public static int ap_device_filter_change_now = 2131820659;
        public static int ap_device_filter_change_success = 2131820660;
        public static int ap_device_filter_change_tip = 2131820661;
        public static int ap_device_filter_empty = 2131820662;
        public static int ap_device_filter_update_time = 2131820663;
        public static int ap_device_filter_use_left_day = 2131820664;
        public static int ap_device_ota_download_success = 2131820665;
        public static int ap_device_ota_download_success_sub = 2131820666;
        public static int ap_device_ota_downloading = 2131820667;
        public static int ap_device_ota_goto_push = 2131820668;
        public static int ap_device_ota_have_new_ota = 2131820669;
        public static int ap_device_ota_push_cancel = 2131820670;
        public static int ap_device_ota_push_fail = 2131820671;
        public static int ap_device_ota_push_success = 2131820672;
        public static int ap_device_ota_pushing = 2131820673;
        public static int ap_device_ota_remark_label = 2131820674;
        public static int ap_device_ota_title = 2131820675;
        public static int ap_device_pm25_checking = 2131820676;
        public static int ap_device_setting_connect_tip = 2131820677;
        public static int ap_device_setting_factory_reset = 2131820678;
        public static int ap_device_setting_fail = 2131820679;
        public static int ap_device_setting_filter_element = 2131820680;
        public static int ap_device_setting_filter_last_update_title = 2131820681;
        public static int ap_device_setting_filter_left_time = 2131820682;
        public static int ap_device_setting_filter_power = 2131820683;
        public static int ap_device_setting_filter_status = 2131820684;
        public static int ap_device_setting_filter_type_title = 2131820685;
        public static int ap_device_setting_reconnect_fail = 2131820686;
        public static int ap_device_setting_reconnect_success = 2131820687;
        public static int ap_device_setting_reconnectting = 2131820688;
        public static int ap_device_setting_reset_alert = 2131820689;
        public static int ap_device_setting_success = 2131820690;
        public static int ap_device_switch_standby = 2131820691;
        public static int ap_device_tire_reconnect_title = 2131820692;
        public static int ap_device_upgrade_check_error = 2131820693;
        public static int ap_device_upgrade_checking = 2131820694;
        public static int ap_device_used_time_low = 2131820695;
        public static int ap_device_workmode_change_tip = 2131820696;
        public static int ap_extremespeed = 2131820697;
        public static int ap_filter_element_name_formaldehyde = 2131820698;
        public static int ap_filter_element_name_pm25 = 2131820699;
        public static int ap_filter_use_left_day = 2131820700;
        public static int ap_filtering_by_formaldehyde = 2131820701;
        public static int ap_guide_bind_auth_cancel = 2131820702;
        public static int ap_guide_bind_auth_deny = 2131820703;
        public static int ap_guide_bind_auth_disconnect = 2131820704;
        public static int ap_guide_bind_auth_info_1 = 2131820705;
        public static int ap_guide_bind_auth_retry = 2131820706;
        public static int ap_guide_bind_auth_timeout = 2131820707;
        public static int ap_guide_bind_authing = 2131820708;
        public static int ap_guide_connect_fail = 2131820709;
        public static int ap_guide_scan_not_find = 2131820710;
        public static int ap_guide_scan_retry = 2131820711;
        public static int ap_guide_scaning = 2131820712;
        public static int ap_guide_step_one_info_1 = 2131820713;
        public static int ap_guide_step_one_info_2 = 2131820714;
        public static int ap_h5_device_help = 2131820715;
        public static int ap_load_device_data_auth_error = 2131820716;
        public static int ap_mai2_category = 2131820717;
        public static int ap_mai2_plugin_name = 2131820718;
        public static int ap_mai_category = 2131820719;
        public static int ap_mai_plugin_name = 2131820720;
        public static int ap_progress_sub_titel = 2131820721;
        public static int ap_quality_detail = 2131820722;
        public static int ap_run_cache_name = 2131820723;
        public static int ap_run_cache_unit1 = 2131820724;
        public static int ap_run_cache_unit2 = 2131820725;
        public static int ap_run_time_name = 2131820726;
        public static int ap_run_time_unit = 2131820727;
        public static int ap_setting = 2131820728;
        public static int ap_snapshot_car_bind_info = 2131820729;
        public static int ap_snapshot_device_view = 2131820730;
        public static int ap_standard = 2131820731;
        public static int ap_volume = 2131820732;

        private string() {
        }
    }

    public static final class style {
        public static int AirPurifier_AppTheme = 2131886081;
        public static int AirPurifier_CustomSubTitle = 2131886082;
        public static int AirPurifier_CustomTitle = 2131886083;
        public static int AirPurifier_CustomToolbarNavigationButtonStyle = 2131886084;
        public static int AirPurifier_CustomToolbarStyle = 2131886085;

        private style() {
        }
    }

    public static final class styleable {

        public static int DialCircleProgerssBar_current_tick_size = 0;

        public static int DialCircleProgerssBar_gradient_end_color = 1;

        public static int DialCircleProgerssBar_gradient_start_color = 2;

        public static int DialCircleProgerssBar_normal_tick_size = 3;

        public static int DialCircleProgerssBar_tick_block_angle = 4;

        public static int DialCircleProgerssBar_tick_normal_color = 5;

        public static int DialCircleProgerssBar_tick_split_angle = 6;

        public static int DialCircleProgerssBar_tick_start_angle = 7;

        public static int SpreadView_spread_center_color = 0;

        public static int SpreadView_spread_delay_milliseconds = 1;

        public static int SpreadView_spread_distance = 2;

        public static int SpreadView_spread_max_radius = 3;

        public static int SpreadView_spread_radius = 4;

        public static int SpreadView_spread_spread_color = 5;

        public static int[] AirpurifierFloatView = new int[0];
        public static int[] DialCircleProgerssBar = new int[]{
                2130968933,
                2130969116,
                2130969117,
                2130969594,
                2130970014,
                2130970015,
                2130970016,
                2130970017
        };
        public static int[] SpreadView = new int[]{
                2130969814,
                2130969815,
                2130969816,
                2130969817,
                2130969818,
                2130969819
        };

        private styleable() {
        }
    }
}
