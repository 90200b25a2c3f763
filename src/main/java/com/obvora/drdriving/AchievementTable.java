/*
 * Fills a fixed table of achievements when it is built from the activity. Each entry pairs a title
 * taken from the activity's string resources with an English label and four numbers. The table is
 * built once in the constructor and exposed as a final array.
 */
package com.obvora.drdriving;

import com.obvora.drdriving.crypto.Achievement;
import com.drive.parking.free.R;

public class AchievementTable {
   /**
    * Sized for 32 entries, but only slots 0 to 23 are filled. Slots 24 to 31 stay null, so code
    * that walks the array must skip null slots.
    */
   public final Achievement[] achievements;

   public AchievementTable(DrDrivingActivity activity) {
      this.achievements = new Achievement[32];
      // Each entry passes its own array index as the first argument and a second number shared by
      // the tiers of one statistic. Two more numbers, the resource string and an English label
      // follow. The third number tracks the label's target: 10000 beside 10+ km here and 100000
      // beside 100+ km.
      this.achievements[0] = new Achievement(0, 0, 10000, 200, activity.getString(R.string.ach_travel10), "Travel Distance 10+ km");
      this.achievements[1] = new Achievement(1, 0, 100000, 500, activity.getString(R.string.ach_travel100), "Travel Distance 100+ km");
      // The drift tiers share group 1, with 1000 and 10000 beside the 1+ and 10+ km labels, the
      // same ratio as the travel tiers.
      this.achievements[2] = new Achievement(2, 1, 1000, 200, activity.getString(R.string.ach_drift1), "Drift Length 1+ km");
      this.achievements[3] = new Achievement(3, 1, 10000, 1000, activity.getString(R.string.ach_drift10), "Drift Length 10+ km");
      this.achievements[4] = new Achievement(4, 2, 10, 200, activity.getString(R.string.ach_mission10), "Mission Clear 10+");
      this.achievements[5] = new Achievement(5, 2, 100, 500, activity.getString(R.string.ach_mission100), "Mission Clear 100+");
      this.achievements[6] = new Achievement(6, 3, 10, 200, activity.getString(R.string.ach_mission_speed10), "Speed Mission Clear 10+");
      this.achievements[7] = new Achievement(7, 4, 10, 200, activity.getString(R.string.ach_mission_highway10), "Highway Mission Clear 10+");
      this.achievements[8] = new Achievement(8, 5, 10, 200, activity.getString(R.string.ach_mission_drift10), "Drift Mission Clear 10+");
      this.achievements[9] = new Achievement(9, 6, 10, 200, activity.getString(R.string.ach_mission_fuel10), "Fuel Efficiency Mission Clear 10+");
      this.achievements[10] = new Achievement(10, 7, 10, 200, activity.getString(R.string.ach_mission_vip10), "VIP Escort Mission Clear 10+");
      this.achievements[11] = new Achievement(11, 8, 10, 200, activity.getString(R.string.ach_mission_parking10), "Speed Parking Mission Clear 10+");
      this.achievements[12] = new Achievement(12, 9, 10, 200, activity.getString(R.string.ach_lane_submission10), "Lane Submission Clear 10+");
      this.achievements[13] = new Achievement(13, 9, 100, 500, activity.getString(R.string.ach_lane_submission100), "Lane Submission Clear 100+");
      this.achievements[14] = new Achievement(14, 10, 10, 200, activity.getString(R.string.ach_perfect_turn10), "Perfect Turn 10+");
      this.achievements[15] = new Achievement(15, 10, 100, 500, activity.getString(R.string.ach_perfect_turn100), "Perfect Turn 100+");
      this.achievements[16] = new Achievement(16, 11, 100, 200, activity.getString(R.string.ach_max_speed100), "Maximum Speed 100+ km/h");
      this.achievements[17] = new Achievement(17, 12, 10, 1000, activity.getString(R.string.ach_driver_level10), "Driver Level 10");
      // Multiplayer wins form the largest group, 13, with three tiers at 1, 10 and 100. Their
      // fourth numbers rise with the tier, 200, 500 and 1000.
      this.achievements[18] = new Achievement(18, 13, 1, 200, activity.getString(R.string.ach_multi_win1), "Multiplayer First Win");
      this.achievements[19] = new Achievement(19, 13, 10, 500, activity.getString(R.string.ach_multi_win10), "Multiplayer Win 10+");
      this.achievements[20] = new Achievement(20, 13, 100, 1000, activity.getString(R.string.ach_multi_win100), "Multiplayer Win 100+");
      this.achievements[21] = new Achievement(21, 14, 10, 200, activity.getString(R.string.ach_mission_brake10), "Broken Brake Mission Clear 10+");
      this.achievements[22] = new Achievement(22, 15, 10, 200, activity.getString(R.string.ach_mission_truck10), "Truck Mission Clear 10+");
      this.achievements[23] = new Achievement(23, 16, 10, 200, activity.getString(R.string.ach_mission_lane10), "Lane Mission Clear 10+");
   }
}
