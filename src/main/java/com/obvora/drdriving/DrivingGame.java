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
 * Holds one drive on a square grid of 140-unit cells: the player car, a replay ghost, up to 50
 * pooled obstacles, two sets of four barriers and four road edges around the current cell.
 */
public class DrivingGame {
    public static float DEG_TO_RAD = (float)(Math.PI/180.0); 
    public static float RAD_TO_DEG = (float)(180.0/Math.PI); 

    final int cellSize = 140;

    float currentSpeed, prevSpeed, peakSpeed;
    float prevDx, prevDy, curDx, curDy;
    public boolean restarted;
    int steerDir;
    int lapCount, lapGoal;
    int curCellX, curCellY;
    int nextCellX, nextCellY;
    int prevCellX, prevCellY;
    int olderTile, prevTile, curTile;
    int parkingLane;
    int violationCount, bonusCount, stopCount;
    boolean goalNear, collisionHandled, stoppedNear, speedClamped, parkingAllowed;
    float savedRotation;
    float fuel, maxFuel;
    float tempoScale;
    float timeLimit;
    float difficultyFactor;
    float elapsed, brakeTime, distance, driftDistance, checkpointDistance;
    float turnRate = 2.0f;
    float brakeForce = 6.0f;
    float maxSpeed = 11.0f;
    float throttleScale = 1.0f;
    boolean replayMode = false;
    boolean controlsEnabled = true;

    public int levelIndex;
    public final Random random;

    public final Car playerCar;
    public final Car ghostCar;
 
    public final Obstacle[] obstacles;
    
    public final Zone[] barriers;
    public final Zone[] roadEdges;
    
    public final Zone edgeProbe;
    public final Zone parkingZone;
    
    public final Vector2 rightDir;
    public final Vector2 forwardDir;
    public final Vector2 velocityDir;
    public final Vector2 lateralStep;
    public final Vector2 lateralDrift;
    
    public final GridDirection playerCell;
    public final GridDirection targetCell;
    public final GridDirection offsetCell;
    
    public final EngineSound engineSound;
    public final TrailBuffer skidTrail;
    
    int barrierSetA, barrierSetB;

    public final Zone goalZone, stopZone;

    public final TrafficGen levelData;
    public final TrafficGen savedLevelData;

    public int moveCount;
    boolean crossingActive, parkingActive;
    boolean wasTurned;

    int gameMode;

	public DrivingGame(int levelIndex) {
        this.levelIndex = levelIndex;
        random = new Random();
        sequenceIdx = 0;

        playerCar = new Car();
        ghostCar = new Car();

		obstacles = new Obstacle[50];
		barriers = new Zone[8];
        roadEdges = new Zone[4];
		edgeProbe = new Zone(0.9f, 0.9f);
		parkingZone = new Zone();
        
        // Initialize scratch vectors
        rightDir = new Vector2();
        forwardDir = new Vector2();
        velocityDir = new Vector2();
        lateralStep = new Vector2();
        lateralDrift = new Vector2();
        
        // Initialize coordinates and grid buffers
        playerCell = new GridDirection();
        targetCell = new GridDirection();
        offsetCell = new GridDirection();

		engineSound = new EngineSound();
		skidTrail = new TrailBuffer();
        
        // Setup dual barrier systems
		barrierSetA = 0;
		barrierSetB = 4;
        for (int i = 0; i < 8; ++i) {
            if (i % 2 == 0) {
                barriers[i] = new Zone(9.5f, 2.2f);
            } else {
                barriers[i] = new Zone(2.2f, 9.5f);
            }
        }
        
        // Create boundary blockers
        for (int i = 0; i < 4; ++i) {
            roadEdges[i] = new Zone();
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

		levelData = new TrafficGen();
		savedLevelData = new TrafficGen();

        moveCount = 0;
        crossingActive = false;
        parkingActive = false;
        wasTurned = false;
        gameMode = 4;
	}
                 
	/**
	 * Takes the first inactive slot from the pool. If all 50 are active, the hazard is silently
	 * not spawned.
	 */
	private void spawnHazard(int rawTileIndex, int cellX, int cellY, GridDirection cellType, 
                             float lanePos, int lane, int zone, int hazardType, int traffic) {
        for (int i = 0; i < 50; ++i) {
            Obstacle obj = obstacles[i];
            if (!obj.active) {
                // The player's own car model is skipped
                int adjustedTile = rawTileIndex;
                if (rawTileIndex >= levelIndex) {
                    adjustedTile = rawTileIndex + 1;
                }
                obj.spawn(i, adjustedTile, cellX, cellY, cellType, lanePos, lane, zone, hazardType, traffic);
                return;
            }
        }
	}
       
	/**
	 * A probe spot counts as free only if it touches nothing solid and also lies in the ±10 strip
	 * along the centre line of the player's cell.
	 */
	private boolean isPlacementClear() {
        // Check player car collision
        if (Collision.overlaps(playerCar.shapes[0], edgeProbe.bounds)) {
            for (int i = 1; i < 4; ++i) {
                if (Collision.overlaps(playerCar.shapes[i], edgeProbe.bounds)) {
                    return false;
                }
            }
        }
        
        // Check physical world barrier collisions
        for (Zone barrier : barriers) {
            if (barrier.active && Collision.overlaps(edgeProbe.bounds, barrier.bounds)) {
                return false;
            }
        }
        
        // Check road boundary collisions
        for (Zone edge : roadEdges) {
            if (Collision.overlaps(edgeProbe.bounds, edge.bounds)) {
                return false;
            }
        }
        
        // Check existing obstacles collisions
		for (Obstacle obj : obstacles) {
			if (obj.active && Collision.overlaps(edgeProbe.bounds, obj.box)) {
                return false;
            }
        }
        
        // Slot adjacency checks
        if (edgeProbe.bounds.center.x - edgeProbe.bounds.halfWidth > playerCar.cellX * cellSize - 10 &&
            edgeProbe.bounds.center.x + edgeProbe.bounds.halfWidth < playerCar.cellX * cellSize + 10) {
            return true;
        }
        if (edgeProbe.bounds.center.y - edgeProbe.bounds.halfHeight > playerCar.cellY * cellSize - 10 &&
            edgeProbe.bounds.center.y + edgeProbe.bounds.halfHeight < playerCar.cellY * cellSize + 10) {
            return true;
        }
	
        return false;
	}
                
	/**
	 * Same two-stage test as isPlacementClear: the coarse shape first, then any of the three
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
	 * Advances the car by one frame. sceneState 3 is live driving, 2 turns the throttle on and
	 * freezes obstacles, and 5 and 7 brake the car to a stop.
	 */
	public void update(float dt, int sceneState, boolean forceBrake, boolean manualBrake, float sensorTurn) {
        speedClamped = false;
        float clampedDt;
        // Physics steps are capped at 0.1 s so that a long frame cannot tunnel the car through
        // walls. The fuel drain below uses the raw dt.
        if (dt > 0.1f) {
            clampedDt = 0.1f;
        } else {
            clampedDt = dt;
        }
        
		if (sceneState == 3) {
			elapsed += clampedDt;
		}
        
        if (sceneState != 3 && sceneState != 2) {
			sensorTurn = 0;
		}
        
        playerCar.crashed = false;
        
        if (gameMode == 6) {
            manualBrake = false;
        }
        
        // Handle fuel and throttle resources
		if (sceneState == 3) {
			// After 180 s of driving the car is forced to brake.
			if (elapsed > 60 * 3) {
				forceBrake = false;
                manualBrake = true;
			}
            
			if (fuel < 0) {
				forceBrake = false;
            } else if (forceBrake) {
                if (prevSpeed < 5) {
                    fuel -= throttleScale * dt * 1.6f;
                } else if (prevSpeed < 10) {
                    fuel -= throttleScale * dt * 1.5f;
                } else if (prevSpeed < 15) {
                    fuel -= throttleScale * dt * 1.4f;
                } else if (prevSpeed < 20) {
                    fuel -= throttleScale * dt * 1.3f;
                } else if (prevSpeed < 25) {
                    fuel -= throttleScale * dt * 1.2f;
                } else if (prevSpeed < 30) {
                    fuel -= throttleScale * dt * 1.1f;
                } else {
                    fuel -= throttleScale * dt;
                }
			} else {
                fuel -= 0.2f * dt * throttleScale;
            }
		} else if (sceneState == 2) {
            forceBrake = true;
		} else if (sceneState == 5 || sceneState == 7) {
            manualBrake = true;
            forceBrake = false;
        }
        
        // Pre-calculate coordinate rotation directions
		playerCar.scratchA.set(0, 0);
        // Heading 0° points to -y and 90° to +x, in screen-style coordinates.
        forwardDir.set((float)Math.sin(DEG_TO_RAD * playerCar.angle), 
                     (float)-Math.cos(DEG_TO_RAD * playerCar.angle));
        // velocityDir is zero-length when the car is stationary. Its use below assumes normalize
        // tolerates that.
        velocityDir.set(playerCar.scratchB);
        velocityDir.normalize();
        rightDir.set(forwardDir);
        rightDir.normalize();
		prevSpeed = currentSpeed;
        
		// At crawl speed with fuel left, a fixed push of 1 starts the car moving. steerDir 3
		// pushes forward and 1 pushes in reverse.
		if (prevSpeed < 2 && fuel > 0 && sceneState == 3) {
            if (steerDir == 3) {
                playerCar.scratchA.addScaled(rightDir, 1.0f);
            } else if (steerDir == 1) {
                playerCar.scratchA.addScaled(rightDir, -1.0f);
            }
            
			if (!forceBrake && !manualBrake) {
				fuel -= 0.8f * dt * throttleScale;
			}
		}
        
		// An empty tank adds drag of 2 against the motion.
		if (fuel < 0) {
			playerCar.scratchA.addScaled(velocityDir, -2.0f);
		}
        
		if (manualBrake) {
            if (sceneState == 3 && prevSpeed > 3) {
				brakeTime += clampedDt;
			}
            
			// In the stopping scenes the braking force is proportional to speed (half of
			// prevSpeed), so the car eases to rest instead of stopping sharply.
			if (sceneState == 5 || sceneState == 7) {
                playerCar.scratchA.addScaled(velocityDir, -prevSpeed * 0.5f);
			} else {
                playerCar.scratchA.addScaled(velocityDir, -brakeForce);
			}
            
            playerCar.crashed = true;
		} else if (forceBrake) {
			if (steerDir == 3) {
                playerCar.scratchA.addScaled(rightDir, turnRate);
			} else if (steerDir == 1) {
                playerCar.scratchA.addScaled(rightDir, -turnRate);
			}
		}
        
		// Rolling resistance grows with speed and adds a 0.2/speed term once moving. The replay
		// branch applies stronger drag when the player leads the ghost by more than 20 progress
		// units.
		if (prevSpeed > 0.1f) {
            if (sceneState == 3 && replayMode &&
                ghostCar.brakeForce > 10 && playerCar.brakeForce > 10 &&
                playerCar.brakeForce > ghostCar.brakeForce + 20) {
                playerCar.scratchA.addScaled(playerCar.scratchB, -0.2f / prevSpeed - 0.08f - 0.0025f * prevSpeed);
			} else {
                playerCar.scratchA.addScaled(playerCar.scratchB, -0.2f / prevSpeed - 0.07f - 0.0015f * prevSpeed);
			}
		} else {
            playerCar.scratchA.addScaled(playerCar.scratchB, -0.07f - 0.0015f * prevSpeed);
		}
        
        // Steer the velocity toward the heading, limited by maxSpeed per step
		if (steerDir == 1) {
            lateralDrift.set((float) -Math.sin(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.scratchB.x, 
                           (float) Math.cos(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.scratchB.y);
		} else {
            lateralDrift.set((float) Math.sin(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.scratchB.x, 
                           (float) -Math.cos(DEG_TO_RAD * playerCar.angle) * prevSpeed - playerCar.scratchB.y);
		}
        
		lateralStep.set(lateralDrift);
        float driftMag = lateralDrift.length();
		// The correction is capped at maxSpeed·dt per step, for example 15.5 × 0.1 = 1.55. Any
		// excess is what counts as a skid.
		if (driftMag > maxSpeed * clampedDt) {
			speedClamped = true;
			lateralStep.scale(maxSpeed * clampedDt / driftMag);
		}
        
        // Calculate target linear movement
		playerCar.scratchB.addScaled(playerCar.scratchA, clampedDt);
        playerCar.scratchB.add(lateralStep);
        
		// Below 0.5 a braking car is snapped to rest, so it does not creep or oscillate.
		if (manualBrake && prevSpeed < 0.5f) {
            playerCar.scratchB.set(0, 0);
		}
                
        // Update replay ghost tracks
		if (sceneState == 3 && replayMode) {
			float ghostSpeed = ghostCar.scratchB.length();
			ghostCar.posX += ghostCar.scratchB.x * clampedDt;
			ghostCar.posY += ghostCar.scratchB.y * clampedDt;
			// The ghost's brakeForce is reused as distance travelled, so it can be compared with
			// the player's progress.
			ghostCar.brakeForce += ghostSpeed * clampedDt;
			ghostCar.slip += ghostSpeed * clampedDt * ghostCar.steerRate;
		}
        
		currentSpeed = playerCar.scratchB.length();
        
        // Apply steering angle rotation offsets
		if (sceneState != 3 && sceneState != 5 && sceneState != 7) {
			playerCar.angularSpeed = 0.0f;
		} else {
			// Turning scales with speed, and the car cannot turn below 0.3. Reversing (steerDir 1)
			// flips the turn direction.
			playerCar.angularSpeed = playerCar.wheelbase * sensorTurn;
			if (prevSpeed > 0.3f) {
				if (steerDir == 3) {
					playerCar.angle += playerCar.angularSpeed * prevSpeed * clampedDt;
				} else if (steerDir == 1) {
					playerCar.angle -= playerCar.angularSpeed * prevSpeed * clampedDt;
                }
            }
            
			// Keeps the angle in 0..360. Exactly 360 is left as is.
			while (playerCar.angle > 360) {
                playerCar.angle -= 360;
            }
			while (playerCar.angle < 0) {
                playerCar.angle += 360;
            }
            
			playerCar.centerX += playerCar.scratchB.x * clampedDt;
			playerCar.centerY += playerCar.scratchB.y * clampedDt;
			playerCar.slip += currentSpeed * clampedDt * playerCar.steerRate;
            
			// The player's brakeForce holds track progress: 140 per completed cell plus 130 minus
			// the distance still to go to the current cell centre along the travel axis.
			if (playerCell.dx == 0) {
                playerCar.brakeForce = lapCount * cellSize + 130 - Math.abs(curCellY * cellSize - playerCar.centerY);
			} else {
                playerCar.brakeForce = lapCount * cellSize + 130 - Math.abs(curCellX * cellSize - playerCar.centerX);
			}
            
			distance += currentSpeed * clampedDt;
            if (speedClamped) {
                // driftDistance accumulates only the part of the correction that went over the
                // cap.
                driftDistance += (driftMag - maxSpeed * clampedDt) * clampedDt;
				skidTrail.push(playerCar.centerX, playerCar.centerY, 180 - playerCar.angle);
			}
            
			playerCar.updateShapes();
            // posX/posY is the pivot point, pivotOffset ahead of the body centre along the
            // heading. It is rounded to the nearest cell (÷140).
            playerCar.posX = playerCar.centerX + (float)Math.sin(DEG_TO_RAD * playerCar.angle) * playerCar.pivotOffset;
            playerCar.posY = playerCar.centerY - (float)Math.cos(DEG_TO_RAD * playerCar.angle) * playerCar.pivotOffset;
            playerCar.cellX = Math.round(playerCar.posX / cellSize);
            playerCar.cellY = Math.round(playerCar.posY / cellSize);
		}
        
		if (sceneState != 2) {
			for (Obstacle obj : obstacles) {
                obj.update(clampedDt, playerCar, barriers, obstacles);
			}
		}
        
        // Track coordinate segment metrics
		prevDx = Math.abs(prevCellX * cellSize - playerCar.posX);
		prevDy = Math.abs(prevCellY * cellSize - playerCar.posY);
		curDx = Math.abs(curCellX * cellSize - playerCar.posX);
		curDy = Math.abs(curCellY * cellSize - playerCar.posY);
        
		// In mode 2 the goal opens only after 40 units of drift.
		if (lapCount > lapGoal && gameMode == 2) {
			if (driftDistance > 40) {
				goalZone.active = true;
            }
		}
        
		if (currentSpeed > peakSpeed) {
			peakSpeed = currentSpeed;
        }
        
        // Re-evaluate targeted game timer variables
		if (gameMode == 4) {
			timeLimit = 150 - (elapsed * 0.4f + driftDistance + brakeTime * 0.5f) * tempoScale;
		} else if (gameMode == 3) {
			timeLimit = fuel * 150 / maxFuel;
		} else if (gameMode == 6) {
            timeLimit = 150 - elapsed;
		} else if (gameMode == 7) {
            timeLimit = 150 - elapsed;
		} else if (gameMode == 5) {
            timeLimit = 135 - elapsed * 2.0f;
        } else {
            timeLimit = 135 - elapsed;
        }

		if (!SaveData.initialized) {
            engineSound.update(clampedDt, playerCar.angle);
        }
	}
    
    // Switches active vehicle among owned assets
	public void shiftLevel(int direction) {
        int checkIdx = levelIndex;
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
        
		if (checkIdx != levelIndex) {
            levelIndex = checkIdx;
			if (replayMode) {
                playerCar.loadModel(levelIndex);
			} else {
                float stationX;
                if (!DrDrivingActivity.saveData.rightDriver) {
                    // The start position sits 4.8 units left or right of x 1960 (cell 14),
                    // depending on the driving side.
                    stationX = 1960 - 4.8f;
                } else {
                    stationX = 1960 + 4.8f;
                }
                playerCar.spawn(levelIndex, stationX, 1904, 180);
				playerCar.crashed = true;
			}
		}
	}
    
    // Removes hazards of the given direction lying close to the given cell
	public void clearHazardsAt(int cellX, int cellY, GridDirection cellType) {
        // The target point is three quarters of a cell from the cell centre toward cellType.
        // Integer maths: cell 14 with dx 1 gives (56+3)·140/4 = 2065.
        float targetWorldX = (cellX * 4 + cellType.dx * 3) * cellSize / 4;
        float targetWorldY = (cellY * 4 + cellType.dy * 3) * cellSize / 4;
		for (Obstacle obj : obstacles) {
            if (obj.active && obj.heading.x == cellType.dx && obj.heading.y == cellType.dy) {
                // Uses Manhattan distance under half a cell.
                if (Math.abs(targetWorldX - obj.box.center.x) + Math.abs(targetWorldY - obj.box.center.y) < 70) {
                    obj.active = false;
                }
			}
        }
	}
    
    /**
     * Returns whether the car is colliding, and if so places a probe beside it.
     */
    public boolean checkPlaceProbe() {
		boolean colliding = isColliding();
        if (colliding) {
            placeProbe();
        }
		return colliding;
	}
        
	/**
	 * Modes wrap within 0..8.
	 */
	public void changeMode(int delta) {
        int nextMode = gameMode + delta;
        if (nextMode > 8) {
            nextMode = 0;
        }
        if (nextMode < 0) {
            nextMode = 8;
        }
        gameMode = nextMode;
    }
    
	public boolean isColliding() {
		return playerCar.collidesWithGrid() || touchesBarrier() || hitsHazard();
	}
        
	/**
	 * Called each frame. It moves the current cell forward once the car comes within 10 of its
	 * centre on both axes, and returns true on that frame.
	 */
	public boolean advanceCheckpoint() {
		boolean steppedForward = false;
        
		if (stoppedNear && curDx < cellSize - 18 && curDy < cellSize - 18) {
			stoppedNear = false;
		}
        
		// Traffic for the cell is spawned once, as the car nears it. A tile of type 2 uses a
		// tighter 13-unit radius and first clears hazards not heading in the player's direction.
		if (!goalNear) {
			if (curTile == 2) {
				if (curDx < 13 && curDy < 13) {
					goalNear = true;
					for (Obstacle obj : obstacles) {
						if (obj.active && (obj.heading.x != playerCell.dx || obj.heading.y != playerCell.dy)) {
                            obj.active = false;
                        }
					}
					spawnTraffic();
				}
			} else if (curDx < 30 && curDy < 30) {
                goalNear = true;
                spawnTraffic();
			}
		}
        
		// Handle physical barrier crosses
		if (!collisionHandled && (prevDx > cellSize / 2 - 20 || prevDy > cellSize / 2 - 20)) {
			clearEdgeHazards();
            collisionHandled = true;
			toggleBarriers();
		}
        
		if (curDx < 20 && curDy < 20) {
			if (curTile != 0) {
				if (!stoppedNear) {
					// savedRotation records the time the car first entered a non-straight tile.
					savedRotation = elapsed;
				}
				stoppedNear = true;
			} else {
                stoppedNear = false;
            }
		}
        
        // The order matters: the current values are shifted into the previous ones before the next
        // ones are copied in.
        if (curDx < 10 && curDy < 10) {
			++lapCount;
            goalNear = false;
            collisionHandled = false;
            prevCellX = curCellX;
            prevCellY = curCellY;
            curCellX = nextCellX;
            curCellY = nextCellY;
            playerCell.dx = targetCell.dx;
            playerCell.dy = targetCell.dy;
            olderTile = prevTile;
            prevTile = curTile;
			updateRoadEdges();
			steppedForward = true;
		}
        
		return steppedForward;
	}
        
	/**
	 * Counts a lane crossing when the car sits centred in the scheduled lane, away from both cell
	 * centres, and is aligned with the grid. parkingLane then resets to -1.
	 */
	public boolean tryStartCrossing() {
        if (stopZone.active) return false;
        
		if (parkingLane < 0) {
			return false;
		}
        
        if (parkingLane > 2) {
			return false;
		}
        
		if (prevDx < 11 && prevDy < 11) {
			return false;
		}
        
		if (curDx < 11 && curDy < 11) {
			return false;
		}
        
        float diff = 0;
		if (playerCell.dx == 0) {
            diff = curDx;
        } else {
            diff = curDy;
        }
        
		// The lane centre is lane·3.2 + 1.6 (1.6, 4.8, 8.0). The tolerance shrinks as wheelSpacing
		// grows.
		if (Math.abs(parkingLane * 3.2f + 1.6f - diff) > 1.5f - playerCar.wheelSpacing) {
			return false;
		}
        
        float angle = playerCar.angle;
		// Folds the heading into (0, 90]. Only headings within 5° of an axis pass.
		while (angle > 90) {
            angle -= 90;
        }
		if (angle > 5 && angle < 85) {
			return false;
		}
        
		parkingLane = -1;
        checkpointDistance = distance;
        ++violationCount;
        ++stopCount;
            
		return true;
	}
        
	/**
	 * Modes 4 and 5 need the car within 0.8 of the stop zone centre, not pointing across the road,
	 * within 8° of an axis, and with steerDir 0. Other modes only need to touch the goal zone.
	 */
	public boolean checkParked() {
        boolean parkingValid = false;
		if (gameMode == 4 || gameMode == 5) {
			if (stopZone.active) {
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
					if (playerCell.dx == 0) {
						if (angle > 80 && angle < 100) {
                            return false;
						}
						if (angle > 260 && angle < 280) {
                            return false;
						}
					}
					
					if (playerCell.dy == 0) {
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
						if (steerDir != 0) {
							parkingValid = false;
						} else {
                            parkingZone.active = true;
                            parkingValid = true;
						}
					}
				}
			}
		} else {
            if (goalZone.active && Collision.overlaps(playerCar.shapes[0], goalZone.bounds)) {
                parkingValid = true;
			}
        }
        
		return parkingValid;
    }
    
    /**
     * (gameMode + 1..8) % 9 never equals gameMode, so the loop runs exactly once.
     */
    public void randomMode() {
        int targetMode = gameMode;
        do {
            targetMode = (gameMode + 1 + random.nextInt(8)) % 9;
        } while (targetMode == gameMode);
        
        gameMode = targetMode;
    }    
        
	public void clearEdgeHazards() {
		for (Obstacle obj : obstacles) {
			if (obj.active) {
                if (playerCell.dx == 0 && obj.heading.y == 0) {
                    obj.active = false;
                }
                if (playerCell.dy == 0 && obj.heading.x == 0) {
                    obj.active = false;
                }
            }
        }
    }
        
	public void clearDistantHazards() {
		for (Obstacle obj : obstacles) {
			if (obj.active) {
                if (Math.abs(obj.box.center.x - playerCar.posX) + Math.abs(obj.box.center.y - playerCar.posY) > cellSize) {
                    obj.active = false;
                }
			}
        }
    }
        
	/**
	 * Flips set A only, then removes obstacles caught inside the barriers that just became active.
	 */
	public void toggleBarriers() {
        for (int i = 0; i < 4; ++i) {
            barriers[barrierSetA + i].active = !barriers[barrierSetA + i].active;
		}
        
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
	 * The turn pattern repeats every 20 cells. offsetCell is the reverse of the travel direction
	 * and is used for oncoming traffic.
	 */
	public void prepareNextSegment() {
        byte plan = (byte) (curTile = levelData.pattern[lapCount % 20]);
        targetCell.set(targetCell.turn(plan));
        offsetCell.dx = -targetCell.dx;
        offsetCell.dy = -targetCell.dy;
            
		nextCellX = curCellX + targetCell.dx;
		nextCellY = curCellY + targetCell.dy;
		
        goalNear = false;
		collisionHandled = false;
        swapBarrierSets();
        
		clearDistantHazards();
        
		// Only tile type 0 spawns a wave on entry. Other types spawn theirs later through
		// spawnTraffic.
		if (curTile == 0) {
			spawnWave();
		}
                    
		if (lapCount > lapGoal) {
			if (gameMode == 4 || gameMode == 5) {
                stopZone.active = true;
                // The stop zone sits at the midpoint between the previous and current cells, 8
                // units toward the driver's side. The parking zone sits 5 units to that side. Both
                // are thin 2×10 strips across the road.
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
                    stopZone.bounds.center.x += sign * 8 * side;
                    parkingZone.bounds.center.x += sign * 5 * side;
                    stopZone.bounds.halfHeight = 2;
                    stopZone.bounds.halfWidth = 10;
                    parkingZone.bounds.halfHeight = 2;
                    parkingZone.bounds.halfWidth = 10;
				} else {
					int sign = 1;
                    if (prevCellX > curCellX) {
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
				// Modes 2 and 8 keep the goal shut until 40 units of drift or 12 stops have been
				// reached.
				if (gameMode == 2 && driftDistance < 40) {
                    goalZone.active = false;
				}
				if (gameMode == 8 && stopCount < 12) {
                    goalZone.active = false;
				}
                
                goalZone.bounds.center.x = (prevCellX + curCellX) * cellSize / 2;
                goalZone.bounds.center.y = (prevCellY + curCellY) * cellSize / 2;
                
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
		
        if (playerCell.dx == 0) {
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
        edgeProbe.active = false;
        stopZone.active = false;
        parkingZone.active = false;
        lateralDrift.set(0, 0);
        playerCell.set(0);
        
        for (Obstacle obj : obstacles) {
            obj.active = false;
		}
        
        for (Zone barrier : barriers) {
            barrier.active = false;
		}
        
        // Same start point as shiftLevel, heading 180.
        if (!DrDrivingActivity.saveData.rightDriver) {
            playerCar.spawn(levelIndex, 1960 - 4.8f, 1904, 180);
		} else {
            playerCar.spawn(levelIndex, 1960 + 4.8f, 1904, 180);
		}
        
		playerCar.crashed = true;
	}
               
	/**
	 * Picks a lane for a crossing only when none is pending, at least 20 units after the last one,
	 * and away from both cell centres.
	 */
	public void scheduleCrossing() {
        if (stopZone.active) return;
        
        if (parkingLane >= 0) {
			return;
		}
        
		if (distance < checkpointDistance + 20) {
			return;
		}
        
		if (prevDx < 12 && prevDy < 12) {
			return;
		}
        
		if (curDx < 20 && curDy < 20) {
			return;
		}
		
        // Adding 1 or 2 modulo 3 always picks a lane other than the current one.
        int chosenLane = (currentLane() + 1 + random.nextInt(2)) % 3;
		parkingLane = chosenLane;
	}
                
	/**
	 * Lines the car up exactly with the grid and removes hazards within 15 units of its predicted
	 * position 0.4 s ahead in its own lane. Not used in the parking modes.
	 */
	public void snapToLane() {
		if (gameMode == 4 || gameMode == 5) {
			return;
        }
        
		if (playerCell.dx == 0) {
            playerCar.scratchB.x = 0;
        }
		if (playerCell.dy == 0) {
            playerCar.scratchB.y = 0;
        }
        
		playerCar.angle = playerCell.index() * 90;
		int diff = currentLane();
		
        float testX = playerCar.posX + playerCar.scratchB.x * 0.4f;
        float testY = playerCar.posY + playerCar.scratchB.y * 0.4f;
        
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
        
		for (Zone barrier : barriers) {
			barrier.active = false;
		}
	}
        
	public void placeProbe() {
        // Try positions on a circle around the car until one is free
        for (int i = 0; i < 20; ++i) {
            lateralStep.set((float)Math.sin(DEG_TO_RAD * playerCar.angle), -(float)Math.cos(DEG_TO_RAD * playerCar.angle));
            lateralStep.rotate(270 - i * 18);
            lateralStep.scale(3.0f);
            edgeProbe.bounds.center.x = playerCar.posX + lateralStep.x;
            edgeProbe.bounds.center.y = playerCar.posY + lateralStep.y;
            if (isPlacementClear()) {
                break;
            }
		}
        
		edgeProbe.active = true;
	}
    
	public void spawnTraffic() {
		if (curTile == 0) {
			return;
        }
        
		// Catalog picks use step 1 + rand mod N, so consecutive picks are never the same model.
		int laneTrack = random.nextInt(3);
		int zoneVal = random.nextInt(29);
        int nextLane;
        if (lapCount >= lapGoal && (gameMode == 4 || gameMode == 5)) {
			// In the parking phase, 8 parked cars line lane 2 every 6.25 units from 45. Slot 4 is
			// left empty as the space to park in.
			for (int i = 0; i < 9; ++i) {
				if (i != 4) {
                    zoneVal = (zoneVal + 1 + random.nextInt(22)) % 27;
					spawnHazard(zoneVal, curCellX, curCellY, targetCell, 45.0f + i * 6.25f, 2, 0, 0, 0);
				}
			}
		} else {
			for (int i = 0; i < 2; ++i) {
                laneTrack = nextSequenceValue();
                zoneVal = (zoneVal + 1 + random.nextInt(28)) % 29;
                // The spacing jitter grows as catalog difficulty falls below 4.5.
                float offset = 38 + 21.0f * i + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zoneVal].axleOffset);
                spawnHazard(zoneVal, curCellX, curCellY, targetCell, offset, (laneTrack + 1) % 3, 4, 10 + i, 30 + i * 4);
                zoneVal = (zoneVal + 1 + random.nextInt(24)) % 25;
                offset = 38 + 21.0f * i + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zoneVal].axleOffset);
                spawnHazard(zoneVal, curCellX, curCellY, targetCell, offset, (laneTrack + 2) % 3, 4, 10 + i, 32 + i * 4);
			}
            
            zoneVal = (zoneVal + 1 + random.nextInt(28)) % 29;
            float offset = 80 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zoneVal].axleOffset);
            spawnHazard(zoneVal, curCellX, curCellY, targetCell, offset, laneTrack, 4, 12, 38);
		}
        
        // Oncoming traffic on the next segment
		for (int i = 0; i < 4; ++i) {
            zoneVal = (zoneVal + 1 + random.nextInt(28)) % 29;
			if (laneTrack != 1) {
                nextLane = 1;
			} else {
                nextLane = (laneTrack + 1 + random.nextInt(2)) % 3;
            }
			laneTrack = nextLane;
            float offset = 28 + 21.0f * (i - 1) + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zoneVal].axleOffset);
            spawnHazard(zoneVal, nextCellX, nextCellY, offsetCell, offset, (laneTrack + 1) % 3, 4, i + 1, 32);
            zoneVal = (zoneVal + 1 + random.nextInt(28)) % 29;
            offset = 28 + 21.0f * (i - 1) + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zoneVal].axleOffset);
            spawnHazard(zoneVal, nextCellX, nextCellY, offsetCell, offset, (laneTrack + 2) % 3, 4, i + 1, 32);
		}
	}
        
	int sequenceIdx;

	/**
	 * The sequence buffer has 40 entries and the index wraps around it.
	 */
	int nextSequenceValue() {
        int val = levelData.lane[sequenceIdx % 40];
		++sequenceIdx;
		return val;
	}
               
	/**
	 * Clears the spot first, then places forward traffic in the current cell and three pairs of
	 * oncoming cars in the next cell.
	 */
	public void spawnWave() {
        clearHazardsAt(curCellX, curCellY, targetCell);
		int zone = random.nextInt(29);
		int laneTemp = random.nextInt(3);
        int nextLane;
        
		if (gameMode != 1 && gameMode != 8) {
			for (int i = 0; i < 3; ++i) {
                laneTemp = nextSequenceValue();
                // The increment is separate from the random step, so the next pick still differs
                // by 1..28.
                zone++;
                zone = (zone + random.nextInt(28)) % 29;
                float offset = 21 * i - 10 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zone].axleOffset);
                spawnHazard(zone, curCellX, curCellY, targetCell, offset, (laneTemp + 1) % 3, 2, 18 + i, 38);
                zone = (zone + 1 + random.nextInt(28)) % 29;
                offset = 21 * i - 10 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zone].axleOffset);
                spawnHazard(zone, curCellX, curCellY, targetCell, offset, (laneTemp + 2) % 3, 2, 18 + i, 38);
			}
		} else {
			for (int i = 0; i < 4; ++i) {
                laneTemp = nextSequenceValue();
                zone++;
                zone = (zone + random.nextInt(28)) % 29;
                float offset = 21 * i + 28 + (random.nextFloat() - 0.5f) * 3.0f * (4.5f - CarCatalog.cars[zone].axleOffset);
                spawnHazard(zone, curCellX, curCellY, targetCell, offset, (laneTemp + 1) % 3, 4, 12 + i, 38);
                zone = (zone + 1 + random.nextInt(28)) % 29;
                offset = 21 * i + 28 + (random.nextFloat() - 0.5f) * 3.0f * (4.5f - CarCatalog.cars[zone].axleOffset);
                spawnHazard(zone, curCellX, curCellY, targetCell, offset, (laneTemp + 2) % 3, 4, 12 + i, 38);
			}
		}
            
		for (int i = 0; i < 3; ++i) {
			if (laneTemp != 1) {
                nextLane = 1;
			} else {
                nextLane = (laneTemp + 1 + random.nextInt(2)) % 3;
            }
			laneTemp = nextLane;

            zone = (zone + 1 + random.nextInt(28)) % 29;
            float offset = 21 * (i - 1) + 28 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zone].axleOffset);
            spawnHazard(zone, nextCellX, nextCellY, offsetCell, offset, (laneTemp + 1) % 3, 4, i + 1, 30);
            zone = (zone + 1 + random.nextInt(28)) % 29;
            offset = 21 * (i - 1) + 28 + (random.nextFloat() - 0.5f) * 4.0f * (4.5f - CarCatalog.cars[zone].axleOffset);
            spawnHazard(zone, nextCellX, nextCellY, offsetCell, offset, (laneTemp + 2) % 3, 4, i + 1, 30);
		}
	}
        
    /**
     * Order matters: the fields and cells are reset, the car is spawned, then updateRoadEdges
     * reads the car's new cell, and the level is generated before prepareNextSegment reads the
     * pattern.
     */
    public void startLevel() {
        stoppedNear = false;
        restarted = false;
        moveCount = 0;
        currentSpeed = 0.0f;
        prevSpeed = 0.0f;
        peakSpeed = 0.0f;
        brakeTime = 0.0f;
        violationCount = 0;
        bonusCount = 0;
        stopCount = 0;
        steerDir = 3;
        distance = 0.0f;
        driftDistance = 0.0f;
        checkpointDistance = 0.0f;
        goalZone.active = false;
        goalNear = false;
        collisionHandled = false;
        lapCount = 0;
        elapsed = 0.0f;
        savedRotation = 0.0f;
        lapGoal = 5;
        if (gameMode == 7) {
            levelIndex = 29;
            lapGoal = 5;
        }

        if (gameMode == 0) {
			lapGoal = 6;
		}

		if (gameMode == 1) {
			lapGoal = 9;
		}

		if (gameMode == 8) {
			lapGoal = 8;
		}

		if (gameMode == 5) {
			lapGoal = 2;
		}

		if (gameMode == 6) {
			lapGoal = 6;
		}
        
        fuel = 500.0f;
        if (gameMode == 3) {
            fuel = 100.0f;
        }
        maxFuel = fuel;
        playerCar.scratchA.set(0, 0);
        playerCar.scratchB.set(0, 0);
        playerCar.brakeForce = 0.0f;
        ghostCar.brakeForce = 0.0f;
        
        // Reset current segment layout locations
        prevCellX = 14;
        prevCellY = 20;
        curCellX = 14;
        curCellY = 21;
        nextCellX = 14;
        nextCellY = 22;
        playerCell.set(2);
        targetCell.set(2);
        olderTile = 2;
        prevTile = 0;
        curTile = 0;
        parkingLane = -1;
        
        // Worn cars get weaker stats
        int health = DrDrivingActivity.saveData.carDamage[levelIndex];
        float maintenanceMod = 1.0f;
        
        // Damage above 1000 lowers stats and is capped at 9000. For example, 3000 gives 0.8 and
        // 9000 or more gives 0.2.
        if (gameMode != 7) {
            if (health > 9000) {
                health = 9000;
            }
            if (health > 1000) {
                maintenanceMod = (11000 - health) * 0.0001f;
            }
        }
        
        turnRate = (CarCatalog.cars[levelIndex].baseStats[0] + DrDrivingActivity.saveData.carUpgrades[levelIndex][0]) * maintenanceMod * 0.029f + 2.9f;
        brakeForce = (CarCatalog.cars[levelIndex].baseStats[1] + DrDrivingActivity.saveData.carUpgrades[levelIndex][1]) * maintenanceMod * 0.08f + 7.0f;
        maxSpeed = (CarCatalog.cars[levelIndex].baseStats[2] + DrDrivingActivity.saveData.carUpgrades[levelIndex][2]) * maintenanceMod * 0.12f + 15.5f;
        // Higher stats reduce fuel use and the time penalty, because both scales are divided by
        // them.
        throttleScale = 60.0f / ((CarCatalog.cars[levelIndex].baseStats[3] + DrDrivingActivity.saveData.carUpgrades[levelIndex][3]) * maintenanceMod + 20.0f);
        tempoScale = 170.0f / (maintenanceMod * (CarCatalog.cars[levelIndex].baseStats[4] + DrDrivingActivity.saveData.carUpgrades[levelIndex][4]) + 40.0f);
        
        if (gameMode == 4 || gameMode == 3 || gameMode == 6) {
            timeLimit = 150;
        } else {
            timeLimit = 135;
        }

        difficultyFactor = 0.01f * DrDrivingActivity.saveData.records[gameMode];
        playerCar.reset();
		
        for (Obstacle obj : obstacles) {
            obj.active = false;
        }
        
        if (gameMode != 1 && gameMode != 8) {
			if (!DrDrivingActivity.saveData.rightDriver) {
				playerCar.spawn(levelIndex, cellSize * prevCellX - 4.8f, cellSize * prevCellY + 30, 180);
			} else {
				playerCar.spawn(levelIndex, cellSize * prevCellX + 4.8f, cellSize * prevCellY + 30, 180);
			}
        } else {
			if (!DrDrivingActivity.saveData.rightDriver) {
				playerCar.spawn(levelIndex, cellSize * prevCellX - 4.8f, cellSize * prevCellY + 100, 180);
			} else {
				playerCar.spawn(levelIndex, cellSize * prevCellX + 4.8f, cellSize * prevCellY + 100, 180);
			}
		}
        
        if (gameMode == 7) {
            ghostCar.carIndex = 29;
		}
        
        ghostCar.posX = playerCar.posX;
        ghostCar.posY = playerCar.posY;
        ghostCar.angle = 180;
        ghostCar.scratchB.x = 0.0f;
        ghostCar.scratchB.y = 0.0f;
        ghostCar.brakeForce = 0.0f;
        engineSound.reset();
        skidTrail.clear();
        
        Obstacle.sCount = levelIndex;
        updateRoadEdges();
        
        // Set B is placed around the start cell before prepareNextSegment swaps it into set A.
        barriers[barrierSetB + 0].bounds.center.set(prevCellX * cellSize, prevCellY * cellSize - 32);
        barriers[barrierSetB + 1].bounds.center.set(prevCellX * cellSize + 32, prevCellY * cellSize);
        barriers[barrierSetB + 2].bounds.center.set(prevCellX * cellSize, prevCellY * cellSize + 32);
        barriers[barrierSetB + 3].bounds.center.set(prevCellX * cellSize - 32, prevCellY * cellSize);
        // Replay reuses the saved pattern and sequence, so it reproduces the same road.
        if (replayMode) {
            for (int i = 0; i < 20; ++i) {
                levelData.pattern[i] = savedLevelData.pattern[i];
            }

            for (int i = 0; i < 40; ++i) {
                levelData.lane[i] = savedLevelData.lane[i];
            }
        } else {
            levelData.state = gameMode;
            levelData.generate();
        }
        
        sequenceIdx = 0;
        lapCount = 0;
        
		olderTile = 2;
        prevTile = 0;
        curTile = 0;
		prepareNextSegment();
	}
        
	public void swapBarrierSets() {
        int temp = barrierSetB;
        barrierSetB = barrierSetA;
        barrierSetA = temp;
        for (Zone barrier : barriers) {
            barrier.active = true;
		}
        
        // Barriers are opened on the side the car enters from and, except in the final parking
        // stretch, on the exit toward the target and on the far side.
        int targetSet = playerCell.index();
        barriers[barrierSetA + targetSet].active = false;
		if (lapCount <= lapGoal || gameMode != 4 && gameMode != 5) {
            barriers[targetCell.index() + barrierSetB].active = false;
            barriers[barrierSetB + (targetSet + 2) % 4].active = false;
		}
        
        barriers[barrierSetB + 0].bounds.center.set(curCellX * cellSize, curCellY * cellSize - 32);
        barriers[barrierSetB + 1].bounds.center.set(curCellX * cellSize + 32, curCellY * cellSize);
        barriers[barrierSetB + 2].bounds.center.set(curCellX * cellSize, curCellY * cellSize + 32);
        barriers[barrierSetB + 3].bounds.center.set(curCellX * cellSize - 32, curCellY * cellSize);
		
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
        
	/**
	 * Places four thin walls half a cell from the centre of the car's cell.
	 */
	public void updateRoadEdges() {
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
