package jp.co.cymevan.nekoatsume;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.widget.ListWindow;

public class GameScene extends BaseScene {

	static private final String albumDir = Environment.getExternalStorageDirectory().toString() + "/" + "Neko Atsume"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final int[] listBounds = { 0x28, 0x8c, 0x208, 0x2bc, 0x23a };

	public GActivity activity;
	public Random random;

	public SpriteRenderer graphics;
	public GlHost imageLoader;
	public SpriteDrawer sprites;

	public int language = 0;

	private int backgroundId;

	public Texture[] images;
	public Texture[] cellImages;
	public Texture[] dialogTextures;
	public int[] flags2;

	public int frameCount;
	int counter;
	public int pendingAction;
	public int[] flags = new int[50];
	public int counts3[];
	public int[] goodsIds;
	public short cellMap[][];
	public int[] cellOffsets;
	public String statBaseUrl;
	private String[] messageLines;
	private String[] yesNoLines;
	public String[] itemLabels;
	public int counters2[];
	public Texture[] animFrames;
	private int advice;
	private boolean busy3;
	private int delayFrames2;
	public boolean dialogOpen;
	public int confirmResult;
	public int messageOffset;
	private boolean messageKeep;
	private boolean drawing;
	public int[] itemIds;
	public int[] dayCounters;
	private int currentState;
	private int flags3;

	/**
	 * True when bit 24 is set in currentState but not in flags3.
	 */
	public boolean hasNewFlag() {
		return (this.currentState & 0x1000000) != 0 && (this.flags3 & 0x1000000) == 0;
	}

	private ListWindow listWindow;
	private int eventCode;
	boolean sharing;
	private int listCount;
	public int[] costs;
	public int[][] adviceOptions;
	public int[] adviceHeights;
	public int[][] adviceSizes;
	private String[] messages;

	public int[] catMoveSpeeds;
	private int[] boxPos;

	public void setSystemMessage(String text) {
		busy3 = true;
		if (language == 0) {
			// 【】 in Japanese and [ ] otherwise become the colour tag and its restore, which
			// drawFormattedText parses.
			text = GlHost.replaceMarkup(text, "\u3010", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = GlHost.replaceMarkup(text, "\u3011", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			text = GlHost.replaceMarkup(text, "[", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = GlHost.replaceMarkup(text, "]", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Only the first four wrapped lines are drawn, and empty ones are skipped, so messageLines
		// needs at least four entries.
		GlHost.wrapText(text, messageLines);
		messageKeep = false;
	}

	private void updateSystemMessage() {
		// The box stays up until the loader reports idle. consumed is cleared on each frame it is
		// shown and forced true only while messageKeep is set.
		if (busy3) {
			if (imageLoader.isIdle()) {
				busy3 = false;
			}
			imageLoader.consumed = false;
			if (messageKeep) {
				imageLoader.consumed = true;
			}
		}
	}

	private void drawSystemMessage() {
		if (busy3) {
			graphics.drawGlyph(images[0x2f6], boxPos[0], boxPos[1], 0);
			if (language == 0) {
				graphics.setFontSize(30);
			} else {
				graphics.setFontSize(28);
			}
	
			graphics.setArgb(0, 0, 0, 255);
			for (int i = 0; i < 4; ++i) {
				if (messageLines[i].equals("")) { //$NON-NLS-1$
					continue;
				}
				drawFormattedText(messageLines[i], 0x30+boxPos[0], 0x24+boxPos[1] + i * 0x24, 0);
			}
	
			// Halving frameCount slows the arrow's bobbing to half the frame rate.
			graphics.drawGlyph(images[0x0d], 0x1b8+boxPos[0], 0x82+boxPos[1] + imageLoader.getSpacing(frameCount / 2, 8), 0);
		}
	}

	private void setAdvice(int adviceId) {
		advice = adviceId;
	}

	/**
	 * Advice only advances once the loader is idle. advice is cleared before the switch, so a
	 * setAdvice inside a case chains to the next step (18 then 19, 10 then 11). While eventCode >=
	 * 0 the advice is dropped without any of these effects.
	 */
	private void processAdvice() {
		if (advice == 0) {
			return;
		}
		if (imageLoader.isIdle()) {
			int adviceId = advice;
			advice = 0;
			releaseImages(19);
			if (eventCode >= 0) {
				imageLoader.consumed = false;
			} else {
				switch (adviceId) {
				case 18:
					setAdvice(19);
					flags2[5] = 300;
					flags2[6] = 10;
					break;
	
				case 19:
					clearFlag(5);
					clearFlag(6);
					saveGame("tutorial finish"); //$NON-NLS-1$
					break;
	
				case 10:
					setFlag(1);
					setAdvice(11);
					break;
	
				case 11:
					setFlag(2);
					break;
				case 17:
					advice = 0x11;
				default:
					break;
				}
			}
		}
		imageLoader.consumed = false;
	}

	private void drawAdvice() {
		if (advice == 0) {
			return;
		}
		// The box is adviceHeights + 60 tall and centred on y = 480. Example: height 200 gives a
		// 260-pixel box with its top at 350, and text starts 30 below that.
		drawTiledArea(80, 480 - (adviceHeights[advice] + 60) / 2, 480, adviceHeights[advice] + 60);
		int y = 480 - (adviceHeights[advice] + 60) / 2 + 30;
		// Each option row ends at the first negative entry, and at most 100 are read.
		for (int i = 0; i < 100 && adviceOptions[advice][i] >= 0; ++i) {
			drawMessageText(adviceOptions[advice][i] + 1, advice << 16 | i, 70.0f, y, 480);
			y += adviceSizes[advice][i];
		}
	}

	private void addListItem(String text) {
		// Capacity is 100, and later items are dropped without notice.
		if (listCount == 100) {
			return;
		}
		messages[listCount] = text;
		++listCount;
	}

	private void initList() {
		listWindow = new ListWindow(imageLoader, 0x28, 0x8c, 0x208, 0x2bc, 0x208, 1000, 0.95f);

		// Content height is 0x20 per item plus 0x96, but never less than the 0x2bc viewport.
		// Example: 20 items give 790.
		int i1 = 0x20 * listCount + 0x96;
		if (i1 < 0x2bc) {
			i1 = 0x2bc;
		}
		listWindow.setViewport(0x28, 0x8c, 0x208, 0x2bc, 0x208, i1);
		listWindow.setBounds(0x23a, 140, 0x3c, 0x2bc);
	}

	private void drawList() {
		drawTiledArea(0x28, 0x8c, 0x208, 0x2bc);
		// The clip is inset 13 at the top and 28 overall, so rows scrolled past the frame edges
		// are hidden.
		graphics.setClip(0x28, 0x8c + 13, 0x208, 0x2bc - 28);
		for (int i = 0; i < listCount; ++i) {
			// Example: row 2 with no scroll sits at 140 + 68 + 32 = 240.
			float y = 0x8c + i * 0x22 - listWindow.scrollOffset + 32.0f;
			graphics.drawText(messages[i], 0x28 + 0x10 + 0x18, y, 0);
		}
		graphics.resetClip();

		AlbumCursor.drawCursor(this, listWindow.barX + 20, listWindow.barY, listWindow.barHeight,
				listWindow.thumbPosition, listWindow.thumbSize);
	}

	// Counts how many of the four regions lie inside the current view.
	private int countVisibleRegions() {
		int count = 0;
		for (int i = 0; i < 4; ++i) {
			count = imageLoader.isRegionVisible(i, -graphics.originX, -graphics.originY, graphics.viewWidth,
					graphics.viewHeight) ? count + 1 : count;
		}
		return count;
	}

	/**
	 * Only one task is pending at a time. Any earlier one is removed before posting, so repeated
	 * calls do not stack. Nothing is posted while the UI is blocked.
	 */
	private void postUiTask() {
		if (activity.uiBlocked) {
			return;
		}
		if (activity.uiTask != null) {
			activity.handler.removeCallbacks(activity.uiTask);
			activity.uiTask = null;
		}
		activity.handler.post(activity.uiTask = new UiTask(this));
	}

	private void postOptionalUiTask() {
		// This variant is also skipped while sharing.
		if (activity.uiBlocked || sharing) {
			return;
		}
		if (activity.uiTask != null) {
			activity.handler.removeCallbacks(activity.uiTask);
			activity.uiTask = null;
		}
		activity.handler.post(activity.uiTask = new OptionalUiTask(this));
	}

	public void setYesNo(String text) {
		showYesNo(text, 0);
	}

	public void showYesNo(String text, int offsetY) {
		showYesNoBox(text, offsetY, false);
	}

	/**
	 * The current layer is saved so that updateYesNo can restore it on close. The two buttons are
	 * sprites 30 and 31 on layer 10. swapButtons exchanges the button images, and language 0 uses
	 * 0xaa and 0xca in the opposite order to other languages.
	 */
	public void showYesNoBox(String text, int offsetY, boolean swapButtons) {
		dialogOpen = true;
		messageOffset = offsetY;
		if (language == 0) {
			text = GlHost.replaceMarkup(text, "\u3010", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = GlHost.replaceMarkup(text, "\u3011", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			text = GlHost.replaceMarkup(text, "[", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = GlHost.replaceMarkup(text, "]", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		GlHost.wrapText(text, yesNoLines);
		confirmResult = 0;
		backgroundId = sprites.getLayer();
		sprites.setLayer(10);
		if (language == 0) {
			if (swapButtons) {
				sprites.setSprite(30, 0x17, 0x17, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xaa, 0x6c, 12, 0);
				sprites.setSprite(31, 0x1e, 0x1e, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xca, 0x6c, 12, 1);				
			} else {
				sprites.setSprite(30, 0x1f, 0x1f, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xaa, 0x6c, 12, 0);
				sprites.setSprite(31, 0x19, 0x19, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xca, 0x6c, 12, 1);
			}
		} else {
			if (swapButtons) {
				sprites.setSprite(30, 0x17, 0x17, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xca, 0x6c, 12, 0);
				sprites.setSprite(31, 0x1e, 0x1e, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xaa, 0x6c, 12, 1);
			} else {
				sprites.setSprite(30, 0x1f, 0x1f, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xca, 0x6c, 12, 0);
				sprites.setSprite(31, 0x19, 0x19, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xaa, 0x6c, 12, 1);
			}
		}
		
		// updateYesNo ignores pendingAction for the next five calls.
		delayFrames2 = 5;
	}

	public void updateYesNo() {
		// drawing is set only on calls where the dialog is open, so drawYesNo paints only after an
		// update in the same frame.
		drawing = false;
		if (!dialogOpen) {
			return;
		}

		drawing = true;

		if (delayFrames2 > 0) {
			--delayFrames2;
			return;
		}

		// Action 1 always answers 1. Action 12 takes the answer from sprite result 0.
		switch (pendingAction) {
		case 1:
			sprites.setLayer(backgroundId);
			confirmResult = 1;
			dialogOpen = false;

			sprites.removeSprite(0x1e);
			sprites.removeSprite(0x1f);
			break;

		case 12:
			sprites.setLayer(backgroundId);
			confirmResult = sprites.getResult(0);
			dialogOpen = false;

			sprites.removeSprite(0x1e);
			sprites.removeSprite(0x1f);
			break;
		}
	}

	public void drawYesNo() {
		if (!dialogOpen) {
			return;
		}
		if (!drawing) {
			return;
		}
		graphics.setArgb(0, 0, 0, 64);
		graphics.fillScreen();

		graphics.setArgb(0, 0, 0, 255);
		graphics.drawGlyph(images[0x2f6], boxPos[0], boxPos[1] + messageOffset, 0);
		if (language == 0) {
			graphics.setFontSize(30);
		} else {
			graphics.setFontSize(28);
		}

		for (int i = 0; i < 4; ++i) {
			int y;
			if (yesNoLines[i].equals("")) { //$NON-NLS-1$
				continue;
			}
			y = boxPos[1] + 36 + i * 36 + messageOffset;
			drawFormattedText(yesNoLines[i], boxPos[0] + 0x30, y, 0);
		}

		drawing = false;
	}

	public void drawTiledArea(int left, int top, int width, int height) {
		// Interior tile counts are ceil((size - 160) / 79). Example: width 0x208 (520) gives 438 /
		// 79 = 5 columns. The frame is drawn afterwards on top of the tiles.
		int nx = (height - 0xA0 + 0x4f - 1) / 0x4f;
		for (int y = 0; y < nx; ++y) {
			for (int x = 0; x < (width - 0xA0 + 0x4f - 1) / 0x4f; ++x) {
				graphics.drawGlyphAnchored(images[0x253], 0x50, 0x50, 0x4f, 0x4f, left + 80 + x * 0x4f, top + 80 + y * 0x4f, 0);
			}
		}
		drawNinePatch(images[0x253], left, top, width, height, 0x50, 0x4f,
				0x50, 0x50, 0x4f, 0x50);
	}

	/**
	 * Edges are drawn in whole segments and then one partial segment, and the corners last, so the
	 * corners cover the edge ends. topMidW and midMidH must be positive because they are divisors.
	 */
	public void drawNinePatch(Texture tex, int left, int top, int width, int height, int topLeftW, int topMidW, int topRightW, int midLeftH, int midMidH, int midRightH) {
		int y = top;
		int x = left + topLeftW;
		int tmp;
		for (int i = 0; i < (width - (topLeftW + topRightW)) / topMidW; ++i) {
			graphics.drawGlyphAnchored(tex, topLeftW, 0, topMidW, midLeftH, x,
					y, 0);
			graphics.drawGlyphAnchored(tex, topLeftW, tex.height - midRightH,
					topMidW, midRightH, x, y + height - midRightH, 0);
			x += topMidW;
		}
		tmp = (width - (topLeftW + topRightW)) % topMidW;
		if (tmp > 0) {
			graphics.drawGlyphAnchored(tex, topLeftW, 0, tmp, midLeftH, x, y, 0);
			graphics.drawGlyphAnchored(tex, topLeftW, tex.height - midRightH,
					tmp, midRightH, x, y + height - midRightH, 0);
			x += tmp;
		}
		y = top + midLeftH;
		for (int j = 0; j < (height - (midLeftH + midRightH)) / midMidH; ++j) {
			graphics.drawGlyphAnchored(tex, 0, midLeftH, topLeftW, midMidH, left, y, 0);
			graphics.drawGlyphAnchored(tex, tex.width - topRightW, midLeftH,
					topRightW, midMidH, left + width - topRightW, y, 0);
			y += midMidH;
		}
		tmp = (height - (midLeftH + midRightH)) % midMidH;
		if (tmp > 0) {
			graphics.drawGlyphAnchored(tex, 0, midLeftH, topLeftW, tmp, left, y, 0);
			graphics.drawGlyphAnchored(tex, tex.width - topRightW, midLeftH,
					topRightW, tmp, left + width - topRightW, y, 0);
			y += tmp;
		}
		// When the area is narrower or shorter than its two corners, each corner gives up half of
		// the overlap. Example: width 100 with 80 + 80 corners leaves corners of 50 and 50.
		if (width < topLeftW + topRightW) {
			topLeftW -= (topLeftW + topRightW - width) / 2;
			topRightW = width - topLeftW;
			x = left + topLeftW;
		}
		if (height < midLeftH + midRightH) {
			midLeftH -= (midLeftH + midRightH - height) / 2;
			midRightH = height - midLeftH;
			y = top + midLeftH;
		}
		graphics.drawGlyphAnchored(tex, 0, 0, topLeftW, midLeftH, left, top, 0);
		graphics.drawGlyphAnchored(tex, tex.width - topRightW, 0, topRightW,
				midLeftH, x, top, 0);
		graphics.drawGlyphAnchored(tex, 0, tex.height - midRightH, topLeftW,
				midRightH, left, y, 0);
		graphics.drawGlyphAnchored(tex, tex.width - topRightW, tex.height
				- midRightH, topRightW, midRightH, x, y, 0);
	}

	public boolean setFlag(int i) {
		// Flags are packed 32 per int: word i / 32, bit i & 31. Example: flag 37 is bit 5 of
		// flags[1]. With 50 words the ids run from 0 to 1599.
		flags[i / 32] |= 1 << (i & 31);
		return false;
	}

	public boolean clearFlag(int i) {
		flags[i / 32] &= ~(1 << (i & 31));
		return false;
	}

	/**
	 * Id 0 always tests true. A negative id tests that flag -id is clear, so isFlagSet(-5) is true
	 * while flag 5 is off.
	 */
	public boolean isFlagSet(int i) {
		boolean result = false;

		if (i == 0) {
			result = true;
		} else if (i > 0) {
			if ((flags[i / 32] & (1 << (i & 31))) != 0) {
				result = true;
			}
		} else {
			i = i * -1;
			if ((flags[i / 32] & (1 << (i & 31))) == 0) {
				result = true;
			}
		}
		return result;
	}

	private void drawFormattedText(String text, float x, float y, int i) {
		int x1 = 0;

		// Bit 0 of i centres the line on x. The width is measured with only the two colour tags
		// and "@cb@" stripped. The bit is then cleared before i is passed to drawText.
		if ((i & 1) != 0) {
			String text2;
			text2 = GlHost.replaceMarkup(text, "@cc1111ff@", ""); //$NON-NLS-1$ //$NON-NLS-2$
			text2 = GlHost.replaceMarkup(text2, "@ccff1111@", ""); //$NON-NLS-1$ //$NON-NLS-2$
			text2 = GlHost.replaceMarkup(text2, "@cb@", ""); //$NON-NLS-1$ //$NON-NLS-2$
			x -= graphics.measureText2(text2) / 2;
			x1 = 0;
			i = i & 0xFFFFFFFE;
		}

		while (true) {
			int endPos = text.indexOf("@"); //$NON-NLS-1$
			if (endPos < 0) {
				graphics.drawText(text, x + x1, y, i);
				break;
			}
			if (endPos > 0) {
				graphics.drawText(text.substring(0, endPos), x + x1, y, i);
				x1 += graphics.measureText2(text.substring(0, endPos));
				text = text.substring(endPos);
			}

			// Each "@" must be followed by at least two characters, or substring throws.
			String cmd = text.substring(1, 3);

			if (cmd.equals("cc")) { //$NON-NLS-1$
				colorSave[0] = graphics.getChannel(0);
				colorSave[1] = graphics.getChannel(1);
				colorSave[2] = graphics.getChannel(2);
				int[] color = new int[] { 0, 0, 0 };
				color[0] = Integer.parseInt(text.substring(3, 5), 16);
				color[1] = Integer.parseInt(text.substring(5, 7), 16);
				color[2] = Integer.parseInt(text.substring(7, 9), 16);
				graphics.setRgb(color[0], color[1], color[2]);
				text = text.substring(10);
				continue;
			} else if (cmd.equals("cb")) { //$NON-NLS-1$
				graphics.setRgb(colorSave[0], colorSave[1], colorSave[2]);
				text = text.substring(4);
				continue;
			} else {
				graphics.drawText(text.substring(0, 1), x + x1, y, i);
				x1 += graphics.measureText2(text.substring(0, 1));
				text = text.substring(1);
				continue;
			}
		}
	}

	private int[] colorSave;

	/**
	 * Mode 0 loads only ids 0x7f–0x84, and mode 1 loads every other id. Slots already filled are
	 * kept. Nothing loads while flags2[23] is nonzero.
	 */
	void loadGoodsImages(int mode) {
		if (flags2[23] != 0) {
			return;
		}
		imageLoader.beginLoad(0, "img_goods"); //$NON-NLS-1$
		for (int i = 0; i < 0xc4; ++i) {
			if (cellImages[i] == null) {
				switch (i) {
				case 0x7f:
					if (mode == 0) {
						cellImages[i] = imageLoader.loadTexture(0, i);
					}
					break;
				case 0x80:
					if (mode == 0) {
						cellImages[i] = imageLoader.loadTexture(0, i);
					}
					break;
				case 0x81:
					if (mode == 0) {
						cellImages[i] = imageLoader.loadTexture(0, i);
					}
					break;
				case 0x82:
					if (mode == 0) {
						cellImages[i] = imageLoader.loadTexture(0, i);
					}
					break;
				case 0x83:
					if (mode == 0) {
						cellImages[i] = imageLoader.loadTexture(0, i);
					}
					break;
				case 0x84:
					if (mode == 0) {
						cellImages[i] = imageLoader.loadTexture(0, i);
					}
					break;

				default:
					if (mode == 1) {
						cellImages[i] = imageLoader.loadTexture(0, i);
					}
					break;
				}
			}
		}
		imageLoader.endLoad(0);
	}

	void loadSmallGoodsImages() {
		// With flags2[0x10] at zero, the full-size set for mode 1 is loaded instead of the small
		// one.
		if (flags2[0x10] == 0) {
			loadGoodsImages(1);
			return;
		}
		if (flags2[23] != 0) {
			return;
		}
		imageLoader.beginLoad(0, "img_goods_s");
		for (int i = 0; i < 0xc4; ++i) {
			if (animFrames[i] != null)
				continue;
			animFrames[i] = imageLoader.loadTexture(0, i);
		}
		imageLoader.endLoad(0);
	}

	/**
	 * false keeps ids 0x7f–0x84 loaded, and true releases them as well. All other ids are always
	 * released.
	 */
	void releaseGoodsImages(boolean flag) {
		for (int i = 0; i < 0xc4; ++i) {
			if (cellImages[i] == null) {
				continue;
			}
			switch (i) {
			case 0x7f:
				if (flag) {
					imageLoader.releaseTexture(cellImages[i]);
					cellImages[i] = null;
				}
				break;
			case 0x80:
				if (flag) {
					imageLoader.releaseTexture(cellImages[i]);
					cellImages[i] = null;
				}
				break;
			case 0x81:
				if (flag) {
					imageLoader.releaseTexture(cellImages[i]);
					cellImages[i] = null;
				}
				break;
			case 0x82:
				if (flag) {
					imageLoader.releaseTexture(cellImages[i]);
					cellImages[i] = null;
				}
				break;
			case 0x83:
				if (flag) {
					imageLoader.releaseTexture(cellImages[i]);
					cellImages[i] = null;
				}
				break;
			case 0x84:
				if (flag) {
					imageLoader.releaseTexture(cellImages[i]);
					cellImages[i] = null;
				}
				break;

			default:
				imageLoader.releaseTexture(cellImages[i]);
				cellImages[i] = null;
				break;
			}
		}
		if (flags2[0x10] != 0) {
			releaseSmallGoodsImages();
			return;
		}
	}

	void releaseSmallGoodsImages() {
		for (int i = 0; i < 0xc4; ++i) {
			if (animFrames[i] == null) {
				continue;
			}
			imageLoader.releaseTexture(animFrames[i]);
			animFrames[i] = null;
		}
	}

	public String formatTime(long millis) {
		// This locale variant gives the Japanese imperial calendar, so YEAR is the year within the
		// era. Output has the form yyyy/MM/dd HH:mm with zero padding.
		Calendar cal = Calendar.getInstance(new Locale("ja", "JP", "JP")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cal.setTimeInMillis(millis);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		cal.get(Calendar.SECOND);
		cal.get(Calendar.DAY_OF_YEAR);

		return "" + year + "/" + (month < 10 ? "0" : "") + month + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (day < 10 ? "0" : "") + day //$NON-NLS-1$ //$NON-NLS-2$
				+ " " + (hour < 10 ? "0" : "") + hour + ":" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (minute < 10 ? "0" : "") + minute; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean buildStatUrl(String csuid, int param) {
		StringBuilder sb = new StringBuilder(String.valueOf(statBaseUrl));
		sb.append("name=").append(csuid).append("_").append(param); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("&os=0"); //$NON-NLS-1$
		return true;
	}

	private void shareAlbumPicture(Bitmap catImage) {
		Bitmap windowImg = imageLoader.loadNamedBitmap("sysimg_album_window"); //$NON-NLS-1$
		Bitmap wallImg = imageLoader.loadNamedBitmap("sysimg_album_wall"); //$NON-NLS-1$
		String[] pinNames = { "sysimg_album_pin00", "sysimg_album_pin01", //$NON-NLS-1$ //$NON-NLS-2$
				"sysimg_album_pin02", "sysimg_album_pin03", //$NON-NLS-1$ //$NON-NLS-2$
				"sysimg_album_pin04", "sysimg_album_pin05", };
		// One of the six pins is chosen at random for each share.
		Bitmap pinImg = imageLoader.loadNamedBitmap(pinNames[random
				.nextInt(pinNames.length)]);
		Bitmap albumImg = composeAlbumImage(windowImg, 300, 300, wallImg,
				catImage, 0x16, 0x14, 0xf6, 0xa4, pinImg);
		shareToTwitter(" #猫咪后院", albumImg);
	}

	/**
	 * The wall is tiled with ceiling division so that it covers the whole canvas. The photo is
	 * scaled into scaledWidth × scaledHeight at (left, top) inside the window, and the pin is
	 * centred over the photo 27 pixels above the window.
	 */
	private Bitmap composeAlbumImage(Bitmap windowImg, int width, int height,
			Bitmap wallImg, Bitmap catImg, int left, int top,
			int scaledWidth, int scaledHeight, Bitmap pinImg) {
		Bitmap newBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		for (int row = 0; row < (height + (wallImg.getHeight() - 1))
				/ wallImg.getHeight(); row += 1) {
			for (int col = 0; col < (width + (wallImg.getWidth() - 1))
					/ wallImg.getWidth(); col += 1) {
				canvas.drawBitmap(wallImg, wallImg.getWidth() * col,
						wallImg.getHeight() * row, null);
			}
		}
		int left2, top2;
		left2 = (width - windowImg.getWidth()) / 2;
		top2 = (width - windowImg.getHeight()) / 2 + 10;
		canvas.drawBitmap(windowImg, left2, top2, null);
		canvas.drawBitmap(catImg, new Rect(0, 0, catImg.getWidth(),
				catImg.getHeight()), new Rect(left2 + left, top2 + top,
				left2 + left + scaledWidth, top2 + top + scaledHeight), null);
		canvas.drawBitmap(pinImg, left2 + left + scaledWidth / 2 - 2, top2
				+ (-0x1b), null);
		return newBitmap;
	}

	/**
	 * The image is saved before any app is looked for. The first activity whose class name
	 * contains "twitter" (case-sensitive) is chosen. With no match, a message is shown and false
	 * is returned. Any exception is printed and also returns false.
	 */
	boolean shareToTwitter(String text, Bitmap bitmap) {
		String titleName = "Twitter";
		try {
			ContentResolver cr = activity.getContentResolver();
			Uri imgUri = saveBitmapToGallery(cr, bitmap);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putExtra(Intent.EXTRA_STREAM, imgUri);
			intent.setType("image/png");

			boolean bFound = false;
			PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			Iterator<ResolveInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				ResolveInfo info = iterator.next();

				if (info.activityInfo.name.contains("twitter")) {
					intent.setClassName(info.activityInfo.packageName,
							info.activityInfo.name);
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				if (this.language == 0) {
					setSystemMessage("无法识别%rTwitter应用");
				} else {
					setSystemMessage("Unable to access the%r" + titleName
							+ " app.");
				}
				return false;
			}
			activity.startActivity(intent);
			return true;

		} catch (Exception e) {
			System.out.println(e);
			return false;
		}

	}

	private Uri saveBitmapToGallery(ContentResolver cr, Bitmap bitmap) {
		long dateTaken = System.currentTimeMillis();
		String fileName = formatFileName(dateTaken);
		return saveImageToGallery(cr, fileName, dateTaken, albumDir, fileName,
				bitmap);
	}

	private static String formatFileName(long dateTaken) {
		return DateFormat.format("yyyyMMdd_kk.mm.ss", dateTaken).toString();
	}

}
