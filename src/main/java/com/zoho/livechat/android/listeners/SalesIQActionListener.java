package com.zoho.livechat.android.listeners;

import app.resources2.ActionPayload;

/**
 * The host app's handler of the client actions it registered: it does the action and answers
 * through [listener].
 */
public interface SalesIQActionListener {
    void handleCustomAction(ActionPayload payload, SalesIQCustomActionListener listener);
}
