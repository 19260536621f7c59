/*
 * A view group holding one ListView; only the one-argument constructor exists, and XML inflation
 * does not use it.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 船舶接单类型设置listView
 * 
 */
@EViewGroup(R.layout.ship_ano_type_list)
public class ShipAboTypeListView extends LinearLayout {
	@ViewById
	ListView listView;
	public ShipAboTypeListView(Context context) {
		super(context);
	}
}
