package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.graphics.Image;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.graphics.TextUtil;
import jp.co.cymevan.script.ScriptEngine;

/**
 * Reads the scenario tables from the script stream into GameScene fields. Most lists in a table
 * end at the first negative id, so fields must be read in exactly the order the stream holds them.
 */
public class ScenarioLoader extends ScriptEngine {

	private int[] work = new int[20];
	private String[] texts = new String[10];
	GameScene game;
	SpriteRenderer graphics;

	public ScenarioLoader(GameScene ainur) {
		super(ainur.imageLoader, 0, ainur.menu, 5, ainur.counters, null,
				ainur.flags, ainur.spriteArray, null, null);
		game = ainur;
		graphics = game.graphics;
	}

	@Override
	public boolean onCall() {
		// This two-byte value is read and dropped only to keep the stream aligned before the two
		// strings.
		readValue(2);
		args[0] = readString();
		args[1] = readString();
		return call(args[0], args[1]);
	}

	@Override
	public void onMessage(String name, String text) {
		game.menu.showMessage(name, text);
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
	 * Tables 0 to 4 return from their own cases. Table 5 clears the goods count and levels; table
	 * 6 keeps them and appends. Both then read the shared goods list after the switch. Any other n
	 * reads nothing.
	 */
	private void loadTable(int n) {
		switch (n) {

		case 0:
			while (true) {
				// The byte cast sign-extends, so 0xFF reads as -1 and ends the list; ids here can
				// only be 0 to 127.
				work[0] = (byte) readValue(1);
				if (work[0] < 0)
					break;
				game.placeNames[work[0]] = readString();
				game.placeOffsets[work[0]][0] = (byte) readValue(1);
				game.placeOffsets[work[0]][1] = (byte) readValue(1);
			}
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
			// Exactly 90 strings with no terminator.
			for (int i = 0; i < 90; i++) {
				game.fixedTexts[i] = readString();
			}
			while (true) {
				// The short cast makes 0x8000 and up negative, so ids range 0 to 32767.
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				work[1] = readValue(2);
				// Both arrays are sized from the declared count, which must be at least the number
				// of entries before the marker.
				game.choiceTexts[work[0]] = new String[work[1]];
				game.choiceValues[work[0]] = new short[work[1]];
				int count = 0;
				while (true) {
					work[2] = (short) readValue(2);
					if (work[2] < 0)
						break;
					game.choiceTexts[work[0]][count] = readString();
					game.choiceValues[work[0]][count] = (short) work[2];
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
				game.shortTexts[work[0]] = readString();
			}
			// these strings are read and discarded
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				readString();
			}
			// Ten rows, each ending at a negative value. Bit 0 of a value selects a text entry (0)
			// or a number entry (1); the higher bits give the kind.
			for (int row = 0; row < 10; row++) {
				int col = 0;
				while (true) {
					work[0] = (short) readValue(2);
					if (work[0] >= 0) {
						int kind = work[0] >> 1;
						// entries of an even, non-zero kind are skipped
						if (kind != 0 && (kind & 1) == 0) {
							// A skipped entry must still be consumed. The text form is string,
							// byte, short, string, short; the number form is consumed by
							// readValue(5).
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
					// The -1 written at the end marks where the row stops. col is not advanced for
					// it.
					game.scriptTypes[row][col] = work[0] < 0 ? -1 : work[0] & 1;
					if (work[0] < 0)
						break;
					switch (work[0] & 1) {
					case 0:
						// Language 0 shows the first string and skips the trailing string/value
						// pair. Other languages skip the first string and take their text from
						// readLocalized().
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
							// Bit n of the flag byte enables the entry for language n. For
							// example, flags 5 (binary 101) enable languages 0 and 2.
							game.scriptEnabled[row][col] = (readValue(1) & 1 << game.language) != 0;
							game.scriptWeights[row][col] = readValue(2);
							readString();
							readValue(2);
							break;
						}
						readString();
						game.scriptEnabled[row][col] = (readValue(1) & 1 << game.language) != 0;
						readValue(2);
						game.scriptTexts[row][col] = readLocalized();
						// Localized text has its square brackets turned into the same markup that
						// language 0 gets for the first bracket pair.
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
						game.scriptValues[row][col] = readValue(2);
						game.scriptEnabled[row][col] = (readValue(1) & 1 << game.language) != 0;
						game.scriptWeights[row][col] = readValue(2);
						break;
					default:
						break;
					}
					col++;
				}
			}
			// Further rows are addressed by explicit id. Each row also sums its weights into
			// scriptTotalWeights; weights 3, 5 and 2 give 10. The end marker adds nothing.
			while (true) {
				short id = (short) readValue(2);
				if (id < 0)
					break;
				game.scriptTotalWeights[id] = 0;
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
					game.scriptTypes[id][col] = work[0] < 0 ? -1 : work[0] & 1;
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
						game.scriptTexts[id][col] = readLocalized();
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
						game.scriptValues[id][col] = readValue(2);
						game.scriptEnabled[id][col] = (readValue(1) & 1 << game.language) != 0;
						game.scriptWeights[id][col] = readValue(2);
						break;
					default:
						break;
					}
					game.scriptTotalWeights[id] += game.scriptWeights[id][col];
					col++;
				}
			}
			// Triggers are appended from index 0. A negative id returns, so nothing after this
			// loop runs for table 0.
			game.triggerCount = 0;
			while (true) {
				short id = (short) readValue(2);
				if (id < 0)
					return;
				int first = readValue(2);
				int second = readValue(2);
				game.triggers[game.triggerCount][0] = id;
				game.triggers[game.triggerCount][1] = first;
				game.triggers[game.triggerCount][2] = second;
				game.triggerCount++;
			}

		case 1:
			// work[1] and work[2] both count toy ids. Each of the following per-toy lists has
			// exactly work[2] values, applied in toyIds order.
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
				game.toyPower[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyDuration[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyCapacity[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyLevel[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyOffsetX[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyOffsetY[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyLayer[game.toyIds[i]] = work[0];
			}
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyImageId[game.toyIds[i]] = work[0];
			}
			work[1] = 0;
			for (int i = 0; i < work[2]; i++) {
				work[0] = (short) readValue(2);
				game.toyEnabled[game.toyIds[work[1]]] = work[0] != 0;
				work[1]++;
			}
			work[1] = 0;
			// Visibility has its own terminator instead of a count. Afterwards work[1] holds the
			// number of visibility entries.
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.toyVisible[game.toyIds[work[1]]] = work[0] != 0;
				work[1]++;
			}
			// Cleared first because each cat record adds its toy rates to these totals.
			for (int i = 0; i < 300; i++) {
				game.toyCatTotals[i] = 0;
			}
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.catEnabled[work[0]] = true;
				game.catNames[work[0]] = readString();
				game.catDescriptions[work[0]] = readString();
				game.catCharacters[work[0]] = readString();
				// Ids below 100 carry a sub text; higher ids carry a sub id instead.
				if (work[0] < 100) {
					game.catSubTexts[work[0]] = readString();
				} else {
					game.catSubIds[work[0]] = (short) readValue(2);
				}
				game.catImageIds[work[0]] = (short) readValue(2);
				// Language 0 keeps the three strings read above and skips the localized ones;
				// other languages overwrite them.
				if (game.language == 0) {
					readString();
					readString();
					readString();
				} else {
					game.catNames[work[0]] = readLocalized();
					game.catDescriptions[work[0]] = readLocalized();
					game.catCharacters[work[0]] = readLocalized();
				}
				game.catSize[work[0]] = (short) readValue(2);
				game.catOrders[work[0]] = (short) readValue(2);
				// catByOrder is the reverse map, from order to cat id.
				game.catByOrder[game.catOrders[work[0]]] = work[0];
				game.catSilver[work[0]] = (short) readValue(2);
				game.catGold[work[0]] = (short) readValue(2);
				for (int i = 0; i < 7; i++) {
					game.catAttributes[work[0]][i] = (short) readValue(2);
				}
				game.catWeight[work[0]] = (short) readValue(2);
				game.catRarity[work[0]] = (short) readValue(2);
				// Reads one rate per toy for the first work[1] toys, where work[1] is the
				// visibility count. Each rate is also added to that toy's total.
				for (int i = 0; i < work[1]; i++) {
					int toy = game.toyIds[i];
					game.catToyRates[work[0]][toy] = (short) readValue(2);
					game.toyCatTotals[toy] += game.catToyRates[work[0]][toy];
				}
				// ids 130 to 139 start disabled
				if (work[0] >= 130 && work[0] < 140) {
					game.catEnabled[work[0]] = false;
				}
			}
			// Up to 150 column ids. Each following row id is followed by one value per column.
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
					game.catPairRates[work[0]][columns[i]] = (short) readValue(2);
				}
			}

		case 2:
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.objectX[work[0]] = (short) readValue(2);
				game.objectY[work[0]] = (short) readValue(2);
				game.objectDepth[work[0]] = (short) readValue(2);
				// Objects are grouped by objectX, and inventoryLevels[x] serves as the fill count
				// for that group. It must be zero before this table is read.
				game.spotObjects[game.objectX[work[0]]][game.inventoryLevels[game.objectX[work[0]]]] = work[0];
				game.inventoryLevels[game.objectX[work[0]]]++;
				game.slotCounts[work[0]] = 0;
				for (int i = 0; i < 6; i++) {
					game.slots[work[0]][i][0] = (short) readValue(2);
					// three decimal digits packed into one value
					short digits = (short) readValue(2);
					// For example, 352 gives 2, 5 and 3 in elements 1 to 3.
					game.slots[work[0]][i][1] = digits % 10;
					game.slots[work[0]][i][2] = digits / 10 % 10;
					game.slots[work[0]][i][3] = digits / 100 % 10;
					// A negative item value marks an empty slot, which is not counted.
					if (game.slots[work[0]][i][0] >= 0) {
						game.slotCounts[work[0]]++;
					}
				}
			}
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					break;
				game.objectSizes[work[0]] = (short) readValue(2);
			}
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
			// from inventoryTable4, so goods must be loaded before this table.
			for (int i = 0; i < 20; i++) {
				game.shopCounts[i] = 0;
			}
			work[1] = 0;
			while (true) {
				work[0] = (short) readValue(2);
				// Ids above 250 also end the list.
				if (work[0] < 0 || work[0] > 250)
					break;
				// entry 107 is skipped
				if (work[0] == 107) {
					readValue(5);
					continue;
				}
				byte category = game.inventoryTable4[work[0]];
				game.shopItemIds[0][work[1]] = work[0];
				game.shopPrices[0][work[1]] = readValue(2);
				game.shopFlags[0][work[1]] = readValue(1) == 1;
				game.shopStock[0][work[1]] = readValue(2);
				game.shopItemIds[category][game.shopCounts[category]] = game.shopItemIds[0][work[1]];
				game.shopPrices[category][game.shopCounts[category]] = game.shopPrices[0][work[1]];
				game.shopFlags[category][game.shopCounts[category]] = game.shopFlags[0][work[1]];
				game.shopStock[category][game.shopCounts[category]] = game.shopStock[0][work[1]];
				work[1]++;
				game.shopCounts[category]++;
			}
			game.shopCounts[0] = work[1];
			game.eventCount = 0;
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0)
					return;
				game.eventEnabled[work[0]] = true;
				game.eventTypes[work[0]] = (short) readValue(2);
				game.eventNames[work[0]] = readString();
				work[2] = (short) readValue(2);
				work[3] = 0;
				// Conditions run until a negative value. The condition value and one dropped field
				// follow only if at least one condition was read.
				while (work[2] >= 0) {
					game.eventConditions[work[0]][work[3]] = (short) work[2];
					work[2] = (short) readValue(2);
					work[3]++;
				}
				game.eventConditionCounts[work[0]] = (short) work[3];
				if (work[3] > 0) {
					game.eventConditionValues[work[0]] = (short) readValue(2);
					readValue(2);
				}
				work[3] = 0;
				while (true) {
					work[1] = (short) readValue(2);
					// The results terminator is followed by the record's fixed tail: reward,
					// repeat flag, limit and x/y position.
					if (work[1] < 0) {
						game.eventResultCounts[work[0]] = (short) work[3];
						game.eventRewards[work[0]] = (short) readValue(2);
						game.eventRepeat[work[0]] = readValue(2) != 0;
						game.eventLimits[work[0]] = (short) readValue(2);
						game.eventPositions[work[0]][0] = (short) readValue(2);
						game.eventPositions[work[0]][1] = (short) readValue(2);
						// eventIds lists the loaded events in stream order.
						game.eventIds[game.eventCount] = work[0];
						game.eventCount++;
						break;
					}
					game.eventResults[work[0]][work[3]] = (short) work[1];
					work[3]++;
				}
			}

		case 4:
			work[1] = 0;
			while (true) {
				work[0] = (short) readValue(2);
				if (work[0] < 0) {
					// After the terminator comes the image id list, and the image arrays are sized
					// to its count.
					game.mementoCount = work[1];
					game.imageCount = (short) readValue(2);
					game.images = new Image[game.imageCount];
					game.imageIds = new int[game.imageCount];
					for (int i = 0; i < game.imageCount; i++) {
						game.imageIds[i] = (short) readValue(2);
					}
					return;
				}
				game.mementoIndexes[work[1]] = work[0] - 1;
				game.mementoNames[work[1]] = readString();
				game.mementoDescriptions[work[1]] = readString();
				game.mementoImages[work[1]] = readValue(2);
				game.mementoIds[work[1]] = work[0];
				// Maps each id to its slot. Because id 49 does not advance the slot, the next
				// entry reuses that slot and overwrites its fields.
				game.mementoSlots[work[0]] = work[1];
				if (game.language == 0) {
					readString();
					readString();
				} else {
					game.mementoNames[work[1]] = readLocalized();
					game.mementoDescriptions[work[1]] = readLocalized();
				}
				// entry 49 does not take a slot of its own
				if (work[0] != 49) {
					work[1]++;
				}
			}

		case 5:
			game.goodsCount = 0;
			for (int i = 0; i < 210; i++) {
				game.inventoryLevels[i] = 0;
			}
			break;
		case 6:

			break;

		default:
			return;
		}
		// Shared goods list for tables 5 and 6. Each entry is appended at goodsCount.
		while (true) {
			work[0] = (short) readValue(2);
			if (work[0] < 0)
				break;
			game.inventoryCounts2[game.goodsCount] = work[0];
			game.inventoryCounts3[work[0]] = readString();
			game.inventoryCounts4[work[0]] = readValue(2);
			game.goodsSubNames[work[0]][0] = readString();
			game.goodsSubNames[work[0]][1] = readString();
			game.inventoryPrices[work[0]] = readValue(1) == 1;
			game.goodsValues[work[0]] = readValue(2);
			game.inventoryTable[work[0]][0] = readValue(2);
			game.inventoryTable[work[0]][1] = readValue(2);
			game.inventoryTable[work[0]][2] = readValue(2);
			game.inventoryTable3[work[0]] = (byte) readValue(1);
			game.inventoryTable4[work[0]] = (byte) readValue(1);
			// Only ids below 200 reset the level at their objectX.
			if (work[0] < 200) {
				game.inventoryLevels[game.objectX[work[0]]] = 0;
			}
			if (game.language == 0) {
				readString();
				readString();
				readString();
			} else {
				game.inventoryCounts3[work[0]] = readLocalized();
				game.goodsSubNames[work[0]][0] = readLocalized();
				game.goodsSubNames[work[0]][1] = readLocalized();
			}
			game.nekoGenders[work[0]] = (byte) readValue(1);
			for (int i = 0; i < 14; i++) {
				game.rarityValues[work[0]][i] = (short) readValue(2);
			}
			game.goodsCount++;
		}
	}
}
