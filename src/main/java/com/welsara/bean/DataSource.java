/*
 * Holds one row of the DATA_SOURCE table as plain fields with getters and setters; DataSourceDao
 * builds it from a cursor and binds its fields into statements, turning each null field into a
 * NULL column and back.
 */
package com.welsara.bean;

/**
 * Generic dictionary row of the local database. modecode names the kind of row (see ModeId), uid
 * and name identify the entry, arg1 to arg3 hold extra values whose meaning depends on the mode.
 */
public class DataSource {

    /**
     * Null until the row is inserted; the DAO then writes the new row id back here.
     */
    private Long id;
    private String modecode;
    private String uid;
    private String name;
    private String arg1;
    private String arg2;
    private String arg3;

    public DataSource() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public DataSource(Long id) {
        this.id = id;
    }

    /**
     * Argument order is the column order of DataSourceDao.
     */
    public DataSource(Long id, String modecode, String uid, String name, String arg1, String arg2, String arg3) {
        this.id = id;
        this.modecode = modecode;
        this.uid = uid;
        this.name = name;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModecode() {
        return modecode;
    }

    public void setModecode(String modecode) {
        this.modecode = modecode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

}
