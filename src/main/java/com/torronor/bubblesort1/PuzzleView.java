/*
 * Custom game board view that draws bubbles, their connecting lines and a bottom status bar from
 * the Game activity's state, and turns touches into drags of the current bubble. Game state lives
 * in the hosting Game, which this view queries on every onDraw and drives from onTouchEvent. The
 * first draw loads screen parameters and the bubble set, so no bubble is drawn before the view has
 * its size. After each drag step, onDraw checks for a win, a timeout or too many faults and ends
 * the round.
 */
package com.torronor.bubblesort1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class PuzzleView extends View {

	private Game game;
	String newline = System.getProperty("line.separator");
	/**
	 * True until the first onDraw has sized the game and its paints; cleared there so this setup
	 * runs once.
	 */
	private boolean flagLoading = true;
	Paint innerLittleCircle;
	Paint ringActiveOuter;
	Paint ringActiveMiddle;
	Paint ringActiveInner;
	Paint commonOutCircle;
	Paint ringInactiveOuter;
	Paint ringInactiveMiddle;
	Paint ringInactiveInner;
	Paint countdownBar;
	Paint timeLeftBar;
	Paint separateLine;
	Paint markedNumbers;
	Paint lineColor;
	Paint barBackground;

	public PuzzleView(Context context) {
		super(context);
		// The hosting Context must be a Game, otherwise this cast throws ClassCastException.
		game = (Game) context;
		setFocusable(true);
		setFocusableInTouchMode(true);

		innerLittleCircle = new Paint();
		ringActiveOuter = new Paint();
		ringActiveMiddle = new Paint();
		ringActiveInner = new Paint();
		commonOutCircle = new Paint();
		ringInactiveOuter = new Paint();
		ringInactiveMiddle = new Paint();
		ringInactiveInner = new Paint();
		countdownBar = new Paint();
		timeLeftBar = new Paint();
		separateLine = new Paint();
		markedNumbers = new Paint();
		lineColor = new Paint();
		barBackground = new Paint();

		barBackground.setColor(getResources().getColor(R.color.bar_background));
		markedNumbers.setColor(getResources().getColor(R.color.marked_numbers));
		lineColor.setColor(getResources().getColor(R.color.line_color));
		countdownBar.setColor(getResources().getColor(R.color.bar_countdown));
		separateLine.setColor(getResources().getColor(R.color.separate_line));
		innerLittleCircle.setColor(getResources().getColor(R.color.inner_little_circle));
		ringActiveOuter.setColor(getResources().getColor(R.color.ring_active_outer));
		ringActiveMiddle.setColor(getResources().getColor(R.color.ring_active_middle));
		ringActiveInner.setColor(getResources().getColor(R.color.ring_active_inner));
		commonOutCircle.setColor(getResources().getColor(R.color.common_out_circle));
		ringInactiveOuter.setColor(getResources().getColor(R.color.ring_inactive_outer));
		ringInactiveMiddle.setColor(getResources().getColor(R.color.ring_inactive_middle));
		ringInactiveInner.setColor(getResources().getColor(R.color.ring_inactive_inner));
		timeLeftBar.setColor(getResources().getColor(R.color.bar_text));
		countdownBar.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		markedNumbers.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (flagLoading) {
			// getWidth and getHeight are only valid once the view is laid out, so sizing waits for
			// the first draw rather than the constructor.
			game.screenParamsLoad(getWidth(), getHeight());
			game.initBubbleSet();
			// Text fills 9/10 of the bar height, e.g. a bar 50 high gives text size 45.
			timeLeftBar.setTextSize(game.getBarHeight() * 9 / 10);
			countdownBar.setTextSize(game.getBarHeight() * 9 / 10);
			markedNumbers.setTextSize(game.getBarHeight() * 9 / 10);
			flagLoading = false;
		}
		drawBubbles(canvas);
		drawLines(canvas);
		drawBar(canvas);
		if (game.isRefreshing()) {
			if (game.isCorrectPolygon()) {
				game.stopRefresh();
				game.stopLowTimeSound();
				game.playWinSound();
				game.finalMessage(getResources().getString(R.string.final_message_win));
				return;
			}
			// These checks are separate ifs, not else-ifs, so every one is evaluated on each draw
			// while refreshing.
			// A branch that ends the round returns, so no later one plays a sound or shows a message.
			if (game.is10secToEnd()) {
				game.playLowTimeSound();
			}
			if (game.isTimeOut() && !game.isCorrectPolygon()) {
				game.stopRefresh();
				game.stopLowTimeSound();
				game.playLooseSound();
				game.finalMessage(getResources().getString(R.string.final_mes_timeout_part1) + newline
						+ getResources().getString(R.string.final_mes_timeout_part2));
				return;
			}
			if (game.isTooMuchFaults()) {
				game.stopRefresh();
				game.stopLowTimeSound();
				game.playLooseSound();
				game.finalMessage(getResources().getString(R.string.final_mes_4faults_part1) + newline
						+ getResources().getString(R.string.final_mes_4faults_part2));
			}
		}
	}

	private void drawBar(Canvas canvas) {
		canvas.drawRect(0, game.getHeight() - game.getBarHeight(), canvas.getWidth(), canvas.getHeight(), barBackground);
		canvas.drawLine(0, game.getHeight() - game.getBarHeight(), canvas.getWidth(), game.getHeight() - game.getBarHeight(), separateLine);
		// Baseline sits one eighth of the bar height above the bottom, so descenders stay inside
		// the bar.
		canvas.drawText("Time Left:", 10f, (float) (game.getHeight() - game.getBarHeight() / 8), timeLeftBar);
		canvas.drawText("Faults:", canvas.getWidth() / 2 + 10, game.getHeight() - game.getBarHeight() / 8, timeLeftBar);
		// canvas.getWidth() is int, so it is divided before multiplying: a width of 720 gives
		// 10*30 = 300. The number changes paint once 10 seconds or fewer remain.
		canvas.drawText(Integer.toString(game.getTimeleft()), canvas.getWidth() / 70 * 30, game.getHeight() - game.getBarHeight() / 8, game.getTimeleft() > 10 ? countdownBar : markedNumbers);
		// Width 720 gives 10*61 = 610. The faults count switches to markedNumbers once refreshing
		// has stopped.
		canvas.drawText(Integer.toString(game.getNumFaults()), canvas.getWidth() / 70 * 61, game.getHeight() - game.getBarHeight() / 8, game.isRefreshing() ? countdownBar : markedNumbers);
	}

	private void drawLines(Canvas canvas) {
		Bubble tmpNeighbour;
		for (Bubble i : game.set) {
			tmpNeighbour = i.getNeighbour();
			canvas.drawLine(i.getX(), i.getY(), tmpNeighbour.getX(), tmpNeighbour.getY(), lineColor);
			// The second line, one pixel lower, doubles the stroke so the link looks two pixels
			// thick.
			canvas.drawLine(i.getX(), i.getY() + 1, tmpNeighbour.getX(), tmpNeighbour.getY() + 1, lineColor);
		}
	}

	private void drawOutCircle(Canvas canvas, Bubble bC) {
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius(), commonOutCircle);
	}

	private void drawInactive3Rings(Canvas canvas, Bubble bC) {
		// Radius minus 2 leaves a 2 px rim of commonOutCircle showing. With radius 30 the rings
		// are 28, 20 and 10.
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius() - 2, ringInactiveOuter);
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius() * 2 / 3, ringInactiveMiddle);
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius() * 1 / 3, ringInactiveInner);

	}

	private void drawActive3Rings(Canvas canvas, Bubble bC) {
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius() - 2, ringActiveOuter);
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius() * 2 / 3, ringActiveMiddle);
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius() * 1 / 3, ringActiveInner);
	}

	private void drawInnerLittleCircle(Canvas canvas, Bubble bC) {
		// With radius 30 the dot is radius 3.
		canvas.drawCircle(bC.getX(), bC.getY(), game.getCircleRadius() / 10, innerLittleCircle);
	}

	private void drawBubbles(Canvas canvas) {
		for (Bubble i : game.set) {
			// Drawing order matters: each smaller circle paints over the larger one drawn before
			// it.
			drawOutCircle(canvas, i);
			// A bubble is highlighted while it is being dragged or while it is the one hit by the
			// dragged bubble.
			if (game.isMoving(i) || game.isBubbleIntersectedWithCurrBubble(i)) {
				drawActive3Rings(canvas, i);
			} else {
				drawInactive3Rings(canvas, i);
			}
			drawInnerLittleCircle(canvas, i);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting the finger after refreshing has stopped, for example after a fault, corrects the
		// overlap, clears both marked bubbles and resumes play. This block and the next are not
		// exclusive, so the same ACTION_UP can pass through both.
		if (event.getAction() == MotionEvent.ACTION_UP && !game.isRefreshing() && !game.isFinishing()) {
			game.startRefresh();
			game.correctAfterIntersection();
			game.unsetCurrBubble();
			game.unsetBubbleIntersectedWithCurrBubble();
			invalidate();
		}
		if (game.isRefreshing()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (game.isValidTouch(event.getX(), event.getY())) {
					invalidate();
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				game.unsetCurrBubble();
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				game.updateCurrBubbleCoord(event.getX(), event.getY());
				// A hit counts as a fault and stops refreshing, so later moves are ignored until
				// the finger is lifted.
				if (game.isBubbleIntersection(-5)) {
					game.incrementNumFaults();
					game.playIntersectionSound();
					game.stopRefresh();
				}
				invalidate();
			}
			// Returning true keeps the rest of the gesture coming to this view. Returning false on
			// ACTION_DOWN makes Android send no further events of that gesture here.
			return (true);
		}
		return (false);
	}
}
