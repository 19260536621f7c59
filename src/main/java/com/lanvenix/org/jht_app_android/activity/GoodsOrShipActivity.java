/*
 * Market screen with two tabs under one title. showTab switches which of the goods and ship list
 * views is visible, recolours the tab labels and starts each list's first load once. The
 * goodsLoaded and shipLoaded flags keep that load from repeating when the user switches back and
 * forth.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.view.GoodsListView;
import com.lanvenix.org.jht_app_android.view.ShipListView;
import com.lanvenix.org.jht_app_android.view.TitleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The market: tab 0 lists the goods offers (找货, GoodsListView), tab 1 the ship offers (找船,
 * ShipListView). Each list loads its first page the first time its tab is shown; after that it
 * pages and filters by itself. Started without a tab it shows the goods.
 */
@EActivity(R.layout.activity_goods_or_ship)
public class GoodsOrShipActivity extends BaseActivity {

	private static final int TAB_GOODS = 0;
	private static final int TAB_SHIP = 1;

	@ViewById
	TitleView titleView;
	@ViewById
	TextView tabGoods, tabShip;
	@ViewById
	GoodsListView goodsView;
	@ViewById
	ShipListView shipView;

	private boolean goodsLoaded = false;
	private boolean shipLoaded = false;

	/**
	 * Starts the generated GoodsOrShipActivity_ that AndroidAnnotations builds from this class;
	 * tab should be TAB_GOODS or TAB_SHIP.
	 */
	public static void toIntent(Activity activity, int tab) {
		Intent intent = new Intent(activity, GoodsOrShipActivity_.class);
		intent.putExtra("tab", tab);
		activity.startActivity(intent);
	}

	@AfterViews
	void init() {
		showTab(getIntent().getIntExtra("tab", TAB_GOODS));
	}

	@Click({R.id.tabGoods, R.id.tabShip})
	void click(View view) {
		switch (view.getId()) {
			case R.id.tabGoods:
				showTab(TAB_GOODS);
				break;
			case R.id.tabShip:
				showTab(TAB_SHIP);
				break;
		}
	}

	private void showTab(int tab) {
		// Any tab other than TAB_SHIP shows the goods: a stray 5 in the intent gives 找货.
		boolean ship = tab == TAB_SHIP;
		titleView.setTitletxt(ship ? "找船" : "找货");
		goodsView.setVisibility(ship ? View.GONE : View.VISIBLE);
		shipView.setVisibility(ship ? View.VISIBLE : View.GONE);
		markTab(tabGoods, !ship);
		markTab(tabShip, ship);
		// initListView loads the page at the list's cursor, which is the first page only once.
		if (ship && !shipLoaded) {
			// The flag is set before the call, so a load that fails is not retried by switching
			// tabs.
			shipLoaded = true;
			shipView.initListView();
		} else if (!ship && !goodsLoaded) {
			goodsLoaded = true;
			goodsView.initListView();
		}
	}

	private void markTab(TextView tab, boolean current) {
		// The current tab gets white text on the chuanhuo colour, and the other tab gets the
		// reverse.
		tab.setTextColor(getResources().getColor(current ? R.color.white : R.color.chuanhuo));
		tab.setBackgroundResource(current ? R.color.chuanhuo : R.color.white);
	}
}
