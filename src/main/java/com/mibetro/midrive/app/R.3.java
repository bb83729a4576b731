package com.mibetro.midrive.app;

public final class R {


    public static final class id {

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
}
