/*
 * Builds and shows the app's dialogs: confirm and cancel boxes, a plain message box, a picker that
 * writes its choice into a TextView, a radio list that also takes typed text, a two-pane message
 * toggle, a progress tip, a form that sends a related user to the REST service, and a paged list
 * of ship comments. Each helper inflates a layout, wires its buttons with anonymous listeners that
 * capture the dialog, and then shows it. The ship-comment path shares the static simpleAdapter,
 * nextid and lists: showShipAssess resets them, initShipAssesData fetches one page per call, and
 * initAdapter appends that page. The static mboo field carries the pane state of DialogCHMessage
 * between its two tab listeners.
 */
package com.lanvenix.org.jht_app_android.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.order.OrderAddOtherUser;
import com.lanvenix.org.jht_app_android.adapter.SelectReultAdapter;
import com.lanvenix.org.jht_app_android.adapter.ShipAnboStopAdapter;
import com.lanvenix.org.jht_app_android.adapter.ShipAssesDialogAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.LianXiEntity;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.JsonUtils;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.StringChuLi;
import com.lanvenix.org.jht_app_android.utils.ValideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：消息对话框
 */
public class BaseDialog extends BaseActivity {
    /**
     * Adapter shared by every page of the ship-comment list. Null means the next loaded page
     * creates it and attaches it to the ListView; otherwise the page only triggers
     * notifyDataSetChanged. showShipAssess sets it back to null.
     */
    private static ShipAssesDialogAdapter simpleAdapter;
    /**
     * Paging cursor sent as next_id. It is "0" for the first page and is overwritten from each
     * successful response, so each scroll-triggered load asks for the page after the last one
     * received.
     */
    private static String nextid = "0";
    /**
     * Backing rows for simpleAdapter. showShipAssess clears it and initAdapter appends to it, so
     * it always holds every page loaded since the last comment dialog was opened.
     */
    private static List<Map<String, Object>> lists = new ArrayList<>();

    /**
     * Shows an AlertDialog around the caller's view. A null or empty label becomes "确定" or "取消",
     * and a null cancel listener becomes a no-op. AlertDialog dismisses itself after either
     * button's listener returns, so neither listener has to close it.
     */
    public void DialogMini(Activity activity, String Confirm, String Cancel, View view, DialogInterface.OnClickListener ConfirmOnclick, DialogInterface.OnClickListener CancelOnclick) {
        Confirm = Confirm == null || Confirm.equals("") ? "确定" : Confirm;
        Cancel = Cancel == null || Cancel.equals("") ? "取消" : Cancel;
        CancelOnclick = CancelOnclick == null ? (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        } : CancelOnclick;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setPositiveButton(Confirm, ConfirmOnclick);
        builder.setNegativeButton(Cancel, CancelOnclick);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * 自定义布局的Dialog对话框
     *
     * @param activity
     * @param dialogtitletext
     * @param text
     * @param close_txt
     * @param finish_txt
     * @param finish_btnClick
     */
    public void DialogAir(Context activity, String close_txt, String finish_txt, String text, String dialogtitletext, final View.OnClickListener finish_btnClick) {
        // Same two-button pattern as DialogPro, but with a fixed layout and all four texts set as
        // given, with no defaults. finish_btnClick must be non-null, because the finish button
        // calls it before cancelling.
        View view_1 = LayoutInflater.from(activity).inflate(R.layout.activity_definition_dialog, null);
        TextView close_btn = (TextView) view_1.findViewById(R.id.close_btn);
        TextView finish_btn = (TextView) view_1.findViewById(R.id.finish_btn);
        TextView dialogtext = (TextView) view_1.findViewById(R.id.dialogtext);
        TextView dialogtitle = (TextView) view_1.findViewById(R.id.dialogtitle);
        close_btn.setText(close_txt);
        finish_btn.setText(finish_txt);
        dialogtext.setText(text);
        dialogtitle.setText(dialogtitletext);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view_1);
        // The dialog is final so both click listeners can capture it. Wiring them after show()
        // works because the buttons already exist from the inflation above.
        final AlertDialog dialog = builder.create();
        dialog.show();
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's handler runs first and the dialog closes afterwards. An exception
                // thrown in the handler therefore leaves the dialog open.
                finish_btnClick.onClick(v);
                dialog.cancel();
            }
        });
    }

    /**
     * The caller's view must contain finish_btn and close_btn. A label is only replaced when
     * non-empty, so the layout's own text stays otherwise. Clicking confirm runs only
     * ConfirmOnclick and does not close the dialog.
     */
    public void DialogPro(Activity activity, String Confirm, String Cancel, View view, View.OnClickListener CancelOnclick, View.OnClickListener ConfirmOnclick) {
        TextView qr = (TextView) view.findViewById(R.id.finish_btn);
        TextView qx = (TextView) view.findViewById(R.id.close_btn);
        if (Confirm != null && !Confirm.equals("")) qr.setText(Confirm);
        if (Cancel != null && !Cancel.equals("")) qx.setText(Cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The default cancel listener is built after create() so that it can capture the dialog
        // and cancel it.
        CancelOnclick = CancelOnclick == null ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        } : CancelOnclick;
        qx.setOnClickListener(CancelOnclick);
        qr.setOnClickListener(ConfirmOnclick);

    }


    /**
     * @param activity
     * @param title
     * @param message
     * @Description 显示Dialog消息
     */
    public static void DialogMessage(Context activity, String title, String message) {
        // Static message box in the dialog_sel style. It closes on a touch outside it or on txtQd.
        // lianXiDialog and DialogChangRiadoList also use it.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.bialog_message, null);
        TextView titleView = (TextView) view1.findViewById(R.id.titleView);
        titleView.setText(title);
        TextView messageView = (TextView) view1.findViewById(R.id.messageView);
        // The auto-link mask is set before setText because TextView applies linkification when the
        // text is set. With Linkify.ALL, web addresses, email addresses and phone numbers in the
        // message become clickable.
        messageView.setAutoLinkMask(Linkify.ALL);
        messageView.setText(message);

        TextView txtqd = (TextView) view1.findViewById(R.id.txtQd);
        final Dialog dialog = new Dialog(activity, R.style.dialog_sel);
        dialog.setContentView(view1);
        dialog.setCanceledOnTouchOutside(true);
        txtqd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 单独的选择对话框
     */
    public static void DialogResult(final Context activity,
                                    final String title, final List<Map<String, String>> dataList,
                                    final TextView viewTex, final MyDialogCallBack callBack) {
        // Only wires viewTex: each click builds a fresh picker from dataList. Because the list
        // itself is captured and not a copy of it, entries added or removed later appear in the
        // next picker.
        viewTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument order differs between the two overloads; this calls the (title,
                // list, view, context, callback) form.
                DialogResult(title, dataList, viewTex, activity, callBack);
            }
        });

    }

    /**
     * 单独的选择对话框
     */
    public static void DialogResult(String title, final List<Map<String, String>> dataList, final TextView viewTex, Context activity, final MyDialogCallBack dialogCallBack) {
        // Picker whose rows show each map's "name". Picking a row writes the name into viewTex as
        // its text and the "id" into viewTex as its tag, runs the callback, and closes the dialog.
        final Dialog dialog = new Dialog(activity, R.style.dialog_sel);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.act_definition_select, null);
        ListView listView = (ListView) view1.findViewById(R.id.listview);
        final TextView titleTxt = (TextView) view1.findViewById(R.id.txtTitle);
        TextView txtExit = (TextView) view1.findViewById(R.id.txtExit);
        titleTxt.setText(title);
        // Binds only the "name" key of each map to R.id.name in the row layout.
        SelectReultAdapter selectReultAdapter = new SelectReultAdapter(activity, dataList, R.layout.act_definition_selectelu, new String[]{"name"}, new int[]{R.id.name});
        listView.setAdapter(selectReultAdapter);

        // With more than five rows, the list height is capped at a third of the screen height. For
        // example, a screen 1920 pixels tall gives (int)(1920 * 0.33) = 633 pixels; with five rows
        // or fewer, the layout's own height is kept.
        if (listView.getCount() > 5) {
            WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            //获取屏幕尺寸
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            //listView高度为屏幕高度的三分之一
            int height = (int) (point.y * 0.33);
            ViewGroup.LayoutParams lp = listView.getLayoutParams();// 取出布局参数
            lp.height = height;// 设置高度
            listView.setLayoutParams(lp);// 重新设置
        }


        dialog.setContentView(view1);

        txtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Callers read the chosen id back with viewTex.getTag(). Both text and tag are set
                // before the callback runs, so the callback sees the new choice.
                viewTex.setText(dataList.get(i).get("name"));
                viewTex.setTag(dataList.get(i).get("id"));
                if (dialogCallBack != null) dialogCallBack.callBack();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Notifies the caller, with no arguments, after a row has been written into the TextView.
     */
    public interface MyDialogCallBack {
        void callBack();

    }

    /**
     * Pane state shared by the DialogCHMessage tab listeners: true means the left message is
     * shown, false means the right one. It is static, so every open DialogCHMessage reads and
     * writes the same value. Each new dialog sets it from its type argument, which must be
     * non-null because the listeners unbox it.
     */
    private static Boolean mboo = true;

    /**
     * 显示单选列表弹出框
     *
     * @param activity 当前活动页面
     * @param title    弹出框标题
     * @param list     选项集合
     */
    public static void DialogChangRiadoList(Activity activity, String title, String hintTxt, final List<Map<String, Object>> list, final DialogCallBack callBack) {
        // Radio-style picker over maps that carry "key", "label" and an "mchecked" flag, with an
        // optional text field as an alternative answer. Typing non-blank text unchecks every
        // entry, and checking an entry clears the text, so at most one source is active. OK hands
        // the open dialog, a key and a value to the callback and leaves closing it to the
        // callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.ship_ano_type_list, null);
        builder.setView(view);
        final AlertDialog mdialog = builder.create();
        mdialog.show();
        final ListView listView = (ListView) view.findViewById(R.id.listview);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtOk = (TextView) view.findViewById(R.id.txtOk);
        final EditText editTxt = (EditText) view.findViewById(R.id.txtEdit);


        // With a blank hint the field is hidden and stays empty, so OK always reads the checked
        // entry.
        if (StringUtils.isBlank(hintTxt)) {
            editTxt.setVisibility(View.GONE);
        } else {
            editTxt.setHint(hintTxt);
            editTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The field's current text is read instead of s. Position -1 matches no entry,
                    // so every checked entry is cleared, both in the data and in the visible rows.
                    if (!StringUtils.isBlank(editTxt.getText().toString())) {
                        setListChecked(list, listView, -1);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

      txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values start empty. When nothing is typed and no entry has mchecked true,
                // key stays "" and the prompt below is shown.
                String key = "";
                String val = "";
                if (StringUtils.isBlank(editTxt.getText().toString())) {
                    //未输入,查找选项中的数据
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        // Boolean.TRUE.equals gives false for a missing flag or a non-Boolean
                        // value, so untouched entries count as unchecked. The loop stops at the
                        // first checked entry.
                        boolean boo = Boolean.TRUE.equals(map.get("mchecked"));
                        if (boo) {
                            key = (String) map.get("key");
                            val = (String) map.get("label");
                            break;
                        }
                    }
                } else {
                    // Typed text is returned as both the key and the value.
                    key = editTxt.getText().toString();
                    val = editTxt.getText().toString();
                }
                // An empty or whitespace-only key shows the "请选择.." prompt with the same title and
                // keeps the picker open.
                if (key.trim().equals("")) {
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.DialogMessage(activity, title, "请选择..");
                } else {
                    // The callback receives mdialog, because this listener never dismisses it.
                    callBack.callBack(mdialog, key, val);
                }
            }
        });

        // The adapter reports clicks with the id of the clicked widget in which. Only
        // R.id.checkBox is handled; other ids are ignored.
        ShipAnboStopAdapter stopAdapter = new ShipAnboStopAdapter(activity, list, R.layout.ship_ano_type_item, null, new OnClickInterface() {
            @Override
            public void onClick(View item, View widget, int position, int which) {
                switch (which) {

                    case R.id.checkBox:

                        // The order matters here. Other entries are unchecked first, then this one
                        // is marked, then the text is cleared. Clearing fires the text watcher,
                        // but with blank text it does not call setListChecked, so the new check
                        // survives.
                        setListChecked(list, (ViewGroup) widget, position);
                        list.get(position).put("mchecked", true);
                        editTxt.setText("");
                        break;
                }
            }
        });
        listView.setAdapter(stopAdapter);

    }

    /**
     * Unchecks every entry except position. A position of -1 clears all of them. Every such entry
     * gets mchecked false; a row that currently has a child view is also unchecked on screen.
     * Entries without the key get mchecked = false, so later reads find a Boolean.
     */
    private static void setListChecked(List<Map<String, Object>> list, ViewGroup parent, int position) {
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            boolean boo = false;
            if (map.containsKey("mchecked")) {
                // The cast assumes any stored flag is a Boolean. Absent flags are added as false
                // so later reads find one.
                boo = (boolean) map.get("mchecked");
            } else {
                map.put("mchecked", false);
            }
            // Only entries that were checked are touched, so rows already unchecked cost no view
            // lookup.
            if (boo && i != position) {
                map.put("mchecked", false);
                // An AdapterView only has children for its visible rows, so the child index is the
                // entry index minus the first visible position. For example, with first visible
                // position 3, entry 5 is child 2; for any other ViewGroup the offset is 0.
                int first = parent instanceof AdapterView ? ((AdapterView<?>) parent).getFirstVisiblePosition() : 0;
                View vItem = parent.getChildAt(i - first);
                // Rows scrolled off screen have no child view, so only their map flag is changed.
                if (vItem != null) {
                    CheckedTextView ctv = (CheckedTextView) vItem.findViewById(R.id.checkBox);
                    ctv.setChecked(false);
                }

            }
        }

    }

    /**
     * @param activity      当前Activity
     * @param lianXiEntity  联系实体类
     * @Description 显示联系方式数据
     */
    public static void lianXiDialog(Activity activity, LianXiEntity lianXiEntity) {
        // setLength(0) empties the builder, so only the three lines appended below reach the
        // dialog. The values are appended as returned, and a null one prints as "null".
        StringBuilder strLxfs = new StringBuilder("联系方式加载中...");
        strLxfs.setLength(0);
        strLxfs.append("姓名: ");
        strLxfs.append(lianXiEntity.getName());
        strLxfs.append("\n");
        strLxfs.append("手机: " + lianXiEntity.getPhone());
        strLxfs.append("\n");
        strLxfs.append("座机: " + lianXiEntity.getTel());
        DialogMessage(activity,"联系方式",strLxfs.toString());
    }

    /**
     * 左右切换显示Dialog消息
     *
     * @param activity
     * @param title     对话框title
     * @param lmessage  左侧显示内容
     * @param rmessage  右侧显示内容
     * @param type      显示的默认状态
     */
    public static void DialogCHMessage(Context activity, String title, String lmessage, String rmessage, Boolean type) {
        // Shows lmessage and rmessage in two panes switched by the hbTview (left) and cbTview
        // (right) tabs. The tab under the visible pane gets the xianshi_2 icon and the other gets
        // yingcang. The right text is set only when its tab is clicked.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.bialog_ch_message, null);
        TextView titleView = (TextView) view1.findViewById(R.id.titleView);
        titleView.setText(title);
        final TextView messageLeftView = (TextView) view1.findViewById(R.id.messageLeftView);
        final TextView messageRightView = (TextView) view1.findViewById(R.id.messageRightView);
        messageLeftView.setAutoLinkMask(Linkify.ALL);
        messageLeftView.setText(lmessage);
        // mboo records which pane the tabs treat as current and decides whether an icon swap is
        // needed. Pane visibility is only changed by the tab clicks.
        mboo = type;
        final TextView hbTview = (TextView) view1.findViewById(R.id.hbTview);
        final TextView cbTview = (TextView) view1.findViewById(R.id.cbTview);
        hbTview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the left tab while the left pane is already current does nothing.
                if (!mboo) {
                    cbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.yingcang);
                    hbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
                    messageLeftView.setVisibility(View.VISIBLE);
                    messageRightView.setVisibility(View.GONE);
                    mboo = true;
                }
            }
        });
        cbTview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every right-tab click resets the right text and switches the visible panes. The
                // icons and mboo change only when coming from the left pane.
                messageRightView.setAutoLinkMask(Linkify.ALL);
                messageRightView.setText(rmessage);
                messageLeftView.setVisibility(View.GONE);
                messageRightView.setVisibility(View.VISIBLE);
                if (mboo) {
                    hbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.yingcang);
                    cbTview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.xianshi_2);
                    mboo = false;
                }
            }
        });
        // Closes on txtQd or on a touch outside. mboo keeps its last value after closing until the
        // next dialog sets it.
        TextView txtqd = (TextView) view1.findViewById(R.id.txtQd);
        final Dialog dialog = new Dialog(activity, R.style.dialog_sel);
        dialog.setContentView(view1);
        dialog.setCanceledOnTouchOutside(true);
        txtqd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Receives the still-open picker dialog, the chosen key, and the value to display. For typed
     * text, key and value are the same string.
     */
    public interface DialogCallBack {
        void callBack(AlertDialog dialog, String key, String value);
    }

    /**
     * @param context
     * @param text
     * @return
     * @Description 带进度条的对话框
     */
    public static Dialog showDialogTip(Context context, String text) {
        // Progress tip that ignores touches outside it; Dialog is cancelable by default, so the
        // back key can still close it. If show() throws, for instance when the context's window is
        // no longer valid, null is returned, so callers must null-check before dismissing.
        View view = LayoutInflater.from(context).inflate(R.layout.act_definition_jindutiao_dialog, null);
        // A null text keeps the text defined in the layout.
        if (text != null) {
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(text);
        }
        Dialog dialog = new Dialog(context, R.style.dialog_sel);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        try {
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }
        return dialog;
    }

    /**
     * @param context
     * @return
     * @Description 带进度条的对话框
     */
    public static Dialog showDialogTip(Context context) {
        // Tip with the layout's default text.
        return showDialogTip(context, null);
    }

    /**
     * 添加关联用户
     *
     * @param activity
     * @param orderId  订单id
     */
    public static void DialogAddUser(final Activity activity, final String orderId, final OrderAddOtherUser.OnClickItemInterface callback) {
        // Form for inviting a related user to order orderId. Name, type and phone are required and
        // the phone is checked with ValideUtils.isMobile. A valid form is sent through addUser and
        // the dialog closes; the result is reported only by addUser's toasts and callback.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.add_other_user, null);
        TextView quxiao = (TextView) view1.findViewById(R.id.close_btn);
        TextView queding = (TextView) view1.findViewById(R.id.finish_btn);
        final TextView add_txt_name = (TextView) view1.findViewById(R.id.add_txt_name);
        final TextView add_txt_type = (TextView) view1.findViewById(R.id.add_txt_type);
        final TextView add_txt_phone = (TextView) view1.findViewById(R.id.add_txt_phone);
        final TextView add_txt_content = (TextView) view1.findViewById(R.id.add_txt_content);
        add_txt_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GetData.getAddUserType receives the type TextView. The submit path later reads
                // that view's tag, so whatever fills it must also set its tag.
                GetData.getAddUserType(activity, add_txt_type);
            }
        });
        final Dialog dialog = new Dialog(activity, R.style.dialog_sel);
        dialog.setContentView(view1);
        dialog.setCanceledOnTouchOutside(true);

        //取消
        quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears all four fields and hides the soft keyboard before closing.
                add_txt_name.setText("");
                add_txt_phone.setText("");
                add_txt_type.setText("");
                add_txt_content.setText("");
                ParamUtils.hideInputMethod(activity);
                dialog.cancel();
            }
        });


        queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The views and messages are paired by index for ValideUtils.isValide. The
                // description field is optional and is not checked.
                View[] views = new View[]{
                        add_txt_name, add_txt_type, add_txt_phone
                };
                String[] message = new String[]{"请输入姓名！", "请选择用户类型！", "请输入手机号码！"};

                if (ValideUtils.isValide(views, message)) {
                    // A phone that fails the mobile check shows a toast and moves focus to the
                    // phone field. The dialog stays open.
                    if (ValideUtils.isMobile(ParamUtils.getViewText(add_txt_phone))) {

                        Map<String, Object> newMap = new HashMap<String, Object>();
                        newMap.put("user_name", ParamUtils.getViewText(add_txt_name));
                        newMap.put("mobile", ParamUtils.getViewText(add_txt_phone));
                        // types comes from the tag, not the shown text. A missing tag throws
                        // NullPointerException at toString().
                        newMap.put("types", add_txt_type.getTag().toString());
                        newMap.put("description", ParamUtils.getViewText(add_txt_content));
                        newMap.put("order_id", orderId);

                        // The dialog closes right after the request is handed to addUser, without
                        // waiting for its outcome.
                        addUser(activity, newMap, callback);
                        dialog.cancel();
                    } else {
                        Toast.makeText(activity, "请输入正确的手机号码！！", Toast.LENGTH_SHORT).show();
                        add_txt_phone.setFocusable(true);
                        add_txt_phone.requestFocus();
                    }
                }

            }
        });
        dialog.show();
    }

    //添加关联用户
    private static void addUser(final Activity activity, Map newMap, final OrderAddOtherUser.OnClickItemInterface callback) {
        // Sends the form map to the add_order_relation endpoint. On HTTP 200 with ErrorCode 0 it
        // shows a success toast and notifies callback; any other ErrorCode shows the server's
        // message; a request error shows a network toast. A success callback with a status other
        // than 200 does nothing.
        RestService restService = new RestServiceImpl();
        restService.get(activity, "add_order_relation", newMap, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        // message is read before ErrorCode, so a response without "message" raises
                        // JSONException and neither toast appears.
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        if (errorCode == 0) {
                            Toast.makeText(activity, "邀请关联用户成功！", Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                try {
                                    // The inner catch is there because callback.onClick is
                                    // declared to throw the checked JSONException.
                                    callback.onClick();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(activity, "发送失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param activity
     * @param shipid   船舶id
     * @param shipName 船舶name
     * @Description 船舶评论
     */
    public static void showShipAssess(final Activity activity, final String shipid, String shipName) {
        // Opens the paged comment list for one ship. Resetting nextid, simpleAdapter and lists
        // first makes this dialog start at the first page with a fresh adapter on its own
        // ListView. Further pages load when scrolling stops at the bottom.
        final Integer[] count = {0, 0};
        nextid = "0";
        simpleAdapter = null;
        lists.clear();
        View view = View.inflate(activity, R.layout.dialog_ship_assess, null);
        final ListView listView = (ListView) view.findViewById(R.id.listView);
        RelativeLayout closeBtn = (RelativeLayout) view.findViewById(R.id.close_btn);
        View emptyView = view.findViewById(R.id.empty_id);
        // The empty view shows until a page attaches rows.
        listView.setEmptyView(emptyView);
        View headerView = View.inflate(activity, R.layout.ship_asses_header, null);
        TextView titleView = (TextView) headerView.findViewById(R.id.hearderTitle);
        titleView.setText("船舶" + shipName + "参与订单的全部评价");
        // The header is added before any adapter is attached; on older Android versions
        // addHeaderView after setAdapter throws.
        listView.addHeaderView(headerView);
        initShipAssesData(activity, shipid, count, listView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The list only asks for the next page once scrolling stops with the last row
                // visible. getCount includes the header, so with 10 comments the count is 11 and
                // the last index is 10.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() == view.getCount() - 1) {
                        // Uses the nextid stored by the previous response.
                        initShipAssesData(activity, shipid, count, listView);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The dialog is shown after the first request is issued; rows appear when the response
        // calls initAdapter.
        final Dialog dialog = new Dialog(activity, R.style.dialog_sel);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


    }

    /**
     * Fetches one comment page for shipid starting at the shared nextid. Each row gets a
     * yingcangName derived from uname, and the page is passed to initAdapter. Server errors show
     * their message and request failures show a retry toast.
     */
    private static void initShipAssesData(final Activity activity, final String shipid, Integer[] count, final ListView listView) {

        RestService restService = new RestServiceImpl();
        Map<String, String> map = new HashMap<>();
        map.put("ship_id", shipid);
        map.put("next_id", nextid);
        restService.get(null, "get_ship_comments_list", map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        String message = response.getString("message");
                        int errorCode = response.getInt("ErrorCode");
                        // nextid is updated before ErrorCode is checked, so an error response
                        // still moves the cursor. A response without next_id throws JSONException,
                        // and the whole page is dropped.
                        nextid = response.getString("next_id");
                        if (errorCode == 0) {
                            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                            // When "lists" is not a JSON array, nothing is appended and the
                            // adapter is left as it is.
                            if (response.get("lists") instanceof JSONArray) {
                                JSONArray jsonArray = response.getJSONArray("lists");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Map<String, Object> map1 = JsonUtils.jsonToMap(jsonObject);
                                    // Every comment must carry "uname"; a missing one throws
                                    // NullPointerException at toString().
                                    map1.put("yingcangName", StringChuLi.yingcangmingzi(map1.get("uname").toString()));
                                    list.add(map1);
                                }
                                initAdapter(listView, activity, list);
                            }

                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(activity, "加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Copies nine server fields into the display keys used by the row layout and appends them to
     * the shared lists. Every row must contain all nine source keys, because each one is converted
     * with toString(). Only seven of the display keys are bound through the from/to arrays.
     */
    public static void initAdapter(ListView listView, Activity activity, List<Map<String, Object>> list) {
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> maps = list.get(i);
            map.put("name", maps.get("yingcangName").toString());
            map.put("time", maps.get("createtime").toString());
            map.put("asses", maps.get("avg_score").toString());
            map.put("context", maps.get("contents").toString());
            map.put("imageView", maps.get("head_img").toString());
            map.put("start", maps.get("load_port").toString());
            map.put("end", maps.get("unload_port").toString());
            map.put("weight", maps.get("goods_weight").toString());
            map.put("goodsType", maps.get("goods_type").toString());

            lists.add(map);

        }

        // The first page after showShipAssess creates the adapter and attaches it. Later pages
        // only notify it, because they have already been appended to the same lists it wraps.
        if (simpleAdapter == null) {
            simpleAdapter = new ShipAssesDialogAdapter(activity, lists, R.layout.ship_asses_item,
                    new String[]{"name", "time", "context", "start", "end", "weight", "goodsType"},
                    new int[]{R.id.name, R.id.time, R.id.context, R.id.start, R.id.end, R.id.weight, R.id.goodsType});
            listView.setAdapter(simpleAdapter);
            LogUtils.wtf("tag", "xia拉刷新");
        } else {
            simpleAdapter.notifyDataSetChanged();
            LogUtils.wtf("tag", "上拉加载");
        }

    }
}
