package app.resources2;

/**
 * What a card's client action hands the host app: the card element (or message) it was pressed on,
 * the action's name and label, and the client action's registered name.
 */
public class ActionPayload {
    public final String id;
    public final String actionName;
    public final String actionLabel;
    public final String clientActionName;

    public ActionPayload(String id, String actionName, String actionLabel, String clientActionName) {
        this.id = id;
        this.actionName = actionName;
        this.actionLabel = actionLabel;
        this.clientActionName = clientActionName;
    }
}
