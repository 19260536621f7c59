/*
 * Subclass that inflates R.layout.ship_txt into itself and binds the parent's view fields by id.
 * Each constructor registers the instance for view-change callbacks. The first onFinishInflate
 * inflates the layout and fires onViewChanged, which fills the fields. The build factories call
 * onFinishInflate themselves, so instances created in code are ready to use.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShipTxtView_ extends ShipTxtView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShipTxtView_(Context context) {
        super(context);
        init_();
    }

    public ShipTxtView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ShipTxtView build(Context context) {
        ShipTxtView_ instance = new ShipTxtView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // alreadyInflated_ stops the layout from being inflated twice when both a build factory
        // and the framework call onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ship_txt, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Puts this instance's notifier in place only long enough to register the listener, then
        // restores the previous one so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ShipTxtView build(Context context, AttributeSet attrs) {
        ShipTxtView_ instance = new ShipTxtView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup needs a matching id in ship_txt; a missing id leaves that field null.
        imgLinear = ((LinearLayout) hasViews.findViewById(R.id.imgLinear));
        imgD = ((ImageView) hasViews.findViewById(R.id.imgD));
        imgImgs = ((HorizontalScrollView) hasViews.findViewById(R.id.imgImgs));
        lineView = ((ImageView) hasViews.findViewById(R.id.lineView));
        txtTitle = ((TextView) hasViews.findViewById(R.id.txtTitle));
        txtTime = ((TextView) hasViews.findViewById(R.id.txtTime));
        imgView = ((ImageView) hasViews.findViewById(R.id.imgView));
        txtLinear = ((LinearLayout) hasViews.findViewById(R.id.txtLinear));
    }

}
