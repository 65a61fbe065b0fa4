package com.draratro.learn.english2;

public final class R {
    public static final class anim {
        public static final int show_ts_notification_loading=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int hfb_content_bg=0x7f050000;
        public static final int hfb_sms_info_bg=0x7f050001;
        public static final int hfb_umpay_info=0x7f050002;
        public static final int loadbg=0x7f050009;
        public static final int refersh=0x7f050007;
        public static final int wall_back=0x7f050005;
        public static final int wall_press=0x7f050006;
        public static final int wap3_update_btn_normal=0x7f050004;
        public static final int wap3_update_btn_press=0x7f050003;
        public static final int white=0x7f050008;
    }
    public static final class drawable {
        public static final int hfb_application=0x7f020000;
        public static final int hfb_btn=0x7f020001;
        public static final int hfb_btn2=0x7f020002;
        public static final int hfb_btn_normal=0x7f020003;
        public static final int hfb_btn_normal2=0x7f020004;
        public static final int hfb_btn_pressed=0x7f020005;
        public static final int hfb_btn_pressed2=0x7f020006;
        public static final int hfb_fail=0x7f020007;
        public static final int hfb_info_bg=0x7f020008;
        public static final int hfb_merdesc_info_bg=0x7f020009;
        public static final int hfb_succ=0x7f02000a;
        public static final int hfb_top_bg=0x7f02000b;
        public static final int hfb_top_logo=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int info=0x7f02000e;
        public static final int show_ts_baidi=0x7f02000f;
        public static final int show_ts_dengdai=0x7f020010;
        public static final int show_ts_huidi=0x7f020011;
        public static final int show_ts_lvdi=0x7f020012;
        public static final int show_ts_shezhi_1=0x7f020013;
        public static final int show_ts_shezhi_2=0x7f020014;
        public static final int show_ts_shuaxin=0x7f020015;
        public static final int show_ts_tb_shibai=0x7f020016;
        public static final int show_ts_tb_wancheng=0x7f020017;
        public static final int show_ts_tubiao_1=0x7f020018;
        public static final int show_ts_tubiao_2=0x7f020019;
        public static final int show_ts_tubiao_3=0x7f02001a;
        public static final int show_ts_tubiao_4=0x7f02001b;
        public static final int show_ts_tubiao_5=0x7f02001c;
        public static final int show_ts_tubiao_6=0x7f02001d;
        public static final int show_ts_wancheng=0x7f02001e;
        public static final int show_ts_wancheng_2=0x7f02001f;
        public static final int show_ts_x=0x7f020020;
        public static final int show_ts_xiazai_1=0x7f020021;
        public static final int show_ts_xiazai_2=0x7f020022;
        public static final int show_ts_xiazai_3=0x7f020023;
        public static final int show_ts_xiazai_4=0x7f020024;
        public static final int show_web_back=0x7f020025;
        public static final int show_web_bottom=0x7f020026;
        public static final int show_web_bottom_btn=0x7f020027;
        public static final int show_web_close=0x7f020028;
        public static final int show_web_jump=0x7f020029;
        public static final int show_web_line=0x7f02002a;
        public static final int show_web_press=0x7f02002b;
        public static final int show_web_refush=0x7f02002c;
        public static final int show_web_title=0x7f02002d;
        public static final int show_web_title_btn=0x7f02002e;
        public static final int update_failed=0x7f02002f;
        public static final int update_no_sdcard=0x7f020030;
        public static final int wap3_update_bg_pb=0x7f020031;
        public static final int wap3_update_btn_selector=0x7f020032;
    }
    public static final class id {
        public static final int app_upgrade_progressbar=0x7f080016;
        public static final int app_upgrade_progressblock=0x7f080015;
        public static final int app_upgrade_progresstext=0x7f080014;
        public static final int et_phone=0x7f080008;
        public static final int hforderButton=0x7f080009;
        public static final int imgLogo1=0x7f080012;
        public static final int imgcmcc=0x7f080013;
        public static final int indicatorTextView=0x7f08000f;
        public static final int infoTextView=0x7f080010;
        public static final int okButton=0x7f080011;
        public static final int queryButton=0x7f08000c;
        public static final int ivState=0x7f080017;
        public static final int relativeLayout=0x7f080018;
        public static final int resmsButton=0x7f08000e;
        public static final int sms2_infoTextView=0x7f080005;
        public static final int sms_infoTextView=0x7f080007;
        public static final int tip_infoTextView=0x7f08000a;
        public static final int tv_result=0x7f08000b;
        public static final int umpay_infoTextView=0x7f08000d;
        public static final int payButton=0x7f080006;
        public static final int ivWancheng=0x7f08001a;
        public static final int titleTextView=0x7f080000;
        public static final int tv_amount=0x7f080002;
        public static final int tv_cusphone=0x7f080003;
        public static final int tv_goodsname=0x7f080001;
        public static final int merDesc_TextView=0x7f080004;
        public static final int lin2=0x7f080020;
        public static final int linearLayout1=0x7f08001c;
        public static final int textView1=0x7f080030;
        public static final int textView3=0x7f080033;
        public static final int update_btn_progress=0x7f080034;
        public static final int update_tv_line1=0x7f080036;
        public static final int update_tv_line2=0x7f080038;
        public static final int title_text=0x7f080019;
        public static final int tv_progress=0x7f08001b;
        public static final int update_progressbar=0x7f080031;
        public static final int update_tv_progress=0x7f080032;
        public static final int update_btn_cancle=0x7f08002f;
        public static final int update_btn_retry=0x7f08002d;
        public static final int update_btn_update=0x7f08003a;
        public static final int update_img_failed=0x7f08002a;
        public static final int update_tv_line3=0x7f08002e;
        public static final int wap3_update_tv_content=0x7f080039;
        public static final int wap3_update_tv_title1=0x7f080035;
        public static final int wap3_update_tv_title2=0x7f080037;
        public static final int web_close=0x7f08001d;
        public static final int web_par=0x7f08001f;
        public static final int web_title=0x7f08001e;
        public static final int updatelib_notification_appName=0x7f080026;
        public static final int updatelib_notification_iconview=0x7f080025;
        public static final int updatelib_notification_pb=0x7f080028;
        public static final int updatelib_notification_percentTv=0x7f080027;
        public static final int wap3_update_tv_errorcontent=0x7f08002c;
        public static final int wap3_update_tv_errortitle=0x7f08002b;
        public static final int webView=0x7f080024;
        public static final int webView1=0x7f080029;
        public static final int web_jump_browse=0x7f080023;
        public static final int web_pause=0x7f080022;
        public static final int web_pre=0x7f080021;
    }
    public static final class layout {
        public static final int hfb_billing=0x7f030000;
        public static final int hfb_padbilling=0x7f030001;
        public static final int hfb_padquery=0x7f030002;
        public static final int hfb_success=0x7f030003;
        public static final int hfb_title=0x7f030004;
        public static final int hfb_upgrade_notification=0x7f030005;
        public static final int show_ts_notification_down=0x7f030006;
        public static final int show_web_page=0x7f030007;
        public static final int updatelib_notification_down=0x7f030008;
        public static final int wap3_pay=0x7f030009;
        public static final int wap3_update_failed=0x7f03000a;
        public static final int wap3_update_progress=0x7f03000b;
        public static final int wap3_update_window=0x7f03000c;
    }
    public static final class string {
        public static final int Cancel=0x7f060022;
        public static final int Ensure=0x7f060021;
        public static final int activity_remote_service_binding=0x7f060014;
        public static final int app_name=0x7f060013;
        public static final int bodyHint=0x7f06001a;
        public static final int charsetHint=0x7f06001d;
        public static final int check_sign_failed=0x7f060023;
        public static final int confirm_install=0x7f060020;
        public static final int confirm_install_hint=0x7f06001f;
        public static final int hfb_app_name=0x7f060000;
        public static final int hfb_dialog_exit_content=0x7f06000c;
        public static final int hfb_fail_label=0x7f06000a;
        public static final int hfb_fail_pad_result=0x7f060012;
        public static final int hfb_fail_result=0x7f060008;
        public static final int hfb_goods_price_value_format=0x7f060006;
        public static final int hfb_network_progress=0x7f060004;
        public static final int hfb_pad_info=0x7f060011;
        public static final int hfb_sms1_progress_label=0x7f060002;
        public static final int hfb_sms2_progress_label=0x7f060003;
        public static final int hfb_sms_error=0x7f06000b;
        public static final int hfb_sms_pay=0x7f060001;
        public static final int hfb_succ_label=0x7f060009;
        public static final int hfb_succ_result=0x7f060007;
        public static final int hfb_trans_error_label=0x7f060010;
        public static final int hfb_trans_result_progress_label=0x7f060005;
        public static final int hfb_umpay_info=0x7f06000d;
        public static final int hfb_upgrade_download_fail=0x7f06000f;
        public static final int hfb_upgrade_download_sucess=0x7f06000e;
        public static final int notify_urlHint=0x7f06001c;
        public static final int out_trade_noHint=0x7f060018;
        public static final int partnerHint=0x7f060016;
        public static final int remote_call_failed=0x7f060015;
        public static final int sellerHint=0x7f060017;
        public static final int signTypeHint=0x7f06001e;
        public static final int subjectHint=0x7f060019;
        public static final int total_feeHint=0x7f06001b;
    }
    public static final class style {
        public static final int hfb_app_title_style=0x7f070000;
        public static final int hfb_txt_style=0x7f070001;
    }
}
