/*
 * Shows a scrolling screen with a title, an explanatory note, a spinner and a content area, then
 * runs checkForUpdates. That method clears the content area, shows a checking message and submits
 * a BackgroundTask in mode 4 to the single-thread executor. buildUpdateCard turns an UpdateEntry
 * into a panel that compares the installed version code of entry.packageName with the offered one.
 * It only attaches a ButtonClickHandler when the offered code is higher. mainHandler is bound to
 * the main looper so that work can be posted back to the UI thread.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.handlers.BackgroundTask;
import app.handlers.ButtonClickHandler;
import app.handlers.FocusHighlightListener;
import app.handlers.UpdateEntry;

public final class UpdateActivity extends Activity
{
	/**
	 * Means no installed version; buildUpdateCard compares against it, so a package whose real
	 * version code is 0 is also shown as not installed.
	 */
	public static final int UNSET = 0;

	/**
	 * Single worker thread, so repeated checkForUpdates calls queue behind one another rather than
	 * running in parallel.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Runnables posted here run on the UI thread, where views such as progressBar and
	 * contentLayout may be changed.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created in onCreate before checkForUpdates runs; checkForUpdates dereferences it, so it must
	 * not be called earlier.
	 */
	public ProgressBar progressBar;

	public LinearLayout contentLayout;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final ScrollView scrollView = new ScrollView(this);

		scrollView.setBackgroundColor(getColor(R.color.background));

		final LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);

		// Padding goes through dp so the margins keep the same physical size on every density.
		layout.setPadding(dp(46), dp(28), dp(46), dp(48));

		scrollView.addView(layout);

		final TextView title = createTextView
		(
			26,

			R.color.accent,

			pickLocalized
			(
				"\u041E\u0411\u041D\u041E\u0412\u041B\u0415\u041D\u0418\u042F SYVOLIX",
				"\u041E\u041D\u041E\u0412\u041B\u0415\u041D\u041D\u042F SYVOLIX",
				"SYVOLIX UPDATES"
			)
		);

		title.setTypeface(null, Typeface.BOLD);

		layout.addView(title);

		layout.addView
		(
			createTextView
			(
				16,

				R.color.text_secondary,

				pickLocalized
				(
					"\u041F\u0440\u043E\u0432\u0435\u0440\u043A\u0430 "
					+ "\u0432\u044B\u043F\u043E\u043B\u043D\u044F\u0435\u0442\u0441\u044F "
					+ "\u0430\u0432\u0442\u043E\u043C\u0430\u0442"
					+ "\u0438\u0447\u0435\u0441\u043A\u0438. "
					+ "\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 "
					+ "\u0438 \u0443\u0441\u0442\u0430\u043D\u043E"
					+ "\u0432\u043A\u0430 \u2014 \u0442\u043E\u043B\u044C"
					+ "\u043A\u043E \u043F\u043E\u0441\u043B\u0435 \u0432"
					+ "\u0430\u0448\u0435\u0433\u043E \u043F\u043E\u0434"
					+ "\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043D\u0438"
					+ "\u044F.",

					"\u041F\u0435\u0440\u0435\u0432\u0456\u0440\u043A\u0430 "
					+ "\u0432\u0438\u043A\u043E\u043D\u0443\u0454\u0442"
					+ "\u044C\u0441\u044F \u0430\u0432\u0442\u043E\u043C"
					+ "\u0430\u0442\u0438\u0447\u043D\u043E. "
					+ "\u0417\u0430\u0432\u0430\u043D\u0442\u0430\u0436"
					+ "\u0435\u043D\u043D\u044F \u0442\u0430 \u0432\u0441"
					+ "\u0442\u0430\u043D\u043E\u0432\u043B\u0435\u043D"
					+ "\u043D\u044F \u2014 \u043B\u0438\u0448\u0435 \u043F"
					+ "\u0456\u0441\u043B\u044F \u0432\u0430\u0448\u043E"
					+ "\u0433\u043E \u043F\u0456\u0434\u0442\u0432\u0435"
					+ "\u0440\u0434\u0436\u0435\u043D\u043D\u044F.",

					"Checks run automatically. Download and install"
					+ "ation begin only after your confirmation."
				)
			)
		);

		progressBar = new ProgressBar(this);

		layout.addView(progressBar);

		contentLayout = new LinearLayout(this);

		contentLayout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(contentLayout);

		setContentView(scrollView);

		// Called last because it uses progressBar and contentLayout, which exist only after the
		// lines above.
		checkForUpdates();
	}

	public final void checkForUpdates()
	{
		progressBar.setVisibility(ProgressBar.VISIBLE);

		// Clears earlier results so a repeated check does not stack new views under old ones.
		contentLayout.removeAllViews();

		contentLayout.addView
		(
			createTextView
			(
				17,

				R.color.text_primary,

				pickLocalized
				(
					"\u041F\u0440\u043E\u0432\u0435"
					+ "\u0440\u044F\u0435\u043C "
					+ "\u043F\u043E\u0434\u043F"
					+ "\u0438\u0441\u0430\u043D"
					+ "\u043D\u044B\u0439 "
					+ "\u043A\u0430\u043D\u0430"
					+ "\u043B\u2026",

					"\u041F\u0435\u0440\u0435"
					+ "\u0432\u0456\u0440\u044F"
					+ "\u0454\u043C\u043E "
					+ "\u043F\u0456\u0434\u043F"
					+ "\u0438\u0441\u0430\u043D"
					+ "\u0438\u0439 \u043A\u0430"
					+ "\u043D\u0430\u043B\u2026",

					"Checking signed chann"
					+ "el\u2026"
				)
			)
		);

		// The check runs on the executor's thread, off the UI thread.
		executor.execute
		(
			new BackgroundTask(this, 4)
		);
	}

	/**
	 * Multiplies by display density and rounds to the nearest pixel; for example 46 at density 2.0
	 * gives 92, and 46 at density 1.5 gives 69.
	 */
	public final int dp(final int value)
	{
		return Math.round
		(
			value
			*
			getResources()
				.getDisplayMetrics()
				.density
		);
	}

	public final LinearLayout buildUpdateCard
	(
		final String title,

		final UpdateEntry entry
	)
	{
		final String key = entry.packageName;
		// Left at 0 (UNSET) when the package is not found.
		long installed = 0L;
		try
		{
			// getLongVersionCode requires API level 28 or later.
			installed = getPackageManager().getPackageInfo(key, 0).getLongVersionCode();
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// not installed: version code stays 0
		}
		String name = "";
		try
		{
			// A second lookup of the same package; a null versionName keeps the empty default.
			final String versionName = getPackageManager().getPackageInfo(key, 0).versionName;
			if (versionName != null)
			{
				name = versionName;
			}
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// not installed: version name stays empty
		}
		// A strict comparison, so equal codes count as up to date, while an absent package (0)
		// counts as older than any positive code. For example, 12 against 11 gives true and 12
		// against 12 gives false.
		final boolean newer = entry.versionCode > installed;
		final LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding
		(
			dp(20),

			dp(14),

			dp(20),

			dp(14)
		);

		final TextView caption = createTextView
		(
			20,

			R.color.text_primary,

			title
		);

		caption.setTypeface
		(
			null,

			Typeface.BOLD
		);

		root.addView(caption);

		// Shows "name (code)", such as "1.4 (14)", or the not-installed label when installed
		// equals UNSET.
		root.addView
		(
			createTextView
			(
				15,

				R.color.text_secondary,

				pickLocalized
				(
					"\u0423\u0441\u0442"
					+ "\u0430\u043D"
					+ "\u043E\u0432"
					+ "\u043B"
					+ "\u0435\u043D"
					+ "\u043E: ",

					"\u0412\u0441\u0442"
					+ "\u0430\u043D"
					+ "\u043E\u0432"
					+ "\u043B"
					+ "\u0435\u043D"
					+ "\u043E: ",

					"Installed: "
				)
				+ (
					installed == UNSET
					? pickLocalized
					(
						"\u043D\u0435"
						+ "\u0442",
						"\u043D"
						+ "\u0435"
						+ "\u043C"
						+ "\u0430"
						+ "\u0454",
						"n"
						+ "o"
						+ "t "
						+ "i"
						+ "n"
						+ "s"
						+ "t"
						+ "a"
						+ "l"
						+ "l"
						+ "e"
						+ "d"
					)
					: name
					+ " ("
					+ installed
					+ ")"
				)
			)
		);

		// The size is divided by 1048576 (2^20) and formatted with Locale.US so the decimal
		// separator is always a dot; for example 5767168 bytes gives "5.5 MB".
		root.addView
		(
			createTextView
			(
				15,

				R.color.text_secondary,

				pickLocalized
				(
					"\u0414\u043E"
					+ "\u0441\u0442\u0443\u043F"
					+ "\u043D\u043E: ",

					"\u0414\u043E"
					+ "\u0441\u0442\u0443\u043F"
					+ "\u043D\u043E: ",

					"Available: "
				)
				+ entry.versionName
				+ " ("
				+ entry.versionCode
				+ ") \u00B7 "
				+ String.format
				(
					java.util.Locale.US,

					"%.1f MB",

					entry.sizeBytes / 1048576d
				)

			)
		);

		// The entry chooses its own notes from the default locale's language code.
		root.addView
		(
			createTextView
			(
				15,

				R.color.text_primary,

				entry.localizedNotes
				(
					Locale.getDefault()
						.getLanguage()
				)
			)
		);

		final Button button = createButton
		(
			newer

			?

			pickLocalized
			(
				"\u0421\u041A\u0410\u0427"
				+ "\u0410\u0422"
				+ "\u042C \u0418 "
				+ "\u0423\u0421"
				+ "\u0422\u0410"
				+ "\u041D\u041E"
				+ "\u0412\u0418"
				+ "\u0422\u042C",

				"\u0417\u0410\u0412"
				+ "\u0410\u041D"
				+ "\u0422\u0410"
				+ "\u0416"
				+ "\u0418\u0422"
				+ "\u0418"

				+ " \u0422"
				+ "\u0410"
				+ " \u0412"
				+ "\u0421"
				+ "\u0422"
				+ "\u0410"
				+ "\u041D"
				+ "\u041E"
				+ "\u0412"
				+ "\u0418"
				+ "\u0422"

				+ "\u0418",

				"D"
				+ "O"
				+ "W"
				+ "N"
				+ "L"
				+ "O"
				+ "A"
				+ "D"
				+ " "
				+ "A"
				+ "N"
				+ "D"
				+ " "
				+ "I"
				+ "N"
				+ "S"
				+ "T"
				+ "A"
				+ "L"
				+ "L"
			)

			:

			pickLocalized
			(
				"\u0423\u0416\u0415"
				+ " \u0410\u041A\u0422"
				+ "\u0423\u0410"
				+ "\u041B\u042C\u041D"
				+ "\u041E",

				"\u0412\u0416\u0415"
				+ " \u0410\u041A\u0422"
				+ "\u0423\u0410"
				+ "\u041B\u042C\u041D"
				+ "\u041E",

				"UP "
				+ "TO "
				+ "DATE"
			)
		);

		// Up-to-date cards get a disabled button and no click listener, so they cannot start a
		// download.
		button.setEnabled(newer);

		if (newer)
		{
			// The handler receives the button itself as well as the entry.
			button.setOnClickListener
			(
				new ButtonClickHandler
				(
					this,

					entry,

					button,

					1
				)
			);
		}

		root.addView(button);

		// The outer card wraps root to give it the panel background and an extra inner padding.
		final LinearLayout card = new LinearLayout(this);

		card.setOrientation(LinearLayout.VERTICAL);

		card.setBackgroundColor
		(
			getColor(R.color.panel)
		);

		card.setPadding
		(
			dp(8),

			dp(7),

			dp(8),

			dp(7)
		);

		card.addView(root);

		final LinearLayout.LayoutParams cardParams =
			new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.MATCH_PARENT,

				LinearLayout.LayoutParams.WRAP_CONTENT
			);

		// A 12dp top margin separates cards stacked in contentLayout.
		cardParams.setMargins
		(
			0,

			dp(12),

			0,

			0
		);

		card.setLayoutParams(cardParams);

		return card;
	}

	/**
	 * colorId is a color resource resolved through getColor, and sizeSp is in sp; each view gets
	 * 8dp padding above and below with a 1.12 line-spacing multiplier.
	 */
	public final TextView createTextView
	(
		final int sizeSp,

		final int colorId,

		final String text
	)
	{
		final TextView view = new TextView(this);

		view.setText(text);

		view.setTextSize(sizeSp);

		view.setTextColor(getColor(colorId));

		view.setLineSpacing(0, 1.12f);

		view.setPadding
		(
			0,

			dp(8),

			0,

			dp(8)
		);

		return view;
	}

	/**
	 * Unlike addMenuButton in the power menu, this sets no size or layout params; the caller adds
	 * the button with default params.
	 */
	public final Button createButton(final String text)
	{
		final Button button = new Button(this);

		button.setText(text);

		button.setAllCaps(false);

		button.setFocusable(true);

		button.setTextColor(0xFFFFFFFF);

		button.setBackgroundColor(0xFF243237);

		button.setOnFocusChangeListener
		(
			new FocusHighlightListener(2)
		);

		return button;
	}

	/**
	 * Same language rule as the power menu: "uk", then "ru", otherwise English.
	 */
	public static String pickLocalized(final String ru, final String uk, final String en)
	{
		final String language = Locale.getDefault().getLanguage();

		if ("uk".equals(language)) return uk;

		if ("ru".equals(language)) return ru;

		return en;
	}

	@Override
	public final void onDestroy() { executor.shutdownNow(); super.onDestroy(); }
}
