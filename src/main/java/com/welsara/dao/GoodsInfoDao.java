/*
 * Maps GoodsInfo objects to the GOODS_INFO table for greenDAO: static methods create and drop the
 * table, bindValues writes an entity's 20 fields into an insert or update statement, and the two
 * readEntity methods read them back from a cursor. Every column except the key is TEXT, including
 * prices and dates, and a null field is stored as NULL and read back as null. Each column's
 * position agrees across the CREATE statement, the Properties indexes, the bind parameters (index
 * plus one), the cursor offsets and GoodsInfo's constructor arguments; a new column must go in at
 * the same place in all of them.
 */
package com.welsara.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welsara.bean.GoodsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GOODS_INFO".
*/
public class GoodsInfoDao extends AbstractDao<GoodsInfo, Long> {

    /**
     * Must equal the quoted name written in createTable and dropTable, which do not use this
     * constant.
     */
    public static final String TABLENAME = "GOODS_INFO";

    /**
     * Properties of entity GoodsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are the column index, the Java type, the field name, whether it is the
         * primary key, and the column name; id is the only key and maps to _id, the column name
         * Android's CursorAdapter requires.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property Tel = new Property(5, String.class, "tel", false, "TEL");
        public final static Property Goods_zzgk = new Property(6, String.class, "goods_zzgk", false, "GOODS_ZZGK");
        public final static Property Goods_xzgk = new Property(7, String.class, "goods_xzgk", false, "GOODS_XZGK");
        public final static Property Goods_hwlx = new Property(8, String.class, "goods_hwlx", false, "GOODS_HWLX");
        public final static Property Goods_hwzl = new Property(9, String.class, "goods_hwzl", false, "GOODS_HWZL");
        /**
         * Stored as TEXT, so ordering or comparing by this property compares strings: "90" sorts
         * after "100".
         */
        public final static Property Goods_max_price = new Property(10, String.class, "goods_max_price", false, "GOODS_MAX_PRICE");
        public final static Property Goods_min_price = new Property(11, String.class, "goods_min_price", false, "GOODS_MIN_PRICE");
        /**
         * Dates are TEXT as well, so their order in a query follows the string format of whatever
         * the caller stores.
         */
        public final static Property Goods_load_date = new Property(12, String.class, "goods_load_date", false, "GOODS_LOAD_DATE");
        public final static Property Load_date_float = new Property(13, String.class, "load_date_float", false, "LOAD_DATE_FLOAT");
        public final static Property Goods_cxyq = new Property(14, String.class, "goods_cxyq", false, "GOODS_CXYQ");
        public final static Property Goods_lgsj = new Property(15, String.class, "goods_lgsj", false, "GOODS_LGSJ");
        public final static Property Goods_validtime = new Property(16, String.class, "goods_validtime", false, "GOODS_VALIDTIME");
        public final static Property Goods_contents = new Property(17, String.class, "goods_contents", false, "GOODS_CONTENTS");
        public final static Property Goods_img = new Property(18, String.class, "goods_img", false, "GOODS_IMG");
        /**
         * The whole list is one TEXT value; how its items are joined is up to the code that sets
         * it.
         */
        public final static Property Goods_img_list = new Property(19, String.class, "goods_img_list", false, "GOODS_IMG_LIST");
    };


    public GoodsInfoDao(DaoConfig config) {
        super(config);
    }

    public GoodsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, execSQL throws if
        // GOODS_INFO already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the indexes used everywhere else: GOODS_IMG_LIST is the
        // twentieth column, index 19.
        db.execSQL("CREATE TABLE " + constraint + "\"GOODS_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERID\" TEXT," + // 1: userid
                "\"TITLE\" TEXT," + // 2: title
                "\"NAME\" TEXT," + // 3: name
                "\"MOBILE\" TEXT," + // 4: mobile
                "\"TEL\" TEXT," + // 5: tel
                "\"GOODS_ZZGK\" TEXT," + // 6: goods_zzgk
                "\"GOODS_XZGK\" TEXT," + // 7: goods_xzgk
                "\"GOODS_HWLX\" TEXT," + // 8: goods_hwlx
                "\"GOODS_HWZL\" TEXT," + // 9: goods_hwzl
                "\"GOODS_MAX_PRICE\" TEXT," + // 10: goods_max_price
                "\"GOODS_MIN_PRICE\" TEXT," + // 11: goods_min_price
                "\"GOODS_LOAD_DATE\" TEXT," + // 12: goods_load_date
                "\"LOAD_DATE_FLOAT\" TEXT," + // 13: load_date_float
                "\"GOODS_CXYQ\" TEXT," + // 14: goods_cxyq
                "\"GOODS_LGSJ\" TEXT," + // 15: goods_lgsj
                "\"GOODS_VALIDTIME\" TEXT," + // 16: goods_validtime
                "\"GOODS_CONTENTS\" TEXT," + // 17: goods_contents
                "\"GOODS_IMG\" TEXT," + // 18: goods_img
                "\"GOODS_IMG_LIST\" TEXT);"); // 19: goods_img_list
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS a missing table makes execSQL throw; DevOpenHelper passes true, so its
        // upgrade works whether or not the table is there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GOODS_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GoodsInfo entity) {
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so clearing is what leaves them NULL instead of carrying the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so an insert gets the next AUTOINCREMENT key; a set
        // id is written as the key itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            // Bind parameters are 1-based, one past the Properties index: userid is property 1 and
            // parameter 2.
            stmt.bindString(2, userid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }

        String goods_zzgk = entity.getGoods_zzgk();
        if (goods_zzgk != null) {
            stmt.bindString(7, goods_zzgk);
        }

        String goods_xzgk = entity.getGoods_xzgk();
        if (goods_xzgk != null) {
            stmt.bindString(8, goods_xzgk);
        }

        String goods_hwlx = entity.getGoods_hwlx();
        if (goods_hwlx != null) {
            stmt.bindString(9, goods_hwlx);
        }

        String goods_hwzl = entity.getGoods_hwzl();
        if (goods_hwzl != null) {
            stmt.bindString(10, goods_hwzl);
        }

        String goods_max_price = entity.getGoods_max_price();
        if (goods_max_price != null) {
            stmt.bindString(11, goods_max_price);
        }

        String goods_min_price = entity.getGoods_min_price();
        if (goods_min_price != null) {
            stmt.bindString(12, goods_min_price);
        }

        String goods_load_date = entity.getGoods_load_date();
        if (goods_load_date != null) {
            stmt.bindString(13, goods_load_date);
        }

        String load_date_float = entity.getLoad_date_float();
        if (load_date_float != null) {
            stmt.bindString(14, load_date_float);
        }

        String goods_cxyq = entity.getGoods_cxyq();
        if (goods_cxyq != null) {
            stmt.bindString(15, goods_cxyq);
        }

        String goods_lgsj = entity.getGoods_lgsj();
        if (goods_lgsj != null) {
            stmt.bindString(16, goods_lgsj);
        }

        String goods_validtime = entity.getGoods_validtime();
        if (goods_validtime != null) {
            stmt.bindString(17, goods_validtime);
        }

        String goods_contents = entity.getGoods_contents();
        if (goods_contents != null) {
            stmt.bindString(18, goods_contents);
        }

        String goods_img = entity.getGoods_img();
        if (goods_img != null) {
            stmt.bindString(19, goods_img);
        }

        String goods_img_list = entity.getGoods_img_list();
        if (goods_img_list != null) {
            // The last parameter is 20, matching property 19 and the twentieth column; another
            // column would need parameter 21 here and index 20 elsewhere.
            stmt.bindString(20, goods_img_list);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from the first of this table's columns; offset lets rows of joined
        // queries place these columns after another table's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GoodsInfo readEntity(Cursor cursor, int offset) {
        // Arguments must follow the column order; since all but the id are Strings, a swap would
        // compile and silently put one column's text into another field.
        GoodsInfo entity = new GoodsInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tel
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // goods_zzgk
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // goods_xzgk
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // goods_hwlx
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // goods_hwzl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // goods_max_price
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // goods_min_price
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // goods_load_date
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // load_date_float
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // goods_cxyq
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // goods_lgsj
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // goods_validtime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // goods_contents
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // goods_img
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // goods_img_list
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GoodsInfo entity, int offset) {
        // Overwrites every field of the given object, setting null where a column is NULL, so
        // nothing of its previous state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGoods_zzgk(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGoods_xzgk(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGoods_hwlx(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGoods_hwzl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGoods_max_price(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGoods_min_price(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGoods_load_date(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLoad_date_float(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGoods_cxyq(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setGoods_lgsj(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setGoods_validtime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setGoods_contents(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setGoods_img(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setGoods_img_list(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GoodsInfo entity, long rowId) {
        // rowId is SQLite's id for the inserted row; writing it into the entity lets later updates
        // and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GoodsInfo entity) {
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
