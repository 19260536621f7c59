/*
 * Shows a paged list of information items of one type, with pull-down to reload and pull-up to
 * load more. init reads the type and title extras, enables both pull directions and loads the
 * first page. The callback stores the server's next_id as a cursor, appends the records to list
 * and rebuilds the adapter. After the rebuild, the view scrolls back to the saved index. Tapping a
 * row opens ZiXunInfoActivity with that row's id.
 */
package com.lanvenix.org.jht_app_android.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.ZiXunAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统资讯
 * 
 */

@EActivity(R.layout.activity_zi_xun)
public class ZiXunActivity extends BaseActivity {
	@ViewById
	PullToRefreshListView listView;
	@ViewById
	TitleView titleMenu;
	ZiXunAdapter ziXunAdapter;
	String type = "";
	String title = "";
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public static void toIntent(Activity activity, String types,String title) {
		Intent intent = new Intent(activity, ZiXunActivity_.class);
		intent.putExtra("title", title);
		intent.putExtra("type", types);
		activity.startActivity(intent);
	}

	@AfterViews
	void init() {
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		titleMenu.setTitletxt(title);
		// Mode.BOTH lets the user pull from the top (header) and from the bottom (footer);
		// onRefresh tells them apart with isHeaderShown.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initListView(false);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					list.clear();
					if (ziXunAdapter != null) {
						ziXunAdapter.notifyDataSetChanged();
					}
					// A pull-down clears the rows and resets the scroll target and the cursor, so
					// the reload starts again from the first page.
					index = 0;
					nextid = "0";
					initListView(false);
				} else {
					LogUtils.i("tex", "上拉加载更多... ");
					// Saves the first visible row so initListAdapter can return there after it
					// replaces the adapter, rather than jumping to the top.
					index = listView.getRefreshableView().getFirstVisiblePosition();
					initListView(true);
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(getApplicationContext(), ZiXunInfoActivity_.class);
				// The clicked position runs one ahead of the list index, so position 1 reads
				// list.get(0).
				intent.putExtra("zixunid", list.get(position-1).get("id").toString());
				intent.putExtra("title", getIntent().getStringExtra("title")+"详情");
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Paging cursor, taken from the last response's next_id and sent back on the next pull-up.
	 */
	String nextid;
	int index;
	/**
	 * true appends the page after nextid; false requests page "0".
	 */
	public void initListView(Boolean b) {
		RestService restService = new RestServiceImpl();
		Map<String, String> map = new HashMap<String, String>();
		map.put("types", type);
		// A pull-up sends the cursor, so it appends the next page, not the first one again.
		map.put("next_id", b ? nextid : "0");
		restService.get(null, "box", map, new RequestCallBackController() {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only status 200 is handled; for any other status this callback does nothing, and
				// the refresh indicator is not stopped here.
				if (statusCode == 200) {
					try {
						String message = response.getString("message");
						int errorCode = response.getInt("ErrorCode");
						// Read before ErrorCode is checked, so the cursor advances even on a
						// server error. A missing next_id throws before any row is added.
						nextid = response.getString("next_id");
						if (errorCode == 0) {
							// Any value under lists that is not a JSON array shows the no-data
							// toast and appends nothing.
							if(response.get("lists") instanceof JSONArray){
								JSONArray jsonArray = response.getJSONArray("lists");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									Map<String, Object> map1 = JsonUtils.jsonToMap(jsonObject);
									list.add(map1);
								}
							}else{
								GetToasst.noData(ZiXunActivity.this);
							}
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs even after a JSONException, so the adapter is rebuilt and the pull
						// indicator is released on every 200 reply.
						initListAdapter();
						listView.onRefreshComplete();
					}

				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			}

		});
		
		

	}

	/**
	 * 资讯列表数据
	 */
	public void initListAdapter() {
		
		// Map keys and view ids pair by position: title goes to cotents, source to source, and
		// createtime to createtime.
		ziXunAdapter = new ZiXunAdapter(this, list, R.layout.act_def_zixun, new String[] { "title", "source", "createtime" },
				new int[] { R.id.cotents, R.id.source, R.id.createtime });
		// listview添加适配器
		listView.setAdapter(ziXunAdapter);
		listView.onRefreshComplete();
		ziXunAdapter.notifyDataSetChanged();
		// index is 0 after a pull-down and the saved first visible row after a pull-up.
		listView.getRefreshableView().setSelection(index);
	}

}
