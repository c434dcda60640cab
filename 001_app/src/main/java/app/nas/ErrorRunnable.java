/*
 * Runnable posted to the UI thread to show an exception in the browser; every mode calls showError
 * with the stored exception, so the mode does not change the outcome.
 */
package app.nas;

import info.syvolix.tvsmbmanager.NasBrowserActivity;

public final class ErrorRunnable implements Runnable {
    public final int mode;
    public final NasBrowserActivity browser;
    public final Exception error;

    public ErrorRunnable(NasBrowserActivity browser, Exception error, int mode) {
        this.mode = mode;
        this.browser = browser;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            browser.showError(error);
            break;
        case 1:
            browser.showError(error);
            break;
        default:
            browser.showError(error);
            break;
        }
    }
}
