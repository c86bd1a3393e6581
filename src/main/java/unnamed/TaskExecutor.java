/*
 * Lazily creates one shared ExecutorHelper and runs Runnables on its pool.
 */
package unnamed;

/**
 * Singleton
 */
public class TaskExecutor {

    /**
     * volatile lets getExecutor's double-checked null test see only a fully built helper.
     */
    private static volatile ExecutorHelper executor;

    private static ExecutorHelper getExecutor() {
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                if (executor == null) {
                    executor = new ExecutorHelper(4, 8, 2);
                }
            }

        }
        return executor;
    }

    public static void run(Runnable runnable) {
        TaskExecutor.getExecutor().executeTask(runnable);
    }

}
