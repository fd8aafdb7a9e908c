package jp.co.cymevan.nekoatsume;

import android.graphics.Rect;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {
    public int frameCount;

    public SpriteRenderer graphics;

    public GlHost imageLoader;

    public SoundPlayer soundPlayer;

    public SpriteDrawer drawer;

    public Random random;

    int selectedIndex;

    int scrollX;

    int counter;

    int itemIndex;

    public boolean bonusEnabled;

    private boolean hasAltBackground;

    private boolean hudVisible;

    private int hudMode;

    private int brochureIndex;

    private Texture flyerImage;

    private Texture flyerImage2;

    private int cameraShake;

    private Texture flyerSprite;

    private int flyerCount;

    public int language = 0;

    public byte[] itemProgress = new byte[300];

    public int[] slotItems = new int[30];

    public int[] slotCounts = new int[30];

    public boolean[] albumFlags = new boolean[30];

    public short[][] accessoryTable;

    public short[][] cellMap;

    public int[] cellOffsets;

    public SpriteAnimation[] catObjects;

    public String[] names;

    public Texture[] images;

    public Sprite[] animations2;

    public Sprite[] bubbles;

    public int[] flags2;

    public String[] itemNames;

    public int[] counts;

    public boolean[] collected;

    public int[] goodsSlot;

    public int[] itemSlotCounts;

    int currentPage;

    private boolean[] slotUnlocked;

    private boolean[] roomSeen;

    private int[] backgroundTiles;

    private int[] cycleOrder;

    private int[][][] itemRewardTable;

    private int[][][] bonusRects;

    private int[] equipCounters;

    private int[][] rewardParams;

    private boolean busy;

    private boolean dirty2;

    private int[][] buttonLayout;

    private int[][][] hintTables;

    private boolean confirmPending;

    private int[][] drawOrder;

    private int[][][] slotPositions;

    private int[][] eventPositions;

    private int currentEvent;

    private int[][] anchorPositions;

    private boolean animationPaused;

    int coinCount;

    private int[] flyerIds;

    private int[] flyerChances;

    private int[][] flyerFlags;

    public GActivity activity;

    private void promptReplace(int slotIndex) {
        // The first prompt appears when slotIndex differs from the goods in the page's first slot.
        // Otherwise the fresh-bowl prompt is used, except for item 0 or a visit status of -2,
        // which get the refill prompt.
        this.showYesNo(
                slotIndex != this.slotItems[this.currentPage * 7]
                    ? (this.language == 0
                    ? this.itemNames[slotIndex] + "%r\u4f5c\u4e3a\u66f4\u6362\u5bf9\u8c61\u53ef\u4ee5\u5417\uff1f"
                    : "Replace with " + this.itemNames[slotIndex] + "?")
                    : (slotIndex != 0 && this.getVisitStatus(
                            this.currentPage) != -2
                    ? (this.language == 0
                    ? this.itemNames[slotIndex] + "%r\u7115\u7136\u4e00\u65b0\u7684\u5417\uff1f"
                    : "Replace with a fresh bowl%rof " + this.itemNames[slotIndex] + "?")
                    : (this.language == 0
                    ? this.itemNames[slotIndex] + "%r\u8865\u5145\u4e0a\u5417\uff1f"
                    : "Refill " + this.itemNames[slotIndex] + "?")),
                140);
        this.confirmPending = true;
        // The slot is currentPage * 7, which is 0 or 7, matching getVisitStatus(currentPage). Both
        // values are kept for the yes/no answer.
        this.itemIndex = this.currentPage * 7;
        this.selectedIndex = slotIndex;
    }

    /**
     * 巡回順で前後のスロットを返す.
     * @param slotIndex スロットID
     * @param dir 進める数
     * @return 移動先のスロットID
     */
    private int cycleSlot(int slotIndex, int dir) {
        int i;
        for (i = 0; i < 6; i++) {
            if (this.cycleOrder[i] == slotIndex) {
                break;
            }
        }
        // If slotIndex is not in cycleOrder, the search ends with i = 6 and the result is
        // cycleOrder[dir % 6], e.g. cycleOrder[1] for dir 1. The +6 wraps one step back, e.g. i 0
        // with dir -1 gives (0 - 1 + 6) % 6 = 5. dir must stay at or above -6 - i, or the sum is
        // negative and Java's % gives a negative index.
        int index = (i + dir + 6) % 6;
        return this.cycleOrder[index];
    }

    private void drawRoom(boolean bgOnly) {
        // This translate is undone at the end of the method; there is no early return, so the two
        // always balance.
        if (this.cameraShake != 0) {
            this.graphics.translate(this.cameraShake, 0);
        }
        int x;
        int y;
        x = -80 - this.scrollX;
        // The room is anchored to the bottom edge: 3 rows by 4 columns of tiles, 510 px apart,
        // with backgroundTiles holding 12 entries in row * 4 + column order.
        y = this.graphics.scaledHeight - this.graphics.letterboxY - 1138;
        // The alternative background textures are drawn at twice their width and height.
        if (this.hasAltBackground) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    SpriteRenderer spriteRenderer = this.graphics;
                    Texture texture = this.images[this.backgroundTiles[i * 4 + j]];
                    float f = this.images[this.backgroundTiles[i * 4 + j]].width * 2;
                    float f2 = this.images[this.backgroundTiles[i * 4 + j]].height * 2;
                    spriteRenderer.drawTexture(texture, (j * 510) + x, (i * 510) + y, f, f2, 0);
                }
            }
        } else {
            for (int i2 = 0; i2 < 3; i2++) {
                for (int i3 = 0; i3 < 4; i3++) {
                    SpriteRenderer spriteRenderer2 = this.graphics;
                    Texture texture2 = this.images[this.backgroundTiles[i2 * 4 + i3]];
                    spriteRenderer2.drawGlyph(texture2, (i3 * 510) + x, (i2 * 510) + y,
                            0);
                }
            }
        }
        // flags2[14] selects the row used from drawOrder, slotPositions, anchorPositions and
        // eventPositions. m is the draw position, and later positions overlap earlier ones.
        for (int m = 0; m < this.drawOrder[this.flags2[14]].length; m++) {
            int idx = this.drawOrder[this.flags2[14]][m];
            int state = this.slotCounts[idx];

            // Slot 0 follows visit status 0 and slot 7 follows status 1; a status of -2 forces the
            // state to 1.
            if (idx == 0) {
                if (getVisitStatus(0) == -2) {
                    state = 1;
                }
                if (this.isFlagSet(10) && this.slotItems[0] < 0 && this.slotUnlocked[0] && bgOnly) {
                    SpriteRenderer spriteRenderer10 = this.graphics;
                    Texture texture8 = this.images[40];
                    float f6 = (this.slotPositions[this.flags2[14]][idx][2] + x)
                                - 42;
                    float f7 = (this.slotPositions[this.flags2[14]][idx][3] + this.imageLoader
                            .sample(
                                    this.frameCount, 10))
                            - 5;
                    spriteRenderer10.drawGlyph(texture8, f6, f7, 8);
                }
            } else if (idx == 7) {
                if (getVisitStatus(1) == -2) {
                    state = 1;
                }
                // The empty-slot marker for slot 7 also needs flag 20, and it is only drawn when
                // bgOnly is true.
                if (this.isFlagSet(10) && this.slotItems[7] < 0 && this.slotUnlocked[1] && bgOnly && this.isFlagSet(20)) {
                    SpriteRenderer spriteRenderer11 = this.graphics;
                    Texture texture9 = this.images[40];
                    float f8 = (this.slotPositions[this.flags2[14]][idx][2] + x)
                                - 42;
                    float f9 = (this.slotPositions[this.flags2[14]][idx][3] + this.imageLoader
                            .sample(
                                    this.frameCount, 10))
                            - 5;
                    spriteRenderer11.drawGlyph(texture9, f8, f9, 8);
                }
            }
            // A negative slotItems entry means the slot is empty. The goods are drawn in two
            // layers: sprites 112 to 119 with roomSeen true go behind the first layer, and sprites
            // 0 to 149 with roomSeen false go between the two layers, only while state is 1 or 2.
            if (this.slotItems[idx] >= 0) {
                drawSlotSprites(idx, -x, 112, 120, true, false);
                Sprite sprite = this.animations2[this.goodsSlot[this.slotItems[idx]]];
                if (sprite != null) {
                    if (state == 1) {
                        sprite.setState(2);
                    } else {
                        sprite.setState(0);
                    }
                    // Adding idx * 8 + idx % 8 puts each slot on its own phase, e.g. idx 7 runs 63
                    // frames ahead, and halving advances the animation at half the frame rate.
                    sprite.update((this.frameCount + ((idx * 8) + (idx % 8))) / 2);
                    if (!this.albumFlags[idx]) {
                        sprite.draw(this.graphics, this.slotPositions[this.flags2[14]][idx][0] + x, this.slotPositions[this.flags2[14]][idx][1], 0, 0);
                    }
                    // animations2 is indexed by goods, so slots holding the same goods share one
                    // Sprite. A swap made here must be undone by restoreFrames before the loop
                    // moves on, or the next slot drawing those goods would inherit it.
                    boolean flip = applyFrameSwap(sprite, idx);
                    if (state == 1) {
                        drawSlotSprites(idx, -x, 0, 150, false, false);
                        sprite.setState(3);
                    } else if (state == 2) {
                        drawSlotSprites(idx, -x, 0, 150, false, false);
                        sprite.setState(1);
                    } else {
                        sprite.setState(1);
                    }
                    sprite.update((this.frameCount + ((idx * 8) + (idx % 8))) / 2);
                    if (!this.albumFlags[idx]) {
                        sprite.draw(this.graphics, this.slotPositions[this.flags2[14]][idx][0] + x, this.slotPositions[this.flags2[14]][idx][1], 0, 0);
                    }
                    if (flip) {
                        restoreFrames(sprite, idx);
                    }
                }
            }
            // Anchored sprites for slots 0 and 7 are drawn right after draw-order position
            // anchorPositions[..][3], so they overlap anything placed at earlier positions.
            if (this.anchorPositions[this.flags2[14]][3] == m) {
                if (this.slotItems[0] >= 0) {
                    drawSlotSprites(0, -x, 120, 121, false, true);
                }
                if (this.slotItems[7] >= 0) {
                    drawSlotSprites(7, -x, 120, 121, false, true);
                }
            }
            if (this.eventPositions[this.flags2[14]][2] == m && this.images[114] != null) {
                if (this.hasAltBackground) {
                    SpriteRenderer spriteRenderer16 = this.graphics;
                    Texture texture14 = this.images[114];
                    float f10 = (this.eventPositions[this.flags2[14]][0] + x) + 2;
                    float f11 = ((this.eventPositions[this.flags2[14]][1] + y) + 2) + this.currentEvent;
                    float f12 = this.images[114].width * 2;
                    float f13 = this.images[114].height * 2;
                    spriteRenderer16.drawTexture(texture14, f10, f11, f12, f13, 0);
                } else {
                    SpriteRenderer spriteRenderer17 = this.graphics;
                    Texture texture15 = this.images[114];
                    float f14 = this.eventPositions[this.flags2[14]][0] + x;
                    float f15 = (this.eventPositions[this.flags2[14]][1] + y) + this.currentEvent;
                    spriteRenderer17.drawGlyph(texture15, f14, f15, 0);
                }
            }
        }
        if (this.cameraShake != 0) {
            this.graphics.translate(-this.cameraShake, 0);
        }
    }

    /**
     * スロットの設定に従い、スプライトの座標テーブルの値を入れ替える.
     * 元の値は退避しておき、restoreFrames で戻す.
     * @param sprite スプライト
     * @param idx スロット
     * @return 入れ替えた:true, 入れ替えなかった:false
     */
    private boolean applyFrameSwap(Sprite sprite, int idx) {
        boolean swapped = false;
        if (this.equipCounters[idx] != 0) {
            for (int pair = 0; pair < this.equipCounters[idx]; pair++) {
                int from = this.itemRewardTable[idx][pair][0];
                int to = this.itemRewardTable[idx][pair][1];
                for (int k = 0; k < 4; k++) {
                    // Only the from entry is overwritten with the to entry's four values; the to
                    // entry is left as is. The old from values are saved in bonusRects[idx][pair]
                    // so restoreFrames can put them back.
                    this.bonusRects[idx][pair][k] = sprite.pointTable.values[(from * 4) + k];
                    sprite.pointTable.values[(from * 4) + k] = sprite.pointTable.values[(to * 4) + k];
                }
            }
            swapped = true;
        }
        return swapped;
    }

    /**
     * applyFrameSwap で入れ替えた座標テーブルの値を元に戻す.
     * @param sprite スプライト
     * @param idx スロット
     */
    private void restoreFrames(Sprite sprite, int idx) {
        for (int pair = 0; pair < this.equipCounters[idx]; pair++) {
            int from = this.itemRewardTable[idx][pair][0];
            int to = this.itemRewardTable[idx][pair][1];
            for (int k = 0; k < 4; k++) {
                // Pairs are walked in the same order as in applyFrameSwap and bounded by the same
                // equipCounters[idx], so that count must not change between the two calls.
                sprite.pointTable.values[(from * 4) + k] = (short) this.bonusRects[idx][pair][k];
            }
        }
    }

    /**
     * スロットのグッズに配置されたスプライトを描画する.
     * @param idx スロット
     * @param x 描画オフセット
     * @param stateStart 対象スプライトの開始番号
     * @param stateEnd 対象スプライトの終了番号(含まない)
     * @param flag roomSeen がこの値と一致するスプライトだけを描画する
     * @param bowl 120番のスプライトを描画する:true, 描画しない:false
     */
    private void drawSlotSprites(int idx, int x, int stateStart, int stateEnd, boolean flag, boolean bowl) {
        for (int layer = 0; layer < this.itemSlotCounts[this.slotItems[idx]]; layer++) {
            for (int spriteIndex = stateStart; spriteIndex < stateEnd; spriteIndex++) {
                if (this.roomSeen[spriteIndex] == flag && isAway(spriteIndex) && this.accessoryTable[spriteIndex][0] == idx && this.accessoryTable[spriteIndex][1] == layer && this.bubbles[spriteIndex] != null) {
                    // rewardParams[s][0] is a blink period in frames. The > 0 test comes first so
                    // frameCount % 0 is never evaluated. On each multiple there is an 8 in 100
                    // chance to set it to 0, after which this test never passes again. Otherwise a
                    // new period of 80 to 159 or 180 to 259 is picked, e.g. 10 + 80 + 1 * 100 =
                    // 190.
                    if (this.rewardParams[spriteIndex][0] > 0 && this.frameCount % this.rewardParams[spriteIndex][0] == 0) {
                        int nextInt = this.random.nextInt(100);
                        if (nextInt < 8) {
                            this.rewardParams[spriteIndex][0] = 0;
                        } else {
                            this.bubbles[spriteIndex].setFrame(1, 10);
                            this.rewardParams[spriteIndex][0] = this.random.nextInt(80) + 80 + (this.random.nextInt(2) * 100);
                        }
                    }
                    if ((((this.frameCount + (idx * 8)) + (idx % 8)) & 1) == 0 && !this.animationPaused) {
                        this.bubbles[spriteIndex].reset();
                    }
                    // Sprites whose period has dropped to 0 advance every call; the others only
                    // show the frame set on their blink ticks.
                    if (this.rewardParams[spriteIndex][0] == 0) {
                        this.bubbles[spriteIndex].update((this.frameCount + ((idx * 8) + (idx % 8))) / 2);
                    }
                    if (this.animations2[this.goodsSlot[this.slotItems[idx]]] != null) {
                        int part = this.accessoryTable[spriteIndex][1];
                        Rect rect = this.animations2[this.goodsSlot[this.slotItems[idx]]].getRect(part + 4, 0, 0);
                        if (rect == null) {
                            rect = this.animations2[this.goodsSlot[this.slotItems[idx]]].getRect(part + 4, 0, 0);
                        }
                        // The ranges used by drawRoom include 120 only in calls with bowl false,
                        // so sprite 120 is drawn solely by the anchor pass, at anchorPositions
                        // instead of the slot position.
                        if (spriteIndex == 120) {
                            if (bowl) {
                                this.bubbles[spriteIndex].setState(this.anchorPositions[this.flags2[14]][2]);
                                this.bubbles[spriteIndex].draw(this.graphics, this.anchorPositions[this.flags2[14]][0], this.anchorPositions[this.flags2[14]][1], x, 0);
                            }
                        } else {
                            this.bubbles[spriteIndex].draw(this.graphics, this.slotPositions[this.flags2[14]][idx][0] + rect.left, this.slotPositions[this.flags2[14]][idx][1] + rect.top, x, 0);
                        }
                    }
                }
            }
        }
    }

    private void drawItemInfo() {
        int i = 0;
        int x = 170;
        int y = 160;
        int w = 300;
        int h = 260;
        drawTiledArea(x, y, w, h);
        int sel = this.selectedIndex;
        int idx = this.counts[sel];
        drawGoods(idx, 320, 250, 1);
        this.graphics.setFontSize(28);
        this.graphics.setRgb(0, 0, 0);
        SpriteRenderer spriteRenderer = this.graphics;
        String name = this.itemNames[sel];
        spriteRenderer.drawText(name, 320.0f, 180.0f, 1);
        if (this.collected[sel]) {
            drawStockCount(this.itemProgress[sel], 440, 360);
        }
        // The gauge only shows for the goods already in the slot being edited: visit progress 0
        // for slot 0, otherwise 1.
        if (this.selectedIndex == this.slotItems[this.itemIndex]) {
            drawGauge(y + 40, 370, 240, this.getVisitProgress(this.itemIndex != 0 ? 1 : i));
        }
    }

    /**
     * ゲージを描画する
     * @param x 起点X座標
     * @param y 起点Y座標
     * @param width グラフの幅
     * @param fill グラフの割合
     */
    private void drawGauge(int x, int y, int width, float fill) {
        int i;
        // The frame is a three-part strip: columns 0 to 31 are the left cap, 32 to 64 the middle,
        // drawn 33 wide for a 1 px overlap, and 64 to 95 the right cap. Width 240 gives 180 / 32 =
        // 5 middle tiles plus a 20 px rest.
        for (i = 0; i < (width - 60) / 32; i++) {
            SpriteRenderer spriteRenderer = this.graphics;
            Texture texture = this.images[16];
            spriteRenderer.drawGlyphAnchored(texture, 32, 0, 33, 22, x + 30 + (i * 32), y, 0);
        }
        int rem = (width - 60) % 32;
        if (rem > 0) {
            SpriteRenderer spriteRenderer2 = this.graphics;
            Texture texture2 = this.images[16];
            spriteRenderer2.drawGlyphAnchored(texture2, 32, 0, rem, 22, x + 30 + (i * 32), y, 0);
        }
        SpriteRenderer spriteRenderer3 = this.graphics;
        Texture texture3 = this.images[16];
        spriteRenderer3.drawGlyphAnchored(texture3, 0, 0, 32, 22, x, y, 0);
        SpriteRenderer spriteRenderer4 = this.graphics;
        Texture texture4 = this.images[16];
        spriteRenderer4.drawGlyphAnchored(texture4, 64, 0, 32, 22, x + width, y, 4);
        // Fill width is measured inside a 6 px margin on each side, e.g. width 240 and fill 0.5
        // give (228 * 0.5) = 114. A fill of 0 draws no bar.
        int fillW = (int) (((float) (width - 12)) * fill);
        int fx0 = x + 6;
        if (fillW != 0) {
            if (fillW >= 50) {
                for (i = 0; i < (fillW - 60) / 32; i++) {
                    SpriteRenderer barRenderer = this.graphics;
                    Texture barTexture = this.images[17];
                    barRenderer.drawGlyphAnchored(barTexture, 32, 0, 33, 22, fx0 + 30 + (i * 32), y, 0);
                }
                int barRem = (fillW - 60) % 32;
                if (barRem > 0) {
                    SpriteRenderer barRenderer = this.graphics;
                    Texture barTexture = this.images[17];
                    barRenderer.drawGlyphAnchored(barTexture, 32, 0, barRem, 22, fx0 + 30 + (i * 32), y, 0);
                }
                SpriteRenderer spriteRenderer5 = this.graphics;
                Texture texture5 = this.images[17];
                spriteRenderer5.drawGlyphAnchored(texture5, 0, 0, 32, 22, fx0, y, 0);
                SpriteRenderer spriteRenderer6 = this.graphics;
                Texture texture6 = this.images[17];
                spriteRenderer6.drawGlyphAnchored(texture6, 64, 0, 32, 22, fx0 + fillW, y, 4);
                return;
            }
            // Bars narrower than 50 px use only the left half of the left cap and the right half
            // of the right cap. The minimum of 2 keeps each half at least 1 px wide, e.g. fillW 20
            // gives halves of 10 with srcX 86.
            if (fillW < 2) {
                fillW = 2;
            }
            i = fillW + 1;
            SpriteRenderer spriteRenderer7 = this.graphics;
            Texture texture7 = this.images[17];
            int w2 = i / 2;
            spriteRenderer7.drawGlyphAnchored(texture7, 0, 0, w2, 22, fx0, y, 0);
            SpriteRenderer spriteRenderer8 = this.graphics;
            Texture texture8 = this.images[17];
            int srcX = 96 - (i / 2);
            int w3 = i / 2;
            spriteRenderer8.drawGlyphAnchored(texture8, srcX, 0, w3, 22, (fx0 + i) - 1, y, 4);
        }
    }

    private void showOverlay(int idx) {
        this.hudVisible = true;
        this.hudMode = idx;
    }

    private void hideOverlay() {
        this.hudVisible = false;
    }

    private void buildFoodMenu(int coins) {
        int i = 0;
        // The previous menu's flyer texture is released here, because a new one may be loaded from
        // pack 0 below.
        if (this.flyerSprite != null) {
            this.imageLoader.freeTexture(this.flyerSprite);
            this.flyerSprite = null;
        }
        this.soundPlayer.playSound(6);
        this.drawer.setCursor(0);
        this.drawer.setMenu(5);
        // Button 10 sits in the top-left corner after the letterbox offset is taken away. Buttons
        // 11 to 19 form a 3 by 3 grid at x 140 + col * 133 and y 292 + row * 132.
        this.drawer.addButton(10, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 1, 0);
        while (i < 9) {
            if (this.buttonLayout[i][0] >= 0 && (i != 9 || isFlagSet(20))) {
                int layoutIndex;
                // While flags2[20] > 0, position 1 takes its image and value from layout row 9.
                if (i == 1 && this.flags2[20] > 0) {
                    layoutIndex = 9;
                } else {
                    layoutIndex = i;
                }
                this.drawer.addButton(i + 11, this.buttonLayout[layoutIndex][0], this.buttonLayout[layoutIndex][0], -1, null, ((i % 3) * 133) + 140, (((i / 3) * 132) + 294) - 63 + 61, 116, 122, this.buttonLayout[layoutIndex][1], 0);
                if (this.buttonLayout[layoutIndex][1] == coins) {
                    this.drawer.enabled[i + 11] = false;
                }
                // Flag 2 leaves only positions 1 and 6 enabled and takes precedence over flag 3,
                // which leaves only 2 and 6.
                if (isFlagSet(2)) {
                    if (!(i == 1 || i == 6)) {
                        this.drawer.enabled[i + 11] = false;
                    }
                } else if (isFlagSet(3) && !(i == 2 || i == 6)) {
                    this.drawer.enabled[i + 11] = false;
                }
            }
            i++;
        }
        this.brochureIndex = -1;
        if (this.random.nextInt(65) < 10 && isFlagSet(10) && this.bonusEnabled && !this.activity.adFree) {
            // Only about 10 in 42 passes use the second image, and only for a language
            // isAdSupported accepts; all others fall back to flyerImage.
            if ((this.random.nextInt(42) < 10 ? 1 : 0) == 0 || !isAdSupported(this.language)) {
                this.drawer.addImageButton(29, this.flyerImage, this.flyerImage, null, null, 440, 185, 92, 92, true, 43, 0);
            } else {
                setMaioMovie(this.language);
                this.drawer.addImageButton(29, this.flyerImage2, this.flyerImage2, null, null, 430, 199, 92, 80, true, 65, 0);
            }
        } else if (this.flyerCount > 0 && isFlagSet(10) && this.language == 0) {
            // 乱数が最初に下回ったしきい値のチラシを表示する
            int nextInt = this.random.nextInt(100);
            int flyer = 0;
            while (flyer < this.flyerCount) {
                // flyerChances works as ascending cumulative thresholds: the first one above the
                // roll wins. For example, with 30, 60 and 100, a roll of 45 picks flyer 1. A roll
                // at or above every threshold shows no flyer and brochureIndex stays -1.
                if (nextInt >= this.flyerChances[flyer]) {
                    flyer++;
                } else {
                    if (this.flyerSprite == null) {
                        this.imageLoader.openPack(0, "img_flyer");
                        this.flyerSprite = this.imageLoader.loadTexture(0, this.flyerFlags[this.flyerIds[flyer]][0]);
                        this.imageLoader.closePack(0);
                    }
                    // The flyer button is placed so its bottom-right corner lands at 519, 270
                    // whatever the texture size.
                    this.drawer.addImageButton(29, this.flyerSprite, this.flyerSprite, null, null, 519 - this.flyerSprite.width, 270 - this.flyerSprite.height, this.flyerSprite.width, this.flyerSprite.height, true, 43, 0);
                    this.brochureIndex = this.flyerIds[flyer];
                    break;
                }
            }
        }
        // buildCategoryPanel compares against this stored value, so this method has to run first.
        this.coinCount = coins;
        this.busy = true;
    }

    private void buildCategoryPanel(int i) {
        this.soundPlayer.playSound(6);
        this.drawer.setMenu(6);
        this.drawer.addButton(10, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 1, 0);
        int i2;
        // The list ends at the first entry with a negative image; the remaining positions of the 2
        // by 2 grid get placeholder 646 with value -1.
        for (i2 = 0; i2 < 4 && this.hintTables[i][i2][0] >= 0; i2++) {
            this.drawer.addButton(i2 + 20, this.hintTables[i][i2][0], this.hintTables[i][i2][0], -1, null, (((i2 % 2) * 133) + 140) + 66, ((((i2 / 2) * 132) + 294) - 63) + 61 + 66, 116, 122, this.hintTables[i][i2][1], 0);
            if (this.hintTables[i][i2][1] == this.coinCount) {
                this.drawer.enabled[i2 + 20] = false;
            }
        }
        for (; i2 < 4; i2++) {
            this.drawer.addButton(i2 + 20, 646, 646, -1, null, (((i2 % 2) * 133) + 140) + 66, ((((i2 / 2) * 132) + 294) - 63) + 61 + 66, 116, 122, -1, 0);
        }
        this.dirty2 = true;
    }

    private void drawTopShelf() {
        SpriteRenderer spriteRenderer = this.graphics;
        Texture texture = this.images[642];
        float y = (this.graphics.scaledHeight - this.graphics.letterboxY) - 50;
        spriteRenderer.drawGlyph(texture, 8.0f, y, 0);
        // Each number sits 152 px right of its icon and 38 px below the icon's top.
        drawNumber(this.flags2[5], 160.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50 + 38, 5);
        spriteRenderer = this.graphics;
        texture = this.images[643];
        y = (this.graphics.scaledHeight - this.graphics.letterboxY) - 50;
        spriteRenderer.drawGlyph(texture, 178.0f, y, 0);
        drawNumber(this.flags2[6], 341.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50 + 38, 4);
    }

    private void drawSecondShelf() {
        SpriteRenderer spriteRenderer = this.graphics;
        Texture texture = this.images[643];
        float y = (this.graphics.scaledHeight - this.graphics.letterboxY) - 50;
        spriteRenderer.drawGlyph(texture, 96.0f, y, 0);
        // Only the flags2[6] counter is shown, keeping the 163 px icon-to-number spacing used in
        // drawTopShelf.
        drawNumber(this.flags2[6], 259.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50 + 38, 4);
    }
}
