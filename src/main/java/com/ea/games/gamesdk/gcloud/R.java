package com.ea.games.gamesdk.gcloud;

public final class R {

    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int msdk_webview_anim_share_slide_in = 2130771993;
        public static int msdk_webview_anim_share_slide_out = 2130771994;
        public static int msdk_webview_anim_titlebar_hide = 2130771995;
        public static int msdk_webview_anim_titlebar_show = 2130771996;
        public static int msdk_webview_anim_toolbar_hide = 2130771997;
        public static int msdk_webview_anim_toolbar_show = 2130771998;
        public static int msdkpopup_dialog_enter_anim = 2130771999;
        public static int msdkpopup_dialog_exit_anim = 2130772000;
        public static int unipay_anim_in_from_left = 2130772004;
        public static int unipay_anim_in_from_right = 2130772005;
        public static int unipay_anim_out_to_left = 2130772006;
        public static int unipay_anim_out_to_right = 2130772007;
    }

    public static final class array {
        private array() {
        }

        public static int ShareChannel = 2130903040;
        public static int urlKeyFilter = 2130903041;
    }

    public static final class bool {
        private bool() {
        }

        public static int tdm_Test = 2131034115;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099681;
        public static int btn_back = 2131099692;
        public static int btn_normal = 2131099693;
        public static int btn_pressed = 2131099694;
        public static int colorCoverBg = 2131099703;
        public static int colorFonts = 2131099704;
        public static int colorLine = 2131099705;
        public static int colorShareAllBg = 2131099706;
        public static int colorShareBtnBg = 2131099707;
        public static int colorToastText = 2131099708;
        public static int colorWhite = 2131099709;
        public static int menu_normal = 2131099743;
        public static int menu_pressed = 2131099744;
        public static int menu_text = 2131099745;
        public static int menu_text_shadow = 2131099746;
        public static int more_text_shadow = 2131099747;
        public static int msdk_policy_confirm_button_color_end = 2131099748;
        public static int msdk_policy_confirm_button_color_start = 2131099749;
        public static int msdk_policy_confirm_button_pressed_color_end = 2131099750;
        public static int msdk_policy_confirm_button_pressed_color_start = 2131099751;
        public static int msdk_policy_confirm_button_text_color = 2131099752;
        public static int msdk_policy_content_text_color = 2131099753;
        public static int msdk_policy_layout_inner_bg_color = 2131099754;
        public static int msdk_policy_layout_inner_bg_outline_color = 2131099755;
        public static int msdk_policy_other_button_color = 2131099756;
        public static int msdk_policy_other_button_pressed_color = 2131099757;
        public static int msdk_policy_other_button_text_color = 2131099758;
        public static int msdk_policy_title_text_color = 2131099759;
        public static int share_text = 2131099778;
        public static int theme_page_bg_normal = 2131099785;
        public static int titlebar = 2131099786;
        public static int titlebar_text = 2131099787;
        public static int toolbar_invisible = 2131099788;
        public static int toolbar_visible = 2131099789;
        public static int transparent = 2131099792;
        public static int white = 2131099793;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int btn_margin = 2131165267;
        public static int btn_margin_half = 2131165268;
        public static int cancel_font_size = 2131165269;
        public static int fling_limit_x = 2131165286;
        public static int fling_limit_y = 2131165287;
        public static int grid_icon_height = 2131165288;
        public static int grid_padding_top = 2131165289;
        public static int msdk_permission_layout_button_margin = 2131165300;
        public static int msdk_permission_layout_second_button_group_height = 2131165301;
        public static int msdk_permission_layout_second_content_height = 2131165302;
        public static int msdk_permission_layout_second_title_text_size = 2131165303;
        public static int msdk_permission_layout_title_text_size = 2131165304;
        public static int msdk_permisson_layout_button_group_height = 2131165305;
        public static int msdk_policy_button_corner_radius = 2131165306;
        public static int msdk_policy_button_text_size = 2131165307;
        public static int msdk_policy_content_height = 2131165308;
        public static int msdk_policy_content_text_size = 2131165309;
        public static int msdk_policy_content_width = 2131165310;
        public static int msdk_policy_dialog_button_height = 2131165311;
        public static int msdk_policy_dialog_button_land_height = 2131165312;
        public static int msdk_policy_dialog_button_land_margin = 2131165313;
        public static int msdk_policy_dialog_button_land_width = 2131165314;
        public static int msdk_policy_dialog_button_margin = 2131165315;
        public static int msdk_policy_dialog_button_width = 2131165316;
        public static int msdk_policy_dialog_content_height = 2131165317;
        public static int msdk_policy_dialog_content_land_height = 2131165318;
        public static int msdk_policy_dialog_content_land_margin = 2131165319;
        public static int msdk_policy_dialog_content_land_padding = 2131165320;
        public static int msdk_policy_dialog_content_margin = 2131165321;
        public static int msdk_policy_dialog_content_padding = 2131165322;
        public static int msdk_policy_dialog_title_land_margin = 2131165323;
        public static int msdk_policy_dialog_title_land_textsize = 2131165324;
        public static int msdk_policy_dialog_title_margin = 2131165325;
        public static int msdk_policy_dialog_title_textsize = 2131165326;
        public static int msdk_policy_dialog_window_grey_bg_height = 2131165327;
        public static int msdk_policy_dialog_window_grey_bg_width = 2131165328;
        public static int msdk_policy_dialog_window_height = 2131165329;
        public static int msdk_policy_dialog_window_width = 2131165330;
        public static int msdk_policy_large_button_height = 2131165331;
        public static int msdk_policy_large_button_width = 2131165332;
        public static int msdk_policy_layout_button_group_height = 2131165333;
        public static int msdk_policy_layout_title_text_size = 2131165334;
        public static int msdk_policy_popup_window_grey_bg_height = 2131165335;
        public static int msdk_policy_popup_window_grey_bg_width = 2131165336;
        public static int msdk_policy_popup_window_height = 2131165337;
        public static int msdk_policy_popup_window_height_second = 2131165338;
        public static int msdk_policy_popup_window_width = 2131165339;
        public static int msdk_policy_popup_window_width_second = 2131165340;
        public static int msdk_policy_positive_space_width_12dp = 2131165341;
        public static int msdk_policy_positive_space_width_16dp = 2131165342;
        public static int msdk_policy_positive_space_width_24dp = 2131165343;
        public static int msdk_policy_positive_space_width_30dp = 2131165344;
        public static int msdk_policy_small_button_height = 2131165345;
        public static int msdk_policy_small_button_margin = 2131165346;
        public static int msdk_policy_small_button_width = 2131165347;
        public static int msdk_popup_dialog_common_bt_margin = 2131165348;
        public static int msdk_popup_dialog_common_bt_size = 2131165349;
        public static int msdk_popup_richtext_dialog_button_height = 2131165350;
        public static int msdk_popup_richtext_dialog_button_width = 2131165351;
        public static int msdk_popup_richtext_dialog_layout_height = 2131165352;
        public static int msdk_popup_richtext_dialog_layout_width = 2131165353;
        public static int msdk_popup_richtext_dialog_richtext_height = 2131165354;
        public static int msdk_popup_richtext_dialog_richtext_padding = 2131165355;
        public static int msdk_popup_webview_dialog_refresh_bt_size = 2131165356;
        public static int title_font_size = 2131165381;
        public static int titlebar_height = 2131165382;
        public static int titlebar_text_size = 2131165383;
        public static int titlebar_text_width = 2131165384;
        public static int toast_bg_height = 2131165385;
        public static int toast_height = 2131165386;
        public static int toast_padding_lr = 2131165387;
        public static int toast_width = 2131165388;
        public static int toolbar_height = 2131165389;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int delete_bg = 2131230827;
        public static int msdk_policy_bg = 2131230842;
        public static int msdk_policy_confirm_button_bg = 2131230843;
        public static int msdk_policy_confirm_button_bg_pressed = 2131230844;
        public static int msdk_policy_confirm_button_selector = 2131230845;
        public static int msdk_policy_dialog_bg = 2131230846;
        public static int msdk_policy_dialog_grey_bg = 2131230847;
        public static int msdk_policy_grey_bg = 2131230848;
        public static int msdk_policy_layout_button_group_bg = 2131230849;
        public static int msdk_policy_layout_inner_window_bg = 2131230850;
        public static int msdk_policy_other_button_bg = 2131230851;
        public static int msdk_policy_other_button_bg_pressed = 2131230852;
        public static int msdk_policy_other_button_selector = 2131230853;
        public static int msdk_popup_back = 2131230854;
        public static int msdk_popup_close = 2131230855;
        public static int msdk_popup_refresh = 2131230856;
        public static int msdk_webview_btn_close = 2131230857;
        public static int msdk_webview_btn_left = 2131230858;
        public static int msdk_webview_btn_left_disabled = 2131230859;
        public static int msdk_webview_btn_more = 2131230860;
        public static int msdk_webview_btn_qqbrowser = 2131230861;
        public static int msdk_webview_btn_refresh = 2131230862;
        public static int msdk_webview_btn_right = 2131230863;
        public static int msdk_webview_btn_right_disabled = 2131230864;
        public static int msdk_webview_btn_stop = 2131230865;
        public static int msdk_webview_sel_btn_bg = 2131230866;
        public static int msdk_webview_sel_btn_cancel_bg = 2131230867;
        public static int msdk_webview_share_bg_toast = 2131230868;
        public static int msdk_webview_share_facebook = 2131230869;
        public static int msdk_webview_share_moment = 2131230870;
        public static int msdk_webview_share_otherbrowser = 2131230871;
        public static int msdk_webview_share_qq = 2131230872;
        public static int msdk_webview_share_qqbrowser = 2131230873;
        public static int msdk_webview_share_qzone = 2131230874;
        public static int msdk_webview_share_wechat = 2131230875;
        public static int msdkpopup_dialog_button_bg = 2131230876;
        public static int msdkpopup_dialog_other_button_bg = 2131230877;
        public static int msdkpopup_dialog_window_write_bg = 2131230878;
        public static int share_items_bg = 2131230894;
        public static int sheet_cancel_btn_click = 2131230895;
        public static int sheet_cancel_btn_normal = 2131230896;
        public static int transparent = 2131230902;
        public static int unipay_icon_close = 2131230903;
        public static int unipay_icon_refresh = 2131230904;
        public static int unipay_icon_return = 2131230905;
        public static int unipay_pic_load = 2131230906;
        public static int unipay_pic_tipsbg_thin = 2131230907;
    }

    public static final class id {
        private id() {
        }

        public static int back = 2131296325;
        public static int backUnclickable = 2131296326;
        public static int forward = 2131296370;
        public static int forwardUnclickable = 2131296371;
        public static int landMore = 2131296387;
        public static int land_layout_more = 2131296388;
        public static int midas_header_back = 2131296403;
        public static int midas_header_close = 2131296404;
        public static int midas_header_layout = 2131296405;
        public static int midas_header_refresh = 2131296406;
        public static int midas_header_title = 2131296407;
        public static int more = 2131296409;
        public static int msdk_perimission_layout = 2131296410;
        public static int msdk_perimission_layout_second = 2131296411;
        public static int msdk_permission_btn_layout = 2131296412;
        public static int msdk_permission_confirm_btn = 2131296413;
        public static int msdk_permission_content_tv = 2131296414;
        public static int msdk_permission_second_btn_layout = 2131296415;
        public static int msdk_permission_second_confirm_btn = 2131296416;
        public static int msdk_permission_second_content_tv = 2131296417;
        public static int msdk_permission_second_quit_btn = 2131296418;
        public static int msdk_permission_second_setting_btn = 2131296419;
        public static int msdk_permission_second_title_tv = 2131296420;
        public static int msdk_permission_title_tv = 2131296421;
        public static int msdk_policy_btn_layout = 2131296422;
        public static int msdk_policy_confirm_btn = 2131296423;
        public static int msdk_policy_content_tv = 2131296424;
        public static int msdk_policy_layout = 2131296425;
        public static int msdk_policy_reject_btn = 2131296426;
        public static int msdk_policy_title_tv = 2131296427;
        public static int msdkpopup_policy_dialog_cancel = 2131296428;
        public static int msdkpopup_policy_dialog_confirm = 2131296429;
        public static int msdkpopup_policy_dialog_content = 2131296430;
        public static int msdkpopup_policy_dialog_html_view = 2131296431;
        public static int msdkpopup_richtext_dialog_cancel = 2131296432;
        public static int msdkpopup_richtext_dialog_close = 2131296433;
        public static int msdkpopup_richtext_dialog_confirm = 2131296434;
        public static int msdkpopup_richtext_dialog_content = 2131296435;
        public static int msdkpopup_richtext_dialog_html_view = 2131296436;
        public static int msdkpopup_webview_dialog_back = 2131296437;
        public static int msdkpopup_webview_dialog_close = 2131296438;
        public static int msdkpopup_webview_dialog_container = 2131296439;
        public static int msdkpopup_webview_dialog_refresh = 2131296440;
        public static int openByBrowser = 2131296454;
        public static int playout = 2131296458;
        public static int qrcode_bt = 2131296463;
        public static int qrcode_iv = 2131296464;
        public static int qrcode_status_tv = 2131296465;
        public static int qrcode_status_tv_prompt = 2131296466;
        public static int refresh = 2131296469;
        public static int return_app = 2131296471;
        public static int share_bg_container = 2131296492;
        public static int share_cancel = 2131296493;
        public static int share_channel_icon = 2131296494;
        public static int share_channel_title = 2131296495;
        public static int share_recyclerView = 2131296496;
        public static int share_view_container = 2131296497;
        public static int stop = 2131296512;
        public static int titlebar = 2131296542;
        public static int toast_title = 2131296543;
        public static int toolbar = 2131296544;
        public static int unipay_id_LoadingTxt = 2131296550;
        public static int unipay_id_ProgressDialog = 2131296551;
        public static int unipay_id_WebView = 2131296552;
        public static int unipay_id_webview_layout = 2131296553;
        public static int unipay_progress = 2131296554;
        public static int webTitle = 2131296568;
        public static int webview = 2131296569;
        public static int webview_framelayout = 2131296570;
    }

    public static final class integer {
        private integer() {
        }

        public static int tdm_LogLevel = 2131361798;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_msdk_policy = 2131492892;
        public static int activity_msdk_policy_v2 = 2131492893;
        public static int com_tencent_msdkpix_qrcode_window = 2131492896;
        public static int msdk_permission_layout = 2131492905;
        public static int msdk_permission_layout_second = 2131492906;
        public static int msdk_policy_layout = 2131492907;
        public static int msdk_webvidw_share_toast = 2131492908;
        public static int msdk_webview_activity = 2131492909;
        public static int msdk_webview_share_container = 2131492910;
        public static int msdk_webview_share_dlg = 2131492911;
        public static int msdk_webview_share_item = 2131492912;
        public static int msdkpopup_dialog_fragment_layout = 2131492913;
        public static int msdkpopup_dialog_policy_layout = 2131492914;
        public static int msdkpopup_dialog_richtext_layout = 2131492915;
        public static int msdkpopup_dialog_webview_layout = 2131492916;
        public static int unipay_layout_activity_web = 2131492958;
        public static int unipay_layout_activity_web_x5 = 2131492959;
        public static int unipay_layout_loadding = 2131492960;
        public static int unipay_view_header = 2131492961;
    }

    public static final class string {
        private string() {
        }

        public static int DisableDeviceInfo = 2131689472;
        public static int TGEMIT_ROUTER_ADDRESS_FORMAL = 2131689473;
        public static int TGEMIT_ROUTER_ADDRESS_TEST = 2131689474;
        public static int back = 2131689508;
        public static int cancel = 2131689516;
        public static int confirm = 2131689535;
        public static int copy_sucsess = 2131689537;
        public static int copylink = 2131689539;
        public static int fav = 2131689546;
        public static int fitscreen = 2131689547;
        public static int gcloud_game_id = 2131689552;
        public static int gcloud_game_key = 2131689553;
        public static int gcloud_remote_control_url = 2131689554;
        public static int gcloud_trace_url = 2131689555;
        public static int image_viewer_save_failed = 2131689564;
        public static int menu_bookmark = 2131689572;
        public static int menu_fav = 2131689573;
        public static int menu_readmode = 2131689574;
        public static int menu_saveflow = 2131689575;
        public static int msdk_more_shareToQQ = 2131689576;
        public static int msdk_more_shareToQQ_url_too_long = 2131689577;
        public static int msdk_more_shareToQzone = 2131689578;
        public static int msdk_more_shareToWx = 2131689579;
        public static int msdk_more_shareToWxFriend = 2131689580;
        public static int msdk_permission_layout_confirm_button_text = 2131689581;
        public static int msdk_permission_layout_second_confirm_button_text = 2131689582;
        public static int msdk_permission_layout_second_quit_button_text = 2131689583;
        public static int msdk_permission_layout_second_request_permission_msg = 2131689584;
        public static int msdk_permission_layout_second_setting_button_text = 2131689585;
        public static int msdk_permission_layout_second_title = 2131689586;
        public static int msdk_permission_layout_title = 2131689587;
        public static int msdk_policy_layout_confirm_button_text = 2131689588;
        public static int msdk_policy_layout_reject_button_text = 2131689589;
        public static int msdk_policy_layout_title = 2131689590;
        public static int msdk_uninstall_qq = 2131689591;
        public static int msdk_uninstall_wx = 2131689592;
        public static int msdk_untitle_share = 2131689593;
        public static int msdk_upload_file_title = 2131689594;
        public static int msdk_webview_cancel = 2131689595;
        public static int msdk_webview_save_photo = 2131689596;
        public static int msdk_webview_share_browser = 2131689597;
        public static int msdk_webview_share_facebook = 2131689598;
        public static int msdk_webview_share_moment = 2131689599;
        public static int msdk_webview_share_qq = 2131689600;
        public static int msdk_webview_share_qzone = 2131689601;
        public static int msdk_webview_share_wechat = 2131689602;
        public static int msdk_webview_sure = 2131689603;
        public static int msdkpix_app_name = 2131689604;
        public static int msdkpix_wx_qrcode_status_ready = 2131689605;
        public static int msdkpix_wx_qrcode_status_scanned = 2131689606;
        public static int msdkpix_wx_qrcode_status_scanned_prompt = 2131689607;
        public static int msdkpopup_dialog_common_agree = 2131689608;
        public static int msdkpopup_dialog_common_cancel = 2131689609;
        public static int msdkpopup_dialog_common_confirm = 2131689610;
        public static int msdkpopup_dialog_common_reject = 2131689611;
        public static int openbrowser = 2131689623;
        public static int openqbx = 2131689624;
        public static int recom_mtt_content = 2131689627;
        public static int recom_mtt_title = 2131689628;
        public static int save_pic_item = 2131689633;
        public static int save_pic_title = 2131689634;
        public static int save_success = 2131689635;
        public static int share = 2131689637;
        public static int share_browser = 2131689638;
        public static int share_cancel = 2131689639;
        public static int share_facebook = 2131689640;
        public static int share_failure = 2131689641;
        public static int share_icon_desc = 2131689642;
        public static int share_more = 2131689643;
        public static int share_qq = 2131689644;
        public static int share_success = 2131689645;
        public static int share_to = 2131689646;
        public static int share_wechat = 2131689647;
        public static int sharepage_find_app_fail = 2131689648;
        public static int ss = 2131689651;
        public static int tdm_AppId = 2131689674;
        public static int unfetch_url = 2131689679;
    }

    public static final class style {
        private style() {
        }

        public static int MSDKPolicyTheme = 2131755186;
        public static int MSDKPopupDefaultDialog = 2131755187;
        public static int MSDKPopupDialogWindowAnim = 2131755188;
        public static int MSDK_Policy_Confirm_Button_Large = 2131755175;
        public static int MSDK_Policy_Confirm_Button_Large_Size = 2131755176;
        public static int MSDK_Policy_Confirm_Button_Small = 2131755177;
        public static int MSDK_Policy_Confirm_Button_Small_Size = 2131755178;
        public static int MSDK_Policy_Content_Window = 2131755179;
        public static int MSDK_Policy_Other_Button_Large = 2131755180;
        public static int MSDK_Policy_Other_Button_Small = 2131755181;
        public static int MSDK_Policy_Popup = 2131755182;
        public static int MSDK_Policy_Popup_Permission_Second = 2131755183;
        public static int MSDK_Policy_Title = 2131755184;
        public static int MSDK_Policy_Window_Inner = 2131755185;
        public static int msdk_dialog_button_default = 2131755423;
        public static int msdk_dialog_button_land = 2131755424;
        public static int msdk_dialog_button_land_other = 2131755425;
        public static int msdk_dialog_button_other = 2131755426;
        public static int unipay_text = 2131755428;
        public static int unipay_toast = 2131755429;
    }

    public static final class xml {
        private xml() {
        }

        public static int apollo_file_paths = 2131886080;
        public static int file_paths = 2131886083;
        public static int file_provider_paths = 2131886084;
        public static int gcore_file_paths = 2131886085;
        public static int instagram_share_storage = 2131886087;
        public static int network_security_config = 2131886088;
        public static int system_share_storage = 2131886090;
    }
}
