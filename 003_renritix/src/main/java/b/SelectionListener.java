package b;

import android.content.DialogInterface;

/**
 * Keeps the row picked in a single-choice list in selected[0].
 */
public final class SelectionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final int[] selected;

    public SelectionListener(int[] selected, int mode) {
        this.mode = mode;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selected[0] = which;
    }
}
