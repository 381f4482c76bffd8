package com.alvanex.app;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int colorPrimary = 0x7F060032;// 0x7f060032
    public static int iconBackground = 0x7F06007B;// 0x7f06007b
    public static int splashscreen_background = 0x7F0603C7;// 0x7f0603c7
  }
  public static final class drawable {
    private drawable() {}
    public static int ___node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7F080028;// 0x7f080028
    public static int ___node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7F080029;// 0x7f080029
    public static int ___node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7F08002A;// 0x7f08002a
    public static int ___node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7F08002B;// 0x7f08002b
    public static int ___node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7F08002C;// 0x7f08002c
    public static int assets_icon = 0x7F080077;// 0x7f080077
    public static int assets_liveeffects_amber = 0x7F080078;// 0x7f080078
    public static int assets_liveeffects_seaglass = 0x7F080079;// 0x7f080079
    public static int assets_liveeffects_softlight = 0x7F08007A;// 0x7f08007a
    public static int assets_roomaudience_photoslifev1 = 0x7F08007B;// 0x7f08007b
    public static int assets_roomaudience_photospeoplev1 = 0x7F08007C;// 0x7f08007c
    public static int assets_splash = 0x7F08007D;// 0x7f08007d
    public static int assets_tokens_defaultlaunchtoken = 0x7F08007E;// 0x7f08007e
    public static int assets_tokens_gpc = 0x7F08007F;// 0x7f08007f
    public static int assets_tokens_msc = 0x7F080080;// 0x7f080080
    public static int assets_tokens_xdk = 0x7F080081;// 0x7f080081
    public static int assets_twemoji_64_1f308 = 0x7F080082;// 0x7f080082
    public static int assets_twemoji_64_1f319 = 0x7F080083;// 0x7f080083
    public static int assets_twemoji_64_1f31f = 0x7F080084;// 0x7f080084
    public static int assets_twemoji_64_1f349 = 0x7F080085;// 0x7f080085
    public static int assets_twemoji_64_1f34e = 0x7F080086;// 0x7f080086
    public static int assets_twemoji_64_1f352 = 0x7F080087;// 0x7f080087
    public static int assets_twemoji_64_1f353 = 0x7F080088;// 0x7f080088
    public static int assets_twemoji_64_1f36b = 0x7F080089;// 0x7f080089
    public static int assets_twemoji_64_1f370 = 0x7F08008A;// 0x7f08008a
    public static int assets_twemoji_64_1f375 = 0x7F08008B;// 0x7f08008b
    public static int assets_twemoji_64_1f37a = 0x7F08008C;// 0x7f08008c
    public static int assets_twemoji_64_1f37b = 0x7F08008D;// 0x7f08008d
    public static int assets_twemoji_64_1f381 = 0x7F08008E;// 0x7f08008e
    public static int assets_twemoji_64_1f382 = 0x7F08008F;// 0x7f08008f
    public static int assets_twemoji_64_1f388 = 0x7F080090;// 0x7f080090
    public static int assets_twemoji_64_1f389 = 0x7F080091;// 0x7f080091
    public static int assets_twemoji_64_1f38a = 0x7F080092;// 0x7f080092
    public static int assets_twemoji_64_1f3ae = 0x7F080093;// 0x7f080093
    public static int assets_twemoji_64_1f3b5 = 0x7F080094;// 0x7f080094
    public static int assets_twemoji_64_1f3b6 = 0x7F080095;// 0x7f080095
    public static int assets_twemoji_64_1f3c0 = 0x7F080096;// 0x7f080096
    public static int assets_twemoji_64_1f3c6 = 0x7F080097;// 0x7f080097
    public static int assets_twemoji_64_1f441fe0f200d1f5e8fe0f = 0x7F080098;// 0x7f080098
    public static int assets_twemoji_64_1f446 = 0x7F080099;// 0x7f080099
    public static int assets_twemoji_64_1f447 = 0x7F08009A;// 0x7f08009a
    public static int assets_twemoji_64_1f448 = 0x7F08009B;// 0x7f08009b
    public static int assets_twemoji_64_1f449 = 0x7F08009C;// 0x7f08009c
    public static int assets_twemoji_64_1f44a = 0x7F08009D;// 0x7f08009d
    public static int assets_twemoji_64_1f44b = 0x7F08009E;// 0x7f08009e
    public static int assets_twemoji_64_1f44c = 0x7F08009F;// 0x7f08009f
    public static int assets_twemoji_64_1f44d = 0x7F0800A0;// 0x7f0800a0
    public static int assets_twemoji_64_1f44e = 0x7F0800A1;// 0x7f0800a1
    public static int assets_twemoji_64_1f44f = 0x7F0800A2;// 0x7f0800a2
    public static int assets_twemoji_64_1f450 = 0x7F0800A3;// 0x7f0800a3
    public static int assets_twemoji_64_1f48b = 0x7F0800A4;// 0x7f0800a4
    public static int assets_twemoji_64_1f48e = 0x7F0800A5;// 0x7f0800a5
    public static int assets_twemoji_64_1f493 = 0x7F0800A6;// 0x7f0800a6
    public static int assets_twemoji_64_1f494 = 0x7F0800A7;// 0x7f0800a7
    public static int assets_twemoji_64_1f495 = 0x7F0800A8;// 0x7f0800a8
    public static int assets_twemoji_64_1f496 = 0x7F0800A9;// 0x7f0800a9
    public static int assets_twemoji_64_1f497 = 0x7F0800AA;// 0x7f0800aa
    public static int assets_twemoji_64_1f498 = 0x7F0800AB;// 0x7f0800ab
    public static int assets_twemoji_64_1f499 = 0x7F0800AC;// 0x7f0800ac
    public static int assets_twemoji_64_1f49a = 0x7F0800AD;// 0x7f0800ad
    public static int assets_twemoji_64_1f49b = 0x7F0800AE;// 0x7f0800ae
    public static int assets_twemoji_64_1f49c = 0x7F0800AF;// 0x7f0800af
    public static int assets_twemoji_64_1f49d = 0x7F0800B0;// 0x7f0800b0
    public static int assets_twemoji_64_1f49e = 0x7F0800B1;// 0x7f0800b1
    public static int assets_twemoji_64_1f49f = 0x7F0800B2;// 0x7f0800b2
    public static int assets_twemoji_64_1f4a2 = 0x7F0800B3;// 0x7f0800b3
    public static int assets_twemoji_64_1f4a3 = 0x7F0800B4;// 0x7f0800b4
    public static int assets_twemoji_64_1f4a4 = 0x7F0800B5;// 0x7f0800b5
    public static int assets_twemoji_64_1f4a5 = 0x7F0800B6;// 0x7f0800b6
    public static int assets_twemoji_64_1f4a6 = 0x7F0800B7;// 0x7f0800b7
    public static int assets_twemoji_64_1f4a8 = 0x7F0800B8;// 0x7f0800b8
    public static int assets_twemoji_64_1f4aa = 0x7F0800B9;// 0x7f0800b9
    public static int assets_twemoji_64_1f4ab = 0x7F0800BA;// 0x7f0800ba
    public static int assets_twemoji_64_1f4ac = 0x7F0800BB;// 0x7f0800bb
    public static int assets_twemoji_64_1f4ad = 0x7F0800BC;// 0x7f0800bc
    public static int assets_twemoji_64_1f4af = 0x7F0800BD;// 0x7f0800bd
    public static int assets_twemoji_64_1f4cc = 0x7F0800BE;// 0x7f0800be
    public static int assets_twemoji_64_1f4e2 = 0x7F0800BF;// 0x7f0800bf
    public static int assets_twemoji_64_1f525 = 0x7F0800C0;// 0x7f0800c0
    public static int assets_twemoji_64_1f573fe0f = 0x7F0800C1;// 0x7f0800c1
    public static int assets_twemoji_64_1f590fe0f = 0x7F0800C2;// 0x7f0800c2
    public static int assets_twemoji_64_1f596 = 0x7F0800C3;// 0x7f0800c3
    public static int assets_twemoji_64_1f5a4 = 0x7F0800C4;// 0x7f0800c4
    public static int assets_twemoji_64_1f5e8fe0f = 0x7F0800C5;// 0x7f0800c5
    public static int assets_twemoji_64_1f5effe0f = 0x7F0800C6;// 0x7f0800c6
    public static int assets_twemoji_64_1f600 = 0x7F0800C7;// 0x7f0800c7
    public static int assets_twemoji_64_1f601 = 0x7F0800C8;// 0x7f0800c8
    public static int assets_twemoji_64_1f602 = 0x7F0800C9;// 0x7f0800c9
    public static int assets_twemoji_64_1f603 = 0x7F0800CA;// 0x7f0800ca
    public static int assets_twemoji_64_1f604 = 0x7F0800CB;// 0x7f0800cb
    public static int assets_twemoji_64_1f605 = 0x7F0800CC;// 0x7f0800cc
    public static int assets_twemoji_64_1f606 = 0x7F0800CD;// 0x7f0800cd
    public static int assets_twemoji_64_1f607 = 0x7F0800CE;// 0x7f0800ce
    public static int assets_twemoji_64_1f609 = 0x7F0800CF;// 0x7f0800cf
    public static int assets_twemoji_64_1f60a = 0x7F0800D0;// 0x7f0800d0
    public static int assets_twemoji_64_1f60b = 0x7F0800D1;// 0x7f0800d1
    public static int assets_twemoji_64_1f60c = 0x7F0800D2;// 0x7f0800d2
    public static int assets_twemoji_64_1f60d = 0x7F0800D3;// 0x7f0800d3
    public static int assets_twemoji_64_1f60e = 0x7F0800D4;// 0x7f0800d4
    public static int assets_twemoji_64_1f60f = 0x7F0800D5;// 0x7f0800d5
    public static int assets_twemoji_64_1f610 = 0x7F0800D6;// 0x7f0800d6
    public static int assets_twemoji_64_1f611 = 0x7F0800D7;// 0x7f0800d7
    public static int assets_twemoji_64_1f612 = 0x7F0800D8;// 0x7f0800d8
    public static int assets_twemoji_64_1f614 = 0x7F0800D9;// 0x7f0800d9
    public static int assets_twemoji_64_1f615 = 0x7F0800DA;// 0x7f0800da
    public static int assets_twemoji_64_1f616 = 0x7F0800DB;// 0x7f0800db
    public static int assets_twemoji_64_1f617 = 0x7F0800DC;// 0x7f0800dc
    public static int assets_twemoji_64_1f618 = 0x7F0800DD;// 0x7f0800dd
    public static int assets_twemoji_64_1f619 = 0x7F0800DE;// 0x7f0800de
    public static int assets_twemoji_64_1f61a = 0x7F0800DF;// 0x7f0800df
    public static int assets_twemoji_64_1f61b = 0x7F0800E0;// 0x7f0800e0
    public static int assets_twemoji_64_1f61c = 0x7F0800E1;// 0x7f0800e1
    public static int assets_twemoji_64_1f61d = 0x7F0800E2;// 0x7f0800e2
    public static int assets_twemoji_64_1f61e = 0x7F0800E3;// 0x7f0800e3
    public static int assets_twemoji_64_1f61f = 0x7F0800E4;// 0x7f0800e4
    public static int assets_twemoji_64_1f620 = 0x7F0800E5;// 0x7f0800e5
    public static int assets_twemoji_64_1f621 = 0x7F0800E6;// 0x7f0800e6
    public static int assets_twemoji_64_1f622 = 0x7F0800E7;// 0x7f0800e7
    public static int assets_twemoji_64_1f623 = 0x7F0800E8;// 0x7f0800e8
    public static int assets_twemoji_64_1f624 = 0x7F0800E9;// 0x7f0800e9
    public static int assets_twemoji_64_1f625 = 0x7F0800EA;// 0x7f0800ea
    public static int assets_twemoji_64_1f626 = 0x7F0800EB;// 0x7f0800eb
    public static int assets_twemoji_64_1f627 = 0x7F0800EC;// 0x7f0800ec
    public static int assets_twemoji_64_1f628 = 0x7F0800ED;// 0x7f0800ed
    public static int assets_twemoji_64_1f629 = 0x7F0800EE;// 0x7f0800ee
    public static int assets_twemoji_64_1f62a = 0x7F0800EF;// 0x7f0800ef
    public static int assets_twemoji_64_1f62b = 0x7F0800F0;// 0x7f0800f0
    public static int assets_twemoji_64_1f62c = 0x7F0800F1;// 0x7f0800f1
    public static int assets_twemoji_64_1f62d = 0x7F0800F2;// 0x7f0800f2
    public static int assets_twemoji_64_1f62e = 0x7F0800F3;// 0x7f0800f3
    public static int assets_twemoji_64_1f62f = 0x7F0800F4;// 0x7f0800f4
    public static int assets_twemoji_64_1f630 = 0x7F0800F5;// 0x7f0800f5
    public static int assets_twemoji_64_1f631 = 0x7F0800F6;// 0x7f0800f6
    public static int assets_twemoji_64_1f632 = 0x7F0800F7;// 0x7f0800f7
    public static int assets_twemoji_64_1f633 = 0x7F0800F8;// 0x7f0800f8
    public static int assets_twemoji_64_1f634 = 0x7F0800F9;// 0x7f0800f9
    public static int assets_twemoji_64_1f635 = 0x7F0800FA;// 0x7f0800fa
    public static int assets_twemoji_64_1f636 = 0x7F0800FB;// 0x7f0800fb
    public static int assets_twemoji_64_1f637 = 0x7F0800FC;// 0x7f0800fc
    public static int assets_twemoji_64_1f641 = 0x7F0800FD;// 0x7f0800fd
    public static int assets_twemoji_64_1f642 = 0x7F0800FE;// 0x7f0800fe
    public static int assets_twemoji_64_1f643 = 0x7F0800FF;// 0x7f0800ff
    public static int assets_twemoji_64_1f644 = 0x7F080100;// 0x7f080100
    public static int assets_twemoji_64_1f64c = 0x7F080101;// 0x7f080101
    public static int assets_twemoji_64_1f64f = 0x7F080102;// 0x7f080102
    public static int assets_twemoji_64_1f680 = 0x7F080103;// 0x7f080103
    public static int assets_twemoji_64_1f90d = 0x7F080104;// 0x7f080104
    public static int assets_twemoji_64_1f90e = 0x7F080105;// 0x7f080105
    public static int assets_twemoji_64_1f90f = 0x7F080106;// 0x7f080106
    public static int assets_twemoji_64_1f910 = 0x7F080107;// 0x7f080107
    public static int assets_twemoji_64_1f912 = 0x7F080108;// 0x7f080108
    public static int assets_twemoji_64_1f913 = 0x7F080109;// 0x7f080109
    public static int assets_twemoji_64_1f914 = 0x7F08010A;// 0x7f08010a
    public static int assets_twemoji_64_1f915 = 0x7F08010B;// 0x7f08010b
    public static int assets_twemoji_64_1f917 = 0x7F08010C;// 0x7f08010c
    public static int assets_twemoji_64_1f918 = 0x7F08010D;// 0x7f08010d
    public static int assets_twemoji_64_1f919 = 0x7F08010E;// 0x7f08010e
    public static int assets_twemoji_64_1f91a = 0x7F08010F;// 0x7f08010f
    public static int assets_twemoji_64_1f91b = 0x7F080110;// 0x7f080110
    public static int assets_twemoji_64_1f91c = 0x7F080111;// 0x7f080111
    public static int assets_twemoji_64_1f91d = 0x7F080112;// 0x7f080112
    public static int assets_twemoji_64_1f91e = 0x7F080113;// 0x7f080113
    public static int assets_twemoji_64_1f91f = 0x7F080114;// 0x7f080114
    public static int assets_twemoji_64_1f922 = 0x7F080115;// 0x7f080115
    public static int assets_twemoji_64_1f923 = 0x7F080116;// 0x7f080116
    public static int assets_twemoji_64_1f924 = 0x7F080117;// 0x7f080117
    public static int assets_twemoji_64_1f925 = 0x7F080118;// 0x7f080118
    public static int assets_twemoji_64_1f927 = 0x7F080119;// 0x7f080119
    public static int assets_twemoji_64_1f928 = 0x7F08011A;// 0x7f08011a
    public static int assets_twemoji_64_1f929 = 0x7F08011B;// 0x7f08011b
    public static int assets_twemoji_64_1f92a = 0x7F08011C;// 0x7f08011c
    public static int assets_twemoji_64_1f92b = 0x7F08011D;// 0x7f08011d
    public static int assets_twemoji_64_1f92c = 0x7F08011E;// 0x7f08011e
    public static int assets_twemoji_64_1f92d = 0x7F08011F;// 0x7f08011f
    public static int assets_twemoji_64_1f92e = 0x7F080120;// 0x7f080120
    public static int assets_twemoji_64_1f92f = 0x7F080121;// 0x7f080121
    public static int assets_twemoji_64_1f932 = 0x7F080122;// 0x7f080122
    public static int assets_twemoji_64_1f942 = 0x7F080123;// 0x7f080123
    public static int assets_twemoji_64_1f947 = 0x7F080124;// 0x7f080124
    public static int assets_twemoji_64_1f970 = 0x7F080125;// 0x7f080125
    public static int assets_twemoji_64_1f971 = 0x7F080126;// 0x7f080126
    public static int assets_twemoji_64_1f973 = 0x7F080127;// 0x7f080127
    public static int assets_twemoji_64_1f975 = 0x7F080128;// 0x7f080128
    public static int assets_twemoji_64_1f976 = 0x7F080129;// 0x7f080129
    public static int assets_twemoji_64_1f97a = 0x7F08012A;// 0x7f08012a
    public static int assets_twemoji_64_1f9d0 = 0x7F08012B;// 0x7f08012b
    public static int assets_twemoji_64_1f9e1 = 0x7F08012C;// 0x7f08012c
    public static int assets_twemoji_64_1fa99 = 0x7F08012D;// 0x7f08012d
    public static int assets_twemoji_64_1fae1 = 0x7F08012E;// 0x7f08012e
    public static int assets_twemoji_64_1faf0 = 0x7F08012F;// 0x7f08012f
    public static int assets_twemoji_64_1faf5 = 0x7F080130;// 0x7f080130
    public static int assets_twemoji_64_1faf6 = 0x7F080131;// 0x7f080131
    public static int assets_twemoji_64_2600fe0f = 0x7F080132;// 0x7f080132
    public static int assets_twemoji_64_2615 = 0x7F080133;// 0x7f080133
    public static int assets_twemoji_64_261dfe0f = 0x7F080134;// 0x7f080134
    public static int assets_twemoji_64_2639fe0f = 0x7F080135;// 0x7f080135
    public static int assets_twemoji_64_26a1 = 0x7F080136;// 0x7f080136
    public static int assets_twemoji_64_26bd = 0x7F080137;// 0x7f080137
    public static int assets_twemoji_64_2705 = 0x7F080138;// 0x7f080138
    public static int assets_twemoji_64_270a = 0x7F080139;// 0x7f080139
    public static int assets_twemoji_64_270b = 0x7F08013A;// 0x7f08013a
    public static int assets_twemoji_64_270cfe0f = 0x7F08013B;// 0x7f08013b
    public static int assets_twemoji_64_270dfe0f = 0x7F08013C;// 0x7f08013c
    public static int assets_twemoji_64_2728 = 0x7F08013D;// 0x7f08013d
    public static int assets_twemoji_64_274c = 0x7F08013E;// 0x7f08013e
    public static int assets_twemoji_64_2753 = 0x7F08013F;// 0x7f08013f
    public static int assets_twemoji_64_2757 = 0x7F080140;// 0x7f080140
    public static int assets_twemoji_64_2763fe0f = 0x7F080141;// 0x7f080141
    public static int assets_twemoji_64_2764fe0f = 0x7F080142;// 0x7f080142
    public static int assets_twemoji_64_2b50 = 0x7F080143;// 0x7f080143
    public static int ic_launcher_background = 0x7F0801D0;// 0x7f0801d0
    public static int ic_launcher_foreground_inset = 0x7F0801D1;// 0x7f0801d1
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7F080273;// 0x7f080273
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7F080274;// 0x7f080274
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7F080275;// 0x7f080275
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7F080276;// 0x7f080276
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7F080277;// 0x7f080277
    public static int rn_edit_text_material = 0x7F080289;// 0x7f080289
    public static int splashscreen_logo = 0x7F080293;// 0x7f080293
  }
  public static final class id {
    private id() {}
    public static int wallet_godot_container = 0x7F0A02C1;// 0x7f0a02c1
  }
  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port = 0x7F0B0049;// 0x7f0b0049
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7F100000;// 0x7f100000
    public static int ic_launcher_foreground = 0x7F100001;// 0x7f100001
    public static int ic_launcher_round = 0x7F100002;// 0x7f100002
  }
  public static final class raw {
    private raw() {}
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7F120000;// 0x7f120000
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7F120001;// 0x7f120001
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7F120002;// 0x7f120002
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7F120003;// 0x7f120003
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7F120004;// 0x7f120004
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7F120005;// 0x7f120005
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7F120006;// 0x7f120006
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7F120007;// 0x7f120007
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7F120008;// 0x7f120008
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7F120009;// 0x7f120009
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7F12000A;// 0x7f12000a
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7F12000B;// 0x7f12000b
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7F12000C;// 0x7f12000c
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7F12000D;// 0x7f12000d
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7F12000E;// 0x7f12000e
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7F12000F;// 0x7f12000f
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7F120010;// 0x7f120010
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7F120011;// 0x7f120011
    public static int ___node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7F120012;// 0x7f120012
    public static int keep = 0x7F120001;// 0x7f120001
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7F120003;// 0x7f120003
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7F120004;// 0x7f120004
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7F120005;// 0x7f120005
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7F120006;// 0x7f120006
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7F120007;// 0x7f120007
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7F120008;// 0x7f120008
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7F120009;// 0x7f120009
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7F12000A;// 0x7f12000a
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7F12000B;// 0x7f12000b
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7F12000C;// 0x7f12000c
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7F12000D;// 0x7f12000d
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7F12000E;// 0x7f12000e
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7F12000F;// 0x7f12000f
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7F120010;// 0x7f120010
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7F120011;// 0x7f120011
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7F120012;// 0x7f120012
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7F120013;// 0x7f120013
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7F120014;// 0x7f120014
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7F120015;// 0x7f120015
  }
  public static final class string {
    private string() {}
    public static int app_name = 0x7F130027;// 0x7f130027
    public static int expo_runtime_version = 0x7F1300C4;// 0x7f1300c4
    public static int expo_splash_screen_resize_mode = 0x7F1300C5;// 0x7f1300c5
    public static int game_view_content_description = 0x7F1300D9;// 0x7f1300d9
    public static int gcm_defaultSenderId = 0x7F1300DA;// 0x7f1300da
    public static int google_api_key = 0x7F1300E0;// 0x7f1300e0
    public static int google_app_id = 0x7F1300E1;// 0x7f1300e1
    public static int google_crash_reporting_api_key = 0x7F1300E2;// 0x7f1300e2
    public static int google_storage_bucket = 0x7F1300E3;// 0x7f1300e3
    public static int project_id = 0x7F130176;// 0x7f130176
    public static int react_native_dev_server_ip = 0x7F130178;// 0x7f130178
  }
  public static final class style {
    private style() {}
    public static int AppTheme = 0x7F14000E;// 0x7f14000e
    public static int Theme_App_SplashScreen = 0x7F140295;// 0x7f140295
    public static int WalletCocosSceneTheme = 0x7F140383;// 0x7f140383
  }
  public static final class xml {
    private xml() {}
    public static int backup_rules = 0x7F160000;// 0x7f160000
    public static int data_extraction_rules = 0x7F160004;// 0x7f160004
    public static int network_security_config = 0x7F16000E;// 0x7f16000e
  }
}
