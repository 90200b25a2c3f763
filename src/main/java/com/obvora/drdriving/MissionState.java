package com.obvora.drdriving;

public class MissionState {
   public int mode;
   public int time;
   public int distance;
   public int combo;
   public int bonus;
   public int score;
   public int bestScore;
   public int streak;
   public int lapCount;
   public int attempts;
   public boolean finished;
   public boolean improved;

   public void reset() {
      // A value of -1 marks "no result yet".
      this.mode = -1;
      this.bestScore = -1;
      this.score = -1;
      this.bonus = -1;
      this.improved = false;
      this.finished = false;
   }

   /**
    * mode must be a valid index into records. A stored record of 0 or less counts as none, so any
    * score then becomes the new record.
    */
   public void recordScore(int mode, int score) {
      this.mode = mode;
      this.bestScore = DrDrivingActivity.saveData.records[mode];
      this.score = score;
      if(this.bestScore > 0) {
         this.improved = this.score > this.bestScore;
      } else {
         this.improved = true;
      }

      if(this.improved) {
         DrDrivingActivity.saveData.records[mode] = this.score;
      }

   }
}
