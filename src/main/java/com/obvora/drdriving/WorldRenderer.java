package com.obvora.drdriving;

import com.obvora.drdriving.crypto.Car;
import com.obvora.drdriving.crypto.CarCatalog;
import com.obvora.drdriving.objects.CarSpec;
import com.obvora.drdriving.crypto.Vec3;
import com.obvora.framework.gl.Camera;
import com.obvora.framework.impl.GLGraphics;
import com.obvora.framework.math.Zone;
import com.obvora.framework.math.Vector2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the driving scene from several cameras set up for a landscape screen. Each draw method
 * sets its camera, turns on depth testing and culling, calls drawScenery and turns them off again,
 * so later 2D drawing runs without depth or culling.
 */
public class WorldRenderer {
	
	GLGraphics glGraphics;
	Vector2 vector;
	
	Camera[] cameras;
	Camera crashCamera;
	Camera resultCamera;
	Camera rearMirror;
	Camera leftMirror;
	Camera rightMirror;
	Camera menuCamera;
	Camera halfPreviewCamera;
	Camera previewCamera;
	
	WorldRenderer( GLGraphics glGraphics ) {
		this.glGraphics = glGraphics;
		
		// w is the longer and h the shorter side of the screen
		int w = glGraphics.getWidth();
		int h = glGraphics.getHeight();
		if( h > w ) {
			int tmp = w;
			w = h;
			h = tmp;
		}
		
		vector = new Vector2();
		
		cameras = new Camera[ 5 ];
		// Cameras 0 to 3 share the full viewport. Camera 4 draws to a band starting w/8 up that is
		// 5w/8 tall.
		cameras[ 0 ] = new Camera( 1, (float) w / h, 37900, 40000, 0, 0, w, h, 0, -150, 0 );
		cameras[ 1 ] = new Camera( 25, (float) w / h, 50, 400, 0, 0, w, h, 33, 1, 100 );
		cameras[ 2 ] = new Camera( 20, (float) w / h, 6, 210, 0, 0, w, h, 12, 1, 40 );
		cameras[ 3 ] = new Camera( 20, (float) w / h, 6, 210, 0, 0, w, h, 5, 1, 19.5f );
		cameras[ 4 ] = new Camera( 45, 1.6f, 0.8f, 210, 0, w / 8, w, w * 5 / 8, 0, -6, 0 );
		
		crashCamera = new Camera( 20, (float) w / h, 5, 280, 0, 0, w, h, 8, 1, 30 );
		resultCamera = new Camera( 25, (float) w / h, 1, 280, 0, 0, w, h, 4, 1, 30 );
		rearMirror = new Camera( 15, -2.5f, 4, 210, w * 11 / 32, h - w * 3 / 32, w * 5 / 16, w / 8, 0, -6, 0 );
		leftMirror = new Camera( 30, -1.5f, 0.1f, 210, w * 7 / 32, h - w * 3 / 32, w * 3 / 32, w / 16, 0, -6, 0 );
		rightMirror = new Camera( 30, -1.5f, 0.1f, 210, w * 22 / 32, h - w * 3 / 32, w * 3 / 32, w / 16, 0, -6, 0 );
		menuCamera = new Camera( 36, (float) w / h, 2, 210, 0, 0, w, h, 3, 0.5f, 10 );
		halfPreviewCamera = new Camera( 15, 1.6f, 4, 25, w / 2, h / 2 - w * 4 / 64, w / 2, w * 5 / 16, 8, 0.8f, 0 );
		previewCamera = new Camera( 13, 1.6f, 4, 25, 0, 0, w, w * 5 / 8, 8, 0.8f, 0 );
		// fixed eye positions and look-at points
		halfPreviewCamera.getPosition().set( 0, 3, 18 );
		halfPreviewCamera.getLookAt().set( 0, 0.8f, 0 );
		previewCamera.getPosition().set( 0, 5, 22 );
		previewCamera.getLookAt().set( 0, 1.5f, 0 );
	}
	
	private void drawOpponentCar( DrivingGame game ) {
		
		Car car = game.opponentCar;
		int m = game.opponentCar.carIndex;
		// Indices outside 0..29 fall back to car 0 because the asset arrays hold 30 cars.
		if( m < 0 || m > 29 ) m = 0;
		// Nothing is drawn until both the texture and the model for this car are loaded.
		if( Assets.carTextures[ m ] == null || Assets.carModels[ m ] == null ) return;
		
		GL10 gl = glGraphics.getGL();
		
		// set the material color of cars [0.2, 0.2, 0.2, 0.2]
		gl.glColor4f( 0.2f, 0.2f, 0.2f, 0.2f );

		// car on the road
		Assets.carTextures[ m ].bind();
		Assets.carModels[ m ].bind();
		gl.glPushMatrix();
		gl.glTranslatef( car.posX, 0, car.posY );
		gl.glRotatef( 180 - car.angle, 0, 1, 0 );
		Assets.carModels[ m ].draw();
		Assets.carModels[ m ].unbind();
		gl.glPopMatrix();
		
		Assets.envTextures[ 7 ].bind();
		Assets.envModels[ 7 ].bind();
		
		// front wheels
		gl.glPushMatrix();
		gl.glTranslatef( car.posX, car.wheelRadius, car.posY );
		gl.glRotatef( 180 - car.angle, 0, 1, 0 );
		gl.glTranslatef( 0, 0, car.frontAxle );
		gl.glRotatef( car.wheelSpin, 1, 0, 0 );
		gl.glScalef( car.wheelWidth, car.wheelRadius, car.wheelRadius );
		Assets.envModels[ 7 ].draw();
		gl.glPopMatrix();
		
		// rear wheels
		gl.glPushMatrix();
		gl.glTranslatef( car.posX, car.wheelRadius, car.posY );
		gl.glRotatef( 180 - car.angle, 0, 1, 0 );
		gl.glTranslatef( 0, 0, -car.rearAxle );
		gl.glRotatef( car.wheelSpin, 1, 0, 0 );
		gl.glScalef( car.wheelWidth, car.wheelRadius, car.wheelRadius );
		Assets.envModels[ 7 ].draw();
		gl.glPopMatrix();
		
		Assets.envModels[ 7 ].unbind();
		
		// revert the material color back to white
		gl.glColor4f( 1, 1, 1, 1 );
	}
	
	private void drawScenery( Camera camera, DrivingGame game, int scope ) {
		
		if( camera == null ) return;
		if( game == null ) return;
		GL10 gl = glGraphics.getGL();
		if( gl == null ) return;

		// determine which map cells around the player car are rendered
		int i, j, k;
		int x0 = game.playerCar.cellX;
		int y0 = game.playerCar.cellY;
		
		float angle;
		// When either distance pair is under 30 on both axes, the car's own heading picks the
		// axis. Otherwise the cell direction does, and it counts in quarter turns (1 gives 90).
		if(
			( game.curDx < 30 && game.curDy < 30 ) ||
			( game.prevDx < 30 && game.prevDy < 30 )
		) {
			angle = game.playerCar.angle;
		} else {
			angle = game.travelDir.index() * 90;
		}
		
		// Cells range over x0 ± scope and y0 ± scope. The branch below then widens one axis to ±1
		// whatever the scope. With scope 0 and a heading of 90 this draws cells x0-1..x0+1 on row
		// y0 only.
		int i1 = x0 - scope, i2 = x0 + scope;
		int j1 = y0 - scope, j2 = y0 + scope;
		// one axis, chosen by the angle, always covers the neighbouring cells
		if( angle < 45 || angle > 315 ) {
			j1 = y0 - 1;
			j2 = y0 + 1;
		} else if( angle < 135 ) {
			i1 = x0 - 1;
			i2 = x0 + 1;
		} else if( angle < 225 ) {
			j1 = y0 - 1;
			j2 = y0 + 1;
		} else {
			i1 = x0 - 1;
			i2 = x0 + 1;
		}
		
		// sky, drawn without blending
		gl.glDisable( gl.GL_BLEND );
		if( Assets.envTextures[ 3 ] != null ) Assets.envTextures[ 3 ].bind();
		Assets.envModels[ 3 ].bind();
		gl.glPushMatrix();
		// The sky model follows the camera in x and z, so it is always drawn around the
		// viewer.
		gl.glTranslatef( camera.getPosition().x, 0, camera.getPosition().z );
		Assets.envModels[ 3 ].draw();
		gl.glPopMatrix();
		Assets.envModels[ 3 ].unbind();
		
		if( !SaveData.lowDetail ) {
			
			// The traffic light texture switches three times a second. Texture 4 is used when
			// int(elapsed * 3) % 3 == 0, which is the first third of each second; for example 0.2
			// s gives 0 and 0.5 s gives 1.
			if( (int) ( game.elapsed * 3 ) % 3 == 0 ) {
				if( Assets.envTextures[ 4 ] != null ) Assets.envTextures[ 4 ].bind();
			} else {
				if( Assets.envTextures[ 5 ] != null ) Assets.envTextures[ 5 ].bind();
			}
			
			// traffic lights for right or left-hand drivers
			k = DrDrivingActivity.saveData.rightDriver ? 5 : 4;
			Assets.envModels[ k ].bind();
			for( int side = 0; side < 8; side++ ) {
				
				// offsets of the eight traffic lights around a cell
				float dx;
				float dz;
				switch( side ) {
				case 0:
					dx = 7.5f;
					dz = -15f;
					break;
				case 1:
					dx = -7.5f;
					dz = -15f;
					break;
				case 2:
					dx = -15f;
					dz = -7.5f;
					break;
				case 3:
					dx = -15f;
					dz = 7.5f;
					break;
				case 4:
					dx = -7.5f;
					dz = 15f;
					break;
				case 5:
					dx = 7.5f;
					dz = 15f;
					break;
				case 6:
					dx = 15f;
					dz = 7.5f;
					break;
				default:
					dx = 15f;
					dz = -7.5f;
					break;
				}
				
				for( i = i1; i <= i2; i++ ) {
					for( j = j1; j <= j2; j++ ) {
						gl.glPushMatrix();
						gl.glTranslatef(
							i * 140 + dx,
							0,
							j * 140 + dz
						);
						// Yaw per traffic light slot: side / 2 picks a quarter turn and an odd side
						// adds a half turn. For example side 3 gives 90 + 180 = 270 and side 4
						// gives 180. Right-hand drivers add another 180 so the mirrored traffic
						// lights face the road.
						int turn = side / 2 * 90 + side % 2 * 180;
						if( DrDrivingActivity.saveData.rightDriver ) turn += 180;
						gl.glRotatef( turn, 0, 1, 0 );
						Assets.envModels[ k ].draw();
						gl.glPopMatrix();
					}
				}
			}
			Assets.envModels[ k ].unbind();
		}
		
		// turn on the blending filter for remaining objects
		gl.glEnable( gl.GL_BLEND );
		
		if( Assets.envTextures[ 0 ] != null ) Assets.envTextures[ 0 ].bind();
		Assets.envModels[ 0 ].bind();
		for( i = i1; i <= i2; i++ ) {
			for( j = j1; j <= j2; j++ ) {
				gl.glPushMatrix();
				gl.glTranslatef( i * 140, 0, j * 140 );
				Assets.envModels[ 0 ].draw();
				gl.glPopMatrix();
			}
		}
		Assets.envModels[ 0 ].unbind();
		
		// envModels[18] with envTextures[13] on even and [14] on odd cell sums
		if( Assets.envTextures[ 13 ] != null ) Assets.envTextures[ 13 ].bind();
		Assets.envModels[ 18 ].bind();
		for( i = i1; i <= i2; i++ ) {
			for( j = j1; j <= j2; j++ ) {
				// Cells alternate textures by parity. Java's % keeps the sign, so a negative odd i
				// + j gives -1 and matches neither this pass nor the next one.
				if( ( i + j ) % 2 == 0 ) {
					gl.glPushMatrix();
					gl.glTranslatef( i * 140, 0, j * 140 );
					Assets.envModels[ 18 ].draw();
					gl.glPopMatrix();
				}
			}
		}
		if( Assets.envTextures[ 14 ] != null ) Assets.envTextures[ 14 ].bind();
		for( i = i1; i <= i2; i++ ) {
			for( j = j1; j <= j2; j++ ) {
				if( ( i + j ) % 2 == 1 ) {
					gl.glPushMatrix();
					gl.glTranslatef( i * 140, 0, j * 140 );
					Assets.envModels[ 18 ].draw();
					gl.glPopMatrix();
				}
			}
		}
		Assets.envModels[ 18 ].unbind();

		if( game.stopZone.active ) {
			// envModels[13] when parking is allowed, else [12]
			if( Assets.envTextures[ 12 ] != null ) Assets.envTextures[ 12 ].bind();
			int m = 12;
			if( game.parkingAllowed ) m = 13;
			Assets.envModels[ m ].bind();
			gl.glPushMatrix();
			gl.glTranslatef( game.stopZone.bounds.center.x, 0, game.stopZone.bounds.center.y );
			// Zones wider than tall are turned a quarter turn so the model follows the zone's long
			// axis.
			if( game.stopZone.bounds.halfHeight < game.stopZone.bounds.halfWidth ) gl.glRotatef( 90, 0, 1, 0 );
			Assets.envModels[ m ].draw();
			gl.glPopMatrix();
			Assets.envModels[ m ].unbind();
		}
			
		if( game.goalZone.active ) {
			if( Assets.envTextures[ 2 ] != null ) Assets.envTextures[ 2 ].bind();
			Assets.envModels[ 2 ].bind();
			gl.glPushMatrix();
			gl.glTranslatef( game.goalZone.bounds.center.x, 0, game.goalZone.bounds.center.y );
			if( game.goalZone.bounds.halfHeight < game.goalZone.bounds.halfWidth ) gl.glRotatef( 90, 0, 1, 0 );
			Assets.envModels[ 2 ].draw();
			gl.glPopMatrix();
			Assets.envModels[ 2 ].unbind();
		}
		
		// barriers (envModels[1]), one on each side
		if( Assets.envTextures[ 1 ] != null ) Assets.envTextures[ 1 ].bind();
		Assets.envModels[ 1 ].bind();
		for( Zone barrier : game.barriers ) {
			if( barrier == null ) continue;
			if( barrier.active == false ) continue;
			
			// k = 1 when the barrier is wider than tall. Each barrier gets two models, 5 units
			// either side of its center along the long axis, turned 90 degrees when it is wide.
			k = barrier.bounds.halfHeight < barrier.bounds.halfWidth ? 1 : 0;
			gl.glPushMatrix();
			if( k == 1 ) {
				gl.glTranslatef( barrier.bounds.center.x - 5, 0, barrier.bounds.center.y );
				gl.glRotatef( 90, 0, 1, 0 );
			} else {
				gl.glTranslatef( barrier.bounds.center.x, 0, barrier.bounds.center.y - 5 );
			}
			Assets.envModels[ 1 ].draw();
			gl.glPopMatrix();
			
			gl.glPushMatrix();
			if( k == 1 ) {
				gl.glTranslatef( barrier.bounds.center.x + 5, 0, barrier.bounds.center.y );
				gl.glRotatef( 90, 0, 1, 0 );
			} else {
				gl.glTranslatef( barrier.bounds.center.x, 0, barrier.bounds.center.y + 5 );
			}
			Assets.envModels[ 1 ].draw();
			gl.glPopMatrix();
		}
		Assets.envModels[ 1 ].unbind();
		
		// skid trail (envModels[6])
		if( Assets.envTextures[ 6 ] != null ) Assets.envTextures[ 6 ].bind();
		Assets.envModels[ 6 ].bind();
		for( Vec3 mark : game.skidTrail.points ) {
			// position (x, y) and angle (z) of each mark
			if( mark == null ) continue;
			gl.glPushMatrix();
			gl.glTranslatef( mark.x, 0, mark.y );
			gl.glRotatef( mark.z, 0, 1, 0 );
			Assets.envModels[ 6 ].draw();
			gl.glPopMatrix();
		}
		Assets.envModels[ 6 ].unbind();
		
		// hazard cars, grouped by car model
		for( i = 0; i < 30; i++ ) {
			if( Assets.carTextures[ i ] == null ) continue;
			if( Assets.carModels[ i ] == null ) continue;
			
			boolean hasObstacle = false;
			for( Obstacle obstacle : game.obstacles ) {
				if( obstacle == null ) continue;
				if( obstacle.active && obstacle.carType == i ) {
					hasObstacle = true;
					break;
				}
			}
			if( !hasObstacle ) continue;
			
			Assets.carTextures[ i ].bind();
			Assets.carModels[ i ].bind();
			for( Obstacle obstacle : game.obstacles ) {
				if( obstacle == null ) continue;
				if( obstacle.carType != i ) continue;
				if( obstacle.active == false ) continue;
				
				gl.glPushMatrix();
				gl.glTranslatef( obstacle.box.center.x, 0, obstacle.box.center.y );
				gl.glRotatef( 180 - obstacle.rotation, 0, 1, 0 );
				Assets.carModels[ obstacle.carType ].draw();
				gl.glPopMatrix();
			}

			Assets.carModels[ i ].unbind();
		}
		
		// draw this player car as well
		Car car = game.playerCar;
		i = car.carIndex;
		
		// The texture is chosen by bodyType but the model by carIndex, so both must be valid
		// indices into the asset arrays.
		if( Assets.carTextures[ car.bodyType ] != null ) {
			Assets.carTextures[ car.bodyType ].bind();
		}
		Assets.carModels[ i ].bind();
		
		gl.glPushMatrix();
		gl.glTranslatef( car.posX, 0, car.posY );
		gl.glRotatef( 180 - car.angle, 0, 1, 0 );
		Assets.carModels[ i ].draw();
		gl.glPopMatrix();
		Assets.carModels[ i ].unbind();

		// lights of the player car and the hazards
		if( Assets.envTextures[ 9 ] != null ) {
			Assets.envTextures[ 9 ].bind();
		}
		// The player's light model is drawn only while its brake lights are on.
		if( car.brakeLights ) {
			Assets.lightModels[ i ].bind();
			gl.glPushMatrix();
			gl.glTranslatef( car.posX, 0, car.posY );
			gl.glRotatef( 180 - car.angle, 0, 1, 0 );
			Assets.lightModels[ i ].draw();
			gl.glPopMatrix();
			Assets.lightModels[ i ].unbind();
		}
		for( Obstacle obstacle : game.obstacles ) {
			if( obstacle == null ) continue;
			if( obstacle.active && obstacle.braking ) {
				i = obstacle.carType;
				Assets.lightModels[ i ].bind();
				gl.glPushMatrix();
				gl.glTranslatef( obstacle.box.center.x, 0, obstacle.box.center.y );
				gl.glRotatef( 180 - obstacle.rotation, 0, 1, 0 );
				Assets.lightModels[ i ].draw();
				gl.glPopMatrix();
				Assets.lightModels[ i ].unbind();
			}
		}
		
		// wheels of the player car
		i = car.carIndex;
		
		// front wheels
		if( Assets.envTextures[ 7 ] != null ) Assets.envTextures[ 7 ].bind();
		Assets.envModels[ 7 ].bind();
		gl.glPushMatrix();
		gl.glTranslatef( car.posX, car.wheelRadius, car.posY );
		gl.glRotatef( 180 - car.angle, 0, 1, 0 );
		gl.glTranslatef( 0, 0, car.frontAxle );
		gl.glRotatef( car.wheelSpin, 1, 0, 0 );
		gl.glScalef( car.wheelWidth, car.wheelRadius, car.wheelRadius );
		Assets.envModels[ 7 ].draw();
		gl.glPopMatrix();
		
		// rear wheels
		gl.glPushMatrix();
		gl.glTranslatef( car.posX, car.wheelRadius, car.posY );
		gl.glRotatef( 180 - car.angle, 0, 1, 0 );
		gl.glTranslatef( 0, 0, -car.rearAxle );
		gl.glRotatef( car.wheelSpin, 1, 0, 0 );
		gl.glScalef( car.wheelWidth, car.wheelRadius, car.wheelRadius );
		Assets.envModels[ 7 ].draw();
		gl.glPopMatrix();
		
		// wheels of the hazards
		float sup = camera.getLookAt().x + camera.getLookAt().z;
		for( Obstacle obstacle : game.obstacles ) {
			if( obstacle == null ) continue;
			if( obstacle.active == false ) continue;
			
			// skip far away hazards in low detail
			if(
				SaveData.lowDetail &&
				Math.abs( obstacle.box.center.x + obstacle.box.center.y - sup ) > 50
			) continue;

			gl.glPushMatrix();
			gl.glTranslatef( obstacle.box.center.x, obstacle.wheelRadius, obstacle.box.center.y );
			gl.glRotatef( 180 - obstacle.rotation, 0, 1, 0 );
			gl.glTranslatef( 0, 0, obstacle.frontAxle );
			gl.glRotatef( obstacle.wheelSpin, 1, 0, 0 );
			gl.glScalef( obstacle.wheelWidth, obstacle.wheelRadius, obstacle.wheelRadius );
			Assets.envModels[ 7 ].draw();
			gl.glPopMatrix();
			
			gl.glPushMatrix();
			gl.glTranslatef( obstacle.box.center.x, obstacle.wheelRadius, obstacle.box.center.y );
			gl.glRotatef( 180 - obstacle.rotation, 0, 1, 0 );
			gl.glTranslatef( 0, 0, -obstacle.rearAxle );
			gl.glRotatef( obstacle.wheelSpin, 1, 0, 0 );
			gl.glScalef( obstacle.wheelWidth, obstacle.wheelRadius, obstacle.wheelRadius );
			Assets.envModels[ 7 ].draw();
			gl.glPopMatrix();
		}
		
		Assets.envModels[ 7 ].unbind();
		
		// envModels[19] on every cell
		if( Assets.envTextures[ 13 ] != null ) Assets.envTextures[ 13 ].bind();
		Assets.envModels[ 19 ].bind();
		for( i = i1; i <= i2; i++ ) {
			for( j = j1; j <= j2; j++ ) {
				gl.glPushMatrix();
				gl.glTranslatef( i * 140, 0, j * 140 );
				Assets.envModels[ 19 ].draw();
				gl.glPopMatrix();
			}
		}		
		Assets.envModels[ 19 ].unbind();
		
		// In a race the opponent's car is drawn last, over the finished scene.
		if( game.isMultiplayer ) {
			drawOpponentCar( game );
		}
	}
	
	/**
	 * Expects i to be a valid index with its texture and model loaded; it is not checked here. The
	 * car is turned 330 degrees for the preview.
	 */
	void drawCarPreview( int i ) {
		GL10 gl = glGraphics.getGL();
		
		Camera camera = previewCamera;
		camera.setMatrices( gl );
		
		// enable the depth buffering and ensure front-face culling
		gl.glEnable( gl.GL_DEPTH_TEST );
		gl.glEnable( gl.GL_CULL_FACE );
		gl.glFrontFace( gl.GL_CCW );
		
		Assets.carTextures[ i ].bind();
		Assets.carModels[ i ].bind();
		gl.glPushMatrix();
		gl.glRotatef( 330, 0, 1, 0 );
		Assets.carModels[ i ].draw();
		gl.glPopMatrix();
		Assets.carModels[ i ].unbind();
		
		Assets.envTextures[ 7 ].bind();
		Assets.envModels[ 7 ].bind();

		// front wheels
		gl.glPushMatrix();
		gl.glRotatef( 330, 0, 1, 0 );
		CarSpec car = CarCatalog.cars[ i ];
		gl.glTranslatef( 0, car.wheelRadius, car.frontAxle );
		gl.glScalef( car.wheelWidth, car.wheelRadius, car.wheelRadius );
		Assets.envModels[ 7 ].draw();
		gl.glPopMatrix();
		
		// rear wheels
		gl.glPushMatrix();
		gl.glRotatef( 330, 0, 1, 0 );
		gl.glTranslatef( 0, car.wheelRadius, -car.rearAxle );
		gl.glScalef( car.wheelWidth, car.wheelRadius, car.wheelRadius );
		Assets.envModels[ 7 ].draw();
		gl.glPopMatrix();
		
		Assets.envModels[ 7 ].unbind();
		gl.glDisable( gl.GL_DEPTH_TEST );
		gl.glDisable( gl.GL_CULL_FACE );
	}
	
	void drawMenuView( DrivingGame game, float angle ) {
		
		GL10 gl = glGraphics.getGL();
		
		Camera camera = menuCamera;
		
		// place the eye on a circle given by the angle
		int direction = DrDrivingActivity.saveData.rightDriver ? 1 : -1;
		// Puts the eye on a circle of radius distance around a fixed point, with the angle in radians.
		// direction mirrors the x offset for right-hand drivers.
		camera.getPosition().x = direction * ( 4.8f - camera.distance * (float) Math.cos( angle ) ) + 1960;
		camera.getLookAt().x = game.playerCar.posX;
		camera.getPosition().z = 1984 - camera.distance * (float) Math.sin( angle );
		camera.getLookAt().z = game.playerCar.posY;
		
		camera.setMatrices( gl );
		
		// enable the depth buffering and ensure front-face culling
		gl.glEnable( gl.GL_DEPTH_TEST );
		gl.glEnable( gl.GL_CULL_FACE );
		gl.glFrontFace( gl.GL_CCW );
		drawScenery( camera, game, 0 );
		
		// turn off the depth and culling again
		gl.glDisable( gl.GL_DEPTH_TEST );
		gl.glDisable( gl.GL_CULL_FACE );
	}
	
	void drawDriveView( DrivingGame game, int view ) {

		GL10 gl = glGraphics.getGL();
		
		Camera camera = cameras[ view ];
		
		if( view == 4 ) {
			float eyeForward = game.playerCar.eyeForward;
			camera.getPosition().y = game.playerCar.eyeHeight;
			camera.getLookAt().y = game.playerCar.eyeHeight;
			// Equals centerX + eyeForward * (posX - centerX), which extends the line from center
			// through pos. For example eyeForward = 2, centerX = 8 and posX = 10 give 12.
			camera.getPosition().x = game.playerCar.posX * eyeForward - ( eyeForward - 1 ) * game.playerCar.centerX;
			// Equals posX + 7.5 * (posX - centerX), so the view looks 7.5 car-vectors past pos.
			camera.getLookAt().x = game.playerCar.centerX * -7.5f - ( -7.5f - 1 ) * game.playerCar.posX;
			camera.getPosition().z = game.playerCar.posY * eyeForward - ( eyeForward - 1 ) * game.playerCar.centerY;
			camera.getLookAt().z = game.playerCar.centerY * -7.5f - ( -7.5f - 1 ) * game.playerCar.posY;
			
			// shift sideways, perpendicular to the car's heading
			vector.set( game.playerCar.posX - game.playerCar.centerX, game.playerCar.posY - game.playerCar.centerY );
			vector.rotate( 90 );
			if( DrDrivingActivity.saveData.rightDriver == false ) {
				camera.getPosition().x -= 0.12f * vector.x;
				camera.getPosition().z -= 0.12f * vector.y;
				camera.getLookAt().x -= 0.08f * vector.x;
				camera.getLookAt().z -= 0.08f * vector.y;
			} else {
				camera.getPosition().x += 0.12f * vector.x;
				camera.getPosition().z += 0.12f * vector.y;
				camera.getLookAt().x += 0.08f * vector.x;
				camera.getLookAt().z += 0.08f * vector.y;
			}
		} else {
			float angle = SaveData.lowDetail ? game.playerCar.angle : game.headingHistory.angleFor( 0.09f );

			// Places the eye distance units behind the car along its heading, in degrees. The
			// angle lags 0.09 s behind the car's heading unless SaveData.lowDetail is set.
			camera.getPosition().x = game.playerCar.posX - camera.distance * (float) Math.sin( Math.toRadians( angle ) );
			camera.getLookAt().x = game.playerCar.posX;
			camera.getPosition().z = game.playerCar.posY - camera.distance * (float) -Math.cos( Math.toRadians( angle ) );
			camera.getLookAt().z = game.playerCar.posY;
			
		}
		
		if( view == 4 ) {
			// tilt the up vector against the drift
			camera.getUp().set( -game.lateralDrift.x * 0.005f, 1, -game.lateralDrift.y * 0.005f );
		}
		
		camera.setMatrices( gl );
		
		// enable the depth buffering and ensure front-face culling
		gl.glEnable( gl.GL_DEPTH_TEST );
		gl.glEnable( gl.GL_CULL_FACE );
		gl.glFrontFace( gl.GL_CCW );
		drawScenery( camera, game, 0 );
		
		// turn off the depth and culling again
		gl.glDisable( gl.GL_DEPTH_TEST );
		gl.glDisable( gl.GL_CULL_FACE );
	}
	
	void drawMirrors( DrivingGame game, boolean withRearMirror, boolean withLeftMirror, boolean withRightMirror ) {
		
		float sideOffset;
		if( withLeftMirror || withRightMirror ) {
			vector.set( game.playerCar.posX - game.playerCar.centerX, game.playerCar.posY - game.playerCar.centerY );
			vector.rotate( 90 );
			
			// Position is pos + 0.5 * (pos - center). Look-at is center + 0.5 * (center - pos), so
			// these views point back across the car.
			leftMirror.getPosition().x = game.playerCar.centerX * -0.5f - ( -0.5f - 1 ) * game.playerCar.posX;
			leftMirror.getLookAt().x = game.playerCar.posX * -0.5f - ( -0.5f - 1 ) * game.playerCar.centerX;
			leftMirror.getPosition().z = game.playerCar.centerY * -0.5f - ( -0.5f - 1 ) * game.playerCar.posY;
			leftMirror.getLookAt().z = game.playerCar.posY * -0.5f - ( -0.5f - 1 ) * game.playerCar.centerY;
			
			rightMirror.getPosition().x = game.playerCar.centerX * -0.5f - ( -0.5f - 1 ) * game.playerCar.posX;
			rightMirror.getLookAt().x = game.playerCar.posX * -0.5f - ( -0.5f - 1 ) * game.playerCar.centerX;
			rightMirror.getPosition().z = game.playerCar.centerY * -0.5f - ( -0.5f - 1 ) * game.playerCar.posY;
			rightMirror.getLookAt().z = game.playerCar.posY * -0.5f - ( -0.5f - 1 ) * game.playerCar.centerY;
			
			// sideways offset of the two views
			sideOffset = 1.42f * game.playerCar.halfWidth / game.playerCar.pivotOffset;

			leftMirror.getPosition().x -= sideOffset * vector.x;
			leftMirror.getPosition().z -= sideOffset * vector.y;
			leftMirror.getLookAt().x -= sideOffset * vector.x;
			leftMirror.getLookAt().z -= sideOffset * vector.y;
			rightMirror.getPosition().x += sideOffset * vector.x;
			rightMirror.getPosition().z += sideOffset * vector.y;
			rightMirror.getLookAt().x += sideOffset * vector.x;
			rightMirror.getLookAt().z += sideOffset * vector.y;
			
			leftMirror.getPosition().y = game.playerCar.eyeHeight - 0.2f;
			leftMirror.getLookAt().y = game.playerCar.eyeHeight - 0.2f;
			rightMirror.getPosition().y = game.playerCar.eyeHeight - 0.2f;
			rightMirror.getLookAt().y = game.playerCar.eyeHeight - 0.2f;
		}

		GL10 gl = glGraphics.getGL();
		// The depth buffer is cleared so these overlay views are not hidden by depth values left
		// from the main view.
		gl.glClear( GL10.GL_DEPTH_BUFFER_BIT );

		// enable the depth buffering with clockwise front faces
		gl.glEnable( gl.GL_DEPTH_TEST );
		gl.glEnable( gl.GL_CULL_FACE );
		// These cameras use a negative aspect ratio, which mirrors the image and reverses the
		// winding, so clockwise faces are treated as front faces here.
		gl.glFrontFace( gl.GL_CW );
		
		if( withLeftMirror ) {
			leftMirror.setMatrices( gl );
			drawScenery( leftMirror, game, 0 );
		}
		
		if( withRightMirror ) {
			rightMirror.setMatrices( gl );
			drawScenery( rightMirror, game, 0 );
		}
		
		if( withRearMirror ) {
			// Same pattern with 1.5. Position is pos + 1.5 * (pos - center) and look-at is center
			// + 1.5 * (center - pos), so this view looks backwards.
			rearMirror.getPosition().x = game.playerCar.centerX * -1.5f - ( -1.5f - 1 ) * game.playerCar.posX;
			rearMirror.getLookAt().x = game.playerCar.posX * -1.5f - ( -1.5f - 1 ) * game.playerCar.centerX;
			rearMirror.getPosition().z = game.playerCar.centerY * -1.5f - ( -1.5f - 1 ) * game.playerCar.posY;
			rearMirror.getLookAt().z = game.playerCar.posY * -1.5f - ( -1.5f - 1 ) * game.playerCar.centerY;
			rearMirror.getPosition().y = game.playerCar.eyeHeight;
			rearMirror.getLookAt().y = game.playerCar.eyeHeight;
			rearMirror.setMatrices( gl );
			drawScenery( rearMirror, game, 0 );
		}
		
		// turn off the depth and culling again
		gl.glDisable( gl.GL_DEPTH_TEST );
		gl.glDisable( gl.GL_CULL_FACE );
	}
	
	void drawCrashScene( DrivingGame game, float time ) {

		// The crash camera starts at 15 units and moves out with time, capped at 20. For example
		// time 3 gives 18.
		float distance = 15 + time;
		if( distance > 20 ) distance = 20;

		GL10 gl = glGraphics.getGL();

		crashCamera.getPosition().x = game.playerCar.posX - (float) Math.cos( 0.3f * time ) * distance;
		crashCamera.getPosition().y = 0.2f * distance;
		crashCamera.getPosition().z = distance * (float) Math.sin( 0.3f * time ) + game.playerCar.posY;
		crashCamera.getLookAt().x = game.playerCar.posX;
		crashCamera.getLookAt().z = game.playerCar.posY;
		crashCamera.setMatrices( gl );
		
		// enable the depth buffering and ensure front-face culling
		gl.glEnable( gl.GL_DEPTH_TEST );
		gl.glEnable( gl.GL_CULL_FACE );
		gl.glFrontFace( gl.GL_CCW );
		drawScenery( crashCamera, game, 1 );
		
		// the driver and the police officer at the crash spot, each in two poses
		if( game.crashSpot.active ) {
			Assets.envTextures[ 8 ].bind();
			int m = 8;
			// Switches between models 8 and 9 as int(1.5 * time) changes parity. The figures below
			// switch each time the time crosses a half unit.
			if( (int) ( 1.5f * time ) % 2 == 0 ) m = 9;
			Assets.envModels[ m ].bind();
			gl.glPushMatrix();
			gl.glTranslatef( game.crashSpot.bounds.center.x, 0, game.crashSpot.bounds.center.y - 0.8f );
			Assets.envModels[ m ].draw();
			gl.glPopMatrix();
			Assets.envModels[ m ].unbind();
			
			Assets.envTextures[ 10 ].bind();
			m = 10;
			if( (int) ( time + 0.5f ) % 2 == 0 ) m = 11;
			Assets.envModels[ m ].bind();
			gl.glPushMatrix();
			gl.glTranslatef( game.crashSpot.bounds.center.x, 0, game.crashSpot.bounds.center.y + 0.8f );
			gl.glRotatef( 180, 0, 1, 0 );
			Assets.envModels[ m ].draw();
			gl.glPopMatrix();
			Assets.envModels[ m ].unbind();
		}
		
		// the driver and the VIP at the parking spot
		if( game.parkingZone.active ) {
			Assets.envTextures[ 8 ].bind();
			int m = 14;
			if( (int) ( time + 0.5f ) % 2 == 0 ) m = 15;
			Assets.envModels[ m ].bind();
			gl.glPushMatrix();
			// Turns the figure to match the zone's long axis. A zone taller than wide gets an x
			// offset and a 270 degree turn.
			if( game.parkingZone.bounds.halfHeight > game.parkingZone.bounds.halfWidth ) {
				gl.glTranslatef( game.parkingZone.bounds.center.x + 0.8f, 0, game.parkingZone.bounds.center.y );
				gl.glRotatef( 270, 0, 1, 0 );
			} else gl.glTranslatef( game.parkingZone.bounds.center.x, 0, game.parkingZone.bounds.center.y - 0.8f );
			Assets.envModels[ m ].draw();
			gl.glPopMatrix();
			Assets.envModels[ m ].unbind();
			
			Assets.envTextures[ 11 ].bind();
			m = 16;
			if( (int) ( time + 0.5f ) % 2 == 0 ) m = 17;
			Assets.envModels[ m ].bind();
			gl.glPushMatrix();
			if( game.parkingZone.bounds.halfHeight > game.parkingZone.bounds.halfWidth ) {
				gl.glTranslatef( game.parkingZone.bounds.center.x - 0.8f, 0, game.parkingZone.bounds.center.y );
				gl.glRotatef( 90, 0, 1, 0 );
			} else {
				gl.glTranslatef( game.parkingZone.bounds.center.x, 0, game.parkingZone.bounds.center.y + 0.8f );
				gl.glRotatef( 180, 0, 1, 0 );
			}
			Assets.envModels[ m ].draw();
			gl.glPopMatrix();
			Assets.envModels[ m ].unbind();
		}
		
		// turn off the depth and culling again
		gl.glDisable( gl.GL_DEPTH_TEST );
		gl.glDisable( gl.GL_CULL_FACE );
	}
	
	void drawResultView( DrivingGame game, float time ) {
		
		GL10 gl = glGraphics.getGL();
		
		Camera camera = resultCamera;
		camera.getLookAt().x = game.playerCar.posX;
		camera.getLookAt().z = game.playerCar.posY;
		camera.setMatrices( gl );
		
		// enable the depth buffering and ensure front-face culling
		gl.glEnable( gl.GL_DEPTH_TEST );
		gl.glEnable( gl.GL_CULL_FACE );
		gl.glFrontFace( gl.GL_CCW );
		drawScenery( camera, game, 1 );
		
		// turn off the depth and culling again
		gl.glDisable( gl.GL_DEPTH_TEST );
		gl.glDisable( gl.GL_CULL_FACE );
	}
}
