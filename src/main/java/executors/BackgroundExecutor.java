package executors;

import androidx.activity.TaskRunnable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a single background thread. A task that throws an Exception is
 * logged and dropped (TaskRunnable case 7), so the thread keeps serving the next tasks.
 */
public final class BackgroundExecutor implements Executor {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
        Thread worker = new Thread(runnable, "BackgroundExecutor");
        worker.setDaemon(true);
        return worker;
    });

    @Override
    public void execute(Runnable task) {
        thread.execute(new TaskRunnable(7, task));
    }
}
