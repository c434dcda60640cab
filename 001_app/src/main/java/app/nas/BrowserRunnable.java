/*
 * Runnable whose mode picks the job: mode 0 reloads the browser view, and any other mode lists the
 * current directory and posts either the rows or the error back to the UI thread.
 */
package app.nas;

import info.syvolix.tvsmbmanager.NasBrowserActivity;

import java.util.ArrayList;

public final class BrowserRunnable implements Runnable {
    public final int mode;
    public final NasBrowserActivity browser;

    public BrowserRunnable(NasBrowserActivity browser, int mode) {
        this.mode = mode;
        this.browser = browser;
    }

    @Override
    public final void run() {
        switch(mode) {
            default:
                try {
                    // The listing is handed to NasTask mode 3, which clears and rebuilds the rows;
                    // any exception goes to ErrorRunnable instead.
                    ArrayList items = SmbFileOps.listDirectory(browser.profile, browser.currentPath);
                    browser.runOnUiThread(new NasTask(browser, items, 3));
                } catch (Exception e) {
                    browser.runOnUiThread(new ErrorRunnable(browser, e, 2));
                }
                break;
            case 0:
                browser.refresh();
                break;
        }
    }
}
