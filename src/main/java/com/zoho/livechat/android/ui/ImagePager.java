package com.zoho.livechat.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the image viewer, one image per page.
 */
public class ImagePager extends ViewPager {

  public ImagePager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** The viewer's callback for the page shown (the pager keeps one). */
  private OnPageChangeListener pageChangeCallback;

  public void setPageChangeCallback(OnPageChangeListener callback) {
    if (pageChangeCallback != null) {
      removeOnPageChangeListener(pageChangeCallback);
    }
    pageChangeCallback = callback;
    if (callback != null) {
      addOnPageChangeListener(callback);
    }
  }
}
