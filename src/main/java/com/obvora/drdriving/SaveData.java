/*
 * Stores the player's progress and settings, and turns them into an encrypted JSON string and
 * back. toString builds a JSON object with one key per field, encrypts it with Crypto and keeps
 * the result in json. saveToPreferences writes that string under a given name. loadFromJson and
 * the constructors reverse the process: they reset defaults, decrypt, parse and read the keys in a
 * fixed order. In memory, coins, gold, wins, losses and rating carry DrDrivingActivity.sessionId,
 * which is added on load and on reset and removed on save, so the sessionId in force must be the
 * same for both.
 */
package com.obvora.drdriving;

import android.content.SharedPreferences;

import com.obvora.drdriving.crypto.Crypto;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers read and write the fields directly. The array lengths set how many indexed keys are
 * written and read: 32 for cars and achievements, 9 for records and mission clears.
 */
public class SaveData {
    // when set, the 3D view leaves out the traffic lights and far wheels, and the camera does not lag
    public static boolean lowDetail = false;

    public boolean notFirstRun = false;
    public boolean musicDisabled = false; // mute music
    public boolean soundDisabled = false; // mute sound

    public boolean leftWheel = false;
    public boolean rightDriver = false;
    /**
     * Starts as true both here and in resetDefaults.
     */
    public boolean accelDisabled = true;

    public boolean showYard = false;

    public boolean rateRewarded = false;

    public boolean parkingRewarded = false;
    public boolean rewardDriving2 = false;
    public boolean reward2048 = false;
    public boolean rewardDominoes = false;

    /**
     * Index 0 is forced to true on every reset, load and save, so the first car is always owned.
     */
    public boolean[] carOwned = new boolean[32];
    public boolean[] achievements = new boolean[32];

    /**
     * On load, a rent below 0 or above 30000 becomes 0.
     */
    public int[] carRent = new int[32];

    /**
     * Each car has 6 upgrade levels. On save they are packed 4 bits apiece into one int, so a
     * level keeps only its low 4 bits (0 to 15).
     */
    public int[][] carUpgrades = new int[32][6];
    public int[] carDamage = new int[32];
    /**
     * Slots 0 to 5 are read early in loadFromJson and slots 6 to 8 are read near its end, each
     * with its own upper cap.
     */
    public int[] records = new int[9];
    public int[] missionClears = new int[9];
    public int driverLevel = 0;
    public int driverExp = 0;

    /**
     * toString clamps this field itself to the range -4 to 4 before writing it.
     */
    public int wheelSensitivity = 0;
    /**
     * coins, gold, wins, losses and rating hold the stored value plus DrDrivingActivity.sessionId
     * while in memory. Code that reads or writes them must add or remove that offset.
     */
    public int coins = 0;
    public int gold = 0;
    /**
     * These hold the raw stored values from the last successful read, without the session offset.
     * toString does not write them.
     */
    public int coinsSaved = 0;
    public int goldSaved = 0;
    public int boughtGold = 0;

    public int travelDistance = 0;
    public int driftDistance = 0;
    public int accidentCount = 0;
    public int missionsClearCount = 0;
    public int travelSeconds = 0;
    public int maxSpeed = 0;
    public int perfectTurns = 0;
    public int subMission = 0;
    public int challengeScore = 0;
    public int wins = 0;
    public int losses = 0;
    public int rating = 0;
    public int moneyBalance = 0;

    /**
     * Creates a fresh instance that keeps only the sound setting.
     */
    public SaveData copySettings() {
        SaveData newData = new SaveData();
        newData.soundDisabled = soundDisabled;

        return newData;
    }

    public SaveData() { } // empty constructor

    /**
     * Holds the last encrypted string toString returned, and stays null until toString first runs.
     */
    public String json = null;
    /**
     * The bytes are decoded with the platform default charset. A null array skips loadFromJson
     * entirely, so resetDefaults does not run and every field keeps its initializer.
     */
    public SaveData(byte[] text) {
        if (text != null)
            loadFromJson(new String(text));
    }
    /**
     * A missing key gives "", which loadFromJson treats as an empty save and leaves the defaults
     * set by resetDefaults.
     */
    public SaveData(SharedPreferences prefs, String name) {
        loadFromJson(prefs.getString(name, ""));
    }
    /**
     * Removes the session offset: with sessionId 500 and rating 620, this returns 120.
     */
    public int getRating() { return rating - DrDrivingActivity.sessionId; }
    /**
     * Runs toString, so it can throw RuntimeException and it updates json. The result is committed
     * with apply rather than commit, so the write finishes in the background.
     */
    public void saveToPreferences(SharedPreferences prefs, String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, toString());
        editor.apply();
    }

    /**
     * Every path starts from resetDefaults. A blank input, a decryption failure or unparsable JSON
     * returns at once with those defaults.
     */
    public void loadFromJson(String rawText) {
        // reset data
        resetDefaults();

        // check empty save file
        if (rawText == null || rawText.trim().equals("")) {
            return;
        }

        // decipher text
        String text;
        try {
            // Any exception from decryption, not only a bad format, ends the load.
            text = Crypto.decryptText("SAVE_KEY_PLACEHOLDER", rawText);
        } catch (Exception e) {
            return;
        }

        // Looks like a save file...
        if (text.trim().equals(""))
            return;

        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }

        // Parse JSON
        try {
            // A missing version key or any version other than "1.0" throws. The catch at the end
            // swallows it, so only the defaults remain.
            String version = json.getString("version");

            // Check compatibility
            if (!version.equals("1.0"))
                throw new RuntimeException("Unexpected loot format " + version);
            // Read version 1.0
            notFirstRun = json.getBoolean("bNotFirst");
            musicDisabled = json.getBoolean("musicDisabled");
            soundDisabled = json.getBoolean("soundDisabled");
            leftWheel = json.getBoolean("bLeftWheel");
            rightDriver = json.getBoolean("bRightDriver");
            showYard = json.getBoolean("bShowYard");
            rateRewarded = json.getBoolean("bRateRewarded");
            driverLevel = json.getInt("iDriverLevel");
            driverExp = json.getInt("iDriverExp");
            wheelSensitivity = json.getInt("iWheelSensitivity");
            coinsSaved = json.getInt("iCoin");
            goldSaved = json.getInt("iGold");
            // Example: with sessionId 500 and a stored iCoin of 120, coins becomes 620; toString
            // subtracts the 500 again.
            coins = coinsSaved + DrDrivingActivity.sessionId; // kept in memory with a session offset
            gold = goldSaved + DrDrivingActivity.sessionId; // kept in memory with a session offset
            boughtGold = json.getInt("iBoughtGold");
            travelDistance = json.getInt("iTravelDistance");
            driftDistance = json.getInt("iDriftDistance");
            accidentCount = json.getInt("iAccidentNo");
            missionsClearCount = json.getInt("iMissionsClearCount");
            travelSeconds = json.getInt("iTravelSecond");
            maxSpeed = json.getInt("iMaxSpeed");
            perfectTurns = json.getInt("iPerfectTurn");
            subMission = json.getInt("iSubMission");
            challengeScore = json.getInt("iCS");
            for (int nIndex = 0; nIndex < 6; nIndex++) {
                records[nIndex] = json.getInt("iRecord" + nIndex);
                missionClears[nIndex] = json.getInt("iMissionClear" + nIndex);
            }
            // Caps loaded records: slots 0, 1, 2 and 5 at 10000, and slots 3 and 4 at 12000.
            if (records[0] > 10000) records[0] = 10000;
            if (records[1] > 10000) records[1] = 10000;
            if (records[2] > 10000) records[2] = 10000;
            if (records[3] > 12000) records[3] = 12000;
            if (records[4] > 12000) records[4] = 12000;
            if (records[5] > 10000) records[5] = 10000;

            for (int nIndex = 0; nIndex < achievements.length; nIndex++)
                achievements[nIndex] = json.getBoolean("bAchievement" + nIndex);

            for (int nIndex = 0; nIndex < carOwned.length; nIndex++) {
                carOwned[nIndex] = json.getBoolean("bHasCar" + nIndex);
                carDamage[nIndex] = json.getInt("iCarDamage" + nIndex);
                // Unpacks 4 bits per slot. For example, iUpgrade 19 gives slot 0 = 19 & 15 = 3,
                // and slot 1 = (19 & 240) >> 4 = 1.
                int nBitwiseUpgrades = json.getInt("iUpgrade" + nIndex);
                for (int nIndex2 = 0; nIndex2 < 6; nIndex2++)
                    carUpgrades[nIndex][nIndex2] = (nBitwiseUpgrades & (15 << (nIndex2*4))) >> (nIndex2*4);
            }
            // Set again after the loop, because the stored bHasCar0 may be false.
            carOwned[0] = true; // must be true by default

            accelDisabled = json.getBoolean("bAccelDisabled");

            wins = json.getInt("iWin");
            losses = json.getInt("iLose");
            rating = json.getInt("iRating");
            // Same offset as coins and gold, added once each read succeeds.
            wins += DrDrivingActivity.sessionId; // session offset
            losses += DrDrivingActivity.sessionId; // session offset
            rating += DrDrivingActivity.sessionId; // session offset

            for (int nIndex = 0; nIndex < carRent.length; nIndex++) {
                carRent[nIndex] = json.getInt("iCarRent" + nIndex);
                if (carRent[nIndex] < 0) carRent[nIndex] = 0; // Overflow protection
                if (carRent[nIndex] > 30000) carRent[nIndex] = 0; // Overflow protection
            }

            moneyBalance = json.getInt("iMB");

            // Records 6 to 8 come after iMB, so an older save missing these keys still keeps
            // everything read above. Only slot 6 is capped, at 12000.
            for (int nIndex = 6; nIndex < 9; nIndex++) {
                records[nIndex] = json.getInt("iRecord" + nIndex);
                missionClears[nIndex] = json.getInt("iMissionClear" + nIndex);
            }
            if (records[6] > 12000) records[6] = 12000;

            // These four flags are read last, so they are the first values lost if the data is cut
            // short.
            parkingRewarded = json.getBoolean("bParkingRewarded");
            rewardDriving2 = json.getBoolean("bRewardDriving2");
            reward2048 = json.getBoolean("bReward2048");
            rewardDominoes = json.getBoolean("bRewardDominoes");
        } catch (Exception e) { // malformed or incomplete data is ignored
        }
    }

    /**
     * Resets only the settings, reward flags, offset fields and car 0 ownership, then picks driver
     * side and yard defaults from the locale. Any other field keeps whatever value it already
     * held.
     */
    public void resetDefaults() {
        musicDisabled = false; // mute music
        soundDisabled = false;

        parkingRewarded = false;
        rewardDriving2 = false;
        reward2048 = false;
        rewardDominoes = false;

        accelDisabled = true;

        // An empty balance in memory is sessionId, not 0, so that subtracting the offset on save
        // gives 0.
        coins = DrDrivingActivity.sessionId; // session offset
        gold = DrDrivingActivity.sessionId; // session offset
        wins = DrDrivingActivity.sessionId;
        losses = DrDrivingActivity.sessionId;
        rating = DrDrivingActivity.sessionId;

        carOwned[0] = true; // must be true by default

        // defaults by country
        try {
            String myCountry = Locale.getDefault().getCountry();
            // Korea clears both flags. The country list in the next branch sets rightDriver, and
            // any country not named leaves rightDriver unchanged.
            if (myCountry.equalsIgnoreCase("kr")) {
                rightDriver = false; showYard = false;
            } else if (myCountry.equalsIgnoreCase("ai") || myCountry.equalsIgnoreCase("ag") || myCountry.equalsIgnoreCase("au") || myCountry.equalsIgnoreCase("bs")
                    || myCountry.equalsIgnoreCase("bd") || myCountry.equalsIgnoreCase("bb") || myCountry.equalsIgnoreCase("bm") || myCountry.equalsIgnoreCase("bt")
                    || myCountry.equalsIgnoreCase("bw") || myCountry.equalsIgnoreCase("bn") || myCountry.equalsIgnoreCase("ky") || myCountry.equalsIgnoreCase("cx")
                    || myCountry.equalsIgnoreCase("ck") || myCountry.equalsIgnoreCase("cy") || myCountry.equalsIgnoreCase("dm") || myCountry.equalsIgnoreCase("fk")
                    || myCountry.equalsIgnoreCase("fj") || myCountry.equalsIgnoreCase("gd") || myCountry.equalsIgnoreCase("gy") || myCountry.equalsIgnoreCase("hk")
                    || myCountry.equalsIgnoreCase("in") || myCountry.equalsIgnoreCase("id") || myCountry.equalsIgnoreCase("ie") || myCountry.equalsIgnoreCase("jm")
                    || myCountry.equalsIgnoreCase("jp") || myCountry.equalsIgnoreCase("je") || myCountry.equalsIgnoreCase("ke") || myCountry.equalsIgnoreCase("ki")
                    || myCountry.equalsIgnoreCase("ls") || myCountry.equalsIgnoreCase("mo") || myCountry.equalsIgnoreCase("mw") || myCountry.equalsIgnoreCase("my")
                    || myCountry.equalsIgnoreCase("mv") || myCountry.equalsIgnoreCase("mt") || myCountry.equalsIgnoreCase("mu") || myCountry.equalsIgnoreCase("ms")
                    || myCountry.equalsIgnoreCase("mz") || myCountry.equalsIgnoreCase("np") || myCountry.equalsIgnoreCase("nz") || myCountry.equalsIgnoreCase("pk")
                    || myCountry.equalsIgnoreCase("pg") || myCountry.equalsIgnoreCase("sg") || myCountry.equalsIgnoreCase("sb") || myCountry.equalsIgnoreCase("za")
                    || myCountry.equalsIgnoreCase("lk") || myCountry.equalsIgnoreCase("th") || myCountry.equalsIgnoreCase("tt") || myCountry.equalsIgnoreCase("ug")
                    || myCountry.equalsIgnoreCase("gb") || myCountry.equalsIgnoreCase("zm") || myCountry.equalsIgnoreCase("zw")) {
                rightDriver = true;
            }

            // This check is separate from the one above, so gb sets both rightDriver and showYard.
            if (myCountry.equalsIgnoreCase("gb") || myCountry.equalsIgnoreCase("us")) {
                showYard = true;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public Object clone() {
        // Returns copySettings, so the clone carries only soundDisabled and is not a
        // field-by-field copy.
        return copySettings();
    }

    @Override
    public String toString() {
        // Besides building the string, this clamps wheelSensitivity and sets carOwned[0] on the
        // object itself.
        try {
            JSONObject newJSON = new JSONObject();
            newJSON.put("version", "1.0");
            newJSON.put("bNotFirst", notFirstRun);
            newJSON.put("musicDisabled", musicDisabled);
            newJSON.put("soundDisabled", soundDisabled);
            newJSON.put("bLeftWheel", leftWheel);
            newJSON.put("bAccelDisabled", accelDisabled);
            newJSON.put("bRightDriver", rightDriver);
            newJSON.put("bShowYard", showYard);
            newJSON.put("bRateRewarded", rateRewarded);
            newJSON.put("iDriverLevel", driverLevel);
            newJSON.put("iDriverExp", driverExp);
            if (wheelSensitivity < -4) wheelSensitivity = -4;
            if (wheelSensitivity > 4) wheelSensitivity = 4;
            newJSON.put("iWheelSensitivity", wheelSensitivity);
            // Session offsets are removed before storing, so the saved values do not depend on
            // sessionId.
            newJSON.put("iCoin", coins - DrDrivingActivity.sessionId);
            newJSON.put("iGold", gold - DrDrivingActivity.sessionId);
            newJSON.put("iBoughtGold", boughtGold);
            // Forced to true before the loop, so bHasCar0 is always written as true.
            carOwned[0] = true; // must be true by default

            for (int nIndex = 0; nIndex < carOwned.length; nIndex++) {
                newJSON.put("bHasCar" + nIndex, carOwned[nIndex]);
                newJSON.put("iCarDamage" + nIndex, carDamage[nIndex]);
                int nBitwiseUpgrades = 0;
                // Packs slot n into bits 4n to 4n+3. For example, levels 3 and 1 in slots 0 and 1
                // give 3 + (1 << 4) = 19.
                for (int nIndex2 = 0; nIndex2 < 6; nIndex2++)
                    nBitwiseUpgrades += (carUpgrades[nIndex][nIndex2] & 15) << (nIndex2*4); // 4 bits per upgrade slot
                newJSON.put("iUpgrade" + nIndex, nBitwiseUpgrades);
                newJSON.put("iCarRent" + nIndex, carRent[nIndex]);
            }

            for (int nIndex = 0; nIndex < records.length; nIndex++) {
                newJSON.put("iRecord" + nIndex, records[nIndex]);
                newJSON.put("iMissionClear" + nIndex, missionClears[nIndex]);
            }
            newJSON.put("iTravelDistance", travelDistance);
            newJSON.put("iDriftDistance", driftDistance);
            newJSON.put("iAccidentNo", accidentCount);
            newJSON.put("iMissionsClearCount", missionsClearCount);
            newJSON.put("iTravelSecond", travelSeconds);
            newJSON.put("iMaxSpeed", maxSpeed);
            newJSON.put("iPerfectTurn", perfectTurns);
            newJSON.put("iSubMission", subMission);

            for (int nIndex = 0; nIndex < achievements.length; nIndex++)
                newJSON.put("bAchievement" + nIndex, achievements[nIndex]);

            newJSON.put("iCS", challengeScore);

            // The offset is removed just as for coins and gold. moneyBalance has no offset and is
            // written as it stands.
            newJSON.put("iWin", wins - DrDrivingActivity.sessionId);
            newJSON.put("iLose", losses - DrDrivingActivity.sessionId);
            newJSON.put("iRating", rating - DrDrivingActivity.sessionId);
            newJSON.put("iMB", moneyBalance);

            newJSON.put("bParkingRewarded", parkingRewarded);
            newJSON.put("bRewardDriving2", rewardDriving2);
            newJSON.put("bReward2048", reward2048);
            newJSON.put("bRewardDominoes", rewardDominoes);

            // Stores the encrypted string in json and returns it.
            return json = Crypto.encryptText("SAVE_KEY_PLACEHOLDER", newJSON.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }
}
