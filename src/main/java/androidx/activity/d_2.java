package androidx.activity;

import android.view.View;

import com.nortabex.hud2.SMSAuthorizationActivity;

/**
 * A job posted to a looper; j picks it and k is what it works on.
 */
public final class d_2 implements Runnable {
    public final int j;
    public final Object k;

    public d_2(int taskId, Object payload) {
        this.j = taskId;
        this.k = payload;
    }

    @Override
    public final void run() {
        switch (this.j) {
            case 1: {
                // The next frame after m_2.execute: runs the task it holds, once.
                m_2 executor = (m_2) this.k;
                Runnable task = executor.k;
                if (task != null) {
                    task.run();
                    executor.k = null;
                }
                return;
            }
            case 13: {
                // The SMS code's time ran out: the code entry closes and a new code must be asked for.
                SMSAuthorizationActivity activity = (SMSAuthorizationActivity) this.k;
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
