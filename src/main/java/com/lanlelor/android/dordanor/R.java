package com.lanlelor.android.dordanor;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int buttonSize = 0x7f04005e;
        public final static int circleCrop = 0x7f040071;
        public static final int colorScheme = 0x7f04008b;
        public static final int imageAspectRatio = 0x7f040100;
        public static final int imageAspectRatioAdjust = 0x7f040101;
        public final static int scopeUris = 0x7f040183;
    }

    public static final class color {
        private color() {
        }

        public final static int common_google_signin_btn_text_dark = 0x7f06005a;
        public final static int common_google_signin_btn_text_dark_default = 0x7f06005b;
        public final static int common_google_signin_btn_text_dark_disabled = 0x7f06005c;
        public final static int common_google_signin_btn_text_dark_focused = 0x7f06005d;
        public final static int common_google_signin_btn_text_dark_pressed = 0x7f06005e;
        public final static int common_google_signin_btn_text_light = 0x7f06005f;
        public final static int common_google_signin_btn_text_light_default = 0x7f060060;
        public final static int common_google_signin_btn_text_light_disabled = 0x7f060061;
        public final static int common_google_signin_btn_text_light_focused = 0x7f060062;
        public final static int common_google_signin_btn_text_light_pressed = 0x7f060063;
        public final static int common_google_signin_btn_tint = 0x7f060064;
    }

    public static final class drawable {
        private drawable() {
        }

        public final static int common_full_open_on_phone = 0x7f0800b9;
        public final static int common_google_signin_btn_icon_dark = 0x7f0800ba;
        public final static int common_google_signin_btn_icon_dark_focused = 0x7f0800bb;
        public final static int common_google_signin_btn_icon_dark_normal = 0x7f0800bc;
        public final static int common_google_signin_btn_icon_dark_normal_background = 0x7f0800bd;
        public final static int common_google_signin_btn_icon_disabled = 0x7f0800be;
        public final static int common_google_signin_btn_icon_light = 0x7f0800bf;
        public final static int common_google_signin_btn_icon_light_focused = 0x7f0800c0;
        public final static int common_google_signin_btn_icon_light_normal = 0x7f0800c1;
        public final static int common_google_signin_btn_icon_light_normal_background = 0x7f0800c2;
        public final static int common_google_signin_btn_text_dark = 0x7f0800c3;
        public final static int common_google_signin_btn_text_dark_focused = 0x7f0800c4;
        public final static int common_google_signin_btn_text_dark_normal = 0x7f0800c5;
        public final static int common_google_signin_btn_text_dark_normal_background = 0x7f0800c6;
        public final static int common_google_signin_btn_text_disabled = 0x7f0800c7;
        public final static int common_google_signin_btn_text_light = 0x7f0800c8;
        public final static int common_google_signin_btn_text_light_focused = 0x7f0800c9;
        public final static int common_google_signin_btn_text_light_normal = 0x7f0800ca;
        public final static int common_google_signin_btn_text_light_normal_background = 0x7f0800cb;
        public final static int googleg_disabled_color_18 = 0x7f0800f2;
        public final static int googleg_standard_color_18 = 0x7f0800f3;
    }

    public static final class id {
        private id() {
        }

        public final static int adjust_height = 0x7f09002e;
        public final static int adjust_width = 0x7f09002f;
        public final static int auto = 0x7f09003e;
        public final static int dark = 0x7f0900b5;
        public final static int icon_only = 0x7f090130;
        public final static int light = 0x7f09014a;
        public final static int none = 0x7f090175;
        public final static int standard = 0x7f0902ab;
        public final static int wide = 0x7f09031f;
    }

    public static final class integer {
        private integer() {
        }

        public final static int google_play_services_version = 0x7f0a0009;
    }

    public static final class string {
        private string() {
        }

        public final static int common_google_play_services_enable_button = 0x7f1000ca;
        public final static int common_google_play_services_enable_text = 0x7f1000cb;
        public final static int common_google_play_services_enable_title = 0x7f1000cc;
        public final static int common_google_play_services_install_button = 0x7f1000cd;
        public final static int common_google_play_services_install_text = 0x7f1000ce;
        public final static int common_google_play_services_install_title = 0x7f1000cf;
        public final static int common_google_play_services_notification_ticker = 0x7f1000d1;
        public final static int common_google_play_services_unknown_issue = 0x7f1000d2;
        public final static int common_google_play_services_unsupported_text = 0x7f1000d3;
        public final static int common_google_play_services_update_button = 0x7f1000d4;
        public final static int common_google_play_services_update_text = 0x7f1000d5;
        public final static int common_google_play_services_update_title = 0x7f1000d6;
        public final static int common_google_play_services_updating_text = 0x7f1000d7;
        public final static int common_google_play_services_wear_update_text = 0x7f1000d8;
        public final static int common_open_on_phone = 0x7f1000d9;
        public final static int common_signin_button_text = 0x7f1000da;
        public final static int common_signin_button_text_long = 0x7f1000db;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] SignInButton = {
                0x7f04005e, 0x7f04008b, 0x7f040183
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {
                0x7f040071, 0x7f040100, 0x7f040101
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    }
}
