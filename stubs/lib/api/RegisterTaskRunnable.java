// Stand-in for Play services' queued API call: runs one registration on the request handler.
package api;

import tasks.CompletionSource;

public final class RegisterTaskRunnable implements Runnable {
    public final RegistrationTask task;
    public final CompletionSource source;

    public RegisterTaskRunnable(RegistrationTask task, CompletionSource source) {
        this.task = task;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            task.run(source);
        } catch (RuntimeException e) {
            if (!source.isComplete()) {
                source.setException(e);
            }
        }
    }
}
