package com.obvora.drdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest extends GameTest {

	/** Menu, Play, the highway chosen with the arrows, Start, and the countdown. */
	void startHighway() {
		run("tap 690 55");
		// At most 9 taps, so a wrong button fails the assert instead of looping.
		for (int i = 0; i < 9 && game().drive.gameMode != 1; i++) run("tap 230 205");
		assertEquals(1, game().drive.gameMode);
		run("tap 690 430", "frames 190");
		assertEquals(3, game().gameState);
	}

	@Test
	public void aMissionIsClearedOnTheRoadAndAnotherFailedByACrash() {
		start();
		SaveData save = DrDrivingActivity.saveData;
		int id = DrDrivingActivity.sessionId;
		// exp is set so this clear brings driverLevel to 1.
		save.driverExp = 950;
		startHighway();
		// about 38 km/h in the right lane keeps behind the traffic and reaches the goal in time
		for (int i = 0; i < 300 && game().gameState == 3; i++) {
			// The pedal is held 10 of every 29 frames. The 300 rounds cap a run that never ends.
			run("down 55 400", "frames 10", "up", "frames 19");
		}
		DrivingGame drive = game().drive;
		assertEquals(5, game().gameState);
		assertTrue(game().cleared);
		// The score is the time left times 80.
		int score = (int) (drive.timeLimit * 80);
		assertTrue(score > 0);
		assertEquals(score, save.records[1]);
		assertEquals(1, save.missionClears[1]);
		assertEquals(1, save.missionsClearCount);
		// coins: a tenth of the metres driven and a twentieth of the score
		assertTrue(save.travelDistance > 1300);
		// For example, 1400 m and a score of 4000 give 140 + 200.
		assertEquals(save.travelDistance / 10 + score / 20, save.coins - id);
		assertEquals(1, save.driverLevel);

		// Menu, then the same road with the wheel turned right, into the wall
		int coins = save.coins;
		// The coins after the crash are checked against only the distance added.
		int travelled = save.travelDistance;
		run("tap 600 430", "frames 15");
		assertEquals(8, game().gameState);
		startHighway();
		// Two held touches: the pedal, and the wheel to the right.
		run("down 55 400", "down 745 350");
		for (int i = 0; i < 600 && game().gameState == 3; i++) launcher.frames(1);
		run("up");
		assertEquals(5, game().gameState);
		assertTrue(game().crashed);
		assertTrue(drive.crashSpot.active);
		assertEquals(score, save.records[1]);
		assertEquals(1, save.missionClears[1]);
		assertEquals(1, save.accidentCount);
		// The crash leaves the record and clears unchanged, costs 500 damage, and pays only for
		// distance.
		assertEquals(500, save.carDamage[0]);
		assertEquals(coins + (save.travelDistance - travelled) / 10, save.coins);
		// Retry starts the same mode again
		run("tap 200 430");
		assertEquals(2, game().gameState);
		assertFalse(game().crashed);
	}

	@Test
	public void pauseResumesAndTheBackKeyLeadsToTheQuitDialog() {
		start();
		startHighway();
		run("back");
		assertEquals(3, game().gameState);
		run("tap 765 35");
		assertEquals(4, game().gameState);
		run("tap 400 185");
		assertEquals(3, game().gameState);
		// leaving the app pauses the drive
		launcher.controller.pause().resume();
		assertEquals(4, game().gameState);
		run("tap 400 285");
		assertEquals(8, game().gameState);

		run("tap 690 215");
		assertEquals(1, game().gameState);
		run("back");
		assertEquals(8, game().gameState);
		run("back");
		assertEquals(13, game().gameState);
		run("tap 510 280");
		assertEquals(8, game().gameState);
		// Back opens the quit dialog, and 290 280 confirms it.
		run("back", "tap 290 280", "frames 15");
		assertTrue(launcher.activity.isFinishing());
	}
}
