/*
 * Bridges a ClickableSpan to a listener supplied by the caller. A tap on the span's text calls
 * clickTextView, and each draw passes the TextPaint to setStyle. updateDrawState does not call
 * super, so ClickableSpan's default link colour and underline are not applied unless setStyle sets
 * them. The listener must be non-null.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickSpan extends ClickableSpan {
    private OnTextViewClickListener onTextViewClickListener;

    public MyClickSpan(OnTextViewClickListener onTextViewClickListener){
        this.onTextViewClickListener = onTextViewClickListener;
    }

    @Override
    public void onClick(View widget) {
        onTextViewClickListener.clickTextView();

    }

    @Override
    public void updateDrawState(TextPaint ds) {
       onTextViewClickListener.setStyle(ds);
    }

    //添加自定义接口用以处理点击事件
    public interface OnTextViewClickListener{
        public void clickTextView();

        public void setStyle(TextPaint ds);
    }

}
