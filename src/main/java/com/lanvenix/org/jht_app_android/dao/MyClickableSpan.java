/*
 * Clickable text span drawn gray and underlined on a white background, forwarding clicks to an
 * optional listener.
 */
package com.lanvenix.org.jht_app_android.dao;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {
    /**
     * Package-visible, so same-package code can change the text color that updateDrawState
     * applies.
     */
    @ColorInt
    int color = Color.GRAY;

    private final View.OnClickListener mListener;


    public MyClickableSpan(View.OnClickListener l) {
        mListener = l;
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(true);
        ds.bgColor = Color.WHITE;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener the span still looks like a link but ignores clicks.
        if(mListener != null){
            mListener.onClick(widget);
        }
    }


}
