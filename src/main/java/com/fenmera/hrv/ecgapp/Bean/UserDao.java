/*
 * Maps User objects to the USER SQLite table for greenDAO, in the same pattern as the DATA_BEAN
 * DAO. Properties lists the eight columns with ordinals 0 to 7. The bindValues pair writes an
 * entity with bind index ordinal + 1, and the readEntity pair reads column offset + ordinal. The
 * key methods use id, and all four column lists must keep one order.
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
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        /**
         * The four int properties map to NOT NULL columns and are always bound.
         */
        public final static Property Age = new Property(4, int.class, "age", false, "AGE");
        public final static Property Sex = new Property(5, int.class, "sex", false, "SEX");
        public final static Property Height = new Property(6, int.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(7, int.class, "weight", false, "WEIGHT");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails when USER already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Example of the index rule: PASSWORD has property ordinal 3; it is bound at index 4 and
        // read from offset + 3, and it is stored as the given text in a TEXT column.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"USERNAME\" TEXT," + // 2: username
                "\"PASSWORD\" TEXT," + // 3: password
                "\"AGE\" INTEGER NOT NULL ," + // 4: age
                "\"SEX\" INTEGER NOT NULL ," + // 5: sex
                "\"HEIGHT\" INTEGER NOT NULL ," + // 6: height
                "\"WEIGHT\" INTEGER NOT NULL );"); // 7: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first matters because statements are reused. Each skipped null field is left
        // NULL, and a null id lets SQLite assign the autoincrement key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        // Age, sex, height and weight are bound even when 0, since their columns reject NULL.
        stmt.bindLong(5, entity.getAge());

        stmt.bindLong(6, entity.getSex());

        stmt.bindLong(7, entity.getHeight());

        stmt.bindLong(8, entity.getWeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        stmt.bindLong(5, entity.getAge());

        stmt.bindLong(6, entity.getSex());

        stmt.bindLong(7, entity.getHeight());

        stmt.bindLong(8, entity.getWeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the id column of an entity that may start mid-row in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User in the constructor's argument order; NULL text columns become null.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.getInt(offset + 4), // age
            cursor.getInt(offset + 5), // sex
            cursor.getInt(offset + 6), // height
            cursor.getInt(offset + 7) // weight
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of the given User, id included, from the cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAge(cursor.getInt(offset + 4));
        entity.setSex(cursor.getInt(offset + 5));
        entity.setHeight(cursor.getInt(offset + 6));
        entity.setWeight(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the new row id so later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key; hasKey, in contrast, requires a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // False for a User not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO's update on USER rows.
        return true;
    }
}
