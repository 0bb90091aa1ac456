package app.resources2;

/**
 * The state of the current chat as ChatSessionStore keeps it. It carries no members yet: no code
 * reads from it so far.
 */
public class ChatState {
}
