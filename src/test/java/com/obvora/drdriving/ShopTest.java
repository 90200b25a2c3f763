/*
 * Checks that garage buys, rentals, upgrades, repairs, settings, bought gold and ads change the
 * save, and that restart() reads those changes back. A new save's coins and gold equal sessionId,
 * so the asserts subtract it to count from zero. Costs can be traced through the taps. Car 1 costs
 * 2000 coins and its upgrades cost 200 then 400, leaving 5000 − 2600 = 2400. Billing answers come
 * from the stub client, which cancels every purchase flow and pays only purchases a test adds.
 */
package com.obvora.drdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends GameTest {

	@Test
	public void theGarageBuysRentsUpgradesAndRepairsIntoTheSave() {
		start();
		SaveData save = DrDrivingActivity.saveData;
		int id = DrDrivingActivity.sessionId;
		// Opening the garage and stepping once lands on car 27, the car rented below.
		run("tap 690 215", "tap 50 210");
		assertEquals(27, game().garageIndex);
		// renting car 27 costs 80 gold, which a new player does not have
		run("tap 400 350");
		assertEquals("Not enough gold.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, save.carRent[27]);
		save.coins += 5000;
		save.gold += 100;
		// With 100 gold the rental goes through: 100 − 80 leaves 20. The rental then holds 10000,
		// in the metres the rental test counts.
		run("tap 400 350");
		assertEquals(10000, save.carRent[27]);
		assertEquals(20, save.gold - id);
		// car 1 costs 2000 coins; each upgrade level costs 200 more than the last
		run("tap 750 210", "tap 750 210", "tap 400 350", "tap 70 432", "tap 70 432");
		assertTrue(save.carOwned[1]);
		assertEquals(2, save.carUpgrades[1][0]);
		assertEquals(5000 - 2000 - 200 - 400, save.coins - id);
		save.carDamage[1] = 1200;
		// Repairing 1200 damage costs 120 coins, so 2400 − 120 = 2280, and the repaired car is the
		// selected one.
		run("tap 620 350", "tap 180 350");
		assertEquals(0, save.carDamage[1]);
		assertEquals(2400 - 120, save.coins - id);
		assertEquals(1, game().getSelectedCar());
		// the menu's arrows go through the owned and rented cars only
		run("tap 60 35", "tap 490 330");
		assertEquals(27, game().getSelectedCar());
		run("tap 490 330");
		assertEquals(0, game().getSelectedCar());

		save = restart();
		assertTrue(save.carOwned[1]);
		assertFalse(save.carOwned[2]);
		assertEquals(10000, save.carRent[27]);
		assertEquals(2, save.carUpgrades[1][0]);
		assertEquals(0, save.carDamage[1]);
		assertEquals(2280, save.coins - id);
		assertEquals(20, save.gold - id);
	}

	@Test
	public void aRentalRunsDownWithTheDistanceDrivenAndThenTheOwnedCarIsBack() {
		start();
		SaveData save = DrDrivingActivity.saveData;
		// Ten metres of rental on car 20 is less than the drive below covers.
		save.carRent[20] = 10;
		run("tap 210 330");
		assertEquals(20, game().getSelectedCar());
		run("tap 690 55", "tap 690 430", "frames 190", "down 55 400", "frames 60");
		assertEquals(20, game().drive.playerCar.carIndex);
		run("down 745 350", "frames 120", "up");
		// State 5 is where the finished drive leaves the game, as in the banner test.
		assertEquals(5, game().gameState);
		// the rental had 10 m left, fewer than were driven
		assertTrue(save.travelDistance > 10);
		assertEquals(0, save.carRent[20]);
		run("tap 600 430", "frames 15");
		// With the rental used up, the menu falls back to car 0.
		assertEquals(0, game().getSelectedCar());
	}

	@Test
	public void eachSettingIsKeptAcrossARestart() {
		start();
		// These nine taps set the options asserted below; the sensitivity ends at −1.
		run("tap 690 352", "tap 400 55", "tap 400 115", "tap 400 175", "tap 215 235", "tap 215 235", "tap 585 235",
				"tap 400 295", "tap 400 355");
		SaveData save = DrDrivingActivity.saveData;
		assertEquals(11, game().gameState);
		assertTrue(save.soundDisabled && save.musicDisabled && save.leftWheel && save.rightDriver);
		assertFalse(save.accelDisabled);
		assertEquals(-1, save.wheelSensitivity);
		// the driving side moves the car to the other side of the road at once
		assertEquals(1960 + 4.8f, game().drive.playerCar.posX, 0.01f);

		save = restart();
		assertTrue(save.soundDisabled && save.musicDisabled && save.leftWheel && save.rightDriver);
		assertFalse(save.accelDisabled);
		assertEquals(-1, save.wheelSensitivity);
		// tilt steering: the phone tilted right turns the car right
		run("tap 690 55", "tap 690 430", "frames 190", "tilt 5", "frames 30");
		assertTrue(game().drive.playerCar.angle > 181);
	}

	/**
	 * Returns the first AdView among the root layout's children, or null when there is none, as
	 * after bought gold.
	 */
	AdView banner() {
		ViewGroup root = launcher.activity.rootLayout;
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof AdView) return (AdView) root.getChildAt(i);
		}
		return null;
	}

	@Test
	public void goldIsOnlyBoughtThroughATestsPurchaseAndThenTheAdsGo() {
		start();
		SaveData save = DrDrivingActivity.saveData;
		int id = DrDrivingActivity.sessionId;
		// Forty frames pass before the banner is looked for.
		launcher.frames(40);
		assertTrue(banner() != null);
		// the shop asks to sign in first
		run("tap 690 287", "tap 180 220", "frames 15");
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", launcher.lastForResult.intent.getAction());
		// After signing in, the gold button pays nothing, because the billing stub cancels every
		// flow.
		run("result ok name=Kim", "tap 180 220", "frames 15");
		assertEquals(0, save.gold - id);
		assertEquals(0, save.boughtGold);

		// A purchase held by the stub is paid when the activity resumes. The two frames let the
		// stub's answers, posted on the main looper, run.
		BillingClient.addPurchaseForTest(new Purchase("drdriving.gold200", "token-1"));
		launcher.controller.pause().resume();
		run("frames 2");
		assertEquals(200, save.gold - id);
		assertEquals(200, save.boughtGold);
		assertEquals("Thank you for your purchase!", ShadowToast.getTextOfLatestToast());
		assertNull(banner());
		// A second resume pays nothing more.
		launcher.controller.pause().resume();
		run("frames 2");
		assertEquals(200, save.gold - id);

		save = restart();
		assertEquals(200, save.gold - id);
		assertNull(banner());
	}

	@Test
	public void theBannerHidesWhileDrivingAndTheInterstitialShowsOnTheWayToTheMenu() {
		start();
		launcher.frames(40);
		assertEquals(View.VISIBLE, banner().getVisibility());
		run("tap 690 55", "tap 690 430", "frames 20");
		// The banner is hidden soon after a drive begins.
		assertEquals(View.GONE, banner().getVisibility());
		run("frames 170", "down 55 400", "down 745 350", "frames 120", "up");
		assertEquals(5, game().gameState);
		// No interstitial appears at the end of the drive. One is shown on the way to the menu
		// (state 8), and the banner is visible again there.
		assertEquals(0, DrDrivingActivity.interstitialShows);
		run("tap 600 430", "frames 15");
		assertEquals(8, game().gameState);
		assertEquals(1, DrDrivingActivity.interstitialShows);
		assertEquals(View.VISIBLE, banner().getVisibility());
	}
}
