package app.config;

/**
 * The chat's configuration types. Only the options listener type is named so far (by MessageStore).
 */
public abstract class ChatConfig {
    /** Listens for the chat's configuration options. */
    public interface ChatConfigOptions {
    }
}
