/*
 * Binds a layout rooted in a CoordinatorLayout that holds an image, a toolbar, an image pager and
 * an overlay view. inflate builds the tree and calls bind, which checks four ids in order and
 * throws a NullPointerException carrying the resource name of the first one not found; otherwise
 * it returns a binding whose fields are the found views.
 */
package app.ui.binding;

import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zoho.livechat.android.ui.ImagePager;

public final class ImagePagerBinding {

  public final CoordinatorLayout rootView;

  public final AppCompatImageView image;

  public final Toolbar toolbar;

  public final ImagePager pager;

  public final View overlay;

  public ImagePagerBinding(
      CoordinatorLayout rootView,
      AppCompatImageView image,
      Toolbar toolbar,
      ImagePager pager,
      View overlay) {
    this.rootView = rootView;
    this.image = image;
    this.toolbar = toolbar;
    this.pager = pager;
    this.overlay = overlay;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ImagePagerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ImagePagerBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added by hand, so bind receives the layout's own
    // root whether or not attachToParent is set.
    View root = inflater.inflate(StringResourceIds.stringResLowA, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImagePagerBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewResourceIds.viewResLowX;
      AppCompatImageView image = (AppCompatImageView) rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResM3;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResLowH5;
      ImagePager pager = (ImagePager) rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = ViewResourceIds.viewResY7;
      // Looked up as a plain View, so any view type with this id is accepted; the other lookups
      // cast and throw ClassCastException on a type mismatch.
      View overlay = rootView.findViewById(id);
      if (overlay == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only here, after all four children have been found.
      return new ImagePagerBinding((CoordinatorLayout) rootView, image, toolbar, pager,
          overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
