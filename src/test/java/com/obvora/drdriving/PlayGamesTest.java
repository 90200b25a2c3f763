/*
 * Drives the game through sign-in, Play Games scores and achievements, the cloud save merge and
 * the store links. The stub clients' static records are the evidence of what reached the services:
 * submitted scores, unlocked achievements and the snapshot store. Each step is a tap or a run of
 * frames passed to run(), and the launcher's last started or for-result intent shows which screen
 * a tap opened. signIn() and clearAHighwayMission() are shared steps that begin on the menu, and
 * the second one ends on a cleared mission.
 */
package com.obvora.drdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlayGamesTest extends GameTest {

	/** Sign in from the menu, answered as the player Kim. */
	void signIn() {
		// Thirty frames let the menu settle before the tap. The assert checks that this tap
		// launched the sign-in intent, and the scripted result then answers it as a successful
		// sign-in.
		run("frames 30", "tap 330 437", "frames 15");
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", launcher.lastForResult.intent.getAction());
		run("result ok name=Kim", "frames 15");
	}

	/** Puts the car at the open goal of a highway mission, which clears it. */
	void clearAHighwayMission() {
		run("tap 690 55");
		// Taps the mode selector until gameMode is 1. The cap of nine taps stops a missing mode
		// from looping forever; the clear assert then fails instead.
		for (int i = 0; i < 9 && game().drive.gameMode != 1; i++) run("tap 230 205");
		run("tap 690 430", "frames 200");
		DrivingGame drive = game().drive;
		// Setting the count one past the goal and preparing the next segment opens the goal zone.
		// Spawning the car at its centre, heading 180, then clears the mission within two frames.
		drive.segmentCount = drive.segmentGoal + 1;
		drive.prepareNextSegment();
		drive.playerCar.spawn(drive.carIndex, drive.goalZone.bounds.center.x, drive.goalZone.bounds.center.y, 180);
		run("frames 2");
		assertTrue(game().cleared);
	}

	@Test
	public void signingInLoadsThePlayerAndSigningOutOrCancellingLeavesItOut() {
		start();
		// Cancelling the sign-in shows the failure toast and leaves the services off.
		run("frames 30", "tap 330 437", "frames 15", "result cancel");
		assertEquals("Sign in failed.12501", ShadowToast.getTextOfLatestToast());
		assertFalse(DrDrivingActivity.gameServicesReady);
		signIn();
		assertTrue(DrDrivingActivity.gameServicesReady);
		assertEquals("Kim", DrDrivingActivity.playerName);
		assertTrue(game().statsText.startsWith("Kim"));
		assertEquals("Sign out", game().menuButtons[7].label);
		// The same button now signs out, and its label returns to Sign in.
		run("tap 330 437", "frames 30");
		assertFalse(DrDrivingActivity.gameServicesReady);
		assertEquals("Sign in", game().menuButtons[7].label);
		// a new start signs in silently with the account given before
		stop();
		start();
		run("frames 30");
		// After a sign-out, a new start stays signed out. Only after signing in again does the
		// next start sign in by itself.
		assertFalse(DrDrivingActivity.gameServicesReady);
		signIn();
		stop();
		start();
		run("frames 30");
		assertTrue(DrDrivingActivity.gameServicesReady);
	}

	@Test
	public void scoresAndAchievementsReachPlayGamesWhenSignedIn() {
		start();
		SaveData save = DrDrivingActivity.saveData;
		// signed out, the buttons ask to sign in, and a clear reaches no leaderboard
		run("frames 30", "tap 70 437", "frames 15");
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", launcher.lastForResult.intent.getAction());
		run("result cancel");
		// 9999 keeps the distance just under 10 km, so the clears below do not earn the 10 km
		// achievement.
		save.travelDistance = 9999;
		clearAHighwayMission();
		assertTrue(LeaderboardsClient.submittedScores.isEmpty());
		// The achievement is recorded in the save even though nothing was sent to Play Games.
		assertTrue(save.achievements[0]);
		assertTrue(AchievementsClient.unlocked.isEmpty());

		run("tap 600 430", "frames 15");
		signIn();
		run("tap 70 437", "frames 15");
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", launcher.lastForResult.intent.getAction());
		run("tap 200 437", "frames 15");
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", launcher.lastForResult.intent.getAction());
		// the mission count reaches 10: that achievement pays 200 once and reaches Play Games
		save.missionsClearCount = 9;
		int coins = save.coins;
		clearAHighwayMission();
		// the highway board takes scores up to 10000
		assertEquals(Math.min(10000, game().missionState.score), (long) LeaderboardsClient.submittedScores.get(0).getValue());
		assertEquals("lb_highway", LeaderboardsClient.submittedScores.get(0).getKey());
		assertTrue(AchievementsClient.unlocked.contains("ach_mission_10"));
		assertFalse(AchievementsClient.unlocked.contains("ach_travel_10km"));
		assertTrue(game().unlockedNow.contains("Mission Clear 10+"));
		// With C coins before the clear, the save ends at C, plus the mission's coinsEarned, plus
		// the achievement's 200.
		assertEquals(coins + game().coinsEarned + 200, save.coins);
		coins = save.coins;
		run("tap 600 430", "frames 15");
		// A further clear unlocks nothing new: the achievement is sent once and its 200 is not
		// paid again.
		clearAHighwayMission();
		assertTrue(game().unlockedNow.isEmpty());
		assertEquals(1, countOf("ach_mission_10"));
		assertEquals(coins + game().coinsEarned, save.coins);
	}

	String lastStarted() {
		return launcher.lastStarted.getDataString();
	}

	/**
	 * Counts how often an id was sent, so a repeated unlock would show as 2.
	 */
	int countOf(String achievement) {
		int count = 0;
		for (String unlocked : AchievementsClient.unlocked) if (unlocked.equals(achievement)) count++;
		return count;
	}

	@Test
	public void theCloudSaveIsMergedAfterSigningIn() {
		// Builds the cloud copy from an empty save, raises some values and stores its text under
		// the snapshot name the game reads.
		SaveData cloud = new SaveData(new byte[0]);
		cloud.records[0] = 900;
		cloud.driverExp = 5000;
		cloud.driverLevel = 5;
		cloud.boughtGold = 200;
		cloud.gold += 200;
		SnapshotsClient.store.put("savedgame", cloud.toString().getBytes());
		start();
		// Local-only changes made before signing in, so the merge can be seen to keep them beside
		// the cloud values.
		DrDrivingActivity.saveData.records[2] = 700;
		DrDrivingActivity.saveData.musicDisabled = true;
		signIn();
		SaveData save = DrDrivingActivity.saveData;
		// The merge keeps the cloud's record in slot 0 and the local one in slot 2. It takes the
		// cloud's experience and keeps the local music setting.
		assertEquals(900, save.records[0]);
		assertEquals(700, save.records[2]);
		assertEquals(5000, save.driverExp);
		assertTrue(save.musicDisabled);
		assertTrue(game().statsText.contains("Lv 5"));
		assertTrue(game().statsText, game().statsText.contains("Gold 200"));
		assertNull(launcher.activity.rootLayout.getChildAt(1));
		// a forced save writes the merged save back
		launcher.activity.saveProgress(true);
		// After two frames the snapshot store holds exactly the merged save's JSON text.
		run("frames 2");
		assertEquals(save.json, new String(SnapshotsClient.store.get("savedgame")));
	}

	@Test
	public void storePagesOpenAndALinkedAppPaysItsBonusOnce() {
		// Installing the linked package before start makes that start pay its 100-gold bonus.
		PackageInfo linked = new PackageInfo();
		linked.packageName = "com.snakegame.slitherdash";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(linked);
		start();
		int id = DrDrivingActivity.sessionId;
		assertEquals(100, DrDrivingActivity.saveData.gold - id);
		run("frames 30", "tap 460 437", "frames 15");
		assertEquals("http://play.google.com/store/apps/dev?id=Example+Studio", lastStarted());
		run("tap 590 437", "frames 15");
		assertEquals("market://details?id=com.snakegame.slitherdash&referrer=com.drive.parking.free", lastStarted());
		run("tap 720 437", "frames 15");
		assertEquals("market://details?id=com.bowmancher.stickmanfight", lastStarted());
		// Back, then another button, opens the same store page as the last menu tap.
		run("back", "tap 400 360", "frames 15");
		assertEquals("market://details?id=com.bowmancher.stickmanfight", lastStarted());

		run("tap 510 280", "tap 690 352", "tap 400 55");
		// After a restart the gold is still the start value plus 100, so the bonus was paid only
		// once.
		assertEquals(100, restart().gold - id);
	}
}
