/*
 * Fills the goods release form, saves the offer as a draft from the contact screen, then opens the
 * draft again, edits it and publishes it. refused, date, pick and port stand in for the user on
 * the form's fields. date types text because the picker can't be shown, pick chooses from
 * dictionary dialogs, and port makes a round trip to the port screen and hands its result back.
 * The test then reads the stored goods record to check how the form's values were converted and
 * stored. Publishing the edited draft changes that same record rather than adding one.
 */
package com.lanvenix.org.jht_app_android.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsContactActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodsListActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Publish a goods offer, save it as a draft, edit the draft and publish it. */
public class ReleaseGoodsTest extends GoodsBase {

	/** Taps the publish button and reads the message the form answers with. */
	static String refused(Activity a, int id) {
		click(a, id);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sets a date days from today as the field's date picker does ("yyyy-M-d"). The picker itself
	 * can't be opened here: with the app's theme (Theme.Light) it is the spinner DatePicker whose
	 * legacy CalendarView throws on setMinDate(now), since today's midnight precedes now.
	 */
	static void date(Activity a, int id, int days) {
		// Calendar.MONTH counts from 0, hence the +1, and no field is zero padded, so the 1st of
		// January is typed as 1-1.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		type(a, id, c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
	}

	/** Picks an entry of a dictionary (goods type, ship type) in its list dialog. */
	static void pick(Activity a, int id, String name) {
		click(a, id);
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// The row is found by its name; position and id passed to the click are both that index.
		int pos = row(l.getAdapter(), "name", name);
		l.performItemClick(null, pos, pos);
	}

	/** Picks a port in the port screen, which answers the release form. */
	static void port(Activity a, int id, String name) throws Exception {
		click(a, id);
		// The request intent is taken before next(a) so the port screen's result can be delivered
		// against it.
		Intent request = startedIntent(a);
		final Activity harbor = next(a);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for more than 3 entries, the sign that the port catalogue has loaded into
				// the list.
				return list(harbor, R.id.harbor_list_view).getAdapter().getCount() > 3;
			}
		});
		ListView l = list(harbor, R.id.harbor_list_view);
		int pos = row(l.getAdapter(), "name", name);
		l.performItemClick(null, pos, pos);
		returnResult(harbor, a, request);
	}

	@Test
	public void publishSaveADraftThenEditAndPublishIt() throws Exception {
		String me = uid("13974660301");
		// The user is made a verified owner before opening the form.
		realName(me);
		MainJhtActivity_ main = loginFromHome("13974660301", "secret1");
		click(main, R.id.imgViewBc);
		click(main, R.id.mainFh);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return startedIntent(main) != null;
			}
		});
		final Activity form = next(main);
		assertTrue(form instanceof ReleaseGoodsActivity_);

		// Each required field is refused empty, in the order the form checks them.
		assertEquals("货物装载日期不能为空", refused(form, R.id.operation));
		// Worked example: the load date is 12 days out. A deadline 14 days out is later than that
		// and refused, while 6 days out is accepted.
		date(form, R.id.goods_load_date, 12);
		assertEquals("装载日期上下浮动天数不能为空", refused(form, R.id.operation));
		type(form, R.id.load_date_float, "2");
		assertEquals("货物重量不能为空", refused(form, R.id.operation));
		// 499 tons is under the 500 ton minimum.
		type(form, R.id.goodsWeight, "499");
		assertEquals("货物重量不能少于500吨", refused(form, R.id.operation));
		type(form, R.id.goodsWeight, "1500");
		assertEquals("货物类型不能为空", refused(form, R.id.operation));
		pick(form, R.id.goodsType, "钢铁");
		assertEquals("截止日期不能为空", refused(form, R.id.operation));
		date(form, R.id.goodsValidityPeriod, 14);
		assertEquals("截止日期不能大于受载日期", refused(form, R.id.operation));
		date(form, R.id.goodsValidityPeriod, 6);
		assertEquals("请添加货物图片", refused(form, R.id.operation));
		pickFromAlbum(form, (GridView) form.findViewById(R.id.gridview), picked("goods1"), picked("goods2"));
		assertEquals("装载港不能为空", refused(form, R.id.operation));
		port(form, R.id.goodsStartPort, "南京");
		assertEquals("卸载港不能为空", refused(form, R.id.operation));
		port(form, R.id.goodsEndtPort, "武汉");
		// txtXx is the lower bound and txtSx the upper. An upper bound of 100 below the lower
		// bound of 120 is refused, and 160.5 is accepted.
		type(form, R.id.txtXx, "120");
		type(form, R.id.txtSx, "100");
		assertEquals("招标上限不能低于招标下限", refused(form, R.id.operation));
		type(form, R.id.txtSx, "160.5");
		pick(form, R.id.goodsRequirement, "散货船");
		type(form, R.id.goodsInfo, "螺纹钢");
		click(form, R.id.operation);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return startedIntent(form) != null;
			}
		});
		final Activity contact = next(form);
		assertTrue(contact instanceof ReleaseGoodsContactActivity_);
		waitFor(shows(contact, R.id.goodsPhone, "13974660301"));
		// The contact screen comes filled with the user's phone, so each field is cleared to check
		// its refusal.
		type(contact, R.id.goodsContact, "");
		assertEquals("联系人不能为空", refused(contact, R.id.zancun));
		type(contact, R.id.goodsContact, "李经理");
		type(contact, R.id.goodsPhone, "");
		assertEquals("手机号码为空", refused(contact, R.id.zancun));
		type(contact, R.id.goodsPhone, "1397466");
		assertEquals("手机号码不合法", refused(contact, R.id.zancun));
		type(contact, R.id.goodsPhone, "13974660301");

		// Saved as a draft: my list of drafts opens.
		click(contact, R.id.zancun);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return startedIntent(contact) != null;
			}
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> mine = server().store.find("goods", "userid", me);
		assertEquals(1, mine.size());
		final JSONObject g = mine.get(0);
		// Status "5" marks a draft.
		assertEquals("5", g.getString("status"));
		assertEquals("1500", g.getString("goods_hwzl"));
		// Worked example: 120 and 160.5 yuan are stored as "12000" and "16050" fen.
		assertEquals("12000", g.getString("goods_min_price"));
		assertEquals("16050", g.getString("goods_max_price"));
		// The chosen ports, goods type and ship type are stored as codes, not as the names picked.
		assertEquals("1", g.getString("goods_zzgk"));
		assertEquals("2", g.getString("goods_xzgk"));
		assertEquals("10", g.getString("goods_hwlx"));
		assertEquals("20", g.getString("goods_cxyq"));
		assertEquals(day(12), g.getString("goods_load_date"));
		assertEquals(day(6), g.getString("goods_validtime"));
		assertEquals(2, g.getString("goods_img_list").split("\\|").length);
		assertEquals("李经理", g.getString("name"));
		// The drafts list is opened with type "5", the draft status.
		assertEquals("5", startedIntent(contact).getStringExtra("type"));
		final Activity drafts = next(contact);
		assertTrue(drafts instanceof MyGoodsListActivity_);

		// The draft, opened from my list, edited and published.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(drafts, R.id.list_view).getAdapter(), "id", g.getString("id")) >= 0;
			}
		});
		ListView l = list(drafts, R.id.list_view);
		l.getAdapter().getView(row(l.getAdapter(), "id", g.getString("id")), null, l).findViewById(R.id.btnGodSel)
				.performClick();
		final Activity edit = next(drafts);
		assertTrue(edit instanceof ReleaseGoodsActivity_);
		// Waiting on the weight shows the draft's fields have been loaded into the form before the
		// others are read.
		waitFor(shows(edit, R.id.goodsWeight, "1500"));
		assertEquals("南京", text(edit, R.id.goodsStartPort));
		assertEquals("120", text(edit, R.id.txtXx));
		assertEquals("160.5", text(edit, R.id.txtSx));
		type(edit, R.id.goodsWeight, "1800");
		click(edit, R.id.operation);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return startedIntent(edit) != null;
			}
		});
		final Activity contact2 = next(edit);
		waitFor(shows(contact2, R.id.goodsContact, "李经理"));
		click(contact2, R.id.fabu_bottm);
		// Polls the same object the store returned, so this only works if the store changes it in
		// place.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(g.getString("status"));
			}
		});
		assertEquals("1800", g.getString("goods_hwzl"));
		assertEquals(2, g.getString("goods_img_list").split("\\|").length);
		// Publishing the edited draft changed the existing record: the user still has exactly one
		// goods record.
		assertEquals(1, server().store.find("goods", "userid", me).size());
	}
}
