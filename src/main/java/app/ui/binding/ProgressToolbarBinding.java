/*
 * Binds a layout combining an app bar with a toolbar, a frame, a circular progress indicator and a
 * divider under a ConstraintLayout root. Inflation always goes through bind, which collects five
 * children by id in order; the first null lookup aborts construction and raises a
 * NullPointerException with that id's resource name, so bind never returns a binding with a null
 * field.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ProgressToolbarBinding {

  public final ConstraintLayout rootView;

  public final ConstraintLayout content;

  public final FrameLayout frame;

  public final MaterialToolbar toolbar;

  public final AppBarLayout appBar;

  public final CircularProgressIndicator progress;

  public final View divider;

  public ProgressToolbarBinding(
      ConstraintLayout rootView,
      ConstraintLayout content,
      FrameLayout frame,
      MaterialToolbar toolbar,
      AppBarLayout appBar,
      CircularProgressIndicator progress,
      View divider) {
    this.rootView = rootView;
    this.content = content;
    this.frame = frame;
    this.toolbar = toolbar;
    this.appBar = appBar;
    this.progress = progress;
    this.divider = divider;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ProgressToolbarBinding inflate(LayoutInflater inflater) {
    // For callers with no parent; it cannot reach the addView path.
    return inflate(inflater, null, false);
  }

  public static ProgressToolbarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the manual addView keeps the value passed to bind the layout root rather
    // than parent.
    View root = inflater.inflate(StringResourceIds.stringResLowH, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressToolbarBinding bind(View rootView) {
    int id;
    missingId: {
      // Cast before any lookup: content is rootView under another name, and a non-ConstraintLayout
      // root fails here with ClassCastException.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = ViewResourceIds.viewResLowR0;
      FrameLayout frame = (FrameLayout) rootView.findViewById(id);
      if (frame == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowX0;
      MaterialToolbar toolbar = (MaterialToolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResH1;
      AppBarLayout appBar = (AppBarLayout) rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResJ3;
      CircularProgressIndicator progress = (CircularProgressIndicator) rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResD8;
      // The id viewResD8 is also used for the overlay in TabPagerBinding; here it is read as a
      // plain View, so any view type passes.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      return new ProgressToolbarBinding((ConstraintLayout) rootView, content, frame, toolbar,
          appBar, progress, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
