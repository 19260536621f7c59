/*
 * Subclass of ImgTextView that inflates img_text into itself once and then binds textView and
 * imgView. Each constructor registers the instance with its own notifier. onFinishInflate inflates
 * the layout and fires that notifier, which calls onViewChanged to look up both views. build()
 * runs that step for instances created in code.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImgTextView_
    extends ImgTextView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImgTextView_(Context context) {
        super(context);
        init_();
    }

    public ImgTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ImgTextView build(Context context) {
        ImgTextView_ instance = new ImgTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate, for example after build(), from inflating the
        // layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.img_text, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance's notifier is swapped in only long enough to register this listener, then
        // the previous notifier is restored for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ImgTextView build(Context context, AttributeSet attrs) {
        ImgTextView_ instance = new ImgTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textView = ((TextView) hasViews.findViewById(R.id.textView));
        imgView = ((ImageView) hasViews.findViewById(R.id.imgView));
    }

}
