package com.zoho.livechat.android.listeners;

/**
 * The host app's answer to a card's client action: success or failure, with a text the card shows.
 */
public interface SalesIQCustomActionListener {
    void onSuccess();

    void onSuccess(String response);

    void onFailure();

    void onFailure(String response);
}
