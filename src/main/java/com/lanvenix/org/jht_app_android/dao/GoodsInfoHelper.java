/*
 * Singleton around the GoodsInfo greenDAO table from the application's DaoSession, used as a
 * one-record store. Saving updates a row that already has an id and inserts one otherwise, reading
 * returns the first loaded row or null, and deleteAll empties the table.
 */
package com.lanvenix.org.jht_app_android.dao;

import android.content.Context;

import com.welsara.bean.GoodsInfo;
import com.welsara.dao.DaoSession;
import com.welsara.dao.GoodsInfoDao;
import com.lanvenix.org.jht_app_android.JHTApplication;

import java.util.List;

/**
 * 货物信息
 */


public class GoodsInfoHelper {

    private static GoodsInfoHelper instance;

    private GoodsInfoDao goodsInfoDao;
    private static Context mContext;

    private GoodsInfoHelper() {
    }


    /**
     * The context and DAO are bound once, inside the double-checked block; later calls ignore
     * their context.
     */
    public static GoodsInfoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GoodsInfoHelper.class) {
                if (instance == null) {
                    instance = new GoodsInfoHelper();

                    if (mContext == null) {
                        mContext = context;
                    }
                    DaoSession daoSession = JHTApplication.getDaoSession(mContext);
                    instance.goodsInfoDao = daoSession.getGoodsInfoDao();
                }
            }
        }
        return instance;
    }

    public void updateGoodsInfo(GoodsInfo item) {
        // A non-null id marks a row stored before, so it is updated; a null id means a new row is
        // inserted.
        if (item.getId() != null) {
            goodsInfoDao.update(item);
        } else {
            goodsInfoDao.insert(item);
        }
    }

    public GoodsInfo getGoodsInfo() {
        List<GoodsInfo> gis = goodsInfoDao.loadAll();

        // An empty table gives null; with several rows only the first from loadAll is returned.
        if (gis != null && gis.size() > 0) {
            return gis.get(0);
        }
        return null;
    }

    public void deleteAll() {
        goodsInfoDao.deleteAll();
    }
}
