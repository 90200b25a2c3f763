/*
 * Drives DrDrivingActivity by hand, both for scripted runs and for GameTest. launch must come
 * first, because it sets controller, activity and gl, which run, frames and touch then use. Each
 * script line goes through run, which turns it into draw calls, touch events, sensor readings,
 * dialog input, peer messages or activity results. After every frame or idle, report compares the
 * game's states, started activities and toasts with the values it last printed, so the output
 * lists only changes. Held touches, the gesture's down time and the newest request for a result
 * are kept in fields between commands.
 */
package com.obvora.drdriving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.khronos.standin.GLStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start of the game. Robolectric is its host here, and runs no GL thread, so this builds
 * DrDrivingActivity on an 800 x 480 landscape screen, hands it the GL stand-in, and draws one frame
 * after another on the main thread, idling the main looper 1/60 s a frame. It follows the script
 * named by -Dscript (one command a line; without one, a short tour) and prints every change of
 * gameState and matchState, every started activity, every toast and, on `print`, the game's figures.
 * Run by `mvn -Pstart test` only; it is not a test.
 *
 * Commands: frames N | tap X Y | down X Y | up | tilt Y | back | result ok|cancel [key=value ...] |
 * dialog TEXT | peer HEX | invite | print. X and Y are screen pixels from the top left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DrDrivingLauncher {
	/**
	 * Points are 800 x 480 screen pixels; the down/up pair holds one point for 120 frames, two
	 * seconds at the 1/60 s step.
	 */
	static final String[] TOUR = { "frames 100", "print", "tap 690 55", "frames 5", "tap 690 430", "frames 190",
			"down 55 400", "frames 120", "print", "up", "tap 765 35", "print", "back", "frames 15", "print" };

	ActivityController<DrDrivingActivity> controller;
	DrDrivingActivity activity;
	GL10 gl;
	int frame = 0;
	/**
	 * Last printed values, starting at -1 so the first report prints every state; shownLoading
	 * keeps loadingProgress / 10, so loading prints once per band of ten.
	 */
	int shownState = -1, shownMatchState = -1, shownLoading = -1, toastsShown = 0;
	/**
	 * Newest started activity that asked for a result (requestCode >= 0); the `result` command
	 * answers it.
	 */
	ShadowActivity.IntentForResult lastForResult;
	Intent lastStarted;
	/**
	 * Points held by `down`, in order; the list index is the pointer id, and while any are held
	 * every event carries all of them.
	 */
	final List<float[]> held = new ArrayList<float[]>();
	/**
	 * Time of the last ACTION_DOWN, reused as the down time of every later event in the same
	 * gesture.
	 */
	long downTime;

	@Test
	public void start() throws Exception {
		String script = System.getProperty("script", "");
		// An empty property means the built-in tour; otherwise each line of the file is one
		// command.
		List<String> lines = script.isEmpty() ? Arrays.asList(TOUR) : Files.readAllLines(Paths.get(script));
		launch();
		try {
			for (String line : lines) run(line);
		} finally {
			// In a finally block, so the activity is paused, stopped and destroyed even when a
			// command throws.
			controller.pause().stop().destroy();
		}
	}

	/** Builds the activity and gives it its surface. */
	public void launch() {
		controller = Robolectric.buildActivity(DrDrivingActivity.class).setup();
		activity = controller.get();
		// Drains the messages that setup left queued on the main looper before the surface
		// callbacks run.
		shadowOf(Looper.getMainLooper()).idle();
		gl = GLStandIn.create();
		// The surface callbacks are called by hand, create before change, with the 800 x 480 size
		// of the configured screen.
		activity.onSurfaceCreated(gl, null);
		activity.onSurfaceChanged(gl, 800, 480);
		// Records the starting states so that later reports print only changes.
		report();
	}

	public void run(String line) {
		// Trimming and splitting a blank line gives a single empty word, which the "" case skips.
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "":
			break;
		case "frames":
			frames(Integer.parseInt(w[1]));
			break;
		case "tap":
			// Down and up at one point, then one frame so the game sees the tap; while points are
			// held, touch sends those instead of this one.
			touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			touch(MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			frames(1);
			break;
		case "down":
			held.add(new float[] { Float.parseFloat(w[1]), Float.parseFloat(w[2]) });
			// The first held point starts the gesture with ACTION_DOWN, later ones with
			// ACTION_POINTER_DOWN; the 0, 0 passed is ignored because touch reads held.
			touch(held.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, 0, 0);
			break;
		case "up":
			// Lifts newest first: each event still carries the point being lifted, which is
			// removed only after it is sent, and the last one goes as ACTION_UP.
			while (!held.isEmpty()) {
				touch(held.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, 0, 0);
				held.remove(held.size() - 1);
			}
			break;
		case "tilt":
			// One accelerometer reading goes straight to the game's listener: x 0, y from the
			// command, z 9.8 for gravity on a level device.
			activity.game.onSensorChanged(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { 0, Float.parseFloat(w[1]), 9.8f }).build());
			break;
		case "back":
			activity.onBackPressed();
			idle();
			break;
		case "result":
			answer(w);
			break;
		case "dialog":
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// substring(7) drops "dialog " and keeps any spaces in the text; the first EditText in
			// the dialog gets it before the positive button is clicked.
			findEditText(dialog.getWindow().getDecorView()).setText(line.trim().substring(7));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			break;
		case "peer":
			// The hex word becomes the bytes of one message delivered as if the opponent had sent
			// it.
			RealTimeMultiplayerClient.deliverFromOpponent(hex(w[1]));
			idle();
			break;
		case "invite":
			InvitationsClient.receiveInvitation();
			idle();
			break;
		case "print":
			print();
			break;
		default:
			throw new IllegalArgumentException("Unknown command: " + line);
		}
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			activity.onDrawFrame(gl);
			// Advances the looper's clock by one 60 Hz frame, 16666666 ns after integer division,
			// running whatever falls due within it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(1000000000L / 60));
			frame++;
			report();
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		report();
	}

	/** A touch on the GL view: x, y for a tap; the held touches for down and up. */
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		// With nothing held the event carries only the given point; otherwise it carries every
		// held point.
		List<float[]> points = held.isEmpty() ? Arrays.asList(new float[] { x, y }) : held;
		int count = points.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal list positions, so the newest point always has the highest id.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points.get(i)[0];
			coords[i].y = points.get(i)[1];
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// Pointer actions name the last pointer by index: a second `down` gives 5 | (1 << 8) =
			// 0x105.
			action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		// The remaining arguments set meta and button state 0, precision 1 on both axes, and
		// device, edge flags, source and flags 0.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.glView.dispatchTouchEvent(event);
		// Dispatch runs synchronously, so the event can go back to the pool at once.
		event.recycle();
	}

	/** Answers the newest startActivityForResult; on ok with its intent, plus the extras given. */
	void answer(String[] w) {
		if (lastForResult == null) throw new IllegalStateException("No startActivityForResult to answer");
		// Any word other than "ok" counts as a cancel.
		boolean ok = w[1].equals("ok");
		// The reply starts as a copy of the intent that was sent for the result.
		Intent data = new Intent(lastForResult.intent);
		for (int i = 2; i < w.length; i++) {
			String[] pair = w[i].split("=", 2);
			// Signed whole numbers become int extras, anything else a string: name=Kim is a
			// String, level=-3 an int; a pair without "=" throws ArrayIndexOutOfBoundsException.
			if (pair[1].matches("-?\\d+")) data.putExtra(pair[0], Integer.parseInt(pair[1]));
			else data.putExtra(pair[0], pair[1]);
		}
		// The shadow matches the reply to its request by the original intent; a cancel carries no
		// data.
		shadowOf(activity).receiveResult(lastForResult.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? data : null);
		idle();
	}

	/**
	 * Depth first through the view tree; returns the first EditText found, or null if there is
	 * none.
	 */
	static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	static byte[] hex(String text) {
		// Two hex digits make one byte and a trailing odd digit is dropped, e.g. "0AFF" gives {10,
		// -1}.
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/** Prints what changed since the last frame. */
	void report() {
		GameScreen game = activity.game;
		if (game != null) {
			// Compares tenths, so 0 to 9 count as one band and only its first value is printed.
			if (game.loadingProgress / 10 != shownLoading) {
				shownLoading = game.loadingProgress / 10;
				System.out.println("frame " + frame + ": loadingProgress " + game.loadingProgress);
			}
			if (game.gameState != shownState) {
				System.out.println("frame " + frame + ": gameState " + shownState + " -> " + game.gameState);
				shownState = game.gameState;
			}
			if (game.matchState != shownMatchState) {
				System.out.println("frame " + frame + ": matchState " + shownMatchState + " -> " + game.matchState);
				shownMatchState = game.matchState;
			}
		}
		ShadowActivity.IntentForResult started;
		// Takes every start recorded since the last report; plain starts carry a negative
		// requestCode and are printed without "for result".
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			Intent intent = lastStarted = started.intent;
			System.out.println("frame " + frame + ": started " + intent.getAction()
					+ (intent.getData() != null ? " " + intent.getData() : "")
					+ (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
			// Only a start with a request code can be answered, so only those replace
			// lastForResult.
			if (started.requestCode >= 0) lastForResult = started;
		}
		// Detects new toasts by count, so two toasts within one step print only the latest text.
		if (ShadowToast.shownToastCount() != toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("frame " + frame + ": toast " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** One line of the game's figures. */
	public void print() {
		// Reads the game without a null check, so it is meant to be called only after loading has
		// created it.
		GameScreen game = activity.game;
		DrivingGame drive = game.drive;
		SaveData save = DrDrivingActivity.saveData;
		// Counters are stored offset by sessionId; subtracting it gives the counts the tests
		// compare, while records and rating print as stored.
		int id = DrDrivingActivity.sessionId;
		// currentSpeed * 3.6 turns metres per second into km/h, and the disabled flags are negated
		// so they print as on or off.
		System.out.println("frame " + frame + ": state " + game.gameState + " car " + game.getSelectedCar()
				+ " mode " + drive.gameMode + " speed " + (int) (drive.currentSpeed * 3.6f) + " km/h time "
				+ (int) drive.timeLimit + " fuel " + (int) drive.fuel + " coins " + (save.coins - id) + " gold "
				+ (save.gold - id) + " level " + save.driverLevel + " records " + Arrays.toString(save.records)
				+ " rating " + save.getRating() + " wins " + (save.wins - id) + " losses " + (save.losses - id)
				+ " upgrades " + Arrays.toString(save.carUpgrades[game.getSelectedCar()]) + " damage "
				+ save.carDamage[game.getSelectedCar()] + " sound " + !save.soundDisabled + " music " + !save.musicDisabled
				+ " tilt " + !save.accelDisabled + " sensitivity " + save.wheelSensitivity + " leftWheel " + save.leftWheel
				+ " rightDriver " + save.rightDriver + " | " + game.statsText);
	}
}
