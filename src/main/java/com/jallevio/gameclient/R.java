package com.jallevio.gameclient;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020019;
    }
    public static final class string {
        public static final int account=0x7f070011;
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int back=0x7f07002e;
        public static final int deleteuser_cancel=0x7f070049;
        public static final int deleteuser_msg=0x7f070047;
        public static final int deleteuser_ok=0x7f070048;
        public static final int deleteuser_title=0x7f070046;
        public static final int enter_register=0x7f07002c;
        public static final int gid=0x7f07000e;
        public static final int http_error=0x7f070033;
        public static final int login=0x7f07001c;
        public static final int login_account_error=0x7f07002f;
        public static final int login_passwd_error=0x7f070030;
        public static final int olduser_button=0x7f070045;
        public static final int olduser_msg=0x7f070044;
        public static final int olduser_title=0x7f070043;
        public static final int password=0x7f070013;
        public static final int pay_char=0x7f07004d;
        public static final int pay_desc=0x7f07004f;
        public static final int pay_init_error=0x7f070050;
        public static final int pay_money=0x7f07004e;
        public static final int pay_title=0x7f07004a;
        public static final int pay_user=0x7f07004c;
        public static final int pid=0x7f07000f;
        public static final int register=0x7f07002b;
        public static final int register_account_error=0x7f070031;
        public static final int register_passwd_error=0x7f070032;
        public static final int result_cancel=0x7f070035;
        public static final int result_error1=0x7f070036;
        public static final int result_error2=0x7f070037;
        public static final int result_error3=0x7f070038;
        public static final int result_error4=0x7f070039;
        public static final int result_error5=0x7f07003a;
        public static final int result_error6=0x7f07003b;
        public static final int result_error7=0x7f07003c;
        public static final int result_error8=0x7f07003d;
        public static final int result_error_unknow=0x7f070042;
        public static final int result_succeed=0x7f070034;
        public static final int user_login=0x7f070010;
        public static final int user_register=0x7f07002d;
    }
}
