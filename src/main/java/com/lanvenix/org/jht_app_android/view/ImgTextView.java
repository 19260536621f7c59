/*
 * Compound icon-over-text view. AndroidAnnotations injects its child views from img_text into the
 * generated ImgTextView_ subclass. The setters write into those children, and the coloured and
 * centred variants each add one more change on top of the base setter.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * An icon with a text under it: the bottom bar tabs and the cells of the home grids. Built with
 * ImgTextView_.build(context) or placed in a layout as ImgTextView_. The views exist only after
 * the layout img_text is inflated, so the setters are called from @AfterViews or after build.
 */
@EViewGroup(R.layout.img_text)
public class ImgTextView extends LinearLayout {

	/**
	 * Package-private so the generated subclass can assign them; with no id given, each is bound
	 * by its field name.
	 */
	@ViewById
	TextView textView;
	@ViewById
	ImageView imgView;

	/**
	 * Both constructors serve the generated subclass; the second is the one used for inflation
	 * from XML.
	 */
	public ImgTextView(Context context) {
		super(context);
	}

	public ImgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the icon, the text and the text size in sp.
	 */
	public void setImgText(int drawableRes, String text, float textSize) {
		imgView.setImageResource(drawableRes);
		textView.setText(text);
		textView.setTextSize(textSize);
	}

	/**
	 * As above, and colours the text, e.g. to mark the current tab.
	 */
	public void setImgText(int drawableRes, String text, float textSize, int textColor) {
		setImgText(drawableRes, text, textSize);
		textView.setTextColor(textColor);
	}

	/**
	 * As setImgText, with icon and text centred in the cell, for the grid cells that are
	 * stretched to an equal share of their row.
	 */
	public void setCentImgText(int drawableRes, String text, float textSize) {
		setImgText(drawableRes, text, textSize);
		// Centres the children in the row, and multi-line text within its own box.
		setGravity(Gravity.CENTER);
		textView.setGravity(Gravity.CENTER);
	}
}
