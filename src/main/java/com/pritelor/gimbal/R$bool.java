/*
 * Holds int constants that identify boolean resources rather than the boolean values themselves.
 * GimbalConfig passes gimbal_tos_accepted to getResources().getBoolean to read its value, and that
 * value is the default for the terms-of-service flag.
 */
package com.pritelor.gimbal;

public final class R$bool {
    public static final int CONFIG_multi_db_picker = 2131034112;
    public static final int CONFIG_multi_event_picker_list_no_day_numbers = 2131034113;
    public static final int CONFIG_multievent_detail_header_use_thumb = 2131034114;
    public static final int CONFIG_multievent_main_show_all = 2131034115;
    public static final int CONFIG_multievent_main_show_city = 2131034116;
    public static final int CONFIG_multievent_main_show_dates = 2131034117;
    public static final int CONFIG_multievent_main_show_recently_viewed = 2131034118;
    public static final int CONFIG_multievent_main_show_thumb = 2131034119;
    public static final int CONFIG_multievent_main_use_all_button = 2131034120;
    public static final int CONFIG_multievent_picker_enable_about_screen = 2131034121;
    public static final int CONFIG_new_admin_tools = 2131034122;
    /**
     * The IDs are not contiguous: the numbering jumps before this entry and again before
     * logs_enabled and mtrl_btn_textappearance_all_caps, so no ID can be derived by adding an
     * offset to another.
     */
    public static final int abc_action_bar_embed_tabs = 2131034127;
    public static final int abc_allow_stacked_button_bar = 2131034128;
    public static final int abc_config_actionMenuItemAllCaps = 2131034129;
    public static final int airmail_enabled = 2131034130;
    public static final int analytics_is_anonymous_setting_default = 2131034131;
    public static final int analytics_is_enabled_setting_default = 2131034132;
    public static final int default_circle_indicator_centered = 2131034133;
    public static final int default_circle_indicator_snap = 2131034134;
    public static final int default_line_indicator_centered = 2131034135;
    public static final int default_title_indicator_selected_bold = 2131034136;
    public static final int default_underline_indicator_fades = 2131034137;
    public static final int dual_pane = 2131034138;
    /**
     * GimbalConfig.isTermsOfServiceAccepted reads this resource as the fallback when the stored
     * preference is absent.
     */
    public static final int gimbal_tos_accepted = 2131034139;
    public static final int info_interstitial_video_enabled = 2131034140;
    public static final int info_show_uuid = 2131034141;
    public static final int is_dual = 2131034142;
    public static final int logs_enabled = 2131034144;
    public static final int mtrl_btn_textappearance_all_caps = 2131034147;
    public static final int needs_login_on_app_start = 2131034148;
    public static final int screen_sw600 = 2131034149;
    public static final int screen_w720 = 2131034150;
    public static final int terms_of_service_enabled = 2131034151;
    public static final int ua_iam_html_allow_fullscreen_display = 2131034152;
    public static final int ua_iam_modal_allow_fullscreen_display = 2131034153;
    public static final int use_dark_theme = 2131034154;
    public static final int use_status_bar_color = 2131034155;
}
