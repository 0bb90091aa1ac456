/*
 * Binds a layout of four image views, five custom text views, a divider view and a Group under a
 * ConstraintLayout root. inflate creates the view tree from a layout resource and hands its root
 * to bind, which resolves eleven children by id in a fixed order into a binding whose fields never
 * change. The first lookup that returns null ends the sequence with a NullPointerException naming
 * that id, so bind either returns a fully populated binding or throws, never a partly filled one.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class ContactCardBinding {

  public final ConstraintLayout rootView;

  public final ImageView avatar;

  public final MobilistenTextView title;

  public final MobilistenTextView subtitle;

  public final View divider;

  public final Group group;

  /**
   * Same object as rootView; bind takes it from the root rather than looking it up.
   */
  public final ConstraintLayout contentLayout;

  public final ImageView image;

  public final MobilistenTextView label;

  public final MobilistenTextView value;

  public final ImageView icon;

  public final MobilistenTextView caption;

  public final ImageView badge;

  public ContactCardBinding(
      ConstraintLayout rootView,
      ImageView avatar,
      MobilistenTextView title,
      MobilistenTextView subtitle,
      View divider,
      Group group,
      ConstraintLayout contentLayout,
      ImageView image,
      MobilistenTextView label,
      MobilistenTextView value,
      ImageView icon,
      MobilistenTextView caption,
      ImageView badge) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.title = title;
    this.subtitle = subtitle;
    this.divider = divider;
    this.group = group;
    this.contentLayout = contentLayout;
    this.image = image;
    this.label = label;
    this.value = value;
    this.icon = icon;
    this.caption = caption;
    this.badge = badge;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ContactCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root, not the parent,
    // which is what bind expects; it is added to parent only when asked, and attachToParent true
    // with a null parent fails with NullPointerException at addView.
    View root = inflater.inflate(StringResourceIds.stringResLowC, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ContactCardBinding bind(View rootView) {
    // id always holds the id of the most recent lookup, so on a break it names exactly the view
    // that was missing.
    int id;
    missingId: {
      id = ViewResourceIds.viewResLowP1;
      ImageView avatar = (ImageView) rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowW1;
      MobilistenTextView title = (MobilistenTextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowX1;
      MobilistenTextView subtitle = (MobilistenTextView) rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowY1;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowZ1;
      Group group = (Group) rootView.findViewById(id);
      if (group == null) {
        break missingId;
      }

      // Taken from the root, not looked up; throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewResourceIds.viewResA1;
      ImageView image = (ImageView) rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResB1;
      MobilistenTextView label = (MobilistenTextView) rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResC1;
      MobilistenTextView value = (MobilistenTextView) rootView.findViewById(id);
      if (value == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowH4;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResB5;
      MobilistenTextView caption = (MobilistenTextView) rootView.findViewById(id);
      if (caption == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResQ8;
      ImageView badge = (ImageView) rootView.findViewById(id);
      if (badge == null) {
        break missingId;
      }

      return new ContactCardBinding((ConstraintLayout) rootView, avatar, title, subtitle, divider,
          group, contentLayout, image, label, value, icon, caption, badge);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message; for
    // example, a null title reports the id held in ViewResourceIds.viewResLowW1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
