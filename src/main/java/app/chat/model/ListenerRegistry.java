/*
 * Holds one static, untyped listener list shared by all callers; setListeners replaces the
 * reference itself.
 */
package app.chat.model;

import java.util.ArrayList;

public abstract class ListenerRegistry {
    public static ArrayList listeners=new ArrayList();

    public static ArrayList getListeners() {
        return listeners;
    }

    public static void setListeners(ArrayList data) {
        listeners=data;
    }
}
