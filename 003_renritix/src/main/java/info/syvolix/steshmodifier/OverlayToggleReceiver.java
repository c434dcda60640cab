/*
 * Forwards a broadcast carrying the TOGGLE_OVERLAY action to InfoOverlayService as a
 * foreground-service start with that same action; a null intent or any other action is ignored.
 */
package info.syvolix.steshmodifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class OverlayToggleReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive( Context context, Intent intent )
    {
        if( intent != null && "info.syvolix.steshmodifier.action.TOGGLE_OVERLAY".equals( intent.getAction() ) )
        {
            context.startForegroundService( new Intent( context, InfoOverlayService.class )
                    .setAction( "info.syvolix.steshmodifier.action.TOGGLE_OVERLAY" ) );
        }
    }
}
