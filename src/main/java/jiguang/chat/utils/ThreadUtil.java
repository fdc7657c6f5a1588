package jiguang.chat.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 在后台线程中执行
     */
    public static void runInThread(Runnable task) {
        executor.execute(task);
    }
}
