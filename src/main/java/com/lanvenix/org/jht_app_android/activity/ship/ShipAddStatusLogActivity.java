/*
 * Runs one screen that either records a text-and-image log or document for a waybill, or moves a
 * waybill through its shipping states. Callers open it through toIntent or toTaskIntent with an
 * "id" and a "type". With type 2 (STATUS_TYPE), updateStatus fetches the waybill, writes the
 * next-state fields back into this activity's own Intent extras, and then calls loadStatus to draw
 * the five-stage header and the next, skip and stop buttons. The click handler reads those same
 * extras, so they only hold meaningful values after a getWayBill response has been stored. Other
 * types submit from the title bar through addUpload, and the log, document and next-state
 * submissions post the static mDataList only after ImageUtils.imgSave calls back.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

/**
 * 添加船舶状态日志功能
 * 1.startActivityForResult 获取返回结果，刷新相应的日志或状态
 * 2.通过类型显示相应数据，做出对应的跳转到下个状态url
 */
@EActivity(R.layout.activity_ship_add_status_log)
public class ShipAddStatusLogActivity extends BaseActivity
{

    /**
     * Type value that selects the shipping-state mode. It also indexes titles, so 2 gives the
     * third title, and onBackPressed returns RESULT_OK only for this value.
     */
    public static final int STATUS_TYPE = 2;

    @ViewById
    EditText txtContext;
    @ViewById
    GridView logImgList;
    @ViewById
    TitleView menuTitle;
    @ViewById
    LinearLayout nextLinear;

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
    @ViewById
    Button btnNext;
    @ViewById
    Button btnTh;
    @ViewById
    TextView btnKb;
    @ViewById
    LinearLayout ll_tiaoGuoStatus;
    @ViewById
    Button tiaoGuoStatus;
    private PopupWindowsImg popupWindowsImg;
    private ImagePublishAdapter mAdapter;

    /**
     * Static, so the picked images outlive one activity instance and are shared by the adapter,
     * the result handling and the zoom screen. The third toIntent replaces it with the caller's
     * list object instead of copying it, and finish clears it.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();

    /**
     * Abnormal-stop reasons from the server, each map given an "mchecked" entry set to false. The
     * list is empty until initStopList succeeds, and abnormalStop treats an empty list as not
     * loaded yet.
     */
    List<Map<String, Object>> stopList = new ArrayList<>();

    /**
     * One title per type, read as titles[type] in init, so the type must be 0 to 3. Types 0 and 1
     * share the work-log title.
     */
    String[] titles = new String[]{
            "工作日志",
            "工作日志",
            "航运状态",
            "添加单据"
    };

    /**
     * Opens the form for waybill id in the given mode. The last argument becomes the request code,
     * so the caller's onActivityResult receives it together with RESULT_OK after a successful
     * submit.
     */
    public static void toIntent(Activity context, String id, int type, int resultCode)
    {
        Intent intent = new Intent(context, ShipAddStatusLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, resultCode);
    }

    /**
     * Starts the state mode from any Context, which is why it sets FLAG_ACTIVITY_NEW_TASK. It uses
     * startActivity, so no result comes back.
     */
    public static void toTaskIntent(Context context, String id)
    {
        Intent intent = new Intent(context, ShipAddStatusLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", STATUS_TYPE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the first toIntent, but it seeds the image grid by making imgList the static
     * mDataList itself. Later adds, and the clear in finish, act on that caller-owned list.
     */
    public static void toIntent(Activity context, String id, int type, List<ImageItem> imgList, int resultCode)
    {
        Intent intent = new Intent(context, ShipAddStatusLogActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        mDataList = imgList;
        context.startActivityForResult(intent, resultCode);
    }

    @AfterViews
    public void init()
    {
        addInitWidth();
        // A missing type extra defaults to 0, the work-log mode.
        int type = getIntent().getIntExtra("type", 0);
        if (type == STATUS_TYPE)
        {
            // The fetch is asynchronous. The header and the state buttons are filled in later, by
            // loadStatus, once getWayBill answers with ErrorCode 0.
            updateStatus();
        }
        menuTitle.setTitletxt(titles[type]);
        // The log and document forms submit from the title bar.
        if (type != STATUS_TYPE)
        {
            menuTitle.setOperationtxt("提交");
            menuTitle.getOperation().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addUpload();
                }
            });
        }
        // The image grid is set up in every mode; the state mode also sends these images when it
        // moves to the next state.
        initView();
    }

    /**
     * btnNext and tiaoGuoStatus both call nextShipWay and differ only in the code they send: the
     * server's next state, or the required state offered as a jump. btnTh opens the stop-reason
     * dialog with the waybill's abnormal value. These codes come from extras written by
     * updateStatus.
     */
    @Click({R.id.btnNext, R.id.btnTh, R.id.tiaoGuoStatus})
    void click(View view)
    {
        switch (view.getId())
        {
            case R.id.btnNext:
                String type = getIntent().getStringExtra("nextStatus");
                nextShipWay(type);
                break;
            case R.id.btnTh:
                abnormalStop(getIntent().getStringExtra("id"), getIntent().getStringExtra("abnormal"));
                break;
            case R.id.tiaoGuoStatus:
                String tiaoGuoType = getIntent().getStringExtra("required_status");
                nextShipWay(tiaoGuoType);
                break;
            default:
                break;
        }
    }


    //初始化异常停船
    private void initStopList()
    {
        // The reasons are replaced only when ErrorCode is 0 and a data array is present. On a
        // server error or a parse failure, the previous stopList is kept and a toast is shown.
        ParamUtils.restPost(null, "get_abnormal_reason_list", new HashMap<String, String>(), new RequestCallBackController()
        {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {

                    int error = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (error == 0)
                    {
                        JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray != null)
                        {
                            // Cleared before refilling because loadStatus calls this again after
                            // every refresh, and appending would repeat each reason.
                            stopList.clear();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                Map<String, Object> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
                                // Each reason starts unchecked before it is handed to the radio
                                // dialog.
                                map.put("mchecked", false);
                                stopList.add(map);
                            }
                        }
                    } else
                    {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Toast.makeText(getApplicationContext(), "异常停航原因列表网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //异常停船
    private void abnormalStop(final String id, final String type)
    {
        // An empty list means the reasons have not arrived yet. This starts another load and asks
        // the user to tap again, instead of waiting for the load to finish.
        if (stopList.size() == 0)
        {
            Toast.makeText(getApplicationContext(), "正在加载停航原因列表,请稍候再试..", Toast.LENGTH_SHORT).show();
            initStopList();
        } else
        {
            // The picked reason key is sent along with the waybill's abnormal value. The dialog is
            // passed on so that it stays open until the upload succeeds.
            BaseDialog.DialogChangRiadoList(this, "停航原因", "其他原因", stopList, new BaseDialog.DialogCallBack()
            {
                @Override
                public void callBack(AlertDialog alertDialog, String key, String val)
                {
                    upStopType(id, type, key, alertDialog);
                }
            });
        }
    }


    //上传停航
    private void upStopType(String id, String anStatus, String anType, final AlertDialog alertDialog)
    {
        // Uses the same voyage_log endpoint as nextShipWay, but waybill_state carries the abnormal
        // value from getWayBill and abnormal_state carries the picked reason key. No content or
        // images are sent.
        Map<String, String> map = new HashMap<>();
        map.put("waybill_id", id);
        map.put("waybill_state", anStatus);
        map.put("abnormal_state", anType);
        ParamUtils.restPost(this, "voyage_log", map, new RequestCallBackController()
        {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {

                    int error = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (error == 0)
                    {
                        Toast.makeText(getApplicationContext(), "成功添加停航原因", Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed only on success, so a failed upload leaves it
                        // open for another try. updateStatus then redraws the header and buttons.
                        alertDialog.dismiss();
                        updateStatus();
                    } else
                    {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Toast.makeText(getApplicationContext(), "停航上传网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //隐藏停航按钮
    private void hideStopBtn()
    {
        // btnKb is hidden and shown together with btnTh.
        btnTh.setVisibility(View.GONE);
        btnKb.setVisibility(View.GONE);
    }

    private void showStopBtn()
    {
        btnTh.setVisibility(View.VISIBLE);
        btnKb.setVisibility(View.VISIBLE);
    }

    //隐藏next
    private void heideNextBtn()
    {
        btnNext.setVisibility(View.GONE);
    }


    //加载动态状态
    private void loadStatus()
    {
        // The header stages load in their own request, running alongside the button setup below,
        // which uses only the extras just stored.
        upStatus();
        nextLinear.setVisibility(View.VISIBLE);


        // An empty next-state code means there is nothing to advance to, so the next button is
        // hidden.
        if (getIntent().getStringExtra("nextStatus").equals(""))
        {
            heideNextBtn();//隐藏下一状态按钮
        }

        //加载停航原因按钮
        String abnormal = getIntent().getStringExtra("abnormal");
        // The stop buttons appear only when the waybill has a non-blank abnormal value. The reason
        // list is reloaded on each pass so that it is ready when btnTh is tapped.
        if (!abnormal.trim().equals(""))
        {
            initStopList();
            showStopBtn();
        } else
        {
            hideStopBtn();
        }

        //加载下一状态按钮
        if (!StringUtils.isBlank(getIntent().getStringExtra("next_status_name")))
        {
            btnNext.setText(getIntent().getStringExtra("next_status_name"));
            if (!StringUtils.isBlank(getIntent().getStringExtra("required_status")))
            {
                tiaoGuoStatus.setText(getIntent().getStringExtra("required_status_name"));
                ll_tiaoGuoStatus.setVisibility(View.VISIBLE);
            } else
            {
                ll_tiaoGuoStatus.setVisibility(View.GONE);
            }
        } else
        {
            btnNext.setText("完成当前状态");
        }

    }


    //加载当前状态
    private void upStatus()
    {
        String id = getIntent().getStringExtra("id");
        // The five header views are fixed. Response entry i styles views[i], so a response longer
        // than five throws and ends in the parse-error toast, and with fewer than five entries the
        // remaining views keep their old text.
        final TextView[] views = new TextView[]{titleView1, titleView2, titleView3, titleView4, titleView5};
        Map<String, String> map = new HashMap<>();
        map.put("waybill_id", id);
        ParamUtils.restPost(this, "get_five_status", map, new RequestCallBackController()
        {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {

                    int error = response.getInt("ErrorCode");
                    String message = response.getString("message");
                    if (error == 0)
                    {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            views[i].setText(jsonObject.getString("label"));
                            // is_pass picks the style. "yes" turns grey; "ing" turns green at size
                            // 30 with fake bold; "no" turns green at the current size. Any other
                            // value leaves the view unchanged.
                            switch (jsonObject.getString("is_pass"))
                            {
                                case "yes":
                                    views[i].setTextColor(Color.GRAY);
                                    break;
                                case "ing":
                                    views[i].setTextColor(Color.parseColor("#4ad300"));
                                    views[i].setTextSize(30);
                                    views[i].getPaint().setFakeBoldText(true);
                                    break;
                                case "no":
                                    views[i].setTextColor(Color.parseColor("#4ad300"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else
                    {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Toast.makeText(getApplicationContext(), "加载五个状态网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //获取运单当前状态
    private void updateStatus()
    {
        // The activity's own Intent serves as the store for the waybill state: the extras written
        // here are read back by loadStatus and by the click handler.
        String id = getIntent().getStringExtra("id");
        Map<String, String> mapJson = new HashMap<>();
        mapJson.put("waybill_id", id);
        ParamUtils.restPost(this, "getWayBill", mapJson, new RequestCallBackController()
        {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    String message = response.getString("message");
                    int errorCode = response.getInt("ErrorCode");
                    if (errorCode == 0)
                    {
                        getIntent().putExtra("nextStatus", response.getString("next_status"));
                        getIntent().putExtra("abnormal", response.getString("abnormal"));
                        getIntent().putExtra("next_status_name", response.getString("next_status_name"));
                        // The required state is kept only when both its code and its name are
                        // non-null. Otherwise both become empty strings, so the
                        // StringUtils.isBlank check in loadStatus hides the skip row.
                        if (!response.isNull("required_status") && !response.isNull("required_status_name"))
                        {
                            getIntent().putExtra("required_status", response.getString("required_status"));
                            getIntent().putExtra("required_status_name", response.getString("required_status_name"));
                        } else
                        {
                            getIntent().putExtra("required_status", "");
                            getIntent().putExtra("required_status_name", "");
                        }
                        loadStatus();
                    } else
                    {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e)
                {
                    // A missing field or a parse failure lands here. Extras written before the
                    // failing field stay, and loadStatus is not called.
                    Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Toast.makeText(getApplicationContext(), "获取当前运单信息网络错误,请稍候再试...", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //进入下一流程
    private void nextShipWay(final String type)
    {
        final String id = getIntent().getStringExtra("id");
        // The request is built inside the imgSave callback, so it carries mDataList as it stands
        // when the callback runs. The form is cleared only after a success response, so a failure
        // keeps what the user entered.
        ImageUtils.imgSave(this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback()
        {
            @Override
            public void callBack()
            {
                Map<String, String> map = new HashMap<>();
                map.put("waybill_id", id);
                map.put("waybill_state", type);
                map.put("content", ParamUtils.getViewText(txtContext));
                map.put("img_list", ParamUtils.getImgsToString(mDataList));
                ParamUtils.restPost(ShipAddStatusLogActivity.this, "voyage_log", map, new RequestCallBackController()
                {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        try
                        {
                            int error = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (error == 0)
                            {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                // The refresh comes first so the header and buttons show the new
                                // state. The list is then cleared in place, which is why the grid
                                // needs the explicit notify.
                                updateStatus();
                                txtContext.setText("");
                                mDataList.clear();
                                notifyDataChanged();
                            } else
                            {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        Toast.makeText(getApplicationContext(), "修改当前流程,开始下一个流程网络错误,请稍候再试..", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


    @Override
    public void onBackPressed()
    {
        // In state mode, a back press returns RESULT_OK so the caller refreshes its status even
        // though nothing is submitted here. The log and document modes return the default result.
        int type = getIntent().getIntExtra("type", 0);
        if (type == STATUS_TYPE)
        {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    //初始化验证
    private boolean initVaild()
    {
        // Blank or whitespace-only text fails with a toast and returns false. Images are not
        // checked.
        boolean flag = false;
        if (StringUtils.isBlank(ParamUtils.getViewText(txtContext)))
        {
            Toast.makeText(this, "内容不能为空!", Toast.LENGTH_SHORT).show();
        } else
        {
            flag = true;
        }
        return flag;
    }


    /**
     * Dispatches by type once validation passes. Types 0 and 1 post a voyage log, type 3 posts a
     * waybill document, and STATUS_TYPE just returns RESULT_OK. Any other value does nothing.
     */
    private void addUpload()
    {
        if (initVaild())
        {
            int type = getIntent().getIntExtra("type", 0);
            switch (type)
            {
                case 0:
                    upTxt();
                    break;
                case 1:
                    upTxt();
                    break;
                case STATUS_TYPE:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 3:
                    addWabill();
                    break;
                default:
                    break;
            }
        }
    }

    //添加运单单据
    private void addWabill()
    {
        // Posts to add_waybill_evidence, with evidence_type looked up from ParamApi.TARGET_TYPE by
        // the type index. The image field key here is imglist, while the log requests use
        // img_list.
        ImageUtils.imgSave(this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback()
        {
            @Override
            public void callBack()
            {
                Map<String, String> map = new HashMap<>();
                String id = getIntent().getStringExtra("id");
                int type = getIntent().getIntExtra("type", 0);
                map.put("waybill_id", id);
                map.put("evidence_type", ParamApi.TARGET_TYPE[type]);
                map.put("content", ParamUtils.getViewText(txtContext));
                map.put("imglist", ParamUtils.getImgsToString(mDataList));
                ParamUtils.restPost(ShipAddStatusLogActivity.this, "add_waybill_evidence", map, new RequestCallBackController()
                {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        try
                        {
                            int error = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (error == 0)
                            {
                                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                // On success the caller receives RESULT_OK, and finish then clears
                                // the static image list.
                                setResult(RESULT_OK);
                                finish();
                            } else
                            {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        Toast.makeText(getApplicationContext(), "添加运单单据网络错误,请稍候...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    //上传日志
    private void upTxt()
    {
        // Same flow as addWabill, but it posts to add_voyage_log and tags the log with log_type
        // from ParamApi.TARGET_TYPE[type], so types 0 and 1 differ only in that tag.
        ImageUtils.imgSave(this, mDataList, 0, "2", 200, new ImageUtils.ImageCallback()
        {
            @Override
            public void callBack()
            {
                Map<String, String> map = new HashMap<>();
                String id = getIntent().getStringExtra("id");
                int type = getIntent().getIntExtra("type", 0);
                map.put("waybill_id", id);
                map.put("log_type", ParamApi.TARGET_TYPE[type]);
                map.put("content", ParamUtils.getViewText(txtContext));
                map.put("img_list", ParamUtils.getImgsToString(mDataList));
                ParamUtils.restPost(ShipAddStatusLogActivity.this, "add_voyage_log", map, new RequestCallBackController()
                {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        try
                        {
                            int error = response.getInt("ErrorCode");
                            String message = response.getString("message");
                            if (error == 0)
                            {
                                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else
                            {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        Toast.makeText(getApplicationContext(), "上传日志网络错误,请稍候...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Sizes the input box and the image grid from the display size in pixels. On a 1080x1920
     * screen the box gets top margin (int)(1920*0.046)=88 and height (int)(1920*0.252)=483, and
     * the grid gets left margin (int)(1080*0.044)=47. The grid's top margin of 62 pixels does not
     * scale.
     */
    @SuppressWarnings("deprecation")
    private void addInitWidth()
    {
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        //按屏幕比例计算输入框位置与高度
        int txtMagrinTop = (int) (p.y * 0.046);
        int txtHeight = (int) (p.y * 0.252);

        //原始比例数据
        int imgViewMarginTop = 62;
        int imgViewMarginLeft = (int) (p.x * 0.044);


        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, txtHeight);
        LayoutParams.setMargins(0, txtMagrinTop, 0, 0);
        txtContext.setLayoutParams(LayoutParams);

        LinearLayout.LayoutParams LayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams2.setMargins(imgViewMarginLeft, imgViewMarginTop, 0, 0);
        logImgList.setLayoutParams(LayoutParams2);
    }


    public void initView()
    {

        logImgList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter gets the static list and a limit of 8, the same cap that onActivityResult
        // checks for single added images.
        mAdapter = new ImagePublishAdapter(this, mDataList, 8);
        logImgList.setAdapter(mAdapter);
        logImgList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A position equal to the image count is the cell after the last image, treated as
                // the add slot. It opens the picker popup, and the popup reference is kept so that
                // onActivityResult can build the new ImageItem from it. Any other position opens
                // the zoom screen on the current list.
                if (position == getDataSize())
                {
                    popupWindowsImg = new PopupWindowsImg(ShipAddStatusLogActivity.this, logImgList, 8,"1");
                } else
                {
                    ImgZoomActivity.toIntent(ShipAddStatusLogActivity.this, mDataList, position);
                }
            }
        });
    }

    private int getDataSize()
    {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 0 adds one item from the popup when the result is RESULT_OK (-1) and fewer than
        // 8 images are held. Request 100 with result 70 appends the whole returned image_list. The
        // grid is not redrawn here; onResume, which runs after a returned result, calls
        // notifyDataChanged.
        switch (requestCode)
        {
            case 0:
                if (mDataList.size() < 8 && resultCode == -1)
                {
                    mDataList.add(ImageUtils.toPathByImageItem(this, popupWindowsImg));
                }
                break;
            case 100:
                if (resultCode == 70)
                {
                    List<ImageItem> incomingDataListYYZ = (List<ImageItem>) data.getExtras().get("image_list");
                    if (incomingDataListYYZ != null)
                    {
                        mDataList.addAll(incomingDataListYYZ);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        notifyDataChanged();
    }

    @Override
    public void finish()
    {
        // The static list is cleared after super.finish so the next opening starts with an empty
        // grid. When the list came from the third toIntent, the caller's list is emptied too.
        super.finish();
        mDataList.clear();
    }

    private void notifyDataChanged()
    {
        mAdapter.notifyDataSetChanged();
    }


}
