/*
 * Maps AlarmModel objects to rows of the ALARM_MODEL table and back for greenDAO's AbstractDao.
 * Properties and createTable fix one column order. bindValues (1-based statement indexes) and both
 * readEntity methods (0-based cursor offsets) share it, so adding or moving a column means
 * changing all four together. The repeat-day list goes through AlarmDateConverter as text.
 * Booleans are stored as 0/1 integers. After an insert, the new row id is written back into the
 * entity.
 */
package cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free;

import java.util.ArrayList;
import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;

import unnamed.DaoSession;

/** 
 * DAO for table "ALARM_MODEL", in greenDAO's generated form.
*/
public class AlarmModelDao extends AbstractDao<AlarmModel, Long> {

    public static final String TABLENAME = "ALARM_MODEL";

    /**
     * Properties of entity AlarmModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset used in readEntity and is one less than the bind
         * index. Id is the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * Primitive int and boolean properties map to NOT NULL columns. Long and String properties
         * may be null.
         */
        public final static Property Minute = new Property(3, int.class, "minute", false, "MINUTE");
        public final static Property Hour = new Property(4, int.class, "hour", false, "HOUR");
        public final static Property AlarmDate = new Property(5, String.class, "alarmDate", false, "ALARM_DATE");
        public final static Property IsOpen = new Property(6, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property AlarmIndex = new Property(8, int.class, "alarmIndex", false, "ALARM_INDEX");
        public final static Property UnlockIndex = new Property(9, int.class, "unlockIndex", false, "UNLOCK_INDEX");
        public final static Property DismissIndex = new Property(10, int.class, "dismissIndex", false, "DISMISS_INDEX");
        public final static Property MusicUri = new Property(11, String.class, "musicUri", false, "MUSIC_URI");
        public final static Property MusicTitle = new Property(12, String.class, "musicTitle", false, "MUSIC_TITLE");
        public final static Property TimeSort = new Property(13, int.class, "timeSort", false, "TIME_SORT");
        public final static Property IsSwitch = new Property(14, boolean.class, "isSwitch", false, "IS_SWITCH");
        public final static Property VideoId = new Property(15, String.class, "videoId", false, "VIDEO_ID");
        public final static Property VideoPreviewId = new Property(16, String.class, "videoPreviewId", false, "VIDEO_PREVIEW_ID");
    }

    /**
     * One converter per DAO. It holds no state of its own.
     */
    private final AlarmDateConverter alarmDateConverter = new AlarmDateConverter();

    public AlarmModelDao(DaoConfig config) {
        super(config);
    }
    
    public AlarmModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement does nothing if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"MINUTE\" INTEGER NOT NULL ," + // 3: minute
                "\"HOUR\" INTEGER NOT NULL ," + // 4: hour
                "\"ALARM_DATE\" TEXT," + // 5: alarmDate
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 6: isOpen
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"ALARM_INDEX\" INTEGER NOT NULL ," + // 8: alarmIndex
                "\"UNLOCK_INDEX\" INTEGER NOT NULL ," + // 9: unlockIndex
                "\"DISMISS_INDEX\" INTEGER NOT NULL ," + // 10: dismissIndex
                "\"MUSIC_URI\" TEXT," + // 11: musicUri
                "\"MUSIC_TITLE\" TEXT," + // 12: musicTitle
                "\"TIME_SORT\" INTEGER NOT NULL ," + // 13: timeSort
                "\"IS_SWITCH\" INTEGER NOT NULL ," + // 14: isSwitch
                "\"VIDEO_ID\" TEXT," + // 15: videoId
                "\"VIDEO_PREVIEW_ID\" TEXT);"); // 16: videoPreviewId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmModel entity) {
        // Clears old bindings because a statement is reused across entities. A field left unbound
        // is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the next id on insert.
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
        // Primitive fields are always bound, which matches their NOT NULL columns.
        stmt.bindLong(4, entity.getMinute());
        stmt.bindLong(5, entity.getHour());
 
        List<Integer> alarmDate = entity.getAlarmDate();
        if (alarmDate != null) {
            // For example, [1, 7] is stored as "1,7". A null list leaves the column NULL.
            stmt.bindString(6, alarmDateConverter.convertToDatabaseValue(alarmDate));
        }
        // Stored as 1 or 0. readEntity reads any non-zero value back as true.
        stmt.bindLong(7, entity.getIsOpen() ? 1L: 0L);
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getAlarmIndex());
        stmt.bindLong(10, entity.getUnlockIndex());
        stmt.bindLong(11, entity.getDismissIndex());
 
        String musicUri = entity.getMusicUri();
        if (musicUri != null) {
            stmt.bindString(12, musicUri);
        }
 
        String musicTitle = entity.getMusicTitle();
        if (musicTitle != null) {
            stmt.bindString(13, musicTitle);
        }
        stmt.bindLong(14, entity.getTimeSort());
        stmt.bindLong(15, entity.getIsSwitch() ? 1L: 0L);
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(16, videoId);
        }
 
        String videoPreviewId = entity.getVideoPreviewId();
        if (videoPreviewId != null) {
            stmt.bindString(17, videoPreviewId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmModel entity) {
        // The SQLiteStatement overload wraps the statement and delegates, so the binding rules
        // live in one method.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AlarmModel readEntity(Cursor cursor, int offset) {
        // The argument order must match both the AlarmModel constructor and the column order, id
        // first and videoPreviewId last.
        AlarmModel entity = new AlarmModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // minute
            cursor.getInt(offset + 4), // hour
            cursor.isNull(offset + 5) ? null : alarmDateConverter.convertToEntityProperty(cursor.getString(offset + 5)), // alarmDate
            cursor.getShort(offset + 6) != 0, // isOpen
            cursor.getInt(offset + 7), // type
            cursor.getInt(offset + 8), // alarmIndex
            cursor.getInt(offset + 9), // unlockIndex
            cursor.getInt(offset + 10), // dismissIndex
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // musicUri
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // musicTitle
            cursor.getInt(offset + 13), // timeSort
            cursor.getShort(offset + 14) != 0, // isSwitch
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // videoId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // videoPreviewId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AlarmModel entity, int offset) {
        // Fills an existing object with the same columns and null rules the constructor path uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMinute(cursor.getInt(offset + 3));
        entity.setHour(cursor.getInt(offset + 4));
        // A NULL column yields a null list. Otherwise, for example, "1,7" becomes [1, 7].
        entity.setAlarmDate(cursor.isNull(offset + 5) ? null : alarmDateConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        // Any non-zero stored value reads as true.
        entity.setIsOpen(cursor.getShort(offset + 6) != 0);
        entity.setType(cursor.getInt(offset + 7));
        entity.setAlarmIndex(cursor.getInt(offset + 8));
        entity.setUnlockIndex(cursor.getInt(offset + 9));
        entity.setDismissIndex(cursor.getInt(offset + 10));
        entity.setMusicUri(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMusicTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTimeSort(cursor.getInt(offset + 13));
        entity.setIsSwitch(cursor.getShort(offset + 14) != 0);
        entity.setVideoId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVideoPreviewId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AlarmModel entity, long rowId) {
        // The insert's row id becomes the entity's id, so later updates and deletes find the same
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AlarmModel entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AlarmModel entity) {
        // True once an id has been set, for example after an insert or a load.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that these entities may be updated after they are stored.
        return true;
    }

    /**
     * Stores the repeat days (Calendar.DAY_OF_WEEK values, 1 = Sunday .. 7 = Saturday) as "2,3,4".
     */
    public static class AlarmDateConverter implements PropertyConverter<List<Integer>, String> {
        @Override
        public List<Integer> convertToEntityProperty(String databaseValue) {
            // Each comma-separated piece must be a decimal integer. Otherwise Integer.valueOf
            // throws NumberFormatException.
            List<Integer> days = new ArrayList<Integer>();
            for (String day : TextUtils.split(databaseValue, ",")) {
                days.add(Integer.valueOf(day));
            }
            return days;
        }

        @Override
        public String convertToDatabaseValue(List<Integer> entityProperty) {
            // Joins with bare commas, the form convertToEntityProperty splits on. For example, [1,
            // 7] becomes "1,7".
            return TextUtils.join(",", entityProperty);
        }
    }
    
}
