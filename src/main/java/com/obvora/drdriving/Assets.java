/*
 * Loads and holds the game's textures, texture regions, meshes, sounds and music in public static
 * fields that other code reads directly. Loading runs as a numbered sequence. The caller passes a
 * step number to loadStep, which does one chunk of work and returns the next number, reaching 96
 * when nothing is left. Later steps read what earlier ones set: step 0 picks the screen size class
 * that chooses asset folders, and regions are cut only after their sheet exists. loadLogo loads
 * the logo sheet on its own, reloadLostTextures restores flagged textures one per call, and
 * disposeAll disposes the textures and meshes.
 */
package com.obvora.drdriving;

import android.opengl.GLES10;
import com.obvora.framework.Music;
import com.obvora.framework.Sound;
import com.obvora.framework.gl.MenuSpriteBatcher;
import com.obvora.framework.gl.Mesh;
import com.obvora.framework.gl.ObjLoader;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.Texture;
import com.obvora.framework.gl.TextureRegion;
import com.obvora.framework.gl.UiSpriteBatcher;
import com.obvora.framework.impl.GLGame;

public class Assets {

	// Textures
	public static Texture logoTexture = null;
	/**
	 * Created in step 2. Step 86 cuts tileRegions from it, so step 86 depends on step 2 having
	 * run.
	 */
	public static Texture worldTexture = null;
	/**
	 * Created in step 1. Steps 2, 5 and 6 read it to build uiBatch and cut the ui regions, so none
	 * of them may run before step 1.
	 */
	public static Texture uiTexture = null;
	public static Texture backgroundTexture = null;
	/**
	 * Created in step 4, in the same step that builds menuBatch and fills menuRegions and
	 * iconRegions from it.
	 */
	public static Texture menuTexture = null;

	// Regions
	public static TextureRegion panelFrame;
	public static TextureRegion sideButton;
	public static TextureRegion pauseButton;
	public static TextureRegion resumeButton;
	public static TextureRegion dotLeft;
	public static TextureRegion dotRight;
	public static TextureRegion arrowLeft;
	public static TextureRegion arrowRight;
	/**
	 * Cut in step 3 right after backgroundTexture is created. Its numbers are 10, 10, 800 and 640.
	 */
	public static TextureRegion backgroundRegion;

	public static TextureRegion levelButton1;
	public static TextureRegion levelButton2;
	public static TextureRegion levelButton3;
	public static TextureRegion levelButton4;

	public static TextureRegion gearUpButton;
	public static TextureRegion gearDownButton;
	public static TextureRegion gearIcon;

	public static TextureRegion logoDot;
	public static TextureRegion logoBanner;

	/**
	 * Each array length must cover the highest index that loadStep or loadLogo writes into it.
	 * Writing past the length throws ArrayIndexOutOfBoundsException, so adding a region also means
	 * growing its array.
	 */
	public static final TextureRegion[] selectorRegions = new TextureRegion[3];
	public static final TextureRegion[] modeRegions = new TextureRegion[3];
	public static final TextureRegion[] buttonRegions = new TextureRegion[5];
	/**
	 * Slots 0 and 1 are cut at 77x262 and 50x43. Slots 2 to 9 are 25x27 cells in two rows: even
	 * slots start at 0 on the second axis and odd slots at 27, and each pair moves 25 along the
	 * first axis.
	 */
	public static final TextureRegion[] digitRegions = new TextureRegion[10];
	public static final TextureRegion[] hudStripRegions = new TextureRegion[2];
	public static final TextureRegion[] gaugeRegions = new TextureRegion[4];
	/**
	 * Nine 74x74 cells, filled by the loop in step 5.
	 */
	public static final TextureRegion[] gridRegions = new TextureRegion[9];
	/**
	 * The length 237 matches the loop bound in step 86. With 20 cells per row, rows 0 to 10 are
	 * full and row 11 holds only 17 cells.
	 */
	public static final TextureRegion[] tileRegions = new TextureRegion[237];
	/**
	 * 25 slots: index 0 holds the banner cut in loadLogo, and its loop fills 24 grid cells into
	 * indices 1 to 24.
	 */
	public static final TextureRegion[] logoRegions = new TextureRegion[25];
	/**
	 * Every index from 0 to 68 is filled in step 4.
	 */
	public static final TextureRegion[] menuRegions = new TextureRegion[69];
	public static final TextureRegion[] iconRegions = new TextureRegion[7];
	public static final TextureRegion[] dialogRegions = new TextureRegion[22];

	// Models
	public static final Mesh[] carModels = new Mesh[30];
	public static final Mesh[] lightModels = new Mesh[30];
	/**
	 * Filled one mesh per step in steps 59 to 78, all from the envi folder.
	 */
	public static final Mesh[] envModels = new Mesh[20];
	public static final Texture[] carTextures = new Texture[30];
	/**
	 * Filled in steps 79 to 85. Indices 0 to 7 load files with the same base names as envModels 0
	 * to 7. From index 8 on, the two arrays no longer line up by name.
	 */
	public static final Texture[] envTextures = new Texture[15];

	// Sounds
	public static Sound clickSound;
	public static Sound startSound;
	public static Sound crashSound;
	public static Sound hornSound;
	public static Sound engineSound;
	public static Sound toggleSound;
	public static Sound submitSound;
	public static Sound clapSound;
	public static Sound brakeSound;
	public static Sound blinkerSound;
	public static Sound driftSound;
	/**
	 * Null until step 92 creates it, and loadLogo sets it back to null. Any code reading it must
	 * handle null, as the music helpers below do.
	 */
	public static Music backgroundMusic = null;

	// Sprite Batch
	public static SpriteBatcher uiBatch;
	public static SpriteBatcher menuBatch;

	// Screen size classification
	public static int screenSizeClass;

	/**
	 * Runs the load step numbered n and returns the number of the next step. For n from 0 to 95 it
	 * returns n + 1. Any other n, including a negative one, does nothing and returns 96, so a
	 * caller loops until it sees 96. Steps must run in ascending order because later ones read
	 * fields that earlier ones set. Each call does only one chunk of loading, so the caller
	 * controls when the next chunk runs.
	 */
	public static int loadStep(GLGame game, int n) {
		int nextStep;

		if (n == 0) {
			// Check screen size
			if (game.getGLGraphics().getWidth() <= 480 && game.getGLGraphics().getHeight() <= 480) {
				screenSizeClass = 0;
			}

			else if (game.getGLGraphics().getWidth() <= 800 && game.getGLGraphics().getHeight() <= 800) {
				screenSizeClass = 1;
			}

			else {
				screenSizeClass = 2;
			}

			// Check if VBO is supported.
			String extensions = " " + game.getGLGraphics().getGL().glGetString(GLES10.GL_EXTENSIONS) + " ";
			String version = game.getGLGraphics().getGL().glGetString(GLES10.GL_VERSION);
			String renderer = game.getGLGraphics().getGL().glGetString(GLES10.GL_RENDERER);

			// VBOs count as unsupported when the renderer string contains "PixelFlinger", or when
			// the version contains " 1.0" and no extension name ends in vertex_buffer_object.
			// Every other combination, such as a version string without " 1.0", marks them as
			// supported.
			boolean notSupported =
					(renderer.contains("PixelFlinger")
							|| (version.contains(" 1.0") && !extensions.contains("vertex_buffer_object ")));

			// The result is stored on the shared graphics object rather than returned, so other
			// code reads vboSupported from there.
			if (notSupported)
				game.getGLGraphics().vboSupported = false;
			else
				game.getGLGraphics().vboSupported = true;

			nextStep = n + 1;
		}

		else if (n == 1) {
			// Step 1 loads only the ui sheet. Step 2 can then build uiBatch from a texture that
			// already exists.
			uiTexture = new Texture(game, "ui.png");
			nextStep = n + 1;
		}

		else if (n == 2) {
			worldTexture = new Texture(game, "world.png");
			// Depends on uiTexture from step 1. Creating it in an earlier step would pass a null
			// texture.
			uiBatch = new UiSpriteBatcher(uiTexture);
			nextStep = n + 1;
		}

		else if (n == 3) {
			backgroundTexture = new Texture(game, "background.png");
			backgroundRegion = new TextureRegion(backgroundTexture, 10, 10, 800, 640);

			nextStep = n + 1;
		}

		else if (n == 4) {
			menuTexture = new Texture(game, "menu.png");
			// menuBatch wraps the sheet loaded on the line above, and every region cut in this
			// step comes from that same menuTexture.
			menuBatch = new MenuSpriteBatcher(menuTexture);

			// Other code looks these regions up by index, so reordering or renumbering these lines
			// changes which piece of the sheet each index names. Indices 8 and 65 start at the
			// same corner, 670 and 730, but have different sizes.
			menuRegions[0] = new TextureRegion(menuTexture, 5, 935, 10, 10);
			menuRegions[1] = new TextureRegion(menuTexture, 20, 935, 10, 10);
			menuRegions[2] = new TextureRegion(menuTexture, 225, 375, 244, 170);
			menuRegions[3] = new TextureRegion(menuTexture, 5, 1000, 524, 24);
			menuRegions[4] = new TextureRegion(menuTexture, 5, 950, 60, 48);
			menuRegions[5] = new TextureRegion(menuTexture, 70, 950, 60, 48);
			menuRegions[6] = new TextureRegion(menuTexture, 135, 950, 60, 48);
			menuRegions[7] = new TextureRegion(menuTexture, 265, 950, 60, 48);
			menuRegions[8] = new TextureRegion(menuTexture, 670, 730, 138, 62);
			menuRegions[9] = new TextureRegion(menuTexture, 41, 941, 2, 2);
			menuRegions[10] = new TextureRegion(menuTexture, 41, 936, 2, 2);
			menuRegions[11] = new TextureRegion(menuTexture, 225, 940, 100, 2);
			menuRegions[12] = new TextureRegion(menuTexture, 5, 750, 52, 62);
			menuRegions[13] = new TextureRegion(menuTexture, 330, 950, 60, 48);
			menuRegions[14] = new TextureRegion(menuTexture, 128, 764, 26, 38);
			menuRegions[15] = new TextureRegion(menuTexture, 165, 765, 36, 28);
			menuRegions[16] = new TextureRegion(menuTexture, 215, 745, 34, 32);
			menuRegions[17] = new TextureRegion(menuTexture, 215, 780, 32, 32);
			menuRegions[18] = new TextureRegion(menuTexture, 250, 745, 40, 66);
			menuRegions[19] = new TextureRegion(menuTexture, 295, 745, 40, 66);
			menuRegions[20] = new TextureRegion(menuTexture, 340, 745, 26, 56);
			menuRegions[21] = new TextureRegion(menuTexture, 340, 805, 8, 8);
			menuRegions[22] = new TextureRegion(menuTexture, 355, 805, 8, 8);
			menuRegions[23] = new TextureRegion(menuTexture, 5, 680, 32, 52);
			menuRegions[24] = new TextureRegion(menuTexture, 45, 680, 32, 52);
			menuRegions[25] = new TextureRegion(menuTexture, 450, 729, 146, 38);
			menuRegions[26] = new TextureRegion(menuTexture, 450, 775, 146, 38);
			menuRegions[27] = new TextureRegion(menuTexture, 610, 775, 40, 40);
			menuRegions[28] = new TextureRegion(menuTexture, 610, 730, 40, 40);
			menuRegions[29] = new TextureRegion(menuTexture, 85, 680, 52, 62);
			menuRegions[30] = new TextureRegion(menuTexture, 705, 820, 134, 108);
			menuRegions[31] = new TextureRegion(menuTexture, 565, 820, 134, 108);
			menuRegions[32] = new TextureRegion(menuTexture, 425, 820, 134, 108);
			menuRegions[33] = new TextureRegion(menuTexture, 285, 820, 134, 108);
			menuRegions[34] = new TextureRegion(menuTexture, 145, 820, 134, 108);
			menuRegions[35] = new TextureRegion(menuTexture, 5, 820, 134, 108);
			menuRegions[36] = new TextureRegion(menuTexture, 811, 1006, 8, 8);
			menuRegions[37] = new TextureRegion(menuTexture, 5, 5, 800, 1);
			menuRegions[38] = new TextureRegion(menuTexture, 5, 10, 800, 1);
			menuRegions[39] = new TextureRegion(menuTexture, 5, 15, 450, 34);
			menuRegions[40] = new TextureRegion(menuTexture, 465, 15, 200, 34);
			menuRegions[41] = new TextureRegion(menuTexture, 675, 15, 219, 26);
			menuRegions[42] = new TextureRegion(menuTexture, 225, 550, 244, 170);
			menuRegions[43] = new TextureRegion(menuTexture, 475, 550, 244, 170);
			menuRegions[44] = new TextureRegion(menuTexture, 725, 550, 244, 170);
			menuRegions[45] = new TextureRegion(menuTexture, 690, 970, 160, 52);
			menuRegions[46] = new TextureRegion(menuTexture, 860, 970, 160, 52);
			menuRegions[47] = new TextureRegion(menuTexture, 5, 55, 84, 74);
			menuRegions[48] = new TextureRegion(menuTexture, 95, 55, 84, 74);
			menuRegions[49] = new TextureRegion(menuTexture, 185, 55, 84, 74);
			menuRegions[50] = new TextureRegion(menuTexture, 275, 55, 84, 74);
			menuRegions[51] = new TextureRegion(menuTexture, 365, 55, 84, 74);
			menuRegions[52] = new TextureRegion(menuTexture, 455, 55, 84, 74);
			menuRegions[53] = new TextureRegion(menuTexture, 835, 460, 118, 88);
			menuRegions[54] = new TextureRegion(menuTexture, 475, 460, 118, 88);
			menuRegions[55] = new TextureRegion(menuTexture, 475, 370, 118, 88);
			menuRegions[56] = new TextureRegion(menuTexture, 595, 460, 118, 88);
			menuRegions[57] = new TextureRegion(menuTexture, 595, 370, 118, 88);
			menuRegions[58] = new TextureRegion(menuTexture, 715, 460, 118, 88);
			menuRegions[59] = new TextureRegion(menuTexture, 715, 370, 118, 88);
			menuRegions[60] = new TextureRegion(menuTexture, 41, 931, 2, 2);
			menuRegions[61] = new TextureRegion(menuTexture, 75, 760, 74, 74);
			menuRegions[62] = new TextureRegion(menuTexture, 170, 720, 26, 35);
			menuRegions[63] = new TextureRegion(menuTexture, 845, 820, 134, 108);
			menuRegions[64] = new TextureRegion(menuTexture, 620, 960, 60, 60);
			menuRegions[65] = new TextureRegion(menuTexture, 670, 730, 46, 62);
			menuRegions[66] = new TextureRegion(menuTexture, 720, 730, 46, 62);
			menuRegions[67] = new TextureRegion(menuTexture, 770, 730, 46, 62);
			menuRegions[68] = new TextureRegion(menuTexture, 793, 224, 227, 108);
			// Seven 104x104 cuts in one band at 225 on the second axis. The first coordinate steps
			// back 110 per index, from 670 at index 0 down to 10 at index 6.
			iconRegions[0] = new TextureRegion(menuTexture, 670, 225, 104, 104);
			iconRegions[1] = new TextureRegion(menuTexture, 560, 225, 104, 104);
			iconRegions[2] = new TextureRegion(menuTexture, 450, 225, 104, 104);
			iconRegions[3] = new TextureRegion(menuTexture, 340, 225, 104, 104);
			iconRegions[4] = new TextureRegion(menuTexture, 230, 225, 104, 104);
			iconRegions[5] = new TextureRegion(menuTexture, 120, 225, 104, 104);
			iconRegions[6] = new TextureRegion(menuTexture, 10, 225, 104, 104);

			nextStep = n + 1;
		}

		else if (n == 5) {
			// Everything in step 5 is cut from uiTexture, which step 1 created.
			dotRight = new TextureRegion(uiTexture, 32, 882, 2, 2);
			dotLeft = new TextureRegion(uiTexture, 12, 882, 2, 2);
			panelFrame = new TextureRegion(uiTexture, 799, 620, 214, 202);
			sideButton = new TextureRegion(uiTexture, 880, 180, 52, 124);
			pauseButton = new TextureRegion(uiTexture, 940, 180, 59, 64);
			resumeButton = new TextureRegion(uiTexture, 939, 290, 64, 46);
			levelButton1 = new TextureRegion(uiTexture, 90, 210, 34, 24);
			levelButton2 = new TextureRegion(uiTexture, 160, 210, 34, 24);
			levelButton3 = new TextureRegion(uiTexture, 230, 210, 34, 24);
			levelButton4 = new TextureRegion(uiTexture, 300, 210, 34, 24);
			arrowLeft = new TextureRegion(uiTexture, 650, 150, 32, 18);
			arrowRight = new TextureRegion(uiTexture, 620, 150, 26, 16);
			buttonRegions[0] = new TextureRegion(uiTexture, 740, 10, 92, 92);
			buttonRegions[1] = new TextureRegion(uiTexture, 860, 10, 92, 92);
			buttonRegions[2] = new TextureRegion(uiTexture, 620, 10, 92, 92);
			buttonRegions[3] = new TextureRegion(uiTexture, 248, 10, 180, 58);
			buttonRegions[4] = new TextureRegion(uiTexture, 90, 68, 30, 44);
			hudStripRegions[0] = new TextureRegion(uiTexture, 200, 879, 800, 112);
			hudStripRegions[1] = new TextureRegion(uiTexture, 466, 7, 96, 96);
			gaugeRegions[0] = new TextureRegion(uiTexture, 90, 776, 20, 244);
			gaugeRegions[1] = new TextureRegion(uiTexture, 120, 820, 16, 200);
			gaugeRegions[2] = new TextureRegion(uiTexture, 10, 820, 20, 2);
			gaugeRegions[3] = new TextureRegion(uiTexture, 140, 820, 16, 200);
			for (int l = 0; l < 9; l++) {
				// Four cells per row: l % 4 picks the column and l / 4 the row, each 80 apart, and
				// the 74-pixel cells leave a 6-pixel gap. For l = 5 the arguments are 415 + 1*80 =
				// 495 and 585 + 1*80 = 665. For l = 8 they are 415 and 745, and that cell is alone
				// in row 2.
				gridRegions[l] = new TextureRegion(uiTexture, 415 + (l % 4) * 80, 585 + (l / 4) * 80, 74, 74);
			}
			digitRegions[0] = new TextureRegion(uiTexture, 0, 0, 77, 262);
			digitRegions[1] = new TextureRegion(uiTexture, 177, 1, 50, 43);
			digitRegions[2] = new TextureRegion(uiTexture, 77, 0, 25, 27);
			digitRegions[3] = new TextureRegion(uiTexture, 77, 27, 25, 27);
			digitRegions[4] = new TextureRegion(uiTexture, 102, 0, 25, 27);
			digitRegions[5] = new TextureRegion(uiTexture, 102, 27, 25, 27);
			digitRegions[6] = new TextureRegion(uiTexture, 127, 0, 25, 27);
			digitRegions[7] = new TextureRegion(uiTexture, 127, 27, 25, 27);
			digitRegions[8] = new TextureRegion(uiTexture, 152, 0, 25, 27);
			digitRegions[9] = new TextureRegion(uiTexture, 152, 27, 25, 27);

			// The three selector cuts are 146x150 and sit 170 apart on the first axis. The three
			// mode cuts share the size 198x108, and the third drops to 690 on the second axis.
			selectorRegions[0] = new TextureRegion(uiTexture, 10, 310, 146, 150);
			selectorRegions[1] = new TextureRegion(uiTexture, 180, 310, 146, 150);
			selectorRegions[2] = new TextureRegion(uiTexture, 350, 310, 146, 150);
			modeRegions[0] = new TextureRegion(uiTexture, 10, 580, 198, 108);
			modeRegions[1] = new TextureRegion(uiTexture, 210, 580, 198, 108);
			modeRegions[2] = new TextureRegion(uiTexture, 210, 690, 198, 108);

			// The gear cuts sit next to each other at 680 and 726 on the first axis, on the same
			// 829 row.
			gearUpButton = new TextureRegion(uiTexture, 680, 829, 42, 38);
			gearDownButton = new TextureRegion(uiTexture, 726, 829, 42, 38);
			gearIcon = new TextureRegion(uiTexture, 684, 765, 28, 30);

			nextStep = n + 1;

		}

		else if (n == 6) {
			// Step 6 goes on cutting from uiTexture. dialogRegions fills indices 0 to 21, the full
			// length of the array.
			dialogRegions[0] = new TextureRegion(uiTexture, 820, 390, 72, 72);
			dialogRegions[1] = new TextureRegion(uiTexture, 900, 390, 52, 62);
			dialogRegions[2] = new TextureRegion(uiTexture, 960, 390, 52, 62);
			dialogRegions[3] = new TextureRegion(uiTexture, 90, 240, 146, 38);
			dialogRegions[4] = new TextureRegion(uiTexture, 245, 240, 146, 38);
			dialogRegions[5] = new TextureRegion(uiTexture, 90, 160, 450, 34);
			dialogRegions[6] = new TextureRegion(uiTexture, 90, 120, 200, 34);
			dialogRegions[7] = new TextureRegion(uiTexture, 15, 690, 32, 32);
			dialogRegions[8] = new TextureRegion(uiTexture, 15, 730, 180, 4);
			dialogRegions[9] = new TextureRegion(uiTexture, 16, 741, 2, 2);
			dialogRegions[10] = new TextureRegion(uiTexture, 16, 751, 2, 2);
			dialogRegions[11] = new TextureRegion(uiTexture, 16, 761, 2, 2);
			dialogRegions[12] = new TextureRegion(uiTexture, 10, 900, 32, 52);
			dialogRegions[13] = new TextureRegion(uiTexture, 50, 900, 32, 52);
			dialogRegions[14] = new TextureRegion(uiTexture, 5, 955, 40, 66);
			dialogRegions[15] = new TextureRegion(uiTexture, 50, 955, 40, 66);
			dialogRegions[16] = new TextureRegion(uiTexture, 765, 400, 40, 40);
			dialogRegions[17] = new TextureRegion(uiTexture, 780, 450, 8, 8);
			dialogRegions[18] = new TextureRegion(uiTexture, 795, 450, 8, 8);
			dialogRegions[19] = new TextureRegion(uiTexture, 52, 882, 2, 2);
			dialogRegions[20] = new TextureRegion(uiTexture, 535, 205, 212, 300);
			dialogRegions[21] = new TextureRegion(uiTexture, 10, 475, 450, 34);
			nextStep = n + 1;
		}

		else if (n == 7) {
			// Car textures load four per step, except eight in step 12 and two in step 13. Class 2
			// reads the cars folder, class 1 small and class 0 tiny. The file names are the same
			// in all three folders, so only the folder changes.
			if (screenSizeClass == 2) {
				carTextures[0] = new Texture(game, "cars/car00.png");
				carTextures[1] = new Texture(game, "cars/car01.png");
				carTextures[2] = new Texture(game, "cars/car02.png");
				carTextures[3] = new Texture(game, "cars/car03.png");
			}

			else {
				if (screenSizeClass == 1) {
					carTextures[0] = new Texture(game, "small/car00.png");
					carTextures[1] = new Texture(game, "small/car01.png");
					carTextures[2] = new Texture(game, "small/car02.png");
					carTextures[3] = new Texture(game, "small/car03.png");
				}

				else {
					carTextures[0] = new Texture(game, "tiny/car00.png");
					carTextures[1] = new Texture(game, "tiny/car01.png");
					carTextures[2] = new Texture(game, "tiny/car02.png");
					carTextures[3] = new Texture(game, "tiny/car03.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 8) {
			if (screenSizeClass == 2) {
				carTextures[4] = new Texture(game, "cars/car04.png");
				carTextures[5] = new Texture(game, "cars/car05.png");
				carTextures[6] = new Texture(game, "cars/car06.png");
				carTextures[7] = new Texture(game, "cars/car07.png");
			}

			else {
				if (screenSizeClass == 1) {
					carTextures[4] = new Texture(game, "small/car04.png");
					carTextures[5] = new Texture(game, "small/car05.png");
					carTextures[6] = new Texture(game, "small/car06.png");
					carTextures[7] = new Texture(game, "small/car07.png");
				}

				else {
					carTextures[4] = new Texture(game, "tiny/car04.png");
					carTextures[5] = new Texture(game, "tiny/car05.png");
					carTextures[6] = new Texture(game, "tiny/car06.png");
					carTextures[7] = new Texture(game, "tiny/car07.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 9) {
			if (screenSizeClass == 2) {
				carTextures[8] = new Texture(game, "cars/car08.png");
				carTextures[9] = new Texture(game, "cars/car09.png");
				carTextures[10] = new Texture(game, "cars/car10.png");
				carTextures[11] = new Texture(game, "cars/car11.png");
			}

			else {
				if (screenSizeClass == 1) {
					carTextures[8] = new Texture(game, "small/car08.png");
					carTextures[9] = new Texture(game, "small/car09.png");
					carTextures[10] = new Texture(game, "small/car10.png");
					carTextures[11] = new Texture(game, "small/car11.png");
				}

				else {
					carTextures[8] = new Texture(game, "tiny/car08.png");
					carTextures[9] = new Texture(game, "tiny/car09.png");
					carTextures[10] = new Texture(game, "tiny/car10.png");
					carTextures[11] = new Texture(game, "tiny/car11.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 10) {
			if (screenSizeClass == 2) {
				carTextures[12] = new Texture(game, "cars/car12.png");
				carTextures[13] = new Texture(game, "cars/car13.png");
				carTextures[14] = new Texture(game, "cars/car14.png");
				carTextures[15] = new Texture(game, "cars/car15.png");
			}

			else {
				if (screenSizeClass == 1) {
					carTextures[12] = new Texture(game, "small/car12.png");
					carTextures[13] = new Texture(game, "small/car13.png");
					carTextures[14] = new Texture(game, "small/car14.png");
					carTextures[15] = new Texture(game, "small/car15.png");
				}

				else {
					carTextures[12] = new Texture(game, "tiny/car12.png");
					carTextures[13] = new Texture(game, "tiny/car13.png");
					carTextures[14] = new Texture(game, "tiny/car14.png");
					carTextures[15] = new Texture(game, "tiny/car15.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 11) {
			if (screenSizeClass == 2) {
				carTextures[16] = new Texture(game, "cars/car16.png");
				carTextures[17] = new Texture(game, "cars/car17.png");
				carTextures[18] = new Texture(game, "cars/car18.png");
				carTextures[19] = new Texture(game, "cars/car19.png");
			}

			else {
				if (screenSizeClass == 1) {
					carTextures[16] = new Texture(game, "small/car16.png");
					carTextures[17] = new Texture(game, "small/car17.png");
					carTextures[18] = new Texture(game, "small/car18.png");
					carTextures[19] = new Texture(game, "small/car19.png");
				}

				else {
					carTextures[16] = new Texture(game, "tiny/car16.png");
					carTextures[17] = new Texture(game, "tiny/car17.png");
					carTextures[18] = new Texture(game, "tiny/car18.png");
					carTextures[19] = new Texture(game, "tiny/car19.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 12) {
			if (screenSizeClass == 2) {
				carTextures[20] = new Texture(game, "cars/car20.png");
				carTextures[21] = new Texture(game, "cars/car21.png");
				carTextures[22] = new Texture(game, "cars/car22.png");
				carTextures[23] = new Texture(game, "cars/car23.png");
				carTextures[24] = new Texture(game, "cars/car24.png");
				carTextures[25] = new Texture(game, "cars/car25.png");
				carTextures[26] = new Texture(game, "cars/car26.png");
				carTextures[27] = new Texture(game, "cars/car27.png");
			}

			else {
				if (screenSizeClass == 1) {
					carTextures[20] = new Texture(game, "small/car20.png");
					carTextures[21] = new Texture(game, "small/car21.png");
					carTextures[22] = new Texture(game, "small/car22.png");
					carTextures[23] = new Texture(game, "small/car23.png");
					carTextures[24] = new Texture(game, "small/car24.png");
					carTextures[25] = new Texture(game, "small/car25.png");
					carTextures[26] = new Texture(game, "small/car26.png");
					carTextures[27] = new Texture(game, "small/car27.png");
				}

				else {
					carTextures[20] = new Texture(game, "tiny/car20.png");
					carTextures[21] = new Texture(game, "tiny/car21.png");
					carTextures[22] = new Texture(game, "tiny/car22.png");
					carTextures[23] = new Texture(game, "tiny/car23.png");
					carTextures[24] = new Texture(game, "tiny/car24.png");
					carTextures[25] = new Texture(game, "tiny/car25.png");
					carTextures[26] = new Texture(game, "tiny/car26.png");
					carTextures[27] = new Texture(game, "tiny/car27.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 13) {
			if (screenSizeClass == 2) {
				// Slots 28 and 29 hold the two AI car textures, at the same indices as the AI
				// entries in carModels and lightModels.
				carTextures[28] = new Texture(game, "cars/AI_car01.png");
				carTextures[29] = new Texture(game, "cars/AI_car02.png");
			}

			else {
				if (screenSizeClass == 1) {
					carTextures[28] = new Texture(game, "small/AI_car01.png");
					carTextures[29] = new Texture(game, "small/AI_car02.png");
				}

				else {
					carTextures[28] = new Texture(game, "tiny/AI_car01.png");
					carTextures[29] = new Texture(game, "tiny/AI_car02.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 14) {
			// Each car mesh gets its own step. Meshes always come from the cars folder whatever
			// screenSizeClass is; only the textures depend on the size class.
			carModels[0] = ObjLoader.load(game, "cars/car00.obj");
			nextStep = n + 1;
		}

		else if (n == 15) {
			carModels[1] = ObjLoader.load(game, "cars/car01.obj");
			nextStep = n + 1;
		}

		else if (n == 16) {
			carModels[2] = ObjLoader.load(game, "cars/car02.obj");
			nextStep = n + 1;
		}

		else if (n == 17) {
			carModels[3] = ObjLoader.load(game, "cars/car03.obj");
			nextStep = n + 1;
		}

		else if (n == 18) {
			carModels[4] = ObjLoader.load(game, "cars/car04.obj");
			nextStep = n + 1;
		}

		else if (n == 19) {
			carModels[5] = ObjLoader.load(game, "cars/car05.obj");
			nextStep = n + 1;
		}

		else if (n == 20) {
			carModels[6] = ObjLoader.load(game, "cars/car06.obj");
			nextStep = n + 1;
		}

		else if (n == 21) {
			carModels[7] = ObjLoader.load(game, "cars/car07.obj");
			nextStep = n + 1;
		}

		else if (n == 22) {
			carModels[8] = ObjLoader.load(game, "cars/car08.obj");
			nextStep = n + 1;
		}

		else if (n == 23) {
			carModels[9] = ObjLoader.load(game, "cars/car09.obj");
			nextStep = n + 1;
		}

		else if (n == 24) {
			carModels[10] = ObjLoader.load(game, "cars/car10.obj");
			nextStep = n + 1;
		}

		else if (n == 25) {
			carModels[11] = ObjLoader.load(game, "cars/car11.obj");
			nextStep = n + 1;
		}

		else if (n == 26) {
			carModels[12] = ObjLoader.load(game, "cars/car12.obj");
			nextStep = n + 1;
		}

		else if (n == 27) {
			carModels[13] = ObjLoader.load(game, "cars/car13.obj");
			nextStep = n + 1;
		}

		else if (n == 28) {
			carModels[14] = ObjLoader.load(game, "cars/car14.obj");
			nextStep = n + 1;
		}

		else if (n == 29) {
			carModels[15] = ObjLoader.load(game, "cars/car15.obj");
			nextStep = n + 1;
		}

		else if (n == 30) {
			carModels[16] = ObjLoader.load(game, "cars/car16.obj");
			nextStep = n + 1;
		}

		else if (n == 31) {
			carModels[17] = ObjLoader.load(game, "cars/car17.obj");
			nextStep = n + 1;
		}

		else if (n == 32) {
			carModels[18] = ObjLoader.load(game, "cars/car18.obj");
			nextStep = n + 1;
		}

		else if (n == 33) {
			carModels[19] = ObjLoader.load(game, "cars/car19.obj");
			nextStep = n + 1;
		}

		else if (n == 34) {
			carModels[20] = ObjLoader.load(game, "cars/car20.obj");
			nextStep = n + 1;
		}

		else if (n == 35) {
			carModels[21] = ObjLoader.load(game, "cars/car21.obj");
			nextStep = n + 1;
		}

		else if (n == 36) {
			carModels[22] = ObjLoader.load(game, "cars/car22.obj");
			nextStep = n + 1;
		}

		else if (n == 37) {
			carModels[23] = ObjLoader.load(game, "cars/car23.obj");
			nextStep = n + 1;
		}

		else if (n == 38) {
			carModels[24] = ObjLoader.load(game, "cars/car24.obj");
			nextStep = n + 1;
		}

		else if (n == 39) {
			carModels[25] = ObjLoader.load(game, "cars/car25.obj");
			nextStep = n + 1;
		}

		else if (n == 40) {
			carModels[26] = ObjLoader.load(game, "cars/car26.obj");
			nextStep = n + 1;
		}

		else if (n == 41) {
			carModels[27] = ObjLoader.load(game, "cars/car27.obj");
			nextStep = n + 1;
		}

		else if (n == 42) {
			carModels[28] = ObjLoader.load(game, "cars/AI_car01.obj");
			nextStep = n + 1;
		}

		else if (n == 43) {
			carModels[29] = ObjLoader.load(game, "cars/AI_car02.obj");
			nextStep = n + 1;
		}

		else if (n == 44) {
			// Light meshes load two per step. Indices follow the car indices, with light_AI01 and
			// light_AI02 in slots 28 and 29.
			lightModels[0] = ObjLoader.load(game, "cars/light00.obj");
			lightModels[1] = ObjLoader.load(game, "cars/light01.obj");
			nextStep = n + 1;
		}

		else if (n == 45) {
			lightModels[2] = ObjLoader.load(game, "cars/light02.obj");
			lightModels[3] = ObjLoader.load(game, "cars/light03.obj");

			nextStep = n + 1;
		}

		else if (n == 46) {
			lightModels[4] = ObjLoader.load(game, "cars/light04.obj");
			lightModels[5] = ObjLoader.load(game, "cars/light05.obj");

			nextStep = n + 1;
		}

		else if (n == 47) {
			lightModels[6] = ObjLoader.load(game, "cars/light06.obj");
			lightModels[7] = ObjLoader.load(game, "cars/light07.obj");

			nextStep = n + 1;
		}

		else if (n == 48) {
			lightModels[8] = ObjLoader.load(game, "cars/light08.obj");
			lightModels[9] = ObjLoader.load(game, "cars/light09.obj");

			nextStep = n + 1;
		}

		else if (n == 49) {
			lightModels[10] = ObjLoader.load(game, "cars/light10.obj");
			lightModels[11] = ObjLoader.load(game, "cars/light11.obj");

			nextStep = n + 1;
		}

		else if (n == 50) {
			lightModels[12] = ObjLoader.load(game, "cars/light12.obj");
			lightModels[13] = ObjLoader.load(game, "cars/light13.obj");

			nextStep = n + 1;
		}

		else if (n == 51) {
			lightModels[14] = ObjLoader.load(game, "cars/light14.obj");
			lightModels[15] = ObjLoader.load(game, "cars/light15.obj");

			nextStep = n + 1;
		}

		else if (n == 52) {
			lightModels[16] = ObjLoader.load(game, "cars/light16.obj");
			lightModels[17] = ObjLoader.load(game, "cars/light17.obj");

			nextStep = n + 1;
		}

		else if (n == 53) {
			lightModels[18] = ObjLoader.load(game, "cars/light18.obj");
			lightModels[19] = ObjLoader.load(game, "cars/light19.obj");

			nextStep = n + 1;
		}

		else if (n == 54) {
			lightModels[20] = ObjLoader.load(game, "cars/light20.obj");
			lightModels[21] = ObjLoader.load(game, "cars/light21.obj");

			nextStep = n + 1;
		}

		else if (n == 55) {
			lightModels[22] = ObjLoader.load(game, "cars/light22.obj");
			lightModels[23] = ObjLoader.load(game, "cars/light23.obj");

			nextStep = n + 1;
		}

		else if (n == 56) {
			lightModels[24] = ObjLoader.load(game, "cars/light24.obj");
			lightModels[25] = ObjLoader.load(game, "cars/light25.obj");

			nextStep = n + 1;
		}

		else if (n == 57) {
			lightModels[26] = ObjLoader.load(game, "cars/light26.obj");
			lightModels[27] = ObjLoader.load(game, "cars/light27.obj");

			nextStep = n + 1;
		}

		else if (n == 58) {
			lightModels[28] = ObjLoader.load(game, "cars/light_AI01.obj");
			lightModels[29] = ObjLoader.load(game, "cars/light_AI02.obj");

			nextStep = n + 1;
		}

		else if (n == 59) {
			// Environment meshes load one per step. Indices 0 to 19 are set in steps 59 to 78 in
			// ascending order.
			envModels[0] = ObjLoader.load(game, "envi/road_road.obj");

			nextStep = n + 1;
		}

		else if (n == 60) {
			envModels[1] = ObjLoader.load(game, "envi/road_barricade.obj");

			nextStep = n + 1;
		}

		else if (n == 61) {
			envModels[2] = ObjLoader.load(game, "envi/check.obj");
			nextStep = n + 1;
		}

		else if (n == 62) {
			envModels[3] = ObjLoader.load(game, "envi/sky.obj");
			nextStep = n + 1;
		}

		else if (n == 63) {
			envModels[4] = ObjLoader.load(game, "envi/road_traffic_off.obj");
			nextStep = n + 1;
		}

		else if (n == 64) {
			envModels[5] = ObjLoader.load(game, "envi/road_traffic_on.obj");
			nextStep = n + 1;
		}

		else if (n == 65) {
			envModels[6] = ObjLoader.load(game, "envi/tiretrack.obj");
			nextStep = n + 1;
		}

		else if (n == 66) {
			envModels[7] = ObjLoader.load(game, "envi/tire.obj");
			nextStep = n + 1;
		}

		else if (n == 67) {
			envModels[8] = ObjLoader.load(game, "envi/driver.obj");
			nextStep = n + 1;
		}

		else if (n == 68) {
			envModels[9] = ObjLoader.load(game, "envi/drivers.obj");
			nextStep = n + 1;
		}

		else if (n == 69) {
			envModels[10] = ObjLoader.load(game, "envi/police.obj");
			nextStep = n + 1;
		}

		else if (n == 70) {
			envModels[11] = ObjLoader.load(game, "envi/polices.obj");
			nextStep = n + 1;
		}

		else if (n == 71) {
			envModels[12] = ObjLoader.load(game, "envi/parking_off.obj");
			nextStep = n + 1;
		}

		else if (n == 72) {
			envModels[13] = ObjLoader.load(game, "envi/parking_on.obj");
			nextStep = n + 1;
		}

		else if (n == 73) {
			envModels[14] = ObjLoader.load(game, "envi/driver2.obj");
			nextStep = n + 1;
		}

		else if (n == 74) {
			envModels[15] = ObjLoader.load(game, "envi/driver2s.obj");
			nextStep = n + 1;
		}

		else if (n == 75) {
			envModels[16] = ObjLoader.load(game, "envi/vip.obj");
			nextStep = n + 1;
		}

		else if (n == 76) {
			envModels[17] = ObjLoader.load(game, "envi/vips.obj");
			nextStep = n + 1;
		}

		else if (n == 77) {
			envModels[18] = ObjLoader.load(game, "envi/road_block.obj");
			nextStep = n + 1;
		}

		else if (n == 78) {
			envModels[19] = ObjLoader.load(game, "envi/road_fence.obj");
			nextStep = n + 1;
		}

		else if (n == 79) {
			// Only road_barricade here and the road_block pair in step 85 depend on the screen
			// class. Every other environment texture always loads from the envi folder, and the
			// files mix jpg and png.
			envTextures[0] = new Texture(game, "envi/road_road.jpg");
			if (screenSizeClass == 2) {
				envTextures[1] = new Texture(game, "envi/road_barricade.png");
			}

			else {
				if (screenSizeClass == 1) {
					envTextures[1] = new Texture(game, "small/road_barricade.png");
				}

				else {
					envTextures[1] = new Texture(game, "tiny/road_barricade.png");
				}
			}

			envTextures[2] = new Texture(game, "envi/check.jpg");
			nextStep = n + 1;
		}

		else if (n == 80) {
			envTextures[3] = new Texture(game, "envi/sky.jpg");
			nextStep = n + 1;
		}

		else if (n == 81) {
			envTextures[4] = new Texture(game, "envi/road_traffic_off.png");
			envTextures[5] = new Texture(game, "envi/road_traffic_on.png");
			nextStep = n + 1;
		}

		else if (n == 82) {
			envTextures[6] = new Texture(game, "envi/tiretrack.png");
			envTextures[7] = new Texture(game, "envi/tire.png");
			nextStep = n + 1;
		}

		else if (n == 83) {
			envTextures[8] = new Texture(game, "envi/driver.jpg");
			envTextures[9] = new Texture(game, "envi/light.png");
			nextStep = n + 1;
		}

		else if (n == 84) {
			envTextures[10] = new Texture(game, "envi/police.jpg");
			envTextures[11] = new Texture(game, "envi/vip.jpg");
			envTextures[12] = new Texture(game, "envi/parking_box.png");
			nextStep = n + 1;
		}

		else if (n == 85) {
			// Same three-way folder choice as for the car textures, applied to envTextures slots
			// 13 and 14.
			if (screenSizeClass == 2) {
				envTextures[13] = new Texture(game, "envi/road_block_1.png");
				envTextures[14] = new Texture(game, "envi/road_block_2.png");
			}

			else {
				if (screenSizeClass == 1) {
					envTextures[13] = new Texture(game, "small/road_block_1.png");
					envTextures[14] = new Texture(game, "small/road_block_2.png");
				}

				else {
					envTextures[13] = new Texture(game, "tiny/road_block_1.png");
					envTextures[14] = new Texture(game, "tiny/road_block_2.png");
				}
			}

			nextStep = n + 1;
		}

		else if (n == 86) {
			// Twenty cells per row: l % 20 picks the column and l / 20 the row, spaced 50 and 38
			// apart, each 48x36, starting at offset 2. For l = 25 the arguments are 2 + 5*50 = 252
			// and 2 + 1*38 = 40. The last cell, l = 236, gets 802 and 420.
			for (int l = 0; l < 237; l++) {
				tileRegions[l] = new TextureRegion(worldTexture, 2 + (l % 20) * 50, 2 + (l / 20) * 38, 48, 36);
			}

			nextStep = n + 1;
		}

		else if (n == 87) {
			// Sounds load one or two per step. This one is mp3; the others are ogg files.
			startSound = game.getAudio().newSound("sounds/start2.mp3");
			nextStep = n + 1;
		}

		else if (n == 88) {
			crashSound = game.getAudio().newSound("sounds/Crash2.ogg");
			toggleSound = game.getAudio().newSound("sounds/toggle2.ogg");

			nextStep = n + 1;
		}

		else if (n == 89) {
			clickSound = game.getAudio().newSound("sounds/click1.ogg");
			submitSound = game.getAudio().newSound("sounds/submission.ogg");

			nextStep = n + 1;
		}

		else if (n == 90) {
			clapSound = game.getAudio().newSound("sounds/clap.ogg");
			hornSound = game.getAudio().newSound("sounds/horn.ogg");
			nextStep = n + 1;
		}

		else if (n == 91) {
			brakeSound = game.getAudio().newSound("sounds/brake.ogg");

			nextStep = n + 1;
		}

		else if (n == 92) {
			// If newMusic yields null, the block below is skipped. The field stays null, and the
			// music helpers then ignore it.
			backgroundMusic = game.getAudio().newMusic("sounds/newlife.mp3");
			if (backgroundMusic != null) {
				// The music loops at a volume of 0.2. It starts at once unless the saved setting
				// disables music, so it can begin playing while steps 93 to 95 are still ahead.
				backgroundMusic.setLooping(true);
				backgroundMusic.setVolume(0.2f);
				if (!DrDrivingActivity.saveData.musicDisabled)
					backgroundMusic.play();
			}

			nextStep = n + 1;
		}

		else if (n == 93) {
			engineSound = game.getAudio().newSound("sounds/engine6.ogg");

			nextStep = n + 1;
		}

		else if (n == 94) {
			driftSound = game.getAudio().newSound("sounds/driftlow.ogg");

			nextStep = n + 1;
		}

		else if (n == 95) {
			// Step 95 is the last working step. The call after it enters the final branch.
			blinkerSound = game.getAudio().newSound("sounds/blinker.ogg");

			nextStep = n + 1;
		}

		else {
			// Loading finished
			nextStep = 96;
		}

		return nextStep;
	}

	/**
	 * Reloads at most one texture per call. The else-if chain stops at the first flagged sheet,
	 * and each loop returns after the first flagged car or environment texture. The order is ui,
	 * logo, world, background, menu, then car textures by index, then environment textures. To
	 * restore every flagged texture, call it repeatedly; being void, it gives no sign of whether
	 * anything was reloaded.
	 */
	static void reloadLostTextures() {
		if (uiTexture != null && uiTexture.needsReload) {
			uiTexture.reload();
		}

		else if (logoTexture != null && logoTexture.needsReload) {
			logoTexture.reload();
		}

		else if (worldTexture != null && worldTexture.needsReload) {
			worldTexture.reload();
		}

		else if (backgroundTexture != null && backgroundTexture.needsReload) {
			backgroundTexture.reload();
		}

		else if (menuTexture != null && menuTexture.needsReload) {
			menuTexture.reload();
		}

		else {
			for (Texture lostTexture : carTextures) {
				if (lostTexture != null && lostTexture.needsReload) {
					lostTexture.reload();
					return;
				}
			}

			for (Texture lostTexture : envTextures) {
				if (lostTexture != null && lostTexture.needsReload) {
					lostTexture.reload();
					return;
				}
			}
		}
	}

	/**
	 * Ignores a null clip. Unlike playSound, it does not check any saved setting, so the caller
	 * decides whether music is allowed.
	 */
	static void playMusic(Music music) {
		if (music != null) {
			music.play();
		}
	}

	/**
	 * Ignores a null clip, which covers the time before step 92 and after loadLogo resets
	 * backgroundMusic.
	 */
	static void pauseMusic(Music music) {
		if (music != null) {
			music.pause();
		}
	}

	/**
	 * Checks the saved sound setting first, then ignores a null sound. A sound whose step has not
	 * run yet is null and is silently skipped. It plays at volume 1.
	 */
	static void playSound(Sound sound) {
		if (!DrDrivingActivity.saveData.soundDisabled) {
			if (sound != null) {
				sound.play(1);
			}
		}
	}

	/**
	 * Same checks as playSound, but the volume v is passed to play unchanged, without any clamping
	 * here.
	 */
	static void playSoundVolume(Sound sound, float v) {
		if (!DrDrivingActivity.saveData.soundDisabled) {
			if (sound != null) {
				sound.play(v);
			}
		}
	}


	/**
	 * Loads the logo texture and its regions all at once instead of in steps. It also sets
	 * backgroundMusic to null, so the music helpers skip it until step 92 creates it again.
	 */
	public static void loadLogo(GLGame game) {

		backgroundMusic = null;

		logoTexture = new Texture(game, "logo.png");
		logoDot = new TextureRegion(logoTexture, 307, 937, 2, 2);
		logoBanner = new TextureRegion(logoTexture, 12, 775, 286, 170);

		// Index 0 holds this 302x72 banner cut. That is why the loop below writes from index 1.
		logoRegions[0] = new TextureRegion(logoTexture, 10, 950, 302, 72);

		for (int n = 0; n < 24; n++) {
			// Thirteen cells per row, 78 apart, each 72x72, starting at offset 6. For n = 12 the
			// arguments are 6 + 12*78 = 942 and 6, still in row 0. For n = 13 the row wraps,
			// giving 6 and 84. The target index is n + 1, so n = 23 fills logoRegions[24].
			logoRegions[n + 1] = new TextureRegion(logoTexture, 6 + (n % 13) * 78, 6 + (n / 13) * 78, 72, 72);
		}

	}

	/**
	 * Disposes every non-null texture and mesh held here. The null checks let it run after partial
	 * loading, when later slots were never filled. The fields still refer to the disposed objects
	 * afterwards. Regions, sprite batches and sounds are not released here.
	 */
	static void disposeAll() {
		if (uiTexture != null)
			uiTexture.dispose();
		if (worldTexture != null)
			worldTexture.dispose();
		if (backgroundTexture != null)
			backgroundTexture.dispose();
		if (menuTexture != null)
			menuTexture.dispose();
		if (logoTexture != null)
			logoTexture.dispose();

		// Walks all 30 slots, since any slot may still be null if loading stopped early.
		for (Texture disposableTexture : carTextures) {
			if (disposableTexture != null)
				disposableTexture.dispose();
		}

		for (Texture disposableTexture : envTextures) {
			if (disposableTexture != null)
				disposableTexture.dispose();
		}

		// Car, light and environment meshes are disposed in that order. Each array is checked slot
		// by slot for null.
		for (Mesh disposableModel : carModels) {
			if (disposableModel != null)
				disposableModel.dispose();
		}

		for (Mesh disposableModel : lightModels) {
			if (disposableModel != null)
				disposableModel.dispose();
		}

		for (Mesh disposableModel : envModels) {
			if (disposableModel != null)
				disposableModel.dispose();
		}

		if (backgroundMusic != null) {
			if (!DrDrivingActivity.saveData.musicDisabled) {
				backgroundMusic.play();
			}
		}

	}

}
