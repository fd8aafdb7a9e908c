package jp.co.cymevan.nekoatsume;
import java.util.Calendar;
import java.util.Random;

import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.framework.core.SpriteSheet;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {

	public Random random;
	public GlHost imageLoader;
	public SpriteRenderer graphics;
	public int gameMode;
	public Texture[] images;
	public Sprite[] animations;
	public SpriteSheet[] spriteArray = new SpriteSheet[1];
	public int[] counters = new int[10];
	public int[] flags = new int[50];
	public boolean[] unlocked;
	public byte[] itemProgress = new byte[300];
	public short[] itemScores;
	public short[] nekoRanks;
	public int[] autumnBonus;
	public long[] timestamps;
	public int[] flags2;
	public int[] rewardIds;
	public int[] itemB;
	public short[][] itemWeights;
	public short[][] accessoryTable;
	public String[] itemNames;
	public String[] defaultNames;
	public int[] slotItems = new int[30];
	public int[] offsetsY;
	public int[] specialDayBonus;
	public int[] summerBonus;
	public int[] counts3;
	boolean featureD;
	public int[] itemSlotCounts;
	public short[][] nekoItemPrefs;
	public short[][] nekoItemMods;
	public int coins;
	public short[][] foodTable2;
	public long[] albumDates;
	public int[] summerSlotBonus;
	public int[] itemStocks;
	public int[] albumCounts;
	int[][] dropTable;
	boolean featureA;
	boolean featureB;
	boolean featureC;
	public int[][] gridTable;
	public int language = 0;
	String versionName;
	int counter;
	private boolean eventDone;
	private int[] bonusIds;
	private int[] seasonCounts;
	private long clockBase;
	private int[] bgmIds;
	private boolean hasAltBackground;
	private String[][][] backgroundNames;
	private int backgroundVariant;
	private int currentEvent;
	boolean isSpecialDay;
	int specialDateCount;
	private boolean albumChanged;
	private int foundIndex;
	public boolean dialogOpen;
	private int state;
	private String[] messages;

	/**
	 * Calendar.MONTH is zero-based, hence the increment. Only the first specialDateCount rows of
	 * dropTable are checked, each as year, month 1-12, day.
	 */
	private void updateSpecialDay() {
		Calendar c = Calendar.getInstance();
	    int currentYear = c.get(Calendar.YEAR);
	    int currentMonth = c.get(Calendar.MONTH); 
	    currentMonth++;
	    int currentDay = c.get(Calendar.DATE);
	    
	    isSpecialDay = false;
		for(int i = 0;i < specialDateCount;i++) {
			if(currentYear == dropTable[i][0]&& currentMonth == dropTable[i][1] && currentDay == dropTable[i][2]) { 
				isSpecialDay = true;
				break;
			}
		}
	}
	
	/**
	 * True in months 4 and 5 only. The three methods below use months 6-8, 9-10 and 12-2 the same
	 * way.
	 */
	private void updateSpringFlag() {
		Calendar c = Calendar.getInstance();
	    int c_m = c.get(Calendar.MONTH); 
	    c_m++;
	    this.featureA = false;
		if(c_m == 4 || c_m == 5) { 
			this.featureA = true;
		}
	}

	private void updateSummerFlag() {
		Calendar c = Calendar.getInstance();
	    int c_m = c.get(Calendar.MONTH); 
	    c_m++;
	    this.featureB = false;
		if(c_m == 6 || c_m == 7 || c_m == 8) { 
			this.featureB = true;
		}
	}

	private void updateAutumnFlag() {
		Calendar c = Calendar.getInstance();
	    int c_m = c.get(Calendar.MONTH); 
	    c_m++;
	    this.featureC = false;
		if(c_m == 9 || c_m == 10) { 
			this.featureC = true;
		}
	}

	private void updateWinterFlag() {
		Calendar c = Calendar.getInstance();
	    int c_m = c.get(Calendar.MONTH); 
	    c_m++;
	    this.featureD = false;
		if(c_m == 12 || c_m == 1 || c_m == 2) { 
			this.featureD = true;
		}
	}

	/**
	 * Skipped while images[54] is loaded, unless forced. The old 12 textures and images[114] are
	 * released before loading.
	 */
	public void loadBackground(boolean forceReload) {
		if(images[54] == null || forceReload) {

			int var4 = 0;
			for(; var4 < 12; ++var4) {
				if(this.images[this.bgmIds[var4]] != null) {
					this.imageLoader.releaseTexture(this.images[this.bgmIds[var4]]);
				}

				this.images[this.bgmIds[var4]] = null;
			}
			if(this.images[114] != null) {
				this.imageLoader.releaseTexture(this.images[114]);
			}
			this.images[114] = null;
			this.hasAltBackground = false;
			if(flags2[16] != 0) {
				hasAltBackground = true;
			}
			this.backgroundVariant = flags2[16];
			var4 = 0;
			this.currentEvent = 0;
			// flags2[16] picks the variant and flags2[14] the layout, and each branch loads 12
			// names from backgroundNames[variant][set]. Layouts 2, 4 and 7 leave images[114] null,
			// and a layout outside 0..7 loads nothing.
			switch(flags2[14]) {
			case 0:
				if(isSpecialDay) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][1][var4]);
					}
					if(hasAltBackground == false) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_engawa_snow");
					}
				} else if(featureB) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][0][var4]);
					}
					if(hasAltBackground == false) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_engawa_natsu");
					}
				} else {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][0][var4]);
					}
					if (hasAltBackground == false) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_engawa");
					}
				}
				break;
			case 1:
				if(isSpecialDay) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][7][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_s_engawa_snow");
					}
				}else if(featureB) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][12][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_s_engawa_natsu");
					}
				} else {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][2][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_engawa");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_s_engawa");
					}
				}
				break;
			case 2:
				if(isSpecialDay) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][8][var4]);
					}
				} else if(featureB) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][13][var4]);
					}
				} else {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][3][var4]);
					}
				}
				break;
			case 3:
				if(isSpecialDay) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][9][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_s_engawa_snow");	
					}
				} else if(featureB) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][14][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_s_engawa_natsu");	
					}
				} else {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][4][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_engawa");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_s_engawa");	
					}
				}
				break;
			case 4:
				for (var4 = 0; var4 < 12; ++var4) {
					images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][5][var4]);
				}
				break;
			case 5:
				if(isSpecialDay) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][10][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_s_engawa_snow");
					}
				} else if(featureB) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][15][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_s_engawa_natsu");
					}
					this.currentEvent = -30;
				} else {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][6][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_engawa");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_s_engawa");	
					}
				}
				break;
			case 6:
				// Unlike the other layouts, summer is tested here before the special day.
				if(featureB) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][16][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_s_engawa_natsu");
					}
					this.currentEvent = 19;
				} else if(isSpecialDay) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][18][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_s_engawa_snow");
					}
					this.currentEvent = -12;
				} else {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][11][var4]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_engawa");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_s_engawa");
					}
				}
				break;
			case 7:
				if(featureD) {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][19][var4]);
					}
				} else {
					for (var4 = 0; var4 < 12; ++var4) {
						images[bgmIds[var4]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][17][var4]);
					}
				}
				break;
			}
		}
	}

	private void drawHud2() {
		this.graphics.setArgb(255, 255, 255, 255);
		this.graphics.fillScreen();

		this.graphics.setRgb(22, 16, 0);
		this.graphics.setFontSize(20);
		
		String versionText = "Ver. " + versionName;
		// Subtracting the letterbox offsets keeps the text at the screen corner.
		graphics.drawText(versionText, (float)(10 - graphics.letterboxX), (float)(10 - graphics.letterboxY), 0);
		
		this.graphics.drawGlyph(this.images[638], 320.0F, (float)(this.graphics.screenHeight - this.graphics.letterboxY), 9);

		this.animations[3].draw(this.graphics, 540, 882 + this.graphics.letterboxY, 0, 0);

		if(this.state == 0 && this.albumChanged) {
			// With state 0 and albumChanged, a language that differs from gameMode or is negative
			// stops drawing before the markers and overlay.
			if(this.language != this.gameMode || this.language < 0) {
				return;
			}
		}

		if(this.state != 40) {
			this.graphics.drawGlyph(this.images[641], 320.0F, 260.0F, 1);
			for(int var1 = 0; var1 < 10; ++var1) {
				if(this.state < 20) {
					// The first state - 1 markers use image 640 and the rest 639, so state 4 marks
					// three. Odd markers sit 45 pixels lower.
					this.graphics.drawGlyph(this.images[this.state - 1 > var1?640:639], var1 * 50 + 70, (var1 & 1) * 45 + 571, 0);
				}else {
					this.graphics.drawGlyph(this.images[639], var1 * 50 + 70, (var1 & 1) * 45 + 571, 0);
				}
			}
		}
		
		if(this.state == 50 || this.state == 51) {
			if(this.dialogOpen == false) {
				// The fill runs only at states 50 and 51 with no dialog open. Alpha is set to 255
				// afterwards for later drawing.
				this.graphics.setArgb(0, 0, 0, 64);
				this.graphics.fillScreen();
				this.graphics.setAlpha(255);
			}
		}
	}

	private int advanceTime(boolean var1) {
		int var2 = 0;
		// clockBase carries leftover milliseconds between calls, so time shorter than one 5-minute
		// step is not lost.
		clockBase += System.currentTimeMillis() - timestamps[0];

		// A zero or negative total means the clock went back. The game is saved and no step runs.
		if(clockBase <= 0) {
			saveGame("MathNeko time is back ");
			return var2;
		}

		// advance 5minutes (5min = 1000ms * 60 * 5)
		int var5 = (int)(clockBase / 1000) / (60 * 5);

		countTouchedHits();

		// When flags2[24] is exactly 48 * 60, one extra step is added. It is added after the step
		// count is taken and before the remainder is kept, so it costs no stored time. Example:
		// clockBase 930000 ms gives 3 steps and keeps 30000 ms.
		if (flags2[24] == 48 * 60) {
			var5++;
		}

		// reset clock base. (5min = 1000ms * 60 * 5)
		clockBase %= (60 * 5000);;

		// A forced call or flag 5 always runs exactly one step, however much time has passed.
		if(this.isFlagSet(5) || var1) {
			var5 = 1;
		}

		if(var5 > 0) {
			this.eventDone = true;
		}

		addListItem(Integer.toString(var5 * 5) + "分钟过去了");

		// Steps are capped at 64 * 9 = 576. The log line above and the flags2[24] decrement below
		// still use the uncapped count.
		if(var5 > 64 * 9) {
			var2 = 64 * 9;
		} else {
			var2 = var5;
		}

		for(int var3 = 0; var3 < var2; ++var3) {
			this.tickNekoTimers();

			// This runs twice per step only while flags2[24] equals 48 * 60. The value drops by
			// one after the first step, so only that step doubles.
			for(int i = 0; i < flags2[24] / (48 * 60) + 1; i++) {
				int var6 = this.getVisitStatus(1);
				if (flags2[24] == 48 * 60) {
					var6 = 6;
				}

				// On a forced call, slots 7 to 13 spawn nothing, while slots 0 to 6 below still
				// spawn.
				if(var6 >= 0 && !var1) {
					for(int i2 = 7; i2 <= 13; ++i2) {
						this.spawnVisitors(i2, var6);
					}

					// Status 6 spawns but is never counted in flags2[11] or flags2[9].
					if(var6 >= 0 && !var1) {
						if(var6 != 6) {
							this.flags2[11]++;
						}
					}
				}

				var6 = this.getVisitStatus(0);
				if (flags2[24] == 48 * 60) {
					var6 = 6;
				}

				if(var6 >= 0) {
					for(int i3 = 0; i3 <= 6; ++i3) {
						this.spawnVisitors(i3, var6);
					}

					if(var6 >= 0 && !var1) {
						if(var6 != 6) {
							this.flags2[9]++;
						}
					}
				}
			}

			if (flags2[24] == 48 * 60) {
				flags2[24]--;
			}
		}

		this.saveGame("Neko Math finish");

		// Clamped at zero below, so a large jump cannot leave it negative.
		if(flags2[24] < 48 * 60 && flags2[24] > 0) {
			flags2[24] -= var5;
		}

		if(flags2[24] < 0){
			flags2[24] = 0;
		}
		
		return var2;
	}

	/**
	 * Maps the item in slot 0 (slot 7 when var1 is 1) to a season index: items 0, 1, 2, 90, 96, 98
	 * give 0, 2, 3, 5, 4, 1, and anything else gives -1. Returns -2 once flags2[bonusIds[var1]]
	 * reaches seasonCounts * 12. Callers spawn only for values >= 0.
	 */
	private int getVisitStatus(int var1) {
		byte var2;
		if(var1 == 1) {
			var2 = 7;
		}else {
			var2 = 0;
		}

		int var3 = -1;
		switch(this.slotItems[var2]) {
			case 0:
				var3 = 0;
				break;
			case 1:
				var3 = 2;
				break;
			case 2:
				var3 = 3;
				break;
			case 90:
				var3 = 5;
				break;
			case 96:
				var3 = 4;
				break;
			case 98:
				var3 = 1;
		}

		if(var3 >= 0) {
			if(this.flags2[this.bonusIds[var1]] >= this.seasonCounts[var3] * 12) {
				var3 = -2;
			}
		}

		return var3;
	}

	/**
	 * Returns the fraction of the limit still left, or 0 when unmapped or used up. Example:
	 * seasonCounts 2 allows 24, and a counter of 6 gives (24 - 6) / 24 = 0.75.
	 */
	private float getVisitProgress(int var1) {
		byte var2;
		if(var1 == 1) {
			var2 = 7;
		}else {
			var2 = 0;
		}

		int var3 = 0;
		switch(this.slotItems[var2]) {
			case 0:
				var3 = 0;
				break;
			case 1:
				var3 = 2;
				break;
			case 2:
				var3 = 3;
				break;
			case 90:
				var3 = 5;
				break;
			case 96:
				var3 = 4;
				break;
			case 98: 
				var3 = 1;
				break;
			default:
				var3 = -1;
		}

		if(var3 < 0) {
			return 0.0F;
		}
		
		if(this.flags2[this.bonusIds[var1]] >= this.seasonCounts[var3] * 12) {
			return 0.0F;
		}
		
		return (float)(this.seasonCounts[var3] * 12 - this.flags2[this.bonusIds[var1]]) / (float)(this.seasonCounts[var3] * 12);
	}

	/**
	 * [3] is a cooldown and [2] the time left on a visit. A visit ending here pays out at once for
	 * its full stay.
	 */
	private void tickNekoTimers() {
		for(int i = 0; i < 150; i++) {
			if(this.unlocked[i]) {
				if(accessoryTable[i][3] > 0) {
					accessoryTable[i][3]--;
				}

				if(accessoryTable[i][2] > 0) {
					accessoryTable[i][2]--;
					if(accessoryTable[i][2] == 0) {
						rewardNeko(i, true);
						addListItem(defaultNames[i] + "回来了");
					}
				}
			}
		}
	}

	/**
	 * Pay is the elapsed stay ([6] minus [2]) times rank, and [8] equal to 5 cuts it to 100/160. A
	 * negative value adds no entry.
	 */
	private void rewardNeko(int nekoId, boolean var1) {
		int var3 = (accessoryTable[nekoId][6] - accessoryTable[nekoId][2]) * nekoRanks[nekoId];
		if (accessoryTable[nekoId][8] == 5) var3 = var3 * 100 / 160;

		if(var3 < 0) {
			if(var1) {
				accessoryTable[nekoId][2] = 0;
				accessoryTable[nekoId][3] += (random.nextInt() & 0xf) + 8;
			}
		}else {
			// Example: base 400 draws from 400..599, and with counts3 of 500 that gives 500 * 599
			// / 100 / 250 = 11. The result is never below 1.
			int var5 = var3 / 2;				// reward random range.
			// nextInt needs a positive bound, so a base of 0 or 1 still gets a range of 1.
			if(var5 == 0) {
				var5 = 1;
			}

			var3 = random.nextInt(var5) + var3;
			short var6 = accessoryTable[nekoId][4];

			var3 = counts3[var6] * var3 / 100 / 250;
			
			if(var3 <= 0) {
				var3 = 1;
			}

			// list is full: move the oldest entry into the totals and drop it
			if(this.coins == 100) {
				// foodTable2 holds at most 100 rows, counted by coins. When it is full, the oldest
				// row's amounts are added to flags2[5] and flags2[6] before the row is dropped.
				this.flags2[5] += this.foodTable2[0][2];
				this.flags2[6] += this.foodTable2[0][3];
				this.removeRewardAt(0);
			}

			// Rank 20 or above pays column 2 if the visit was cut short or a roll passes (96% when
			// [0] is above 7, 92% otherwise). Otherwise column 3 is paid.
			this.foodTable2[this.coins][0] = (short)nekoId;		// cat id
			this.foodTable2[this.coins][1] = accessoryTable[nekoId][7];

			if(nekoRanks[nekoId] >= 20
				&& (accessoryTable[nekoId][2] != 0 || random.nextInt(100) >= ((accessoryTable[nekoId][0] > 7)? 4: 8))) {
				this.foodTable2[this.coins][2] = (short)var3;
				this.foodTable2[this.coins][3] = 0;
			} else {
				this.foodTable2[this.coins][2] = 0;
				
				if(nekoRanks[nekoId] < 20) {
					// Integer division makes the ratio 1 only for a full stay, giving 3. A shorter
					// stay gives 0, which is raised to 1 below.
					var3 = (accessoryTable[nekoId][6] - accessoryTable[nekoId][2]) / accessoryTable[nekoId][6] * 3;
				}else {
					var3 = accessoryTable[nekoId][6] * 1/2;
				}

				if (accessoryTable[nekoId][8] == 5) var3 = var3 * 100 / 160;
				if(var3 < 1) {
					var3 = 1;
				}

				this.foodTable2[this.coins][3] = (short)var3;
			}

			++this.coins;
			
			if(var1) {
				accessoryTable[nekoId][2] = 0;
				// Ending the visit adds 8 to 23 steps of cooldown, since the low 4 bits give
				// 0..15.
				accessoryTable[nekoId][3] += (random.nextInt() & 0xf) + 8;
			}
		}
	}

	/**
	 * Shifts every row after var1 up by one through row 99. Row 99 keeps its old values.
	 */
	private void removeRewardAt(int var1) {
		while(var1 < 99) {
			for(int var2 = 0; var2 < 4; ++var2) {
				this.foodTable2[var1][var2] = this.foodTable2[var1 + 1][var2];
			}

			++var1;
		}

		--this.coins;
	}

	private void spawnVisitors(int var1, int var2) {
		int var3 = this.slotItems[var1];

		// A negative item id marks an empty slot.
		if(var3 < 0) {
			;
		}else {
			int var4 = var3;
			int var5 = -1;

			// var5 counts occupied positions only when the item's capacity is positive. Otherwise
			// it stays -1 and is never incremented, so with capacity 0 every free position may be
			// filled.
			if(this.offsetsY[var3] > 0) {
				var5 = 0;
				var3 = this.itemSlotCounts[var4] - 1;

				while(var3 >= 0) {
					if(this.findPresentNeko(var1, var3)) {	// 当該アイテムにネコがくつろいでいたら
						++var5;	// 遊んでいる猫の個数
					}

					--var3;
				}
			}

			int var3p = 0;
			// Holds the cats already on this item, whose modifiers apply below. This assumes at
			// most 10 positions per item.
			int[] var18 = new int[10];

			var3 = this.itemSlotCounts[var4] - 1;

			while(var3 >= 0) {
				if(this.findPresentNeko(var1, var3)) {
					var18[var3p] = this.foundIndex;
					++var3p;
				}
				--var3;
			}

			// Positions are tried from last to first until capacity is reached. A continue moves
			// on to the next position.
			for(var3 = this.itemSlotCounts[var4] - 1; var3 >= 0 && var5 < this.offsetsY[var4]; --var3) {
				if(!this.findPresentNeko(var1, var3)) {
					int var6 = this.gridTable[var4][var3];

					if(this.itemStocks[var6] > 0) {
						int var15;
						if(!this.isFlagSet(5)) {
							short[] var19 = new short[150];
							int var16 = 0;

							// Each unlocked cat's weight for this item is scaled by the sum of its
							// modifiers toward cats already present, clamped to -70..300 percent.
							// Example: pref 50 with modifiers +20 gives 50 * 120 / 100 = 60.
							for(int i = 0; i < 150; i++)	{
								var19[i] = 0;
								if(this.unlocked[i]) {
									var19[i] = this.nekoItemPrefs[i][var6];
									int var9 = 0;

									for(int i2 = 0; i2 < var3p; ++i2) {
										var9 = this.nekoItemMods[i][var18[i2]] + var9;
									}

									if(var9 != 0) {
										if(var9 < -70) {
											var9 = -70;
										}

										if(var9 > 300) {
											var9 = 300;
										}
										var19[i] = (short)(var19[i] * (100 + var9) / 100);
									}

									var16 += var19[i];
								}
							}

							// weighted random pick of a cat
							int var8 = random.nextInt(var16);
							var15 = 0;
							int var9 = 0;

							// Weights are subtracted until the draw goes negative. The draw above
							// needs a total above 0.
							while(var9 < 150) {
								if(this.unlocked[var9]) {
									var8 -= var19[var9];		// 好感度で割合
									if(var8 < 0) {
										var15 = var9;
										break;
									}
								}
								++var9;
							}
						}else {
							// Under flag 5, cat 0 is always chosen and the chance roll below is
							// skipped.
							var15 = 0;
						}

						if (!this.isBusy(var15)) {
							// These skip a placement when the listed related item is already
							// occupied. Slot 7 never takes cat 108.
							if (var15 == 108 && var6 == 77 && this.findPlacedNeko(76) >= 0) continue;
							if (var6 == 76 && this.findPlacedNeko(77) == 108) continue;
							if (var15 == 108 && var6 == 287 && this.findPlacedNeko(286) >= 0) continue;
							if (var6 == 286 && this.findPlacedNeko(287) == 108) continue;
							if ((var6 == 217 || var6 == 218) && this.findPlacedNeko(231) >= 0) continue;
							if ((var6 == 232) && (this.findPlacedNeko(217) >= 0 || this.findPlacedNeko(218) >= 0)) continue;
							if ((var6 == 223 || var6 == 224) && this.findPlacedNeko(229) >= 0) continue;
							if ((var6 == 229) && (this.findPlacedNeko(223) >= 0 || this.findPlacedNeko(224) >= 0)) continue;
							if (var1 == 7 && var15 == 108) continue;

							if(!this.isFlagSet(5)) {		// チュートリアルでないなら
								int var7 = this.itemB[var6];

								// Each active season multiplies the chance by (bonus * score / 100
								// + 100) / 100. Example: chance 3000, bonus 50 and score 100 give
								// 4500. Except on the special day, cat 116 only comes to item 202.
								if(this.isSpecialDay) {
									var7 = var7 * (this.specialDayBonus[var6] * this.itemScores[var15] / 100 + 100) / 100;
								}else if(var15 == 116 && var6 != 202) {
									continue;
								}

								if(this.featureA) {
									var7 = var7 * (this.autumnBonus[var6] * this.itemScores[var15] / 100 + 100) / 100;
								}

								if(this.featureB) {
									var7 = var7 * (this.summerBonus[var6] * this.itemScores[var15] / 100 + 100) / 100;
								}

								if(this.featureC) {
									var7 = var7 * (this.rewardIds[var6] * this.itemScores[var15] / 100 + 100) / 100;
								}

								if(this.featureD? true: false) {
									var7 = var7 * (this.albumCounts[var6] * this.itemScores[var15] / 100 + 100) / 100;
								}

								// For slots up to 7 in summer, a nonzero slot bonus restarts from
								// itemB, dropping the multipliers applied above.
								if(var1 <= 7 && this.featureB) {
									if(this.summerSlotBonus[var6] != 0) {
										var7 = this.itemB[var6];
										var7 = (100 + this.summerSlotBonus[var6] * 1) * var7 / 100;
									}
								}

								var7 = var7 * (this.itemWeights[var15][var2] * 100) / 100;

								// The chance is out of 10000, so 4500 means a 45% arrival.
								int var20 = random.nextInt(10000);
								if(var20 < var7 == false) {
									continue;
								}
							}

							// Stay length is random, 5 to 14 steps.
							this.placeNeko(var15, var1, var3, random.nextInt(10) + 5, var2);
							this.addListItem(defaultNames[var15] + "来了");
							this.addListItem("场所" + var1 + " No." + var4 + ":" + this.itemNames[var4]);
							this.albumDates[var15] = System.currentTimeMillis();
							var5 = var5 >= 0? var5 + 1: var5;
							if(this.isFlagSet(5)) {			// チュートリアルなら
								this.setFlag(6);
								this.saveGame("tutorial neko came");
							}

						}
					}
				}
			}
		}

	}

	/**
	 * A cat is at a position while its [2] timer is positive and [0], [1] match the slot and
	 * position. The lowest matching id is kept in foundIndex.
	 */
	private boolean findPresentNeko(int var1, int var2) {
		for(int var3 = 0; var3 < 150; ++var3) {
			if(this.unlocked[var3]) {
				if(this.isAway(var3) && this.accessoryTable[var3][0] == var1 && this.accessoryTable[var3][1] == var2) {
					this.foundIndex = var3;
					return true;
				}
			}
		}

		return false;
	}

	public boolean isAway(int var1) {
		return this.accessoryTable[var1][2] > 0;
	}

	public boolean isBusy(int var1) {
		// Busy covers both the cooldown and an ongoing visit.
		return this.accessoryTable[var1][3] > 0 || this.isAway(var1)? true: false;
	}
}
