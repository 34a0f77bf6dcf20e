// Stand-in for com.zhy:percent-support-extends, which no registry here serves: see README.md.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for com.zhy:percent-support-extends' PercentLinearLayout, which no registry here serves:
 * a plain LinearLayout, as the app's layout and code use it.
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
