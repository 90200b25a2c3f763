/*
 * Hosts the driving game on an OpenGL surface and wires it to platform services: Google sign-in
 * with Play Games clients, saved-game snapshots, two-player real-time rooms, banner and
 * interstitial ads, analytics and in-app gold purchases. The game screen never calls these
 * services itself; it raises request flags and fields that processGameEvents polls every 200 ms on
 * a Handler and turns into service calls. A two-player race runs through a room whose callbacks
 * set three readiness flags; once all three hold, the peers exchange ByteBuffer messages tagged by
 * their first byte to compare versions, roll random numbers, share a generated road, stream
 * positions and report finishes. Progress lives in the static saveData, written to private
 * preferences on every save, uploaded as a snapshot at most every three minutes unless forced, and
 * merged with the snapshot after sign-in.
 */
package com.obvora.drdriving;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.obvora.drdriving.billing.BillingManager;
import com.obvora.drdriving.crypto.CarCatalog;
import com.obvora.framework.Screen;
import com.obvora.framework.impl.GLGame;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements BillingListener so purchase updates and consume results come back here. Most state is
 * kept in fields shared between lifecycle methods, service callbacks and the polling loop in
 * processGameEvents.
 */
public class DrDrivingActivity extends GLGame implements BillingManager.BillingListener {
    /**
     * When true, status and exceptions are written to logcat, and the automatch-interval analytics
     * hit in the 'R' handler is not sent.
     */
    public static boolean debugLogging = false;
    /**
     * Sent in every handshake and compared with the peer's value. The literal is only a default;
     * onCreate replaces it with the installed package's version code when that lookup succeeds.
     */
    int versionCode = 52;
    private FirebaseAnalytics mFirebaseAnalytics;
    private BillingManager billing;
    Runnable updateTask;
    Handler handler;
    public static Tracker analyticsTracker = null;
    public static final Random random = new Random();
    /**
     * Between 1 and 1000 and fixed for the process. The code subtracts it from saveData.rating,
     * wins and gold before sending, submitting or checking those values.
     */
    public static final int sessionId = random.nextInt(1000) + 1;
    AdLoadListener bannerListener = null;
    public static int interstitialShows = 0;
    /**
     * Public and static so the game code can read it; loadLocalSave and onSnapshotLoaded replace
     * the whole object, so any reference taken earlier keeps pointing at the old copy.
     */
    public static SaveData saveData = new SaveData();

    private HashMap<String, String> pendingPurchases = null; // must be initialized in initPurchases

    /**
     * Runs through the GLGame hook. Until it runs, purchaseGold does nothing and
     * onPurchasesUpdated consumes purchases without recording them, so onConsumeFinished finds no
     * product and credits no gold.
     */
    @Override
    public void initPurchases() {
        pendingPurchases = new HashMap<>();
    }

    // first surface built

    boolean firstSurface = true;

    // banner ad
    // Interstitial ads

    private AdView bannerAd = null;
    /**
     * Created in initAds without being loaded; loadInterstitialAd fills it when a room is created
     * or the game asks. It stays null when initAds never ran or after destroyAds.
     */
    private InterstitialAd interstitialAd = null;

    // if banner ad loaded and to be shown

    boolean bannerShown = false;

    // ready to use game screen

    GameScreen game = null;

    // last sync time for the game progress

    long lastSyncTime = 0;

    // Whether game services are ready to use.

    public static boolean gameServicesReady = false;
    /**
     * Stops sign-in and sign-out tasks from overlapping. Each path shown that sets it true clears
     * it again, either in a completion listener or in the catch around the call.
     */
    public static boolean signInInProgress = false;
    /**
     * Sent as the name field of each handshake; replaced with the signed-in player's display name
     * once the player lookup succeeds.
     */
    public static String playerName = "Player";
    /**
     * Passed to Room.getParticipantId to find this device's participant, so the send loops can
     * skip it.
     */
    public static String playerId = "id";

    //random number assigned to this device

    int localRandomNumber;

    // true if won the random roll with the peer

    public static boolean wonRandomRoll = false;

    // true if match the peer using auto match service

    public static boolean autoMatching = false;

    // room created time (millisecond)

    long roomCreatedTime = 0;
    /**
     * Time of the last banner request. showBanner asks for a new ad only when more than 40000 ms
     * have passed since this time.
     */
    long bannerLoadTime = 0;

    // true if room connected

    boolean roomConnected;

    // true if P2P connected

    boolean p2pConnected;

    // true if all peers connected

    boolean peersConnected;

    // request code for leaderboard intent

    final int leaderboardRequestCode = 5001;

    /**
     * Set true once a cloud load attempt has finished, whether or not it succeeded. Until then
     * saveToCloud writes nothing, so the snapshot is read and merged before this session
     * overwrites it.
     */
    boolean stateLoaded = false;
    /**
     * True while a snapshot open is in flight. saveToCloud skips while it is set; both snapshot
     * listeners clear it, as do the catches when open throws.
     */
    boolean cloudBusy = false;

    /**
     * Replaces saveData with the copy parsed from the "savedgame" entry of this activity's private
     * preferences. saveLocal writes back under the same key.
     */
    private void loadLocalSave() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        saveData = new SaveData(pref, "savedgame");
    }

    /**
     * Requests a new interstitial only when an interstitial object exists and has no loaded ad.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void saveLocal() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        saveData.saveToPreferences(preferences, "savedgame");
    }

    private GoogleSignInClient signInClient = null;
    private AchievementsClient achievementsClient = null;
    private LeaderboardsClient leaderboardsClient = null;
    private SnapshotsClient snapshotsClient = null;
    private RealTimeMultiplayerClient multiplayerClient = null;
    GoogleSignInAccount signedInAccount = null;

    private InvitationsClient invitationsClient = null;

    /**
     * Whatever the sign-out task reports, its completion calls onSignInFailed, which drops every
     * Play Games client so isGameServicesReady turns false. If signOut throws before returning a
     * task, only the flag is cleared and the clients stay in place.
     */
    private void signOut() {
        if(debugLogging) Log.e("DrDriving", "signOut");
        if (!signInInProgress) {
            signInInProgress = true;
            try {
                signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        signInInProgress = false;
                        boolean successful = task.isSuccessful();
                        if (successful) {
                            if(debugLogging) Log.e("DrDriving", "signOut() : success");
                        }

                        onSignInFailed();
                    }
                });

            } catch (Exception e) {
                signInInProgress = false;
            }
        }
    }

    // set when an automatch was requested before signing in

    boolean pendingSignIn = false;

    /**
     * Undoes keepScreenOn, which createRoom, acceptInvitation and handleMatchResult call when
     * matchmaking starts.
     */
    void clearKeepScreenOn() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Acts only while the banner is hidden, so repeated calls from the 200 ms polling loop do not
     * restart it. On API 19 the view switches to software rendering. A fresh ad is fetched only
     * when the last request is over 40000 ms old: a request at 10 s followed by showing again at
     * 55 s reloads, while showing at 45 s (35000 ms later) only resumes.
     */
    public void showBanner() {
        if (bannerAd != null) {
            if (bannerAd.getVisibility() != View.VISIBLE) {
                bannerAd.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT == 19) {
                    bannerAd.setLayerType(AdView.LAYER_TYPE_SOFTWARE, null);
                }

                long nowTime = System.currentTimeMillis();
                if (nowTime - bannerLoadTime > 40000) {
                    bannerLoadTime = nowTime;
                    bannerAd.loadAd(new AdRequest.Builder().build());
                }
                bannerAd.resume();
            }
        }
    }

    /**
     * Pauses before hiding. GONE takes the banner out of the layout instead of leaving a blank
     * strip.
     */
    public void hideBanner() {
        if (bannerAd != null) {
            if (bannerAd.getVisibility() == View.VISIBLE) {
                bannerAd.pause();
                bannerAd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Code 0 is outside 100..999, so createRoom picks variant 4 or 5 from the rating.
     */
    private void startAutoMatch() {
        createRoom(0);
    }

    /**
     * The inbox result carries the chosen invitation in the "invitation" extra. A non-OK result
     * declines it and OK joins it. Nothing happens when there is no extra or no invitation, or
     * when services are not ready.
     */
    private void handleInvitationResult(int response, Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }

        Invitation invitation = data.getExtras().getParcelable("invitation");

        // accept invitation
        if (invitation != null && isGameServicesReady()) {
            if (response != Activity.RESULT_OK) {
                multiplayerClient.declineInvitation(invitation.getInvitationId());
                return;
            } else {
                acceptInvitation(invitation.getInvitationId());
            }
        }
    }

    /**
     * Rebuilds the clients only when the account object is not the one already stored; the test
     * compares references, so an equal account from a new sign-in task still triggers a rebuild.
     * isGameServicesReady turns true as soon as these assignments finish, before the player lookup
     * completes. That lookup sets playerName and playerId, then starts a cloud load if no load has
     * finished yet in this activity.
     */
    private void onSignedIn(GoogleSignInAccount signedInAccount) {
        if(debugLogging) Log.e("DrDriving", "onConnected");
        if (this.signedInAccount != signedInAccount) {

            if(debugLogging) Log.e("DrDriving", "onConnected differenct user");

            signInInProgress = true;
            this.signedInAccount = signedInAccount;
            multiplayerClient = Games.getRealTimeMultiplayerClient(this, signedInAccount);

            invitationsClient = Games.getInvitationsClient(this, signedInAccount);
            invitationsClient.registerInvitationCallback(invitationCallback);

            achievementsClient = Games.getAchievementsClient(this, signedInAccount);
            leaderboardsClient = Games.getLeaderboardsClient(this, signedInAccount);
            snapshotsClient = Games.getSnapshotsClient(this, signedInAccount);

            PlayersClient playersClient = Games.getPlayersClient(this, signedInAccount);

            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    signInInProgress = false;
                    boolean successful = task.isSuccessful();
                    if (successful) {
                        Player player = task.getResult();
                        playerName = player.getDisplayName();
                        playerId = player.getPlayerId();

                        if(!stateLoaded) loadCloudSave();
                    }
                }
            });
        } else {
            signInInProgress = false;
        }
    }

    /**
     * During a multiplayer race (game states 2 or 3), an incoming invitation is declined at once.
     * Otherwise the invitation inbox opens with request code 10003, and onActivityResult hands its
     * result to handleInvitationResult.
     */
    private InvitationCallback invitationCallback = new InvitationCallback() {
        @Override
        public void onInvitationReceived(Invitation invitation) {
            if (game != null && game.drive != null && game.drive.isMultiplayer && (game.gameState == 2 || game.gameState == 3)) {
                // immediately decline invitation
                if (multiplayerClient != null)
                    multiplayerClient.declineInvitation(invitation.getInvitationId());
            } else {
                if (invitationsClient != null) {
                    invitationsClient.getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            Intent intent = (Intent) o;
                            try {
                                startActivityForResult(intent, 10003);
                            } catch (Exception e) {
                                if(debugLogging) Log.e("DrDriving", "Exception on startActiity");
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onInvitationRemoved(String invitationId) {

        }
    };

    /**
     * Each room event refreshes the participant list, tears the room down through onRoomError or
     * leaveRoom, or sets a readiness flag. p2pConnected and peersConnected are set here and
     * roomConnected in onRoomConnected; beginMatchIfReady starts the handshake only when all three
     * are true.
     */
    private RoomStatusUpdateCallback roomStatusCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onConnectedToRoom(Room room) {
            participants = room.getParticipants();
            // The send methods compare each participant against this id so messages are never
            // addressed to this device.
            myParticipantId = room.getParticipantId(playerId);

            // Keeps the id already stored by onRoomCreated. For a room joined through an
            // invitation, this is the first place the id is stored.
            if (roomId == null) roomId = room.getRoomId();

            if(debugLogging) Log.e("DrDriving", "onConnectedToRoom");
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            if(debugLogging) Log.e("DrDriving", "onDisconnectedFromRoom");
            // Cleared before onRoomError so leaveRoom does not call leave on a room this device is
            // no longer connected to.
            roomId = null;
            roomConfig = null;

            onRoomError();
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> list) {
            if(debugLogging) Log.e("DrDriving", "onPeerInvitedToRoom");
            updateParticipants(room);
        }

        @Override
        public void onPeerDeclined(Room room, List<String> list) {
            if(debugLogging) Log.e("DrDriving", "onPeerDeclined");

            updateParticipants(room);
            // Leaves directly instead of going through onRoomError, so this path sets no automatch
            // retry.
            leaveRoom();
        }

        @Override
        public void onPeerJoined(Room room, List<String> list) {
            updateParticipants(room);

            if(debugLogging) Log.e("DrDriving", "onPeerJoined");
        }

        @Override
        public void onPeerLeft(Room room, List<String> list) {
            if(debugLogging) Log.e("DrDriving", "onPeerLeft");

            updateParticipants(room);
            // A peer that leaves ends a running race as a loss, or schedules a new automatch when
            // neither is possible.
            onRoomError();
        }

        @Override
        public void onRoomConnecting(Room room) {
            if(debugLogging) Log.e("DrDriving", "onRoomConnecting");
            updateParticipants(room);
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            if(debugLogging) Log.e("DrDriving", "onRoomAutoMatching");
            updateParticipants(room);
        }

        @Override
        public void onPeersConnected(Room room, List<String> list) {
            if(debugLogging) Log.e("DrDriving", "onPeersConnected");
            updateParticipants(room);

            // The guard means each flag's first transition triggers beginMatchIfReady once;
            // repeated callbacks do not resend the start messages.
            if (!peersConnected) {
                peersConnected = true;
                beginMatchIfReady();
            }
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> list) {
            if(debugLogging) Log.e("DrDriving", "onPeersDisconnected");
            updateParticipants(room);
            onRoomError();
        }

        @Override
        public void onP2PConnected(String participantId) {
            if(debugLogging) Log.e("DrDriving", "onP2PConnected");

            // Same once-only guard as peersConnected; whichever flag arrives last completes the
            // set and starts the match.
            if (!p2pConnected) {
                p2pConnected = true;
                beginMatchIfReady();
            }
        }

        @Override
        public void onP2PDisconnected(String participantId) {
            // During a multiplayer race with no network at all, the device leaves directly, and
            // leaveRoom records the loss with finishRace(2). In every other case the event goes
            // through onRoomError, which can end the race with finishRace(4) and schedule an
            // automatch retry.
            if(debugLogging) Log.e("DrDriving", "onP2PDisconnected");

            if (game != null && (game.gameState == 2 || game.gameState == 3) && game.drive.isMultiplayer
                    && !isNetworkConnected()) {
                leaveRoom();
            } else {
                onRoomError();
            }

        }
    };

    private RoomUpdateCallback roomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            // All readiness flags are reset before the status check, so flags left over from an
            // earlier room cannot start a match in this one.
            roomReady = false;
            roomConnected = false;
            p2pConnected = false;
            peersConnected = false;
            allPeersReady = false;

            // A non-zero status means the room was not created: automatching stops, and a toast
            // appears only when there is no network connection.
            if (statusCode != 0) {
                if(debugLogging) Log.e("DrDriving", "*** Error: onRoomCreated, status " + statusCode);
                autoMatching = false;

                if (!isNetworkConnected()) {
                    try {
                        Toast.makeText(getApplicationContext(), "You are not connected to the internet.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }

                return;
            }

            if(debugLogging) Log.e("DrDriving", "onRoomCreated");

            roomId = room.getRoomId();
            // Starts loading an interstitial while matchmaking runs. showInterstitialAd refuses to
            // show it while autoMatching is still true.
            loadInterstitialAd();
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            if (statusCode != 0) {
                if(debugLogging) Log.e("DrDriving", "*** Error: onJoinedRoom, status " + statusCode);
                onRoomError();
                return;
            }

            if(debugLogging) Log.e("DrDriving", "onJoinedRoom");
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
            if(debugLogging) Log.e("DrDriving", "onLeftRoom");

            // retryAutoMatch was set by onRoomError, and leaveRoom kept autoMatching true in that
            // case, so a fresh automatch room is created here. createRoom's roomId check passes
            // because leaveRoom already cleared it.
            if (retryAutoMatch) {
                retryAutoMatch = false;
                if (autoMatching) {
                    if(debugLogging) Log.e("DrDriving", "Retry Automatching");
                    startAutoMatch();
                }
            }
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            if (statusCode != 0) {
                if(debugLogging) Log.e("DrDriving", "*** Error: onRoomConnected, status " + statusCode);
                onRoomError();
                return;
            }

            if(debugLogging) Log.e("DrDriving", "onRoomConnected");
            updateParticipants(room);
            // roomConnected is the third readiness flag. Whichever callback sets the last missing
            // flag runs beginMatchIfReady.
            if (!roomConnected) {
                roomConnected = true;
                beginMatchIfReady();
            }
        }
    };

    /**
     * A null room empties the list in place and then drops the reference, so send loops see null,
     * not a list of stale participants.
     */
    void updateParticipants(Room room) {
        if (room != null) {
            participants = room.getParticipants();
        } else {
            if (participants != null) {
                participants.clear();
                participants = null;
            }
        }
    }

    /**
     * Called from many error and lifecycle paths, so each step tolerates a missing room or game. A
     * running multiplayer race is ended first: the peer gets 'O' with 'N', and the local race ends
     * with code 2. sendFinish only sends while allPeersReady and roomId are still set, which is
     * why this step comes before they are cleared below.
     */
    void leaveRoom() {
        clearKeepScreenOn();

        if (game != null && game.drive != null && (game.gameState == 2 || game.gameState == 3) && game.drive.isMultiplayer) {
            sendFinish(false);
            game.drive.controlsEnabled = false;
            game.finishRace(2);
        }

        if (roomId != null) {
            if(debugLogging) Log.e("DrDriving", "leaveRoom");

            try {
                // A failing leave call, including one on a client dropped by sign-out, is
                // swallowed, and roomId is still cleared.
                multiplayerClient.leave(roomConfig, roomId);
            } catch (Exception e) {
                if(debugLogging) Log.e("DrDriving", "Exception on leaving room");
            }
            roomId = null;
        }

        roomConfig = null;
        if (participants != null) {
            participants.clear();
            participants = null;
        }

        // Keeps autoMatching true while a retry is pending, so onLeftRoom knows to start a new
        // room.
        if (!retryAutoMatch) autoMatching = false;

        myParticipantId = null;
        roomReady = false;
        allPeersReady = false;
        setMatchState(0);
    }

    /**
     * Dispatches on the first byte of each message and ignores everything until beginMatchIfReady
     * has set allPeersReady. Both ends use ByteBuffer's default big-endian order; each reader
     * skips the tag with get() and then reads ints and floats in the order the matching send
     * method writes them.
     */
    OnRealTimeMessageReceivedListener messageListener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
            byte[] buf = realTimeMessage.getMessageData();

            if (game == null || !allPeersReady) return;

            // 'U' comes from sendPosition: the tag, seven floats (speed, angular speed, x, y,
            // velocity x, velocity y, angle) and a trailing zero, 30 bytes in all.
            if (buf[0] == 'U') {
                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get();

                float speed = bb.getFloat();

                // State 3 applies the full pose. State 2 reads and applies only the first two
                // floats, speed and angular speed.
                if (game.gameState == 3) {
                    game.drive.opponentCar.speed = speed;
                    game.drive.opponentCar.angularSpeed = bb.getFloat();
                    game.drive.opponentCar.posX = bb.getFloat();
                    game.drive.opponentCar.posY = bb.getFloat();
                    game.drive.opponentCar.velocity.x = bb.getFloat();
                    game.drive.opponentCar.velocity.y = bb.getFloat();
                    game.drive.opponentCar.angle = bb.getFloat();
                } else if (game.gameState == 2) {
                    game.drive.opponentCar.speed = speed;
                    game.drive.opponentCar.angularSpeed = bb.getFloat();

                    // When the opponent is already moving while this side is still in state 2, the
                    // local timer jumps to at least 2.4: a timer at 1.1 becomes 2.4, while one at
                    // 3.0 stays 3.0.
                    if (speed > 0 && game.stateTimer < 2.4f) game.stateTimer = 2.4f;
                }
            } else if (buf[0] == 'S') {
                // 'S' is sent by the peer's beginMatchIfReady just before its own handshake. A
                // handshake this side sent before the peer was ready was dropped there, so
                // replying with sendHandshake makes sure the peer receives an 'R' after it can
                // process one.
                if(debugLogging) Log.e("DrDriving", "Received Start");
                game.drive.opponentCar.speed = 0;
                sendHandshake();
            } else if (buf[0] == 'I') {
                // 'I' comes from the roll winner's sendGameState: an int mode, 20 turn bytes and
                // 40 lane bytes. The loser copies that road and starts racing, so both sides race
                // the same road; clearing retryAutoMatch stops a later room error from queueing a
                // new search.
                setMatchState(4);

                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get();

                game.drive.sharedRoad.mode = bb.getInt();
                for (int i = 0; i < 20; i++) {
                    game.drive.sharedRoad.turns[i] = bb.get();
                }
                for (int i = 0; i < 40; i++) {
                    game.drive.sharedRoad.lanes[i] = bb.get();
                }

                retryAutoMatch = false;
                game.startRace();
            } else if (buf[0] == 'O') {
                // Handled only in state 3. 'Y' means the peer sent sendFinish(true), so local
                // controls are locked and the race ends with code 3; any other byte ends it with
                // code 4.
                if (game.gameState == 3) {
                    setMatchState(5);
                    if (buf[1] == 'Y') {
                        game.drive.controlsEnabled = false;
                        game.finishRace(3);
                    } else {
                        game.finishRace(4);
                    }
                }
            } else if (buf[0] == 'A') {
                // 'A' comes from sendRematch: the car index at byte offset 1 and the rating at
                // offset 5, read with absolute getInt. If this side already asked (state 6), both
                // have now agreed: enter state 3, and the roll winner sends a new road. Otherwise
                // state 7 is stored so this side's later sendRematch starts the race.
                ByteBuffer bb = ByteBuffer.wrap(buf);
                game.drive.opponentCar.loadModel(bb.getInt(1));
                game.drive.opponentCar.rating = bb.getInt(5);

                if (game.matchState == 6) {
                    setMatchState(3);
                    sendStateAndStart();
                } else {
                    setMatchState(7);
                }
            } else if (buf[0] == 'R') {
                if(debugLogging) Log.e("DrDriving", "Received random number");
                // After a decisive roll, further handshakes are ignored, such as one sent in reply
                // to an 'S', so they cannot change the roll result.
                if (roomReady) return;

                //random number
                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get();
                int version = bb.getInt();
                int randomNumber = bb.getInt();
                // Skips the zero placeholder int that sendHandshake writes after the random
                // number.
                bb.getInt();
                game.drive.opponentCar.rating = bb.getInt();

                // The tag and four ints take 17 bytes, so the car, upgrade and name fields are
                // read only from longer messages; sendHandshake writes 30 plus the name length.
                // Because of the trailing zero byte, a 6-byte name leaves 7 bytes remaining and
                // passes the strict less-than test, while a negative or oversized length skips the
                // name.
                if (buf.length > 20) {
                    game.drive.opponentCar.loadModel(bb.getInt());
                    game.drive.opponentCar.upgradeLevel = bb.getInt();

                    int nameLength = bb.getInt();
                    if (nameLength >= 0 && nameLength < bb.remaining()) {
                        byte[] name = new byte[nameLength];
                        bb.get(name);
                        game.drive.opponentCar.name = new String(name);
                    }
                }

                // When this device is newer, a room joined by code or invitation (roomVariantSet)
                // is left with a toast, while an automatch room goes through onRoomError and
                // retries. When this device is older, it leaves and opens this package's store
                // listing.
                if (versionCode != version) {
                    if (versionCode > version) {
                        if (roomVariantSet) {
                            leaveRoom();
                            autoMatching = false;
                            try {
                                Toast.makeText(getApplicationContext(), com.drive.parking.free.R.string.opponent_older_version, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                if(debugLogging) Log.e("DrDriving", "Exception on toast");
                            }
                        } else {
                            onRoomError();
                        }
                    } else {
                        leaveRoom();
                        autoMatching = false;
                        try {
                            Toast.makeText(getApplicationContext(), com.drive.parking.free.R.string.opponent_newer_version, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception e) {
                            if(debugLogging) Log.e("DrDriving", "Exception on starting activity.");
                        }
                    }
                } else {
                    boolean needReroll = false;
                    // Equal rolls, say both 12345, cannot decide a winner, so this side draws a
                    // new number and resends. The peer sees the same tie and does the same, and
                    // this repeats until the numbers differ. The higher number wins and becomes
                    // the side that generates and sends the road.
                    if (localRandomNumber == randomNumber) {
                        localRandomNumber = random.nextInt();
                        sendHandshake();
                        needReroll = true;
                    } else {
                        wonRandomRoll = localRandomNumber > randomNumber;
                    }

                    if (!needReroll) {
                        roomReady = true;

                        // Groups the rating into a bucket of ten for the label: rating 1500 gives
                        // (11500/1000)=11, then 110, "channel110"; rating -6500 gives 3, then 30,
                        // "channel030". Only ratings from -9000 to 10999 give a bucket from 10 to
                        // 200 and pass the check below.
                        int myrating = (saveData.getRating() + 10000) / 1000;
                        myrating *= 10;
                        if (myrating > 0 && myrating < 201) {
                            long elapsedTime = System.currentTimeMillis() - roomCreatedTime;
                            if(debugLogging) Log.e("DrDriving", "Automatching elapsed time : " + elapsedTime);
                            // Reports only matches found between 3 and 60 seconds after createRoom
                            // stored roomCreatedTime.
                            if (elapsedTime > 3000 && elapsedTime < 60000 && !debugLogging && analyticsTracker != null) {
                                String label = "";
                                if (myrating < 100) label = "channel0" + myrating;
                                else label = "channel" + myrating;

                                analyticsTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("ui_status")
                                        .setAction("automatchinterval")
                                        .setLabel(label)
                                        .setValue(elapsedTime)
                                        .build());
                            }
                        }

                        // Both sides enter state 3, but only the roll winner gets past the checks
                        // in sendStateAndStart; the loser waits for 'I'.
                        setMatchState(3);
                        sendStateAndStart();
                    }
                }
            }
        }
    };

    /**
     * On success, hands the snapshot data to onSnapshotLoaded. In every outcome, including
     * exceptions, the busy flag clears and stateLoaded becomes true, so saveToCloud can run
     * afterwards.
     */
    private OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>> cloudLoadListener = new
            OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    try {
                        if (task.isSuccessful()) {
                            SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict = task.getResult();
                            onSnapshotLoaded(dataOrConflict.getData());
                        }
                    } catch (Exception e) {
                        if(debugLogging) Log.e("DrDriving", "Exception on loading snapshot");
                    }
                    cloudBusy = false;
                    stateLoaded = true;
                }
            };

    /**
     * Writes the saveData.json that exists when the open completes, not when the save was
     * requested, and commits it with a fixed description. cloudBusy clears without waiting for
     * commitAndClose to finish.
     */
    private OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>> cloudSaveListener = new
            OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    try {
                        if (task.isSuccessful()) {
                            SnapshotsClient.DataOrConflict<Snapshot> changedOrConflict = task.getResult();
                            Snapshot snapshot = changedOrConflict.getData();
                            if (snapshot != null) {
                                byte[] saveGameData = saveData.json.getBytes();
                                snapshot.getSnapshotContents().writeBytes(saveGameData);

                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                        .setDescription("Player Record")
                                        .build();
                                snapshotsClient.commitAndClose(snapshot, metadataChange);
                            }
                        }
                    } catch (Exception e) {
                        if(debugLogging) Log.e("DrDriving", "Exception on saving snapshot");
                    }

                    cloudBusy = false;
                }
            };

    /**
     * A missing or unreadable snapshot still marks loading as done, leaving the local save in use.
     */
    private void onSnapshotLoaded(Snapshot snapshot) {
        if (snapshot == null) {
            stateLoaded = true;
            return;
        }

        SaveData loaded = null;

        if(debugLogging) Log.e("DrDriving", "OnStateLoaded OK");

        try {
            loaded = new SaveData(snapshot.getSnapshotContents().readFully());
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "OnStateLoaded Error");
            stateLoaded = true;
            return;
        }

        // don't mess with local settings
        loaded.musicDisabled = saveData.musicDisabled;
        loaded.soundDisabled = saveData.soundDisabled;

        // Records 0 through 8 each end up as the larger of the two copies in both objects, so
        // whichever object is kept below has the best records: local 120 against cloud 150 leaves
        // 150 in both.
        for (int i = 0; i <= 8; i++) {
            if (loaded.records[i] < saveData.records[i]) loaded.records[i] = saveData.records[i];
            if (saveData.records[i] < loaded.records[i]) saveData.records[i] = loaded.records[i];
        }

        // take the better one after top records
        if (loaded.boughtGold > saveData.boughtGold) {
            saveData = loaded;
        } else if (loaded.boughtGold == saveData.boughtGold) {
            // With equal bought gold, the cloud copy is kept when either experience or distance is
            // higher, even if the other is lower: cloud exp 900 and distance 50 against local 800
            // and 70 keeps the cloud copy.
            if (loaded.driverExp > saveData.driverExp ||
                    loaded.travelDistance > saveData.travelDistance) {
                saveData = loaded;
            }
        }

        // disable ads
        if (saveData.boughtGold > 0) {
            destroyAds();
        }

        // linked app bonus
        if (grantLinkedAppBonus()) saveLocal();

        stateLoaded = true;

        // Closes the activity when wins minus sessionId exceeds 100000. Otherwise, if the game
        // screen is in state 8, it refreshes the shown stats.
        if (saveData.wins - sessionId > 100000) finish();
        else if (game != null && game.gameState == 8) game.updateStatsText();
    }

    // room variant set or not?

    boolean roomVariantSet = false;
    /**
     * True once a handshake roll has been decided for the current room; the 'R' handler drops
     * later handshakes.
     */
    boolean roomReady = false;
    /**
     * Set by onRoomError for automatching without a code or invitation. onLeftRoom uses it to open
     * a new room, and starting a race clears it.
     */
    boolean retryAutoMatch = false;

    RoomConfig roomConfig = null;
    String roomId = null;
    boolean allPeersReady = false;
    ArrayList<Participant> participants = null;
    String myParticipantId = null;

    /**
     * Reused send buffers, sized to their layouts: start 2 (tag, zero), state 66 (tag, int, 20
     * turns, 40 lanes, zero), position 30 (tag, seven floats, zero), finish 3 (tag, result, zero),
     * rematch 10 (tag, two ints, zero).
     */
    byte[] startMessage = new byte[2];
    byte[] stateMessage = new byte[66];
    byte[] positionMessage = new byte[30];
    byte[] finishMessage = new byte[3];
    byte[] rematchMessage = new byte[10];


    /**
     * Tries silent sign-in each time the activity returns. Purchases are queried only when billing
     * reports response code 0, and exceptions from that query are swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (debugLogging) Log.e("DrDriving", "onResume");

        signInSilently();

        if (bannerAd != null)
            bannerAd.resume();

        try {
            if (billing != null) {
                if (billing.getBillingClientResponseCode() == 0) {
                    billing.queryPurchases();
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on queryPurchases");
        }

        // For Facebook
        AppEventsLogger.activateApp(this);
    }

    /**
     * Without ready services, this starts the sign-in flow instead. The achievements screen reuses
     * the leaderboard request code, which onActivityResult does not handle.
     */
    public void showAchievements() {
        if (isGameServicesReady()) {
            achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    Intent intent = (Intent) o;
                    try {
                        startActivityForResult(intent, leaderboardRequestCode);
                    } catch (Exception e) {
                        if(debugLogging) Log.e("DrDriving", "Exception on startActivity");
                    }
                }
            });
        } else {
            signInWithUi();
        }
    }

    /**
     * Same pattern as showAchievements: sign in first if needed, otherwise open the leaderboard
     * list with request code 5001.
     */
    public void showLeaderboards() {
        if (isGameServicesReady()) {
            leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    Intent intent = (Intent) o;
                    try {
                        startActivityForResult(intent, leaderboardRequestCode);
                    } catch (Exception e) {
                        if(debugLogging) Log.e("DrDriving", "Exception on showing leaderboard.");
                    }
                }
            });
        } else {
            signInWithUi();
        }
    }

    /**
     * The listener does not clear signInInProgress itself. onSignInFailed clears it, and
     * onSignedIn clears it either at once or after the player lookup.
     */
    public void signInSilently() {
        if(isGameServicesReady()) return;
        if(signInInProgress) return;
        if(debugLogging) Log.e("DrDriving", "signInSilently()");

        signInInProgress = true;

        try {
            signInClient.silentSignIn()
                    .addOnCompleteListener(
                            this,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        if(debugLogging) Log.e("DrDriving", "signInSilently(): success");
                                        onSignedIn(task.getResult());
                                    } else {
                                        if(debugLogging) Log.e("DrDriving", "signInSilently(): failure", task.getException());
                                        onSignInFailed();
                                    }
                                }
                            });
        } catch (Exception e) {
            signInInProgress = false;
        }
    }

    /**
     * Tries a silent sign-in first and shows the account picker (request code 9001) only when that
     * fails; the picker's result comes back through onActivityResult. The flag is cleared before
     * onSignedIn, which may set it again during the player lookup.
     */
    void signInWithUi() {
        if(isGameServicesReady()) return;
        if(signInInProgress) return;

        signInInProgress = true;

        try {
            signInClient.silentSignIn()
                    .addOnCompleteListener(
                            this,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    signInInProgress = false;
                                    if (task.isSuccessful()) {
                                        if(debugLogging) Log.e("DrDriving", "signInSilently(): success");
                                        onSignedIn(task.getResult());
                                    } else {
                                        if(debugLogging) Log.e("DrDriving", "signInSilently(): failure", task.getException());
                                        try {
                                            startActivityForResult(signInClient.getSignInIntent(), 9001);
                                        } catch (Exception e) {
                                            if(debugLogging) Log.e("DrDriving", "Exception on startActivity");
                                        }
                                    }
                                }
                            });
        } catch (Exception e) {
            signInInProgress = false;
        }
    }

    /**
     * The order matters: the local save is loaded before the linked-app bonus and the ad decision,
     * so ads start only when the save shows no bought gold. The polling loop starts 2000 ms later,
     * and billing is set up last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stateLoaded = false;

        CarCatalog.loadCars();

        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());

        loadLocalSave();

        // The result is not saved here; any gold granted stays in memory until the next saveLocal.
        grantLinkedAppBonus();

        if (saveData.boughtGold < 1) {
            initAds();
        }

        localRandomNumber = random.nextInt();

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on version.");
        }

        // One Runnable instance is scheduled again by processGameEvents after each run, forming
        // the 200 ms polling loop.
        updateTask = new Runnable() {
            @Override
            public void run() {
                processGameEvents();
            }
        };

        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(getString(com.drive.parking.free.R.string.ga_trackingId));
        analyticsTracker.enableAutoActivityTracking(true);
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableExceptionReporting(true);
        analyticsTracker.setScreenName("com.obvora.drdriving.DrDrivingActivity");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        handler = new Handler();
        handler.postDelayed(updateTask, 2000);

        billing = new BillingManager(this, this);
    }

    /**
     * Removes ads, unregisters the invitation callback and releases billing before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        destroyAds();
        if (invitationsClient != null) {
            invitationsClient.unregisterInvitationCallback(invitationCallback);
        }

        if (billing != null) {
            billing.destroy();
        }
        super.onDestroy();
    }

    /**
     * State 13 exits the app; states 8 to 11 go to state 13; any other state except 0, 2, 3 and 7
     * goes back to state 8. Back does nothing in 0, 2, 3 and 7, or while the activity is
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing() && game != null) {
            if (game.gameState == 13) {
                finish();
            } else if (game.gameState == 8 || game.gameState == 9 || game.gameState == 10 ||
                    game.gameState == 11) {
                game.setState(13);
            } else {
                if (game.gameState != 2 && game.gameState != 0 &&
                        game.gameState != 3 && game.gameState != 7)
                    game.setState(8);
            }
        }
    }

    @Override
    public void onPause() {
        if(debugLogging) Log.e("DrDriving", "onPause");

        // Music pauses here only on API 21 and up; onStop pauses it on every version.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Assets.backgroundMusic != null) Assets.backgroundMusic.pause();
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }

        if (game != null) {
            // A room still in matchmaking or play is left when the activity pauses.
            if (autoMatching) leaveRoom();
            game.pause();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        if(debugLogging) Log.e("DrDriving", "onStart");

        super.onStart();
    }

    /**
     * Stops every sound and always leaves the room. leaveRoom ends a running multiplayer race as a
     * loss and tells the peer.
     */
    @Override
    public void onStop() {
        if(debugLogging) Log.e("DrDriving", "onStop");

        if (Assets.backgroundMusic != null) Assets.backgroundMusic.pause();
        if (Assets.engineSound != null) Assets.engineSound.stop();
        if (Assets.driftSound != null) Assets.driftSound.stop();
        if (Assets.blinkerSound != null) Assets.blinkerSound.stop();

        leaveRoom();
        clearKeepScreenOn();

        super.onStop();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // The first surface loads only the logo. A later surface disposes all assets and, if sound
        // is enabled and a race is running in state 3, restarts the engine sound at volume 0.9.
        if (firstSurface) {
            Assets.loadLogo(this);
            firstSurface = false;
        } else {
            if(debugLogging) Log.e("DrDriving", "Assets reload");
            Assets.disposeAll();
            if (Assets.engineSound != null && game != null) {
                if (!saveData.soundDisabled && game.gameState == 3) Assets.engineSound.play(0.9f);
            }
        }
    }

    /**
     * Builds the GameScreen once and returns the same instance afterwards. The language code comes
     * from the SIM or network country, falls back to the locale country, and a kr, jp, tw or hk
     * locale always wins: SIM "us" with locale JP gives "jp".
     */
    @Override
    public Screen createGameScreen() {
        if (game == null) {
            game = new GameScreen(this, getResources().getDisplayMetrics().xdpi);
            game.attachTouchListener(glView);
            game.initSensors(this);
            game.languageCode = getUserCountry(this);

            Locale locale = Locale.getDefault();
            String locCountry = locale.getCountry();

            if (locCountry != null) {
                if (game.languageCode == null) game.languageCode = locCountry;

                if (locCountry.equalsIgnoreCase("kr")) game.languageCode = "kr";
                if (locCountry.equalsIgnoreCase("jp")) game.languageCode = "jp";
                if (locCountry.equalsIgnoreCase("tw")) game.languageCode = "tw";
                if (locCountry.equalsIgnoreCase("hk")) game.languageCode = "hk";
            }
        }

        return game;
    }

    /**
     * Sends 'S' before 'R'. A peer that receives 'S' answers with its own handshake, so each side
     * receives the other's 'R' once both are ready.
     */
    void beginMatchIfReady() {
        if (roomConnected && p2pConnected && peersConnected) {
            allPeersReady = true;

            sendStartSignal();
            sendHandshake();
        }
    }

    /**
     * Treats a connecting network as connected; with no ConnectivityManager or no active network,
     * the result is false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return connected;
    }

    public AlertDialog.Builder createAlertDialogBuilder() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);

        return builder;
    }

    /**
     * Leaves any current room first. The code must be exactly three digits from 100 to 999; "042"
     * parses to 42, fails the lower bound and shows the message again as a toast instead of
     * creating a room.
     */
    private void showRoomCodeDialog() {
        leaveRoom();

        final EditText input = new EditText(this);

        AlertDialog.Builder builder = createAlertDialogBuilder();
        builder.setTitle(getString(com.drive.parking.free.R.string.room_code_title));
        builder.setMessage(getString(com.drive.parking.free.R.string.room_code_message));
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String str = input.getText().toString();
                if (str.length() == 3) {
                    int inputCode = Integer.parseInt(str);
                    if (inputCode > 99 && inputCode < 1000) {
                        if (game != null) game.matchingTimer = 0;
                        createRoom(inputCode);
                        return;
                    }
                }

                try {
                    Toast.makeText(getApplicationContext(), getString(com.drive.parking.free.R.string.room_code_message), Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = builder.create();
        // Opens the soft keyboard once the dialog is visible, so the number field can be typed
        // into at once.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final InputMethodManager inputMethodManager = (InputMethodManager) DrDrivingActivity
                        .this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        dialog.show();
    }

    /**
     * Does nothing without services, without a game screen, or while a room id is held. The
     * variant acts as the matching key: a valid room code is used as the variant, so only devices
     * that entered the same code meet; otherwise the rating picks variant 4 or 5.
     */
    private void createRoom(int roomCode) {
        if (!isGameServicesReady()) return;
        if (game == null) return;
        if (roomId != null) return;

        if(debugLogging) Log.e("DrDriving", "Creating room");
        autoMatching = true;

        roomReady = false;
        roomVariantSet = false;
        setMatchState(1);

        // automatch variant 4 or 5 depending on the rating
        int myrating = saveData.rating - sessionId;
        // Adds noise from -500 to 499: rating 2300 with sessionId 100 gives 2200, and noise of
        // -400 gives 1800, which is variant 4; noise of +100 gives 2300, which is variant 5.
        myrating += random.nextInt(1000) - 500;
        int autoVariant = myrating < 2000 ? 4 : 5;

        if (roomCode > 99 && roomCode < 1000) {
            roomVariantSet = true;
        } else {
            roomCode = autoVariant;
        }

        // Auto-match criteria for exactly one opponent with no exclusive role mask.
        Bundle autoMatchCriteria =
                RoomConfig.createAutoMatchCriteria(1, 1, 0);

        // build the room config:
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(roomUpdateCallback);
        if (roomCode > 0) roomConfigBuilder.setVariant(roomCode);

        roomConfigBuilder
                .setOnMessageReceivedListener(messageListener)
                .setRoomStatusUpdateCallback(roomStatusCallback)
                .setAutoMatchCriteria(autoMatchCriteria);

        roomConfig = roomConfigBuilder.build();

        multiplayerClient.create(roomConfig);
        // Recorded after create; the 'R' handler measures the automatch interval from this time.
        roomCreatedTime = System.currentTimeMillis();
        keepScreenOn();
    }

    void keepScreenOn() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The banner is created and requested here but not added to the layout; processGameEvents adds
     * it to rootLayout once the ad has loaded and the game is ready. The interstitial is created
     * but not loaded.
     */
    public void initAds() {
        bannerShown = false;

        MobileAds.initialize(this, "ca-app-pub-");

        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(com.drive.parking.free.R.string.banner_ad_unit_id));

        bannerAd.setAdSize(AdSize.BANNER);
        bannerListener = new AdLoadListener();
        bannerAd.setAdListener(bannerListener);
        bannerAd.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT == 19) {
            bannerAd.setLayerType(AdView.LAYER_TYPE_SOFTWARE, null);
        }

        bannerLoadTime = System.currentTimeMillis();
        bannerAd.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(com.drive.parking.free.R.string.interstitial_ad_unit_id));
    }

    /**
     * The banner leaves the layout and is destroyed; the interstitial reference is just dropped.
     * Both checks in processGameEvents then stop, because bannerAd is null.
     */
    public void destroyAds() {
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
            rootLayout.removeView(bannerAd);
            bannerAd.removeAllViews();
            bannerAd.destroy();
            bannerAd = null;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Returns false only when the package name is 22 characters long and has fixed characters at
     * seven positions. A null name or an exception returns true. processGameEvents closes the
     * activity on false when sign-in is requested.
     */
    boolean isPackageNameValid() {
        try {
            String nameStr = getPackageName();
            if (nameStr == null) {
                return true;
            } else {
                if (nameStr.length() == 22 && nameStr.charAt(6) == 's' && nameStr.charAt(8) == 'n'
                        && nameStr.charAt(10) == 'h' && nameStr.charAt(13) == 'd'
                        && nameStr.charAt(16) == 'a' && nameStr.charAt(18) == 'k'
                        && nameStr.charAt(21) == 'g') {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }

        return true;
    }

    /**
     * Never shown while matchmaking. Each show is counted, and music pauses first.
     */
    void showInterstitialAd() {
        if (!autoMatching && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialShows++;
            if (Assets.backgroundMusic != null) Assets.backgroundMusic.pause();
            interstitialAd.show();
        }
    }

    /**
     * Opens the "savedgame" snapshot, creating it when missing, and resolves conflicts to the most
     * recently modified copy; cloudLoadListener handles the result. Unlike saveToCloud, it does
     * not check cloudBusy first.
     */
    void loadCloudSave() {
        cloudBusy = true;

        try {
            snapshotsClient.open("savedgame", true,
                    SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(cloudLoadListener);
        } catch (Exception e) {
            cloudBusy = false;
        }
    }

    /**
     * Skips when there is no JSON to write, when the first load has not finished, or when another
     * open is in flight. cloudSaveListener writes the data once the snapshot is open.
     */
    void saveToCloud() {
        if (saveData == null || saveData.json == null || !stateLoaded || cloudBusy) return;
        if(debugLogging) Log.e("DrDriving", "saveToCloud");

        cloudBusy = true;

        try {
            snapshotsClient.open("savedgame", true,
                    SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(cloudSaveListener);
        } catch (Exception e) {
            cloudBusy = false;
        }
    }

    private void showToast(String value) {
        try {
            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * Categories 0 to 8 map to one leaderboard each; scores above 12000 are dropped. The first
     * three categories cap the score at 10000: 11000 in category 0 is sent as 10000, while 11000
     * in category 3 is sent unchanged.
     */
    public void submitScore(int category, int score) {
        if (category < 0 || category > 8 || score > 12000) return;

        if (isGameServicesReady()) {
            int leaderboardId = 0;
            switch (category) {
                case 0:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_speed;
                    if (score > 10000) score = 10000;
                    break;
                case 1:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_highway;
                    if (score > 10000) score = 10000;
                    break;
                case 2:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_drift;
                    if (score > 10000) score = 10000;
                    break;
                case 3:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_fuel;
                    break;
                case 4:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_vip;
                    break;
                case 5:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_parking;
                    break;
                case 6:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_brake;
                    break;
                case 7:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_truck;
                    break;
                case 8:
                    leaderboardId = com.drive.parking.free.R.string.leaderboard_lane;
                    break;
            }

            leaderboardsClient.submitScore(getString(leaderboardId),
                    score);
        }
    }

    /**
     * The multiplayer rating is submitted only from 1 to 20000. Wins are submitted as wins minus
     * sessionId, and only when wheel is true.
     */
    public void submitScores(boolean wheel, int multiRating) {
        if (isGameServicesReady()) {
            if (multiRating > 0 && multiRating <= 20000) {
                leaderboardsClient.submitScore(getString(com.drive.parking.free.R.string.leaderboard_multirating),
                        multiRating);
            }

            if (wheel) {
                leaderboardsClient.submitScore(getString(com.drive.parking.free.R.string.leaderboard_multiwins),
                        saveData.wins - sessionId);
            }
        }
    }

    /**
     * Writes the 'I' layout the message listener reads: tag, road mode, 20 turns, 40 lanes, zero.
     * It is sent reliably to each participant other than this one whose status is joined.
     */
    void sendGameState() {
        if (!allPeersReady || game == null || roomId == null || game.drive == null) return;

        if (!isGameServicesReady()) return;

        ByteBuffer bb = ByteBuffer.wrap(stateMessage);
        bb.put((byte) 'I');
        bb.putInt(game.drive.sharedRoad.mode);

        for (int i = 0; i < 20; i++) {
            bb.put(game.drive.sharedRoad.turns[i]);
        }
        for (int i = 0; i < 40; i++) {
            bb.put(game.drive.sharedRoad.lanes[i]);
        }

        bb.put((byte) 0);

        try {
            for (Participant p : participants) {
                if (!p.getParticipantId().equals(myParticipantId)) {
                    if (p.getStatus() != Participant.STATUS_JOINED) continue;
                    multiplayerClient.sendReliableMessage(stateMessage, roomId, p.getParticipantId(), null);
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on sending message.");
        }
    }

    /**
     * Called on every polling tick during a multiplayer race, about five times per second. It uses
     * unreliable delivery to all other participants; the receiver applies whichever update
     * arrives.
     */
    void sendPosition() {
        if (!allPeersReady || game == null || game.drive == null || roomId == null)  return;
        if (!isGameServicesReady()) return;

        ByteBuffer bb = ByteBuffer.wrap(positionMessage);
        bb.put((byte) 'U');
        bb.putFloat(game.drive.currentSpeed);
        bb.putFloat(game.drive.playerCar.angularSpeed);
        bb.putFloat(game.drive.playerCar.posX);
        bb.putFloat(game.drive.playerCar.posY);
        bb.putFloat(game.drive.playerCar.velocity.x);
        bb.putFloat(game.drive.playerCar.velocity.y);
        bb.putFloat(game.drive.playerCar.angle);
        bb.put((byte) 0);

        try {
            multiplayerClient.sendUnreliableMessageToOthers(positionMessage, roomId);
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on sending message.");
        }
    }

    void sendHandshake() {
        if (!allPeersReady || game == null || roomId == null) return;
        if (!isGameServicesReady()) return;
        if (game.drive == null) return;
        // A car index outside 0 to 27 is replaced with the garage selection before it is sent.
        if (game.drive.carIndex < 0 || game.drive.carIndex > 27) game.drive.carIndex = game.getSelectedCar();

        // The name is encoded with the platform default charset and decoded the same way by the
        // receiver. The buffer holds the tag, seven ints and a trailing zero (30 bytes) plus the
        // name: "Player" makes 36.
        byte[] name = playerName.getBytes();
        byte[] buffer = new byte[name.length + 30];

        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.put((byte) 'R');
        bb.putInt(versionCode);
        bb.putInt(localRandomNumber);
        bb.putInt(0);
        bb.putInt(saveData.rating - sessionId);
        bb.putInt(game.drive.carIndex);
        bb.putInt(game.drive.playerCar.upgradeLevel);

        bb.putInt(name.length);
        bb.put(name);
        bb.put((byte) 0);

        try {
            for (Participant p : participants) {
                if (!p.getParticipantId().equals(myParticipantId)) {
                    if (p.getStatus() != Participant.STATUS_JOINED) continue;
                    multiplayerClient.sendReliableMessage(buffer, roomId, p.getParticipantId(), null);
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on sending message.");
        }
    }

    /**
     * Sends the 'A' layout the receiver reads at offsets 1 and 5. State 7 means the peer asked
     * first, so the race starts now; otherwise state 6 waits for the peer's 'A'.
     */
    void sendRematch() {
        if (!allPeersReady || game == null || roomId == null) return;
        if (!isGameServicesReady()) return;

        ByteBuffer bb = ByteBuffer.wrap(rematchMessage);
        bb.put((byte) 'A');
        bb.putInt(game.drive.playerCar.carIndex);
        bb.putInt(saveData.rating - sessionId);
        bb.put((byte) 0);

        try {
            for (Participant p : participants) {
                if (!p.getParticipantId().equals(myParticipantId)) {
                    if (p.getStatus() != Participant.STATUS_JOINED) continue;
                    multiplayerClient.sendReliableMessage(rematchMessage, roomId, p.getParticipantId(), null);
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on sending message.");
        }

        if (game.matchState == 7) {
            setMatchState(3);
            sendStateAndStart();
        } else {
            setMatchState(6);
        }
    }

    /**
     * Only the roll winner in state 3 continues. It builds the road from its own game mode, sends
     * it as 'I' and starts its own race 500 ms later; the peer starts when 'I' arrives.
     */
    void sendStateAndStart() {
        if (!wonRandomRoll || game.matchState != 3) return;

        game.drive.sharedRoad.mode = game.drive.gameMode;
        game.drive.sharedRoad.generate();
        sendGameState();
        setMatchState(4);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryAutoMatch = false;
                if (game != null) game.startRace();
            }
        }, 500);
    }

    void setMatchState(int value) {
        if (game != null) game.matchState = value;
    }

    /**
     * 'Y' reports a win, 'N' a loss. State 5 is set only when the room and peers are ready; the
     * early returns leave the match state unchanged.
     */
    void sendFinish(boolean win) {
        if (!allPeersReady || game == null || roomId == null) return;
        if (!isGameServicesReady()) return;

        finishMessage[0] = 'O';

        if (win) {
            finishMessage[1] = 'Y';
        } else {
            finishMessage[1] = 'N';
        }

        finishMessage[2] = 0;

        try {
            for (Participant p : participants) {
                if (!p.getParticipantId().equals(myParticipantId)) {
                    if (p.getStatus() != Participant.STATUS_JOINED) continue;
                    multiplayerClient.sendReliableMessage(finishMessage, roomId, p.getParticipantId(), null);
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on sending message.");
        }

        setMatchState(5);
    }

    /**
     * Skips the allPeersReady check the other senders have; its only caller sets that flag just
     * before calling it.
     */
    void sendStartSignal() {
        if (game == null || roomId == null) return;
        if (!isGameServicesReady()) return;

        startMessage[0] = 'S';
        startMessage[1] = 0;

        try {
            for (Participant p : participants) {
                if (!p.getParticipantId().equals(myParticipantId)) {
                    if (p.getStatus() != Participant.STATUS_JOINED) continue;
                    multiplayerClient.sendReliableMessage(startMessage, roomId, p.getParticipantId(), null);
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on sending message.");
        }
    }

    /**
     * A failure during plain automatching (no code or invitation) schedules a retry. A failure
     * during a running multiplayer race ends it with code 4 and cancels the retry, so the player
     * goes to the results instead of into a new search.
     */
    void onRoomError() {
        boolean needRetry = false;

        if (game != null) {
            if (autoMatching) {
                if (!roomVariantSet) needRetry = true;
            }

            if ((game.gameState == 3 || game.gameState == 2) && game.drive != null && game.drive.isMultiplayer) {
                game.drive.controlsEnabled = false;
                game.finishRace(4);
                needRetry = false;
            }
        }

        if (needRetry) {
            retryAutoMatch = true;
        }

        leaveRoom();
    }

    /**
     * Dropping the account and clients makes isGameServicesReady false, so the polling loop leaves
     * any automatch room on its next tick.
     */
    public void onSignInFailed() {
        if(debugLogging) Log.e("DrDriving", "onConnectionFailed");

        signInInProgress = false;
        signedInAccount = null;
        multiplayerClient = null;
        achievementsClient = null;
        leaderboardsClient = null;
        snapshotsClient = null;
        invitationsClient = null;
    }

    /**
     * The invitations client is not part of this check; a signed-in state without it still counts
     * as ready.
     */
    private boolean isGameServicesReady() {
        return (signedInAccount != null && multiplayerClient != null && achievementsClient != null
                && leaderboardsClient != null && snapshotsClient != null);
    }

    /**
     * The picker allows exactly one opponent. Its result, request code 10002, goes to
     * handleMatchResult.
     */
    void inviteOpponents() {
        try {
            multiplayerClient.getSelectOpponentsIntent(1, 1).addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    Intent intent = (Intent) o;
                    try {
                        startActivityForResult(intent, 10002);
                    } catch (Exception e) {
                        if(debugLogging) Log.e("DrDriving", "Exception on getSelectOpponentsIntent.");
                    }
                }
            });
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on getSelectOpponentsIntent.");
        }
    }

    /**
     * Marks the room as an invitation room, so failures do not trigger automatch retries and a
     * version mismatch leaves with a toast. Readiness flags are reset before the join so the
     * handshake waits for this room's callbacks.
     */
    void acceptInvitation(String invitationId) {
        if(invitationId == null || !isGameServicesReady()) return;

        roomConfig = RoomConfig.builder(roomUpdateCallback)
                .setInvitationIdToAccept(invitationId)
                .setOnMessageReceivedListener(messageListener)
                .setRoomStatusUpdateCallback(roomStatusCallback)
                .build();

        keepScreenOn();
        roomVariantSet = true;
        roomReady = false;
        allPeersReady = false;
        autoMatching = true;

        multiplayerClient.join(roomConfig).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    /**
     * Returns a two-letter lowercase code from the SIM, or else from the network unless the phone
     * is CDMA. It returns null when neither is available or the lookup throws.
     */
    public String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return null;

            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else {
                if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        return networkCountry.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on getUserCountry.");
        }

        return null;
    }

    /**
     * Does nothing before the game screen exists or without ready services.
     */
    public void unlockAchievement(String achievementStr) {
        if (game == null) return;

        if (isGameServicesReady()) achievementsClient.unlock(achievementStr);
    }

    // true when a linked app bonus was granted

    public boolean grantLinkedAppBonus() {
        // Each reward flag adds 50 gold once, to both gold and goldSaved, when the linked package
        // is installed. Both flags check the same package, so the first call with it installed
        // adds 100 and returns true; later calls return false.
        boolean updated = false;

        if (!saveData.parkingRewarded) {
            if (isPackageInstalled("com.snakegame.slitherdash")) {
                saveData.parkingRewarded = true;
                saveData.gold += 50;
                saveData.goldSaved += 50;
                updated = true;
            }
        }

        if (!saveData.rewardDriving2) {
            if (isPackageInstalled("com.snakegame.slitherdash")) {
                saveData.rewardDriving2 = true;
                saveData.gold += 50;
                saveData.goldSaved += 50;
                updated = true;
            }
        }

        return updated;
    }

    /**
     * Lookup by name. NameNotFoundException counts as not installed; other exceptions are not
     * caught here.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Prefers the store app's launch intent, turned into a browsable view of the developer page.
     * When the store is absent or the lookup throws, it falls back to a plain view intent for the
     * same address.
     */
    public final Intent createStoreIntent() {
        Intent intent = null;
        try {
            ApplicationInfo market = getPackageManager().getApplicationInfo("com.android.vending", 0);
            if (market.packageName.equals("com.android.vending")) {
                intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if (intent != null) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse("http://play.google.com/store/apps/dev?id=Example+Studio"));
                }
            }
        } catch (Exception e) {
            if(debugLogging) Log.e("DrDriving", "Exception on start activity.");
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/dev?id=Example+Studio"));
        }
        return intent;
    }

    /**
     * 9001 is the sign-in picker, 10003 the invitation inbox and 10002 the opponent picker. Other
     * codes, including 5001 from the leaderboard and achievement screens, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 9001:
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onSignedIn(account);
                } catch (ApiException apiException) {
                    onSignInFailed();

                    try {
                        Toast.makeText(this, "Sign in failed." + apiException.getStatusCode(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        if(debugLogging) Log.e("DrDriving", "Exception on toast");
                    }
                }
                break;
            case 10003:
                // Receiving some invitation.
                handleInvitationResult(resultCode, intent);
                break;
            case 10002:
                handleMatchResult(resultCode, intent);
                break;
        }
    }

    /**
     * If the player picked auto-match slots in the picker, this becomes a normal automatch unless
     * one is already running. Otherwise a room is created that invites the listed players, marked
     * with roomVariantSet so failures do not retry automatching.
     */
    private void handleMatchResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
            int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);

            if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
                // Automatch
                if (!autoMatching) {
                    if (game != null) game.matchingTimer = 0;
                    startAutoMatch();
                }
                return;
            }
            autoMatching = true;
            // Invite multiple players to the game
            roomReady = false;
            allPeersReady = false;
            roomVariantSet = true;
            setMatchState(1);

            keepScreenOn();

            ArrayList<String> invitees = intent.getStringArrayListExtra("players");
            roomConfig = RoomConfig.builder(roomUpdateCallback)
                    .addPlayersToInvite(invitees)
                    .setOnMessageReceivedListener(messageListener)
                    .setRoomStatusUpdateCallback(roomStatusCallback)
                    .build();
            multiplayerClient.create(roomConfig);
        }
    }

    /**
     * Always saves locally. The cloud upload happens when forced or when more than 180000 ms have
     * passed since the last sync: with a sync at 0, an unforced save at 100000 ms stays local and
     * one at 200000 ms uploads. lastSyncTime advances even when saveToCloud skips, so the next
     * unforced upload waits another three minutes.
     */
    public void saveProgress(boolean force) {
        saveLocal();

        if (isGameServicesReady()) {
            // save to cloud with lower frequency
            long nowTime = System.currentTimeMillis();
            if (force || nowTime - lastSyncTime > 180000) {
                lastSyncTime = nowTime;
                saveToCloud();
            }
        }
    }

    // save silently without any message

    public void saveSilently() {
        saveProgress(false);
    }

    /**
     * Credits only when result is 0 and the token maps to a product recorded by
     * onPurchasesUpdated. Each product adds its amount to gold, goldSaved and boughtGold, removes
     * ads and forces a cloud save. Removing the entry afterwards means a repeated callback for the
     * same token credits nothing; an unknown product is removed without credit.
     */
    @Override
    public void onConsumeFinished(String token, int result) {

        if(result != 0) return;
        if(pendingPurchases == null) return;

        try {
            String productId = pendingPurchases.get(token);
            if(productId == null) return;

            switch(productId){
                case "drdriving.gold200":
                    saveData.goldSaved += 200;
                    saveData.gold += 200;
                    saveData.boughtGold += 200;

                    destroyAds();
                    saveProgress(true);

                    showToast(getString(com.drive.parking.free.R.string.purchase_thanks));
                    break;
                case "drdriving.gold600":
                    saveData.goldSaved += 600;
                    saveData.gold += 600;
                    saveData.boughtGold += 600;

                    destroyAds();
                    saveProgress(true);

                    showToast(getString(com.drive.parking.free.R.string.purchase_thanks));
                    break;
                case "drdriving.gold1500":
                    saveData.goldSaved += 1500;
                    saveData.gold += 1500;
                    saveData.boughtGold += 1500;

                    destroyAds();
                    saveProgress(true);

                    showToast(getString(com.drive.parking.free.R.string.purchase_thanks));
                    break;
            }

            pendingPurchases.remove(token);
        } catch (Exception e) {
            if (debugLogging) Log.e("DrDriving", "Exception on onConsumeFinished");
        }
    }

    /**
     * Each purchase's b() value is stored as the key for its a() value, and consumption is started
     * with b(). onConsumeFinished finds the entry only if the token it receives equals that key.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        for(Purchase purchase : purchases){
            if(purchase == null) continue;

            try {
                if(pendingPurchases != null) {
                    pendingPurchases.put(purchase.b(), purchase.a());
                }

                billing.consumeAsync(purchase.b());
            } catch (Exception e) {
                if (debugLogging) Log.e("DrDriving", "Exception on consuming");
            }
        }
    }

    /**
     * Tiers 1 to 3 map to the 200, 600 and 1500 gold products; any other tier is ignored. Without
     * ready services, the sign-in flow starts instead and the purchase is not queued.
     */
    public void purchaseGold(int tier) {
        if (tier <= 0 || tier >= 4) return;
        if (!isGameServicesReady()) {
            signInWithUi();
            return;
        }

        String skuProduct = "drdriving.gold200";
        switch (tier) {
            case 1:
                skuProduct = "drdriving.gold200";
                break;
            case 2:
                skuProduct = "drdriving.gold600";
                break;
            case 3:
                skuProduct = "drdriving.gold1500";
                break;
        }

        if(billing != null && pendingPurchases != null) {
            try {
                billing.initiatePurchaseFlow(skuProduct, "inapp");
            } catch (Exception e) {
                if (debugLogging) Log.e("DrDriving", "Exception on launchPurchaseFlow");
            }
        }
    }

    /**
     * Each request flag is cleared before it is handled, so a request runs exactly once per flag
     * set. Game-screen requests only take effect here, so they can run up to 200 ms after the
     * screen sets them.
     */
    public void processGameEvents() {
        if (isFinishing()) return;
        if (Build.VERSION.SDK_INT > 18) {
            hideSystemUi();
        }

        if (game != null) {
            // Closes the activity when bought gold exceeds 15000, or when gold minus sessionId
            // exceeds 15000.
            if (saveData.boughtGold > 15000 || saveData.gold - sessionId > 15000) {
                finish();
                return;
            }

            if (game.exitRequested) {
                game.exitRequested = false;
                finish();
                return;
            }

            gameServicesReady = isGameServicesReady();

            // If services drop during matchmaking or a match, the room is left on this tick.
            if (!gameServicesReady) {
                if (autoMatching) leaveRoom();
            }

            // Sign-in is handled only after the screen has been in state 8 for more than 0.3 s;
            // otherwise the flag stays set and is checked again on the next tick.
            if (game.signInRequested && game.gameState == 8 && game.stateTimer > 0.3f) {
                game.signInRequested = false;

                if (!isPackageNameValid()) {
                    finish();
                } else {
                    if (!signInInProgress && !gameServicesReady) {
                        signInWithUi();
                    }
                }
            }

            if (game.cancelMatchRequested) {
                game.cancelMatchRequested = false;
                leaveRoom();
            }

            if (game.moreGamesRequested) {
                game.moreGamesRequested = false;

                try {
                    startActivity(createStoreIntent());
                } catch (Exception e) {
                    if (debugLogging) Log.e("DrDriving", "Exception on start activity.");
                }
            }

            // raceMessage 1 reports a win, 2 a loss and 3 a rematch request. Each is reset to 0
            // before sending.
            if (game.raceMessage == 1) {
                game.raceMessage = 0;
                sendFinish(true);
            }
            if (game.raceMessage == 2) {
                game.raceMessage = 0;
                sendFinish(false);
            }
            if (game.raceMessage == 3) {
                game.raceMessage = 0;
                sendRematch();
            }

            // Leaving before the interstitial matters: leaveRoom clears autoMatching, which
            // showInterstitialAd requires to be false.
            if (game.raceExitRequested) {
                game.raceExitRequested = false;

                leaveRoom();
                showInterstitialAd();

                game.setState(8);
            }

            if (game.signOutRequested) {
                game.signOutRequested = false;

                if (gameServicesReady) {
                    signOut();
                }
            }

            if (game.interstitialRequested) {
                game.interstitialRequested = false;

                loadInterstitialAd();
            }

            if (game.menuRequested) {
                game.menuRequested = false;

                showInterstitialAd();
                game.setState(8);
            }

            if (game.garageRequested) {
                game.garageRequested = false;

                showInterstitialAd();
                game.setState(1);
            }

            if (game.quickMatchRequested) {
                game.quickMatchRequested = false;

                // A running match search ignores the request. Without services, the sign-in flow
                // starts and pendingSignIn is set.
                if (!autoMatching) {
                    if (gameServicesReady) {
                        game.matchingTimer = 0;
                        startAutoMatch();
                    } else {
                        pendingSignIn = true;
                        signInWithUi();
                    }
                }
            }

            if (game.inviteRequested) {
                game.inviteRequested = false;

                if (gameServicesReady) {
                    inviteOpponents();
                } else {
                    signInWithUi();
                }
            }

            if (game.roomCodeRequested) {
                game.roomCodeRequested = false;

                if (gameServicesReady) {
                    showRoomCodeDialog();
                } else {
                    signInWithUi();
                }
            }

            // send player's position
            if ((game.gameState == 3 || game.gameState == 2) && game.drive != null && allPeersReady && game.drive.isMultiplayer) {
                sendPosition();
            }
            // Each promotion flag opens a fixed store listing; the quit promotion opens the same
            // listing as promotion 2.
            if (game.promotion1Requested) {
                game.promotion1Requested = false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.snakegame.slitherdash&referrer="
                                    + getPackageName())));
                } catch (Exception e) {
                    if (debugLogging) Log.e("DrDriving", "Exception on start activity.");
                }
            }
            if (game.promotion2Requested) {
                game.promotion2Requested = false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.bowmancher.stickmanfight")));
                } catch (Exception e) {
                    if (debugLogging) Log.e("DrDriving", "Exception on start activity.");
                }
            }

            if (game.quitPromotionRequested) {
                game.quitPromotionRequested = false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.bowmancher.stickmanfight")));
                } catch (Exception e) {
                    if (debugLogging) Log.e("DrDriving", "Exception on start activity.");
                }
            }

            if (game.saveRequested) {
                game.saveRequested = false;

                saveSilently();
            }

            // The tier is copied and zeroed before the purchase call, so an exception there cannot
            // make the purchase repeat on the next tick.
            if (game.purchaseTier > 0) {
                int tier = game.purchaseTier;
                game.purchaseTier = 0;
                purchaseGold(tier);
            }

            if (game.leaderboardsRequested) {
                game.leaderboardsRequested = false;
                showLeaderboards();
            }

            if (game.achievementsRequested) {
                game.achievementsRequested = false;
                showAchievements();
            }

            // The banner is attached to rootLayout only once, after the ad has loaded, loading has
            // reached 100 and the game is outside states 0, 2 and 3. After that, it is hidden
            // during states 2 and 3 and shown otherwise.
            if (!bannerShown && bannerAd != null && bannerListener != null) {
                if (game.loadingProgress >= 100) {
                    if (bannerListener.adLoaded) {
                        if (game.gameState != 3 && game.gameState != 2 && game.gameState !=0) {
                            bannerShown = true;

                            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            rootLayout.addView(bannerAd, viewLayoutParams);
                            bannerAd.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (bannerShown && bannerAd != null) {
                if (game.gameState != 3 && game.gameState != 2) {
                    showBanner();
                } else {
                    hideBanner();
                }
            }
        }

        // Schedules the next tick in 200 ms unless the activity is finishing; the early returns
        // above end the loop for good.
        if (!isFinishing()) handler.postDelayed(updateTask, 200);
    }
}
