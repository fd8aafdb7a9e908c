package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import java.text.SimpleDateFormat;
import java.util.Date;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {
    /**
     * The first two values are the cell width and height, and the last two are the photo size
     * inside it; (286 - 246) / 2 = 20 centres the photo horizontally.
     */
    private static final int[] cellSize = {286, 242, 246, 164};
    public int frameCount;
    public SpriteRenderer graphics;
    public GlHost imageLoader;
    public SoundPlayer soundPlayer;
    public SpriteDrawer spriteDrawer;
    public int pendingAction;
    public Sprite actorSprite;
    AlbumCursor albumScroller;
    int pageIndex;
    int selectedSlot;
    int albumPageCount;
    AlbumCursor albumList;
    AlbumCursor purchaseList;
    int counter;
    public RenameDialog pendingRequest;
    public String pendingMessage;
    public Texture[] backgroundSprites;
    private int state;
    private int albumEntryCount;
    private int pageNo;
    private int pageTotal;
    private int albumId;
    private int currentSlot;
    private int dragSlot;
    private int dragTouch;
    private Intent enqueteIntent;
    private int detailMode;
    private int scrollOffset;
    private AlbumCursor detailPicker;
    private int deletePhotoIndex;
    public boolean lowPower = false;
    private float pageScale = 1.5f;
    public int language = 0;
    public boolean[] albumFlags = new boolean[30];
    public short[][] accessoryTable;
    public String[] names;
    public byte[][] imageData;
    public short[] albumTypes;
    public short[] albumOrder;
    public Texture[] images;
    public Sprite[] animations;
    public Sprite[] animations2;
    public Sprite[] catSprites;
    public boolean hasSave;
    public String[] itemNames;
    public int[] albumLevels;
    public String[] albumLabels;
    public String[] albumTitles;
    public short[] albumImageIds;
    public short[] albumValues;
    public short[] albumPictureIds;
    public int[][] albumPageMasks;
    public long[] albumDates;
    public int[] albumFilledCount;
    int[] effectIds;
    int[] albumIds;
    boolean inAlbumMode;
    boolean highlightOne;
    boolean highlightTwo;
    boolean highlightThree;
    private boolean busy;
    private boolean dirty2;
    public int[] dialogIds;
    public String[] catNames;
    public int[] albumCounts2;
    public int[] bestShots;
    private int[] fishAges;
    private int[][] cornerPositions;
    private Texture[] pagePhotos;
    private Texture[] bestShotImages;
    private int addButtonX;
    private int addButtonY;
    private float fadeAlpha;
    private int[][] albumCellPositions;
    private int[] labelIndices;
    public GActivity activity;

    private void setAddAlbumButton(final int albumId) {
        spriteDrawer.removeButton(19);
        final int capacity = this.getSlotCapacity(albumId);
        // The add button is shown only when every page allowed by the capacity is in use. With
        // capacity 24, 19 photos give (19 + 5) / 6 = 4 = 24 / 6, but 18 give 3. It is removed
        // first so it is never added twice.
        if (capacity != 48 && capacity != 96 && (this.albumFilledCount[albumId] + 5) / 6 == capacity / 6) {
            spriteDrawer.addButton(19, 0, 0, -1, null, graphics.offsetX + 640 - 60 - 26, graphics.offsetY + 960 - 60 - 16, 104, 93, 55, 0);
        }
    }

    private void setAlbumPageList(final int albumId) {
        int albumFilledCount = 0;
        for (int i = 0; i < 96; ++i) {
            // Slot i lives in bit i % 32 of word i / 32, so 96 slots take three ints; slot 40 is
            // word 1, bit 8.
            if ((this.albumPageMasks[albumId][i / 32] & 1 << i % 32) != 0x0) {
                ++albumFilledCount;
            }
        }
        // There are six photos per page, rounded up: 7 photos make 2 pages, and 0 photos make 0
        // pages.
        this.albumPageCount = (albumFilledCount + 5) / 6;
        this.albumFilledCount[albumId] = albumFilledCount;
        // Steps back a single page, for when the last page has just emptied.
        if (this.pageIndex >= this.albumPageCount) {
            --this.pageIndex;
        }
        // An empty album gives 0 pages and a pageIndex of -1, which is clamped here.
        if (this.pageIndex < 0) {
            this.pageIndex = 0;
        }
        (this.albumScroller = new AlbumCursor(this, this.albumPageCount, 1, 1)).setPosition(-graphics.offsetX, -graphics.offsetY);
        this.albumScroller.setSize(graphics.screenWidth, graphics.screenHeight);
        this.albumScroller.setGrid(1, 1);
        this.albumScroller.setMargin(0);
        this.albumScroller.setOffset(0, 0);
        this.albumScroller.setMode(1);
        for (int j = 0; j < this.albumPageCount; ++j) {
            this.albumScroller.placeItem(this.albumScroller.addItem(-1, "\u98751"), 0, j);
        }
        this.albumScroller.pageSnap = true;
        this.albumScroller.friction = 1.0f;
        this.albumScroller.snapSpeed = 32.0f;
        this.albumScroller.snapFrames = 31;
        this.albumScroller.scale = this.pageScale;
        this.albumScroller.layout();
        this.albumScroller.scrollTo(this.pageIndex);
        this.albumScroller.select(this.pageIndex);
    }

    // Moves photos forward so the album has no gaps, and rebuilds the occupancy bits.
    private void sortAlbum(final int albumType) {
        // All three words are cleared, because the loop below sets bits only for slots that end up
        // filled.
        this.albumPageMasks[albumType][0] = 0;
        this.albumPageMasks[albumType][1] = 0;
        this.albumPageMasks[albumType][2] = 0;
        for (int capacity = this.getSlotCapacity(albumType), i = 0; i < capacity; ++i) {
            if (!this.photoExists(this.getPhotoFileName(albumType, i))) {
                // Pulls the next existing photo back into gap i. Gaps this leaves further on are
                // filled when i reaches them.
                int j = i + 1;
                while (j < capacity) {
                    if (!this.photoExists(this.getPhotoFileName(albumType, j))) {
                        ++j;
                    }
                    else {
                        this.renamePhoto(this.getPhotoFileName(albumType, j), this.getPhotoFileName(albumType, i));
                        // bestShots holds a 1-based slot with 0 meaning none, so a best shot moved
                        // from slot j keeps pointing at its photo as i + 1.
                        if (this.bestShots[albumType] == j + 1) {
                            this.bestShots[albumType] = i + 1;
                        }
                        final int[] array = this.albumPageMasks[albumType];
                        final int n = i / 32;
                        // Only slot i is marked. If no later photo was found, it stays clear.
                        array[n] |= 1 << i % 32;
                        break;
                    }
                }
            }
            else {
                final int[] array2 = this.albumPageMasks[albumType];
                final int n2 = i / 32;
                array2[n2] |= 1 << i % 32;
            }
        }
        this.saveGame("sort album");
    }

    private void reloadAlbum(final int n, final boolean b) {
        this.reloadAlbumPages(n, b, -1);
    }

    // Keeps photos of the current page and its neighbours loaded; n2 is a slot that is never released.
    private void reloadAlbumPages(final int n, final boolean b, final int n2) {
        if (b) {
            this.albumPageMasks[n][0] = 0;
            this.albumPageMasks[n][1] = 0;
        }
        for (int i = 0; i < 96; ++i) {
            if (b && this.pagePhotos[i] != null) {
                this.imageLoader.releaseTexture(this.pagePhotos[i]);
                this.pagePhotos[i] = null;
            }
            // Only the previous, current and next pages stay loaded, 18 slots in all. For example,
            // pageIndex 2 keeps slots 6 to 23.
            if (i / 6 >= this.pageIndex - 1 && i / 6 <= this.pageIndex + 1) {
                if (this.pagePhotos[i] == null) {
                    final byte[] photoBytes = this.readPhotoBytes(this.getPhotoFileName(n, i));
                    if (photoBytes == null) {
                        // A missing file leaves the slot null and, on a full reload, its occupancy
                        // bit clear.
                        continue;
                    }
                    this.pagePhotos[i] = this.imageLoader.createTexture(photoBytes, 0, photoBytes.length);
                }
                if (b) {
                    final int[] array = this.albumPageMasks[n];
                    final int n3 = i / 32;
                    array[n3] |= 1 << i % 32;
                }
            }
            else if (!b) {
                // Outside the window textures are released only on a partial reload, and slot n2
                // is always kept.
                if (this.pagePhotos[i] != null && i != n2) {
                    this.imageLoader.releaseTexture(this.pagePhotos[i]);
                    this.pagePhotos[i] = null;
                }
            }
            else if (this.readPhotoBytes(this.getPhotoFileName(n, i)) != null) {
                final int[] array2 = this.albumPageMasks[n];
                final int n4 = i / 32;
                array2[n4] |= 1 << i % 32;
            }
        }
        if (b) {
            this.saveGame("all reload album");
        }
    }

    void releaseOffscreenThumbs() {
        // There are 150 catalog ids; fishAges maps a list position to an id.
        final boolean[] array = new boolean[150];
        for (int i = 0; i < 150; ++i) {
            array[i] = false;
        }
        // n is the entry count rounded up to whole pages of 4, for example 10 becomes 12. j runs
        // over the previous, current and next page, 4 entries each.
        for (int n = (this.albumEntryCount + 3) / 4 * 4, j = -4; j < 8; ++j) {
            // Adding n keeps the modulo non-negative and wraps around. For 10 entries (n = 12),
            // pageNo 0 and j = -4 give (0 - 4 + 12) % 12 = 8, the last page.
            final int n2 = (this.pageNo * 4 + j + n) % n;
            if (n2 >= 0 && n2 < this.albumEntryCount) {
                final int n3 = this.fishAges[n2];
                array[n3] = true;
                if (this.bestShotImages[n3] == null) {
                    this.bestShotImages[n3] = this.loadSavedImage(n3);
                }
            }
        }
        // Every thumbnail not marked above is freed.
        for (int k = 0; k < 150; ++k) {
            if (!array[k] && this.bestShotImages[k] != null) {
                this.imageLoader.releaseTexture(this.bestShotImages[k]);
                this.bestShotImages[k] = null;
            }
        }
    }

    private void refreshMenuButtons() {
        // With a single page both arrow buttons are disabled and dimmed. Nothing here enables them
        // again.
        if (this.pageTotal == 1) {
            spriteDrawer.buttonEnabled[1] = false;
            spriteDrawer.buttonDimmed[1] = true;
            spriteDrawer.buttonEnabled[2] = false;
            spriteDrawer.buttonDimmed[2] = true;
        }
    }

    private void showMessage2(final String str) {
        String message = "";
        // A null text is shown as empty.
        if(str != null) {
            message = str;
        }
        this.hasSave = true;
        pendingRequest = null;
        pendingMessage = message;
        activity.runOnUiThread(new ShowNameDialogRunnable(this));
        // The runnable is only posted, so the dialog appears on the UI thread after this flag is
        // set.
        activity.waitingResult = true;
    }

    private void showBlankMessage() {
        this.hasSave = true;
        pendingRequest = null;
        pendingMessage = "";
        activity.runOnUiThread(new ShowPasswordDialogRunnable(this));
        activity.waitingResult = true;
    }

    private void openEnqueteInput() {
    	enqueteIntent = new Intent(activity, InputEditText.class);
        // Language 0 selects Japanese and any other value English.
        if(language==0) {
        	enqueteIntent.putExtra("SETLANGUAGE", "ja");
        }else{
        	enqueteIntent.putExtra("SETLANGUAGE", "en");
        }
        enqueteIntent.putExtra("SET_INIT_TYPE", "input_enquete");

        activity.waitingResult = true;
        hasSave = true;
        // Request code 2 identifies this input when the result comes back.
        activity.startActivityForResult(enqueteIntent, 2);
    }

    // Nearest seen entry before (direction < 0) or after the current slot, or -1 if there is none.
    private int findAdjacentEntry(final int direction) {
        int n;
        if (direction < 0) {
            // Entries whose dialogIds is 0 are shown as unknown and are skipped.
            for (n = this.currentSlot - 1; n >= 0 && this.dialogIds[this.fishAges[n]] == 0; --n) {
            }
            if (n < 0) {
                n = -1;
            }
            return n;
        }
        for (n = this.currentSlot + 1; n < this.albumEntryCount && this.dialogIds[this.fishAges[n]] == 0; ++n) {
        }
        if (n >= this.albumEntryCount) {
            n = -1;
        }
        return n;
    }

    private void drawAlbumDetail() {
        if (this.detailMode == 0) {
            this.drawTiledBackground(739);
            graphics.drawImage(this.images[738], graphics.screenWidth - graphics.offsetX - 28, -graphics.offsetY + 28, 4);
            if (this.detailPicker != null) {
                this.detailPicker.draw();
            }
            for (int k = -4; k < 8; ++k) {
                // Uses the same wrap as releaseOffscreenThumbs, so the drawn cells are the ones
                // whose thumbnails stay loaded.
                final int n2 = (this.pageNo * 4 + k + (this.albumEntryCount + 3) / 4 * 4) % ((this.albumEntryCount + 3) / 4 * 4);
                if (n2 < this.albumEntryCount) {
                    // k + 4 runs from 0 to 11. The column is (k + 4) % 4, and the page shift is
                    // -screenWidth, 0 or +screenWidth, minus the scroll offset.
                    final int n3 = this.cornerPositions[(k + 4) % 4][0] + ((k + 4) / 4 - 1) * graphics.screenWidth - this.scrollOffset;
                    if (n3 <= graphics.screenWidth - graphics.offsetX && n3 + 300 >= 0) {
                        final int n = this.cornerPositions[(k + 4) % 4][1];
                        graphics.drawImage(this.images[740], n3, n, 0);
                        final int i = this.fishAges[n2];
                        graphics.setFontSize(24);
                        graphics.setRgb(0, 0, 0);
                        // Unseen entries get "？？？？" and placeholder face 64. albumCounts2 of 0
                        // draws the face dimmed by fadeAlpha.
                        if (this.dialogIds[i] == 0) {
                            graphics.drawString("？？？？", n3 + 141, n + 30, 1);
                            this.drawFace(64, n3 + 141 + 4, n + 154 + 10, 3);
                        }
                        else if (this.albumCounts2[i] > 0) {
                            graphics.drawString(this.catNames[i], n3 + 141, n + 30, 1);
                            if (this.bestShotImages[i] != null) {
                                this.drawImageOrError(this.bestShotImages[i], n3 - 3 + (cellSize[0] - cellSize[2]) / 2 + 2, n + 56 + 20, cellSize[2], cellSize[3]);
                            }
                            else {
                                this.drawFace(this.albumImageIds[i], n3 + 141 + 4, n + 154 + 10, 3);
                            }
                            // Counts of 1 and 3 get the extra badge image.
                            if (this.albumCounts2[i] == 1 || this.albumCounts2[i] == 3) {
                                graphics.drawImage(this.images[737], n3 + 234, n + 100, 3);
                            }
                        }
                        else {
                            graphics.drawString(this.catNames[i], n3 + 141, n + 30, 1);
                            graphics.setColorScale(this.fadeAlpha, this.fadeAlpha, this.fadeAlpha);
                            this.drawFace(this.albumImageIds[i], n3 + 141 + 4, n + 154 + 10, 3);
                            graphics.popColorScale();
                        }
                        graphics.setFontSize(24);
                        graphics.setRgb(0, 0, 0);
                        // A date of 0 or less means none and is shown as dashes.
                        if (this.albumDates[i] > 0L) {
                            graphics.drawString(new SimpleDateFormat("yyyy/MM/dd").format(new Date(this.albumDates[i])), n3 + 141, n + 30 + 226, 1);
                        }
                        else {
                            graphics.drawString("----/--/--", n3 + 141, n + 30 + 226, 1);
                        }
                        graphics.setFontSize(24);
                        graphics.setRgb(0, 0, 0);
                    }
                }
            }
            this.drawTabButtons(this.pageNo + 1, this.pageTotal, 0);
        }
        else if (this.detailMode == 1) {
            this.drawTiledBackground(739);
            graphics.drawImage(this.images[738], graphics.screenWidth - graphics.offsetX - 28, -graphics.offsetY + 28, 4);
            graphics.drawImage(this.images[741], 27.0f, 120.0f, 0);
            graphics.setFontSize(24);
            graphics.setRgb(0, 0, 0);
            if (this.albumCounts2[this.albumId] > 0) {
                graphics.setFontSize(28);
                graphics.drawString(this.albumTitles[this.albumId], 478.0f, 270.0f, 1);
                graphics.drawString(new StringBuilder().append(this.albumValues[this.albumId]).toString(), 478.0f, 372.0f, 1);
                graphics.drawString(new StringBuilder().append(this.dialogIds[this.albumId]).toString(), 478.0f, 474.0f, 1);
                if (this.language == 1) {
                    graphics.setFontSize(24);
                }
                graphics.drawString(this.albumLabels[this.albumId], 204.0f, 474.0f, 1);
                graphics.setFontSize(28);
                graphics.drawString(this.catNames[this.albumId], 320.0f, 140.0f, 1);
            }
            else {
                graphics.setFontSize(28);
                graphics.drawString("？？？？？", 478.0f, 270.0f, 1);
                graphics.drawString("???", 478.0f, 372.0f, 1);
                graphics.drawString(new StringBuilder().append(this.dialogIds[this.albumId]).toString(), 478.0f, 474.0f, 1);
                graphics.drawString(this.albumLabels[this.albumId], 204.0f, 474.0f, 1);
                graphics.drawString(this.catNames[this.albumId], 320.0f, 140.0f, 1);
                // The colour scale stays in effect for the picture drawn below, until it is reset
                // to 1.0.
                graphics.setColorScale(this.fadeAlpha, this.fadeAlpha, this.fadeAlpha);
            }
            if (this.bestShots[this.albumId] > 0) {
                graphics.drawImage(this.images[10], 60.0f, 210.0f, 0);
                if (this.bestShotImages[this.albumId] == null) {
                    this.bestShotImages[this.albumId] = this.loadSavedImage(this.albumId);
                }
                this.drawImageOrError(this.bestShotImages[this.albumId], (cellSize[0] - cellSize[2]) / 2 + 60 + 2, 230, cellSize[2], cellSize[3]);
            }
            else {
                // Faces are drawn only for ids below 140.
                if (this.albumId < 140) {
                    this.drawFace(this.albumImageIds[this.albumId], 200, 300, 3);
                }
                graphics.setFontSize(24);
                graphics.setArgb(0, 0, 0, 128);
                graphics.drawString("No picture", 200.0f, 360.0f, 1);
                graphics.setAlpha(255);
            }
            graphics.setFontSize(26);
            graphics.setArgb(0, 0, 0, 255);
            for (int n9 = 0; n9 < 3; ++n9) {
                // A negative label index leaves that row empty.
                if (this.labelIndices[n9] >= 0) {
                    graphics.drawString(this.itemNames[this.labelIndices[n9]], 104.0f, n9 * 39 + 607, 0);
                }
            }
            graphics.setColorScale(1.0f, 1.0f, 1.0f);
            spriteDrawer.drawButtons(0);
            if (this.isFlagSet(this.albumPictureIds[this.albumId] + 100)) {
                graphics.drawImage(this.images[727], this.addButtonX, this.addButtonY, 0);
                final int n10 = this.effectIds[this.albumIds[this.albumPictureIds[this.albumId]]];
                final int n11 = this.backgroundSprites[n10].width / 2;
                final int n12 = this.backgroundSprites[n10].height / 2;
                // Drawn at half size; subtracting a quarter of the full width and height centres
                // it on (addButtonX + 63, addButtonY + 56).
                graphics.drawImageSized(this.backgroundSprites[n10], this.addButtonX + 63 - this.backgroundSprites[n10].width / 4, this.addButtonY + 56 - this.backgroundSprites[n10].height / 4, n11, n12, 0);
            }
            else {
                graphics.drawImage(this.images[729], this.addButtonX, this.addButtonY, 0);
            }
            // State 101 returns here, so the overlays and buttons below are not drawn in that
            // frame.
            if (this.state == 101) {
                this.applyCounter(this.counter);
                this.finishCounter(this.counter);
                return;
            }
        }
        else {
            this.drawTiledBackground(9);
            graphics.drawImage(this.images[8], graphics.screenWidth - graphics.offsetX - 28, -graphics.offsetY + 28, 4);
            spriteDrawer.drawButtons(5);
            if (this.albumScroller != null) {
                this.albumScroller.draw();
            }
            this.drawCatCard(this.albumId);
            if (this.state == 210 && this.purchaseList != null) {
                this.purchaseList.draw();
            }
        }

        if (this.state == 205) {
            this.drawYesNo();
            graphics.drawImage(this.images[10], 177.0f, 160.0f, 0);
            this.drawImageOrError(this.pagePhotos[this.deletePhotoIndex], (cellSize[0] - cellSize[2]) / 2 + 177 + 2, 180, cellSize[2], cellSize[3]);
        }

        // photo being dragged follows the touch point
        if (this.state == 201) {
            graphics.setAlpha(128);
            // 143 and 121 are half of cellSize[0] and cellSize[1] (286/2, 242/2), so the dragged
            // frame is centred on the touch point.
            graphics.drawImage(this.images[10], imageLoader.x[this.dragTouch] - 143, imageLoader.y[this.dragTouch] - 121, 0);
            this.drawImageOrError(this.pagePhotos[this.dragSlot], imageLoader.x[this.dragTouch] - 143 + (cellSize[0] - cellSize[2]) / 2 + 2, imageLoader.y[this.dragTouch] - 121 + 20, cellSize[2], cellSize[3]);
            graphics.setAlpha(255);
        }

        if (this.state == 400 || this.state == 401) {
            this.drawSecondShelf();
        }

        spriteDrawer.drawButtons(0);
        if (this.highlightOne) {
            graphics.drawImageSized(this.images[27], spriteDrawer.buttonX[10] - 20, spriteDrawer.buttonY[10] - 20, spriteDrawer.buttonWidth[10] + 40, spriteDrawer.buttonHeight[10] + 40, 0);
        }
        if (this.highlightTwo) {
            graphics.drawImageSized(this.images[24], spriteDrawer.buttonX[11] - 20, spriteDrawer.buttonY[11] - 20, spriteDrawer.buttonWidth[11] + 40, spriteDrawer.buttonHeight[11] + 40, 0);
        }
        if (this.highlightThree) {
            graphics.drawImageSized(this.images[704], spriteDrawer.buttonX[12] - 20, spriteDrawer.buttonY[12] - 20, spriteDrawer.buttonWidth[12] + 40, spriteDrawer.buttonHeight[12] + 40, 0);
        }
    }

    /**
     * Any exception is caught, including a null texture failing on texture.width, and "Read error"
     * is drawn at the centre of the target rectangle instead.
     */
    private void drawImageOrError(final Texture texture, final int n, final int n2, final int n3, final int n4) {
        try {
            graphics.drawTextureClipped(texture, 0, 0, texture.width, texture.height, n, n2, n3, n4, 0);
        }
        catch (Exception ex) {
            graphics.setFontSize(24);
            graphics.setArgb(0, 0, 0, 192);
            graphics.drawString("Read error", n3 / 2 + n, n4 / 2 + n2, 3);
            graphics.setAlpha(255);
        }
    }

    private void drawTiledBackground(final int spriteIndex) {
        // The tiles drift by frameCount modulo the tile step, 110 down and 120 across, so the
        // pattern repeats seamlessly. Starting one step out leaves no gap at the edge.
        for (int i = -graphics.offsetY - this.frameCount % 110; i < graphics.screenHeight + 110 - 110; i += 110) {
            for (int j = -120 - graphics.offsetX + this.frameCount % 120; j < graphics.screenWidth + 120 + 120; j += 120) {
                graphics.drawImage(this.images[spriteIndex], j, i, 0x20 | 0x0 | 0x0);
            }
        }
    }

    private void updateAlbumState() {
        if (this.inAlbumMode) {
            this.updateState4();
        }
        else {
            switch (this.state) {
                case 0: {
                    this.loadSysImages(17);
                    this.state = 1;
                    break;
                }
                case 1: {
                    break;
                }
                case 2: {
                	switch (this.pendingAction) {
                        case 0: {
                            this.buildFoodMenu(49);
                            this.state = 10;
                            break;
                        }
                        case 1:
                        {
                            soundPlayer.playSe(0);
                            this.startFade(3, 4, 4);
                            spriteDrawer.disableGroup(5);
                            spriteDrawer.setActiveGroup(0);
                            break;
                        }
                        default:
                            break;
                    }
                    // The list reacts to touches only while no action is pending (-1).
                    if (this.pendingAction == -1 && this.albumList != null) {
                        this.albumList.update(imageLoader);
                        final int b = this.albumList.getTouchedItem(imageLoader);
                        if (b >= 0) {
                            soundPlayer.playSe(0);
                            this.albumId = this.albumList.getItemValue(b, 0);
                            this.pageIndex = 0;
                            // The order matters: files are compacted first, then bits and textures
                            // are rebuilt from them, and only then are pages counted from those
                            // bits.
                            this.sortAlbum(this.albumId);
                            this.reloadAlbum(this.albumId, true);
                            this.setAlbumPageList(this.albumId);
                            spriteDrawer.clearButtons();
                            spriteDrawer.addButton(0, 647, 647, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 122, 128, 1, 0);
                            this.setAddAlbumButton(this.albumId);
                            for (int j = 0; j < 6; ++j) {
                                // Six slot buttons, ids 1 to 6, match the six photos on a page.
                                spriteDrawer.addButton(j + 1, 1000, 1000, -1, null, this.albumCellPositions[j][0], this.albumCellPositions[j][1], cellSize[0], cellSize[1], 24, j + 1);
                            }
                            this.selectedSlot = -1;
                            this.state = 200;
                            this.inAlbumMode = true;
                            this.detailMode = 2;
                            return;
                        }
                    }
                    return;
                }
                case 10: {
                    // Going back to state 1 rebuilds the list on the next update.
                    if (this.updateState3()) {
                        this.state = 1;
                    }
                    return;
                }
                // Only the back button is rebuilt here; the album list is kept.
                case 99: {
                    spriteDrawer.clearButtons();
                    spriteDrawer.addButton(0, 652, 652, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 122, 128, 0, 0);
                    this.state = 2;
                    return;
                }
                default: {
                    return;
                }
            }
            // states 0 and 1 rebuild the album list screen
            spriteDrawer.clearButtons();
            this.busy = false;
            this.dirty2 = false;
            spriteDrawer.addButton(0, 652, 652, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 122, 128, 0, 0);
            this.buildAlbumList();
            this.state = 2;
        }
    }

    private void drawCurrentScreen() {
        if (this.inAlbumMode) {
            this.drawAlbumDetail();
        }
        else {
            this.drawTiledBackground(9);
            graphics.drawImage(this.images[8], graphics.screenWidth - graphics.offsetX - 28, -graphics.offsetY + 28, 4);
            if (this.albumList != null) {
                this.albumList.draw();
            }
        }
    }

}
