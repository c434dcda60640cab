/*
 * Resets the wallpaper through SystemTweaks, then finishes and removes its task without ever
 * setting a content view.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.os.Bundle;

import app.handlers.SystemTweaks;

public final class RollbackActivity extends Activity
{
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SystemTweaks.resetWallpaper(this);

		finishAndRemoveTask();
	}
}
