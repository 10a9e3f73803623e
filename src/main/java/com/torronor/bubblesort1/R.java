package com.torronor.bubblesort1;

public final class R {
    public static final class array {
        public static final int after_win_options=0x7f050001;
        public static final int difficulty=0x7f050000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f060000;
        public static final int bar_background=0x7f060002;
        public static final int bar_countdown=0x7f060006;
        public static final int bar_text=0x7f060005;
        public static final int buttons_text_color=0x7f060004;
        public static final int circle_line_color_intersected=0x7f060009;
        public static final int circle_line_color_move=0x7f060007;
        public static final int circle_line_color_start=0x7f06000a;
        public static final int common_out_circle=0x7f06000f;
        public static final int inner_little_circle=0x7f06000b;
        public static final int line_color=0x7f060013;
        public static final int marked_numbers=0x7f060008;
        public static final int ring_active_inner=0x7f06000e;
        public static final int ring_active_middle=0x7f06000d;
        public static final int ring_active_outer=0x7f06000c;
        public static final int ring_inactive_inner=0x7f060012;
        public static final int ring_inactive_middle=0x7f060011;
        public static final int ring_inactive_outer=0x7f060010;
        public static final int separate_line=0x7f060001;
        public static final int title_color=0x7f060003;
    }
    public static final class drawable {
        public static final int back1=0x7f020000;
        public static final int back10=0x7f020001;
        public static final int back11=0x7f020002;
        public static final int back12=0x7f020003;
        public static final int back13=0x7f020004;
        public static final int back14=0x7f020005;
        public static final int back15=0x7f020006;
        public static final int back16=0x7f020007;
        public static final int back17=0x7f020008;
        public static final int back18=0x7f020009;
        public static final int back19=0x7f02000a;
        public static final int back2=0x7f02000b;
        public static final int back3=0x7f02000c;
        public static final int back4=0x7f02000d;
        public static final int back5=0x7f02000e;
        public static final int back6=0x7f02000f;
        public static final int back7=0x7f020010;
        public static final int back8=0x7f020011;
        public static final int back9=0x7f020012;
        public static final int how_to_play=0x7f020013;
        public static final int how_to_play1=0x7f020014;
        public static final int how_to_play2=0x7f020015;
        public static final int icon=0x7f020016;
    }
    public static final class id {
        public static final int about_button=0x7f080003;
        public static final int about_content=0x7f080000;
        public static final int exit_button=0x7f080004;
        public static final int new_button=0x7f080002;
        public static final int new_button_in_howto=0x7f080001;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int applause_2=0x7f040000;
        public static final int click2=0x7f040001;
        public static final int explosion_2=0x7f040002;
        public static final int false_teeth=0x7f040003;
        public static final int toilet=0x7f040004;
    }
    public static final class string {
        public static final int about_label=0x7f070003;
        public static final int about_text=0x7f070008;
        public static final int about_title=0x7f070005;
        public static final int app_name=0x7f070000;
        public static final int author_email=0x7f070007;
        public static final int author_name=0x7f070006;
        public static final int easy_label=0x7f07000a;
        public static final int exit_label=0x7f070004;
        public static final int final_mes_4faults_part1=0x7f070011;
        public static final int final_mes_4faults_part2=0x7f070012;
        public static final int final_mes_timeout_part1=0x7f07000f;
        public static final int final_mes_timeout_part2=0x7f070010;
        public static final int final_message_win=0x7f07000e;
        public static final int game_title=0x7f070016;
        public static final int hard_label=0x7f07000c;
        public static final int main_menu_button=0x7f070013;
        public static final int main_title=0x7f070001;
        public static final int medium_label=0x7f07000b;
        public static final int new_game_label=0x7f070002;
        public static final int new_game_title=0x7f070009;
        public static final int play_again_button=0x7f070014;
        public static final int super_hard_label=0x7f07000d;
        public static final int win_message=0x7f070015;
    }
}
