/*
 * Shows a pickable list of ports built from local DBHelper data and returns the chosen port's uid
 * and name to the caller through setResult. initData assembles the shared list from three stored
 * modes (logsport history, cysport common, sport ports). initAdapter binds that list once to the
 * pull-to-refresh view, and later rebuilds refill the same list in place and notify the adapter.
 * The search box filters only the sport rows through searchView, the side bar jumps to a section
 * or letter, and pull-to-refresh runs LoginUtils.getHarbor before rebuilding. The intent extra
 * style chooses which result code a pick reports.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsara.bean.DataSource;
import com.welsara.dao.DataSourceDao;
import com.melnykov.fab.FloatingActionButton;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.adapter.HarborListAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.LogUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ModeId;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.ResultCode;
import com.lanvenix.org.jht_app_android.view.SideBar;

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

@EActivity(R.layout.activity_harbor_list)
public class HarborActivity extends BaseActivity {
    @ViewById
    PullToRefreshListView harbor_list_view;
    HarborListAdapter harborListAdapter;
    @ViewById
    SideBar sidrbar;
    @ViewById
    TextView xuanfu;
    @ViewById
    TextView dialog;
    int conut = 1;
    /**
     * Rows on screen: section header rows with an empty uid, plus port rows, each a map with uid,
     * name, letter and type. The adapter keeps this exact object, so every rebuild clears and
     * refills it instead of assigning a new list.
     */
    List<Map<String, String>> list = new ArrayList<>();
    List<Map<String, Object>> goodsList = new ArrayList<>();
    /**
     * Holds only the sport rows. These are both the tail of list and the data behind the search
     * box suggestions, and the same map objects appear in both lists.
     */
    List<Map<String, String>> portList = new ArrayList<>();
    DBHelper dbHelper = null;
    /**
     * Copy of the style extra, never null after init; an empty value means a pick is returned with
     * result code -1.
     */
    String type = "";

    /**
     * Hides the keyboard before filtering so the results are visible; only btn_search is bound to
     * this handler, so the switch has just that case.
     */
    @Click(R.id.btn_search)
    void mclick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                HideKeyboard(btn_search);
                searchListView();
                break;
        }
    }

    @ViewById
    FloatingActionButton harbor_fab;
    @ViewById
    AutoCompleteTextView harSearch;
    @ViewById
    Button btn_search;

    @AfterViews
    void init() {

        // PULL_FROM_START makes only the top header pullable. The callback acts only when the
        // header is shown, and onRefreshComplete is called inside the LoginUtils callback, so the
        // spinner stays until data() has rebuilt the rows.
        harbor_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        harbor_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    LoginUtils.getHarbor(new LoginUtils.LoginCallBack() {
                        @Override
                        public void callBack() {
                            data();
                            harbor_list_view.onRefreshComplete();
                        }
                    });
                }
            }
        });
        // A missing extra becomes the empty string so the equals checks in the item click listener
        // never run on null.
        type = getIntent().getStringExtra("style");
        if (type == null) {
            type = "";
        }
        // Starts the asynchronous fetch of common ports; data() below runs right away with
        // whatever cysport rows the database already holds.
        getMyProt();
        // Must be assigned before data() runs, since initData reads from it.
        dbHelper = DBHelper.getInstance(this);
        // Scrolls to row 1, the first data row after the pull header at row 0.
        harbor_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                harborListAdapter.notifyDataSetChanged();
                harbor_list_view.getRefreshableView()
                        .setSelection(1);
            }
        });
        harbor_fab.attachToListView(harbor_list_view.getRefreshableView());
        data();
        sidrbar.setTextView(dialog);
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                int position = -1;
                // A multi-character entry is compared with each row's type, so it finds rows such
                // as the 常用 header. The loop does not stop at a match, so the last matching row
                // wins, and +1 skips the pull header. A single letter is looked up through the
                // adapter's section index instead.
                if (s.length() > 1) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("type").equals(s)) {
                            position = i + 1;
                        }
                    }
                } else {
                    position = harborListAdapter.getPositionForSection(s.charAt(0));
                    // The adapter gives a row index; the list's row 0 is the header.
                    if (position != -1) position += 1;
                }
                // -1 means no row was found for that entry, and the list is left where it is.
                if (position != -1) {
                    harbor_list_view.getRefreshableView()
                            .setSelection(position);
                }
            }
        });
        harbor_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // position counts the pull header as row 0, hence position - 1 into list. Header
                // rows carry an empty uid and are ignored, so tapping them does nothing.
                if (!list
                        .get(
                                position - 1)
                        .get(
                                "uid")
                        .equals(
                                "")) {

                    // Each pick is recorded under the logsport key that initData reads for the
                    // history section. This happens before the style checks, so the pick is
                    // recorded even when no branch below matches and the screen stays open.
                    ModeId.addDataToModel(
                            HarborActivity.this,
                            "logsport", 20,
                            list.get(position - 1).get("uid"),
                            list.get(position - 1).get("name"),
                            list.get(position - 1).get("letter"));

                    // -1 equals Activity.RESULT_OK, the reply for callers that sent no style, such
                    // as toInent; only this branch hides the keyboard. Each later branch compares
                    // the same style with a different name, so at most one of them calls finish.
                    if (type.equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", list.get(position - 1).get("uid"));
                        intent.putExtra("name", list.get(position - 1).get("name"));
                        setResult(-1, intent);
                        HideKeyboard(view);
                        finish();
                    }
                    // Start and end port picks answer with the fixed codes 10 and 20, so the
                    // caller can tell the two apart by result code.
                    if (type.equals("goodsStartPort")) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", list
                                .get(
                                        position -
                                                1)
                                .get(
                                        "uid"));
                        intent.putExtra("name", list.get(position - 1).get("name"));
                        setResult(10,
                                intent);
                        finish();
                    }
                    if (type.equals("goodsEndtPort")) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", list
                                .get(
                                        position -
                                                1)
                                .get(
                                        "uid"));
                        intent.putExtra("name", list.get(position - 1).get("name"));
                        setResult(20,
                                intent);
                        finish();
                    }

                    // The remaining styles take their codes from ResultCode constants.
                    if (type
                            .equals(
                                    "shipKCX"))

                    {
                        Intent intent = new Intent();
                        intent.putExtra("uid", list
                                .get(
                                        position -
                                                1)
                                .get(
                                        "uid"));
                        intent.putExtra("name", list.get(position - 1).get("name"));
                        setResult(ResultCode.shipKCX,
                                intent);
                        finish();
                    }

                    if (type
                            .equals(
                                    "shipYXMD")) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", list
                                .get(
                                        position -
                                                1)
                                .get(
                                        "uid"));
                        intent.putExtra("name", list.get(position - 1).get("name"));
                        setResult(ResultCode.shipYXMD, intent);
                        finish();
                    }

                    if (type
                            .equals(
                                    "qiyungang")) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", list
                                .get(
                                        position -
                                                1)
                                .get(
                                        "uid"));
                        intent.putExtra("name", list.get(position - 1).get("name"));
                        setResult(ResultCode.QIYUNGANG, intent);
                        finish();
                    }
                    if (type
                            .equals(
                                    "ship_mudigang")) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", list
                                .get(
                                        position -
                                                1)
                                .get(
                                        "uid"));
                        intent.putExtra("name", list.get(position - 1).get("name"));
                        setResult(ResultCode.MUDIGANG, intent);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Launches the generated HarborActivity_ subclass for a result under request code id. No style
     * extra is set, so a pick returns through the default -1 branch.
     */
    public static void toInent(Activity activity, int id) {
        Intent intent = new Intent(activity,
                HarborActivity_.class);
        activity.startActivityForResult(intent, id);
    }

    /**
     * Hooks searchView to every edit of the search box, so each keystroke reloads all rows from
     * the database and filters again; only afterTextChanged does any work.
     */
    private void chengedTxt() {
        harSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(
                    Editable s) {
                searchView();
            }
        });

    }

    /**
     * Suggestions come from portList and show each port's name and its searchTxt, which is Arg1
     * and Arg2 joined by a space. data() calls this on every rebuild, so each call replaces the
     * old adapter and listeners with new ones.
     */
    private void initSearchTxt() {
        SimpleAdapter simpleAdapter = new SimpleAdapter(HarborActivity.this, portList, R.layout.pingyin_item, new String[]{"name", "searchTxt"}, new int[]{R.id.txt_name, R.id.txt_search});
        harSearch.setAdapter(simpleAdapter);
        harSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The name is read from the tapped suggestion's view, not from portList, and the
                // cursor is moved to the end before filtering by that name.
                TextView tv = (TextView) view.findViewById(R.id.txt_name);
                harSearch.setText(tv.getText().toString());
                harSearch.setSelection(harSearch.getText().toString().length());
                searchListView();
            }
        });
        harSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning false for other actions
                // lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    harSearch.clearFocus();
                    searchListView();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Rebuilds list and portList from the database first, so each search starts from the full data
     * rather than from the previous result. A blank query keeps the full sectioned list. Otherwise
     * list is replaced by the sport rows whose name contains the trimmed query, which drops the
     * history and common sections. For example, query " ab " trims to ab and keeps a port named
     * xaby but not xAby, since indexOf is case sensitive.
     */
    private void searchView() {
        String seach = harSearch.getText().toString();
        initData();
        if (!StringUtils.isBlank(seach)) {
            List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
            for (int i = 0; i < portList.size(); i++) {
                if (portList.get(i).get("name")
                    .indexOf(seach.trim()) != -1) {
                    mlist.add(portList.get(i));
                }
            }

            list.clear();
            list.addAll(mlist);
        }
        initAdapter();
    }

    /**
     * Hides the input method before filtering; used by the button, the suggestion pick and the
     * keyboard search action.
     */
    private void searchListView() {
        ParamUtils.hideInputMethod(this);
        searchView();
    }

    /**
     * Empties both lists and refills them from three stored modes in a fixed order: history, then
     * common, then ports. The click listener treats the empty-uid header rows as not selectable.
     */
    private void initData() {
        if (list != null) {
            list.clear();
            portList.clear();
        }
        List<DataSource> sportList = dbHelper
            .getModekeyList(
                "sport", DataSourceDao.Properties.Arg1);
        List<DataSource> cysportList = dbHelper
            .getModekeyList(
                "cysport", DataSourceDao.Properties.Arg1);
        List<DataSource> hissportList = dbHelper
            .getModekeyList(
                "logsport", DataSourceDao.Properties.Arg1);

        // 历史
        if (hissportList != null && hissportList.size() > 0) {
            // The history header is added only when there is history, unlike the common header
            // below.
            Map<String, String> hismap = new HashMap<>();
            hismap.put("uid", "");
            hismap.put("name", "");
            hismap.put("letter", "");
            hismap.put("type", "历史");
            list.add(hismap);
            for (int i = 0; i < hissportList.size(); i++) {
                Map<String, String> hismap1 = new HashMap<>();
                hismap1.put(
                    "uid", hissportList
                        .get(i).getUid());
                hismap1.put("name", hissportList
                    .get(i).getName());
                // A null Arg1 falls back to "aa", giving letter a; otherwise the letter is the
                // first character of Arg1.
                hismap1.put("letter", (hissportList
                    .get(i)
                    .getArg1() == null ?
                    "aa" : hissportList
                        .get(i)
                        .getArg1()).substring(0, 1));
                hismap1.put("type", "his");
                list.add(hismap1);
            }
        }

        // 常用
        Map<String, String> cymap = new HashMap<>();
        // The common header is always added, even when cysportList is empty.
        cymap.put("uid", "");
        cymap.put("name", "");
        cymap.put("letter", "");
        cymap.put("type", "常用");
        list.add(cymap);

        for (int i = 0; i < cysportList.size(); i++) {
            Map<String, String> cymap1 = new HashMap<>();
            cymap1.put(
                "uid", cysportList
                    .get(i).getUid());
            cymap1.put("name", cysportList.get(i).getName());
            // Common rows always get letter a, the first character of "aa".
            cymap1.put("letter", "aa".substring(0, 1));
            cymap1.put("type", "cy");
            list.add(cymap1);
        }
        // 港口
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < sportList.size(); i++) {
            // Each row gets a fresh map; reusing one map would make every row show the last port.
            map = new HashMap<>();
            map.put("uid", sportList
                .get(i).getUid());
            map.put("name", sportList
                .get(i).getName());
            // Arg1 must be non-null and non-empty here, since its first character becomes the
            // letter.
            map.put("letter", sportList
                .get(i).getArg1()
                .substring(0, 1));
            // searchTxt is shown only as the second line of a suggestion; the filter in searchView
            // matches on name.
            map.put(
                "searchTxt", sportList
                    .get(i).getArg1() + " " +
                        sportList.get(i)
                            .getArg2());
            map.put("type", "gk");
            portList.add(map);
        }
        // Ports go last, after both sections, and the same maps stay in portList for searching.
        list.addAll(portList);
    }

    /**
     * Called on start and after a pull-to-refresh. The order matters: rows are built before the
     * adapter is created or notified, and the search box is then set up against the refreshed
     * portList.
     */
    public void data() {

        initData();
        initAdapter();
        initSearchTxt();
    }

    /**
     * The adapter is built once around list, mapping the keys type, letter and name to their
     * views. Later calls only notify it, which works because list is changed in place.
     */
    private void initAdapter() {
        if (harborListAdapter == null) {
            harborListAdapter = new HarborListAdapter(
                this.getApplicationContext(),
                list,
                R.layout.activity_definition_harbor_,
                new String[]{"type",
                    "letter", "name"},
                new int[]{R.id.type,
                    R.id.catalog, R.id.harbor});
            harbor_list_view.setAdapter(
                harborListAdapter);
        } else {
            harborListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取常用港口
     */
    public void getMyProt() {
        // The request sends an empty parameter map and no context.
        Map<String, String> map = new HashMap<String, String>();
        RestService restService = new RestServiceImpl();
        restService.post(null,
            "my_port", map,
            new RequestCallBackController() {

                @Override
                public void onRequestSuccess(
                    int statusCode,
                    Header[] headers,
                    JSONObject response) {
                    // Only a 200 reply with ErrorCode 0 changes storage. Any other ErrorCode shows
                    // the server's message, and a success callback with another status does
                    // nothing.
                    if (statusCode == 200) {
                        try {
                            String message = response.getString("message");
                            int ErrorCode = response.getInt("ErrorCode");
                            if (ErrorCode == 0) {

                                LogUtils.d(
                                    "log", "获取常用港口数据成功");
                                DBHelper dbHelper = DBHelper
                                    .getInstance(
                                        getApplicationContext());
                                // All stored cysport rows are deleted before the new ones are
                                // inserted, so the common set matches the latest response; an
                                // empty port_list leaves it empty. The screen is not rebuilt here,
                                // so new rows appear at the next initData call, such as a search
                                // or refresh.
                                dbHelper
                                    .deleteDataMode("cysport");
                                List<DataSource> dataSourcesList = new ArrayList<DataSource>();
                                JSONArray jsonArray = response
                                    .getJSONArray("port_list");
                                for (int i = 0; i < jsonArray
                                    .length(); i++) {
                                    DataSource dataSource = new DataSource();
                                    JSONObject jsonObject = (JSONObject) jsonArray
                                        .get(i);
                                    // Each port's id becomes the uid and its name the name, both
                                    // read through toString, and the row is stored under mode
                                    // cysport.
                                    dataSource
                                        .setUid(jsonObject
                                            .get("id")
                                            .toString());
                                    dataSource
                                        .setName(jsonObject
                                            .get("name")
                                            .toString());
                                    dataSource
                                        .setModecode("cysport");
                                    dataSourcesList
                                        .add(dataSource);
                                }
                                dbHelper
                                    .addDataTable(dataSourcesList);

                            } else {
                                Toast.makeText(
                                    HarborActivity.this,
                                    message,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            }

                        } catch (JSONException e) {
                            // A missing message, ErrorCode or port_list field lands here and shows
                            // a parse-failure toast.
                            e.printStackTrace();
                            Toast.makeText(
                                HarborActivity.this,
                                "常用港口数据解析失败",
                                Toast.LENGTH_SHORT)
                                .show();
                        }

                    }
                }

                @Override
                public void onRequestError(
                    int statusCode,
                    Header[] headers,
                    String responseString,
                    Throwable throwable) {

                    LogUtils.d(
                        "log", "获取常用港口数据失败");
                    Toast.makeText(
                        HarborActivity.this,
                        "获取常用港口数据失败",
                        Toast.LENGTH_SHORT)
                        .show();
                }
            });
    }

    /**
     * Works from any view attached to the window, because it uses that view's window token.
     * Nothing is hidden when the input method is not active.
     */
    public static void HideKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

    }

    /**
     * Unlike HideKeyboard, this makes no isActive check before asking for the keyboard.
     */
    public static void ShowKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    static public Map<String, Object> sortMap = new HashMap<>();


}
