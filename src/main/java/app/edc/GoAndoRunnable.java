/*
 * Delayed retry of the GO_ANDO command, posted after a failed status set; when it runs it sends
 * the command only if the manager's currentMode is 4, and otherwise does nothing.
 */
package app.edc;

import edc.connection.TmapControlCommand;

public final class GoAndoRunnable implements Runnable
{
    public final EdcEventListener owner;

    public GoAndoRunnable( final EdcEventListener owner )
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        EdcEventListener edcEventListener = this.owner;
        EdcManager edcManager = edcEventListener.controller;
        if (edcManager.currentMode == 4) {
            TmapControlCommand tmapControlCommand = TmapControlCommand.TMAP_GO_ANDO;
            edcManager.edcSdk.requestCommand(tmapControlCommand);
        }
    }
}
