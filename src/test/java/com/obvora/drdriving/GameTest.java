package com.obvora.drdriving;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the game through its start, DrDrivingLauncher. Robolectric keeps one class loader for all
 * tests, so the statics a new process would start with are set back first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class GameTest {
	DrDrivingLauncher launcher;

	@Before
	public void freshProcess() {
		// Statics outlive a test in the shared class loader, so each test gets the values a new
		// process has.
		DrDrivingActivity.saveData = new SaveData();
		DrDrivingActivity.gameServicesReady = false;
		DrDrivingActivity.signInInProgress = false;
		DrDrivingActivity.playerName = "Player";
		DrDrivingActivity.playerId = "id";
		DrDrivingActivity.wonRandomRoll = false;
		DrDrivingActivity.autoMatching = false;
		DrDrivingActivity.interstitialShows = 0;
		GoogleSignIn.reset();
		AchievementsClient.reset();
		LeaderboardsClient.reset();
		SnapshotsClient.reset();
		InvitationsClient.reset();
		RealTimeMultiplayerClient.reset();
		InterstitialAd.reset();
		AppEventsLogger.reset();
		BillingClient.reset();
	}

	@After
	public void stop() {
		// launcher is null when a test failed before start.
		if (launcher != null) launcher.controller.pause().stop().destroy();
	}

	/** Starts the game and loads it to the main menu. */
	DrDrivingLauncher start() {
		launcher = new DrDrivingLauncher();
		launcher.launch();
		// 100 frames load the game to the main menu.
		launcher.frames(100);
		return launcher;
	}

	/** Gives the activity time to save, stops the game, and starts it again from what it saved. */
	SaveData restart() {
		launcher.frames(40);
		stop();
		// A fresh SaveData makes the restart read back only what was stored.
		DrDrivingActivity.saveData = new SaveData();
		start();
		return DrDrivingActivity.saveData;
	}

	GameScreen game() {
		return launcher.activity.game;
	}

	void run(String... commands) {
		for (String command : commands) launcher.run(command);
	}
}
