package com.obvora.drdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;

/**
 * Loading, and the save written by one activity and read by the next.
 */
public class StartAndSaveTest extends GameTest {

	@Test
	public void startLoadsEveryAssetAndShowsTheMenu() {
		start();
		assertEquals(100, game().loadingProgress);
		assertEquals(8, game().gameState);
		assertEquals(96, game().loadStep);
		// every model is read from its .obj: a box is 12 triangles
		assertEquals(36, Assets.carModels[0].vertexCount);
		assertEquals(6, Assets.envModels[0].vertexCount);
		assertFalse(game().statsText.isEmpty());
	}

	@Test
	public void progressSavedByTheActivityIsReadBackByANewOne() {
		start();
		SaveData save = DrDrivingActivity.saveData;
		save.coins += 1234;
		save.records[3] = 5000;
		save.carUpgrades[0][2] = 7;
		save.rightDriver = true;
		// the activity saves what the screen marks dirty, five times a second from 2 s on
		game().saveRequested = true;
		save = restart();
		assertEquals(1234, save.coins - DrDrivingActivity.sessionId);
		assertEquals(5000, save.records[3]);
		assertEquals(7, save.carUpgrades[0][2]);
		assertEquals(true, save.rightDriver);
		// the menu's car stands on the right-hand side of the road
		assertEquals(1960 + 4.8f, game().drive.playerCar.posX, 0.01f);
	}

	@Test
	public void aSaveThatDoesNotDecryptGivesDefaults() {
		start();
		DrDrivingActivity.saveData.coins += 99;
		DrDrivingActivity.saveData.driverLevel = 4;
		launcher.activity.saveProgress(true);
		// Written after the forced save, so the next start reads only this undecryptable value.
		launcher.activity.getPreferences(Context.MODE_PRIVATE).edit().putString("savedgame", "00FF00FF").commit();
		stop();

		start();
		SaveData save = DrDrivingActivity.saveData;
		// Defaults: coins at the sessionId base, level 0, car 0 owned.
		assertEquals(0, save.coins - DrDrivingActivity.sessionId);
		assertEquals(0, save.driverLevel);
		assertEquals(true, save.carOwned[0]);
	}
}
