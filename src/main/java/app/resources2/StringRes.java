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
}
