/*
 * Screen for writing text and attaching images, then sending them as a voyage log entry or an
 * evidence document for a waybill or an order, with the path picked by the "type" and "orderType"
 * Intent extras. With type 2 and a blank orderType it also shows five status labels, plus buttons
 * to move the waybill to its next status or report an abnormal stop. After either of those
 * succeeds, updateStatus refetches the waybill, writes next_status and abnormal back into the
 * launching Intent, and reruns loadStatus. Images live in the static mDataList: callers may preset
 * it through toIntent, picker results append to it, and finish() clears it. Each submit runs
 * ImageUtils.imgSave on that list first and sends its request from the save callback.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.ParamApi;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;
import com.lanvenix.org.jht_app_android.view.TitleView;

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
import org.json.JSONObject;

@EActivity(R.layout.activity_ship_add_log)
public class ShipAddLogActivity extends BaseActivity {

    @ViewById
    TitleView menuTitle;
    @ViewById
    EditText txtContext;
    @ViewById
    GridView logImgList;

    private ImagePublishAdapter mAdapter;
    /**
     * Static, so one list is shared by every instance. The two toIntent overloads that take images
     * assign the caller's list object itself, so the list later cleared by finish() is that same
     * object.
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private PopupWindowsImg popupWindowsImg;

    @ViewById
    Button btnNext;
    @ViewById
    LinearLayout nextLinear;

    @ViewById
    Button btnTh;
    @ViewById
    TextView btnKb;

    /**
     * Reason maps from get_abnormal_reason_list, each given an "mchecked" entry of false. An empty
     * list makes abnormalStop load the reasons instead of opening the dialog.
     */
    List<Map<String, Object>> stopList = new ArrayList<>();

    @ViewById
    TextView titleView1;
    @ViewById
    TextView titleView2;
    @ViewById
    TextView titleView3;
    @ViewById
    TextView titleView4;
    @ViewById
    TextView titleView5;

    /**
     * A blank value means waybill mode. "order" and "order_goods_log" switch to orderTitles and to
     * the switchOrder submit path, and they choose which id key is sent.
     */
    String orderType;


    /**
     * "type" indexes the title arrays and picks the submit branch in addUpload. ressultCode is
     * used as the request code of startActivityForResult.
     */
    public static void toIntent(Activity activity, String id, int type, int ressultCode) {
        Intent intent = new Intent(activity, ShipAddLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, ressultCode);
    }

    public static void toIntent(Activity activity, String id, String orderType, int type, int ressultCode) {
        Intent intent = new Intent(activity, ShipAddLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("orderType", orderType);
        activity.startActivityForResult(intent, ressultCode);
    }

    /**
     * Launch form for the status page, type 2 with no orderType. loadStatus calls equals and trim
     * on nextStatus and abnormal, so both must be non-null.
     */
    public static void toIntent(Activity activity, String id, String nextStatus, String abnormal, int type, int ressultCode) {
        Intent intent = new Intent(activity, ShipAddLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("nextStatus", nextStatus);
        intent.putExtra("abnormal", abnormal);
        activity.startActivityForResult(intent, ressultCode);
    }


    /**
     * The image list is handed over through the static field, not through the Intent.
     */
    public static void toIntent(Activity activity, String id, int type, List<ImageItem> imgList, int ressultCode) {
        Intent intent = new Intent(activity, ShipAddLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        mDataList = imgList;
        activity.startActivityForResult(intent, ressultCode);
    }

    public static void toIntent(Activity activity, String id, String orderType, int type, List<ImageItem> imgList, int ressultCode) {
        Intent intent = new Intent(activity, ShipAddLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("orderType", orderType);
        mDataList = imgList;
        activity.startActivityForResult(intent, ressultCode);
    }


    /**
     * Indexed by type: titles covers 0 to 3, while orderTitles covers only 0 to 2. In order mode,
     * type 2 is the document screen, matching switchOrder.
     */
    String[] titles = {"工作日志", "工作日志", "航运状态", "添加单据"};
    String[] orderTitles = {"工作日志", "工作日志", "添加单据"};

    /**
     * Runs once the views are bound. For example, type 2 with a blank orderType gives the title
     * titles[2], "航运状态", and starts loadStatus. Type 1 with orderType "order" gives
     * orderTitles[1].
     */
    @AfterViews
    public void init() {
        addInitWidth();

        int type = getIntent().getIntExtra("type", 0);
        String[] myTitle;

        orderType = getIntent().getStringExtra("orderType");

        // Any other non-blank orderType also gets titles, but addUpload then sends nothing for it.
        if (StringUtils.isBlank(orderType)) {
            myTitle = titles;
            if (type == 2) {
                loadStatus();
            }

        } else if (orderType.equals("order") || orderType.equals("order_goods_log")) {
            myTitle = orderTitles;
        } else
            myTitle = titles;

        menuTitle.setTitletxt(myTitle[type]);

        // The title bar's operation view is the submit button. closeUpload and openUpload later
        // remove and restore this listener.
        menuTitle.getOperation().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addUpload();
            }
        });
        initView();
    }


    @Click({R.id.btnNext, R.id.btnTh})
    void click(View view) {

        switch (view.getId()) {
            case R.id.btnNext:
                nextShipWay();
                break;
            case R.id.btnTh:
                // The "abnormal" extra is passed on as the waybill_state value that upStopType
                // sends.
                abnormalStop(getIntent().getStringExtra("id"), getIntent().getStringExtra("abnormal"));
                break;
            default:
                break;
        }
    }


    /**
     * Posts with a null context and no parameters. On success it replaces the whole contents of
     * stopList, so repeated loads do not duplicate reasons.
     */
    private void initStopList() {
        Map<String, String> paramsList = new HashMap<>();

        ParamUtils.restPost(null, "get_abnormal_reason_list", paramsList, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (result == 0) {
                        JSONArray arrayObject = response.getJSONArray("data");
                        // getJSONArray throws when "data" is missing, so that case ends in the
                        // parse-error toast rather than skipping this block.
                        if (arrayObject != null) {
                            stopList.clear();
                            JSONObject jsObject;
                            Map<String, Object> map;
                            for (int i = 0; i < arrayObject.length(); i++) {
                                jsObject = arrayObject.getJSONObject(i);
                                map = JsonUtils.jsonToMap(jsObject);
                                map.put("mchecked", false);
                                stopList.add(map);
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "异常停航原因列表网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The first tap on an empty list only shows a toast and starts the load, so the reason dialog
     * opens on a later tap once the response has arrived.
     */
    private void abnormalStop(String id, String type) {

        if (stopList.size() == 0) {
            Toast.makeText(getApplicationContext(), "正在加载停航原因列表,请稍候再试..", Toast.LENGTH_SHORT).show();
            initStopList();
        } else {
            // The callback's key is the chosen reason, sent as abnormal_state. The dialog is
            // dismissed only after the server accepts it.
            BaseDialog.DialogChangRiadoList(this, "停航原因", "其他原因", stopList, new BaseDialog.DialogCallBack() {
                @Override
                public void callBack(AlertDialog alertDialog, String key, String val) {
                    upStopType(id, type, key, alertDialog);
                }
            });
        }


    }

    /**
     * 更新异常类型
     */
    private void upStopType(String id, String anStatus, String anType, final AlertDialog alertDialog) {
        // Posts to the same voyage_log endpoint as nextShipWay, but with abnormal_state added. On
        // a failure the dialog stays open for another choice.
        Map<String, String> paramsUp = new HashMap<>();
        paramsUp.put("waybill_id", id);
        paramsUp.put("waybill_state", anStatus);
        paramsUp.put("abnormal_state", anType);

        ParamUtils.restPost(this, "voyage_log", paramsUp, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (result == 0) {
                        Toast.makeText(getApplicationContext(), "成功添加停航原因", Toast.LENGTH_SHORT).show();
                        alertDialog.dismiss();
                        // Refreshes next_status and abnormal from the server, which re-evaluates
                        // which buttons loadStatus shows.
                        updateStatus();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "停航上传网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void hideStopBtn() {
        btnTh.setVisibility(View.GONE);
        btnKb.setVisibility(View.GONE);
    }


    private void showStopBtn() {
        btnTh.setVisibility(View.VISIBLE);
        btnKb.setVisibility(View.VISIBLE);
    }


    /**
     * No method in this class sets btnNext visible again, so once hidden it stays hidden for the
     * life of this activity.
     */
    private void heideNextBtn() {
        btnNext.setVisibility(View.GONE);
    }



    /*
    * 加载五状态
    * */
    private void loadStatus() {
        upStatus();
        nextLinear.setVisibility(View.VISIBLE);
        // An empty nextStatus hides the advance button. A non-blank abnormal loads the reason list
        // and shows the stop buttons, and a blank one hides them.
        if (getIntent().getStringExtra("nextStatus").equals("")) {
            heideNextBtn();
        }
        String abnormal = getIntent().getStringExtra("abnormal");
        if (!abnormal.trim().equals("")) {
            initStopList();
            showStopBtn();
        } else
            hideStopBtn();
    }

    /**
     * Maps each entry of "data" by index onto the five labels. "yes" is grey, "ing" is green, size
     * 30 and bold, and "no" is green. Any other is_pass value keeps the current style.
     */
    private void upStatus() {

        String id = getIntent().getStringExtra("id");
        final TextView[] views = {titleView1, titleView2, titleView3, titleView4, titleView5};
        Map<String, String> params = new HashMap<>();

        params.put("waybill_id", id);

        ParamUtils.restPost(this, "get_five_status", params, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (result == 0) {
                        JSONArray data = response.getJSONArray("data");
                        // A response with more than five entries throws at views[5] after the
                        // first five labels are set, and this shows the parse-error toast.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            views[i].setText(json.getString("label"));
                            switch (json.getString("is_pass")) {
                                case "yes":
                                    views[i].setTextColor(Color.GRAY);
                                    break;
                                case "ing":
                                    views[i].setTextColor(Color.parseColor("#4ad300"));
                                    views[i].setTextSize(30f);
                                    views[i].getPaint().setFakeBoldText(true);
                                    break;
                                case "no":
                                    views[i].setTextColor(Color.parseColor("#4ad300"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "加载五个状态网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Refetches the waybill so that later reads of the Intent see the server's current state.
     */
    private void updateStatus() {
        String id;
        id = getIntent().getStringExtra("id");

        Map<String, String> paramsJson = new HashMap<>();
        paramsJson.put("waybill_id", id);

        ParamUtils.restPost(this, "getWayBill", paramsJson, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String message = response.getString("message");
                    int result = response.getInt("ErrorCode");
                    if (result == 0) {
                        // Writing into getIntent() means loadStatus, click and nextShipWay all
                        // read these new values without any field of their own.
                        getIntent().putExtra("nextStatus", response.getString("next_status"));
                        getIntent().putExtra("abnormal", response.getString("abnormal"));
                        loadStatus();
                    } else Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "获取当前运单信息网络错误,请稍候再试...", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Advances the waybill to nextStatus together with the current text and images. Unlike
     * addUpload, it runs no blank-text check and leaves the activity open.
     */
    private void nextShipWay() {
        String id, type;

        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("nextStatus");
        // id and type are read before the asynchronous save, so the request uses the values
        // current at the moment of the tap.
        ImageUtils.imgSave(this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback() {
            @Override
            public void callBack() {
                Map<String, String> paramsNextStatus = new HashMap<>();
                paramsNextStatus.put("waybill_id", id);
                paramsNextStatus.put("waybill_state", type);
                paramsNextStatus.put("content", ParamUtils.getViewText(txtContext));
                paramsNextStatus.put("img_list", ParamUtils.getImgsToString(mDataList));
                ParamUtils.restPost(ShipAddLogActivity.this, "voyage_log", paramsNextStatus, new RequestCallBackController() {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int result = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (result == 0) {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                // On success the form is emptied and the grid redrawn, ready for
                                // the next step's entry, while updateStatus reloads the labels and
                                // buttons.
                                updateStatus();
                                txtContext.setText("");
                                mDataList.clear();
                                notifyDataChanged();

                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "修改当前流程,开始下一个流程网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * The status page returns RESULT_OK even on back, since its status changes are already sent
     * while it is open.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getIntExtra("type", 0) == 2)
            setResult(RESULT_OK);
        super.onBackPressed();
    }


    /**
     * 验证
     */
    private boolean initVaild() {
        // Blocks every submit from the title button while the text is blank or whitespace.
        if (StringUtils.isBlank(ParamUtils.getViewText(txtContext))) {
            Toast.makeText(this, "内容不能为空!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 上传时禁止操作点击
     */
    private void closeUpload() {
        // With the listener removed, repeated taps cannot start a second upload while one is in
        // flight.
        menuTitle.setOperationtxt("上传中...");
        menuTitle.getOperation().setOnClickListener(null);
    }

    /**
     * Called when a save is refused or fails, so the submit button leaves "上传中..." and takes its
     * listener again, and the user can retry.
     */
    private void openUpload() {
        menuTitle.setOperationtxt("提交");
        menuTitle.getOperation().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpload();
            }
        });
    }

    /**
     * Validates, locks the button, then dispatches. In waybill mode, types 0 and 1 send a log,
     * type 2 only returns RESULT_OK and finishes, and type 3 sends a document. In order mode,
     * switchOrder decides.
     */
    private void addUpload() {
        if (initVaild()) {
            closeUpload();
            int type = getIntent().getIntExtra("type", 0);
            if (StringUtils.isBlank(orderType)) {
                switch (type) {
                    case 0:
                        upTxt();
                        break;
                    case 1:
                        upTxt();
                        break;
                    // On the status page the server work is done by btnNext and btnTh, so submit
                    // just closes with RESULT_OK.
                    case 2:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 3:
                        addWabill();
                        break;
                    default:
                        break;
                }
            } else if (orderType.equals("order") || orderType.equals("order_goods_log")) {
                switchOrder(type);
            }
        }

    }

    /**
     * 如果类型为订单
     */
    private void switchOrder(int type) {
        // Order-mode table: types 0 and 1 send a log, and type 2 sends a document.
        switch (type) {
            case 0:
                upTxt();
                break;
            case 1:
                upTxt();
                break;
            case 2:
                addWabill();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the images, then posts to add_waybill_evidence. Success finishes with RESULT_OK. A
     * refusal or a network error restores the submit button through openUpload.
     */
    private void addWabill() {
        ImageUtils.imgSave(this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback() {
            @Override
            public void callBack() {
                Map<String, String> params = new HashMap<>();
                String id = getIntent().getStringExtra("id");
                int type = getIntent().getIntExtra("type", 0);
                // "order_goods_log" and a blank orderType send the id as waybill_id, while "order"
                // sends it as order_id.
                if (!StringUtils.isBlank(orderType)) {
                    if (orderType.equals("order_goods_log"))
                        params.put("waybill_id", id);
                    else if (orderType.equals("order")) {
                        params.put("order_id", id);
                    }
                } else
                    params.put("waybill_id", id);
                params.put("evidence_type", ParamApi.TARGET_TYPE[type]);
                params.put("content", ParamUtils.getViewText(txtContext));
                // This endpoint takes the key "imglist", while add_voyage_log and voyage_log take
                // "img_list".
                params.put("imglist", ParamUtils.getImgsToString(mDataList));
                ParamUtils.restPost(ShipAddLogActivity.this, "add_waybill_evidence", params, new RequestCallBackController() {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int result = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (result == 0) {
                                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                openUpload();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "添加运单单据网络错误,请稍候...", Toast.LENGTH_SHORT).show();
                        openUpload();
                    }
                });
            }
        });
    }


    /**
     * Same flow as addWabill, but it posts to add_voyage_log with log_type in place of
     * evidence_type.
     */
    private void upTxt() {
        ImageUtils.imgSave(this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback() {
            @Override
            public void callBack() {
                Map<String, String> params = new HashMap<>();
                String id = getIntent().getStringExtra("id");
                int type = getIntent().getIntExtra("type", 0);
                if (!StringUtils.isBlank(orderType)) {
                    if (orderType.equals("order_goods_log"))
                        params.put("waybill_id", id);
                    else if (orderType.equals("order")) {
                        params.put("order_id", id);
                    }
                } else
                    params.put("waybill_id", id);
                // The launch type also selects the entry of ParamApi.TARGET_TYPE that is sent, so
                // type must be a valid index into that array.
                params.put("log_type", ParamApi.TARGET_TYPE[type]);
                params.put("content", ParamUtils.getViewText(txtContext));
                params.put("img_list", ParamUtils.getImgsToString(mDataList));
                ParamUtils.restPost(ShipAddLogActivity.this, "add_voyage_log", params, new RequestCallBackController() {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int result = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (result == 0) {
                                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                openUpload();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "上传日志网络错误,请稍候...", Toast.LENGTH_SHORT).show();
                        openUpload();
                    }
                });
            }
        });
    }

    /**
     * 动态设置属性
     */

    private void addInitWidth() {

        // Sizes the text box and the image grid from the display size in pixels. For a 1080×1920
        // display: top margin (int)(1920×0.046)=88, height (int)(1920×0.252)=483, grid left margin
        // (int)(1080×0.044)=47. The grid's top margin is a fixed 62 px.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int contextMagrinTop = (int) (point.y * 0.046);
        int contextHeight = (int) (point.y * 0.252);
        int imgViewMarginTop = 62;
        int imgViewMarginLeft = (int) (point.x * 0.044);
        LinearLayout.LayoutParams contextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, contextHeight);
        contextParam.setMargins(0, contextMagrinTop, 0, 0);

        txtContext.setLayoutParams(contextParam);

        LinearLayout.LayoutParams imgViewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgViewParam.setMargins(imgViewMarginLeft, imgViewMarginTop, 0, 0);
        logImgList.setLayoutParams(imgViewParam);
    }


    public void initView() {
        // A fully transparent selector, so tapped grid cells show no highlight.
        logImgList.setSelector(new ColorDrawable(0x00000000));
        mAdapter = new ImagePublishAdapter(this, mDataList, 8);
        logImgList.setAdapter(mAdapter);

        logImgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the image count, one past the last image, opens the picker
                // popup. The popup is kept in popupWindowsImg so onActivityResult can read the
                // captured image from it.
                if (position == getDataSize()) {
                    popupWindowsImg = new PopupWindowsImg(ShipAddLogActivity.this, logImgList, 8, "1");
                } else {
                    ImgZoomActivity.toIntent(ShipAddLogActivity.this, mDataList, position);
                }
            }
        });
    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }


    /**
     * Only changes mDataList. The grid is redrawn in onResume, which Android calls after
     * onActivityResult when this activity returns to the front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Request 0 adds one image from the popup, and only while fewer than eight are
                // held, matching the adapter's limit of 8.
                if (mDataList.size() < 8 && resultCode == RESULT_OK) {
                    mDataList.add(ImageUtils.toPathByImageItem(this, popupWindowsImg));
                }
                break;
            // Request 100 needs resultCode 70 and appends the whole "image_list" extra, without
            // the eight-image check.
            case 100:
                if (resultCode == 70) {
                    final List<ImageItem> incomingDataListYYZ
                            = (List<ImageItem>) data.getExtras().get("image_list");
                    if (incomingDataListYYZ != null) {
                        mDataList.addAll(incomingDataListYYZ);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Redraws the grid on every return to the screen, including after the pickers above and after
     * toIntent preset the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        notifyDataChanged();
    }

    /**
     * Clears the shared static list after finishing, so the next launch starts with no images
     * unless toIntent supplies a list.
     */
    @Override
    public void finish() {
        super.finish();
        mDataList.clear();
    }

    /**
     * mAdapter is created in initView, so this must not run before init.
     */
    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

}
