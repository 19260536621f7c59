/*
 * Spinner that, when constructed, sets a standard edit-box background, puts the sanjiao drawable
 * on the right while keeping any existing left drawable, and sets a hint text colour.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import com.lanvenix.org.jht_app_android.R;

public class TextSpinnerView extends MaterialBetterSpinner {


    public TextSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(android.R.drawable.editbox_background_normal);

        Drawable drawable = context.getResources().getDrawable(R.drawable.sanjiao);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first; with the default empty bounds it would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        Drawable[] compoundDrawables = getCompoundDrawables();
        if (compoundDrawables[0] != null) {
            setCompoundDrawables(compoundDrawables[0], null, drawable, null);
        } else {
            setCompoundDrawables(null, null, drawable, null);
        }
        setHintTextColor(getResources().getColor(R.color.switch_thumb_normal_material_dark));

    }

}
