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
}
