package jp.co.cymevan.nekoatsume;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.widget.ListWindow;

public class GameScene extends BaseScene {
    private static final int LOCALE_JP = 0;

    public GaugeBar fader;

    public int nextProc;

    public int phase;

    public SpriteRenderer graphics;

    public GlHost imageLoader;

    public SoundPlayer soundPlayer;

    public SpriteDrawer spriteDrawer;

    public int pendingAction;

    public Random random;

    public Sprite actorSprite;

    public int coins;

    int selectedIndex;
    boolean touchLatched;
    int pendingIndex;
    int scrollX;
    Texture rewardTexture;
    int counter;
    int rewardIndex;
    int rewardY;
    float rewardScale;
    int itemIndex;
    boolean isSpecialDay;

    public int[] rewardIconIds;
    ListWindow backgroundEffect;
    private long clockBase;

    public int confirmResult;

    private int state;

    private int phaseTimer;

    private ListWindow listWindow;

    boolean dirty = false;

    private boolean menuOpen = false;

    public int language = LOCALE_JP;

    public byte[] itemProgress = new byte[300];
    public int[] slotItems = new int[30];
    public int[] slotCounts = new int[30];
    public boolean[] albumFlags = new boolean[30];
    public short[][] nekoStates;
    public String[][] textTable;
    public SpriteAnimation[] catObjects;
    public byte[][] imageData2;
    public Texture[] images;
    public Sprite[] animations;
    public Sprite[] bubbles;
    public int[] flags2;
    public long[] timestamps;
    public String[] itemNames;
    public int[][] gridTable;
    public int[] itemMaterial;
    public int[][][] itemEffects;
    public int[] heights;
    public int[] gridCells;
    public Texture[] dialogTextures;
    public int[] imageData1;
    public int[] imageData3;
    public int[] albumCounts2;
    public int[] dayCounters;
    public boolean[] canSpawnSpecial;
    public boolean[] canSpawnBonus;
    public boolean[] unlocked;
    public String[] nekoNames;
    public short[] nekoIds;
    public short[] albumPictureIds;
    public long[] nekoTimestamps;
    public int[] roomLevels;
    public int[] bonusChance;
    int[] effectIds;
    String[] effectNames;
    int[] albumIds;
    int currentPage;
    private boolean[] slotUnlocked;
    private int eventCode;
    private boolean specialSpawnEnabled;
    private boolean exitRequested;
    private boolean[] roomSeen;
    private int[] stageMap;
    private int[][][] itemRewardTable;
    private int[] equipCounters;
    private int[][] rewardParams;
    private boolean animating;
    private boolean eventDone;
    private boolean confirmPending;
    private int hintIndex;
    private boolean isMenuOpen;
    private int pendingNeko;
    private int[][][] slotPositions;
    public int[] dialogIds;
    public String[] catNames;
    public int[] nekoFlags;
    public int[][] counts4;
    private boolean goodsMenuRequested;
    private int[] cardSlots;
    private String[] messageLines;
    private boolean busy3;
    private int advice;
    public boolean dialogOpen;
    private int[] boxPos;
    private int[] messageQueue;
    private String[] messageTexts;

    public void placeNeko(int nekoId, int slot, int slotPosition, int duration, int visitType) {
        // Visit type 5 lengthens the stay by 60% using integer math, e.g. 100 becomes 160. Cat 118
        // is exempt, so when it arrives through the recursive call below with a duration already
        // scaled for cat 117, it is not scaled twice.
        if(visitType == 5 && nekoId != 118) {
            duration = duration * 160 / 100;
        }

        // The duration goes into both [2] and [6]. A value above 32767 does not fit these short
        // slots and wraps around.
        nekoStates[nekoId][0] = ((short)slot);
        nekoStates[nekoId][1] = ((short)slotPosition);
        nekoStates[nekoId][2] = ((short)duration);
        nekoStates[nekoId][6] = ((short)duration);
        nekoStates[nekoId][7] = ((short)slotItems[slot]);
        nekoStates[nekoId][8] = ((short)visitType);

        ++dialogIds[nekoId];

        if(dialogIds[nekoId] > 9999) {
            dialogIds[nekoId] = 9999;
        }

        int item = slotItems[slot];
        // Cat 120 is counted against the stage's item from stageMap instead of the item in its
        // slot.
        if(nekoId == 120) {
            item = stageMap[flags2[14]];
        }

        ++counts4[nekoId][item];

        // Scale all counts of this cat down once one of them gets too large
        if(counts4[nekoId][item] > 99) {
            for(item = 0; item < 215; ++item) {
                if(counts4[nekoId][item] > 1) {
                    counts4[nekoId][item] = counts4[nekoId][item] * 7 / 10;
                }
            }
        }

        // The loop above reused item as its counter, so the slot's item is read again here.
        item = slotItems[slot];
        nekoStates[nekoId][4] = ((short)gridTable[item][slotPosition]);

        int tries = 0;
        while(tries < 4) {
            // The variant is drawn from [0, heights[action]). A height of zero makes nextInt throw
            // IllegalArgumentException.
            nekoStates[nekoId][5] = ((short)this.random.nextInt(this.heights[nekoStates[nekoId][4]]));
            if(this.itemEffects[nekoStates[nekoId][4]][nekoStates[nekoId][5]][2] != 0) {
            }

            ++tries;
        }

        // Cat 108 in slot 0 advances flags2[9] until getVisitProgress(0) is no longer positive.
        // The loop ends only when that happens.
        if(slot == 0 && nekoId == 108) {
            while(true) {
                float progress = this.getVisitProgress(0);
                if((progress > 0f ? 1 : 0) == 0) {
                    break;
                }

                ++this.flags2[9];
            }
        }

        // Cat 117 always brings cat 118 into the same slot, at position 6 when the slot holds item
        // 151 and at position 3 otherwise. The recursion goes only one level deep because 118 does
        // not match this branch. The nested call also updates 118's visit count and tallies.
        if(nekoId == 117) {
            if(slotItems[slot] == 151) {
                placeNeko(118, slot, 6, duration, visitType);
            }
            else {
                placeNeko(118, slot, 3, duration, visitType);
            }

            nekoTimestamps[118] = System.currentTimeMillis();
        }

        // Chance to receive a treasure from this cat
        if(this.flags2[12] > 0 || this.isFlagSet(this.albumPictureIds[nekoId] + 100)) {
            return;
        }

        // Treasure odds in percent. Ordinary cats (id below 100) need more than 10 visits and
        // special cats more than 4. Example: an ordinary cat on its 30th visit gets 20 / 10 + 2.5
        // = 4.5; slot above 7 makes that 5.175, and visit type 2 makes it 6.21.
        float chance = (((float)(this.dialogIds[nekoId] - (nekoId < 100 ? 10 : 4))));
        if(chance < 0f) {
            return;
        }

        chance = chance / 10f + 2.5f;
        if(slot > 7) {
            chance = ((float)(((double)chance) * 1.15));
        }

        if(visitType == 2 || visitType == 3 || visitType == 5) {
            chance *= 1.2f;
        }

        if(visitType == 0) {
            chance *= 0.2f;
        }

        float threshold = 10f;
        if(visitType == 4) {
            // Visit type 4 doubles the chance and adds 10 points. Example: 4.5 becomes 19.0.
            chance = chance * 2f + 10f;
            threshold = chance;
        }
        else {
            threshold = chance;
        }

        // Scaling by 100 turns the percentage into a count out of 10000, so a chance of 6.21
        // becomes 621 and wins when nextInt(10000) is below 621.
        threshold *= 100f;
        if(((float)this.random.nextInt(10000)) < threshold) {
            // Stored as id + 1 so that zero means nothing is pending and cat 0 can still be
            // recorded. The game is saved at once so the pending treasure survives a restart.
            this.flags2[12] = nekoId + 1;
            this.saveGame("get takara");
        }
    }

    /**
     * Returns the lowest unlocked visiting cat id below 150 whose grid action equals the argument,
     * or -1 when there is none.
     */
    private int getEcoSlot(int action) {
        for(int i = 0; i < 150; ++i) {
            if(!this.unlocked[i]) {
                continue;
            }

            if(this.isVisiting(i) && (this.nekoStates[i][4] == action)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Counters are zeroed before rebuilding because buildSlotRewards appends at the current
     * counter. A slot with a negative item is empty, and its slotCounts value is left unchanged.
     */
    private void refreshPlacements() {
        int i = 0;
        for(i = 0; i < 20; ++i) {
            this.equipCounters[i] = 0;
        }

        i = 0;
        while(i < this.slotItems.length) {
            if(this.slotItems[i] < 0) {
            }
            else {
                this.slotCounts[i] = this.buildSlotRewards(i, true);
            }

            ++i;
        }
    }

    private int countPlacedNeko() {
        int count = 0;

        for(int i = 0; i < 150; ++i) {
            if(unlocked[i] && isVisiting(i)) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Builds the reward entries for one slot and appends them at equipCounters[idx], so the caller
     * must reset that counter first. The return value comes from the last visiting cat in id order
     * (2 for cat 120, otherwise 1), or 0 when no cat is in the slot.
     */
    private int buildSlotRewards(int idx, boolean loadSprites) {
        int neko;
        int rewards = 0;

        for(neko = 0; neko < 150; ++neko) {
            if(this.unlocked[neko]) {
                if(!this.isVisiting(neko) || (this.nekoStates[neko][0] != idx)) {
                }
                else {
                    rewards = neko == 120 ? 2 : 1;

                    if(loadSprites) {
                        this.loadNekoSprite(neko, idx);
                        // Bit 0 of nekoFlags marks a cat whose sprite was loaded for its slot.
                        this.nekoFlags[neko] |= 1;
                    }

                    int action = this.gridTable[this.slotItems[idx]][this.nekoStates[neko][1]];
                    // A negative material marks an action that adds no reward entry.
                    if(this.itemMaterial[action] < 0) {
                    }
                    else {
                        this.itemRewardTable[idx][this.equipCounters[idx]][0] = this.itemMaterial[action];
                        this.itemRewardTable[idx][this.equipCounters[idx]][1] = this.itemEffects[action][this.nekoStates[neko][5]][3];
                        ++this.equipCounters[idx];
                    }
                }
            }
        }

        return rewards;
    }

    /**
     * The old sprite is released before a new one is made, so its textures are freed first.
     * Archive slot 0 is reused for every load, so each open is closed before the next one.
     */
    private void loadNekoSprite(int neko, int slot) {
        if(this.bubbles[neko] != null) {
            this.bubbles[neko].release();
            this.bubbles[neko] = null;
        }

        this.bubbles[neko] = new Sprite(this.imageLoader);

        short action = this.nekoStates[neko][4];
        short variant = this.nekoStates[neko][5];
        // Zero means no bonus. The bonus branch below stores a value from 80 to 119.
        this.rewardParams[neko][0] = 0;
        // Special cats (id 100 and above) use fixed image and animation archives indexed by
        // nekoIds. The switch then picks a motion for particular items and sets the album flag for
        // some slots.
        if(neko >= 100) {
            this.imageLoader.openArchive(0, "img_neko_special");
            this.bubbles[neko].setImage(this.imageLoader.loadTexture(0, this.nekoIds[neko]));
            this.imageLoader.closeArchive(0);
            this.imageLoader.openArchive(0, "anm_neko_special");
            this.bubbles[neko].setAnimation(this.imageLoader.loadAnimation(0, this.nekoIds[neko]), 0);
            this.imageLoader.closeArchive(0);
            if(neko == 108 && slot != 0) {
                this.bubbles[neko].setMotion(1);
                this.albumFlags[slot] = true;
            }
            else {
                this.bubbles[neko].setMotion(0);
            }

            switch(neko) {
                case 100: 
                case 101: 
                case 115: 
                case 130: {
                    this.albumFlags[slot] = true;
                    break;
                }
                case 102: {
                    if(this.slotItems[slot] == 143) {
                        this.bubbles[neko].setMotion(1);
                    }

                    break;
                }
                case 103: {
                    if(this.slotItems[slot] == 128) {
                        this.bubbles[neko].setMotion(1);
                    }
                    else {
                        this.albumFlags[slot] = true;
                    }

                    break;
                }
                case 107: {
                    if(this.slotItems[slot] == 124) {
                        this.bubbles[neko].setMotion(1);
                    }
                    else {
                        this.albumFlags[slot] = true;
                    }

                    break;
                }
                case 108: {
                    if(this.slotItems[slot] == 200) {
                        this.bubbles[neko].setMotion(3);
                    }

                    break;
                }
                case 109: {
                    if(this.slotItems[slot] == 65) {                
                         this.bubbles[neko].setMotion(1);
                    }

                    break;
                }
                case 111: {
                    if(this.slotItems[slot] == 102) {
                        this.bubbles[neko].setMotion(1);
                    }

                    break;
                }
                case 112: {
                    if(this.slotItems[slot] == 140) {
                        this.bubbles[neko].setMotion(1);
                        this.roomSeen[112] = true;
                    }
                    else {
                        this.albumFlags[slot] = true;
                    }

                    break;
                }
                case 116: {
                    // Cat 116 switches to motion 1 when the stage is 4 or 7, when the slot is 7 or
                    // above, or when the slot holds item 67, 106 or 114.
                    if(this.flags2[14] != 4 && this.flags2[14] != 7 && slot < 7 && this.slotItems[slot] != 67
                            && this.slotItems[slot] != 106 && this.slotItems[slot] != 114) {
                        break;
                    }

                    this.bubbles[neko].setMotion(1);
                    
                    break;
                }
                case 117: {
                    if(this.slotItems[slot] == 151) {
                        this.bubbles[neko].setMotion(1);
                    }

                    break;
                }
                case 118: {
                    if(this.slotItems[slot] == 151) {
                        this.bubbles[neko].setMotion(1);
                    }

                    break;
                }
                case 119: {
                    if(this.slotItems[slot] == 162) {
                        this.roomSeen[119] = true;
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
        else {
            // Each itemEffects row is read as {animation, motion, goods image, reward value}. A
            // goods image of 0 means none is loaded.
            if(this.itemEffects[action][variant][2] != 0) {
                this.loadGoodsImage(this.slotItems[slot], false, this.itemEffects[action][variant][2]);
            }

            int anim = this.itemEffects[action][variant][0];
            int motion = this.itemEffects[action][variant][1];
            // With roomLevels[neko] percent chance, animation 3 with motion 2 becomes animation 0
            // with motion 0, but only when both the action and the scene allow special spawns.
            if(this.canSpawnSpecial[action] && this.specialSpawnEnabled && (anim == 3)) {
                if(motion == 2) {
                    if(this.random.nextInt(100) < this.roomLevels[neko]) {
                        motion = 0;
                        anim = 0;
                    }
                }
            }

            // With bonusChance[neko] percent chance, animation 5 with motion 0 becomes animation 1
            // and records a bonus value.
            if(this.canSpawnBonus[action] && (anim == 5)) {
                if(motion == 0) {
                    if(this.random.nextInt(100) < this.bonusChance[neko]) {
                        this.rewardParams[neko][0] = this.random.nextInt(40) + 80;
                        motion = 0;
                        anim = 1;
                    }
                }
            }

            this.imageLoader.openArchive(0, this.nekoNames[neko]);
            this.bubbles[neko].setImage(this.imageLoader.loadTexture(0, this.gridCells[anim]));
            this.imageLoader.closeArchive(0);
            this.imageLoader.openArchive(0, "anm_neko");
            this.bubbles[neko].setAnimation(this.imageLoader.loadAnimation(0, anim), 0);
            this.imageLoader.closeArchive(0);
            this.bubbles[neko].setMotion(motion);
        }
    }

    /**
     * The treasure scene actor always uses texture 39 and animation 48 for ordinary cats. Special
     * cats use their own archives with motion 2.
     */
    private void loadActorSprite(int neko) {
        if(this.actorSprite != null) {
            this.actorSprite.release();
            this.actorSprite = null;
        }

        this.actorSprite = new Sprite(this.imageLoader);

        if(neko >= 100) {
            this.imageLoader.openArchive(0, "img_neko_special");
            this.actorSprite.setImage(this.imageLoader.loadTexture(0, this.nekoIds[neko]));
            this.imageLoader.closeArchive(0);
            this.imageLoader.openArchive(0, "anm_neko_special");
            this.actorSprite.setAnimation(this.imageLoader.loadAnimation(0, this.nekoIds[neko]), 0);
            this.imageLoader.closeArchive(0);
            this.actorSprite.setMotion(2);
        }
        else {
            this.imageLoader.openArchive(0, this.nekoNames[neko]);
            this.actorSprite.setImage(this.imageLoader.loadTexture(0, 39));
            this.imageLoader.closeArchive(0);
            this.imageLoader.openArchive(0, "anm_neko");
            this.actorSprite.setAnimation(this.imageLoader.loadAnimation(0, 48), 0);
            this.imageLoader.closeArchive(0);
            this.actorSprite.setMotion(0);
        }
    }
    
    /**
     * Per-frame scene state machine. States: 0 loads and starts music; 1 rebuilds the buttons; 2
     * is idle play; 5 and 6 handle quitting; 10 is the food menu; 20 and 21 handle item
     * replacement; 25 follows an empty-item message; 50 to 52 present a treasure.
     */
    private void updatePhase() {
        int dragX;
        switch(state) {
            // No break, so the loading state falls through into the state-1 button rebuild in the
            // same frame.
            case 0: {
                this.releaseImages(0);
                this.loadSysImages(4);
                if(isSpecialDay) {
                    this.playBgm("bgm_org");
                } else {
                    this.playBgm("bgm_main");
                }
                this.scheduleUpdateIfIdle();
            }

            case 1: {
                this.spriteDrawer.clear();
                this.animating = false;
                this.eventDone = false;
                this.spriteDrawer.resetSelection(0);
                this.spriteDrawer.addButton(0, 652, 652, -1, null, 10 - this.graphics.offsetX, 10 - this.graphics.offsetY, 122, 128, 0, 0);
                if(this.slotItems[0] >= 0) {
                    this.drawItemFrame(1, 0, this.slotPositions[this.flags2[14]][0][2], this.slotPositions[this.flags2[14]][0][3], 30, 0);
                }

                if(this.slotItems[7] >= 0) {
                    this.drawItemFrame(3, 0, this.slotPositions[this.flags2[14]][7][2], this.slotPositions[this.flags2[14]][7][3], 30, 1);
                }

                if(this.isFlagSet(10)) {
                    if(this.slotItems[0] < 0) {
                        if(this.slotUnlocked[0]) {
                            this.spriteDrawer.addButton(1, 1000, 1000, -1, null, this.slotPositions[this.flags2[14]][0][2] - 42 - 10, this.slotPositions[this.flags2[14]][0][3] - 102 - 10, 104, 122, 42, 0);
                        }
                    }

                    if(this.slotItems[7] < 0) {
                        if(this.slotUnlocked[1]) {
                            if(this.isFlagSet(20)) {
                                this.spriteDrawer.addButton(3, 1000, 1000, -1, null, this.slotPositions[this.flags2[14]][7][2] - 42 - 10, this.slotPositions[this.flags2[14]][7][3] - 102 - 10, 104, 122, 42, 1);
                            }
                        }
                    }
                }

                if(this.coins > 0) {
                    this.spriteDrawer.addButton(2, 684, 684, -1, null, 370, this.graphics.screenHeight - this.graphics.offsetY - 70, 230, 68, 4, 0);
                }

                this.state = 2;
                if(this.isFlagSet(21)) {
                    this.clearFlag(21);
                    this.setAdvice(20);
                }

                if (!isFlagSet(1) && !isFlagSet(10)) {
                    setAdvice(10);
                    showOverlay(0);
                }

                if (isFlagSet(5)) {
                    clearFlag(1);
                    setAdvice(18);
                }

                if(this.isFlagSet(10)) {
                    this.layoutPhotoSlots(true);
                }

                // Warn when the device clock went backwards since the last session
                if(this.isFlagSet(10)) {
                    if(this.advice <= 0) {
                        // Integer division truncates toward zero, so the warning needs clockBase
                        // of -301000 or lower. A value of -300999 divides to -300 and stays
                        // silent.
                        if(this.clockBase / 1000 < -300) {
                            if(this.language == LOCALE_JP) {
                                this.setSystemMessage("\u65f6\u9488\u8fd4\u56de\u5230\u4e4b\u524d\u7684\u65f6\u5019%r\u4e0b\u6b21\u66f4\u65b0\u662f\u5728%r["
                                        + this.formatTime(this.timestamps[0] - this.clockBase) + "]\u4e4b\u540e");
                            }
                            else {
                                this.setSystemMessage("Your clock has reversed since%ryour last play session. The game%rwill not update until [" 
                                        + this.formatTime(this.timestamps[0] - this.clockBase) + "].");
                            }
                        }
                    }
                }

                this.pendingNeko = -1;
                this.pendingIndex = -1;

                refreshRoom();
                break;
            }

            case 2: {
                if(this.exitRequested) {
                    this.menuOpen = false;
                    this.dirty = true;
                    this.nextProc = 2;
                    this.phase = 2;
                    this.state = 0;
                    this.phaseTimer = 0;
                    this.spriteDrawer.clear();
                    this.releaseSprites();
                }

                this.countTouchedHits();
                this.hintIndex = 0;
                if(this.hintIndex > 40) {
                    if(!this.isMenuOpen) {
                        this.isMenuOpen = true;
                        this.initList();
                    }
                    else {
                        this.isMenuOpen = false;
                        this.listWindow = null;
                    }

                    this.hintIndex = 0;
                }

                if(this.isMenuOpen) {
                    this.listWindow.update();
                    return;
                }

                if(this.isFlagSet(2) && this.pendingAction < 0) {
                    if(this.imageLoader.isTapped()) {
                        this.setAdvice(11);
                    }
                }

                // Only one of flags 30, 31 and 32 is handled per frame, in that order. The others
                // wait for later frames.
                if(this.isFlagSet(30)) {
                    this.clearFlag(30);
                    this.setAdvice(21);
                }
                else if(this.isFlagSet(31)) {
                    this.clearFlag(31);
                    this.setAdvice(22);
                }
                else if(this.isFlagSet(32)) {
                    this.clearFlag(32);
                    this.setAdvice(30);
                }

                // Queued entries of 100 and above are system messages, the rest are advice ids
                if(this.eventCode >= 0 && this.advice == 0 && !this.busy3) {
                    if(this.messageQueue[this.eventCode] >= 100) {
                        this.setSystemMessage(this.messageTexts[this.messageQueue[this.eventCode] - 100]);
                    }
                    else {
                        this.setAdvice(this.messageQueue[this.eventCode]);
                    }

                    ++this.eventCode;
                    if(this.messageQueue[this.eventCode] < 0) {
                        this.eventCode = -1;
                    }
                }

                // Buttons 1, 3 and 12 to 31 follow the room scroll from a base offset of -80.
                this.spriteDrawer.setOffset(1, -80 - this.scrollX, 0);
                this.spriteDrawer.setOffset(3, -80 - this.scrollX, 0);
                int button = 12;
                while(button < 32) {
                    this.spriteDrawer.setOffset(button, -80 - this.scrollX, 0);
                    ++button;
                }

                // The treasure presentation takes over once no advice is showing and a treasure is
                // pending. It clears the buttons and returns, so no action is handled this frame.
                if(this.advice == 0 && this.flags2[12] > 0) {
                    this.scrollX = (int)this.backgroundEffect.x;
                    this.spriteDrawer.clear();
                    this.rewardIndex = this.flags2[12] - 1;
                    // The album picture of the giving cat selects the entry that chooses both the
                    // icon (through effectIds) and the name drawn in state 52.
                    this.counter = this.albumIds[this.albumPictureIds[this.rewardIndex]];
                    if(this.language == LOCALE_JP) {
                        GlHost.splitLines(this.catNames[this.rewardIndex] + "\u90a3\u91cc%r\u5f97\u5230\u4e86\u3010\u5b9d\u7269\u3011", this.messageLines);
                    }
                    else {
                        GlHost.splitLines("You received a @cc1111ff@memento@cb@%rfrom " + this.catNames[this.rewardIndex] + ".", this.messageLines);
                    }

                    this.loadActorSprite(this.rewardIndex);
                    if(this.rewardTexture != null) {
                        this.imageLoader.releaseTexture(this.rewardTexture);
                        this.rewardTexture = null;
                    }

                    this.imageLoader.openArchive(0, "img_takara");
                    this.rewardTexture = this.imageLoader.loadTexture(0, this.rewardIconIds[this.effectIds[this.counter]]);
                    this.imageLoader.closeArchive(0);
                    // Archives 0 and 1 are open together here and are closed in reverse order.
                    this.imageLoader.openArchive(0, "anm_sys_anime");
                    this.imageLoader.openArchive(1, "img_sys_anime");
                    this.animations[1] = new Sprite(this.imageLoader);
                    this.animations[1].init();
                    this.animations[1].setAnimation(this.imageLoader.loadAnimation(0, 1), 0);
                    this.animations[1].images[0] = this.imageLoader.loadTexture(1, 1);
                    this.imageLoader.closeArchive(1);
                    this.imageLoader.closeArchive(0);
                    // Ordinary cats slide in from y 900 to 330. Special cats stay at 320 and fade
                    // in from scale 0 instead.
                    if(this.rewardIndex < 100) {
                        this.rewardY = 900;
                    }
                    else {
                        this.rewardY = 320;
                        this.rewardScale = 0f;
                    }

                    this.state = 50;
                    this.phaseTimer = 0;
                    this.fader.fadeTo(2, 232, 5);
                    return;
                }

                switch(this.pendingAction) {
                    case 0: {
                        this.buildFoodMenu(9);
                        this.state = 10;
                        break;
                    }
                    case 1: {
                        this.soundPlayer.playSe(6);
                        if(this.language == LOCALE_JP) {
                            this.setYesNo("\u8981\u7ed3\u675f\u6e38\u620f\u5417\uff1f");
                        }
                        else {
                            this.setYesNo("Close this application?");
                        }

                        this.state = 5;
                        break;
                    }
                    case 4: {
                        this.soundPlayer.playSe(0);
                        this.startFade(7, 4, 4);
                        this.spriteDrawer.hide(5);
                        this.spriteDrawer.resetSelection(0);
                        break;
                    }
                    case 21: {
                        if(!this.spriteDrawer.secondaryMode) {
                            int neko = this.cardSlots[this.spriteDrawer.getSelected(0)];
                            this.soundPlayer.playSe(0);
                            this.pendingNeko = neko;
                            this.startFade(4, 4, 4);
                            this.spriteDrawer.resetSelection(0);
                            return;
                        }

                        this.soundPlayer.playSe(0);
                        this.pendingIndex = this.spriteDrawer.getSelected(0);
                        this.startFade(11, 0, 0);
                        this.spriteDrawer.hide(5);
                        this.spriteDrawer.resetSelection(0);
                        break;
                    }
                    case 30: {
                        if(this.spriteDrawer.getSelected(0) == 0) {
                            this.currentPage = 0;
                        }
                        else {
                            this.currentPage = 1;
                        }

                        // Page 0 edits slot 0 and page 1 edits slot 7, matching the buttons added
                        // in state 1.
                        this.promptReplace(this.slotItems[this.currentPage * 7 + 0]);
                        this.spriteDrawer.addButton(28, 14, 14, -1, null, 121, 250, 58, 88, 10, 0);
                        this.spriteDrawer.addButton(29, 15, 15, -1, null, 481, 250, 58, 88, 11, 0);
                        this.spriteDrawer.highlighted[28] = true;
                        this.spriteDrawer.highlighted[29] = true;
                        this.state = 20;
                        this.soundPlayer.playSe(6);
                        break;
                    }
                    case 42: {
                        this.slotUnlocked[this.spriteDrawer.getSelected(0)] = false;
                        // Selection 0 removes button 1 and selection 1 removes button 3, the
                        // empty-slot buttons for slots 0 and 7.
                        this.spriteDrawer.remove(this.spriteDrawer.getSelected(0) * 2 + 1);
                        if(this.language == LOCALE_JP) {
                            this.setSystemMessage("\u6ca1\u6709\u51c6\u5907\u597d\u98df\u7269%r\u8bf7\u4ece\u300c\u7269\u54c1\u300d\u4e2d\u51c6\u5907%r\u65b0\u7684\u98df\u7269");
                        }
                        else {
                            this.setSystemMessage("No snacks has been placed.%rSelect and place a new%rsnack from your [Goodies].");
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Any pending action takes up the frame, so touch scrolling runs only when nothing
                // is pending.
                if(this.pendingAction >= 0) {
                    return;
                }

                this.updateTouchScroll();
                break;
            }
            case 5: {
                if(this.dialogOpen) {
                    return;
                }

                // Zero continues to the quit fade. Any other result returns to idle play.
                if(this.confirmResult != 0) {
                    this.state = 2;
                    this.soundPlayer.playSe(1);
                }
                else {
                    this.state = 6;
                    this.phaseTimer = 0;
                    this.fader.fadeTo(0, 255, 64);
                }

                break;
            }
            case 6: {
                ++this.phaseTimer;
                // Holds for five frames under the fade before the app is finished.
                if(this.phaseTimer <= 4) {
                    return;
                }

                this.finishApp();
                break;
            }
            case 10: {
                if(!this.updateFoodMenu()) {
                    return;
                }

                this.state = 1;
                break;
            }
            case 20: {
                if(!this.imageLoader.isTouching()) {
                    this.touchLatched = false;
                }

                // A horizontal swipe over the item area pages through the items
                if(this.pendingAction == -1 && !this.touchLatched) {
                    if(this.imageLoader.isTouchInRect(170, 160, 300, 260)) {
                        dragX = this.imageLoader.x[this.imageLoader.pointerIndex] - this.imageLoader.startX[this.imageLoader.pointerIndex];
                        if(dragX > 80) {
                            this.pendingAction = 10;
                            this.touchLatched = true;
                        }
                        else if(dragX < -80) {
                            this.pendingAction = 11;
                            this.touchLatched = true;
                        }
                    }
                }

                switch(this.pendingAction) {
                    case 10: {
                        this.promptReplace(this.stepItemIndex(this.selectedIndex, -1));
                        this.soundPlayer.playSe(2);
                        break;
                    }
                    case 11: {
                        this.promptReplace(this.stepItemIndex(this.selectedIndex, 1));
                        this.soundPlayer.playSe(2);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                if(this.dialogOpen) {
                    return;
                }

                this.confirmPending = false;
                this.spriteDrawer.remove(28);
                this.spriteDrawer.remove(29);
                // A nonzero result cancels the change and rebuilds the buttons without applying
                // anything.
                if(this.confirmResult != 0) {
                    this.state = 1;
                    this.soundPlayer.playSe(1);
                    return;
                }

                // Index 0 skips the stock check. Any other item with zero progress left shows a
                // message, and state 25 then opens the goods menu.
                if(this.selectedIndex != 0) {
                    if(this.itemProgress[this.selectedIndex] == 0) {
                        if(this.language == LOCALE_JP) {
                            this.setSystemMessage(this.itemNames[this.selectedIndex] + "\u7528\u5b8c\u4e86");
                        }
                        else {
                            this.setSystemMessage("You don't have any%r" + this.itemNames[this.selectedIndex] + ".");
                        }

                        this.state = 25;
                        break;
                    }
                }

                this.state = 21;
                this.phaseTimer = 0;
                this.fader.fadeTo(0, 255, 64);
                return;
            }
            case 21: {
                // The new setting is applied on the sixth frame, while the screen is faded out.
                if(this.phaseTimer > 5) {
                    this.resetSetting(this.itemIndex, this.selectedIndex);
                    this.state = 1;
                    this.soundPlayer.playSe(4);
                    this.phaseTimer = 0;
                    this.fader.fadeTo(0, 0, 64);
                    return;
                }

                ++this.phaseTimer;
                break;
            }
            case 25: {
                if(this.busy3) {
                    return;
                }

                this.startFade(6, 4, 4);
                this.goodsMenuRequested = true;
                this.spriteDrawer.hide(5);
                this.spriteDrawer.hide(6);
                this.spriteDrawer.hide(0);
                this.spriteDrawer.resetSelection(0);
                break;
            }
            case 50: {
                if(this.actorSprite != null) {
                    this.actorSprite.update();
                }

                ++this.phaseTimer;
                if(this.rewardIndex < 100) {
                    if(this.phaseTimer > 40) {
                        // The slide starts after 40 frames and moves 5 per frame, so going from
                        // 900 to 330 takes 114 frames.
                        this.rewardY -= 5;
                        if(this.rewardY > 330) {
                            return;
                        }

                        this.rewardY = 330;
                        this.state = 51;
                        this.phaseTimer = 0;
                        if(this.actorSprite == null) {
                            return;
                        }

                        this.actorSprite.setMotion(1);
                    }
                }
                else if(this.phaseTimer > 80) {
                    // After 80 frames the scale grows by 0.03 per frame and is clamped at 1. 33
                    // steps give only 0.99, so the 34th step finishes.
                    this.rewardScale += 0.03f;
                    if(this.rewardScale < 1f) {
                        return;
                    }

                    this.rewardScale = 1f;
                    this.state = 51;
                    this.phaseTimer = 0;
                }

                break;
            }
            case 51: {
                ++this.phaseTimer;
                if(this.phaseTimer > 10) {
                    if(this.imageLoader.isTapped()) {
                        this.soundPlayer.playSe(7);
                        this.state = 52;
                        this.phaseTimer = 0;
                        // Setting the album flag before clearing the pending treasure and saving
                        // means placeNeko never offers this cat's treasure again, and both changes
                        // are written in the same save.
                        this.setFlag(this.albumPictureIds[this.rewardIndex] + 100);
                        this.flags2[12] = 0;
                        this.saveGame("takaraget ok");
                    }
                }

                break;
            }
            case 52: {
                this.animations[1].update();
                ++this.phaseTimer;
                if(this.phaseTimer > 10) {
                    if(this.imageLoader.isTapped()) {
                        if(this.actorSprite != null) {
                            // The actor sprite and reward texture are released before returning to
                            // state 1, so the next treasure loads fresh ones.
                            this.actorSprite.release();
                            this.actorSprite = null;
                        }

                        if(this.rewardTexture != null) {
                            this.imageLoader.releaseTexture(this.rewardTexture);
                            this.rewardTexture = null;
                        }

                        this.animations[1].release();
                        this.fader.fadeTo(2, 0, 64);
                        this.state = 1;
                    }
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    private void drawFrame() {
        this.drawRoom(true);

        this.spriteDrawer.draw(0);
        this.fader.draw(2);
        // States 50 to 59 draw the treasure overlay in place of the shelf and list.
        if(this.state < 50 || (this.state >= 60)) {
            this.drawTopShelf();
            if(this.isMenuOpen) {
                this.drawList();
            }

            return;
        }

        if(this.rewardIndex < 100) {
            if(this.actorSprite != null) {
                this.actorSprite.draw(this.graphics, this.rewardY, 640, 0, 0);
            }
        }
        else {
            if((this.rewardScale > 0f)) {
                // The special cat is tinted by its scale, so it brightens as it grows.
                this.graphics.setColor(this.rewardScale, this.rewardScale, this.rewardScale);
                if(this.actorSprite != null) {
                    this.actorSprite.draw(this.graphics, 320, 640, 0, 0);
                }

                this.graphics.resetColor();
            }
        }

        if(this.state != 52) {
            return;
        }

        this.graphics.drawImage(this.images[734], 320.0F, 200.0F, 1);
        this.graphics.drawImage(this.rewardTexture, 320.0F, 370.0F, 3);
        this.graphics.setFontSize(24);
        this.graphics.drawString(this.effectNames[this.counter], 320.0F, 230.0F, 1);
        this.graphics.drawImage(this.images[758], ((float)this.boxPos[0]), 680.0F, 0);

        // Up to four message lines are drawn, 36 apart. Empty lines are skipped, and every one of
        // the four entries must be non-null.
        int line = 0;
        while(line < 4) {
            if(!this.messageLines[line].equals("")) {
                this.drawFormattedText(this.messageLines[line], ((float)(this.boxPos[0] + 48)), line * 36 + 716 + 2, 0);
            }

            ++line;
        }

        this.animations[1].draw(this.graphics, 320, 330, 0, 0);
    }

    private void updateTouchScroll() {
        // Scrolling happens only once flag 20 is set. The position is truncated to whole units.
        if (isFlagSet(20)) {
            this.backgroundEffect.update();
            scrollX = (int) backgroundEffect.x;
        }
    }

}
