package lam.project.tscanner;

/**
 * Automatically generated file.
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int add_btn=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int close_btn=0x7f020002;
        public static final int close_pressed=0x7f020003;
        public static final int close_unpressed=0x7f020004;
        public static final int group_btn=0x7f020005;
        public static final int history_btn=0x7f020006;
        public static final int history_btn_pressed=0x7f020007;
        public static final int history_btn_unpressed=0x7f020008;
        /**
         * Default notification icon
         */
        public static final int notification_icon=0x7f020009;
        public static final int off=0x7f02000a;
        public static final int on=0x7f02000b;
        public static final int quadrant=0x7f02000c;
        public static final int settings_btn=0x7f02000d;
        public static final int settings_pressed=0x7f02000e;
        public static final int settings_unpressed=0x7f02000f;
    }
    public static final class id {
        public static final int closeButton0=0x7f070004;
        public static final int closeButton1=0x7f070014;
        public static final int closeButton2=0x7f07000c;
        public static final int closeButton3=0x7f07001c;
        public static final int configButton0=0x7f07000a;
        public static final int configButton1=0x7f07001a;
        public static final int configButton2=0x7f070012;
        public static final int configButton3=0x7f070022;
        public static final int historyButton0=0x7f070009;
        public static final int historyButton1=0x7f070019;
        public static final int historyButton2=0x7f070011;
        public static final int historyButton3=0x7f070021;
        public static final int history_clear_btn=0x7f070001;
        public static final int history_content=0x7f070002;
        public static final int label0=0x7f070006;
        public static final int label1=0x7f070016;
        public static final int label2=0x7f07000e;
        public static final int label3=0x7f07001e;
        public static final int plusbutton=0x7f070000;
        public static final int quadrant0=0x7f070003;
        public static final int quadrant1=0x7f070013;
        public static final int quadrant2=0x7f07000b;
        public static final int quadrant3=0x7f07001b;
        public static final int startButton0=0x7f070008;
        public static final int startButton1=0x7f070018;
        public static final int startButton2=0x7f070010;
        public static final int startButton3=0x7f070020;
        public static final int temp0=0x7f070005;
        public static final int temp1=0x7f070015;
        public static final int temp2=0x7f07000d;
        public static final int temp3=0x7f07001d;
        public static final int time0=0x7f070007;
        public static final int time1=0x7f070017;
        public static final int time2=0x7f07000f;
        public static final int time3=0x7f07001f;
    }
    public static final class layout {
        /**
         * Layout used for the titlebar; creates a titlebar with a small plus button
         */
        public static final int custom_titlebar=0x7f030000;
        /**
         * Layout needed for showing saved files
         */
        public static final int history_main=0x7f030001;
        /**
         * Main T-Scanner layout with four quadrants
         */
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int addText=0x7f050002;
        public static final int addressSummary=0x7f050009;
        public static final int addressTitle=0x7f050008;
        public static final int app_name=0x7f050000;
        public static final int applicationSummary=0x7f050018;
        public static final int applicationTitle=0x7f050017;
        public static final int configButtonDesc=0x7f050027;
        public static final int connectionError=0x7f050028;
        public static final int connectionSummary=0x7f050007;
        public static final int connectionTitle=0x7f050006;
        public static final int defaultSummary=0x7f050021;
        public static final int defaultTemp=0x7f050001;
        public static final int defaultTitle=0x7f050020;
        public static final int delaySummary=0x7f05001d;
        public static final int delayTitle=0x7f05001c;
        public static final int deleteText=0x7f050003;
        public static final int enableTitle=0x7f050012;
        public static final int historyButtonDesc=0x7f050026;
        public static final int labelSummary=0x7f050005;
        public static final int labelTitle=0x7f050004;
        public static final int limitsSummary=0x7f05000d;
        public static final int limitsTitle=0x7f05000c;
        public static final int loggingSummary=0x7f05001f;
        public static final int loggingTitle=0x7f05001e;
        public static final int maxEnableSummary=0x7f050014;
        public static final int maxReached=0x7f05002b;
        public static final int maxSummary=0x7f050011;
        public static final int maxTitle=0x7f050010;
        public static final int maxValueSummary=0x7f05001b;
        public static final int minEnableSummary=0x7f050013;
        public static final int minReached=0x7f05002a;
        public static final int minSummary=0x7f05000f;
        public static final int minTitle=0x7f05000e;
        public static final int minValueSummary=0x7f05001a;
        public static final int notificationSummary=0x7f050016;
        public static final int notificationTitle=0x7f050015;
        public static final int othersTitle=0x7f050022;
        public static final int portSummary=0x7f05000b;
        public static final int portTitle=0x7f05000a;
        public static final int shareSummary=0x7f050024;
        public static final int shareTitle=0x7f050023;
        public static final int startButtonDesc=0x7f050025;
        public static final int valueError=0x7f050029;
        public static final int valueTitle=0x7f050019;
    }
    public static final class style {
        public static final int buttonsGroup=0x7f060000;
        public static final int closeButton=0x7f060004;
        public static final int configButton=0x7f060003;
        public static final int historyButton=0x7f060002;
        public static final int labelTextView=0x7f060006;
        public static final int quadrantLayout=0x7f060008;
        public static final int startButton=0x7f060001;
        public static final int tempTextView=0x7f060005;
        public static final int timeTextView=0x7f060007;
    }
    public static final class xml {
        public static final int thermpref=0x7f040000;
    }
}
