/*
 * Hosts the game's fragments and ad banner, and links Google Play Games sign-in to the UI. On
 * first launch onCreate adds the game-over, pause, menu and icon-bar fragments, with game-over and
 * pause hidden, and onKeyDown routes keys to whichever of game-over, pause or game fragment is
 * visible, in that order. A leaderboard or achievements request waits in pendingAction until
 * onSignInSucceeded runs it; that method also saves GoogleConnectOnStart, which onStart passes to
 * GameOverFragment on later starts. The FullScreen preference is applied to the window on each
 * resume.
 */
package com.melterio.tetrocrate;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

public class MainActivity extends BaseGameActivity
{
	AdView adView;
    SharedPreferences prefs;
    AdRequest adRequest;

	/**
	 * Menu item id to run once sign-in completes; only R.id.leaderboards and R.id.achievements are
	 * acted on, and 0 means nothing is waiting.
	 */
	int pendingAction = 0;
	boolean signInPending = false;
	
    public void setPendingAction(int actionId) { pendingAction = actionId; }
    public void setGameOverEnabled(boolean game_over) { GameOverFragment.setEnabled(game_over); }
    public void setIconBarEnabled(boolean state) {
    	// The lookup returns null before the icon bar fragment has been added, so the call is
    	// skipped in that case.
    	IconBarFragment iconbar = (IconBarFragment)getSupportFragmentManager().findFragmentByTag("iconbar");
    	if (iconbar != null)
    		iconbar.setEnabled(state);
    }
    
    // Clears the pending action and the signed-in state
    @Override
    public void onSignInFailed() {
    	pendingAction = 0;
		signInPending = false;
		// The icon bar is disabled here as well as in signOut, so its state follows the sign-in
		// result.
		setIconBarEnabled(false);
    }
    
    // Runs the pending leaderboard or achievements action
    @Override
    public void onSignInSucceeded() {
    	// Saving this flag lets onStart request a connection on the next launch without user
    	// action.
    	prefs.edit().putBoolean("GoogleConnectOnStart", true).commit();

    	switch (pendingAction) {
    	case R.id.leaderboards : startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 0); break;
    	case R.id.achievements : startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 0); break;
    	}
    	signInPending = true;
    	setIconBarEnabled(true);
    	// Reset after the switch so a later sign-in does not reopen the same screen.
    	pendingAction = 0;
    }
    
    @Override
    public boolean isSignedIn() { return super.isSignedIn(); }
    @Override
    public void beginUserInitiatedSignIn() { super.beginUserInitiatedSignIn(); }
    @Override
    public GoogleApiClient getApiClient() { return super.getApiClient(); }
    @Override
    protected void signOut() {
    	super.signOut();
    	// Clearing the flag stops onStart from reconnecting automatically after an explicit
    	// sign-out.
    	prefs.edit().putBoolean("GoogleConnectOnStart", false).commit();
		signInPending = false;
		setIconBarEnabled(false);
    }
    
	@Override
	public void onBackPressed()
	{		
		// With an empty back stack, back sends the task to the background instead of finishing
		// the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
			moveTaskToBack(true);
		else
			super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Perform default initialization
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Window features must be requested before setContentView adds content, which is why this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Setup content view
		setContentView(R.layout.activity_main);
		
		// Setup ad view
		adView = (AdView) findViewById(R.id.adView);
		// The ad view is forced onto a software layer on API levels that support layer types.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		// Note that the following are for testing on devices
		.addTestDevice("F6EB471229E96BE7022B24CDBBDDCF8D")
		.addTestDevice("EA8BE63CAFE99F282379275F713BF43E")
		.addTestDevice("200DA19BBACA9840E592924CF32D2988")
        .build();
        adView.setBackgroundColor(Color.TRANSPARENT);
		adView.loadAd(adRequest);
		
		// Create fragments
        setGameOverEnabled(false);
    	// On recreation the fragment manager restores the fragments itself, so they are added only
    	// on a fresh start to avoid duplicates.
    	if (savedInstanceState == null) {
    		MenuFragment fb = new MenuFragment();
    		IconBarFragment ib = new IconBarFragment();
    		PauseFragment pb = new PauseFragment();
    		GameOverFragment gb = new GameOverFragment();
    		
    		// Game-over, pause and menu share the main container; only the menu starts visible,
    		// and later code finds each one by its tag.
    		getSupportFragmentManager().beginTransaction()
    		.add(R.id.main_fragment, gb, "gameover").hide(gb)
    		.add(R.id.main_fragment, pb, "pause").hide(pb)
    		.add(R.id.main_fragment, fb, "menu")
    		.add(R.id.iconbar_fragment, ib, "iconbar")
    		.commit();
    	}
    }
	
	@Override
	public void onDestroy()
	{
		// The ad view is released before the base teardown.
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		// Get all fragments
		FragmentManager fm = getSupportFragmentManager();
		GameFragment fg = (GameFragment)fm.findFragmentByTag("game");
		PauseFragment fp = (PauseFragment)fm.findFragmentByTag("pause");
		GameOverFragment fo = (GameOverFragment)fm.findFragmentByTag("gameover");
		
		// Game over and pause fragments take precedence over the game fragment
		if (fo != null && fo.isVisible()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				fo.close();
				return true;
			}
		} else if (fp != null && fp.isVisible()) {
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
				fp.close();
				return true;
			}
		} else if (fg != null && fg.isVisible()) {
			// Keys the game fragment does not handle go to the default handling.
			if (fg.handleKey(keyCode)) return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause()
	{
		adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// Setup full or limited screen
		if (prefs.getBoolean("FullScreen", false)) {
			// Each branch both adds one flag and clears its opposite, so switching the preference
			// takes effect on the next resume without stale flags.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onResume();
		
		// The null check guards resume calls made before the ad view was looked up.
		if (adView != null)
			adView.resume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
    protected void onStart() {
        // Connect to Google Play Game Services
		GameOverFragment.setConnectOnStart(prefs.getBoolean("GoogleConnectOnStart", false));
        super.onStart();
    }
}
