/*
 * Plain data holder that bundles one message's text, metadata, read flag, timestamp and sender
 * into public mutable fields filled once by the constructor.
 */
package app.resources2;

import app.chat.model.LoaderTimer;

public class ChatMessage {
    public String title;
    public String summary;
    public String body;
    public String author;
    public String date;
    /**
     * Boxed Boolean here but a primitive boolean in the constructor, so autoboxing means a newly
     * built message never holds null, though later assignment can set it.
     */
    public Boolean read;
    public String link;
    public String imageUrl;
    public long timestamp;
    public LoaderTimer sender;

    public ChatMessage(String title, String summary, String body, String author, String date, boolean read, String link, String imageUrl, long timestamp, LoaderTimer sender) {
        this.title = title;
        this.summary = summary;
        this.body = body;
        this.author = author;
        this.date = date;
        this.read = read;
        this.link = link;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
        this.sender = sender;
    }
}
