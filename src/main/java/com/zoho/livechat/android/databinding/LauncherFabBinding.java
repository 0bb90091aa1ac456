/*
 * Gives typed access to the launcher bubble's inflated layout and to its background and badge
 * views. Callers can only get an instance through inflate. It inflates the layout, looks up both
 * children by id once, and hands them to the private constructor.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;

/**
 * The views of res/layout/launcher_fab.xml: the floating launcher's bubble with its background
 * and unread badge.
 */
public final class LauncherFabBinding {
    private final FrameLayout rootView;
    public final View background;
    public final TextView badge;

    private LauncherFabBinding(FrameLayout rootView, View background, TextView badge) {
        this.rootView = rootView;
        this.background = background;
        this.badge = badge;
    }

    /** The bubble. */
    public FrameLayout getView() {
        return rootView;
    }

    public static LauncherFabBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Passing false means the parent only supplies layout parameters, and the bubble is not
        // added to it here.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.launcher_fab, parent, false);
        return new LauncherFabBinding(root, root.findViewById(R.id.launcher_background),
                root.findViewById(R.id.launcher_badge));
    }
}
