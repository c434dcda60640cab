/*
 * Opening this activity, or delivering a new intent to it, sends the TOGGLE_OVERLAY action to
 * InfoOverlayService as a foreground-service start. It then closes its own task without a
 * transition, so toggleOverlay is the only work it does.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class OverlayToggleActivity extends Activity
{
    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        toggleOverlay();
    }

    @Override
    public final void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        // Keeps getIntent() returning this newest intent rather than the one that created the
        // activity.
        setIntent( intent );
        toggleOverlay();
    }

    public final void toggleOverlay()
    {
        try
        {
            Intent service = new Intent( this, InfoOverlayService.class )
                    .setAction( "info.syvolix.steshmodifier.action.TOGGLE_OVERLAY" );

            startForegroundService( service );
        }
        catch( Exception exception )
        {
            Log.e( "TZ-RTG2-OVERLAY", "Remote toggle failed", exception );
        }
        finally
        {
            // Runs whether or not the start threw, so a failure still closes the activity.
            finishAndRemoveTask();
            overridePendingTransition( 0, 0 );
        }
    }
}
