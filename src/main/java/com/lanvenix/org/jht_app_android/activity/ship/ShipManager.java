/*
 * Shows two pull-to-refresh ship lists in one activity, a left list loaded from the my_ship_list
 * endpoint and a right list from my_unauth_ship, with btnLeft and btnRight sliding between them.
 * Each side has its own paging cursor (next_id, next_idRight), its own backing list and its own
 * adapter. A pull-down resets that side's cursor and clears its list, and a pull-up posts the
 * current cursor to append the next page. onResume replaces both lists, resets both cursors and
 * drops both adapters before it requests the first page of each side. Each response first checks
 * that the list it was started for is still the current one, and bLeft records which side is on
 * screen.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.adapter.ShipManagerAdapter;
import com.lanvenix.org.jht_app_android.adapter.ShipManagerRightAdapter;
import com.lanvenix.org.jht_app_android.configuration.GetToasst;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.GetData;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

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

@EActivity(R.layout.activity_ship_manager)
public class ShipManager extends BaseActivity {
    @ViewById
    Button btnLeft, btnRight;
    @ViewById
    RelativeLayout leftRelative, rightRelative;
    @ViewById
    TextView etSearch1;
    @ViewById
    FloatingActionButton shipmanager_1;
    @ViewById
    PullToRefreshListView shipmanager;
    @ViewById
    Button addShip;
    @ViewById
    TextView etSearch1Right;
    @ViewById
    PullToRefreshListView shipmanagerRight;
    @ViewById
    Button addShipRight;
    @ViewById
    FloatingActionButton shipmanager_1Right;
    /**
     * Both adapters stay null until the first response for their side arrives, so the refresh
     * listeners and the request finally blocks test for null before they notify.
     */
    ShipManagerAdapter shipManagerPaiAdapter;
    ShipManagerRightAdapter shipManagerPaiAdapterRight;
    /**
     * True while the left list is on screen; it is set from the booShip extra in init and changed
     * only by the btnLeft and btnRight click cases.
     */
    boolean bLeft = true;
    /**
     * Paging cursors sent as the next_id parameter; "0" asks for the first page, and a successful
     * response replaces each one with the server's next_id.
     */
    String next_id = "0", next_idRight = "0";
    /**
     * Backing lists shared by reference with the adapters; onResume swaps in new instances, which
     * makes late responses detectable and requires new adapters to be built over the new lists.
     */
    List<Map<String, Object>> list = new ArrayList<>(), listRight = new ArrayList<>();

    /**
     * 使用put和get来传值
     */
    public static void toIntent(Context context, boolean booShipLeft) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen; booShipLeft true
        // opens on the left list, false on the right.
        Intent intent = new Intent(context, ShipManager_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("booShip", booShipLeft);
        context.startActivity(intent);
    }

    @AfterViews
    void init() {
        // Defaults to the left list when the intent has no booShip extra.
        bLeft = getIntent().getBooleanExtra("booShip", true);
        View emptyView = findViewById(R.id.empty_id);
        View emptyViewTwo = findViewById(R.id.empty_id_two);
        // Each list shows its own placeholder view while its adapter has no rows.
        shipmanager.setEmptyView(emptyView);
        shipmanagerRight.setEmptyView(emptyViewTwo);

        // BOTH enables the pull-down header and the pull-up footer; onRefresh tells them apart
        // with isHeaderShown.
        shipmanager.setMode(PullToRefreshBase.Mode.BOTH);
        shipmanagerRight.setMode(PullToRefreshBase.Mode.BOTH);
        shipmanager_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to the first row only when the list has rows to select.
                if (shipmanager.getRefreshableView().getCount() > 0) {
                    shipmanager.getRefreshableView().setSelection(0);
                }
            }
        });
        shipmanager_1Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shipmanagerRight.getRefreshableView().getCount() > 0) {
                    shipmanagerRight.getRefreshableView().setSelection(0);
                }

            }
        });
        // Ties each floating button to its own list, so the button reacts to that list's
        // scrolling.
        shipmanager_1.attachToListView(shipmanager.getRefreshableView());
        shipmanager_1Right.attachToListView(shipmanagerRight.getRefreshableView());

        /**
         *左边上拉加载下拉刷新
         */
        shipmanager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets the cursor and empties the list first, so the old rows
                // disappear while page one loads; because next_id is then "0", the response clears
                // the list once more before it adds rows.
                if (refreshView.isHeaderShown()) {
                    next_id = "0";
                    list.clear();
                    if (shipManagerPaiAdapter != null) shipManagerPaiAdapter.notifyDataSetChanged();
                    initListView(false);
                } else {
                    // Pull-up keeps the cursor from the last page, so the request appends the page
                    // that follows it.
                    LogUtils.i("tex", "上拉加载更多... ");
                    // 更新数据
                    initListView(false);
                }

            }
        });
        /**
         * 右边上拉加载下拉刷新
         */
        shipmanagerRight.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same reset as the left side, but true is passed, so the response builds a new
                // right adapter instead of notifying the existing one.
                if (refreshView.isHeaderShown()) {
                    next_idRight = "0";
                    listRight.clear();
                    if (shipManagerPaiAdapterRight != null) shipManagerPaiAdapterRight.notifyDataSetChanged();
                    initRightListView(true);
                } else {
                    LogUtils.i("tex", "上拉加载更多... ");
                    // 更新数据
                    initRightListView(false);
                }

            }
        });
        if (bLeft)
            hideRight();
        else
            showRight();
    }

    /**
     * 初始化右边界面的数据
     */
    private void initRightListView(final Boolean createAdapter) {
        // Posts the right cursor and appends each returned ship to listRight. createAdapter true
        // builds a new adapter; false reuses the existing one, or builds one if none exists yet.
        Map<String, String> map = new HashMap<String, String>();
        map.put("next_id", next_idRight);
        final List<Map<String, Object>> requestList = listRight;
        ParamUtils.restPost(this, "my_unauth_ship", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // onResume may have swapped in a new listRight while this request was in flight;
                // the captured reference then differs and the response is dropped without touching
                // the list or the cursor.
                if (requestList != listRight) return;
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    // The cursor is taken before ErrorCode is checked, so it advances on any
                    // response that has a next_id; a response without one throws and goes to the
                    // catch.
                    next_idRight = response.getString("next_id");
                    if (errorCode == 0) {
                        // When JsonUtils.isResponseList rejects ship_list, no rows are appended
                        // and a no-data toast is shown instead.
                        if (JsonUtils.isResponseList(response, "ship_list")) {
                            JSONArray jsonArray = response.getJSONArray("ship_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Strips trailing non-digit characters from the tonnage, e.g.
                                // "3000t" becomes "3000" and "1200.5t" becomes "1200.5"; a value
                                // made only of non-digits becomes empty.
                                String strship_zzl = jsonObject.getString("ship_zzl").replaceAll("[^\\d]*$", "");
                                // Written back so that the map built from jsonObject carries the
                                // stripped value.
                                jsonObject.put("ship_zzl", strship_zzl);
                                listRight.add(JsonUtils.jsonToMap(jsonObject));
                            }
                        } else {
                            GetToasst.noData(ShipManager.this);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetToasst.noData(ShipManager.this);
                } finally {
                    // Runs after success, error code and parse failure alike: it builds the
                    // adapter when asked to or when none exists, otherwise it notifies the
                    // existing one, so any rows appended before a failure are still displayed.
                    if (createAdapter || shipManagerPaiAdapterRight == null)
                        initListAdapterRight();
                    else
                        notifyDataRight();
                    shipmanagerRight.onRefreshComplete();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure leaves the list and the cursor unchanged and only stops the
                // refresh indicator, so the next pull posts the same cursor again.
                Toast.makeText(getApplicationContext(), "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                shipmanagerRight.onRefreshComplete();
            }
        });
    }

    /**
     * 请求网络数据,初始化界面
     * 初始化左边界面的数据
     */
    private void initListView(final Boolean createAdapter) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("next_id", next_id);
        final List<Map<String, Object>> requestList = list;
        ParamUtils.restPost(this, "my_ship_list", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Same staleness check as the right side: a response for a list that onResume has
                // replaced is ignored.
                if (requestList != list) return;
                try {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    if (errorCode == 0) {
                        // Read only inside the success branch, so an error response leaves next_id
                        // as it was and a retry posts the same cursor.
                        String nexdId = response.getString("next_id");
                        // A "0" cursor marks a first-page request, so leftover rows are dropped
                        // before the new page is added; the old cursor is tested here, before the
                        // next line replaces it.
                        if (next_id.equals("0"))
                            list.clear();

                        next_id = nexdId;
                        JSONArray jsonArray = response.getJSONArray("ship_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Same trailing non-digit strip as the right side, here applied to
                            // dead_weight, e.g. "5000t" becomes "5000".
                            String strTonnage = jsonObject.getString("dead_weight").replaceAll("[^\\d]*$", "");
                            jsonObject.put("dead_weight", strTonnage);
                            Map<String, Object> map = JsonUtils.jsonToMap(jsonObject);
                            // An is_working of "0" maps to the idle label and icon, and any other
                            // value maps to the under-way ones; the raw code is overwritten, and
                            // is_working_image holds the drawable id for the adapter's image
                            // column.
                            if (map.containsKey("is_working")) {
                                String isworking = (String) map.get("is_working");
                                map.put("is_working", isworking.equals("0") ? "待航" : "在航");
                                map.put("is_working_image", isworking.equals("0") ? R.drawable.daihangicon_1 : R.drawable.zaihangico_1);
                            }
                            list.add(map);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetToasst.noData(ShipManager.this);
                } finally {
                    // Same adapter-or-notify step as the right side, run whatever the outcome of
                    // parsing.
                    if (createAdapter || shipManagerPaiAdapter == null)
                        initListAdapter();
                    else
                        notifyData();
                    shipmanager.onRefreshComplete();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                shipmanager.onRefreshComplete();
            }
        });
    }

    /**
     * 设置单击控件，修理单击事件
     */
    @Click({R.id.etSearch1, R.id.shipmanager_1, R.id.btnLeft, R.id.addShip, R.id.etSearch1Right, R.id.btnRight, R.id.shipmanager_1Right, R.id.addShipRight, R.id.operation})
    public void setOnclick(View view) {
        // Single handler that AndroidAnnotations wires to every id in the @Click list.
        switch (view.getId()) {
            case R.id.shipmanager_1:
                // Redraws the left rows and jumps to the first one.
                shipManagerPaiAdapter.notifyDataSetChanged();
                shipmanager.getRefreshableView().setSelection(0);
                break;
            case R.id.etSearch1:
                GetData.getShipType(this, etSearch1);
                break;
            case R.id.btnLeft:
                // Acts only when the right list is showing, so repeated taps on the active tab do
                // not replay the slide animations.
                if (!bLeft) {
                    hideRight();
                    bLeft = true;
                }
                break;
            case R.id.btnRight:
                if (bLeft) {
                    showRight();
                    bLeft = false;
                }
                break;
            case R.id.addShip:
                // LoginUtils.isNameLogin is handed the callback that opens
                // ReleaseShipownerActivity_; both add buttons open that same screen.
                LoginUtils.isNameLogin(this, new LoginUtils.LoginCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(ShipManager.this, ReleaseShipownerActivity_.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.etSearch1Right:
                GetData.getShipType(this, etSearch1Right);
                break;
            case R.id.addShipRight:

                LoginUtils.isNameLogin(this, new LoginUtils.LoginCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(ShipManager.this, ReleaseShipownerActivity_.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.shipmanager_1Right:
                shipManagerPaiAdapterRight.notifyDataSetChanged();
                shipmanagerRight.getRefreshableView().setSelection(0);
                break;
            default:
                break;
        }
    }

    /**
     * Slides the right panel out and the left one in over 300 ms, then greys the right tab and
     * moves the underline drawable to the left tab; rightRelative keeps its visibility, and only
     * the animation moves it away.
     */
    private void hideRight() {
        YoYo.with(Techniques.SlideOutRight).duration(300).playOn(rightRelative);
        YoYo.with(Techniques.SlideInLeft).duration(300).playOn(leftRelative);
        btnRight.setTextColor(getResources().getColor(R.color.btn_gray));
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnLeft.setTextColor(getResources().getColor(R.color.text_color));
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi);
    }

    private void showRight() {
        // Made visible before animating so the slide-in can be seen.
        rightRelative.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(leftRelative);
        YoYo.with(Techniques.SlideInRight).duration(300).playOn(rightRelative);
        btnLeft.setTextColor(getResources().getColor(R.color.btn_gray));
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnRight.setTextColor(getResources().getColor(R.color.text_color));
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
    }

    /**
     * Description :初始化ListAdapter
     */
    void initListAdapter() {
        // The key array and the view id array are parallel, so each map key fills the view at the
        // same index, e.g. dead_weight fills goodNum and is_working_image fills zaihangimag.
        shipManagerPaiAdapter = new ShipManagerAdapter(ShipManager.this, list, R.layout.shipmanager_item, new String[]{"name", "dead_weight", "is_working_image", "shiptype", "draught", "length", "width"}, new int[] {R.id.shipName,R.id.goodNum, R.id.zaihangimag, R.id.chuanxing, R.id.chishui, R.id.chuanchang,R.id.chuankuan});
        shipmanager.setAdapter(shipManagerPaiAdapter);
    }

    /**
     * Description :初始化ListAdapterRight
     */
    void initListAdapterRight() {
        // Same parallel mapping for the right rows, with status_name filling the status view;
        // notifyDataRight then also stops the right refresh indicator.
        shipManagerPaiAdapterRight = new ShipManagerRightAdapter(ShipManager.this, listRight, R.layout.shipmanager_right_item, new String[]{"ship_name", "ship_zzl", "status_name", "ship_type", "ship_chishui", "ship_lenght", "ship_width"}, new int[]{R.id.shipName, R.id.goodNum,R.id.status,R.id.chuanxing, R.id.chishui, R.id.chuanchang,R.id.chuankuan});
        shipmanagerRight.setAdapter(shipManagerPaiAdapterRight);
        notifyDataRight();
    }

    /**
     * 通知UI刷新数据
     */
    void notifyData() {
        // Also ends the pull gesture, so the left side calls onRefreshComplete twice after a
        // notify, here and in the request's finally block.
        shipManagerPaiAdapter.notifyDataSetChanged();
        shipmanager.onRefreshComplete();
    }

    /**
     * 通知UI刷新数据
     */
    void notifyDataRight() {
        shipManagerPaiAdapterRight.notifyDataSetChanged();
        shipmanagerRight.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New list objects rather than clear(): requests still in flight hold the old references
        // and are dropped by their requestList check. The cursors go back to "0" and the adapters
        // to null, so both sides rebuild from their first page.
        list = new ArrayList<>();
        listRight = new ArrayList<>();
        next_id = "0";
        next_idRight = "0";
        shipManagerPaiAdapter = null;
        shipManagerPaiAdapterRight = null;
        // Runs on first start and on every return to this screen, e.g. after the release screen
        // opened by an add button, so both lists reload from page one each time.
        initListView(true);
        initRightListView(true);
    }
}
