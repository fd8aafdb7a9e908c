package jp.co.cymevan.nekoatsume;
import android.content.pm.PackageInfo;
import java.util.Locale;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.base.engine.SceneLayer;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.ui.ListWindow;

public class GameScene extends BaseScene {
	public int gameMode;
	public GaugeBar fader;
	public SpriteRenderer graphics;
	public GlHost imageLoader;
	public SoundPlayer soundPlayer;
	public ColorPalette menu;
	public ScenarioLoader eventRunner;
	public SpriteDrawer spriteDrawer;
	public int pendingAction;
	public Random random;
	public SpriteBuffer appState;
	public int coins;
	boolean loaded;
	int scrollX;
	int counter;
	public boolean bonusEnabled;
	public BshopData bshopData;
	ListWindow backgroundEffect;
	public boolean adShowing;
	public boolean brochureWaiting;
	private long loadStartTime;
	private int flyerIndex;
	private int flyerIndex2;
	public boolean assetsPending;
	public int confirmResult;
	public int adProvider;
	private int state;
	private int phaseTimer;
	private Texture logoImage;
	private Texture loadGearImage;
	private Texture adImage;
	private CampaignLoader campaign;
	private CampaignLoader itemList;
	private Texture faceImage;
	private Texture flyerImage;
	private Texture flyerImage2;
	private String lastAikotoba;
	private boolean initialized;
	private int lastIndex = 0;
	boolean dirty = false;
	private boolean adActive = false;
	public int language = 0;
	public SceneLayer[] sceneLayers = new SceneLayer[1];
	public int[] workValues = new int[10];
	public int[] flags = new int[50];
	public byte[] itemProgress = new byte[300];
	public int[] slotItems = new int[30];
	public int[] slotCounts = new int[30];
	public String[][] labels2;
	public short[][] cellMap;
	public SpriteAnimation[] catObjects;
	public String[] messageTexts;
	public short[] albumTypes;
	public String[] soundNames;
	public Texture[] images;
	public Sprite[] animations;
	public int[][][] circlePoints;
	public int[][] counts2;
	public int[] flags2;
	public boolean canStart;
	public int[] eventCounts;
	public boolean[][] flagsGrid;
	public int[][] itemGrid;
	public int[] itemB;
	public int[] counters2;
	public int[] flags2d;
	public boolean[] unlocked;
	public String[] defaultNames;
	public int[][] albumPageMasks;
	public int[] albumPageCounts;
	int menuCursor;
	String[] comments;
	String versionName;
	private boolean[] slotUnlocked;
	boolean campaignRunning;
	private boolean eventDone;
	public int[] colorPalette;
	private boolean dialogReady;
	private boolean campaignMode;
	private boolean isRetryPending;
	private boolean busy;
	private boolean dirty2;
	private int[][][] slotPositions;
	private int slotCount;
	private int[][] anchorPositions;
	boolean noticeShown;
	boolean rewardShown;
	boolean giftShown;
	public int dialogIndex;
	public boolean actionPending;
	public int delayFrames;
	public int[] dialogIds;
	public String[] catNames;
	public int[] albumCounts2;
	public int[][] counts4;
	public int[] bestShots;
	private int[][] optionTable;
	private boolean albumChanged;
	public boolean dialogOpen;
	private int listCount;
	private String[] messages;
	public GActivity activity;

	private void initGame() {
		scheduleUpdateIfIdle();
		graphics = getGraphics();
		imageLoader = getGSystem();

		soundPlayer = getAudio();
		soundPlayer.init(activity);
		// 12 sound channels.
		soundPlayer.setChannelCount(12);

		menu = new ColorPalette(this);

		eventRunner = new ScenarioLoader(this);
		menu.scenario = eventRunner;
		menu.setup(50, 670, 320);
		menu.lineCount = 27;
		eventRunner.setPalette(colorPalette.length, colorPalette);

		fader = new GaugeBar(this, 4);

		scheduleRedraw();

		itemList = new CampaignLoader(this, activity.itemListPrimary, activity.itemListSecondary);
		campaign = new CampaignLoader(this, activity.campaignPrimary, activity.campaignSecondary);

		// The first 32 entries map to themselves.
		for (int i = 0; i < 32; ++i) {
			albumTypes[i] = (short)i;
		}

		spriteDrawer = new SpriteDrawer(this);
		spriteDrawer.enabled = true;

		imageLoader.setSuspended(false);

		appState = new SpriteBuffer();

		initialized = false;
		loaded = false;

		random = new Random();
		// The seed comes from the current time, so each launch gets a new sequence.
		random.setSeed(System.currentTimeMillis());

		// Stays empty if the package lookup throws.
		versionName = "";
		try {
			PackageInfo pkg = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			versionName = pkg.versionName;
		} catch (Exception e) {
		}

		float[] vertices = new float[48];

		// The renderer writes 16 points as x,y,z triples, which fills all 48 floats.
		graphics.fillCircleVertices(vertices, 16, 0.0f, 0.0f, 125.0f);
		// The 17th point wraps to the first (i % 16), so each outline is closed. Y is squashed
		// into an ellipse: radius 125 gives a peak y of 125*90/250 = 45.
		for (int i = 0; i < 17; i++) {
			circlePoints[0][i][0] = (int) vertices[(i % 16) * 3 + 0];
			circlePoints[0][i][1] = (int) (vertices[(i % 16) * 3 + 1] * 90.0f / 250.0f);
		}

		// Same squash: 185*130/370 gives a peak y of 65.
		graphics.fillCircleVertices(vertices, 16, 0.0f, 0.0f, 185.0f);
		for (int i = 0; i < 17; i++) {
			circlePoints[1][i][0] = (int) vertices[(i % 16) * 3 + 0];
			circlePoints[1][i][1] = (int) (vertices[(i % 16) * 3 + 1] * 130.0f / 370.0f);
		}

		graphics.fillCircleVertices(vertices, 16, 0.0f, 0.0f, 100.0f);
		for (int i = 0; i < 17; i++) {
			circlePoints[2][i][0] = (int) vertices[(i % 16) * 3 + 0];
			circlePoints[2][i][1] = (int) vertices[(i % 16) * 3 + 1];
		}

		// Fixed outline points when the renderer gave back no vertices
		if (circlePoints[0][0][0] == 0 && circlePoints[0][0][1] == 0) {
			int[][][] tables = new int[][][] {
					new int[][] { { 125, 0 }, { 115, 17 }, { 88, 31 },
							{ 47, 41 }, { 0, 45 }, { -47, 41 }, { -88, 31 },
							{ -115, 17 }, { -125, 0 }, { -115, -17 },
							{ -88, -31 }, { -47, -41 }, { 0, -45 },
							{ 47, -41 }, { 88, -31 }, { 115, -17 },
							{ 125, 0 } },
					new int[][] {
							new int[] { 185, 0 }, new int[] { 170, 24 },
							new int[] { 130, 45 }, new int[] { 70, 60 },
							new int[] { 0, 65 }, new int[] { -70, 60 },
							new int[] { -130, 45 }, new int[] { -170, 24 },
							new int[] { -185, 0 }, new int[] { -170, -24 },
							new int[] { -130, -45 }, new int[] { -70, -60 },
							new int[] { 0, -65 }, new int[] { 70, -60 },
							new int[] { 130, -45 }, new int[] { 170, -24 },
							new int[] { 185, 0 } },
					new int[][] {
							new int[] { 100, 0 }, new int[] { 92, 38 },
							new int[] { 70, 70 }, new int[] { 38, 92 },
							new int[] { 0, 100 }, new int[] { -38, 92 },
							new int[] { -70, 70 }, new int[] { -92, 38 },
							new int[] { -100, 0 }, new int[] { -92, -38 },
							new int[] { -70, -70 }, new int[] { -38, -92 },
							new int[] { 0, -100 }, new int[] { 38, -92 },
							new int[] { 70, -70 }, new int[] { 92, -38 },
							new int[] { 100, 0 } }
			};

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 17; j++) {
					circlePoints[i][j][0] = tables[i][j][0];
					circlePoints[i][j][1] = tables[i][j][1];
				}
			}
		}

		// Each row is x, y, width, height of the box around the matching outline, e.g.
		// -125,-45,250,90 for the first ellipse.
		counts2[0][0] = -125;
		counts2[0][1] = -45;
		counts2[0][2] = 250;
		counts2[0][3] = 90;
		counts2[1][0] = -185;
		counts2[1][1] = -65;
		counts2[1][2] = 370;
		counts2[1][3] = 130;
		counts2[2][0] = -100;
		counts2[2][1] = -100;
		counts2[2][2] = 200;
		counts2[2][3] = 200;

		// Shifts the stored y values by the letterbox once. Running this again would shift them
		// twice.
		for (int i = 0; i < slotPositions.length; i++) {
			for (int j = 0; j < slotPositions[i].length; j++) {
				slotPositions[i][j][1] += graphics.letterboxY;
				slotPositions[i][j][3] += graphics.letterboxY;
			}
		}

		for (int i = 0; i < anchorPositions.length; i++) {
			anchorPositions[i][1] += graphics.letterboxY;
		}

		loadOptions(true);

		if (dirty) {
			startFade(2, 4, 4);
		} else {
			startFade(1, 0, 4);
		}
	}

	private void clearScreen() {
		graphics.setArgb(0, 0, 0, 255);
		graphics.fillScreen();
	}

	// Creates fresh save data or upgrades older versions step by step
	private void migrateSaveData() {
		campaignMode = false;

		// A zero in flags2[1] means no save exists. Fresh data starts at version 8, so only the
		// steps from 8 onward run below.
		if (flags2[1] == 0) {
			flags2[0] = 8;
			flags2[1] = 1;
			flags2[2] = 7;
			flags2[3] = 7;
			flags2[4] = 1;
			flags2[5] = 60;
			flags2[6] = 0;
			flags2[18] = 0;
			flags2[20] = 0;
			flags2[21] = 0;
			flags2[22] = 0;

			itemProgress[0] = 100;

			for (int i = 0; i < slotItems.length; ++i) {
				slotItems[i] = -1;
			}

			for (int i = 0; i < 5; ++i) {
				comments[i] = "";
			}

			flags2[10] = 0;
			flags2[11] = 0;
			flags2[12] = 0;

			for (int i = 10; i < 50; ++i) {
				flags[i] = 0;
			}
			lastAikotoba = "";

			coins = 0;
			flags2[13] = 1;
			flags2[16] = 0;

			for (int i = 0; i < 150; ++i) {
				albumPageCounts[i] = 0;
			}

			writeSave("create init data ", true, false);
		}

		// flags2[0] holds the save version. The checks are plain ifs in rising order, so one call
		// climbs from any old version to 10.
		if (flags2[0] == 1) {
			clearSystemSave();

			flags2[0] = 2;

			for (int i = 10; i < 30; ++i) {
				slotItems[i] = -1;
			}

			flags2[10] = 0;
			flags2[11] = 0;
			flags2[12] = 0;

			setFlag(30);
			setFlag(31);

			writeSave("savedata set version 1 to 2", false, true);
		}

		if (flags2[0] == 2) {
			for (int i = 10; i < 50; ++i) {
				flags[i] = 0;
			}

			lastAikotoba = "";

			flags2[0] = 3;

			writeSave("savedata set version 2 to 3", false, true);
		}

		if (flags2[0] == 3) {
			flags2[14] = 0;
			flags2[16] = 0;

			for (int i = 0; i < 10; ++i) {
				for (int j = 0; j < 30; ++j) {
					optionTable[i][j] = -1;
				}
			}

			flags2[0] = 4;

			writeSave("savedata set version 3 to 4", false, true);
		}

		if (flags2[0] == 4) {
			albumPageMasks[140][0] = 0;
			albumPageMasks[140][1] = 0;
			albumPageMasks[140][2] = 0;
			bestShots[140] = -1;
			flags2[0] = 5;
			flags2[18] = 0;

			for (int i = 0; i < 5; ++i) {
				comments[i] = "";
			}

			for (int i = 0; i < 150; ++i) {
				for (int j = 0; j < 100; ++j) {
					// Clears columns 100 to 199 of each of the 150 rows.
					counts4[i][100 + j] = 0;
				}
			}

			writeSave("savedata set version 4 to 5", false, true);
		}

		if (flags2[0] == 5) {
			for (int i = 0; i < 150; ++i) {
				albumPageCounts[i] = 0;
			}

			flags2[0] = 6;

			writeSave("savedata set version 5 to 6", false, true);
		}

		if (flags2[0] == 6) {
			flags2[20] = 0;
			flags2[21] = 0;
			flags2[22] = 0;
			flags2[0] = 7;

			writeSave("savedata set version 6 to 7", false, true);
		}

		if (flags2[0] == 7) {
			flags2[23] = 0;
			flags2[0] = 8;

			writeSave("savedata set version 7 to 8", false, true);
		}

		// This step does not write; the 9 to 10 step below saves it.
		if (flags2[0] == 8) {
			flags2[24] = 0;
			flags2[0] = 9;
		}

		if (flags2[0] == 9) {
			for (int i = 0; i < 150; ++i) {
				for (int j = 0; j < 15; ++j) {
					// Clears columns 200 to 214 of each row.
					counts4[i][100 + 100 + j] = 0;
				}
			}
			flags2[0] = 10;

			writeSave("savedata set version 9 to 10", false, true);
		}

		// Set after every migration path, whatever the save held.
		itemProgress[0] = 100;

		// Stored volumes are steps, e.g. the default 7 gives 70.
		soundPlayer.setBgmVolume(flags2[2] * 10);
		soundPlayer.setSeVolume(flags2[3] * 10);
	}

	private void updateLogoState() {
		if (imageLoader.isTouched()) {
			isRetryPending = true;
		}
		switch (state) {
		case 0:
			adActive = false;
			delayFrames = 0;
			campaignRunning = false;

			if (adImage != null) {
				imageLoader.releaseTexture(adImage);
				adImage = null;
			}

			if (logoImage != null) {
				imageLoader.releaseTexture(logoImage);
				logoImage = null;
			}

			if (loadGearImage != null) {
				imageLoader.releaseTexture(loadGearImage);
				loadGearImage = null;
			}

			logoImage = imageLoader.loadTexture("hplogo");
			loadGearImage = imageLoader.loadTexture("load_gear");

			state = 1;
			phaseTimer = 0;

			fader.setTarget(0, 255, 0);
			fader.setTarget(0, 0, 64);

			// Clears any touch seen during this first frame, so only touches after the logo
			// appears can shorten it.
			isRetryPending = false;
			break;

		case 1:
			++phaseTimer;
			// The logo shows for 9 frames before the load wait and the timer start.
			if (phaseTimer > 8) {
				state = 2;
				loadStartTime = System.currentTimeMillis();
			}
			break;

		case 2:
			++phaseTimer;
			if (assetsPending) {
				break;
			}
			if (activity.handler != null) {
				activity.handler.removeCallbacks(activity.pendingRunnable);
				activity.pendingRunnable = null;
			}
			loadAnimations();
			// No break here on purpose: once the animations are loaded, the elapsed-time check in
			// case 3 runs in this same frame.
			state = 3;

		case 3:
			// elapsed time in tenths of a second
			long duration = (System.currentTimeMillis() - loadStartTime) / 100L;
			// A negative span means the wall clock moved backwards. Treating it as 5 seconds (50
			// tenths) is past the 30 limit, so the logo still ends.
			if (duration < 0L) {
				duration = 50L;
			}

			// Leaves after 3 seconds, or after 0.5 seconds once the screen has been touched.
			if (duration > 30L || (isRetryPending && duration > 5L)) {
				phaseTimer = 0;
				state = 4;
				albumChanged = true;
				activity.initLicense();
				startFade(2, 4, 4);
			}
			break;
		}
	}

	private void drawLogo() {
		graphics.setArgb(255, 255, 255, 255);
		graphics.fillScreen();

		if (logoImage != null) {
			SpriteRenderer renderer = graphics;
			Texture logoTexture = logoImage;
			renderer.drawGlyph(logoTexture, 320.0f, 480.0f, 3);
		}
	}

	private void loadInitEvent() {
		// Frees the textures listed in group 21 before the init event runs.
		for (int i = 0; i < cellMap[21].length; i++) {
			if (labels2[21][i] != null) {
				short imageId = cellMap[21][i];
				imageLoader.releaseTexture(images[imageId]);
				images[imageId] = null;
			}
		}

		eventRunner.loadEntry("evt00_data", "ENTRY_00_INIT");
		// Runs the event to completion within this call; it returns only when the status reaches
		// 0.
		do {
			eventRunner.step();
		} while (eventRunner.getStatus() != 0);
	}

	private void updateMainState() {
		switch (state) {
		case 0:
			noticeShown = false;
			rewardShown = false;
			giftShown = false;
			campaignRunning = false;
			adShowing = false;
			actionPending = false;
			dialogIndex = 0;
			brochureWaiting = false;
			bonusEnabled = false;
			menuCursor = 0;

			if (logoImage != null) {
				imageLoader.releaseTexture(logoImage);
				logoImage = null;
			}

			if (loadGearImage != null) {
				imageLoader.releaseTexture(loadGearImage);
				loadGearImage = null;
			}

			// One-time setup runs only while the timer is 0. State 50 comes back with the timer at
			// 1 to skip it.
			if (phaseTimer == 0) {
				if (albumChanged) {
					loadInitEvent();
				}

				gameMode = language;

				if (dirty || albumChanged) {
					loadSysImages(0);
				}

				fader.setTarget(2, 0, 255);
				busy = false;
				dirty2 = false;
				animations[3].setFrame(random.nextInt(7));

				if (!dirty) {
					if (!loadGame(false)) {
						// Japanese-locale players skip the language choice and get the
						// confirmation dialog straight away.
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							language = 0;
							gameMode = 0;
							showYesNo("未发现保存的数据%r生成新的%r数据可以吗？", 140);
							state = 50;
							break;
						}

						language = 1;
						gameMode = 1;
						state = 40;
						// The two language choices both report action 56, which state 40 waits
						// for.
						spriteDrawer.setSprite(0, 637, 637, -1, null, 120, 300, 122, 128, 56, 0);
						spriteDrawer.setSprite(1, 636, 636, -1, null, 340, 300, 122, 128, 56, 1);

						break;
					}
					migrateSaveData();
				}

				if (backgroundEffect == null) {
					// The panel sits 780 past the scaled width, e.g. 1500 for a width of 720.
					int panelX = 640 + (graphics.scaledWidth - 640) + 770 + 10;
					backgroundEffect = new ListWindow(imageLoader, -graphics.letterboxX, -graphics.letterboxY, graphics.scaledWidth, graphics.scaledHeight, panelX, graphics.scaledHeight, 0.64f);
					backgroundEffect.setBarRect(-graphics.letterboxX, -graphics.letterboxY - 200, graphics.scaledWidth, 40);
					backgroundEffect.x = scrollX;
				}
			}

			phaseTimer++;
			// The heavy setup waits until the sixth frame in this state.
			if (phaseTimer > 5) {
				initPlacements();
				initNekoCounts();
				updateFoodMenu();
				updateSpecialDay();
				updateSpringFlag();
				loadGame(true);
				listCount = 0;
				if (albumChanged) {
					// Names still equal to the default are blanked, so the refill below takes
					// whatever defaultNames holds after the event.
					for (int idx = 0; idx < 150; idx++) {
						if (unlocked[idx]) {
							if (catNames[idx].equals(defaultNames[idx])) {
								catNames[idx] = "";
							}
						}
					}
				}

				if (!dirty || albumChanged) {
					eventRunner.loadEntry("evt00_data", "ENTRY_01_NEKO");
					do {
						eventRunner.step();
					} while (eventRunner.getStatus() != 0);
				}

				// Every unlocked entry leaves here with a name, never null or empty.
				for (int idx = 0; idx < 150; idx++) {
					if (unlocked[idx]) {
						if (catNames[idx] == null || catNames[idx].equals("")) {
							catNames[idx] = defaultNames[idx];
						}
					}
				}

				state = 1;
				phaseTimer = 0;
			}
			break;

		case 1:
			// Runs one pending BshopData per visit and counts flags2[19] down by one.
			if (flags2[19] > 0) {
				bshopData = new BshopData(this, 8, null);
				bshopData.run();
				flags2[19]--;
			}
			openFlyer();
			dialogReady = false;
			state = 2;
			saveOptions();
			break;

		case 2:
			// These two slots are freed and nulled before the range load.
			imageLoader.releaseTexture(images[23]);
			imageLoader.releaseTexture(images[30]);
			images[23] = null;
			images[30] = null;
			// Image loading is split across two frames, 50 entries each.
			loadImageRange(1, 0, 50);
			state = 3;
			break;

		case 3:
			loadImageRange(1, 50, 50);
			state = 4;
			break;
		case 4:
			state = 5;
			break;
		case 5:
			if (!dirty || albumChanged) {
				eventRunner.loadEntry("evt00_data", "ENTRY_05_GOODS_BASE");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_06_GOODS_BASE2");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_02_GOODS");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_03_SHOP");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_04_TAKARA");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);
			}

			state = 6;
			break;

		case 6:
			loadGoodsImages(0);
			state = 7;
			break;

		case 7:
			reloadGoodsImages();
			eventDone = false;
			state = 8;
			break;

		case 8:
			if (!isFlagSet(6)) {
				// advance time up to three times until at least one neko is placed
				if (advanceTime(false) > 0 && countPlacedNeko() == 0) {
					for (int m = 0; m < 3; m++) {
						advanceTime(true);
						if (countPlacedNeko() > 0) {
							break;
						}
					}
				}
				refreshPlacements();
			}

			state = 9;
			break;

		case 9:
			// Sounds load in two halves on separate frames. An odd count puts the extra entry in
			// the second half.
			for (int i = 0; i < soundNames.length / 2; i++) {
				if (soundNames[i] != null) {
					soundPlayer.loadSound(soundNames[i], i);
				}
			}

			state = 10;
			break;

		case 10:
			for (int i = soundNames.length / 2; i < soundNames.length; i++) {
				if (soundNames[i] != null) {
					soundPlayer.loadSound(soundNames[i], i);
				}
			}

			state = 11;
			break;

		case 11:
			saveGame("Game Load Finish");
			loadBackground(true);

			imageLoader.openArchive(0, "img_a_face");

			int[] validEvents = new int[30];

			int count = 0;
			int k = 0;

			// Only the first 27 entries are candidates, and an entry needs both counts non-zero.
			while (k < 27) {
				if (dialogIds[k] != 0 && albumCounts2[k] != 0) {
					validEvents[count] = k;
					count++;
				}
				k++;
			}

			// With no candidate, entry 0 is used, so nextInt always gets a positive bound.
			if (count == 0) {
				validEvents[0] = 0;
				count = 1;
			}

			if (faceImage != null) {
				imageLoader.releaseTexture(faceImage);
			}

			faceImage = imageLoader.loadTextureFromArchive(0, validEvents[random.nextInt(count)]);
			imageLoader.closeArchive(0);

			if (!activity.noAds) {
				adProvider = -1;

				if (isWifiConnected(activity)) {
					setMaioMovie(language);
				}

				imageLoader.openArchive(0, "img_flyer");

				int[] indices = new int[30];

				int validCount = 0;
				int idx = 0;

				while (idx < 27) {
					if (dialogIds[idx] != 0 && albumCounts2[idx] != 0) {
						indices[validCount] = idx;
						validCount++;
					}
					idx++;
				}

				// Same candidate rule and fallback as the face image above.
				if (validCount == 0) {
					indices[0] = 0;
					validCount = 1;
				}

				if (flyerImage != null) {
					imageLoader.releaseTexture(flyerImage);
				}
				if (flyerImage2 != null) {
					imageLoader.releaseTexture(flyerImage2);
				}

				flyerIndex = indices[random.nextInt(validCount)];
				flyerImage = imageLoader.loadTextureFromArchive(0, flyerIndex);
				// Picked on its own, so it can match the first flyer.
				flyerIndex2 = indices[random.nextInt(validCount)];
				flyerImage2 = imageLoader.loadTextureFromArchive(0, flyerIndex2 + 41);

				bonusEnabled = true;
				imageLoader.closeArchive(0);
			}

			updateUnlockedItems();
			phaseTimer = 0;
			startFade(3, 4, 4);
			albumChanged = false;
			canStart = true;
			dirty = false;
			slotUnlocked[0] = true;
			slotUnlocked[1] = true;
			itemProgress[0] = 100;
			state = 12;
			lastIndex = -1;
			countSavedPhotos();
			break;

		case 40:
			switch (pendingAction) {
			case 56:
				language = spriteDrawer.getChoice(0);
				gameMode = language;
				state = 50;
				spriteDrawer.clear();
				loadInitEvent();
				loadSysImages(0);

				if (language == 0) {
					showYesNo("未发现保存的数据%r生成新的%r数据可以吗？", 140);
				} else {
					showYesNo("No save file found.%rA new save file will be created.%rIs this okay?", 140);
				}
				break;
			}
			break;

		case 50:
			if (!dialogOpen) {
				// A result of 0 accepts creating new data. Any other answer asks whether to quit.
				if (confirmResult == 0) {
					loadGame(true);
					migrateSaveData();

					if (backgroundEffect == null) {
						int panelX = 640 + (graphics.scaledWidth - 640) + 770 + 10;
						backgroundEffect = new ListWindow(imageLoader, -graphics.letterboxX, -graphics.letterboxY, graphics.scaledWidth, graphics.scaledHeight, panelX, graphics.scaledHeight, 0.64f);
						backgroundEffect.setBarRect(-graphics.letterboxX, -graphics.letterboxY - 200, graphics.scaledWidth, 40);
						backgroundEffect.x = scrollX;
					}

					phaseTimer = 1;
					state = 0;
				} else {
					if (language == 0) {
						showYesNo("要结束游戏吗？%r选择「否」的话%r会再次确认保存的数据", 140);
					} else {
						showYesNo("Do you want to quit the game?%rSelect \"no\" to check for a%rsave file again.", 140);
					}
					state = 51;
				}
			}
			break;

		case 51:
			if (!dialogOpen) {
				// A result of 0 quits after a fade. Any other answer restarts the save check from
				// state 0 with the timer at 0.
				if (confirmResult == 0) {
					state = 52;
					phaseTimer = 0;
					fader.setTarget(0, 255, 64);
				} else {
					state = 0;
					phaseTimer = 0;
				}
			}
			break;

		case 52:
			++phaseTimer;
			// Gives the fade 5 frames before quitting.
			if (phaseTimer > 4) {
				finishQuit();
			}
			break;
		}
	}
}
