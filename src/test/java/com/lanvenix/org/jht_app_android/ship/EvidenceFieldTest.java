/*
 * Opens EvideFieldActivity through its static toIntent, waits for the fields the server gives for
 * the evidence type, and checks each one becomes a table row with an EditText tagged with the
 * field's key and hinted with its label. It also checks the photo grid: reopening the form starts
 * it with no photo, and an unknown type shows a toast and an empty table. mDataList is a static
 * list, so the test clears it first.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.ship.EvideFieldActivity;
import com.lanvenix.org.jht_app_android.activity.ship.EvideFieldActivity_;
import com.lanvenix.org.jht_app_android.view.TitleView;

import org.junit.Test;

/** The evidence-fields form opens from its toIntent and lists the server's fields. */
public class EvidenceFieldTest extends ShipBase {

	/**
	 * Passes "1" and the title 添加单据 along with the type and ship, then returns the activity that
	 * toIntent started.
	 */
	private static Activity open(Activity from, String type, String ship) {
		EvideFieldActivity.toIntent(from, "1", type, "添加单据", ship);
		Activity a = next(from);
		assertTrue(a instanceof EvideFieldActivity_);
		return a;
	}

	@Test
	public void theFormListsTheFieldsOfItsEvidenceType() throws Exception {
		// A static list outlives each activity, so it is emptied before the form is first opened.
		EvideFieldActivity.mDataList.clear();
		String me = verified("13950150001");
		String ship = ship(me, "长江151");
		Activity main = home("13950150001");
		Activity a = open(main, "evidence_log", ship);
		TableLayout table = (TableLayout) a.findViewById(R.id.tableLayout);
		// Three rows and the ship's title both come from the server, so the test waits for both.
		waitFor(() -> table.getChildCount() == 3 && text(a, R.id.txtTitle).startsWith("船名:"));
		assertEquals("船名:长江151    MMSI:" + server().store.get("ship", ship).getString("ship_mmsi"), text(a, R.id.txtTitle));
		StringBuilder fields = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			EditText e = (EditText) ((TableRow) table.getChildAt(i)).getChildAt(0);
			fields.append(e.getTag()).append('=').append(e.getHint()).append(' ');
		}
		assertEquals("bill_name=单据名称 bill_no=单据编号 bill_weight=单据重量(吨) ", fields.toString());
		TitleView title = (TitleView) a.findViewById(R.id.titleView);
		assertTrue(hasText(title, "添加单据"));
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		assertEquals("bill_img", grid.getTag());
		// The adapter holds one item beyond the photos: no photo gives a count of 1 and one picked
		// photo gives 2.
		album(a, R.id.gridView, 70, picked("bill"));
		assertEquals(2, grid.getAdapter().getCount());
		// Left and opened again: the form starts without the earlier photo.
		a.finish();
		GridView again = (GridView) open(main, "evidence_log", ship).findViewById(R.id.gridView);
		waitFor(() -> again.getAdapter() != null);
		assertEquals(1, again.getAdapter().getCount());

		// A type the server has no fields for leaves the table with no rows.
		Activity none = open(main, "no_such_type", ship);
		toast("暂无数据..");
		assertEquals(0, ((TableLayout) none.findViewById(R.id.tableLayout)).getChildCount());
	}

	/**
	 * findViewsWithText searches the whole subtree of the view and collects every view whose text
	 * contains the given text.
	 */
	private static boolean hasText(android.view.View v, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		v.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
