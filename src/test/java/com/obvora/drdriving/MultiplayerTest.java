package com.obvora.drdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import java.nio.ByteBuffer;
import java.util.AbstractMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MultiplayerTest extends GameTest {
	static final String START = "peer 5300";

	static String hex(ByteBuffer message) {
		StringBuilder text = new StringBuilder("peer ");
		// array() holds the whole capacity, so unwritten bytes go out as zeros. Ints are
		// big-endian, ByteBuffer's default.
		for (byte b : message.array()) text.append(String.format("%02X", b));
		return text.toString();
	}

	/** The opponent's handshake: version, random number, rating, car 1, and its name. */
	static String handshake(int version, int random, int rating) {
		// 1 + 7 * 4 + 3 = 32 bytes, so the 33rd byte stays zero.
		return hex(ByteBuffer.allocate(33).put((byte) 'R').putInt(version).putInt(random).putInt(0).putInt(rating)
				.putInt(1).putInt(3).putInt(3).put("Bob".getBytes()));
	}

	/** The opponent's shared road: the highway, straight on. */
	static String road() {
		// After the kind byte and mode 1, bytes 5 to 24 are left 0 as turns and bytes 25 to 64
		// hold 40 lanes. The absolute put leaves the position unmoved.
		ByteBuffer road = ByteBuffer.allocate(66).put((byte) 'I').putInt(1);
		for (int i = 0; i < 40; i++) road.put(25 + i, (byte) (i % 3));
		return hex(road);
	}

	static String rematch(int rating) {
		// The int 2 is the car, checked below as opponentCar.carIndex.
		return hex(ByteBuffer.allocate(10).put((byte) 'A').putInt(2).putInt(rating));
	}

	/** The kinds of message sent, in order. */
	static String sent() {
		StringBuilder kinds = new StringBuilder();
		// The first byte of each message names its kind.
		for (RealTimeMessage message : RealTimeMultiplayerClient.sentMessages) kinds.append((char) message.getMessageData()[0]);
		return kinds.toString();
	}

	/** Starts, opens the lobby and signs in through it. */
	void signedInLobby() {
		start();
		// Lobby, then sign-in, which is answered ok with the name Kim.
		run("frames 30", "tap 690 135", "tap 400 130", "frames 15", "result ok name=Kim", "frames 2");
		assertEquals(10, game().gameState);
		assertTrue(launcher.activity.signedInAccount != null);
	}

	@Test
	public void aQuickMatchIsRacedLostRematchedAndWon() {
		signedInLobby();
		SaveData save = DrDrivingActivity.saveData;
		int id = DrDrivingActivity.sessionId;
		run("tap 400 130", "frames 15");
		assertEquals(1, game().matchState);
		assertEquals("SR", sent());
		// the opponent, rated 400, rolls the highest number: it makes the road
		run(START, handshake(52, Integer.MAX_VALUE, 400));
		assertEquals(3, game().matchState);
		assertFalse(DrDrivingActivity.wonRandomRoll);
		run(road());
		assertEquals(2, game().gameState);
		assertTrue(game().drive.isMultiplayer);
		assertEquals(1, game().drive.gameMode);
		assertEquals(1, game().drive.opponentCar.carIndex);
		assertEquals(1, game().drive.sharedRoad.lanes[1]);
		run("frames 200");
		assertEquals(3, game().gameState);
		assertTrue(sent().endsWith("UU"));
		// 'U' and seven floats fill 29 of 30 bytes. 1955, 2950 is the position checked just below.
		run(hex(ByteBuffer.allocate(30).put((byte) 'U').putFloat(5).putFloat(0).putFloat(1955).putFloat(2950)
				.putFloat(0).putFloat(5).putFloat(180)), "frames 1");
		assertEquals(2950, game().drive.opponentCar.posY, 0.2f);

		// the opponent reaches the goal: a loss against a higher rating costs little
		run("peer 4F5900");
		assertEquals(7, game().gameState);
		assertFalse(game().drive.controlsEnabled);
		assertEquals(1, save.losses - id);
		// A loss against 400 costs 2, and the win below adds 18, so 16 goes to the leaderboard.
		assertEquals(-2, save.getRating());
		assertTrue(LeaderboardsClient.submittedScores.contains(new AbstractMap.SimpleEntry<String, Long>("lb_multiplayer_wins", 0L)));
		// A second finish after the race is over must not add a win.
		game().finishRace(1);
		assertEquals(0, save.wins - id);

		// both ask for a rematch; the opponent sends the next road and fails it
		run("tap 290 430", "frames 15");
		assertEquals(6, game().matchState);
		assertTrue(sent().endsWith("A"));
		run(rematch(400));
		assertEquals(3, game().matchState);
		assertEquals(2, game().drive.opponentCar.carIndex);
		run(road(), "frames 200", "peer 4F4E00");
		assertEquals(7, game().gameState);
		assertEquals(1, save.wins - id);
		assertEquals(-2 + 18, save.getRating());
		assertTrue(LeaderboardsClient.submittedScores.contains(new AbstractMap.SimpleEntry<String, Long>("lb_multiplayer_rating", 16L)));
		run("tap 510 430", "frames 15");
		assertEquals(8, game().gameState);
		assertEquals(0, game().matchState);
	}

	@Test
	public void reachingTheGoalFirstWinsTheRace() {
		signedInLobby();
		// the road is made for the mission mode last chosen: the highway
		run("tap 90 430", "tap 690 55", "tap 230 205", "tap 230 205", "tap 230 205", "tap 90 430", "tap 690 135");
		// the lowest number loses the roll, so this side makes the road and starts
		run("tap 400 130", "frames 15", START, handshake(52, Integer.MIN_VALUE, 0), "frames 40");
		// Integer.MIN_VALUE always loses, so this side wins the roll.
		assertTrue(DrDrivingActivity.wonRandomRoll);
		assertTrue(sent().contains("I"));
		assertEquals(2, game().gameState);
		run("frames 200");
		DrivingGame drive = game().drive;
		// The count is put past the goal so prepareNextSegment opens the goal, and the car is put
		// onto it.
		drive.segmentCount = drive.segmentGoal + 1;
		drive.prepareNextSegment();
		drive.playerCar.spawn(drive.carIndex, drive.goalZone.bounds.center.x, drive.goalZone.bounds.center.y, 180);
		run("frames 15");
		assertEquals(7, game().gameState);
		assertEquals(1, DrDrivingActivity.saveData.wins - DrDrivingActivity.sessionId);
		assertTrue(sent().contains("O"));
		byte[] outcome = RealTimeMultiplayerClient.sentMessages.get(sent().lastIndexOf('O')).getMessageData();
		assertEquals('Y', outcome[1]);
	}

	@Test
	public void theHandshakeRerollsEqualNumbersAndRefusesOtherVersions() {
		signedInLobby();
		DrDrivingActivity activity = launcher.activity;
		run("tap 400 130", "frames 15");
		int mine = activity.localRandomNumber;
		// An equal number makes this side roll again and resend its handshake.
		run(handshake(52, mine, 0));
		assertNotEquals(mine, activity.localRandomNumber);
		assertEquals("SRR", sent());
		assertEquals(1, game().matchState);
		// an older opponent in an automatch: the match is looked for again, in a new room
		run(handshake(51, 5, 0), "frames 2");
		assertEquals("SRRSR", sent());
		assertEquals(1, game().matchState);
		assertTrue(DrDrivingActivity.autoMatching);
		// a newer one: this side leaves and the store opens to update
		run(handshake(53, 5, 0), "frames 2");
		assertEquals(0, game().matchState);
		assertEquals("Your opponent has a newer version. Please update the game.", ShadowToast.getTextOfLatestToast());
		// an older opponent behind a room code: the room is left
		run("tap 400 270", "frames 15", "dialog 12");
		assertEquals("Enter a three-digit room code (100-999).", ShadowToast.getTextOfLatestToast());
		assertEquals(0, game().matchState);
		run("tap 400 270", "frames 15", "dialog 345");
		assertEquals(1, game().matchState);
		run(handshake(51, 5, 0), "frames 2");
		assertEquals(0, game().matchState);
		assertEquals("Your opponent has an older version of the game.", ShadowToast.getTextOfLatestToast());
		// Cancel while matching
		run("tap 400 130", "frames 15");
		assertEquals(1, game().matchState);
		run("tap 400 340", "frames 15");
		assertEquals(0, game().matchState);
		assertFalse(DrDrivingActivity.autoMatching);
	}

	@Test
	public void anInvitationOrAnInviteJoinsTheOpponentsRoom() {
		signedInLobby();
		run("invite", "frames 2");
		assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", launcher.lastForResult.intent.getAction());
		run("result ok", "frames 2");
		assertTrue(DrDrivingActivity.autoMatching);
		assertEquals("SR", sent());
		run(START, handshake(52, Integer.MAX_VALUE, 0), road());
		assertEquals(2, game().gameState);

		// the Invite button picks the stand-in's one opponent
		run("frames 190", "peer 4F5900", "tap 510 430", "frames 15", "tap 690 135", "tap 400 200", "frames 15");
		assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", launcher.lastForResult.intent.getAction());
		run("result ok", "frames 2");
		assertEquals(1, game().matchState);
		assertTrue(sent().endsWith("SR"));
	}
}
