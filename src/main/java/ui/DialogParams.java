package ui;

import android.app.Activity;
import android.content.DialogInterface;

/** What a {@link DialogBuilder} shows: the message, its one confirm button and an optional cancel listener. */
public final class DialogParams {
    public final Activity activity;
    public CharSequence message;
    public CharSequence buttonText = "확인";
    public DialogInterface.OnClickListener buttonListener;
    public DialogInterface.OnCancelListener cancelListener;

    public DialogParams(Activity activity) {
        this.activity = activity;
    }
}
