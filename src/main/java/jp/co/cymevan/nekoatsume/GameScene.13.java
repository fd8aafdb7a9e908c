package jp.co.cymevan.nekoatsume;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene
  extends BaseScene
{
  public Fader fader;
  public int frameCount;
  public SpriteRenderer graphics;
  public GlHost imageLoader;
  public SoundPlayer soundPlayer;
  public ButtonLayer spriteDrawer;
  public int pendingAction;
  public Random random;
  public int goodsCount;
  boolean featureD;
  AlbumCursor altView;
  int counter;
  boolean featureA;
  boolean featureB;
  boolean featureC;
  public int confirmResult;
  private int state;
  private int phaseTimer;
  private int scrollOffset;
  private AlbumCursor detailPicker;
  private int page;
  private int selectedIndex;
  private int cursorSlot;
  private int pageCount;
  private int goodsCount2;
  private int selectedGoodsIndex;
  private int goodsId;
  private boolean atEnd;
  private float animSpeed;
  private int catIndex;
  private int backgroundId;
  private boolean simpleLayout = true;
  private float pageScale = 1.5F;
  public int language = 0;
  public byte[] itemProgress = new byte[300];
  public int[] slotItems = new int[30];
  public int[] slotCounts = new int[30];
  public short[][] accessoryTable;
  public byte[][] textIndex;
  public Texture[] images;
  public Texture[] faceSprites;
  public int[] flags2;
  public String[] labels;
  public boolean canStart;
  public boolean hasSave;
  public boolean isReady;
  public String[] itemNames;
  public int[] counts;
  public String[][] dialogueTable;
  public boolean[] collected;
  public byte[] foodStage;
  public byte[] goodsCategory;
  public int[][] goodsStats;
  public int[] eventCounts;
  public boolean[] unlocked;
  private int[] equipCounters;
  private boolean busy;
  private boolean featureRoom;
  private int[][] costTable;
  private int[][] flagTable;
  private int[][][] eventRules;
  private int[][] slotPositions2;
  private int[] displayedGoods;
  private boolean[] goodsOwned;
  private boolean flagR;
  public boolean dialogOpen;
  private String[] messages;
  
  private void runStateMachine()
  {
    switch (this.state)
    {
    case 0: 
      loadSystemImages(3);
      if (this.simpleLayout)
      {
        loadGoodsImages(1);
        this.catIndex = 0;
      }
      // the list is kept as it was when coming back from the detail screen
      if (!this.flagR)
      {
        this.goodsCount2 = 0;
        for (int i = 0; i < this.goodsCount; i++)
        {
          int id = this.eventCounts[i];
          // Shown goods are those collected or in stock, except id 95, filtered by category when
          // catIndex is above 0.
          if ((this.collected[id] || (this.itemProgress[id] != 0)) && (id != 95) && 
            ((this.catIndex <= 0) || (this.goodsCategory[id] == this.catIndex)))
          {
            this.displayedGoods[this.goodsCount2] = id;
            this.goodsOwned[this.goodsCount2] = false;
            for (int slot = 0; slot < this.slotItems.length; slot++)
            {
              // Slots 0 and 7 do not count as having the goods set out.
              if ((this.slotItems[slot] == id) && (slot != 0) && (slot != 7)) {
                this.goodsOwned[this.goodsCount2] = true;
              }
            }
            // ids from 250 on are rooms; the current room counts as set
            if (id >= 250)
            {
              int room = this.flags2[14];
              if (room == id - 250) {
                this.goodsOwned[this.goodsCount2] = true;
              }
            }
            this.goodsCount2 += 1;
          }
        }
        this.scrollOffset = 0;
        this.page = 0;
        this.cursorSlot = -1;
        // This is ceiling division into pages of four: 9 goods give 3 pages.
        this.pageCount = ((this.goodsCount2 + 3) / 4);
        this.detailPicker = new AlbumCursor(this, this.pageCount, 1, 1);
        this.detailPicker.setPosition(-this.graphics.letterboxX, -this.graphics.letterboxY);
        this.detailPicker.setSize(this.graphics.scaledWidth, this.graphics.scaledHeight);
        this.detailPicker.setDivisions(1, 1);
        this.detailPicker.setBorder(0);
        this.detailPicker.setOffset(0, 0);
        this.detailPicker.setMode(1);
        for (int i = 0; i < this.pageCount; i++)
        {
          int index = this.detailPicker.addItem(-1, "\u754c\u97621");
          this.detailPicker.placeItem(index, 0, i);
        }
        this.detailPicker.pagingEnabled = true;
        this.detailPicker.friction = 0.8F;
        this.detailPicker.snapSpeed = 32.0F;
        this.detailPicker.colorFlags = 31;
        this.detailPicker.pageScale = this.pageScale;
        this.detailPicker.layout();
        this.detailPicker.setPage(this.page);
        this.detailPicker.setActive(true);
        
        this.selectedIndex = 0;
        this.animSpeed = 1.0F;
      }
      else 
      {
        this.flagR = false;
      }
      // There is no break here, so setup continues into case 1 in the same frame.
      this.state = 1;
      
    case 1: 
      releaseImages();
      loadGoodsImages(1);
      this.fader.setTarget(0, 0, 64);
      this.spriteDrawer.clear();
      this.busy = false;
      this.featureRoom = false;
      if (this.simpleLayout) {
        this.spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
      } else {
        this.spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
      }
      int x1 = 10 - graphics.letterboxX + 21 - 13;
      int y1 = 380;
      this.spriteDrawer.setSprite(1, 14, 14, -1, null, x1, y1, 90, 90, 10, 0);
      int x2 = graphics.scaledWidth - graphics.letterboxX - 90 + 21 + 13;
      int y2 = 380;
      this.spriteDrawer.setSprite(2, 15, 15, -1, null, x2, y2, 90, 90, 11, 0);
      
      this.spriteDrawer.repeatFlags[1] = true;
      this.spriteDrawer.repeatFlags[2] = true;
      this.spriteDrawer.setSprite(9, 692, 692, -1, null, 114 - graphics.letterboxX, 10 - graphics.letterboxY, 168, 102, 57, 0);
      for (int i = 0; i < 4; i++) {
        this.spriteDrawer.setSprite(i + 4, 1000, 1000, -1, null, slotPositions2[i][0], slotPositions2[i][1], 282, 290, 14, i);
      }
      this.state = 2;
      hidePageArrows();
      if (isFlagSet(3))
      {
        this.spriteDrawer.hide(0);
        setAdvice(14);
        showOverlay(3);
      }
      if (isFlagSet(4))
      {
        this.spriteDrawer.hide(0);
        setAdvice(16);
        showOverlay(5);
      }
      if (!isFlagSet(10)) {
        this.spriteDrawer.hide(9);
      }
      break;
    case 2: 
      updateScroll();
      switch (this.pendingAction)
      {
      case 0: 
        buildFoodMenu(5);
        this.state = 10;
        break;
      case 1: 
        if (this.simpleLayout)
        {
          this.soundPlayer.playSe(0);
          startFade(3, 4, 4);
          this.spriteDrawer.setWait(5);
          this.spriteDrawer.setFocus(0);
        }
        else
        {
          this.soundPlayer.playSe(1);
          releaseGoodsImages(false);
          
          this.state = 199;
          this.fader.setTarget(0, 255, 64);
          this.phaseTimer = 0;
        }
        break;
      case 10: 
        if (this.atEnd)
        {
          // This pushes the picker toward the neighbouring page. It is set only when the picker
          // has settled, so each move sets the velocity once.
          this.detailPicker.velocity = -290.0F;
          this.atEnd = false;
        }
        break;
      case 11: 
        if (this.atEnd)
        {
          this.detailPicker.velocity = 290.0F;
          this.atEnd = false;
        }
        break;
      case 57: 
        if (this.language == 0) {
          setYesNo("\u5c06\u51c6\u5907\u597d\u7684%r\u7269\u54c1\u5168\u90e8\u6574\u7406\u597d%r\u9700\u8981\u5e2e\u5fd9\u6574\u7406\u5417\uff1f");
        } else {
          setYesNo("Put away all of your goodies and%rautomatically set out new ones?");
        }
        this.state = 100;
        break;
      default: 
        break;
      }
      if (this.atEnd)
      {
        switch (this.pendingAction)
        {
        case 14: 
          // The last page can be partly empty, and a tap on an empty place is ignored.
          if (this.page * 4 + this.spriteDrawer.getTouchedIndex(0) < this.goodsCount2)
          {
            // The first tap on a place selects it and shows its description. A second tap on the
            // same place acts on the goods.
            if (this.cursorSlot != this.spriteDrawer.getTouchedIndex(0))
            {
              this.soundPlayer.playSe(2);
              this.cursorSlot = this.spriteDrawer.getTouchedIndex(0);
            }
            else
            {
              this.selectedGoodsIndex = (this.page * 4 + this.cursorSlot);
              // With flag 3 set only goods 4 can be chosen; with flag 4 set only goods 0.
              if ((isFlagSet(3)) && (this.displayedGoods[this.selectedGoodsIndex] != 4)) {
                setAdvice(14);
              } else if ((isFlagSet(4)) && (this.displayedGoods[this.selectedGoodsIndex] != 0)) {
                setAdvice(16);
              } else if (this.displayedGoods[this.selectedGoodsIndex] >= 250)
              {
                // Choosing the room that is already current does nothing.
                if (this.flags2[14] != this.displayedGoods[this.selectedGoodsIndex] - 250)
                {
                  if (this.language == 0) {
                    setYesNo("\u8981\u6574\u7406\u623f\u95f4\u7684\u6837\u5b50\u5417\uff1f%r\u203b\u82e5\u662f\u6574\u7406\u623f\u95f4\u7684\u8bdd%r\u6240\u6709\u7684\u7269\u54c1\u90fd\u4f1a\u88ab\u6574\u7406\u8d77\u6765");
                  } else {
                    setYesNo("Are you ready to renovate?%r(All of your goodies will be%rput away.)");
                  }
                  this.state = 20;
                }
              }
              else if (this.goodsOwned[this.selectedGoodsIndex])
              {
                this.soundPlayer.playSe(6);
                if (this.language == 0) {
                  setYesNo("\u8981\u5c06\u51c6\u5907\u597d\u7684%r\u3010" + this.itemNames[this.displayedGoods[this.selectedGoodsIndex]] + "\u3011%r\u6574\u7406\u8d77\u6765\u5417\uff1f");
                } else {
                  setYesNo("Put away [" + this.itemNames[this.displayedGoods[this.selectedGoodsIndex]] + "]?");
                }
                // The button is centered on x 320: a width of 230 gives x 205, and a width of 175
                // gives x 233.
                this.spriteDrawer.setSprite(10, 12, 12, -1, null, 320 - (this.language == 0 ? 230 : 175) / 2, 542, this.language == 0 ? 230 : 175, 71, 58, 0);
                
                this.state = 5;
              }
              else
              {
                boolean isGoodsCollected = this.collected[this.displayedGoods[this.selectedGoodsIndex]];
                boolean isStockZero = this.itemProgress[this.displayedGoods[this.selectedGoodsIndex]] == 0;
                // Collected goods with no stock left are grayed out and ignore taps.
                if ((!isGoodsCollected) || (!isStockZero))
                {
                  this.soundPlayer.playSe(0);
                  this.goodsId = this.displayedGoods[this.selectedGoodsIndex];
                  startFade(12, 4, 4);
                  // This keeps the list and page when state 0 runs again after the detail screen.
                  this.flagR = true;
                }
              }
            }
          }
          break;
        default: 
          break;
        }
      }
      break;
    case 5: 
      if (this.dialogOpen)
      {
        switch (this.pendingAction)
        {
        // Action 58 turns this confirm into the put-away-all confirm. The value 2 in confirmResult
        // is read once the dialog has closed.
        case 58: 
          this.soundPlayer.playSe(0);
          this.spriteDrawer.setFocus(this.backgroundId);
          this.confirmResult = 2;
          this.dialogOpen = false;
          this.spriteDrawer.remove(10);
          this.spriteDrawer.remove(30);
          this.spriteDrawer.remove(31);
          return;
        default: 
          return;
        }
      }
      this.state = 2;
      if (this.confirmResult == 2)
      {
        if (this.language == 0) {
          showYesNo("\u8981\u5c06\u51c6\u5907\u597d\u7684%r\u7269\u54c1\u5168\u90e8\u6574\u7406\u8d77\u6765\u5417\uff1f", 140);
        } else {
          showYesNo("Put away all of your goodies?", 140);
        }
        this.state = 6;
      }
      else if (this.confirmResult == 0)
      {
        this.soundPlayer.playSe(4);
        // Every slot holding these goods is cleared. Cats that are away and tied to that slot,
        // plus cat 120 for any slot, are rewarded before the slot is emptied.
        for (int i = 0; i < this.slotItems.length; i++) {
          if (this.slotItems[i] == this.displayedGoods[this.selectedGoodsIndex])
          {
            for (int cat = 0; cat < 150; cat++) {
              if ((this.unlocked[cat]) && (isAway(cat)) && ((cat == 120) || (this.accessoryTable[cat][0] == i))) {
                rewardNeko(cat, true);
              }
            }
            this.slotItems[i] = -1;
            this.slotCounts[i] = 0;
            this.equipCounters[i] = 0;
          }
        }
        this.goodsOwned[this.selectedGoodsIndex] = false;
        // Collected goods go back into stock when they are put away.
        if (this.collected[this.displayedGoods[this.selectedGoodsIndex]]) {
          this.itemProgress[this.displayedGoods[this.selectedGoodsIndex]] = ((byte)(this.itemProgress[this.displayedGoods[this.selectedGoodsIndex]] + 1));
        }
      }
      else
      {
        this.soundPlayer.playSe(1);
      }
      break;
    case 6: 
      if (!this.dialogOpen)
      {
        this.state = 2;
        if (this.confirmResult == 0)
        {
          this.soundPlayer.playSe(4);
          clearEquipment();
          saveGame("clean up all goods");
        }
        else
        {
          this.soundPlayer.playSe(1);
        }
      }
      break;
    case 10: 
      if (updateState3()) {
        this.state = 1;
      }
      break;
    case 20: 
      if (!this.dialogOpen)
      {
        this.state = 2;
        if (this.confirmResult == 0)
        {
          this.soundPlayer.playSe(4);
          // Renovating empties every slot, with the same rewards as putting goods away one at a
          // time.
          for (int i = 0; i < this.slotItems.length; i++) {
            if (this.slotItems[i] >= 0)
            {
              for (int cat = 0; cat < 150; cat++) {
                if ((this.unlocked[cat]) && (isAway(cat)) && ((cat == 120) || (this.accessoryTable[cat][0] == i))) {
                  rewardNeko(cat, true);
                }
              }
              this.slotItems[i] = -1;
              this.slotCounts[i] = 0;
              this.equipCounters[i] = 0;
            }
          }
          for (int i = 0; i < this.goodsCount2; i++) {
            this.goodsOwned[i] = false;
          }
          // After the loop, only the new room is marked as set.
          this.goodsOwned[this.selectedGoodsIndex] = true;
          if (this.collected[this.displayedGoods[this.selectedGoodsIndex]]) {
            this.itemProgress[this.displayedGoods[this.selectedGoodsIndex]] = ((byte)(this.itemProgress[this.displayedGoods[this.selectedGoodsIndex]] + 1));
          }
          this.flags2[14] = (this.displayedGoods[this.selectedGoodsIndex] - 250);
          saveGame("set goods ");
        }
        else
        {
          this.soundPlayer.playSe(1);
        }
      }
      break;
    case 100: 
      updateScroll();
      if (!this.dialogOpen)
      {
        if (this.confirmResult == 0)
        {
          clearEquipment();
          // two groups of slots, each filled in a shuffled order
          int[][] settingCandidates = new int[2][20];
          int[] used = new int[2];
          for (int i = 0; i < 2; i++)
          {
            int[] indexes = new int[5];
            for (int slot = 0; slot < 5; slot++)
            {
              // Positions are drawn again until a free one comes up. Stored values are at least 1,
              // so 0 marks a free position.
              int candidateIdx = this.random.nextInt(5);
              while (indexes[candidateIdx] != 0) {
                candidateIdx = this.random.nextInt(5);
              }
              indexes[candidateIdx] = (slot + 1 + i * 7);
            }
            // 75% of the time slot i*7+6 is tried first, then the five. Otherwise the five come
            // first, then i*7+6, then the five again. For example, group 1 in the 75% case tries
            // 13, then a shuffle of 8 to 12.
            if (this.random.nextInt(100) < 75)
            {
              settingCandidates[i][0] = (i * 7 + 6);
              for (int slot = 0; slot < 5; slot++)
              {
                settingCandidates[i][(slot + 1)] = indexes[slot];
              }
              used[i] = 6;
            }
            else
            {
              for (int slot = 0; slot < 5; slot++)
              {
                settingCandidates[i][slot] = indexes[slot];
              }
              settingCandidates[i][5] = (i * 7 + 6);
              for (int slot = 0; slot < 5; slot++) {
                settingCandidates[i][(slot + 6)] = indexes[slot];
              }
              used[i] = 11;
            }
          }
          // The second group is filled only when flag 20 is set.
          for (int candidateSet = 0; candidateSet < (isFlagSet(20) ? 2 : 1); candidateSet++) {
            for (int ii = 0; ii < used[candidateSet]; ii++)
            {
              int goodsIdx = settingCandidates[candidateSet][ii];
              boolean occupied = false;
              // eventRules[room][slot][0] is the count of slots listed after it. If any listed
              // slot already holds goods, this slot is left empty.
              for (int candidateIdx = 0; candidateIdx < this.eventRules[this.flags2[14]][goodsIdx][0]; candidateIdx++) {
                if (this.slotItems[this.eventRules[this.flags2[14]][goodsIdx][(candidateIdx + 1)]] >= 0)
                {
                  occupied = true;
                  break;
                }
              }
              if (!occupied)
              {
                int newGoods = pickRandomGoods(goodsIdx);
                // -1 means nothing fits, so the slot stays empty.
                if (newGoods >= 0) {
                  this.slotItems[goodsIdx] = newGoods;
                }
              }
            }
          }
          refreshGoods();
          saveGame("auto-set finish");
          
          this.soundPlayer.playSe(4);
          startFade(3, 4, 4);
          this.spriteDrawer.setWait(5);
          this.spriteDrawer.setFocus(0);
        }
        else
        {
          this.state = 2;
        }
      }
      break;
    case 210: 
      if (updateState3()) {
        this.state = 200;
      }
      break;
    default: 
      break;
    }
  }
  
  private int pickRandomGoods(int setIndex)
  {
    int splitPos = 0;
    int[] candidates = new int[this.goodsCount];
    int[] lotteryTable = new int[this.goodsCount];
    int lotteryMax = 0;
    int winningIndex = -1;
    // Entry 0 of eventCounts is never a candidate. Only goods that are in stock, not collected and
    // not id 95 can be drawn.
    for (int goodsIdx = 1; goodsIdx < this.goodsCount; goodsIdx++) {
      if ((this.itemProgress[this.eventCounts[goodsIdx]] != 0) && (!this.collected[this.eventCounts[goodsIdx]]) && (this.eventCounts[goodsIdx] != 95))
      {
        boolean inUse = false;
        // Slot 7 is skipped as in the list build, so goods placed only there can still be drawn.
        for (int slot = 1; slot < 14; slot++) {
          if ((this.slotItems[slot] == this.eventCounts[goodsIdx]) && (slot != 0) && (slot != 7))
          {
            inUse = true;
            break;
          }
        }
        // Id 107 needs a nonzero flagTable entry for this room and slot. Where costTable marks the
        // slot with 2, only goods with a nonzero foodStage fit; everywhere else only goods with
        // foodStage 0 fit.
        if ((!inUse) && ((this.eventCounts[goodsIdx] != 107) || (this.flagTable[this.flags2[14]][setIndex] != 0))
          && (this.costTable[this.flags2[14]][setIndex] == 2 ? this.foodStage[this.eventCounts[goodsIdx]] != 0 : this.foodStage[this.eventCounts[goodsIdx]] == 0))
        {
          candidates[splitPos] = this.eventCounts[goodsIdx];
          
          float goodsScore = 0.0F;
          // Only features the goods rate nonzero and that hold right now add to its score.
          // Features 4 and 5 split slots 7 and up (or any slot in room 4) from the rest. Features
          // 6 to 13 match rooms 0 to 7.
          for (int feature = 0; feature < 14; feature++) {
            if (this.goodsStats[this.eventCounts[goodsIdx]][feature] != 0)
            {
              boolean f = false;
              switch (feature)
              {
              case 0: 
                if (this.featureA) {
                  f = true;
                }
                break;
              case 1: 
                if (this.featureB) {
                  f = true;
                }
                break;
              case 2: 
                if (this.featureC) {
                  f = true;
                }
                break;
              case 3: 
                if (this.featureD) {
                  f = true;
                }
                break;
              case 4: 
                if ((setIndex >= 7) || (this.flags2[14] == 4)) {
                  f = true;
                }
                break;
              case 5: 
                if ((setIndex < 7) && (this.flags2[14] != 4)) {
                  f = true;
                }
                break;
              case 6: 
                if (this.flags2[14] == 0) {
                  f = true;
                }
                break;
              case 7: 
                if (this.flags2[14] == 1) {
                  f = true;
                }
                break;
              case 8: 
                if (this.flags2[14] == 2) {
                  f = true;
                }
                break;
              case 9: 
                if (this.flags2[14] == 3) {
                  f = true;
                }
                break;
              case 10: 
                if (this.flags2[14] == 4) {
                  f = true;
                }
                break;
              case 11: 
                if (this.flags2[14] == 5) {
                  f = true;
                }
                break;
              case 12: 
                if (this.flags2[14] == 6) {
                  f = true;
                }
                break;
              case 13: 
                if (this.flags2[14] == 7) {
                  f = true;
                }
                break;
              default: 
                break;
              }
              if (f) {
                goodsScore += (float)this.goodsStats[this.eventCounts[goodsIdx]][feature];
              }
            }
          }
          // Each candidate's weight is ten times the absolute value of its score, or 100 when the
          // score is zero, so a negative score weighs the same as a positive one. Scores 3, -2 and
          // 0 give weights 30, 20 and 100. The table holds running totals of these weights.
          lotteryMax = (int)(lotteryMax + (goodsScore < 0.0F ? goodsScore * 0.1F * -1.0F * 100.0F : goodsScore > 0.0F ? goodsScore * 0.1F * 100.0F : 100.0F));
          lotteryTable[splitPos] = lotteryMax;
          splitPos++;
        }
      }
    }
    // Every candidate adds at least 10 to the total, so lotteryMax is positive whenever splitPos
    // is. With no candidate the method returns -1.
    if (splitPos != 0)
    {
      int dice = this.random.nextInt(lotteryMax);
      for (int i = 0; i < splitPos; i++) {
        // The first running total above the roll wins. With totals 30, 50 and 150, a roll of 35
        // picks the second candidate.
        if (dice < lotteryTable[i])
        {
          winningIndex = candidates[i];
          break;
        }
      }
    }
    return winningIndex;
  }
  
  private void updateScroll()
  {
    hidePageArrows();
    int mem = this.page;
    
    this.detailPicker.update(this.imageLoader, true);
    
    // Multiplying before dividing keeps integer precision in the conversion.
    this.scrollOffset = (this.detailPicker.scrollPosition * this.graphics.scaledWidth / this.graphics.scaledHeight);
    this.page = this.detailPicker.getPage();
    if (this.page != mem)
    {
      // A page change drops the selection, so the old description is no longer shown.
      this.cursorSlot = -1;
      this.soundPlayer.playSe(2);
    }
    // atEnd is true only while the picker sits exactly on a page and has stopped. Taps and the
    // page arrows are ignored while it moves.
    this.atEnd = false;
    if ((this.scrollOffset == 0) && (this.detailPicker.velocity == 0.0F)) {
      this.atEnd = true;
    }
  }
  
  private void hidePageArrows()
  {
    // With a single page, both arrows are hidden and cannot be touched.
    if (this.pageCount == 1)
    {
      this.spriteDrawer.visible[1] = false;
      this.spriteDrawer.disabled[1] = true;
      this.spriteDrawer.visible[2] = false;
      this.spriteDrawer.disabled[2] = true;
    }
  }
  
  private void drawGoodsList()
  {
    drawBackground(52);
    graphics.drawGlyph(images[51], graphics.scaledWidth - graphics.letterboxX - 28, -graphics.letterboxY + 28, 4);
    if (detailPicker != null) {
      detailPicker.draw();
    }
    // States from 200 on draw altView instead of the list.
    if (state < 200)
    {
      // the page before and after the current one are drawn too, for scrolling
      for (int i = -4; i < 8; i++)
      {
        // Adding the total place count before the modulo wraps negative offsets. With 9 goods (12
        // places) on page 0, i = -4 gives index 8, the first place of the last page; indexes 9 to
        // 11 are empty and skipped.
        int index = (page * 4 + i + (goodsCount2 + 3) / 4 * 4) % ((goodsCount2 + 3) / 4 * 4);
        if (index < goodsCount2)
        {
          int id = displayedGoods[index];
          // The term (i + 4) / 4 - 1 is -1, 0 or 1 for the previous, current and next page, each
          // one screen width apart.
          int x = slotPositions2[((i + 4) % 4)][0] + ((i + 4) / 4 - 1) * graphics.scaledWidth - scrollOffset;
          // Places wholly off screen are not drawn; 300 covers the width of a place.
          if ((x <= graphics.scaledWidth - graphics.letterboxX) && (x + 300 >= 0))
          {
            boolean isGrayed = false;
            // Collected goods with no stock that are not set out are drawn at half brightness. The
            // color scale is popped only when it was pushed.
            if (collected[id] && (itemProgress[id] == 0) && (!goodsOwned[index]))
            {
              isGrayed = true;
              graphics.setColorScale(0.5F, 0.5F, 0.5F);
            }
            int y = slotPositions2[((i + 4) % 4)][1];
            
            graphics.drawGlyph(images[53], x, y, 0);
            
            drawIcon(counts[id], x + 141 + 4, y + 145 + 10, 3);
            if (goodsOwned[index]) {
              graphics.drawGlyph(images[50], x + 141 + 4, y + 145 + 10, 3);
            }
            // Ids 95 to 99 never show the foodStage mark.
            if (((id < 95) || (id >= 100)) && (foodStage[id] < 2)) {
              if (foodStage[id] == 0) {
                graphics.drawGlyph(images[725], x + 21, y + 75, 0);
              } else {
                graphics.drawGlyph(images[724], x + 21, y + 75, 0);
              }
            }
            graphics.setFontSize(24);
            graphics.setRgb(0, 0, 0);
            graphics.drawText(itemNames[id], x + 141, y + 30, 1);
            if (collected[id]) {
              drawStockCount(itemProgress[id], x + 190, y + 270);
            }
            if (isGrayed) {
              graphics.popColorScale();
            }
          }
        }
      }
      graphics.drawGlyph(images[757], 26.0F, 716.0F, 0);
      if (cursorSlot >= 0)
      {
        String[] dialog = new String[3];
        // The selected goods' description is split into at most three lines.
        GlHost.splitLines(dialogueTable[displayedGoods[page * 4 + cursorSlot]][1], dialog);
        graphics.setFontSize(24);
        graphics.setRgb(0, 0, 0);
        for (int i = 0; i < 3; i++) {
          graphics.drawText(dialog[i], 64.0F, i * 38 + 754, 0);
        }
        // The highlight is drawn at fixed place positions, so it appears only while no page is
        // sliding.
        if (scrollOffset == 0)
        {
          graphics.drawGlyph(images[711], slotPositions2[cursorSlot][0] - 2, slotPositions2[cursorSlot][1] - 2, 0);
          
          graphics.setAlpha(imageLoader.cycle(frameCount, 16) * 16);
          graphics.drawGlyph(images[712], slotPositions2[cursorSlot][0] - 2, slotPositions2[cursorSlot][1] - 2, 0);
          graphics.setAlpha(255);
        }
      }
      drawTabButtons(page + 1, pageCount, 0);
    }
    else if (altView != null)
    {
      altView.draw();
    }
    spriteDrawer.draw(0);
  }
  
  private void drawStockCount(int count, int horizontalCenter, int y)
  {
    // The icon sits 60 pixels to the left of the number's center.
    drawIcon(11, (float)(horizontalCenter - 60), (float)y, 0);
    drawNumber(count, (float)horizontalCenter, (float)y, 0);
  }
}
