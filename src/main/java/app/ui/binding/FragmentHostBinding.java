/*
 * Wraps a layout with a fragment container, an app bar and a toolbar under a ConstraintLayout
 * root. The inflate overloads create the view tree and pass its root to bind, which resolves three
 * children by id and either returns a complete binding or throws naming the first missing id.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentHostBinding {

  public final ConstraintLayout rootView;

  public final FragmentContainerView fragmentHost;

  public final AppBarLayout appBar;

  public final ConstraintLayout content;

  public final MaterialToolbar toolbar;

  public FragmentHostBinding(
      ConstraintLayout rootView,
      FragmentContainerView fragmentHost,
      AppBarLayout appBar,
      ConstraintLayout content,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.fragmentHost = fragmentHost;
    this.appBar = appBar;
    this.content = content;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentHostBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent: the root's layout params from XML are not resolved against any
    // parent, and nothing is attached.
    return inflate(inflater, null, false);
  }

  public static FragmentHostBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the optional addView afterwards keeps the value passed to
    // bind the layout root in both cases.
    View root = inflater.inflate(StringResourceIds.stringResLowB, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentHostBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewResourceIds.viewResLowS;
      FragmentContainerView fragmentHost = (FragmentContainerView) rootView.findViewById(id);
      if (fragmentHost == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResC6;
      AppBarLayout appBar = (AppBarLayout) rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      // content aliases the root rather than a child; this cast runs after the first two lookups,
      // so a missing child is reported before a wrong root type would raise ClassCastException.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = ViewResourceIds.viewResF6;
      MaterialToolbar toolbar = (MaterialToolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentHostBinding((ConstraintLayout) rootView, fragmentHost, appBar, content,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
