/*
 * Binds a layout with a progress bar, an empty-state layout, a divider and a message text under a
 * ConstraintLayout root. inflate builds the tree and hands its root to bind, which checks four
 * child ids in order and either returns the full binding or throws a NullPointerException naming
 * the first missing id.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class LoadingBinding {

  public final ConstraintLayout rootView;

  public final ConstraintLayout content;

  public final ProgressBar progressBar;

  public final ConstraintLayout emptyLayout;

  public final View divider;

  public final MobilistenTextView message;

  public LoadingBinding(
      ConstraintLayout rootView,
      ConstraintLayout content,
      ProgressBar progressBar,
      ConstraintLayout emptyLayout,
      View divider,
      MobilistenTextView message) {
    this.rootView = rootView;
    this.content = content;
    this.progressBar = progressBar;
    this.emptyLayout = emptyLayout;
    this.divider = divider;
    this.message = message;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LoadingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and added manually so bind gets the layout root; attachToParent true with
    // a null parent throws at addView.
    View root = inflater.inflate(StringResourceIds.stringResLowD, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoadingBinding bind(View rootView) {
    int id;
    missingId: {
      // content is the root itself, cast before any lookup, so a root that is not a
      // ConstraintLayout fails with ClassCastException before any missing-id check; id is still
      // unassigned here, which is fine because no break can happen yet.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = ViewResourceIds.viewResD;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResE;
      ConstraintLayout emptyLayout = (ConstraintLayout) rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResF;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResW8;
      MobilistenTextView message = (MobilistenTextView) rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      return new LoadingBinding((ConstraintLayout) rootView, content, progressBar, emptyLayout,
          divider, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
