/*
 * Maps NotificationItemInfo objects to the four-column NOTIFICATION_ITEM_INFO table for greenDAO's
 * AbstractDao. Properties and createTable fix the column order. bindValues (indexes 1 to 4) and
 * both readEntity methods (offsets 0 to 3) depend on it, so all of them change together. Title and
 * content may be null, while notificationId is a NOT NULL integer. After an insert, the new row id
 * is copied into the entity.
 */
package cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import clock.lock.screen.clocklocker.screenclock.model.notification_dao.NotificationItemInfo;

import unnamed.DaoSession;

/** 
 * DAO for table "NOTIFICATION_ITEM_INFO", in greenDAO's generated form.
*/
public class NotificationItemInfoDao extends AbstractDao<NotificationItemInfo, Long> {

    public static final String TABLENAME = "NOTIFICATION_ITEM_INFO";

    /**
     * Properties of entity NotificationItemInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset in readEntity and is one less than the bind index.
         * Id is the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property NotificationId = new Property(3, int.class, "notificationId", false, "NOTIFICATION_ID");
    }


    public NotificationItemInfoDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationItemInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement does nothing if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_ITEM_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"NOTIFICATION_ID\" INTEGER NOT NULL );"); // 3: notificationId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationItemInfo entity) {
        // Clears old bindings because the statement is reused. A null title or content stays
        // unbound and is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns one on insert.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Always bound, which matches the NOT NULL column.
        stmt.bindLong(4, entity.getNotificationId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationItemInfo entity) {
        // Wraps the raw SQLiteStatement and delegates, so the binding rules live in one method.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NotificationItemInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: id, title, content, notificationId.
        NotificationItemInfo entity = new NotificationItemInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3) // notificationId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NotificationItemInfo entity, int offset) {
        // Fills an existing object using the same null rules as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNotificationId(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NotificationItemInfo entity, long rowId) {
        // The row id from the insert becomes the entity's id, so later updates find the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NotificationItemInfo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotificationItemInfo entity) {
        // True once an id has been set, for example after an insert or a load.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that these entities may be updated after they are stored.
        return true;
    }
    
}
