/*
 * Round-trips alarms, including their repeat-day lists, and notification items through the DAOs of
 * the application's session. The tests cover insert, save, update, IsOpen queries and every delete
 * form. Each test writes its rows, detaches the DAO, and only then loads and compares.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.screenclock.model.notification_dao.NotificationItemInfo;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.NotificationItemInfoDao;

/** The DAOs of the session AppApplication.initDatabase opens; detachAll makes loads read the rows back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void alarmsKeepTheirFieldsAndRepeatDays() {
        AlarmModelDao dao = AppApplication.getInstance().getDaoSession().getAlarmModelDao();
        // A null id lets insert assign the key, which the assertNotNull below relies on. The
        // constructor takes the minute (30) before the hour (7), as the getters confirm, and the
        // day list is a mutable copy.
        AlarmModel weekdays = new AlarmModel(null, "Work", null, 30, 7, new ArrayList<>(Arrays.asList(2, 3, 4, 5, 6)),
                true, 1, 0, 0, 0, "content://media/1", "Bell", 730, true, null, null);
        // This alarm has an empty day list, which must come back empty rather than null, and it is
        // the closed one, so the IsOpen query below counts only the weekday alarm.
        AlarmModel once = new AlarmModel(null, "Once", null, 0, 12, new ArrayList<Integer>(),
                false, 0, 0, 0, 0, null, null, 1200, false, null, null);
        dao.insert(weekdays);
        dao.insert(once);
        assertNotNull(weekdays.getId());

        dao.detachAll();
        AlarmModel loaded = dao.load(weekdays.getId());
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), loaded.getAlarmDate());
        assertEquals(7, loaded.getHour());
        assertEquals(30, loaded.getMinute());
        assertEquals(1, loaded.getType());
        assertEquals("content://media/1", loaded.getMusicUri());
        assertEquals(730, loaded.getTimeSort());
        assertTrue(loaded.getIsSwitch());
        assertTrue(dao.load(once.getId()).getAlarmDate().isEmpty());
        assertEquals(1, dao.queryBuilder().where(AlarmModelDao.Properties.IsOpen.eq(true)).build().list().size());

        loaded.setIsOpen(false);
        // The day list is replaced with two days, so the reload must show the new list rather than
        // the five days first inserted.
        loaded.setAlarmDate(Arrays.asList(1, 7));
        dao.update(loaded);
        dao.detachAll();
        assertEquals(Arrays.asList(1, 7), dao.load(weekdays.getId()).getAlarmDate());
        assertFalse(dao.load(weekdays.getId()).getIsOpen());
        // With the weekday alarm closed no row is open, so the count drops from 1 to 0.
        assertEquals(0, dao.queryBuilder().where(AlarmModelDao.Properties.IsOpen.eq(true)).build().list().size());

        dao.deleteByKey(once.getId());
        assertNull(dao.load(once.getId()));
        // Two rows were inserted and one was deleted, which leaves one.
        assertEquals(1, dao.loadAll().size());
    }

    @Test
    public void notificationRowsAreSavedAndDeleted() {
        NotificationItemInfoDao dao = AppApplication.getInstance().getDaoSession().getNotificationItemInfoDao();
        NotificationItemInfo first = new NotificationItemInfo(null, "Mail", "2 new", 11);
        // save inserts an entity whose id is null; the later save of first, which now has an id,
        // updates that row, so two rows remain, not three.
        dao.save(first);
        dao.save(new NotificationItemInfo(null, "Chat", "hi", 12));
        first.setContent("3 new");
        dao.save(first);

        dao.detachAll();
        assertEquals(2, dao.loadAll().size());
        assertEquals("3 new", dao.load(first.getId()).getContent());
        // The notificationId 11 survives the update, which changed only the content.
        assertEquals(11, dao.load(first.getId()).getNotificationId());

        dao.delete(dao.load(first.getId()));
        assertEquals(1, dao.loadAll().size());
        // deleteAll clears the one remaining row, and loadAll then returns an empty list rather
        // than null.
        dao.deleteAll();
        assertTrue(dao.loadAll().isEmpty());
    }
}
