/*
 * Builds the static table of car specs that Car copies by index, and it must be filled by loadCars
 * before any car spawns. Ids 0 to 27 are player-selectable cars and 28 to 29 are the bus and the
 * truck; each entry is filled by one set call and one setDimensions call.
 */
package com.obvora.drdriving.crypto;

import com.obvora.drdriving.objects.CarSpec;

public class CarCatalog {

	/**
	 * Ids double as indexes into cars; Car.loadModel clamps to CAR_CHESS, the highest of these.
	 */
	public static final int CAR_KOS = 0;
	public static final int CAR_AYH = 1;
	public static final int CAR_SH = 2;
	public static final int CAR_ESDAS = 3;
	public static final int CAR_JUNO = 4;
	public static final int CAR_SHC = 5;
	public static final int CAR_SJ = 6;
	public static final int CAR_JIO = 7;
	public static final int CAR_BKS = 8;
	public static final int CAR_RHS = 9;
	public static final int CAR_YMJ = 10;
	public static final int CAR_KEJ = 11;
	public static final int CAR_ISHS = 12;
	public static final int CAR_KAIST = 13;
	public static final int CAR_JBU = 14;
	public static final int CAR_MANE = 15;
	public static final int CAR_FALCON = 16;
	public static final int CAR_MAPLE = 17;
	public static final int CAR_RIVER = 18;
	public static final int CAR_CLOUD = 19;
	public static final int CAR_PEBBLE = 20;
	public static final int CAR_AERO = 21;
	public static final int CAR_JANGGI = 22;
	public static final int CAR_KOREA = 23;
	public static final int CAR_NAR = 24;
	public static final int CAR_CHOCO = 25;
	public static final int CAR_ORBIT = 26;
	public static final int CAR_CHESS = 27;

	/**
	 * Reachable only through Car.spawn, since loadModel clamps indexes above 27.
	 */
	public static final int BUS_ORG = 28;
	public static final int TRUCK_ORG = 29;

	/**
	 * Length 30 covers ids 0 to 29; every slot is null until loadCars runs, so reading a spec
	 * earlier throws NullPointerException.
	 */
	public static final CarSpec[] cars = new CarSpec[30];
	
	/**
	 * Replaces every entry with a new CarSpec before filling it, so a second call discards any
	 * changes made to the old specs.
	 */
	public static void loadCars(){
		for (int i = 0; i < cars.length; i++)
			cars[i] = new CarSpec();

		// Each row passes its own id first and its name last; the order of the numbers between
		// them is defined by CarSpec.set.
		cars[CAR_KOS].set		(CAR_KOS,     		10,  10,  10,  40, 10, 20, 1.62f, 0.7f, 0.95f, 1.18f, 19.2f, 0.8f, 100, 0, "KOS");
		cars[CAR_AYH].set		(CAR_AYH,     		30,  20,  30,  20, 40, 30, 2.38f, 0.83f, 1.1f, 1.3f, 18.0f, 1.0f, 200, -2000, "AYH");
		cars[CAR_SH].set		(CAR_SH,     		20,  30,  20,  30, 30, 40, 2.24f, 0.85f, 1.15f, 1.6f, 18.2f, 1.0f, 160, -2000, "SH");
		cars[CAR_ESDAS].set		(CAR_ESDAS,     	40,  40,  40,  10, 20, 10, 2.15f, 0.86f, 1.05f, 1.3f, 18.6f, 0.9f, 240, -5000, "ESDAS");
		cars[CAR_JUNO].set		(CAR_JUNO,     		15,  15,  15,  45, 15, 25, 1.66f, 0.72f, 1.05f, 1.31f, 19.2f, 0.8f, 160, -5000, "JUNO");
		cars[CAR_SHC].set		(CAR_SHC,     		35,  25,  35,  25, 45, 35, 2.42f, 0.85f, 1.3f, 1.4f, 18.0f, 1.0f, 260, -9000, "SHC");
		cars[CAR_SJ].set		(CAR_SJ,     		25,  35,  25,  35, 35, 45, 2.13f, 0.88f, 1.15f, 1.52f, 18.0f, 1.0f, 220, -9000, "SJ");
		cars[CAR_JIO].set		(CAR_JIO,     		45,  45,  45,  15, 25, 15, 1.93f, 0.84f, 1.0f, 1.22f, 18.6f, 0.9f, 300, 100, "JIO");
		cars[CAR_BKS].set		(CAR_BKS,     		20,  20,  20,  50, 20, 30, 1.76f, 0.79f, 1.2f, 1.34f, 19.2f, 0.8f, 220, 100, "BKS");
		cars[CAR_RHS].set		(CAR_RHS,     		40,  30,  40,  30, 50, 40, 2.51f, 0.89f, 1.3f, 1.55f, 17.8f, 1.1f, 320, 200, "RHS");
		cars[CAR_YMJ].set		(CAR_YMJ,     		30,  40,  30,  40, 40, 50, 2.34f, 0.88f, 1.15f, 1.6f, 18.6f, 0.9f, 280, 200, "YMJ");
		cars[CAR_KEJ].set		(CAR_KEJ,     		50,  50,  50,  20, 30, 20, 2.16f, 0.90f, 1.0f, 1.35f, 18.6f, 0.9f, 360, 300, "KEJ");
		cars[CAR_ISHS].set		(CAR_ISHS,     		25,  25,  25,  55, 25, 35, 1.81f, 0.80f, 1.2f, 1.44f, 19.2f, 0.8f, 280, 300, "ISHS");
		cars[CAR_KAIST].set		(CAR_KAIST,     	45,  35,  45,  35, 55, 45, 2.35f, 0.89f, 1.0f, 1.5f, 17.8f, 1.1f, 380, 400, "KAIST");
		cars[CAR_JBU].set		(CAR_JBU,     		35,  45,  35,  45, 45, 55, 2.21f, 0.93f, 1.1f, 1.64f, 18.6f, 0.9f, 340, 400, "JBU");
		cars[CAR_MANE].set		(CAR_MANE,     		55,  55,  55,  25, 35, 25, 2.20f, 0.91f, 1.0f, 1.3f, 18.6f, 1.0f, 420, 500, "MANE");
		cars[CAR_FALCON].set	(CAR_FALCON,     	30,  30,  30,  60, 30, 40, 1.86f, 0.84f, 1.0f, 1.36f, 19.2f, 0.9f, 340, 10, "FALCON");
		cars[CAR_MAPLE].set		(CAR_MAPLE,     	50,  40,  50,  40, 60, 50, 2.44f, 0.92f, 1.00f, 1.5f, 18.0f, 1.05f, 440, 20, "MAPLE");
		cars[CAR_RIVER].set		(CAR_RIVER,     	40,  50,  40,  50, 50, 60, 2.49f, 0.92f, 1.25f, 1.7f, 17.8f, 1.1f, 400, 20, "RIVER");
		cars[CAR_CLOUD].set		(CAR_CLOUD,     	60,  60,  60,  30, 40, 30, 2.22f, 0.93f, 0.90f, 1.35f, 18.4f, 0.95f, 480, 30, "CLOUD");
		cars[CAR_PEBBLE].set	(CAR_PEBBLE,     	35,  35,  35,  65, 35, 45, 2.09f, 0.89f, 1.00f, 1.4f, 19.2f, 0.95f, 400, 30, "PEBBLE");
		cars[CAR_AERO].set		(CAR_AERO,     		55,  45,  55,  45, 65, 55, 2.61f, 0.99f, 1.0f, 1.58f, 18.0f, 1.2f, 500, 40, "AERO");
		cars[CAR_JANGGI].set	(CAR_JANGGI,     	45,  55,  45,  55, 55, 65, 2.90f, 1.08f, 1.6f, 2.05f, 17.8f, 1.4f, 460, 40, "JANGGI");
		cars[CAR_KOREA].set		(CAR_KOREA,     	65,  65,  65,  35, 45, 35, 2.34f, 0.97f, 1.05f, 1.31f, 18.4f, 1.0f, 540, 50, "KOREA");
		cars[CAR_NAR].set		(CAR_NAR,     		40,  40,  40,  70, 40, 50, 1.70f, 0.73f, 1.00f, 1.56f, 19.2f, 0.95f, 460, 50, "NAR");
		cars[CAR_CHOCO].set		(CAR_CHOCO,     	60,  50,  60,  50, 70, 60, 2.63f, 1.09f, 1.00f, 1.52f, 18.0f, 1.2f, 560, 60, "CHOCO");
		cars[CAR_ORBIT].set		(CAR_ORBIT,     	50,  60,  50,  60, 60, 70, 2.80f, 1.02f, 1.6f, 1.75f, 17.8f, 1.4f, 520, 60, "ORBIT");
		cars[CAR_CHESS].set		(CAR_CHESS,     	70,  70,  70,  40, 50, 40, 1.96f, 0.93f, 1.00f, 1.17f, 18.4f, 1.0f, 600, 80, "CHESS");

		// The bus and truck rows pass 0 for the two numbers before the name, where every player
		// car passes nonzero values for at least one of them.
		cars[BUS_ORG].set		(BUS_ORG,     		10,  10,  30,  10, 10, 10, 3.42f, 0.98f, 2.0f, 1.9f, 14.0f, 2.0f, 0, 0, "BUS");
		cars[TRUCK_ORG].set		(TRUCK_ORG,     	10,  10,  30,  10, 10, 10, 4.10f, 1.10f, 2.0f, 2.0f, 12.0f, 3.0f, 0, 0, "TRUCK");

		// Second pass over the same entries with four numbers each; rows are addressed by
		// constant, so their order here does not matter.
		cars[CAR_KOS].setDimensions(.248f,	1.110f,	1.250f, 1f);
		cars[CAR_AYH].setDimensions(.275f,	1.391f,	1.547f, 1.15f);
		cars[CAR_SH].setDimensions(.330f,	1.580f,	1.354f, 1.19f);
		cars[CAR_ESDAS].setDimensions(.317f, 1.352f, 1.472f, 1.20f);
		cars[CAR_JUNO].setDimensions(.253f,	1.253f,	1.216f, .96f);
		cars[CAR_SHC].setDimensions(.326f,	1.599f,	1.571f, 1.19f);
		cars[CAR_SJ].setDimensions(.322f,	1.347f,	1.556f, 1.23f);
		cars[CAR_JIO].setDimensions(.286f,	1.284f,	1.382f, 1.15f);
		cars[CAR_BKS].setDimensions(.297f,	1.108f,	1.371f, 1.10f);
		cars[CAR_RHS].setDimensions(.352f,	1.792f,	1.626f, 1.28f);
		cars[CAR_YMJ].setDimensions(.325f,	1.660f,	1.155f, 1.24f);
		cars[CAR_KEJ].setDimensions(.326f,	1.250f,	1.505f, 1.32f);
		cars[CAR_ISHS].setDimensions(.305f,	1.256f,	1.385f, 1.10f);
		cars[CAR_KAIST].setDimensions(.322f, 1.771f, 1.552f, 1.24f);
		cars[CAR_JBU].setDimensions(.325f,	1.505f,	1.553f, 1.23f);
		cars[CAR_MANE].setDimensions(.309f,	1.496f,	1.430f, 1.23f);
		cars[CAR_FALCON].setDimensions(.270f, 1.283f,	1.417f, 1.10f);
		cars[CAR_MAPLE].setDimensions(.340f, 1.768f, 1.439f, 1.23f);
		cars[CAR_RIVER].setDimensions(.365f, 1.758f, 1.751f, 1.23f);
		cars[CAR_CLOUD].setDimensions(.329f, 1.361f, 1.487f, 1.31f);
		cars[CAR_PEBBLE].setDimensions(.290f,	1.449f,	1.442f, 1.21f);
		cars[CAR_AERO].setDimensions(.340f,	1.834f,	1.603f, 1.33f);
		cars[CAR_JANGGI].setDimensions(.375f,	2.181f,	1.435f, 1.33f);
		cars[CAR_KOREA].setDimensions(.329f,  1.338f,	1.758f, 1.34f);
		cars[CAR_NAR].setDimensions(.298f,  1.160f, 1.309f, .99f);
		cars[CAR_CHOCO].setDimensions(.355f,	1.860f,	1.517f, 1.45f);
		cars[CAR_ORBIT].setDimensions(.355f,  1.687f, 1.548f, 1.38f);
		cars[CAR_CHESS].setDimensions(.330f,	1.214f,	1.352f, 1.38f);

		cars[BUS_ORG].setDimensions(.375f,  1.693f,   1.363f, 1.44f);
		cars[TRUCK_ORG].setDimensions(.471f,   2.801f,   2.954f, 1.63f);

	}
	
}
