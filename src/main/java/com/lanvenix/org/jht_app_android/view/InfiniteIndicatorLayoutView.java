/*
 * Subclass of InfiniteIndicatorLayout with no added behavior. Its three constructors pass straight
 * to the parent, so it can be created from code, from XML attributes or with a default style.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;

public class InfiniteIndicatorLayoutView extends InfiniteIndicatorLayout {
    public InfiniteIndicatorLayoutView(Context context){
        super(context);
    }

    public InfiniteIndicatorLayoutView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public InfiniteIndicatorLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
