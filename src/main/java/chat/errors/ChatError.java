/*
 * Turns an error code from the server, together with the module that got it, into one shared error
 * object whose code, message resource and message the screens can show. Every known code maps to a
 * fixed singleton; 1017 is the only code whose result also depends on the module. A null or
 * unknown code falls back to a general error picked by the module, and the Trigger module falls
 * back to Unknown.
 */
package chat.errors;

/**
 * Base of the errors the server answers with: a code and the string resource of the message shown
 * for it. Each subclass is one code; {@link #from(Integer, Module)} turns a code into its error.
 */
public abstract class ChatError {
    /** The part of the component that got the error: it picks the fallback for an unknown code. */
    public enum Module { Conversations, Messages, Trigger, Widget, Resources }

    /**
     * The shared last-resort error, built once; from(Integer, Module) returns it when the code is
     * null or unknown and the module is Trigger.
     */
    public static final ChatError Unknown = new GeneralError();

    /**
     * Set once in the constructor, so each singleton keeps the same code, resource and text for as
     * long as it lives.
     */
    private final int code;
    private final int messageRes;
    private final String message;

    protected ChatError(int code, int messageRes, String message) {
        this.code = code;
        this.messageRes = messageRes;
        this.message = message;
    }

    public int getCode() { return code; }

    public int getMessageRes() { return messageRes; }

    public String getMessage() { return message; }

    /**
     * A null code skips the code table and goes straight to the module fallback below. For
     * example, from(1017, Resources) gives ResourceLimitReachedForCurrentPlanAlt, and from(1017,
     * Messages) gives ResourceLimitReachedForCurrentPlan. An unlisted code breaks out of the
     * table, so from(9999, Messages) gives MessageSendingFailed.
     */
    public static ChatError from(Integer code, Module module) {
        if (code != null) {
            switch (code) {
                case 712: return TriggerNotAvailable.INSTANCE;
                case 1007: return FormContextInvalidDataType.INSTANCE;
                case 1017: return module == Module.Resources
                        ? ResourceLimitReachedForCurrentPlanAlt.INSTANCE : ResourceLimitReachedForCurrentPlan.INSTANCE;
                case 1019: return InvalidResource.INSTANCE;
                case 1027: return FileUploadSizeLimitExceeded.INSTANCE;
                case 1028: return InvalidFileType.INSTANCE;
                case 1065: return FileFormatNotSupported.INSTANCE;
                case 1066: return FileContentTypeNotSupported.INSTANCE;
                case 1420: return LeaveAsMissedConversationEmbedOnline.INSTANCE;
                case 1421: return CannotCreateNewConversationAsEmbedIsOffline.INSTANCE;
                case 6016: return OperatorNotPresentInTheDepartment.INSTANCE;
                case 6045: return ConversationDeleted.INSTANCE;
                case 6073: return NameFieldIsMandatory.INSTANCE;
                case 6074: return EmailFieldIsMandatory.INSTANCE;
                case 6075: return PhoneFieldIsMandatory.INSTANCE;
                case 6077: return MentionedDepartmentIsNotMappedToApp.INSTANCE;
                case 6089: return MessageSendingFailedUnableToSendEmptyMessage.INSTANCE;
                case 6102: return InvalidLanguageCode.INSTANCE;
                case 6119: return ChatOperationNotAvailableForThisOperator.INSTANCE;
                case 6128: return NoConversationDetailsFoundForGivenId.INSTANCE;
                case 6130: return AccessDeniedToInitiateChat.INSTANCE;
                case 6150: return UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours.INSTANCE;
                case 6221: return InvalidCustomSecretFieldsProvided.INSTANCE;
                case 6400: return SessionUnavailable.INSTANCE;
                case 6402: return MobileSessionUnavailable.INSTANCE;
                case 6405: return MessageAlreadyDelivered.INSTANCE;
                case 16000: return OngoingContextNotFound.INSTANCE;
                case 16001: return FormContextCompleted.INSTANCE;
                case 16101: return FormContextCompletedButDepartmentStatusDiffers.INSTANCE;
                case 18008: return InvalidArticleLanguageId.INSTANCE;
                case 18009: return UnsupportedArticleLanguageCode.INSTANCE;
                case 18013: return LanguageNotEnabled.INSTANCE;
                default: break;
            }
        }
        // Reached for a null code or one the table does not list. Each module has its own general
        // error except Trigger, which takes the default branch.
        switch (module) {
            case Messages: return MessageSendingFailed.INSTANCE;
            case Widget: return GeneralWidgetError.INSTANCE;
            case Resources: return GeneralResourceError.INSTANCE;
            case Conversations: return GeneralMessageError.INSTANCE;
            default: return Unknown;
        }
    }

    /** The error of the server's [error], by its code. */
    public static ChatError from(com.zoho.livechat.android.modules.common.result.SalesIQResult.Error error, Module module) {
        // A null error is treated like a missing code, so from((Error) null, Widget) returns
        // GeneralWidgetError.
        return from(error == null ? null : error.getCode(), module);
    }
}
