/*
 * Simulates one drive along a grid road: update advances the player's car each frame, and
 * advanceCheckpoint, prepareNextSegment and the spawn methods move the current cell forward and
 * refill the pooled obstacles for the coming stretch. The methods share state through fields.
 * curCellX/Y, nextCellX/Y, travelDir and nextDir say where the car is and where the road turns
 * next, and curDx/curDy and prevDx/prevDy, recomputed at the end of update, drive the checkpoint,
 * lane and parking tests. startLevel must run before driving: it resets counters, derives handling
 * from the car's stats and damage, fills the road's turns and lanes, and calls prepareNextSegment.
 * Collisions use a coarse shape first, then three detail shapes.
 */
package com.obvora.drdriving;

import com.obvora.drdriving.crypto.Car;
import com.obvora.drdriving.crypto.CarCatalog;
import com.obvora.drdriving.crypto.EngineSound;
import com.obvora.drdriving.crypto.TrafficGen;
import com.obvora.drdriving.crypto.TrailBuffer;
import com.obvora.framework.math.Collision;
import com.obvora.framework.math.GridDirection;
import com.obvora.framework.math.Vector2;
import com.obvora.framework.math.Zone;

import java.util.Random;

/**
 * Holds one drive on a square grid of 140-unit cells: the player car, the opponent's car in a race,
 * up to 50 pooled obstacles, two sets of four barriers and four road edges around the current cell.
 */
public class DrivingGame {
    /**
     * Every sin and cos of playerCar.angle goes through this factor, so the angle is kept in
     * degrees everywhere else.
     */
    public static float DEG_TO_RAD = (float)(Math.PI/180.0); 
    public static float RAD_TO_DEG = (float)(180.0/Math.PI); 

    /**
     * Cell (x, y) has its centre at (x·140, y·140); for example the start cell (14, 21) is centred
     * at (1960, 2940).
     */
    final int cellSize = 140;

    /**
     * currentSpeed is the velocity length after this frame's step. prevSpeed is the speed at the
     * start of the frame, and the fuel bands, drag, braking and steering all read it. peakSpeed
     * only ever grows during a level.
     */
    float currentSpeed, prevSpeed, peakSpeed;
    /**
     * Absolute per-axis distances from the car's pivot point to the centres of the previous and
     * current cells. They are rewritten near the end of every update and read by the checkpoint,
     * lane and goal methods.
     */
    float prevDx, prevDy, curDx, curDy;
    public boolean restarted;
    /**
     * 3 drives forward, 1 reverses the push and the turn direction, and 0 is the only value
     * checkGoalReached accepts for parking.
     */
    int gear;
    /**
     * segmentCount counts cells entered since startLevel. Once it exceeds segmentGoal,
     * prepareNextSegment opens the goal or stop zone.
     */
    int segmentCount, segmentGoal;
    int curCellX, curCellY;
    int nextCellX, nextCellY;
    int prevCellX, prevCellY;
    /**
     * Tile codes taken from road.turns and shifted along by advanceCheckpoint. A curTile of 0
     * clears inTurn, triggers spawnWave in prepareNextSegment and makes spawnTraffic do nothing.
     */
    int olderTile, prevTile, curTile;
    /**
     * -1 means no lane change is pending. Values 0 to 2 name the lane that checkLaneChange waits
     * for.
     */
    int targetLane;
    /**
     * Each completed lane change increments both violationCount and laneChangeCount. startLevel
     * zeroes all three.
     */
    int violationCount, bonusCount, laneChangeCount;
    boolean trafficSpawned, barriersToggled, inTurn, skidding, parkingAllowed;
    float turnEnterTime;
    /**
     * startLevel fills the tank with 500, or 100 in mode 3. Below zero, the throttle is ignored
     * and a constant drag is applied.
     */
    float fuel, maxFuel;
    /**
     * Multiplies the mode 4 time drain. It is derived from the car's fifth stat in startLevel.
     */
    float tempoScale;
    float timeLimit;
    float difficultyFactor;
    /**
     * elapsed advances only in gameState 3. brakeTime counts braking above speed 3. driftDistance
     * sums the skid excess. lastLaneChangeDistance records distance at the last completed change,
     * so scheduleLaneChange can wait 20 units before scheduling another.
     */
    float elapsed, brakeTime, distance, driftDistance, lastLaneChangeDistance;
    /**
     * These four defaults hold only until startLevel derives them from the chosen car.
     */
    float accelForce = 2.0f;
    float brakeForce = 6.0f;
    float grip = 11.0f;
    float fuelUseScale = 1.0f;
    boolean isMultiplayer = false;
    boolean controlsEnabled = true;

    /**
     * Selects the stat row in startLevel. spawnHazard uses it to skip the player's own model.
     */
    public int carIndex;
    public final Random random;

    public final Car playerCar;
    public final Car opponentCar;
 
    /**
     * Fixed pool. spawnHazard reuses the first inactive slot and drops the spawn when all 50 are
     * active.
     */
    public final Obstacle[] obstacles;
    
    /**
     * Index base+0 sits at y−32 of a cell centre, base+1 at x+32, base+2 at y+32 and base+3 at
     * x−32. base is barrierSetA or barrierSetB.
     */
    public final Zone[] barriers;
    /**
     * updateRoadEdges places these 70 units from the centre of the player's cell: entries 0 and 1
     * on either side in y, and entries 2 and 3 on either side in x.
     */
    public final Zone[] roadEdges;
    
    /**
     * placeCrashSpot moves this small zone around the car until isCrashSpotClear accepts a
     * position.
     */
    public final Zone crashSpot;
    /**
     * Follows stopZone, but sits 5 units to the side instead of 8. It becomes active only when
     * checkGoalReached accepts the parking.
     */
    public final Zone parkingZone;
    
    /**
     * Scratch vectors, reset each frame. placeCrashSpot also overwrites lateralStep, so none of
     * them carries a value between calls.
     */
    public final Vector2 forwardUnit;
    public final Vector2 forwardDir;
    public final Vector2 velocityDir;
    public final Vector2 lateralStep;
    public final Vector2 lateralDrift;
    
    /**
     * travelDir is the unit step of the segment being driven and nextDir the step of the coming
     * one. oncomingDir is nextDir reversed.
     */
    public final GridDirection travelDir;
    public final GridDirection nextDir;
    public final GridDirection oncomingDir;
    
    /**
     * headingHistory receives the angle every frame unless low detail is on. skidTrail receives a
     * point and 180 minus the angle on every skidding frame.
     */
    public final EngineSound headingHistory;
    public final TrailBuffer skidTrail;
    
    /**
     * Base indices 0 and 4 into barriers. They trade places on every swapBarrierSets.
     */
    int barrierSetA, barrierSetB;

    /**
     * goalZone ends non-parking modes on contact. stopZone is the parking target in modes 4 and 5.
     */
    public final Zone goalZone, stopZone;

    /**
     * road supplies 20 turns and 40 lanes, both read cyclically. sharedRoad is copied into road in
     * a race, so both sides use the same layout.
     */
    public final TrafficGen road;
    public final TrafficGen sharedRoad;

    public int moveCount;
    boolean crossingActive, parkingActive;
    boolean wasTurned;

    int gameMode;

	/**
	 * Allocates every pooled object once. The other methods only move, toggle or respawn these
	 * objects and create none of their own.
	 */
	public DrivingGame(int carIndex) {
        this.carIndex = carIndex;
        random = new Random();
        laneSequenceIndex = 0;

        playerCar = new Car();
        opponentCar = new Car();

		obstacles = new Obstacle[50];
		barriers = new Zone[8];
        roadEdges = new Zone[4];
		// The only zone given a size here. Its centre is set later by placeCrashSpot.
		crashSpot = new Zone(0.9f, 0.9f);
		parkingZone = new Zone();
        
        // Initialize scratch vectors
        forwardUnit = new Vector2();
        forwardDir = new Vector2();
        velocityDir = new Vector2();
        lateralStep = new Vector2();
        lateralDrift = new Vector2();
        
        // Initialize coordinates and grid buffers
        travelDir = new GridDirection();
        nextDir = new GridDirection();
        oncomingDir = new GridDirection();

		headingHistory = new EngineSound();
		skidTrail = new TrailBuffer();
        
        // Setup dual barrier systems
		barrierSetA = 0;
		barrierSetB = 4;
        for (int i = 0; i < 8; ++i) {
            // Even indices sit above and below a centre in y and odd ones to the sides in x, so
            // the two constructor sizes alternate to match.
            if (i % 2 == 0) {
                barriers[i] = new Zone(9.5f, 2.2f);
            } else {
                barriers[i] = new Zone(2.2f, 9.5f);
            }
        }
        
        // Create boundary blockers
        for (int i = 0; i < 4; ++i) {
            roadEdges[i] = new Zone();
            // Edges 0 and 1 span 120 units in y and edges 2 and 3 span 120 in x. Each is 0.44
            // thick.
            if (i < 2) {
                roadEdges[i].bounds.halfHeight = 60.0f;
                roadEdges[i].bounds.halfWidth = 0.22f;
            } else {
                roadEdges[i].bounds.halfHeight = 0.22f;
                roadEdges[i].bounds.halfWidth = 60.0f;
            }
        }

		for (int i = 0; i < 50; ++i) {
			obstacles[i] = new Obstacle();
		}

		goalZone = new Zone();
		stopZone = new Zone();

		road = new TrafficGen();
		sharedRoad = new TrafficGen();

        moveCount = 0;
        crossingActive = false;
        parkingActive = false;
        wasTurned = false;
        // Game modes run 0 to 8, matching the wrap in changeMode and randomMode.
        gameMode = 4;
	}
                 
	/**
	 * Takes the first free slot and returns; when all 50 are active the call does nothing. Models
	 * at or above carIndex shift up by one, so the player's model is never used. With carIndex 5,
	 * model 4 stays 4, model 5 becomes 6 and model 28 becomes 29.
	 */
	private void spawnHazard(int model, int cellX, int cellY, GridDirection dir, 
                             float offset, int lane, int accel, int v, int maxV) {
        for (int i = 0; i < 50; ++i) {
            Obstacle obj = obstacles[i];
            if (!obj.active) {
                // The player's own car model is skipped
                int carType = model;
                if (model >= carIndex) {
                    carType = model + 1;
                }
                obj.spawn(i, carType, cellX, cellY, dir, offset, lane, accel, v, maxV);
                return;
            }
        }
	}
       
	/**
	 * A crash spot counts as free only if it touches nothing solid and also lies in the ±10 strip
	 * along the centre line of the player's cell.
	 */
	private boolean isCrashSpotClear() {
        // Check player car collision
        if (Collision.overlaps(playerCar.shapes[0], crashSpot.bounds)) {
            // The player's car blocks the spot only if the coarse shape and at least one detail
            // shape both overlap it.
            for (int i = 1; i < 4; ++i) {
                if (Collision.overlaps(playerCar.shapes[i], crashSpot.bounds)) {
                    return false;
                }
            }
        }
        
        // Check physical world barrier collisions
        for (Zone barrier : barriers) {
            if (barrier.active && Collision.overlaps(crashSpot.bounds, barrier.bounds)) {
                return false;
            }
        }
        
        // Check road boundary collisions
        for (Zone edge : roadEdges) {
            if (Collision.overlaps(crashSpot.bounds, edge.bounds)) {
                return false;
            }
        }
        
        // Check existing obstacles collisions
		for (Obstacle obj : obstacles) {
			if (obj.active && Collision.overlaps(crashSpot.bounds, obj.box)) {
                return false;
            }
        }
        
        // Slot adjacency checks
        if (crashSpot.bounds.center.x - crashSpot.bounds.halfWidth > playerCar.cellX * cellSize - 10 &&
            crashSpot.bounds.center.x + crashSpot.bounds.halfWidth < playerCar.cellX * cellSize + 10) {
            return true;
        }
        if (crashSpot.bounds.center.y - crashSpot.bounds.halfHeight > playerCar.cellY * cellSize - 10 &&
            crashSpot.bounds.center.y + crashSpot.bounds.halfHeight < playerCar.cellY * cellSize + 10) {
            return true;
        }
	
        return false;
	}
                
	/**
	 * Same two-stage test as isCrashSpotClear: the coarse shape first, then any of the three
	 * detail shapes.
	 */
	private boolean touchesBarrier() {
        for (Zone barrier : barriers) {
            if (barrier.active && Collision.overlaps(playerCar.shapes[0], barrier.bounds)) {
                for (int i = 1; i < 4; ++i) {
                    if (Collision.overlaps(playerCar.shapes[i], barrier.bounds)) {
                        return true;
                    }
                }
            }
        }
        // Road edges have no active flag check, so they always count, unlike the barriers.
        for (Zone edge : roadEdges) {
            if (Collision.overlaps(playerCar.shapes[0], edge.bounds)) {
                for (int i = 1; i < 4; ++i) {
                    if (Collision.overlaps(playerCar.shapes[i], edge.bounds)) {
                        return true;
                    }
                }
            }
        }
        return false;
	}
        
	/**
	 * Active obstacles only, using the same coarse-then-detail test against each obstacle's box.
	 */
	private boolean hitsHazard() {
		for (Obstacle obj : obstacles) {
            if (obj.active && Collision.overlaps(playerCar.shapes[0], obj.box)) {
                for (int i = 1; i < 4; ++i) {
                    if (Collision.overlaps(playerCar.shapes[i], obj.box)) {
                        return true;
                    }
                }
            }
        }
        return false;
	}

	/**
	 * Advances the car by one frame. gameState 3 is live driving, 2 turns the throttle on and
	 * freezes obstacles, and 5 and 7 brake the car to a stop.
	 */
	public void update(float dt, int gameState, boolean throttle, boolean brake, float steer) {
        // Cleared every frame and set again only when the grip limit is exceeded below.
        skidding = false;
        float clampedDt;
        // Motion and timers use clampedDt, capped at 0.1. The fuel lines below use the raw dt.
        if (dt > 0.1f) {
            clampedDt = 0.1f;
        } else {
            clampedDt = dt;
        }
        
		if (gameState == 3) {
			elapsed += clampedDt;
		}
        
        // Steering input is kept only in states 3 and 2.
        if (gameState != 3 && gameState != 2) {
			steer = 0;
		}
        
        playerCar.brakeLights = false;
        
        // Mode 6 ignores the player's brake only. The time limit and states 5 and 7 can still
        // force braking further down.
        if (gameMode == 6) {
            brake = false;
        }
        
        // Handle fuel and throttle resources
		if (gameState == 3) {
			// After 180 seconds of driving, the car is forced to coast down under braking.
			if (elapsed > 60 * 3) {
				throttle = false;
                brake = true;
			}
            
			// The throttle burn falls from 1.6 below speed 5 to 1.0 from speed 30 up. Coasting
			// burns 0.2. For example, with fuelUseScale 1.2, speed 12 and dt 0.016, fuel drops by
			// 1.4·1.2·0.016 ≈ 0.027.
			if (fuel < 0) {
				throttle = false;
            } else if (throttle) {
                if (prevSpeed < 5) {
                    fuel -= fuelUseScale * dt * 1.6f;
                } else if (prevSpeed < 10) {
                    fuel -= fuelUseScale * dt * 1.5f;
                } else if (prevSpeed < 15) {
                    fuel -= fuelUseScale * dt * 1.4f;
                } else if (prevSpeed < 20) {
                    fuel -= fuelUseScale * dt * 1.3f;
                } else if (prevSpeed < 25) {
                    fuel -= fuelUseScale * dt * 1.2f;
                } else if (prevSpeed < 30) {
                    fuel -= fuelUseScale * dt * 1.1f;
                } else {
                    fuel -= fuelUseScale * dt;
                }
			} else {
                fuel -= 0.2f * dt * fuelUseScale;
            }
		} else if (gameState == 2) {
            throttle = true;
		} else if (gameState == 5 || gameState == 7) {
            brake = true;
            throttle = false;
        }
        
        // Pre-calculate coordinate rotation directions
		playerCar.acceleration.set(0, 0);
        // Heading 0 points to (0, −1), heading 90 to (1, 0) and heading 180 to (0, 1).
        forwardDir.set((float)Math.sin(DEG_TO_RAD * playerCar.angle), 
                     (float)-Math.cos(DEG_TO_RAD * playerCar.angle));
        velocityDir.set(playerCar.velocity);
        velocityDir.normalize();
        forwardUnit.set(forwardDir);
        forwardUnit.normalize();
		// prevSpeed is captured before the velocity changes, so every rule below uses the speed
		// the frame started with.
		prevSpeed = currentSpeed;
        
		// At crawl speed with fuel left, a fixed push of 1 starts the car moving. gear 3 (D)
		// pushes forward and 1 pushes in reverse.
		if (prevSpeed < 2 && fuel > 0 && gameState == 3) {
            if (gear == 3) {
                playerCar.acceleration.addScaled(forwardUnit, 1.0f);
            } else if (gear == 1) {
                playerCar.acceleration.addScaled(forwardUnit, -1.0f);
            }
            
			if (!throttle && !brake) {
				fuel -= 0.8f * dt * fuelUseScale;
			}
		}
        
		// An empty tank adds a constant deceleration of 2 against the motion.
		if (fuel < 0) {
			playerCar.acceleration.addScaled(velocityDir, -2.0f);
		}
        
		if (brake) {
            if (gameState == 3 && prevSpeed > 3) {
				brakeTime += clampedDt;
			}
            
			// In states 5 and 7 the braking is proportional to speed: at speed 10 it decelerates
			// by 5. Elsewhere it uses the car's brakeForce.
			if (gameState == 5 || gameState == 7) {
                playerCar.acceleration.addScaled(velocityDir, -prevSpeed * 0.5f);
			} else {
                playerCar.acceleration.addScaled(velocityDir, -brakeForce);
			}
            
            playerCar.brakeLights = true;
		} else if (throttle) {
			if (gear == 3) {
                playerCar.acceleration.addScaled(forwardUnit, accelForce);
			} else if (gear == 1) {
                playerCar.acceleration.addScaled(forwardUnit, -accelForce);
			}
		}
        
		// Rolling resistance grows with speed and adds a 0.2/speed term once moving. The multiplayer
		// branch applies stronger drag when the player leads the opponent by more than 20 progress
		// units.
		if (prevSpeed > 0.1f) {
            if (gameState == 3 && isMultiplayer &&
                opponentCar.progress > 10 && playerCar.progress > 10 &&
                playerCar.progress > opponentCar.progress + 20) {
                playerCar.acceleration.addScaled(playerCar.velocity, -0.2f / prevSpeed - 0.08f - 0.0025f * prevSpeed);
			} else {
                // At speed 20 the factor is 0.01 + 0.07 + 0.03 = 0.11, giving a deceleration of
                // 2.2. The race branch gives 0.01 + 0.08 + 0.05 = 0.14, or 2.8.
                playerCar.acceleration.addScaled(playerCar.velocity, -0.2f / prevSpeed - 0.07f - 0.0015f * prevSpeed);
			}
		} else {
            // Near standstill the 0.2/speed term is left out, because prevSpeed may be zero here.
            playerCar.acceleration.addScaled(playerCar.velocity, -0.07f - 0.0015f * prevSpeed);
		}
        
        // Steer the velocity toward the heading, limited by grip per step
		if (gear == 1) {
            lateralDrift.set((float) -Math.sin(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.velocity.x, 
                           (float) Math.cos(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.velocity.y);
		} else {
            lateralDrift.set((float) Math.sin(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.velocity.x, 
                           (float) -Math.cos(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.velocity.y);
		}
        
		lateralStep.set(lateralDrift);
        float driftMag = lateralDrift.length();
		// The correction is capped at grip·dt per step, for example 15.5 × 0.1 = 1.55. Any
		// excess is what counts as a skid.
		if (driftMag > grip * clampedDt) {
			skidding = true;
			// For example, with grip 15.5 and dt 0.1 the cap is 1.55. A drift of 3.1 is scaled by
			// 0.5 and the frame is marked as skidding.
			lateralStep.scale(grip * clampedDt / driftMag);
		}
        
        // Calculate target linear movement
		playerCar.velocity.addScaled(playerCar.acceleration, clampedDt);
        playerCar.velocity.add(lateralStep);
        
		// Below speed 0.5 under braking the car stops outright, so the braking term cannot push it
		// back the other way.
		if (brake && prevSpeed < 0.5f) {
            playerCar.velocity.set(0, 0);
		}
                
        // Move the opponent's car along its last reported velocity
		if (gameState == 3 && isMultiplayer) {
			float opponentSpeed = opponentCar.velocity.length();
			opponentCar.posX += opponentCar.velocity.x * clampedDt;
			opponentCar.posY += opponentCar.velocity.y * clampedDt;
			// The opponent's progress is the distance it travelled, so it can be compared with
			// the player's progress.
			opponentCar.progress += opponentSpeed * clampedDt;
			opponentCar.wheelSpin += opponentSpeed * clampedDt * opponentCar.wheelSpinRate;
		}
        
		currentSpeed = playerCar.velocity.length();
        
        // Apply steering angle rotation offsets
		if (gameState != 3 && gameState != 5 && gameState != 7) {
			playerCar.angularSpeed = 0.0f;
		} else {
			// Turning scales with speed, and the car cannot turn below 0.3. Reversing (gear 1, R)
			// flips the turn direction.
			playerCar.angularSpeed = playerCar.turnRate * steer;
			if (prevSpeed > 0.3f) {
				if (gear == 3) {
					playerCar.angle += playerCar.angularSpeed * prevSpeed * clampedDt;
				} else if (gear == 1) {
					playerCar.angle -= playerCar.angularSpeed * prevSpeed * clampedDt;
                }
            }
            
			// Keeps the heading within 0 to 360 after turning.
			while (playerCar.angle > 360) {
                playerCar.angle -= 360;
            }
			while (playerCar.angle < 0) {
                playerCar.angle += 360;
            }
            
			playerCar.centerX += playerCar.velocity.x * clampedDt;
			playerCar.centerY += playerCar.velocity.y * clampedDt;
			playerCar.wheelSpin += currentSpeed * clampedDt * playerCar.wheelSpinRate;
            
			// The player's progress along the road: 140 per completed cell plus 130 minus
			// the distance still to go to the current cell centre along the travel axis.
			if (travelDir.dx == 0) {
                // For example, with segmentCount 2 and 50 units left to the centre, progress is
                // 280 + 130 − 50 = 360.
                playerCar.progress = segmentCount * cellSize + 130 - Math.abs(curCellY * cellSize - playerCar.centerY);
			} else {
                playerCar.progress = segmentCount * cellSize + 130 - Math.abs(curCellX * cellSize - playerCar.centerX);
			}
            
			distance += currentSpeed * clampedDt;
            if (skidding) {
                // Only the excess over the grip cap counts. A drift of 3.1 against a cap of 1.55
                // at dt 0.1 adds 0.155.
                driftDistance += (driftMag - grip * clampedDt) * clampedDt;
				skidTrail.push(playerCar.centerX, playerCar.centerY, 180 - playerCar.angle);
			}
            
			// The shapes follow the moved centre before any collision test reads them.
			playerCar.updateShapes();
            playerCar.posX = playerCar.centerX + (float)Math.sin(DEG_TO_RAD * playerCar.angle) * playerCar.pivotOffset;
            playerCar.posY = playerCar.centerY - (float)Math.cos(DEG_TO_RAD * playerCar.angle) * playerCar.pivotOffset;
            // The cell is found by rounding to the nearest centre: posX 2029 gives 14.49, so cell
            // 14, while 2031 gives 14.51, so cell 15.
            playerCar.cellX = Math.round(playerCar.posX / cellSize);
            playerCar.cellY = Math.round(playerCar.posY / cellSize);
		}
        
		// State 2 freezes all obstacles. In every other state each pooled obstacle is updated,
		// active or not.
		if (gameState != 2) {
			for (Obstacle obj : obstacles) {
                obj.update(clampedDt, playerCar, barriers, obstacles);
			}
		}
        
        // Track coordinate segment metrics
		prevDx = Math.abs(prevCellX * cellSize - playerCar.posX);
		prevDy = Math.abs(prevCellY * cellSize - playerCar.posY);
		curDx = Math.abs(curCellX * cellSize - playerCar.posX);
		curDy = Math.abs(curCellY * cellSize - playerCar.posY);
        
		// Mode 2 can also open its goal later, once enough drift has been gathered past the goal
		// segment.
		if (segmentCount > segmentGoal && gameMode == 2) {
			if (driftDistance > 40) {
				goalZone.active = true;
            }
		}
        
		if (currentSpeed > peakSpeed) {
			peakSpeed = currentSpeed;
        }
        
        // Re-evaluate targeted game timer variables
		if (gameMode == 4) {
			// For example, elapsed 100, driftDistance 10, brakeTime 20 and tempoScale 1.0 give 150
			// − (40 + 10 + 10) = 90.
			timeLimit = 150 - (elapsed * 0.4f + driftDistance + brakeTime * 0.5f) * tempoScale;
		} else if (gameMode == 3) {
			// In mode 3 the remaining time tracks the fuel: 50 of 100 left shows 75.
			timeLimit = fuel * 150 / maxFuel;
		} else if (gameMode == 6) {
            timeLimit = 150 - elapsed;
		} else if (gameMode == 7) {
            timeLimit = 150 - elapsed;
		} else if (gameMode == 5) {
            // Mode 5 drains twice as fast from 135.
            timeLimit = 135 - elapsed * 2.0f;
        } else {
            timeLimit = 135 - elapsed;
        }

		// The heading history is skipped in low detail.
		if (!SaveData.lowDetail) {
            headingHistory.update(clampedDt, playerCar.angle);
        }
	}
    
    // Switches active vehicle among owned assets
	public void switchCar(int direction) {
        // Steps through all 28 slots with wrap-around. Slots 0–15 need the owned flag and slots
        // 16–27 a positive rental count. If nothing qualifies, 28 steps lead back to carIndex and
        // nothing changes.
        int checkIdx = carIndex;
        for (int i = 0; i < 28; ++i) {
            checkIdx += direction;
            if (checkIdx > 27) {
                checkIdx = 0;
            }
            if (checkIdx < 0) {
                checkIdx = 27;
            }
            if ((checkIdx < 16 && DrDrivingActivity.saveData.carOwned[checkIdx]) ||
                (checkIdx >= 16 && DrDrivingActivity.saveData.carRent[checkIdx] > 0)) {
                break;
            }
        }
        
		if (checkIdx != carIndex) {
            carIndex = checkIdx;
			// In a race only the model is reloaded. Otherwise the car is respawned at the start
			// point facing 180.
			if (isMultiplayer) {
                playerCar.loadModel(carIndex);
			} else {
                float stationX;
                if (!DrDrivingActivity.saveData.rightDriver) {
                    // The car starts 4.8 units to the −x side of the x = 1960 line unless
                    // rightDriver is set.
                    stationX = 1960 - 4.8f;
                } else {
                    stationX = 1960 + 4.8f;
                }
                playerCar.spawn(carIndex, stationX, 1904, 180);
				playerCar.brakeLights = true;
			}
		}
	}
    
    // Removes hazards of the given direction lying close to the given cell
	public void clearHazardsAt(int cellX, int cellY, GridDirection dir) {
        // Integer arithmetic puts the target three quarters of a cell toward the neighbour. For
        // cell (14, 21) and direction (0, 1) it is x = 56·140/4 = 1960 and y = 87·140/4 = 3045.
        float targetWorldX = (cellX * 4 + dir.dx * 3) * cellSize / 4;
        float targetWorldY = (cellY * 4 + dir.dy * 3) * cellSize / 4;
		for (Obstacle obj : obstacles) {
            if (obj.active && obj.heading.x == dir.dx && obj.heading.y == dir.dy) {
                // Only obstacles heading the same way and within Manhattan distance 70 of that
                // point are removed.
                if (Math.abs(targetWorldX - obj.box.center.x) + Math.abs(targetWorldY - obj.box.center.y) < 70) {
                    obj.active = false;
                }
			}
        }
	}
    
    /**
     * Returns whether the car is colliding, and if so places the crash spot beside it.
     */
    public boolean checkCrash() {
		boolean colliding = isColliding();
        if (colliding) {
            placeCrashSpot();
        }
		return colliding;
	}
        
	public void changeMode(int delta) {
        int nextMode = gameMode + delta;
        // A step of ±1 wraps the mode around 0..8: 8 + 1 gives 0, and 0 − 1 gives 8.
        if (nextMode > 8) {
            nextMode = 0;
        }
        if (nextMode < 0) {
            nextMode = 8;
        }
        gameMode = nextMode;
    }
    
	public boolean isColliding() {
		// The checks run in order and stop at the first hit.
		return playerCar.collidesWithGrid() || touchesBarrier() || hitsHazard();
	}
        
	/**
	 * Returns true on the call that moves the car into the next cell. nextCellX/Y still name the
	 * entered cell until prepareNextSegment recomputes them.
	 */
	public boolean advanceCheckpoint() {
		boolean steppedForward = false;
        
		// inTurn clears once the car is within 122 of the current centre on both axes.
		if (inTurn && curDx < cellSize - 18 && curDy < cellSize - 18) {
			inTurn = false;
		}
        
		if (!trafficSpawned) {
			// Tile 2 waits until 13 units from the centre and first removes obstacles not heading
			// along travelDir. Other tiles spawn from 30 units.
			if (curTile == 2) {
				if (curDx < 13 && curDy < 13) {
					trafficSpawned = true;
					for (Obstacle obj : obstacles) {
						if (obj.active && (obj.heading.x != travelDir.dx || obj.heading.y != travelDir.dy)) {
                            obj.active = false;
                        }
					}
					spawnTraffic();
				}
			} else if (curDx < 30 && curDy < 30) {
                trafficSpawned = true;
                spawnTraffic();
			}
		}
        
		// Handle physical barrier crosses
		if (!barriersToggled && (prevDx > cellSize / 2 - 20 || prevDy > cellSize / 2 - 20)) {
			clearCrossTraffic();
            barriersToggled = true;
			toggleBarriers();
		}
        
		if (curDx < 20 && curDy < 20) {
			if (curTile != 0) {
				if (!inTurn) {
					// turnEnterTime records the time the car first entered a non-straight tile.
					turnEnterTime = elapsed;
				}
				inTurn = true;
			} else {
                inTurn = false;
            }
		}
        
        // Because 10 < 13 < 20 < 30, traffic spawning and the turn flag have already been handled
        // by the time the car steps into the next cell.
        if (curDx < 10 && curDy < 10) {
			++segmentCount;
            trafficSpawned = false;
            barriersToggled = false;
            prevCellX = curCellX;
            prevCellY = curCellY;
            curCellX = nextCellX;
            curCellY = nextCellY;
            travelDir.dx = nextDir.dx;
            travelDir.dy = nextDir.dy;
            // The tile codes shift back one place. curTile keeps its value until
            // prepareNextSegment rewrites it.
            olderTile = prevTile;
            prevTile = curTile;
			// The road edges are centred on the player's cell, not on curCellX/Y.
			updateRoadEdges();
			steppedForward = true;
		}
        
		return steppedForward;
	}
        
	/**
	 * Counts a lane crossing when the car sits centred in the scheduled lane, away from both cell
	 * centres, and is aligned with the grid. targetLane then resets to -1.
	 */
	public boolean checkLaneChange() {
        if (stopZone.active) return false;
        
		if (targetLane < 0) {
			return false;
		}
        
        if (targetLane > 2) {
			return false;
		}
        
		// Lane changes count only away from both cell centres.
		if (prevDx < 11 && prevDy < 11) {
			return false;
		}
        
		if (curDx < 11 && curDy < 11) {
			return false;
		}
        
        float diff = 0;
		// When moving along y, the lane offset is the x distance, and the reverse when moving
		// along x.
		if (travelDir.dx == 0) {
            diff = curDx;
        } else {
            diff = curDy;
        }
        
		// The lane centre is lane·3.2 + 1.6 (1.6, 4.8, 8.0). The tolerance shrinks as the car's half
		// width grows.
		if (Math.abs(targetLane * 3.2f + 1.6f - diff) > 1.5f - playerCar.halfWidth) {
			return false;
		}
        
        float angle = playerCar.angle;
		// The heading is reduced to a remainder in (0, 90]: 92 becomes 2 and is accepted, while 45
		// is rejected.
		while (angle > 90) {
            angle -= 90;
        }
		if (angle > 5 && angle < 85) {
			return false;
		}
        
		// Clearing targetLane lets scheduleLaneChange pick a new lane after another 20 units.
		targetLane = -1;
        lastLaneChangeDistance = distance;
        ++violationCount;
        ++laneChangeCount;
            
		return true;
	}
        
	/**
	 * Modes 4 and 5 need the car within 0.8 of the stop zone centre, not pointing across the road,
	 * within 8° of an axis, and with gear 0 (P). Other modes only need to touch the goal zone.
	 */
	public boolean checkGoalReached() {
        boolean parkingValid = false;
		if (gameMode == 4 || gameMode == 5) {
			if (stopZone.active) {
                // parkingAllowed is cleared on every check and set again only when position and
                // angle pass.
                parkingAllowed = false;
                float diff = 0;
				
                if (Math.abs(stopZone.bounds.center.x - playerCar.posX) > 0.8f) {
                    return false;
                }
                diff = Math.abs(stopZone.bounds.center.y - playerCar.posY);
				if (diff > 0.8f) {
					return false;
				} else {
					float angle = playerCar.angle;
					
                    // Reject headings across the road
					if (travelDir.dx == 0) {
						if (angle > 80 && angle < 100) {
                            return false;
						}
						if (angle > 260 && angle < 280) {
                            return false;
						}
					}
					
					if (travelDir.dy == 0) {
						if (angle < 10) {
							return false;
						}
						if (angle > 350) {
							return false;
						}
						if (angle > 170 && angle < 190) {
							return false;
						}
					}
					
                    // The car has to be nearly aligned with the grid
					while (angle > 90) {
                        angle -= 90;
                    }
                    
					if (angle > 8 && angle < 82) {
                        parkingValid = false;
					} else {
                        parkingAllowed = true;
						if (gear != 0) {
							parkingValid = false;
						} else {
                            parkingZone.active = true;
                            parkingValid = true;
						}
					}
				}
			}
		} else {
            // Only the coarse shape has to touch the goal zone here.
            if (goalZone.active && Collision.overlaps(playerCar.shapes[0], goalZone.bounds)) {
                parkingValid = true;
			}
        }
        
		return parkingValid;
    }
    
    public void randomMode() {
        int targetMode = gameMode;
        do {
            // The offset 1 + random.nextInt(8) runs 1 to 8, so the result never equals the current
            // mode and the loop ends on its first pass. With gameMode 4 and a draw of 7, the
            // result is 12 % 9 = 3.
            targetMode = (gameMode + 1 + random.nextInt(8)) % 9;
        } while (targetMode == gameMode);
        
        gameMode = targetMode;
    }    
        
	/**
	 * Removes active obstacles moving at right angles to travelDir.
	 */
	public void clearCrossTraffic() {
		for (Obstacle obj : obstacles) {
			if (obj.active) {
                if (travelDir.dx == 0 && obj.heading.y == 0) {
                    obj.active = false;
                }
                if (travelDir.dy == 0 && obj.heading.x == 0) {
                    obj.active = false;
                }
            }
        }
    }
        
	public void clearDistantHazards() {
		for (Obstacle obj : obstacles) {
			if (obj.active) {
                // The cutoff is Manhattan distance 140 from the car's pivot point.
                if (Math.abs(obj.box.center.x - playerCar.posX) + Math.abs(obj.box.center.y - playerCar.posY) > cellSize) {
                    obj.active = false;
                }
			}
        }
    }
        
	/**
	 * Flips set A only. Right after swapBarrierSets, that leaves only the barrier at
	 * travelDir.index() active in set A.
	 */
	public void toggleBarriers() {
        for (int i = 0; i < 4; ++i) {
            barriers[barrierSetA + i].active = !barriers[barrierSetA + i].active;
		}
        
		// Obstacles inside any barrier that is now active are removed.
		for (int i = 0; i < 4; ++i) {
			if (barriers[barrierSetA + i].active) {
				for (int j = 0; j < 50; ++j) {
					if (obstacles[j].active && Collision.overlaps(obstacles[j].box, barriers[barrierSetA + i].bounds)) {
                        obstacles[j].active = false;
					}
				}
			}
		}
	}
        
	/**
	 * The turns repeat every 20 cells. oncomingDir is the reverse of the travel direction
	 * and is used for oncoming traffic.
	 */
	public void prepareNextSegment() {
        // segmentCount % 20 indexes the turn plan, and the stored code is cast to byte for
        // GridDirection.turn.
        byte plan = (byte) (curTile = road.turns[segmentCount % 20]);
        nextDir.set(nextDir.turn(plan));
        oncomingDir.dx = -nextDir.dx;
        oncomingDir.dy = -nextDir.dy;
            
		nextCellX = curCellX + nextDir.dx;
		nextCellY = curCellY + nextDir.dy;
		
        // Clearing both flags lets advanceCheckpoint spawn traffic and flip barriers again in this
        // segment.
        trafficSpawned = false;
		barriersToggled = false;
        // swapBarrierSets reads the nextDir computed just above, so this call has to come after
        // it.
        swapBarrierSets();
        
		clearDistantHazards();
        
		if (curTile == 0) {
			spawnWave();
		}
                    
		if (segmentCount > segmentGoal) {
			if (gameMode == 4 || gameMode == 5) {
                stopZone.active = true;
                // The zone sits midway between the two cell centres. For cells (14, 20) and (14,
                // 21) that is x = 28·140/2 = 1960 and y = 41·140/2 = 2870.
                parkingZone.bounds.center.x = stopZone.bounds.center.x = (prevCellX + curCellX) * cellSize / 2;
                parkingZone.bounds.center.y = stopZone.bounds.center.y = (prevCellY + curCellY) * cellSize / 2;
				if (prevCellX == curCellX) {
					int sign = 1;
                    if (prevCellY > curCellY) {
                        sign = -1;
                    } else {
                        sign = 1;
                    }

					int side = 1;
					if (!DrDrivingActivity.saveData.rightDriver) {
						side = -1;
					}
                    // In the example above, sign is 1. With rightDriver false, side is −1, so
                    // stopZone moves to x 1952 and parkingZone to 1955.
                    stopZone.bounds.center.x += sign * 8 * side;
                    parkingZone.bounds.center.x += sign * 5 * side;
                    stopZone.bounds.halfHeight = 2;
                    stopZone.bounds.halfWidth = 10;
                    parkingZone.bounds.halfHeight = 2;
                    parkingZone.bounds.halfWidth = 10;
				} else {
					int sign = 1;
                    if (prevCellX > curCellX) {
                        // On an x-axis road, sign is 1 when the previous cell has the larger x.
                        sign = 1;
                    } else {
                        sign = -1;
                    }

					int side = 1;
					if (!DrDrivingActivity.saveData.rightDriver) {
						side = -1;
					}
                    stopZone.bounds.center.y += sign * 8 * side;
                    parkingZone.bounds.center.y += sign * 5 * side;
                    stopZone.bounds.halfHeight = 10;
                    stopZone.bounds.halfWidth = 2;
                    parkingZone.bounds.halfHeight = 10;
                    parkingZone.bounds.halfWidth = 2;
				}
			} else {
                goalZone.active = true;
				// Mode 2 needs 40 units of drift and mode 8 twelve lane changes. Otherwise the
				// goal stays closed when it is placed.
				if (gameMode == 2 && driftDistance < 40) {
                    goalZone.active = false;
				}
				if (gameMode == 8 && laneChangeCount < 12) {
                    goalZone.active = false;
				}
                
                goalZone.bounds.center.x = (prevCellX + curCellX) * cellSize / 2;
                goalZone.bounds.center.y = (prevCellY + curCellY) * cellSize / 2;
                
				// The zone is 20 long across the road and 4 deep along it.
				if (prevCellX == curCellX) {
                    goalZone.bounds.halfHeight = 2;
                    goalZone.bounds.halfWidth = 10;
				} else {
                    goalZone.bounds.halfHeight = 10;
                    goalZone.bounds.halfWidth = 2;
				}
			}
		}
	}
                
	public int currentLane() {
		float axisDist = 0;
		int laneIdx = 0;
		
        if (travelDir.dx == 0) {
            axisDist = curDx;
        } else {
            axisDist = curDy;
        }
        
        // Lanes are 3.2 units wide
        laneIdx = (int) (axisDist / 3.2f);
		
        if (laneIdx < 0) {
            laneIdx = 0;
        }
		if (laneIdx > 2) {
            laneIdx = 2;
        }
        
		return laneIdx;
	}
    
    public void reset() {
        goalZone.active = false;
        // Clears every zone, pooled obstacle and barrier flag before respawning the car at the
        // start point.
        crashSpot.active = false;
        stopZone.active = false;
        parkingZone.active = false;
        lateralDrift.set(0, 0);
        travelDir.set(0);
        
        for (Obstacle obj : obstacles) {
            obj.active = false;
		}
        
        for (Zone barrier : barriers) {
            barrier.active = false;
		}
        
        // Same start point as switchCar, heading 180.
        if (!DrDrivingActivity.saveData.rightDriver) {
            playerCar.spawn(carIndex, 1960 - 4.8f, 1904, 180);
		} else {
            playerCar.spawn(carIndex, 1960 + 4.8f, 1904, 180);
		}
        
		playerCar.brakeLights = true;
	}
               
	/**
	 * Schedules at most one pending change, and only at least 20 units after the last one and away
	 * from both cell centres.
	 */
	public void scheduleLaneChange() {
        if (stopZone.active) return;
        
        if (targetLane >= 0) {
			return;
		}
        
		if (distance < lastLaneChangeDistance + 20) {
			return;
		}
        
		if (prevDx < 12 && prevDy < 12) {
			return;
		}
        
		if (curDx < 20 && curDy < 20) {
			return;
		}
		
        // Moves one or two lanes up with wrap-around, so the target always differs from the
        // current lane. From lane 2 it is (3 + r) % 3, which gives 0 or 1.
        int chosenLane = (currentLane() + 1 + random.nextInt(2)) % 3;
		targetLane = chosenLane;
	}
                
	public void snapToLane() {
		// Modes 4 and 5 never snap.
		if (gameMode == 4 || gameMode == 5) {
			return;
        }
        
		// The velocity across the road is zeroed, and the heading is set to travelDir.index()
		// times 90.
		if (travelDir.dx == 0) {
            playerCar.velocity.x = 0;
        }
		if (travelDir.dy == 0) {
            playerCar.velocity.y = 0;
        }
        
		playerCar.angle = travelDir.index() * 90;
		int diff = currentLane();
		
        // The look-ahead point is 0.4 s of travel ahead. Obstacles in the same lane within 15
        // units of it on both axes are removed.
        float testX = playerCar.posX + playerCar.velocity.x * 0.4f;
        float testY = playerCar.posY + playerCar.velocity.y * 0.4f;
        
        // Remove hazards in the same lane just ahead of the car
		for (Obstacle obj : obstacles) {
			if (!obj.active || obj.lane != diff) {
                continue;
            }
            
			if (Math.abs(testX - obj.box.center.x) > 15) {
                continue;
            }
            
			if (Math.abs(testY - obj.box.center.y) > 15) {
                continue;
            }
            
			obj.active = false;
		}
        
		// Every barrier is turned off after snapping.
		for (Zone barrier : barriers) {
			barrier.active = false;
		}
	}
        
	public void placeCrashSpot() {
        // Try positions on a circle around the car until one is free
        for (int i = 0; i < 20; ++i) {
            lateralStep.set((float)Math.sin(DEG_TO_RAD * playerCar.angle), -(float)Math.cos(DEG_TO_RAD * playerCar.angle));
            lateralStep.rotate(270 - i * 18);
            lateralStep.scale(3.0f);
            crashSpot.bounds.center.x = playerCar.posX + lateralStep.x;
            crashSpot.bounds.center.y = playerCar.posY + lateralStep.y;
            if (isCrashSpotClear()) {
                break;
            }
		}
        
		crashSpot.active = true;
	}
    
	public void spawnTraffic() {
		// Straight tiles get no traffic here. spawnWave handles them instead.
		if (curTile == 0) {
			return;
        }
        
		int laneTrack = random.nextInt(3);
		int model = random.nextInt(29);
        int nextLane;
        if (segmentCount >= segmentGoal && (gameMode == 4 || gameMode == 5)) {
			// Eight obstacles with zero speeds stand in lane 2 at offsets 45 to 95 in steps of
			// 6.25. Skipping i = 4 leaves a gap at 70.
			for (int i = 0; i < 9; ++i) {
				if (i != 4) {
                    model = (model + 1 + random.nextInt(22)) % 27;
					spawnHazard(model, curCellX, curCellY, nextDir, 45.0f + i * 6.25f, 2, 0, 0, 0);
				}
			}
		} else {
			for (int i = 0; i < 2; ++i) {
                laneTrack = nextLaneInSequence();
                model = (model + 1 + random.nextInt(28)) % 29;
                // The jitter range shrinks with length: a car with halfLength 2.5 gets ±4, and one
                // with halfLength 4.5 gets none.
                float offset = 38 + 21.0f * i + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
                // The pair fills the two lanes other than laneTrack. The single car at offset 80
                // below then uses laneTrack itself.
                spawnHazard(model, curCellX, curCellY, nextDir, offset, (laneTrack + 1) % 3, 4, 10 + i, 30 + i * 4);
                model = (model + 1 + random.nextInt(24)) % 25;
                offset = 38 + 21.0f * i + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
                spawnHazard(model, curCellX, curCellY, nextDir, offset, (laneTrack + 2) % 3, 4, 10 + i, 32 + i * 4);
			}
            
            model = (model + 1 + random.nextInt(28)) % 29;
            float offset = 80 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
            spawnHazard(model, curCellX, curCellY, nextDir, offset, laneTrack, 4, 12, 38);
		}
        
        // Oncoming traffic on the next segment
		for (int i = 0; i < 4; ++i) {
            model = (model + 1 + random.nextInt(28)) % 29;
			if (laneTrack != 1) {
                nextLane = 1;
			} else {
                nextLane = (laneTrack + 1 + random.nextInt(2)) % 3;
            }
			laneTrack = nextLane;
            float offset = 28 + 21.0f * (i - 1) + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
            spawnHazard(model, nextCellX, nextCellY, oncomingDir, offset, (laneTrack + 1) % 3, 4, i + 1, 32);
            model = (model + 1 + random.nextInt(28)) % 29;
            offset = 28 + 21.0f * (i - 1) + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
            spawnHazard(model, nextCellX, nextCellY, oncomingDir, offset, (laneTrack + 2) % 3, 4, i + 1, 32);
		}
	}
        
	/**
	 * Cursor into road.lanes that cycles every 40 entries. startLevel resets it to 0.
	 */
	int laneSequenceIndex;

	int nextLaneInSequence() {
        int val = road.lanes[laneSequenceIndex % 40];
		++laneSequenceIndex;
		return val;
	}
               
	public void spawnWave() {
        // Removes same-direction hazards near the point three quarters of the way toward the next
        // cell, where the new wave starts.
        clearHazardsAt(curCellX, curCellY, nextDir);
		int model = random.nextInt(29);
		int laneTrack = random.nextInt(3);
        int nextLane;
        
		// Most modes get three pairs at base offsets −10, 11 and 32. Modes 1 and 8 get four pairs
		// from 28 to 91 with smaller jitter.
		if (gameMode != 1 && gameMode != 8) {
			for (int i = 0; i < 3; ++i) {
                laneTrack = nextLaneInSequence();
                // Incrementing first and then adding random.nextInt(28) gives the same range as
                // the single-line form used elsewhere.
                model++;
                model = (model + random.nextInt(28)) % 29;
                float offset = 21 * i - 10 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
                spawnHazard(model, curCellX, curCellY, nextDir, offset, (laneTrack + 1) % 3, 2, 18 + i, 38);
                model = (model + 1 + random.nextInt(28)) % 29;
                offset = 21 * i - 10 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
                spawnHazard(model, curCellX, curCellY, nextDir, offset, (laneTrack + 2) % 3, 2, 18 + i, 38);
			}
		} else {
			for (int i = 0; i < 4; ++i) {
                laneTrack = nextLaneInSequence();
                model++;
                model = (model + random.nextInt(28)) % 29;
                float offset = 21 * i + 28 + (random.nextFloat() - 0.5f) * 3.0f * (4.5f - CarCatalog.cars[model].halfLength);
                spawnHazard(model, curCellX, curCellY, nextDir, offset, (laneTrack + 1) % 3, 4, 12 + i, 38);
                model = (model + 1 + random.nextInt(28)) % 29;
                offset = 21 * i + 28 + (random.nextFloat() - 0.5f) * 3.0f * (4.5f - CarCatalog.cars[model].halfLength);
                spawnHazard(model, curCellX, curCellY, nextDir, offset, (laneTrack + 2) % 3, 4, 12 + i, 38);
			}
		}
            
		// Three oncoming pairs at base offsets 7, 28 and 49, with lanes chosen as in spawnTraffic.
		for (int i = 0; i < 3; ++i) {
			if (laneTrack != 1) {
                nextLane = 1;
			} else {
                nextLane = (laneTrack + 1 + random.nextInt(2)) % 3;
            }
			laneTrack = nextLane;

            model = (model + 1 + random.nextInt(28)) % 29;
            float offset = 21 * (i - 1) + 28 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
            spawnHazard(model, nextCellX, nextCellY, oncomingDir, offset, (laneTrack + 1) % 3, 4, i + 1, 30);
            model = (model + 1 + random.nextInt(28)) % 29;
            offset = 21 * (i - 1) + 28 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[model].halfLength);
            spawnHazard(model, nextCellX, nextCellY, oncomingDir, offset, (laneTrack + 2) % 3, 4, i + 1, 30);
		}
	}
        
    /**
     * Order matters: the fields and cells are reset, the car is spawned, then updateRoadEdges
     * reads the car's new cell, and the road is generated before prepareNextSegment reads its
     * turns.
     */
    public void startLevel() {
        inTurn = false;
        restarted = false;
        moveCount = 0;
        currentSpeed = 0.0f;
        prevSpeed = 0.0f;
        peakSpeed = 0.0f;
        brakeTime = 0.0f;
        violationCount = 0;
        bonusCount = 0;
        laneChangeCount = 0;
        gear = 3;
        distance = 0.0f;
        driftDistance = 0.0f;
        lastLaneChangeDistance = 0.0f;
        goalZone.active = false;
        trafficSpawned = false;
        barriersToggled = false;
        segmentCount = 0;
        elapsed = 0.0f;
        turnEnterTime = 0.0f;
        segmentGoal = 5;
        // Mode 7 forces the truck for the player. The other goals are 6 for modes 0 and 6, 9 for
        // mode 1, 8 for mode 8, 2 for mode 5 and 5 otherwise.
        if (gameMode == 7) {
            carIndex = CarCatalog.TRUCK_ORG;
            segmentGoal = 5;
        }

        if (gameMode == 0) {
			segmentGoal = 6;
		}

		if (gameMode == 1) {
			segmentGoal = 9;
		}

		if (gameMode == 8) {
			segmentGoal = 8;
		}

		if (gameMode == 5) {
			segmentGoal = 2;
		}

		if (gameMode == 6) {
			segmentGoal = 6;
		}
        
        fuel = 500.0f;
        if (gameMode == 3) {
            fuel = 100.0f;
        }
        maxFuel = fuel;
        playerCar.acceleration.set(0, 0);
        playerCar.velocity.set(0, 0);
        playerCar.progress = 0.0f;
        opponentCar.progress = 0.0f;
        
        // Reset current segment layout locations
        prevCellX = 14;
        prevCellY = 20;
        curCellX = 14;
        curCellY = 21;
        nextCellX = 14;
        nextCellY = 22;
        travelDir.set(2);
        nextDir.set(2);
        olderTile = 2;
        prevTile = 0;
        curTile = 0;
        targetLane = -1;
        
        // Worn cars get weaker stats
        int health = DrDrivingActivity.saveData.carDamage[carIndex];
        // Damage up to 1000 keeps full stats. At 3000 the multiplier is 0.8, and damage is capped
        // at 9000, which gives 0.2. Mode 7 ignores damage.
        float maintenanceMod = 1.0f;
        
        if (gameMode != 7) {
            if (health > 9000) {
                health = 9000;
            }
            if (health > 1000) {
                maintenanceMod = (11000 - health) * 0.0001f;
            }
        }
        
        // For example, base 40 plus upgrade 10 at multiplier 0.8 gives accelForce 50·0.8·0.029 +
        // 2.9 = 4.06. At multiplier 1, grip is 50·0.12 + 15.5 = 21.5, and a fourth stat of 40
        // gives fuelUseScale 60/60 = 1.0.
        accelForce = (CarCatalog.cars[carIndex].baseStats[0] + DrDrivingActivity.saveData.carUpgrades[carIndex][0]) * maintenanceMod * 0.029f + 2.9f;
        brakeForce = (CarCatalog.cars[carIndex].baseStats[1] + DrDrivingActivity.saveData.carUpgrades[carIndex][1]) * maintenanceMod * 0.08f + 7.0f;
        grip = (CarCatalog.cars[carIndex].baseStats[2] + DrDrivingActivity.saveData.carUpgrades[carIndex][2]) * maintenanceMod * 0.12f + 15.5f;
        fuelUseScale = 60.0f / ((CarCatalog.cars[carIndex].baseStats[3] + DrDrivingActivity.saveData.carUpgrades[carIndex][3]) * maintenanceMod + 20.0f);
        tempoScale = 170.0f / (maintenanceMod * (CarCatalog.cars[carIndex].baseStats[4] + DrDrivingActivity.saveData.carUpgrades[carIndex][4]) + 40.0f);
        
        if (gameMode == 4 || gameMode == 3 || gameMode == 6) {
            timeLimit = 150;
        } else {
            timeLimit = 135;
        }

        // Scaled from the stored record for the current mode.
        difficultyFactor = 0.01f * DrDrivingActivity.saveData.records[gameMode];
        playerCar.reset();
		
        for (Obstacle obj : obstacles) {
            obj.active = false;
        }
        
        if (gameMode != 1 && gameMode != 8) {
			if (!DrDrivingActivity.saveData.rightDriver) {
				// The car spawns 30 units past the previous cell centre along +y, or 100 in modes
				// 1 and 8: x 1960 ∓ 4.8 and y 2830 or 2900.
				playerCar.spawn(carIndex, cellSize * prevCellX - 4.8f, cellSize * prevCellY + 30, 180);
			} else {
				playerCar.spawn(carIndex, cellSize * prevCellX + 4.8f, cellSize * prevCellY + 30, 180);
			}
        } else {
			if (!DrDrivingActivity.saveData.rightDriver) {
				playerCar.spawn(carIndex, cellSize * prevCellX - 4.8f, cellSize * prevCellY + 100, 180);
			} else {
				playerCar.spawn(carIndex, cellSize * prevCellX + 4.8f, cellSize * prevCellY + 100, 180);
			}
		}
        
        if (gameMode == 7) {
            opponentCar.carIndex = CarCatalog.TRUCK_ORG;
		}
        
        // The opponent starts on the player's spot, at rest, facing 180.
        opponentCar.posX = playerCar.posX;
        opponentCar.posY = playerCar.posY;
        opponentCar.angle = 180;
        opponentCar.velocity.x = 0.0f;
        opponentCar.velocity.y = 0.0f;
        opponentCar.progress = 0.0f;
        headingHistory.reset();
        skidTrail.clear();
        
        // A static field, so it is shared with every Obstacle.
        Obstacle.playerCarIndex = carIndex;
        updateRoadEdges();
        
        // Set B is placed around the previous cell, so the swap in the first prepareNextSegment
        // turns it into set A.
        barriers[barrierSetB + 0].bounds.center.set(prevCellX * cellSize, prevCellY * cellSize - 32);
        barriers[barrierSetB + 1].bounds.center.set(prevCellX * cellSize + 32, prevCellY * cellSize);
        barriers[barrierSetB + 2].bounds.center.set(prevCellX * cellSize, prevCellY * cellSize + 32);
        barriers[barrierSetB + 3].bounds.center.set(prevCellX * cellSize - 32, prevCellY * cellSize);
        // A race reuses the shared road's turns and lanes, so both players drive the same road.
        if (isMultiplayer) {
            // Copies all 20 turns and 40 lanes so that the race layout matches.
            for (int i = 0; i < 20; ++i) {
                road.turns[i] = sharedRoad.turns[i];
            }

            for (int i = 0; i < 40; ++i) {
                road.lanes[i] = sharedRoad.lanes[i];
            }
        } else {
            // The mode is set before generate runs.
            road.mode = gameMode;
            road.generate();
        }
        
        // The cursors restart, so prepareNextSegment reads turn index 0.
        laneSequenceIndex = 0;
        segmentCount = 0;
        
		olderTile = 2;
        prevTile = 0;
        curTile = 0;
		prepareNextSegment();
	}
        
	public void swapBarrierSets() {
        // After the swap, set A holds the barriers around the cell just left and set B is moved
        // around the current cell below.
        int temp = barrierSetB;
        barrierSetB = barrierSetA;
        barrierSetA = temp;
        for (Zone barrier : barriers) {
            barrier.active = true;
		}
        
        int targetSet = travelDir.index();
        // Each direction index selects one barrier position: 0 at y−32, 1 at x+32, 2 at y+32 and 3
        // at x−32. Set A opens its travelDir side. Set B opens the nextDir side and the side
        // opposite travelDir, but stays fully closed past the goal in modes 4 and 5.
        barriers[barrierSetA + targetSet].active = false;
		if (segmentCount <= segmentGoal || gameMode != 4 && gameMode != 5) {
            barriers[nextDir.index() + barrierSetB].active = false;
            barriers[barrierSetB + (targetSet + 2) % 4].active = false;
		}
        
        barriers[barrierSetB + 0].bounds.center.set(curCellX * cellSize, curCellY * cellSize - 32);
        barriers[barrierSetB + 1].bounds.center.set(curCellX * cellSize + 32, curCellY * cellSize);
        barriers[barrierSetB + 2].bounds.center.set(curCellX * cellSize, curCellY * cellSize + 32);
        barriers[barrierSetB + 3].bounds.center.set(curCellX * cellSize - 32, curCellY * cellSize);
		
        // Obstacles inside any active barrier of either set are removed.
        for (Zone barrier : barriers) {
			if (barrier.active) {
				for (Obstacle obj : obstacles) {
                    if (obj.active && Collision.overlaps(obj.box, barrier.bounds)) {
                        obj.active = false;
					}
				}
			}
		}
	}
        
	public void updateRoadEdges() {
        // For cell (14, 21), edges 0 and 1 sit at y 2870 and 3010, and edges 2 and 3 at x 1890 and
        // 2030.
        int centerX = playerCar.cellX * cellSize;
        int centerY = playerCar.cellY * cellSize;
        
        roadEdges[0].bounds.center.x = centerX;
        roadEdges[0].bounds.center.y = centerY - cellSize / 2;
        
        roadEdges[1].bounds.center.x = centerX;
        roadEdges[1].bounds.center.y = centerY + cellSize / 2;
        
        roadEdges[2].bounds.center.x = centerX - cellSize / 2;
        roadEdges[2].bounds.center.y = centerY;
        
        roadEdges[3].bounds.center.x = centerX + cellSize / 2;
        roadEdges[3].bounds.center.y = centerY;
	}
}
