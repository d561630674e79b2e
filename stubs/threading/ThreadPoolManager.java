/* Stand-in for the camera SDK's thread pool (package threading, a Kotlin class with a companion object), which
 * no registry serves. Kept in its Kotlin shape: the static field Companion holds getInstance(). */
package threading;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for the SDK's long-running tasks (e.g. the audio send and receive loops).
 */
public final class ThreadPoolManager {

    public static final Companion Companion = new Companion();

    private static volatile ThreadPoolManager instance;

    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 16, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "ThreadPoolManager");
                thread.setDaemon(true);
                return thread;
            });

    private ThreadPoolManager() {
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    /**
     * The Kotlin companion object: the holder of the single instance.
     */
    public static final class Companion {

        private Companion() {
        }

        public ThreadPoolManager getInstance() {
            if (instance == null) {
                synchronized (ThreadPoolManager.class) {
                    if (instance == null) {
                        instance = new ThreadPoolManager();
                    }
                }
            }
            return instance;
        }
    }
}
