/*
 * Builds a form for one evidence type of a ship. It fetches the ship's name and MMSI for the
 * header and, in parallel, the list of fields for that evidence type. Each "text" field becomes
 * its own table row holding an EditText tagged with the field key, and a "pic" field is bound to
 * the single image grid. Images picked through the popup, or returned from another screen, are
 * appended to the static mDataList in onActivityResult, and onResume redraws the grid from that
 * list. finish empties the shared list.
 */
package com.lanvenix.org.jht_app_android.activity.ship;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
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
 * 船证明字段填写
 */
@EActivity(R.layout.activity_evide_field)
public class EvideFieldActivity extends BaseActivity
{
    /**
     * Cleared and refilled with one row per text field each time the field list loads.
     */
    @ViewById
    TableLayout tableLayout;
    @ViewById
    TitleView titleView;
    /**
     * Header line filled with the ship name and MMSI once my_ship_detail answers.
     */
    @ViewById
    TextView txtTitle;

    /**
     * Starts the generated subclass EvideFieldActivity_, which injects the views and then calls
     * init. "type" selects the field list, "val" becomes the title and "shipid" feeds the header
     * request.
     */
    public static void toIntent(Context context, String id, String type, String val, String shipid)
    {
        Intent intent = new Intent(context, EvideFieldActivity_.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("shipid", shipid);
        intent.putExtra("val", val);
        context.startActivity(intent);
    }

    @AfterViews
    void init()
    {
        getIntent().getStringExtra("id");
        String type = getIntent().getStringExtra("type");
        String shipid = getIntent().getStringExtra("shipid");
        String val = getIntent().getStringExtra("val");
        titleView.setTitletxt(val);
        // The two requests are independent and touch different views, so their responses may
        // arrive in either order.
        loadShip(shipid);
        loadData(type);
    }

    private void loadShip(String shipid)
    {
        Map<String, String> map = new HashMap<>();
        map.put("ship_id", shipid);
        // Posts the ship id. ErrorCode 0 means the ship_detail object supplies the header, and any
        // other code shows the server's message. A missing key or bad JSON falls into the catch
        // and shows a parse-failure toast.
        ParamUtils.restPost(this, "my_ship_detail", map, new RequestCallBackController()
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
                        JSONObject json = response.getJSONObject("ship_detail");
                        txtTitle.setText("船名:" + json.getString("ship_name") + "    MMSI:" + json.getString("mmsi"));
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "船名解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Toast.makeText(getApplicationContext(), "网络错误加载船名失败,请稍候..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Upper bound on images: 8 unless a pic field supplies pic_max. onActivityResult checks it
     * before adding an image picked through the popup.
     */
    int mIdCount = 8;
    /**
     * Created by initImg only when a pic field arrives, so it stays null if the field list has no
     * pic entry.
     */
    ImagePublishAdapter mAdapter;
    /**
     * Static, so every instance of this activity shares one list; finish empties it. The adapter
     * and the zoom screen read this same list.
     */
    public static List<ImageItem> mDataList = new ArrayList<>();
    /**
     * The only image grid. Every pic field reuses it, so with two pic fields the later key and
     * pic_max replace the earlier ones.
     */
    @ViewById
    GridView gridView;

    private void loadData(String type)
    {
        Map<String, String> map = new HashMap<>();
        map.put("evidence_type", type);
        // Sends the evidence type and builds the form from the returned data array. A null or
        // empty array keeps the previous table and only shows a toast.
        ParamUtils.restPost(this, "evidence_field_list", map, new RequestCallBackController()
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
                        if (jsonArray == null || jsonArray.length() == 0)
                        {
                            Toast.makeText(getApplicationContext(), "暂无数据..", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Drops rows from any previous load before rebuilding.
                        tableLayout.removeAllViews();
                        TableRow tableRow = null;
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (tableRow == null)
                            {
                                tableRow = new TableRow(EvideFieldActivity.this);
                            }
                            // addView appends nothing for a pic field or an unknown type, so a row
                            // is committed only when it gained a view. For example, fields text,
                            // pic, text give two rows: the empty row left over after the pic field
                            // is reused for the second text field.
                            addView(tableRow, jsonObject);
                            if (tableRow.getChildCount() != 0)
                            {
                                tableLayout.addView(tableRow);
                                tableRow = new TableRow(EvideFieldActivity.this);
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "数据解析错误..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Toast.makeText(getApplicationContext(), "网络错误,请稍候..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns one field description into a view. A text field becomes an EditText hinted with the
     * label and tagged with the key, so its value can later be looked up by key. A pic field tags
     * the grid with the key and sets the image cap. A missing key, label or type skips the field
     * and only prints the stack trace.
     */
    private void addView(LinearLayout tableRow, JSONObject jsonObject)
    {
        try
        {
            String key = jsonObject.getString("key");
            String label = jsonObject.getString("label");
            String type = jsonObject.getString("type");
            switch (type)
            {
                case "text":
                    EditText editTxt = new EditText(this);
                    editTxt.setHint(label);
                    editTxt.setBackgroundResource(R.drawable.white_btn_bg);
                    editTxt.setTag(key);
                    tableRow.addView(editTxt);
                    break;
                case "pic":
//图片
                    try
                    {
                        // If pic_max is absent the exception is swallowed and mIdCount keeps its
                        // previous value, which is 8 on the first load.
                        this.mIdCount = jsonObject.getInt("pic_max");
                        jsonObject.getInt("pic_min");
                    }
                    catch (Exception e)
                    {

                    }
                    gridView.setTag(key);
                    initImg(gridView, mDataList, mIdCount);
                    break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a fresh adapter over the shared list with the given cap. The transparent
     * ColorDrawable selector means tapped cells show no highlight.
     */
    private void initImg(GridView gridShen, List<ImageItem> mDataList, int max)
    {
        gridShen.setSelector(new ColorDrawable(0));
        mAdapter = new ImagePublishAdapter(this, mDataList, max, R.layout.item_publish);
        gridShen.setAdapter(mAdapter);
        gridShen.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // With 3 images, positions 0 to 2 open the zoom screen at that image and position
                // 3 opens the picker. The popup is kept in popupWindowsImg so that
                // onActivityResult can build the picked image from it.
                if (position == getDataSize(mDataList))
                { // 如果点击的是最后的“增加按钮形状的”图片,就选择图片增加
                    popupWindowsImg = new PopupWindowsImg(EvideFieldActivity.this,
                            gridShen, max, "1");
                }
                else
                { // 否则打开查看图片
                    ImgZoomActivity.toIntent(EvideFieldActivity.this,
                            mDataList, position);
                }
            }
        });
    }

    PopupWindowsImg popupWindowsImg;

    /**
     * Request 0 adds one image built by ImageUtils from the popup, but only with RESULT_OK and
     * while the list is below mIdCount; at 8 images a ninth is dropped. Request 100 with result
     * code 70 appends the whole image_list extra. Neither branch refreshes the adapter: Android
     * calls onResume right after this method, and onResume does that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 0:
                if (mDataList.size() < mIdCount && resultCode == RESULT_OK)
                {
                    mDataList.add(ImageUtils.toPathByImageItem(this,
                            popupWindowsImg));
                }
                break;
            case 100:
                if (resultCode == 70)
                {
                    List<ImageItem> incomingDataList = (List<ImageItem>) data
                            .getExtras().get("image_list");
                    if (incomingDataList != null)
                    {
                        mDataList.addAll(incomingDataList);
                    }
                }
                break;
        }
    }

    /**
     * A null list counts as empty, so the add cell then sits at position 0.
     */
    int getDataSize(List<ImageItem> mDataList)
    {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // the adapter only exists once the field list has been loaded
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish()
    {
        // Clearing the shared list lets the next open of this screen start with no images.
        super.finish();
        mDataList.clear();
    }
}
