/*
 * Checks the game rules without drawing: each test builds a fresh DrivingGame over a new SaveData,
 * sets fields directly, calls one rule and asserts hand-computed numbers. start sets gameMode
 * before startLevel reads it, and drive feeds fixed 0.05 s updates, so elapsed time is exact.
 */
package com.obvora.drdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obvora.drdriving.crypto.Car;
import com.obvora.drdriving.crypto.CarCatalog;
import com.obvora.drdriving.crypto.TrafficGen;
import com.obvora.framework.math.GridDirection;
import com.obvora.framework.math.Zone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the drive rests on, on DrivingGame, Obstacle, TrafficGen and MissionState themselves. */
@RunWith(RobolectricTestRunner.class)
public class DriveRulesTest {
	DrivingGame game;

	@Before
	public void newDrive() {
		// Cars are loaded before the game is built, and a new SaveData gives each test empty
		// records and no damage.
		CarCatalog.loadCars();
		DrDrivingActivity.saveData = new SaveData();
		// Set explicitly so every test sees the same setting, whatever SaveData starts with.
		DrDrivingActivity.saveData.rightDriver = false;
		game = new DrivingGame(0);
	}

	DrivingGame start(int mode) {
		game.gameMode = mode;
		game.startLevel();
		return game;
	}

	void drive(float seconds) {
		// Math.round(seconds / 0.05f) steps, so 1 second is 20 updates, each passing false where
		// the fuel test passes true for the throttle.
		for (int i = 0; i < Math.round(seconds / 0.05f); i++) game.update(0.05f, 3, false, false, 0);
	}

	@Test
	public void fuelBurnsByThrottleAndSpeedAndSetsTheFuelModesTime() {
		// car 0 has fuel stat 40, so its fuel use scale is 60 / (40 + 20) = 1
		start(3);
		// Mode 3 starts with a full tank of 100.
		assertEquals(100, game.fuel, 0);
		game.update(0.05f, 3, true, false, 0);
		// From a standstill on the throttle the car burns 1.6 a second at scale 1, so one 0.05 s
		// step leaves 99.92.
		assertEquals(100 - 0.05f * 1.6f, game.fuel, 1e-4f);
		// Mode 3 turns fuel into time at 150 per 100 fuel: 99.92 gives 149.88.
		assertEquals(game.fuel * 150 / 100, game.timeLimit, 1e-3f);
		// off the throttle it idles at 0.2 a second, and crawling below 2 adds 0.8
		float before = game.fuel;
		game.update(0.05f, 3, false, false, 0);
		// 0.2 + 0.8 = 1 a second, so 0.05 for the step.
		assertEquals(before - 0.05f, game.fuel, 1e-4f);
		// from 30 on the throttle burns 1 a second
		game.prevSpeed = 32;
		before = game.fuel;
		game.update(0.05f, 3, true, false, 0);
		assertEquals(before - 0.05f, game.fuel, 1e-4f);
	}

	@Test
	public void eachModeCountsItsTimeDown() {
		assertEquals(135 - 1, timeAfterASecond(0), 1e-3f);
		assertEquals(135 - 2, timeAfterASecond(5), 1e-3f);
		assertEquals(150 - 1, timeAfterASecond(6), 1e-3f);
		assertEquals(150 - 1, timeAfterASecond(7), 1e-3f);
		// the truck mode leaves the truck in carIndex
		assertEquals(29, game.carIndex);
		// Back to car 0, so the escort run below uses car 0's comfort of 10.
		game.carIndex = 0;
		// VIP escort: comfort 10 gives a tempo scale of 170 / 50 = 3.4 against 0.4 a second
		assertEquals(150 - 0.4f * 3.4f, timeAfterASecond(4), 1e-3f);
		// damage above 1000 weakens the car: 3000 gives 0.8 of its stats
		DrDrivingActivity.saveData.carDamage[0] = 3000;
		// 170 / (0.8 * 10 + 40) = 170 / 48, about 3.54.
		assertEquals(170 / (0.8f * 10 + 40), start(4).tempoScale, 1e-4f);
	}

	/**
	 * Starts the mode, drives 20 steps and returns the time left.
	 */
	float timeAfterASecond(int mode) {
		start(mode);
		drive(1);
		return game.timeLimit;
	}

	@Test
	public void parkingNeedsTheSpotTheAxisAndTheParkingGear() {
		start(5);
		// The spot is placed by hand at (100, 200) with gear 0, the gear the first checks pass
		// with.
		game.stopZone.active = true;
		game.stopZone.bounds.center.set(100, 200);
		game.gear = 0;
		// Half a unit off on both axes still counts, and a successful park switches parkingZone
		// on.
		assertTrue(parkedAt(100.5f, 200.5f, 180));
		assertTrue(game.parkingZone.active);
		// 0.9 off on either axis fails, so each axis allows more than 0.5 and less than 0.9.
		assertFalse(parkedAt(100.9f, 200, 180));
		assertFalse(parkedAt(100, 199.1f, 180));
		// across the road, or more than 8 degrees off an axis
		assertFalse(parkedAt(100, 200, 90));
		assertTrue(parkedAt(100, 200, 183));
		assertTrue(parkedAt(100, 200, 175));
		assertFalse(parkedAt(100, 200, 190));
		// Gear 3 fails even on the exact spot, while parkingAllowed stays true for the right place
		// and angle.
		game.gear = 3;
		assertFalse(parkedAt(100, 200, 180));
		assertTrue(game.parkingAllowed);
		// the other modes clear on touching the open goal
		start(0);
		// A 10 x 2 half-size goal around the car's first shape, so the car overlaps it.
		game.goalZone.active = true;
		game.goalZone.bounds.set(game.playerCar.shapes[0].center.x, game.playerCar.shapes[0].center.y, 10, 2);
		assertTrue(game.checkGoalReached());
		// Switched off, the same overlap no longer counts.
		game.goalZone.active = false;
		assertFalse(game.checkGoalReached());
	}

	boolean parkedAt(float x, float y, float angle) {
		// Pose is written directly with no update, so only checkGoalReached's reading of it is
		// tested.
		game.playerCar.posX = x;
		game.playerCar.posY = y;
		game.playerCar.angle = angle;
		return game.checkGoalReached();
	}

	@Test
	public void aLaneChangeCountsCentredInTheLaneAwayFromTheCrossings() {
		start(8);
		game.distance = 40;
		// Last crossing at (50, 50) and the car 60 along the road, well away from both crossings.
		game.prevDx = game.prevDy = 50;
		game.curDy = 60;
		game.playerCar.angle = 180;
		// lane 2's centre is 2 * 3.2 + 1.6 = 8, within 1.5 - 0.7 for car 0
		assertFalse(crossing(2, 9));
		// Lane -1 means no change is asked for, so even a centred car does not count.
		assertFalse(crossing(-1, 8));
		game.playerCar.angle = 170;
		// 10 degrees off the road's axis is refused even in the lane's centre.
		assertFalse(crossing(2, 8));
		game.playerCar.angle = 184;
		// 0.5 off centre at 4 degrees off counts; the target is cleared and the distance 40
		// recorded.
		assertTrue(crossing(2, 8.5f));
		assertEquals(-1, game.targetLane);
		assertEquals(1, game.laneChangeCount);
		assertEquals(40, game.lastLaneChangeDistance, 0);
		game.curDx = game.curDy = 5;
		// Lane 1's centre is 1 * 3.2 + 1.6 = 4.8, exactly met, but 5 from the crossing is too
		// close to count.
		assertFalse(crossing(1, 4.8f));
		// the next lane is picked 20 on, never the lane the car is in
		game.targetLane = -1;
		game.curDx = 8;
		game.curDy = 60;
		// Distance 40 is not 20 past the last change at 40, so nothing is picked.
		game.scheduleLaneChange();
		assertEquals(-1, game.targetLane);
		game.distance = 61;
		// At 61 a lane is picked; curDx 8 is lane 2's centre, so only 0 or 1 may come.
		game.scheduleLaneChange();
		assertTrue(game.targetLane == 0 || game.targetLane == 1);
	}

	boolean crossing(int lane, float dx) {
		// Sets the target and the car's sideways offset, then asks the rule once.
		game.targetLane = lane;
		game.curDx = dx;
		return game.checkLaneChange();
	}

	@Test
	public void checkpointsMoveTheCellsAndSwapTheBarrierSets() {
		start(1);
		// set A walls the start cell and opens its exit; set B walls the next cell, open both ways
		assertFalse(game.barriers[6].active);
		assertTrue(game.barriers[4].active && game.barriers[5].active && game.barriers[7].active);
		assertFalse(game.barriers[0].active || game.barriers[2].active);
		assertTrue(game.barriers[1].active && game.barriers[3].active);
		// Cells are 140 apart: barrier 0 sits 32 before row 21, 2940 - 32 = 2908, and barrier 1
		// sits 32 past column 14, 1960 + 32 = 1992.
		assertEquals(21 * 140 - 32, game.barriers[0].bounds.center.y, 0);
		assertEquals(14 * 140 + 32, game.barriers[1].bounds.center.x, 0);

		// past half a cell from the last crossing the walls of set A turn over
		game.prevDx = 0;
		game.prevDy = 60;
		game.curDx = game.curDy = 40;
		// At 40 along, past half a cell but not yet a crossing, it returns false while set A
		// already swaps: 6 on, 4 off.
		assertFalse(game.advanceCheckpoint());
		assertTrue(game.barriers[6].active);
		assertFalse(game.barriers[4].active);

		game.curDx = game.curDy = 5;
		// Within 5 of the crossing the checkpoint is taken, moving the current cell from row 21 to
		// 22.
		assertTrue(game.advanceCheckpoint());
		assertEquals(1, game.segmentCount);
		assertEquals(22, game.curCellY);
		assertEquals(21, game.prevCellY);
		// Lays out the next segment: row 23 becomes next, and barrier 6 moves to 22 * 140 + 32 =
		// 3112.
		game.prepareNextSegment();
		assertEquals(23, game.nextCellY);
		assertEquals(22 * 140 + 32, game.barriers[6].bounds.center.y, 0);
		assertFalse(game.barriers[4].active || game.barriers[6].active);
		assertFalse(game.barriers[2].active);
	}

	@Test
	public void trafficBrakesWhenBlockedAndKeepsEachAxisUnderItsTopSpeed() {
		Obstacle car = new Obstacle();
		GridDirection south = new GridDirection();
		south.set(2);
		// speeds in km/h: accel 36 gives 10 a second squared, v 18 gives 5, maxV 36 gives 10
		car.spawn(0, 1, 14, 21, south, 0, 1, 36, 18, 36);
		// The car sits 4.8 left of column 14's line: 1960 - 4.8 = 1955.2.
		assertEquals(14 * 140 - 4.8f, car.box.center.x, 1e-3f);
		Car player = new Car();
		// The player starts at the origin, far out of the traffic car's way.
		player.spawn(0, 0, 0, 180);
		Zone[] none = new Zone[0];
		Obstacle[] traffic = { car };
		// 5 + 10 * 0.1 = 6, and the move uses the new speed: 6 * 0.1 = 0.6 along y.
		car.update(0.1f, player, none, traffic);
		assertEquals(6, car.velocity.y, 1e-4f);
		assertEquals(21 * 140 + 0.6f, car.box.center.y, 1e-3f);
		// 6 + 10 * 0.5 = 11 is capped at the top speed of 10.
		car.update(0.5f, player, none, traffic);
		assertEquals(10, car.velocity.y, 0);
		assertFalse(car.braking);

		// The player is placed 6 ahead in the car's path, which starts braking.
		player.spawn(0, car.box.center.x, car.box.center.y + 6, 180);
		car.update(0.1f, player, none, traffic);
		assertTrue(car.braking);
		// 10 - 9.3 = 0.7 in 0.1 s, a braking rate of 7 a second.
		assertEquals(9.3f, car.velocity.y, 1e-4f);
		car.velocity.y = 0.5f;
		// 0.5 - 0.7 would go negative; the speed stops at 0 instead.
		car.update(0.1f, player, none, traffic);
		assertEquals(0, car.velocity.y, 0);
	}

	@Test
	public void roadsFollowTheirModesPatterns() {
		TrafficGen road = new TrafficGen();
		// Roads are random, so each pattern is checked over 50 generations.
		for (int run = 0; run < 50; run++) {
			road.mode = 1;
			road.generate();
			// Mode 1 is straight throughout: every turn is 0.
			for (byte turn : road.turns) assertEquals(0, turn);
			road.mode = 5;
			road.generate();
			for (int i = 0; i < 20; i++) {
				// Mode 5 uses only 1 and 3 and never repeats one, so they strictly alternate.
				assertTrue(road.turns[i] == 1 || road.turns[i] == 3);
				if (i > 0) assertNotEquals(road.turns[i - 1], road.turns[i]);
			}
			road.mode = 0;
			road.generate();
			int uTurns = 0;
			for (int i = 0; i < 20; i++) {
				if (road.turns[i] == 2) uTurns++;
				if (i > 0) assertNotEquals(road.turns[i - 1], road.turns[i]);
			}
			// Mode 0 never repeats a turn, has at most one U-turn (2), and never begins with one.
			assertTrue(uTurns <= 1 && road.turns[0] != 2);
			for (int i = 0; i < 40; i++) {
				// Each of the 40 lanes is 0 to 2 and differs from the one before.
				assertTrue(road.lanes[i] >= 0 && road.lanes[i] <= 2);
				if (i > 0) assertNotEquals(road.lanes[i - 1], road.lanes[i]);
			}
		}
	}

	@Test
	public void aScoreIsARecordOnlyAboveTheStoredOne() {
		MissionState mission = new MissionState();
		mission.recordScore(2, 500);
		// The first score beats the empty record and is stored in slot 2.
		assertTrue(mission.improved);
		assertEquals(500, DrDrivingActivity.saveData.records[2]);
		mission.recordScore(2, 400);
		assertFalse(mission.improved);
		// A lower score leaves both bestScore and the stored record at 500.
		assertEquals(500, mission.bestScore);
		assertEquals(500, DrDrivingActivity.saveData.records[2]);
		mission.recordScore(2, 600);
		assertTrue(mission.improved);
		assertEquals(600, DrDrivingActivity.saveData.records[2]);
		mission.reset();
		// reset marks the score as unset with -1.
		assertEquals(-1, mission.score);
	}
}
