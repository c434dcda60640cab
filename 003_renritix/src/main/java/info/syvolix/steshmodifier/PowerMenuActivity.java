/*
 * Builds a fixed-width, dimmed dialog-style window of seven stacked buttons. Each button gets its
 * own PowerMenuActionRunnable with indices 0 through 6 in top-to-bottom order. A further runnable
 * with index 7 is posted to the layout once onCreate has set the content view. showConfirmDialog
 * opens an alert whose Run button passes a command string to PowerCommandClickListener. Every
 * label goes through pickLocalized, which chooses by the default locale's language, and the
 * single-thread executor is created with the activity and shut down in onDestroy.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.handlers.ActionDispatchListener;
import app.handlers.FocusHighlightListener;
import app.handlers.PowerCommandClickListener;
import app.handlers.PowerMenuActionRunnable;

public final class PowerMenuActivity extends Activity
{
	/**
	 * A single worker thread, so submitted tasks run one at a time in submission order.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Assigned in onCreate before any addMenuButton call; addMenuButton appends to it, so calling
	 * it earlier would throw a NullPointerException.
	 */
	public LinearLayout menuLayout;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// FLAG_DIM_BEHIND is what makes the dimAmount set below take effect on the content behind
		// this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		final WindowManager.LayoutParams params = getWindow().getAttributes();

		// Raw pixels rather than dp, so the menu's physical width changes with screen density.
		params.width = 620;

		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		params.gravity = Gravity.CENTER;

		params.dimAmount = 0.72f;

		getWindow().setAttributes(params);

		menuLayout = new LinearLayout(this);

		menuLayout.setOrientation(LinearLayout.VERTICAL);

		menuLayout.setPadding(30, 24, 30, 24);

		menuLayout.setBackgroundColor(0xFF162024);

		final TextView title = new TextView(this);

		title.setText("SYVOLIX \u00B7 POWER");

		title.setTextColor(0xFF5CE6CB);

		title.setTextSize(20);

		title.setGravity(Gravity.CENTER);

		title.setSingleLine(true);

		title.setPadding(18, 0, 18, 14);

		menuLayout.addView(title);

		addMenuButton
		(
			pickLocalized
			(
				"\u0412\u044B\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435",

				"\u0412\u0438\u043C\u043A\u043D\u0435\u043D\u043D\u044F",

				"Power off"
			),

			new PowerMenuActionRunnable(this, 0)
		);

		addMenuButton
		(
			pickLocalized
			(
				"\u0421\u043E\u043D",

				"\u0421\u043E\u043D",

				"Sleep"
			),

			new PowerMenuActionRunnable(this, 1)
		);

		addMenuButton
		(
			pickLocalized
			(
				"\u0421\u0438\u0441\u0442\u0435\u043C\u043D\u043E\u0435 \u043C\u0435\u043D\u044E \u043F\u0438\u0442\u0430\u043D\u0438\u044F",

				"\u0421\u0438\u0441\u0442\u0435\u043C\u043D\u0435 \u043C\u0435\u043D\u044E \u0436\u0438\u0432\u043B\u0435\u043D\u043D\u044F",

				"System power menu"
			),

			new PowerMenuActionRunnable(this, 2)
		);

		addMenuButton
		(
			pickLocalized
			(
				"\u0421\u043A\u0440\u0438\u043D\u0448\u043E\u0442",

				"\u0417\u043D\u0456\u043C\u043E\u043A \u0435\u043A\u0440\u0430\u043D\u0430",

				"Screenshot"
			),

			new PowerMenuActionRunnable(this, 3)
		);

		addMenuButton
		(
			pickLocalized
			(
				"\u041F\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0430",

				"\u041F\u0435\u0440\u0435\u0437\u0430\u043F\u0443\u0441\u043A",

				"Reboot"
			),

			new PowerMenuActionRunnable(this, 4)
		);

		// This label is the same in every language, so it skips pickLocalized.
		addMenuButton
		(
			"Recovery",

			new PowerMenuActionRunnable(this, 5)
		);

		addMenuButton
		(
			pickLocalized
			(
				"\u0417\u0430\u043A\u0440\u044B\u0442\u044C",

				"\u0417\u0430\u043A\u0440\u0438\u0442\u0438",

				"Close"
			),

			new PowerMenuActionRunnable(this, 6)
		);

		setContentView(menuLayout);

		// post runs the index-7 runnable later on the main thread, after onCreate has returned,
		// instead of running it inline before the view is shown.
		menuLayout.post
		(
			new PowerMenuActionRunnable(this, 7)
		);
	}

	/**
	 * Buttons are appended in call order, so the order of calls in onCreate fixes both the
	 * on-screen order and the focus order; each row is 84 raw pixels tall with 8/5 pixel margins.
	 */
	public final void addMenuButton(final String text, final Runnable action)
	{
		final Button button = new Button(this);

		button.setText(text);

		button.setAllCaps(false);

		button.setTextSize(16);

		button.setIncludeFontPadding(true);

		button.setGravity(Gravity.CENTER);

		button.setPadding(18, 8, 18, 12);

		button.setFocusable(true);

		button.setTextColor(0xFFFFFFFF);

		button.setBackgroundColor(0xFF243237);

		button.setOnFocusChangeListener
		(
			new FocusHighlightListener(1)
		);

		button.setOnClickListener
		(
			new ActionDispatchListener
			(
				action,

				2
			)
		);

		final LinearLayout.LayoutParams params =
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 84);

		params.setMargins(8, 5, 8, 5);

		menuLayout.addView(button, params);
	}

	/**
	 * The Cancel button has a null listener, so it only dismisses the dialog; the command reaches
	 * PowerCommandClickListener only through the Run button.
	 */
	public final void showConfirmDialog(final String message, final String command)
	{
		new AlertDialog.Builder(this)
			.setTitle("SYVOLIX \u00B7 POWER")
			.setMessage(message)
			.setNegativeButton
			(
				pickLocalized
				(
					"\u041E\u0442\u043C\u0435\u043D\u0430",

					"\u0421\u043A\u0430\u0441\u0443\u0432\u0430\u0442\u0438",

					"Cancel"
				),

				null
			)
			.setPositiveButton
			(
				pickLocalized
				(
					"\u0412\u044B\u043F\u043E\u043B\u043D\u0438\u0442\u044C",

					"\u0412\u0438\u043A\u043E\u043D\u0430\u0442\u0438",

					"Run"
				),

				new PowerCommandClickListener(this, command)
			)
			.show();
	}

	@Override
	public final void onDestroy()
	{
		// shutdownNow drops queued tasks and interrupts the running one before the activity is
		// torn down.
		executor.shutdownNow();
		super.onDestroy();
	}

	/**
	 * Checks "uk" before "ru"; any other language, including an empty one, returns the English
	 * argument. For example, with language "uk" the second argument is returned.
	 */
	public static String pickLocalized(final String ru, final String uk, final String en)
	{
		final String language = Locale.getDefault().getLanguage();

		if ("uk".equals(language)) return uk;

		if ("ru".equals(language)) return ru;

		return en;
	}
}
