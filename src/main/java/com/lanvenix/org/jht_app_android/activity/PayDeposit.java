/*
 * Pays the deposit for one order. init reads orderId from the intent, starts loading the order
 * detail and fills a grid of two payment icons. initView fills the labels and the shared fields
 * orderNum, miaoShu and price from the side of the order that the current user is on, and only
 * after that does tapping the second icon call pay. pay builds and signs an order string and runs
 * the Alipay PayTask on a background thread. The result string comes back to the main thread
 * through mHandler, which shows a toast and opens the order list on success.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.pay.PayResult;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.AlipayUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.SignUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

//付款保证金
@EActivity(R.layout.activity_pay_deposit)
public class PayDeposit extends BaseActivity {
    /**
     * Message codes for mHandler: SDK_PAY_FLAG (1) carries the pay result string and
     * SDK_CHECK_FLAG (2) a check result, each in msg.obj.
     */
    private static final int SDK_CHECK_FLAG = 2;
    @ViewById
    TextView baozhengjin;
    ImageLoader imageLoader = ImageLoader.getInstance();
    @ViewById
    TextView jiaoyijine;
    @ViewById
    ImageView imageView4;
    @ViewById
    TextView danjia;
    @ViewById
    TextView zhongliang;
    @ViewById
    TextView huowu;
    @ViewById
    GridView playCridView;
    /**
     * Grid rows, one map per entry of image with the key "imag".
     */
    List<Map<String, Object>> list = new ArrayList<>();
    PayAdapter payAdapter;
    /**
     * Created during construction on the main thread, so handleMessage runs there, where toasts
     * and startActivity are allowed; the pay thread only posts to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayDeposit.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // On success the order list opens on top; this activity is not finished.
                        Intent intent = new Intent(PayDeposit.this, MyCJOrderActivity_.class);
                        startActivity(intent);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayDeposit.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayDeposit.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows msg.obj as it is, appended to the prompt text.
                    Toast.makeText(PayDeposit.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Taken from the "orderId" extra and sent as "order_id" in initView.
     */
    String orderid;
    Map<String, Object> orderInfo = new HashMap<>();
    /**
     * These stay empty until the detail response arrives. A blank orderNum is how the grid click
     * tells that payment data is not ready yet.
     */
    String price="";
    String miaoShu="";
    String orderNum="";
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Grid order matters: index 0 is weixin_1 and index 1 is zhifubao, and the click handler acts
     * only on index 1.
     */
    int[] image = {R.drawable.weixin_1, R.drawable.zhifubao};
    @AfterViews
    void init() {
        orderid = getIntent().getStringExtra("orderId");
        initView();

        for(int i=0;i<image.length;i++){
            Map<String,Object> map=new HashMap<>();
            map.put("imag",image[i]);
            list.add(map);
        }

        payAdapter=new PayAdapter(getApplicationContext(),list,R.layout.definition_play,
                new String[]{"imag"},new int[]{R.id.playImg});
        playCridView.setAdapter(payAdapter);

        playCridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 // Position 1 is the zhifubao icon; tapping position 0 does nothing.
                 if(i==1){
                     //支付宝支付
                     if (StringUtils.isBlank(orderNum)) {
                         Toast.makeText(PayDeposit.this, "加载中,请稍候...", Toast.LENGTH_SHORT).show();
                     } else {
                         pay(orderNum,miaoShu,price);
                     }
                 }
            }
        });
    }

    /**
     * Passes through to SignUtils.sign; pay calls SignUtils directly instead.
     */
    public static String sign(String content) {
        return SignUtils.sign(content);
    }

    /**
     * Joins a ten-character MMddHHmmss timestamp with a random int, which may be negative, and
     * keeps the first 15 characters. Example: "0315142530" + "-123456789" gives "0315142530-1234".
     */
    public String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
            Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * GETs "my_order_detail" for orderid with a null first argument. Only an HTTP 200 reply is
     * handled; other statuses are ignored.
     */
    public void initView() {
        RestService restService = new RestServiceImpl();
        Map<String, String> orderMap = new HashMap<>();
        orderMap.put("order_id", orderid);
        restService.get(null, "my_order_detail", orderMap, new RequestCallBackController() {

            @Override
            public void onRequestSuccess(int statusCode, Header[] header, JSONObject object) {
                if (statusCode == HttpStatus.SC_OK) {
                    try {
                        String message = object.getString("message");
                        int errorCode = object.getInt("ErrorCode");
                        if (errorCode == 0) {
                            // The cast on the next line expects jsonToMap to keep "trad_info" as a
                            // nested JSONObject.
                            Map<String, Object> orderInfo = JsonUtils.jsonToMap(object);
                            JSONObject traInfo = (JSONObject) orderInfo.get("trad_info");
                            // uid_a selects deposit_a and the g_trad_* fields, and uid_b selects
                            // deposit_b and the s_trad_* fields. If the user id matches both, the
                            // uid_b branch runs second and wins.
                            if (JHTApplication.userid().equals(orderInfo.get("uid_a"))) {
                                price=MoneyConversion.fenToYuan(orderInfo.get("deposit_a").toString());
                                orderNum=traInfo.get("g_trad_id").toString();
                                miaoShu=traInfo.get("g_trad_name").toString();
                            }
                            if (JHTApplication.userid().equals(orderInfo.get("uid_b"))) {
                                price=MoneyConversion.fenToYuan(orderInfo.get("deposit_b").toString());
                                orderNum=traInfo.get("s_trad_id").toString();
                                miaoShu=traInfo.get("s_trad_name").toString();
                            }
                            // The deposit label shows the chosen side's price; the other labels
                            // read straight from the top-level response object.
                            baozhengjin.setText(price);
                            jiaoyijine.setText(MoneyConversion.fenToYuan(object.getString("order_amount_real")));
                            danjia.setText(MoneyConversion.fenToYuan(object.getString("goods_price")));
                            zhongliang.setText(object.getString("goods_hwzl"));
                            huowu.setText(object.getString("goods_hwlx"));
                            imageLoader.displayImage(orderInfo.get("goods_head_img").toString(), imageView4, ImageUtils.initImgOptions());
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onRequestError(int statusCode, Header[] header, String responseString, Throwable throwable) {
                // Shows a retry toast; orderNum stays blank, so payment stays blocked.
                Toast.makeText(getApplicationContext(), "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }

        });
    }
    /**
     * The arguments are the order number, the description and the amount. AlipayUtils.getOrderInfo
     * combines them with a fixed subject, and the signature plus sign type are appended as
     * sign="..." pairs.
     */
    public void pay(String dingdanhao,String beizhu,String baozhengjin) {
        String orderInfo = AlipayUtils.getOrderInfo(dingdanhao, "江海通保证金", beizhu, baozhengjin);
        String sign = SignUtils.sign(orderInfo);
        try {
            // The signature is URL-encoded before it is quoted into the string. Java always
            // supports UTF-8, so the catch below does not occur in practice.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Declared final so that the Runnable can capture it.
        final String pyi = orderInfo + "&sign=\"" + sign + "\"&"
            + SignUtils.getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayDeposit.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(pyi);

                // The result is handed to mHandler as SDK_PAY_FLAG, because UI work must happen
                // back on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Adds nothing to SimpleAdapter; it binds "imag" to R.id.playImg in each grid cell.
     */
    class PayAdapter extends SimpleAdapter {
        public PayAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }

}
