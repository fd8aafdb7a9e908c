package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.core.Animation;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.core.GameGraphics;
import jp.co.cymevan.engine.core.GameImage;
import jp.co.cymevan.engine.core.ResourceManager;
import jp.co.cymevan.engine.SoundPlayer;

public class GameScene extends BaseScene {
	public int soundSetting;
	public ScreenFader fader;
	public int nextGProc;
	public GameGraphics graphics;
	public ResourceManager resources;
	public SoundPlayer bgmPlayer;
	public int currentCount;
	int intervalMinutes;
	int cursorIndex;
	public int bookCount;
	private long lastTimer;
	public boolean taskPosted;
	private int scrollOffset;
	private String savedName;
	private int pageCount;
	private InfoPanel infoPanel;
	private GameImage overlayImage;
	private boolean overlayDone;
	private boolean showOverlay;
	private int fadeSteps;
	private int waitFrames;
	private int fadeRemaining;
	public int language = 0;
	public int[] counters = new int[50];
	public byte[] progress = new byte[300];
	public int[] placedGoods = new int[30];
	public short[][] catStats;
	public String[][] systemImageNames;
	public short[][] systemImageIds;
	public int[] imageGroupMask;
	public Entity[] entities;
	public String[] labels;
	public GameImage[] images;
	public Animation[] systemAnimations;
	public Animation[] goodsAnimations;
	public int[] systemData;
	public long[] systemTimes;
	public int[] goodsAnimSlot;
	public int[][] goodsAnimIds;
	public int[][] gridValues;
	public int[][] gridTimers;
	public boolean[][] gridFlags;
	public int[][] gridOwners;
	public int[] indexTable;
	public int[][] catExtra;
	public long[] catTimes;
	public int[] catBonus;
	public short[][] goodsStats;
	String[] memoTexts;
	public short[] catIconIds;
	public boolean[] catIsSpecial;
	public short[] catNumbers;
	public int[] bookEntries;
	public int[] catPoints;
	public int[] catLevels;
	public String[] catNames;
	public int[] catStates;
	public int[][] catItemUse;
	public int[] catMoods;
	private int[][] layoutHistory;
	private int[][] cardPositions;
	private int currentPage;
	private int pendingGProc;
	private boolean fadingIn;
	private int pendingFadeFrames;
	private boolean saving;
	public int[] optionData;
	private int[] bestItems;
	private int[] digitImageIds;
	private int[] digitMetrics;
	private String[] messages;
	public GActivity activity;

	private void drawCatBook() {
		if (!showOverlay) {
			drawFrame(627);
			float closeX = graphics.screenWidth - graphics.marginX - 28;
			float closeY = -graphics.marginY + 28;
			graphics.drawImage(images[626], closeX, closeY, 4);
			if (infoPanel != null) {
				infoPanel.draw();
			}
			// four cards per page; the previous and next pages are drawn too for scrolling
			for (int slot = -4; slot < 8; slot++) {
				// Rounding bookCount up to a multiple of 4 and adding it keeps the index
				// non-negative and wraps past the last page. With bookCount 10 the span is 12, so
				// page 0 slot -4 gives (0 - 4 + 12) % 12 = 8.
				int entry = (currentPage * 4 + slot + (bookCount + 3) / 4 * 4) % ((bookCount + 3) / 4 * 4);
				// Slots past bookCount on the last page stay empty.
				if (entry < bookCount) {
					int cat = bookEntries[entry];
					// (slot + 4) / 4 - 1 is -1, 0 or 1 for the previous, current or next page,
					// shifted by one screen width each.
					int x = cardPositions[(slot + 4) % 4][0] + ((slot + 4) / 4 - 1) * graphics.screenWidth - scrollOffset;
					// Cards are about 300 wide; ones fully off screen are skipped.
					if (x <= graphics.screenWidth - graphics.marginX && x + 300 >= 0) {
						int y = cardPositions[(slot + 4) % 4][1];
						graphics.drawImage(images[catIsSpecial[cat] ? 600 : 599], x, y, 0);
						// systemData[20] and systemData[22] hold one bit per cat, tested with 1 <<
						// cat.
						if ((systemData[20] & 1 << cat) != 0) {
							graphics.drawImage(images[catIconIds[cat]], x + 141, y + 145 + 20, 3);
						} else {
							graphics.drawImage(images[622], x + 141, y + 145 + 20, 3);
						}
						if ((systemData[22] & 1 << cat) != 0) {
							graphics.drawImage(images[625], x + 141 + 52, y + 145 - 28 + 192, 3);
						} else {
							drawNumber((int) catNumbers[cat], (float) (x + 220), (float) (y + 268 + 100 - 7), catIsSpecial[cat] ? 1 : 2);
						}
					}
				}
			}
			drawPageIndicator(currentPage + 1, pageCount, 0);
			drawHeader();
			return;
		}
		// In overlay mode only the overlay is drawn, and its frame and buttons only until
		// overlayDone is set.
		graphics.drawImage(overlayImage, 320.0F, 480.0F, 3);
		if (!overlayDone) {
			graphics.drawImage(images[710], 320.0F, 480.0F, 3);
			drawOverlayButtons();
		}
	}

	// returns true while waiting to switch to a requested process
	private boolean updateTransition() {
		boolean waiting = false;
		// pendingGProc of -1 means no switch is queued.
		if (pendingGProc >= 0) {
			waitFrames--;
			if (waitFrames <= 0) {
				setNextGProc(pendingGProc);
				pendingGProc = -1;
			}
			waiting = true;
		} else if (fadingIn) {
			// (n - 1 + 255) / n is 255 / n rounded up, so the fade reaches 0 within n frames. For
			// 10 frames that is 26 per frame.
			fader.startFade(0, 0, (fadeSteps - 1 + 255) / fadeSteps);
			fadeRemaining--;
			if (fadeRemaining <= 0) {
				fadingIn = false;
			}
		}
		return waiting;
	}

	public void setNextGProc(int gProc) {
		nextGProc = gProc;
		// A queued fade-in length is used once, then reset to -1 so later switches do not fade.
		if (pendingFadeFrames > 0) {
			fadingIn = true;
			fadeRemaining = pendingFadeFrames;
			fadeSteps = pendingFadeFrames;
			pendingFadeFrames = -1;
		}
	}

	/**
	 * Fades out to 255 over waitFrames, switches when they run out, then fades in over
	 * pendingFadeFrames if that is positive.
	 */
	public void requestGProc(int pendingGProc, int waitFrames, int pendingFadeFrames) {
		this.pendingGProc = pendingGProc;
		this.waitFrames = waitFrames;
		this.pendingFadeFrames = pendingFadeFrames;
		if (waitFrames > 0) {
			fader.startFade(0, 255, (waitFrames - 1 + 255) / waitFrames);
		}
	}

	private void postUiTask() {
		// The previous task is removed first so only one UI task is queued at a time.
		if (activity.handler != null) {
			activity.handler.removeCallbacks(activity.uiTask);
			activity.uiTask = null;
		}
		taskPosted = true;
		activity.handler.post(activity.uiTask = new UiTask(this));
	}

	private void loadSystemAnimations() {
		loadImageGroup(0);
		resources.openArchive(0, "anm_sys_anime");
		// Archives 0 and 1 are closed in reverse order below. Only empty slots are filled, so
		// repeat calls keep existing animations.
		resources.openArchive(1, "img_sys_anime");
		for (int i = 0; i < 4; i++) {
			if (systemAnimations[i] == null) {
				systemAnimations[i] = new Animation(resources);
				systemAnimations[i].init();
				systemAnimations[i].setData(resources.getAnimation(0, i), 0);
				systemAnimations[i].frames[0] = resources.getImage(1, i);
			}
		}
		resources.closeArchive(1);
		resources.closeArchive(0);
	}

	public void loadImageGroup(int group) {
		// Group 4 is loaded by loadSpecialImages instead of by index.
		if (group == 4) {
			loadSpecialImages(false);
		} else {
			loadImageRange(group, 0, -1);
		}
	}

	public void loadImageRange(int group, int start, int count) {
		// A negative count loads to the end of the group.
		if (count < 0) {
			count = systemImageIds[group].length;
		}
		for (int index = start; index < systemImageIds[group].length && index < start + count; index++) {
			loadImage(group, index);
		}
	}

	private boolean loadImage(int group, int index) {
		boolean loaded = false;
		if (systemImageNames[group][index] != null) {
			short id = systemImageIds[group][index];
			// Each image keeps one bit per group that uses it, so images shared by groups load
			// once.
			imageGroupMask[id] |= 1 << group;
			if (images[id] == null) {
				// With language 1 the en_ image is tried first, and the default name is the
				// fallback when it is missing.
				if (language == 1) {
					images[id] = resources.loadImage("en_sysimg_" + systemImageNames[group][index]);
					if (images[id] != null) {
						return true;
					}
				}
				images[id] = resources.loadImage("sysimg_" + systemImageNames[group][index]);
				loaded = true;
			}
		}
		return loaded;
	}

	public void releaseImageGroup(int group) {
		for (int index = 0; index < systemImageIds[group].length; index++) {
			if (systemImageNames[group][index] != null) {
				short id = systemImageIds[group][index];
				// The shift binds before ^, so this clears only this group's bit; groups must stay
				// below 16 to fit the mask.
				imageGroupMask[id] &= 0xffff ^ 1 << group;
				// free the image once no group uses it any more
				if (imageGroupMask[id] == 0 && images[id] != null) {
					resources.releaseImage(images[id]);
					images[id] = null;
				}
			}
		}
	}

	public void reloadGoodsAnimations() {
		for (int anim = 0; anim < 219; anim++) {
			if (goodsAnimations[anim] != null) {
				int slot;
				// An animation is kept only while some placed goods' first animation id equals its
				// index.
				for (slot = 0; slot < placedGoods.length && (placedGoods[slot] < 0 || goodsAnimIds[placedGoods[slot]][0] != anim); slot++) {}
				if (slot >= placedGoods.length) {
					goodsAnimations[anim].release();
					goodsAnimations[anim] = null;
				}
			}
		}
		// Unused animations are released and collected before the new ones are loaded.
		System.gc();
		resources.openArchive(0, "anm_goods_anime");
		resources.openArchive(1, "img_goods_main");
		for (int slot = 0; slot < placedGoods.length; slot++) {
			int goods = placedGoods[slot];
			if (goods >= 0) {
				// Archives are opened once for the whole loop, so loadGoodsAnimation is told they
				// are open.
				loadGoodsAnimation(goods, true, 0);
			}
		}
		resources.closeArchive(1);
		resources.closeArchive(0);
		System.gc();
	}

	/**
	 * With archivesOpen true the caller must have archives 0 and 1 open. Otherwise this opens and
	 * closes them itself. Any animation already in the slot is replaced.
	 */
	public void loadGoodsAnimation(int goods, boolean archivesOpen, int variant) {
		int animSlot = goodsAnimSlot[goods];
		int animId = goodsAnimIds[goods][variant];
		if (goodsAnimations[animSlot] != null) {
			goodsAnimations[animSlot].release();
			goodsAnimations[animSlot] = null;
		}
		if (!archivesOpen) {
			resources.openArchive(0, "anm_goods_anime");
			resources.openArchive(1, "img_goods_main");
		}
		goodsAnimations[animSlot] = new Animation(resources);
		goodsAnimations[animSlot].init();
		goodsAnimations[animSlot].setData(resources.getAnimation(0, animId), 0);
		goodsAnimations[animSlot].frames[0] = resources.getImage(1, animSlot);
		if (!archivesOpen) {
			resources.closeArchive(1);
			resources.closeArchive(0);
		}
	}

	public void backupSystemData() {
		byte[] data = new byte[30000];
		// Only the first 30000 bytes of the system save are copied.
		resources.readFile("savedata_system", data, true);
		resources.writeFile("savedata_backup_system", data);
	}

	public void save(String tag) {
		save(tag, false, false);
	}

	public void save(String tag, boolean force, boolean keepTime) {
		// saving blocks re-entry, and loadSystemData waits on it. It is cleared on both exits.
		if (!saving) {
			saving = true;
			byte[] data = new byte[50000];
			// Nothing is written until feature 10 is unlocked, unless force is set.
			if (isUnlocked(10) || force) {
				if (!keepTime) {
					systemTimes[0] = System.currentTimeMillis();
				}
				// The timer fields are copied into systemData so they are stored with it;
				// lastTimer is cut to an int.
				systemData[7] = (int) lastTimer;
				systemData[8] = currentCount;
				systemData[10] = intervalMinutes;
				// Every offset here must match loadSystemData field for field.
				for (int i = 0; i < 25; i++) {
					ResourceManager.writeValue(systemData[i], data, i * 4 + 0, 4);
				}
				for (int i = 0; i < 5; i++) {
					ResourceManager.writeValue(systemTimes[i], data, i * 8 + 200, 8);
				}
				for (int i = 0; i < 10; i++) {
					ResourceManager.writeValue(counters[i], data, i * 4 + 280, 4);
				}
				for (int i = 0; i < 300; i++) {
					ResourceManager.writeValue(progress[i], data, i * 1 + 320, 1);
				}
				for (int i = 0; i < 10; i++) {
					ResourceManager.writeValue(placedGoods[i], data, i * 4 + 620, 4);
				}
				int pos = 660;
				int cat = 0;
				while (cat < 150) {
					// Each cat gets 20 bytes, of which 9 shorts use 18. Cat 2 starts at 660 + 40 =
					// 700.
					for (int j = 0; j < 9; j++) {
						ResourceManager.writeValue(catStats[cat][j], data, j * 2 + pos, 2);
					}
					cat++;
					pos += 20;
				}
				int goods = 0;
				while (goods < 100) {
					for (int j = 0; j < 4; j++) {
						ResourceManager.writeValue(goodsStats[goods][j], data, j * 2 + pos, 2);
					}
					goods++;
					pos += 20;
				}
				for (int c = 0; c < 150; c++) {
					// Each cat record is 134 bytes: 2 points, 1 level, 1 state, 100 item uses and
					// a 30-byte name.
					ResourceManager.writeValue(catPoints[c], data, pos, 2);
					pos += 2;
					ResourceManager.writeValue(catLevels[c], data, pos, 1);
					int next = pos + 1;
					ResourceManager.writeValue(catStates[c], data, next, 1);
					pos = next + 1;
					for (int item = 0; item < 100; item++) {
						ResourceManager.writeValue(catItemUse[c][item], data, pos, 1);
						pos++;
					}
					ResourceManager.writeValue(catNames[c], data, pos, 30);
					pos += 30;
				}
				int c = 0;
				while (c < 150) {
					ResourceManager.writeValue(catMoods[c], data, pos, 1);
					pos++;
					ResourceManager.writeValue(catExtra[c][0], data, pos, 1);
					c++;
					pos++;
				}
				for (int i = 0; i < 150; i++) {
					ResourceManager.writeValue(catTimes[i], data, pos, 8);
					pos += 8;
				}
				for (int i = 10; i < 30; i++) {
					ResourceManager.writeValue(placedGoods[i], data, i * 4 + pos, 4);
				}
				int tail = pos + 80;
				if (systemData[0] >= 3) {
					for (int i = 10; i < 50; i++) {
						ResourceManager.writeValue(counters[i], data, i * 4 + tail, 4);
					}
					tail += 160;
					ResourceManager.writeString(savedName, data, tail);
					tail += 50;
				}
				int row = 0;
				while (row < 10) {
					for (int j = 0; j < 30; j++) {
						ResourceManager.writeValue(layoutHistory[row][j], data, j * 4 + tail, 4);
					}
					row++;
					tail += 120;
				}
				int memo = 0;
				while (memo < 5) {
					ResourceManager.writeString(memoTexts[memo], data, tail);
					memo++;
					tail += 20;
				}
				for (int i = 0; i < 150; i++) {
					for (int item = 0; item < 100; item++) {
						ResourceManager.writeValue(catItemUse[i][item + 100], data, tail, 1);
						tail++;
					}
				}
				int bonus = 0;
				while (bonus < 150) {
					ResourceManager.writeValue(catBonus[bonus], data, tail, 1);
					bonus++;
					tail++;
				}
				for (int i = 0; i < 150; i++) {
					for (int item = 0; item < 15; item++) {
						ResourceManager.writeValue(catItemUse[i][item + 100 + 100], data, tail, 1);
						tail++;
					}
				}
				// the state file marks a write in progress so that loading falls back to the backup
				resources.writeFile("savedata_backup", data);
				// The flag is raised only after the backup is complete, so an interrupted main
				// write leaves flag 1 and a usable backup.
				byte[] state = new byte[10];
				state[0] = 1;
				resources.writeFile("savedata_file_state", state);
				resources.writeFile("savedata_system", data);
				state[0] = 0;
				resources.writeFile("savedata_file_state", state);
				saving = false;
				return;
			}
			saving = false;
		}
	}

	public boolean loadSystemData(boolean silent) {
		// Polls every 300 ms until a running save finishes, so a half-written buffer is never
		// read.
		while (saving) {
			try {
				Thread.sleep(300L);
			} catch (Exception e) {}
		}
		String fileName = "savedata_system";
		byte[] state = new byte[10];
		resources.readFile("savedata_file_state", state, silent);
		if (state[0] != 0) {
			fileName = "savedata_backup";
		}
		byte[] data = new byte[50000];
		boolean loaded = resources.readFile(fileName, data, silent);
		// If the backup cannot be read, the main file is tried even though it may be partial.
		if (!loaded && fileName.equals("savedata_backup")) {
			loaded = resources.readFile("savedata_system", data, silent);
		}
		if (loaded) {
			for (int i = 0; i < 25; i++) {
				systemData[i] = ResourceManager.readInt(data, i * 4 + 0, 4);
			}
			for (int i = 0; i < 5; i++) {
				systemTimes[i] = ResourceManager.readLong(data, i * 8 + 200, 8);
			}
			for (int i = 0; i < 10; i++) {
				counters[i] = ResourceManager.readInt(data, i * 4 + 280, 4);
			}
			for (int i = 0; i < 300; i++) {
				progress[i] = (byte) ResourceManager.readInt(data, i * 1 + 320, 1);
			}
			// A save with progress[95] at 100 unlocks 20 and 21 if 20 is not yet unlocked.
			if (progress[95] == 100 && !isUnlocked(20)) {
				unlock(20);
				unlock(21);
			}
			for (int i = 0; i < 10; i++) {
				placedGoods[i] = ResourceManager.readInt(data, i * 4 + 620, 4);
			}
			int pos = 660;
			for (int cat = 0; cat < 150; cat++) {
				for (int j = 0; j < 9; j++) {
					catStats[cat][j] = (short) ResourceManager.readInt(data, j * 2 + pos, 2);
				}
				pos += 20;
			}
			for (int goods = 0; goods < 100; goods++) {
				for (int j = 0; j < 4; j++) {
					goodsStats[goods][j] = (short) ResourceManager.readInt(data, j * 2 + pos, 2);
				}
				pos += 20;
			}
			for (int cat = 0; cat < 150; cat++) {
				catPoints[cat] = ResourceManager.readInt(data, pos, 2);
				pos += 2;
				catLevels[cat] = ResourceManager.readInt(data, pos, 1);
				int next = pos + 1;
				catStates[cat] = ResourceManager.readInt(data, next, 1);
				pos = next + 1;
				// State 3 is loaded as 7 by adding bit 4.
				if (catStates[cat] == 3) {
					catStates[cat] |= 4;
				}
				for (int item = 0; item < 100; item++) {
					catItemUse[cat][item] = ResourceManager.readInt(data, pos, 1);
					pos++;
				}
				catNames[cat] = ResourceManager.readString(data, pos, 30);
				// Missing names become empty strings so later code sees no null.
				if (catNames[cat] == null) {
					catNames[cat] = "";
				}
				pos += 30;
			}
			for (int cat = 0; cat < 150; cat++) {
				catMoods[cat] = ResourceManager.readInt(data, pos, 1);
				pos++;
				catExtra[cat][0] = ResourceManager.readInt(data, pos, 1);
				pos++;
			}
			int cat = 0;
			while (cat < 150) {
				catTimes[cat] = ResourceManager.readLong(data, pos, 8);
				cat++;
				pos += 8;
			}
			for (int i = 10; i < 30; i++) {
				placedGoods[i] = ResourceManager.readInt(data, i * 4 + pos, 4);
			}
			pos += 80;
			// the blocks below depend on the save format version in systemData[0]
			if (systemData[0] >= 3) {
				for (int i = 10; i < 50; i++) {
					counters[i] = ResourceManager.readInt(data, i * 4 + pos, 4);
				}
			}
			int tail = pos + 160;
			if (systemData[0] >= 3) {
				savedName = ResourceManager.readString(data, tail, 50);
			}
			if (savedName == null) {
				savedName = "";
			}
			tail += 50;
			for (int row = 0; row < 10; row++) {
				for (int j = 0; j < 30; j++) {
					layoutHistory[row][j] = ResourceManager.readInt(data, j * 4 + tail, 4);
				}
				tail += 120;
			}
			// Older versions still reserve the space, so the skips keep later offsets aligned: 5 ×
			// 20 = 100, 150 × 100 = 15000, 150 and 150 × 15 = 2250.
			if (systemData[0] >= 5) {
				for (int memo = 0; memo < 5; memo++) {
					memoTexts[memo] = ResourceManager.readString(data, tail, 20);
					tail += 20;
				}
			} else {
				tail += 100;
			}
			if (systemData[0] >= 5) {
				for (int c = 0; c < 150; c++) {
					for (int item = 0; item < 100; item++) {
						catItemUse[c][item + 100] = ResourceManager.readInt(data, tail, 1);
						tail++;
					}
				}
			} else {
				tail += 15000;
			}
			if (systemData[0] >= 6) {
				for (int c = 0; c < 150; c++) {
					catBonus[c] = ResourceManager.readInt(data, tail, 1);
					tail++;
				}
			} else {
				tail += 150;
			}
			if (systemData[0] >= 10) {
				for (int c = 0; c < 150; c++) {
					for (int item = 0; item < 15; item++) {
						catItemUse[c][item + 100 + 100] = ResourceManager.readInt(data, tail, 1);
						tail++;
					}
				}
			} else {
				int end = tail + 2250;
			}
			lastTimer = systemData[7];
			currentCount = systemData[8];
			// Until 20 is unlocked the interval is always reset to 780.
			if (!isUnlocked(20)) {
				systemData[10] = 780;
			}
			intervalMinutes = systemData[10];
			return true;
		}
		return loaded;
	}

	public void saveOptions() {
		byte[] data = new byte[200];
		// Options are two ints: language at offset 0 and sound at offset 4.
		optionData[0] = language;
		optionData[1] = soundSetting;
		for (int i = 0; i < 2; i++) {
			ResourceManager.writeValue(optionData[i], data, i * 4 + 0, 4);
		}
		resources.writeFile("savedata_option", data);
	}

	public boolean loadOptions(boolean silent) {
		byte[] data = new byte[200];
		boolean loaded = resources.readFile("savedata_option", data, silent);
		if (loaded) {
			for (int i = 0; i < 2; i++) {
				optionData[i] = ResourceManager.readInt(data, i * 4 + 0, 4);
			}
			language = optionData[0];
			soundSetting = optionData[1];
			return true;
		}
		return loaded;
	}

	// keeps the three items the cat used most, best first
	private void setGetUseItemBest(int cat) {
		int[] counts = new int[3];
		bestItems[0] = -1;
		bestItems[1] = -1;
		bestItems[2] = -1;
		// Items 0 to 214 cover the three use columns of 100, 100 and 15. Unused items are skipped,
		// so slots can stay -1.
		for (int item = 0; item < 215; item++) {
			if (catItemUse[cat][item] != 0) {
				int rank = 0;
				while (rank < 3) {
					// Only a strictly higher count stays ahead, so on a tie the later item takes
					// the rank.
					if (counts[rank] > catItemUse[cat][item]) {
						rank++;
						continue;
					}
					for (int k = 2; k > rank; k--) {
						bestItems[k] = bestItems[k - 1];
						counts[k] = counts[k - 1];
					}
					bestItems[rank] = item;
					counts[rank] = catItemUse[cat][item];
					break;
				}
			}
		}
	}

	public void drawNumber(int value, float x, float y, int font) {
		drawNumber(value, x, y, font, 1.0F);
	}

	public void drawNumber(int value, float x, float y, int font, float scale) {
		// Twelve slots are more than the ten digits an int can have. Zero still draws one "0".
		int[] digits = new int[12];
		int offset = 0;
		int last;
		for (last = 0; last < digits.length; last++) {
			digits[last] = value % 10;
			// digitMetrics holds three ints per font: cell width, height and advance. The offset
			// starts at minus the total width, so the number ends at x. For 345 with advance 20,
			// the digits go at x - 60, x - 40 and x - 20.
			offset -= digitMetrics[font * 3 + 2];
			value /= 10;
			if (value == 0) {
				break;
			}
		}
		graphics.setScale(scale);
		for (; last >= 0; last--) {
			int srcX = digitMetrics[font * 3 + 0] * digits[last];
			// One pixel is trimmed from each cell here, unlike drawDigit.
			int srcWidth = digitMetrics[font * 3 + 0] - 1;
			int srcHeight = digitMetrics[font * 3 + 1];
			graphics.drawRegion(images[digitImageIds[font]], srcX, 0, srcWidth, srcHeight, offset + x, y, 8);
			offset = digitMetrics[font * 3 + 2] + offset;
		}
		graphics.setScale(1.0F);
	}

	public void drawDigit(int digit, float x, float y, int font) {
		int srcX = digitMetrics[font * 3 + 0] * digit;
		int srcWidth = digitMetrics[font * 3 + 0];
		int srcHeight = digitMetrics[font * 3 + 1];
		graphics.drawRegion(images[digitImageIds[font]], srcX, 0, srcWidth, srcHeight, x, y, 12);
	}

	public void playBgm(String name) {
		// The same track already playing only gets its volume restored instead of restarting.
		if (bgmPlayer.currentName != null && bgmPlayer.currentName.equals(name)) {
			bgmPlayer.setVolume(100, 0);
		} else {
			bgmPlayer.play(name, 0);
		}
	}
}
