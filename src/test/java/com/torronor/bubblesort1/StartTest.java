/*
 * Follows the launch path: it resolves the package's launcher intent, expects About, clicks New
 * Game and picks Guru from the level dialog. It then builds Game from the intent About sent and
 * checks the Guru round's timer and bubble count after its first draw.
 */
package com.torronor.bubblesort1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a launcher does, picks a level and plays into Game's first draw. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherOpensAboutWhoseNewGameStartsThePickedLevel() throws Exception {
		// Media info must exist before About is built, because About plays a click sound.
		GameTest.registerSounds();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torronor.bubblesort1");
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(launcher, launch).setup().get();
		assertTrue(about instanceof About);

		Button newGame = about.findViewById(R.id.new_button_in_howto);
		assertEquals("New Game", newGame.getText().toString());
		newGame.performClick();
		MediaPlayer click = ReflectionHelpers.getField(about, "clickSound");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(click).getState());

		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadowPicker = shadowOf(picker);
		assertEquals("Pick a level", shadowPicker.getTitle().toString());
		assertArrayEquals(new String[] {"Novice", "Advanced", "Professional", "Guru"}, shadowPicker.getItems());
		// The item index passed is the DIFFICULTY_GURU constant, so the difficulty constants must
		// match the list positions.
		shadowPicker.clickOnItem(Game.DIFFICULTY_GURU);
		// Idling runs the work the item click posted, including starting Game.
		shadowOf(Looper.getMainLooper()).idle();

		Intent sent = shadowOf(about).getNextStartedActivity();
		assertEquals(Game.class.getName(), sent.getComponent().getClassName());
		assertEquals(Game.DIFFICULTY_GURU, sent.getIntExtra(Game.KEY_DIFFICULTY, -1));
		assertTrue(about.isFinishing());

		Game game = Robolectric.buildActivity(Game.class, sent).setup().get();
		// The delta of 1 allows for two ticks, one second each, having passed since start.
		assertEquals(65 - 2, game.getTimeleft(), 1);
		// The bubble count is checked after the first draw, which lays the ring out.
		GameTest.draw(game);
		assertEquals(17, game.set.size());
	}
}
