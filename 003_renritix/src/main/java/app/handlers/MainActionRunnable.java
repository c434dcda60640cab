/*
 * Acts on MainActivity with a stored string. Mode 0 puts the string into the activity's audit text
 * view, so it belongs on the UI thread. Any other mode parses the string as a URI and opens it
 * with an ACTION_VIEW intent.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;

import info.syvolix.steshmodifier.MainActivity;

public final class MainActionRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String text;

    public MainActionRunnable(MainActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                activity.auditText.setText(text);
                return;
            default:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                return;
        }
    }
}
