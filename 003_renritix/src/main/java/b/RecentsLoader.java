package b;

import android.content.pm.PackageManager;
import android.widget.Button;

import app.handlers.CommandResult;
import app.handlers.SystemTweaks;
import info.syvolix.steshmodifier.R;
import info.syvolix.steshmodifier.RecentAppsActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Runs on the activity's executor. Kind 4 reads the box's recent tasks (`dumpsys activity recents`)
 * and shows one row per task; any other kind first closes the listed apps (`am force-stop`), then
 * reads the list again. A row brings its app back with `am start -n`.
 */
public final class RecentsLoader implements Runnable {
    public final int kind;
    public final RecentAppsActivity activity;

    public RecentsLoader(int kind, RecentAppsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /** The component of each recent task, most recent first; this app's own are left out. */
    public static ArrayList<String> parseRecents(String dump, String ownPackage) {
        ArrayList<String> components = new ArrayList<>();
        for (String block : dump.split("\\* Recent #")) {
            Matcher task = RecentAppsActivity.taskIdPattern.matcher(block);
            Matcher component = RecentAppsActivity.componentPattern.matcher(block);
            if (task.find() && component.find() && !component.group(1).equals(ownPackage)) {
                components.add(component.group(1) + "/" + component.group(2));
            }
        }
        return components;
    }

    @Override
    public void run() {
        String ownPackage = activity.getPackageName();
        CommandResult recents = SystemTweaks.runAdbShell(activity, "dumpsys activity recents");
        ArrayList<String> components = parseRecents(recents.message, ownPackage);
        if (kind != 4) {
            StringBuilder script = new StringBuilder("true");
            for (String component : components) {
                String packageName = component.substring(0, component.indexOf('/'));
                if (RecentAppsActivity.namePattern.matcher(packageName).matches()) script.append("; am force-stop ").append(packageName);
            }
            SystemTweaks.runAdbShell(activity, script.toString());
            components = parseRecents(SystemTweaks.runAdbShell(activity, "dumpsys activity recents").message, ownPackage);
        }
        final ArrayList<String> shown = components;
        activity.handler.post(() -> {
            activity.listLayout.removeAllViews();
            if (!recents.isSuccess() || shown.isEmpty()) {
                activity.statusText = activity.createText(recents.isSuccess() ? activity.getString(R.string.recent_empty)
                        : activity.getString(R.string.error_with_detail, recents.message), 17, R.color.text_secondary);
                activity.listLayout.addView(activity.statusText);
            }
            for (String component : shown) {
                String packageName = component.substring(0, component.indexOf('/'));
                String label = packageName;
                try {
                    PackageManager packageManager = activity.getPackageManager();
                    label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // not known to this app's package manager: the package name stands as label
                }
                Button row = activity.createButton(label + "\n" + component);
                row.setOnClickListener(view -> {
                    if (RecentAppsActivity.componentNamePattern.matcher(component).matches()) {
                        activity.executor.execute(() -> SystemTweaks.runAdbShell(activity, "am start -n " + component));
                    }
                });
                activity.listLayout.addView(row);
            }
        });
    }
}
