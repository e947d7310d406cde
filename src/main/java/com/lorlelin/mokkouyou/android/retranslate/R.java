package com.lorlelin.mokkouyou.android.retranslate;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int tpicon=0x7f020001;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int edit_tweet=0x7f030001;
        public static final int item_info=0x7f030002;
        public static final int main=0x7f030003;
        public static final int mash=0x7f030004;
        public static final int setting=0x7f030005;
        public static final int show_tweet=0x7f030006;
    }
    public static final class array {
        public static final int langages=0x7f040000;
    }
    public static final class id {
        public static final int BANNER=0x7f050000;
        public static final int BtnVoice=0x7f05000d;
        public static final int CheckBox01=0x7f050014;
        public static final int EditTextOrig=0x7f050005;
        public static final int EditTextResult=0x7f050011;
        public static final int EditTextRetranslate=0x7f050012;
        public static final int IAB_BANNER=0x7f050002;
        public static final int IAB_LEADERBOARD=0x7f050003;
        public static final int IAB_MRECT=0x7f050001;
        public static final int LinearLayout01=0x7f050006;
        public static final int LinearLayout02=0x7f05000b;
        public static final int about=0x7f050004;
        public static final int ad=0x7f050013;
        public static final int btnChange=0x7f050009;
        public static final int btnClear=0x7f05000c;
        public static final int btnReturn=0x7f05000f;
        public static final int btnReturnRetrans=0x7f050010;
        public static final int btnTranslate=0x7f05000a;
        public static final int chkTwiccaPlugin=0x7f050017;
        public static final int empty=0x7f05001a;
        public static final int focusText=0x7f05000e;
        public static final int fontSeek=0x7f050016;
        public static final int fromList=0x7f050007;
        public static final int labelFont=0x7f050015;
        public static final int settingList=0x7f050019;
        public static final int settingTitle=0x7f050018;
        public static final int toList=0x7f050008;
    }
    public static final class string {
        public static final int app_name=0x7f06000d;
        public static final int btnChange=0x7f060004;
        public static final int btnClear=0x7f06000c;
        public static final int btnMashReTranslate=0x7f060012;
        public static final int btnMashResult=0x7f060011;
        public static final int btnTranslate=0x7f06000b;
        public static final int btn_voice_input=0x7f060005;
        public static final int bugreport_cancel=0x7f060002;
        public static final int bugreport_message=0x7f060001;
        public static final int bugreport_post=0x7f060003;
        public static final int bugreport_title=0x7f060000;
        public static final int chkTwiccaPlugin=0x7f060013;
        public static final int error_connection=0x7f060015;
        public static final int error_response=0x7f060016;
        public static final int error_voice_input=0x7f060007;
        public static final int hint_orig=0x7f060008;
        public static final int hint_result=0x7f060009;
        public static final int hint_retranslate=0x7f06000a;
        public static final int labelFontSize=0x7f060014;
        public static final int menuAbout=0x7f060010;
        public static final int menuSetting=0x7f06000f;
        public static final int settingTitle=0x7f06000e;
        public static final int title_voice_input=0x7f060006;
        public static final int warn_client_not_found=0x7f06001a;
        public static final int warn_noinput=0x7f060017;
        public static final int warn_select_to=0x7f060018;
        public static final int warn_text_empty=0x7f060019;
    }
    public static final class styleable {
        public static final int[] com_google_ads_AdView={
            0x7f010000, 0x7f010001
        };
        public static final int com_google_ads_AdView_adSize=0;
        public static final int com_google_ads_AdView_adUnitId=1;
    };
}
