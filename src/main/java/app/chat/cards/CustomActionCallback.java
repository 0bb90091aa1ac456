/*
 * Relays the outcome of a custom card action back to the card that started it. Each of the four
 * callbacks records "success" or "failure" for the stored payload through saveActionResult, adding
 * the response text when one is given. It then redraws the holder's action rows so that they show
 * the result.
 */
package app.chat.cards;

import app.resources2.ActionPayload;

import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

public class CustomActionCallback implements SalesIQCustomActionListener {

    public final DisplayCardHolder.CardActionAdapter actionAdapter;
    public final ActionPayload payload;

    public CustomActionCallback(DisplayCardHolder.CardActionAdapter actionAdapter, ActionPayload payload) {
        this.actionAdapter = actionAdapter;
        this.payload = payload;
    }

    @Override
    public void onFailure() {
        actionAdapter.saveActionResult(actionAdapter.message, payload, "failure", null);
        // Refreshing through getHolder() reaches the adapter now set on the holder. If the holder
        // was rebound in the meantime, that adapter may differ from the one held in actionAdapter.
        actionAdapter.getHolder().actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess() {
        actionAdapter.saveActionResult(actionAdapter.message, payload, "success", null);
        actionAdapter.getHolder().actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(String response) {
        actionAdapter.saveActionResult(actionAdapter.message, payload, "failure", response);
        actionAdapter.getHolder().actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(String response) {
        actionAdapter.saveActionResult(actionAdapter.message, payload, "success", response);
        actionAdapter.getHolder().actionAdapter.notifyDataSetChanged();
    }
}
