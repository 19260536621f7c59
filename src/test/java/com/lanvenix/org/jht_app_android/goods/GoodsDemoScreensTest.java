/*
 * Opens screens that show fixed demo content straight from their own intents and checks what each
 * shows and where its buttons lead. Each screen is built and brought to resumed by open, and the
 * test reads the intent that the screen's click left on its shadow. startedClass turns that intent
 * back into a class so a target can be compared with a class literal. showsText searches a whole
 * window for a label. The goods list part drives the list's bottom callback and waits for the
 * second page to arrive on the main looper.
 */
package com.lanvenix.org.jht_app_android.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.dialog.DialogActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.goods.GoodOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsFBInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsListActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyFBGoodInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyLaunchOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyTakeBidActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipTakeInfoActivity_;
import com.lanvenix.org.jht_app_android.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The screens with fixed content, which nothing starts, open from their own intents. */
public class GoodsDemoScreensTest extends GoodsBase {

	/**
	 * Builds the activity with an explicit intent for its own class and runs it through setup,
	 * which creates, starts and resumes it, so its views exist when this returns.
	 */
	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent(app(), c)).setup().get();
	}

	/**
	 * Resolves the component class name of the intent the activity started. Throws if that name
	 * has no class on the test classpath.
	 */
	static Class<?> startedClass(Activity a) throws Exception {
		return Class.forName(startedIntent(a).getComponent().getClassName());
	}

	/** Every view under the group is a text showing the text, or contains one. */
	static boolean showsText(android.view.View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (showsText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void fixedContentScreensOpenAndShowTheirContent() throws Exception {
		startApp();
		// The demo screens name pictures on outside hosts: the test fetches none of them.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().denyNetworkDownloads(true);
		// An offer's page as published: 5 pictures from the web and 8 of the app's, and the bid button.
		Activity fb = open(GoodsFBInfoActivity_.class);
		// mScroll is the picture strip, and each of its children is one picture.
		ViewGroup strip = (ViewGroup) fb.findViewById(R.id.mScroll);
		assertEquals(13, strip.getChildCount());
		// A tap on the first picture should open the full screen picture viewer.
		strip.getChildAt(0).performClick();
		assertEquals(ImgActivity.class, startedClass(fb));
		// Pops the picture viewer's intent off the shadow's queue, so that the next check reads
		// the intent started by the bid button and not this older one.
		shadowOf(fb).getNextStartedActivity();
		click(fb, R.id.goodstoubiao);
		assertEquals(MyTakeBidActivity_.class, startedClass(fb));
		assertTrue(showsText(next(fb).getWindow().getDecorView(), "我的出价"));

		Activity mine = open(MyFBGoodInfoActivity_.class);
		assertEquals(13, ((ViewGroup) mine.findViewById(R.id.mScroll)).getChildCount());
		((TitleView) mine.findViewById(R.id.titleViewMytb)).getOperation().performClick();
		Intent menu = startedIntent(mine);
		assertEquals(DialogActivity.class.getName(), menu.getComponent().getClassName());
		// Index 1 of the menu's names array is checked; other entries are not.
		assertEquals("删除", menu.getStringArrayExtra("names")[1]);

		Activity take = open(ShipTakeInfoActivity_.class);
		assertEquals(13, ((ViewGroup) take.findViewById(R.id.mScroll)).getChildCount());
		click(take, R.id.queding);
		assertEquals(GoodOrderActivity_.class, startedClass(take));

		assertTrue(showsText(open(MyLaunchOrderActivity_.class).getWindow().getDecorView(), "我发起的订单"));

		// The demo goods list: ten rows, ten more at the bottom.
		GoodsListActivity list = open(GoodsListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Robolectric does not lay out list rows on its own, so the rows are populated here before
		// getChildAt can return one.
		shadowOf(rows).populateItems();
		// Header and footer views count in the adapter, so they are subtracted to get the data
		// rows alone.
		assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		android.view.View first = rows.getChildAt(rows.getHeaderViewsCount());
		assertEquals("1", ((TextView) first.findViewById(R.id.goodNum)).getText().toString());
		((cn.trinea.android.common.view.DropDownListView) rows).onBottom();
		// Polls at most 30 times, sleeping 100 ms of real time and idling the main looper by the
		// same amount each round. It stops as soon as the data row count is no longer 10, so the
		// wait is about 3 s at most.
		for (int i = 0; i < 30 && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}
}
