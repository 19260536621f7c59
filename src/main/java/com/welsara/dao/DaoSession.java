/*
 * Bundles the greenDAO DAOs for DataSource and GoodsInfo over one SQLiteDatabase. The constructor
 * copies each DAO's config from the supplied map, gives it an identity scope of the requested
 * type, builds the DAO and registers it under its entity class. clear() empties both identity
 * scopes.
 */
package com.welsara.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welsara.bean.DataSource;
import com.welsara.bean.GoodsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dataSourceDaoConfig;
    private final DaoConfig goodsInfoDaoConfig;

    private final DataSourceDao dataSourceDao;
    private final GoodsInfoDao goodsInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the shared map entry; if the map
        // lacks DataSourceDao.class, get returns null and clone throws NullPointerException.
        dataSourceDaoConfig = daoConfigMap.get(DataSourceDao.class).clone();
        dataSourceDaoConfig.initIdentityScope(type);

        goodsInfoDaoConfig = daoConfigMap.get(GoodsInfoDao.class).clone();
        goodsInfoDaoConfig.initIdentityScope(type);

        dataSourceDao = new DataSourceDao(dataSourceDaoConfig, this);
        goodsInfoDao = new GoodsInfoDao(goodsInfoDaoConfig, this);

        registerDao(DataSource.class, dataSourceDao);
        registerDao(GoodsInfo.class, goodsInfoDao);
    }
    
    /**
     * Drops only cached entity instances; rows in the database are untouched.
     */
    public void clear() {
        dataSourceDaoConfig.getIdentityScope().clear();
        goodsInfoDaoConfig.getIdentityScope().clear();
    }

    public DataSourceDao getDataSourceDao() {
        return dataSourceDao;
    }

    public GoodsInfoDao getGoodsInfoDao() {
        return goodsInfoDao;
    }

}
