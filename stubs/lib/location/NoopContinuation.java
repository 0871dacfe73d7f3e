// Stand-in for Play services' continuation that drops a task's result.
package location;

import tasks.CompletionSource;

public final class NoopContinuation implements CompletionSource.Continuation {
    public static final NoopContinuation INSTANCE = new NoopContinuation();

    private NoopContinuation() {
    }

    @Override
    public Object then(CompletionSource completed) {
        return null;
    }
}
