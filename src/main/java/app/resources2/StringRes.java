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
}
