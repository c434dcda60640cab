package app.handlers;

import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.MainActivity;

/**
 * A card's button: runs the card's Task on the executor, then shows its result on the UI thread.
 */
public final class CardClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String label;
    public final Button button;
    public final Task task;

    public CardClickListener(Button button, MainActivity activity, String label, Task task) {
        this.activity = activity;
        this.label = label;
        this.button = button;
        this.task = task;
    }

    @Override public void onClick(View view) {
        // Disabled first. Re-enabling is left to showResult, which runs once the task is done.
        button.setEnabled(false);
        activity.executor.execute(() -> {
            CommandResult result = task.run();
            activity.mainHandler.post(() -> showResult(result));
        });
    }

    /**
     * The button is re-enabled on both success and failure, so a failed action never leaves it
     * disabled.
     */
    public void showResult(CommandResult result) {
        button.setEnabled(true);
        String message = result.message;
        StringBuilder sb = new StringBuilder();
        if (result.isSuccess()) {
            sb.append(label);
            // An empty message gives a one-line toast such as "Reboot: done". A non-empty message
            // goes on its own line under the label, so label "Info" with message "ok" gives
            // "Info\nok".
            sb.append(message.isEmpty() ? MainActivity.pickByLanguage(": готово", ": готово", ": done") : "\n" + message);
        } else {
            // The failure text drops the label and shows only the localized heading and the
            // message.
            sb.append(MainActivity.pickByLanguage("Ошибка\n", "Помилка\n", "Error\n"));
            sb.append(message);
        }
        activity.showToast(sb.toString());
        // The audit refresh runs only when auditText exists. It goes to the executor, not the
        // main handler.
        if (activity.auditText != null) activity.executor.execute(new MenuActionTask(activity, 0));
    }
}
