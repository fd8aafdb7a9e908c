package jp.co.cymevan.nekoatsume;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.ui.ListWindow;

public class GameScene extends BaseScene {
	/**
	 * Window x, y, width and height, then the x of the 60-wide scroll-bar touch strip to the right
	 * of the window.
	 */
	private static final int[] listBounds = { 40, 140, 520, 700, 570 };
	public SpriteRenderer graphics;
	public GlHost imageLoader;
	public SoundPlayer soundPlayer;
	public SpriteDrawer spriteDrawer;
	public int pendingAction;
	int scrollX;
	int counter;
	private boolean hasAltBackground;
	private int state;
	private int phaseTimer;
	private boolean hudVisible;
	private int goodsCount2;
	private int goodsId;
	private ListWindow scrollList;
	private int listHeight;
	public int language = 0;
	public byte[] itemProgress = new byte[300];
	public int[] slotItems = new int[30];
	public int[] slotCounts = new int[30];
	public boolean[] albumFlags = new boolean[30];
	public short[][] accessoryTable;
	public String[][] dialogueTable;
	public short[][] cellMap;
	public int[] cellOffsets;
	public byte[][] imageData;
	public Texture[] images;
	public Sprite[] animations2;
	public int[][][] circlePoints;
	public int[][] counts2;
	public int[] flags2;
	public String[] itemNames;
	public int[] counts;
	public String[][] labels2;
	public boolean[] collected;
	public int[] goodsSlot;
	public int[][] adviceOptions;
	public byte[] foodStage;
	public byte[] goodsCategory;
	public boolean[] unlocked;
	public int[][] menuCellTypes;
	public String[][] menuCellTexts;
	public boolean[][] menuCellCentered;
	public int[][] menuCellHeights;
	public int[][] menuCellImages;
	String[] descriptions;
	private int[] bgmIds;
	private int[] equipCounters;
	private boolean busy;
	private boolean dirty2;
	private int[][] drawOrder;
	private int[][][] slotPositions;
	private int[][] costTable;
	private int[][] flagTable;
	private int[][][] eventRules;
	private int[][] eventPositions;
	private int currentEvent;
	private boolean flagO;
	private int[] displayedGoods;
	private boolean[] goodsOwned;
	private boolean exitRequested;
	private boolean[] toggled;
	private int[] rowSpriteIds;
	private int[][] listEntries;

	private void updateMainPhase() {
		switch (state) {
		case 5:
			// Holds the phase for 21 frames before saving and fading.
			if (phaseTimer > 20) {
				// Tutorial steps run 3 then 4. Step 4 ends at state 6 without the fade, while step
				// 3 advances to 4 and still saves and fades below.
				if (isFlagSet(3)) {
					setFlag(4);
					clearFlag(3);
				} else if (isFlagSet(4)) {
					setFlag(10);
					clearFlag(4);
					setFlag(5);
					state = 6;
					setAdvice(17);
					saveGame("tutorial save ");
					hideOverlay();
					break;
				}
				saveGame("set goods");
				if (flagO)
					startFade(6, 4, 4);
				else {
					startFade(8, 4, 4);
					exitRequested = true;
				}
			}
			else {
				phaseTimer++;
			}
			break;
		case 0:
		case 1:
			hideOverlay();
			releaseGoodsImages(false);
			releaseImages(3);
			loadSysImages(4);
			loadSysImages(20);
			spriteDrawer.reset();
			busy = false;
			dirty2 = false;
			spriteDrawer.setSprite(0, 647, 647, -1, null,
					10 - graphics.letterboxX,
					10 - graphics.letterboxY, 122,
					128, 1, 0);
			// Layers 1 + i follow draw order, and slots 7 and above appear only when flag 20 is
			// set. Frame variant and visibility depend on the costTable type and the foodStage of
			// goodsId, mirroring the icons in drawItemGrid.
			for (int i = 0; i < drawOrder[flags2[14]].length; i++) {
				int order = drawOrder[flags2[14]][i];
				 if (isFlagSet(20) || order < 7) {
					if (costTable[flags2[14]][order] != -1) {
						byte stage = foodStage[goodsId];
						int weed = goodsId != 107 ? 0 : 1;
						switch (costTable[flags2[14]][order]) {
						case 0:
							if (stage == 0)
								drawItemFrame(1 + i, 0,
										slotPositions[flags2[14]][order][2],
										slotPositions[flags2[14]][order][3],
										15, order);
							break;
						case 1:
							if (stage == 0)
								drawItemFrame(1 + i, 0,
										slotPositions[flags2[14]][order][2],
										slotPositions[flags2[14]][order][3],
										15, order);
							break;
						case 2:
							if (stage == 1 && (weed == 0 || flagTable[flags2[14]][order] == 1))
								drawItemFrame(1 + i, 1,
										slotPositions[flags2[14]][order][2],
										slotPositions[flags2[14]][order][3],
										15, order);
							break;
						case 3:
							if (stage == 3) {
								drawItemFrame(1 + i, 0,
										slotPositions[flags2[14]][order][2],
										slotPositions[flags2[14]][order][3],
										15, order);
							}
							break;
						}
					}
				}
			}
			if (isFlagSet(3)) {
				spriteDrawer.hideSprite(0);
				setAdvice(15);
				showOverlay(4);
			}
			if (isFlagSet(4)) {
				spriteDrawer.hideSprite(0);
			}
			if (hudVisible == false && !isFlagSet(10)) {
				showOverlay(6);
			}
			updateTouchScroll();
			state = 2;
			break;
		case 2:
			for (int i = 0; i < slotPositions[flags2[14]].length; i++) {
				int order = drawOrder[flags2[14]][i];
				if (isFlagSet(20) || order < 7) {
					if (costTable[flags2[14]][order] != -1) {
						// Uses the same -80 - scrollX offset as drawItemGrid, so the frames stay
						// over the drawn goods.
						spriteDrawer.setPosition(1 + i, -80 - scrollX, 0);
					}
				}
			}
			switch (pendingAction) {
			case 1:
				soundPlayer.play(1);
				if (flagO) {
					startFade(6, 4, 4);
				} else {
					startFade(8, 4, 4);
					exitRequested = true;
				}
				break;
			case 15:
				soundPlayer.play(4);
				// Places goodsId in the slot selected on layer 0.
				resetSetting(spriteDrawer.getValue(0), goodsId);
				for (int i = 0; i < goodsCount2; i++) {
					goodsOwned[i] = false;
					for (int j = 0; j < slotItems.length; j++)
						if (j != 0 && j != 7 && slotItems[j] == displayedGoods[i]) {
							goodsOwned[i] = true;
						}
				}
				state = 5;
				phaseTimer = 0;
				break;
			}
			updateTouchScroll();
			break;
		}
	}

	private void drawItemFrame(int layer, int variant, int x, int y,
			int depth, int index) {
		// flags2[16] chooses between a point-array frame from circlePoints and a rectangle from
		// counts2[variant], given as x offset, y offset, width and height.
		if (flags2[16] == 0)
			spriteDrawer.setPointArray(layer, circlePoints[variant], x, y,
					depth, index);
		else
			spriteDrawer.setSprite(layer, 1000, 1000, -1, null,
					x + counts2[variant][0], y + counts2[variant][1],
					counts2[variant][2], counts2[variant][3], depth, index);
	}

	private void resetSetting(int slot, int goodsType) {
		clearSlot(slot);
		albumFlags[slot] = false;
		loadGoodsImage(goodsType, false, 0);
		slotItems[slot] = goodsType;
		if (collected[goodsType])
			itemProgress[goodsType]--;
		// Must run after clearSlot, which reads the old flags2[9] and flags2[11] to decide whether
		// to restore progress.
		if (slot == 0)
			flags2[9] = 0;
		if (slot == 7)
			flags2[11] = 0;
		saveGame("reset setting itme ");
	}

	/**
	 * eventRules[layout][slot] holds a count followed by that many slot indices, so clearing one
	 * slot also empties every slot it lists.
	 */
	private void clearSlot(int slot) {
		int num = eventRules[flags2[14]][slot][0];
		for (int i = 0; i < num; i++) {
			int item = eventRules[flags2[14]][slot][i + 1];
			if (slotItems[item] >= 0) {
				if (item != 0 && item != 7) {
					if (animations2[goodsSlot[slotItems[item]]] != null) {
						animations2[goodsSlot[slotItems[item]]].release();
						animations2[goodsSlot[slotItems[item]]] = null;
					}
				} else if (slotItems[0] != slotItems[7] && animations2[goodsSlot[slotItems[item]]] != null) {
					animations2[goodsSlot[slotItems[item]]].release();
					animations2[goodsSlot[slotItems[item]]] = null;
				}
				if (item == 0 && flags2[9] == 0) {
					itemProgress[slotItems[item]]++;
				}
				if (item == 7 && flags2[11] == 0) {
					itemProgress[slotItems[item]]++;
				}
				// Every unlocked, away entry bound to this slot, plus entry 120 for any slot, goes
				// through rewardNeko before the slot empties.
				for (int j = 0; j < 150; j++) {
					if (unlocked[j] && isAway(j)
							&& (j == 120 || accessoryTable[j][0] == item)) {
						rewardNeko(j, true);
					}
				}
				// -1 marks the slot empty. Drawing and clearing skip negative entries.
				slotItems[item] = -1;
				slotCounts[item] = 0;
				equipCounters[item] = 0;
			}
		}
	}

	private void drawItemGrid() {
		int offsetX = -80 - scrollX;
		int offsetY = graphics.scaledHeight - graphics.letterboxY - 18 - 1120;
		// The grid is 3 rows by 4 tiles, 510 px apart. Alternate textures are drawn at twice their
		// size to fill the same cells.
		if (hasAltBackground) {
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 4; col++) {
					graphics.drawTexture(images[bgmIds[row * 4 + col]],
							col * 510 + offsetX, row * 510 + offsetY,
							images[bgmIds[row * 4 + col]].width * 2,
							images[bgmIds[row * 4 + col]].height * 2, 0);
				}
			}
		}
		else {
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 4; col++) {
					graphics.drawGlyph(images[bgmIds[row * 4 + col]],
							col * 510 + offsetX, row * 510 + offsetY, 0);
				}
			}
		}
		int i;
		int item;
		for (i = 0; i < drawOrder[flags2[14]].length; i++) {
			item = drawOrder[flags2[14]][i];
			if (isFlagSet(20) || item < 7) {
				if (slotItems[item] >= 0) {
					Sprite sprite;
					if (animations2[goodsSlot[slotItems[item]]] == null) {
						continue;
					}
					sprite = animations2[goodsSlot[slotItems[item]]];
					// Frames 0 and 1 are drawn in turn at the same spot, stacked.
					sprite.selectFrame(0);
					sprite.draw(graphics,
							slotPositions[flags2[14]][item][0] + offsetX,
							slotPositions[flags2[14]][item][1], 0, 0);
					sprite.selectFrame(1);
					sprite.draw(graphics,
							slotPositions[flags2[14]][item][0] + offsetX,
							slotPositions[flags2[14]][item][1], 0, 0);
				}
			}
			// The event image is drawn right after the goods at draw position
			// eventPositions[layout][2], so later goods overlap it. currentEvent shifts it
			// vertically.
			if (eventPositions[flags2[14]][2] == i && images[114] != null) {
				if (hasAltBackground) {
					graphics.drawTexture(
							images[114],
							eventPositions[flags2[14]][0] + offsetX + 2,
							eventPositions[flags2[14]][1] + offsetY + 2
									+ currentEvent, images[114].width * 2,
							images[114].height * 2, 0);
				}
				else {
					graphics.drawGlyph(images[114],
							eventPositions[flags2[14]][0] + offsetX, 
							eventPositions[flags2[14]][1] + offsetY + currentEvent
							, 0);
				}
			}
		}
		for (i = 0; i < drawOrder[flags2[14]].length; i++) {
			item = drawOrder[flags2[14]][i];
			if (isFlagSet(20) || item < 7) {
				if (costTable[flags2[14]][item] != -1) {
					byte stage = foodStage[goodsId];
					switch (costTable[flags2[14]][item]) {
					case 0:
						if (stage == 0)
							drawIconByType(item, 0, offsetX);
						else
							drawIconByType(item, 1, offsetX);
						break;
					case 1:
						if (stage == 0)
							drawIconByType(item, 0, offsetX);
						else if (stage == 3)
							drawIconByType(item, 1, offsetX);
						break;
					case 2:
						if (stage == 1)
							if (goodsId != 107 || flagTable[flags2[14]][item] == 1)
								drawIconByType(item, 2, offsetX);
							else
								drawIconByType(item, 3, offsetX);
						break;
					case 3:
						if (stage == 3) {
							drawIconByType(item, 0, offsetX);
						}
						break;
					}
				}
			}
		}
	}

	private void drawIconByType(int index, int type, int offsetX) {
		// Types outside 0..3 draw nothing.
		switch (type) {
		case 0:
			graphics.drawGlyph(images[706], slotPositions[flags2[14]][index][2]
					+ offsetX, slotPositions[flags2[14]][index][3], 3);
			break;
		case 1:
			graphics.drawGlyph(images[709], slotPositions[flags2[14]][index][2]
					+ offsetX, slotPositions[flags2[14]][index][3], 3);
			break;
		case 2:
			graphics.drawGlyph(images[707], slotPositions[flags2[14]][index][2]
					+ offsetX, slotPositions[flags2[14]][index][3], 3);
			break;
		case 3:
			graphics.drawGlyph(images[708], slotPositions[flags2[14]][index][2]
					+ offsetX, slotPositions[flags2[14]][index][3], 3);
			break;
		}
	}

	private void updateMenuState() {
		switch (state) {
		case 0:
			loadSysImages(2);
			loadSysImages(19);
			spriteDrawer.reset();
			state = 1;
			busy = false;
			dirty2 = false;
			for (int i = 0; i < 10; i++) {
				toggled[i] = false;
			}
			// The list is built only here. Returning from state 10 goes through state 1, which
			// resets sprites but keeps the list and its toggles.
			scrollList = new ListWindow(imageLoader, listBounds[0], listBounds[1],
					listBounds[2], listBounds[3], listBounds[2], 1500, 0.95F);
			rebuildList();
			break;
		case 1:
			busy = false;
			dirty2 = false;
			spriteDrawer.reset();
			spriteDrawer.setSprite(0, 652, 652, -1, null,
					10 - graphics.letterboxX, 10 - graphics.letterboxY, 122,
					128, 0, 0);
			state = 2;
			break;
		case 2:
			scrollList.update();
			handleListTouch();
			switch (pendingAction) {
			case 0:
				openSubScreen(8);
				state = 10;
				return;
			case 1:
				soundPlayer.play(0);
				startFade(3, 4, 4);
				spriteDrawer.setMode(5);
				spriteDrawer.select(0);
				return;
			default:
				return;
			}
		case 10:
			if (isSubScreenDone()) {
				state = 1;
			}
			break;
		}
	}

	private void drawHelpScreen() {
		drawBackground(594);
		graphics.drawGlyph(images[592],
				graphics.scaledWidth - graphics.letterboxX - 28,
				-graphics.letterboxY + 28, 4);
		drawListContents();
	}

	private void handleListTouch() {
		for (int i = 0; i < 200; i++) {
			if (listEntries[i][0] == 10
					&& imageLoader.isTouched(listBounds[0] + 20,
							(int) (listBounds[1] + listEntries[i][2] - scrollList.scrollY),
							images[rowSpriteIds[listEntries[i][1]]].width + 20, 104)
					&& imageLoader.touchY[imageLoader.touchIndex] >= listBounds[1] + 13
					&& imageLoader.touchY[imageLoader.touchIndex] <= listBounds[1] + 13 + (listBounds[3] - 28)) {
				toggled[listEntries[i][1]] = !toggled[listEntries[i][1]];
				if (toggled[listEntries[i][1]]) {
					soundPlayer.play(0);
				} else {
					soundPlayer.play(1);
				}
				rebuildList();
			}
		}
	}

	private void drawListContents() {
		drawWindowFrame(listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
		graphics.setClip(listBounds[0], listBounds[1] + 13, listBounds[2], listBounds[3] - 28);
		for (int i = 0; i < 200; i++) {
			drawListEntry(listEntries[i][0], listEntries[i][1], listBounds[0],
					listBounds[1] + listEntries[i][2] - scrollList.scrollY, listBounds[2]);
		}
		graphics.resetClip();
		ScrollBarDrawer.draw(this, scrollList.viewX + 20, scrollList.viewY,
				scrollList.viewHeight, scrollList.contentHeight, scrollList.scrollPosition);
	}

	// the entry id keeps the section in the high bits and the row in the low byte
	private void drawListEntry(int type, int entryId, float x, float y, int width) {
		int align = 1;
		switch (type) {
		case 1: {
			float textX = x + 44.0F;
			if (menuCellCentered[entryId >> 16][entryId & 0xff]) {
				textX += (float) (width / 2 - 44);
			} else {
				align = 0;
			}
			graphics.setColor(0, 0, 0, 255);
			graphics.setFontSize(28);
			// Skips text outside the visible band.
			if (y >= 100.0F && y <= 920.0F) {
				drawText(menuCellTexts[entryId >> 16][entryId & 0xff], textX, y, align);
			}
			break;
		}
		case 2: {
			float imageX = x + 44.0F;
			if (menuCellCentered[entryId >> 16][entryId & 0xff]) {
				imageX = width / 2 - 44 + imageX;
			} else {
				align = 0;
			}
			// Images are loaded on demand from group 19. If the id is not in that group, nothing
			// is loaded.
			if (images[menuCellImages[entryId >> 16][entryId & 0xff]] == null) {
				int index = findImageIndex(19, menuCellImages[entryId >> 16][entryId & 0xff]);
				if (index >= 0) {
					loadImageEntry(19, index);
				}
			}
			graphics.drawGlyph(images[menuCellImages[entryId >> 16][entryId & 0xff]],
					imageX, 4.0F + y, align);
			break;
		}
		// Header rows carry the plain section index, not the packed id.
		case 10:
			graphics.drawGlyph(images[rowSpriteIds[entryId]], 24.0F + x, y, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the position of imageId in cellMap[group], or -1 when it is absent.
	 */
	private int findImageIndex(int group, int imageId) {
		int i;
		for (i = 0; i < cellMap[group].length; i++) {
			if (cellMap[group][i] == imageId) {
				return i;
			}
		}
		i = -1;
		return i;
	}

	/**
	 * Height starts with 30 px top padding, adds 110 per header and ends with 20 px. With all
	 * sections collapsed: 30 + 10 * 110 + 20 = 1150.
	 */
	private void rebuildList() {
		listHeight = 30;
		clearListEntries();
		for (int i = 0; i < 10; i++) {
			addListEntry(10, i, 110);
			if (toggled[i]) {
				// Each menuCellTypes row must end with a negative type, or the loop runs off the
				// row.
				for (int j = 0; menuCellTypes[i][j] >= 0; j++) {
					int height = menuCellHeights[i][j];
					if (menuCellTypes[i][j] == 1) {
						// Cell type 1 is drawn as an image at y + 4, so its height comes from the
						// image plus 8 rather than from the table.
						height = images[menuCellImages[i][j]].height + 8;
					}
					// Cell types shift up by one because entry type 0 marks a free slot.
					addListEntry(menuCellTypes[i][j] + 1, i << 16 | j, height);
				}
			}
		}
		listHeight += 20;
		scrollList.setContent(listBounds[0], listBounds[1], listBounds[2],
				listBounds[3], listBounds[2], listHeight);
		scrollList.setTouchArea(listBounds[4], listBounds[1], 60, listBounds[3]);
	}

	private void clearListEntries() {
		for (int i = 0; i < 200; i++) {
			listEntries[i][0] = 0;
		}
	}

	/**
	 * Takes the first free slot. When all 200 are used, the entry is dropped and listHeight does
	 * not advance.
	 */
	private void addListEntry(int type, int entryId, int height) {
		int i = 0;
		while (i < 200) {
			if (listEntries[i][0] != 0) {
				i++;
				continue;
			}
			listEntries[i][0] = type;
			listEntries[i][1] = entryId;
			listEntries[i][2] = listHeight;
			listHeight += height;
			break;
		}
	}

	/**
	 * Always rewrites descriptions[62] from scratch before appending, so repeated calls never
	 * stack the suffix. Example: flags2[24] = 1000 gives (2880 - 1000) / 288 = 6, shown as
	 * "(6/10)", and the method returns 64.
	 */
	int getDescriptionIndex(int index) {
		if (index == 62) {
			if (language == 0) {
				descriptions[62] = "\u653e\u5165\u4e86\u67d4\u7ec6\u7684\u7c89\u672b";
			} else {
				descriptions[62] = "It contains soft, fine powder.";
			}
			if (flags2[24] > 0) {
				if (language == 0) {
					descriptions[62] = String.valueOf(descriptions[62])
							+ "%r\u968f\u7740\u65f6\u95f4\u7684\u63a8\u79fb\u5c31\u4f1a\u611f\u5230\u91cc\u9762\u7684%r\u4e1c\u897f\u5728\u4e0d\u65ad\u589e\u591a ("
							+ (2880 - flags2[24]) / 288 + "/10)";
				} else {
					descriptions[62] = String.valueOf(descriptions[62])
							+ " %rThe contents strangely seems to be%rincreasing with time. ("
							+ (2880 - flags2[24]) / 288 + "/10)";
				}
			}
			// flags2[24] maps to 63 for 1..980, 64 for 981..1930 and 65 above 1930. At 0 or below,
			// the index stays 62.
			if (flags2[24] > 1930) {
				index = 65;
			} else if (flags2[24] > 980) {
				index = 64;
			} else if (flags2[24] > 0) {
				index = 63;
			}
		}
		return index;
	}

}
