/*
 * Binds a layout holding a ConstraintLayout Placeholder and four custom text views. The
 * one-argument inflate delegates with no parent, the three-argument one inflates detached and
 * optionally attaches, and both end in bind, which resolves five ids in order into a binding or
 * throws a NullPointerException naming the first missing one.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class PlaceholderTextBinding {

  public final ConstraintLayout rootView;

  public final Placeholder placeholder;

  public final MobilistenTextView text1;

  public final MobilistenTextView text2;

  public final MobilistenTextView text3;

  public final MobilistenTextView text4;

  public PlaceholderTextBinding(
      ConstraintLayout rootView,
      Placeholder placeholder,
      MobilistenTextView text1,
      MobilistenTextView text2,
      MobilistenTextView text3,
      MobilistenTextView text4) {
    this.rootView = rootView;
    this.placeholder = placeholder;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PlaceholderTextBinding inflate(LayoutInflater inflater) {
    // Null parent and false attach: the root gets no parent and its XML layout params are not
    // applied against one.
    return inflate(inflater, null, false);
  }

  public static PlaceholderTextBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so inflate returns the layout
    // root; the addView afterwards is what actually attaches it.
    View root = inflater.inflate(StringResourceIds.stringResLowK, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlaceholderTextBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewResourceIds.viewResZ;
      // The Placeholder is checked first, so if it and a text view are both missing, the message
      // names the Placeholder's id.
      Placeholder placeholder = (Placeholder) rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowV6;
      MobilistenTextView text1 = (MobilistenTextView) rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResB6;
      MobilistenTextView text2 = (MobilistenTextView) rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowA8;
      MobilistenTextView text3 = (MobilistenTextView) rootView.findViewById(id);
      if (text3 == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowY8;
      MobilistenTextView text4 = (MobilistenTextView) rootView.findViewById(id);
      if (text4 == null) {
        break missingId;
      }

      return new PlaceholderTextBinding((ConstraintLayout) rootView, placeholder, text1, text2,
          text3, text4);
    }
    // Example: if only the view at ViewResourceIds.viewResB6 is absent, the text1 lookup succeeds,
    // id becomes viewResB6, the break skips the constructor and that id's resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
