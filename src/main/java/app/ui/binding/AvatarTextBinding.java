/*
 * Holds typed references to the views of an already-inflated layout whose root is a
 * ConstraintLayout: bind looks up an icon and a text view by resource id and fails with the
 * missing id's resource name if either is absent.
 */
package app.ui.binding;

import app.resources2.ViewResourceIds;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class AvatarTextBinding {

  public final ConstraintLayout rootView;

  public final ImageView icon;

  public final ConstraintLayout container;

  public final MobilistenTextView text;

  public AvatarTextBinding(
      ConstraintLayout rootView,
      ImageView icon,
      ConstraintLayout container,
      MobilistenTextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.container = container;
    this.text = text;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AvatarTextBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewResourceIds.viewResLowU;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // container is the root itself, not a child lookup, so it is the same object as rootView; a
      // root that is not a ConstraintLayout throws ClassCastException here, after the icon check
      // has passed.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewResourceIds.viewResX8;
      MobilistenTextView text = (MobilistenTextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new AvatarTextBinding((ConstraintLayout) rootView, icon, container, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
