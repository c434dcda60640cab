/*
 * On each launch or new intent, brings PowerMenuActivity to the front and then finishes this
 * activity.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class PowerMenuShortcutActivity extends Activity
{
    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // CLEAR_TOP with SINGLE_TOP reuses an already running PowerMenuActivity and removes
        // activities above it, instead of stacking a second copy.
        startActivity( new Intent( this, PowerMenuActivity.class )
                .addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP ) );
        finish();
        // Called right after finish() so the close runs without the default exit animation.
        overridePendingTransition( 0, 0 );
    }

    @Override
    public final void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        startActivity( new Intent( this, PowerMenuActivity.class )
                .addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP ) );
        finish();
        overridePendingTransition( 0, 0 );
    }
}
