/*
 * Static helpers shared by screens: copying JSON, map or string values into TextViews and back,
 * normalizing empty values to display placeholders, building maps and Bundles from parallel
 * arrays, starting REST calls, loading circular images, styling buttons and showing a date picker.
 * The array helpers treat index i of each array as a pair, so the second array must be at least as
 * long as the one looped over. The getMostMapByName and getGangMapByName helpers write their
 * placeholder back into the map or JSON object they are given.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamUtils {

    public static void jsonToView(JSONObject json, String[] names, View[] views) throws JSONException {
        // Loops over views, so names needs at least as many entries; keys that are missing or JSON
        // null leave the view's current text.
        for (int i = 0; i < views.length; i++) {
            if (!json.isNull(names[i]) && views[i] instanceof TextView) {
                ((TextView) views[i]).setText(json.getString(names[i]));
            }
        }
    }

    public static String jsonToString(JSONObject json, String names) throws JSONException {
        // Returns "" for a missing key, JSON null, blank text or the literal string "null"; for
        // example {"a":5} gives "5" and {"a":" "} gives "".
        return (!json.isNull(names) && !StringUtils.isBlank(json.get(names).toString()) && !json.get(names).toString().equals("null")) ? json.getString(names) : "";
    }

    public static String jsonToString(Map<String, Object> json, String names) {
        // Same rule for a map, with a Java null value also giving "".
        return (json.containsKey(names) && json.get(names) != null && !StringUtils.isBlank(json.get(names).toString())
                && !json.get(names).toString().equals("null")) ? json.get(names).toString() : "";
    }


    /**
     * Views become their text, Strings pass through, Longs become decimal text; any other type,
     * including null and Integer, is dropped. For example [TextView "abc", 3L, 7] gives ["abc",
     * "3"], so the result can be shorter and its indices can shift.
     */
    public static String[] objectsToView(Object[] objects) {
        List<String> ls = new ArrayList<String>();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof View) {
                ls.add(getViewText((View) objects[i]));
            } else if (objects[i] instanceof String) {
                ls.add((String) objects[i]);
            } else if (objects[i] instanceof Long) {
                ls.add(objects[i].toString());
            }
        }
        return ls.toArray(new String[]{});
    }

    /*string to view*/
    public static void valueToView(String[] values, View[] views) {
        for (int i = 0; i < values.length; i++) {
            // Blank values are skipped, so they do not overwrite a view's existing text.
            if (!StringUtils.isBlank(values[i]) && views[i] instanceof TextView) {
                ((TextView) views[i]).setText(values[i]);
            }
        }
    }

    public static Map valueToMap(String[] keys, Object[] values) {
        Map map = new HashMap();
        // A repeated key keeps the value of its last occurrence.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static Bundle valueToBundle(String[] keys, String[] values) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keys.length; i++) {
            bundle.putString(keys[i], values[i]);
        }
        return bundle;
    }

    public static String getViewText(View textView) {
        // Returns "" for any view that is not a TextView and for a null text.
        return textView instanceof TextView ? (((TextView) textView).getText() == null ? "" : ((TextView) textView).getText().toString()) : "";
    }

    public static String getViewTag(View textView) {
        return textView.getTag() == null ? "" : textView.getTag().toString();
    }

    /*图片地址以 | 分隔拼接*/
    public static String getImgsToString(List<ImageItem> imageItems) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < imageItems.size(); i++) {
            // A separator goes only between items, so ["a","b","c"] gives "a|b|c" and an empty
            // list gives "".
            if (i != 0) stringBuilder.append("|");
            stringBuilder.append(imageItems.get(i).imgUrl);
        }
        return stringBuilder.toString();
    }

    public static void restGet(Activity context, String url, Map map, RequestCallBackController callBack) {
        // Each call creates a fresh RestServiceImpl; no service instance is kept between requests.
        RestService restService = new RestServiceImpl();
        restService.get(context, url, map, callBack);
    }

    public static void restPost(Activity context, String url, Map map, RequestCallBackController callBack, String loadingText) {
        RestService restService = new RestServiceImpl();
        restService.post(context, url, map, callBack, loadingText);
    }

    public static void restPost(Activity context, String url, Map map, RequestCallBackController callBack) {
        // Passing null as loadingText lets callers use the overload without giving a loading text.
        restPost(context, url, map, callBack, null);
    }

    /*排除长度为0的情况 不限*/
    public static String getMostMapByName(Map<String, Object> map, String key) {
        // Missing, null, blank, "0" or "null" values are replaced with "不限" (unlimited) in the
        // caller's map before returning. For example {"price":0} becomes {"price":"不限"} and the
        // call returns "不限".
        if (map.containsKey(key)) {
            Object o = map.get(key);
            if (o == null) map.put(key, "不限");
            else {
                String s = o.toString();
                if (StringUtils.isBlank(s) || s.equals("0") || s.equals("null"))
                    map.put(key, "不限");
            }
        } else map.put(key, "不限");
        return map.get(key).toString();
    }

    /*排除长度为0的情况*/
    public static String getMostMapByName(JSONObject map, String key) {
        String string = "";
        try {
            // isNull is true both for a missing key and for JSON null, so both get the
            // placeholder.
            if (!map.isNull(key)) {
                Object o = map.get(key);
                if (o == null) map.put(key, "不限");
                else {
                    String s = o.toString();
                    if (StringUtils.isBlank(s) || s.equals("0") || s.equals("null"))
                        map.put(key, "不限");
                }
            } else map.put(key, "不限");
            string = map.getString(key);
        } catch (JSONException e) {
            // On a JSON error the method returns "" instead of throwing.
            e.printStackTrace();
        }
        return string;
    }

    /*关闭键盘事件*/
    public static void hideInputMethod(Context activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only an Activity has a focused view whose window token can be passed; for any other
        // context the call does nothing.
        if ((activity instanceof Activity) && ((Activity) activity).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) activity).getCurrentFocus().getWindowToken(), 0);
        }
    }


    public static void loadImgYuan(ImageLoader imageLoader, String url, final ImageView imageView, final int miniCircle) {
        // An invalid URL shows the placeholder image instead; a null imageView does nothing.
        if (URLUtil.isValidUrl(url) && imageView != null) {
            // A null loader falls back to the library's shared instance.
            if (imageLoader == null) imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs when the asynchronous load finishes; only completion is handled, so a
                    // failed load leaves the view's previous image.
                    imageView.setImageBitmap(ImageUtils.createCircleImage(loadedImage, miniCircle));
                }
            });
        } else if (imageView != null) {
            imageView.setImageResource(R.mipmap.wu);
        }
    }

    public static void loadImgYuan(Context context, int imgId, final ImageView imageView, final int miniCircle) {
        // Decodes the resource synchronously, unlike the URL variant, and uses the placeholder
        // when context is null.
        if (imageView != null && context != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
            imageView.setImageBitmap(ImageUtils.createCircleImage(bitmap, miniCircle));
        } else if (imageView != null) {
            imageView.setImageResource(R.mipmap.wu);
        }
    }


    public static void no_btn(TextView view) {
        // The colors come from the application context, so the button styling helpers need no
        // Activity.
        view.setTextColor(JHTApplication.getMyContext().getResources().getColor(R.color.no_btn_text_color));
        view.setBackgroundResource(R.drawable.button_no);
    }

    public static void btn_trans(TextView view) {
        view.setTextColor(JHTApplication.getMyContext().getResources().getColor(R.color.black));
        view.setBackgroundResource(R.drawable.button_2);
    }

    public static void btn_bg_white_txt_green(TextView view) {
        view.setTextColor(JHTApplication.getMyContext().getResources().getColor(R.color.queding));
        view.setBackgroundResource(R.drawable.button_2);
    }

    public static void btn_green(TextView view) {
        view.setTextColor(JHTApplication.getMyContext().getResources().getColor(R.color.white));
        view.setBackgroundResource(R.drawable.button_1);
    }

    public static void btn_gray(TextView view) {
        view.setTextColor(JHTApplication.getMyContext().getResources().getColor(R.color.black));
        view.setBackgroundResource(R.drawable.button);
    }
    /*日期选择，默认当天*/

    public static void showDate(Context context, final DateCallBack callBack) {
        Calendar c = null;
        c = Calendar.getInstance();
        // The dialog opens on the current date.
        DatePickerDialog date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            boolean boo = false;

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // boo is held by this listener, so the callback runs at most once per dialog even
                // if onDateSet is called again.
                if (!boo) {
                    boo = true;
                    StringBuilder stringBuilder = new StringBuilder();
                    // The picker's month starts at 0, hence +1; parts are not zero-padded, so
                    // monthOfYear 2 and dayOfMonth 5 give "…-3-5".
                    stringBuilder.append((year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                    callBack.callBack(stringBuilder);

                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DAY_OF_MONTH));
        date.show();
    }

    /*空值替换为 —*/
    public static void getGangMapByName(Map<String, Object> map, String key) {
        // Same empty-value rule as getMostMapByName, but writes "—" and returns nothing; callers
        // read the value back from the map.
        if (map.containsKey(key)) {
            Object o = map.get(key);
            if (o == null) map.put(key, "—");
            else {
                String s = o.toString();
                if (StringUtils.isBlank(s) || s.equals("0") || s.equals("null")) map.put(key, "—");
            }
        } else map.put(key, "—");
    }

    /*空值替换为 —*/
    public static void getGangMapByName(JSONObject map, String key) {
        try {
            if (!map.isNull(key)) {
                Object o = map.get(key);
                if (o == null) map.put(key, "—");
                else {
                    String s = o.toString();
                    if (StringUtils.isBlank(s) || s.equals("0") || s.equals("null"))
                        map.put(key, "—");
                }
            } else map.put(key, "—");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the built date text as a StringBuilder.
     */
    public static interface DateCallBack {
        void callBack(StringBuilder stringBuilder);
    }

}
