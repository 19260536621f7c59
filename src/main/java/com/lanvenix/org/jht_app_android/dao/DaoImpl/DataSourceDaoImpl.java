/*
 * Implements DataSourceDao with empty bodies: inserts, deletes and clearing do nothing, and both
 * list getters return null, so callers must handle null.
 */
package com.lanvenix.org.jht_app_android.dao.DaoImpl;

import com.welsara.bean.DataSource;
import com.lanvenix.org.jht_app_android.dao.DataSourceDao;

import java.util.List;

public class DataSourceDaoImpl implements DataSourceDao {

    @Override
    public void addDataTable(DataSource items) {

    }

    @Override
    public List<DataSource> getDataInfoList() {
        return null;
    }

    @Override
    public List<DataSource> getDataModeList(String mode_key) {
        return null;
    }

    @Override
    public void deleteDataInfoList(int Id) {

    }

	@Override
	public void clearDataInfo() {
		
	}

}
