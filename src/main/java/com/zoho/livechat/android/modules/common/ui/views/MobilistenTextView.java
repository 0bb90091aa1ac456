package com.zoho.livechat.android.modules.common.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The component's text view; layouts name it in place of TextView.
 */
public class MobilistenTextView extends AppCompatTextView {

  public MobilistenTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
