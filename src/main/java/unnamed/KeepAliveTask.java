/*
 * Timer task that turns a held key into a long press. If the screen that took the press is still
 * current and the key is still down, it calls onLongPress with the stored key and action, then
 * clears the press target and state. The owner's timer is cancelled either way.
 */
package unnamed;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask
{
    private final ScreenInfo owner;

    KeepAliveTask(ScreenInfo owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        if (ScreenInfo.getPressTarget(owner) == ScreenInfo.getCurrentScreen()
            && !ScreenInfo.isKeyReleased(owner))
        {
            ScreenInfo.getPressTarget(owner).onLongPress(
                ScreenInfo.getPressedKey(owner),
                ScreenInfo.getPressedAction(owner), true);
            ScreenInfo.setPressTarget(owner, null);
            ScreenInfo.setPressState(owner, (byte)-1);
        }
        ScreenInfo.cancelTimer(owner);
    }

}
