/*
 * Enumerates sixteen chat capabilities and offers all() as an explicit list of them.
 */
package app.chat.model;

public enum ChatFeature {
    operatorImage, rating, feedback, screenshot, prechatForm, visitorName,
    emailTranscript, fileShare, mediaCapture, end, endWhenInQueue,
    endWhenBotConnected, endWhenOperatorConnected, reopen, queuePosition, call;

    ChatFeature() {}

    /**
     * Builds a fresh array on each call, holding the constants in declaration order, so a caller
     * may change it without touching other callers.
     */
    public static ChatFeature[] all() {
        return new ChatFeature[] { operatorImage, rating, feedback, screenshot, prechatForm, visitorName,
                emailTranscript, fileShare, mediaCapture, end, endWhenInQueue, endWhenBotConnected,
                endWhenOperatorConnected, reopen, queuePosition, call };
    }
}
