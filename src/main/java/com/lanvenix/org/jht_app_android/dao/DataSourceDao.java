/*
 * Contract for DataSource storage: add a row, list all or filter by mode key, delete one by id, or
 * clear everything.
 */
package com.lanvenix.org.jht_app_android.dao;

import com.welsara.bean.DataSource;

import java.util.List;

public interface DataSourceDao {

    public void addDataTable(DataSource items);

    public List<DataSource> getDataInfoList();

    public List<DataSource> getDataModeList(String mode_key);

    public void deleteDataInfoList(int Id);
    
    public void clearDataInfo();

}
