/*
 * Runs one round of a puzzle in which bubbles are placed at random, linked into a closed ring and
 * dragged by touch through the view, with a countdown and sound effects. The view first passes the
 * screen size to screenParamsLoad, which must run before initBubbleSet because placement uses the
 * radius and screen size. A touch picks the dragged bubble in isValidTouch, later moves go through
 * updateCurrBubbleCoord, and overlaps are found by isBubbleIntersection and pushed apart by
 * correctAfterIntersection. isCorrectPolygon tests whether any ring edge crosses another, and
 * finalMessage ends the round and releases every player.
 */
package com.torronor.bubblesort1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Game extends Activity {
	

	/**
	 * Upper bound for nextInt, so the background index falls in 0..19.
	 */
	private static final int BACKGROUNDS_NUMBER = 20;
	/**
	 * Extra gap in pixels on top of two radii, kept between bubble centres when they are first
	 * placed.
	 */
	private static final float MIN_DISTANCE_BETWEEN_BUBBLES_START = 5.0f; 

	public static final String KEY_DIFFICULTY = "com.torronor.bubblesort1.difficulty";
	/**
	 * Read from the intent, defaulting to advanced, and passed on again when the player chooses
	 * play again.
	 */
	private int currentDifficulty;
	
	public static final int DIFFICULTY_NOVICE = 0;
	public static final int DIFFICULTY_ADVANCED = 1;
	public static final int DIFFICULTY_PROFESSIONAL = 2;
	public static final int DIFFICULTY_GURU = 3;
	
	private PuzzleView puzzleView;
	private int backgroundNum;
	private MediaPlayer winSound;
	private MediaPlayer intersectionSound;
	private MediaPlayer looseSound;
	private MediaPlayer lowTimeSound;
	private MediaPlayer clickSound;
	/**
	 * Set by releaseAllPlayers so onDestroy does not release the players a second time.
	 */
	private boolean playersReleased = false;
	private MyCount counter;
	
	private long secondsForOneRound;
	/**
	 * Set from the difficulty; an unknown difficulty leaves it and the round time at 0, giving no
	 * bubbles and a zero-length timer.
	 */
	public int bubbleNumber;
	private float circleRadius;
	private float circleBorder;
	private int screenHeight;
	private int screenWidth;
	private int barHeight;
	private boolean toRefresh = true;
    /**
     * Whole seconds left minus one, written on each timer tick.
     */
    private int timeLeft;
    private int numbFaults = 0;
	
	/**
	 * Bubble being dragged, or null when no touch holds one.
	 */
	private Bubble currBubble;
	private Bubble bubbleIntersectedWithCurrBubble = null;
	/**
	 * Offset from the touch point to the bubble centre, kept so the bubble does not jump under the
	 * finger.
	 */
	private float diffX;
	private float diffY;
	
	/**
	 * Direction of the next spiral step ('r', 'd', 'l' or 'u'); being a field, a later correction
	 * starts in the direction the previous one ended with.
	 */
	char flagCorrect = 'r';
	
	
	Random generator = new Random();
	int randX;
	int randY;
	Set<Bubble> set;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        currentDifficulty = getIntent().getIntExtra(KEY_DIFFICULTY, DIFFICULTY_ADVANCED);
        initRoundTimeAndFaultsNumber(currentDifficulty);
        backgroundNum = generator.nextInt(BACKGROUNDS_NUMBER);
        
        winSound = MediaPlayer.create(Game.this, R.raw.applause_2);
        intersectionSound = MediaPlayer.create(Game.this, R.raw.explosion_2);
        looseSound = MediaPlayer.create(Game.this, R.raw.toilet);
        lowTimeSound = MediaPlayer.create(Game.this, R.raw.false_teeth);
        clickSound = MediaPlayer.create(Game.this, R.raw.click2);
        
		// Each call returns without effect on a null player, and the nested finally blocks make
		// sure the timer is created and started in every case.
		try {
			createStopListener(winSound);
		} catch (NullPointerException e) {
		} finally {
			try {
				createStopListener(looseSound);
			} catch (NullPointerException e) {
			} finally {
			    try {
			    	createStopListener(clickSound);
			    } catch (NullPointerException e) {
			    } finally {
					// For novice, 30 seconds gives 30000 ms with a tick every 1000 ms.
					counter = new MyCount(secondsForOneRound*1000, 1000);
				    counter.start();
			    }
			}
		} 


        
	    puzzleView = new PuzzleView(this);
	    
	    setContentView(puzzleView);
	    
	    puzzleView.requestFocus(); 
	    
	    
	    // background drawables are consecutive resource ids starting at 2130837504
	    if (backgroundNum >= 0 && backgroundNum <=18) {
        // Indexes 0..18 are used directly; an index of 19 is replaced by 12.
        puzzleView.setBackgroundResource(R.drawable.back1 + backgroundNum);
	    } else {
	    backgroundNum = 12;	
	    puzzleView.setBackgroundResource(R.drawable.back1 + backgroundNum);
	    }
	    
    }
	
 	/**
 	 * Stops the player once its sound has finished, for each non-null player given.
 	 */
 	private void createStopListener(MediaPlayer player) {
		if (player!=null) {
		    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
			}		});
		}
	}	
	
 	/**
 	 * A player given this listener is released after playing through once, so that a click still
 	 * sounding as its screen closes is heard to the end.
 	 */
 	static void createReleaseListener(MediaPlayer player) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}		});
	}
	
	/**
	 * Novice gives 7 bubbles in 30 s, advanced 11 in 45 s, professional 14 in 55 s and guru 17 in
	 * 65 s.
	 */
	private void initRoundTimeAndFaultsNumber(int difficulty) {
		switch (difficulty) {
		case DIFFICULTY_NOVICE:
			bubbleNumber = 7;
			secondsForOneRound = 30;
			break;
		case DIFFICULTY_ADVANCED:
			 bubbleNumber = 11;
			 secondsForOneRound = 45;
			break;
		case DIFFICULTY_PROFESSIONAL:
			 bubbleNumber = 14;
			 secondsForOneRound = 55;
			break;
		case DIFFICULTY_GURU:
			 bubbleNumber = 17;
			 secondsForOneRound = 65;
			break;
		default:
			break;
		}

	}
	
	/**
	 * Places bubbleNumber bubbles by trial and rejection, discarding any candidate too close to
	 * one already placed.
	 */
	void initBubbleSet() {
		
		boolean firstBubble = true;
		Bubble big;
		Bubble little = null;
		Bubble firstlittle = null;
		
		set = new HashSet<Bubble>();
		Bubble bubble;
		currBubble = null;
	
		// each new bubble links to the previous one; the last closes the ring with the first
		while (set.size() < bubbleNumber) {
			// Keeps centres in the middle 80% of the screen: for a width of 480, nextInt(384)+48
			// gives x in 48..431.
			randX = generator.nextInt(4*screenWidth/5)+screenWidth/10;
			randY = generator.nextInt(4*screenHeight/5)+screenHeight/10;
			bubble = new Bubble(randX, randY);
			if (!isLegalLocation(bubble)) {
				continue;
			} 
			if (firstBubble) {
				set.add(bubble);
				little = bubble;
				firstlittle = bubble;
				firstBubble = false;
			} else {
				set.add(bubble);
				big = bubble;
				big.setNeighbour(little);
				little = big;
				// When the set is full, the first bubble is linked to the last, so every bubble
				// then has a neighbour.
				if (set.size() == bubbleNumber) {
					firstlittle.setNeighbour(big);
				}
			}
		}
	}
	
	/**
	 * With a width of 480 the radius is 40, so centres must be at least 85 pixels apart.
	 */
	private boolean isLegalLocation(Bubble bubble) {
		boolean legalLocation = true;
		for (Bubble i : set) {
			if (distance(bubble.getX(), bubble.getY(), i.getX(), i.getY()) < (2*circleRadius +MIN_DISTANCE_BETWEEN_BUBBLES_START)) {
				legalLocation = false;
				return legalLocation;
			}
		}
		return legalLocation;
	}
	
    private float distance(float x1, float y1, float x2, float y2) {
    	float distance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    	return distance;
    }
    
	/**
	 * Returns on the first bubble within two radii plus extraDist of the dragged one and records
	 * it for isBubbleIntersectedWithCurrBubble; it is always false while nothing is dragged.
	 */
	public boolean isBubbleIntersection(int extraDist) {
		boolean intersection = false;
		for (Bubble i : set) {
			if (currBubble != null && i != currBubble && distance(i.getX(), i.getY(), currBubble.getX(), currBubble.getY()) < (2*circleRadius + extraDist)) {
				intersection = true;
				bubbleIntersectedWithCurrBubble = i;
				return intersection;
			}
		}
		return intersection;
	}	
	
	 // moves the current bubble along a growing spiral until it no longer overlaps another bubble
	 void correctAfterIntersection() {
		 // Arm length of the spiral; the right and left arms each lengthen it, so starting at 'r'
		 // the steps run 2 right, 2 down, 3 left, 3 up, 4 right and so on, one pixel each.
		 int counter = 1;
		 int counterHelp = 0;
		 boolean counterBool = true;
		 
		 do { 
		  switch (flagCorrect) {
		  case 'r':
			  if (counterBool) {
			  counter++;
			  counterBool = false;
			  }
			  
			  counterHelp++;
		      currBubble.setX(currBubble.getX() + 1);
		      if (counter == counterHelp ) {
		    	  flagCorrect = 'd';
		    	  counterHelp = 0;
		    	  counterBool = true;
		      }
		      
		      break;
		  case 'd':
			  counterHelp++;
		      currBubble.setY(currBubble.getY() + 1);
		      if (counter == counterHelp ) {
		    	  flagCorrect = 'l';
		    	  counterHelp = 0;
		      }

			  
		      break;	
		  case 'l':
			  if (counterBool) {
				  counter++;
				  counterBool = false;
			  }			  
			  
		      counterHelp++;
		      currBubble.setX(currBubble.getX() - 1);
		      if (counter == counterHelp ) {
		    	  flagCorrect = 'u';
		    	  counterHelp = 0;
		    	  counterBool = true;
		      }

		      
		      break;		      
		  case 'u':
			  counterHelp++;
			  currBubble.setY(currBubble.getY() - 1);
		      if (counter == counterHelp ) {
		    	  flagCorrect = 'r';
		    	  counterHelp = 0;
		      }

			  
		      break;
		  }
		 } while (isBubbleIntersection(2));
		 
		 
	}
	 
	/**
	 * True when no edge crosses a non-adjacent edge, and also for an empty set.
	 */
	public boolean isCorrectPolygon() {
		boolean correct = true;
		
		for (Bubble bubble: set) {
			if (lineIntersectsPolygonInsideIt(bubble)){
				correct = false;
				return correct;
			}
		}
		return correct;
	}
	
	// checks whether the edge from bubble to its neighbour crosses any non-adjacent edge
	private boolean lineIntersectsPolygonInsideIt(Bubble bubble){
		boolean lineIntersection = false;
		
		// The edges that share an endpoint with this edge start at bubble, at its neighbour or at
		// the bubble pointing to it, so those three are skipped.
		Bubble firstNeighbour = bubble.getNeighbour();
		
		Bubble secondNeighbour = null;

		for (Bubble i : set) {
			if (i.getNeighbour() == bubble) {
				secondNeighbour = i;
				break;
			}
		}
		float x1 = bubble.getX();
		float x2 = bubble.getNeighbour().getX();
		float y1 = bubble.getY();
		float y2 = bubble.getNeighbour().getY();
		for (Bubble i : set) {
			if ((i==firstNeighbour)||(i==secondNeighbour)||(i==bubble)) {
				continue;
			}
			float x3 = i.getX();
			float x4 = i.getNeighbour().getX();
			float y3 = i.getY();
			float y4 = i.getNeighbour().getY();
			
			// Each edge is written as a*x + b*y + c = 0, and D is where the two lines meet: for
			// (0,0)-(2,2) against (0,2)-(2,0) the denominator is -8 and D is (1,1).
			float a1 = y2-y1;
			float b1 = x1-x2;
			float c1 = x2*y1-x1*y2;
			float a2 = y4-y3;
			float b2 = x3-x4;
			float c2 = x4*y3-x3*y4; 
			
			// For parallel lines the denominator is zero; the infinite or NaN results then fail
			// the range tests below.
			float xD = -(c1*b2-c2*b1)/(a1*b2-a2*b1);
			float yD = -(a1*c2-a2*c1)/(a1*b2-a2*b1);
			
			// Position of D along the other edge, 0 at (x4, y4) and 1 at (x3, y3), found on x and
			// on y separately; in the example both are 0.5.
			float r1 = (xD-x4)/(x3-x4);
			float r2 = (yD-y4)/(y3-y4);
			// D must lie on this edge too, or only the lines meet. Its position along this edge, 0 at
			// (x2, y2) and 1 at (x1, y1), is read on the axis the edge spans more, so an upright edge
			// works as well.
			float s = Math.abs(x1-x2) > Math.abs(y1-y2) ? (xD-x2)/(x1-x2) : (yD-y2)/(y1-y2);
			if (s<0 || s>1) {
				continue;
			}
			
			// The two ratios are compared after rounding to four decimals, so small float errors
			// still count as equal.
			if ((formatFloat(r1, 4)==formatFloat(r2, 4)) && r1>=0 && r1<=1) {
				lineIntersection = true;
				return lineIntersection;
			}
		}
		return lineIntersection;
	}
	
	/**
	 * Rounds to the given number of decimals: 0.123456 with 4 becomes 1234.56, then 1235, then
	 * 0.1235.
	 */
	float formatFloat(float f, int digits) {
		float p = (float) Math.pow(10,digits);
		return Math.round(f*p)/p;
	}

	public float getCircleRadius() {
		return circleRadius;
	}
	
	public float getCircleBorder() {
		return circleBorder;
	}

	/**
	 * The division is done on ints, so a width of 480 gives radius 40 and border 10, and a height
	 * of 800 gives a bar of 44.
	 */
	public void screenParamsLoad(int screenWidth, int screenHeight) {
			
		circleRadius = screenWidth/12;
		circleBorder = circleRadius/4;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		barHeight = screenHeight/18;
	}

	public boolean isMoving(Bubble bubble) {
		return (bubble == currBubble);
	}
	
	/**
	 * Hits a square of side two radii around each centre and takes the first match in set order;
	 * touching (90,110) on a centre at (100,100) stores the offset (10,-10).
	 */
	public boolean isValidTouch(float X, float Y) {
		boolean validTouch = false;
		for (Bubble i : set) {
			if (Math.abs(i.getX() - X) <= circleRadius && Math.abs(i.getY() - Y) <= circleRadius) {
				currBubble = i;
				diffX = i.getX() - X;
				diffY = i.getY() - Y;
				validTouch = true;
				return validTouch;
			}
		}
		return validTouch;
	}
	
	public void updateCurrBubbleCoord(float X, float Y) {
		if (currBubble != null) {
		currBubble.setX(X + diffX);
		currBubble.setY(Y + diffY);
		}
	}
	public void unsetCurrBubble() {
	    currBubble = null;	
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped here so its ticks no longer reach the view once the activity is
        // destroyed.
        counter.cancel();
        // Leaving by the back key skips the final dialog, whose buttons release the players.
        if (!playersReleased) {
            releaseAllPlayers();
        }
    }

    public int getBarHeight() {
    	return barHeight;
    }
    
    public float getHeight() {
    	return screenHeight;
    }
    
	public int getTimeleft() {
		return timeLeft;
	}
	
	public int getNumFaults() {
		return numbFaults;
	}
	
	public void incrementNumFaults() {
		numbFaults++;
	}
    
	public void unsetBubbleIntersectedWithCurrBubble() {
		bubbleIntersectedWithCurrBubble = null;
	}
	
	public void stopRefresh() {
		toRefresh = false;
	}
	
    public void startRefresh() {
    	toRefresh = true;
    }
    
    public boolean isRefreshing() {
    	return toRefresh;
    }
    
    public boolean isBubbleIntersectedWithCurrBubble(Bubble i) {
    	return (i == bubbleIntersectedWithCurrBubble);
    }
    
    /**
     * Both buttons play the click and then release the players before finishing, so
     * releaseAllPlayers finds the click still playing and only defers its release; play again then
     * starts a new round at the same difficulty.
     */
    public void finalMessage(String message) {
    	
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Game.this);
        
        alertDialog.setNeutralButton(R.string.play_again_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	clickSound.start();
            	puzzleView.setFocusable(false);
				puzzleView.setFocusableInTouchMode(false);
			    Intent intent = new Intent(getApplicationContext(), Game.class);
				intent.putExtra(Game.KEY_DIFFICULTY, currentDifficulty);
			    releaseAllPlayers();
				Game.this.finish();
				startActivity(intent);                 
            }
        });
        
        alertDialog.setPositiveButton(R.string.main_menu_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				clickSound.start();
				releaseAllPlayers();
				Game.this.finish();
			}
	    });
        TextView msg = new TextView(this);
             msg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)); 
             msg.setGravity(Gravity.CENTER);
             msg.setText(message);        	
		alertDialog.setView(msg);
		alertDialog.show();

    }
    
    /**
     * Also true before the first tick, while timeLeft still holds 0.
     */
    public boolean isTimeOut() {
    	return (getTimeleft() < 1);
    }
    
    /**
     * True from the fourth fault on.
     */
    public boolean isTooMuchFaults() {
    	return (getNumFaults() > 3);
    }

	public void playIntersectionSound() {
		// Rewinds first, so a repeated overlap restarts the sound from the beginning.
		intersectionSound.seekTo(0);
		intersectionSound.start();
	}

	public void playWinSound() {
		winSound.start();
	}
	
    /**
     * Exact match, so it holds only while timeLeft is 10.
     */
    public boolean is10secToEnd() {
		return (getTimeleft() == 10);
	}
    
	public void playLowTimeSound() {
		
		if (lowTimeSound!=null) {
			// Loops until stopLowTimeSound or releaseAllPlayers stops it.
			lowTimeSound.setLooping(true);
			lowTimeSound.start();
		}
	}

	public void playLooseSound() {
		looseSound.start();
	}

	public void stopLowTimeSound() {
		try {
			lowTimeSound.stop();
		} catch (NullPointerException e) {
	}
	}

	public void releaseAllPlayers() {
		playersReleased = true;
		looseSound.stop();
		lowTimeSound.stop();
		winSound.stop();
		intersectionSound.stop();
		// The click of a dialog button plays through and then releases its player.
		if (clickSound.isPlaying()) {
			createReleaseListener(clickSound);
		} else {
			clickSound.release();
		}
		looseSound.release();
		lowTimeSound.release();
		winSound.release();
		intersectionSound.release();	
		
	}	
	
	
	/**
	 * Writes timeLeft and redraws the view on each tick; onFinish does nothing, so the end of the
	 * round is read through isTimeOut.
	 */
	public class MyCount extends CountDownTimer{
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

	    @Override
	    public void onFinish() {

	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	    	// Integer division truncates: 44999 ms left gives 44 - 1 = 43.
	    	timeLeft = (int) (millisUntilFinished / 1000) - 1;
	        puzzleView.invalidate();
	    }
	}
	


}
