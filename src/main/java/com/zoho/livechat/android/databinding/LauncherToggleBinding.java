package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB;

/**
 * The views of res/layout/launcher_toggle.xml: the launcher's toggle button in the layout that
 * anchors it to the top or bottom edge.
 */
public final class LauncherToggleBinding {
    private final ConstraintLayout rootView;
    private final MobilistenToggleFAB view;

    private LauncherToggleBinding(ConstraintLayout rootView, MobilistenToggleFAB view) {
        this.rootView = rootView;
        this.view = view;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /** The toggle button. */
    public MobilistenToggleFAB getView() {
        return view;
    }

    public static LauncherToggleBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.launcher_toggle, parent, false);
        return new LauncherToggleBinding(root, root.findViewById(R.id.launcher_toggle));
    }
}
