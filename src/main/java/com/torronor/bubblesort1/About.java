/*
 * Shows the about screen and lets the player start a game from it. Its one button opens a
 * difficulty list, and picking a row closes this screen and opens Game with that row's index as
 * the difficulty. Each click plays a fresh click player, which Game.createReleaseListener frees
 * once it has played.
 */
package com.torronor.bubblesort1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

public class About extends Activity implements View.OnClickListener {
	
	private MediaPlayer clickSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		View new_button_in_howto = findViewById(R.id.new_button_in_howto);
		new_button_in_howto.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		
		clickSound = MediaPlayer.create(About.this, R.raw.click2);
		Game.createReleaseListener(clickSound);
		clickSound.seekTo(0);
		clickSound.start();
		
		if (v.getId() == R.id.new_button_in_howto) {
			openNewGameDialog();
		} 

	}
	
	private void openNewGameDialog() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.new_game_title)
			.setItems(R.array.difficulty, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					clickSound = MediaPlayer.create(About.this, R.raw.click2);
					Game.createReleaseListener(clickSound);
					clickSound.seekTo(0);
					clickSound.start();
					
					startGame(which);
				}
			})
			.show();
	}	
	
	/**
	 * Finishing before starting Game takes this screen off the back stack, so leaving the game
	 * does not return here.
	 */
	public void startGame(int i) {
		finish();
		Intent intent = new Intent(About.this, Game.class);
		intent.putExtra(Game.KEY_DIFFICULTY, i);
		startActivity(intent);
	}


}
