/*
 * Maps integer keys to strings in a synchronized Hashtable.
 */
package app.chat.model;

import app.config.ChatConfig;

import java.util.Hashtable;

public class MessageStore {
    public Hashtable messages=new Hashtable();
    public ChatConfig.ChatConfigOptions listener=null;
    /**
     * Returns null when the key is absent.
     */
    public String getMessage(int key) {

        return (String)messages.get(key);
    }
    /**
     * Hashtable rejects a null value with NullPointerException.
     */
    public void putMessage(int key, String val) {

        messages.put(key,val);
    }

}
