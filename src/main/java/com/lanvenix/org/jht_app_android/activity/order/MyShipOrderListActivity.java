/*
 * Shows the user's orders, each with its ship waybills, in a pull-to-refresh list that pages
 * through "user_waybill_list" using the server's next_id cursor. init sets up the list and a
 * broadcast receiver. initListView fetches a page and then either replaces the list, appends to
 * it, or, when orderId is set, swaps just that order's row. notifyListView builds the adapter on
 * the first redraw and refreshes it after that. The adapter reports taps on a waybill through
 * OnClickItemInterface with an action code. This activity then opens log screens, an image picker
 * or a delete dialog, and onActivityResult reloads the list when those screens return. orderList
 * is the same list object the adapter reads, and the static MyShipOrderListFlwAdapter.ship_id
 * remembers which waybill is expanded across rebuilds.
 */
package com.lanvenix.org.jht_app_android.activity.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.MyMenuActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddLogActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddStatusLogActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.ImgTextView;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.my_ship_order_list_layout)
public class MyShipOrderListActivity extends BaseActivity {
	/**
	 * Broadcast action handled in init. If the sender adds "yundanId" and "weight" extras, that
	 * waybill's load weight is patched; otherwise the list is only redrawn.
	 */
	public static final String EVENT_NAME_REF = "MyShipOrderListActivity_refTable";
	@ViewById
	PullToRefreshListView orderlist_view;
	MyShipOrderListFlwAdapter orderListAdapter;
	/**
	 * Rows of the list, one map per order. The code here expects each map's "ship_list" entry to
	 * hold a JSONArray of waybills.
	 */
	List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> bidList = new ArrayList<Map<String, Object>>();
	/**
	 * The adapter sets this when an order with no waybills is tapped. If it is still non-blank
	 * when a request is built, it is sent as order_id and the matching row is replaced in place.
	 */
	public String orderId = "";
	/**
	 * Paging cursor. "0" asks for the first page, and every successful reply overwrites it with
	 * the server's next_id.
	 */
	String next_id = "0";
	@ViewById
	ImgTextView imgTxtBr, imgTxtBl;

	@ViewById
	GridView gridView;
	PopupWindowsImg popupWindowsImg;

	/**
	 * 判断是货主
	 */
	boolean booHuo = true;
	boolean addOrder = false;
	/**
	 * Id of the most recently tapped waybill. The image flows in onActivityResult reuse it after
	 * the picker returns.
	 */
	String wabId = "";
	/**
	 * Action code of the last tap. It is forwarded to ShipAddLogActivity once images have been
	 * chosen.
	 */
	int wabType = 0;

	@AfterViews
	void init() {
		initMainImg();
		orderlist_view.setMode(PullToRefreshBase.Mode.BOTH);

		View emptyView = findViewById(R.id.empty_id);
		orderlist_view.setEmptyView(emptyView);

		// Clears the remembered selection before the first load, so no waybill opens expanded.
		MyShipOrderListFlwAdapter.ship_id = "";
		initListView(false);

		// 下拉刷新,上拉加载更多
		orderlist_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing orderId here means neither pull direction sends order_id.
				orderId = "";
				// Pulling the header down reloads from the first page and drops the expanded
				// waybill; pulling the footer up appends the next page.
				if (refreshView.isHeaderShown()) {
					MyShipOrderListFlwAdapter.ship_id = "";
					// 刷新
					initListView(false);
				} else {
					Log.i("tex", "上拉加载更多... ");
					initListView(true);
				}
			}
		});
		registerBroadcast(EVENT_NAME_REF, new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String yundanId = intent.getStringExtra("yundanId");
				String weight = intent.getStringExtra("weight");
				if (yundanId != null && weight != null) {
					updateListDate(yundanId, weight);
				}

				// Redraws even when the extras are missing, so a bare broadcast just refreshes the
				// view.
				notifyListView();

			}
		});
	}

	/**
	 * 修改list中对应运单的实装重量
	 */
	public void updateListDate(String yundanId, String weight) {
		// Walks every waybill of every order and stores the weight with "吨" appended; for example,
		// "12.5" becomes "12.5吨". A JSONException ends the walk silently and keeps the updates
		// already made. The caller redraws afterwards.
		try {
			for (int i = 0; i < orderList.size(); i++) {
				{// 开始循环order中的ship_list
					JSONArray jsonArray = (JSONArray) orderList.get(i).get(
							"ship_list");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						String id = jsonObject.getString("id");
						if (id.equals(yundanId)) {
							jsonObject.put("load_weight", weight + "吨");
						}
					}
				}

			}
		} catch (JSONException e) {
		}

	}

	/**
	 * 运单,删除
	 */
	private void deleteWayBill(final String wabId) {
		// The reason is typed into a plain EditText. The dialog closes on either button, so a
		// blank reason only shows a hint, and the user must start the delete again.
		final EditText editText = new EditText(MyShipOrderListActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(MyShipOrderListActivity.this);
		builder.setTitle("删除运单原因");
		builder.setView(editText);
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Trimming first means a reason of only spaces counts as empty.
				if (editText.getText().toString().trim().length() == 0) {
					new BaseDialog().DialogMessage(MyShipOrderListActivity.this,
							"提示", "请输入删除原因!");
				} else {
					deletUpWaybill(wabId, ParamUtils.getViewText(editText));
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.create().show();
	}

	/**
	 * 删除运单(我的运单列表删除)
	 * 
	 * @param wabId
	 * @param editText 删除原因
	 */
	private void deletUpWaybill(String wabId, String editText) {
		// Sends the waybill id and the reason to "cancel_waybill". On ErrorCode 0 the list reloads
		// from the first page; otherwise the server's message is shown as a toast.
		Map<String, String> map = new HashMap<String, String>();
		map.put("waybill_id", wabId);
		map.put("content", editText);

		ParamUtils.restPost(MyShipOrderListActivity.this, "cancel_waybill",
				map, new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							int ErrorCode = response.getInt("ErrorCode");
							String message = response.getString("message");
							if (ErrorCode == 0) {
								LogUtils.wtf("shuaxin", "_删除");
								initListView(false);
							} else {
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "数据解析错误..",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onRequestError(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(getApplicationContext(),
								"删除运单时网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
					}

				});

	}

	/**
	 * b=false resets: orderId and the cursor are cleared, and the first page replaces orderList.
	 * b=true appends the page after next_id. For example, the first call sends next_id "0"; if the
	 * reply carries "20", a pull-up then sends "20".
	 */
	public void initListView(final boolean b) {
		RestService restService = new RestServiceImpl();
		Map<String, String> params = new HashMap<String, String>();
		if (!b) {
			orderId = "";
			next_id = "0";
		}
		if (!StringUtils.isBlank(orderId))
			params.put("order_id", orderId);
		params.put("next_id", next_id);
		// When a single order is targeted, next_id is forced back to "0" so the server searches
		// from the start.
		if (!StringUtils.isBlank(orderId))
			params.put("next_id", "0");
		restService.get(MyShipOrderListActivity.this, "user_waybill_list",
				params, new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {

						if (statusCode == 200) {
							try {
								response.getString("message");
								int ErrorCode = response.getInt("ErrorCode");
								// The cursor is stored before ErrorCode is checked, so even a
								// failed reply moves it.
								next_id = response.getString("next_id");// 下拉刷新
																		// 需要的东西.
								if (ErrorCode == 0) {
									// 清空数据,重新请求
									if (!b) {
										// The list is cleared only after a reply arrives, so old
										// rows stay visible if the request fails.
										orderList.clear();
									}
									// Any non-array order_list leads to the no-data toast. On a
									// reset the list is already empty, so the empty view shows. If
									// the key is missing, the JSONException is caught below.
									if (response.get("order_list") instanceof JSONArray) {
										JSONArray jsonArray = response
												.getJSONArray("order_list");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray
													.getJSONObject(i);
											// Writes format_id back as its string form, so the
											// adapter's text binding gets a String even when the
											// server sends a number.
											jsonObject
													.put("format_id",
															jsonObject
																	.getString("format_id"));

											// Only a returned order whose id equals orderId
											// replaces its row; every other returned order is
											// appended.
											if (!StringUtils.isBlank(orderId)
													&& orderId
															.equals(jsonObject
																	.getString("order_id")))// 当前传递过来的orderid不为空,并且前后orderid相等的时候.执行下面代码
												setListByOrderId(orderList,
														jsonObject);
											else
												orderList
														.add(JsonUtils
																.jsonToMap(jsonObject));
										}
									} else {
										GetToasst.noData(MyShipOrderListActivity.this);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs even after a parse error, so the list redraws and the
								// spinner stops. The first time through, this creates the adapter.
								notifyListView();
								orderlist_view.onRefreshComplete();
							}
						}
					}

					@Override
					public void onRequestError(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						// On a network failure orderList is left unchanged.
						Toast.makeText(MyShipOrderListActivity.this,
								"加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
						orderlist_view.onRefreshComplete();
					}
				});
	}

	/**
	 * 在下拉刷新中 只刷新自己点的那个orderId的数据
	 * 
	 * @param listmap
	 * @param jsonObject
	 */
	void setListByOrderId(List<Map<String, Object>> listmap,
			JSONObject jsonObject) throws JSONException {
		// Replaces the first row with the same order_id and stops there. If no row matches, the
		// returned order is not added at all.
		for (int i = 0; i < listmap.size(); i++) {
			if (ParamUtils.jsonToString(listmap.get(i), "order_id").equals(
					jsonObject.getString("order_id"))) {
				listmap.set(i, JsonUtils.jsonToMap(jsonObject));
				break;
			}
		}
	}

	public void initAdapter() {
		// SimpleAdapter binds format_id, load_port and unload_port to the row's three text views.
		// The adapter also receives orderList itself, not a copy.
		orderListAdapter = new MyShipOrderListFlwAdapter(
				MyShipOrderListActivity.this,
				orderList,
				R.layout.my_ship_order_list_item_layout,
				new String[] { "format_id", "load_port", "unload_port" },
				new int[] { R.id.txtShipid, R.id.qsGang, R.id.mdGang },
				MyShipOrderListActivity.this, booHuo,
				new OnClickItemInterface() {

					// order_index is the row in orderList, position is the index inside that
					// order's ship_list, and which is the action code.
					@Override
					public void onClick(View item, View widget, int order_index,
							int position, int which) throws JSONException {
						/**
						 * order_index 点选的order位置 position 点选的是哪个ship which
						 * 点选的什么功能
						 */
						Map<String, Object> map = new HashMap<String, Object>();
						JSONArray ship_list = (JSONArray) orderList.get(
								order_index).get("ship_list");
						// If the order has no waybills, wabId and the selection keep the values
						// from an earlier tap.
						if (ship_list != null && ship_list.length() != 0) {
							map.put("id", ship_list.getJSONObject(position)
									.get("id").toString());
							wabId = map.get("id").toString();
							// position is the ship within the order, not a list row; the row is the
							// order's, after the list's header rows.
							orderlist_view.getRefreshableView().setSelection(order_index
									+ orderlist_view.getRefreshableView().getHeaderViewsCount());
							// Stored in the static field so the adapter reopens this waybill's
							// panel when the rows are rebuilt.
							MyShipOrderListFlwAdapter.ship_id = map.get("id")
									.toString();
						}
						wabType = which;
						// Codes 0, 2 and 3 open log screens with request codes 10, 30 or 40, which
						// onActivityResult handles. Case 10 here is an action code, not that
						// request code.
						switch (which) {
						case 0:
							ShipAddLogActivity.toIntent(
									MyShipOrderListActivity.this, wabId, which,10);
							break;
						case R.id.trash:
							deleteWayBill(wabId);
							break;
						case 10: // 日志详情
							ShipLogDetailActivity.toIntent(
									MyShipOrderListActivity.this,
									ParamUtils.getViewTag(item));
							break;
						case 1: // 选择图片
							// Kept in a field because request code 0 in onActivityResult reads the
							// captured image from it.
							popupWindowsImg = new PopupWindowsImg(
									MyShipOrderListActivity.this, gridView, 8,
									"1");
							break;
						case 2:
							// A view tagged "order" opens the order goods log with request 40; any
							// other view opens the status log with request 30.
							if (item.getTag() != null
									&& item.getTag() instanceof String
									&& ((String) item.getTag()).equals("order")) {
								ShipAddLogActivity.toIntent(
										MyShipOrderListActivity.this, wabId,
										"order_goods_log", which, 40);
							} else {
								ShipAddStatusLogActivity.toIntent(
										MyShipOrderListActivity.this, wabId,
										which,30);
							}
							break;
						case 3:
							ShipAddLogActivity.toIntent(
									MyShipOrderListActivity.this, wabId, which,40);
							break;
						}

					}
				});
		orderlist_view.setAdapter(orderListAdapter);
	}

	/**
	 * The adapter is created lazily, so it exists only after the first response or broadcast.
	 */
	private void notifyListView() {
		if (orderListAdapter != null)
			orderListAdapter.notifyDataSetChanged();
		else
			initAdapter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 0 with RESULT_OK (-1) means an image was captured and is forwarded in a one-item list.
		// 30 reloads whatever the result. 100 with result 70 forwards the chosen images. 10 and 20
		// fall through to 40 and reload only on RESULT_OK.
		switch (requestCode) {
		/**
		 * 发起图片采集
		 */
		case 0:
			if (resultCode == -1) {
				List<ImageItem> mDataList;
				mDataList = new ArrayList<ImageItem>();
				mDataList.add(ImageUtils
						.toPathByImageItem(this, popupWindowsImg));
				ShipAddLogActivity.toIntent(MyShipOrderListActivity.this,
						wabId, wabType, mDataList, 20);
			}
			break;
		case 30:
			initListView(false);
			break;
		/**
		 * 勾选的图片
		 */
		case 100: // 当前是页面回调返回的结果.
			// 70 is the result code that the image-selection screen returns together with
			// "image_list".
			if (resultCode == 70) {
				List<ImageItem> incomingDataListYYZ = (List<ImageItem>) data
						.getExtras().get("image_list");
				if (incomingDataListYYZ != null) {
					ShipAddLogActivity.toIntent(MyShipOrderListActivity.this,
							wabId, wabType, incomingDataListYYZ, 20);
				}
			}
			break;
		default:
			break;
		case 10:
		case 20:

		case 40: // 当前是页面回调返回的结果.
			if (resultCode == RESULT_OK) {
				initListView(false);
			}
			break;
		}
	}

	public void initMainImg() {
		// Labels the bottom bar: the left tab with light-gray text, the right tab with the default
		// colour.
		imgTxtBl.setImgText(R.drawable.ic_main_left_h, "船舶动态", 15, getResources()
				.getColor(R.color.light_gray));
		imgTxtBr.setImgText(R.drawable.ic_main_br, "我的", 15);
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@Click({ R.id.imgTxtBl, R.id.imgViewBc, R.id.imgTxtBr })
	public void setOnclick(View view) {

		// The left tab starts a new instance of this same activity; the other two open the main
		// screen and the menu.
		switch (view.getId()) {
		case R.id.imgTxtBl:
			Intent orderList = new Intent(getApplicationContext(),
					MyShipOrderListActivity_.class);
			startActivity(orderList);
			break;
		// 首页
		case R.id.imgViewBc:
			Intent intent = new Intent(getApplicationContext(),
					MainJhtActivity_.class);
			startActivity(intent);
			break;

		case R.id.imgTxtBr:
			Intent my = new Intent(getApplicationContext(),
					MyMenuActivity_.class);
			startActivity(my);
			break;

		}
	}

	/**
	 * The adapter calls this for every tap on a waybill. An implementation may throw JSONException
	 * while reading the waybill data.
	 */
	public static interface OnClickItemInterface {
		public void onClick(View item, View widget, int order_index,
				int position, int which) throws JSONException;
	}
}
