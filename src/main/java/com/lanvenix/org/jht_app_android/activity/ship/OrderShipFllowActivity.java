/*
 * Shows the waybills of one order, or of a single waybill, each with its voyage log, in a
 * swipeable list, and sends each row action to a log, status, detail or delete screen. onResume
 * calls initListView, which posts "waybill_list" and, on success, rebuilds bidList and then either
 * builds a new adapter or notifies the existing one. The adapter's click callback stores the
 * clicked waybill in wabId and the action in wabType. onActivityResult reads those fields later,
 * so a row click must come before any image-picker result. Deleting or advancing a waybill posts
 * to the server and reloads the list on success.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyPaiChuan;
import com.lanvenix.org.jht_app_android.adapter.MyShipFlwListSwipeAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_ship_fllow)
public class OrderShipFllowActivity extends BaseActivity {
	/**
	 * One map per waybill. It is cleared and refilled in place, never reassigned, and it is the
	 * list handed to the adapter in loadListView.
	 */
	List<Map<String, Object>> bidList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> stopList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> evidList = new ArrayList<Map<String, Object>>();
	@ViewById
	ListView list_view;
	@ViewById
	LinearLayout ll_bowei;
	@ViewById
	Button zhuangzaibowei; // 装载时 装载泊位
	@ViewById
	Button xiezaibowei; // 卸载时 卸载泊位
	@ViewById
	TextView zhuangzaidunwei; // 装载吨位
	@ViewById
	TextView xiezaidunwei; // 卸载吨位
	@ViewById
	TextView txtShipid; // 订单编号
	@ViewById
	ImageView xiezaiico;
	@ViewById
	ImageView zhuangzaiico;
	@ViewById
	TitleView titleView;

	@ViewById
	GridView gridView; // 相片列表
	PopupWindowsImg popupWindowsImg;// 选择图片
	MyShipFlwListSwipeAdapter swipeAdapter;
	String orderTitle = "";
	/**
	 * Set on each row click and read again in onActivityResult when a picked image comes back.
	 */
	String wabId = "";
	int wabType = 0;

	public static void toIntent(Context context, String id) {
		// OrderShipFllowActivity_ is the AndroidAnnotations subclass; it must be launched so that
		// the layout and the @ViewById fields get injected.
		Intent intent = new Intent(context, OrderShipFllowActivity_.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	/**
	 * Same as toIntent, but with FLAG_ACTIVITY_NEW_TASK, which Android requires when the context
	 * is not an Activity.
	 */
	public static void toTaskIntent(Context context, String id) {
		Intent intent = new Intent(context, OrderShipFllowActivity_.class);
		intent.putExtra("id", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Passes only "waybillId", which initListView uses only while the "id" extra is blank.
	 */
	public static void toIntentByWayId(Context context, String id) {
		Intent intent = new Intent(context, OrderShipFllowActivity_.class);
		intent.putExtra("waybillId", id);
		context.startActivity(intent);
	}

	public static void toTaskIntentByWayId(Context context, String id) {
		Intent intent = new Intent(context, OrderShipFllowActivity_.class);
		intent.putExtra("waybillId", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@AfterViews
	void init() {
		View emptyView = this.findViewById(R.id.empty_id);
		// ListView shows this view whenever the adapter has zero rows.
		list_view.setEmptyView(emptyView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen with boo false, so an existing adapter is reused
		// instead of rebuilt.
		initListView(false);
	}
	public void refresh(){
		onCreate(null);
		// Passing true makes the finally block call loadListView, which builds a fresh adapter.
		initListView(true);
	}

	private void showShipBtn() {
		titleView.setOperationtxt("派船");
		titleView.getOperation().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MyPaiChuan opens only after the ship-owner login check calls back. It reads the
				// "id" extra, which initListView overwrites with the server's order_id, so it
				// still has an order id when the screen was opened by waybill id.
				LoginUtils.isShipLogin(OrderShipFllowActivity.this,
						new LoginUtils.LoginCallBack() {

							@Override
							public void callBack() {
								MyPaiChuan.toIntent(OrderShipFllowActivity.this,
										getIntent().getStringExtra("id"));
							}
						});

			}

		});
	}

	private void initListView(final Boolean boo) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Map<String, String> mapJson = new HashMap<String, String>();
		// Example: after toIntentByWayId, "id" is null, so waybill_id is posted. The success path
		// then stores order_id under "id", so later reloads query by order_id instead.
		String id = getIntent().getStringExtra("id");
		if (StringUtils.isBlank(id)) {
			mapJson.put("waybill_id", getIntent().getStringExtra("waybillId"));
		} else {
			mapJson.put("order_id", id);
		}
		ParamUtils.restPost(OrderShipFllowActivity.this, "waybill_list",
				mapJson, new RequestCallBackController() {
					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {

						try {
							String message = response.getString("message");
							// ErrorCode 0 means success; any other value just toasts the server
							// message and leaves bidList unchanged.
							int error = response.getInt("ErrorCode");
							if (error == 0) {
								orderTitle = response
										.getString("order_format_id");
								if (!StringUtils.isBlank(orderTitle)) {
									txtShipid.setText("订单编号:" + orderTitle);
								}
								getIntent().putExtra("id",
										response.getString("order_id"));
								boolean booSendShip = response
										.getString("send_ship").equals("yes");
								if (booSendShip) {
									showShipBtn();
								}
								// opera is 1 only when send_ship is "yes" and is_operating is 1;
								// otherwise it is 0. The same value is copied into every row map.
								int opera = 0;
								if (booSendShip
										&& response.getInt("is_operating") == 1) {
									opera = 1;
								}
								// Cleared before refilling so that repeated reloads do not
								// duplicate rows.
								bidList.clear();
								JSONArray jsonArray = response
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String status = jsonObject
											.getString("status");
									Map<String, Object> map = new HashMap<String, Object>();
									// The empty map from the line above is discarded; the map from
									// jsonToMap is the one used.
									map = JsonUtils.jsonToMap(jsonObject);
									map.put("opera", opera);
									map.put("create_time", DateUtils
											.getDateStringByLong(
													Long.parseLong(jsonObject
															.getString("create_time")),
													sdf));
									// A null log leaves this empty array, so the waybill still
									// shows, with an empty log list.
									JSONArray logJson = new JSONArray();
									if (!jsonObject.isNull("log")) {
										logJson = jsonObject
												.getJSONArray("log");
									}
									List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();

									for (int j = 0; j < logJson.length(); j++) {
										JSONObject obj = logJson
												.getJSONObject(j);
										Map<String, Object> mMap = JsonUtils.jsonToMap(obj);
										mMap.put(
												"createtime",
												DateUtils
														.getDateStringByLong(
																Long.parseLong(obj
																		.getString("createtime")),
																sdf));
										// img_list is read with getJSONArray, so a log entry
										// without it throws and ends parsing in the catch below.
										JSONArray imgs = obj
												.getJSONArray("img_list");
										List list = new ArrayList();
										for (int imageIndex = 0; imageIndex < imgs
												.length(); imageIndex++) {
											list.add(imgs
													.getString(imageIndex));
										}
										mMap.put("img_list", list);
										// 日志节点与运单当前状态相同时标记为结束节点
										String yd = obj.getString("ext1")
												.equals(status) ? "end" : "wc";
										mMap.put("yd", yd);
										log.add(mMap);
									}
									map.put("log", log);

									bidList.add(map);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						} finally {
							// Runs after success, error code or parse failure alike, so the list
							// is redrawn in all three cases. A network error goes to
							// onRequestError instead and redraws nothing.
							if (boo)
								loadListView();
							else
								onRefrshListView();
						}
					}

					@Override
					public void onRequestError(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {

						Toast.makeText(getApplicationContext(),
								"加载列表数据网络错误,请稍候再试...", Toast.LENGTH_SHORT)
								.show();

					}
				});
	}

	/**
	 * 船主确认下一流程
	 */
	private void nextShipWay(String wayBill, String wayState) {

		// Posts the waybill id and its target state to "voyage_log", then clears and reloads the
		// list on success.
		Map<String, String> map = new HashMap<String, String>();
		map.put("waybill_id", wayBill);
		map.put("waybill_state", wayState);
		ParamUtils.restPost(OrderShipFllowActivity.this, "voyage_log", map,
				new RequestCallBackController() {
					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {

						try {

							int error = response.getInt("ErrorCode");
							String message = response.getString("message");
							if (error == 0) {
								Toast.makeText(getApplicationContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
								bidList.clear();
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
								"修改当前流程网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();

					}
				});
	}

	private void loadListView() {

		// The adapter reports which action was taken. It is either a view id (trash, bidRelative)
		// or a small code from 0 to 3, or 10.
		swipeAdapter = new MyShipFlwListSwipeAdapter(OrderShipFllowActivity.this,
				bidList, R.layout.my_shipfl_swipe_view, null,
				new OnClickInterface() {

					@Override
					public void onClick(View item, View widget, int position,
							int which) {

						Map<String, Object> wabMap = new HashMap<String, Object>();
						// When position is out of range, wabId keeps the value from the previous
						// click.
						if (bidList.size() > position) {
							wabMap = bidList.get(position);
							wabId = wabMap.get("id").toString();
						}
						// Stored so that onActivityResult can pass the same action type on to
						// ShipAddLogActivity.
						wabType = which;
						switch (which) {
						case R.id.trash:
							deleteWayBill(wabId);
							break;
						case R.id.bidRelative:
							list_view.setSelection(position);
							break;
						case 0:
							// Request code 10; onActivityResult reloads only when the result is
							// RESULT_OK.
							ShipAddLogActivity.toIntent(
									OrderShipFllowActivity.this, wabId, which, 10);
							break;
						case 1: // 选择图片
							// The popup is kept in a field because onActivityResult request code 0
							// builds the chosen image from it.
							popupWindowsImg = new PopupWindowsImg(OrderShipFllowActivity.this,
									gridView, 8, "1");
							break;
						case 2:
							// A row tagged "order" opens the order goods log with request 40. Any
							// other row opens the status log with request 30, which reloads
							// regardless of the result.
							if (item.getTag() != null
									&& item.getTag() instanceof String
									&& item.getTag().toString()
											.equals("order")) {
								ShipAddLogActivity.toIntent(
										OrderShipFllowActivity.this, wabId,
										"order_goods_log", which, 40);
							} else {
								ShipAddStatusLogActivity.toIntent(
										OrderShipFllowActivity.this, wabId, which,
										30);
							}
							break;
						case 10: // 跳转到详情界面
							// The detail screen gets the item view's tag.
							ShipLogDetailActivity.toIntent(
									OrderShipFllowActivity.this, ParamUtils
											.getViewTag(item));
							break;
						case 3:
							ShipAddLogActivity.toIntent(
									OrderShipFllowActivity.this, wabId, which,
									40);
							break;
						}
					}
				});

		list_view.setAdapter(swipeAdapter);

	}

	// 填写原因后删除运单
	private void deleteWayBill(final String id) {
		// The deletion reason is typed into this field, which is set as the dialog's body.
		final EditText editText = new EditText(OrderShipFllowActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OrderShipFllowActivity.this);
		builder.setTitle("删除运单原因");
		builder.setView(editText);
		builder.setPositiveButton("删除",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// A blank or whitespace-only reason shows a prompt instead of posting. The
						// dialog still closes, so the user must swipe and delete again.
						if (editText.getText().toString().trim().length() == 0) {
							BaseDialog.DialogMessage(
									OrderShipFllowActivity.this, "提示", "请输入删除原因!");
						} else
							deletUpWaybill(id, ParamUtils.getViewText(editText));
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Posts the waybill id and reason to "cancel_waybill" and reloads the list on success.
	 */
	private void deletUpWaybill(String id, String gitReason) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("waybill_id", id);
		map.put("content", gitReason);
		ParamUtils.restPost(OrderShipFllowActivity.this, "cancel_waybill", map,
				new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							int error = response.getInt("ErrorCode");
							String message = response.getString("message");
							if (error == 0) {
								initListView(false);

							} else {
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"数据解析错误..", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onRequestError(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {

						Toast.makeText(getApplicationContext(),
								"删除运单时网络错误,请稍候再试..", Toast.LENGTH_SHORT)
								.show();

					}
				});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 10, 20 and 40 reload only on RESULT_OK, and 30 reloads always. Codes 0 and 100
		// forward picked images to the log screen, which comes back as request 20.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// A single image is built from popupWindowsImg, which was created by the last row
				// click with action 1.
				List<ImageItem> mDataList = new ArrayList<>();
				mDataList.add(ImageUtils.toPathByImageItem(
						OrderShipFllowActivity.this, popupWindowsImg));
				ShipAddLogActivity.toIntent(OrderShipFllowActivity.this, wabId,
						wabType, mDataList, 20);
			}
			break;
		case 10:
		case 20:
		case 40:
			if (resultCode == Activity.RESULT_OK) {
				initListView(false);
			}
			break;
		case 30:
			initListView(false);
			break;
		case 100:
			// Only result code 70 carries an "image_list" extra; any other result code is ignored.
			if (resultCode == 70) {
				List<ImageItem> incomingDataListYYZ = (List<ImageItem>) data.getExtras().get("image_list");
				if (null != incomingDataListYYZ)
					ShipAddLogActivity.toIntent(OrderShipFllowActivity.this, wabId,
								wabType, incomingDataListYYZ, 20);
			}
			break;

		}
	}
	/**
	 * The first load has no adapter yet and builds one. Later loads only notify, because bidList
	 * was refilled in place.
	 */
	private void onRefrshListView() {
		if (swipeAdapter != null) {
			swipeAdapter.notifyDataSetChanged();
		} else {
			loadListView();
		}
	}
}
