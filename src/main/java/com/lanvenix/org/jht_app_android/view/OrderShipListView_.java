/*
 * Concrete form of OrderShipListView that inflates the ship_list layout into itself and binds all
 * twelve view fields of the parent. Construction registers the view with its own notifier, and
 * onFinishInflate inflates once and notifies, which triggers onViewChanged. No click handlers are
 * attached here; the parent wires them when its setters run.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderShipListView_ extends OrderShipListView
                                    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderShipListView_(Context context) {
        super(context);
        init_();
    }

    public OrderShipListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Only these two build forms exist, matching the two constructors; rows made in code must use
     * one so the fields are bound before any setter runs.
     */
    public static OrderShipListView build(Context context) {
        OrderShipListView_ instance = new OrderShipListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ship_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view on its own notifier and restores the previous static one, so
        // registrations of other views are not mixed in.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderShipListView build(Context context, AttributeSet attrs) {
        OrderShipListView_ instance = new OrderShipListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There is no null check: an id missing from the layout leaves that field null and the
        // matching setter fails.
        shipname = ((TextView) hasViews.findViewById(R.id.shipname));
        bidTxtrt2 = ((TextView) hasViews.findViewById(R.id.bidTxtrt2));
        yundanid = ((TextView) hasViews.findViewById(R.id.yundanid));
        bidRelative = ((RelativeLayout) hasViews.findViewById(R.id.bidRelative));
        shipstatu = ((TextView) hasViews.findViewById(R.id.shipstatu));
        paichuansj = ((TextView) hasViews.findViewById(R.id.paichuansj));
        dingwBtn = ((LinearLayout) hasViews.findViewById(R.id.dingwBtn));
        good_hwzl = ((TextView) hasViews.findViewById(R.id.good_hwzl));
        bidImg = ((ImageView) hasViews.findViewById(R.id.bidImg));
        shipTable = ((LinearLayout) hasViews.findViewById(R.id.shipTable));
        good_hwlx = ((TextView) hasViews.findViewById(R.id.good_hwlx));
        shipRelative = ((RelativeLayout) hasViews.findViewById(R.id.shipRelative));
    }

}
