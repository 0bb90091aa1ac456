/*
 * Binds a layout that is inflated straight into an existing parent and holds a single
 * RecyclerView.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerListBinding {

  public final View rootView;

  public final RecyclerView list;

  public RecyclerListBinding(View rootView, RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  // Inflates the layout as a merge into the given parent.
  public static RecyclerListBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // Fails fast with message parent, since both the inflation and the lookup below use parent as
    // their root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, and bind then searches the parent itself, so
    // rootView ends up as the caller's parent, not a view from this layout.
    inflater.inflate(StringResourceIds.stringResLowF, parent);
    return bind(parent);
  }

  public static RecyclerListBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewResourceIds.viewResLowE7;
      RecyclerView list = (RecyclerView) rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new RecyclerListBinding(rootView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
