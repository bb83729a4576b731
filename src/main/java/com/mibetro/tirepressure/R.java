package com.mibetro.tirepressure;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int spread_center_color = 2130969814;
        public static int spread_delay_milliseconds = 2130969815;
        public static int spread_distance = 2130969816;
        public static int spread_max_radius = 2130969817;
        public static int spread_radius = 2130969818;
        public static int spread_spread_color = 2130969819;

        private attr() {
        }
    }

    public static final class color {
        public static int tp_black_90 = 2131100144;
        public static int tp_colorAccent = 2131100145;
        public static int tp_colorPrimary = 2131100146;
        public static int tp_colorPrimaryDark = 2131100147;
        public static int tp_lightseagreen = 2131100148;
        public static int tp_text_color_333 = 2131100149;
        public static int tp_text_color_666 = 2131100150;
        public static int tp_text_color_666_70 = 2131100151;
        public static int tp_text_color_999 = 2131100152;
        public static int tp_text_color_Orange = 2131100153;
        public static int tp_text_color_yellow = 2131100154;
        public static int tp_white = 2131100155;
        public static int tp_windowBackgroundColor = 2131100156;

        private color() {
        }
    }

    public static final class drawable {
        public static int tp_bg_scaning = 2131232275;
        public static int tp_bg_snapshot_view = 2131232276;
        public static int tp_bg_transparent_lightseagreen_stroke_disable = 2131232277;
        public static int tp_bg_transparent_lightseagreen_stroke_normal = 2131232278;
        public static int tp_bg_transparent_lightseagreen_stroke_press = 2131232279;
        public static int tp_bg_white_radius_4 = 2131232280;
        public static int tp_btn_transparent_lightseagreen_stroke = 2131232281;
        public static int tp_circle_white = 2131232282;
        public static int tp_device_ota_scrollbar = 2131232283;
        public static int tp_ic_grey_dot = 2131232284;
        public static int tp_ic_red_dot = 2131232285;
        public static int tp_ic_refresh = 2131232286;
        public static int tp_progress = 2131232287;
        public static int tp_tire_learn = 2131232288;

        private drawable() {
        }
    }

    public static final class id {
        public static int address = 2131361880;
        public static int auth_container = 2131361944;
        public static int bottom_container = 2131361995;
        public static int btn_left = 2131362020;
        public static int btn_retry = 2131362022;
        public static int btn_right = 2131362023;
        public static int car_body = 2131362047;
        public static int car_body_select = 2131362048;
        public static int car_left_front = 2131362049;
        public static int car_left_front_battery = 2131362050;
        public static int car_left_front_data = 2131362051;
        public static int car_left_front_wheel = 2131362052;
        public static int car_left_rear = 2131362053;
        public static int car_left_rear_battery = 2131362054;
        public static int car_left_rear_data = 2131362055;
        public static int car_left_rear_wheel = 2131362056;
        public static int car_right_front = 2131362058;
        public static int car_right_front_battery = 2131362059;
        public static int car_right_front_data = 2131362060;
        public static int car_right_front_wheel = 2131362061;
        public static int car_right_rear = 2131362062;
        public static int car_right_rear_battery = 2131362063;
        public static int car_right_rear_data = 2131362064;
        public static int car_right_rear_wheel = 2131362065;
        public static int checkbox = 2131362097;
        public static int checkbox_container = 2131362101;
        public static int content = 2131362205;
        public static int custum_title_bar = 2131362234;
        public static int device_car = 2131362296;
        public static int device_car_info = 2131362297;
        public static int device_connect = 2131362298;
        public static int device_icon = 2131362303;
        public static int divide = 2131362334;
        public static int divider = 2131362338;
        public static int download = 2131362343;
        public static int download_success = 2131362344;
        public static int empty_1 = 2131362375;
        public static int empty_2 = 2131362376;
        public static int empty_3 = 2131362377;
        public static int error_icon = 2131362395;
        public static int icon = 2131362571;
        public static int icon_content = 2131362582;
        public static int image = 2131362595;
        public static int img = 2131362599;
        public static int index = 2131362620;
        public static int info = 2131362623;
        public static int info_title = 2131362637;
        public static int ivDeviceDetails = 2131362677;
        public static int last_version = 2131362827;
        public static int last_version_date = 2131362828;
        public static int last_version_size = 2131362829;
        public static int line = 2131362861;
        public static int list = 2131362872;
        public static int list_arrow = 2131362875;
        public static int mota_detail_list = 2131363005;
        public static int name = 2131363034;
        public static int name_container = 2131363035;
        public static int next = 2131363051;
        public static int notify = 2131363067;
        public static int poll_refreshing = 2131363169;
        public static int poll_text = 2131363170;
        public static int pressure_container = 2131363181;
        public static int pressure_digital_1 = 2131363182;
        public static int pressure_digital_10 = 2131363183;
        public static int pressure_digital_dot = 2131363184;
        public static int pressure_digital_negative = 2131363185;
        public static int pressure_unit = 2131363186;
        public static int progress_bar = 2131363193;
        public static int progress_container = 2131363195;
        public static int progress_text = 2131363201;
        public static int pull_refresh_frame = 2131363289;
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
        public static int temperature_digital_1 = 2131363662;
        public static int temperature_digital_10 = 2131363663;
        public static int temperature_digital_100 = 2131363664;
        public static int temperature_digital_content = 2131363665;
        public static int temperature_icon = 2131363666;
        public static int temperature_negative = 2131363667;
        public static int temperature_unit = 2131363668;
        public static int text = 2131363674;
        public static int text1 = 2131363675;
        public static int text2 = 2131363678;
        public static int timer = 2131363751;
        public static int title = 2131363761;
        public static int title_bar_more = 2131363770;
        public static int title_bar_return = 2131363774;
        public static int title_bar_title = 2131363777;
        public static int tp_err_msg = 2131363811;
        public static int tp_lf_sensor_id = 2131363812;
        public static int tp_lf_tire_learn = 2131363813;
        public static int tp_lr_sensor_id = 2131363814;
        public static int tp_lr_tire_learn = 2131363815;
        public static int tp_reconnect_retry = 2131363816;
        public static int tp_rf_sensor_id = 2131363817;
        public static int tp_rf_tire_learn = 2131363818;
        public static int tp_rr_sensor_id = 2131363819;
        public static int tp_rr_tire_learn = 2131363820;
        public static int tp_sensor_id = 2131363821;
        public static int tp_tire_content = 2131363822;
        public static int tp_tire_exchange = 2131363823;
        public static int tp_tire_know = 2131363824;
        public static int tp_tire_learn = 2131363825;
        public static int value = 2131364164;

        private id() {
        }
    }

    public static final class layout {
        public static int tp_activity_device_upgrade = 2131559229;
        public static int tp_activity_fw_upgrade = 2131559230;
        public static int tp_activity_guide_bind = 2131559231;
        public static int tp_activity_guide_scan = 2131559232;
        public static int tp_activity_guide_scan_fail = 2131559233;
        public static int tp_activity_guide_scan_result = 2131559234;
        public static int tp_activity_guide_step_one = 2131559235;
        public static int tp_activity_main = 2131559236;
        public static int tp_activity_pressuree_setting = 2131559237;
        public static int tp_activity_reconnect = 2131559238;
        public static int tp_activity_setting = 2131559239;
        public static int tp_activity_tire = 2131559240;
        public static int tp_activity_tire_enter_help = 2131559241;
        public static int tp_activity_tire_learn_mode = 2131559242;
        public static int tp_activity_tire_learning = 2131559243;
        public static int tp_dialog_picker = 2131559244;
        public static int tp_dialog_select = 2131559245;
        public static int tp_fragment_device_detail = 2131559246;
        public static int tp_home_tirepressure_data = 2131559247;
        public static int tp_item_device_detail = 2131559248;
        public static int tp_item_device_detail_head = 2131559249;
        public static int tp_item_guide_scan_result = 2131559250;
        public static int tp_item_list_single_select = 2131559251;
        public static int tp_item_ota_label = 2131559252;
        public static int tp_item_ota_remark = 2131559253;
        public static int tp_item_setting = 2131559254;
        public static int tp_item_snapshot_view = 2131559255;
        public static int tp_item_snapshot_view_r = 2131559256;
        public static int tp_my_prt_head = 2131559257;
        public static int tp_presssure_setting_item1_2 = 2131559258;
        public static int tp_presssure_setting_item2 = 2131559259;
        public static int tp_presssure_setting_item3_1 = 2131559260;
        public static int tp_tire_select = 2131559261;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int tp_bg_main = 2131625237;
        public static int tp_ic_ble_error = 2131625238;
        public static int tp_ic_bluetooth = 2131625239;
        public static int tp_ic_bluetooth_scan = 2131625240;
        public static int tp_ic_car_info_arrow = 2131625241;
        public static int tp_ic_celsius = 2131625242;
        public static int tp_ic_celsius_warn = 2131625243;
        public static int tp_ic_checkbox_checked = 2131625244;
        public static int tp_ic_checkbox_unchecked = 2131625245;
        public static int tp_ic_connect_status_fail = 2131625246;
        public static int tp_ic_connect_status_refresh = 2131625247;
        public static int tp_ic_connect_status_success = 2131625248;
        public static int tp_ic_connect_status_warn = 2131625249;
        public static int tp_ic_digital_0 = 2131625250;
        public static int tp_ic_digital_1 = 2131625251;
        public static int tp_ic_digital_2 = 2131625252;
        public static int tp_ic_digital_3 = 2131625253;
        public static int tp_ic_digital_4 = 2131625254;
        public static int tp_ic_digital_5 = 2131625255;
        public static int tp_ic_digital_6 = 2131625256;
        public static int tp_ic_digital_7 = 2131625257;
        public static int tp_ic_digital_8 = 2131625258;
        public static int tp_ic_digital_9 = 2131625259;
        public static int tp_ic_digital_dot = 2131625260;
        public static int tp_ic_digital_s_0 = 2131625261;
        public static int tp_ic_digital_s_1 = 2131625262;
        public static int tp_ic_digital_s_2 = 2131625263;
        public static int tp_ic_digital_s_3 = 2131625264;
        public static int tp_ic_digital_s_4 = 2131625265;
        public static int tp_ic_digital_s_5 = 2131625266;
        public static int tp_ic_digital_s_6 = 2131625267;
        public static int tp_ic_digital_s_7 = 2131625268;
        public static int tp_ic_digital_s_8 = 2131625269;
        public static int tp_ic_digital_s_9 = 2131625270;
        public static int tp_ic_digital_s_yellow_0 = 2131625271;
        public static int tp_ic_digital_s_yellow_1 = 2131625272;
        public static int tp_ic_digital_s_yellow_2 = 2131625273;
        public static int tp_ic_digital_s_yellow_3 = 2131625274;
        public static int tp_ic_digital_s_yellow_4 = 2131625275;
        public static int tp_ic_digital_s_yellow_5 = 2131625276;
        public static int tp_ic_digital_s_yellow_6 = 2131625277;
        public static int tp_ic_digital_s_yellow_7 = 2131625278;
        public static int tp_ic_digital_s_yellow_8 = 2131625279;
        public static int tp_ic_digital_s_yellow_9 = 2131625280;
        public static int tp_ic_digital_yellow_0 = 2131625281;
        public static int tp_ic_digital_yellow_1 = 2131625282;
        public static int tp_ic_digital_yellow_2 = 2131625283;
        public static int tp_ic_digital_yellow_3 = 2131625284;
        public static int tp_ic_digital_yellow_4 = 2131625285;
        public static int tp_ic_digital_yellow_5 = 2131625286;
        public static int tp_ic_digital_yellow_6 = 2131625287;
        public static int tp_ic_digital_yellow_7 = 2131625288;
        public static int tp_ic_digital_yellow_8 = 2131625289;
        public static int tp_ic_digital_yellow_9 = 2131625290;
        public static int tp_ic_digital_yellow_dot = 2131625291;
        public static int tp_ic_empty = 2131625292;
        public static int tp_ic_guide_device = 2131625293;
        public static int tp_ic_home_battery = 2131625294;
        public static int tp_ic_home_car_left_front_wheel = 2131625295;
        public static int tp_ic_home_car_left_rear_wheel = 2131625296;
        public static int tp_ic_home_car_normal = 2131625297;
        public static int tp_ic_home_car_right_front_wheel = 2131625298;
        public static int tp_ic_home_car_right_rear_wheel = 2131625299;
        public static int tp_ic_home_car_warn = 2131625300;
        public static int tp_ic_list_arrow = 2131625301;
        public static int tp_ic_list_arrow_redesign = 2131625302;
        public static int tp_ic_list_select = 2131625303;
        public static int tp_ic_loading_white = 2131625304;
        public static int tp_ic_mai_device = 2131625305;
        public static int tp_ic_mai_device_ota = 2131625306;
        public static int tp_ic_mai_snapshot_device = 2131625307;
        public static int tp_ic_refresh_normal = 2131625308;
        public static int tp_ic_refresh_press = 2131625309;
        public static int tp_ic_temperature = 2131625310;
        public static int tp_ic_temperature_warn = 2131625311;
        public static int tp_ic_tire_exchange = 2131625312;
        public static int tp_learn_mode_lf = 2131625313;
        public static int tp_learn_mode_lr = 2131625314;
        public static int tp_learn_mode_rf = 2131625315;
        public static int tp_learn_mode_rr = 2131625316;
        public static int tp_mai_device_small_icon = 2131625317;
        public static int tp_mai_simple_device_icon = 2131625318;
        public static int tp_tire_enter_help = 2131625319;
        public static int tp_tire_external_enter_help = 2131625320;

        private mipmap() {
        }
    }

    public static final class string {
        public static int tp_add_device = 2131823738;
        public static int tp_bind_car = 2131823739;
        public static int tp_device_bind_fail = 2131823740;
        public static int tp_device_bind_success = 2131823741;
        public static int tp_device_detail_fw_version = 2131823742;
        public static int tp_device_detail_mac = 2131823743;
        public static int tp_device_detail_name = 2131823744;
        public static int tp_device_learn_fail_msg = 2131823745;
        public static int tp_device_learn_lf = 2131823746;
        public static int tp_device_learn_lr = 2131823747;
        public static int tp_device_learn_mode_select = 2131823748;
        public static int tp_device_learn_mode_unselect = 2131823749;
        public static int tp_device_learn_rf = 2131823750;
        public static int tp_device_learn_rr = 2131823751;
        public static int tp_device_learn_success_msg = 2131823752;
        public static int tp_device_learnning = 2131823753;
        public static int tp_device_ota_download_success = 2131823754;
        public static int tp_device_ota_download_success_sub = 2131823755;
        public static int tp_device_ota_downloading = 2131823756;
        public static int tp_device_ota_goto_push = 2131823757;
        public static int tp_device_ota_have_new_ota = 2131823758;
        public static int tp_device_ota_push_cancel = 2131823759;
        public static int tp_device_ota_push_fail = 2131823760;
        public static int tp_device_ota_push_success = 2131823761;
        public static int tp_device_ota_pushing = 2131823762;
        public static int tp_device_ota_remark_label = 2131823763;
        public static int tp_device_ota_title = 2131823764;
        public static int tp_device_setting_fail = 2131823765;
        public static int tp_device_setting_gsener = 2131823766;
        public static int tp_device_setting_gsener_value1 = 2131823767;
        public static int tp_device_setting_gsener_value1_detail = 2131823768;
        public static int tp_device_setting_gsener_value2 = 2131823769;
        public static int tp_device_setting_gsener_value2_detail = 2131823770;
        public static int tp_device_setting_lcd = 2131823771;
        public static int tp_device_setting_lcd_value1 = 2131823772;
        public static int tp_device_setting_lcd_value1_detail = 2131823773;
        public static int tp_device_setting_lcd_value2 = 2131823774;
        public static int tp_device_setting_lcd_value2_detail = 2131823775;
        public static int tp_device_setting_learn_mode = 2131823776;
        public static int tp_device_setting_learn_mode_tip = 2131823777;
        public static int tp_device_setting_modify_fail = 2131823778;
        public static int tp_device_setting_modify_success = 2131823779;
        public static int tp_device_setting_net_fail = 2131823780;
        public static int tp_device_setting_pressure = 2131823781;
        public static int tp_device_setting_pressure_business_car_recommend = 2131823782;
        public static int tp_device_setting_pressure_front_range = 2131823783;
        public static int tp_device_setting_pressure_front_select_tip = 2131823784;
        public static int tp_device_setting_pressure_front_stanrd = 2131823785;
        public static int tp_device_setting_pressure_pickup_trucks_recommend = 2131823786;
        public static int tp_device_setting_pressure_range_threshold = 2131823787;
        public static int tp_device_setting_pressure_rear_range = 2131823788;
        public static int tp_device_setting_pressure_rear_select_tip = 2131823789;
        public static int tp_device_setting_pressure_rear_stanrd = 2131823790;
        public static int tp_device_setting_pressure_small_car_recommend = 2131823791;
        public static int tp_device_setting_pressure_unit = 2131823792;
        public static int tp_device_setting_pressure_unit_tip = 2131823793;
        public static int tp_device_setting_pressure_unit_value = 2131823794;
        public static int tp_device_setting_reconnect_fail = 2131823795;
        public static int tp_device_setting_reconnect_fail_reason = 2131823796;
        public static int tp_device_setting_reconnect_fail_tip = 2131823797;
        public static int tp_device_setting_reconnect_success = 2131823798;
        public static int tp_device_setting_reconnectting = 2131823799;
        public static int tp_device_setting_reset = 2131823800;
        public static int tp_device_setting_reset_alert = 2131823801;
        public static int tp_device_setting_success = 2131823802;
        public static int tp_device_setting_temperature = 2131823803;
        public static int tp_device_setting_temperature_front_alarm = 2131823804;
        public static int tp_device_setting_temperature_front_select_tip = 2131823805;
        public static int tp_device_setting_temperature_rear_alarm = 2131823806;
        public static int tp_device_setting_temperature_rear_select_tip = 2131823807;
        public static int tp_device_setting_temperature_unit = 2131823808;
        public static int tp_device_setting_temperature_unit_tip = 2131823809;
        public static int tp_device_setting_temperature_unit_value = 2131823810;
        public static int tp_device_setting_temperature_value = 2131823811;
        public static int tp_device_setting_tire = 2131823812;
        public static int tp_device_setting_tire_bind = 2131823813;
        public static int tp_device_setting_tire_exchange = 2131823814;
        public static int tp_device_setting_tire_exchange_confirm = 2131823815;
        public static int tp_device_setting_tire_exchange_fail = 2131823816;
        public static int tp_device_setting_tire_exchange_success = 2131823817;
        public static int tp_device_setting_tire_learn_confirm = 2131823818;
        public static int tp_device_setting_tire_learn_edit_hint = 2131823819;
        public static int tp_device_setting_tire_learn_edit_tip = 2131823820;
        public static int tp_device_setting_tire_learn_fail = 2131823821;
        public static int tp_device_setting_tire_learn_success = 2131823822;
        public static int tp_device_setting_tire_learn_write_illegal = 2131823823;
        public static int tp_device_setting_tire_tip = 2131823824;
        public static int tp_device_tire_enter_help = 2131823825;
        public static int tp_device_tire_enter_help_know = 2131823826;
        public static int tp_device_tire_exchange_quest = 2131823827;
        public static int tp_device_tire_id_empty = 2131823828;
        public static int tp_device_tire_id_unbind = 2131823829;
        public static int tp_device_tire_lf = 2131823830;
        public static int tp_device_tire_lr = 2131823831;
        public static int tp_device_tire_reconnect_title = 2131823832;
        public static int tp_device_tire_rf = 2131823833;
        public static int tp_device_tire_rr = 2131823834;
        public static int tp_device_upgrade_check_error = 2131823835;
        public static int tp_device_upgrade_checking = 2131823836;
        public static int tp_device_upgrade_title = 2131823837;
        public static int tp_guide_bind_auth_cancel = 2131823838;
        public static int tp_guide_bind_auth_deny = 2131823839;
        public static int tp_guide_bind_auth_disconnect = 2131823840;
        public static int tp_guide_bind_auth_info_1 = 2131823841;
        public static int tp_guide_bind_auth_retry = 2131823842;
        public static int tp_guide_bind_auth_timeout = 2131823843;
        public static int tp_guide_bind_authing = 2131823844;
        public static int tp_guide_connect_fail = 2131823845;
        public static int tp_guide_scan_not_find = 2131823846;
        public static int tp_guide_scan_retry = 2131823847;
        public static int tp_guide_scaning = 2131823848;
        public static int tp_guide_step_one_info_1 = 2131823849;
        public static int tp_guide_step_one_info_2 = 2131823850;
        public static int tp_h5_device_help = 2131823851;
        public static int tp_load_device_data_auth_error = 2131823852;
        public static int tp_load_device_data_fail = 2131823853;
        public static int tp_mai_catagory_name = 2131823854;
        public static int tp_mai_external_plugin_name = 2131823855;
        public static int tp_mai_plugin_name = 2131823856;
        public static int tp_pressure_unit = 2131823857;
        public static int tp_setting = 2131823858;
        public static int tp_snapshot_car_bind_info = 2131823859;
        public static int tp_snapshot_device_view = 2131823860;

        private string() {
        }
    }

    public static final class style {
        public static int TirePressure_AppTheme = 2131886658;
        public static int TirePressure_CustomSubTitle = 2131886659;
        public static int TirePressure_CustomTitle = 2131886660;
        public static int TirePressure_CustomToolbarNavigationButtonStyle = 2131886661;
        public static int TirePressure_CustomToolbarStyle = 2131886662;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] SpreadView = new int[]{2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819};
        public static int SpreadView_spread_center_color = 0;
        public static int SpreadView_spread_delay_milliseconds = 1;
        public static int SpreadView_spread_distance = 2;
        public static int SpreadView_spread_max_radius = 3;
        public static int SpreadView_spread_radius = 4;
        public static int SpreadView_spread_spread_color = 5;

        private styleable() {
        }
    }
}
