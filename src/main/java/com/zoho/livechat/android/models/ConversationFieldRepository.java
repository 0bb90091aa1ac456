package com.zoho.livechat.android.models;

/**
 * One country of the phone field's country list: its dial code (e.g. "+44") and its name.
 * Countries sort by name.
 */
public class ConversationFieldRepository implements Comparable<ConversationFieldRepository> {
    private final String dialCode;
    private final String name;

    public ConversationFieldRepository(String dialCode, String name) {
        this.dialCode = dialCode;
        this.name = name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(ConversationFieldRepository other) {
        return name.compareToIgnoreCase(other.name);
    }
}
