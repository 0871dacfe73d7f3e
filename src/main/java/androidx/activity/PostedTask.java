package androidx.activity;

import android.view.View;

import com.nortabex.hud2.SMSAuthorizationActivity;

/**
 * A job posted to a looper; taskId picks it and payload is what it works on.
 */
public final class PostedTask implements Runnable {
    public final int taskId;
    public final Object payload;

    public PostedTask(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 1: {
                // The next frame after NextDrawExecutor.execute: runs the task it holds, once.
                NextDrawExecutor executor = (NextDrawExecutor) this.payload;
                Runnable task = executor.currentRunnable;
                if (task != null) {
                    task.run();
                    executor.currentRunnable = null;
                }
                return;
            }
            case 13: {
                // The SMS code's time ran out: the code entry closes and a new code must be asked for.
                SMSAuthorizationActivity activity = (SMSAuthorizationActivity) this.payload;
                SMSAuthorizationActivity.codeInput.setText("");
                activity.verificationLayout.setVisibility(View.INVISIBLE);
                activity.statusText.setText("인증 시간이 만료되었습니다. 인증번호를 다시 요청해 주세요.");
                return;
            }
            default:
                return;
        }
    }
}
