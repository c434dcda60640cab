/*
 * Runnable whose mode chooses one of five jobs and how its context and data are cast. Mode 0
 * builds the main screen after a successful pairing result or shows the failure; modes 1 and 2
 * delete an entry or create a folder over SMB and then post a reload or an error to the UI thread;
 * mode 3 rebuilds the browser's rows from a listing; other modes hand job parameters to
 * NasReconnectJob. Mode 3 is posted through runOnUiThread by BrowserRunnable, while modes 1 and 2
 * are queued on the browser's executor.
 */
package app.nas;

import android.app.job.JobParameters;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.NasBrowserActivity;
import info.syvolix.tvsmbmanager.NasReconnectJob;
import info.syvolix.tvsmbmanager.R;

import java.util.ArrayList;

public final class NasTask implements Runnable {
    public final int mode;
    public final ContextWrapper context;
    public final Object data;

    public NasTask(ContextWrapper context, Object data, int mode) {
        this.mode = mode;
        this.context = context;
        this.data = data;
    }

    @Override
    public final void run() {
        ContextWrapper owner = context;
        Object object = data;
        switch (mode) {
        case 0:
            MainActivity activity = (MainActivity) owner;
            ErrorResponse result = (ErrorResponse) object;
            if (result.allowed) {
                // shares is cleared before anything is rebuilt, and refreshShares runs only after
                // the new shareList has been created and added to the layout.
                activity.shares.clear();
                ScrollView content = new ScrollView(activity);
                // mainLayout and shareList are replaced on every call, so older references to them
                // go stale.
                activity.mainLayout = new LinearLayout(activity);
                activity.mainLayout.setOrientation(LinearLayout.VERTICAL);
                activity.mainLayout.setPadding(48, 32, 48, 40);
                activity.mainLayout.setGravity(Gravity.START);
                activity.mainLayout.setBackgroundColor(Color.rgb(16, 21, 28));

                // Build the top visual block
                ImageView headerImage = new ImageView(activity);
                headerImage.setImageResource(R.drawable.nas_header);
                headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The header image spans the full width at a fixed 180 pixels high and is scaled
                // to fit inside without cropping.
                activity.mainLayout.addView(headerImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 180));
                TextView headerTitle = activity.createLabel(activity.getString(R.string.app_name), 30, Color.WHITE);
                headerTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                activity.mainLayout.addView(headerTitle);
                TextView headerSubtitle = activity.createLabel(activity.getString(R.string.header_subtitle), 15, -2838678);
                headerSubtitle.setGravity(Gravity.CENTER_HORIZONTAL);
                activity.mainLayout.addView(headerSubtitle);
                activity.mainLayout.addView(activity.createLabel(activity.getString(R.string.header_line), 18, -6311741));

                activity.mainLayout.addView(activity.createLabel(activity.getString(R.string.saved_shares_heading), 23, -12985974));
                activity.mainLayout.addView(activity.createLabel(activity.getString(R.string.saved_shares_note), 17, -13210));
                Button addBtn = new Button(activity);
                addBtn.setText(R.string.add_folder);
                addBtn.setOnClickListener(new ButtonClickListener(activity, 2));
                activity.mainLayout.addView(addBtn);

                // List of configured shares
                activity.shareList = new LinearLayout(activity);
                activity.shareList.setOrientation(LinearLayout.VERTICAL);
                activity.mainLayout.addView(activity.shareList);
                activity.refreshShares();

                content.addView(activity.mainLayout);
                // The whole screen sits in a ScrollView so a long share list can scroll.
                activity.setContentView(content);
            } else {
                String message = result.message;
                // The message is added after a blank line only when it is non-empty, e.g.
                // "timeout" gives the failure text, two newlines, then "timeout".
                activity.showStatus(activity.getString(R.string.pairing_failed) + (!message.isEmpty() ? "\n\n".concat(message) : ""), true);
            }
            break;
        case 1: {
            SmbEntry entry = (SmbEntry) object;
            NasBrowserActivity browser = (NasBrowserActivity) owner;
            try {
                SmbFileOps.deleteFile(browser.profile, entry.path);
                // On success BrowserRunnable mode 0 refreshes the listing on the UI thread; on
                // failure ErrorRunnable shows the exception.
                browser.runOnUiThread(new BrowserRunnable(browser, 0));
            } catch (Exception e) {
                browser.runOnUiThread(new ErrorRunnable(browser, e, 1));
            }
            break;
        }
        case 2: {
            String name = (String) object;
            NasBrowserActivity browser = (NasBrowserActivity) owner;
            try {
                // The new path is the current path plus the name plus a slash, e.g. "docs/" and
                // "new" give "docs/new/", so currentPath is expected to be empty or end in a
                // slash.
                SmbFileOps.createDirectory(browser.profile, browser.currentPath + name + "/");
                browser.runOnUiThread(new BrowserRunnable(browser, 0));
            } catch (Exception e) {
                browser.runOnUiThread(new ErrorRunnable(browser, e, 0));
            }
            break;
        }
        case 3: {
            NasBrowserActivity browser = (NasBrowserActivity) owner;
            // Old rows are removed first, so each listing fully replaces the last one; an empty
            // list shows only the empty-folder text.
            browser.contentLayout.removeAllViews();
            ArrayList items = (ArrayList) object;
            if (items.isEmpty()) browser.contentLayout.addView(browser.createTextView(browser.getString(R.string.empty_folder), 18, -6311741));
            for (Object o : items) {
                SmbEntry item = (SmbEntry) o;
                Button row = new Button(browser);
                String prefix = item.directory ? "📁  " : "▶  ";
                // Sizes use integer division: 500 shows "500 B", 2048 shows "2 KB", 1048575 shows
                // "1023 KB", 5242880 shows "5 MB"; directories show no size.
                String suffix = item.directory ? "" : "  •  " + (item.size < 1024 ? item.size + " B" : item.size < 1048576 ? (item.size / 1024) + " KB" : (item.size / 1048576) + " MB");
                row.setText(prefix + item.name + suffix);
                // Each row gets mode-1 click and long-click handlers bound to its own entry, so a
                // tap opens or enters it and a long press asks to delete it.
                row.setOnClickListener(new ItemClickListener(browser, item, 1));
                row.setOnLongClickListener(new ItemLongClickListener(browser, item, 1));
                browser.contentLayout.addView(row);
            }
            break;
        }
        default: {
            NasReconnectJob job = (NasReconnectJob) owner;
            JobParameters params = (JobParameters) object;
            // The job and its parameters are passed unchanged to the static reconnect starter.
            NasReconnectJob.startReconnect(job, params);
            break;
        }
    }
    }
}
