/*
 * Maps DataBean objects to rows of the DATA_BEAN SQLite table for greenDAO. Properties names each
 * column with its ordinal, and createTable and dropTable manage the table. The bindValues pair
 * writes an entity into a prepared statement, and the readEntity pair builds or refills one from a
 * cursor. Ordinal n, bind index n + 1 and cursor column offset + n all mean the same column, so
 * these lists must keep one order.
 */
package com.fenmera.hrv.ecgapp.Bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "DATA_BEAN".
 */
public class DataBeanDao extends AbstractDao<DataBean, Long> {

    public static final String TABLENAME = "DATA_BEAN";

    /**
     * Properties of entity DataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to column _id and is the only property flagged as primary key (the true
         * argument).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property StartTime = new Property(3, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, String.class, "endTime", false, "END_TIME");
        public final static Property OnTime = new Property(5, String.class, "onTime", false, "ON_TIME");
        public final static Property Result = new Property(6, String.class, "result", false, "RESULT");
        /**
         * The int properties map to NOT NULL columns, so they are always bound, unlike the
         * nullable String ones.
         */
        public final static Property SaveState = new Property(7, int.class, "saveState", false, "SAVE_STATE");
        public final static Property AnaState = new Property(8, int.class, "anaState", false, "ANA_STATE");
        public final static Property UpLoadState = new Property(9, int.class, "upLoadState", false, "UP_LOAD_STATE");
    }

    public DataBeanDao(DaoConfig config) {
        super(config);
    }

    public DataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; with false the CREATE fails if
        // the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Example of the index rule: RESULT is the seventh column, with property ordinal 6; it is
        // bound at index 7 and read from offset + 6.
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER\" TEXT," + // 1: user
                "\"DATA\" TEXT," + // 2: data
                "\"START_TIME\" TEXT," + // 3: startTime
                "\"END_TIME\" TEXT," + // 4: endTime
                "\"ON_TIME\" TEXT," + // 5: onTime
                "\"RESULT\" TEXT," + // 6: result
                "\"SAVE_STATE\" INTEGER NOT NULL ," + // 7: saveState
                "\"ANA_STATE\" INTEGER NOT NULL ," + // 8: anaState
                "\"UP_LOAD_STATE\" INTEGER NOT NULL );"); // 9: upLoadState
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DataBean entity) {
        // Statements are reused across entities, so old bindings are cleared first. A null field
        // is then skipped and its parameter stays NULL, which also lets a null id receive an
        // autoincrement value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }

        String onTime = entity.getOnTime();
        if (onTime != null) {
            stmt.bindString(6, onTime);
        }

        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(7, result);
        }

        // The three state ints are bound unconditionally, 0 included.
        stmt.bindLong(8, entity.getSaveState());

        stmt.bindLong(9, entity.getAnaState());

        stmt.bindLong(10, entity.getUpLoadState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }

        String onTime = entity.getOnTime();
        if (onTime != null) {
            stmt.bindString(6, onTime);
        }

        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(7, result);
        }

        stmt.bindLong(8, entity.getSaveState());

        stmt.bindLong(9, entity.getAnaState());

        stmt.bindLong(10, entity.getUpLoadState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; the offset lets greenDAO read an entity that starts
        // mid-row, as in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DataBean readEntity(Cursor cursor, int offset) {
        // Creates a new entity; each nullable column becomes null when it holds SQL NULL, and the
        // int columns are read directly.
        DataBean entity = new DataBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // onTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // result
            cursor.getInt(offset + 7), // saveState
            cursor.getInt(offset + 8), // anaState
            cursor.getInt(offset + 9) // upLoadState
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DataBean entity, int offset) {
        // Refills an existing entity in place with the same column mapping, overwriting every
        // field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOnTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResult(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSaveState(cursor.getInt(offset + 7));
        entity.setAnaState(cursor.getInt(offset + 8));
        entity.setUpLoadState(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(DataBean entity, long rowId) {
        // Writes the SQLite row id back so the entity can be updated or deleted by key right after
        // the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DataBean entity) {
        // Returns null for a null entity instead of throwing; hasKey, by contrast, needs a
        // non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DataBean entity) {
        // A null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows of this table.
        return true;
    }
}
