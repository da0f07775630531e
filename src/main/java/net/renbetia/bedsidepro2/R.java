package net.renbetia.bedsidepro2;

public final class R {
    public static final class anim {
        public static final int dim=0x7f040000;
        public static final int dim_instant=0x7f040001;
        public static final int undim=0x7f040002;
        public static final int undim_instant=0x7f040003;
    }
    public static final class array {
        /**
         * statusbar notifications options
         */
        public static final int prefs_notifications_statusbar_list=0x7f070000;
        public static final int prefs_notifications_statusbar_list_values=0x7f070001;
        /**
         * brightness preferences list
         */
        public static final int prefs_brightness_list=0x7f070002;
        public static final int prefs_brightness_list_values=0x7f070003;
        /**
         * fonts preferences list
         */
        public static final int prefs_fonts_list=0x7f070004;
        public static final int prefs_fonts_list_values=0x7f070005;
        /**
         * orientation preferences list
         */
        public static final int prefs_orientation_list=0x7f070006;
        public static final int prefs_orientation_list_values=0x7f070007;
        /**
         * time preferences list
         */
        public static final int prefs_time_options=0x7f070008;
        public static final int prefs_time_options_values=0x7f070009;
        /**
         * date preferences list
         */
        public static final int prefs_date_options=0x7f07000a;
        public static final int prefs_date_options_values=0x7f07000b;
        /**
         * TextToSpeech rate preferences list
         */
        public static final int prefs_tts_rate_entries=0x7f07000c;
        public static final int prefs_tts_rate_values=0x7f07000d;
        /**
         * TextToSpeech pitch preferences list
         */
        public static final int prefs_tts_pitch_entries=0x7f07000e;
        public static final int prefs_tts_pitch_values=0x7f07000f;
        /**
         * TextToSpeech Language preferences list
         */
        public static final int prefs_tts_lang_entries=0x7f070010;
        public static final int prefs_tts_lang_values=0x7f070011;
        /**
         * screensaver accelerometer threshold list
         */
        public static final int prefs_screensaver_accelerometer_threshold_entries=0x7f070012;
        public static final int prefs_screensaver_accelerometer_threshold_values=0x7f070013;
        /**
         * shortcut lightbulb preferences lists
         */
        public static final int prefs_shortcut_lightbulb_options=0x7f070014;
        public static final int prefs_shortcut_lightbulb_values=0x7f070015;
        /**
         * power autostart preferences list
         */
        public static final int prefs_power_autostart_options=0x7f070016;
        public static final int prefs_power_autostart_options_values=0x7f070017;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int appwidget_bg=0x7f020000;
        public static final int appwidget_buttons_bg=0x7f020001;
        public static final int appwidget_icon_off=0x7f020002;
        public static final int appwidget_icon_on=0x7f020003;
        public static final int appwidget_ind_off_c=0x7f020004;
        public static final int appwidget_ind_on_c_rounded=0x7f020005;
        public static final int appwidget_inner_focus=0x7f020006;
        public static final int appwidget_inner_press=0x7f020007;
        public static final int ic_alarm=0x7f020008;
        public static final int ic_battery_10_plus=0x7f020009;
        public static final int ic_battery_50_plus=0x7f02000a;
        public static final int ic_battery_80_plus=0x7f02000b;
        public static final int ic_battery_empty=0x7f02000c;
        public static final int ic_battery_full=0x7f02000d;
        public static final int ic_charging=0x7f02000e;
        public static final int ic_sms=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int icon_alarm=0x7f020011;
        public static final int icon_bedside_mode_off=0x7f020012;
        public static final int icon_bedside_mode_silent=0x7f020013;
        public static final int icon_extra=0x7f020014;
        public static final int icon_light_off=0x7f020015;
        public static final int icon_light_on=0x7f020016;
        public static final int icon_music=0x7f020017;
    }
    public static final class id {
        public static final int FlashlightLEDLayout=0x7f0a000d;
        public static final int FlashlightLayout=0x7f0a000c;
        public static final int FrameLayout=0x7f0a0017;
        public static final int ListView01=0x7f0a0029;
        public static final int a_seekbar=0x7f0a000b;
        public static final int app_icon=0x7f0a0010;
        public static final int app_name=0x7f0a0011;
        public static final int b_seekbar=0x7f0a0006;
        public static final int battery_percentage=0x7f0a001c;
        public static final int bedside_toggle=0x7f0a0024;
        public static final int btn_locale=0x7f0a0015;
        public static final int colorPickerFrame=0x7f0a0000;
        public static final int colorpicker_alpha=0x7f0a000a;
        public static final int colorpicker_blue=0x7f0a0005;
        public static final int colorpicker_green=0x7f0a0003;
        public static final int colorpicker_red=0x7f0a0001;
        public static final int colorsampleLayout=0x7f0a0007;
        public static final int colorsampleText=0x7f0a0008;
        public static final int date=0x7f0a001a;
        public static final int date_day=0x7f0a001b;
        public static final int flashlight_status=0x7f0a000e;
        public static final int g_seekbar=0x7f0a0004;
        public static final int iconAlarm=0x7f0a0025;
        public static final int iconBrightness=0x7f0a0023;
        public static final int iconExtra=0x7f0a0027;
        public static final int iconMusic=0x7f0a0026;
        public static final int iconSms=0x7f0a0019;
        public static final int iconsTable=0x7f0a0022;
        public static final int include_shortcuts=0x7f0a001f;
        public static final int include_time=0x7f0a001e;
        public static final int locale_frame=0x7f0a0014;
        public static final int locale_frame_condition=0x7f0a0012;
        public static final int locale_instructions=0x7f0a0016;
        public static final int main_clock=0x7f0a0020;
        public static final int menu_about=0x7f0a0030;
        public static final int menu_addcontact=0x7f0a0033;
        public static final int menu_advanced=0x7f0a0032;
        public static final int menu_advanced_download_leds_hack=0x7f0a002d;
        public static final int menu_exit=0x7f0a0031;
        public static final int menu_flashlight=0x7f0a002f;
        public static final int menu_preferences=0x7f0a002e;
        public static final int next_alarm=0x7f0a001d;
        public static final int prefs_allowCalls_volumeSeekBar=0x7f0a0009;
        public static final int prefs_allowSmsNotifications_volumeSeekBar=0x7f0a0028;
        public static final int quit_button=0x7f0a000f;
        public static final int r_seekbar=0x7f0a0002;
        public static final int spinner=0x7f0a0013;
        public static final int time=0x7f0a0021;
        public static final int widget=0x7f0a002a;
        public static final int widget_btn=0x7f0a002b;
        public static final int widget_ind=0x7f0a002c;
        public static final int window_tint=0x7f0a0018;
    }
    public static final class layout {
        public static final int bg_color_picker=0x7f030000;
        public static final int calls_volume=0x7f030001;
        public static final int color_picker=0x7f030002;
        public static final int flashlight=0x7f030003;
        public static final int flashlight_froyo_led=0x7f030004;
        public static final int list_app_line=0x7f030005;
        public static final int list_contacts=0x7f030006;
        public static final int list_contacts_calls=0x7f030007;
        public static final int locale_condition_edit=0x7f030008;
        public static final int locale_edit=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int main_clock=0x7f03000b;
        public static final int shortcuts_icons=0x7f03000c;
        public static final int sms_volume=0x7f03000d;
        public static final int weather_list=0x7f03000e;
        public static final int widget=0x7f03000f;
    }
    public static final class menu {
        public static final int advanced_preferences=0x7f090000;
        public static final int menu=0x7f090001;
        public static final int preferences_menu=0x7f090002;
        public static final int whitelists_menu=0x7f090003;
    }
    public static final class string {
        /**
         * notification strings
         */
        public static final int notification_text=0x7f060008;
        public static final int notification_sry_off=0x7f060009;
        public static final int notification_sry_open=0x7f06000a;
        /**
         * toast strings
         */
        public static final int toast_bedside_mode_activated=0x7f06000b;
        public static final int toast_bedside_mode_deactivated=0x7f06000c;
        /**
         * locale strings
         */
        public static final int locale_name=0x7f06000d;
        public static final int locale_name_status=0x7f06000e;
        public static final int locale_instructions=0x7f06000f;
        public static final int locale_message_hint=0x7f060010;
        public static final int locale_btn_on=0x7f060011;
        public static final int locale_btn_off=0x7f060012;
        /**
         * dialog strings
         */
        public static final int dialog_alert=0x7f060013;
        public static final int dialog_close=0x7f060014;
        public static final int dialog_ok=0x7f060015;
        public static final int dialog_Yes=0x7f060016;
        public static final int dialog_No=0x7f060017;
        public static final int dialog_install=0x7f060018;
        public static final int dialog_faq=0x7f060019;
        public static final int dialog_support=0x7f06001a;
        public static final int dialog_changelog=0x7f06001b;
        /**
         * license strings
         */
        public static final int lbl_license_alert=0x7f06001c;
        public static final int lbl_license_alert_exit=0x7f06001d;
        public static final int lbl_license_alert_update=0x7f06001e;
        public static final int txt_license_allow=0x7f06001f;
        public static final int txt_license_trial=0x7f060020;
        public static final int txt_license_regular_expiration=0x7f060021;
        public static final int txt_license_dont_allow=0x7f060022;
        public static final int txt_license_error=0x7f060023;
        /**
         * error strings
         */
        public static final int error=0x7f060024;
        public static final int error_volume_locked=0x7f060025;
        public static final int phone_notfound=0x7f060026;
        public static final int shortcut_notavailable=0x7f060027;
        public static final int shortcut_change=0x7f060028;
        /**
         * battery strings
         */
        public static final int battery_charging=0x7f060029;
        public static final int battery_charged=0x7f06002a;
        /**
         * flashlight activity strings
         */
        public static final int flashlight_status_on=0x7f06002b;
        public static final int flashlight_quit=0x7f06002c;
        /**
         * menu strings
         */
        public static final int menu_preferences=0x7f06002d;
        public static final int menu_flashlight=0x7f06002e;
        public static final int menu_advanced=0x7f06002f;
        public static final int menu_about=0x7f060030;
        public static final int menu_exit=0x7f060031;
        public static final int menu_add_contact=0x7f060032;
        /**
         * preference strings
         */
        public static final int preferences_title=0x7f060033;
        /**
         * tab titles preferences
         */
        public static final int tabs_prefs_notifications=0x7f060034;
        public static final int tabs_prefs_style=0x7f060035;
        public static final int tabs_prefs_extra=0x7f060036;
        /**
         * settings strings unavailable settings
         */
        public static final int prefs_unavailable_sdk3=0x7f060037;
        public static final int prefs_unavailable_sdk4=0x7f060038;
        /**
         * Index preferences strings
         */
        public static final int prefs_main_preferences=0x7f060039;
        public static final int prefs_extras_preferences=0x7f06003a;
        public static final int prefs_advanced_preferences=0x7f06003b;
        /**
         * Hacks preferences strings
         */
        public static final int prefs_hacks_preferences=0x7f06003c;
        public static final int prefs_hacks_download_leds_hack=0x7f06004c;
        public static final int prefs_scheduled_title=0x7f060040;
        /**
         * Texticons preferences strings
         */
        public static final int prefs_texticons=0x7f06003f;
        public static final int prefs_notifications_preferences=0x7f06003d;
        public static final int prefs_shortcuts_preferences=0x7f06003e;
        /**
         * Notify strings
         */
        public static final int prefs_notifications_statusbar_alert=0x7f060041;
        public static final int prefs_notifications_statusbar_alert_txt=0x7f060042;
        public static final int prefs_notifications_statusbar_alert_ok=0x7f060043;
        public static final int prefs_notifications_statusbar_status=0x7f060044;
        public static final int prefs_notifications_statusbar_status_sry=0x7f060045;
        public static final int prefs_notifications_statusbar=0x7f060046;
        public static final int prefs_notifications_statusbar_sry=0x7f060047;
        public static final int prefs_notifications_statusbar_disable=0x7f060048;
        public static final int prefs_notifications_statusbar_open=0x7f060049;
        /**
         * Style preferences strings
         */
        public static final int prefs_style=0x7f06004d;
        public static final int prefs_style_sry=0x7f06004e;
        /**
         * Advanced preferences
         */
        public static final int prefs_logging=0x7f06004a;
        public static final int prefs_logging_sry=0x7f06004b;
        public static final int prefs_ledshack=0x7f06004f;
        public static final int prefs_ledshack_sry=0x7f060050;
        public static final int prefs_ledshack_sry_notsupported=0x7f060051;
        public static final int prefs_bgcolor=0x7f060052;
        public static final int prefs_bgcolor_sry=0x7f060053;
        public static final int prefs_bgcolor2=0x7f060054;
        public static final int prefs_bgcolor2_sry=0x7f060055;
        public static final int prefs_color=0x7f060056;
        public static final int prefs_color_sry=0x7f060057;
        public static final int prefs_color_sample=0x7f060058;
        public static final int prefs_color_alpha=0x7f060059;
        public static final int prefs_color_red=0x7f06005a;
        public static final int prefs_color_green=0x7f06005b;
        public static final int prefs_color_blue=0x7f06005c;
        /**
         * Style preferences
         */
        public static final int prefs_notificationbar=0x7f06005d;
        public static final int prefs_notificationbar_sry=0x7f06005e;
        public static final int prefs_brightness=0x7f06005f;
        public static final int prefs_brightness_sry=0x7f060060;
        public static final int prefs_brightness_ten=0x7f060061;
        public static final int prefs_brightness_twenty=0x7f060062;
        public static final int prefs_brightness_thirty=0x7f060063;
        public static final int prefs_brightness_forty=0x7f060064;
        public static final int prefs_brightness_fifty=0x7f060065;
        public static final int prefs_brightness_sixty=0x7f060066;
        public static final int prefs_brightness_seventy=0x7f060067;
        public static final int prefs_brightness_eighty=0x7f060068;
        public static final int prefs_brightness_ninety=0x7f060069;
        public static final int prefs_brightness_hundred=0x7f06006a;
        public static final int prefs_fonts=0x7f06006b;
        public static final int prefs_fonts_sry=0x7f06006c;
        public static final int prefs_fonts_modern=0x7f06006d;
        public static final int prefs_fonts_classic=0x7f06006e;
        public static final int prefs_fonts_clockopia=0x7f06006f;
        public static final int prefs_fonts_honeytopia=0x7f060070;
        public static final int prefs_fonts_lcd=0x7f060071;
        public static final int prefs_fonts_morgan=0x7f060072;
        public static final int prefs_fonts_tween=0x7f060073;
        public static final int prefs_background=0x7f060074;
        public static final int prefs_background_sry=0x7f060075;
        public static final int prefs_wallpaper=0x7f060076;
        public static final int prefs_wallpaper_sry=0x7f060077;
        public static final int prefs_wallpaper_sry_off=0x7f060078;
        public static final int prefs_wallpaper_sry_unsupported=0x7f060079;
        public static final int prefs_scheduled=0x7f06007a;
        public static final int prefs_scheduled_sry=0x7f06007b;
        public static final int prefs_scheduled_daytime=0x7f06007c;
        public static final int prefs_scheduled_daytime_sry=0x7f06007d;
        public static final int prefs_scheduled_nighttime=0x7f06007e;
        public static final int prefs_scheduled_nighttime_sry=0x7f06007f;
        public static final int prefs_scheduled_invalid=0x7f060080;
        public static final int prefs_orientation=0x7f060081;
        public static final int prefs_orientation_sry=0x7f060082;
        public static final int prefs_orientation_auto=0x7f060083;
        public static final int prefs_orientation_portrait=0x7f060084;
        public static final int prefs_orientation_landscape=0x7f060085;
        public static final int prefs_orientation_system=0x7f060086;
        public static final int prefs_sms_icon_pop=0x7f060087;
        public static final int prefs_sms_icon_pop_sry=0x7f060088;
        public static final int prefs_weather=0x7f060089;
        public static final int prefs_weather_sry=0x7f06008a;
        public static final int prefs_next_alarm_alert=0x7f06008b;
        public static final int prefs_next_alarm_alert_txt=0x7f06008c;
        public static final int prefs_next_alarm_alert_ok=0x7f06008d;
        public static final int prefs_next_alarm_status=0x7f06008e;
        public static final int prefs_next_alarm_status_sry=0x7f06008f;
        public static final int prefs_next_alarm_next=0x7f060090;
        public static final int prefs_next_alarm_next_sry=0x7f060091;
        public static final int prefs_keepScreenOn=0x7f060092;
        public static final int prefs_keepScreenOn_sry=0x7f060094;
        public static final int prefs_keepScreenOn_sry_on=0x7f060093;
        public static final int prefs_time=0x7f060095;
        public static final int prefs_time_sry=0x7f060096;
        public static final int prefs_time_option1=0x7f060097;
        public static final int prefs_time_option2=0x7f060098;
        public static final int prefs_date=0x7f06009b;
        public static final int prefs_date_sry=0x7f06009c;
        public static final int prefs_date_day=0x7f060099;
        public static final int prefs_date_day_sry=0x7f06009a;
        public static final int prefs_date_option1=0x7f06009d;
        public static final int prefs_date_option2=0x7f06009e;
        public static final int prefs_date_option3=0x7f06009f;
        public static final int prefs_date_option4=0x7f0600a0;
        public static final int prefs_date_option5=0x7f0600a1;
        public static final int prefs_date_option6=0x7f0600a2;
        public static final int prefs_tts=0x7f0600a3;
        public static final int prefs_tts_sry=0x7f0600a4;
        public static final int prefs_tts_enable=0x7f0600a5;
        public static final int prefs_tts_enable_sry=0x7f0600a6;
        public static final int prefs_tts_example=0x7f0600a7;
        public static final int prefs_tts_example_sry=0x7f0600a8;
        public static final int prefs_tts_rate=0x7f0600a9;
        public static final int prefs_tts_rate_sry=0x7f0600aa;
        public static final int prefs_tts_pitch=0x7f0600ab;
        public static final int prefs_tts_pitch_sry=0x7f0600ac;
        public static final int prefs_tts_language=0x7f0600ad;
        public static final int prefs_tts_language_sry=0x7f0600ae;
        /**
         * Screensaver
         */
        public static final int prefs_screensaver=0x7f0600af;
        public static final int prefs_screensaver_sry=0x7f0600b0;
        public static final int prefs_screensaver_timeout=0x7f0600b1;
        public static final int prefs_screensaver_timeout_sry=0x7f0600b2;
        public static final int prefs_screensaver_touch=0x7f0600b3;
        public static final int prefs_screensaver_touch_sry=0x7f0600b4;
        public static final int prefs_screensaver_accelerometer=0x7f0600b5;
        public static final int prefs_screensaver_accelerometer_sry=0x7f0600b6;
        public static final int prefs_screensaver_accelerometer_threshold=0x7f0600b7;
        public static final int prefs_screensaver_accelerometer_threshold_sry=0x7f0600b8;
        public static final int prefs_screensaver_sound=0x7f0600b9;
        public static final int prefs_screensaver_sound_sry=0x7f0600ba;
        public static final int prefs_screensaver_sound_threshold=0x7f0600bb;
        public static final int prefs_screensaver_sound_threshold_sry=0x7f0600bc;
        /**
         * Battery status
         */
        public static final int prefs_batterystatus=0x7f0600bd;
        public static final int prefs_batterystatus_sry=0x7f0600be;
        /**
         * Bedside mode
         */
        public static final int prefs_bedside_mode=0x7f0600bf;
        /**
         * Silent notifications
         */
        public static final int prefs_notif_silent=0x7f0600c0;
        public static final int prefs_notif_silent_sry=0x7f0600c1;
        public static final int prefs_notif_silent_alert=0x7f0600c2;
        public static final int prefs_notif_silent_alert_txt=0x7f0600c3;
        public static final int prefs_notif_silent_alert_ok=0x7f0600c4;
        public static final int prefs_notif_silent_phone=0x7f0600c5;
        public static final int prefs_notif_silent_phone_sry=0x7f0600c6;
        public static final int prefs_notif_silent_sms=0x7f0600d4;
        public static final int prefs_notif_silent_sms_sry=0x7f0600d5;
        public static final int prefs_notif_silent_gv_alert=0x7f0600d6;
        public static final int prefs_notif_silent_gv_alert_txt=0x7f0600d7;
        public static final int prefs_notif_silent_gv_alert_ok=0x7f0600d8;
        /**
         * Dock autostart
         */
        public static final int prefs_dock_autostart=0x7f060103;
        public static final int prefs_dock_autostart_sry=0x7f060104;
        /**
         * Power preferences
         */
        public static final int prefs_power=0x7f060102;
        public static final int prefs_power_autostart=0x7f060105;
        public static final int prefs_power_autostart_sry=0x7f060106;
        public static final int prefs_power_autostart_sry_eclairUp=0x7f060107;
        public static final int prefs_power_autostart_alert=0x7f060108;
        public static final int prefs_power_autostart_alert_txt=0x7f060109;
        public static final int prefs_power_autostart_alert_ok=0x7f06010a;
        public static final int prefs_power_autostart_alert_disable=0x7f06010b;
        public static final int prefs_power_autostart_action=0x7f06010c;
        public static final int prefs_power_autostart_action_sry=0x7f06010d;
        public static final int prefs_power_autostart_option1=0x7f06010e;
        public static final int prefs_power_autostart_option2=0x7f06010f;
        public static final int prefs_power_autounlock=0x7f060110;
        public static final int prefs_power_autounlock_sry=0x7f060111;
        public static final int prefs_power_autoclose=0x7f060112;
        public static final int prefs_power_autoclose_sry=0x7f060113;
        /**
         * Allow calls
         */
        public static final int prefs_allowCalls=0x7f0600c7;
        public static final int prefs_allowCalls_sry=0x7f0600c8;
        public static final int prefs_allowCalls_volume=0x7f0600c9;
        public static final int prefs_allowCalls_volume_sry=0x7f0600ca;
        public static final int prefs_allowCalls_vibrate=0x7f0600cb;
        public static final int prefs_allowCalls_vibrate_sry=0x7f0600cc;
        public static final int prefs_allowCalls_nocontacts=0x7f0600cd;
        public static final int prefs_allowCalls_delete=0x7f0600ce;
        public static final int prefs_allowCalls_whitelistsNotAvail=0x7f0600cf;
        public static final int prefs_allowCalls_enablewhitelists=0x7f0600d0;
        public static final int prefs_allowCalls_enablewhitelists_sry=0x7f0600d1;
        public static final int prefs_allowCalls_whitelists=0x7f0600d2;
        public static final int prefs_allowCalls_whitelists_sry=0x7f0600d3;
        /**
         * Allow SMS notifications
         */
        public static final int prefs_allowSmsNotifications=0x7f0600d9;
        public static final int prefs_allowSmsNotifications_sry=0x7f0600da;
        public static final int prefs_allowSmsNotifications_nocontacts=0x7f0600db;
        public static final int prefs_allowSmsNotifications_delete=0x7f0600dc;
        public static final int prefs_allowSmsNotifications_vibrate=0x7f0600dd;
        public static final int prefs_allowSmsNotifications_vibrate_sry=0x7f0600de;
        public static final int prefs_allowSmsNotifications_volume=0x7f0600df;
        public static final int prefs_allowSmsNotifications_volume_sry=0x7f0600e0;
        public static final int prefs_allowSmsNotifications_ringtone=0x7f0600e1;
        public static final int prefs_allowSmsNotifications_ringtone_sry=0x7f0600e2;
        public static final int prefs_allowSmsNotifications_whitelistsNotAvail=0x7f0600e3;
        public static final int prefs_allowSmsNotifications_enablewhitelists=0x7f0600e4;
        public static final int prefs_allowSmsNotifications_enablewhitelists_sry=0x7f0600e5;
        public static final int prefs_allowSmsNotifications_whitelists=0x7f0600e6;
        public static final int prefs_allowSmsNotifications_whitelists_sry=0x7f0600e7;
        /**
         * Weather Preferences
         */
        public static final int prefs_weather_enable=0x7f0600e8;
        public static final int prefs_weather_enable_sry=0x7f0600e9;
        public static final int prefs_weather_mylocation=0x7f0600ea;
        public static final int prefs_weather_mylocation_sry=0x7f0600eb;
        public static final int prefs_weather_customlocation=0x7f0600ef;
        public static final int prefs_weather_customlocation_sry=0x7f0600f0;
        public static final int prefs_weather_customlocation_default=0x7f0600f1;
        public static final int prefs_weather_customlocation_invalid=0x7f0600f2;
        public static final int prefs_weather_fahrenheit=0x7f0600ec;
        public static final int prefs_weather_fahrenheit_sry_on=0x7f0600ed;
        public static final int prefs_weather_fahrenheit_sry_off=0x7f0600ee;
        /**
         * Shortcuts Preferences
         */
        public static final int prefs_shortcuts_enable=0x7f0600f3;
        public static final int prefs_shortcuts_enable_sry=0x7f0600f4;
        public static final int prefs_shortcuts_current=0x7f0600f5;
        public static final int prefs_shortcut_lightbulb=0x7f0600f6;
        public static final int prefs_shortcut_lightbulb_sry=0x7f0600f7;
        public static final int prefs_shortcut_lightbulb_option1=0x7f0600f8;
        public static final int prefs_shortcut_lightbulb_option2=0x7f0600f9;
        public static final int prefs_shortcuts_alarm=0x7f0600fa;
        public static final int prefs_shortcuts_alarm_sry=0x7f0600fb;
        public static final int prefs_shortcuts_music=0x7f0600fc;
        public static final int prefs_shortcuts_music_sry=0x7f0600fd;
        public static final int prefs_shortcuts_extra=0x7f0600fe;
        public static final int prefs_shortcuts_extra_sry=0x7f0600ff;
        public static final int prefs_shortcuts_sms=0x7f060100;
        public static final int prefs_shortcuts_sms_sry=0x7f060101;
        public static final int title_shortcut_preferences=0x7f060006;
        public static final int title_shortcut_icon_preferences=0x7f060007;
        public static final int title_main=0x7f060000;
        public static final int title_flashlight=0x7f060001;
        public static final int title_about=0x7f060002;
        public static final int title_tts=0x7f060005;
        public static final int title_changelog=0x7f060003;
        public static final int title_faq=0x7f060004;
        public static final int change_log=0x7f060115;
        public static final int faq=0x7f060116;
        public static final int about_text=0x7f060117;
        /**
         * Support dropbox
         */
        public static final int zendesk_dropbox_title=0x7f060118;
        public static final int zendesk_dropbox_description=0x7f060119;
        public static final int zendesk_dropbox_subject=0x7f06011a;
        public static final int zendesk_dropbox_email=0x7f06011b;
        public static final int zendesk_dropbox_poweredby=0x7f06011c;
        public static final int zendesk_dropbox_submit=0x7f06011d;
        public static final int zendesk_dropbox_cancel=0x7f06011e;
        /**
         * Market strings
         */
        public static final int market_app_name=0x7f06011f;
        public static final int market_description=0x7f060120;
        public static final int market_promo_text=0x7f060121;
        public static final int tts_notinstalled=0x7f060114;
    }
    public static final class style {
        public static final int Theme_FullScreenCustom=0x7f080000;
    }
    public static final class xml {
        public static final int prefs_advanced=0x7f050000;
        public static final int prefs_extras=0x7f050001;
        public static final int prefs_notifications=0x7f050002;
        public static final int prefs_screensaver=0x7f050003;
        public static final int prefs_sms=0x7f050004;
        public static final int prefs_style=0x7f050005;
        public static final int prefs_tts=0x7f050006;
        public static final int prefs_weather=0x7f050007;
        public static final int widget_provider=0x7f050008;
    }
}
