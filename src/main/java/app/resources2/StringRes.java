package app.resources2;

import com.zoho.livechat.android.R;

/**
 * String resource ids that the code reads by name. Static and not final, like the other tables here.
 */
public abstract class StringRes {
    public static int accessDenied = R.string.accessDenied;
    public static int chat_validity_error = R.string.chat_validity_error;
    public static int conversationDeleted = R.string.conversationDeleted;
    public static int conversationError = R.string.conversationError;
    public static int departmentNotMapped = R.string.departmentNotMapped;
    public static int emailMandatory = R.string.emailMandatory;
    public static int embedHiddenOutsideBusinessHours = R.string.embedHiddenOutsideBusinessHours;
    public static int embedOffline = R.string.embedOffline;
    public static int embedOnline = R.string.embedOnline;
    public static int emptyMessage = R.string.emptyMessage;
    public static int fileSizeLimitExceeded = R.string.fileSizeLimitExceeded;
    public static int formContextError = R.string.formContextError;
    public static int generalError = R.string.generalError;
    public static int invalidLanguage = R.string.invalidLanguage;
    public static int invalidResource = R.string.invalidResource;
    public static int invalidSecretFields = R.string.invalidSecretFields;
    public static int languageNotEnabled = R.string.languageNotEnabled;
    public static int messageSendingFailed = R.string.messageSendingFailed;
    public static int mobileSessionUnavailable = R.string.mobileSessionUnavailable;
    public static int nameMandatory = R.string.nameMandatory;
    public static int operatorUnavailable = R.string.operatorUnavailable;
    public static int phoneMandatory = R.string.phoneMandatory;
    public static int resourceError = R.string.resourceError;
    public static int resourceLimitReached = R.string.resourceLimitReached;
    public static int sessionUnavailable = R.string.sessionUnavailable;
    public static int triggerNotAvailable = R.string.triggerNotAvailable;
    public static int unsupportedFileType = R.string.unsupportedFileType;
    public static int widgetError = R.string.widgetError;

    // messages (#5)
    public static int today = R.string.today;
    public static int yesterday = R.string.yesterday;
    public static int defaultAttenderName = R.string.default_attender_name;
    // cards (#9): the names the cards use
    public static int invalidEmail = com.zoho.livechat.android.R.string.siq_invalid_email;
    public static int invalid_email_error = com.zoho.livechat.android.R.string.siq_invalid_email;
    public static int invalid_name_error = com.zoho.livechat.android.R.string.siq_invalid_name;
    public static int empty_password_error = com.zoho.livechat.android.R.string.siq_empty_password;
    public static int actionCardText = com.zoho.livechat.android.R.string.siq_end_chat_text;
    public static int livechat_submit_label = com.zoho.livechat.android.R.string.siq_submit;
    public static int invalidPhoneNumber = com.zoho.livechat.android.R.string.siq_invalid_phone;
    public static int livechat_button_label = com.zoho.livechat.android.R.string.siq_choose;
    public static int defaultInputLabel = com.zoho.livechat.android.R.string.siq_fill_form;
    public static int message_reply = com.zoho.livechat.android.R.string.siq_reply;
    public static int maximumSelectionReached = com.zoho.livechat.android.R.string.siq_maximum_selection;
    public static int minSelectionRequired = com.zoho.livechat.android.R.string.siq_min_selection_required;
    public static int selectionLimitReached = com.zoho.livechat.android.R.string.siq_maximum_selection;
    // cards (#10)
    public static int typingLabel = com.zoho.livechat.android.R.string.siq_typing;
    public static int viewsPlural = com.zoho.livechat.android.R.string.siq_views_plural;
    public static int viewsSingular = com.zoho.livechat.android.R.string.siq_views_singular;
    public static int noViews = com.zoho.livechat.android.R.string.siq_no_views;

    // chat screen A
    public static int FILE_UPLOAD_ERROR = R.string.siq_file_upload_error;
    public static int CONVERSATION_ALREADY_TRANSFERRED = R.string.siq_conversation_already_transferred;
    public static int OPERATING_FAILED = R.string.siq_operation_failed;
    public static int INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB = R.string.siq_invalid_chat_for_attachments;
    public static int ATTACHMENT_EXCEPTION_SIZE_ERROR = R.string.siq_attachment_size_error;
    // s3 media
    public static int unknownFileType = com.zoho.livechat.android.R.string.siq_unknown_file_type;
    // chat screen E
    public static int skip_not_available = com.zoho.livechat.android.R.string.siq_skip_not_available;
    public static int message_input_hint = com.zoho.livechat.android.R.string.siq_message_input_hint;
    public static int file_size_limit_message = com.zoho.livechat.android.R.string.siq_file_size_limit_message;
    public static int attachment_size_limit_message = com.zoho.livechat.android.R.string.siq_attachment_size_limit_message;
    public static int file_size_limit_ok = com.zoho.livechat.android.R.string.siq_ok;
    public static int file_size_limit_cancel = com.zoho.livechat.android.R.string.siq_cancel;
    public static int attachment_option_screenshot = com.zoho.livechat.android.R.string.siq_attachment_option_screenshot;
    public static int attachment_option_media = com.zoho.livechat.android.R.string.siq_attachment_option_media;
    public static int attachment_option_file = com.zoho.livechat.android.R.string.siq_attachment_option_file;
    public static int endChat = com.zoho.livechat.android.R.string.siq_end_chat;
    public static int sendTranscript = com.zoho.livechat.android.R.string.siq_send_transcript;
    public static int call = com.zoho.livechat.android.R.string.siq_call;
    public static int genericError = com.zoho.livechat.android.R.string.generalError;
    public static int chatTimerText = com.zoho.livechat.android.R.string.siq_chat_timer_text;
    public static int recordAudioPermissionDescription = com.zoho.livechat.android.R.string.siq_record_audio_permission;
    public static int creditCardAlertTitle = com.zoho.livechat.android.R.string.siq_credit_card_alert_title;
    public static int creditCardAlertMessage = com.zoho.livechat.android.R.string.siq_credit_card_alert_message;
    public static int creditCardAlertPositive = com.zoho.livechat.android.R.string.siq_send;
    public static int creditCardAlertNegative = com.zoho.livechat.android.R.string.siq_credit_card_alert_negative;
    public static int discard_dialog_message = com.zoho.livechat.android.R.string.siq_discard_dialog_message;
    public static int discard_dialog_positive = com.zoho.livechat.android.R.string.siq_discard;
    public static int message_send_unavailable = com.zoho.livechat.android.R.string.siq_message_send_unavailable;
    public static int count_dialog_message = com.zoho.livechat.android.R.string.siq_count_dialog_message;
    public static int count_dialog_positive = com.zoho.livechat.android.R.string.siq_send;
    public static int count_dialog_negative = com.zoho.livechat.android.R.string.siq_cancel;
    public static int chat_consent_message = com.zoho.livechat.android.R.string.siq_chat_consent_message;
    public static int chat_consent_policy_link = com.zoho.livechat.android.R.string.siq_chat_consent_policy_link;
    public static int chat_consent_title = com.zoho.livechat.android.R.string.siq_chat_consent_title;
    public static int chat_consent_accept = com.zoho.livechat.android.R.string.siq_accept;
    public static int chat_consent_decline = com.zoho.livechat.android.R.string.siq_decline;
    // chat screen F
    public static int Y4 = com.zoho.livechat.android.R.string.chatf_unit_hours;
    public static int Z4 = com.zoho.livechat.android.R.string.chatf_unit_minutes;
    public static int b5 = com.zoho.livechat.android.R.string.chatf_unit_seconds;
    public static int n = com.zoho.livechat.android.R.string.chatf_waiting_time;
    public static int N4 = com.zoho.livechat.android.R.string.chatf_leave_form_message;
    public static int I0 = com.zoho.livechat.android.R.string.siq_end_chat_text;
    public static int w4 = com.zoho.livechat.android.R.string.chatf_leave;
    public static int A2 = com.zoho.livechat.android.R.string.siq_end_chat;
    public static int N1 = com.zoho.livechat.android.R.string.chatf_cancel;
    public static int n3 = com.zoho.livechat.android.R.string.chatf_pending_count;
    public static int X2 = com.zoho.livechat.android.R.string.chatf_yes;
    public static int W2 = com.zoho.livechat.android.R.string.chatf_no;
    public static int z0 = com.zoho.livechat.android.R.string.chatf_no_app_to_open;
    public static int A1 = com.zoho.livechat.android.R.string.chatf_bot_name;
    public static int s = com.zoho.livechat.android.R.string.chatf_chat_disabled;
    public static int department_missing = com.zoho.livechat.android.R.string.chatf_department_missing;
    public static int credit_card_warning_message = com.zoho.livechat.android.R.string.chatf_card_warning_message;
    public static int credit_card_warning_positive = com.zoho.livechat.android.R.string.chatf_card_warning_mask;
    public static int credit_card_warning_negative = com.zoho.livechat.android.R.string.chatf_card_warning_send;
    public static int mailSent = com.zoho.livechat.android.R.string.chatf_mail_sent;
    public static int mailNotSent = com.zoho.livechat.android.R.string.chatf_mail_not_sent;
    public static int typingIndicator = com.zoho.livechat.android.R.string.siq_typing;
    public static int translatedNotice = com.zoho.livechat.android.R.string.chatf_translated_notice;
    public static int translationPolicyLink = com.zoho.livechat.android.R.string.chatf_translation_policy;
    public static int translationConsentAllow = com.zoho.livechat.android.R.string.chatf_allow;
    public static int translationOk = com.zoho.livechat.android.R.string.chatf_ok;
    public static int translationConsentDeny = com.zoho.livechat.android.R.string.chatf_deny;
    public static int translatedDialogTitle = com.zoho.livechat.android.R.string.chatf_translated_title;
    public static int deleteDialogTitle = com.zoho.livechat.android.R.string.chatf_delete_title;
    public static int deleteDialogMessageWithId = com.zoho.livechat.android.R.string.chatf_delete_message_everyone;
    public static int deleteDialogMessage = com.zoho.livechat.android.R.string.chatf_delete_message;
    public static int deleteDialogPositive = com.zoho.livechat.android.R.string.chatf_delete;
    public static int deleteDialogNegative = com.zoho.livechat.android.R.string.chatf_cancel;
    // chat screen B
    public static int file_selection_failed = com.zoho.livechat.android.R.string.siq_file_selection_failed;
    public static int audio_permission_denied = com.zoho.livechat.android.R.string.siq_audio_permission_denied;
    public static int audio_permission_settings = com.zoho.livechat.android.R.string.siq_audio_permission_settings;
    public static int camera_permission_denied = com.zoho.livechat.android.R.string.siq_camera_permission_denied;
    public static int camera_permission_settings = com.zoho.livechat.android.R.string.siq_camera_permission_settings;
    public static int transcript_email_confirmation = com.zoho.livechat.android.R.string.siq_transcript_email_confirmation;
    public static int transcript_email_send = com.zoho.livechat.android.R.string.siq_transcript_email_send;
    public static int transcript_email_change = com.zoho.livechat.android.R.string.siq_transcript_email_change;
    public static int invalid_email = com.zoho.livechat.android.R.string.siq_invalid_email;
    public static int invalidConversationTitle = com.zoho.livechat.android.R.string.siq_invalid_conversation_title;
    public static int invalidConversationMessage = com.zoho.livechat.android.R.string.siq_invalid_conversation_message;
    public static int noNetworkMessage = com.zoho.livechat.android.R.string.siq_no_network;
    // chat screen C
    public static int messageNotFound = com.zoho.livechat.android.R.string.siq_message_not_found;
    public static int cameraLaunchFailed = com.zoho.livechat.android.R.string.siq_camera_launch_failed;
    public static int waitingTimeoutMessage = com.zoho.livechat.android.R.string.siq_waiting_timeout_message;
    public static int CAMERA_PERMISSION_MESSAGE = com.zoho.livechat.android.R.string.siq_camera_permission_message;
    public static int chatConsentMessage = com.zoho.livechat.android.R.string.siq_chat_consent_message;
    public static int chatConsentPolicyLink = com.zoho.livechat.android.R.string.siq_chat_consent_policy_link;
    public static int chatConsentTitle = com.zoho.livechat.android.R.string.siq_chat_consent_title;
    public static int chatConsentPositive = com.zoho.livechat.android.R.string.siq_accept;
    public static int chatConsentNegative = com.zoho.livechat.android.R.string.siq_decline;
    public static int onlineChatTitle = com.zoho.livechat.android.R.string.siq_online_chat_title;
    public static int offlineChatTitle = com.zoho.livechat.android.R.string.siq_offline_chat_title;
    public static int formContextSubtitle = com.zoho.livechat.android.R.string.siq_form_context_subtitle;
    public static int pendingActionHint = com.zoho.livechat.android.R.string.siq_pending_action_hint;
    public static int inputCardHint = com.zoho.livechat.android.R.string.siq_input_card_hint;
    // cards2
    public static int articleLabel = com.zoho.livechat.android.R.string.siq_article_label;
    public static int openResourceFailed = com.zoho.livechat.android.R.string.siq_open_resource_failed;
    public static int actionTimeoutMessage = com.zoho.livechat.android.R.string.siq_action_timeout;
    // chat screen D
    public static int emailDialogTitle = com.zoho.livechat.android.R.string.siq_email_dialog_title;
    public static int emailDialogPositive = com.zoho.livechat.android.R.string.siq_email_dialog_positive;
    public static int queueStatus = com.zoho.livechat.android.R.string.siq_queue_status;
    public static int chooseDepartment = com.zoho.livechat.android.R.string.siq_choose_department;
    public static int messageHint = com.zoho.livechat.android.R.string.siq_message_hint;
    public static int formVisitorHint = com.zoho.livechat.android.R.string.siq_form_visitor_hint;
    public static int campaignHint = com.zoho.livechat.android.R.string.siq_campaign_hint;
    public static int editMessageTitle = com.zoho.livechat.android.R.string.siq_edit_message_title;
    public static int visitorReplyTitle = com.zoho.livechat.android.R.string.siq_visitor_reply_title;
    public static int defaultFormDisplayName = com.zoho.livechat.android.R.string.siq_default_form_display_name;
    // the consent dialog's texts are range E's (strings_uiE.xml)
    public static int consentDefaultContent = com.zoho.livechat.android.R.string.siq_chat_consent_message;
    public static int consentPolicyLink = com.zoho.livechat.android.R.string.siq_chat_consent_policy_link;
    public static int consentTitle = com.zoho.livechat.android.R.string.siq_chat_consent_title;
    public static int consentAccept = com.zoho.livechat.android.R.string.siq_accept;
    public static int consentDecline = com.zoho.livechat.android.R.string.siq_decline;
    // s3 cards4
    public static int timeout = com.zoho.livechat.android.R.string.siq_action_timeout;
}
