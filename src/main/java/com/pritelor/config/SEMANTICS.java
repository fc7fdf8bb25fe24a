/*
 * Gathers the app's configurable labels and messages into static methods. Each method turns a key
 * into display text through Settings; most keys are fixed and prefixed SEMANTICS_, and some are
 * built from arguments. Three lookup shapes recur: getStringFromResource with an Android R.string
 * id, getStringOrDefault with a literal or computed default, and getString with the key alone,
 * plus one getJsonObject call. Some methods build the key from a namespace, a lowercased key or a
 * language suffix, and a few fill {:...:} placeholders in the returned template. The class has no
 * fields or state, so the methods can be called in any order and each call goes back to Settings.
 */
package com.pritelor.config;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

import org.json.JSONObject;

/**
 * Model for the event semantic attributes.
 */
public class SEMANTICS {
    // Deep Linking
    public static String attendeeDeepLinkTitle() {
        // The key and the R.string id both use the name SEMANTICS_attendee_deep_link_title, so
        // searching that name finds both the config entry and the Android string resource.
        return Settings.getStringFromResource("SEMANTICS_attendee_deep_link_title", R.string.SEMANTICS_attendee_deep_link_title);
    }

    /**
     * This key begins with SEMANITICS_ rather than the SEMANTICS_ most keys use. Lookups match the
     * key text exactly, so a config entry must use this same spelling to reach the close-app
     * message. The negative and positive button methods below use the same spelling.
     */
    public static String closeAppMessage() {
        return Settings.getStringFromResource("SEMANITICS_close_app_message", R.string.SEMANITICS_close_app_message);
    }

    /**
     * This key shares the SEMANITICS_close_app_ stem with the message above, and its R.string id
     * carries the identical name.
     */
    public static String closeAppNegative() {
        return Settings.getStringFromResource("SEMANITICS_close_app_negative", R.string.SEMANITICS_close_app_negative);
    }

    public static String closeAppPositive() {
        return Settings.getStringFromResource("SEMANITICS_close_app_positive", R.string.SEMANITICS_close_app_positive);
    }

    /**
     * The add and edit reminder labels read separate keys, each paired with its own resource id,
     * so configuring one has no effect on the other.
     */
    public static String eventReminderAdd() {
        return Settings.getStringFromResource("SEMANTICS_detail_event_reminder_add", R.string.add_reminder);
    }

    public static String eventReminderEdit() {
        return Settings.getStringFromResource("SEMANTICS_detail_event_reminder_edit", R.string.edit_reminder);
    }

    /**
     * The key sits under SEMANTICS_detail_event_, but it is fixed, unlike the argument-built keys
     * of eventDetailTitle and eventDetailSubtitle further down.
     */
    public static String eventDetailHeaderCategories() {
        return Settings.getStringFromResource("SEMANTICS_detail_event_header_categories", R.string.categories);
    }

    /**
     * This uses getStringOrDefault with a literal English default instead of an R.string id, so
     * that default text comes from this source line and not from the app's string resources.
     */
    public static String eventDetailSponsorHeader() {
        return Settings.getStringOrDefault("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
    }

    /**
     * Builds the key from the caller's value lowercased, so eventDetailSubtitle("Speaker") and
     * eventDetailSubtitle("SPEAKER") both read SEMANTICS_detail_event_speaker_subtitle. A null key
     * throws NullPointerException at toLowerCase before Settings is reached. No default or
     * resource id is passed.
     */
    public static String eventDetailSubtitle(String key) {
        return Settings.getString("SEMANTICS_detail_event_" + key.toLowerCase() + "_subtitle");
    }

    /**
     * Uses the same key scheme as eventDetailSubtitle with a _title suffix, so "Room" reads
     * SEMANTICS_detail_event_room_title. It has the same null behaviour and also passes no
     * default.
     */
    public static String eventDetailTitle(String key) {
        return Settings.getString("SEMANTICS_detail_event_" + key.toLowerCase() + "_title");
    }

    /**
     * Reads a fixed key with getString and no default, and returns the value untouched, with no
     * link formatting done here.
     */
    public static String eventDetailShareWebsiteLink(){
        return Settings.getString("SEMANTICS_detail_event_share_website_link");
    }

    /**
     * The literal default is a full English sentence kept in code, so changing its wording means
     * setting the key or editing this string.
     */
    public static String registrationRestrictionMessage() {
        return Settings.getStringOrDefault("SEMANTICS_registration_restriction_message", "Please register for this session via the website.");
    }

    /**
     * Generalizes eventDetailTitle to any namespace. Only the key is lowercased and the namespace
     * is inserted as given, so semanticForKey("venue", "Phone") reads
     * SEMANTICS_detail_venue_phone_title, while a namespace of "Venue" reads a different key. A
     * null namespace is joined as the text null; a null key throws at toLowerCase.
     */
    public static String semanticForKey(String namespace, String key) {
        return Settings.getString("SEMANTICS_detail_" + namespace + "_" + key.toLowerCase() + "_title");
    }

    /**
     * This is the subtitle twin of semanticForKey, with the same casing rules.
     * semanticSubtitleForKey("event", k) builds exactly the key eventDetailSubtitle(k) builds.
     */
    public static String semanticSubtitleForKey(String namespace, String key) {
        return Settings.getString("SEMANTICS_detail_" + namespace + "_" + key.toLowerCase() + "_subtitle");
    }

    /**
     * The namespaced detail action methods from here on splice the namespace between
     * SEMANTICS_detail_ and an action suffix without lowercasing it, so
     * detailActionCall("attendee") reads SEMANTICS_detail_attendee_action_call. Each method pairs
     * its key with one fixed R.string id whatever the namespace, so all namespaces share that
     * resource id.
     */
    public static String detailActionCall(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_call", R.string.Call);
    }

    /**
     * The suffix is action_exchange_email, and the paired resource is R.string.email.
     */
    public static String detailActionExchangeEmail(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_exchange_email", R.string.email);
    }

    /**
     * Follows the same namespace splicing; the paired resource is eventdetail_action_google_play
     * for every namespace, not only events.
     */
    public static String detailGooglePlayActionTitle(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_google_play", R.string.eventdetail_action_google_play);
    }

    /**
     * The key suffix is action_play_music, and the paired resource is R.string.Listen, with a
     * capital L, as written.
     */
    public static String detailPlayMusicActionTitle(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_play_music", R.string.Listen);
    }

    /**
     * The three social-link titles (Facebook, LinkedIn, Twitter) each have their own suffix and
     * resource id, so any one of them can be changed alone.
     */
    public static String detailViewFacebookActionTitle(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_view_facebook", R.string.visit_facebook_page);
    }

    public static String detailViewLinkedinActionTitle(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_view_linkedin", R.string.visit_linkedin);
    }

    public static String detailViewTwitterActionTitle(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_view_twitter", R.string.visit_twitter);
    }

    /**
     * Visit-website and watch-video titles follow the same pattern; watch video pairs with
     * R.string.Play_Video.
     */
    public static String detailVisitWebsiteActionTitle(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_visit_website", R.string.visit_website);
    }

    public static String detailWatchVideoActionTitle(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_action_watch_video", R.string.Play_Video);
    }

    /**
     * Builds SEMANTICS_detail_<namespace>_favorite_added; addToFavoritesLabel below reads
     * ..._favorite_add. The two keys differ only by the trailing "ed", so check the suffix when
     * adding config entries.
     */
    public static String addedToFavoritesLabel(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_favorite_added", R.string.added_to_my_favorites);
    }

    /**
     * The namespace is not lowercased, so addToFavoritesLabel("event") and
     * addToFavoritesLabel("Event") read different keys.
     */
    public static String addToFavoritesLabel(String namespace) {
        return Settings.getStringFromResource("SEMANTICS_detail_" + namespace + "_favorite_add", R.string.add_to_my_favorites);
    }

    /**
     * A fixed key read with getString and no default or resource id, unlike most of the
     * surrounding methods.
     */
    public static String detailShareNoteEmailSubject() {
        return Settings.getString("SEMANTICS_detail_share_note_email_subject");
    }

    /**
     * The search placeholder uses a single key for every list, while the empty-state methods below
     * have one key per list type.
     */
    public static String searchPlaceholder() {
        return Settings.getStringFromResource("SEMANTICS_search_placeholder", R.string.search_hint);
    }

    /**
     * The four empty-search title methods read separate keys for attendee, event, event type and
     * venue lists, but all pass R.string.search_empty_title, so editing that resource affects all
     * four lookups.
     */
    public static String searchEmptyAttendeeTitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_attendee_title", R.string.search_empty_title);
    }

    public static String searchEmptyEventTitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_event_title", R.string.search_empty_title);
    }

    public static String searchEmptyEventTypeTitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_event_type_title", R.string.search_empty_title);
    }

    public static String searchEmptyVenueTitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_venue_title", R.string.search_empty_title);
    }

    /**
     * The four empty-search subtitle methods mirror the titles above; all pass
     * R.string.search_empty_subtitle with per-list keys.
     */
    public static String searchEmptyAttendeeSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_attendee_subtitle", R.string.search_empty_subtitle);
    }

    public static String searchEmptyEventSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_event_subtitle", R.string.search_empty_subtitle);
    }

    public static String searchEmptyEventTypeSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_event_type_subtitle", R.string.search_empty_subtitle);
    }

    public static String searchEmptyVenueSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_search_empty_venue_subtitle", R.string.search_empty_subtitle);
    }

    /**
     * The filter screen heading and its categories label use separate keys and separate resources.
     */
    public static String filterScreenFilter() {
        return Settings.getStringFromResource("SEMANTICS_filter_screen_filter", R.string.filters);
    }

    public static String filterScreenCategories() {
        return Settings.getStringFromResource("SEMANTICS_filter_screen_categories", R.string.filters_categories);
    }

    /**
     * The map and list toggle labels use literal defaults "Map" and "List" instead of resources,
     * so their default wording lives in this file.
     */
    public static String actionBarVenueMapText(){
        return Settings.getStringOrDefault("SEMANTICS_actionbar_venue_map_text", "Map");
    }

    public static String actionBarVenueListText(){
        return Settings.getStringOrDefault("SEMANTICS_actionbar_venue_list_text", "List");
    }

    /**
     * The scan prompt keys use the SEMANTICS_actions_scan_method_prompt_ stem, while their paired
     * resource ids come from the game_ resource set.
     */
    public static String scanManualMessage() {
        return Settings.getStringFromResource("SEMANTICS_actions_scan_method_prompt_manual_message", R.string.game_add_manual_title);
    }
    public static String scanManualHint() {
        return Settings.getStringFromResource("SEMANTICS_actions_scan_method_prompt_manual_hint", R.string.game_add_manual_hint);
    }
    /**
     * The QR title pairs with game_code_qr_scan_method. loginScannerManual further down pairs with
     * game_code_manual_method, a different resource from the manual message here.
     */
    public static String scanQrTitle() {
        return Settings.getStringFromResource("SEMANTICS_actions_scan_method_prompt_qr_title", R.string.game_code_qr_scan_method);
    }

    /**
     * This key uses the SEMANTICS_actions_ stem, while the two game methods that follow use
     * SEMANTICS_game_; the stems are not interchangeable.
     */
    public static String gameHeaderScoreHeading() {
        return Settings.getStringFromResource("SEMANTICS_actions_game_header_score_heading", R.string.game_header_stats_my_points);
    }
    /**
     * The offline alert shown by the game scanner pairs with R.string.game_add_offline.
     */
    public static String gameScannerOfflineAlertMessage() {
        return Settings.getStringFromResource("SEMANTICS_game_action_scanner_offline_alert_message", R.string.game_add_offline);
    }
    public static String gameAddScanMessage() {
        return Settings.getStringFromResource("SEMANTICS_game_add_scan_message", R.string.game_add_scan_message);
    }

    /**
     * The login dialog's sign-up, help, support and forgot-password texts each read their own key,
     * paired with sync_ resources.
     */
    public static String loginDialogSignUpText() {
        return Settings.getStringFromResource("SEMANTICS_login_dialog_sign_up_text", R.string.sync_new_user_sign_up);
    }

    public static String loginDialogAccountHelpText() {
        return Settings.getStringFromResource("SEMANTICS_login_dialog_account_help_text", R.string.sync_account_help);
    }

    public static String loginDialogSupportText() {
        return Settings.getStringFromResource("SEMANTICS_login_dialog_support_text", R.string.sync_email_support);
    }

    public static String loginDialogForgotPasswordText() {
        return Settings.getStringFromResource("SEMANTICS_login_dialog_forgot_password_text", R.string.sync_forgot_password);
    }

    /**
     * This key begins with SEMNATICS_. It is matched exactly as written, so the config entry for
     * the submit button title must carry this spelling.
     */
    public static String createAccountSubmitButtonTitle() {
        return Settings.getStringFromResource("SEMNATICS_create_account_submit_button_title", R.string.create_account_btn);
    }

    /**
     * The key ends in failure_dialog_message and pairs with login_password_error_message.
     * loginErrorGenericMessage further down reads a different key for generic failures.
     */
    public static String loginDialogFailureMessage() {
        return Settings.getStringFromResource("SEMANTICS_login_dialog_failure_dialog_message", R.string.login_password_error_message);
    }

    /**
     * The create-account validation messages from here to the confirm-password hint are plain
     * keyed lookups with no placeholders; the length messages below do substitute values.
     */
    public static String createAccountPasswordsMismatchMessage() {
        return Settings.getStringFromResource("SEMANTICS_create_account_passwords_mismatch_message", R.string.create_account_passwords_mismatch_message);
    }

    public static String createAccountEmailInvalidFormatMessage() {
        return Settings.getStringFromResource("SEMANTICS_create_account_email_invalid_format_message", R.string.create_account_email_invalid_format_message);
    }

    public static String createAccountNumberInvalidMessage() {
        return Settings.getStringFromResource("SEMANTICS_create_account_number_invalid_message", R.string.create_account_number_invalid_message);
    }

    public static String createAccountConfirmPasswordHintText() {
        return Settings.getStringFromResource("SEMANTICS_create_account_field_confirm_password_default_hint_text", R.string.create_account_field_confirm_password_default_hint_text);
    }

    /**
     * Each null name becomes an empty string first, because String.replace throws
     * NullPointerException on a null replacement. Then every {:fieldTitle:} and every
     * {:matchingFieldTitle:} in the template is replaced in that order. With a template like
     * "{:fieldTitle:} must match {:matchingFieldTitle:}" and names "Email" and "Confirm email",
     * the result is "Email must match Confirm email". The second replace runs on the first's
     * output, so a realName containing {:matchingFieldTitle:} is rewritten too.
     */
    public static String confirmFieldsMismatchMessage(String realName, String confirmFieldName) {
        if (realName == null) realName = "";
        if (confirmFieldName == null) confirmFieldName = "";

        return Settings.getStringFromResource("SEMANTICS_create_account_confirm_fields_mismatch_message", R.string.create_account_field_mismatch_message)
                .replace("{:fieldTitle:}", realName)
                .replace("{:matchingFieldTitle:}", confirmFieldName);
    }
    /**
     * Fills every {:minLength:} with the decimal text of minLength, so 8 turns "at least
     * {:minLength:} digits" into "at least 8 digits". No range check is made; 0 or a negative
     * value is inserted as it is, for example -3 gives "-3".
     */
    public static String numberShortMessage(int minLength) {
        return Settings.getStringFromResource("SEMANTICS_create_account_number_short_message", R.string.create_account_number_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }
    /**
     * Same substitution as numberShortMessage, but with the password key and resource, so the two
     * messages can be worded differently while sharing the placeholder name.
     */
    public static String passwordShortMessage(int minLength) {
        return Settings.getStringFromResource("SEMANTICS_create_account_password_short_message", R.string.create_account_password_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }
    /**
     * Same {:minLength:} substitution, for plain text fields.
     */
    public static String textShortMessage(int minLength) {
        return Settings.getStringFromResource("SEMANTICS_create_account_text_short_message", R.string.create_account_text_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    /**
     * Same {:minLength:} substitution, for email fields; the four short messages differ only in
     * key and resource id.
     */
    public static String emailShortMessage(int minLength) {
        return Settings.getStringFromResource("SEMANTICS_create_account_email_short_message", R.string.create_account_email_short_message)
                .replace("{:minLength:}", Integer.toString(minLength));
    }

    /**
     * The live polls and live stream login titles read different keys and resources:
     * list_polls_login here, list_messages_login further down.
     */
    public static String livePollsLoginTitle() {
        return Settings.getStringFromResource("SEMANTICS_session_live_polls_login_title", R.string.list_polls_login);
    }

    /**
     * The search placeholder for tag selection is separate from the general searchPlaceholder key
     * and resource.
     */
    public static String tagSelectionSearchPlaceholder() {
        return Settings.getStringFromResource("SEMANTICS_tag_selection_search_placeholder_text", R.string.hint_search_tags);
    }

    /**
     * The add-tag button and description keys begin with SEMANITICS_, while sectionEditTags below
     * uses SEMANTICS_. Each key must be configured with the exact spelling its method uses.
     */
    public static String sectionAddTagButton() {
        return Settings.getStringFromResource("SEMANITICS_section_add_tag_button", R.string.section_add_tag_button);
    }

    public static String sectionAddTagDescription() {
        return Settings.getStringFromResource("SEMANITICS_section_add_tag_description", R.string.section_add_tag_description);
    }

    public static String sectionEditTags() {
        return Settings.getStringFromResource("SEMANTICS_section_edit_tags", R.string.section_edit_tags);
    }

    /**
     * The write and read calendar request messages use separate keys and resources, so each
     * permission prompt can carry its own text.
     */
    public static String writeCalendarRequestMessage() {
        return Settings.getStringFromResource("SEMANTICS_dialog_write_calendar_request", R.string.dialog_write_calendar_request);
    }

    public static String readCalendarRequestMessage() {
        return Settings.getStringFromResource("SEMANTICS_dialog_read_calendar_request", R.string.dialog_read_calendar_request);
    }

    /**
     * Pairs with R.string.list_messages_login, the live stream counterpart of the polls login
     * title above.
     */
    public static String liveStreamLoginTitle() {
        return Settings.getStringFromResource("SEMANTICS_session_live_stream_login_title", R.string.list_messages_login);
    }

    public static String loginTitle() {
        return Settings.getStringFromResource("SEMANTICS_login_title", R.string.login_to_your_account);
    }

    public static String loginScannerManual() {
        return Settings.getStringFromResource("SEMANTICS_login_scanner_manual", R.string.game_code_manual_method);
    }

    /**
     * The live stream composer, not-opened-yet and permission texts each pair a key with a
     * resource of matching name, minus the prefix.
     */
    public static String liveStreamComposerPost() {
        return Settings.getStringFromResource("SEMANTICS_session_live_stream_composer_post", R.string.session_live_stream_composer_post);
    }

    public static String liveStreamNotOpenedYetTitle() {
        return Settings.getStringFromResource("SEMANTICS_session_live_stream_not_opened_yet_title", R.string.session_live_stream_not_opened_yet_title);
    }

    public static String liveStreamPermission() {
        return Settings.getStringFromResource("SEMANTICS_session_live_stream_permission", R.string.session_live_stream_permission);
    }

    /**
     * The anonymous and moderator display names for stream messages come from session_live_stream_
     * resources, although the keys use the shorter SEMANTICS_stream_ stem.
     */
    public static String streamAnonymousName() {
        return Settings.getStringFromResource("SEMANTICS_stream_anonymous_name", R.string.session_live_stream_anonymous);
    }

    public static String streamModeratorName() {
        return Settings.getStringFromResource("SEMANTICS_stream_moderator_name", R.string.session_live_stream_message_moderator);
    }

    /**
     * The favorite alert title pairs with the generic R.string.warning. favoriteAlertMessage
     * further down pairs with warning_favorite_alert_message.
     */
    public static String favoriteAlertTitle() {
        return Settings.getStringFromResource("SEMANTICS_favorite_alert_title", R.string.warning);
    }

    public static String editProfileDialogTitle() {
        return Settings.getStringFromResource("SEMANTICS_edit_profile_dialog_title", R.string.edit_profile_dialog_title);
    }

    /**
     * The edit button key pairs with the generic R.string.edit resource.
     */
    public static String editButton() {
        return Settings.getStringFromResource("SEMANTICS_edit_button", R.string.edit);
    }

    /**
     * The login prompt title and subtitle pair with dialog_fav_login_msg and dialog_msg_features.
     */
    public static String loginPromptTitle() {
        return Settings.getStringFromResource("SEMANTICS_login_prompt_title", R.string.dialog_fav_login_msg);
    }

    public static String loginPromptSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_login_prompt_subtitle", R.string.dialog_msg_features);
    }

    public static String facebookPublicProfileDeniedMessage() {
        return Settings.getStringFromResource("SEMANTICS_facebook_permission_public_profile_denied", R.string.facebook_permission_public_profile_denied);
    }

    /**
     * Pairs its key with R.string.no_thanks. introButtonNextLabel further down reads
     * SEMANTICS_button_intro_next through getString, with no resource, so the two are independent
     * settings.
     */
    public static String introButtonNext() {
        return Settings.getStringFromResource("SEMANTICS_intro_button_next", R.string.no_thanks);
    }

    /**
     * The empty-view title pairs a key with the resource of the same name minus the prefix.
     */
    public static String emptyViewNoResultsTitle() {
        return Settings.getStringFromResource("SEMANTICS_empty_view_no_results_title", R.string.empty_view_no_results_title);
    }

    /**
     * The multi-event headers pair with multievent_catalog_header_featured and R.string.all.
     * R.string.all is also used by categoryAllCellText.
     */
    public static String multiEventFeaturedHeader() {
        return Settings.getStringFromResource("SEMANTICS_multi_event_featured_header", R.string.multievent_catalog_header_featured);
    }

    public static String multiEventAllHeader() {
        return Settings.getStringFromResource("SEMANTICS_multi_event_all_header", R.string.all);
    }

    /**
     * The mandatory username and password errors read separate keys with attendee_signin_
     * resources.
     */
    public static String loginErrorMandatoryUsername() {
        return Settings.getStringFromResource("SEMANTICS_login_error_mandatory_username", R.string.attendee_signin_mandatory_username);
    }

    public static String loginErrorMandatoryPassword() {
        return Settings.getStringFromResource("SEMANTICS_login_error_mandatory_password", R.string.attendee_signin_mandatory_password);
    }

    /**
     * The username and password field hints use attendee_auth_ resources.
     */
    public static String loginHintUsername() {
        return Settings.getStringFromResource("SEMANTICS_login_hint_username", R.string.attendee_auth_username);
    }

    public static String loginHintPassword() {
        return Settings.getStringFromResource("SEMANTICS_login_hint_password", R.string.attendee_auth_password);
    }

    /**
     * The login instruction title and subtitle reuse empty_view_login_ resources.
     */
    public static String loginInfoInstructions() {
        return Settings.getStringFromResource("SEMANTICS_login_info_instructions", R.string.empty_view_login_title);
    }

    public static String loginSubtitleInfoInstructions() {
        return Settings.getStringFromResource("SEMANTICS_login_subtitle_info_instructions", R.string.empty_view_login_subtitle);
    }

    /**
     * Pairs with login_failed_generic_msg, which unknownErrorMessage at the end of the class also
     * uses, so editing that resource changes both.
     */
    public static String loginErrorGenericMessage() {
        return Settings.getStringFromResource("SEMANTICS_login_error_generic_message", R.string.login_failed_generic_msg);
    }

    /**
     * The scanner login method label uses the literal default "Scanner", not a resource.
     */
    public static String loginMethodScanner() {
        return Settings.getStringOrDefault("SEMANTICS_login_method_scanner", "Scanner");
    }

    /**
     * All six network-download dialog and snackbar methods use SEMANITICS_ keys paired with
     * R.string ids of the identical name. Renaming the key in one place does not rename the
     * resource, so a config entry must match the spelling used here.
     */
    public static String networkDownloadDialogTitle() {
        return Settings.getStringFromResource("SEMANITICS_dialog_network_download_title", R.string.SEMANITICS_dialog_network_download_title);
    }

    public static String networkDownloadDialogMessage() {
        return Settings.getStringFromResource("SEMANITICS_dialog_network_download_message", R.string.SEMANITICS_dialog_network_download_message);
    }

    public static String networkDownloadDialogPositive() {
        return Settings.getStringFromResource("SEMANITICS_dialog_network_download_positive", R.string.SEMANITICS_dialog_network_download_positive);
    }

    public static String networkDownloadDialogNegative() {
        return Settings.getStringFromResource("SEMANITICS_dialog_network_download_negative", R.string.SEMANITICS_dialog_network_download_negative);
    }

    /**
     * The snackbar message and button follow the same matched-name pattern as the dialog methods
     * above.
     */
    public static String snackbarNetworkDownloadMessage() {
        return Settings.getStringFromResource("SEMANITICS_snackbar_network_download_message", R.string.SEMANITICS_snackbar_network_download_message);
    }

    public static String snackbarNetworkDownloadButton() {
        return Settings.getStringFromResource("SEMANITICS_snackbar_network_download_button", R.string.SEMANITICS_snackbar_network_download_button);
    }


    /**
     * Java evaluates the default argument before getStringOrDefault runs, so noFavoritesTitle(),
     * with its own Settings lookup, executes on every call, even when
     * SEMANTICS_favorites_empty_title is set. The value it returns is the default this lookup
     * receives.
     */
    public static String favoritesEmptyTitle() {
        return Settings.getStringOrDefault("SEMANTICS_favorites_empty_title", noFavoritesTitle());
    }

    /**
     * Same eager default as favoritesEmptyTitle: noFavoritesSubtitle() runs first on every call
     * and supplies the default.
     */
    public static String favoritesEmptySubtitle() {
        return Settings.getStringOrDefault("SEMANTICS_favorites_empty_subtitle", noFavoritesSubtitle());
    }

    @Deprecated
    public static String noFavoritesSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_no_favorites_subtitle", R.string.no_favorites_subtitle);
    }

    /**
     * Still called by favoritesEmptyTitle as its default, so it must stay while that call remains.
     */
    @Deprecated
    public static String noFavoritesTitle() {
        return Settings.getStringFromResource("SEMANTICS_no_favorites_title", R.string.no_favorites_title);
    }

    /**
     * The sync-related favorite message pairs with error_favorite_unfavoritable, while
     * favoriteAlertMessage below pairs with a warning resource.
     */
    public static String favoritableSyncAlertMessage() {
        return Settings.getStringFromResource("SEMANTICS_sync_favoritable_alert_message", R.string.error_favorite_unfavoritable);
    }
    public static String favoriteAlertMessage() {
        return Settings.getStringFromResource("SEMANTICS_favorite_alert_message", R.string.warning_favorite_alert_message);
    }

    /**
     * The favorite and unfavorite conflict messages read separate keys, each paired with a
     * resource of the same name.
     */
    public static String favoriteConflictAlertMessageFavorite() {
        return Settings.getStringFromResource("SEMANTICS_favorite_conflict_alert_message_favorite",
                R.string.SEMANTICS_favorite_conflict_alert_message_favorite);
    }

    public static String favoriteConflictAlertMessageUnfavorite() {
        return Settings.getStringFromResource("SEMANTICS_favorite_conflict_alert_message_unfavorite",
                R.string.SEMANTICS_favorite_conflict_alert_message_unfavorite);
    }

    /**
     * The key uses the plural stem SEMANTICS_details_, unlike the SEMANTICS_detail_ stem of the
     * detail methods above, and its resource id carries the same name.
     */
    public static String friendScheduleEmptyMessage() {
        return Settings.getStringFromResource("SEMANTICS_details_friend_schedule_empty_message",
                R.string.SEMANTICS_details_friend_schedule_empty_message);
    }

    /**
     * Passes a literal empty string as the default; searchIndexHeaderM below does the same.
     */
    public static String searchEventHeaderM() {
        return Settings.getStringOrDefault("SEMANTICS_search_event_header_M", "");
    }

    /**
     * Unlike its two neighbours, which pass "" to getStringOrDefault, this calls getString with no
     * default, so a missing key gets whatever Settings.getString returns.
     */
    public static String searchVenueHeaderM() {
        return Settings.getString("SEMANTICS_search_venue_header_M");
    }

    public static String searchIndexHeaderM() {
        return Settings.getStringOrDefault("SEMANTICS_search_index_header_M", "");
    }

    /**
     * The upload-image alert title pairs with change_photo_dialog_title.
     */
    public static String attendeeUploadImageAlertTitle() {
        return Settings.getStringFromResource("SEMANTICS_detail_attendee_alert_upload_image_alert_title", R.string.change_photo_dialog_title);
    }

    /**
     * The feedback cell yes and no buttons pair with the generic R.string.yes and R.string.no
     * resources.
     */
    public static String feedbackCellNoButton() {
        return Settings.getStringFromResource("SEMANTICS_feedback_cell_no_button", R.string.no);
    }

    public static String feedbackCellYesButton() {
        return Settings.getStringFromResource("SEMANTICS_feedback_cell_yes_button", R.string.yes);
    }

    /**
     * The registration cutoff and unauthorized messages each pair a key with a registration_
     * resource.
     */
    public static String registrationCutoffTimeStartAlertMessage() {
        return Settings.getStringFromResource("SEMANTICS_registration_cutoff_time_start_alert_message", R.string.registration_cutoff);
    }

    public static String registrationUnauthorizedMessage() {
        return Settings.getStringFromResource("SEMANTICS_registration_unauthorized_message", R.string.registration_unauthorized);
    }

    public static String registrationConflictAlertTitle() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_alert_title", R.string.registration_conflict_title);
    }

    /**
     * The register and unregister conflict messages read separate keys; the in-progress message
     * below pairs with SEMANTICS_registration_pending_message, whose name differs from its key.
     */
    public static String registrationConflictAlertMessageRegister() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_alert_message_register", R.string.SEMANTICS_registration_conflict_alert_message_register);
    }

    public static String registrationConflictAlertMessageUnregister() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_alert_message_unregister", R.string.SEMANTICS_registration_conflict_alert_message_unregister);
    }

    public static String registrationConflictInProgressAlertMessage() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_registration_in_progress_alert_message", R.string.SEMANTICS_registration_pending_message);
    }

    /**
     * The multiple-conflict alert title and message use keys and resources of matching names.
     */
    public static String registrationConflictMultipleAlertTitle() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_multiple_alert_title", R.string.SEMANTICS_registration_conflict_multiple_alert_title);
    }

    public static String registrationConflictMultipleAlertMessage() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_multiple_alert_message", R.string.SEMANTICS_registration_conflict_multiple_alert_message);
    }

    /**
     * Both affirmative buttons, for single and multiple conflicts, pass R.string.proceed, so that
     * resource affects both lookups.
     */
    public static String registrationConflictMultipleAffirmativeButtonTitle() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title", R.string.proceed);
    }

    /**
     * Passes android.R.string.cancel, the platform's own resource, instead of the app's R class;
     * registrationConflictNegativeButtonTitle does the same.
     */
    public static String registrationConflictMultipleNegativeButtonTitle() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_multiple_alert_negative_button_title", android.R.string.cancel);
    }

    public static String registrationConflictAffirmativeButtonTitle() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_affirmative_button_title", R.string.proceed);
    }

    public static String registrationConflictNegativeButtonTitle() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_negative_button_title", android.R.string.cancel);
    }

    /**
     * The removal error pairs its key with a resource of identical name.
     */
    public static String registrationConflictRemovalError() {
        return Settings.getStringFromResource("SEMANTICS_registration_conflict_removal_error", R.string.SEMANTICS_registration_conflict_removal_error);
    }

    /**
     * The tier label uses the literal default "Tier".
     */
    public static String favoriteDegreeTier() {
        return Settings.getStringOrDefault("SEMANTICS_favorite_degree_tier", "Tier");
    }

    /**
     * The disabled-action-links title and message pair with action_links_disabled_ resources.
     */
    public static String actionLinksDisabledTitle() {
        return Settings.getStringFromResource("SEMANTICS_action_links_disabled_title", R.string.action_links_disabled_title);
    }

    public static String actionLinksDisabledMessage() {
        return Settings.getStringFromResource("SEMANTICS_action_links_disabled_message", R.string.action_links_disabled_message);
    }

    /**
     * The already-voted text is a literal English default kept in code, not a resource.
     */
    public static String votingAlreadyVotedMessage() {
        return Settings.getStringOrDefault("SEMANTICS_voting_already_voted", "You already voted in this category, please unselect your vote before.");
    }

    public static String noPermissionMessage() {
        return Settings.getStringFromResource("SEMANTICS_action_no_permission_message", R.string.action_no_permission_message);
    }

    /**
     * The passwordless login button and sent message pair account_help_action_ keys with resources
     * of the same name minus the prefix.
     */
    public static String passwordlessLoginButtonTitle() {
        return Settings.getStringFromResource("SEMANTICS_account_help_action_passwordless_login_button",
                R.string.account_help_action_passwordless_login_button);
    }

    public static String passwordlessLoginSentMessage() {
        return Settings.getStringFromResource("SEMANTICS_account_help_action_passwordless_login_sent",
                R.string.account_help_action_passwordless_login_sent);
    }

    /**
     * The favorites login title and subtitle read favorites_login_ keys with matching resources.
     */
    public static String favoritesLoginTitle() {
        return Settings.getStringFromResource("SEMANTICS_favorites_login_title",
                R.string.favorites_login_title);
    }

    public static String favoritesLoginSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_favorites_login_subtitle",
                R.string.favorites_login_subtitle);
    }

    /**
     * The TBA section label in favorites pairs with R.string.tba_section.
     */
    public static String favoritesTbaSection() {
        return Settings.getStringFromResource("SEMANTICS_favorites_tba_section",
                R.string.tba_section);
    }

    /**
     * This key puts title first, unlike most keys, which put the screen name first; the resource
     * matches it.
     */
    public static String favoritesListAttendeeTitle() {
        return Settings.getStringFromResource("SEMANTICS_title_list_favorites_attendee",
                R.string.title_list_favorites_attendee);
    }

    /**
     * The fallback venue name pairs with R.string.VenueTBA.
     */
    public static String venueNameFallback() {
        return Settings.getStringFromResource("SEMANTICS_venue_name_fallback",
                R.string.VenueTBA);
    }

    public static String locationUnavailableCheckConnection() {
        return Settings.getStringFromResource("SEMANTICS_location_unavailable_check_connection",
                R.string.location_unavailable_check_connection);
    }

    /**
     * The line break inside R.string.logout_switch_events is only layout; the resource id is
     * unaffected.
     */
    public static String logoutSwitchEvents() {
        return Settings.getStringFromResource("SEMANTICS_logout_switch_events", R.string
                .logout_switch_events);
    }

    /**
     * Pairs with login_to_your_account_subtitle; the title below shares login_to_your_account with
     * loginTitle.
     */
    public static String myProfileLoginSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_my_profile_login_subtitle", R.string
                .login_to_your_account_subtitle);
    }

    public static String myProfileLoginTitle() {
        return Settings.getStringFromResource("SEMANTICS_my_profile_login_title", R.string
                .login_to_your_account);
    }

    /**
     * Shares R.string.attendee_my_profile with myProfileDefaultTitle near the end, so editing that
     * resource changes both lookups.
     */
    public static String myProfileLoggedInTitle() {
        return Settings.getStringFromResource("SEMANTICS_my_profile_logged_in_title", R.string
                .attendee_my_profile);
    }

    /**
     * Shares attendee_my_profile_view_profile with myProfileAttendeeSubtitle near the end.
     */
    public static String myProfileViewWebProfile() {
        return Settings.getStringFromResource("SEMANTICS_my_profile_view_webprofile", R.string
                .attendee_my_profile_view_profile);
    }

    /**
     * The roles tile title pairs with my_profile_roles_tile_title.
     */
    public static String myProfileRolesTileTitle() {
        return Settings.getStringFromResource("SEMANTICS_my_profile_roles_tile_title", R.string
                .my_profile_roles_tile_title);
    }

    /**
     * The placeholder name for opted-out attendees pairs with a resource of identical name.
     */
    public static String optedOutAttendeeName() {
        return Settings.getStringFromResource("SEMANTICS_opted_out_attendee_name", R.string.SEMANTICS_opted_out_attendee_name);
    }

    /**
     * This method and attendeesPermissionViewSubtitle below both pass no_permission_attendee_list,
     * but read different keys.
     */
    public static String noPermissionAttendeeList() {
        return Settings.getStringFromResource("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list);
    }

    public static String attendeesPermissionViewSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_attendees_permission_view_subtitle", R.string.no_permission_attendee_list);
    }

    /**
     * The no-badge label pairs with attendee_list_no_badge.
     */
    public static String attendeeListNoBadge() {
        return Settings.getStringFromResource("SEMANTICS_attendee_list_no_badge", R.string.attendee_list_no_badge);
    }

    /**
     * This key begins with SEMANITICS_, like the close-app and network-download keys, and must be
     * configured with that spelling.
     */
    public static String upgradeAppMessage() {
        return Settings.getStringFromResource("SEMANITICS_upgrade_app", R.string.error_upgrade_app);
    }

    /**
     * The export notes button key uses the notes_edit_export_button_title stem but pairs with
     * R.string.export_notes.
     */
    public static String exportNotes() {
        return Settings.getStringFromResource("SEMANTICS_notes_edit_export_button_title", R.string.export_notes);
    }

    /**
     * Reads SEMANTICS_button_intro_next with getString and no resource; this is separate from
     * introButtonNext, which reads another key.
     */
    public static String introButtonNextLabel() {
        return Settings.getString("SEMANTICS_button_intro_next");
    }

    /**
     * A literal empty default; no resource is involved.
     */
    public static String attendeeListAttendeesTitle() {
        return Settings.getStringOrDefault("SEMANTICS_attendee_list_attendees_title", "");
    }

    /**
     * The caller supplies the default, so one key can yield different text depending on
     * allDescription. A null allDescription is forwarded to getStringOrDefault unchanged.
     */
    public static String indexCategoryAllCellText(String allDescription) {
        return Settings.getStringOrDefault("SEMANTICS_index_category_all_cell_text", allDescription);
    }

    /**
     * Same shape as indexCategoryAllCellText but with its own key, so index and event category
     * lists can be labelled separately.
     */
    public static String eventCategoryAllCellText(String allDescription) {
        return Settings.getStringOrDefault("SEMANTICS_event_category_all_cell_text", allDescription);
    }

    /**
     * A resource-backed variant with a third key, paired with R.string.all, the resource
     * multiEventAllHeader also uses.
     */
    public static String categoryAllCellText() {
        return Settings.getStringFromResource("SEMANTICS_category_all_cell_text", R.string.all);
    }

    /**
     * Reads a fixed key with getString and no default.
     */
    public static String attendeeSearchHeader() {
        return Settings.getString("SEMANTICS_attendee_search_header");
    }

    /**
     * The required-answer alert pairs with feedback_answer_missing.
     */
    public static String feedbackRequiredAlertMessage() {
        return Settings.getStringFromResource("SEMANTICS_feedback_required_alert_message",
                R.string.feedback_answer_missing);
    }

    /**
     * The sync error message pairs with feedback_submit_failed, and the success body below with
     * feedback_submit_successful.
     */
    public static String feedbackFavsSyncErrorMessage() {
        return Settings.getStringFromResource("SEMANTICS_feedback_favs_sync_error_message",
                R.string.feedback_submit_failed);
    }

    public static String feedbackSubmitSuccessBody() {
        return Settings.getStringFromResource("SEMANTICS_feedback_submit_success_body",
                R.string.feedback_submit_successful);
    }

    /**
     * The required-field legend pairs with feedback_required_legend.
     */
    public static String feedbackRequiredLegend() {
        return Settings.getStringFromResource("SEMANTICS_feedback_required_legend",
                R.string.feedback_required_legend);
    }

    /**
     * The low, medium and high degree labels pair with the scale 1, 3 and 5 resources
     * respectively.
     */
    public static String feedbackDegreeLabelLow() {
        return Settings.getStringFromResource("SEMANTICS_feedback_degree_label_low",
                R.string.feedback_rating_scale_1);
    }

    public static String feedbackDegreeLabelMedium() {
        return Settings.getStringFromResource("SEMANTICS_feedback_degree_label_medium",
                R.string.feedback_rating_scale_3);
    }

    public static String feedbackDegreeLabelHigh() {
        return Settings.getStringFromResource("SEMANTICS_feedback_degree_label_high",
                R.string.feedback_rating_scale_5);
    }

    /**
     * The rate-this-app question pairs a short key with rate_this_app_question.
     */
    public static String rateThisAppQuestion() {
        return Settings.getStringFromResource("SEMANTICS_rate_this_app",
                R.string.rate_this_app_question);
    }

    /**
     * Settings keys spell optin and optout without an underscore, while the resource ids use
     * opt_in and opt_out, so a key and its resource cannot be matched by a plain name search.
     */
    public static String emailOptinTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_email_optin", R.string.settings_email_opt_in);
    }

    public static String emailOptinSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_email_optin_subtitle", R.string.settings_email_opt_in_subtitle);
    }

    /**
     * The email opt-out title reads its own key, separate from the opt-in title and subtitle.
     */
    public static String emailOptoutTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_email_optout", R.string.settings_email_opt_out);
    }
    /**
     * The direct message opt-out title is placed here; its opt-in title and subtitle come further
     * down.
     */
    public static String directMessageOptoutTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_direct_message_optout", R.string.settings_direct_message_opt_out);
    }

    /**
     * The push opt-in title and subtitle follow the same optin versus opt_in spelling split.
     */
    public static String pushOptinTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_push_optin", R.string.settings_push_opt_in);
    }

    public static String pushOptinSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_push_optin_subtitle", R.string.settings_push_opt_in_subtitle);
    }

    /**
     * The attendee list opt-in and opt-out texts pair with settings_attendee_list_ resources,
     * though the keys omit list.
     */
    public static String attendeeOptinTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_attendee_optin", R.string.settings_attendee_list_opt_in);
    }

    public static String attendeeOptinSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_attendee_optin_subtitle", R.string.settings_attendee_list_opt_in_subtitle);
    }

    public static String attendeeOptoutTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_attendee_optout", R.string.settings_attendee_list_opt_out);
    }

    /**
     * The analytics opt-in title uses a key and resource of matching name; the user tracking title
     * below is a separate entry.
     */
    public static String analyticsOptinTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_analytics_optin_title", R.string.settings_analytics_optin_title);
    }

    /**
     * The attendee section title and subtitle have their own keys and resources, distinct from the
     * opt-in rows.
     */
    public static String attendeeSectionTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_attendee_section_title", R.string.settings_attendee_section_title);
    }

    public static String attendeeSectionSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_attendee_section_subtitle", R.string.settings_attendee_section_subtitle);
    }

    /**
     * The beacon settings title and subtitle pair with settings_beacons resources.
     */
    public static String beaconsSettingsTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_beacons", R.string.settings_beacons);
    }

    public static String beaconsSettingsSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_beacons_subtitle", R.string.settings_beacons_subtitle);
    }

    public static String analyticsSectionTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_analytics_section_title", R.string.settings_analytics_section_title);
    }

    public static String analyticsUserTrackingOptinTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_analytics_user_tracking_optin_title", R.string.settings_analytics_user_tracking_optin_title);
    }

    /**
     * The notification section title and subtitle pair with resources of matching names.
     */
    public static String notificationSectionTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_notification_section_title", R.string.settings_notification_section_title);
    }

    public static String notificationSectionSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_notification_section_subtitle", R.string.settings_notification_section_subtitle);
    }

    /**
     * The push location title and subtitle pair with settings_push_location resources.
     */
    public static String pushLocationTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_push_location", R.string.settings_push_location);
    }

    public static String pushLocationSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_push_location_subtitle", R.string.settings_push_location_subtitle);
    }

    /**
     * The direct message opt-in title and subtitle; the opt-out title is defined further up.
     */
    public static String directMessageOptinTitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_direct_message_optin", R.string.settings_direct_message_opt_in);
    }

    public static String directMessageOptinSubtitle() {
        return Settings.getStringFromResource("SEMANTICS_settings_direct_message_optin_subtitle", R.string.settings_direct_message_opt_in_subtitle);
    }

    /**
     * The empty-state text for direct messages pairs with attendee_direct_message_empty.
     */
    public static String attendeeDirectMessageEmpty() {
        return Settings.getStringFromResource("SEMANTICS_attendee_direct_message_empty", R.string.attendee_direct_message_empty);
    }

    /**
     * The pending and completed feedback tab labels each read their own key.
     */
    public static String feedbacksTabPending() {
        return Settings.getStringFromResource("SEMANTICS_feedbacks_tab_pending", R.string.feedbacks_tab_pending);
    }
    public static String feedbacksTabCompleted() {
        return Settings.getStringFromResource("SEMANTICS_feedbacks_tab_completed", R.string.feedbacks_tab_completed);
    }
    /**
     * The key puts title first and pairs with title_list_feedback.
     */
    public static String feedbackListTitle() {
        return Settings.getStringFromResource("SEMANTICS_title_list_feedback", R.string.title_list_feedback);
    }

    /**
     * The category selection message pairs with attendee_profile_select_categories_message.
     */
    public static String attendeeCategorySelectionMessage() {
        return Settings.getStringFromResource("SEMANTICS_attendee_category_selection_message", R.string.attendee_profile_select_categories_message);
    }

    /**
     * The attendee login button title pairs with attendee_list_login.
     */
    public static String attendeeLoginButtonTitle() {
        return Settings.getStringFromResource("SEMANTICS_attendee_login_button_title", R.string.attendee_list_login);
    }

    /**
     * The activated title and post text are read with getString and no default.
     */
    public static String shareScheduleActivatedTitle() {
        return Settings.getString("SEMANTICS_share_my_schedule_activated_title");
    }

    public static String shareScheduleActivatedPost() {
        return Settings.getString( "SEMANTICS_share_my_schedule_activated_post");
    }

    /**
     * The language code becomes a key suffix, so shareScheduleConnectText("fr") reads
     * SEMANTICS_share_my_schedule_intro_connect_text_fr. The default, the language-free intro
     * title, is fetched by getString before the outer call, so it is looked up every time. A null
     * language yields a key ending in _null.
     */
    public static String shareScheduleConnectText(String disclaimerLanguage) {
        return Settings.getStringOrDefault("SEMANTICS_share_my_schedule_intro_connect_text_" + disclaimerLanguage,
                Settings.getString("SEMANTICS_share_my_schedule_intro_title"));
    }
    /**
     * Same suffix scheme and eager default as shareScheduleConnectText, falling back to the intro
     * description key instead of the title.
     */
    public static String shareScheduleSeeWhosHereText(String disclaimerLanguage) {
        return Settings.getStringOrDefault("SEMANTICS_share_my_schedule_intro_see_whos_here_text_" + disclaimerLanguage,
                Settings.getString("SEMANTICS_share_my_schedule_intro_desc"));
    }

    /**
     * Only the language-suffixed key is read, with no default; no language-free key is consulted,
     * unlike the two methods above.
     */
    public static String shareScheduleConnectButtonTitle(String disclaimerLanguage) {
        return Settings.getString("SEMANTICS_share_my_schedule_connect_button_title_" + disclaimerLanguage);
    }

    /**
     * Prepends SEMANTICS_ to any caller key, so stringForKeyWithDefault("welcome", "Hi") reads
     * SEMANTICS_welcome with "Hi" as the default. Passing a key that already starts with
     * SEMANTICS_ doubles the prefix.
     */
    public static String stringForKeyWithDefault(String key, String def) {
        return Settings.getStringOrDefault("SEMANTICS_" + key, def);
    }

    /**
     * A resource-backed form of the same prefixing; def is an R.string id passed to
     * getStringFromResource, not a text default.
     */
    public static String stringForKey(String key, int def) {
        return Settings.getStringFromResource("SEMANTICS_" + key, def);
    }

    /**
     * The export email section titles are read with getString and no default.
     */
    public static String exportEmailSectionsTitle() {
        return Settings.getString("SEMANTICS_export_email_sections_title");
    }

    public static String exportEmailSectionsNotesTitle() {
        return Settings.getString("SEMANTICS_export_email_sections_notes_title");
    }

    /**
     * The actions rules text comes from a fixed key with no default.
     */
    public static String actionsRules() {
        return Settings.getString("SEMANTICS_actions_rules");
    }

    /**
     * The QR scanner instructional title and alert instructions pair keys with resources of
     * matching names.
     */
    public static String qrCodeScannerInstructionalTitle() {
        return Settings.getStringFromResource("SEMANTICS_qr_code_scanner_instructional_title", R.string.qr_code_scanner_instructional_title);
    }

    public static String qrAlertViewControllerInstructions() {
        return Settings.getStringFromResource("SEMANTICS_qr_alert_view_controller_instructions", R.string.qr_alert_view_controller_instructions);
    }

    /**
     * The beacon-in-range title pairs with around_me_venue_empty_title, a resource named for the
     * around-me view.
     */
    public static String beaconInRangeTitle() {
        return Settings.getStringFromResource("SEMANTICS_beacon_in_range_title", R.string.around_me_venue_empty_title);
    }

    public static String beaconNotificationTitle() {
        return Settings.getStringFromResource("SEMANTICS_beacon_notification_title", R.string.beacon_notification_title);
    }

    /**
     * The around-me toggle label pairs with around_me_venue_toggle.
     */
    public static String aroundMeToggle() {
        return Settings.getStringFromResource("SEMANTICS_around_me_toggle", R.string.around_me_venue_toggle);
    }

    /**
     * The media player error pairs with media_player_error.
     */
    public static String mediaPlayerError() {
        return Settings.getStringFromResource("SEMANTICS_media_player_error", R.string.media_player_error);
    }

    /**
     * The Flickr title pairs with R.string.view_flickr.
     */
    public static String flickrTitle() {
        return Settings.getStringFromResource("SEMANTICS_flickr_title", R.string.view_flickr);
    }

    /**
     * Read with getString and no default. mapRegionSelectButtonTitle below also calls this method
     * to get its default.
     */
    public static String mapRegionMultipleMapsButtonName() {
        return Settings.getString("SEMANTICS_mapregion_button_name_multiple_maps");
    }

    /**
     * Shares R.string.maps with mapLabel at the end of the class.
     */
    public static String mapsFloorplansList() {
        return Settings.getStringFromResource("SEMANTICS_maps_floorplans_list", R.string.maps);
    }

    /**
     * The download and install texts for map overlays pair with map_overlay_downloading and
     * map_overlay_initialising.
     */
    public static String mapDownloadText() {
        return Settings.getStringFromResource("SEMANTICS_map_download_text", R.string.map_overlay_downloading);
    }

    public static String mapInstallText() {
        return Settings.getStringFromResource("SEMANTICS_map_install_text", R.string.map_overlay_initialising);
    }

    /**
     * The method name says select, but the key is SEMANTICS_map_overlay_unavailable_toast, and
     * that key is the one read.
     */
    public static String mapRegionSelectOverlayUnavailable() {
        return Settings.getStringFromResource("SEMANTICS_map_overlay_unavailable_toast", R.string.map_overlay_unavailable_toast);
    }

    /**
     * Its default, mapRegionMultipleMapsButtonName(), is evaluated before the outer call, so the
     * multiple-maps key is read on every call even when this key is set.
     */
    public static String mapRegionSelectButtonTitle() {
        return Settings.getStringOrDefault("SEMANTICS_map_region_select_button_title", mapRegionMultipleMapsButtonName());
    }

    /**
     * The directions action pairs the venue detail key with R.string.Directions.
     */
    public static String venueActionGetDirections() {
        return Settings.getStringFromResource("SEMANTICS_detail_venue_action_get_directions", R.string.Directions);
    }

    /**
     * The only method in this class that returns a JSONObject instead of a String, and the only
     * use of the org.json import; the object comes straight from Settings.getJsonObject with no
     * default.
     */
    public static JSONObject gameIntroInstructions() {
        return Settings.getJsonObject("SEMANTICS_game_intro_instructions");
    }

    /**
     * A literal empty default for the share message.
     */
    public static String gameRewardGeneralShareMessage() {
        return Settings.getStringOrDefault("SEMANTICS_game_reward_general_share_msg", "");
    }

    /**
     * The one-line getters from here to the end repeat the same lookup shapes, literal defaults or
     * resource ids, each kept on a single line.
     */
    public static String aroundMeTitle() { return Settings.getStringOrDefault("SEMANTICS_around_me_title", "Around me"); }
    /**
     * The blocked title, conflict template and status alert title all default to an empty string.
     */
    public static String getBlockedTitle() { return Settings.getStringOrDefault("SEMANTICS_registration_blocked_title", ""); }
    /**
     * The category filter and top filter titles default to the literals "All categories" and
     * "Filter".
     */
    public static String getCategoryFilterTitle() { return Settings.getStringOrDefault("SEMANTICS_filter_category_title", "All categories"); }
    public static String getConflictTemplate() { return Settings.getStringOrDefault("SEMANTICS_registration_conflict_template", ""); }
    /**
     * The default group names for event and event type searches fall back to "Sessions" and
     * "Index".
     */
    public static String getDefaultEventGroup() { return Settings.getStringOrDefault("SEMANTICS_search_default_event_group", "Sessions"); }
    public static String getDefaultEventTypeGroup() { return Settings.getStringOrDefault("SEMANTICS_search_default_event_type_group", "Index"); }
    /**
     * Both default to "Other" but read separate keys, so the general and index group names can
     * diverge.
     */
    public static String getDefaultGroupName() { return Settings.getStringOrDefault("SEMANTICS_default_group_name", "Other"); }
    public static String getDefaultIndexGroupName() { return Settings.getStringOrDefault("SEMANTICS_default_index_group_name", "Other"); }
    public static String getIntroSkipText() { return Settings.getStringOrDefault("SEMANTICS_intro_button_skip", "Skip"); }
    public static String getStatusAlertTitle() { return Settings.getStringOrDefault("SEMANTICS_registration_status_alert_title", ""); }
    /**
     * The default is the CONFIG_-prefixed identifier CONFIG_registration_status_alert_message, not
     * readable text.
     */
    public static String getStatusAlertMessageKey() { return Settings.getStringOrDefault("SEMANTICS_registration_status_alert_message_key", "CONFIG_registration_status_alert_message"); }
    public static String getTopFilterTitle() { return Settings.getStringOrDefault("SEMANTICS_filter_top_filter_title", "Filter"); }
    /**
     * The name ends in Key, but the method returns the configured string with an empty default,
     * like any other getter here.
     */
    public static String indexSubtitleKey() { return Settings.getStringOrDefault("SEMANTICS_index_subtitle_key", ""); }
    /**
     * Shares R.string.maps with mapsFloorplansList.
     */
    public static String mapLabel() { return Settings.getStringFromResource("SEMANTICS_map_label", R.string.maps); }
    /**
     * Shares attendee_my_profile with myProfileLoggedInTitle, and the subtitle below shares
     * attendee_my_profile_view_profile with myProfileViewWebProfile.
     */
    public static String myProfileDefaultTitle() { return Settings.getStringFromResource("SEMANTICS_my_profile_default_title", R.string.attendee_my_profile); }
    public static String myProfileAttendeeSubtitle() { return Settings.getStringFromResource("SEMANTICS_my_profile_attendee_subtitle", R.string.attendee_my_profile_view_profile); }
    /**
     * Shares login_failed_generic_msg with loginErrorGenericMessage, so editing that resource
     * changes both lookups.
     */
    public static String unknownErrorMessage() { return Settings.getStringFromResource("SEMANTICS_unknown_error_message", R.string.login_failed_generic_msg); }
}
