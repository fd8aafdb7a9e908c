package jp.co.cymevan.nekoatsume;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {

	public GaugeBar			fader;
	public int				phase;
	public int				nextProc;
	public int				frameCount;
	public SpriteRenderer	graphics;
	public GlHost			imageLoader;
	public SoundPlayer		soundPlayer;
	public ColorPalette		menu;
	public SpriteDrawer		spriteDrawer;
	public int				pendingAction;
	public SpriteBuffer		appState;
	public Sprite			actorSprite;
	int						scrollX;
	int						counter;
	boolean					dimmed;
	public boolean			bonusEnabled;
	public Texture[]		backgroundSprites;
	public int				backgroundSpriteCount;
	int						adWidth;
	int						adHeight;
	public boolean			adShowing;
	public boolean			brochureWaiting;
	private int				hitLeft;
	private int				hitTop;
	private int				hitRight;
	private int				hitBottom;
	private Texture			bannerImage;
	private int				bannerTextIndex;
	private int				bannerLabelId;
	private boolean			bannerVisible;
	private int				state;
	private int				phaseTimer;
	private Texture			adImage;
	private int				currentState;
	private int				flags3b;
	private CampaignLoader	campaign;
	private boolean			hudVisible;
	private int				hudMode;
	private int				scrollOffset;
	private int				page;
	private int				cameraShake;
	boolean					dirty		= false;
	private boolean			menuOpen	= false;
	private boolean			adActive	= false;
	public int[]			flags		= new int[50];
	public boolean[]		albumFlags	= new boolean[30];
	public short[][]		accessoryTable;
	public short[][]		house;
	public SpriteAnimation[] catObjects;
	public short[]			albumTypes;
	public Texture[]		images;
	public Sprite[]			animations;
	public Sprite[]			animations2;
	public Sprite[]			bubbles;
	public Texture[]		faceSprites;
	public int[][][]		foodTable;
	public String[]			menuLabels;
	public int[]			flags2;
	public long[]			timestamps;
	public String[]			labels;
	public boolean			canStart;
	public boolean			blocked;
	public boolean			hasSave;
	public String[]			itemNames;
	public int[]			counts;
	public String[][]		textTable;
	public boolean[]		collected;
	public int[][]			gridTable;
	public int[]			itemMaterial;
	public int[]			heights;
	public int[]			itemIds;
	public int[]			offsetsY;
	public int[]			costs;
	public int[][][]		itemEffects;
	public int[]			objectX;
	public int[]			objectY;
	public Texture[]		animFrames;
	public Texture[]		cellImages;
	public int[][]			catTable;
	public int[][]			layoutTable;
	public int[]			albumPages;
	public String[]			itemLabels;
	public int[]			goodsIds;
	public int[]			flags3;
	public int[]			foodTable4;
	public int[]			itemSlotCounts;
	public int[]			goodsCounts;
	public boolean[]		unlocked;
	boolean					inAlbumMode;
	boolean					hintShown;
	int						menuCursor;
	boolean					campaignRunning;
	public boolean			adStarted;
	private boolean			animating;
	private boolean			isMusicOn;
	private boolean[]		roomSeen;
	boolean					isDebug;
	private boolean			busy;
	private boolean			dirty2;
	private boolean			confirmPending;
	private int[][][]		slotPositions;
	private boolean			flagU;
	boolean					campaignMode;
	boolean					dialogReady;
	boolean					dialogDone;
	public int				dialogIndex;
	public boolean			actionPending;
	public int				delayFrames;
	private Texture[]		bestShotImages;
	private int				pageIndex2;
	private boolean			flagM;
	private boolean			flagO;
	private boolean			bonusDone;
	private int[][]			slotPositions2;
	private boolean			flagR;
	private boolean			exitRequested;
	private boolean			gameEnded;
	private boolean			detailOpen;
	private boolean			busy3;
	private int				advice;
	public boolean			dialogOpen;
	public GActivity		activity;

	@Override
	public void init() {

	}

	@Override
	public void onResume() {

		if (this.menu != null) {
			this.menu.refresh();
		}

		if (this.menuOpen) {

			this.menuOpen = false;
			this.dirty = true;
			// Setting phase and nextProc to the same value skips the change path in preUpdate, so
			// no leaveScene runs for the old phase; startNewGame has already released those
			// images.
			this.phase = 2;
			this.nextProc = 2;
			this.state = 0;
			this.phaseTimer = 0;

			this.spriteDrawer.reset();
			this.releaseSprites();
		}

	}

	@Override
	public void onPause() {

		// Runs only when the scene is not dirty, a start is allowed, nothing blocks it and there
		// is no save. The reset onResume performs sets dirty, which stops a second reset on the
		// next pause.
		if (!(this.dirty || !this.canStart || this.blocked || this.hasSave)) {

			if ((this.isFlagSet(10)) && (!this.activity.inBackground)) {

				this.startNewGame();
			}
		}
	}

	private void startNewGame() {

		this.scheduleUpdateIfIdle();
		this.adStarted = false;
		// menuOpen defers the rest of the reset to onResume, which returns the scene to phase 2
		// and frees sprites.
		this.menuOpen = true;
		this.canStart = false;
		this.cameraShake = 0;
		this.gameEnded = false;
		this.detailOpen = false;
		this.flagR = false;
		this.flagU = false;
		this.busy3 = false;
		this.dialogOpen = false;
		this.confirmPending = false;
		this.inAlbumMode = false;
		this.hintShown = false;
		this.dimmed = false;
		this.adActive = false;
		this.campaignRunning = false;
		this.campaignMode = false;
		this.dialogReady = false;
		this.dialogDone = false;
		this.adShowing = false;
		this.actionPending = false;
		this.dialogIndex = 0;
		this.brochureWaiting = false;
		this.bonusEnabled = false;
		this.flagM = false;
		this.delayFrames = 0;
		this.flagO = false;
		this.exitRequested = false;
		this.bannerVisible = false;
		this.bonusDone = false;
		this.menuCursor = 0;

		// Saves before the images are released, which leaves the player with no data and none of
		// the loaded scene images.
		this.saveGame("cleanGameData");
		this.setAdvice(0);

		this.releaseCatImages();
		this.releaseImages(2);
		this.releaseImages(4);
		this.releaseImages(5);
		this.releaseImages(6);
		this.releaseImages(17);
		this.releaseImages(3);
		this.releaseImages(14);
		this.releaseImages(15);
		this.releaseImages(16);
		this.releaseImages(18);
		this.releaseImages(17);
		this.releaseImages(20);
		this.releaseImages(19);
		this.releaseGoodsImages(true);
		this.releaseSmallGoodsImages();
		this.releaseImages();

		this.animating = true;

	}

	private void releaseCatImages() {

		// Entries are nulled after release, so calling this again frees nothing twice.
		for (int i = 0; i < this.backgroundSpriteCount; ++i) {

			if (this.backgroundSprites[i] != null) {

				this.imageLoader.releaseTexture(this.backgroundSprites[i]);
				this.backgroundSprites[i] = null;
			}
		}

		if (this.bannerImage != null) {

			this.imageLoader.releaseTexture(this.bannerImage);
			this.bannerImage = null;
		}

		this.releaseTiles();
	}

	@Override
	public void preUpdate() {

		if (this.appState != null) {
			this.appState.update();
		}

		if (this.imageLoader != null) {

			this.imageLoader.updateFrame();
			// The old frame time is kept before it is overwritten, so the previous and current
			// values are both available this frame.
			this.flags3b = this.currentState;
			this.currentState = this.imageLoader.getFrameTime();
		}

		// leaveScene runs with the outgoing phase while nextProc already holds the incoming one,
		// so a handler can keep images the next phase shares (3 and 11 keep set 4 between them).
		// The switch happens here, before update, so both the update and draw passes of one frame
		// see the same phase.
		if (this.nextProc != this.phase) {

			this.leaveScene(this.phase);
			this.phase = this.nextProc;
			this.state = 0;
			this.phaseTimer = 0;
		}

		SpriteAnimation.resetAll(this.catObjects);
	}

	@Override
	public void update() {

		// The action is cleared each frame. A polled button sets it, a new flag overrides it with
		// 1, and updateScene may still set 1 for a touch outside the armed rectangle.
		this.pendingAction = -1;

		this.processAdvice();
		this.updateSystemMessage();

		if (this.spriteDrawer != null) {

			this.spriteDrawer.active = true;
			int button = this.spriteDrawer.pollPressed();

			if (button >= 0) {
				this.pendingAction = button;
			}

			if (this.hasNewFlag() && (this.isFlagSet(10) || this.dialogOpen)) {
				this.pendingAction = 1;
			}
		}

		this.clearDrawFlags();
		this.updateScene();

		this.menu.tickSlot(2, this);
		SpriteAnimation.updateAll(this.catObjects, -1);

		this.fader.step();
	}

	@Override
	public void draw() {

		this.graphics.setClearColor(0, 0, 0);
		this.graphics.clear();
		this.drawScene();

		if (this.spriteDrawer != null) {

			this.spriteDrawer.draw();
		}

		this.drawHud();
		this.drawSystemMessage();
		this.drawAdviceBox();
		this.fader.draw(0);
		this.graphics.resetClip();
		// Runs after every draw call, once the goods of this frame have been drawn.
		this.releaseUnusedGoods();
	}

	@Override
	public void postUpdate() {
		// frameCount drives the blink and wave timing in drawHud and drawScene.
		++this.frameCount;
	}

	@Override
	public void dispose() {

	}

	private void releaseSprites() {

		// Loop bounds require bubbles and roomSeen to hold at least 150 entries, animations2 at
		// least 194 and albumFlags 30. roomSeen must already be allocated.
		for (int i = 0; i < 150; ++i) {

			if (this.bubbles[i] != null) {

				this.bubbles[i].release();
				this.bubbles[i] = null;
			}
		}

		for (int i = 0; i < 194; ++i) {

			if (this.animations2[i] != null) {

				this.animations2[i].release();
				this.animations2[i] = null;
			}
		}

		if (this.actorSprite != null) {

			this.actorSprite.release();
			this.actorSprite = null;
		}

		for (int i = 0; i < 30; ++i) {
			this.albumFlags[i] = false;
		}

		for (int i = 0; i < 150; ++i) {
			this.roomSeen[i] = false;
		}

		// Requests a collection after dropping many sprite references at once.
		System.gc();
	}

	// Draws the bouncing hint pointer for the current hud mode.
	private void drawHud() {

		if (!this.hudVisible) {
			return;
		}

		if (this.busy3 || this.advice > 0) {
			return;
		}

		boolean show = true;
		int dx = 0;
		int dy = 0;
		boolean blink = true;

		switch (this.hudMode) {
			case 0:
				if (this.state == 10) {

					dx = 321;
					dy = 387;

				} else {

					show = true;
					// With no letterbox this gives x 58 and y 109, before the shared -36/-8
					// offset.
					dx = 10 - this.graphics.letterboxX + 48;
					dy = 10 - this.graphics.letterboxY + 48 + 51;
				}

				break;

			case 1:

				if (this.scrollOffset != 0) {
					return;
				}

				if (this.state == 2) {

					if (this.pageIndex2 <= 1) {

						// Visible for 15 of every 30 frames. During those frames it slides from
						// 480 to 480 - 14*24 = 144, and show is false, so there is no bobbing.
						blink = this.frameCount % 30 < 15;
						dx = 480 - this.frameCount % 30 * 24;
						dy = 440;
						show = false;

					} else if (this.pageIndex2 == 2) {

						show = true;
						dx = this.slotPositions2[0][0] + 141;
						dy = this.slotPositions2[0][1] + 145 + 70;
					} else {

						blink = this.frameCount % 30 < 15;
						// The reverse sweep: 160 at the start of the cycle, 160 + 14*24 = 496 on
						// its last visible frame.
						dx = this.frameCount % 30 * 24 + 160;
						dy = 440;
						show = false;
					}

				} else if (this.state == 5) {

					show = true;
					dx = 212;
					dy = 500;
				}

				break;

			case 2:
				if (this.state == 10) {

					dx = 454;
					dy = 387;
				} else {

					show = true;
					dx = 10 - this.graphics.letterboxX + 48;
					dy = 10 - this.graphics.letterboxY + 48 + 51;
				}

				break;

			case 3:

				if (this.scrollOffset != 0) {
					return;
				}

				if (this.state == 2) {

					if (this.page == 0) {

						blink = this.frameCount % 30 < 15;
						dx = 480 - this.frameCount % 30 * 24;
						dy = 440;
						show = false;

					} else if (this.page == 1) {

						show = true;
						dx = this.slotPositions2[2][0] + 141;
						dy = this.slotPositions2[2][1] + 145 + 70;
					} else {

						blink = this.frameCount % 30 < 15;
						dx = this.frameCount % 30 * 24 + 160;
						dy = 440;
						show = false;
					}
				}

				break;

			case 4:
				// Draws a pointer on each of slots 1 to 5 of the layout chosen by flags2[14], then
				// restores full alpha and returns without the shared single pointer.
				this.graphics
						.setAlpha(255 - this.imageLoader.wave(this.frameCount, 10) * 4);
				int dy2 = this.imageLoader.wave(this.frameCount, 10);

				for (int i = 1; i < 6; ++i) {

					this.graphics.drawImage(this.images[760],
							this.slotPositions[this.flags2[14]][i][0] - 36
									- 80 - this.scrollX,
							this.slotPositions[this.flags2[14]][i][1] - 8 + dy2
									+ 30, 0);
				}

				this.graphics.setAlpha(255);
				return;

			case 5:

				if (this.scrollOffset != 0) {
					return;
				}

				if (this.state == 2) {

					if (this.page == 0) {

						show = true;
						dx = this.slotPositions2[0][0] + 141;
						dy = this.slotPositions2[0][1] + 145 + 70;
					} else {

						blink = this.frameCount % 30 < 15;
						dx = this.frameCount % 30 * 24 + 160;
						dy = 440;
						show = false;
					}
				}

				break;

			case 6:
				show = true;
				dx = this.slotPositions[this.flags2[14]][0][2] - 36 - 80 - this.scrollX;
				dy = this.slotPositions[this.flags2[14]][0][3] - 8 + 30;
				break;

			case 11:
				show = true;
				dx = 290;
				dy = 190;
		}

		// When blink is false nothing is drawn. show only adds the bob and the fade taken from the
		// wave.
		if (blink) {

			if (show) {

				dy += this.imageLoader.wave(this.frameCount, 10);
				this.graphics
						.setAlpha(255 - this.imageLoader.wave(this.frameCount, 10) * 4);
			}

			this.graphics.drawImage(this.images[760], dx - 36, dy - 8, 0);
			this.graphics.setAlpha(255);
		}
	}

	// A touch outside this rectangle sets the pending action to 1.
	private void setTouchRect(int x1, int y1, int x2, int y2) {

		if (this.busy3 || this.dialogOpen) {
			return;
		}

		this.isMusicOn = true;
		this.hitLeft = x1;
		this.hitTop = y1;
		this.hitRight = x2;
		this.hitBottom = y2;
	}

	private void updateScene() {

		if (this.isMusicOn) {

			this.isMusicOn = false;

			// A button press or a forced action takes priority, because a touch outside the
			// rectangle only fills an empty action.
			if (this.pendingAction < 0 && this.imageLoader.isTouched()) {
				if (!this.imageLoader.isTouchInside(this.hitLeft, this.hitTop,
						this.hitRight, this.hitBottom)) {
					this.pendingAction = 1;
				}
			}
		}

		// Settings take precedence over the detail view. Either one suspends the phase handlers
		// and the yes/no dialog.
		if (this.gameEnded) {

			this.handleSettingsInput();

		} else if (this.detailOpen) {

			this.handleActions();

		} else {

			// While the fade is still running the phase handler is skipped, but the yes/no dialog
			// keeps updating. Phase 9 has no handler, and this numbering must match drawScene.
			if (!this.updateFade()) {

				switch (this.phase) {
				case 0:
					this.initGame();
					break;
				case 1:
					this.updateLogo();
					break;
				case 2:
					this.updateMainState();
					break;
				case 3:
					this.updatePhase();
					break;
				case 4:
					this.updateState4();
					break;
				case 5:
					this.updateAlbumState();
					break;
				case 6:
					this.updateState5();
					break;
				case 7:
					this.updateFoodMenu();
					break;
				case 8:
					this.runStateMachine();
					break;
				case 10:
					this.updateMenuState();
					break;
				case 11:
					this.stepState();
					break;
				case 12:
					this.updateMainPhase();
					break;
				case 13:
					this.updateState();
					break;
				case 14:
					this.updateState2();
					break;
				case 15:
					this.updatePurchaseMenu();
					break;
				case 16:
					this.updateState6();
					break;
				default:
					break;
				}
			}

			this.updateYesNo();
		}

		// The same overlays that pause the phase handlers target 64 instead of 0, in steps of 16.
		if (this.busy || this.gameEnded || this.detailOpen) {
			this.fader.setTarget(1, 64, 16);
		} else {
			this.fader.setTarget(1, 0, 16);
		}
	}

	private void drawScene() {

		switch (this.phase) {
		case 0:
			this.clearScreen();
			break;
		case 1:
			this.drawLogo();
			break;
		case 2:
			this.drawHud2();
			break;
		case 3:
			this.drawFrame();
			break;
		case 4:
			this.drawAlbumDetail();
			break;
		case 5:
			this.drawCurrentScreen();
			break;
		case 6:
			this.drawShopList();
			break;
		case 7:
			this.drawFoodMenu();
			break;
		case 8:
			this.drawGoodsList();
			break;
		case 10:
			this.drawHeader();
			break;
		case 11:
			this.drawScene2();
			break;
		case 12:
			this.drawItemGrid();
			break;
		case 13:
			this.drawBoard();
			break;
		case 14:
			this.drawFeedbackDialog();
			break;
		case 15:
			this.drawPurchaseMenu();
			break;
		case 16:
			this.drawRoom();
			break;
		default:
			break;
		}

		if (this.busy) {

			// dirty2 decides whether the fader layer sits under the whole panel or covers it. In
			// the covered case only the four corner regions are redrawn on top.
			if (!this.dirty2) {
				this.fader.draw(1);
			}

			this.graphics.drawImage(this.images[666], 320.0F, 260.0F, 1);
			this.setTouchRect(100, 260, 440, 428);
			this.spriteDrawer.drawButton(5);

			if (this.dirty2) {

				this.fader.draw(1);

				this.graphics.drawRegion(this.images[666], 0, 0, 155, 149,
						166.0F, 322.0F, 0);
				this.graphics.drawRegion(this.images[666], 286, 0, 154, 149,
						320.0F, 322.0F, 0);

				this.graphics.drawRegion(this.images[666], 0, 280, 155, 148,
						166.0F, 470.0F, 0);
				this.graphics.drawRegion(this.images[666], 286, 280, 154, 148,
						320.0F, 470.0F, 0);
				this.setTouchRect(166, 322, 308, 300);
				this.spriteDrawer.drawButton(6);
			}

		} else if (this.gameEnded) {

			this.fader.draw(1);
			this.graphics.drawRegion(this.images[722], 0, 0, 578, 102,
					31.0F, 220.0F, 0);
			this.graphics.drawRegion(this.images[722], 0, 100, 578, 102,
					31.0F, 320.0F, 0);
			this.graphics.drawRegion(this.images[722], 0, 100, 578, 102,
					31.0F, 420.0F, 0);
			this.graphics.drawRegion(this.images[722], 0, 100, 578, 102,
					31.0F, 520.0F, 0);
			this.graphics.drawRegion(this.images[722], 0, 198, 578, 100,
					31.0F, 620.0F, 0);
			this.setTouchRect(31, 220, 578, 500);

		} else {
			this.fader.draw(1);
		}

		if (this.gameEnded) {
			this.drawSettings();
		}

		if (this.detailOpen) {
			this.drawItemShelf();
		}

		this.drawYesNo();

		// The banner needs both a loaded image and the visible flag. Its text index must be within
		// itemNames.
		if (this.bannerImage != null && this.bannerVisible) {

			this.graphics.drawImage(this.images[699], 161.0F, 140, 0);
			this.graphics.drawImage(this.bannerImage, 320.0F, 283, 3);
			this.graphics.drawImage(this.images[696], 113.0F, 121, 0);

			this.graphics.setArgb(0, 0, 0, 255);
			this.graphics.setFontSize(22);
			this.graphics.drawText(this.itemNames[this.bannerTextIndex],
					313.0F, 170, 1);
			this.drawNumber(this.bannerLabelId, 400.0F, 396, 1);
		}

		if (this.confirmPending) {
			this.drawItemInfo();
		}

		if (this.adShowing || this.adActive) {

			this.spriteDrawer.drawButton(0);
			this.spriteDrawer.drawButton(1);
			this.spriteDrawer.drawButton(2);
			this.spriteDrawer.drawButton(3);
			this.spriteDrawer.drawButton(4);
		}

		if (this.adShowing || this.dimmed) {

			this.graphics.setArgb(0, 0, 0, 64);
			this.graphics.fillScreen();
			this.graphics.setAlpha(255);
		}

		if (this.adActive) {

			this.graphics.drawStretched(this.adImage, 0.0F, 160.0F, 640.0F,
					640.0F, 0);
			this.graphics.drawImage(this.images[756],
					3.0F, 480 - this.adHeight / 2 + 3, 0);
		}

		if (this.campaignRunning) {

			this.graphics.drawStretched(
					this.campaign.texture,
					0.0F,
					480 - this.adHeight / 2,
					this.adWidth,
					this.adHeight,
					0);

			this.graphics.drawImage(this.images[756], 3.0F, 480
					- this.adHeight / 2 + 3, 0);
		}

		if (this.isDebug) {

			// Cleared after one draw, so the pulsing image appears only in frames where the flag
			// was set again.
			this.isDebug = false;
			this.graphics.setScaleFactor(1.0F + this.imageLoader.wave(
					this.frameCount, 20) / 100.0F);
			this.graphics.drawImage(this.images[755],
					320.0F, 480.0F, 3 | 16);
			this.graphics.setScaleFactor(1.0F);
		}

		if (this.activity.notice.pending) {

			// Cleared before showing so the notice is shown once per request.
			this.activity.notice.pending = false;
			this.activity.notice.show();
		}
	}

	private void leaveScene(int proc) {

		// Faces and backgrounds are freed on every phase change, whatever the phase.
		this.releaseFaces();
		this.releaseBackgrounds();

		switch (proc) {
		case 3:

			if (this.nextProc != 11) {
				this.releaseImages(4);
			}

			this.spriteDrawer.reset();
			break;
		case 4:

			this.releaseImages(6);
			this.releaseImages(17);

			// Only unlocked entries can hold a best shot image. Each slot is nulled so it is freed
			// once.
			for (int i = 0; i < 150; ++i) {

				if (this.unlocked[i]) {

					if (this.bestShotImages[i] != null) {

						this.imageLoader.releaseTexture(this.bestShotImages[i]);
						this.bestShotImages[i] = null;
					}
				}
			}
			break;
		case 5:

			this.releaseImages(17);

			this.releaseTiles();
			break;
		case 6:

			// After the bonus these images stay loaded for the next phase.
			if (!this.bonusDone) {

				this.releaseImages(3);
				this.releaseGoodsImages(false);
				this.releaseImages();
			}
			break;
		case 7:
			this.releaseImages(18);
			this.releaseSmallGoodsImages();
			this.releaseGoodsImages(false);
			break;
		case 8:
			this.releaseImages(3);
			this.releaseImages(4);
			this.releaseImages(20);
			this.releaseGoodsImages(false);
			this.releaseImages();
			break;
		case 10:
			this.releaseImages(2);
			this.releaseImages(19);
			break;
		case 11:

			if (this.nextProc != 3) {
				this.releaseImages(4);
			}

			this.spriteDrawer.reset();
			break;
		case 12:
			this.releaseImages(4);
			this.releaseImages(20);
			this.releaseGoodsImages(false);
			break;
		case 13:
			this.releaseImages(5);
			break;
		case 14:
			this.releaseImages(16);
			break;
		case 15:
			this.releaseImages(14);
			break;
		case 16:

			if (!this.bonusDone) {

				this.releaseImages(24);
				this.releaseGoodsImages(false);
				this.releaseImages();
			}
			break;
		default:
			break;
		}

	}

}
