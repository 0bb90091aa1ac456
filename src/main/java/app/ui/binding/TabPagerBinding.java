/*
 * Binds a tabbed screen rooted in a CoordinatorLayout: an app bar, toolbar, tab strip, custom view
 * pager, fragment container, progress bar, toggle FAB, a Barrier and several plain views. The
 * inflate overloads build the tree and pass its root to bind, which resolves fourteen child ids in
 * a fixed order and either returns a fully populated binding or throws a NullPointerException
 * naming the first id that was not found.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB;
import com.zoho.livechat.android.ui.customviews.CustomViewPager;

public final class TabPagerBinding {

  public final CoordinatorLayout rootView;

  public final ConstraintLayout container;

  /**
   * Refers to the same CoordinatorLayout as rootView; bind fills both from the root.
   */
  public final CoordinatorLayout coordinator;

  public final AppBarLayout appBar;

  public final View headerView;

  public final View footerView;

  public final ProgressBar progressBar;

  public final View emptyView;

  public final MobilistenToggleFAB fab;

  public final FragmentContainerView fragmentHost;

  public final MaterialToolbar toolbar;

  public final TextView textView;

  public final TabLayout tabs;

  public final View overlay;

  public final Barrier barrier;

  public final CustomViewPager pager;

  public TabPagerBinding(
      CoordinatorLayout rootView,
      ConstraintLayout container,
      CoordinatorLayout coordinator,
      AppBarLayout appBar,
      View headerView,
      View footerView,
      ProgressBar progressBar,
      View emptyView,
      MobilistenToggleFAB fab,
      FragmentContainerView fragmentHost,
      MaterialToolbar toolbar,
      TextView textView,
      TabLayout tabs,
      View overlay,
      Barrier barrier,
      CustomViewPager pager) {
    this.rootView = rootView;
    this.container = container;
    this.coordinator = coordinator;
    this.appBar = appBar;
    this.headerView = headerView;
    this.footerView = footerView;
    this.progressBar = progressBar;
    this.emptyView = emptyView;
    this.fab = fab;
    this.fragmentHost = fragmentHost;
    this.toolbar = toolbar;
    this.textView = textView;
    this.tabs = tabs;
    this.overlay = overlay;
    this.barrier = barrier;
    this.pager = pager;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static TabPagerBinding inflate(LayoutInflater inflater) {
    // No parent and no attach: the returned binding's root has no parent yet.
    return inflate(inflater, null, false);
  }

  public static TabPagerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; attaching is done by addView so that the value passed to bind is
    // the layout root in both branches.
    View root = inflater.inflate(StringResourceIds.stringResLowI, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TabPagerBinding bind(View rootView) {
    // id tracks the last attempted lookup; the labeled block lets each failed check jump straight
    // to the shared error path below instead of repeating the throw fourteen times.
    int id;
    missingId: {
      id = ViewResourceIds.viewResLowG;
      // container is a child found by id, unlike coordinator, which is the root.
      ConstraintLayout container = (ConstraintLayout) rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      // The cast runs after the container lookup, so a missing container is reported before a
      // wrong root type would raise ClassCastException.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = ViewResourceIds.viewResLowA0;
      AppBarLayout appBar = (AppBarLayout) rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowN1;
      View headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowO1;
      View footerView = rootView.findViewById(id);
      if (footerView == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowC4;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowD4;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResQ4;
      MobilistenToggleFAB fab = (MobilistenToggleFAB) rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResW4;
      FragmentContainerView fragmentHost = (FragmentContainerView) rootView.findViewById(id);
      if (fragmentHost == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResL5;
      MaterialToolbar toolbar = (MaterialToolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowY6;
      // Typed as a plain TextView, unlike the custom text views used in other bindings; any
      // TextView subclass with this id passes the cast.
      TextView textView = (TextView) rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowJ8;
      TabLayout tabs = (TabLayout) rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResD8;
      View overlay = rootView.findViewById(id);
      if (overlay == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResE8;
      // A Barrier is a ConstraintLayout helper view, so if the view with id viewResE8 is some
      // other type this throws ClassCastException, not the missing-id exception.
      Barrier barrier = (Barrier) rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResR8;
      CustomViewPager pager = (CustomViewPager) rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      return new TabPagerBinding((CoordinatorLayout) rootView, container, coordinator, appBar,
          headerView, footerView, progressBar, emptyView, fab, fragmentHost, toolbar, textView,
          tabs, overlay, barrier, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the toolbar id viewResL5 is absent, the eight lookups before it succeed, id is
    // viewResL5 at the break, and the message ends with that id's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
