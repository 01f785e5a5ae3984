/*
 * Launches MainActivity again and again under Robolectric's clock and counts the dialogs shown.
 * The tests check that the rating prompt waits for both thresholds, and what each of its buttons
 * changes.
 */
package tellaNix.ninjasecuritymonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so that the app's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "tellaNix.ninjasecuritymonitor")
public class AppRaterTest {

	// Launches MainActivity the given number of times; returns the last one.
	static MainActivity launch(int times) {
		MainActivity main = null;
		for (int i = 0; i < times; i++)
			main = MainActivityTest.launch();
		return main;
	}

	static void daysPass(int days) {
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
	}

	static int asked() {
		return ShadowDialog.getShownDialogs().size();
	}

	/**
	 * Idling the main looper lets the click's work run before the test checks its effects.
	 */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asksOnceEnoughLaunches() {
		launch(1);
		daysPass(AppRater.DAYS_UNTIL_PROMPT);
		// 1 + 5 makes 6 launches, one short of 7, so no prompt yet; the next launch makes 7.
		launch(AppRater.LAUNCHES_UNTIL_PROMPT - 2);
		assertEquals(0, asked());
		launch(1);
		assertEquals(1, asked());
	}

	@Test
	public void asksOnceEnoughDays() {
		launch(AppRater.LAUNCHES_UNTIL_PROMPT);
		// 7 launches at day 0, then a launch at day 2, which is still under 3 days, so no prompt;
		// at exactly day 3 the time check no longer holds it back.
		daysPass(AppRater.DAYS_UNTIL_PROMPT - 1);
		launch(1);
		assertEquals(0, asked());
		daysPass(1);
		launch(1);
		assertEquals(1, asked());
	}

	@Test
	public void rateNowOpensTheStorePageAndNeverAsksAgain() {
		launch(1);
		daysPass(AppRater.DAYS_UNTIL_PROMPT);
		// 1 + 6 makes the 7th launch, which shows the prompt; its activity is returned so the
		// started store intent can be read.
		MainActivity main = launch(AppRater.LAUNCHES_UNTIL_PROMPT - 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=tellaNix.ninjasecuritymonitor", store.getDataString());
		launch(1);
		assertEquals(1, asked());
	}

	@Test
	public void laterAsksAgainNoThanksNever() {
		launch(1);
		daysPass(AppRater.DAYS_UNTIL_PROMPT);
		launch(AppRater.LAUNCHES_UNTIL_PROMPT - 1);
		// Later sets no flag, so launch 8 asks again; after No thanks, launch 9 adds no dialog and
		// the count stays at 2.
		answer(DialogInterface.BUTTON_NEUTRAL);
		launch(1);
		assertEquals(2, asked());
		answer(DialogInterface.BUTTON_NEGATIVE);
		launch(1);
		assertEquals(2, asked());
	}
}
