package prirerio.com.prirerio;

public final class R {
    private R() {}
    public static final class array {
        private array() {}
        public static int typeArray=0x7f020000;
        public static int typeValues=0x7f020001;
    }
    public static final class color {
        private color() {}
        public static int colorAccent=0x7f050026;
        public static int colorBlack=0x7f050027;
        public static int colorGreen=0x7f050028;
        public static int colorPrimary=0x7f050029;
        public static int colorPrimaryDark=0x7f05002a;
        public static int colorRed=0x7f05002b;
        public static int colorTransparent=0x7f05002c;
        public static int colorWhite=0x7f05002d;
        public static int colorYellow=0x7f05002e;
    }
    public static final class drawable {
        private drawable() {}
        public static int bell=0x7f070055;
        public static int bell3=0x7f070056;
        public static int bell4=0x7f070057;
        public static int gradi0=0x7f07006d;
        public static int gradi1=0x7f07006e;
        public static int gradi2=0x7f07006f;
        public static int gradi3=0x7f070070;
        public static int gradi4=0x7f070071;
        public static int gradi5=0x7f070072;
        public static int gradi6=0x7f070073;
        public static int gradi7=0x7f070074;
        public static int gradi8=0x7f070075;
        public static int gradi9=0x7f070076;
        public static int ic_launcher_background=0x7f070077;
        public static int ic_launcher_foreground=0x7f070078;
        public static int icona=0x7f070079;
        public static int large_icon=0x7f07007a;
        public static int logo=0x7f07007b;
        public static int old_themp=0x7f070088;
        public static int options=0x7f070089;
        public static int share=0x7f07008a;
        public static int small_icon=0x7f07008b;
        public static int therm2=0x7f07008c;
    }
    public static final class id {
        private id() {}
        public static int action_permission=0x7f080037;
        public static int action_settings=0x7f080038;
        public static int alarm=0x7f08003f;
        public static int alarm3=0x7f080040;
        public static int date=0x7f080059;
        public static int enable=0x7f080061;
        public static int humidityMax=0x7f08006e;
        public static int humidityMin=0x7f08006f;
        public static int idSonda=0x7f080073;
        public static int imageView=0x7f080076;
        public static int option=0x7f080089;
        public static int share=0x7f0800a3;
        public static int temperatureMax=0x7f0800bc;
        public static int temperatureMin=0x7f0800bd;
        public static int textView=0x7f0800c2;
        public static int textView4=0x7f0800c3;
        public static int textView6=0x7f0800c4;
        public static int textView7=0x7f0800c5;
        public static int viewPager=0x7f0800cf;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main=0x7f0a001c;
        public static int alarm=0x7f0a001d;
        public static int item=0x7f0a001f;
    }
    public static final class menu {
        private menu() {}
        public static int main=0x7f0b0000;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f0c0000;
        public static int ic_launcher_round=0x7f0c0001;
    }
    public static final class string {
        private string() {}
        public static int FT105=0x7f0d0000;
        public static int FT2500=0x7f0d0001;
        public static int action_permission=0x7f0d0029;
        public static int action_settings=0x7f0d002a;
        public static int app_name=0x7f0d002b;
        public static int clear=0x7f0d002c;
        public static int configura=0x7f0d003f;
        public static int dateStr=0x7f0d0040;
        public static int export=0x7f0d0041;
        public static int firebase_database_url=0x7f0d0043;
        public static int gcm_defaultSenderId=0x7f0d0044;
        public static int google_api_key=0x7f0d0045;
        public static int google_app_id=0x7f0d0046;
        public static int google_crash_reporting_api_key=0x7f0d0047;
        public static int google_storage_bucket=0x7f0d0048;
        public static int gradi=0x7f0d0049;
        public static int hello_world=0x7f0d004a;
        public static int history=0x7f0d004b;
        public static int imeiStr=0x7f0d004c;
        public static int project_id=0x7f0d004d;
        public static int sensor_info=0x7f0d004f;
        public static int system_type=0x7f0d0051;
        public static int urt=0x7f0d0052;
    }
    public static final class style {
        private style() {}
        public static int AppTheme=0x7f0e0005;
        public static int DefaultNumberPickerTheme=0x7f0e00a1;
    }
    public static final class xml {
        private xml() {}
        public static int preferences=0x7f100000;
        public static int provider_paths=0x7f100001;
    }
}
