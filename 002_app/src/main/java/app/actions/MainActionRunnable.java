package app.actions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import info.syvolix.g2modifier.MainActivity;

public final class MainActionRunnable implements Runnable {

    public final int mode;

    public final MainActivity activity;

    public final String text;

    public MainActionRunnable(MainActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        final String text = this.text;
        final MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.auditView.setText(text);
                break;
            case 1:
                // Uri.parse does not validate the text, and if no activity can handle the intent,
                // startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(text)));
                break;
            default:
                PackageManager packageManager = activity.getPackageManager();
                // The leanback (TV) launch intent is tried first, and the ordinary launcher intent
                // is the fallback for packages that declare no TV entry.
                Intent leanbackLaunchIntentForPackage = packageManager
                        .getLeanbackLaunchIntentForPackage(text);
                if (leanbackLaunchIntentForPackage == null) {
                    leanbackLaunchIntentForPackage = activity
                            .getPackageManager()
                            .getLaunchIntentForPackage(text);
                }
                // If neither lookup finds a launch intent, the package is treated as not installed
                // and a localized toast asks the user to install it first.
                if (leanbackLaunchIntentForPackage != null) {
                    activity.startActivity(leanbackLaunchIntentForPackage);
                } else {
                    activity.showToast(info.syvolix.g2modifier.MainActivity
                            .localize("Сначала установите приложение", // RU
                                "Спочатку встановіть застосунок", // UK
                                "Install the app first")); // EN
                }
                break;
        }
    }
}
