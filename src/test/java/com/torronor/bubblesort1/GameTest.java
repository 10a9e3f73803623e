/*
 * Tests a Robolectric-run Game activity and its PuzzleView by sending touches to the view,
 * advancing the main looper's clock and drawing onto a canvas that records its text. Each test
 * calls startRound first, which fills the shared controller, game and ring fields and lays the
 * seven bubbles out as a crossed or a convex ring. The helpers then drag bubbles, run the
 * countdown and check faults, the final dialog, sound player states and whether refreshing is
 * paused. setUp registers the fake media info before every test so that Game's sound players can
 * open their clips.
 */
package com.torronor.bubblesort1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** One round of Game and PuzzleView, driven by touches, draws and the main looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** The phone's decoder: every sound opens as a half-second clip. */
	static void registerSounds() {
		// MediaInfo takes a duration of 500 ms and a preparation delay of 0, and the lambda
		// returns that info whatever the data source, so every player Game opens gets a clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	static PuzzleView view(Game game) {
		// Game's content view is the first child of the android.R.id.content frame, and the cast
		// fails unless that child is a PuzzleView.
		return (PuzzleView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the view as the screen would and returns the texts it drew. */
	static List<String> draw(Game game) {
		PuzzleView view = view(game);
		List<String> texts = new ArrayList<>();
		// The bitmap has the view's laid-out size, and each string passed to drawText is recorded
		// in draw order before it is drawn.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	/**
	 * Set by startRound, and ring holds the bubbles in link order, so tests that use them must
	 * start a round first.
	 */
	private ActivityController<Game> controller;
	private Game game;
	private List<Bubble> ring;

	@Before
	public void setUp() {
		registerSounds();
	}

	/** Starts a NOVICE round, draws it once and lays its seven bubbles on a circle. */
	private void startRound(int step) {
		// setup() takes the activity through create, start and resume, so the view is laid out
		// before the first draw.
		controller = Robolectric.buildActivity(Game.class,
				new Intent().putExtra(Game.KEY_DIFFICULTY, Game.DIFFICULTY_NOVICE)).setup();
		game = controller.get();
		// paused, so that the first draw lays the ring out without judging it, as it may start untangled
		game.stopRefresh();
		draw(game);
		game.startRefresh();
		ring = followLinks();
		placeRing(step);
	}

	/** The bubbles in link order, from one of them until the links lead back to it. */
	private List<Bubble> followLinks() {
		List<Bubble> linked = new ArrayList<>();
		// The walk starts from whichever bubble the set's iterator yields first.
		Bubble bubble = game.set.iterator().next();
		do {
			linked.add(bubble);
			bubble = bubble.getNeighbour();
		} while (bubble != linked.get(0) && linked.size() <= game.set.size());
		return linked;
	}

	/** Puts ring bubble k at angle k * step on a circle: step 1 is convex, step 2 crosses. */
	private void placeRing(int step) {
		PuzzleView view = view(game);
		float radius = 2 * game.getCircleRadius() + 30;
		for (int k = 0; k < ring.size(); k++) {
			// With seven bubbles and step 2, k = 0..6 lands on slots 0, 2, 4, 6, 1, 3, 5, so each
			// link skips a slot and the links cross as a star. Step 1 keeps slots in order and
			// gives a convex heptagon, and the 0.1 radian offset turns the ring off the axes.
			double angle = 0.1 + 2 * Math.PI * (k * step % ring.size()) / ring.size();
			ring.get(k).setX((float) (view.getWidth() / 2 + radius * Math.cos(angle)));
			ring.get(k).setY((float) (view.getHeight() / 2 + radius * Math.sin(angle)));
		}
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both the current uptime, with no modifier keys.
		long now = SystemClock.uptimeMillis();
		view(game).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags bubble from its centre onto other's centre and lifts the finger there. */
	private void dragOnto(Bubble bubble, Bubble other) {
		// The down lands on the bubble's centre so that it is picked, the move overlaps other
		// completely and the lift ends the drag there.
		touch(MotionEvent.ACTION_DOWN, bubble.getX(), bubble.getY());
		touch(MotionEvent.ACTION_MOVE, other.getX(), other.getY());
		touch(MotionEvent.ACTION_UP, other.getX(), other.getY());
	}

	private void idle(int seconds) {
		// Advancing the paused main looper by this many seconds runs every task that falls due,
		// which includes Game's countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void assertFinalMessage(String message, MediaPlayer sound) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is expected to be a TextView that holds the whole message.
		assertEquals(message, ((TextView) shadowOf(dialog).getView()).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
		assertFalse(game.isRefreshing());
	}

	private MediaPlayer sound(String name) {
		// Reads Game's private player field by its exact name, for example "looseSound".
		return ReflectionHelpers.getField(game, name);
	}

	@Test
	public void noLevelGivenPlaysAdvancedOnOneOfTheBackgrounds() {
		game = Robolectric.buildActivity(Game.class, new Intent()).setup().get();
		// the first tick comes a little after the start, and onTick counts one second less
		assertEquals(45 - 2, game.getTimeleft(), 1);
		int background = shadowOf(view(game).getBackground()).getCreatedFromResId();
		// The check assumes the 19 background drawables have consecutive resource ids starting at
		// back1.
		assertTrue(background >= R.drawable.back1 && background < R.drawable.back1 + 19);

		List<String> texts = draw(game);
		assertTrue(texts.contains("Time Left:") && texts.contains("Faults:") && texts.contains(Integer.toString(game.getTimeleft())));
		PuzzleView view = view(game);
		float r = game.getCircleRadius();
		// The radius is a twelfth of the view width, truncated: a 480-pixel-wide view gives 40.
		assertEquals(view.getWidth() / 12, (int) r);
		assertEquals(11, game.set.size());
		List<Bubble> linked = followLinks();
		assertEquals(11, linked.size());
		// The last bubble's link leads back to the first, so the eleven links form one closed
		// ring.
		assertEquals(linked.get(0), linked.get(10).getNeighbour());
		for (Bubble bubble : linked) {
			assertTrue(bubble.getX() >= view.getWidth() / 10 && bubble.getX() < view.getWidth() * 9 / 10);
			assertTrue(bubble.getY() >= view.getHeight() / 10 && bubble.getY() < view.getHeight() * 9 / 10);
			for (Bubble other : linked) {
				// Every pair of bubbles keeps a gap of at least 5 pixels between their circles.
				assertTrue(other == bubble
						|| Math.hypot(bubble.getX() - other.getX(), bubble.getY() - other.getY()) >= 2 * r + 5);
			}
		}
	}

	@Test
	public void countdownTicksEachSecondAndLoopsTheLowTimeSoundAtTen() {
		startRound(2);
		int timeLeft = game.getTimeleft();
		// Clearing the flag first means the later check can only pass if the one-second tick
		// invalidated the view.
		shadowOf(view(game)).clearWasInvalidated();
		idle(1);
		assertEquals(timeLeft - 1, game.getTimeleft());
		assertTrue(shadowOf(view(game)).wasInvalidated());

		// After this wait the count is timeLeft - 1 - (timeLeft - 11) = 10.
		idle(timeLeft - 1 - 10);
		assertTrue(draw(game).contains("10"));
		MediaPlayer lowTime = sound("lowTimeSound");
		assertTrue(lowTime.isLooping());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(lowTime).getState());
	}

	@Test
	public void touchOnABubbleDragsItAndTouchOnEmptySpacePicksNothing() {
		startRound(2);
		Bubble held = ring.get(0);
		float centreX = view(game).getWidth() / 2;
		float centreY = view(game).getHeight() / 2;
		// Touching 5 pixels off the centre still picks the bubble, and the move keeps that offset,
		// so the bubble's centre lands exactly on the view's centre.
		touch(MotionEvent.ACTION_DOWN, held.getX() + 5, held.getY() + 5);
		assertTrue(game.isMoving(held));
		touch(MotionEvent.ACTION_MOVE, centreX + 5, centreY + 5);
		assertEquals(centreX, held.getX(), 0.01);
		assertEquals(centreY, held.getY(), 0.01);
		touch(MotionEvent.ACTION_UP, centreX + 5, centreY + 5);
		assertFalse(game.isMoving(held));

		// The corner at (1, 1) lies well outside the ring, so the touch hits no bubble.
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		for (Bubble bubble : ring) {
			assertFalse(game.isMoving(bubble));
		}
	}

	@Test
	public void bubbleDraggedOntoAnotherCountsAFaultAndSpiralsClearOnLift() {
		startRound(2);
		Bubble held = ring.get(0);
		Bubble hit = ring.get(1);
		touch(MotionEvent.ACTION_DOWN, held.getX(), held.getY());
		// Moving onto hit's centre counts the fault during the move itself and pauses refreshing
		// before the finger is lifted.
		touch(MotionEvent.ACTION_MOVE, hit.getX(), hit.getY());
		assertEquals(1, game.getNumFaults());
		assertFalse(game.isRefreshing());
		assertTrue(game.isBubbleIntersectedWithCurrBubble(hit));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound("intersectionSound")).getState());

		// Lifting resumes refreshing and places held at least 2r + 2 from every other bubble.
		touch(MotionEvent.ACTION_UP, hit.getX(), hit.getY());
		assertTrue(game.isRefreshing());
		assertFalse(game.isMoving(held));
		for (Bubble other : ring) {
			if (other != held) {
				double gap = Math.hypot(held.getX() - other.getX(), held.getY() - other.getY());
				assertTrue(gap >= 2 * game.getCircleRadius() + 2);
			}
		}
	}

	@Test
	public void crossedRingPlaysOnAndUntangledRingWins() {
		startRound(2);
		// The star ring from step 2 has crossing links, so this draw shows no dialog.
		draw(game);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(game.isRefreshing());

		// convex but for one bubble pulled halfway to the centre: no links cross
		placeRing(1);
		// Each coordinate becomes the midpoint between the bubble and the view's centre.
		ring.get(0).setX((ring.get(0).getX() + view(game).getWidth() / 2) / 2);
		ring.get(0).setY((ring.get(0).getY() + view(game).getHeight() / 2) / 2);
		draw(game);
		assertFinalMessage("You win! The ring is untangled.", sound("winSound"));
	}

	@Test
	public void timeRunningOutUnsolvedLoses() {
		startRound(2);
		// This test expects 30 seconds to use up the whole novice countdown, and the draw that
		// follows reports the loss.
		idle(30);
		draw(game);
		assertFinalMessage("Time is up!" + System.lineSeparator() + "The ring is still tangled.",
				sound("looseSound"));
	}

	@Test
	public void fourthFaultEndsTheRound() {
		startRound(2);
		// Each drag is followed by a draw, because the draw is where the view checks whether the
		// round is over.
		for (int fault = 1; fault <= 3; fault++) {
			dragOnto(ring.get(0), ring.get(1));
			draw(game);
		}
		assertEquals(3, game.getNumFaults());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		dragOnto(ring.get(0), ring.get(1));
		draw(game);
		assertFinalMessage("Four faults!" + System.lineSeparator() + "Bubbles must not touch.",
				sound("looseSound"));
	}

	private void assertPlayersReleased() {
		// END is the state a player reaches once it has been released.
		for (String name : new String[] {"winSound", "intersectionSound", "looseSound", "lowTimeSound", "clickSound"}) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound(name)).getState());
		}
	}

	private void pressOnWinDialog(int button, String label) {
		// Step 1 gives a convex ring, so the first draw after startRound wins and shows the
		// dialog.
		startRound(1);
		draw(game);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(label, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		// Idling runs whatever the button click posted to the main looper before finishing is
		// checked.
		idle(1);
		assertTrue(game.isFinishing());
		assertPlayersReleased();
	}

	@Test
	public void finalDialogPlaysAgainOrGoesToTheMainMenuAndBackKeyAlsoReleasesPlayers() {
		pressOnWinDialog(AlertDialog.BUTTON_NEUTRAL, "Play again");
		// Play again starts a new Game with the same difficulty.
		Intent again = shadowOf(game).getNextStartedActivity();
		assertEquals(Game.class.getName(), again.getComponent().getClassName());
		assertEquals(Game.DIFFICULTY_NOVICE, again.getIntExtra(Game.KEY_DIFFICULTY, -1));

		pressOnWinDialog(AlertDialog.BUTTON_POSITIVE, "Main menu");
		assertNull(shadowOf(game).getNextStartedActivity());

		startRound(2);
		game.onBackPressed();
		assertTrue(game.isFinishing());
		// The controller is taken through pause, stop and destroy so the players can be released
		// after the back key.
		controller.pause().stop().destroy();
		assertPlayersReleased();
	}
}
