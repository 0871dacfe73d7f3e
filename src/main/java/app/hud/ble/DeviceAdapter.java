package app.hud.ble;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortabex.hud2.R;

import java.util.ArrayList;

import app.ble.ClickListener;
import app.listener.ConfirmAction;

/**
 * Shows the found devices, one item_device row each: the name and address, a connect button for
 * the HUD's data device and a pair button for its audio device. A tap on a row or a button goes
 * to ClickListener, which reads confirmAction's owner (the HudBleManager).
 */
public final class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
    public final ArrayList devices;
    public ConfirmAction confirmAction;

    public DeviceAdapter(ArrayList devices) {
        this.devices = devices;
    }

    /** Redraws every row from the device list. */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(view);
        holder.label = view.findViewById(R.id.deviceName);
        holder.primaryButton = view.findViewById(R.id.deviceConnectButton);
        holder.secondaryButton = view.findViewById(R.id.devicePairButton);
        return holder;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        BleDeviceTarget target = (BleDeviceTarget) devices.get(position);
        holder.label.setText(target.name + "\n" + target.address);
        boolean audio = target.name != null && target.name.equals("HUD-T800-audio");
        boolean connected = target.state == 1;
        holder.primaryButton.setVisibility(audio ? View.GONE : View.VISIBLE);
        holder.secondaryButton.setVisibility(audio ? View.VISIBLE : View.GONE);
        holder.primaryButton.setEnabled(!connected);
        holder.secondaryButton.setEnabled(!connected);
        ClickListener listener = new ClickListener(this, 1, holder);
        holder.itemView.setOnClickListener(listener);
        holder.primaryButton.setOnClickListener(listener);
        holder.secondaryButton.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }
}
