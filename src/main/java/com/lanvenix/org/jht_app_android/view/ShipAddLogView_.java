/*
 * Concrete subclass of ShipAddLogView that every toBuild factory instantiates. Building inflates
 * ship_add_log into the view itself, then looks up each annotated field by id, attaches click
 * listeners that forward to click, and finally calls init. The registration in init_ ties this
 * instance to its own OnViewChangedNotifier, so the notifyViewChanged call after inflation reaches
 * onViewChanged on this object. The constructors only register; inflation and binding happen in
 * onFinishInflate, which build calls directly and which is guarded so it inflates once.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShipAddLogView_
    extends ShipAddLogView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs both from build and
     * from framework inflation.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Holds the listener registered in init_ and is notified once, right after the layout is
     * inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShipAddLogView_(Context context) {
        super(context);
        init_();
    }

    public ShipAddLogView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate explicitly because a view made with new is not inflated by the
     * framework; without this call no field would be bound and init would not run.
     */
    public static ShipAddLogView build(Context context) {
        ShipAddLogView_ instance = new ShipAddLogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children to this LinearLayout as root, so findViewById on this
            // view finds them.
            inflate(getContext(), R.layout.ship_add_log, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent hook runs on every call, including a guarded repeat.
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier current so that the static register call goes
        // to it, then puts the previous notifier back, leaving any notifier active in an enclosing
        // build as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as build(Context), but passes the attributes to the constructor.
     */
    public static ShipAddLogView build(Context context, AttributeSet attrs) {
        ShipAddLogView_ instance = new ShipAddLogView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field whose id is missing from the layout is left null; the order of these assignments
        // has no effect, since all of them finish before init runs.
        ll_unlod_btn = ((LinearLayout) hasViews.findViewById(R.id.ll_unlod_btn));
        ll_bowei = ((LinearLayout) hasViews.findViewById(R.id.ll_bowei));
        zhuangzaidunwei = ((TextView) hasViews.findViewById(R.id.zhuangzaidunwei));
        ll_bowei_qishi = ((LinearLayout) hasViews.findViewById(R.id.ll_bowei_qishi));
        ll_bowei_jieshu = ((LinearLayout) hasViews.findViewById(R.id.ll_bowei_jieshu));
        xiezaidunwei = ((TextView) hasViews.findViewById(R.id.xiezaidunwei));
        qishi_bowei = ((TextView) hasViews.findViewById(R.id.qishi_bowei));
        jieshu_shijian = ((TextView) hasViews.findViewById(R.id.jieshu_shijian));
        jieshu_bowei = ((TextView) hasViews.findViewById(R.id.jieshu_bowei));
        zhuangzaiico = ((ImageView) hasViews.findViewById(R.id.zhuangzaiico));
        zhuangzaibowei = ((Button) hasViews.findViewById(R.id.zhuangzaibowei));
        imgsLayout = ((LinearLayout) hasViews.findViewById(R.id.imgsLayout));
        xiezaiico = ((ImageView) hasViews.findViewById(R.id.xiezaiico));
        imgD = ((ImageView) hasViews.findViewById(R.id.imgD));
        ll_load_btn = ((LinearLayout) hasViews.findViewById(R.id.ll_load_btn));
        xiezaibowei = ((Button) hasViews.findViewById(R.id.xiezaibowei));
        qishi_shijian = ((TextView) hasViews.findViewById(R.id.qishi_shijian));
        {
            // A listener is attached only if the view exists; each listener forwards to click,
            // which switches on the view id.
            View view = hasViews.findViewById(R.id.imgD);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.zhuangzaibowei);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xiezaibowei);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.zhuangzaidunwei);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.zhuangzaiico);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xiezaidunwei);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.xiezaiico);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            // Tapping the loading berth row, once it is shown, opens the same editor as the
            // loading berth button.
            View view = hasViews.findViewById(R.id.ll_bowei_qishi);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        {
            // Tapping the unloading berth row opens the same editor as the unloading berth button.
            View view = hasViews.findViewById(R.id.ll_bowei_jieshu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShipAddLogView_.this.click(view);
                    }

                }
                );
            }
        }
        // Called last because initBoWei sets visibility and text on the fields bound above.
        init();
    }

}
