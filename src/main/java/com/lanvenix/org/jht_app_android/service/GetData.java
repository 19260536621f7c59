/*
 * Builds pick lists for dictionary kinds stored in the local database and shows them in a
 * selection dialog. Each method gets the DBHelper singleton, asks ModeId.initModel for the rows of
 * one kind, copies every DataSource into a map with keys "id" (its uid) and "name", and passes
 * that list with a title and a target TextView to BaseDialog.DialogResult. It then returns the
 * same list object. getParsType takes the kind and title from its caller; the other methods fix
 * both.
 */
package com.lanvenix.org.jht_app_android.service;

import android.app.Activity;
import android.widget.TextView;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.utils.ModeId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从本地字典表读取类型数据，并弹出选择对话框
 */
public class GetData {
    /**
     * Mode is the kind key given to ModeId.initModel and modeName the dialog title, so any kind
     * can be shown without a dedicated method; for example getParsType(a, tv, "shipType", "船舶类型")
     * does the same as getShipType(a, tv).
     */
    public static List<Map<String, String>> getParsType(Activity activity, TextView TextView, String Mode, String modeName) {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        List<Map<String, String>> goodsTypes = new ArrayList<Map<String, String>>();
        List<DataSource> goodsTypeData = ModeId.initModel(dbHelper, Mode);
        // A new HashMap is made per row inside the loop because the list keeps references; one
        // reused map would leave every entry holding the last row.
        Map<String, String> map = null;
        // Order follows the list from initModel, so rows with uids "7" then "3" become
        // [{id=7,...},{id=3,...}]; an empty result still goes to DialogResult as an empty list.
        for (DataSource goddata : goodsTypeData) {
            map = new HashMap<String, String>();
            map.put("id", goddata.getUid());
            map.put("name", goddata.getName());
            goodsTypes.add(map);
        }
        // The return comes after the dialog call, so the caller gets the list only once
        // DialogResult has returned.
        BaseDialog.DialogResult(modeName, goodsTypes, TextView, activity, null);
        return goodsTypes;
    }

    public static List<Map<String, String>> getGoodsType(Activity activity, TextView textView) {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        List<Map<String, String>> goodsTypes = new ArrayList<Map<String, String>>();
        // Fixed kind "goodsType" with the title 货物类型; otherwise the same steps as getParsType.
        List<DataSource> goodsTypeData = ModeId.initModel(dbHelper, "goodsType");
        Map<String, String> map = null;
        for (DataSource goddata : goodsTypeData) {
            map = new HashMap<String, String>();
            map.put("id", goddata.getUid());
            map.put("name", goddata.getName());
            goodsTypes.add(map);
        }
        BaseDialog.DialogResult("货物类型", goodsTypes, textView, activity, null);
        return goodsTypes;
    }

    public static List<Map<String, String>> getAddUserType(Activity activity, TextView textView) {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        List<Map<String, String>> addUserTypes = new ArrayList<Map<String, String>>();
        List<DataSource> goodsTypeData = ModeId.initModel(dbHelper, "addusertype");
        Map<String, String> map = null;
        for (DataSource goddata : goodsTypeData) {
            map = new HashMap<String, String>();
            map.put("id", goddata.getUid());
            map.put("name", goddata.getName());
            addUserTypes.add(map);
        }
        BaseDialog.DialogResult("用户类型", addUserTypes, textView, activity, null);
        return addUserTypes;
    }

    public static List<Map<String, String>> getShipType(Activity activity, TextView textView) {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        List<Map<String, String>> shipsTypes = new ArrayList<Map<String, String>>();
        List<DataSource> shipsType = ModeId.initModel(dbHelper, "shipType");
        Map<String, String> map = null;
        for (DataSource shipdata : shipsType) {
            map = new HashMap<String, String>();
            map.put("id", shipdata.getUid());
            map.put("name", shipdata.getName());
            shipsTypes.add(map);
        }
        BaseDialog.DialogResult("船舶类型", shipsTypes, textView, activity, null);
        return shipsTypes;
    }

    public static List<Map<String, String>> getShipOwnerType(Activity activity, TextView textView) {
        DBHelper dbHelper = DBHelper.getInstance(activity);
        List<Map<String, String>> types = new ArrayList<Map<String, String>>();
        List<DataSource> TypeData = ModeId.initModel(dbHelper, "shipOwnerType");
        Map<String, String> map = null;
        for (DataSource data : TypeData) {
            map = new HashMap<String, String>();
            map.put("id", data.getUid());
            map.put("name", data.getName());
            types.add(map);
        }
        BaseDialog.DialogResult("关系类型", types, textView, activity, null);
        return types;
    }

}
