package jp.co.cymevan.nekoatsume;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene
{
	public int frameCount;
	public SpriteRenderer renderer;
	public GlHost imageLoader;
	public SoundPlayer soundPlayer;
	public ButtonPanel buttons;
	public int pressedButton;
	public int coins;
	AlbumCursor altView;
	int auxValue;
	public HttpTask requestFromHttpTask;
	public BshopData bshopData;
	public int clickStatus0;
	private int state;
	private AlbumCursor purchaseList2;
	private int scrollOffset;
	private AlbumCursor foodList;
	private int goodsCount2;
	private int pageCount2;
	private AlbumCursor leftSprite;
	private int selectedIndex3;
	private float animSpeed;
	private int sceneMode;
	private int coinIndex;
	private int catIndex;
	public int language = 0;
	public byte[] itemProgress = new byte[300];
	public int[] slotItems = new int[30];
	public int[] slotCounts = new int[30];
	public short[][] accessoryTable;
	public CatObject[] catObjects;
	public byte[][] layoutBytes;
	public Texture[] images;
	public Sprite[] animations;
	public int[][] gridValues;
	public String[] labels;
	public int[] flags2;
	public long[] timestamps;
	public String[] itemNames;
	public int[] counts;
	public String[][] dialogueTable;
	public byte[] foodStage;
	public int[][] catTable;
	public int[][] foodTable3;
	public boolean[][] flagsGrid;
	public int[][] counts2;
	public int[] goodsIds;
	public boolean[] catFlags;
	public short[][] foodTable2;
	private int[] equipCounters;
	private boolean canClickScreen;
	private boolean dragging;
	public String[] catNames;
	private int pageIndex2;
	private int hoverIndex;
	private String[] helpLines;
	private int[][] purchaseOrder;
	private String[][] itemTitles;
	private int[] itemPrices2;
	private int[][] optionTable;
	private int[][] slotPositions2;
	private String[] coinNames;
	private int[] sShopTopImageIds;
	private boolean[] goodsOwned;
	private boolean busy3;
	public boolean clickedOnScreen;
	private int[] boxPos;
	public GActivity activity;

	void updatePurchaseMenu() {
		int i = 0;
		switch(this.state) {
		case 0:
			this.loadSysImages(14);
			if(this.purchaseList2 != null) {
				this.purchaseList2 = null;
			}

			// A fresh list replaces any earlier one each time the menu is entered.
			this.purchaseList2 = new AlbumCursor(this, 100, 1, 3);
			this.purchaseList2.setPosition(26, 120);
			this.purchaseList2.setSize(520, 214);
			this.purchaseList2.setGrid(3, 1);
			this.purchaseList2.setLayoutType(2);
			this.purchaseList2.setSpacing(12, 12);
			this.purchaseList2.setStyle(0);

			// purchaseOrder[0][0] holds the entry count, and the item ids follow from index 1.
			for(int order = 0; order < this.purchaseOrder[0][0]; ++order) {
				int itemId = this.purchaseOrder[0][order + 1];
				int row = this.purchaseList2.addItem(-1, this.itemTitles[this.language][itemId]);
				this.purchaseList2.setItemValue(row, 0, itemId);
				this.purchaseList2.setItemValue(row, 2, this.itemPrices2[itemId]);
			}

			this.purchaseList2.scrollEnabled = true;
			this.purchaseList2.dragEnabled = true;
			this.purchaseList2.layout();
			this.purchaseList2.setSelection(0);
			this.purchaseList2.setItemHeight(60);
			this.state = 1;
			break;
		case 1:
			break;
		case 2:
			if(this.purchaseList2 != null) {
				this.purchaseList2.update(this.imageLoader);
				int selected = this.purchaseList2.getSelectedItem(this.imageLoader);
				if(selected >= 0) {
					this.selectedIndex3 = this.purchaseList2.getItemValue(selected, 0);
					// Picking the pattern already in use (flags2[14]) does nothing.
					if(this.selectedIndex3 == this.flags2[14]) {
						return;
					}

					// Flag itemId + 50 marks an owned pattern. Owned patterns go straight to the
					// switch prompt (state 20), others to the purchase prompt (state 5).
					if(this.isFlagSet(this.selectedIndex3 + 50)) {
						this.soundPlayer.play(6);
						if(this.language == 0) {
							this.setYesNo("\u8981\u56de\u5230\u3010" + this.itemTitles[this.language][this.selectedIndex3]
									+ "\u3011%r\u7684\u6a21\u6837\u5417\uff1f");
						} else {
							this.setYesNo("Change to [" + this.itemTitles[this.language][this.selectedIndex3] + "]?");
						}

						this.state = 20;
					} else {
						this.soundPlayer.play(6);
						if(this.language == 0) {
							this.setYesNo("\u8981\u8d2d\u4e70\u3010" + this.itemTitles[this.language][this.selectedIndex3] + "\u3011\u5417\uff1f");
						} else {
							this.setYesNo("Purchase [" + this.itemTitles[this.language][this.selectedIndex3] + "]?");
						}

						this.state = 5;
					}
				}
			}

			switch(this.pressedButton) {
			case 0:
				this.buildFoodMenu(44);
				this.state = 10;
				return;
			case 1:
				this.soundPlayer.play(0);
				this.startFade(3, 4, 4);
				this.buttons.setState(5);
				this.buttons.setFocus(0);
				return;
			default:
				return;
			}
		case 5:
			// The choice is acted on only once the dialog has closed. Only a clickStatus0 of 0
			// goes ahead, and either way the menu returns to state 2.
			if(!this.clickedOnScreen) {
				this.state = 2;
				if(this.clickStatus0 == 0) {
					int price = this.itemPrices2[this.selectedIndex3];
					// While flags2[15] is positive the price is halved, rounding down, e.g. 25
					// becomes 12. Each purchase uses up one of those.
					if(this.flags2[15] > 0) {
						price /= 2;
					}

					// The balance is checked against flags2[6] before anything is changed, so a
					// refused purchase leaves no state behind.
					if(this.flags2[6] < price) {
						this.soundPlayer.play(6);
						if(this.language == 0) {
							this.setSystemMessage("\u3010\u91d1\u5c0f\u9c7c\u5e72\u3011\u4e0d\u8db3...");
							return;
						}

						this.setSystemMessage("You don't have enough%rgoldfish...");
						return;
					}

					this.setFlag(this.selectedIndex3 + 50);
					this.flags2[6] -= price;
					if(this.flags2[15] > 0) {
						--this.flags2[15];
					}

					// i is still 0 from the top of the method. This marks every saved slot of the
					// new pattern as empty.
					for(; i < 30; ++i) {
						this.optionTable[this.selectedIndex3][i] = -1;
					}

					// The save comes after the flag is set and the price deducted, so both are
					// stored together.
					this.saveGame("buy moyougae");
					this.soundPlayer.play(6);
					this.soundPlayer.play(8);
					if(this.language == 0) {
						this.setSystemMessage("\u3010" + this.itemTitles[this.language][this.selectedIndex3] + "\u3011%r\u5df2\u7ecf\u4e70\u597d\u4e86\uff01");
					} else {
						this.setSystemMessage("You bought \u3010" + this.itemTitles[this.language][this.selectedIndex3] + "\u3011!");
					}

					this.state = 6;
					return;
				}
			}

			return;
		case 6:
			// After a purchase, the switch prompt waits until busy3 clears.
			if(!this.busy3) {
				this.soundPlayer.play(6);
				if(this.language == 0) {
					this.setYesNo("\u8981\u56de\u5230\u3010" + this.itemTitles[this.language][this.selectedIndex3] + "\u3011%r\u7684\u6a21\u6837\u5417\uff1f");
				} else {
					this.setYesNo("Change to [" + this.itemTitles[this.language][this.selectedIndex3] + "]?");
				}

				this.state = 20;
			}

			return;
		case 10:
			if(this.updateState3()) {
				this.state = 1;
			}

			return;
		case 20:
			if(!this.clickedOnScreen) {
				this.state = 2;
				if(this.clickStatus0 == 0) {
					// remember the slots of the current pattern before switching
					for(int slot = 0; slot < 30; ++slot) {
						this.optionTable[this.flags2[14]][slot] = this.slotItems[slot];
					}

					this.soundPlayer.play(4);
					this.clearEquipment();
					this.flags2[14] = this.selectedIndex3;
					this.saveGame("change moyougae");
					// The old texture is released before reloadGoodsImages loads the new pattern's
					// images.
					this.imageLoader.releaseTexture(this.images[54]);

					for(int slot = 0; slot < 30; ++slot) {
						// Slots 0 and 7 are kept across patterns, matching clearEquipment, which
						// never clears them.
						if(slot != 0 && slot != 7) {
							this.slotItems[slot] = this.optionTable[this.flags2[14]][slot];
						}
					}

					this.reloadGoodsImages();
					this.startFade(3, 4, 4);
					this.buttons.setState(5);
					this.buttons.setFocus(0);
					return;
				}
			}

			return;
		default:
			return;
		}

		// Only states 0 and 1 reach this point. It rebuilds the buttons, so returning from a
		// sub-menu (state 10 to 1) also restores them.
		this.buttons.clear();
		this.canClickScreen = false;
		this.dragging = false;
		this.buttons.addButton(0, 652, 652, -1, null, 10 - this.renderer.offsetX, 10 - this.renderer.offsetY, 122, 128, 0, 0);
		this.state = 2;
	}

	void drawPurchaseMenu() {
		this.drawTiledBackground(679);
		this.renderer.drawImage(this.images[677], (float)(this.renderer.scaledWidth - this.renderer.offsetX - 28), (float)(-this.renderer.offsetY + 28), 4);
		if(this.purchaseList2 != null) {
			this.purchaseList2.draw();
		}

		this.drawTopShelf();
	}

	/**
	 * Before an occupied slot is emptied, away cats tied to it through accessoryTable[cat][0] are
	 * rewarded. Cat 120 is rewarded for any occupied slot. Slots 0 and 7 are always kept.
	 */
	public void clearEquipment() {
		for(int slot = 0; slot < 30; ++slot) {
			if(slot != 0 && slot != 7 && this.slotItems[slot] >= 0) {
				for(int cat = 0; cat < 150; ++cat) {
					if(this.catFlags[cat] && this.isAway(cat) && slot != 108 && (cat == 120 || this.accessoryTable[cat][0] == slot)) {
						this.rewardNeko(cat, true);
					}
				}

				if(slot != 0 && slot != 7) {
					this.slotItems[slot] = -1;
					this.slotCounts[slot] = 0;
					this.equipCounters[slot] = 0;
				}
			}
		}

		// Every goods-owned mark is reset along with the slots.
		for(int goods = 0; goods < this.goodsCount2; ++goods) {
			this.goodsOwned[goods] = false;
		}

	}

	public void drawBackground() {
		// The animation restarts once every 300 frames.
		if(this.frameCount % 300 == 0) {
			this.animations[2].setAnimation(1, 10);
		}

		this.animations[2].update();
		this.animations[2].draw(this.renderer, 114 - this.renderer.offsetX, 10 - this.renderer.offsetY, 0, 0);
	}

	private void unlockMenuEntries() {
		// With a single page, buttons 1 and 2 are disabled and dimmed.
		if(this.pageCount2 == 1) {
			this.buttons.enabled[1] = false;
			this.buttons.dimmed[1] = true;
			this.buttons.enabled[2] = false;
			this.buttons.dimmed[2] = true;
		}

	}

	/**
	 * Only the first 4 product ids are searched, and they must not be null. An unknown id grants
	 * nothing and does not save. A match adds its coins to flags2[6], resets flags2[19] and saves.
	 */
	public void grantBshopCoins(String productId) {
		int index = 0;

		while(index < 4) {
			if(!this.bshopData.productIds[index].equals(productId)) {
				++index;
			} else {
				this.flags2[6] += this.bshopData.coinAmounts[index];
				this.flags2[19] = 0;
				this.saveGame("get bshop coin");
				break;
			}
		}

	}

	private void drawShopList() {
		this.drawTiledBackground(627);
		this.renderer.drawImage(this.images[626], (float)(this.renderer.scaledWidth - this.renderer.offsetX - 28), (float)(-this.renderer.offsetY + 28), 4);
		if(this.sceneMode == 20) {
			if(this.altView != null) {
				this.altView.draw();
			}
		} else if(this.sceneMode == 0) {
			if(this.leftSprite != null) {
				this.leftSprite.draw();
			}

			// draws the current page plus one page on each side while scrolling
			for(int offset = -4; offset < 8; ++offset) {
				// Pages are padded to a multiple of 4, so the modulo wraps the neighbouring pages
				// around the ends. For example, with 10 goods the span is 12, and offset -4 on
				// page 0 gives (0 - 4 + 12) % 12 = 8, the last page. The count must be positive,
				// or the span is zero.
				int index = (this.pageIndex2 * 4 + offset + (this.goodsIds[this.catIndex] + 3) / 4 * 4) % ((this.goodsIds[this.catIndex] + 3) / 4 * 4);
				// Padding slots past the real goods count stay empty.
				if(index < this.goodsIds[this.catIndex]) {
					int item = this.catTable[this.catIndex][index];
					// (offset + 4) % 4 picks the slot in the page, and (offset + 4) / 4 - 1 gives
					// -1, 0 or 1, which shifts the card one screen width left or right before the
					// drag offset is applied.
					int x = this.slotPositions2[(offset + 4) % 4][0] + ((offset + 4) / 4 - 1) * this.renderer.scaledWidth - this.scrollOffset;
					// Cards are treated as 300 wide. Any card entirely outside the visible width
					// is skipped.
					if(x <= this.renderer.scaledWidth - this.renderer.offsetX && x + 300 >= 0) {
						int y = this.slotPositions2[(offset + 4) % 4][1];
						this.renderer.drawImage(this.images[this.flagsGrid[this.catIndex][index] ? 629 : 628], (float)x, (float)y, 0);
						// Item 95 uses its own offset for the count.
						if(item == 95) {
							this.drawDigits(this.counts[item], (float)(x + 141), (float)(y + 145), 3);
						} else {
							this.drawDigits(this.counts[item], (float)(x + 141 + 4), (float)(y + 145 + 10), 3);
						}

						// Items 95 to 99 never show the stage badge.
						if((item < 95 || item >= 100) && this.foodStage[item] < 2) {
							this.renderer.drawImage(this.images[this.foodStage[item] == 0 ? 725 : 724], (float)(x + 21), (float)(y + 75), 0);
						}

						// A progress of exactly 100 shows the full marker. A nonzero progress that
						// the next gain would push past 99 shows the nearly-full marker instead.
						if(this.itemProgress[item] == 100) {
							this.renderer.drawImage(this.images[625], (float)(x + 141 + 4), (float)(y + 145 + 10), 3);
						} else if(this.itemProgress[item] != 0 && this.itemProgress[item] + this.foodTable3[this.catIndex][index] > 99) {
							this.renderer.drawImage(this.images[624], (float)(x + 141 + 4), (float)(y + 145 + 10), 3);
						}

						this.renderer.setFontSize(24);
						this.renderer.setRgb(0, 0, 0);
						this.renderer.drawText(this.itemNames[item], (float)(x + 141), (float)(y + 30), 1);
						this.drawNumber(this.counts2[this.catIndex][index], (float)(x + 220), (float)(y + 268), this.flagsGrid[this.catIndex][index] ? 1 : 2);
					}
				}
			}

			this.renderer.drawImage(this.images[757], 26.0F, 716.0F, 0);
			if(this.hoverIndex >= 0) {
				String[] lines = new String[3];
				// hoverIndex is relative to the current page, so the item index is pageIndex2 * 4
				// + hoverIndex.
				GlHost.splitLines(this.dialogueTable[this.catTable[this.catIndex][this.pageIndex2 * 4 + this.hoverIndex]][0], lines);
				this.renderer.setFontSize(24);
				this.renderer.setRgb(0, 0, 0);

				for(int line = 0; line < 3; ++line) {
					this.renderer.drawText(lines[line], 64.0F, (float)(line * 38 + 754), 0);
				}

				if(this.scrollOffset == 0) {
					this.renderer.drawImage(this.images[711], (float)(this.slotPositions2[this.hoverIndex][0] - 2), (float)(this.slotPositions2[this.hoverIndex][1] - 2), 0);
					this.renderer.setAlpha(this.imageLoader.pingPong(this.frameCount, 16) * 16);
					this.renderer.drawImage(this.images[712], (float)(this.slotPositions2[this.hoverIndex][0] - 2), (float)(this.slotPositions2[this.hoverIndex][1] - 2), 0);
					this.renderer.setAlpha(255);
				}
			}

			// States 20 to 22 draw the full marker on the hovered slot, scaled by animSpeed.
			if(this.state >= 20 && this.state <= 22) {
				int x = this.slotPositions2[(this.hoverIndex + 4) % 4][0];
				int y = this.slotPositions2[(this.hoverIndex + 4) % 4][1];
				this.renderer.setScale(this.animSpeed);
				this.renderer.drawImage(this.images[625], (float)(x + 141 + 4), (float)(y + 145 + 10), 19);
				this.renderer.setScale(1.0F);
			}

			this.drawTabButtons(this.pageIndex2 + 1, this.pageCount2, 0);
		} else if(this.sceneMode == 2) {
			for(int slot = 0; slot < 4; ++slot) {
				int x = this.slotPositions2[(slot + 4) % 4][0];
				int y = this.slotPositions2[(slot + 4) % 4][1];
				this.renderer.drawImage(this.images[630], (float)x, (float)y, 0);
				this.renderer.drawImage(this.images[this.sShopTopImageIds[slot]], (float)(x + 141 + 4), (float)(y + 145 + 10), 3);
				this.renderer.setArgb(0, 0, 0, 255);
				this.renderer.setFontSize(30);
				this.renderer.drawText(this.coinNames[slot], (float)(x + 141 + 4), (float)(y + 44), 3);
				this.bshopData.prices[slot].length();
				this.renderer.drawImage(this.images[631], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 8), 3);
				// price text with a dark outline drawn around it
				this.renderer.setArgb(16, 16, 0, 255);
				this.renderer.setFontSize(32);
				this.renderer.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4 - 1), (float)(y + 290 - 20 - 15 - 6), 3);
				this.renderer.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4 + 1), (float)(y + 290 - 20 - 15 - 6), 3);
				this.renderer.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 6 - 1), 3);
				this.renderer.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 6 + 1), 3);
				this.renderer.setArgb(32, 32, 16, 255);
				this.renderer.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 6), 3);
			}

			if(this.state == 102) {
				this.renderer.drawImage(this.images[711], (float)(this.slotPositions2[this.coinIndex][0] - 2), (float)(this.slotPositions2[this.coinIndex][1] - 2), 0);
				this.renderer.setAlpha(this.imageLoader.pingPong(this.frameCount, 16) * 16);
				this.renderer.drawImage(this.images[712], (float)(this.slotPositions2[this.coinIndex][0] - 2), (float)(this.slotPositions2[this.coinIndex][1] - 2), 0);
				this.renderer.setAlpha(255);
			}

			// The info page is refreshed once per request, and the flag is cleared first.
			if(this.activity.infoPage.needsRefresh) {
				this.activity.infoPage.needsRefresh = false;
				this.activity.infoPage.refresh();
			}
		}

		// State 22 overlays the help box, with a bobbing icon.
		if(this.state == 22) {
			this.renderer.drawImage(this.images[758], (float)this.boxPos[0], (float)this.boxPos[1], 0);
			this.renderer.setFontSize(30);
			this.renderer.setArgb(0, 0, 0, 255);
			this.drawFormattedText(this.helpLines[0], (float)(this.boxPos[0] + 48), (float)(this.boxPos[1] + 36 + 0), 0);
			this.drawFormattedText(this.helpLines[1], (float)(this.boxPos[0] + 48), (float)(this.boxPos[1] + 36 + 38), 0);
			this.renderer.setFontSize(30);
			this.renderer.drawImage(this.images[13], (float)(this.boxPos[0] + 440), (float)(this.boxPos[1] + 130 + this.imageLoader.pingPong(this.frameCount / 2, 8)), 0);
		}

		// && binds tighter than ||. The indicator shows while a result is awaited outside state
		// 200, or whenever an HTTP task is pending.
		if(this.activity.waitingResult && this.state != 200 || this.requestFromHttpTask != null) {
			this.renderer.setScale(1.0F + (float)this.imageLoader.pingPong(this.frameCount, 20) / 100.0F);
			this.renderer.drawImage(this.images[755], 320.0F, 480.0F, 19);
			this.renderer.setScale(1.0F);
		}

		this.drawTopShelf();
		this.buttons.draw(0);
	}

	private void drawTabButtons(int currentPageIndex, int totalPages, int offsetX) {
		if(this.language == 0) {
			// draw pagination background
			this.renderer.drawImage(this.images[754], (float)(this.renderer.scaledWidth - this.renderer.offsetX - 18 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8), 12);
			// draw current page
			this.drawNumber(currentPageIndex, (float)(this.renderer.scaledWidth - this.renderer.offsetX - 28 - 118 - 86 + 8 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8), 0);
			// draw divider
			this.drawDigits(10, (float)(this.renderer.scaledWidth - this.renderer.offsetX - 28 - 118 - 50 + 8 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8), 0);
			// draw total pages
			this.drawNumber(totalPages, (float)(this.renderer.scaledWidth - this.renderer.offsetX - 28 - 118 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8), 0);
		} else {
			// Without the Chinese layout, the background and numbers sit at different offsets from
			// the right edge.
			this.renderer.drawImage(this.images[754], (float)(this.renderer.scaledWidth - this.renderer.offsetX - 140 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8 + 4), 12);
			this.drawNumber(currentPageIndex, (float)(this.renderer.scaledWidth - this.renderer.offsetX - 18 - 86 + 8 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8), 0);
			this.drawDigits(10, (float)(this.renderer.scaledWidth - this.renderer.offsetX - 18 - 50 + 8 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8), 0);
			this.drawNumber(totalPages, (float)(this.renderer.scaledWidth - this.renderer.offsetX - 18 + offsetX), (float)(this.renderer.scaledHeight - this.renderer.offsetY - 8), 0);
		}

	}

	private void updateFoodMenu() {
		switch(this.state) {
		case 0:
			this.prepareMenu();
			this.loadSysImages(18);
			this.foodList = new AlbumCursor(this, 100, 1, 1);
			this.foodList.setPosition(26, 120);
			this.foodList.setSize(520, 214);
			this.foodList.setGrid(3, 1);
			this.foodList.setLayoutType(1);
			this.foodList.setSpacing(12, 12);
			this.foodList.setStyle(0);

			// Rows are added from the highest index down, so the last entry is listed first. Each
			// row stores its foodTable2 index as value 0.
			for(int reward = this.coins - 1; reward >= 0; --reward) {
				int row = this.foodList.addItem(-1, this.catNames[this.foodTable2[reward][0]]);
				this.foodList.setItemValue(row, 0, reward);
			}

			this.foodList.scrollEnabled = true;
			this.foodList.dragEnabled = true;
			this.foodList.layout();
			this.foodList.setSelection(0);
			this.foodList.setItemHeight(60);
			this.foodList.setFrame(150, 138, 216, 67);
			this.state = 1;
			break;
		case 1:
			break;
		case 2:
			if(this.foodList != null) {
				this.foodList.update(this.imageLoader);
				int selected = this.foodList.getSelectedItem(this.imageLoader);
				if(selected >= 0) {
					this.soundPlayer.play(9);
					int reward = this.foodList.getItemValue(selected, 0);
					// flags2[5] and flags2[6] gain the reward's amounts before the entry is
					// removed.
					this.flags2[5] += this.foodTable2[reward][2];
					this.flags2[6] += this.foodTable2[reward][3];
					this.removeReward(reward);
					if(this.coins != 0) {
						// The rows are rebuilt from the count left after removal, so each stored
						// index is read again from foodTable2.
						this.foodList.clearItems();

						for(int index = this.coins - 1; index >= 0; --index) {
							int row = this.foodList.addItem(-1, this.catNames[this.foodTable2[index][0]]);
							this.foodList.setItemValue(row, 0, index);
						}

						this.foodList.setScroll(0);
					} else {
						// Once no rewards are left, the list is dropped and the collect-all button
						// is hidden.
						this.foodList.release();
						this.foodList = null;
						this.buttons.hide(1);
					}

					this.saveGame("get orei niboshi one");
				}
			}

			switch(this.pressedButton) {
			case 0:
				this.buildFoodMenu(4);
				this.state = 10;
				return;
			case 1:
				this.soundPlayer.play(0);
				this.startFade(3, 4, 4);
				this.buttons.setState(5);
				this.buttons.setFocus(0);
				return;
			case 16:
				// collect every pending reward at once
				this.soundPlayer.play(9);

				// Every entry is added up first, then the count is cleared in one step instead of
				// removing entries one at a time.
				for(int index = 0; index < this.coins; ++index) {
					this.flags2[5] += this.foodTable2[index][2];
					this.flags2[6] += this.foodTable2[index][3];
				}

				this.coins = 0;
				if(this.foodList != null) {
					this.foodList.release();
					this.foodList = null;
				}

				this.buttons.hide(1);
				this.saveGame("get orei niboshi all ");
				return;
			default:
				return;
			}
		case 10:
			if(this.updateState3()) {
				this.state = 1;
			}

			return;
		default:
			return;
		}

		this.buttons.clear();
		this.canClickScreen = false;
		this.dragging = false;
		this.buttons.addButton(0, 652, 652, -1, null, 10 - this.renderer.offsetX, 10 - this.renderer.offsetY, 122, 128, 0, 0);
		this.buttons.addButton(1, 689, 689, -1, null, 131, 790, 378, 71, 16, 0);
		// The collect-all button stays hidden while there is nothing to collect.
		if(this.coins == 0) {
			this.buttons.hide(1);
		}

		this.state = 2;
	}

	private void drawFoodMenu() {
		this.drawTiledBackground(690);
		this.renderer.drawImage(this.images[687], (float)(this.renderer.scaledWidth - this.renderer.offsetX - 28), (float)(-this.renderer.offsetY + 28), 4);
		if(this.foodList != null) {
			this.foodList.draw();
		}

		this.drawTopShelf();
	}
}
