/*
 * Creates pool threads that are non-daemon, share one thread group and run at a fixed priority,
 * with names such as "security-pool-1-thread-3".
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SecurityThreadFactory implements ThreadFactory {

    /**
     * Static, so each new factory takes the next pool number and its threads get a distinct
     * prefix.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    private final ThreadGroup group;

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    private int priority = Thread.NORM_PRIORITY; // default to normal priority

    public SecurityThreadFactory(int priority) {
        this.priority = priority;
        SecurityManager securityManager = System.getSecurityManager();
        group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "security-pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread result = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        // A new thread inherits daemon status from the thread that creates it, so it is reset
        // here.
        if (result.isDaemon()) {
            result.setDaemon(false);
        }
        result.setPriority(priority); // priority given to the factory
        return result;
    }

}
