/*
 * Runs an Android countdown and forwards each tick, in whole seconds, and then the finish to the
 * registered listeners, handing the owning chat message over on finish.
 */
package app.chat.model;

import android.os.CountDownTimer;

import app.resources2.ChatMessage;

import com.zoho.livechat.android.listeners.LoaderTimerListener;

import java.util.ArrayList;

public class LoaderTimer extends CountDownTimer {
    public ChatMessage owner;
    public ArrayList listeners=new ArrayList();
    public LoaderTimer(long millisInFuture, long countDownInterval,ChatMessage msg) {
        super(millisInFuture, countDownInterval);
        owner=msg;
    }

    public void addListener(LoaderTimerListener listener){
        listeners.add(listener);
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // The size is read once, so a listener added during a callback is first called on the next
        // tick; seconds are truncated, e.g. 2999 ms gives 2.
        for (int i=0,len=listeners.size();i<len;i++){
            ((LoaderTimerListener)listeners.get(i)).onTick((int)(millisUntilFinished/1000));
        }
    }

    @Override
    public void onFinish() {
        for(int i=0,len=listeners.size();i<len;i++){
            ((LoaderTimerListener)listeners.get(i)).onFinish(owner);
        }
    }
}
