package com.alvanex.app;

public final class R {

    private R() {
    }

    public static final class string {

        public static int app_name = 2131951645;

        public static int expo_runtime_version = 2131951796;

        public static int expo_splash_screen_resize_mode = 2131951797;

        public static int gcm_defaultSenderId = 2131951814;

        public static int google_api_key = 2131951818;

        public static int google_app_id = 2131951819;

        public static int google_crash_reporting_api_key = 2131951820;

        public static int google_storage_bucket = 2131951821;

        public static int project_id = 2131951965;

        public static int react_native_dev_server_ip = 2131951967;


        private string() {
        }
    }

    public static final class drawable {

        public static int ___node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131230760;

        public static int ___node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131230761;

        public static int ___node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131230762;

        public static int ___node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131230763;

        public static int ___node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131230764;

        public static int assets_icon = 2131230844;

        public static int assets_liveeffects_amber = 2131230845;

        public static int assets_liveeffects_seaglass = 2131230846;

        public static int assets_liveeffects_softlight = 2131230847;

        public static int assets_roomaudience_photoslifev1 = 2131230848;

        public static int assets_roomaudience_photospeoplev1 = 2131230849;

        public static int assets_splash = 2131230850;

        public static int assets_tokens_defaultlaunchtoken = 2131230851;

        public static int assets_tokens_gpc = 2131230852;

        public static int assets_tokens_msc = 2131230853;

        public static int assets_tokens_xdk = 2131230854;

        public static int assets_twemoji_64_1f308 = 2131230855;

        public static int assets_twemoji_64_1f319 = 2131230856;

        public static int assets_twemoji_64_1f31f = 2131230857;

        public static int assets_twemoji_64_1f349 = 2131230858;

        public static int assets_twemoji_64_1f34e = 2131230859;

        public static int assets_twemoji_64_1f352 = 2131230860;

        public static int assets_twemoji_64_1f353 = 2131230861;

        public static int assets_twemoji_64_1f36b = 2131230862;

        public static int assets_twemoji_64_1f370 = 2131230863;

        public static int assets_twemoji_64_1f375 = 2131230864;

        public static int assets_twemoji_64_1f37a = 2131230865;

        public static int assets_twemoji_64_1f37b = 2131230866;

        public static int assets_twemoji_64_1f381 = 2131230867;

        public static int assets_twemoji_64_1f382 = 2131230868;

        public static int assets_twemoji_64_1f388 = 2131230869;

        public static int assets_twemoji_64_1f389 = 2131230870;

        public static int assets_twemoji_64_1f38a = 2131230871;

        public static int assets_twemoji_64_1f3ae = 2131230872;

        public static int assets_twemoji_64_1f3b5 = 2131230873;

        public static int assets_twemoji_64_1f3b6 = 2131230874;

        public static int assets_twemoji_64_1f3c0 = 2131230875;

        public static int assets_twemoji_64_1f3c6 = 2131230876;

        public static int assets_twemoji_64_1f441fe0f200d1f5e8fe0f = 2131230877;

        public static int assets_twemoji_64_1f446 = 2131230878;

        public static int assets_twemoji_64_1f447 = 2131230879;

        public static int assets_twemoji_64_1f448 = 2131230880;

        public static int assets_twemoji_64_1f449 = 2131230881;

        public static int assets_twemoji_64_1f44a = 2131230882;

        public static int assets_twemoji_64_1f44b = 2131230883;

        public static int assets_twemoji_64_1f44c = 2131230884;

        public static int assets_twemoji_64_1f44d = 2131230885;

        public static int assets_twemoji_64_1f44e = 2131230886;

        public static int assets_twemoji_64_1f44f = 2131230887;

        public static int assets_twemoji_64_1f450 = 2131230888;

        public static int assets_twemoji_64_1f48b = 2131230889;

        public static int assets_twemoji_64_1f48e = 2131230890;

        public static int assets_twemoji_64_1f493 = 2131230891;

        public static int assets_twemoji_64_1f494 = 2131230892;

        public static int assets_twemoji_64_1f495 = 2131230893;

        public static int assets_twemoji_64_1f496 = 2131230894;

        public static int assets_twemoji_64_1f497 = 2131230895;

        public static int assets_twemoji_64_1f498 = 2131230896;

        public static int assets_twemoji_64_1f499 = 2131230897;

        public static int assets_twemoji_64_1f49a = 2131230898;

        public static int assets_twemoji_64_1f49b = 2131230899;

        public static int assets_twemoji_64_1f49c = 2131230900;

        public static int assets_twemoji_64_1f49d = 2131230901;

        public static int assets_twemoji_64_1f49e = 2131230902;

        public static int assets_twemoji_64_1f49f = 2131230903;

        public static int assets_twemoji_64_1f4a2 = 2131230904;

        public static int assets_twemoji_64_1f4a3 = 2131230905;

        public static int assets_twemoji_64_1f4a4 = 2131230906;

        public static int assets_twemoji_64_1f4a5 = 2131230907;

        public static int assets_twemoji_64_1f4a6 = 2131230908;

        public static int assets_twemoji_64_1f4a8 = 2131230909;

        public static int assets_twemoji_64_1f4aa = 2131230910;

        public static int assets_twemoji_64_1f4ab = 2131230911;

        public static int assets_twemoji_64_1f4ac = 2131230912;

        public static int assets_twemoji_64_1f4ad = 2131230913;

        public static int assets_twemoji_64_1f4af = 2131230914;

        public static int assets_twemoji_64_1f4cc = 2131230915;

        public static int assets_twemoji_64_1f4e2 = 2131230916;

        public static int assets_twemoji_64_1f525 = 2131230917;

        public static int assets_twemoji_64_1f573fe0f = 2131230918;

        public static int assets_twemoji_64_1f590fe0f = 2131230919;

        public static int assets_twemoji_64_1f596 = 2131230920;

        public static int assets_twemoji_64_1f5a4 = 2131230921;

        public static int assets_twemoji_64_1f5e8fe0f = 2131230922;

        public static int assets_twemoji_64_1f5effe0f = 2131230923;

        public static int assets_twemoji_64_1f600 = 2131230924;

        public static int assets_twemoji_64_1f601 = 2131230925;

        public static int assets_twemoji_64_1f602 = 2131230926;

        public static int assets_twemoji_64_1f603 = 2131230927;

        public static int assets_twemoji_64_1f604 = 2131230928;

        public static int assets_twemoji_64_1f605 = 2131230929;

        public static int assets_twemoji_64_1f606 = 2131230930;

        public static int assets_twemoji_64_1f607 = 2131230931;

        public static int assets_twemoji_64_1f609 = 2131230932;

        public static int assets_twemoji_64_1f60a = 2131230933;

        public static int assets_twemoji_64_1f60b = 2131230934;

        public static int assets_twemoji_64_1f60c = 2131230935;

        public static int assets_twemoji_64_1f60d = 2131230936;

        public static int assets_twemoji_64_1f60e = 2131230937;

        public static int assets_twemoji_64_1f60f = 2131230938;

        public static int assets_twemoji_64_1f610 = 2131230939;

        public static int assets_twemoji_64_1f611 = 2131230940;

        public static int assets_twemoji_64_1f612 = 2131230941;

        public static int assets_twemoji_64_1f614 = 2131230942;

        public static int assets_twemoji_64_1f615 = 2131230943;

        public static int assets_twemoji_64_1f616 = 2131230944;

        public static int assets_twemoji_64_1f617 = 2131230945;

        public static int assets_twemoji_64_1f618 = 2131230946;

        public static int assets_twemoji_64_1f619 = 2131230947;

        public static int assets_twemoji_64_1f61a = 2131230948;

        public static int assets_twemoji_64_1f61b = 2131230949;

        public static int assets_twemoji_64_1f61c = 2131230950;

        public static int assets_twemoji_64_1f61d = 2131230951;

        public static int assets_twemoji_64_1f61e = 2131230952;

        public static int assets_twemoji_64_1f61f = 2131230953;

        public static int assets_twemoji_64_1f620 = 2131230954;

        public static int assets_twemoji_64_1f621 = 2131230955;

        public static int assets_twemoji_64_1f622 = 2131230956;

        public static int assets_twemoji_64_1f623 = 2131230957;

        public static int assets_twemoji_64_1f624 = 2131230958;

        public static int assets_twemoji_64_1f625 = 2131230959;

        public static int assets_twemoji_64_1f626 = 2131230960;

        public static int assets_twemoji_64_1f627 = 2131230961;

        public static int assets_twemoji_64_1f628 = 2131230962;

        public static int assets_twemoji_64_1f629 = 2131230963;

        public static int assets_twemoji_64_1f62a = 2131230964;

        public static int assets_twemoji_64_1f62b = 2131230965;

        public static int assets_twemoji_64_1f62c = 2131230966;

        public static int assets_twemoji_64_1f62d = 2131230967;

        public static int assets_twemoji_64_1f62e = 2131230968;

        public static int assets_twemoji_64_1f62f = 2131230969;

        public static int assets_twemoji_64_1f630 = 2131230970;

        public static int assets_twemoji_64_1f631 = 2131230971;

        public static int assets_twemoji_64_1f632 = 2131230972;

        public static int assets_twemoji_64_1f633 = 2131230973;

        public static int assets_twemoji_64_1f634 = 2131230974;

        public static int assets_twemoji_64_1f635 = 2131230975;

        public static int assets_twemoji_64_1f636 = 2131230976;

        public static int assets_twemoji_64_1f637 = 2131230977;

        public static int assets_twemoji_64_1f641 = 2131230978;

        public static int assets_twemoji_64_1f642 = 2131230979;

        public static int assets_twemoji_64_1f643 = 2131230980;

        public static int assets_twemoji_64_1f644 = 2131230981;

        public static int assets_twemoji_64_1f64c = 2131230982;

        public static int assets_twemoji_64_1f64f = 2131230983;

        public static int assets_twemoji_64_1f680 = 2131230984;

        public static int assets_twemoji_64_1f90d = 2131230985;

        public static int assets_twemoji_64_1f90e = 2131230986;

        public static int assets_twemoji_64_1f90f = 2131230987;

        public static int assets_twemoji_64_1f910 = 2131230988;

        public static int assets_twemoji_64_1f912 = 2131230989;

        public static int assets_twemoji_64_1f913 = 2131230990;

        public static int assets_twemoji_64_1f914 = 2131230991;

        public static int assets_twemoji_64_1f915 = 2131230992;

        public static int assets_twemoji_64_1f917 = 2131230993;

        public static int assets_twemoji_64_1f918 = 2131230994;

        public static int assets_twemoji_64_1f919 = 2131230995;

        public static int assets_twemoji_64_1f91a = 2131230996;

        public static int assets_twemoji_64_1f91b = 2131230997;

        public static int assets_twemoji_64_1f91c = 2131230998;

        public static int assets_twemoji_64_1f91d = 2131230999;

        public static int assets_twemoji_64_1f91e = 2131231000;

        public static int assets_twemoji_64_1f91f = 2131231001;

        public static int assets_twemoji_64_1f922 = 2131231002;

        public static int assets_twemoji_64_1f923 = 2131231003;

        public static int assets_twemoji_64_1f924 = 2131231004;

        public static int assets_twemoji_64_1f925 = 2131231005;

        public static int assets_twemoji_64_1f927 = 2131231006;

        public static int assets_twemoji_64_1f928 = 2131231007;

        public static int assets_twemoji_64_1f929 = 2131231008;

        public static int assets_twemoji_64_1f92a = 2131231009;

        public static int assets_twemoji_64_1f92b = 2131231010;

        public static int assets_twemoji_64_1f92c = 2131231011;

        public static int assets_twemoji_64_1f92d = 2131231012;

        public static int assets_twemoji_64_1f92e = 2131231013;

        public static int assets_twemoji_64_1f92f = 2131231014;

        public static int assets_twemoji_64_1f932 = 2131231015;

        public static int assets_twemoji_64_1f942 = 2131231016;

        public static int assets_twemoji_64_1f947 = 2131231017;

        public static int assets_twemoji_64_1f970 = 2131231018;

        public static int assets_twemoji_64_1f971 = 2131231019;

        public static int assets_twemoji_64_1f973 = 2131231020;

        public static int assets_twemoji_64_1f975 = 2131231021;

        public static int assets_twemoji_64_1f976 = 2131231022;

        public static int assets_twemoji_64_1f97a = 2131231023;

        public static int assets_twemoji_64_1f9d0 = 2131231024;

        public static int assets_twemoji_64_1f9e1 = 2131231025;

        public static int assets_twemoji_64_1fa99 = 2131231026;

        public static int assets_twemoji_64_1fae1 = 2131231027;

        public static int assets_twemoji_64_1faf0 = 2131231028;

        public static int assets_twemoji_64_1faf5 = 2131231029;

        public static int assets_twemoji_64_1faf6 = 2131231030;

        public static int assets_twemoji_64_2600fe0f = 2131231031;

        public static int assets_twemoji_64_2615 = 2131231032;

        public static int assets_twemoji_64_261dfe0f = 2131231033;

        public static int assets_twemoji_64_2639fe0f = 2131231034;

        public static int assets_twemoji_64_26a1 = 2131231035;

        public static int assets_twemoji_64_26bd = 2131231036;

        public static int assets_twemoji_64_2705 = 2131231037;

        public static int assets_twemoji_64_270a = 2131231038;

        public static int assets_twemoji_64_270b = 2131231039;

        public static int assets_twemoji_64_270cfe0f = 2131231040;

        public static int assets_twemoji_64_270dfe0f = 2131231041;

        public static int assets_twemoji_64_2728 = 2131231042;

        public static int assets_twemoji_64_274c = 2131231043;

        public static int assets_twemoji_64_2753 = 2131231044;

        public static int assets_twemoji_64_2757 = 2131231045;

        public static int assets_twemoji_64_2763fe0f = 2131231046;

        public static int assets_twemoji_64_2764fe0f = 2131231047;

        public static int assets_twemoji_64_2b50 = 2131231048;

        public static int ic_launcher_background = 2131231185;

        public static int ic_launcher_foreground_inset = 2131231186;

        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231337;

        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231338;

        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231339;

        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231340;

        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231341;

        public static int rn_edit_text_material = 2131231359;

        public static int splashscreen_logo = 2131231367;


        private drawable() {
        }
    }

    public static final class raw {

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886080;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886081;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886082;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886083;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886084;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886085;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886086;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886087;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886088;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886089;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886090;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886091;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886092;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886093;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886094;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886095;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886096;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886097;

        public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886098;

        public static int keep = 2131886100;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886101;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886102;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886103;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886104;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886105;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886106;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886107;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886108;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886109;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886110;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886111;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886112;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886113;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886114;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886115;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886116;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886117;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886118;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886119;


        private raw() {
        }
    }

    public static final class color {

        public static int colorPrimary = 2131099698;

        public static int iconBackground = 2131099771;

        public static int splashscreen_background = 2131100614;


        private color() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131755008;

        public static int ic_launcher_foreground = 2131755009;

        public static int ic_launcher_round = 2131755010;


        private mipmap() {
        }
    }

    public static final class style {

        public static int AppTheme = 2132017166;

        public static int Theme_App_SplashScreen = 2132017812;


        private style() {
        }
    }

    public static final class xml {

        public static int backup_rules = 2132148224;

        public static int data_extraction_rules = 2132148227;

        public static int network_security_config = 2132148236;


        private xml() {
        }
    }

    public static final class integer {

        public static int react_native_dev_server_port = 2131427401;


        private integer() {
        }
    }
}
