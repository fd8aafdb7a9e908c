package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.ui.ListWindow;

public class GameScene extends BaseScene {
   public GaugeBar fader;
   public int phase;
   public int nextProc;
   public SpriteRenderer graphics;
   public GlHost imageLoader;
   public SoundPlayer soundPlayer;
   public ColorPalette menu;
   public SpriteDrawer spriteDrawer;
   public int pendingAction;
   int itemCount;
   int counter;
   public Texture[] backgroundSprites;
   public int backgroundSpriteCount;
   public int[] rewardIconIds;
   ListWindow scroller;
   private int state;
   private int phaseTimer;
   boolean dirty = false;
   private boolean menuOpen = false;
   public boolean autoScroll = false;
   public byte[][] imageData;
   public Texture[] images;
   public int[] flags2;
   public long[] timestamps;
   public int[][] gridTable;
   public int[] itemSlotCounts;
   public short[] albumImageIds;
   int[] effectIds;
   String[] effectNames;
   String[] descriptions;
   int[] effectStarts;
   int[] effectAlphas;
   boolean[] effectActive;
   private boolean busy;
   private boolean dirty2;
   private int[] bounds;
   private int boardHeight;
   private String[] messageLines;
   private int[] boxPos;

   /**
    * Runs one step of the screen's state machine: 0 loads and sets up, 1 places the corner button,
    * 2 browses the grid, 5 shows one item, 6 waits out a fade, and 10 runs the food menu.
    */
   private void updateState() {
      switch(this.state) {
         case 0:
            this.loadSysImages(5);
            this.imageLoader.loadImagePack(0, "img_takara");

            // Only empty slots are loaded, so sprites kept from an earlier entry are reused. Pack
            // 0 is released right after this loop.
            for(int i = 0; i < this.backgroundSpriteCount; i++) {
               if (this.backgroundSprites[i] == null) {
                  int stage = this.resolveItemStage(this.rewardIconIds[i]);
                  this.backgroundSprites[i] = this.imageLoader.getImage(0, stage);
               }
            }

            this.imageLoader.releaseImagePack(0);
            this.spriteDrawer.clear();
            this.state = 1;

            for(int i = 0; i < this.itemCount; i++) {
               this.effectActive[i] = false;
            }

            this.busy = false;
            this.dirty2 = false;
            // four panels per row, 120 px per row plus the frame's margins
            this.boardHeight = (this.itemCount + 3) / 4 * 120 + 44;
            // The list window is built once; the bar area is set again on every entry.
            if (this.scroller == null) {
               this.scroller = new ListWindow(
                  this.imageLoader, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], this.bounds[2], this.boardHeight, 0.95F
               );
            }

            this.scroller.setBarArea(this.bounds[4], this.bounds[1], 60, this.bounds[3]);
            // A counter of -1 means no item is selected.
            this.counter = -1;
            break;
         case 1:
            this.busy = false;
            this.dirty2 = false;
            this.spriteDrawer.clear();
            this.spriteDrawer.add(0, 652, 652, -1, null, 10 - this.graphics.originX, 10 - this.graphics.originY, 122, 128, 0, 0);
            this.state = 2;
            break;
         case 2:
            this.scroller.update();

            // Highlights are cleared each update, so a panel stays lit only while it is being
            // pressed.
            for(int i = 0; i < this.itemCount; i++) {
               this.effectActive[i] = false;
            }

            this.counter = -1;
            if (this.imageLoader.isTouchDown()) {
               // Only unlocked panels respond. The first panel hit on touch-down becomes the
               // selection, and the loop stops there.
               for(int i = 0; i < this.itemCount; i++) {
                  // Panel hit boxes must match the drawing in drawBoard: 4 columns 132 px apart
                  // and rows 120 px apart, shifted by the scroll. For example, i = 5 is column 1,
                  // row 1.
                  if (this.isFlagSet(this.effectStarts[i] + 100)
                     && this.imageLoader.isTouchDownIn(
                        this.bounds[0] + 20 + i % 4 * 132, this.bounds[1] + 24 + i / 4 * 120 - (int)this.scroller.scrollY, 126, 112
                     )) {
                     this.effectActive[i] = true;
                     this.counter = i;
                     this.soundPlayer.playSe(0);
                     break;
                  }
               }
            }

            if (this.imageLoader.isTouching()) {
               for(int i = 0; i < this.itemCount; i++) {
                  if (this.isFlagSet(this.effectStarts[i] + 100)
                     && this.imageLoader.isTouchingIn(
                        this.bounds[0] + 20 + i % 4 * 132, this.bounds[1] + 24 + i / 4 * 120 - (int)this.scroller.scrollY, 126, 112
                     )) {
                     this.effectActive[i] = true;
                  }
               }
            }

            // Once an item is selected, the screen dims and moves to state 5; the break skips
            // pendingAction for this update.
            if (this.counter >= 0) {
               this.fader.fade(2, 168, 64);
               this.spriteDrawer.clear();
               this.spriteDrawer.add(0, 647, 647, -1, null, 10 - this.graphics.originX, 10 - this.graphics.originY, 122, 128, 1, 0);
               if (this.flags2[24] == 0 && this.effectStarts[this.counter] == 63 && System.currentTimeMillis() - this.timestamps[0] >= 0L) {
                  this.spriteDrawer.add(1, 732, 732, -1, null, 470, 412, 156, 70, 12, 0);
               }

               this.state = 5;
               break;
            }

            switch(this.pendingAction) {
               case 0:
                  this.buildFoodMenu(35);
                  this.state = 10;
                  break;
               case 1:
                  this.soundPlayer.playSe(0);
                  this.startFade(3, 4, 4);
                  this.spriteDrawer.setMode(5);
                  this.spriteDrawer.setState(0);
                  break;
               default:
                  break;
            }
            break;
         case 5:
            for(int i = 0; i < this.itemCount; i++) {
               this.effectActive[i] = false;
            }

            switch(this.pendingAction) {
               case 1:
                  this.soundPlayer.playSe(1);
                  this.fader.fade(2, 0, 64);
                  this.state = 1;
                  break;
               case 12:
                  this.soundPlayer.playSe(0);
                  // Setting flags2[24] to nonzero stops the extra sprite in state 2 from being
                  // added again.
                  this.flags2[24] = 2880;
                  this.fader.fade(0, 255, 32);
                  this.state = 6;
                  this.phaseTimer = 0;
                  break;
               default:
                  break;
            }
            break;
         case 6:
            this.phaseTimer++;
            // The new game starts on the 11th update after the fade begins.
            if (this.phaseTimer > 10) {
               this.startNewGame();
               if (this.menu != null) {
                  this.menu.reset();
               }

               if (this.menuOpen) {
                  this.menuOpen = false;
                  this.dirty = true;
                  this.phase = 2;
                  this.nextProc = 2;
                  this.state = 0;
                  this.phaseTimer = 0;
                  this.spriteDrawer.clear();
                  this.releaseSprites();
                  this.fader.fade(0, 0, 128);
               }
            }
            break;
         case 10:
            if (this.updateFoodMenu()) {
               this.state = 1;
            }
            break;
         default:
            break;
      }
   }

   private void drawBoard() {
      this.drawTiledBackground(733);
      this.graphics.drawImage(
         this.images[731], (float)(this.graphics.width - this.graphics.originX - 28), (float)(-this.graphics.originY + 28), 4
      );
      // The scrolled frame and panels are clipped to the list area. The clip is cleared before the
      // scroll bar and fader are drawn.
      this.graphics.setClip(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
      int top = this.bounds[1] - (int)this.scroller.scrollY;
      this.graphics.drawImageRegion(this.images[730], 0, 0, 561, 41, 9.0F, top + 0, 0);
      // The top cap is 41 rows and the bottom cap is 90 rows. For itemCount 10, boardHeight is 404
      // and rest is 274, giving strips of 100, 100 and 74. The bottom cap then starts at offset
      // 314 and ends at 404.
      int rest = this.boardHeight - 130;
      int offset = 40;

      // the frame's middle part is stretched in strips of at most 100 px
      while(rest > 0) {
         int strip;
         if (rest < 100) {
            strip = rest;
         } else {
            strip = 100;
         }

         // Each strip draws one row more than it advances, so neighbouring strips overlap by a
         // pixel.
         this.graphics.drawImageRegion(this.images[730], 0, 40, 561, strip + 1, 9.0F, top + offset, 0);
         rest -= strip;
         offset += strip;
      }

      this.graphics.drawImageRegion(this.images[730], 0, 102, 561, 90, 9.0F, top + offset, 0);

      // The slot count is rounded up to whole rows. For itemCount 10 there are 12 slots, and slots
      // 10 and 11 get the blank panel.
      for(int i = 0; i < (this.itemCount + 3) / 4 * 4; i++) {
         int x = this.bounds[0] + 20 + i % 4 * 132;
         int y = this.bounds[1] + 24 + i / 4 * 120 - (int)this.scroller.scrollY;
         if (i >= this.itemCount) {
            this.graphics.drawImage(this.images[728], x, y, 0);
         } else {
            // The tint must be reset after each active panel, or the following panels would be
            // drawn tinted too.
            if (this.effectActive[i]) {
               this.graphics.setColor(0.8F, 0.8F, 0.95F);
            }

            if (this.isFlagSet(this.effectStarts[i] + 100)) {
               this.graphics.drawImage(this.images[727], x, y, 0);
               int sprite = this.effectIds[i];
               int halfWidth = this.backgroundSprites[sprite].width / 2;
               int halfHeight = this.backgroundSprites[sprite].height / 2;
               // The sprite is drawn at half size and centred on the 126×112 panel at (63, 56).
               this.graphics.drawImageScaled(
                  this.backgroundSprites[sprite],
                  (float)(x + 63 - this.backgroundSprites[sprite].width / 4),
                  (float)(y + 56 - this.backgroundSprites[sprite].height / 4),
                  halfWidth,
                  halfHeight,
                  0
               );
            } else {
               this.graphics.drawImage(this.images[729], x, y, 0);
            }

            if (this.effectActive[i]) {
               this.graphics.resetColor();
            }
         }
      }

      this.graphics.clearClip();
      ScrollBar.draw(this, this.scroller.x + 20, this.scroller.y, this.scroller.height, this.scroller.viewHeight, this.scroller.contentHeight);
      this.fader.draw(2);
      // counter is always 0 or above in state 5, so the detail overlay can index with it.
      if (this.state == 5) {
         this.drawItemInfo(this.counter);
         this.drawAlbumIcon(this.albumImageIds[this.effectAlphas[this.effectStarts[this.counter]]], 420, 187, 3);
         this.drawItemDescription(this.counter);
      }
   }

   private void drawItemInfo(int index) {
      this.graphics.drawImage(this.images[734], 320.0F, 200.0F, 1);
      this.graphics.drawImage(this.backgroundSprites[this.effectIds[index]], 320.0F, 370.0F, 3);
      this.graphics.setFontSize(24);
      this.graphics.drawString(this.effectNames[index], 320.0F, 230.0F, 1);
      this.graphics.drawImage(this.images[758], (float)this.boxPos[0], 500.0F, 0);
   }

   private void drawItemDescription(int index) {
      GlHost.splitLines(this.descriptions[index], this.messageLines);
      this.graphics.setFontSize(24);

      // Up to 4 lines are drawn, 36 px apart starting at y 540. Empty lines are skipped, and
      // messageLines needs at least 4 entries.
      for(int line = 0; line < 4; line++) {
         if (!this.messageLines[line].equals("")) {
            this.graphics.drawString(this.messageLines[line], (float)(this.boxPos[0] + 48), line * 36 + 536 + 4, 0);
         }
      }
   }
}
