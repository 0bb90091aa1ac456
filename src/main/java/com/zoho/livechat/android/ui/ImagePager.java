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
}
