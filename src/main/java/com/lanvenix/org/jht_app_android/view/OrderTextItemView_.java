/*
 * Concrete form of OrderTextItemView that inflates its layout into itself, binds the four view
 * fields and routes taps on checkLayout and checkBox to the parent's click. The constructors
 * register the view with a private notifier, and the first onFinishInflate inflates and notifies,
 * which runs onViewChanged. The build methods make that first call, so rows created in code are
 * usable at once.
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

public final class OrderTextItemView_ extends OrderTextItemView implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, and duplicate children, when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderTextItemView_(Context context) {
        super(context);
        init_();
    }

    public OrderTextItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderTextItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Returns the base type, already inflated and bound.
     */
    public static OrderTextItemView build(Context context) {
        OrderTextItemView_ instance = new OrderTextItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root attaches the layout's children directly to this RelativeLayout.
            inflate(getContext(), R.layout.order_text_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped only for the registration and then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderTextItemView build(Context context, AttributeSet attrs) {
        OrderTextItemView_ instance = new OrderTextItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderTextItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        OrderTextItemView_ instance = new OrderTextItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txt_name = ((TextView) hasViews.findViewById(R.id.txt_name));
        txt_phone = ((TextView) hasViews.findViewById(R.id.txt_phone));
        checkLayout = ((RelativeLayout) hasViews.findViewById(R.id.checkLayout));
        checkBox = ((CheckBox) hasViews.findViewById(R.id.checkBox));
        if (checkLayout!= null) {
            checkLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Hands the tapped child to click, which checks its id and forwards this row
                    // to the callback.
                    OrderTextItemView_.this.click(view);
                }

            }
            );
        }
        if (checkBox!= null) {
            checkBox.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderTextItemView_.this.click(view);
                }

            }
            );
        }
    }

}
