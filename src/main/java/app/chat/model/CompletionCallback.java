/*
 * Callback with two outcomes, completion or cancellation, neither taking arguments.
 */
package app.chat.model;

public interface CompletionCallback {
    void onComplete();
    void onCancel();
}
