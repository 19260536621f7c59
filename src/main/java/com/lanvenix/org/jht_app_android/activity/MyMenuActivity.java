/*
 * Shows the user's personal menu screen, either a logged-in panel with name, avatar and
 * certification marks or a login prompt when no user id is stored. init sets up pull-to-refresh,
 * the bottom tabs and which panel is visible. onResume then, for a logged-in user, requests user
 * info and both certification states, and builds the menu list once, guarded by booOne. Tapping a
 * menu row opens the screen that matches its position, and the last row logs out after a confirm
 * dialog and restarts this screen. Header and tab taps route to login, ship orders, booking, or a
 * profile screen chosen by IdTypeUtils.goods_is.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.view.DropDownListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyBidActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCYGangKouActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCreditActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGLOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodsListActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyInfoActivity;
import com.lanvenix.org.jht_app_android.activity.my.MyMessageActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyShipListActivity_;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipManager_;
import com.lanvenix.org.jht_app_android.adapter.MyMenuListAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.utils.IdTypeUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.ImgTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_menu)
public class MyMenuActivity extends BaseActivity {
    /**
     * Receives the avatar in initUserImg, but only when the stored avatar URL is valid; otherwise
     * it keeps its layout image.
     */
    @ViewById
    ImageView imageView6;
    /**
     * Only ever made visible, in the goodsType callback of initUserName; nothing here hides it
     * again.
     */
    @ViewById
    ImageView imageView7;//是否发布货物认证
    /**
     * Only ever made visible, in the shipType callback of initUserName.
     */
    @ViewById
    ImageView imageView8;//是否发布船舶认证
    @ViewById
    ImageView imageView_6;
    @ViewById
    ImgTextView imgTxtBl;
    @ViewById
    ImgTextView imgTxtBr;
    @ViewById
    ImageView imgViewBc;
    /**
     * Assigned in init; onResume, initUserImg and the request callbacks all run after init, so
     * they see it set.
     */
    JHTApplication jhtApplication;
    @ViewById
    RelativeLayout loginRe;//登录后的显示布局
    @ViewById//未登录的显示布局
    RelativeLayout noLoginRe;
    /**
     * Backing rows for the menu adapter, each a map with "image" (drawable id) and "title".
     * initListView clears and refills it, so row positions always follow the order of its str
     * array.
     */
    private List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Set true at the end of initListView. onResume runs on every return to this screen, and this
     * flag keeps the adapter and click listener from being rebuilt each time.
     */
    boolean booOne = false;
    ImageLoader imageLoader = ImageLoader.getInstance();
    @ViewById
    TextView textView14;
    @ViewById
    TextView menuTitle;
    private MyMenuListAdapter myMenuListAdapter;
    @ViewById//列表视图
    DropDownListView menulistview;
    @ViewById//未登录下的登录按钮
    Button myBtnLog;
    @ViewById
    SwipeRefreshLayout swipeId;
    @ViewById
    ImageView youjianyou;

    public static void toIntent(Activity activity) {
        Intent intent = new Intent(activity, MyMenuActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @AfterViews
    void init() {
        ActivityController.removeLastEnd();
        swipeId.setColorSchemeColors(getResources().getColor(R.color.light_blue), Color.RED,
                Color.GREEN);
        // A pull re-requests name, avatar and certification. The requests are asynchronous, so the
        // spinner is stopped at once rather than when the responses arrive.
        swipeId.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initUserNameAndHeadImg();
                initUserName();
                swipeId.setRefreshing(false);
            }
        });
        imgTxtBl.setImgText(R.drawable.ic_main_left, "船舶动态", 15f);
        // Only the right tab gets the light_gray text colour; the left tab uses the setImgText
        // default.
        imgTxtBr.setImgText(R.drawable.ic_wdmenu, "我的", 15f, getResources().getColor(R.color.light_gray));

        // Starts with the logged-in panel and flips to the login prompt when the user id is blank;
        // onResume flips it back the first time it finds a user id.
        loginRe.setVisibility(View.VISIBLE);
        noLoginRe.setVisibility(View.GONE);
        jhtApplication = (JHTApplication) getApplication();
        if (StringUtils.isBlank(jhtApplication.userid())) {
            noLoginRe.setVisibility(View.VISIBLE);
            loginRe.setVisibility(View.GONE);
        }
    }

    //初始化列表视图
    private void initListView() {
        // str and img are parallel arrays: the loop indexes img by the str index, so both need the
        // same length and order. The click handler relies on this order, e.g. position 0 is the
        // first title and position 10 is the logout row.
        String[] str = {"我发布的货盘", "我发布的船盘", "我的船舶", "我的订单", "我的关注订单", "我的报价", "我的信用评价", "常用港口", "系统消息", "修改密码", "注销"};
        int[] img = {R.drawable.menu_1, R.drawable.menu_2, R.drawable.menu_3, R.drawable.myorder, R.drawable.gl_order, R.drawable.menu_6, R.drawable.menu_7, R.drawable.menu_8, R.drawable.menu_9, R.drawable.respwd, R.drawable.exit};
        mapList.clear();
        for (int i = 0; i < str.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", img[i]);
            map.put("title", str[i]);
            mapList.add(map);
        }
        // The from/to arrays bind "image" to R.id.menuImage and "title" to R.id.menuTitle in each
        // row layout.
        myMenuListAdapter = new MyMenuListAdapter(this, mapList, R.layout.activity_definition_menu_item,
                new String[]{"image", "title"}, new int[]{R.id.menuImage, R.id.menuTitle});
        menulistview.setAdapter(myMenuListAdapter);
        // Each position is tested by its own if and matches at most one branch. Adding, removing
        // or reordering titles above needs the matching change here.
        menulistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    Intent intent = new Intent(MyMenuActivity.this, MyGoodsListActivity_.class);
                    startActivity(intent);
                }
                if (position == 1) {
                    // Uses the AndroidAnnotations intent builder, which has the same effect as the
                    // plain startActivity calls used for the other rows.
                    MyShipListActivity_.intent(MyMenuActivity.this).start();
                }
                if (position == 2) {
                    Intent intent = new Intent(MyMenuActivity.this, ShipManager_.class);
                    startActivity(intent);
                }

                if (position == 3) {
                    Intent intent = new Intent(MyMenuActivity.this, MyCJOrderActivity_.class);
                    startActivity(intent);
                }
                if (position == 4) {
                    Intent intent = new Intent(MyMenuActivity.this, MyGLOrderActivity_.class);
                    startActivity(intent);
                }
                if (position == 5) {
                    Intent intent = new Intent(MyMenuActivity.this, MyBidActivity_.class);
                    startActivity(intent);
                }
                if (position == 6) {
                    Intent intent = new Intent(MyMenuActivity.this, MyCreditActivity_.class);
                    startActivity(intent);
                }
                if (position == 7) {
                    Intent intent = new Intent(MyMenuActivity.this, MyCYGangKouActivity_.class);
                    startActivity(intent);
                }

                if (position == 8) {
                    MyMessageActivity_.intent(MyMenuActivity.this).start();
                }
                if (position == 9) {
                    //跳转至密码修改页面
                    Intent intent = new Intent(MyMenuActivity.this, UpdatePwdActivity_.class);
                    startActivity(intent);
                }
                if (position == 10) {
                    // Logout is only done after the user confirms in this dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyMenuActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("是否要注销");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the stored login, then starts a fresh MyMenuActivity_ and
                            // finishes this one, so the new instance runs init again and picks its
                            // panel from the updated login state.
                            LoginUtils.removeLoginUser(MyMenuActivity.this);
                            Intent intent = new Intent(MyMenuActivity.this, MyMenuActivity_.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    // The cancel listener is empty; the dialog just closes.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        // Set only after the adapter and listener exist, so a failure before this point lets the
        // next onResume try again.
        booOne = true;
    }

    //加载头像
    private void initUserImg() {
        // The name comes from the value that the user_info response stored in jhtApplication.
        menuTitle.setText(jhtApplication.getUsername());
        String url=JHTApplication.userImgUrl();
        // URLUtil.isValidUrl rejects empty or malformed strings. For example, when no avatar URL
        // has been stored the loader is never called and imageView6 is left unchanged.
        if (URLUtil.isValidUrl(url)) {
            imageLoader.displayImage(url, imageView6, ImageUtils.initImgOptions());
        }

    }

    /**
     * Posts "user_info" with no parameters. On ErrorCode 0 with a non-null "info" it stores the
     * name and head image URL, then redraws through initUserImg. A non-zero code shows the server
     * message, and any exception while parsing shows a generic toast. The error callback is empty,
     * so a network failure leaves the current name and avatar on screen.
     */
    private void initUserNameAndHeadImg() {
        //请求数据并显示
        ParamUtils.restPost(this, "user_info", new HashMap<>(), new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] header, JSONObject object) {
                try {
                    int errorCode = object.getInt("ErrorCode");
                    String msg = object.getString("message");
                    if (errorCode == 0) {
                        JSONObject info = null;
                        // The isNull check avoids a JSONException when "info" is missing or JSON
                        // null; in that case info stays null and nothing is updated.
                        if (!object.isNull("info")) {
                            info = object.getJSONObject("info");
                        }
                        if (info != null) {
                            jhtApplication.setUsername(ParamUtils.jsonToString(info, "name"));
                            JHTApplication.userImgUrl(ParamUtils.jsonToString(object,"head_img"));

                            // 装载头像
                            initUserImg();
                        }
                    } else {
                        Toast.makeText(MyMenuActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MyMenuActivity.this, "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            public void onRequestError(int statusCode, Header[] header, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Runs after init and on every return to this screen, so user info and certification are
     * re-requested each time. With a blank user id nothing is requested, and the panel stays as
     * init set it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!StringUtils.isBlank(JHTApplication.userid())) {
            // 初始化用户名称和用户头像
            initUserNameAndHeadImg();
            // 设置用户类型
            initUserName();

            // Only on the first resume that finds a user id: switch to the logged-in panel and
            // build the menu list.
            if (!booOne) {
                noLoginRe.setVisibility(View.GONE);
                loginRe.setVisibility(View.VISIBLE);
                initListView();
            }
        }
    }

    /**
     * Sets the certification display. The goods callback shows imageView7 and writes
     * IdTypeUtils.goods_typeName into textView14 in the queding colour when true, or in red when
     * false. The ship callback only reveals imageView8. Neither callback hides a mark on false, so
     * a mark stays shown once set during this activity's life.
     */
    private void initUserName() {
        IdTypeUtils.goodsType(this, new IdTypeUtils.IdTypeCallBack() {
            @Override
            public void callBack(Boolean boo) {
                if (boo) {
                    imageView7.setVisibility(View.VISIBLE);
                    textView14.setText(IdTypeUtils.goods_typeName);
                    textView14.setTextColor(getResources().getColor(R.color.queding));
                }else{
                    textView14.setText(IdTypeUtils.goods_typeName);
                    textView14.setTextColor(Color.RED);
                }
            }
        });

        IdTypeUtils.shipType(this, new IdTypeUtils.IdTypeCallBack() {
            @Override
            public void callBack(Boolean boo) {
                if (boo) {
                    imageView8.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * One handler bound to five views; the switch on the view id chooses the action.
     */
    @Click({R.id.loginRe, R.id.imgViewBc, R.id.imgTxtBl, R.id.imgTxtBr, R.id.myBtnLog})
    public void setOnclick(View v) {
        switch (v.getId()) {
            case R.id.myBtnLog:
                LoginActivity.revolution(this);
                break;
            case R.id.imgTxtBl:
                //动态船舶
                if (LoginUtils.isLogin(this)) {
                    Intent intent = new Intent(this, MyShipOrderListActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.imgViewBc://去订舱
                Intent intentOne = new Intent(this, MainJhtActivity_.class);
                startActivity(intentOne);
                break;
            case R.id.imgTxtBr:
                // Opens a new MyMenuActivity_ on top of this one without finishing this instance.
                Intent intents = new Intent(this, MyMenuActivity_.class);
                startActivity(intents);
                break;
            case R.id.loginRe:
                // Routes by IdTypeUtils.goods_is, which is read as it stands when tapped. Only "0"
                // opens AtteGoodsOwnerActivity_; "1" to "6" and any other value all call
                // MyInfoActivity.toIntent.
                switch (IdTypeUtils.goods_is) {
                    // 货主
                    case "0":
                        Intent intentAtte = new Intent(this, AtteGoodsOwnerActivity_.class);
                        startActivity(intentAtte);
                        break;
                    case "1":
                        MyInfoActivity.toIntent(this);
                        break;
                    case "2":
                        MyInfoActivity.toIntent(this);
                        break;
                    case "3":
                        MyInfoActivity.toIntent(this);
                        break;
                    case "4":
                        MyInfoActivity.toIntent(this);
                        break;
                    case "5":
                        MyInfoActivity.toIntent(this);
                        break;
                    case "6":
                        MyInfoActivity.toIntent(this);
                        break;
                    default:
                        MyInfoActivity.toIntent(this);
                        break;
                }
                break;
        }
    }
}
