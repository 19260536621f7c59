/*
 * Activity that lists ports in three sections (history, frequently used and all ports) read from
 * the local database, and returns the tapped port to its caller. init first starts getMyProt,
 * which replaces the stored "cysport" entries with the server's list. data then builds list as a
 * header row per section followed by that section's ports, and sets the adapter. The side bar,
 * floating button, scroll label and item clicks all convert between list positions and adapter
 * indices by 1, because row 0 of the DropDownListView is its header. A tap returns uid and name
 * with result code 10 or 20, chosen by the "style" extra.
 */
package com.lanvenix.org.jht_app_android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择停靠港口列表listview
 */
// activity_harbor_list's list is HarborActivity's PullToRefreshListView; this screen
// binds a DropDownListView with a header row, so it has its own copy of the layout.
@EActivity(R.layout.activity_harbor_list_dropdown)
public class HarborListView extends Activity {
    @ViewById
    DropDownListView harbor_list_view;
    @ViewById
    FloatingActionButton harbor_fab;
    @ViewById
    SideBar sidrbar;
    @ViewById
    TextView dialog;
    @ViewById
    TextView xuanfu;

    /**
     * Start value for the numbers GetDataTask appends on a bottom load.
     */
    int conut = 1;
    /**
     * Static map from a label to an adapter row index, read by the scroll listener. Each value
     * must parse as an int.
     */
    public static Map<String, Object> sortMap = new HashMap<String, Object>();

    /**
     * Rows bound to harborListAdapter, each with uid, name, letter and type. Section header rows
     * have an empty uid, name and letter.
     */
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * Filled only by GetDataTask. The adapter is built over list.
     */
    List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
    HarborListAdapter harborListAdapter;
    DBHelper dbHelper = null;


    /***
     * 初始化列表
     */
    @AfterViews
    void init() {

        // Runs before dbHelper is assigned and fetches its own DBHelper instance.
        getMyProt();

        // Must be set before data(), which reads the three port lists through it.
        dbHelper = DBHelper.getInstance(getApplicationContext());

        harbor_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 is the first row after the list header, which is the "历史" section
                // row.
                harborListAdapter.notifyDataSetChanged();
                harbor_list_view.setSelection(1);
            }
        });
        harbor_fab.attachToListView(harbor_list_view);
        data();
        // 初始化右边字母表视图
        sidrbar.setTextView(dialog);
        // 设置字母表改变监听
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no match, which leaves the scroll position unchanged.
                int position = -1;
                // 该字母首次出现的位置
                if (s.length() > 1) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("type").equals(s))
                            position = i+1;
                    }
                } else {
                    // Single letters are looked up through the adapter's section index.
                    position = harborListAdapter.getPositionForSection(s
                            .charAt(0));
                    // The adapter gives a row index; the list's row 0 is the header.
                    if (position != -1) position += 1;
                }
                if (position != -1) {
                    harbor_list_view.setSelection(position);

                }
            }
        });

        /***
         * 当listview滚动时悬浮显示港口类型
         * */
        harbor_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the list header. From 1 on, firstVisibleItem - 1 is the adapter
                // index compared with sortMap's values.
                if (firstVisibleItem >= 1) {
                    xuanfu.setVisibility(View.VISIBLE);
                    Iterator it = sortMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        int test = Integer.parseInt(sortMap.get(key).toString());
                        // The label becomes the key whose row equals the top visible adapter row.
                        // If none matches, the previous text stays.
                        if (test == firstVisibleItem - 1) {
                            xuanfu.setText(key);
                        }
                    }

                } else {
                    xuanfu.setVisibility(View.GONE);
                }
            }
        });
        // Both the drop-down gesture and the bottom button run GetDataTask, which only waits and
        // then updates the list's loading state.
        harbor_list_view.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                new GetDataTask(true).execute();
            }
        });
        harbor_list_view.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetDataTask(false).execute();
            }
        });
        harbor_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The caller's "style" extra chooses the result code.
                String type = getIntent().getStringExtra("style");//intent返回界面
                // i - 1 turns the view position into a list index. Section header rows have an
                // empty uid and are ignored.
                if (!list.get(i - 1).get("uid").equals("")) {
                    if (type.equals("goodsStartPort")) {//起始港口
                        Intent intent = new Intent();
                        intent.putExtra("uid", list.get(i -1).get("uid"));//将uid传回调用界面
                        intent.putExtra("name", list.get(i -1).get("name"));
                        // 10 marks a start port and 20 an end port. Any other style leaves the
                        // activity open.
                        setResult(10, intent);
                        finish();
                    }
                    if (type.equals("goodsEndtPort")) {//终止
                        Intent intent = new Intent();
                        intent.putExtra("uid", list.get(i -1).get("uid")); //将uid传回调用界面
                        intent.putExtra("name", list.get(i -1).get("name"));
                        setResult(20, intent);
                        finish();
                    }
                }
            }


        });
    }

    /***
     * 获取本地保存的港口数据
     */
    public void data() {
        // Each section is read by mode key ("sport", "cysport", "logsport") with
        // DataSourceDao.Properties.Arg1 passed in.
        List<DataSource> listDataSources = dbHelper.getModekeyList("sport", DataSourceDao.Properties.Arg1);//全部港口
        List<DataSource> listDatacy = dbHelper.getModekeyList("cysport", DataSourceDao.Properties.Arg1);//常用港口
        List<DataSource> listDatahis = dbHelper.getModekeyList("logsport", DataSourceDao.Properties.Arg1);//历史港口


        // Section header row. Its type holds the label the side bar matches.
        Map<String, String> map = new HashMap<String, String>();//历史港口
        map.put("uid", "");
        map.put("name", "");
        map.put("letter", "");
        map.put("type", "历史");
        list.add(map);
        for (int i = 0; i < listDatahis.size(); i++) {
            map = new HashMap<String, String>();

            map.put("uid", listDatahis.get(i).getUid());
            map.put("name", listDatahis.get(i).getName());
            String str = listDatahis.get(i).getArg1();
            // letter is the first character of Arg1, so an empty Arg1 makes substring throw.
            map.put("letter", str.substring(0, 1));
            // The codes "his", "cy" and "gk" mark port rows of each section, while header rows
            // carry the Chinese labels.
            map.put("type", "his");
            list.add(map);

        }
        map = new HashMap<String, String>();//常用港口
        map.put("uid", "");
        map.put("name", "");
        map.put("letter", "");
        map.put("type", "常用");
        list.add(map);


        for (int i = 0; i < listDatacy.size(); i++) {
            map = new HashMap<String, String>();

            map.put("uid", listDatacy.get(i).getUid());
            map.put("name", listDatacy.get(i).getName());
            String str = "aa";
            map.put("letter", str.substring(0, 1));
            map.put("type", "cy");
            list.add(map);

        }
        map = new HashMap<String, String>();//港口
        map.put("uid", "");
        map.put("name", "");
        map.put("letter", "");
        map.put("type", "港口");
        list.add(map);


        /***
         * 港口去赋值*/
        for (int i = 0; i < listDataSources.size(); i++) {
            map = new HashMap<String, String>();

            map.put("uid", listDataSources.get(i).getUid());
            map.put("name", listDataSources.get(i).getName());
            String str = listDataSources.get(i).getArg1();
            map.put("letter", str.substring(0, 1));
            map.put("type", "gk");
            list.add(map);

        }
        // type, letter and name fill R.id.type, R.id.catalog and R.id.harbor respectively.
        harborListAdapter = new HarborListAdapter(getApplicationContext(), list,
                R.layout.activity_definition_harbor_, new String[]{"type",
                "letter", "name"}, new int[]{R.id.type, R.id.catalog,
                R.id.harbor});
        harbor_list_view.setAdapter(harborListAdapter);


    }

    //从服务器获取常用港口并保存到本地
    public void getMyProt() {
        Map<String, String> map = new HashMap<String, String>();

        RestService restService = new RestServiceImpl();
        // Posts an empty parameter map to "my_port".
        restService.post(null, "my_port"
                , map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statuCode, Header[] headers, JSONObject response) {
                if (statuCode == 200) {
                    try {
                        String message = response.getString("message");
                        int ErrorCode = response.getInt("ErrorCode");
                        if (ErrorCode == 0) {
                            LogUtils.d("log", "获取常用港口数据成功");
                            DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
                            // The old "cysport" rows are deleted before the new ones are added, so
                            // the stored list is replaced rather than merged.
                            dbHelper.deleteDataMode("cysport");
                            List<DataSource> listDataSources = new ArrayList<DataSource>();
                            JSONArray jsonArray = response.getJSONArray("port_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DataSource dataSource = new DataSource();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // Entries are saved under modecode "cysport", the key data() reads
                                // the frequently used section from.
                                dataSource.setUid(jsonObject.get("id").toString());
                                dataSource.setName(jsonObject.get("name").toString());
                                dataSource.setModecode("cysport");
                                listDataSources.add(dataSource);
                            }
                            dbHelper.addDataTable(listDataSources);

                        } else {
                            // A nonzero ErrorCode shows the message and leaves the stored rows
                            // untouched.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestError(int statuCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only logged, and the stored rows stay as they were.
                LogUtils.d("log", "获取常用港口数据失败");
            }
        });
    }

    /***
     * 伪刷新进程
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        /***
         * 是否是下拉
         */
        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            try {
                // Waits one second off the UI thread, ignores interruption and returns goodsList
                // unchanged.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return goodsList;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {

            // A drop-down completes with "下拉以刷新" followed by the current time formatted as MM-dd
            // HH:mm:ss.
            if (isDropDown) {
                /***
                 * 设置最后刷新时间*/
                SimpleDateFormat sTime = new SimpleDateFormat("MM-dd HH:mm:ss");
                String time = sTime.format(new Date());
                harbor_list_view.onDropDownComplete("下拉以刷新" + time);
            } else {
                // A bottom load appends maps with goodNum from conut+1 to conut+10. With conut at
                // 1 that is 2 through 11.
                int a = conut + 10;
                Map<String, Object> map = null;
                for (int i = conut + 1; i <= a; i++) {

                    map = new HashMap<String, Object>();
                    map.put("goodNum", i);
                    goodsList.add(map);
                }
                // Notifies the adapter and ends the bottom loading state.
                harborListAdapter.notifyDataSetChanged();
                harbor_list_view.onBottomComplete();
            }
            super.onPostExecute(result);
        }

    }

}
