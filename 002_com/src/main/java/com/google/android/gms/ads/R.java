package com.google.android.gms.ads;

public final class R
{
    public static final class styleable
    {
        public static final int[] AdsAttrs = new int[] { 2130772049, 2130772050, 2130772051 };
        public static final int[] LoadingImageView = new int[] { 2130772201, 2130772202, 2130772203 };
        public static final int[] SignInButton = new int[] { 2130772229, 2130772230, 2130772231 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    }
    
    public static final class color
    {
        public static final int common_google_signin_btn_text_dark = 2131361915;
        public static final int common_google_signin_btn_text_dark_default = 2131361836;
        public static final int common_google_signin_btn_text_dark_disabled = 2131361837;
        public static final int common_google_signin_btn_text_dark_focused = 2131361838;
        public static final int common_google_signin_btn_text_dark_pressed = 2131361839;
        public static final int common_google_signin_btn_text_light = 2131361916;
        public static final int common_google_signin_btn_text_light_default = 2131361840;
        public static final int common_google_signin_btn_text_light_disabled = 2131361841;
        public static final int common_google_signin_btn_text_light_focused = 2131361842;
        public static final int common_google_signin_btn_text_light_pressed = 2131361843;
        public static final int common_plus_signin_btn_text_dark = 2131361917;
        public static final int common_plus_signin_btn_text_dark_default = 2131361844;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131361845;
        public static final int common_plus_signin_btn_text_dark_focused = 2131361846;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131361847;
        public static final int common_plus_signin_btn_text_light = 2131361918;
        public static final int common_plus_signin_btn_text_light_default = 2131361848;
        public static final int common_plus_signin_btn_text_light_disabled = 2131361849;
        public static final int common_plus_signin_btn_text_light_focused = 2131361850;
        public static final int common_plus_signin_btn_text_light_pressed = 2131361851;
        public static final int common_action_bar_splitter = 2131361835;
    }
    
    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837662;
        public static final int common_google_signin_btn_icon_dark = 2130837663;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837664;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837665;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837666;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837667;
        public static final int common_google_signin_btn_icon_light = 2130837668;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837669;
        public static final int common_google_signin_btn_icon_light_focused = 2130837670;
        public static final int common_google_signin_btn_icon_light_normal = 2130837671;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837672;
        public static final int common_google_signin_btn_text_dark = 2130837673;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837674;
        public static final int common_google_signin_btn_text_dark_focused = 2130837675;
        public static final int common_google_signin_btn_text_dark_normal = 2130837676;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837677;
        public static final int common_google_signin_btn_text_light = 2130837678;
        public static final int common_google_signin_btn_text_light_disabled = 2130837679;
        public static final int common_google_signin_btn_text_light_focused = 2130837680;
        public static final int common_google_signin_btn_text_light_normal = 2130837681;
        public static final int common_google_signin_btn_text_light_pressed = 2130837682;
        public static final int common_ic_googleplayservices = 2130837683;
        public static final int common_plus_signin_btn_icon_dark = 2130837684;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837685;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837686;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837687;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837688;
        public static final int common_plus_signin_btn_icon_light = 2130837689;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837690;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837691;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837692;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837693;
        public static final int common_plus_signin_btn_text_dark = 2130837694;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837695;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837696;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837697;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837698;
        public static final int common_plus_signin_btn_text_light = 2130837699;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837700;
        public static final int common_plus_signin_btn_text_light_focused = 2130837701;
        public static final int common_plus_signin_btn_text_light_normal = 2130837702;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837703;
    }
    
    public static final class string
    {
        public static final int accept = 2131099742;
        public static final int auth_google_play_services_client_facebook_display_name = 2131099748;
        public static final int auth_google_play_services_client_google_display_name = 2131099749;
        public static final int common_google_play_services_api_unavailable_text = 2131099689;
        public static final int common_google_play_services_enable_button = 2131099690;
        public static final int common_google_play_services_enable_text = 2131099691;
        public static final int common_google_play_services_enable_title = 2131099692;
        public static final int common_google_play_services_install_button = 2131099693;
        public static final int common_google_play_services_install_text_phone = 2131099694;
        public static final int common_google_play_services_install_text_tablet = 2131099695;
        public static final int common_google_play_services_install_title = 2131099696;
        public static final int common_google_play_services_invalid_account_text = 2131099697;
        public static final int common_google_play_services_invalid_account_title = 2131099698;
        public static final int common_google_play_services_network_error_text = 2131099699;
        public static final int common_google_play_services_network_error_title = 2131099700;
        public static final int common_google_play_services_notification_ticker = 2131099701;
        public static final int common_google_play_services_restricted_profile_text = 2131099702;
        public static final int common_google_play_services_restricted_profile_title = 2131099703;
        public static final int common_google_play_services_sign_in_failed_text = 2131099704;
        public static final int common_google_play_services_sign_in_failed_title = 2131099705;
        public static final int common_google_play_services_unknown_issue = 2131099706;
        public static final int common_google_play_services_unsupported_text = 2131099707;
        public static final int common_google_play_services_unsupported_title = 2131099708;
        public static final int common_google_play_services_update_button = 2131099709;
        public static final int common_google_play_services_update_text = 2131099710;
        public static final int common_google_play_services_update_title = 2131099711;
        public static final int common_google_play_services_updating_text = 2131099712;
        public static final int common_google_play_services_updating_title = 2131099713;
        public static final int common_google_play_services_wear_update_text = 2131099714;
        public static final int common_open_on_phone = 2131099715;
        public static final int common_signin_button_text = 2131099716;
        public static final int common_signin_button_text_long = 2131099717;
        public static final int create_calendar_message = 2131099754;
        public static final int create_calendar_title = 2131099755;
        public static final int decline = 2131099756;
        public static final int store_picture_message = 2131099779;
        public static final int store_picture_title = 2131099780;
    }
    
    public static final class integer
    {
        public static final int google_play_services_version = 2131492867;
    }
    
    public static final class attr
    {
        public static final int adSize = 2130772049;
        public static final int adSizes = 2130772050;
        public static final int adUnitId = 2130772051;
        public static final int buttonSize = 2130772229;
        public static final int circleCrop = 2130772203;
        public static final int colorScheme = 2130772230;
        public static final int imageAspectRatio = 2130772202;
        public static final int imageAspectRatioAdjust = 2130772201;
        public static final int scopeUris = 2130772231;
    }
    
    public static final class id
    {
        public static final int adjust_height = 2131427369;
        public static final int adjust_width = 2131427370;
        public static final int auto = 2131427379;
        public static final int dark = 2131427380;
        public static final int icon_only = 2131427376;
        public static final int light = 2131427381;
        public static final int none = 2131427346;
        public static final int normal = 2131427351;
        public static final int standard = 2131427377;
        public static final int wide = 2131427378;
        public static final int wrap_content = 2131427365;
    }
    
    public static final class style
    {
        public static final int Theme_IAPTheme = 2131231012;
    }
}
