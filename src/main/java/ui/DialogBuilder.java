/*
 * Gathers a dialog's message and confirm listener into a DialogParams, then show() posts a task to
 * the activity's UI thread that builds and shows an AlertDialog from those params; the setters
 * return the builder so calls chain.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;

import android.content.DialogInterface;

/**
 * A message dialog with one confirm button and an optional cancel listener; show() puts it up on
 * the activity's UI thread.
 */
public final class DialogBuilder {
    /**
     * Always the DialogParams made in the constructor; each method casts it back.
     */
    public final Object params;

    public DialogBuilder(Activity activity) {
        this.params = new DialogParams(activity);
    }

    public final DialogBuilder setMessage(CharSequence message) {
        ((DialogParams) this.params).message = message;
        return this;
    }

    public final DialogBuilder setButton(DialogInterface.OnClickListener listener) {
        ((DialogParams) this.params).buttonListener = listener;
        return this;
    }

    public final void show() {
        DialogParams p = (DialogParams) this.params;
        p.activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(p.activity)
                    .setMessage(p.message)
                    .setPositiveButton(p.buttonText, p.buttonListener);
            // Without a listener the dialog keeps AlertDialog's own cancel handling.
            if (p.cancelListener != null) {
                builder.setOnCancelListener(p.cancelListener);
            }
            builder.show();
        });
    }
}
