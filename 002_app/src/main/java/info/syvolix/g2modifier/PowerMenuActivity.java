/*
 * Shows a narrow, centred window over a dimmed background, with a title and seven buttons in a
 * fixed order. Each button's click runs a PowerMenuAction built with this activity and its
 * position: 0 for power off through 6 for close. Index 7 is posted to the container after the
 * content view is set. confirmAndRun shows a dialog that passes its command to
 * CommandDialogListener only when Run is pressed. Button and dialog texts come from localize.
 */
package info.syvolix.g2modifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.actions.CommandDialogListener;
import app.actions.FocusHighlightListener;
import app.actions.PowerMenuAction;
import app.actions.RunnableClickListener;

/**
 * Centred power menu. Each button runs the PowerMenuAction with its own index, in the order added.
 */
public final class PowerMenuActivity extends Activity {
    /**
     * Single worker thread, stopped with shutdownNow in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public LinearLayout container;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dimAmount below only darkens what lies behind the window while this flag is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Raw pixels, not dp
        params.width = 620;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // 0.72 darkens the content behind the window heavily; 0 would leave it undimmed and 1
        // would black it out.
        params.dimAmount = 0.72f;
        getWindow().setAttributes(params);

        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(30, 24, 30, 24);
        container.setBackgroundColor(0xFF162024);
        TextView title = new TextView(this);
        title.setText("NORTHWAVE · POWER");
        title.setTextColor(0xFF5CE6CB);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setPadding(18, 0, 18, 14);
        container.addView(title);

        // The index passed to each PowerMenuAction must match its place in this sequence; Recovery
        // shows the same text in every language.
        addMenuButton(localize("Выключение", "Вимкнення", "Power off"), new PowerMenuAction(this, 0));
        addMenuButton(localize("Сон", "Сон", "Sleep"), new PowerMenuAction(this, 1));
        addMenuButton(localize("Системное меню питания", "Системне меню живлення", "System power menu"), new PowerMenuAction(this, 2));
        addMenuButton(localize("Скриншот", "Знімок екрана", "Screenshot"), new PowerMenuAction(this, 3));
        addMenuButton(localize("Перезагрузка", "Перезапуск", "Reboot"), new PowerMenuAction(this, 4));
        addMenuButton("Recovery", new PowerMenuAction(this, 5));
        addMenuButton(localize("Закрыть", "Закрити", "Close"), new PowerMenuAction(this, 6));
        setContentView(container);
        // Focuses the first button once the view is set
        container.post(new PowerMenuAction(this, 7));
    }

    /**
     * Appends in call order, so on-screen and focus order follow the sequence in onCreate. Sizes
     * are raw pixels, like the window width: each button is 84 px tall with 5 px above and below.
     */
    public final void addMenuButton(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(18, 8, 18, 12);
        button.setFocusable(true);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFF243237);
        // Every button gets its own FocusHighlightListener and RunnableClickListener, each
        // wrapping only what is passed in here.
        button.setOnFocusChangeListener(new FocusHighlightListener(1));
        button.setOnClickListener(new RunnableClickListener(action, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 84);
        params.setMargins(8, 5, 8, 5);
        container.addView(button, params);
    }

    /**
     * The command goes only to the Run button's listener; Cancel has a null listener, so it just
     * closes the dialog.
     */
    public final void confirmAndRun(String message, String command) {
        new AlertDialog.Builder(this)
                .setTitle("NORTHWAVE · POWER")
                .setMessage(message)
                .setNegativeButton(localize("Отмена", "Скасувати", "Cancel"), null)
                .setPositiveButton(localize("Выполнить", "Виконати", "Run"), new CommandDialogListener(this, command))
                .show();
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /** Picks the Russian, Ukrainian or English text by the device language. */
    public static String localize(String ru, String uk, String en) {
        // Delegates to MainActivity, so both screens choose the language the same way.
        return MainActivity.localize(ru, uk, en);
    }
}
