/*
 * Deferred task that EdcEventListener posts through a Handler, with its type choosing the action
 * when it runs. Type 0 and every type other than 1 wrap the listener's EdcManager in a
 * ConfirmAction and register it as the SDK data callback; the two paths differ only in their log
 * output. Type 1 calls startSdk(false) on the manager to restart the SDK.
 */
package app.edc;

import android.util.Log;

import app.listener.ConfirmAction;

// type 0: 초기화 성공 후 데이터 콜백 등록, 1: SDK 재시작, 그 외: 데이터 콜백 재등록
public final class CallbackRunnable implements Runnable
{

    public final EdcEventListener owner;
    /**
     * Fixed at construction: the listener passes 0 after init success, 1 after an init failure and
     * 2 after a failed callback registration.
     */
    public final int type;

    public CallbackRunnable(EdcEventListener owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        int i = this.type;
        EdcEventListener edcEventListener = this.owner;
        switch (i) {
            case 0: {
                edcEventListener.getClass();
                Log.d("EDCMGR", "registCallBackThread 2");
                EdcManager currentInstance = EdcManager.instance;
                EdcManager controller = edcEventListener.controller;
                controller.getClass();
                Log.d("EDCMGR", "call -- registerDataCallback");
                System.currentTimeMillis();
                ConfirmAction registeredCallback = new ConfirmAction(17, controller);
                controller.edcSdk.registerDataCallback(registeredCallback);
                Log.d("EDCMGR", "registCallBackThread 3");
                return;
            }
            case 1:
                edcEventListener.controller.startSdk(false);
                return;
            default: {
                EdcManager controller = edcEventListener.controller;
                EdcManager currentInstance = EdcManager.instance;
                controller.getClass();
                Log.d("EDCMGR", "call -- registerDataCallback");
                System.currentTimeMillis();
                ConfirmAction registeredCallback = new ConfirmAction(17, controller);
                controller.edcSdk.registerDataCallback(registeredCallback);
                return;
            }
        }
    }
}
