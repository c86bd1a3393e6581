/*
 * Gives each session its own copies of the DAO configs, so the identity scope (object cache)
 * belongs to that session alone. The session then builds both DAOs on those copies and registers
 * them by entity class, so the base session's generic insert, load and delete calls find them.
 */
package unnamed;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.screenclock.model.notification_dao.NotificationItemInfo;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.NotificationItemInfoDao;

/**
 * Holds the DAOs of one session (identity scope), in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig alarmModelDaoConfig;
    private final DaoConfig notificationItemInfoDaoConfig;

    private final AlarmModelDao alarmModelDao;
    private final NotificationItemInfoDao notificationItemInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, and initIdentityScope then attaches a
        // cache of the requested type. For example, Session caches loaded rows by key, while None
        // keeps no cache.
        alarmModelDaoConfig = daoConfigMap.get(AlarmModelDao.class).clone();
        alarmModelDaoConfig.initIdentityScope(type);

        notificationItemInfoDaoConfig = daoConfigMap.get(NotificationItemInfoDao.class).clone();
        notificationItemInfoDaoConfig.initIdentityScope(type);

        alarmModelDao = new AlarmModelDao(alarmModelDaoConfig, this);
        notificationItemInfoDao = new NotificationItemInfoDao(notificationItemInfoDaoConfig, this);

        // Maps entity classes to DAOs so base-class methods that take an entity pick the right
        // DAO.
        registerDao(AlarmModel.class, alarmModelDao);
        registerDao(NotificationItemInfo.class, notificationItemInfoDao);
    }

    public AlarmModelDao getAlarmModelDao() {
        return alarmModelDao;
    }

    public NotificationItemInfoDao getNotificationItemInfoDao() {
        return notificationItemInfoDao;
    }

}
