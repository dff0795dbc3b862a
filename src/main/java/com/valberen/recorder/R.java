package com.valberen.recorder;


public final class R {
    public static final class anim {
        public static final int load_animation=0x7f040000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int background_login=0x7f020000;
        public static final int background_login_div=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int blue_button=0x7f020003;
        public static final int btn_darkgrey_bg=0x7f020004;
        public static final int btn_darkgrey_bg_pressed=0x7f020005;
        public static final int btn_dialog_normal=0x7f020006;
        public static final int btn_lightgreen_bg=0x7f020007;
        public static final int btn_lightgreen_bg_pressed=0x7f020008;
        public static final int btn_recorder_cancel=0x7f020009;
        public static final int btn_recorder_flashlight=0x7f02000a;
        public static final int btn_recorder_frontcamera=0x7f02000b;
        public static final int btn_recorder_next=0x7f02000c;
        public static final int btn_recorder_picture=0x7f02000d;
        public static final int btn_recorder_video=0x7f02000e;
        public static final int btn_recorder_video_text=0x7f02000f;
        public static final int button=0x7f020010;
        public static final int button_globaldialog=0x7f020011;
        public static final int button_status_color=0x7f020012;
        public static final int com_android_soundrecorder=0x7f020013;
        public static final int dialog_title_bar=0x7f020014;
        public static final int earth_005=0x7f020015;
        public static final int earth_006=0x7f020016;
        public static final int f10_large=0x7f020017;
        public static final int f1_large=0x7f020018;
        public static final int f2_large=0x7f020019;
        public static final int f4_large=0x7f02001a;
        public static final int f5_large=0x7f02001b;
        public static final int f6_large=0x7f02001c;
        public static final int f7_large=0x7f02001d;
        public static final int f8_large=0x7f02001e;
        public static final int f9_large=0x7f02001f;
        public static final int file=0x7f020020;
        public static final int folder=0x7f020021;
        public static final int guide_btn=0x7f020022;
        public static final int guide_btn_pressed=0x7f020023;
        public static final int guide_focus=0x7f020024;
        public static final int guide_icn_close=0x7f020025;
        public static final int guide_icn_close_pressed=0x7f020026;
        public static final int guide_text=0x7f020027;
        public static final int ic_launcher=0x7f020028;
        public static final int icn_change_view=0x7f020029;
        public static final int icn_change_view_pressed=0x7f02002a;
        public static final int icn_flashlight_off=0x7f02002b;
        public static final int icn_flashlight_on=0x7f02002c;
        public static final int icn_move=0x7f02002d;
        public static final int icn_move_pressed=0x7f02002e;
        public static final int icn_pic_choose=0x7f02002f;
        public static final int icn_pic_delete=0x7f020030;
        public static final int icn_picture=0x7f020031;
        public static final int icn_picture_pressed=0x7f020032;
        public static final int icn_play_big=0x7f020033;
        public static final int icn_play_small=0x7f020034;
        public static final int icn_save=0x7f020035;
        public static final int icn_save_pressed=0x7f020036;
        public static final int icn_video=0x7f020037;
        public static final int icn_video_pressed=0x7f020038;
        public static final int icn_zoomin=0x7f020039;
        public static final int icn_zoomin_pressed=0x7f02003a;
        public static final int login=0x7f02003b;
        public static final int m11_large=0x7f02003c;
        public static final int m12_large=0x7f02003d;
        public static final int m13_large=0x7f02003e;
        public static final int m14_large=0x7f02003f;
        public static final int m16_large=0x7f020040;
        public static final int m3_large=0x7f020041;
        public static final int progress_bar_green=0x7f020042;
        public static final int progress_bar_grey=0x7f020043;
        public static final int record_icon=0x7f020044;
        public static final int recorder_success_progress=0x7f020045;
        public static final int semi_transparent=0x7f020046;
        public static final int sign_video=0x7f020047;
        public static final int slide_bar=0x7f020048;
        public static final int slide_bar_pressed=0x7f020049;
        public static final int tw30_icon_camera=0x7f02004a;
        public static final int upload=0x7f02004b;
        public static final int video_text01=0x7f02004c;
        public static final int video_text02=0x7f02004d;
        public static final int video_text03=0x7f02004e;
        public static final int video_text04=0x7f02004f;
        public static final int wangzhi=0x7f020050;
    }
    public static final class id {
        public static final int SCROLLER_ID=0x7f090016;
        public static final int btn_back=0x7f09002c;
        public static final int camera=0x7f090008;
        public static final int database_edit=0x7f090026;
        public static final int deleteFile=0x7f090013;
        public static final int dialog_view=0x7f09001b;
        public static final int fileicon=0x7f090010;
        public static final int filelist=0x7f09000e;
        public static final int filename=0x7f090011;
        public static final int global_dialog_title=0x7f090015;
        public static final int id_logo=0x7f090029;
        public static final int img=0x7f09001c;
        public static final int line_hori_center=0x7f090019;
        public static final int login_database_input=0x7f090025;
        public static final int login_div=0x7f09001e;
        public static final int login_password_input=0x7f090021;
        public static final int login_server_input=0x7f090023;
        public static final int login_user_input=0x7f09001f;
        public static final int onlinevideo=0x7f09000b;
        public static final int password_edit=0x7f090022;
        public static final int pgBar=0x7f09002a;
        public static final int play_cancel=0x7f090001;
        public static final int play_next=0x7f090002;
        public static final int preview_video=0x7f090004;
        public static final int preview_video_parent=0x7f090003;
        public static final int previre_play=0x7f090005;
        public static final int recorder_bottom=0x7f090000;
        public static final int recorder_flashlight_parent=0x7f090007;
        public static final int recorder_progress_progressbar=0x7f09000d;
        public static final int recorder_progress_text=0x7f09000c;
        public static final int recorder_surface_parent=0x7f090006;
        public static final int server_edit=0x7f090024;
        public static final int setting_account_bind_cancel=0x7f090018;
        public static final int setting_account_bind_confirm=0x7f09001a;
        public static final int setting_account_bind_text=0x7f090017;
        public static final int show=0x7f090014;
        public static final int signin_button=0x7f090027;
        public static final int skip_button=0x7f090028;
        public static final int tipTextView=0x7f09001d;
        public static final int tv1=0x7f09002b;
        public static final int tvEmptyHint=0x7f09000f;
        public static final int txtTimer=0x7f09000a;
        public static final int upload=0x7f090009;
        public static final int uploadBox=0x7f090012;
        public static final int username_edit=0x7f090020;
        public static final int web=0x7f09002d;
    }
    public static final class layout {
        public static final int activity_ffmpeg_preview=0x7f030000;
        public static final int activity_recorder=0x7f030001;
        public static final int activity_recorder_progress=0x7f030002;
        public static final int filelist=0x7f030003;
        public static final int filelist_adapter=0x7f030004;
        public static final int global_dialog_tpl=0x7f030005;
        public static final int loading_dialog=0x7f030006;
        public static final int login=0x7f030007;
        public static final int logo=0x7f030008;
        public static final int webvideo=0x7f030009;
    }
    public static final class raw {
        public static final int bjs=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int open_file_error_format=0x7f070001;
        public static final int open_file_none=0x7f070002;
        public static final int login_label_username=0x7f070003;
        public static final int login_label_password=0x7f070004;
        public static final int login_label_signin=0x7f070005;
        public static final int login_label_skip=0x7f070006;
        public static final int login_label_server=0x7f070007;
        public static final int login_label_database=0x7f070008;
        public static final int login_status_logging_in=0x7f070009;
        public static final int login_username_hint=0x7f07000a;
        public static final int loginUrl=0x7f07000b;
        public static final int uploadVideoUrl=0x7f07000c;
        public static final int uploadVideoInfoUrl=0x7f07000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Dialog_loading=0x7f080002;
        public static final int Dialog_loading_noDim=0x7f080003;
        public static final int Theme_androidDialog=0x7f080004;
        public static final int loading_dialog=0x7f080006;
        public static final int normalText=0x7f080005;
    }
}
