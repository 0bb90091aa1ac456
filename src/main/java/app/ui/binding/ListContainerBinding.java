/*
 * Binds an already-inflated ConstraintLayout holding a divider and a RecyclerView, with the same
 * lookup-then-throw flow as the other bindings.
 */
package app.ui.binding;

import app.resources2.ViewResourceIds;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListContainerBinding {

  public final ConstraintLayout rootView;

  public final View divider;

  public final RecyclerView list;

  public ListContainerBinding(
      ConstraintLayout rootView,
      View divider,
      RecyclerView list) {
    this.rootView = rootView;
    this.divider = divider;
    this.list = list;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ListContainerBinding bind(View rootView) {
    int id;
    missingId: {
      // The divider uses the same id constant, viewResLowL, as the divider in LinearListBinding,
      // while the list id here is viewResI.
      id = ViewResourceIds.viewResLowL;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResI;
      RecyclerView list = (RecyclerView) rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new ListContainerBinding((ConstraintLayout) rootView, divider, list);
    }
    // Only reached through a break, with id set to the failed lookup: viewResLowL if the divider
    // is missing, viewResI if the list is.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
