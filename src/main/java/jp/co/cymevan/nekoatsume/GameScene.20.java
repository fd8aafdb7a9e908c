package jp.co.cymevan.nekoatsume;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {
	public SceneController sceneController;
	public int frameCount;
	public SpriteRenderer graphics;
	public GlHost imageLoader;
	public SoundPlayer soundPlayer;
	public SpriteDrawer spriteDrawer;
	public int pendingAction;
	public int displayMode;
	int counter;
	public PendingTask pendingTask;
	public int wallpaperCount;
	public int confirmResult;
	private int state;
	private int scrollOffset;
	private boolean atEnd;
	private float animSpeed;
	private int bonusA;
	private int bonusB;
	private int pageCount;
	private AlbumCursor overlay;
	private int selectedIndex4;
	private int selectedItem;
	private Texture backImage;
	private boolean introFinished;
	private boolean busy2;
	private boolean confirmed;

	private float pageScale = 1.5F;

	public int language = 0;
	public byte[][] byteTables;
	public Texture[] images;
	public int[] flags2;
	public boolean blocked;
	public boolean hasSave;
	public int[][] valueGrid;
	public Texture[] extraImages;
	public Texture[] spareImages;
	public byte[] byteValues;
	String[] comments;
	int[] dialogColors;
	public String[] imageNames;
	public boolean[] spriteFlipped;
	public short[] itemPrices;
	public int[] roomOrder;
	private boolean busy;
	private boolean dirty2;
	private boolean bonusDone;
	private int[][] slotPositions;
	private int pageIndex4;
	private int hitSlot;
	private boolean busy3;
	public boolean dialogOpen;
	public GActivity activity;

	/**
	 * Wallpaper album state machine, run once per frame. Only state 0 without a pending bonus and
	 * state 1 break out of the switch and reach the list-screen rebuild below. Every other state
	 * returns, so it leaves the current sprites in place.
	 */
	private void updateState6() {
		switch (state) {
			case 0:
				// Coming back from the bonus path only sets state 1, so the next frame rebuilds
				// the list screen without re-creating the cursor.
				if (bonusDone) {
					bonusDone = false;
					state = 1;
					return;
				}
				else {
					busy2 = false;
					loadSysImages(24);
					state = 1;
					busy = false;
					this.dirty2 = false;
					spriteDrawer.setSprite(0, 652, 652, -1, null, (10 - graphics.offsetX), (10 - graphics.offsetY), 122, 128, 0, 0);
					state = 2;
					scrollOffset = 0;
					this.pageIndex4 = 0;
					hitSlot = -1;
					pageCount = 0;
					// four wallpapers per page
					pageCount = ((wallpaperCount + 3) / 4);
					overlay = new AlbumCursor(this, pageCount, 1, 1);
					overlay.setPosition(-graphics.offsetX, -graphics.offsetY);
					overlay.setSize(graphics.screenWidth, graphics.screenHeight);
					overlay.setBounds(-graphics.offsetX, -graphics.offsetY, graphics.screenWidth, graphics.screenHeight);
					overlay.setGrid(1, 1);
					overlay.wrap = false;
					overlay.setSpeed(0);
					overlay.setOrigin(0, 0);
					overlay.setColumns(1);

					for (int i = 0; i < pageCount; i++) {
						int carveCount = overlay.addItem(-1, "\u98751");
						overlay.setCell(carveCount, 0, i);
					}
					overlay.active = true;
					overlay.alpha = 0.8f;
					overlay.spacing = 32.0f;
					overlay.rows = 31;

					overlay.maxScale = pageScale;
					overlay.reset();
					overlay.setPage(this.pageIndex4);
					selectedIndex4 = 0;
					overlay.setEnabled(true);
				}
				break;
			case 1:
				break;
			case 2:
				// Keeps the page from before the cursor update so a drag to another page clears
				// the hit slot and plays the page sound once.
				int carveCount = this.pageIndex4;
				overlay.update(imageLoader, true);
				// Integer division, so the drag is scaled by width over height and truncated:
				// dragX 100 on 640x960 gives 66.
				scrollOffset = ((overlay.dragX * graphics.screenWidth) / graphics.screenHeight);
				this.pageIndex4 = overlay.currentPage();
				if (this.pageIndex4 != carveCount) {
					hitSlot = -1;
					soundPlayer.play(2);
				}

				atEnd = false;

				// Page buttons and slot taps act only when the cursor is at rest on both axes.
				if ((scrollOffset == 0) && (overlay.dragY == 0.0F)) {
					atEnd = true;
				}

				switch (pendingAction) {
					case 0:
						buildFoodMenu(61);
						state = 10;
						break;

					case 1:
						soundPlayer.play(0);
						startFade(3, 4, 4);
						spriteDrawer.setMode(5);
						spriteDrawer.setActive(0);
						break;

					case 10:
						if (atEnd) {
							// The sound plays only when a previous page exists, but the page index
							// still moves.
							if (this.pageIndex4 > 0) {
								soundPlayer.play(2);
							}
							overlay.dragX = 0;
							overlay.dragY = 0;
							overlay.scrollBy(-1);
							scrollOffset = 0;
							this.pageIndex4 += -1;
							hitSlot = -1;
						}

						break;
					case 11:
						if (atEnd) {
							if (this.pageIndex4 < (pageCount - 1)) {
								soundPlayer.play(2);
							}
							overlay.dragX = 0;
							overlay.dragY = 0;
							overlay.scrollBy(1);
							scrollOffset = 0;
							this.pageIndex4 += 1;
							hitSlot = -1;
						}

						break;

					case 22:
						bonusDone = true;
						soundPlayer.play(0);
						startFade(6, 4, 4);
						blocked = true;
						break;
				}

				if (atEnd) {
					switch (pendingAction) {
						case 14:
							hitSlot = spriteDrawer.getHitIndex(0);
							// Slot index plus four per page picks the wallpaper: page 2, slot 1
							// reads roomOrder[9].
							this.selectedItem = (roomOrder[(hitSlot + (this.pageIndex4 * 4))]);
							// Only items whose bit is set in flags2[20] open a preview. Java masks
							// the shift count to five bits, so selectedItem 32 would test the same
							// bit as 0.
							if ((flags2[20] & (1 << selectedItem)) != 0) {
								soundPlayer.play(0);
								backImage = imageLoader.loadTexture(imageNames[selectedItem]);
								drawWallpaperPreview();
								state = 5;
								busy2 = true;
							}
							break;
					}
				}
				return;
			case 5:
				switch (pendingAction) {
					// Action 1 clears the preview sprites and sets state 1, so the next frame
					// rebuilds the list screen.
					case 1:
						soundPlayer.play(0);
						spriteDrawer.clear();
						state = 1;
						busy2 = false;
						return;
					// confirmed lets a later permission prompt in state 9 request access once.
					case 64:
						state = 7;
						confirmed = true;
						this.soundPlayer.play(0);
						return;
					case 63:
						soundPlayer.play(6);
						if (language == 0) {
							setYesNo("\u8981\u8d2d\u4e70%r\u3010\u58c1\u7eb8\u3011\u5417\uff1f");
						} else {
							setYesNo("Purchase this [wallpaper]?");
						}
						state = 20;
						return;
				}
				return;
			case 6:
				if (!busy3) {
					state = 9;
					if (language == 0) {
						setSystemMessage("\u4fdd\u5b58\u3010\u58c1\u7eb8\u3011%r\u9700\u8981\u8bbf\u95ee\u5b58\u50a8\u5668");
					} else {
						setSystemMessage("Storage access must be %rauthorized to save wallpapers.");
					}
				}
				return;
			case 9:
				if (!busy3) {
					if (confirmed) {
						requestStoragePermission();
						// Cleared before the check, so a second denial drops back to the preview
						// instead of asking again.
						confirmed = false;
						if (hasStoragePermission()) {
							state = 7;
						} else {
							state = 22;
						}
					}
					else {
						state = 22;
					}
				}
				return;
			case 7:
				hasSave = false;
				// The preview texture is released before the full bitmap is decoded. It is
				// reloaded only after a successful save.
				imageLoader.release(backImage);
				backImage = null;
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
						activity.getResources().getIdentifier(imageNames[selectedItem],"drawable",activity.getPackageName()));
				int result = savePhotoFile(bitmap,null,false, true);
				// Result 1 is a failed save, 2 re-asks for storage permission, 3 offers the app
				// settings, and any other value is success.
				switch (result) {
					case 1:
						state = 22;
						if (language == 0) {
							setSystemMessage("\u4fdd\u5b58\u5230\u58c1\u7eb8\u5931\u8d25");
						} else {
							setSystemMessage("Wallpaper saving failed.");
						}
						return;
					case 2:
					case 3:
						if (language == 0) {
							setSystemMessage("\u8bbf\u95ee\u5b58\u50a8\u5668\u5931\u8d25");
						} else {
							setSystemMessage("Storage access has not %rbeen authorized.");
						}
						if (result == 2) {
							state = 6;
						}
						if (result == 3) {
							// offer to open the app settings
							state = 70;
						}
						return;
					default:
						state = 22;
						if (language == 0) {
							setSystemMessage("\u5df2\u4fdd\u5b58\u81f3\u58c1\u7eb8\u753b\u5eca");
						} else {
							setSystemMessage("The [wallpaper] has been saved%rto your device.");
						}
						soundPlayer.play(7);
						backImage = imageLoader.loadTexture(imageNames[selectedItem]);
						return;
				}
			case 10:
				if (updateState3()) {
					state = 1;
				}
				return;
			case 20:
				if (!dialogOpen) {
					if (confirmResult == 0) {
						int carveCount2 = selectedItem;
						short carveCount3 = itemPrices[carveCount2];
						// Set before the balance checks so that a shortfall message returns to the
						// preview.
						state = 5;
						// spriteFlipped chooses which balance pays: flags2[6] or flags2[5]. The
						// price is deducted only after the balance check passes, so neither goes
						// negative here.
						if (spriteFlipped[carveCount2]) {
							if (flags2[6] < carveCount3) {
								soundPlayer.play(6);
								if (language == 0) {
									setSystemMessage("\u3010\u91d1\u5c0f\u9c7c\u5e72\u3011\u4e0d\u8db3...");
								} else {
									setSystemMessage("You don't have enough%rgoldfish...");
								}
								return;
							}

							flags2[6] -= carveCount3;
						}
						else {
							if (flags2[5] < carveCount3) {
								soundPlayer.play(6);
								if (language == 0) {
									setSystemMessage("\u3010\u5c0f\u9c7c\u5e72\u3011\u4e0d\u8db3...");
								} else {
									setSystemMessage("You don't have enough%rfish...");
								}
								return;
							}

							flags2[5] -= carveCount3;
						}
						// The purchased bit is set before saveGame so the save includes it. The
						// preview reads it to swap the buy button for the save button.
						flags2[22] |= 1 << carveCount2;
						saveGame("buy kabegami");
						soundPlayer.play(8);
						if (language == 0) {
							setSystemMessage("\u8d2d\u4e70\u4e86\u3010\u58c1\u7eb8\u3011");
						} else {
							setSystemMessage("You bought a [wallpaper].");
						}
						state = 21;
					}
					else {
						soundPlayer.play(1);
						state = 5;
					}
				}
				return;
			case 21:
				if (!busy3) {
					if (language == 0) {
						setSystemMessage("\u8d2d\u4e70\u4e86\u7684\u3010\u58c1\u7eb8\u3011%r\u53ef\u4ee5\u968f\u610f\u4fdd\u5b58");
					} else {
						setSystemMessage("You can save purchased%rwallpapers to your device%ras often as you like.");
					}
					state = 22;
				}
				return;
			case 22:
				if (!busy3) {
					drawWallpaperPreview();
					state = 5;
				}
				return;
			case 70:
				if (!busy3) {
					state = 71;
					if (language == 0) {
						setSystemMessage("\u4fdd\u5b58\u3010\u58c1\u7eb8\u3011%r\u9700\u8981\u8bbf\u95ee\u5b58\u50a8\u5668");
					} else {
						setSystemMessage("Storage access must be %rauthorized to save wallpapers.");
					}
				}
				return;
			case 71:
				if (!busy3) {
					state = 72;
					if (language == 0) {
						setYesNo("\u8981\u79fb\u52a8\u5230\u3010\u732b\u54aa\u540e\u9662\u3011\u7684%r\u6e38\u620f\u8bbe\u7f6e\u754c\u9762\u5417\uff1f");
					} else {
						setYesNo("Move to Neko Atsume settings?");
					}
				}
				return;
			case 72:
				if (!dialogOpen) {
					if (confirmResult == 0) {
						// Marked before leaving for the settings screen. State 7 clears it when
						// the save is attempted again.
						hasSave = true;
						openAppSettings(activity);
						state = 7;
					} else {
						state = 5;
					}
				}
				return;
			default:
				return;
		}

		// Rebuild the wallpaper list screen
		imageLoader.release(backImage);
		backImage = null;
		sceneController.startTransition(0, 0, 64);
		spriteDrawer.clear();
		busy = false;
		dirty2 = false;
		spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 122, 128, 0, 0);
		spriteDrawer.setSprite(1, 14, 14, -1, null, 10 - graphics.offsetX + 21 - 13, 470, 90, 90, 10, 0);
		spriteDrawer.holdEnabled[1] = true;
		spriteDrawer.setSprite(2, 15, 15, -1, null, graphics.screenWidth - graphics.offsetX - 90 + 21 + 13, 470, 90, 90, 11, 0);
		spriteDrawer.holdEnabled[2] = true;
		// Four slots, matching the four-per-page split used for pageCount and the slot lookup.
		for (int i = 0; i < 4; i++) {
			spriteDrawer.setSprite(i + 4, 1000, 1000, -1, null, slotPositions[i][0], slotPositions[i][1], 282, 382, 14, i);
		}
		if (!activity.extraButtonHidden) {
			spriteDrawer.setSprite(9, 623, 623, -1, null, 114 - graphics.offsetX, 10 - graphics.offsetY, 168, 102, 22, 0);
		}
		state = 2;
	}

	private void drawFeedbackDialog() {
		drawTiledBackground(690);
		graphics.drawImage(images[38], (float) (graphics.screenWidth - graphics.offsetX - 28), (float) (-graphics.offsetY + 28), 4);

		if (language == 0) {
			drawTiledArea(50, 140, 540, 220);
			graphics.setFontSize(30);
			graphics.setColor(0, 0, 0);
			graphics.drawString("\u53d1\u9001\u300c\u53e3\u53f7\u300d", 320.0F, 176.0F, 1);
			graphics.setFontSize(26);
			graphics.setColor(20, 20, 180);
			graphics.drawString("\u8be6\u60c5\u53ef\u4ee5\u5728\u5e2e\u52a9\u91cc\u9762\u786e\u8ba4", 320.0F, 214.0F, 1);

			drawTiledArea(50, 370, 540, 260);
			graphics.setFontSize(30);
			graphics.setColor(0, 0, 0);
			graphics.drawString("\u5bf9\u732b\u54aa\u540e\u9662\u7684\u610f\u89c1\u30fb\u8981\u6c42", 320.0F, 406.0F, 1);
			graphics.setFontSize(26);
			graphics.drawString("\u65e0\u6cd5\u53d1\u9001\u56de\u4fe1", 320.0F, 535.0F, 1);
			graphics.drawString("\u2193\u53cd\u9988\u5185\u5bb9\u5728\u4ee5\u4e0b\u8bb0\u5f55\u2193", 320.0F, 569.0F, 1);

			drawTiledArea(50, 640, 540, 200);
			graphics.drawString("\u53ef\u4ee5\u5728\u5b98\u7f51\u4e2d", 320.0F, 670.0F, 1);
			graphics.drawString("\u786e\u8ba4\u53cd\u9988\u7684\u5185\u5bb9", 320.0F, 700.0F, 1);
		} else {
			drawTiledArea(50, 140, 540, 200);
			graphics.setFontSize(30);
			graphics.setColor(0, 0, 0);
			graphics.drawString("Send a [password].", 320.0F, 170.0F, 1);
			graphics.setFontSize(26);
			graphics.setColor(20, 20, 180);
			graphics.drawString("See the Help menu for details.", 320.0F, 204.0F, 1);

			drawTiledArea(50, 350, 540, 280);
			graphics.setFontSize(30);
			graphics.setColor(0, 0, 0);
			graphics.drawString("Send feedback or requests", 320.0F, 386.0F, 1);
			graphics.drawString("regarding Neko Atsume.", 320.0F, 416.0F, 1);
			graphics.setFontSize(26);
			graphics.drawString("We are unable to respond to feedback.", 320.0F, 535.0F, 1);
			graphics.drawString(" For questions, see below.", 320.0F, 565.0F, 1);

			drawTiledArea(50, 640, 540, 200);
			graphics.drawString("Please check for answers", 320.0F, 670.0F, 1);
			graphics.drawString("on our official FAQ page.", 320.0F, 700.0F, 1);
		}
		spriteDrawer.draw(0);

		// In states 400 to 499, flags2[18] - 1 rows are drawn. Text gains one extra row from state
		// 401 and icons from 402, so each new icon lags its text by a step. Rows are 59 px apart.
		if (state >= 400 && state < 500) {
			graphics.drawImage(images[726], 320.0F, 230.0F, 1);
			graphics.setFontSize(30);
			graphics.setColor(0, 0, 0);
			int carveCount4 = (flags2[18] - 1);
			if (state >= 401) {
				carveCount4++;
			}

			for (int row = 0; row < carveCount4; row++) {
				graphics.drawString(comments[row], 280.0F, row * 59 + 259, 0);
			}

			carveCount4 = (flags2[18] - 1);
			if (state >= 402) {
				carveCount4++;
			}

			for (int row = 0; row < carveCount4; row++) {
				graphics.drawImage(images[39], 174.0F, row * 59 + 258, 0);
			}

			if (flags2[18] >= 5) {
				if (((state >= 420) && (state <= 422)) || (state == 403)) {
					graphics.setScale(animSpeed);
					graphics.drawImage(images[37], 320, 391, 19);
					graphics.setScale(1.0F);
				}

			}

		}

		// The box stays centred on y 460 as rows are added. With both bonuses it is 260 high, its
		// top is at 330, and the first row is at 408. Each later row is 60 lower.
		if ((state == 300) || (state == 310) || (state == 422)) {
			int carveCount5 = 140;
			int carveCount4 = 468;
			if (bonusA > 0) {
				carveCount5 = 200;
				carveCount4 = 438;
			}
			if (bonusB > 0) {
				carveCount5 += 60;
				carveCount4 -= 30;
			}

			if ((dialogColors[0] == 1) && (state == 422)) {
				carveCount5 += 80;
				carveCount4 -= 40;
			}
			drawTiledArea(80, (460 - (carveCount5 / 2)), 480, carveCount5);
			if (bonusA > 0) {
				graphics.drawImage(images[685], 234.0F, carveCount4 - 26, 0);
				drawNumber(bonusA, 374.0F, carveCount4 + 20, 5);
				carveCount4 += 60;
			}

			if (bonusB > 0) {
				graphics.drawImage(images[686], 234.0F, carveCount4 - 26, 0);
				drawNumber(bonusB, 374.0F, carveCount4 + 20, 4);
				carveCount4 += 60;
			}

			if ((dialogColors[0] == 1) && (state == 422)) {

				if (language == 0) {
					drawGoods(130, 220, carveCount4 - 26 - 4, 0);
					graphics.drawString("\u732b\u54aa\u7f50\u5934", 340.0F, carveCount4, 0);
				} else {
					drawGoods(130, 320, carveCount4 - 26 - 4, 1);
					graphics.drawString("You've earned a Ritzy Bitz can!", 320.0F, carveCount4 + 75, 1);
				}

				carveCount4 += 80;
			}

			if (state == 422) {
				if (language == 0) {
					graphics.drawString("\u662f\u793c\u7269\u54e6\uff01", 320.0F, carveCount4, 3);
				}
			}
			else {
				if (language == 0) {
					graphics.drawString("\u5f97\u5230\u4e86\uff01", 320.0F, carveCount4, 3);
				} else {
					graphics.drawString(" received!", 320.0F, carveCount4, 3);
				}
			}

		}
		// pulsing wait indicator
		if((activity.waitingResult && state != 200 && state != 500) || pendingTask != null){
			graphics.setScale(1.0F + imageLoader.oscillate(frameCount, 20) / 100.0F);
			graphics.drawImage(images[755], 320.0F, 482.0F, 19);
			graphics.setScale(1.0F);
		}
	}

	private void drawWallpaperPreview() {
		// A purchased wallpaper shows the save button, action 64. Otherwise the buy button, action
		// 63, is shown.
		introFinished = ((flags2[22] & (1 << selectedItem)) != 0);

		spriteDrawer.clear();

		spriteDrawer.setSprite(0, 647, 647, -1, null, (10 - graphics.offsetX), (10 - graphics.offsetY), 122, 128, 1, 0);

		if (!introFinished) {
			spriteDrawer.setSprite(1, 21, 21, -1, null, 244, (graphics.offsetY + 800), 152, 71, 63, 0);
		}
		else {
			// The save button is centred on x 320 and is wider when language is 1: 320 - 166 =
			// 154.
			int carveCount = 228;
			if (language == 1) {
				carveCount = 332;
			}
			spriteDrawer.setSprite(1, 28, 28, -1, null, (320 - (carveCount / 2)), 800, carveCount, 71, 64, 0);
		}
	}
}
