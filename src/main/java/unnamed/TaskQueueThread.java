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

    @Override
    public void run() {
        // Runs queued Runnables one at a time in order. Any non-Runnable object ends the loop.
        // Interrupts are ignored, but a Runnable that throws ends the thread.
        while (true) {
            try {
                Object takeObject = queue.take();
                if (takeObject instanceof Runnable) {
                    Runnable runnable = (Runnable) takeObject;
                    runnable.run();
                } else {
                    break;
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
