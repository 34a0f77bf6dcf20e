package com.gartera.massager4.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();


        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1+position);
            // At exactly -1 the page is fully hidden, so its offset is zeroed instead of being a
            // whole page width.
            if(position == -1){
                view.setTranslationX(0);
            }else{
                // Cancels the pager's own slide so the page stays in place while it fades. At -0.5
                // on a 1080 px page this is 540 px.
                view.setTranslationX(pageWidth * -position);
            }


            // Runs from 0.75 at -1 up to 1 at 0; -0.5 gives 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 + position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= 1) { // (0,1]
            // Fade the page out, with the default slide and full size.
            view.setAlpha(1 - position);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
