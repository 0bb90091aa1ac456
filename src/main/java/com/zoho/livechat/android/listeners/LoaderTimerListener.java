package com.zoho.livechat.android.listeners;

import app.resources2.ChatMessage;

/**
 * Hears a card action's LoaderTimer: each tick with the seconds left, and the finish with the
 * message the timer belongs to.
 */
public interface LoaderTimerListener {
    void onTick(int secondsLeft);

    void onFinish(ChatMessage message);
}
