/*
 * Builds a worker pool of low-priority non-daemon threads, along with a main-looper Handler, an
 * optional scheduled executor and an already started queue thread. It then hands each non-null
 * Runnable to the pool.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds a thread pool, an optional scheduled executor, a main-thread handler
 * and a queue thread.
 */
public class ExecutorHelper {

    private static final Long keepAliveSeconds = 60L;

    private ExecutorService executor;
    private ScheduledThreadPoolExecutor scheduledExecutor;
    private Handler mainHandler;
    private TaskQueueThread queueThread;
    private Map<Integer, Object> keyedObjects = new HashMap<>();
    private Object lock = new Object();

    public ExecutorHelper(int coreSize, int maxSize, int scheduledCoreSize) {
        // The work queue is unbounded, so once coreSize threads are busy, new tasks wait in the
        // queue instead of extra threads being added.
        executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new SecurityThreadFactory(Thread.MIN_PRIORITY));
        // A scheduledCoreSize of zero or less leaves the scheduled executor null.
        if (scheduledCoreSize > 0) {
            scheduledExecutor = new ScheduledThreadPoolExecutor(scheduledCoreSize);
        }
        mainHandler = new Handler(Looper.getMainLooper());
        // The queue thread takes TaskExecutor's class name as its thread name and starts at once,
        // one per helper.
        queueThread = new TaskQueueThread(TaskExecutor.class.getName());
        queueThread.start();
    }

    public void executeTask(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

}
