/*
 * Returns false from both touch hooks, so the pager never intercepts or consumes a touch while its
 * children still get theirs, and setCurrentItem is the only way to change page. setSpeed swaps
 * ViewPager's private Scroller by reflection so every animated change lasts a fixed time.
 */
package com.gartera.massager4.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that the user cannot swipe: pages change only through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An unconsumed event goes back up to the parent, so swipes never move pages.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Sets how long a page change takes, in milliseconds, through ViewPager's private scroller.
     */
    public void setSpeed(int speed) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // The subclass drops the duration ViewPager computes and uses speed instead, so
            // setSpeed(500) makes every page change take 500 ms whatever the distance.
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, speed);
                }
            });
        } catch (ReflectiveOperationException e) {
            // If the field cannot be replaced, the pager keeps its default scroll timing.
            Log.e("NoScrollViewPager", "setSpeed: ", e);
        }
    }
}
