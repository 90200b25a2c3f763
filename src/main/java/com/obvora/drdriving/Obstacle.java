/*
 * Simulates one traffic car. spawn places it on a grid cell of 140 units, shifts it along its
 * heading and sideways into a lane, and sizes its box from CarCatalog. update then moves it each
 * frame, but only once spawn has set active. Before moving, canMove tests a box just ahead of the
 * car against the player's car, active barriers and other active traffic. If the way is clear, the
 * car accelerates up to maxSpeed on each axis; otherwise it brakes.
 */
package com.obvora.drdriving;

import com.obvora.drdriving.crypto.Car;
import com.obvora.drdriving.crypto.CarCatalog;
import com.obvora.framework.math.Bounds;
import com.obvora.framework.math.Collision;
import com.obvora.framework.math.GridDirection;
import com.obvora.framework.math.Vector2;
import com.obvora.framework.math.Zone;

public class Obstacle {
   public static int playerCarIndex = 0;
   public int spawnType;
   public boolean active = false;
   public final Bounds box;
   public final Bounds nextBox;
   public int carType;
   public int ownerId;
   public final Vector2 acceleration;
   public final Vector2 velocity;
   public final Vector2 heading;
   public float wheelWidth;
   public float wheelSpin;
   public float wheelSpinRate;
   public int rotation;
   public float maxSpeed;
   public float frontAxle;
   public float rearAxle;
   public float wheelRadius;
   public int lane;
   public boolean braking;

   public Obstacle() {
      this.wheelSpin = 0.0F;
      this.wheelSpinRate = 100.0F;
      this.wheelWidth = 0.375F;
      this.maxSpeed = 12.0F;
      this.ownerId = -1;
      this.acceleration = new Vector2();
      this.velocity = new Vector2();
      this.heading = new Vector2();
      this.box = new Bounds();
      this.nextBox = new Bounds();
      this.box.set(0.0F, 0.0F, 0.0F, 0.0F);
      this.velocity.set(0.0F, 0.0F);
   }

   public void spawn(int ownerId, int carType, int col, int row, GridDirection heading, float offset, int lane, int accel, int v, int maxV) {
      this.active = true;
      this.ownerId = ownerId;
      // Speeds arrive in km/h and dividing by 3.6 gives per-second units, so maxV 72 gives 20.
      this.maxSpeed = maxV / 3.6F;
      this.lane = lane;
      int dir = heading.index();
      this.carType = carType;
      this.wheelWidth = CarCatalog.cars[this.carType].wheelWidth;
      this.frontAxle = CarCatalog.cars[this.carType].frontAxle;
      this.rearAxle = CarCatalog.cars[this.carType].rearAxle;
      this.wheelRadius = CarCatalog.cars[this.carType].wheelRadius;
      this.wheelSpin = 0.0F;
      // The spin rate is 50 divided by wheelWidth, so a wheelWidth of 0.5 gives 100.
      this.wheelSpinRate = 50.0F / this.wheelWidth;
      // The centre sits on grid cell (col, row), pushed offset units along the heading.
      this.box.center.x = col * 140 + heading.dx * offset;
      this.box.center.y = row * 140 + heading.dy * offset;
      this.acceleration.x = heading.dx * (accel / 3.6F);
      this.acceleration.y = heading.dy * (accel / 3.6F);
      this.velocity.x = heading.dx * (v / 3.6F);
      this.velocity.y = heading.dy * (v / 3.6F);
      this.heading.x = heading.dx;
      this.heading.y = heading.dy;
      // rotation is the heading index times 90, one quarter turn per direction.
      this.rotation = dir * 90;
      this.spawnType = this.carType;
      this.braking = false;
      // A vertical heading (dx 0) keeps the catalog length along y. Horizontal headings swap
      // half-length and half-width so the box lies along the road.
      if(heading.dx == 0) {
         this.box.halfHeight = CarCatalog.cars[carType].halfLength;
         this.box.halfWidth = CarCatalog.cars[carType].halfWidth;
      } else {
         this.box.halfHeight = CarCatalog.cars[carType].halfWidth;
         this.box.halfWidth = CarCatalog.cars[carType].halfLength;
      }

      // shift sideways into the lane, mirrored for right-hand traffic
      this.box.center.x -= (DrDrivingActivity.saveData.rightDriver?-1:1) * (heading.dy * (1.6F + lane * 3.2F));
      // The sideways shift is perpendicular to the heading, with dy moving x and dx moving y. Lane
      // 0 sits 1.6 from the centre line and each further lane adds 3.2, so lane 1 sits 4.8 away.
      this.box.center.y += (DrDrivingActivity.saveData.rightDriver?-1:1) * (heading.dx * (1.6F + lane * 3.2F));
      // Stretches the look-ahead box by 3 only along the heading axis, since the zero heading
      // component adds nothing.
      this.nextBox.halfHeight = this.box.halfHeight + Math.abs(this.heading.y) * 3.0F;
      this.nextBox.halfWidth = this.box.halfWidth + Math.abs(this.heading.x) * 3.0F;
   }

   // checks the area just ahead of this car against the player and the other traffic
   private boolean canMove(float deltaTime, Car car, Zone[] barriers, Obstacle[] traffic) {
      // The probe leads the car by 3 units plus 0.3 seconds of travel, so faster cars look further
      // ahead: a speed of 10 adds 3.
      this.nextBox.center.x = this.box.center.x + this.heading.x * 3.0F + this.velocity.x * 0.3F;
      this.nextBox.center.y = this.box.center.y + this.heading.y * 3.0F + this.velocity.y * 0.3F;
      // The player blocks this car only when shapes[0] overlaps and at least one of shapes 1 to 3
      // also overlaps.
      if(Collision.overlaps(car.shapes[0], this.nextBox) && (Collision.overlaps(car.shapes[1], this.nextBox) || Collision.overlaps(car.shapes[2], this.nextBox) || Collision.overlaps(car.shapes[3], this.nextBox))) {
         return false;
      } else {
         for(Zone barrier : barriers) {
            if(barrier.active && Collision.overlaps(barrier.bounds, this.nextBox)) {
               return false;
            }
         }

         for(Obstacle other : traffic) {
            // Cars that share this ownerId are skipped, which also skips this car itself in the
            // traffic array.
            if(other.active && other.ownerId != this.ownerId && Collision.overlaps(other.box, this.nextBox)) {
               return false;
            }
         }

         return true;
      }
   }

   private void brake(float deltaTime) {
      this.braking = true;
      // Slows by 7 per second squared against the heading. Any axis below 1 in magnitude then
      // snaps to 0 so the car comes to a stop.
      this.velocity.x -= this.heading.x * 7.0F * deltaTime;
      this.velocity.y -= this.heading.y * 7.0F * deltaTime;
      if(Math.abs(this.velocity.x) < 1.0F) {
         this.velocity.x = 0.0F;
      }

      if(Math.abs(this.velocity.y) < 1.0F) {
         this.velocity.y = 0.0F;
      }

   }

   /**
    * Does nothing for inactive cars or cars whose maxSpeed is below 1. braking is reset first, so
    * it is true only on frames where canMove failed.
    */
   public void update(float deltaTime, Car car, Zone[] barriers, Obstacle[] traffic) {
      if(this.active) {
         this.braking = false;
         if(!(this.maxSpeed < 1.0F)) {
            if(this.canMove(deltaTime, car, barriers, traffic)) {
               this.velocity.x += this.acceleration.x * deltaTime;
               this.velocity.y += this.acceleration.y * deltaTime;
               // Clamping each axis separately limits speed because velocity and acceleration lie
               // along the heading axis only.
               if(this.velocity.x > this.maxSpeed) {
                  this.velocity.x = this.maxSpeed;
               }

               if(this.velocity.x < -this.maxSpeed) {
                  this.velocity.x = -this.maxSpeed;
               }

               if(this.velocity.y > this.maxSpeed) {
                  this.velocity.y = this.maxSpeed;
               }

               if(this.velocity.y < -this.maxSpeed) {
                  this.velocity.y = -this.maxSpeed;
               }
            } else {
               this.brake(deltaTime);
            }

            this.box.center.x += this.velocity.x * deltaTime;
            this.box.center.y += this.velocity.y * deltaTime;
            // With one velocity component at zero, the sum is the signed speed along the heading.
            // A single subtraction of 360 keeps the angle in range only while one frame adds less
            // than 360.
            this.wheelSpin += Math.abs(this.velocity.x + this.velocity.y) * deltaTime * this.wheelSpinRate;
            if(this.wheelSpin > 360.0F) {
               this.wheelSpin -= 360.0F;
            }

         }
      }
   }
}
