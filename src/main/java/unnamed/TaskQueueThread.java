package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueueThread extends Thread {

    private BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

    public TaskQueueThread() {

    }

    public TaskQueueThread(String name) {
        this();
        setName(name);
    }

    /**
     * Queues a Runnable for run(); any other object ends the loop when it is reached.
     */
    public void add(Object task) {
        queue.add(task);
    }

    @Override
    public void run() {
        // Runs queued Runnables one at a time in order. Any non-Runnable object, an interrupt or
        // a Runnable that throws ends the thread.
        while (true) {
            try {
                Object task = queue.take();
                if (task instanceof Runnable) {
                    Runnable runnable = (Runnable) task;
                    runnable.run();
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
