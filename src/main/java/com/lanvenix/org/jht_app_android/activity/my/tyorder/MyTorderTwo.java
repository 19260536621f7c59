/*
 * Second step of the order flow: the user picks exactly one contact, which can be their own
 * profile, a manually entered "other" person, or an earlier contact loaded from the local database
 * under the mode code "user_torder". Every row shares one click listener that unchecks all rows
 * before checking the tapped one, so the rows behave like radio buttons. The title bar action
 * copies the chosen name and phone into the bundle, marks whether it is the user's own entry, and
 * opens MyTorderThree. A manually entered contact is also saved to the history so it appears in
 * this list next time.
 */
package com.lanvenix.org.jht_app_android.activity.my.tyorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.controller.ActivityController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.UserUtils;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;
import com.lanvenix.org.jht_app_android.view.OrderTextItemView;
import com.lanvenix.org.jht_app_android.view.OrderTextItemView_;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_torder_two)
public class MyTorderTwo extends BaseActivity {
    /**
     * Row tags tell rows apart: myInfo gets USER_KEY and qtItem gets OTHER_KEY. History rows get
     * no tag, so next() treats them as "not myself" and does not store them again.
     */
    public static final String OTHER_KEY = "other";
    public static final String USER_KEY = "1";
    @Extra("bundle_key")
    Bundle bundleExtra;
    @ViewById
    TitleView titleView;
    @ViewById
    OrderTextItemView myInfo, qtItem;
    @ViewById
    LinearLayout lishiItems, lishiLayout, qtLayout, addPhoneLayout, otherLayout;
    @ViewById
    RelativeLayout relativeLayout;
    @ViewById
    TextView finish_btn, close_btn, add_txt_name, add_txt_phone;
    @ViewById
    Button btn_other;
    @ViewById
    ImageView edit_add_img;
    boolean valide = true,lishiBoo = false;
    DBHelper dbHelper;
    /**
     * Loaded once in init(); addUserToDb checks duplicates and size against this snapshot, not
     * against a fresh query.
     */
    List<DataSource> userDatas = null;

    public static void toIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MyTorderTwo_.class);
        intent.putExtra("bundle_key", bundle);
        context.startActivity(intent);
    }

    @AfterViews
    void init() {
        myInfo.setClickCallBack(checkClick);
        myInfo.setTag(USER_KEY);
        qtItem.setClickCallBack(checkClick);
        qtItem.setTag(OTHER_KEY);
        dbHelper = DBHelper.getInstance(this);
        // Same mode code that addUserToDb writes, so saved "other" contacts reappear here.
        userDatas = dbHelper.getModekeyList("user_torder");
        // The history section is shown only when at least one entry exists. Each entry becomes a
        // row showing its name and its arg1 as the phone.
        if (userDatas != null && userDatas.size() > 0) {
            lishiLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < userDatas.size(); i++) {
                DataSource dataSource = userDatas.get(i);
                OrderTextItemView orderTextItemView = OrderTextItemView_
                        .build(this);
                orderTextItemView.setTxt_name(dataSource.getName());
                orderTextItemView.setTxt_phone(dataSource.getArg1());
                orderTextItemView.setClickCallBack(checkClick);
                lishiItems.addView(orderTextItemView);
            }
        }

        UserUtils.getUserInfo(this, new UserUtils.UserUtilsCallBack() {
            @Override
            public void callBack(String name, String phone, String tel) {

                myInfo.setTxt_name(name);
                myInfo.setTxt_phone(phone);
            }
        });
        titleView.setClickOperation(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                next(bundleExtra);
            }
        });
    }

    /**
     * One listener shared by myInfo, qtItem and every history row.
     */
    private View.OnClickListener checkClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addChecked(v);
        }
    };

    /**
     * Unchecks every row, then checks the tapped one, so at most one row is checked. Tapping an
     * already checked row leaves it checked.
     */
    private void addChecked(View view) {
        if (view instanceof OrderTextItemView) {
            removeTagAll();
            ((OrderTextItemView) view).setChecked(true);
        }
    }

    private void removeTagAll() {
        List<OrderTextItemView> list = getViewList();
        for (int i = 0; i < list.size(); i++) {
            OrderTextItemView orderTextItemView = list.get(i);
            if (orderTextItemView.getChecked()) {
                orderTextItemView.setChecked(false);
            }
        }
    }

    private List<OrderTextItemView> getCheckedItemToAll() {
        List<OrderTextItemView> list = new ArrayList<>();
        List<OrderTextItemView> all = getViewList();
        for (int i = 0; i < all.size(); i++) {
            OrderTextItemView orderTextItemView = all.get(i);
            if (orderTextItemView.getChecked()) {
                list.add(orderTextItemView);
            }
        }
        return list;
    }

    /**
     * Order is myInfo, qtItem, then the history rows in layout order. Children that are not
     * OrderTextItemView are skipped.
     */
    private List<OrderTextItemView> getViewList() {
        OrderTextItemView[] views = new OrderTextItemView[] {
                myInfo, qtItem
        };
        List<OrderTextItemView> list = new ArrayList<OrderTextItemView>();
        list.add(views[0]);
        list.add(views[1]);
        int size = lishiItems.getChildCount();
        for (int i = 0; i < size; i++) {
            if (lishiItems.getChildAt(i) instanceof OrderTextItemView) {
                list.add((OrderTextItemView) lishiItems.getChildAt(i));
            }
        }

        return list;
    }

    /**
     * Exactly one checked row is required. With none checked (for example, right after opening),
     * the "select a contact" toast is shown and nothing moves on.
     */
    private void next(Bundle bundle) {
        List<OrderTextItemView> list = getCheckedItemToAll();
        if (list.size() == 1) {
            OrderTextItemView orderTextItemView = list.get(0);
            if (bundle != null) {
                bundle.putString("name", orderTextItemView.getTxt_name());
                bundle.putString("mobile", orderTextItemView.getTxt_phone());
                // Example: picking a history row leaves the tag null, so is_myself stays "0" and
                // nothing is written to the database.
                String is_myself = "0";
                if (orderTextItemView.getTag() != null) {
                    if (orderTextItemView.getTag().toString().equals(USER_KEY)) {
                        is_myself = "1";
                    } else if (orderTextItemView.getTag().toString().equals(OTHER_KEY)) {
                        // Only the manually entered contact is saved; the user's own entry is
                        // never added to the history.
                        addUserToDb(orderTextItemView.getTxt_name(),orderTextItemView.getTxt_phone());
                    }
                }
                bundle.putString("is_myself", is_myself);
                // The bundle already holds plain strings at this point, so clearing
                // MyTorderOne.mDataList afterwards does not change what the next screen receives.
                MyTorderThree.toIntent(MyTorderTwo.this, bundle);
                MyTorderOne.mDataList.clear();
                ActivityController.removeLastEnd();
            } else {
                Toast.makeText(this, "参数错误，请重新输入货物信息！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请选择联系人！", Toast.LENGTH_SHORT).show();
        }
    }

    // Stores a new contact in the history; when the history is full the oldest entry is dropped
    private void addUserToDb(String name,String phone){
        // Records are stored with name in name, phone in arg1 and mode code "user_torder", the
        // same fields init() reads back.
        DataSource dataSource = new DataSource();
        dataSource.setName(name);
        dataSource.setArg1(phone);
        dataSource.setModecode("user_torder");
        boolean boo = true;
        int size = 20;
        if(userDatas!=null) {
            // A contact counts as a duplicate only when both name and phone match an existing
            // entry; a duplicate causes no delete and no insert.
            for (int i = 0; i < userDatas.size() && boo; i++) {
                DataSource dataSource1 = userDatas.get(i);
                if (dataSource1.getName().equals(name) && dataSource1.getArg1().equals(phone)) {
                    boo = false;
                    break;
                }
            }
            // The delete runs only when there are more than 20 entries. With exactly 20 entries
            // the new one is added without a delete, giving 21. With 21, one entry is removed and
            // one is added, which stays at 21.
            if (boo && userDatas.size()>size) {
                // Removes the first entry of the loaded list by its id, parsed from its string
                // form into an int.
                dbHelper.deleteDataInfoList(Integer.parseInt(userDatas.get(0).getId().toString()));
            }
        }
        // When userDatas is null, no duplicate check happens and the contact is always inserted.
        if(boo) {
            dbHelper.addDataTable(dataSource);
        }
    }

    /**
     * Opening and closing the add-contact panel: both the add icon and btn_other open it. Finish
     * validates only while the panel is visible.
     */
    @Click({
            R.id.finish_btn, R.id.edit_add_img, R.id.close_btn, R.id.btn_other
    })
    void click(View view) {
        switch (view.getId()) {
            case R.id.finish_btn:
                if (addPhoneLayout.getVisibility() == View.VISIBLE) {
                    valideAddPhone();
                }
                break;
            case R.id.close_btn:
                if (addPhoneLayout.getVisibility() == View.VISIBLE) {
                    addPhoneLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.edit_add_img:
            case R.id.btn_other:
                if (addPhoneLayout.getVisibility() == View.GONE) {
                    addPhoneLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Both fields must be non-empty, then the phone must pass the mobile check. On success, qtItem
     * takes the new values, overwriting any earlier "other" entry, because there is only one such
     * row.
     */
    private void valideAddPhone() {
        View[] views = new View[] {
                add_txt_name, add_txt_phone
        };
        String[] messages = new String[] {
                "姓名不能为空！", "手机号不能为空！"
        };

        if (ValideUtils.isValide(views, messages)) {
            if (ValideUtils.isMobile(ParamUtils.getViewText(add_txt_phone))) {
                qtItem.setTxt_name(ParamUtils.getViewText(add_txt_name));
                qtItem.setTxt_phone(ParamUtils.getViewText(add_txt_phone));
                addPhoneLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.GONE);
                qtLayout.setVisibility(View.VISIBLE);
                ParamUtils.hideInputMethod(this);
                // Selects the new contact right away, so the user can go straight to the next
                // step.
                addChecked(qtItem);
            } else {
                Toast.makeText(this, "手机号验证未通过！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * While the add-contact panel is open, Back only closes the panel; a second Back leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (addPhoneLayout.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            addPhoneLayout.setVisibility(View.GONE);
        }
    }

}
