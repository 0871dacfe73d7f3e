package ui;

import app.ble.CountdownTask;

/** A small job posted to the UI thread; type picks it and owner is what it works on. */
public final class UiTask implements Runnable {
    public final Object owner;
    public final int type;
    public final Object value;

    public UiTask(Object owner, int type, Object value) {
        this.owner = owner;
        this.type = type;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 12:
                // The SMS screen's countdown label.
                ((CountdownTask) this.owner).activity.statusText.setText((CharSequence) this.value);
                return;
            default:
                return;
        }
    }
}
