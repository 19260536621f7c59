/*
 * Singleton access to the greenDAO DataSource table, whose DAO comes from the application's
 * DaoSession the first time getInstance runs. Callers insert rows singly or in bulk, read every
 * row, look rows up by module code (Modecode) together with Uid or Name, and delete by id, by
 * module code or all at once. Every method uses dataSourceDao as set by getInstance, so
 * getInstance must be called before any other use.
 */
package com.lanvenix.org.jht_app_android.dao;

import android.content.Context;

import com.welsara.bean.DataSource;
import com.welsara.dao.DaoSession;
import com.lanvenix.org.jht_app_android.JHTApplication;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBHelper {
	private static DBHelper instance;
	private com.welsara.dao.DataSourceDao dataSourceDao;
	private static Context mContext;

	/**
	 * Double-checked creation: the first caller's context is kept and used to fetch the DAO, and
	 * later calls ignore their context and return the same instance.
	 */
	public static DBHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					instance = new DBHelper();
				}
				if (mContext == null) {
					mContext = context;
				}
				DaoSession daoSession = JHTApplication.getDaoSession(mContext);
				instance.dataSourceDao = daoSession.getDataSourceDao();
			}
		}
		return instance;
	}

	public void addDataTable(DataSource item) {
		dataSourceDao.insert(item);
	}

	/**
	 * Inserts one row per element in list order; if one insert throws, the loop stops and rows
	 * already inserted are not undone here.
	 */
	public void addDataTable(List<DataSource> item) {
		for (DataSource dataSource : item) {
			dataSourceDao.insert(dataSource);
		}

	}

	public List<DataSource> getDataInfoList() {
		QueryBuilder<DataSource> qb = dataSourceDao.queryBuilder();
		return qb.list();
	}

	public List<DataSource> getDataInfo() {
		return dataSourceDao.loadAll();
	}

	public boolean isSaved(int Id) {
		QueryBuilder<DataSource> qb = dataSourceDao.queryBuilder();
		qb.where(com.welsara.dao.DataSourceDao.Properties.Id.eq(Id));
		qb.buildCount().count();
		// Runs a COUNT query with the id condition and returns true when at least one row has this
		// id.
		return Long.valueOf(qb.buildCount().count()) > 0 ? true : false;
	}

	// 根据名称和密码查询用户是否存在

	public DataSource getIsLogin(String name, String pwd) {
		DataSource b = null;
		QueryBuilder<DataSource> dataSourceQueryBuilder = dataSourceDao
				.queryBuilder();
		// The name argument is matched against Uid and pwd against Name, and both conditions must
		// hold.
		dataSourceQueryBuilder.where(dataSourceQueryBuilder.and(
				com.welsara.dao.DataSourceDao.Properties.Uid.eq(name),
				com.welsara.dao.DataSourceDao.Properties.Name.eq(pwd)

		));
		// Returns the first matching row, or null when nothing matches.
		if (dataSourceQueryBuilder.list().size() > 0)
			b = dataSourceQueryBuilder.list().get(0);
		return b;
	}

	// 根据模块类型查询所有
	public List<DataSource> getModekeyList(String modekey) {
		// Rows for one module code, ordered by Id ascending; a code with no rows gives an empty
		// list.
		List<DataSource> dataSourcesList = dataSourceDao.queryBuilder()
				.where(com.welsara.dao.DataSourceDao.Properties.Modecode.eq(modekey))
				.orderAsc(com.welsara.dao.DataSourceDao.Properties.Id).list();
		return dataSourcesList;
	}

	// 根据模块类型和排序查询所有
	public List<DataSource> getModekeyList(String modekey, Property order) {
		// Same filter, sorted ascending by the caller's property, e.g.
		// DataSourceDao.Properties.Name.
		List<DataSource> dataSourcesList = dataSourceDao.queryBuilder()
				.where(com.welsara.dao.DataSourceDao.Properties.Modecode.eq(modekey))
				.orderAsc(order).list();
		return dataSourcesList;
	}

	// 根据modekey和uid获取dataSource
	public DataSource getModekeyById(String modekey, String uid) {
		DataSource dataSource = null;
		// A null argument or a blank uid such as "  " (trimmed length 0) returns null without
		// querying.
		if (modekey == null || uid == null || uid.trim().length() <= 0)
			return dataSource;
		// Both conditions passed to where must hold; only the first matching row is returned.
		List<DataSource> dataSourcesList = dataSourceDao
				.queryBuilder()
				.where(com.welsara.dao.DataSourceDao.Properties.Modecode.eq(modekey),
						com.welsara.dao.DataSourceDao.Properties.Uid.eq(uid))
				.list();
		if (dataSourcesList != null && dataSourcesList.size() > 0) {
			dataSource = dataSourcesList.get(0);
		}
		return dataSource;
	}

	// 根据modekey和name获取dataSource
	public List<DataSource> getModekeyByName(String modekey, String name) {
		List<DataSource> dataSource = null;
		// Same guard as getModekeyById: a null argument or a blank name returns null without
		// querying.
		if (modekey == null || name == null || name.trim().length() <= 0)
			return dataSource;
		List<DataSource> dataSourcesList = dataSourceDao
				.queryBuilder()
				.where(com.welsara.dao.DataSourceDao.Properties.Modecode.eq(modekey),
						com.welsara.dao.DataSourceDao.Properties.Name.eq(name)).list();
		// Returns the whole match list, or null in place of an empty list, so callers need to
		// check only for null.
		if (dataSourcesList != null && dataSourcesList.size() > 0) {
			dataSource = dataSourcesList;
		}
		return dataSource;
	}

	public void deleteDataInfoList(int Id) {
		QueryBuilder<DataSource> qb = dataSourceDao.queryBuilder();
		// Deletes rows with this id directly in the database; entities already loaded are not
		// detached and may stay cached in the session as stale objects.
		DeleteQuery<DataSource> bd = qb.where(
				com.welsara.dao.DataSourceDao.Properties.Id.eq(Id)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}

	public void clearDataInfo() {
		dataSourceDao.deleteAll();
	}

	public void deleteDataMode(String mode) {
		QueryBuilder<DataSource> qb = dataSourceDao.queryBuilder();
		// Deletes every row of one module code, with the same cache behaviour as
		// deleteDataInfoList.
		DeleteQuery<DataSource> bd = qb.where(
				com.welsara.dao.DataSourceDao.Properties.Modecode.eq(mode)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}

}
