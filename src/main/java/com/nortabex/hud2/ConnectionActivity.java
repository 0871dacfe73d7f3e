/*
 * Lists the HUD devices held by the shared HudBleManager and runs the connect button's action as
 * soon as the screen opens. onCreate hands the manager's device adapter to the RecyclerView.
 * Cancelling the progress dialog stops classic discovery, and bus messages are handled by
 * BleActivity on the main thread.
 */
package com.nortabex.hud2;

import util.ActivityUtils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.ScreenClickListener;

import app.ble.BleActivity;

import app.edc.EdcManager;

import app.hud.ble.BusMessage;
import app.hud.ble.HudBleManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionActivity extends BleActivity implements DialogInterface.OnCancelListener {
    public static final int DEFAULT_STATE = 0;
    public Button connectButton;

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Runs when the progress dialog is cancelled, because onCreate registers this activity as
        // its cancel listener.
        this.bleManager.cancelClassicDiscovery();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);

        this.bleManager = HudBleManager.getInstance();
        // The adapter is initialised here, before the RecyclerView receives it further down.
        this.bleManager.initDeviceAdapter();
        this.progressDialog.setOnCancelListener(this);
        this.connectButton = (Button) findViewById(R.id.connectButton);
        this.connectButton.setOnClickListener(new ScreenClickListener(4, this));

        RecyclerView recylerView = (RecyclerView) findViewById(R.id.deviceList);
        recylerView.setLayoutManager(new LinearLayoutManager(1));
        recylerView.setAdapter(this.bleManager.deviceAdapter);
        // Fires the button's ScreenClickListener once at start, as if the user had tapped it.
        this.connectButton.callOnClick();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ActivityUtils.applyWindowSettings(this);
        ActivityUtils.applyScreenSettings(this);
        // EdcManager holds this activity as its current one from onStart on.
        EdcManager.getInstance().activity = this;
    }

    @Override
    public final void onDestroy() {
        this.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The override exists to carry the Subscribe annotation with MAIN thread mode. The handling
     * itself is in BleActivity.onGetMessage.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onGetMessage(BusMessage message) {
        super.onGetMessage(message);
    }
}
