package com.lanvenix.org.jht_app_android.activity.goods;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleAdapter;

import cn.trinea.android.common.view.DropDownListView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货源列表
 */
public class GoodsListActivity extends BaseActivity {

	public static final int MORE_DATA_MAX_COUNT = 3;
	private SimpleAdapter goodsListAdapter;
	private List<String> listItems = null;
	private DropDownListView listView = null;
	/**
	 * The field conut is never changed in this class, so it stays at 1 and every bottom load
	 * starts counting from it.
	 */
	int conut = 1;// 控制变量
	List<Map<String, Object>> goodsList = new ArrayList<>();
	public int moreDataCount = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_goods_list is GoodsListView's, whose list_view is a
		// PullToRefreshListView; this screen's list is a DropDownListView, in its own layout.
		setContentView(R.layout.activity_goods_list_dropdown);
		listView = (DropDownListView) findViewById(R.id.list_view);
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				// A pull-down refresh only redraws the list and stamps the time; it adds no rows.
				new GetDataTask(true).execute();
			}
		});
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reaching the bottom appends ten more rows once the task finishes.
				new GetDataTask(false).execute();
			}
		});
		// 初始数据
		 for (int conut = 1; conut <= 10; conut++) {
			// The loop variable shadows the field conut, so the field stays 1; the initial rows
			// hold goodNum 1 through 10.
			Map<String, Object> map = new HashMap<>();
			map.put("goodNum", conut);
			goodsList.add(map);
		}
		// GoodsListAdapter needs a real offer's id, user and status in every row, and these rows
		// carry only goodNum, so they are shown as they are.
		goodsListAdapter = new SimpleAdapter(this, goodsList, R.layout.activity_definition_goods_item, new String[] { "goodNum" }, new int[] { R.id.goodNum });
		listView.setAdapter(goodsListAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_goods_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in
		// AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * doInBackground only waits, and onPostExecute runs on the UI thread, so goodsList is changed
	 * only there while the adapter reads it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// This one-second sleep simulates a network delay; an interruption just ends the
				// wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// 更新数据
			return goodsList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			if (isDropDown) {
				goodsListAdapter.notifyDataSetChanged();
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
				listView.onDropDownComplete(getString(R.string.update_at) + dateFormat.format(new Date()));
			} else {
				// With conut at 1, this appends goodNum 2 through 11 on every bottom load.
				int end = conut + 10;
				for (int i = conut + 1; i <= end; i++) {
					Map<String, Object> map = new HashMap<>();
					map.put("goodNum", i);
					goodsList.add(map);
				}
				goodsListAdapter.notifyDataSetChanged();
				listView.onBottomComplete();
			}
			super.onPostExecute(result);
		}
	}
}
