package com.tencent.fifamobile;

public final class R {
    private R() {}

    public static final class string {
        public static int access_request_external_storage_explanation = 2131689502;
        public static int access_request_read_phone_state_explanation = 2131689503;
        public static int app_misconfigured = 2131689506;
        public static int app_name = 2131689507;
        public static int facebook_app_id = 2131689541;
        public static int facebook_client_token = 2131689542;
        public static int gamehelper_app_misconfigured = 2131689548;
        public static int gamehelper_license_failed = 2131689549;
        public static int gamehelper_sign_in_failed = 2131689550;
        public static int gamehelper_unknown_error = 2131689551;
        public static int google_admob_application_id = 2131689556;
        public static int google_games_app_id = 2131689557;
        public static int init_error_msgbox_exit_btn = 2131689565;
        public static int jni_lib_load_error_message = 2131689566;
        public static int jni_lib_load_error_title = 2131689567;
        public static int kilobytes_per_second = 2131689568;
        public static int license_failed = 2131689569;
        public static int loading_text = 2131689570;
        public static int loading_video = 2131689571;
        public static int neon_support_error_message = 2131689612;
        public static int neon_support_error_title = 2131689613;
        public static int nimble_google_server_client_id = 2131689614;
        public static int nimble_mtx_enableVerification = 2131689615;
        public static int nimble_trackingEnableFlag = 2131689616;
        public static int notification_channel_name = 2131689618;
        public static int notification_download_complete = 2131689619;
        public static int notification_download_failed = 2131689620;
        public static int ok_button = 2131689621;
        public static int open_app_settings_button = 2131689622;
        public static int recording_channel_name = 2131689629;
        public static int recording_content_text = 2131689630;
        public static int recording_title = 2131689631;
        public static int sign_in_failed = 2131689649;
        public static int signin_other_error = 2131689650;
        public static int state_completed = 2131689652;
        public static int state_connecting = 2131689653;
        public static int state_downloading = 2131689654;
        public static int state_failed = 2131689655;
        public static int state_failed_cancelled = 2131689656;
        public static int state_failed_fetching_url = 2131689657;
        public static int state_failed_sdcard_full = 2131689658;
        public static int state_failed_unlicensed = 2131689659;
        public static int state_fetching_url = 2131689660;
        public static int state_idle = 2131689661;
        public static int state_paused_by_request = 2131689662;
        public static int state_paused_network_setup_failure = 2131689663;
        public static int state_paused_network_unavailable = 2131689664;
        public static int state_paused_roaming = 2131689665;
        public static int state_paused_sdcard_unavailable = 2131689666;
        public static int state_paused_wifi_disabled = 2131689667;
        public static int state_paused_wifi_unavailable = 2131689668;
        public static int state_unknown = 2131689669;
        public static int support_channel_description = 2131689672;
        public static int support_channel_name = 2131689673;
        public static int time_remaining = 2131689677;
        public static int time_remaining_notification = 2131689678;
        public static int unknown_error = 2131689680;
        public static int user_privacy_message = 2131689681;
        public static int user_privacy_title = 2131689682;
        public static int confirm = 2131689535;

        private string() {}
    }

    public static final class drawable {
        public static int center_logo = 2131230807;
        public static int dolphin_update_1024x768 = 2131230828;
        public static int dolphin_update_1136x640 = 2131230829;
        public static int dolphin_update_2048x1152 = 2131230830;
        public static int ealogo_downloading = 2131230831;
        public static int ic_stat = 2131230841;
        public static int pn_icon = 2131230892;
        public static int splash_screen = 2131230897;
        public static int splash_screen_letterbox = 2131230898;

        private drawable() {}
    }

    public static final class style {
        public static int ButtonBackground = 2131755171;
        public static int NotificationText = 2131755189;
        public static int NotificationTextShadow = 2131755190;
        public static int NotificationTitle = 2131755191;
        public static int Theme_IronSourceStyle = 2131755335;
        public static int Theme_NoBackgroundFullscreen = 2131755336;
        public static int BlankBackgroundStyle = 2131755170;

        private style() {}
    }

    public static final class xml {
        public static int base_settings = 2131886081;
        public static int components = 2131886082;
        public static int network_security_config = 2131886088;
        public static int provider_paths = 2131886089;

        private xml() {}
    }

    public static final class id {
        public static int bootflowVideo = 2131296329;
        public static int bootflowVideoTitle = 2131296330;
        public static int cancelButton = 2131296338;
        public static int layoutContainer = 2131296389;
        public static int layoutContainer2 = 2131296390;
        public static int layoutContainer3 = 2131296391;
        public static int layoutContainer4 = 2131296392;
        public static int maddenmobilesplash = 2131296399;
        public static int mainlayout = 2131296400;
        public static int okButton = 2131296449;
        public static int percentDownloadDone = 2131296457;
        public static int progressBar = 2131296459;
        public static int surfaceview = 2131296515;
        public static int titleView = 2131296540;
        public static int totalDownloadSize = 2131296547;
        public static int updateRequiredText = 2131296556;
        public static int updateRequiredTitle = 2131296557;
        public static int updateSuggestedText = 2131296558;
        public static int updateSuggestedTitle = 2131296559;
        public static int versionNumber = 2131296561;
        public static int dialog_box_screen = 2131296357;
        public static int ok_btn_id = 2131296450;
        public static int open_app_settings_btn_id = 2131296455;
        public static int text_view_id = 2131296536;

        private id() {}
    }

    public static final class layout {
        public static int dolphin_update_required = 2131492898;
        public static int dolphin_update_suggested = 2131492899;
        public static int main = 2131492904;
        public static int permissions_rationale_dialog_box = 2131492932;
        public static int progressdialog = 2131492950;
        public static int splash_screen = 2131492955;
        public static int splash_screen_letterbox = 2131492956;
        public static int video = 2131492962;
        public static int permissions_rationale_dialog_box_china = 2131492933;

        private layout() {}
    }

    public static final class raw {
        public static int loading  = 2131623936;
        public static int logo = 2131623937;

        private raw() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {}
    }
}
