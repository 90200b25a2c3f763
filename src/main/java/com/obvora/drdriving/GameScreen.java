/*
 * Runs the game's interface and input as a single screen object: onTouch and the accelerometer
 * callback record input, each update() drains the queued taps into the handlers of the current
 * gameState and then steps the drive, and present() draws the 3D view for that state before a 2D
 * overlay of sprites and text. Within this file, state changes go through setState, which resets
 * stateTimer and starts or stops the engine, drift and blinker sounds. Money, progress and
 * settings are read and written in the shared DrDrivingActivity.saveData. Loading must reach step
 * 96 and run buildButtons before any other state, since tapping and drawing index the button
 * arrays.
 */
package com.obvora.drdriving;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obvora.drdriving.crypto.Achievement;
import com.obvora.drdriving.crypto.CarCatalog;
import com.obvora.drdriving.objects.CarSpec;
import com.obvora.framework.Screen;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.TextureRegion;
import com.obvora.framework.impl.GLGame;
import com.obvora.framework.impl.GLGraphics;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's one screen. gameState picks what it shows: 0 loading, 1 garage, 2 ready, 3 driving,
 * 4 pause, 5 mission result, 7 race result, 8 main menu, 9 mission select, 10 multiplayer lobby,
 * 11 settings, 12 gold shop, 13 quit dialog. The UI frame is 800 x 480; buttons are given from its
 * top left. What needs the activity (sign-in, store, rooms, ads, saving) is asked for through the
 * public request flags, which DrDrivingActivity.processGameEvents carries out.
 */
public class GameScreen extends Screen implements View.OnTouchListener, SensorEventListener {
	/**
	 * onTouch scales view pixels into this frame, and begin2D projects it with y growing upward,
	 * so drawRegion flips y to keep button coordinates measured from the top.
	 */
	static final int UI_WIDTH = 800;
	static final int UI_HEIGHT = 480;
	/**
	 * Indexed by drive.gameMode; the same index picks save.records, save.missionClears and the
	 * mission grid image, and modes 3 (fuel gauge) and 8 (lane changes) get special handling
	 * below.
	 */
	static final String[] MODE_NAMES = { "Speed", "Highway", "Drift", "Fuel Efficiency", "VIP Escort",
			"Speed Parking", "Broken Brake", "Truck", "Lane" };
	/**
	 * One entry per upgrade button; index k is also the column of save.carUpgrades and
	 * spec.baseStats shown on that button.
	 */
	static final String[] STAT_NAMES = { "Turn", "Brake", "Speed", "Fuel", "Comfort", "Extra" };
	/**
	 * The index is drive.gear, which the first four drive buttons set directly.
	 */
	static final String[] GEARS = { "P", "R", "N", "D" };

	final DrDrivingActivity activity;
	final GLGraphics glGraphics;
	public final DrivingGame drive;
	final WorldRenderer renderer;
	/**
	 * Holds the score of the last cleared mission, which the result screen and the coin reward
	 * read; a failed mission resets it.
	 */
	final MissionState missionState = new MissionState();
	final AchievementTable achievementTable;
	final TextOverlay text = new TextOverlay();
	/**
	 * Made lazily in presentLoading once the logo texture exists, since loading starts before
	 * other atlases are ready.
	 */
	SpriteBatcher logoBatch;

	public int gameState = 0;
	// the multiplayer step, set by the activity
	public int matchState = 0;
	/**
	 * Seconds since the last setState; it times the three-second countdown of state 2 and animates
	 * the result and menu cameras.
	 */
	public float stateTimer = 0;
	public String languageCode;
	/**
	 * Advances only while the lobby shows matchState 1 and is shown as whole seconds of searching;
	 * nothing here resets it.
	 */
	public float matchingTimer = 0;
	/**
	 * Percentage derived from loadStep out of 96 steps.
	 */
	public int loadingProgress = 0;
	// 1 won and 2 lost a race, 3 ready for a rematch: the activity tells the opponent
	public int raceMessage = 0;
	/**
	 * The shop sets 1, 2 or 3 for its three offers; nothing in this file clears it.
	 */
	public int purchaseTier = 0;
	/**
	 * This file only ever sets these flags to true.
	 */
	public boolean exitRequested, signInRequested, cancelMatchRequested, moreGamesRequested, raceExitRequested,
			signOutRequested, interstitialRequested, menuRequested, garageRequested, quickMatchRequested,
			inviteRequested, roomCodeRequested, promotion1Requested, promotion2Requested, quitPromotionRequested,
			saveRequested, leaderboardsRequested, achievementsRequested;

	/**
	 * Fed back into Assets.loadStep every loading frame, which returns the next step.
	 */
	int loadStep = 0;
	/**
	 * selectedCar is the car that is driven; garageIndex is the car browsed in the garage and can
	 * differ from it until Select is tapped.
	 */
	int selectedCar = 0;
	int garageIndex = 0;
	/**
	 * Cycles 1 to 4; view 4 also draws the mirrors.
	 */
	int cameraView = 2;
	/**
	 * brakedInTile records any braking since the last checkpoint, for perfect turns; braking keeps
	 * last frame's brake so the brake sound plays only when the pedal is first pressed.
	 */
	boolean crashed, cleared, brakedInTile, braking;
	int coinsEarned, expEarned;
	String statsText = "";
	/**
	 * English names of the achievements unlocked by the latest check, listed on the result screen.
	 */
	final List<String> unlockedNow = new ArrayList<String>();

	// touch: pointer positions in UI pixels, and the ups that count as taps
	final float[] touchX = new float[10];
	final float[] touchY = new float[10];
	final boolean[] touchDown = new boolean[10];
	final List<float[]> taps = new ArrayList<float[]>();
	/**
	 * Written by the sensor callback and read by updateDriving on another thread, hence volatile;
	 * it stays 0 when no accelerometer is registered.
	 */
	volatile float tiltY = 0;
	/**
	 * Degrees, held between -120 and 120 while touched and eased back toward 0 when released.
	 */
	float wheelAngle = 0;
	final float wheelRadius;

	Button[] menuButtons, missionButtons, garageButtons, upgradeButtons, shopButtons, settingsButtons,
			lobbyButtons, quitButtons, pauseButtons, resultButtons, raceButtons, driveButtons;

	/**
	 * A tappable rectangle in UI pixels from the top left; region is its face and label the text
	 * drawn on it, which some screens rewrite every frame.
	 */
	static final class Button {
		final int x, y, w, h;
		final TextureRegion region;
		String label;

		Button(int x, int y, int w, int h, TextureRegion region, String label) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.region = region;
			this.label = label;
		}

		/**
		 * Half-open bounds: a point on the right or bottom edge belongs to the next button, so two
		 * touching buttons never both match.
		 */
		boolean hit(float tx, float ty) {
			return tx >= x && tx < x + w && ty >= y && ty < y + h;
		}
	}

	public GameScreen(GLGame game, float xdpi) {
		super(game);
		activity = (DrDrivingActivity) game;
		glGraphics = game.getGLGraphics();
		drive = new DrivingGame(0);
		renderer = new WorldRenderer(glGraphics);
		achievementTable = new AchievementTable(activity);
		// about 0.6 inch of screen, in UI pixels
		float width = Math.max(1, glGraphics.getWidth());
		// Worked example: xdpi 320 on a 1280-pixel-wide surface gives 0.6 * 320 * 800 / 1280 =
		// 120; the same dpi at 1920 wide gives 80, and results are clamped to 80..130. The width
		// is floored at 1 so an unsized surface cannot divide by zero.
		wheelRadius = Math.max(80, Math.min(130, 0.6f * xdpi * UI_WIDTH / width));
	}

	public void attachTouchListener(View view) {
		view.setOnTouchListener(this);
	}

	/**
	 * Registers only when both the sensor service and an accelerometer exist; without one, tilt
	 * steering stays straight.
	 */
	public void initSensors(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (manager == null) return;
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Steering divides this axis by 6 and clamps to -1..1, so a reading of 6 or more is full
		// lock.
		tiltY = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Floors of 1 keep the scale finite before the view has been laid out.
		float sx = (float) UI_WIDTH / Math.max(1, view.getWidth());
		float sy = (float) UI_HEIGHT / Math.max(1, view.getHeight());
		int action = event.getActionMasked();
		synchronized (taps) {
			// Move events carry every pointer, so all positions are refreshed, not only the one
			// that changed.
			for (int i = 0; i < event.getPointerCount(); i++) {
				int id = event.getPointerId(i);
				if (id >= touchX.length) continue;
				touchX[id] = event.getX(i) * sx;
				touchY[id] = event.getY(i) * sy;
			}
			// Only the pointer this event is about changes its down state; ACTION_UP is the last
			// finger lifting.
			int index = event.getActionIndex();
			int id = event.getPointerId(index);
			if (id < touchX.length) {
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
					touchDown[id] = true;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					touchDown[id] = false;
					// A tap is recorded where the finger lifts, not where it went down; a
					// cancelled gesture releases the pointer but queues no tap.
					if (action != MotionEvent.ACTION_CANCEL) taps.add(new float[] { touchX[id], touchY[id] });
				}
			}
		}
		// Returning true keeps the later events of the gesture coming to this listener.
		return true;
	}

	public int getSelectedCar() {
		return selectedCar;
	}

	/**
	 * Leaving the driving state stops the engine; any state other than driving stops the drift and
	 * blinker loops. Entering the menu drops multiplayer, re-validates the car and rebuilds the
	 * stats line; entering the garage starts browsing at the selected car.
	 */
	public void setState(int state) {
		int previous = gameState;
		gameState = state;
		stateTimer = 0;
		if (previous == 3 && Assets.engineSound != null) Assets.engineSound.stop();
		if (state != 3) stopDriveSounds();
		if (state == 8) {
			drive.isMultiplayer = false;
			keepValidCar();
			drive.reset();
			updateStatsText();
		} else if (state == 1) {
			garageIndex = selectedCar;
		} else if (state == 2) {
			Assets.playSound(Assets.startSound);
		} else if (state == 3) {
			Assets.playSoundVolume(Assets.engineSound, 0.9f);
		}
	}

	void stopDriveSounds() {
		if (Assets.driftSound != null) Assets.driftSound.stop();
		if (Assets.blinkerSound != null) Assets.blinkerSound.stop();
	}

	/** The menu's line of figures. */
	public void updateStatsText() {
		// setState(8) rebuilds this line; within this file nothing else does, so purchases made
		// elsewhere show on the next return to the menu.
		SaveData save = DrDrivingActivity.saveData;
		statsText = DrDrivingActivity.playerName + "  Lv " + save.driverLevel + "  Coins " + (save.coins - DrDrivingActivity.sessionId)
				+ "  Gold " + (save.gold - DrDrivingActivity.sessionId) + "  Wins " + (save.wins - DrDrivingActivity.sessionId)
				+ "  Losses " + (save.losses - DrDrivingActivity.sessionId) + "  Rating " + save.getRating();
	}

	@Override
	public void pause() {
		// A race cannot be paused, so it keeps running while the app is in the background.
		if (gameState == 3 && !drive.isMultiplayer) setState(4);
	}

	@Override
	public void resume() {
		text.invalidate();
	}

	@Override
	public void dispose() {
	}

	// ---------------------------------------------------------------- update

	@Override
	public void update(float deltaTime) {
		stateTimer += deltaTime;
		List<float[]> frameTaps;
		// Copying and clearing under the lock means a tap that arrives while this frame runs is
		// kept for the next frame rather than lost.
		synchronized (taps) {
			frameTaps = new ArrayList<float[]>(taps);
			taps.clear();
		}
		// While loading, the drained taps are dropped and nothing else advances.
		if (gameState == 0) {
			updateLoading();
			return;
		}
		if (gameState == 10 && matchState == 1) matchingTimer += deltaTime;
		// Taps run before the drive step, so a tap that changes the state, such as pause, already
		// stops driving in the same frame.
		for (float[] tap : frameTaps) {
			tap(tap[0], tap[1]);
		}
		if (gameState == 2 || gameState == 3) {
			updateDriving(deltaTime);
		} else if (gameState == 5 || gameState == 7) {
			// Result screens keep stepping the drive with no throttle, brake or steering, so the
			// scene behind the result still moves.
			drive.update(deltaTime, gameState, false, false, 0);
		}
	}

	void updateLoading() {
		loadStep = Assets.loadStep(game, loadStep);
		// Integer division: step 48 gives 48 * 100 / 96 = 50.
		loadingProgress = loadStep * 100 / 96;
		if (loadStep >= 96) {
			// Buttons must exist before the menu appears, since tap and present index them from
			// then on.
			buildButtons();
			setState(8);
		}
	}

	/** One tap, in UI pixels from the top left, on the buttons of the state shown. */
	void tap(float x, float y) {
		// States without a case here, such as loading, ignore taps.
		switch (gameState) {
		case 8:
			tapMenu(hit(menuButtons, x, y));
			break;
		case 9:
			tapMission(hit(missionButtons, x, y));
			break;
		case 1:
			// The garage hit-tests both arrays; their rectangles do not overlap, so at most one
			// returns a button.
			tapGarage(hit(garageButtons, x, y), hit(upgradeButtons, x, y));
			break;
		case 12:
			tapShop(hit(shopButtons, x, y));
			break;
		case 11:
			tapSettings(hit(settingsButtons, x, y));
			break;
		case 10:
			tapLobby(hit(lobbyButtons, x, y));
			break;
		case 13:
			tapQuit(hit(quitButtons, x, y));
			break;
		case 2:
		case 3:
			tapDrive(hit(driveButtons, x, y));
			break;
		case 4:
			tapPause(hit(pauseButtons, x, y));
			break;
		case 5:
			tapResult(hit(resultButtons, x, y));
			break;
		case 7:
			tapRace(hit(raceButtons, x, y));
			break;
		}
	}

	/**
	 * Array order decides which button wins; null slots are skipped, and the click sound plays
	 * only on a hit.
	 */
	int hit(Button[] buttons, float x, float y) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null && buttons[i].hit(x, y)) {
				Assets.playSound(Assets.clickSound);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Button numbers are positions in menuButtons as built in buildButtons, so reordering that
	 * array changes what each tap does.
	 */
	void tapMenu(int button) {
		switch (button) {
		case 0: setState(9); break;
		case 1: setState(10); break;
		case 2: setState(1); break;
		case 3: setState(12); break;
		case 4: setState(11); break;
		case 5: leaderboardsRequested = true; break;
		case 6: achievementsRequested = true; break;
		case 7:
			if (DrDrivingActivity.gameServicesReady) signOutRequested = true;
			else signInRequested = true;
			break;
		case 8: moreGamesRequested = true; break;
		case 9: promotion1Requested = true; break;
		case 10: promotion2Requested = true; break;
		case 11:
		case 12:
			// The arrows step the car through drive.switchCar, then selectCar copies the result
			// back so selectedCar and the upgrade level stay in step.
			drive.switchCar(button == 11 ? -1 : 1);
			selectCar(drive.carIndex);
			break;
		}
	}

	/** Drives the selected car, or the next one owned or rented once its rental has run out. */
	void keepValidCar() {
		drive.carIndex = selectedCar;
		// Falls back only when the selection is neither owned nor still rented; which car comes
		// next is left to drive.switchCar.
		if (!owned(selectedCar)) drive.switchCar(1);
		selectCar(drive.carIndex);
	}

	void selectCar(int index) {
		selectedCar = index;
		int level = 0;
		// upgradeLevel is the sum of the six upgrades, each 0..15: upgrades of 3, 0, 2, 0, 0, 1
		// give 6.
		for (int upgrade : DrDrivingActivity.saveData.carUpgrades[index]) level += upgrade;
		drive.playerCar.upgradeLevel = level;
	}

	void tapMission(int button) {
		switch (button) {
		case 0: drive.changeMode(-1); break;
		case 1: drive.changeMode(1); break;
		case 2: drive.randomMode(); break;
		case 3:
			drive.isMultiplayer = false;
			beginMission();
			// The ad request is raised only after the mission has been set up and the countdown
			// started.
			interstitialRequested = true;
			break;
		case 4: setState(8); break;
		}
	}

	/** Puts the selected car on a new road of the chosen mode and counts down. */
	void beginMission() {
		// The car is settled before drive.reset and startLevel run; all per-drive flags and the
		// wheel are cleared so nothing carries over from the previous drive.
		keepValidCar();
		drive.reset();
		drive.startLevel();
		drive.controlsEnabled = true;
		crashed = false;
		cleared = false;
		brakedInTile = false;
		wheelAngle = 0;
		setState(2);
	}

	void tapDrive(int button) {
		if (button >= 0 && button < 4) {
			drive.gear = button;
		} else if (button == 4) {
			// Cycles 1, 2, 3, 4, 1: view 4 gives 4 % 4 + 1 = 1.
			cameraView = cameraView % 4 + 1;
		} else if (button == 5 && !drive.isMultiplayer) {
			setState(4);
		}
	}

	void tapPause(int button) {
		// Resuming goes through setState(3), which starts the engine sound again.
		if (button == 0) setState(3);
		else if (button == 1) setState(8);
	}

	void tapResult(int button) {
		// Retry starts the same mode again directly; Garage and Menu only raise flags for the
		// activity.
		if (button == 0) beginMission();
		else if (button == 1) garageRequested = true;
		else if (button == 2) menuRequested = true;
	}

	void tapRace(int button) {
		// A rematch is asked for unless matchState 6 is already waiting on the opponent.
		if (button == 0 && matchState != 6) raceMessage = 3;
		else if (button == 1) raceExitRequested = true;
	}

	// ---------------------------------------------------------------- driving

	void updateDriving(float deltaTime) {
		SaveData save = DrDrivingActivity.saveData;
		boolean throttle = false, brake = false, wheelHeld = false;
		// The wheel centre sits 130 pixels in from the bottom corner on the chosen side, with y
		// measured from the top.
		float wheelX = save.leftWheel ? 130 : UI_WIDTH - 130;
		float wheelY = UI_HEIGHT - 130;
		synchronized (taps) {
			for (int i = 0; i < touchDown.length; i++) {
				if (!touchDown[i]) continue;
				float dx = touchX[i] - wheelX, dy = touchY[i] - wheelY;
				// with tilt steering there is no wheel
				if (save.accelDisabled && dx * dx + dy * dy < wheelRadius * wheelRadius * 2) {
					wheelHeld = true;
					// atan2(dx, -dy) measures clockwise from straight up: a finger above the
					// centre gives 0 degrees, one directly to the right gives 90. The touch zone
					// is radius times the square root of 2, and a finger there never counts as a
					// pedal.
					wheelAngle = Math.max(-120, Math.min(120, (float) Math.toDegrees(Math.atan2(dx, -dy))));
					continue;
				}
				// Only the lower half holds pedals. With the wheel on the right, x below 110 is
				// throttle and 110 to 220 is brake.
				if (touchY[i] > UI_HEIGHT / 2) {
					// the pedals sit on the side away from the wheel: throttle outside, brake inside
					boolean outer = save.leftWheel ? touchX[i] > UI_WIDTH - 110 : touchX[i] < 110;
					boolean inner = save.leftWheel ? touchX[i] > UI_WIDTH - 220 : touchX[i] < 220;
					if (outer) throttle = true;
					else if (inner) brake = true;
				}
			}
		}
		// At 60 frames per second each frame keeps about 0.87 of the angle, so a released wheel is
		// near 1% of its angle after half a second; the floor of 0 stops a long frame from
		// flipping it.
		if (!wheelHeld) wheelAngle *= Math.max(0, 1 - 8 * deltaTime);
		float steer;
		if (save.accelDisabled) steer = wheelAngle / 120;
		else steer = Math.max(-1, Math.min(1, tiltY / 6));
		// Sensitivity -4..4 scales steering by 0.3..0.7: a tilt of 3 gives 0.5, and at sensitivity
		// 2 that becomes 0.5 * 0.6 = 0.3.
		steer *= 0.5f + 0.05f * save.wheelSensitivity;
		// Braking is still allowed while controls are disabled.
		if (!drive.controlsEnabled) {
			throttle = false;
			steer = 0;
		}
		// The screen shows currentSpeed * 3.6 as km/h, so the brake sound needs more than about
		// 10.8 km/h.
		if (brake && !braking && drive.currentSpeed > 3) Assets.playSound(Assets.brakeSound);
		braking = brake;
		boolean wasDrifting = drive.skidding;
		drive.update(deltaTime, gameState, throttle, brake, steer);
		// During the countdown the car is simulated but nothing is scored; the race starts once
		// three seconds have passed.
		if (gameState == 2) {
			if (stateTimer > 3) setState(3);
			return;
		}
		if (brake) brakedInTile = true;
		if (drive.skidding && !wasDrifting) Assets.playSound(Assets.driftSound);
		else if (!drive.skidding && wasDrifting && Assets.driftSound != null) Assets.driftSound.stop();

		if (drive.advanceCheckpoint()) {
			// A checkpoint passed with no braking since the previous one counts as a perfect turn,
			// except while curTile is 0.
			if (drive.curTile != 0 && !brakedInTile) save.perfectTurns++;
			brakedInTile = false;
			drive.prepareNextSegment();
		}
		if (drive.gameMode == 8) {
			boolean pending = drive.targetLane >= 0;
			drive.scheduleLaneChange();
			// The blinker sounds only when a lane target first appears, not on every frame it is
			// pending.
			if (!pending && drive.targetLane >= 0) Assets.playSound(Assets.blinkerSound);
			if (drive.checkLaneChange()) {
				save.subMission++;
				if (Assets.blinkerSound != null) Assets.blinkerSound.stop();
				Assets.playSound(Assets.submitSound);
			}
		}
		// The goal is checked first, so reaching it in the frame of a crash counts as a clear; a
		// time-out ends the drive only when neither happened.
		if (drive.checkGoalReached()) {
			drive.snapToLane();
			endMission(true);
		} else if (drive.checkCrash()) {
			crashed = true;
			Assets.playSound(Assets.crashSound);
			endMission(false);
		} else if (drive.timeLimit <= 0) {
			endMission(false);
		}
	}

	/** A drive ends: in a race the opponent is told, else the result is scored. */
	void endMission(boolean clear) {
		SaveData save = DrDrivingActivity.saveData;
		cleared = clear;
		// Distance, time and top speed are added before the race branch, so races count toward
		// these totals too.
		save.travelDistance += (int) drive.distance;
		save.driftDistance += (int) drive.driftDistance;
		save.travelSeconds += (int) drive.elapsed;
		// Stored in km/h via the 3.6 factor.
		save.maxSpeed = Math.max(save.maxSpeed, (int) (drive.peakSpeed * 3.6f));
		if (crashed) {
			save.accidentCount++;
			if (drive.carIndex < 28) save.carDamage[drive.carIndex] += 500;
		}
		if (selectedCar >= 16 && drive.carIndex == selectedCar) {
			// A rented car loses the metres driven, floored at 0: 10000 left after 2350 m gives
			// 7650.
			save.carRent[selectedCar] = Math.max(0, save.carRent[selectedCar] - (int) drive.distance);
		}
		if (drive.isMultiplayer) {
			raceMessage = clear ? 1 : 2;
			finishRace(clear ? 1 : 0);
			return;
		}
		int mode = drive.gameMode;
		if (clear) {
			// Remaining time times 80: 12.5 seconds left scores 1000.
			int score = (int) (drive.timeLimit * 80);
			missionState.recordScore(mode, score);
			save.missionClears[mode]++;
			save.missionsClearCount++;
			activity.submitScore(mode, score);
			Assets.playSound(Assets.clapSound);
		} else {
			missionState.reset();
		}
		// With 2350 m driven and a missionState.score of 1000, a clear pays 235 + 50 = 285 coins
		// and 235 + 100 = 335 exp; a failure pays 235 of each.
		coinsEarned = (int) (drive.distance / 10) + (clear ? missionState.score / 20 : 0);
		expEarned = (int) (drive.distance / 10) + (clear ? 100 : 0);
		save.coins += coinsEarned;
		save.driverExp += expEarned;
		finishDrive();
		setState(5);
	}

	/** What every drive ends with: driver level, achievements and the save. */
	void finishDrive() {
		SaveData save = DrDrivingActivity.saveData;
		while (save.driverExp >= (save.driverLevel + 1) * 1000) save.driverLevel++;
		// Checked after the level rises so level achievements see the new level; the save is
		// requested last.
		checkAchievements();
		saveRequested = true;
	}

	/** The stat that an achievement group counts. */
	static int achievementStat(SaveData save, int group) {
		// Groups 3 to 8 fall to the default and count clears of modes 0 to 5: group 5 reads
		// missionClears[2]. Groups 14 to 16 count modes 6 to 8.
		switch (group) {
		case 0: return save.travelDistance;
		case 1: return save.driftDistance;
		case 2: return save.missionsClearCount;
		case 9: return save.subMission;
		case 10: return save.perfectTurns;
		case 11: return save.maxSpeed;
		case 12: return save.driverLevel;
		case 13: return save.wins - DrDrivingActivity.sessionId;
		case 14: return save.missionClears[6];
		case 15: return save.missionClears[7];
		case 16: return save.missionClears[8];
		default: return save.missionClears[group - 3];
		}
	}

	/** Unlocks, once each, every achievement whose stat reached its target, and pays its reward. */
	void checkAchievements() {
		SaveData save = DrDrivingActivity.saveData;
		// Cleared first so it lists only this check's unlocks.
		unlockedNow.clear();
		for (Achievement achievement : achievementTable.achievements) {
			if (achievement == null || save.achievements[achievement.index]) continue;
			if (achievementStat(save, achievement.group) >= achievement.target) {
				save.achievements[achievement.index] = true;
				save.coins += achievement.reward;
				unlockedNow.add(achievement.englishName);
				activity.unlockAchievement(achievement.name);
			}
		}
	}

	// ---------------------------------------------------------------- multiplayer

	/** The activity starts a race on the shared road in sharedRoad. */
	public void startRace() {
		// Multiplayer and the shared road's mode are set before beginMission, whose reset and
		// level start then use them.
		drive.isMultiplayer = true;
		drive.gameMode = drive.sharedRoad.mode;
		beginMission();
	}

	/**
	 * Ends a race once: 0 we failed, 1 we reached the goal, 2 we left, 3 the opponent won, 4 the
	 * opponent failed or is gone. The rating moves by 10 between equal ratings (Elo, K 20).
	 */
	public void finishRace(int result) {
		// A race can end from our own finish and from an opponent's message; the state-7 guard
		// counts only the first.
		if (gameState == 7) return;
		SaveData save = DrDrivingActivity.saveData;
		boolean win = result == 1 || result == 4;
		if (win) save.wins++;
		else save.losses++;
		cleared = win;
		int mine = save.getRating();
		// When the opponent is rated 200 higher, expected is 1 / (1 + 10^0.5), about 0.24, so a
		// win gains 15 and a loss costs 5.
		double expected = 1 / (1 + Math.pow(10, (drive.opponentCar.rating - mine) / 400.0));
		save.rating += (int) Math.round(20 * ((win ? 1 : 0) - expected));
		coinsEarned = win ? 100 : 20;
		save.coins += coinsEarned;
		activity.submitScores(true, save.getRating());
		finishDrive();
		setState(7);
	}

	// ---------------------------------------------------------------- garage, shop, settings, lobby, quit

	void tapGarage(int button, int upgrade) {
		SaveData save = DrDrivingActivity.saveData;
		CarSpec spec = CarCatalog.cars[garageIndex];
		int i = garageIndex;
		if (button == 0 || button == 1) {
			// Adding 27 modulo 28 steps back one with wrap-around: car 0 goes to 27.
			garageIndex = (garageIndex + (button == 0 ? 27 : 1)) % 28;
		} else if (button == 2) {
			if (owned(i)) {
				selectCar(i);
				drive.carIndex = i;
				drive.reset();
			}
		} else if (button == 3) {
			// Cars below 16 are bought once; cars from 16 up are rented in 10 km blocks and can be
			// rented again.
			if (i < 16 && !save.carOwned[i] && pay(spec.price)) {
				save.carOwned[i] = true;
				saveRequested = true;
			} else if (i >= 16 && pay(spec.price)) {
				// a rental lasts 10 km, and renting again adds 10 km more up to 30 km
				save.carRent[i] = Math.min(30000, save.carRent[i] + 10000);
				saveRequested = true;
			}
		} else if (button == 4) {
			// Repairs cost a tenth of the damage in coins, 50 per crash; damage under 10 costs 0,
			// and pay accepts a zero price.
			if (save.carDamage[i] > 0 && pay(-(save.carDamage[i] / 10))) {
				save.carDamage[i] = 0;
				saveRequested = true;
			}
		} else if (button == 5) {
			setState(8);
		} else if (upgrade >= 0 && owned(i) && save.carUpgrades[i][upgrade] < 15) {
			if (pay(-spec.upgradeCost * (save.carUpgrades[i][upgrade] + 1))) {
				save.carUpgrades[i][upgrade]++;
				// Refreshes the driven car's upgrade level when the car being upgraded is the one
				// in use.
				if (i == selectedCar) selectCar(i);
				saveRequested = true;
			}
		}
	}

	boolean owned(int i) {
		SaveData save = DrDrivingActivity.saveData;
		// Cars below 16 count by the ownership flag, cars from 16 up while rented metres remain.
		return i < 16 ? save.carOwned[i] : save.carRent[i] > 0;
	}

	/** Pays a price: below 0 in coins, above 0 in gold. Short of money, it says so and pays nothing. */
	boolean pay(int price) {
		SaveData save = DrDrivingActivity.saveData;
		// A price of 0 skips every branch and still succeeds with the sound. The balance compared
		// is the stored count less sessionId, the same figure the screens show.
		if (price < 0 && save.coins - DrDrivingActivity.sessionId >= -price) {
			save.coins += price;
		} else if (price > 0 && save.gold - DrDrivingActivity.sessionId >= price) {
			save.gold -= price;
			save.goldSaved -= price;
		} else if (price != 0) {
			toast(price < 0 ? "Not enough coins." : "Not enough gold.");
			return false;
		}
		Assets.playSound(Assets.toggleSound);
		return true;
	}

	void toast(final String message) {
		// Toasts must be shown on the UI thread, and pay runs from the game update.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	void tapShop(int button) {
		if (button >= 0 && button < 3) purchaseTier = button + 1;
		else if (button == 3) setState(8);
	}

	void tapSettings(int button) {
		SaveData save = DrDrivingActivity.saveData;
		switch (button) {
		case 0: save.soundDisabled = !save.soundDisabled; break;
		case 1:
			save.musicDisabled = !save.musicDisabled;
			if (save.musicDisabled) Assets.pauseMusic(Assets.backgroundMusic);
			else Assets.playMusic(Assets.backgroundMusic);
			break;
		case 2: save.accelDisabled = !save.accelDisabled; break;
		// Sensitivity is clamped to -4..4.
		case 3: save.wheelSensitivity = Math.max(-4, save.wheelSensitivity - 1); break;
		case 4: save.wheelSensitivity = Math.min(4, save.wheelSensitivity + 1); break;
		case 5: save.leftWheel = !save.leftWheel; break;
		case 6:
			save.rightDriver = !save.rightDriver;
			// The drive is reset so the new driving side applies.
			drive.reset();
			break;
		// Back and missed taps return early; every other branch falls through to request a save.
		case 7: setState(8); return;
		default: return;
		}
		saveRequested = true;
	}

	void tapLobby(int button) {
		switch (button) {
		case 0: quickMatchRequested = true; break;
		case 1: inviteRequested = true; break;
		case 2: roomCodeRequested = true; break;
		// Cancel works only while a search is running.
		case 3: if (matchState == 1) cancelMatchRequested = true; break;
		case 4: setState(8); break;
		}
	}

	void tapQuit(int button) {
		if (button == 0) exitRequested = true;
		else if (button == 1) setState(8);
		else if (button == 2) quitPromotionRequested = true;
	}

	// ---------------------------------------------------------------- drawing

	void buildButtons() {
		// Positions are top-left UI pixels, and each array index is the button number the tap
		// handlers switch on.
		TextureRegion[] m = Assets.menuRegions;
		TextureRegion[] icons = Assets.iconRegions;
		menuButtons = new Button[] {
				new Button(600, 20, 180, 70, m[30], "Play"),
				new Button(600, 100, 180, 70, m[31], "Multiplayer"),
				new Button(600, 180, 180, 70, m[32], "Garage"),
				new Button(600, 260, 180, 55, m[45], "Gold Shop"),
				new Button(600, 325, 180, 55, m[46], "Settings"),
				new Button(10, 405, 120, 65, icons[0], "Leaderboards"),
				new Button(140, 405, 120, 65, icons[1], "Achievements"),
				new Button(270, 405, 120, 65, icons[2], "Sign in"),
				new Button(400, 405, 120, 65, icons[3], "More Games"),
				new Button(530, 405, 120, 65, icons[4], "Promotion 1"),
				new Button(660, 405, 120, 65, icons[5], "Promotion 2"),
				new Button(180, 300, 60, 60, Assets.arrowLeft, "<"),
				new Button(460, 300, 60, 60, Assets.arrowRight, ">") };
		missionButtons = new Button[] {
				new Button(190, 170, 70, 70, Assets.arrowLeft, "<"),
				new Button(540, 170, 70, 70, Assets.arrowRight, ">"),
				new Button(330, 320, 140, 50, m[25], "Random"),
				new Button(600, 395, 180, 70, m[33], "Start"),
				new Button(20, 395, 140, 70, m[26], "Back") };
		garageButtons = new Button[] {
				new Button(20, 180, 60, 60, Assets.arrowLeft, "<"),
				new Button(720, 180, 60, 60, Assets.arrowRight, ">"),
				new Button(90, 320, 180, 60, m[53], "Select"),
				new Button(310, 320, 180, 60, m[54], "Buy"),
				new Button(530, 320, 180, 60, m[55], "Repair"),
				new Button(10, 10, 100, 50, m[26], "Back") };
		upgradeButtons = new Button[6];
		// Six buttons 130 apart: the last starts at 660 and ends at 780.
		for (int i = 0; i < 6; i++) upgradeButtons[i] = new Button(10 + i * 130, 400, 120, 65, m[47 + i], STAT_NAMES[i]);
		shopButtons = new Button[] {
				new Button(90, 150, 180, 140, m[42], "200 Gold"),
				new Button(310, 150, 180, 140, m[43], "600 Gold"),
				new Button(530, 150, 180, 140, m[44], "1500 Gold"),
				new Button(20, 400, 140, 60, m[26], "Back") };
		settingsButtons = new Button[8];
		for (int i = 0; i < 7; i++) {
			if (i == 3 || i == 4) continue;
			// Toggle slots 0, 1, 2, 5 and 6 sit in rows 0 to 4: slot 5 takes row 4 at y 270. Slots
			// 3 and 4 are the arrows placed in row 3 at y 210.
			settingsButtons[i] = new Button(250, 30 + (i < 3 ? i : i - 1) * 60, 300, 50, Assets.dialogRegions[21], "");
		}
		settingsButtons[3] = new Button(190, 210, 50, 50, Assets.arrowLeft, "-");
		settingsButtons[4] = new Button(560, 210, 50, 50, Assets.arrowRight, "+");
		settingsButtons[7] = new Button(20, 400, 140, 60, m[26], "Back");
		lobbyButtons = new Button[] {
				new Button(300, 100, 200, 60, m[56], "Quick Match"),
				new Button(300, 170, 200, 60, m[57], "Invite"),
				new Button(300, 240, 200, 60, m[58], "Room Code"),
				new Button(300, 310, 200, 60, m[59], "Cancel"),
				new Button(20, 400, 140, 60, m[26], "Back") };
		quitButtons = new Button[] {
				new Button(200, 250, 180, 60, m[45], "Quit"),
				new Button(420, 250, 180, 60, m[46], "Stay"),
				new Button(300, 330, 200, 60, icons[6], "Promotion") };
		pauseButtons = new Button[] {
				new Button(300, 150, 200, 70, Assets.resumeButton, "Resume"),
				new Button(300, 250, 200, 70, m[26], "Quit") };
		resultButtons = new Button[] {
				new Button(120, 395, 160, 70, m[34], "Retry"),
				new Button(320, 395, 160, 70, m[35], "Garage"),
				new Button(520, 395, 160, 70, m[63], "Menu") };
		raceButtons = new Button[] {
				new Button(200, 395, 180, 70, m[34], "Rematch"),
				new Button(420, 395, 180, 70, m[35], "Exit") };
		driveButtons = new Button[6];
		// The four gear buttons sit 55 apart from x 440, ahead of the view and pause buttons.
		for (int i = 0; i < 4; i++) driveButtons[i] = new Button(440 + i * 55, 10, 50, 50, Assets.buttonRegions[i < 3 ? i : 4], GEARS[i]);
		driveButtons[4] = new Button(680, 10, 50, 50, Assets.gearIcon, "View");
		driveButtons[5] = new Button(740, 10, 50, 50, Assets.pauseButton, "II");
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		gl.glViewport(0, 0, glGraphics.getWidth(), glGraphics.getHeight());
		gl.glClearColor(0.35f, 0.55f, 0.8f, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Reloads textures lost with the GL context before anything is drawn.
		Assets.reloadLostTextures();
		text.begin();

		switch (gameState) {
		case 0:
			begin2D(gl);
			presentLoading(gl);
			break;
		case 1:
			renderer.drawCarPreview(garageIndex);
			begin2D(gl);
			presentGarage();
			break;
		case 2:
		case 3:
		case 4:
			renderer.drawDriveView(drive, cameraView);
			// Mirrors are drawn only in camera view 4.
			if (cameraView == 4) renderer.drawMirrors(drive, true, true, true);
			begin2D(gl);
			presentDrive();
			break;
		case 5:
		case 7:
			if (crashed) renderer.drawCrashScene(drive, stateTimer);
			else renderer.drawResultView(drive, stateTimer);
			begin2D(gl);
			presentResult();
			break;
		default:
			// Covers the menu states 8 to 13; the camera value grows by 0.25 per second from 1.2.
			renderer.drawMenuView(drive, 1.2f + stateTimer * 0.25f);
			begin2D(gl);
			presentMenus();
			break;
		}
		// Text is drawn last, over the 3D view and the sprites.
		text.draw(gl);
	}

	void begin2D(GL10 gl) {
		gl.glViewport(0, 0, glGraphics.getWidth(), glGraphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// y runs from 0 at the bottom to 480 at the top, which drawRegion and drawSprite rely on.
		gl.glOrthof(0, UI_WIDTH, 0, UI_HEIGHT, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1, 1, 1, 1);
	}

	/** Draws a region over a rectangle given from the top left. */
	static void drawRegion(SpriteBatcher batch, float x, float y, float w, float h, TextureRegion region) {
		// The rectangle (600, 20, 180, 70) is drawn centred at x 690, y 480 - 20 - 35 = 425.
		batch.drawSprite(x + w / 2, UI_HEIGHT - y - h / 2, w, h, region);
	}

	/** The buttons' faces, batched by the atlas they come from, then their words. */
	void drawButtons(Button... buttons) {
		// One pass per atlas keeps each batch on one texture; a button whose region comes from
		// neither texture is not drawn by either pass.
		for (SpriteBatcher batch : new SpriteBatcher[] { Assets.menuBatch, Assets.uiBatch }) {
			batch.beginBatch();
			for (Button b : buttons) {
				if (b != null && b.region.texture == (batch == Assets.menuBatch ? Assets.menuTexture : Assets.uiTexture))
					drawRegion(batch, b.x, b.y, b.w, b.h, b.region);
			}
			batch.endBatch();
		}
		for (Button b : buttons) {
			if (b != null) text.add(b.label, b.x + b.w / 2f, b.y + b.h / 2f, 20, 0);
		}
	}

	void presentLoading(GL10 gl) {
		if (Assets.logoTexture == null) return;
		if (logoBatch == null) logoBatch = new SpriteBatcher(2, Assets.logoTexture);
		logoBatch.beginBatch();
		drawRegion(logoBatch, 257, 100, 286, 170, Assets.logoBanner);
		// The bar grows to 400 pixels: 50% draws 200.
		drawRegion(logoBatch, 200, 330, 400 * loadingProgress / 100f, 16, Assets.logoDot);
		logoBatch.endBatch();
		text.add("Loading " + loadingProgress + "%", 400, 380, 22, 0);
	}

	void presentMenus() {
		SaveData save = DrDrivingActivity.saveData;
		SpriteBatcher menu = Assets.menuBatch;
		switch (gameState) {
		case 8:
			// Rewritten each frame so it follows the sign-in state.
			menuButtons[7].label = DrDrivingActivity.gameServicesReady ? "Sign out" : "Sign in";
			drawButtons(menuButtons);
			text.add(statsText, 20, 75, 18, -1);
			text.add(CarCatalog.cars[selectedCar].name + (selectedCar >= 16 ? "  rent " + save.carRent[selectedCar] + " m" : ""), 350, 330, 22, 0);
			break;
		case 9:
			drawButtons(missionButtons);
			Assets.uiBatch.beginBatch();
			drawRegion(Assets.uiBatch, 326, 131, 148, 148, Assets.gridRegions[drive.gameMode]);
			Assets.uiBatch.endBatch();
			text.add("Mission: " + MODE_NAMES[drive.gameMode], 400, 80, 30, 0);
			text.add("Record " + save.records[drive.gameMode] + "   Cleared " + save.missionClears[drive.gameMode], 400, 300, 20, 0);
			break;
		case 10:
			// The Cancel button is drawn only while searching; taps still test the full array, but
			// tapLobby ignores Cancel at other times.
			drawButtons(matchState == 1 ? lobbyButtons : new Button[] { lobbyButtons[0], lobbyButtons[1], lobbyButtons[2], lobbyButtons[4] });
			String status = matchState == 0 ? "Choose how to find an opponent"
					: matchState == 1 ? "Looking for an opponent... " + (int) matchingTimer + " s"
					: "Connected to " + (drive.opponentCar.name == null ? "an opponent" : drive.opponentCar.name) + ", starting...";
			text.add("Multiplayer", 400, 40, 30, 0);
			text.add(status, 400, 75, 20, 0);
			break;
		case 11:
			String[] labels = { "Sound: " + (save.soundDisabled ? "Off" : "On"), "Music: " + (save.musicDisabled ? "Off" : "On"),
					"Steering: " + (save.accelDisabled ? "Wheel" : "Tilt"), "", "", "Wheel side: " + (save.leftWheel ? "Left" : "Right"),
					"Driving side: " + (save.rightDriver ? "Right-hand drive" : "Left-hand drive") };
			// Slots 3 and 4 are skipped so the arrows keep their "-" and "+" labels.
			for (int i = 0; i < labels.length; i++) if (settingsButtons[i] != null && i != 3 && i != 4) settingsButtons[i].label = labels[i];
			drawButtons(settingsButtons);
			text.add("Wheel sensitivity " + save.wheelSensitivity, 400, 235, 20, 0);
			break;
		case 12:
			drawButtons(shopButtons);
			text.add("Gold " + (save.gold - DrDrivingActivity.sessionId) + "   Buying gold removes the ads", 400, 80, 22, 0);
			break;
		case 13:
			menu.beginBatch();
			drawRegion(menu, 180, 120, 440, 300, Assets.menuRegions[2]);
			menu.endBatch();
			drawButtons(quitButtons);
			text.add("Quit the game?", 400, 180, 28, 0);
			break;
		}
	}

	void presentGarage() {
		SaveData save = DrDrivingActivity.saveData;
		CarSpec spec = CarCatalog.cars[garageIndex];
		int i = garageIndex;
		garageButtons[3].label = i >= 16 ? "Rent " + spec.price + " gold"
				: save.carOwned[i] ? "Owned" : spec.price < 0 ? "Buy " + -spec.price + " coins" : "Buy " + spec.price + " gold";
		garageButtons[4].label = "Repair " + save.carDamage[i] / 10;
		for (int k = 0; k < 6; k++) {
			// Shows the base stat plus its upgrades, then the upgrade count in brackets.
			upgradeButtons[k].label = STAT_NAMES[k] + " " + (spec.baseStats[k] + save.carUpgrades[i][k]) + " (" + save.carUpgrades[i][k] + ")";
		}
		drawButtons(garageButtons);
		drawButtons(upgradeButtons);
		text.add(spec.name + (i == selectedCar ? "  (selected)" : "") + (i >= 16 ? "  rent " + save.carRent[i] + " m" : ""), 400, 40, 28, 0);
		text.add("Coins " + (save.coins - DrDrivingActivity.sessionId) + "  Gold " + (save.gold - DrDrivingActivity.sessionId)
				+ "  Upgrade " + spec.upgradeCost + " x level  Damage " + save.carDamage[i], 400, 295, 18, 0);
	}

	void presentDrive() {
		SaveData save = DrDrivingActivity.saveData;
		SpriteBatcher ui = Assets.uiBatch;
		ui.beginBatch();
		if (save.accelDisabled) {
			float wheelX = save.leftWheel ? 130 : UI_WIDTH - 130;
			// Drawn only with wheel steering, centred at y 130 from the bottom, the same point
			// updateDriving uses as 130 from the top.
			ui.drawSprite(wheelX, 130, wheelRadius * 2, wheelRadius * 2, -wheelAngle, Assets.selectorRegions[0]);
		}
		// Pedal centres at 55 and 165 fall in the throttle zone below 110 and the brake zone from
		// 110 to 220 that updateDriving tests.
		float pedal = save.leftWheel ? UI_WIDTH - 55 : 55;
		float brake = save.leftWheel ? UI_WIDTH - 165 : 165;
		ui.drawSprite(pedal, 110, 90, 200, Assets.gaugeRegions[0]);
		ui.drawSprite(brake, 90, 90, 160, Assets.gaugeRegions[1]);
		ui.endBatch();
		text.add("GAS", pedal, UI_HEIGHT - 110, 18, 0);
		text.add("BRAKE", brake, UI_HEIGHT - 90, 18, 0);
		// Paused shows the pedals and pause buttons but none of the driving readouts.
		if (gameState == 4) {
			drawButtons(pauseButtons);
			text.add("Paused", 400, 100, 30, 0);
			return;
		}
		drawButtons(driveButtons);
		text.add((int) (drive.currentSpeed * 3.6f) + " km/h", 20, 30, 24, -1);
		text.add("Time " + Math.max(0, (int) drive.timeLimit), 20, 60, 24, -1);
		text.add("Gear " + GEARS[drive.gear], 20, 90, 20, -1);
		if (drive.gameMode == 3) text.add("Fuel " + Math.max(0, (int) (drive.fuel * 100 / drive.maxFuel)) + "%", 20, 120, 20, -1);
		if (drive.gameMode == 8) text.add("Lane changes " + drive.laneChangeCount + "/12" + (drive.targetLane >= 0 ? "  Go to lane " + (drive.targetLane + 1) : ""), 400, 90, 22, 0);
		text.add(MODE_NAMES[drive.gameMode], 400, 30, 22, 0);
		// Counts 3, 2, 1: 0.4 seconds shows 3, 1.2 shows 2.
		if (gameState == 2) text.add(stateTimer < 3 ? String.valueOf(3 - (int) stateTimer) : "GO", 400, 200, 60, 0);
		if (drive.isMultiplayer) text.add("vs " + (drive.opponentCar.name == null ? "opponent" : drive.opponentCar.name), 400, 60, 18, 0);
	}

	void presentResult() {
		SaveData save = DrDrivingActivity.saveData;
		// Race results show tallies, rating and the rematch status instead of the mission score.
		if (gameState == 7) {
			drawButtons(raceButtons);
			boolean waiting = matchState == 6;
			text.add(cleared ? "You win!" : "You lose", 400, 60, 34, 0);
			text.add("Wins " + (save.wins - DrDrivingActivity.sessionId) + "  Losses " + (save.losses - DrDrivingActivity.sessionId)
					+ "  Rating " + save.getRating() + "  Coins +" + coinsEarned, 400, 110, 22, 0);
			if (waiting) text.add("Waiting for the opponent...", 400, 150, 20, 0);
			else if (matchState == 7) text.add("The opponent wants a rematch", 400, 150, 20, 0);
			return;
		}
		drawButtons(resultButtons);
		text.add(MODE_NAMES[drive.gameMode] + (cleared ? " cleared!" : crashed ? " failed: crash" : " failed: time out"), 400, 50, 32, 0);
		if (cleared) {
			text.add("Score " + missionState.score + "   Record " + save.records[drive.gameMode] + (missionState.improved ? "   New record!" : ""), 400, 100, 24, 0);
		}
		text.add("Coins +" + coinsEarned + "   Exp +" + expEarned + "   Level " + save.driverLevel, 400, 140, 22, 0);
		// Each unlocked achievement gets its own line, 28 pixels below the last.
		for (int i = 0; i < unlockedNow.size(); i++) text.add("Achievement: " + unlockedNow.get(i), 400, 180 + i * 28, 20, 0);
	}
}
