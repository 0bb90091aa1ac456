/*
 * Binds an already-inflated LinearLayout holding a divider and a RecyclerView; there is no inflate
 * method, and bind accepts any root view, failing with the missing id's resource name when a child
 * is absent.
 */
package app.ui.binding;

import app.resources2.ViewResourceIds;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class LinearListBinding {

  public final LinearLayout rootView;

  public final View divider;

  public final RecyclerView list;

  public LinearListBinding(
      LinearLayout rootView,
      View divider,
      RecyclerView list) {
    this.rootView = rootView;
    this.divider = divider;
    this.list = list;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LinearListBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewResourceIds.viewResLowL;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowJ4;
      RecyclerView list = (RecyclerView) rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a root of another type throws
      // ClassCastException only once both children are found.
      return new LinearListBinding((LinearLayout) rootView, divider, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
