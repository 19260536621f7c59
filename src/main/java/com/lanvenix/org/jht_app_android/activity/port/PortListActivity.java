/*
 * Lets the user pick a port and add it to their saved ports. init loads the ports from the local
 * database into list through data(), which also creates or refreshes the list adapter and the
 * autocomplete search adapter. A pull from the top runs LoginUtils.getHarbor and then data()
 * again. The SideBar scrolls to the row matching a touched letter or label, and search filters
 * list by name. Tapping a port calls isHave, which fetches my_port; when the id is not there yet,
 * savePort posts append_my_port, and success sets ResultCode.PORT as the result and closes the
 * screen.
 */
package com.lanvenix.org.jht_app_android.activity.port;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsara.bean.DataSource;
import com.welsara.dao.DataSourceDao;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.PortListAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetStaticBianLiang;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.ResultCode;
import com.lanvenix.org.jht_app_android.view.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_portlistsel_list)
public class PortListActivity extends BaseActivity {
	@ViewById
	PullToRefreshListView harbor_list_view;
	@ViewById
	TextView dialog;
	@ViewById
	SideBar sidrbar;
	@ViewById
	FloatingActionButton harbor_fab;
	@ViewById
	AutoCompleteTextView harSearch;
	@ViewById
	Button btn_search;
	PortListAdapter portListAdapter;
	public static Map<String, Object> sortMap = new HashMap<String, Object>();
	int conut = 1;
	/**
	 * Rows shown by both adapters and read by the click listeners. initData and serachView clear
	 * and refill this same object, and after its first run initAdapter only notifies, so the field
	 * must not be reassigned.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
	DBHelper dbHelper = null;
	@AfterViews
	void init() {
		harbor_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		harbor_list_view
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Only a pull on the header starts a refresh, matching the PULL_FROM_START
						// mode.
						if (refreshView.isHeaderShown()) {
							LoginUtils.getHarbor(new LoginUtils.LoginCallBack() {
								@Override
								public void callBack() {
									// data() runs inside the callback, after getHarbor finishes,
									// and the header closes only after the list is rebuilt.
									data();
									harbor_list_view.onRefreshComplete();
								}
							});
						}
					}
				});
		// Must be set before data() below, since initData reads from it.
		dbHelper = DBHelper.getInstance(PortListActivity.this);
		harbor_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				portListAdapter.notifyDataSetChanged();
				// Row 0 of the inner ListView is the pull-to-refresh header, so row 1 is the first
				// port.
				harbor_list_view.getRefreshableView().setSelection(1);
			}
		});
		harbor_fab.attachToListView(harbor_list_view.getRefreshableView());
		data();
		sidrbar.setTextView(dialog);
		sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = -1;
				// Labels longer than one character are matched against each row's "type" field;
				// the loop keeps the last match.
				if (s.length() > 1) {
					for (int i = 0; i < list.size(); i++) {
						// Port rows have no "type", so they never match "历史"/"常用".
						if (s.equals(list.get(i).get("type"))) {
							position = i + 1;
						}
					}
				} else {
					// Single letters go to the adapter's section lookup; the code treats -1 as no
					// match and then does not scroll.
					position = portListAdapter.getPositionForSection(s.charAt(0));
					// The adapter gives a row index; the list's row 0 is the header.
					if (position != -1) position += 1;
				}
				if (position != -1) {
					harbor_list_view.getRefreshableView().setSelection(position);
				}
			}
		});
		harbor_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes position 0, so tapping the first port gives position 1 and list
				// index 0.
				String uid = list.get(position - 1).get("uid");
				Map<String, String> goodsMap = new HashMap<String, String>();
				// Rows with an empty uid do nothing.
				if (!uid.equals("")) {
					isHave(uid);
				}
			}
		});
	}

	public void isHave(final String uid){
		RestService restService = new RestServiceImpl();
		Map<String, String> mapLogin = new HashMap();
		// The user's saved ports are fetched again on each tap, and only an answer with status 200
		// is acted on.
		restService.get(null, "my_port", mapLogin, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == HttpStatus.SC_OK) {
					try {
						String message = response.getString("message");
						int ErrorCode = response.getInt("ErrorCode");
						if (ErrorCode == 0) {
							if (response.get("port_list") instanceof JSONArray) {
								JSONArray localCmpNum = response.getJSONArray("port_list");
								boolean isOK = false;
								// An empty port_list skips the loop, so isOK stays false and the
								// port is saved.
								if (localCmpNum.length() != 0) {
									for (int i = 0; i < localCmpNum.length(); i++) {
										// The loop does not stop at a match; isOK stays true, so
										// savePort is skipped.
										if(uid.equals(localCmpNum.getJSONObject(i).getString("id"))){
											Toast.makeText(getApplicationContext(),"港口数据已存在",Toast.LENGTH_SHORT).show();
											isOK = true;
										}
									}

								}

								if(!isOK){
									savePort(uid);
								}
							} else {
								// When port_list is not an array, nothing is saved.
								GetToasst.noData(PortListActivity.this);
							}
						} else {
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers,
									   String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void initData() {
		if (list != null)
			list.clear();
		// Ports of the "sport" kind, ordered by their Arg1 property, which also supplies the index
		// letter.
		List<DataSource> sportList = dbHelper.getModekeyList("sport",
				DataSourceDao.Properties.Arg1);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < sportList.size(); i++) {
			map = new HashMap<String, String>();
			map.put("uid", sportList.get(i).getUid());
			map.put("name", sportList.get(i).getName());
			// The index letter is the first character of Arg1; an empty Arg1 makes substring
			// throw.
			map.put("letter", sportList.get(i).getArg1().substring(0, 1));
			// Joins Arg1 and Arg2 with a space; this text fills the second text view of each
			// suggestion row.
			map.put("searchTxt", sportList.get(i).getArg1() + " "
					+ sportList.get(i).getArg2());
			list.add(map);
		}
	}

	/**
	 * initData must run first, because the adapter and the search box both read list.
	 */
	public void data() {
		initData();
		initAdapter();
		initSearchTxt();
	}

	private void initAdapter() {
		if (portListAdapter == null) {
			portListAdapter = new PortListAdapter(PortListActivity.this, list,
					R.layout.activity_definition_portlist_, new String[] { "letter",
					"name" }, new int[] { R.id.catalog, R.id.harbor });
			harbor_list_view.setAdapter(portListAdapter);
		} else {
			portListAdapter.notifyDataSetChanged();
		}
	}

	private void initSearchTxt() {
		// Each data() call sets a new SimpleAdapter and new listeners, all over the same list
		// object.
		SimpleAdapter sa = new SimpleAdapter(PortListActivity.this, list,
				R.layout.pingyin_item, new String[] { "name", "searchTxt" },
				new int[] { R.id.txt_name, R.id.txt_search });
		harSearch.setAdapter(sa);
		harSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.txt_name);
				// The chosen name replaces the typed text, and the cursor moves to its end before
				// the list is filtered.
				harSearch.setText(tv.getText().toString());
				harSearch.setSelection(harSearch.getText().toString().length());
				searchListView();
			}
		});

		harSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search key is consumed; returning false for other actions leaves them
				// to their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					harSearch.clearFocus();
					searchListView();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 *  模糊搜索：按名称过滤港口列表
	 */
	private void serachView() {
		// The text is read before initData reloads every port, so each search starts from the full
		// set; blank text leaves all of them in place.
		String seach = harSearch.getText().toString();
		initData();
		if (!StringUtils.isBlank(seach)) {
			List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
			for (int i = 0; i < list.size(); i++) {
				// Keeps names that contain the trimmed text, case-sensitively; for " ab " the name
				// "xaby" stays and "ba" goes.
				if (list.get(i).get("name").indexOf(seach.trim()) != -1) {
					mlist.add(list.get(i));
				}
			}

			// list is refilled rather than replaced, for the reason given at its declaration.
			list.clear();
			list.addAll(mlist);
		}
		initAdapter();
	}

	private void searchListView(){
		ParamUtils.hideInputMethod(PortListActivity.this);// 隐藏虚拟键盘
		serachView();
	}

	@Click({ R.id.btn_search })
	void click(View view) {
		switch (view.getId()) {
			case R.id.btn_search:
				searchListView();
				break;
		}
	}

	/**
	 * 添加编辑框监听器
	 */
	public void chengedTxt() {
		// Re-filters after every edit, each time reloading all ports from the database first.
		harSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 当编辑框中的文本改变时回调此方法
				serachView();
			}
		});
	}


	public void savePort(String portid){
		RestService restService = new RestServiceImpl();
		Map<String, String> map = new HashMap();
		map.put("port_id", portid);
		// The port's uid is sent as port_id.
		restService.get(null, "append_my_port", map, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == HttpStatus.SC_OK) {
					try {
						String message = response.getString("message");
						int ErrorCode = response.getInt("ErrorCode");
						if (ErrorCode == 0) {
							Toast.makeText(getApplicationContext(), "添加常用港口成功",
									Toast.LENGTH_SHORT).show();
							// The caller receives ResultCode.PORT as the result code once this
							// screen closes.
							setResult(ResultCode.PORT);
							finish();
						} else {
							// On a server error two toasts follow, a fixed failure text and then
							// the server's message, and the screen stays open.
							Toast.makeText(getApplicationContext(), "添加常用港口失败",
									Toast.LENGTH_SHORT).show();
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers,
									   String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}

		}, GetStaticBianLiang.savaText("append_my_port"));
	}
}
