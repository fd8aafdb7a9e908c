package jp.co.cymevan.nekoatsume;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {

	public GActivity activity;
	

	boolean hintShown;
	boolean highlightOne;
	boolean highlightTwo;
	boolean highlightThree;

	private static final int[] photoCellSize = { 286, 242, 246, 164 };
	public int pendingAction;
	public boolean autoScroll;
	public GaugeBar fader;
	private int state;
	Texture rewardTexture;
	private boolean busy;

	public Texture[] backgroundSprites;
	public int backgroundSpriteCount;


	private float pageScale = 1.5f;
	public int language = 0;
	
	private int phaseTimer;

	
	public int[] albumPages;
	public int[] rewardIconIds;
	private int[] fishAges;
	public String[] catNames;
	public short[] albumTypes;
	public short[] albumLevels;
	public int[] bestShots;
	public int[][] albumPageMasks;
	public int[] albumPageCounts;
	public short[] albumPictureIds;

	public String[] defaultNames;
	public int[] viewFlags;
	public int[] eventCounts;
	public int[] dialogIds;
	public int[] flags2;
	public boolean[] unlocked;

	private int pageNo;

	private int albumId;
	private int focusRow;
	private int pageTotal;
	public int confirmResult;
	private int currentSlot;
	private AlbumCursor pageGrid;
	private int deleteSlot;
	public boolean dialogOpen;
	int counter;

	int pageIndex;

	private int pendingNeko;
	private int albumEntryCount;
	private int dragSlot;
	private int dragTouch;
	private boolean touchLatched2;
	private int detailMode;

	private int scrollOffset;
	private boolean atEnd;


	private int deletePhotoIndex;

	private boolean dirty2;
	int albumPageCount;
	AlbumCursor albumScroller;
	AlbumCursor purchaseList;
	int selectedSlot;
	int dragFrames;
	boolean scrollEnabled;
	int[] albumIds;
	boolean inAlbumMode;
	private Texture[] bestShotImages;
	private int[][] cornerPositions;
	private int addButtonX;
	private int addButtonY;
	private int[][] albumCellPositions;
	private boolean busy3;
	
	public SpriteDrawer spriteDrawer;
	
	public GlHost imageLoader;
	public SpriteRenderer graphics;
	public SoundPlayer soundPlayer;
	
	public byte[][] imageData;
	public boolean hasSave = false;


	private int lastFileSize;
	

	/**
	 * Per-frame state machine for the catalogue and album screens. Cases 0 and 1 leave the switch
	 * by break and fall through to the button setup at the end, which moves to state 2; every
	 * other case returns on its own.
	 */
	private void updateState4() {
		switch (state) {
		case 0:
			loadSysImages(6);
			imageLoader.openArchive(0, "img_takara");
			for (int i = 0; i < backgroundSpriteCount; i++) {
				if (backgroundSprites[i] == null) {
					int iconId = resolveItemStage(rewardIconIds[i]);
					backgroundSprites[i] = imageLoader.loadTexture(0, iconId);
				}
			}
			imageLoader.closeArchive(0);

			albumEntryCount = 0;
			// fishAges is filled with the indices of unlocked entries, in order. Their cached
			// best-shot textures are released so they load again.
			for (int i = 0; i < 150; i++) {
				if (unlocked[i]) {
					fishAges[albumEntryCount] = i;
					if (bestShotImages[i] != null) {
						imageLoader.releaseTexture(bestShotImages[i]);
						bestShotImages[i] = null;
					}
					albumEntryCount++;
				}
			}

			scrollOffset = 0;
			pageNo = 0;
			focusRow = -1;
			// four entries per page
			pageTotal = (albumEntryCount + 3) / 4;
			// There is one grid column per page. For example, 9 unlocked entries give (9 + 3) / 4
			// = 3 pages.
			pageGrid = new AlbumCursor(this, pageTotal, 1, 1);
			pageGrid.setPosition(-graphics.offsetX, -graphics.offsetY);
			pageGrid.setSize(graphics.screenWidth, graphics.screenHeight);
			pageGrid.setCellSize(1, 1);
			pageGrid.setMargin(0);
			pageGrid.setOrigin(0, 0);
			pageGrid.setDirection(1);
			for (int i = 0; i < pageTotal; i++) {
				int slot = pageGrid.addItem(-1, "页1");
				pageGrid.setItemCell(slot, 0, i);
			}
			pageGrid.snapEnabled = true;
			pageGrid.friction = 0.8f;
			pageGrid.snapSpeed = 32.0f;
			pageGrid.snapFrames = 31;
			pageGrid.scale = pageScale;
			pageGrid.layout();
			pageGrid.setPage(pageNo);
			pageGrid.setActive(true);
			pageCursor = 0;
			releaseOffscreenThumbs();

			// An entry queued in pendingNeko skips the catalogue and opens its detail view
			// straight away.
			if (pendingNeko >= 0) {
				albumId = pendingNeko;
				setGetUseItemBest(albumId);
				state = 99;
				phaseTimer = 4;
				detailMode = 1;
				return;
			}

			break;
		case 1:
			break;
		case 2:
			refreshMenuButtons();
			int oldPageNo = pageNo;
			pageGrid.handleTouch(imageLoader, true);
			scrollOffset = (pageGrid.scrollX * graphics.screenWidth / graphics.screenHeight);
			pageNo = pageGrid.currentPage();
			if (pageNo != oldPageNo) {
				releaseOffscreenThumbs();
				focusRow = -1;
				soundPlayer.playSe(2);
			}
			atEnd = false;
			// Buttons act only when the grid rests on a page with no velocity. Taps made
			// mid-scroll are ignored.
			if (scrollOffset == 0 && pageGrid.velocity == 0.0f) {
				atEnd = true;
			}
			switch (pendingAction) {
			case 0:
				buildFoodMenu(2);
				state = 10;
				break;
			case 1:
				soundPlayer.playSe(0);
				startFade(3, 4, 4);
				spriteDrawer.highlight(5);
				spriteDrawer.setLayer(0);
				break;

			case 10:
				if (atEnd) {
					// The catalogue arrows flick the grid by setting a velocity and let snapping
					// finish the turn.
					pageGrid.velocity = -290.0f;
					atEnd = false;
				}
				break;
			case 11:
				if (atEnd) {
					pageGrid.velocity = 290.0f;
					atEnd = false;
				}
				break;
			}
			if (atEnd) {
				switch (pendingAction) {
				case 14:
					// Catalogue buttons carry tags 0..3, so page 2 with tag 3 gives entry slot 11.
					// Slots past the last unlocked entry on a partly filled page are ignored, as
					// are entries whose dialogIds value is 0.
					currentSlot = pageNo * 4
							+ spriteDrawer.getTag(0);
					if (currentSlot >= albumEntryCount) {
						break;
					}
					albumId = fishAges[currentSlot];
					if (dialogIds[albumId] == 0) {
						break;
					}
					setGetUseItemBest(albumId);
					soundPlayer.playSe(0);
					fader.fade(0, 255, 64);
					state = 99;
					phaseTimer = 0;
					break;
				}
			}
			return;
		case 10:
			if (updateState3()) {
				state = 1;
			}
			return;
		case 99:
			// Five frames of black fade pass before the detail images are swapped in. Opening
			// directly via pendingNeko starts at 4, so it waits one frame and has no fade-out.
			if (phaseTimer < 5) {
				phaseTimer++;
				if (phaseTimer == 5) {
					releaseImages(17);
					loadSysImages(6);
					if (rewardTexture != null) {
						imageLoader.releaseTexture(rewardTexture);
						rewardTexture = null;
					}
					releaseTiles();
					detailMode = 1;
					fader.fade(0, 0, 64);
					state = 100;
					spriteDrawer.clearButtons();
					spriteDrawer
							.addButton(0, 647, 647, -1, null, 10
									- graphics.offsetX,
									10 - graphics.offsetY, 122, 128, 1, 0);
					// Previous and next arrows exist only when browsing from the catalogue. Each
					// is removed when there is no entry in its direction.
					if (pendingNeko < 0) {
						spriteDrawer.addButton(1, 14, 14, -1,
								null,
								10 - graphics.offsetX + 21
										- 13, 380, 90, 90,
								10, 0);
						spriteDrawer
								.addButton(2, 15, 15, -1, null,
										graphics.screenWidth
												- graphics.offsetX
												- 90 + 21 + 13,
										380, 90, 90, 11, 0);
						spriteDrawer.autoRepeat[1] = true;
						spriteDrawer.autoRepeat[2] = true;
						if (findAdjacentEntry(-1) < 0) {
							spriteDrawer.removeButton(1);
						}
						if (findAdjacentEntry(1) < 0) {
							spriteDrawer.removeButton(2);
						}
					}
					spriteDrawer
							.addButton(3, 736, 736, -1, null,
									476, 527, 112, 118, 23, 0);
					spriteDrawer
							.addButton(4, 1000, 1000, -1, null,
									170, 120, 300, 70, 31, 0);
					spriteDrawer.addButton(5, 1000, 1000, -1, null,
							addButtonX, addButtonY, 126,
							112, 36, 0);
				}
			}
			return;
		case 100:
			// A view flag of exactly 1 becomes 3. Other values are left as they are.
			if (viewFlags[albumId] == 1) {
				viewFlags[albumId] |= 2;
			}
			// The latch allows one flick per touch, so a long swipe cannot skip several entries. A
			// rightward flick goes to the previous entry and a leftward one to the next.
			if (!imageLoader.isTouching()) {
				touchLatched2 = false;
			}
			if (!touchLatched2 && pendingNeko < 0) {
				if (imageLoader.isFlicked(50, 1000, -300, 300, 200)) {
					pendingAction = 10;
					touchLatched2 = true;
				} else if (imageLoader.isFlicked(-1000, -50, -300, 300, 200)) {
					pendingAction = 11;
					touchLatched2 = true;
				}
			}

			switch (pendingAction) {
			case 1:
				soundPlayer.playSe(1);
				if (pendingNeko >= 0) {
					startFade(3, 4, 4);
				} else {
					releaseOffscreenThumbs();
					state = 1;
				}
				return;
			case 10:
				int adjId = findAdjacentEntry(-1);
				if (adjId < 0) {
					return;
				}
				currentSlot = adjId;
				albumId = fishAges[currentSlot];
				soundPlayer.playSe(2);
				// After stepping back there is always a later entry, so the next arrow is
				// restored. The previous arrow is dropped at the first entry.
				spriteDrawer
						.addButton(2, 15, 15, -1, null, graphics.screenWidth
								- graphics.offsetX - 90 + 21
								+ 13, 380, 90, 90, 11, 0);
				spriteDrawer.autoRepeat[2] = true;
				if (findAdjacentEntry(-1) < 0) {
					spriteDrawer.removeButton(1);
				}
				setGetUseItemBest(albumId);
				// pageNo is set to the new entry's page only while releaseOffscreenThumbs runs, so
				// thumbnails around that page are kept. It is then restored, because the catalogue
				// grid itself has not scrolled.
				int oldN1 = pageNo;
				pageNo = currentSlot / 4;
				releaseOffscreenThumbs();
				pageNo = oldN1;
				return;
			case 11:
				int adjId2 = findAdjacentEntry(1);
				if (adjId2 < 0) {
					return;
				}
				currentSlot = adjId2;
				albumId = fishAges[currentSlot];
				soundPlayer.playSe(2);
				spriteDrawer
						.addButton(1, 14, 14, -1, null,
								10 - graphics.offsetX + 21
										- 13, 380, 90, 90,
								10, 0);
				spriteDrawer.autoRepeat[1] = true;
				if (findAdjacentEntry(1) < 0) {
					spriteDrawer.removeButton(2);
				}
				setGetUseItemBest(albumId);
				int oldN2 = pageNo;
				pageNo = currentSlot / 4;
				releaseOffscreenThumbs();
				pageNo = oldN2;
				return;
			case 23:
				soundPlayer.playSe(0);
				fader.fade(0, 255, 64);
				state = 199;
				phaseTimer = 0;
				return;
			case 31:
				soundPlayer.playSe(0);
				showMessage2(catNames[albumId]);
				state = 300;
				return;
			case 36:
				// The album opens only if flag albumPictureIds + 100 is set.
				if (!isFlagSet(albumPictureIds[albumId] + 100)) {
					return;
				}
				soundPlayer.playSe(0);
				counter = albumIds[albumPictureIds[albumId]];
				state = 101;
				phaseTimer = 0;
			}
			return;
		case 101:
			switch (pendingAction) {
			case 1:
				soundPlayer.playSe(1);
				counter = -1;
				state = 100;
				return;
			}
			return;
		case 199:
			if (phaseTimer < 5) {
				phaseTimer++;
				if (phaseTimer == 5) {
					loadSysImages(17);
					detailMode = 2;
					fader.fade(0, 0, 64);
					state = 200;
					spriteDrawer.clearButtons();
					spriteDrawer
							.addButton(0, 647, 647, -1, null, 10
									- graphics.offsetX,
									10 - graphics.offsetY, 122, 128, 1, 0);
					setAddAlbumButton(albumId);
					sortAlbum(albumId);
					pageIndex = 0;

					reloadAlbum(albumId, true);

					setAlbumPageList(albumId);
					// Each album page has six cells, buttons 1..6 with tags 1..6.
					for (int i = 0; i < 6; i++) {
						spriteDrawer
								.addButton(i + 1, 1000, 1000, -1, null,
										albumCellPositions[i][0],
										albumCellPositions[i][1],
										photoCellSize[0], photoCellSize[1], 24, i + 1);
					}
					selectedSlot = -1;
				}
			}
			return;
		case 200:
			if (busy3) {
				return;
			}
			highlightOne = false;
			highlightThree = false;
			highlightTwo = false;
			scrollEnabled = true;
			// Delete, move and share (buttons 10-12) appear only while a photo is selected.
			// hintShown stops them being added again every frame.
			if (selectedSlot >= 0) {
				if (!hintShown) {
					hintShown = true;
					spriteDrawer
							.addButton(10, 27, 27, -1, null, 	10 - graphics.offsetX + 110,
									10 - graphics.offsetY,
									122, 128, 52, 0);
					spriteDrawer
							.addButton(11, 24, 24, -1, null, 	10 - graphics.offsetX + 220,
					10 - graphics.offsetY,
							122, 128, 53, 0);
					spriteDrawer
					.addButton(12, 704, 704, -1, null, 	10 - graphics.offsetX,
					graphics.offsetY + 960 - 60 - 16,
					104, 93, 54, 0);
				}
			} else {
				if (hintShown) {
					hintShown = false;
					spriteDrawer.removeButton(10);
					spriteDrawer.removeButton(11);
					spriteDrawer.removeButton(12);
				}
			}

			if (selectedSlot >= 0) {
				// a long press on the selected photo asks to delete it
				for (int slot = selectedSlot; slot < selectedSlot + 1; slot++) {
					int photoIdx = slot + pageIndex * 6;
					// Album photos are a bitmask of 32-bit words: photo index 37 is bit 5 of word
					// 1. Empty cells never react to a long press.
					if ((albumPageMasks[albumId][photoIdx / 32] & (1 << photoIdx % 32)) == 0) {
						continue;
					}
					if (!imageLoader.isTouchStartedIn(
									albumCellPositions[photoIdx
											% 6][0],
									albumCellPositions[photoIdx
											% 6][1],
									photoCellSize[0], photoCellSize[1])) {
						continue;
					}

					if (!imageLoader.isPointerIn(imageLoader.pointer, 
							albumCellPositions[photoIdx
									% 6][0],
							albumCellPositions[photoIdx
									% 6][1],
									photoCellSize[0], photoCellSize[1])) {
						continue;
					}
					if (Math.abs(imageLoader.x[imageLoader.pointer] - imageLoader.startX[imageLoader.pointer]) > 20) {
						continue;
					}
					if (Math.abs(imageLoader.y[imageLoader.pointer] - imageLoader.startY[imageLoader.pointer]) > 20) {
						continue;
					}
					if (System.currentTimeMillis() - imageLoader.downTime[imageLoader.pointer] < 1300) {
						continue;
					}
					deletePhotoIndex = photoIdx;
					soundPlayer.playSe(6);
					if (language == 0) {
						showYesNo("要删除这张照片吗？",140);
					} else {
						showYesNo("Delete this pic?", 140);
					}
					deleteSlot = photoIdx;
					state = 205;
					spriteDrawer.removeButton(19);
					break;
				}
				// moving the finger off the selected photo starts dragging it
				for (int slot = selectedSlot; slot < selectedSlot + 1; slot++) {
					int photoIdx = pageIndex * 6 + slot;
					if ((albumPageMasks[albumId][photoIdx / 32] & (1 << photoIdx % 32)) == 0) {
						continue;
					}
					if (!imageLoader.isTouchStartedIn(
									albumCellPositions[photoIdx
											% 6][0],
									albumCellPositions[photoIdx
											% 6][1],
									photoCellSize[0], photoCellSize[1])) {
						continue;
					}
					// Scrolling is turned off while the touch starts on the selected photo, so the
					// page does not slide under it. Moving more than 20 px instead picks the photo
					// up for dragging.
					scrollEnabled = false;
					if (Math.abs(imageLoader.x[imageLoader.pointer] - imageLoader.startX[imageLoader.pointer]) > 20
							|| Math.abs(imageLoader.y[imageLoader.pointer] - imageLoader.startY[imageLoader.pointer]) > 20) {
						state = 201;
						scrollOffset = 0;
						albumScroller.velocity = 0.0f;
						dragFrames = 0;
						dragSlot = photoIdx;
						dragTouch = imageLoader.pointer;
						break;
					}
				}
			}
			// A long press or a drag may have changed state above. In that case the scroller and
			// taps must not run this frame.
			if (state != 200) {
				return;
			}
			if (scrollEnabled) {
				int oldN3 = pageIndex;
				albumScroller.handleTouch(imageLoader, true);
				scrollOffset = (albumScroller.scrollX
						* graphics.screenWidth / graphics.screenHeight);
				pageIndex = albumScroller.currentPage();
				if (pageIndex != oldN3) {
					selectedSlot = -1;
					soundPlayer.playSe(2);
					reloadAlbum(albumId, false);
				}
				atEnd = false;
				if (scrollOffset == 0 && albumScroller.velocity == 0.0f) {
					atEnd = true;
				}
			}
			if (atEnd) {
				switch (pendingAction) {
				case 1:
					soundPlayer.playSe(1);
					if (!inAlbumMode) {
						fader.fade(0, 255, 64);
					}
					state = 99;
					phaseTimer = 0;
					inAlbumMode = false;
					return;
				case 24:
					break;
				case 52:
					int photoIdx2 = deletePhotoIndex = selectedSlot
							+ pageIndex * 6;
					soundPlayer.playSe(6);
					if (language == 0) {
						showYesNo("要删除这张照片吗？",140);
					} else {
						showYesNo("Delete this pic?", 140);
					}
					deleteSlot = photoIdx2;
					state = 205;
					spriteDrawer.removeButton(19);
					return;
				case 53:
					buildAlbumExcluding(albumId);
					dragSlot = selectedSlot + pageIndex * 6;
					spriteDrawer.setLayer(1);
					spriteDrawer
							.addButton(0, 647, 647, -1, null, 10
									- graphics.offsetX,
									10 - graphics.offsetY,
									122, 128, 1, 0);
					state = 210;
					spriteDrawer.removeButton(19);
					return;
				case 54:
					int photoIdx3 = selectedSlot + pageIndex * 6;
					// Only the first lastFileSize bytes of the returned buffer are decoded.
					Bitmap bitmap = BitmapFactory.decodeByteArray(readPhotoBytes(getPhotoFileName(albumId, photoIdx3)), 0, lastFileSize);
					shareAlbumPicture(bitmap);
					break;
				case 55:
					soundPlayer.playSe(6);
					if (language == 0) {
						showYesNo("用10个金小鱼干%r来增加相册的存储页吗？",140);
					} else {
						showYesNo("Spend 10 goldfish to expand%ryour album?", 140);
					}
					state = 400;
					spriteDrawer.removeButton(19);
					return;
				default:
					return;
				}
				// A cell tag minus 1, plus six per page, gives the photo index. The first tap on a
				// cell selects it, and a second tap on the same cell toggles the best shot.
				if ((albumPageMasks[albumId][(spriteDrawer.getTag(0) - 1 + pageIndex * 6) / 32] & (1 << (spriteDrawer.getTag(0) - 1 + pageIndex * 6)
										% 32)) == 0) {
					return;
				}
				if (spriteDrawer.getTag(0) - 1 != selectedSlot) {
					soundPlayer.playSe(0);
					selectedSlot = spriteDrawer.getTag(0) - 1;
					return;
				}

				// bestShots keeps photo index + 1, so 0 means none. On page 1, tag 3 stores 9,
				// which is photo 8. Only albums below 140 keep a best shot.
				if (albumId < 140) {
					if (bestShots[albumId] != spriteDrawer
							.getTag(0) + pageIndex * 6) {
						bestShots[albumId] = spriteDrawer
								.getTag(0) + pageIndex * 6;
						soundPlayer.playSe(7);
						saveGame("best shot set ");
						if (bestShotImages[albumId] != null) {
							imageLoader.releaseTexture(bestShotImages[albumId]);
							bestShotImages[albumId] = null;
						}
						bestShotImages[albumId] = loadSavedImage(albumId);
					} else {
						if (bestShotImages[albumId] != null) {
							imageLoader
									.releaseTexture(bestShotImages[albumId]);
							bestShotImages[albumId] = null;
						}
						bestShots[albumId] = 0;
						soundPlayer.playSe(1);
						saveGame("bestshot cancel");
					}
				}
			}
			return;
		case 201:
			// dragFrames of 100 or more means an edge page turn is under way. The drag waits until
			// the scroller stops on a page, then reloads that page with dragSlot kept.
			if (dragFrames >= 100) {
				dragFrames++;
				albumScroller.updateScroll(false);
				scrollOffset = (albumScroller.scrollX
						* graphics.screenWidth / graphics.screenHeight);
				pageIndex = albumScroller.currentPage();
				if (scrollOffset == 0 && albumScroller.velocity == 0.0f) {
					dragFrames = 0;
					soundPlayer.playSe(0);
					reloadAlbumPages(albumId, false, dragSlot);
				}
				return;
			}
			highlightOne = false;
			highlightThree = false;
			highlightTwo = false;

			// Only the horizontally nearer of buttons 10 and 11 can light up. Button 12 is tested
			// first. Each needs the finger within 80 px of the button centre on both axes.
			int distOne = Math.abs(spriteDrawer.buttonX[10] + spriteDrawer.buttonWidth[10] / 2 - imageLoader.x[dragTouch]);
			int distTwo = Math.abs(spriteDrawer.buttonX[11]
							+ spriteDrawer.buttonWidth[11] / 2 - imageLoader.x[dragTouch]);
			if (Math.abs(spriteDrawer.buttonX[12] + spriteDrawer.buttonWidth[12] / 2
					- imageLoader.x[dragTouch]) < 80
					&& Math.abs(spriteDrawer.buttonY[12] + spriteDrawer.buttonHeight[12]
							/ 2 - imageLoader.y[dragTouch]) < 80) {
				highlightThree = true;
			} else if (distOne < distTwo) {
				if (distOne < 80
						&& Math.abs(spriteDrawer.buttonY[10] + spriteDrawer.buttonHeight[10] / 2 - imageLoader.y[dragTouch]) < 80) {
					highlightOne = true;
				}
			} else if (distTwo < 80
					&& Math.abs(spriteDrawer.buttonY[11] + spriteDrawer.buttonHeight[11] / 2 - imageLoader.y[dragTouch]) < 80) {
				highlightTwo = true;
			}

			// while the photo is still held, hovering at a screen edge turns the page
			if (imageLoader.isPointerIn(dragTouch, - graphics.offsetX, -graphics.offsetY, 
					graphics.screenWidth, graphics.screenHeight)) {
				// The finger must stay more than 17 frames in a 100 px edge strip before the page
				// turns. The turn only happens if a page exists in that direction.
				if (pageIndex > 0) {
					if (imageLoader
							.isTouchIn(-graphics.offsetX, -graphics.offsetY, 100,
									graphics.screenHeight)) {
						dragFrames++;
						if (dragFrames > 17) {
							albumScroller.velocity = -290.0f;
							dragFrames = 100;
						}
						return;
					}
				}
				if (pageIndex + 1 <= albumPageCount - 1) {
					if (imageLoader
							.isTouchIn(-graphics.offsetX + graphics.screenWidth - 100,
									-graphics.offsetY, 100,
									graphics.screenHeight)) {
						dragFrames++;
						if (dragFrames > 17) {
							albumScroller.velocity = 290.0f;
							dragFrames = 100;
						}
						return;
					}
				}
				// Leaving the edge strip restarts the dwell count.
				dragFrames = 0;
				return;
			}
			
			int photoIdx4;

			// On release, a 3x3 box around the finger is tested against each occupied cell of the
			// current page. Dropping onto a different photo swaps the two.
			for (photoIdx4 = 0; photoIdx4 < 6; photoIdx4++) {
				int photoIdx5 = pageIndex * 6 + photoIdx4;
				if ((albumPageMasks[albumId][photoIdx5 / 32] & (1 << photoIdx5 % 32)) != 0) {
					Rect imgRect = new Rect(imageLoader.x[dragTouch] - 1, imageLoader.y[dragTouch] - 1, 
									imageLoader.x[dragTouch] + 2, imageLoader.y[dragTouch] + 2);
					Rect cellRect = new Rect(albumCellPositions[photoIdx4][0], 
								albumCellPositions[photoIdx4][1], 
								albumCellPositions[photoIdx4][0] + photoCellSize[0],
								albumCellPositions[photoIdx4][1] + photoCellSize[1]);
					if (imageLoader.intersects(imgRect, cellRect)) {
						if (photoIdx5 != dragSlot) {
							// swap the two photo files through the spare slot 999
							renamePhoto(getPhotoFileName(albumId, photoIdx5), getPhotoFileName(albumId, 999));
							renamePhoto(getPhotoFileName(albumId, dragSlot), getPhotoFileName(albumId, photoIdx5));
							renamePhoto(getPhotoFileName(albumId, 999), getPhotoFileName(albumId, dragSlot));
							soundPlayer.playSe(0);
							reloadAlbum(albumId, true);
							// The best shot stays with the moved photo, so its stored index + 1 is
							// swapped as well.
							if (bestShots[albumId] == photoIdx5 + 1) {
								bestShots[albumId] = dragSlot + 1;
							} else if (bestShots[albumId] == dragSlot + 1) {
								bestShots[albumId] = photoIdx5 + 1;
							}
							selectedSlot = -1;
						}
						break;
					}
				}
			}
			// Index 6 means the photo was not dropped on an occupied cell. The lit button then
			// decides between delete, move and share.
			if (photoIdx4 >= 6) {
				if (highlightOne) {
					int photoIdx6 = deletePhotoIndex = dragSlot;
					soundPlayer.playSe(6);
					if (language == 0) {
						showYesNo("要删除这张照片吗？",140);
					} else {
						showYesNo("Delete this pic?", 140);
					}
					deleteSlot = photoIdx6;
					state = 205;
					highlightOne = false;
					spriteDrawer.removeButton(19);
					return;
				}


				if (highlightTwo) {
					buildAlbumExcluding(albumId);
					spriteDrawer.setLayer(1);
					spriteDrawer
							.addButton(0, 647, 647, -1, null, 10
									- graphics.offsetX,
									10 - graphics.offsetY, 122, 128, 1, 0);
					state = 210;
					spriteDrawer.removeButton(19);
					highlightTwo = false;
					return;
				}

				if (highlightThree) {
					int photoIdx7 = selectedSlot + pageIndex * 6;
					Bitmap bitmap2 = BitmapFactory.decodeByteArray(readPhotoBytes(getPhotoFileName(albumId, photoIdx7)), 0, lastFileSize);
					shareAlbumPicture(bitmap2);
					state = 200;
					highlightThree = false;
					return;
				}

			}
			// Any other release puts the photo back with no change.
			state = 200;
			return;
		case 205:
			// This waits until the yes/no dialog closes. A confirmResult of 0 means yes.
			if (dialogOpen) {
				return;
			}
			state = 200;
			if (confirmResult == 0) {
				soundPlayer.playSe(0);
				deletePhoto(getPhotoFileName(albumId, deleteSlot));
				// The best shot is cleared if it pointed at the deleted photo.
				if (bestShots[albumId] == deleteSlot + 1) {
					bestShots[albumId] = 0;
				}
				sortAlbum(albumId);
				reloadAlbum(albumId, true);
				selectedSlot = -1;
				setAlbumPageList(albumId);
				setAddAlbumButton(albumId);
			} else {
				soundPlayer.playSe(1);
				selectedSlot = -1;
				setAddAlbumButton(albumId);
			}
			return;
		case 210:
			switch (pendingAction) {
			case 1:
				soundPlayer.playSe(1);
				selectedSlot = -1;
				state = 200;
				spriteDrawer.setLayer(0);
				spriteDrawer.addButton(0, 647, 647, -1, null, 10
						- graphics.offsetX,
						10 - graphics.offsetY, 122, 128, 1, 0);
				setAddAlbumButton(albumId);
				break;
			}
			// The album list only takes touches on frames where no button action is pending, which
			// is a negative value.
			if (pendingAction >= 0) {
				return;
			}
			if (purchaseList == null) {
				return;
			}

			purchaseList.handleInput(imageLoader);
			
			int slot = purchaseList.touchedItem(imageLoader);
			if (slot < 0) {
				return;
			}
			// The photo is renamed into the chosen album as index -1. The state is then set to 205
			// with the dialog closed and a yes answer. On the next frame the delete path runs for
			// dragSlot without asking and re-sorts this album.
			renamePhoto(getPhotoFileName(albumId, dragSlot), getPhotoFileName(purchaseList.itemValue(slot, 0), -1));
			deletePhotoIndex = dragSlot;
			deleteSlot = dragSlot;
			state = 205;
			confirmResult = 0;
			dialogOpen = false;
			countSavedPhotos();
			spriteDrawer.setLayer(0);
			spriteDrawer.addButton(0, 647, 647, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 122, 128, 1, 0);
			return;
		case 300:
			// This waits until the name dialog has finished.
			if (activity.nameDialogShown && !nameInputDone) {
				return;
			}
			state = 301;
			phaseTimer = 0;
			return;
		case 301:
			// The dialog result is read one frame after the dialog closes.
			if (phaseTimer > 0) {
				autoScroll = false;
				if (!activity.resultFromDialog) {
					if (activity.returnedString == null || activity.returnedString.equals("")) {
						// An empty name falls back to the entry's default name.
						activity.returnedString = defaultNames[albumId];
					}
					// The name is cut one character at a time until it is at most 216 px wide at
					// size 24.
					while (graphics.textWidth(activity.returnedString, 24) > 216) {
						activity.returnedString = activity.returnedString.substring(0, activity.returnedString.length() - 1);
					}
					catNames[albumId] = activity.returnedString;
					saveGame("entry neko name");
				}
				state = 100;
				return;
			}
			phaseTimer++;
			return;
		case 400:
			if (dialogOpen) {
				return;
			}
			if (confirmResult == 0) {
				// flags2[6] is the goldfish count. A page costs 10, and the new page count is
				// saved right away.
				if (flags2[6] < 10) {
					soundPlayer.playSe(6);
					if (language == 0) {
						setSystemMessage("【金小鱼干】不足...");
					} else {
						setSystemMessage("You don't have enough%rgoldfish...");
					}
					state = 401;
					return;
				}
				flags2[6] -= 10;
				albumPageCounts[albumId]++;
				saveGame("add new page ");
				soundPlayer.playSe(7);
				setAddAlbumButton(albumId);
				if (language == 0) {
					setSystemMessage("增加了相册页！");
				} else {
					setSystemMessage("A new album page has%rbeen added!");
				}
				state = 401;
				return;
			}
			soundPlayer.playSe(1);
			setAddAlbumButton(albumId);
			state = 200;
			return;
		case 401:
			if (busy3) {
				return;
			}
			setAddAlbumButton(albumId);
			state = 200;
			return;
		default:
			return;
		}
		// build the catalogue page buttons
		detailMode = 0;
		spriteDrawer.clearButtons();
		busy = false;
		dirty2 = false;
		spriteDrawer.addButton(0, 652, 652, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 122, 128, 0, 0);
		spriteDrawer.addButton(1, 14, 14, -1, null, 10 - graphics.offsetX + 21 - 13, 380, 90, 90, 10, 0);
		spriteDrawer.addButton(2, 15, 15, -1, null, graphics.screenWidth - graphics.offsetX - 90 + 21 + 13, 380, 90, 90, 11, 0);
		spriteDrawer.autoRepeat[1] = true;
		spriteDrawer.autoRepeat[2] = true;
		// The four catalogue cells are buttons 4..7 with action 14. Their tags 0..3 are the
		// per-page offset used when a cell is tapped.
		for (int i = 0; i < 4; i++) {
			spriteDrawer.addButton(i + 4, 1000, 1000, -1, null, cornerPositions[i][0], cornerPositions[i][1], 282, 308, 14, i);
		}
		refreshMenuButtons();
		state = 2;
	}

	private int pageCursor;
}
