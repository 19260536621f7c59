/*
 * Home screen for the app: once the views are bound it reads the "is_free" user setting, builds
 * two 2×3 tile grids that share one click listener and starts a three-image auto-scrolling banner.
 * Each tile's numeric tag decides what a click does. The last tile of each grid swaps the grids
 * with a slide and staggered fades. The other tiles open screens, most of the first grid's only
 * after a login check. A bottom-bar button fades in an overlay of animated publish and order
 * buttons, and the order buttons follow addOrderZz. onResume restarts the banner, runs a version
 * check at most once at a time through StaticValues.isUpdate, and re-reads addOrderZz for a
 * signed-in user.
 */
package com.lanvenix.org.jht_app_android.activity.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;
import cn.trinea.android.common.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.umeng.message.PushAgent;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.GoodsOrShipActivity;
import com.lanvenix.org.jht_app_android.activity.LoginActivity;
import com.lanvenix.org.jht_app_android.activity.MyMenuActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyBidActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodsListActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyMessageActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyShipListActivity_;
import com.lanvenix.org.jht_app_android.activity.my.order.MyCorderOne_;
import com.lanvenix.org.jht_app_android.activity.my.tyorder.MyTorderOne_;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipActivity_;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.update.UpdateManager;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.StaticValues;
import com.lanvenix.org.jht_app_android.view.ImgTextView;
import com.lanvenix.org.jht_app_android.view.ImgTextView_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main_jht)
public class MainJhtActivity extends BaseActivity {
  @ViewById
  InfiniteIndicatorLayout viewPager;
  @ViewById
  ImgTextView imgTxtBl;
  @ViewById
  ImgTextView imgTxtBr;
  @ViewById
  ImageView imgViewBc;

  @ViewById
  RelativeLayout mainRelative;
  @ViewById
  TableLayout tableMain, tableMain2;
  @ViewById
  TextView zhaoh, zhaoc;
  @ViewById
  TextView msgText;

  @ViewById
  ImageView mainFh, mainFc, mainBak, tyBtn, cyBtn;
  @ViewById
  TextView tyTxt, cyTxt;

  JHTApplication jhtApplication;
  private List<Integer> imageIdList;

  /**
   * imgIds, texts, imgIds2 and texts2 are read with the same index in initTable, so all four must
   * keep one length. An entry's position also fixes its click tag: the first grid gets 0–5 and the
   * second 6–11, and txtClick branches on those numbers.
   */
  int[] imgIds = {R.mipmap.cmainorder, R.mipmap.cmaintb, R.mipmap.cmainhb, R.mipmap.cmaincb, R
      .mipmap.cmainnews, R.mipmap.cmain_t6};
  int[] imgIds2 = {R.mipmap.cmain2_t1, R.mipmap.cmain2_t2, R.mipmap.cmain2_t3, R.mipmap
      .cmain2_t4,
      R.mipmap.cmain2_t5, R.mipmap.main2_t6};
  /**
   * The last entry of each list is the toggle tile. Tag 5 shows the second grid and tag 11 returns
   * to the first, so reordering entries changes which tile switches grids.
   */
  final String[] texts = {"我的订单", "我的报价", "我的货盘", "我的船盘", "消息通知", "百宝箱"};
  final String[] texts2 = {"天气", "水位", "险情", "资讯", "航线", ""};

  /**
   * addImgPager reads indexes 0, 1 and 2 directly, so this array needs at least three entries.
   */
  int[] mainViewImgs = new int[]{R.drawable.bar1, R.drawable.bar2, R.drawable.bar3};
  boolean mBoo = true;
  private PushAgent mPushAgentpub;
  /**
   * Set from the "is_free" user config in init and again in onResume. It gates the tyBtn/cyBtn
   * clicks and their show and hide animations.
   */
  boolean addOrderZz = false;

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @AfterViews
  protected void init() {
    msgText.setVisibility(View.GONE);
    DBHelper dbHelper=DBHelper.getInstance(this);
    addOrderZz=ModeId.isUserConfig(dbHelper,"is_free");
    // The harbor call is made only when the stored "sport" key list is null or empty; otherwise it
    // is skipped.
    if(dbHelper.getModekeyList("sport")==null||dbHelper.getModekeyList("sport").size()==0){
      LoginUtils.getHarbor(null);
    }
    initTable();
    initViewImgs();
  }

  private void initViewImgs() {
    addImgPager();
    //设置底部圆点指示器位置
    viewPager.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
    // Slides advance every 2000 ms. Scrolling is stopped in onPause and restarted in onResume.
    viewPager.setInterval(2000);
    viewPager.startAutoScroll();
  }

  private void addImgPager() {
    DefaultSliderView textSliderView = new DefaultSliderView(this);
    //设置图片路径，加载方式
    textSliderView.image(mainViewImgs[0]).setScaleType(BaseSliderView.ScaleType.Fit);
    viewPager.addSlider(textSliderView);

    DefaultSliderView textSliderView1 = new DefaultSliderView(this);
    //设置图片路径，加载方式
    textSliderView1.image(mainViewImgs[1]).setScaleType(BaseSliderView.ScaleType.Fit);
    viewPager.addSlider(textSliderView1);

    DefaultSliderView textSliderView2 = new DefaultSliderView(this);
    //设置图片路径，加载方式
    textSliderView2.image(mainViewImgs[2]).setScaleType(BaseSliderView.ScaleType.Fit);
    viewPager.addSlider(textSliderView2);
  }

  private void initTable() {
    this.imgTxtBl.setImgText(R.drawable.ic_main_left, "船舶动态", 15);
    this.imgTxtBr.setImgText(R.drawable.ic_main_br, "我的", 15);
    // Both row references start null, so on the first pass (i == 0) nothing is added to the tables
    // yet; rows are only created.
    TableRow tableRow2, tableRow = tableRow2 = null;
    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams
        .MATCH_PARENT, 0, 1.0f);
    tableMain.setPadding(5, 30, 5, 20);
    tableMain2.setPadding(5, 30, 5, 20);

    TableRow.LayoutParams tlp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,
        1.0f);
    for (int i = 0; i < imgIds.length; i++) {
      // A new pair of rows begins at i == 0 and at i == length / 2. With six entries that is i = 0
      // and i = 3, so each table ends with two rows of three cells.
      if (i == 0 || i == imgIds.length / 2) {
        if (tableRow != null) {
          // The finished rows from the previous block are attached before the references are
          // replaced.
          tableMain.addView(tableRow);
          tableMain2.addView(tableRow2);
        }
          //添加行
        tableRow = new TableRow(this);
        tableRow2 = new TableRow(this);
        tableRow.setLayoutParams(lp);
        tableRow2.setLayoutParams(lp);
      }
      ImgTextView imgTextView = ImgTextView_.build(this);
      imgTextView.setCentImgText(imgIds[i], texts[i], 16);
      // Every cell shares one weighted LayoutParams with width 0 and weight 1, so cells in a row
      // split its width equally.
      imgTextView.setLayoutParams(tlp);

      // The backgrounds draw the grid lines. With six entries, i = 0 and 1 get right and bottom
      // edges, i = 2 gets only a bottom edge, i = 3 and 4 get a right edge, and i = 5 keeps no
      // background.
      if (i < imgIds.length / 2 - 1) {
        imgTextView.setBackgroundResource(R.drawable.btn_bg_right_bottom);
      } else if (i == imgIds.length / 2 - 1) {
        imgTextView.setBackgroundResource(R.drawable.btn_bg_bottom);
      } else {
        if (i != imgIds.length - 1)
          imgTextView.setBackgroundResource(R.drawable.btn_bg_right);
      }
      //将每一列添加到行中
      tableRow.addView(imgTextView);
      ImgTextView imgTextView2 = ImgTextView_.build(this);
      imgTextView2.setCentImgText(imgIds2[i], texts2[i], 16);
      imgTextView2.setLayoutParams(tlp);
      if (i < imgIds2.length / 2 - 1) {
        imgTextView2.setBackgroundResource(R.drawable.btn_bg_right_bottom);
      } else if (i == imgIds2.length / 2 - 1) {
        imgTextView2.setBackgroundResource(R.drawable.btn_bg_bottom);
      } else {
        if (i != imgIds2.length - 1)
          imgTextView2.setBackgroundResource(R.drawable.btn_bg_right);
      }

      tableRow2.addView(imgTextView2);
      imgTextView.setTag(i);
      imgTextView.setOnClickListener(txtClick);

      // Second-grid tags are offset by imgIds.length, so index 0 of texts2 gets tag 6. This keeps
      // the two grids' tags apart in txtClick.
      imgTextView2.setTag(imgIds.length + i);
      imgTextView2.setOnClickListener(txtClick);
    }
      //把已经装满列的行添加到table里边
    tableMain.addView(tableRow);
    tableMain2.addView(tableRow2);
  }

  protected View.OnClickListener txtClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag is the Integer set in initTable, unboxed here.
      int tag = (int) v.getTag();
      Intent intent =null;
      LogUtils.d("mainClick", "tag:" + tag);
      // With six texts in each list, end is 5 (first grid's last tile) and end2 is 6 + 6 − 1 = 11
      // (second grid's last tile).
      int end = texts.length - 1;
      int end2 = texts.length + texts2.length - 1;
      if (tag == end) {
        showMain2();
      } else if (tag == end2) {
        showMain();
      } else {
        // Tags 0–4 open their screen only when LoginUtils.isLogin returns true; otherwise nothing
        // is started here.
        if (tag == 0) {
          if (LoginUtils.isLogin(MainJhtActivity.this)) {
            intent = new Intent(MainJhtActivity.this, MyCJOrderActivity_.class);
            startActivity(intent);
          }
        } else if (tag == 1) {
          if (LoginUtils.isLogin(MainJhtActivity.this)) {
            intent = new Intent(MainJhtActivity.this, MyBidActivity_.class);
            startActivity(intent);
          }
        } else if (tag == 2) {
          if (LoginUtils.isLogin(MainJhtActivity.this)) {
            intent = new Intent(MainJhtActivity.this, MyGoodsListActivity_.class);
            startActivity(intent);
          }
        } else if (tag == 3) {
          if (LoginUtils.isLogin(MainJhtActivity.this)) {
            MyShipListActivity_.intent(MainJhtActivity.this).start();
          }
        } else if (tag == 4) {
          if (LoginUtils.isLogin(MainJhtActivity.this)) {
            MyMessageActivity_.intent(MainJhtActivity.this).start();
          }
        } else if (tag == 6) {
          // Tags 6–10 open the second-grid screens with no login check. Each ZiXunActivity_ call
          // passes its own string code and title.
          MainTianqActivity.toIntent(MainJhtActivity.this);

        } else if (tag == 7) {
          ZiXunActivity_.toIntent(MainJhtActivity.this,"2","水位");

        } else if (tag == 8) {
          ZiXunActivity_.toIntent(MainJhtActivity.this,"3","安全预警");
        } else if (tag == 9) {
          ZiXunActivity_.toIntent(MainJhtActivity.this,"1","资讯");
        } else if (tag == 10) {
          ZiXunActivity_.toIntent(MainJhtActivity.this,"4","航线");
        }
      }
    }
  };

  private void showMain() {
    // Slides tableMain2 from its place to one full width to the right over 300 ms. Without
    // fillAfter the view would snap back, so the handler hides it when the slide ends.
    Animation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
        .RELATIVE_TO_SELF, 1,
        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    tran.setDuration(300);
    tableMain2.startAnimation(tran);
    // The table swap is handed to a background thread and the handler instead of running here, so
    // it happens after the slide rather than before it.
    new Thread(new Mythread()).start();

  }

  private void showMain2() {
    // Visibility is switched first so the incoming grid is already shown when it slides in from
    // one width to the right.
    tableMain.setVisibility(View.GONE);
    tableMain2.setVisibility(View.VISIBLE);
    Animation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation
        .RELATIVE_TO_SELF, 0,
        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    tran.setDuration(300);
    tableMain2.startAnimation(tran);
    loadYoyo(tableMain2);

  }

  // Waits for the slide-out animation, then asks the handler to swap the tables back
  class Mythread implements Runnable {
    @Override
    public void run() {
      try {
        // The 300 ms sleep matches the slide length set in showMain, and both must change
        // together. Sleeping on this worker thread keeps the UI thread free.
        Thread.sleep(300);
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A Handler built with no looper argument binds to the creating thread's looper. This field is
   * set while the activity is constructed on the main thread, so handleMessage can touch views.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          // The finished slide is cleared from tableMain2 before the grid is hidden and tableMain
          // is shown and faded in.
          tableMain2.clearAnimation();
          tableMain2.setVisibility(View.GONE);
          tableMain.setVisibility(View.VISIBLE);
          loadYoyo(tableMain);
          break;
      }
    }
  };

  private void loadYoyo(TableLayout tableLayout) {
    int count = tableLayout.getChildCount();
    View view;
    for (int i = 0; i < count; i++) {
      view = tableLayout.getChildAt(i);
      // Only TableRow children are walked, and each of their cells is faded in separately.
      if (view instanceof TableRow) {
        TableRow rowView = (TableRow) view;
        int rowCount = rowView.getChildCount();
        for (int j = 0; j < rowCount; j++) {
          // Durations fall between 100 and 3200 ms, so the cells appear staggered. For example, a
          // random value of 0.5 gives (0.5 × 30 + 1) × 100 = 1600 ms.
          YoYo.with(Techniques.FadeIn).duration((long) ((Math.random() * 30 + 1) * 100)).playOn(rowView.getChildAt(j));
        }
      }
    }
  }


  public class finish implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      LoginActivity.revolution(MainJhtActivity.this);

    }
  }

  private void upApp() {
    Map<String, String> map = new HashMap<>();
    // The request sends the platform and the installed version code to the "update_version"
    // endpoint.
    map.put("app_type", "android");
    map.put("app_version", "" + UpdateManager.getVersionCode(this));
    ParamUtils.restPost(null, "update_version", map, new RequestCallBackController() {
      @Override
      public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
          // getString throws JSONException when a key is missing; that exception is caught below
          // and skips the update check.
          if (response.getString("ErrorCode").equals("0")) {
            Map<String, String> map = new HashMap<>();
            map.put("latest_version", response.getString("latest_version"));
            map.put("url", response.getString("url"));
            map.put("size", response.getString("size"));
            map.put("must", response.getString("must"));
            checkVersion(map);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } finally {
          // The flag is restored whatever the response held. onResume clears it before calling
          // upApp, so at most one version request is in flight and the next resume checks again.
          StaticValues.isUpdate = true;
        }
      }

      @Override
      public void onRequestError(int statusCode, Header[] headers, String responseString,
                                 Throwable throwable) {
        // A failed request also restores the flag, so the check is retried on the next resume.
        StaticValues.isUpdate = true;
      }
    });
  }

  @Click({R.id.zhaoh, R.id.zhaoc, R.id.imgTxtBl, R.id.imgViewBc, R.id.imgTxtBr, R.id.mainRelative, R.id.mainBak,
      R.id.mainFh, R.id.mainFc, R.id.tyBtn, R.id.cyBtn})
  public void onclick(View view) {
    Intent intent = null;
    switch (view.getId()) {
      case R.id.zhaoh:
        // zhaoh and zhaoc open the same screen, with 0 and 1 as the mode argument.
        GoodsOrShipActivity.toIntent(this, 0);
        break;
      case R.id.zhaoc:
        GoodsOrShipActivity.toIntent(this, 1);
        break;
      case R.id.imgTxtBl:
        // The ship order list needs a login, but imgTxtBr below opens the menu without a check.
        if (LoginUtils.isLogin(this)) {
          intent = new Intent(getApplicationContext(), MyShipOrderListActivity_.class);
          startActivity(intent);
        }
        break;
      case R.id.imgViewBc:
        showRelate();
        break;
      case R.id.imgTxtBr:
        intent = new Intent(getApplicationContext(), MyMenuActivity_.class);
        startActivity(intent);
        break;
      // Both a tap on the overlay background and a tap on mainBak close the overlay.
      case R.id.mainRelative:
        hideRelate();
        break;
      case R.id.mainBak:
        hideRelate();
        break;
      case R.id.mainFh:
        // Publishing goods uses the name-login check and publishing a ship uses the ship-login
        // check. Each screen starts only from its callback.
        LoginUtils.isNameLogin(this, new LoginUtils.LoginCallBack() {
          @Override
          public void callBack() {
            Intent intent = new Intent(MainJhtActivity.this, ReleaseGoodsActivity_.class);
            startActivity(intent);
          }
        });
        break;
      case R.id.mainFc:
        LoginUtils.isShipLogin(this, new LoginUtils.LoginCallBack() {
          @Override
          public void callBack() {
            Intent intent = new Intent(MainJhtActivity.this, ReleaseShipActivity_.class);
            startActivity(intent);
          }
        });
        break;
      case R.id.tyBtn:
        // The order buttons do nothing while addOrderZz is false, even when they are visible.
        if(addOrderZz) {
          LoginUtils.isNameLogin(this, new LoginUtils.LoginCallBack() {
            @Override
            public void callBack() {
              MyTorderOne_.intent(MainJhtActivity.this).start();
            }
          });
        }
        break;
      case R.id.cyBtn:
        if(addOrderZz){
          LoginUtils.isShipLogin(this, new LoginUtils.LoginCallBack() {
            @Override
            public void callBack() {
              MyCorderOne_.intent(MainJhtActivity.this).start();
            }
          });
        }
        break;
    }
  }

  private void showRelate() {
    // The overlay is made visible before the fade-in; a GONE view would not show the animation.
    if (mainRelative.getVisibility() == View.GONE) mainRelative.setVisibility(View.VISIBLE);
    YoYo.with(Techniques.FadeInUp).withListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Rotating mainBak and revealing the buttons wait until the 100 ms overlay fade has
        // finished.
        hideMainBak();
        showAddMainYoYo();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    }).duration(100).playOn(mainRelative);
  }

  private void showAddMainYoYo() {
    YoYo.with(Techniques.RotateInDownLeft).duration(100).playOn(mainFh);
    YoYo.with(Techniques.RotateInDownRight).duration(100).playOn(mainFc);
    if (addOrderZz) {
      // The two order buttons and their words are revealed only when addOrderZz is set; otherwise
      // their visibility is left as it was.
      if (tyBtn.getVisibility() == View.GONE) tyBtn.setVisibility(View.VISIBLE);
      if (cyBtn.getVisibility() == View.GONE) cyBtn.setVisibility(View.VISIBLE);
      tyTxt.setVisibility(View.VISIBLE);
      cyTxt.setVisibility(View.VISIBLE);
      YoYo.with(Techniques.FadeIn).duration(100).playOn(tyBtn);
      YoYo.with(Techniques.FadeIn).duration(100).playOn(cyBtn);
    }
  }


  private void showAddMain() {
    Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.2f,
        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0);
    translateAnimation.setDuration(100);
    translateAnimation.setFillAfter(true);
    mainFh.startAnimation(translateAnimation);
    Animation translateAnimationcc = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.2f,
        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0);
    translateAnimationcc.setDuration(100);
    translateAnimationcc.setFillAfter(true);
    mainFc.startAnimation(translateAnimationcc);
  }


  private void hideMainBak() {
    // INVISIBLE keeps imgViewBc's layout space while mainBak takes its place. fillAfter leaves
    // mainBak rotated 90° after the 300 ms turn.
    imgViewBc.setVisibility(View.INVISIBLE);
    Animation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation
        .RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(300);
    rotateAnimation.setFillAfter(true);
    mainBak.startAnimation(rotateAnimation);

  }


  private void hideRelate() {
    YoYo.with(Techniques.FadeOutDown).withListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The overlay becomes GONE only after the fade, so it stops catching clicks. The buttons
        // are then zoomed out in 10 ms so they are hidden before the next showRelate.
        mainRelative.setVisibility(View.GONE);
        YoYo.with(Techniques.ZoomOut).duration(10).playOn(mainFc);
        YoYo.with(Techniques.ZoomOut).duration(10).playOn(mainFh);
        if (addOrderZz) {
          YoYo.with(Techniques.ZoomOut).duration(10).playOn(cyBtn);
          YoYo.with(Techniques.ZoomOut).duration(10).playOn(tyBtn);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    }).duration(100).playOn(mainRelative);
    // This runs as soon as the fade starts, not after it ends, so imgViewBc reappears while the
    // overlay is still fading out.
    imgViewBc.setVisibility(View.VISIBLE);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with startAutoScroll in onResume, so the banner runs only while the screen is in the
    // foreground.
    viewPager.stopAutoScroll();
  }


  @Override
  public void onResume() {
    super.onResume();
    if (tableMain.getVisibility() == View.VISIBLE) {
    }
    if (tableMain2.getVisibility() == View.VISIBLE) {
    }
    viewPager.startAutoScroll();
    // The flag is cleared before the request starts, and upApp's callbacks set it again, so
    // repeated resumes do not stack version requests.
    if (StaticValues.isUpdate) {
      StaticValues.isUpdate = false;
      upApp();
    }

    // When a user id is present the config is refreshed and addOrderZz is read again. With no
    // user, the value from init or the last resume stays.
    if (!StringUtils.isBlank(JHTApplication.userid())) {
      LoginUtils.restUserConfig(JHTApplication.userid());
      addOrderZz=ModeId.isUserConfig(this,"is_free");
    }
  }


  private void checkVersion(Map map) {
    // The map holds latest_version, url, size and must, copied from the server response in upApp.
    UpdateManager updateManager = new UpdateManager(this, map);
    updateManager.checkUpdate();
  }
}
