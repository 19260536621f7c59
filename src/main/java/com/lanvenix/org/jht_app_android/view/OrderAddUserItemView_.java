/*
 * Concrete form of OrderAddUserItemView that builds its layout into itself and fills the parent's
 * view fields. Each constructor registers the instance with its own notifier. onFinishInflate then
 * inflates the layout once and notifies, which runs onViewChanged to look up the children and
 * route taps on checkLayout and checkBox to click. The static build methods call onFinishInflate
 * themselves, so a row made in code is ready on return; a row inflated from XML gets that call
 * from the framework.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderAddUserItemView_ extends OrderAddUserItemView implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a second call, such as the framework's after build
     * already ran it, does not add the layout's children twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderAddUserItemView_(Context context) {
        super(context);
        init_();
    }

    public OrderAddUserItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderAddUserItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static OrderAddUserItemView build(Context context) {
        OrderAddUserItemView_ instance = new OrderAddUserItemView_(context);
        // Without this call the view fields stay null, and every setter in the parent would throw
        // a NullPointerException.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.order_adduser_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register this view on it, then
        // puts back the previous one so other views under construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderAddUserItemView build(Context context, AttributeSet attrs) {
        OrderAddUserItemView_ instance = new OrderAddUserItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderAddUserItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        OrderAddUserItemView_ instance = new OrderAddUserItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txt_phone = ((TextView) hasViews.findViewById(R.id.txt_phone));
        txt_content = ((TextView) hasViews.findViewById(R.id.txt_content));
        checkLayout = ((RelativeLayout) hasViews.findViewById(R.id.checkLayout));
        txt_type = ((TextView) hasViews.findViewById(R.id.txt_type));
        txt_name = ((TextView) hasViews.findViewById(R.id.txt_name));
        checkBox = ((CheckBox) hasViews.findViewById(R.id.checkBox));
        // Listeners are attached only to children that were found; a layout without these ids
        // leaves taps unrouted.
        if (checkLayout!= null) {
            checkLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderAddUserItemView_.this.click(view);
                }

            }
            );
        }
        if (checkBox!= null) {
            checkBox.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderAddUserItemView_.this.click(view);
                }

            }
            );
        }
    }

}
