/*
 * Text-entry screen whose snField value is confirmed by the snInputButton or by the Enter key. Its
 * Back key either returns to the SMS authorization screen or, once the exit is confirmed, ends the
 * whole app.
 */
package com.nortabex.hud2;

import app.listener.ConfirmAction;

import util.ActivityUtils;

import android.os.Bundle;
import android.os.Process;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.ClickListener;
import app.ble.EnterKeyListener;

public class DeviceRegistrationActivity extends AppCompatActivity {

    public static final int INITIAL_STATE = 0;
    public EditText inputField;
    public Button confirmButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_registration);

        confirmButton = findViewById(R.id.snInputButton);
        inputField = findViewById(R.id.snField);

        // The button runs ConfirmAction with code 14 through ClickListener, while Enter in the
        // field is handled by EnterKeyListener.
        ConfirmAction confirmAction = new ConfirmAction(14, this);
        ClickListener clickListener = new ClickListener(this, INITIAL_STATE, confirmAction);
        confirmButton.setOnClickListener(clickListener);
        inputField.setOnKeyListener(new EnterKeyListener(this));
    }

    @Override
    public final void onBackPressed() {
        // Back behaves normally only when the prevActivityName extra equals
        // SMSAuthorizationActivity. A missing extra or any other value takes the exit path, which
        // runs only if confirmExit returns true.
        String previousActivity = getIntent().getStringExtra("prevActivityName");

        if (previousActivity != null && previousActivity.equals("SMSAuthorizationActivity")) {
            super.onBackPressed();
        } else if (ActivityUtils.confirmExit(this)) {
            // All activities and the task are finished before the process is killed, so nothing of
            // the app is left running.
            finishAffinity();
            finishAndRemoveTask();
            Process.killProcess(Process.myPid());
        }
    }
}
