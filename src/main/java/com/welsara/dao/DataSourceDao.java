/*
 * Maps DataSource objects to the DATA_SOURCE table for greenDAO: static methods create and drop
 * the table, bindValues writes an entity into an insert or update statement, the readEntity
 * methods build or refill an entity from a cursor, and updateKeyAfterInsert copies the new row id
 * back. Column positions agree across the CREATE statement, the Properties indexes, the cursor
 * offsets and the DataSource constructor arguments, so adding or moving a column means changing
 * all of them together.
 */
package com.welsara.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welsara.bean.DataSource;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DATA_SOURCE".
*/
public class DataSourceDao extends AbstractDao<DataSource, Long> {

    public static final String TABLENAME = "DATA_SOURCE";

    /**
     * Properties of entity DataSource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are the column index, the Java type, the field name, whether it is the
         * primary key, and the column name; the key maps to _id, the column name Android's
         * CursorAdapter requires.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Modecode = new Property(1, String.class, "modecode", false, "MODECODE");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Arg1 = new Property(4, String.class, "arg1", false, "ARG1");
        public final static Property Arg2 = new Property(5, String.class, "arg2", false, "ARG2");
        public final static Property Arg3 = new Property(6, String.class, "arg3", false, "ARG3");
    };


    public DataSourceDao(DaoConfig config) {
        super(config);
    }

    public DataSourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS the call does nothing on an existing table; without it an existing
        // table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_SOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MODECODE\" TEXT," + // 1: modecode
                "\"UID\" TEXT," + // 2: uid
                "\"NAME\" TEXT," + // 3: name
                "\"ARG1\" TEXT," + // 4: arg1
                "\"ARG2\" TEXT," + // 5: arg2
                "\"ARG3\" TEXT);"); // 6: arg3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_SOURCE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DataSource entity) {
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so clearing is what leaves them NULL instead of carrying the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String modecode = entity.getModecode();
        if (modecode != null) {
            // Bind parameters are 1-based, one past the Properties index: modecode is property 1
            // and parameter 2.
            stmt.bindString(2, modecode);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String arg1 = entity.getArg1();
        if (arg1 != null) {
            stmt.bindString(5, arg1);
        }

        String arg2 = entity.getArg2();
        if (arg2 != null) {
            stmt.bindString(6, arg2);
        }

        String arg3 = entity.getArg3();
        if (arg3 != null) {
            stmt.bindString(7, arg3);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so the same code reads
        // rows whose columns follow another table's; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DataSource readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field rather than 0 or an empty string, so values survive a
        // write and read through bindValues unchanged.
        DataSource entity = new DataSource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // modecode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // arg1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // arg2
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // arg3
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DataSource entity, int offset) {
        // Overwrites every field of the given object, setting null where a column is NULL, so
        // nothing of its previous state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModecode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArg1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArg2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArg3(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DataSource entity, long rowId) {
        // rowId is SQLite's id for the inserted row; storing it lets later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DataSource entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
