// Stand-in for Play services' TaskCompletionSource and its Task: a result set once, with
// continuations run on their executors when it is set.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class CompletionSource {
    public interface Continuation {
        Object then(CompletionSource completed) throws Exception;
    }

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * In this stub this gives null before completion or after a failure, whereas Play services'
     * Task.getResult throws in both cases.
     */
    public synchronized Object getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** A new source completed with what the continuation returns (or throws) once this one is set. */
    public CompletionSource continueWith(Executor executor, Continuation continuation) {
        CompletionSource next = new CompletionSource();
        Runnable step = () -> executor.execute(() -> {
            try {
                next.setResult(continuation.then(this));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        boolean run;
        synchronized (this) {
            run = complete;
            if (!run) {
                pending.add(step);
            }
        }
        if (run) {
            step.run();
        }
        return next;
    }

    private void finish(Object value, Exception error) {
        List<Runnable> steps;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            steps = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable step : steps) {
            step.run();
        }
    }
}
