/*
 * Shows weather records for ports in a list, for a route given at launch or for one port the user
 * picks. init reads the optional startId and endId extras and passes them to initListView.
 * initListView chooses the endpoint and fills mDataList from the response. loadListView then
 * rebuilds the adapter. Picking a port returns through onActivityResult with request code 10 and
 * reloads the list for that single id.
 */
package com.lanvenix.org.jht_app_android.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.HarborActivity;
import com.lanvenix.org.jht_app_android.adapter.TianQAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/** 显示港口天气信息 */
@EActivity(R.layout.activity_main_tianq)
public class MainTianqActivity extends BaseActivity {

	@ViewById
	ListView listView;
	@ViewById
	EditText txtEdit;
	@ViewById
	Button btn_changyong;
	TianQAdapter tianQAdapter;
	/**
	 * Rows shown by the adapter, one map per weather record. The success callback refills it and
	 * loadListView wraps it in a new adapter.
	 */
	List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	public static void toIntent(Activity activity) {
		Intent intent = new Intent(activity, MainTianqActivity_.class);
		activity.startActivity(intent);
	}

	/**
	 * Takes a Context, not an Activity, so FLAG_ACTIVITY_NEW_TASK is set, which Android needs to
	 * start an activity from outside an activity context.
	 */
	public static void toTaskIntent(Context activity, String startid, String endid) {
		Intent intent = new Intent(activity, MainTianqActivity_.class);
		intent.putExtra("startId", startid);
		intent.putExtra("endId", endid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	@AfterViews
	void init() {
		String startId = getIntent().getStringExtra("startId");
		String endId = getIntent().getStringExtra("endId");
		String seId = "";
		// Both ids must be non-blank to send a route; with only one or neither, seId stays empty
		// and the full list is requested.
		if (!StringUtils.isBlank(startId) && !StringUtils.isBlank(endId)) {
			seId = startId + "," + endId;
		}
		initListView(seId,true);
	}

	void initListView(String arg,final boolean one) {
		String url = "port_weather_list";
		Map<String, String> map = new HashMap<String, String>();
		// The endpoint comes from the argument. A blank argument asks port_weather_list with no
		// port_id. "12,34" holds a comma and stays on port_weather_list with port_id. "12" has no
		// comma and switches to port_weather.
		if(!StringUtils.isBlank(arg)){
			map.put("port_id",arg);
			if(arg.indexOf(",")==-1){
				url="port_weather";
			}
		}
		final String finalUrl = url;
		ParamUtils.restPost(this, finalUrl, map, new RequestCallBackController() {

			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String message = response.getString("message");
					int errorCode = response.getInt("ErrorCode");
					if (errorCode == 0) {
						// The list is cleared only when ErrorCode is 0, so a non-zero code leaves
						// the previous rows on screen. If parsing fails partway through
						// weather_list, the rows added before the failure remain.
						mDataList.clear();
						// The list endpoint returns its records under the weather_list array. The
						// single-port endpoint's whole response is treated as one record.
						if(finalUrl.equals("port_weather_list")){
							JSONArray jsonArray = response.getJSONArray("weather_list");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								Map<String,Object> map1=JsonUtils.jsonToMap(jsonObject);
								mDataList.add(map1);
							}
						}else{
							Map<String,Object> map1=JsonUtils.jsonToMap(response);
							mDataList.add(map1);
						}
					} else {
						Toast.makeText(MainTianqActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MainTianqActivity.this, "解析天气信息时发生错误", Toast.LENGTH_SHORT).show();
				}finally{
					// Runs after success, a non-zero ErrorCode and a parse failure alike, so the
					// list is rebuilt for every successful HTTP reply. onRequestError does not
					// rebuild it.
					loadListView();
				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(MainTianqActivity.this, "获取天气时网络错误,请稍候...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 数据刷新 */
	private void notifyListView() {
		tianQAdapter.notifyDataSetChanged();
	}

	/** 数据加载 */
	private void loadListView() {
		tianQAdapter = new TianQAdapter(MainTianqActivity.this, mDataList, R.layout.activity_tianq_item,
				new OnClickInterface() {

					@Override
					public void onClick(View item, View widget, int position, int which) {

					}
				});
		listView.setAdapter(tianQAdapter);
	}

	@Click({ R.id.txtEdit, R.id.btn_changyong })
	void click(View view) {
		switch (view.getId()) {
		case R.id.txtEdit:// 选择港口
			// Request code 10 must match the case in onActivityResult that reads the picked port.
			HarborActivity.toInent(MainTianqActivity.this, 10);
			break;
		case R.id.btn_changyong:// 清空并重新加载
			// Acts only when the field holds non-whitespace text. It then empties the field and
			// reruns init, which reads the launch extras again and restores the initial query.
			if (txtEdit.getText().toString().trim().length() > 0) {
				txtEdit.setText("");
				init();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Focusing the field also opens the port picker, the same as clicking it.
	 */
	@FocusChange({ R.id.txtEdit })
	void focus(View view) {
		switch (view.getId()) {
		case R.id.txtEdit:// 选择港口
			HarborActivity.toInent(MainTianqActivity.this, 10);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard for the window holding v, but only when the input method reports
	 * itself active.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	public static void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// -1 is Activity.RESULT_OK. The picked port's name is shown in the field, and its id
			// is kept as the view's tag. The id is passed as a single value, so without a comma it
			// takes the port_weather path.
			if (resultCode == -1) {
				String id = data.getStringExtra("uid");
				String name = data.getStringExtra("name");
				txtEdit.setText(name);
				txtEdit.setTag(id);
				initListView(id,false);
			}
			break;
		default:
			break;
		}
	}

}
