package com.mibetro.midrive.viewer;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int enableAudioFocus = 2130969020;
        public static int looping = 2130969329;
        public static int panel = 2130969617;
        public static int playerBackgroundColor = 2130969639;
        public static int screenScaleType = 2130969739;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099727;
        public static int black_20_transparent = 2131099732;
        public static int black_60_transparent = 2131099741;
        public static int black_75_transparent = 2131099745;
        public static int black_80_transparent = 2131099747;
        public static int gps_bord = 2131099934;
        public static int midrive_lightseagreen = 2131099996;
        public static int midrive_media_video_menu_text_color = 2131099997;
        public static int midrive_play_controller_background = 2131099998;
        public static int midrive_play_menu_select = 2131099999;
        public static int midrive_preview_background = 2131100000;
        public static int rs_panel_inside = 2131100099;
        public static int rs_primary = 2131100100;
        public static int rs_speed_waring = 2131100101;
        public static int white = 2131100165;
        public static int white_60_transparent = 2131100178;
    }

    public static final class dimen {
        private dimen() {}

        public static int mai_player_controller_height = 2131165446;
        public static int mai_player_controller_icon_padding = 2131165447;
        public static int mai_player_controller_seekbar_max_size = 2131165448;
        public static int mai_player_controller_seekbar_size_n = 2131165449;
        public static int mai_player_controller_seekbar_size_s = 2131165450;
        public static int mai_player_controller_text_size = 2131165451;
        public static int mai_player_controller_time_text_size = 2131165452;
        public static int mai_player_default_spacing = 2131165453;
        public static int mai_player_play_btn_size = 2131165454;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_video_scale_ratio = 2131231164;
        public static int midrive_bg_status_panel = 2131232005;
        public static int midrive_media_back = 2131232006;
        public static int midrive_media_bg_gesture_volume = 2131232007;
        public static int midrive_media_bg_rs_panel_rect = 2131232008;
        public static int midrive_media_bg_video_menu = 2131232009;
        public static int midrive_media_center_play = 2131232010;
        public static int midrive_media_controller_exit_fullscreen = 2131232011;
        public static int midrive_media_controller_f_pause = 2131232012;
        public static int midrive_media_controller_f_play = 2131232013;
        public static int midrive_media_controller_fullscreen = 2131232014;
        public static int midrive_media_controller_pause = 2131232015;
        public static int midrive_media_controller_play = 2131232016;
        public static int midrive_media_controller_play_fullscreen = 2131232017;
        public static int midrive_media_controller_rs = 2131232018;
        public static int midrive_media_f_play_btn = 2131232019;
        public static int midrive_media_full_bottom_mask = 2131232020;
        public static int midrive_media_full_top_mask = 2131232021;
        public static int midrive_media_loading = 2131232022;
        public static int midrive_media_photo = 2131232023;
        public static int midrive_media_plate_portrait_bg = 2131232024;
        public static int midrive_media_play = 2131232025;
        public static int midrive_media_play_btn = 2131232026;
        public static int midrive_media_play_mute = 2131232027;
        public static int midrive_media_progress_horizontal = 2131232028;
        public static int midrive_media_progress_thumb = 2131232029;
        public static int midrive_media_rs_angle_unit = 2131232030;
        public static int midrive_media_rs_bg_acceleration = 2131232031;
        public static int midrive_media_rs_bg_altitude = 2131232032;
        public static int midrive_media_rs_bg_bottom = 2131232033;
        public static int midrive_media_rs_bg_car_direction = 2131232034;
        public static int midrive_media_rs_bg_pitch_angle = 2131232035;
        public static int midrive_media_rs_bg_road = 2131232036;
        public static int midrive_media_rs_bg_roll_angle = 2131232037;
        public static int midrive_media_rs_bg_speed = 2131232038;
        public static int midrive_media_rs_bottom_cover = 2131232039;
        public static int midrive_media_rs_car_danger = 2131232040;
        public static int midrive_media_rs_car_normal = 2131232041;
        public static int midrive_media_rs_car_safe = 2131232042;
        public static int midrive_media_rs_direction_arrow = 2131232043;
        public static int midrive_media_rs_panel_bg_acceleration = 2131232044;
        public static int midrive_media_rs_panel_bg_altitude = 2131232045;
        public static int midrive_media_rs_panel_bg_direction = 2131232046;
        public static int midrive_media_rs_panel_bg_direction_arrow = 2131232047;
        public static int midrive_media_rs_panel_bg_pitch_angle = 2131232048;
        public static int midrive_media_rs_panel_bg_roll_angle = 2131232049;
        public static int midrive_media_rs_pitch_angle = 2131232050;
        public static int midrive_media_rs_road_arrow = 2131232051;
        public static int midrive_media_rs_roll_angle = 2131232052;
        public static int midrive_media_rs_speed = 2131232053;
        public static int midrive_media_rs_speed_blue_highlight = 2131232054;
        public static int midrive_media_rs_speed_blue_top_line = 2131232055;
        public static int midrive_media_rs_speed_red_highlight = 2131232056;
        public static int midrive_media_rs_speed_red_top_line = 2131232057;
        public static int midrive_media_rs_top_bar = 2131232058;
        public static int midrive_seek_bar_thhumb = 2131232059;
        public static int midrive_video_controller = 2131232060;
    }

    public static final class font {
        private font() {}

        public static int rs_font = 2131296260;
    }

    public static final class id {
        private id() {}

        public static int ai_plate = 2131361890;
        public static int back = 2131361963;
        public static int bottom_container = 2131361995;
        public static int bottom_mask = 2131361998;
        public static int bottom_progress = 2131362000;
        public static int button_container = 2131362029;
        public static int center_anchor_view = 2131362069;
        public static int center_container = 2131362070;
        public static int change_brightness = 2131362076;
        public static int change_brightness_img = 2131362077;
        public static int change_brightness_progress = 2131362078;
        public static int change_position = 2131362079;
        public static int change_position_current = 2131362080;
        public static int change_position_progress = 2131362081;
        public static int change_volume = 2131362089;
        public static int change_volume_img = 2131362090;
        public static int change_volume_progress = 2131362091;
        public static int cl_acceleration = 2131362141;
        public static int cl_altitude = 2131362142;
        public static int cl_direction = 2131362147;
        public static int cl_down = 2131362148;
        public static int cl_pitch_angle = 2131362150;
        public static int cl_roll_angle = 2131362151;
        public static int cl_speed = 2131362152;
        public static int cl_up = 2131362155;
        public static int complete_container = 2131362188;
        public static int container = 2131362202;
        public static int controller = 2131362210;
        public static int controller_bottom_bar = 2131362211;
        public static int controller_top_bar = 2131362212;
        public static int curr_time = 2131362225;
        public static int default_mask = 2131362269;
        public static int default_preview = 2131362271;
        public static int f_controller_bar = 2131362412;
        public static int f_curr_time = 2131362413;
        public static int f_fullscreen = 2131362414;
        public static int f_iv_play = 2131362415;
        public static int f_seekBar = 2131362416;
        public static int f_total_time = 2131362417;
        public static int f_video_quality = 2131362418;
        public static int forground_frame = 2131362464;
        public static int fullscreen = 2131362475;
        public static int gps_container = 2131362494;
        public static int hud_view = 2131362565;
        public static int image_speed_contanier = 2131362597;
        public static int img_acceleration = 2131362601;
        public static int img_action = 2131362602;
        public static int img_action_down = 2131362603;
        public static int img_altitude = 2131362604;
        public static int img_direction = 2131362608;
        public static int img_direction_arrow = 2131362609;
        public static int img_pitch_angle = 2131362611;
        public static int img_roll_angle = 2131362613;
        public static int ivBack = 2131362668;
        public static int ivMore = 2131362707;
        public static int iv_battery = 2131362742;
        public static int iv_mute = 2131362769;
        public static int iv_play = 2131362778;
        public static int iv_refresh = 2131362785;
        public static int iv_replay = 2131362786;
        public static int iv_snapshot = 2131362792;
        public static int landscape_controller_bar = 2131362817;
        public static int landscape_controller_current_time = 2131362818;
        public static int landscape_controller_end_time = 2131362819;
        public static int landscape_controller_fullscreen = 2131362820;
        public static int landscape_controller_play = 2131362821;
        public static int landscape_controller_progress = 2131362822;
        public static int list = 2131362872;
        public static int live_controller = 2131362879;
        public static int ln_dynamic_icon = 2131362899;
        public static int load_tv = 2131362902;
        public static int loading = 2131362904;
        public static int loadingContainer = 2131362905;
        public static int lock = 2131362917;
        public static int menu_View = 2131362974;
        public static int message = 2131362976;
        public static int name = 2131363034;
        public static int net_warning_layout = 2131363044;
        public static int p_controller_bar = 2131363104;
        public static int player_surface = 2131363164;
        public static int portrait_controller_bar = 2131363172;
        public static int portrait_controller_current_time = 2131363173;
        public static int portrait_controller_end_time = 2131363174;
        public static int portrait_controller_fullscreen = 2131363175;
        public static int portrait_controller_play = 2131363176;
        public static int portrait_controller_progress = 2131363177;
        public static int rs = 2131363387;
        public static int seekBar = 2131363454;
        public static int speed_view = 2131363553;
        public static int start_play = 2131363583;
        public static int status_btn = 2131363596;
        public static int stop_fullscreen = 2131363618;
        public static int surface_frame = 2131363630;
        public static int sys_time = 2131363637;
        public static int table = 2131363648;
        public static int thumb = 2131363734;
        public static int time_des = 2131363742;
        public static int time_end_des = 2131363744;
        public static int time_mark = 2131363745;
        public static int time_start_des = 2131363747;
        public static int title = 2131363761;
        public static int title_container = 2131363784;
        public static int tool_view = 2131363794;
        public static int top_mask = 2131363806;
        public static int total_time = 2131363809;
        public static int tv_acceleration = 2131364019;
        public static int tv_acceleration_center_value = 2131364020;
        public static int tv_altitude = 2131364022;
        public static int tv_altitude_center_value = 2131364023;
        public static int tv_altitude_center_value_unit = 2131364024;
        public static int tv_average_speed = 2131364025;
        public static int tv_direction = 2131364039;
        public static int tv_direction_center_value = 2131364040;
        public static int tv_distance = 2131364041;
        public static int tv_highest_speed = 2131364061;
        public static int tv_pitch_angle = 2131364076;
        public static int tv_pitch_angle_value = 2131364077;
        public static int tv_roll_angle = 2131364085;
        public static int tv_roll_angle_value = 2131364086;
        public static int tv_speed = 2131364095;
        public static int tv_speed_container = 2131364096;
        public static int tv_speed_fast = 2131364097;
        public static int tv_speed_normal = 2131364098;
        public static int tv_speed_slow = 2131364099;
        public static int tv_speed_value = 2131364100;
        public static int tv_speed_value_unit = 2131364101;
        public static int tv_title = 2131364111;
        public static int tv_video_type = 2131364120;
        public static int txt_vv = 2131364129;
        public static int type_16_9 = 2131364130;
        public static int type_4_3 = 2131364131;
        public static int type_center_crop = 2131364132;
        public static int type_default = 2131364133;
        public static int type_match_parent = 2131364134;
        public static int type_original = 2131364135;
        public static int value = 2131364164;
        public static int video_back = 2131364177;
        public static int video_quality = 2131364189;
    }

    public static final class integer {
        private integer() {}

        public static int rs_speed_limit_value = 2131427357;
    }

    public static final class layout {
        private layout() {}

        public static int hicam_video_player = 2131558895;
        public static int ijk_table_media_info = 2131558898;
        public static int ijk_table_media_info_row1 = 2131558899;
        public static int ijk_table_media_info_row2 = 2131558900;
        public static int ijk_table_media_info_section = 2131558901;
        public static int item_video_menu = 2131559055;
        public static int mai_player_layout_complete_view = 2131559080;
        public static int mai_player_layout_error_view = 2131559081;
        public static int mai_player_layout_gesture_control_view = 2131559082;
        public static int mai_player_layout_live_control_view = 2131559083;
        public static int mai_player_layout_prepare_view = 2131559084;
        public static int mai_player_layout_standard_controller = 2131559085;
        public static int mai_player_layout_title_view = 2131559086;
        public static int mai_player_layout_vod_control_view = 2131559087;
        public static int mai_player_layout_vod_control_view_new = 2131559088;
        public static int mai_player_layout_vod_control_view_new_port = 2131559089;
        public static int midrive_ijk_preview_player = 2131559109;
        public static int midrive_ijk_video_player = 2131559110;
        public static int midrive_media_controller = 2131559111;
        public static int midrive_media_controller_new = 2131559112;
        public static int midrive_media_layout_rs_panel = 2131559113;
        public static int midrive_media_menu = 2131559114;
        public static int midrive_media_speed_view = 2131559115;
        public static int midrive_rs_panel = 2131559116;
        public static int midrive_vlc_media_controller = 2131559117;
        public static int midrive_vlc_preview_player = 2131559118;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ai_plate_scan_lottie = 2131623936;
        public static int midrive_ic_connect = 2131625002;
        public static int midrive_ic_controller_rs_off = 2131625003;
        public static int midrive_ic_controller_rs_on = 2131625004;
        public static int midrive_ic_loading = 2131625005;
        public static int midrive_ic_media_back_disable = 2131625006;
        public static int midrive_ic_media_back_normal = 2131625007;
        public static int midrive_ic_media_back_press = 2131625008;
        public static int midrive_ic_media_brightness_high = 2131625009;
        public static int midrive_ic_media_brightness_low = 2131625010;
        public static int midrive_ic_media_brightness_middle = 2131625011;
        public static int midrive_ic_media_center_pause = 2131625012;
        public static int midrive_ic_media_center_player = 2131625013;
        public static int midrive_ic_media_controller_f_pause_normal = 2131625014;
        public static int midrive_ic_media_controller_f_pause_press = 2131625015;
        public static int midrive_ic_media_controller_f_play_normal = 2131625016;
        public static int midrive_ic_media_controller_f_play_press = 2131625017;
        public static int midrive_ic_media_controller_fullscreen_normal = 2131625018;
        public static int midrive_ic_media_controller_fullscreen_press = 2131625019;
        public static int midrive_ic_media_controller_pause_normal = 2131625020;
        public static int midrive_ic_media_controller_pause_press = 2131625021;
        public static int midrive_ic_media_controller_play_normal = 2131625022;
        public static int midrive_ic_media_controller_play_press = 2131625023;
        public static int midrive_ic_media_play_normal = 2131625024;
        public static int midrive_ic_media_play_press = 2131625025;
        public static int midrive_ic_media_volume_high = 2131625026;
        public static int midrive_ic_media_volume_low = 2131625027;
        public static int midrive_ic_media_volume_middle = 2131625028;
        public static int midrive_media__ic_rs_panel_up = 2131625029;
        public static int midrive_media_bg_rs_panel = 2131625030;
        public static int midrive_media_bg_rs_panel_speed = 2131625031;
        public static int midrive_media_bottom_mask = 2131625032;
        public static int midrive_media_full_bottom_mask = 2131625033;
        public static int midrive_media_full_top_mask = 2131625034;
        public static int midrive_media_ic_plate_beta = 2131625035;
        public static int midrive_media_ic_plate_close = 2131625036;
        public static int midrive_media_ic_plate_open = 2131625037;
        public static int midrive_media_ic_play_mute = 2131625038;
        public static int midrive_media_ic_play_not_mute = 2131625039;
        public static int midrive_media_ic_rs_panel_down_arrow = 2131625040;
        public static int midrive_media_rs_altitude_dot = 2131625041;
        public static int midrive_media_rs_bg_car_direction = 2131625042;
        public static int midrive_media_rs_bg_pitch_angle = 2131625043;
        public static int midrive_media_rs_bg_road = 2131625044;
        public static int midrive_media_rs_bg_speed_limit = 2131625045;
        public static int midrive_media_rs_bg_time = 2131625046;
        public static int midrive_media_rs_bicycle_warning = 2131625047;
        public static int midrive_media_rs_car_bottom_danger_indicator = 2131625048;
        public static int midrive_media_rs_car_bottom_indicator = 2131625049;
        public static int midrive_media_rs_car_bottom_indicator_danger = 2131625050;
        public static int midrive_media_rs_car_danger = 2131625051;
        public static int midrive_media_rs_car_normal = 2131625052;
        public static int midrive_media_rs_car_safe = 2131625053;
        public static int midrive_media_rs_direction_arrow = 2131625054;
        public static int midrive_media_rs_ic_slow_down = 2131625055;
        public static int midrive_media_rs_ic_speed_acceleration = 2131625056;
        public static int midrive_media_rs_ic_speed_slowdown = 2131625057;
        public static int midrive_media_rs_ic_speed_up = 2131625058;
        public static int midrive_media_rs_ic_turn = 2131625059;
        public static int midrive_media_rs_ic_turn_left = 2131625060;
        public static int midrive_media_rs_ic_turn_right = 2131625061;
        public static int midrive_media_rs_person_warning = 2131625062;
        public static int midrive_media_rs_road_arrow = 2131625063;
        public static int midrive_media_rs_road_line = 2131625064;
        public static int midrive_media_rs_road_line_yellow = 2131625065;
        public static int midrive_media_rs_speed_bg = 2131625066;
        public static int midrive_media_rs_speed_high = 2131625067;
        public static int midrive_media_rs_speed_limit = 2131625068;
        public static int midrive_media_rs_speed_normal = 2131625069;
        public static int midrive_media_rs_summary = 2131625070;
        public static int midrive_media_rs_top_bar = 2131625071;
        public static int midrive_media_top_mask = 2131625072;
        public static int midrive_rtsp_bg = 2131625073;
    }

    public static final class raw {
        private raw() {}

        public static int ic_loading_white = 2131755018;
        public static int rs_gforce = 2131755024;
        public static int rs_speed_high = 2131755025;
        public static int rs_speed_normal = 2131755026;
    }

    public static final class string {
        private string() {}

        public static int ijk_N_A = 2131822924;
        public static int ijk_TrackType_audio = 2131822925;
        public static int ijk_TrackType_metadata = 2131822926;
        public static int ijk_TrackType_subtitle = 2131822927;
        public static int ijk_TrackType_timedtext = 2131822928;
        public static int ijk_TrackType_unknown = 2131822929;
        public static int ijk_TrackType_video = 2131822930;
        public static int ijk_VideoView_ar_16_9_fit_parent = 2131822931;
        public static int ijk_VideoView_ar_4_3_fit_parent = 2131822932;
        public static int ijk_VideoView_ar_aspect_fill_parent = 2131822933;
        public static int ijk_VideoView_ar_aspect_fit_parent = 2131822934;
        public static int ijk_VideoView_ar_aspect_wrap_content = 2131822935;
        public static int ijk_VideoView_ar_match_parent = 2131822936;
        public static int ijk_VideoView_render_none = 2131822937;
        public static int ijk_VideoView_render_surface_view = 2131822938;
        public static int ijk_VideoView_render_texture_view = 2131822939;
        public static int ijk_a_cache = 2131822940;
        public static int ijk_bit_rate = 2131822941;
        public static int ijk_close = 2131822942;
        public static int ijk_fps = 2131822943;
        public static int ijk_load_cost = 2131822944;
        public static int ijk_media_information = 2131822945;
        public static int ijk_mi__selected_audio_track = 2131822946;
        public static int ijk_mi__selected_video_track = 2131822947;
        public static int ijk_mi_bit_rate = 2131822948;
        public static int ijk_mi_channels = 2131822949;
        public static int ijk_mi_codec = 2131822950;
        public static int ijk_mi_frame_rate = 2131822951;
        public static int ijk_mi_language = 2131822952;
        public static int ijk_mi_length = 2131822953;
        public static int ijk_mi_media = 2131822954;
        public static int ijk_mi_pixel_format = 2131822955;
        public static int ijk_mi_player = 2131822956;
        public static int ijk_mi_profile_level = 2131822957;
        public static int ijk_mi_resolution = 2131822958;
        public static int ijk_mi_sample_rate = 2131822959;
        public static int ijk_mi_stream_fmt1 = 2131822960;
        public static int ijk_mi_type = 2131822961;
        public static int ijk_seek_cost = 2131822962;
        public static int ijk_seek_load_cost = 2131822963;
        public static int ijk_tcp_speed = 2131822964;
        public static int ijk_v_cache = 2131822965;
        public static int ijk_vdec = 2131822966;
        public static int ijk_video_cached_packets = 2131822967;
        public static int midrive_media_panel_car_dis = 2131823094;
        public static int midrive_media_rs_panel_acceleration_value = 2131823095;
        public static int midrive_media_rs_panel_altitude = 2131823096;
        public static int midrive_media_rs_panel_current_speed = 2131823097;
        public static int midrive_media_rs_panel_float = 2131823098;
        public static int midrive_media_video_speed_05x = 2131823099;
        public static int midrive_media_video_speed_1x = 2131823100;
        public static int midrive_media_video_speed_2x = 2131823101;
        public static int playback_speed_fast = 2131823350;
        public static int playback_speed_normal = 2131823353;
        public static int playback_speed_slow = 2131823354;
        public static int rs_acceleration = 2131823609;
        public static int rs_direction = 2131823610;
        public static int rs_pitch_angle = 2131823611;
        public static int rs_roll_angle = 2131823612;
        public static int video_speed = 2131823975;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] RsView = {2130969617};
        public static int RsView_panel = 0;
        public static int[] VideoView = {2130969020, 2130969329, 2130969639, 2130969739};
        public static int VideoView_enableAudioFocus = 0;
        public static int VideoView_looping = 1;
        public static int VideoView_playerBackgroundColor = 2;
        public static int VideoView_screenScaleType = 3;
    }
}
