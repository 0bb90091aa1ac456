/*
 * Receives an export's outcome, error or success, followed by completion.
 */
package app.chat.transcript;

public interface ExportListener {

    void onError(String chatId, int code, String string);
    void onSuccess();
    void onComplete();

}
