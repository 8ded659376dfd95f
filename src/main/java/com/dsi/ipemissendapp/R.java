package com.dsi.ipemissendapp;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034206;
        public static int primary = 2131034860;
        public static int purple_700 = 2131034869;
        public static int white = 2131034884;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
        public static int ic_splash = 2131165333;
        public static int ic_splash_screen = 2131165334;
        public static int nav_icon = 2131165393;
        public static int no_internet_icon = 2131165395;
        public static int technical_error_icon = 2131165408;

        private drawable() {
        }
    }

    public static final class id {
        public static int mainLayout = 2131230959;
        public static int noInternetView = 2131231029;
        public static int no_internet_icon = 2131231032;
        public static int no_internet_text1 = 2131231033;
        public static int no_internet_text2 = 2131231034;
        public static int placeholder = 2131231073;
        public static int splashImage = 2131231130;
        public static int swipeRefreshLayout = 2131231152;
        public static int technicalErrorView = 2131231167;
        public static int technical_error = 2131231168;
        public static int technical_error_text1 = 2131231169;
        public static int top_image = 2131231193;
        public static int webView = 2131231217;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int no_internet_view = 2131427425;
        public static int technical_error_view = 2131427436;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_IPEMIS = 2131755097;
        public static int SplashScreen = 2131755412;
        public static int Theme_IPEMIS = 2131755561;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
