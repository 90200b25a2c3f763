/*
 * Sets up a full-screen GL view with the graphics and audio helpers in onCreate, then drives the
 * current Screen from the GL thread. Each frame measures the time since the previous one and calls
 * update before present. Activity pause and resume are passed on to the screen and the view. The
 * first frame after a resume gets a delta of 0.
 */
package com.obvora.framework.impl;

import android.app.Activity;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.obvora.framework.Screen;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity base: a GLSurfaceView inside a FrameLayout, rendered by this activity, which hands
 * each frame to the screen that createGameScreen() returns.
 */
public abstract class GLGame extends Activity implements GLSurfaceView.Renderer {
	public GLSurfaceView glView;
	public FrameLayout rootLayout;
	GLGraphics glGraphics;
	AndroidAudio audio;
	Screen screen;
	long lastFrameTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		rootLayout = new FrameLayout(this);
		rootLayout.addView(glView);
		setContentView(rootLayout);
		// The GL object is filled in later by onSurfaceCreated; until then getGL returns null.
		glGraphics = new GLGraphics(glView);
		audio = new AndroidAudio(getAssets());
	}

	public abstract Screen createGameScreen();

	public GLGraphics getGLGraphics() {
		return glGraphics;
	}

	public AndroidAudio getAudio() {
		return audio;
	}

	/**
	 * With immersive sticky, the bars stay hidden and only show briefly after a swipe.
	 */
	public void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set before the screen is made or resumed, so any loading they do uses the new context.
		glGraphics.setGL(gl);
		// The screen is made once; a new surface (after the GL context was lost) only resumes it.
		if (screen == null)
			screen = createGameScreen();
		else
			screen.resume();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtimeNanos();
		// Nanoseconds to seconds; two frames 16,666,667 ns apart give a delta of about 0.0167.
		float deltaTime = lastFrameTime < 0 ? 0 : (now - lastFrameTime) / 1000000000f;
		lastFrameTime = now;
		// screen is set in onSurfaceCreated, which GLSurfaceView calls before the first frame.
		screen.update(deltaTime);
		screen.present(deltaTime);
	}

	@Override
	protected void onPause() {
		// The screen pauses before the GL view does.
		if (screen != null)
			screen.pause();
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		// The time spent paused does not count as a frame.
		lastFrameTime = -1;
		if (screen != null)
			screen.resume();
	}
}
