package com.jallevio.sdk;

public final class R {
    public static final class anim {
        public static final int slide_from_bottom=0x7f040000;
        public static final int slide_out_bottom=0x7f040001;
    }
    public static final class color {
        public static final int black=0x7f050003;
        public static final int blue=0x7f050005;
        public static final int gray=0x7f050002;
        public static final int TextGray=0x7f050004;
        public static final int transparent=0x7f050000;
        public static final int white=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int but_text_size=0x7f060002;
        public static final int list_text_size=0x7f060003;
        public static final int textview_text_size=0x7f060004;
    }
    public static final class drawable {
        public static final int account=0x7f020000;
        public static final int alipay=0x7f020001;
        public static final int alipay_down=0x7f020002;
        public static final int alipay_normal=0x7f020003;
        public static final int back=0x7f020004;
        public static final int btn=0x7f020005;
        public static final int btn1=0x7f020006;
        public static final int btn2=0x7f020007;
        public static final int btn3=0x7f020008;
        public static final int card=0x7f020009;
        public static final int card_down=0x7f02000a;
        public static final int card_normal=0x7f02000b;
        public static final int delete=0x7f02000c;
        public static final int down=0x7f02000d;
        public static final int down1=0x7f02000e;
        public static final int down2=0x7f02000f;
        public static final int down3=0x7f020010;
        public static final int drop_down=0x7f020011;
        public static final int drop_down_down=0x7f020012;
        public static final int drop_down_empty=0x7f020013;
        public static final int drop_down_normal=0x7f020014;
        public static final int drop_down_normal2=0x7f020015;
        public static final int editback=0x7f020016;
        public static final int focus=0x7f020017;
        public static final int ic_launcher=0x7f020018;
        public static final int line=0x7f02001a;
        public static final int list=0x7f02001b;
        public static final int logo_sinaweibo=0x7f020020;
        public static final int normal=0x7f020023;
        public static final int normal1=0x7f020024;
        public static final int normal2=0x7f020025;
        public static final int normal3=0x7f020026;
        public static final int password=0x7f020027;
        public static final int pay_edge=0x7f020028;
        public static final int phone=0x7f020029;
        public static final int radio_checked=0x7f02002a;
        public static final int radio_normal=0x7f02002b;
        public static final int radiobutton=0x7f02002c;
        public static final int title=0x7f02002d;
        public static final int wechat=0x7f02002e;
        public static final int wechat_down=0x7f02002f;
        public static final int wechat_normal=0x7f020030;
        public static final int logo=0x7f02001c;
        public static final int logo_qq=0x7f02001e;
        public static final int logo_qzone=0x7f02001f;
        public static final int logo_wechat=0x7f020021;
        public static final int logo_wechatmoments=0x7f020022;
        public static final int logo_other=0x7f02001d;
    }
    public static final class id {
        public static final int TextView1=0x7f0a0006;
        public static final int TextView2=0x7f0a0007;
        public static final int account=0x7f0a0001;
        public static final int btn_check=0x7f0a000f;
        public static final int button1=0x7f0a001a;
        public static final int button_view=0x7f0a0021;
        public static final int card=0x7f0a0027;
        public static final int change=0x7f0a000b;
        public static final int dropdown=0x7f0a001b;
        public static final int dropdown2=0x7f0a001c;
        public static final int enter_register=0x7f0a001d;
        public static final int et_phone=0x7f0a000e;
        public static final int ibtn_delete=0x7f0a0036;
        public static final int imageView1=0x7f0a000d;
        public static final int imageView2=0x7f0a0000;
        public static final int imageView3=0x7f0a0002;
        public static final int newpassword=0x7f0a0009;
        public static final int newpassword2=0x7f0a000a;
        public static final int password=0x7f0a0008;
        public static final int phone=0x7f0a0003;
        public static final int textView1=0x7f0a0029;
        public static final int textView2=0x7f0a002b;
        public static final int textView3=0x7f0a002d;
        public static final int textView4=0x7f0a002f;
        public static final int textView_char=0x7f0a002c;
        public static final int textView_desc=0x7f0a0030;
        public static final int textView_money=0x7f0a002e;
        public static final int textView_user=0x7f0a002a;
        public static final int verification_code_tips=0x7f0a0040;

        public static final int title=0x7f0a0015;
        public static final int back=0x7f0a0005;

        public static final int vs_phone=0x7f0a0014;
        public static final int vs_password=0x7f0a0013;

        public static final int rdo_password = 0x7f0a0012;
        public static final int rdo_phone = 0x7f0a0011;
        public static final int rdog_page = 0x7f0a0010;

        public static final int tv_tips = 0x7f0a000c;
        public static final int popup_linear=0x7f0a0034;

        public static final int wechatmoments=0x7f0a003e ;
        public static final int sinaweibo=0x7f0a003f ;

        public static final int progress=0x7f0a0043 ;
        public static final int action_settings=0x7f0a0044 ;

        public static final int register=0x7f0a0019 ;
        public static final int close = 0x7f0a0018;
        public static final int login=0x7f0a001e ;

        public static final int phone_view=0x7f0a003b ;
        public static final int binding_phone=0x7f0a001f ;
        public static final int find_password=0x7f0a0020 ;
        public static final int fast_view=0x7f0a003a ;
        public static final int qq=0x7f0a003c ;

        public static final int qzone=0x7f0a003d ;

        public static final int QQLogin=0x7f0a0016;
        public static final int WeixinLogin=0x7f0a0017;
        public static final int begin_binding=0x7f0a0004;
        public static final int alipay=0x7f0a0023;
        public static final int fast_register=0x7f0a0039;
        public static final int phone_check=0x7f0a0033;
        public static final int phone_edit=0x7f0a0032;
        public static final int phone_register=0x7f0a0038;
        public static final int register_group=0x7f0a0037;
        public static final int pay_title=0x7f0a0031;
        public static final int seperator1=0x7f0a0022;
        public static final int seperator2=0x7f0a0024;
        public static final int seperator3=0x7f0a0026;
        public static final int seperator4=0x7f0a0028;
        public static final int tv_account=0x7f0a0035;
        public static final int verification_check=0x7f0a0042;
        public static final int verification_edit=0x7f0a0041;
        public static final int wechat=0x7f0a0025;
    }
    public static final class layout {
        public static final int pay_info=0x7f030008;
        public static final int pay_view_landscape=0x7f030009;
        public static final int pay_view_portrait=0x7f03000a;
        public static final int popup=0x7f03000d;

        public static final int login_view=0x7f030006 ;
        public static final int phone_register_view=0x7f03000c;
        public static final int share_view=0x7f03000f ;

        public static final int binding_phone=0x7f030000;
        public static final int change_by_password=0x7f030001;
        public static final int change_by_phone=0x7f030002;
        public static final int change_password_view=0x7f030003;
        public static final int channel_login=0x7f030004;
        public static final int fast_register_view=0x7f030005;
        public static final int pay_button=0x7f030007;
        public static final int phone_password_view=0x7f03000b;
        public static final int register_view=0x7f03000e;
        public static final int verification_code_view=0x7f030010;
        public static final int waiting=0x7f030011;
    }
    public static final class menu {
        public static final int jallevio=0x7f090001;
    }
    public static final class string {
        public static final int binding_phone=0x7f07001d ;

        public static final int confirm_modification=0x7f07001f ;
        public static final int back=0x7f07002e ;

        public static final int app_name=0x7f070000;
        public static final int action_settings=0x7f070001;
        public static final int QQ=0x7f070055;
        public static final int weixin = 0x7f070057 ;
        public static final int weibo = 0x7f070059 ;

        public static final int QQ_APPID=0x7f07005a;
        public static final int QQ_APPID_Manifest=0x7f07005b ;

        public static final int login_url=0x7f070002;
        public static final int register_url=0x7f070003;
        public static final int auto_register_url=0x7f070004;
        public static final int heepay_url=0x7f070005;
        public static final int alipay_url=0x7f070006;
        public static final int cia_url=0x7f070007;
        public static final int exist_url=0x7f070008;
        public static final int check_bound_url=0x7f070009;
        public static final int binding_phone_url=0x7f07000a;
        public static final int check_phone_url=0x7f07000b;
        public static final int change_by_password_url=0x7f07000c;
        public static final int change_by_phone_url=0x7f07000d;
        public static final int gid=0x7f07000e;
        public static final int pid=0x7f07000f;
        public static final int user_login=0x7f070010;
        public static final int account=0x7f070011;
        public static final int account_edit=0x7f070012;
        public static final int password=0x7f070013;
        public static final int new_password=0x7f070014;
        public static final int check_password=0x7f070015;
        public static final int pw_diff=0x7f070016;
        public static final int password_edit=0x7f070017;
        public static final int set_password=0x7f070018;
        public static final int verification_code=0x7f070019;
        public static final int forget_password=0x7f07001a;
        public static final int fast_register=0x7f07001b;
        public static final int login=0x7f07001c;
        public static final int find_password=0x7f07001e;
        public static final int begin_binding=0x7f070020;
        public static final int binding_finish=0x7f070021;
        public static final int password_finish=0x7f070022;
        public static final int change_by_phone_tips=0x7f070023;
        public static final int phone_err=0x7f070024;
        public static final int phone_register=0x7f070025;
        public static final int phone_edit=0x7f070026;
        public static final int phone_register_btn=0x7f070027;
        public static final int verification_code_btn=0x7f070028;
        public static final int verification_code_tips1=0x7f070029;
        public static final int verification_code_tips2=0x7f07002a;
        public static final int register=0x7f07002b;
        public static final int enter_register=0x7f07002c;
        public static final int user_register=0x7f07002d;
        public static final int login_account_error=0x7f07002f;
        public static final int login_passwd_error=0x7f070030;
        public static final int register_account_error=0x7f070031;
        public static final int register_passwd_error=0x7f070032;
        public static final int http_error=0x7f070033;
        public static final int result_succeed=0x7f070034;
        public static final int result_cancel=0x7f070035;
        public static final int result_error1=0x7f070036;
        public static final int result_error2=0x7f070037;
        public static final int result_error3=0x7f070038;
        public static final int result_error4=0x7f070039;
        public static final int result_error5=0x7f07003a;
        public static final int result_error6=0x7f07003b;
        public static final int result_error7=0x7f07003c;
        public static final int result_error8=0x7f07003d;
        public static final int result_error9=0x7f07003e;
        public static final int result_error10=0x7f07003f;
        public static final int result_error11=0x7f070040;
        public static final int result_error12=0x7f070041;
        public static final int result_error_unknow=0x7f070042;
        public static final int olduser_title=0x7f070043;
        public static final int olduser_msg=0x7f070044;
        public static final int olduser_button=0x7f070045;
        public static final int deleteuser_title=0x7f070046;
        public static final int deleteuser_msg=0x7f070047;
        public static final int deleteuser_ok=0x7f070048;
        public static final int deleteuser_cancel=0x7f070049;
        public static final int pay_title=0x7f07004a;
        public static final int pay_return=0x7f07004b;
        public static final int pay_user=0x7f07004c;
        public static final int pay_char=0x7f07004d;
        public static final int pay_money=0x7f07004e;
        public static final int pay_desc=0x7f07004f;
        public static final int pay_init_error=0x7f070050;
        public static final int channel_login_title=0x7f070051;
        public static final int qq_login=0x7f070052;
        public static final int weixin_login=0x7f070053;
        public static final int login_close=0x7f070054;
        public static final int qzone=0x7f070056;
        public static final int penyou=0x7f070058;
        public static final int WEIXIN_APPID=0x7f07005c;
        public static final int WEIXIN_AppSecret=0x7f07005d;
        public static final int WEIBO_APPID=0x7f07005e;
        public static final int Login_Type=0x7f07005f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
         public static final int LoginDialog=0x7f080002;
         public static final int shareDialogTheme=0x7f080003;
          public static final int mystyle=0x7f080004;
    }

}
