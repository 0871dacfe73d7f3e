package app.hud.ble;

public final class ManagerRef {
    public final HudBleManager manager;

    public ManagerRef(HudBleManager hudBleManager) {
        this.manager = hudBleManager;
    }
}
