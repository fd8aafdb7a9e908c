/*
 * Decodes binary data tables from the script stream into fields of the GameScene it was built
 * with. The script engine passes custom commands to onCommand, and command 1000 reads a table
 * number that loadTable decodes with readValue and readString. Most lists are keyed by an id read
 * first and end at a negative id. Every field is read strictly in stream order, so reading one
 * field too many or too few shifts everything after it. Table 3 reads goodsCategory, which only
 * the goods list at the end of loadTable fills, and that list also zeroes itemSlotCounts entries
 * that table 2 uses as group fill counts.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.engine.graphics.TextUtil;
import jp.co.cymevan.script.ScriptEngine;

public class ScenarioLoader extends ScriptEngine {

	/**
	 * Scratch slots reused across loadTable: work[0] usually holds the id just read, and work[1]
	 * to work[3] hold running counts.
	 */
	private int[] work = new int[20];
	private String[] texts = new String[10];
	GameScene game;
	SpriteRenderer graphics;

	public ScenarioLoader(GameScene scene) {
		super(scene.imageLoader, 0, scene.menu, 5, scene.counters, null,
				scene.flags, scene.spriteArray, null, null);
		game = scene;
		graphics = game.graphics;
	}

	@Override
	public boolean onCall() {
		readValue(2);
		args[0] = readString();
		args[1] = readString();
		return call(args[0], args[1]);
	}

	@Override
	public void onMessage(String name, String text) {
		game.menu.load(text, name);
	}

	@Override
	public boolean onCommand(int n) {
		switch (n) {
		case 1000:
			loadTable(readValue(2));
			return false;
		}
		return true;
	}

	/**
	 * Tables 0 to 4 each end by returning from their last list. Tables 5 and 6 break out of the
	 * switch into the goods loop at the end. Table 5 first resets goodsCount and itemSlotCounts,
	 * and table 6 appends to what is already loaded. Any other n reads nothing.
	 */
	private void loadTable(int n) {
		switch (n) {

		case 0:
			while (true) {
				// The byte cast makes any value whose eighth bit is set negative, so a read of 255
				// becomes -1 and ends the place list.
				work[0] = (byte) readValue(1);
				if (work[0] < 0)
					break;
				game.placeNames[work[0]] = readString();
				game.placeOffsets[work[0]][0] = (byte) readValue(1);
				game.placeOffsets[work[0]][1] = (byte) readValue(1);
			}
			// Each area is an id, a vertex count and that many pairs of short coordinates. With a
			// count of 3, rows 0 to 2 come from the stream and row 3 is copied from row 0.
			while (true) {
				work[0] = (byte) readValue(1);
				if (work[0] < 0)
					break;
				work[1] = readValue(1);
				// one extra point closes the polygon with its first point
				game.areaPolygons[work[0]] = new int[work[1] + 1][2];
				for (int i = 0; i < work[1]; i++) {
					game.areaPolygons[work[0]][i][0] = (short) readValue(2);
					game.areaPolygons[work[0]][i][1] = (short) readValue(2);
				}
				game.areaPolygons[work[0]][work[1]][0] = game.areaPolygons[work[0]][0][0];
				game.areaPolygons[work[0]][work[1]][1] = game.areaPolygons[work[0]][0][1];
			}
			// Exactly 90 labels are read, with no end marker.
			for (int i = 0; i < 90; i++) {
				game.menuLabels[i] = readString();
			}
			// For each image group, the second value sets the array size, and the inner list of id
			// and name pairs runs until a negative id.
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				work[1] = readValue(2);
				game.imageGroupNames[work[0]] = new String[work[1]];
				game.imageGroupIds[work[0]] = new short[work[1]];
				int count = 0;
				while (true) {
					work[2] = (short) readValue(2);
					if (work[2] < 0)
						break;
					game.imageGroupNames[work[0]][count] = readString();
					game.imageGroupIds[work[0]][count] = (short) work[2];
					count++;
				}
			}
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.messageTexts[work[0]] = readString();
			}
			while (true) {
				work[0] = (byte) readValue(1);
				if (work[0] < 0)
					break;
				game.soundNames[work[0]] = readString();
			}
			// these strings are read and discarded
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				readString();
			}
			// Rows 0 to 9 are addressed by position. Each entry starts with a code whose low bit
			// picks a text cell (0) or an image cell (1), and code >> 1 gives the kind. Codes 2
			// and 3 have kind 1 and are kept, codes 4 and 5 have kind 2 and are skipped, and a
			// negative code ends the row.
			for (int row = 0; row < 10; row++) {
				int col = 0;
				while (true) {
					work[0] = (short) readValue(2);
					if (work[0] >= 0) {
						int kind = work[0] >> 1;
						// entries of an even, non-zero kind are skipped
						if (kind != 0 && (kind & 1) == 0) {
							// A skipped text entry still consumes the same string, value, value,
							// string, value sequence that a kept text entry reads, which keeps the
							// stream aligned.
							if ((work[0] & 1) == 0) {
								readString();
								readValue(1);
								readValue(2);
								readString();
								readValue(2);
								continue;
							}
							readValue(5);
							continue;
						}
					}
					// Stores 0 for a text cell, 1 for an image cell and -1 at the row's end.
					game.adviceOptions[row][col] = work[0] < 0 ? -1 : work[0] & 1;
					if (work[0] < 0)
						break;
					switch (work[0] & 1) {
					case 0:
						// Language 0 shows the first string and skips the trailing string/value
						// pair. Other languages skip the first string and take their text from
						// the second.
						if (game.language == 0) {
							game.scriptTexts[row][col] = readString();
							game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
									"\u3010", "@cc1111ff@");
							game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
									"\u3011", "@cb@");
							game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
									"\u300e", "@ccff1111@");
							game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
									"\u300f", "@cb@");
							// Tests the current language's bit in the flags value: with language 2
							// and flags 5 (binary 101), 5 & 4 is not zero, so the cell is enabled.
							game.scriptEnabled[row][col] = (readValue(1) & 1 << game.language) != 0;
							game.scriptWeights[row][col] = readValue(2);
							readString();
							readValue(2);
							break;
						}
						readString();
						// For other languages, the value after the flags is read and dropped, the
						// text comes from the second string, and square brackets are replaced as
						// well.
						game.scriptEnabled[row][col] = (readValue(1) & 1 << game.language) != 0;
						readValue(2);
						game.scriptTexts[row][col] = readString();
						game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
								"\u300e", "@ccff1111@");
						game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
								"\u300f", "@cb@");
						game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
								"[", "@cc1111ff@");
						game.scriptTexts[row][col] = TextUtil.replace(game.scriptTexts[row][col],
								"]", "@cb@");
						game.scriptWeights[row][col] = readValue(2);
						break;
					case 1:
						// An image cell is an image id, a flags value and a weight.
						game.menuCellImages[row][col] = readValue(2);
						game.scriptEnabled[row][col] = (readValue(1) & 1 << game.language) != 0;
						game.scriptWeights[row][col] = readValue(2);
						break;
					default:
						break;
					}
					// col only advances for kept entries, so skipped entries leave no gap in the
					// row.
					col++;
				}
			}
			// Further rows are addressed by explicit id. Each row also sums its weights into
			// adviceHeights; weights 3, 5 and 2 give 10. The end marker adds nothing.
			while (true) {
				short id = (short) readValue(2);
				if (id < 0)
					break;
				// Cleared first because the loop below adds each cell's weight to it.
				game.adviceHeights[id] = 0;
				int col = 0;
				while (true) {
					work[0] = (short) readValue(2);
					if (work[0] >= 0) {
						int kind = work[0] >> 1;
						if (kind != 0 && (kind & 1) == 0) {
							if ((work[0] & 1) == 0) {
								readString();
								readValue(1);
								readValue(2);
								readString();
								readValue(2);
								continue;
							}
							readValue(5);
							continue;
						}
					}
					game.adviceOptions[id][col] = work[0] < 0 ? -1 : work[0] & 1;
					if (work[0] < 0)
						break;
					switch (work[0] & 1) {
					case 0:
						if (game.language == 0) {
							game.scriptTexts[id][col] = readString();
							game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
									"\u3010", "@cc1111ff@");
							game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
									"\u3011", "@cb@");
							game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
									"\u300e", "@ccff1111@");
							game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
									"\u300f", "@cb@");
							game.scriptEnabled[id][col] = (readValue(1) & 1 << game.language) != 0;
							game.scriptWeights[id][col] = readValue(2);
							readString();
							readValue(2);
							break;
						}
						readString();
						game.scriptEnabled[id][col] = (readValue(1) & 1 << game.language) != 0;
						game.scriptWeights[id][col] = readValue(2);
						game.scriptTexts[id][col] = readString();
						game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
								"\u300e", "@ccff1111@");
						game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
								"\u300f", "@cb@");
						game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
								"[", "@cc1111ff@");
						game.scriptTexts[id][col] = TextUtil.replace(game.scriptTexts[id][col],
								"]", "@cb@");
						game.scriptWeights[id][col] = readValue(2);
						break;
					case 1:
						game.menuCellImages[id][col] = readValue(2);
						game.scriptEnabled[id][col] = (readValue(1) & 1 << game.language) != 0;
						game.scriptWeights[id][col] = readValue(2);
						break;
					default:
						break;
					}
					game.adviceHeights[id] += game.scriptWeights[id][col];
					col++;
				}
			}
			// Each trigger is an id followed by two values, appended in stream order at
			// triggerCount; a negative id ends table 0.
			game.triggerCount = 0;
			while (true) {
				short id = (short) readValue(2);
				if (id < 0)
					return;
				int first = readValue(2);
				int second = readValue(2);
				game.dropTable[game.triggerCount][0] = id;
				game.dropTable[game.triggerCount][1] = first;
				game.dropTable[game.triggerCount][2] = second;
				game.triggerCount++;
			}

		// The toy id list sets the count in work[2]. Every per-toy block after it reads exactly
		// that many values, in toyIds order: with toyIds [4, 9], the first value of each block
		// goes to index 4 and the second to index 9.
		case 1:
			work[1] = 0;
			work[2] = 0;
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.toyIds[work[1]] = work[0];
				work[1]++;
				work[2]++;
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.arrivalChances[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.rewardRates[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.specialDayBonus[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.springBonus[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.summerBonus[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.autumnBonus[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.winterBonus[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.summerSlotBonus[game.toyIds[i]] = work[0];
			}
			work[1] = 0;
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.canSpawnSpecial[game.toyIds[work[1]]] = work[0] != 0;
				work[1]++;
			}
			// This list runs until a negative value instead of a fixed count, and it leaves its
			// entry count in work[1].
			work[1] = 0;
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.canSpawnBonus[game.toyIds[work[1]]] = work[0] != 0;
				work[1]++;
			}
			// Cleared because each cat record below adds its preferences into these totals.
			for (int i = 0; i < 300; i++) {
				game.toyRateTotals[i] = 0;
			}
			// Each cat record starts with an id that is marked unlocked and carries its default
			// texts.
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.unlocked[work[0]] = true;
				game.defaultNames[work[0]] = readString();
				game.albumLabels[work[0]] = readString();
				game.albumTitles[work[0]] = readString();
				// Ids below 100 carry a name string; other ids carry a short id in its place.
				if (work[0] < 100) {
					game.nekoNames[work[0]] = readString();
				} else {
					game.nekoIds[work[0]] = (short) readValue(2);
				}
				game.albumImageIds[work[0]] = (short) readValue(2);
				// Language 0 reads and drops the three localized strings, while other languages
				// overwrite the default texts with them.
				if (game.language == 0) {
					readString();
					readString();
					readString();
				} else {
					game.defaultNames[work[0]] = readString();
					game.albumLabels[work[0]] = readString();
					game.albumTitles[work[0]] = readString();
				}
				game.albumValues[work[0]] = (short) readValue(2);
				game.albumPictureIds[work[0]] = (short) readValue(2);
				// Inverts albumPictureIds: a cat with id 12 and picture id 3 gives catByOrder[3] =
				// 12.
				game.catByOrder[game.albumPictureIds[work[0]]] = work[0];
				game.nekoRanks[work[0]] = (short) readValue(2);
				game.itemScores[work[0]] = (short) readValue(2);
				for (int i = 0; i < 7; i++) {
					game.itemWeights[work[0]][i] = (short) readValue(2);
				}
				game.roomLevels[work[0]] = (short) readValue(2);
				game.bonusChance[work[0]] = (short) readValue(2);
				// Runs work[1] times, which is the number of entries the canSpawnBonus list read.
				for (int i = 0; i < work[1]; i++) {
					int toy = game.toyIds[i];
					game.nekoItemPrefs[work[0]][toy] = (short) readValue(2);
					// Sums preferences per toy across cats: preferences 2 and 5 for the same toy
					// give a total of 7.
					game.toyRateTotals[toy] += game.nekoItemPrefs[work[0]][toy];
				}
				// ids 130 to 139 start disabled
				if (work[0] >= 130 && work[0] < 140) {
					game.unlocked[work[0]] = false;
				}
			}
			// A header lists up to 150 column indices, and each following row reads one value per
			// column. With columns [3, 7], row id 20 fills nekoItemMods[20][3] and
			// nekoItemMods[20][7].
			int[] columns = new int[150];
			int columnCount = 0;
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				columns[columnCount] = work[0];
				columnCount++;
			}
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0) {
					work[0] = 100;
					return;
				}
				for (int i = 0; i < columnCount; i++) {
					game.nekoItemMods[work[0]][columns[i]] = (short) readValue(2);
				}
			}

		case 2:
			// Each object is an id, x, y and material, followed by six effect pairs.
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.objectX[work[0]] = (short) readValue(2);
				game.objectY[work[0]] = (short) readValue(2);
				game.itemMaterial[work[0]] = (short) readValue(2);
				// Objects are grouped by objectX, and itemSlotCounts[x] serves as the fill count
				// for that group. It must be zero before this table is read.
				game.gridTable[game.objectX[work[0]]][game.itemSlotCounts[game.objectX[work[0]]]] = work[0];
				game.itemSlotCounts[game.objectX[work[0]]]++;
				game.heights[work[0]] = 0;
				for (int i = 0; i < 6; i++) {
					game.itemEffects[work[0]][i][0] = (short) readValue(2);
					// three decimal digits packed into one value
					short digits = (short) readValue(2);
					// A packed value of 352 gives digits 2, 5 and 3 in slots 1, 2 and 3.
					game.itemEffects[work[0]][i][1] = digits % 10;
					game.itemEffects[work[0]][i][2] = digits / 10 % 10;
					game.itemEffects[work[0]][i][3] = digits / 100 % 10;
					// heights counts the effects whose first value is not negative.
					if (game.itemEffects[work[0]][i][0] >= 0) {
						game.heights[work[0]]++;
					}
				}
			}
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.offsetsY[work[0]] = (short) readValue(2);
			}
			// Notes are an id, a text and two values, and a negative id ends table 2.
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					return;
				game.noteTexts[work[0]] = readString();
				game.noteKeys[work[0]] = readValue(2);
				game.noteValues[work[0]] = readValue(2);
			}

		case 3:
			// Category 0 lists every item. Each item is also copied into its category list taken
			// from goodsCategory, so goods must be loaded before this table.
			for (int i = 0; i < 20; i++) {
				// Row counts for all 20 categories are cleared before items are appended.
				game.shopRowCounts[i] = 0;
			}
			work[1] = 0;
			while (true) {
				work[0] = (short) readValue(2);
				// An id above 250 also ends the list.
				if (work[0] < 0 || work[0] > 250)
					break;
				// entry 107 is skipped
				if (work[0] == 107) {
					readValue(5);
					continue;
				}
				byte category = game.goodsCategory[work[0]];
				game.shopGoods[0][work[1]] = work[0];
				game.shopPrices[0][work[1]] = readValue(2);
				game.shopInGold[0][work[1]] = readValue(1) == 1;
				game.shopAmounts[0][work[1]] = readValue(2);
				// An item with category 2 lands in row 0 at position work[1] and in row 2 at
				// shopRowCounts[2].
				game.shopGoods[category][game.shopRowCounts[category]] = game.shopGoods[0][work[1]];
				game.shopPrices[category][game.shopRowCounts[category]] = game.shopPrices[0][work[1]];
				game.shopInGold[category][game.shopRowCounts[category]] = game.shopInGold[0][work[1]];
				game.shopAmounts[category][game.shopRowCounts[category]] = game.shopAmounts[0][work[1]];
				work[1]++;
				game.shopRowCounts[category]++;
			}
			// Row 0's count is set from work[1], the number of items read.
			game.shopRowCounts[0] = work[1];
			game.wallpaperCount = 0;
			// Each entry has an icon, an image name and a list of required cats that ends at a
			// negative id: reading 5, 8, -1 gives requiredCatCounts 2.
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					return;
				game.wallpaperDefined[work[0]] = true;
				game.wallpaperIcons[work[0]] = (short) readValue(2);
				game.imageNames[work[0]] = readString();
				work[2] = (short) readValue(2);
				work[3] = 0;
				while (work[2] >= 0) {
					game.requiredCats[work[0]][work[3]] = (short) work[2];
					work[2] = (short) readValue(2);
					work[3]++;
				}
				game.requiredCatCounts[work[0]] = (short) work[3];
				// A visits value and one discarded value follow only when at least one cat was
				// listed.
				if (work[3] > 0) {
					game.requiredVisits[work[0]] = (short) readValue(2);
					readValue(2);
				}
				// Required items run until a negative id, and that marker is followed by five
				// fixed fields.
				work[3] = 0;
				while (true) {
					work[1] = (short) readValue(2);
					if (work[1] < 0) {
						game.requiredItemCounts[work[0]] = (short) work[3];
						game.wallpaperGoodsNeeded[work[0]] = (short) readValue(2);
						game.wallpaperInGold[work[0]] = readValue(2) != 0;
						game.wallpaperPrices[work[0]] = (short) readValue(2);
						game.unlockRequirements[work[0]][0] = (short) readValue(2);
						game.unlockRequirements[work[0]][1] = (short) readValue(2);
						// roomOrder lists the loaded events in stream order.
						game.roomOrder[game.wallpaperCount] = work[0];
						game.wallpaperCount++;
						break;
					}
					game.requiredItemIds[work[0]][work[3]] = (short) work[1];
					work[3]++;
				}
			}

		case 4:
			work[1] = 0;
			while (true) {
				work[0] = (short) readValue(2);
				// A negative id ends the list; the count of sprites is read next, and the icon ids
				// follow it.
				if (work[0] < 0) {
					game.itemCount = work[1];
					game.backgroundSpriteCount = (short) readValue(2);
					// The sprite array is created here with every element null.
					game.backgroundSprites = new Texture[game.backgroundSpriteCount];
					game.rewardIconIds = new int[game.backgroundSpriteCount];
					for (int i = 0; i < game.backgroundSpriteCount; i++) {
						game.rewardIconIds[i] = (short) readValue(2);
					}
					return;
				}
				// The stored duration is the id minus 1, and albumIds maps the id back to its
				// slot.
				game.effectDurations[work[1]] = work[0] - 1;
				game.effectNames[work[1]] = readString();
				game.descriptions[work[1]] = readString();
				game.effectIds[work[1]] = readValue(2);
				game.effectStarts[work[1]] = work[0];
				game.albumIds[work[0]] = work[1];
				if (game.language == 0) {
					readString();
					readString();
				} else {
					game.effectNames[work[1]] = readString();
					game.descriptions[work[1]] = readString();
				}
				// entry 49 does not take a slot of its own
				if (work[0] != 49) {
					// Because work[1] is not advanced here, the next entry writes into the same
					// slot and replaces its texts, id and start.
					work[1]++;
				}
			}

		case 5:
			// Resets the goods count and the group fill counts, then continues into the goods loop
			// below.
			game.goodsCount = 0;
			for (int i = 0; i < 210; i++) {
				game.itemSlotCounts[i] = 0;
			}
			break;
		case 6:

			break;

		default:
			return;
		}
		// Each good is appended to goodsList at goodsCount, and its fields are stored by id.
		while (true) {
			work[0] = (short) readValue(2);
			if (work[0] < 0)
				break;
			game.goodsList[game.goodsCount] = work[0];
			game.itemNames[work[0]] = readString();
			game.goodsImageIds[work[0]] = readValue(2);
			game.dialogueTable[work[0]][0] = readString();
			game.dialogueTable[work[0]][1] = readString();
			game.collected[work[0]] = readValue(1) == 1;
			game.goodsSlot[work[0]] = readValue(2);
			game.inventoryTable[work[0]][0] = readValue(2);
			game.inventoryTable[work[0]][1] = readValue(2);
			game.inventoryTable[work[0]][2] = readValue(2);
			game.foodStage[work[0]] = (byte) readValue(1);
			game.goodsCategory[work[0]] = (byte) readValue(1);
			// For ids below 200, this zeroes the fill count of the group that objectX gives for
			// this id.
			if (work[0] < 200) {
				game.itemSlotCounts[game.objectX[work[0]]] = 0;
			}
			// As in the other tables, language 0 drops the three localized strings, and other
			// languages overwrite the defaults with them.
			if (game.language == 0) {
				readString();
				readString();
				readString();
			} else {
				game.itemNames[work[0]] = readString();
				game.dialogueTable[work[0]][0] = readString();
				game.dialogueTable[work[0]][1] = readString();
			}
			game.slotStates[work[0]] = (byte) readValue(1);
			// Exactly 14 stat values follow each good.
			for (int i = 0; i < 14; i++) {
				game.goodsStats[work[0]][i] = (short) readValue(2);
			}
			game.goodsCount++;
		}
	}
}
