/*
 * Enumerates message kinds; CHAT is the only constant, so every value is CHAT.
 */
package app.resources2;

public enum MessageType {
    CHAT
}
