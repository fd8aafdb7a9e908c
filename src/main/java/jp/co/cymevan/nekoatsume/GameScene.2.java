package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.Texture;

/**
 * Scene that owns the game's lookup tables and UI state. Every array is allocated in the
 * constructor at a fixed size, so later code indexes into them without size checks. Arrays of the
 * same length are kept in step by index: the 300-long, 150-long, 225-long, 70-long and 32-long
 * groups each share one index space.
 */
public class GameScene extends BaseScene {
    int sceneMode;
    public short[][] accessoryTable;
    public String[][] labels2;
    public short[][] cellMap;
    public int[] cellOffsets;
    public SpriteAnimation[] catObjects;
    public String[] names;
    public byte[][] imageData;
    public short[] albumTypes;
    public short[] albumLevels;
    public String[] soundNames;
    public Texture[] images;
    public Sprite[] animations;
    public Sprite[] animations2;
    public Sprite[] bubbles;
    public Texture[] faceSprites;
    public int[][][] foodTable;
    public int[][][] circlePoints;
    public int[][] counts2;
    public String[] menuLabels;
    public int[] flags2;
    public long[] timestamps;
    public String[] labels;
    public boolean canStart;
    public boolean blocked;
    public boolean hasSave;
    public String[] itemNames;
    public int[] counts;
    public String[][] dialogueTable;
    public boolean[] collected;
    public int[] goodsSlot;
    public int[][] goodsTable;
    public byte[] foodStage;
    public byte[] goodsCategory;
    public int[][] gridTable;
    public int[] itemSlotCounts;
    public int[] offsetsY;
    public int[] slotStates;
    public int[][] goodsStats;
    public int[] eventCounts;
    public int[] objectX;
    public int[] objectY;
    public int[] itemMaterial;
    public int[][][] itemEffects;
    public int[] heights;
    public int[] gridCells;
    public Texture[] cellImages;
    public Texture[] animFrames;
    public byte[] cellFlags;
    public int[][] catTable;
    public int[][] foodTable3;
    public boolean[][] flagsGrid;
    public int[][] itemGrid;
    public int[] goodsIds;
    public String[] itemLabels;
    public int[] costs;
    public int[] itemIds;
    public Texture[] dialogTextures;
    public int[] dayCounters;
    public int[] counts3;
    public int[] counters2;
    public int[] foodTable4;
    public int[] itemB;
    public int[] autumnBonus;
    public int[] albumCounts;
    public int[] rewardIds;
    public int[] albumPages;
    public boolean[] canSpawnSpecial;
    public boolean[] canSpawnBonus;
    public boolean[] unlocked;
    public String[] defaultNames;
    public String[] albumLabels;
    public String[] albumTitles;
    public String[] nekoNames;
    public short[] nekoIds;
    public short[] albumImageIds;
    public short[] albumValues;
    public short[] albumPictureIds;
    public short[] nekoRanks;
    public short[] itemScores;
    public short[][] itemWeights;
    public short[][] nekoItemPrefs;
    public int[] itemStocks;
    public int[][] albumPageMasks;
    public long[] albumDates;
    public int[] roomLevels;
    public int[] bonusChance;
    public int[] albumFilledCount;
    public short[][] nekoItemMods;
    public int[] albumPageCounts;
    public short[][] foodTable2;
    public int[][] adviceOptions;
    public String[][] menuCellTexts;
    public boolean[][] menuCellEnabled;
    public int[][] adviceSizes;
    public int[][] menuCellY;
    public int[] adviceHeights;
    int[] comboCounts;
    int[] effectIds;
    String[] effectNames;
    String[] descriptions;
    int[] effectDurations;
    int[] effectStarts;
    int[] albumIds;
    int[] effectAlphas;
    boolean[] effectActive;
    int[][] dropTable;
    boolean inAlbumMode;
    boolean hintShown;
    boolean highlightOne;
    boolean highlightTwo;
    boolean highlightThree;
    int menuCursor;
    int currentPage;
    String[] comments;
    int[] dialogColors;
    String versionName;
    private boolean[] slotUnlocked;
    boolean campaignRunning;
    boolean campaignReady;
    private int eventCode;
    private boolean eventDone;
    public boolean[] spriteVisible;
    public short[] itemImages;
    public String[] imageNames;
    public short[][] requiredItems;
    public short[] requiredCounts;
    public short[] requiredLevels;
    public short[][] requiredItemIds;
    public short[] requiredItemCounts;
    public short[] spriteLayers;
    public boolean[] spriteFlipped;
    public short[] itemPrices;
    public int[] roomOrder;
    public int[] colorPalette;
    public boolean adStarted;
    private boolean animating;
    private boolean isMusicOn;
    private boolean[] roomSeen;
    boolean isDebug;
    private boolean isNetworkBusy;
    private boolean isRetryPending;
    private int[] bgmIds;
    private String[][][] backgroundNames;
    private int[] menuItemCounts;
    private int[] menuItemIds;
    private int[] sideButtonIds;
    private int[] tileImageIds;
    private int[][][] slotPoints;
    private int[][][] slotRects;
    private int[] slotCounts;
    private int[][] catPlaceSlots;
    private boolean layoutLoaded;
    private boolean layoutChanged;
    private int[][] specialGoodsPairs;
    private int[][][] seasonalGoodsPairs;
    private boolean specialActive;
    private int specialCount;
    private boolean specialShown;
    private int specialIndex;
    private int[][] spotOrders;
    private int[][][] spotCoords;
    private int[][] spotSizes;
    private int[][] spotLargeFlags;
    private int[][][] spotGroups;
    private int[][] extraSpots;
    private int extraSpotIndex;
    private int[][] foodSpots;
    private boolean foodPlaced;
    int visitCounter;
    boolean menuOpen;
    boolean menuClosing;
    boolean menuMoved;
    private boolean menuLocked;
    public int selectedIndex;
    public boolean selectionActive;
    public boolean selectionChanged;
    public int selectedTab;
    public int[] catSortKeys;
    public int[] catSortOrder;
    public String[] catTitles;
    public int[] catScores;
    public int[][] catGoodsCounts;
    public int[] catGoodsTotals;
    private int[] catVisitFlags;
    private int[][] gridOrigins;
    private Texture[] goodsTextures;
    private Texture[] catTextures;
    private int panelX;
    private int panelY;
    private float fadeStep;
    private int[] tabOrder;
    private int[][] listOrigins;
    private int listScroll;
    private int listOffset;
    private boolean panelBusy;
    private String[] panelTexts;
    private boolean panelShown;
    private boolean panelHidden;
    public String passwordUrl;
    public String passwordUrlEn;
    public String surveyUrl;
    public String dailyUrl;
    public String dailyUrlEn;

    /**
     * Builds every table up front. Bounds come from these lengths, so growing one array of a
     * parallel group means growing all of its partners, or an index valid in one will throw in
     * another.
     */
    public GameScene(GActivity activity) {
        super(activity, 40, 640, 960);
        // 150 rows match the other 150-long tables such as unlocked and nekoIds; each row holds 9
        // values.
        accessoryTable = new short[150][9];
        // Only the outer array exists here. Each of the 25 rows stays null until assigned, so
        // reading labels2[i][j] before that throws NullPointerException. cellMap behaves the same
        // way.
        labels2 = new String[25][];
        cellMap = new short[25][];
        // Same length, 761, as images, so one index addresses both arrays.
        cellOffsets = new int[761];
        // Zero-length arrays make loops over them run no times until they are replaced. They are
        // not null, so .length is always readable.
        catObjects = new SpriteAnimation[0];
        names = new String[0];
        // No rows yet; the 2 only fixes the row width once rows are created.
        imageData = new byte[0][2];
        albumTypes = new short[32];
        // Index 0 keeps Java's default 0, so the table reads {0, 3, 1, 2}.
        short[] anValues = new short[4];
        anValues[1] = 3;
        anValues[2] = 1;
        anValues[3] = 2;
        albumLevels = anValues;

        soundNames = new String[12];
        images = new Texture[761];
        animations = new Sprite[4];
        animations2 = new Sprite[219];
        bubbles = new Sprite[150];
        faceSprites = new Texture[65];
        // A single slot whose inner array is null until filled; foodTable[0][i] throws until then.
        foodTable = new int[1][][];
        // Three point sets of 17 (x, y) pairs each; counts2 also has 3 rows.
        circlePoints = new int[3][17][2];
        counts2 = new int[3][4];
        menuLabels = new String[90];
        flags2 = new int[25];
        timestamps = new long[5];
        labels = new String[1];
        canStart = false;
        blocked = false;
        hasSave = false;
        // Start of the 300-long group. An id in 0..299 indexes itemNames, counts, dialogueTable,
        // collected, goodsSlot, goodsTable and the rest of this run in step.
        itemNames = new String[300];
        counts = new int[300];
        dialogueTable = new String[300][2];
        collected = new boolean[300];
        goodsSlot = new int[300];
        goodsTable = new int[300][3];
        foodStage = new byte[300];
        goodsCategory = new byte[300];
        // Start of the 225-long group. gridTable, itemSlotCounts, offsetsY, slotStates and
        // goodsStats share one index.
        gridTable = new int[225][10];
        itemSlotCounts = new int[225];
        offsetsY = new int[225];
        slotStates = new int[225];
        goodsStats = new int[225][14];
        // 215 matches the second dimension of catGoodsCounts, so an index valid here is valid
        // there.
        eventCounts = new int[215];
        objectX = new int[300];
        objectY = new int[300];
        itemMaterial = new int[300];
        itemEffects = new int[300][6][4];
        heights = new int[300];
        // cellImages, animFrames and cellFlags that follow are all 196 long and parallel to each
        // other.
        gridCells = new int[49];
        cellImages = new Texture[196];
        animFrames = new Texture[196];
        cellFlags = new byte[196];
        // Four 20 by 200 grids sharing row and column indices. The four 20-long arrays after them
        // share the row index.
        catTable = new int[20][200];
        foodTable3 = new int[20][200];
        flagsGrid = new boolean[20][200];
        itemGrid = new int[20][200];
        goodsIds = new int[20];
        itemLabels = new String[20];
        costs = new int[20];
        itemIds = new int[20];
        dialogTextures = new Texture[12];
        dayCounters = new int[300];
        counts3 = new int[300];
        counters2 = new int[300];
        foodTable4 = new int[300];
        itemB = new int[300];
        autumnBonus = new int[300];
        albumCounts = new int[300];
        rewardIds = new int[300];
        albumPages = new int[300];
        canSpawnSpecial = new boolean[300];
        canSpawnBonus = new boolean[300];
        // Start of the 150-long group: unlocked through albumPageCounts, and later roomSeen,
        // catPlaceSlots and the cat* arrays.
        unlocked = new boolean[150];
        defaultNames = new String[150];
        albumLabels = new String[150];
        albumTitles = new String[150];
        nekoNames = new String[150];
        nekoIds = new short[150];
        albumImageIds = new short[150];
        albumValues = new short[150];
        albumPictureIds = new short[150];
        nekoRanks = new short[150];
        itemScores = new short[150];
        itemWeights = new short[150][7];
        // Cross table with one row per 150-index entry and one column per 300-index id, so both
        // index spaces must stay at their sizes.
        nekoItemPrefs = new short[150][300];
        itemStocks = new int[300];
        albumPageMasks = new int[150][3];
        albumDates = new long[150];
        roomLevels = new int[150];
        bonusChance = new int[150];
        albumFilledCount = new int[150];
        // Square 150 by 150 table pairing two indices from the same 150-long space.
        nekoItemMods = new short[150][150];
        albumPageCounts = new int[150];
        foodTable2 = new short[100][4];
        // Five 40 by 64 tables share [row][cell] indices; adviceHeights holds one value per row.
        adviceOptions = new int[40][64];
        menuCellTexts = new String[40][64];
        menuCellEnabled = new boolean[40][64];
        adviceSizes = new int[40][64];
        menuCellY = new int[40][64];
        adviceHeights = new int[40];
        comboCounts = new int[3];
        // Eight 70-long parallel arrays, one slot per effect.
        effectIds = new int[70];
        effectNames = new String[70];
        descriptions = new String[70];
        effectDurations = new int[70];
        effectStarts = new int[70];
        albumIds = new int[70];
        effectAlphas = new int[70];
        effectActive = new boolean[70];
        // Each of the 100 rows has 3 values.
        dropTable = new int[100][3];
        inAlbumMode = false;
        hintShown = false;
        highlightOne = false;
        highlightTwo = false;
        highlightThree = false;
        menuCursor = 0;
        currentPage = 0;
        comments = new String[5];
        dialogColors = new int[5];
        versionName = "";
        slotUnlocked = new boolean[2];
        campaignRunning = false;
        campaignReady = false;
        // −1 is outside every array index, so it cannot be taken for a real entry. specialIndex,
        // targetIndex and pendingIndex use the same convention.
        eventCode = -1;
        eventDone = false;
        // Start of the 32-long group: spriteVisible through roomOrder share one index.
        // requiredItems allows up to 50 ids per entry and requiredItemIds up to 5.
        spriteVisible = new boolean[32];
        itemImages = new short[32];
        imageNames = new String[32];
        requiredItems = new short[32][50];
        requiredCounts = new short[32];
        requiredLevels = new short[32];
        requiredItemIds = new short[32][5];
        requiredItemCounts = new short[32];
        spriteLayers = new short[32];
        spriteFlipped = new boolean[32];
        itemPrices = new short[32];
        roomOrder = new int[32];
        // Values are packed as 0xRRGGBB; 16777215 is 0xFFFFFF and 255 is 0x0000FF. Index 0 keeps
        // the default 0.
        int[] dpValues = new int[13];
        dpValues[1] = 16777215;
        dpValues[2] = 16711680;
        dpValues[3] = 255;
        dpValues[4] = 3000621;
        dpValues[5] = 16776960;
        dpValues[6] = 46335;
        dpValues[7] = 16714480;
        dpValues[8] = 15754480;
        dpValues[9] = 15731440;
        dpValues[10] = 8421504;
        dpValues[11] = 8529485;
        dpValues[12] = 16753408;
        colorPalette = dpValues;
        adStarted = false;
        animating = false;
        isMusicOn = false;
        roomSeen = new boolean[150];
        isDebug = false;
        isNetworkBusy = false;
        isRetryPending = false;
        // Twelve consecutive ids, 54 through 65.
        bgmIds = new int[]{54,55,56,57,58,59,60,61,62,63,64,65};
        // two sizes of background sets, twelve images per set
        backgroundNames = new String[][][]{{{"sysimg_haikei_00", "sysimg_haikei_01", "sysimg_haikei_02", "sysimg_haikei_03",
                "sysimg_haikei_04", "sysimg_haikei_05", "sysimg_haikei_06", "sysimg_haikei_07", "sysimg_haikei_08",
                "sysimg_haikei_09", "sysimg_haikei_10", "sysimg_haikei_11"},
                {"sysimg_haikei_snow_00", "sysimg_haikei_snow_01", "sysimg_haikei_snow_02", "sysimg_haikei_snow_03",
                "sysimg_haikei_snow_04", "sysimg_haikei_snow_05", "sysimg_haikei_snow_06", "sysimg_haikei_snow_07",
                "sysimg_haikei_snow_08", "sysimg_haikei_snow_09", "sysimg_haikei_snow_10", "sysimg_haikei_snow_11"},
                {"sysimg_haikei_wa_00", "sysimg_haikei_wa_01", "sysimg_haikei_wa_02", "sysimg_haikei_wa_03",
                "sysimg_haikei_wa_04", "sysimg_haikei_wa_05", "sysimg_haikei_wa_06", "sysimg_haikei_wa_07",
                "sysimg_haikei_wa_08", "sysimg_haikei_wa_09", "sysimg_haikei_wa_10", "sysimg_haikei_wa_11"},
                {"sysimg_haikei_yo_00", "sysimg_haikei_yo_01", "sysimg_haikei_yo_02", "sysimg_haikei_yo_03",
                "sysimg_haikei_yo_04", "sysimg_haikei_yo_05", "sysimg_haikei_yo_06", "sysimg_haikei_yo_07",
                "sysimg_haikei_yo_08", "sysimg_haikei_yo_09", "sysimg_haikei_yo_10", "sysimg_haikei_yo_11"},
                {"sysimg_haikei_mo_00", "sysimg_haikei_mo_01", "sysimg_haikei_mo_02", "sysimg_haikei_mo_03",
                "sysimg_haikei_mo_04", "sysimg_haikei_mo_05", "sysimg_haikei_mo_06", "sysimg_haikei_mo_07",
                "sysimg_haikei_mo_08", "sysimg_haikei_mo_09", "sysimg_haikei_mo_10", "sysimg_haikei_mo_11"},
                {"sysimg_haikei_sb_00", "sysimg_haikei_sb_01", "sysimg_haikei_sb_02", "sysimg_haikei_sb_03",
                "sysimg_haikei_sb_04", "sysimg_haikei_sb_05", "sysimg_haikei_sb_06", "sysimg_haikei_sb_07",
                "sysimg_haikei_sb_08", "sysimg_haikei_sb_09", "sysimg_haikei_sb_10", "sysimg_haikei_sb_11"},
                {"sysimg_haikei_we_00", "sysimg_haikei_we_01", "sysimg_haikei_we_02", "sysimg_haikei_we_03",
                "sysimg_haikei_we_04", "sysimg_haikei_we_05", "sysimg_haikei_we_06", "sysimg_haikei_we_07",
                "sysimg_haikei_we_08", "sysimg_haikei_we_09", "sysimg_haikei_we_10", "sysimg_haikei_we_11"},
                {"sysimg_haikei_wa_snow_00", "sysimg_haikei_wa_snow_01", "sysimg_haikei_wa_snow_02",
                "sysimg_haikei_wa_snow_03", "sysimg_haikei_wa_snow_04", "sysimg_haikei_wa_snow_05",
                "sysimg_haikei_wa_snow_06", "sysimg_haikei_wa_snow_07", "sysimg_haikei_wa_snow_08",
                "sysimg_haikei_wa_snow_09", "sysimg_haikei_wa_snow_10", "sysimg_haikei_wa_snow_11"},
                {"sysimg_haikei_yo_snow_00", "sysimg_haikei_yo_snow_01", "sysimg_haikei_yo_snow_02",
                "sysimg_haikei_yo_snow_03", "sysimg_haikei_yo_snow_04", "sysimg_haikei_yo_snow_05",
                "sysimg_haikei_yo_snow_06", "sysimg_haikei_yo_snow_07", "sysimg_haikei_yo_snow_08",
                "sysimg_haikei_yo_snow_09", "sysimg_haikei_yo_snow_10", "sysimg_haikei_yo_snow_11"},
                {"sysimg_haikei_mo_snow_00", "sysimg_haikei_mo_snow_01", "sysimg_haikei_mo_snow_02",
                "sysimg_haikei_mo_snow_03", "sysimg_haikei_mo_snow_04", "sysimg_haikei_mo_snow_05",
                "sysimg_haikei_mo_snow_06", "sysimg_haikei_mo_snow_07", "sysimg_haikei_mo_snow_08",
                "sysimg_haikei_mo_snow_09", "sysimg_haikei_mo_snow_10", "sysimg_haikei_mo_snow_11"},
                {"sysimg_haikei_we_snow_00", "sysimg_haikei_we_snow_01", "sysimg_haikei_we_snow_02",
                "sysimg_haikei_we_snow_03", "sysimg_haikei_we_snow_04", "sysimg_haikei_we_snow_05",
                "sysimg_haikei_we_snow_06", "sysimg_haikei_we_snow_07", "sysimg_haikei_we_snow_08",
                "sysimg_haikei_we_snow_09", "sysimg_haikei_we_snow_10", "sysimg_haikei_we_snow_11"},
                {"sysimg_haikei_sw_00", "sysimg_haikei_sw_01", "sysimg_haikei_sw_02", "sysimg_haikei_sw_03",
                "sysimg_haikei_sw_04", "sysimg_haikei_sw_05", "sysimg_haikei_sw_06", "sysimg_haikei_sw_07",
                "sysimg_haikei_sw_08", "sysimg_haikei_sw_09", "sysimg_haikei_sw_10", "sysimg_haikei_sw_11"},
                {"sysimg_haikei_wa_natsu_00", "sysimg_haikei_wa_natsu_01", "sysimg_haikei_wa_natsu_02",
                "sysimg_haikei_wa_natsu_03", "sysimg_haikei_wa_natsu_04", "sysimg_haikei_wa_natsu_05",
                "sysimg_haikei_wa_natsu_06", "sysimg_haikei_wa_natsu_07", "sysimg_haikei_wa_natsu_08",
                "sysimg_haikei_wa_natsu_09", "sysimg_haikei_wa_natsu_10", "sysimg_haikei_wa_natsu_11"},
                {"sysimg_haikei_yo_natsu_00", "sysimg_haikei_yo_natsu_01", "sysimg_haikei_yo_natsu_02",
                "sysimg_haikei_yo_natsu_03", "sysimg_haikei_yo_natsu_04", "sysimg_haikei_yo_natsu_05",
                "sysimg_haikei_yo_natsu_06", "sysimg_haikei_yo_natsu_07", "sysimg_haikei_yo_natsu_08",
                "sysimg_haikei_yo_natsu_09", "sysimg_haikei_yo_natsu_10", "sysimg_haikei_yo_natsu_11"},
                {"sysimg_haikei_mo_natsu_00", "sysimg_haikei_mo_natsu_01", "sysimg_haikei_mo_natsu_02",
                "sysimg_haikei_mo_natsu_03", "sysimg_haikei_mo_natsu_04", "sysimg_haikei_mo_natsu_05",
                "sysimg_haikei_mo_natsu_06", "sysimg_haikei_mo_natsu_07", "sysimg_haikei_mo_natsu_08",
                "sysimg_haikei_mo_natsu_09", "sysimg_haikei_mo_natsu_10", "sysimg_haikei_mo_natsu_11"},
                {"sysimg_haikei_we_natsu_00", "sysimg_haikei_we_natsu_01", "sysimg_haikei_we_natsu_02",
                "sysimg_haikei_we_natsu_03", "sysimg_haikei_we_natsu_04", "sysimg_haikei_we_natsu_05",
                "sysimg_haikei_we_natsu_06", "sysimg_haikei_we_natsu_07", "sysimg_haikei_we_natsu_08",
                "sysimg_haikei_we_natsu_09", "sysimg_haikei_we_natsu_10", "sysimg_haikei_we_natsu_11"},
                {"sysimg_haikei_sw_natsu_00", "sysimg_haikei_sw_natsu_01", "sysimg_haikei_sw_natsu_02",
                "sysimg_haikei_sw_natsu_03", "sysimg_haikei_sw_natsu_04", "sysimg_haikei_sw_natsu_05",
                "sysimg_haikei_sw_natsu_06", "sysimg_haikei_sw_natsu_07", "sysimg_haikei_sw_natsu_08",
                "sysimg_haikei_sw_natsu_09", "sysimg_haikei_sw_natsu_10", "sysimg_haikei_sw_natsu_11"},
                {"sysimg_haikei_at_00", "sysimg_haikei_at_01", "sysimg_haikei_at_02", "sysimg_haikei_at_03",
                "sysimg_haikei_at_04", "sysimg_haikei_at_05", "sysimg_haikei_at_06", "sysimg_haikei_at_07",
                "sysimg_haikei_at_08", "sysimg_haikei_at_09", "sysimg_haikei_at_10", "sysimg_haikei_at_11"},
                {"sysimg_haikei_sw_snow_00", "sysimg_haikei_sw_snow_01", "sysimg_haikei_sw_snow_02",
                "sysimg_haikei_sw_snow_03", "sysimg_haikei_sw_snow_04", "sysimg_haikei_sw_snow_05",
                "sysimg_haikei_sw_snow_06", "sysimg_haikei_sw_snow_07", "sysimg_haikei_sw_snow_08",
                "sysimg_haikei_sw_snow_09", "sysimg_haikei_sw_snow_10", "sysimg_haikei_sw_snow_11"},
                {"sysimg_haikei_at_snow_00", "sysimg_haikei_at_snow_01", "sysimg_haikei_at_snow_02",
                "sysimg_haikei_at_snow_03", "sysimg_haikei_at_snow_04", "sysimg_haikei_at_snow_05",
                "sysimg_haikei_at_snow_06", "sysimg_haikei_at_snow_07", "sysimg_haikei_at_snow_08",
                "sysimg_haikei_at_snow_09", "sysimg_haikei_at_snow_10", "sysimg_haikei_at_snow_11"}},
                {{"sysimg_haikei_s_00", "sysimg_haikei_s_01", "sysimg_haikei_s_02", "sysimg_haikei_s_03",
                "sysimg_haikei_s_04", "sysimg_haikei_s_05", "sysimg_haikei_s_06", "sysimg_haikei_s_07",
                "sysimg_haikei_s_08", "sysimg_haikei_s_09", "sysimg_haikei_s_10", "sysimg_haikei_s_11"},
                {"sysimg_haikei_s_snow_00", "sysimg_haikei_s_snow_01", "sysimg_haikei_s_snow_02",
                "sysimg_haikei_s_snow_03", "sysimg_haikei_s_snow_04", "sysimg_haikei_s_snow_05",
                "sysimg_haikei_s_snow_06", "sysimg_haikei_s_snow_07", "sysimg_haikei_s_snow_08",
                "sysimg_haikei_s_snow_09", "sysimg_haikei_s_snow_10", "sysimg_haikei_s_snow_11"},
                {"sysimg_haikei_wa_s_00", "sysimg_haikei_wa_s_01", "sysimg_haikei_wa_s_02", "sysimg_haikei_wa_s_03",
                "sysimg_haikei_wa_s_04", "sysimg_haikei_wa_s_05", "sysimg_haikei_wa_s_06", "sysimg_haikei_wa_s_07",
                "sysimg_haikei_wa_s_08", "sysimg_haikei_wa_s_09", "sysimg_haikei_wa_s_10", "sysimg_haikei_wa_s_11"},
                {"sysimg_haikei_yo_s_00", "sysimg_haikei_yo_s_01", "sysimg_haikei_yo_s_02", "sysimg_haikei_yo_s_03",
                "sysimg_haikei_yo_s_04", "sysimg_haikei_yo_s_05", "sysimg_haikei_yo_s_06", "sysimg_haikei_yo_s_07",
                "sysimg_haikei_yo_s_08", "sysimg_haikei_yo_s_09", "sysimg_haikei_yo_s_10", "sysimg_haikei_yo_s_11"},
                {"sysimg_haikei_mo_s_00", "sysimg_haikei_mo_s_01", "sysimg_haikei_mo_s_02", "sysimg_haikei_mo_s_03",
                "sysimg_haikei_mo_s_04", "sysimg_haikei_mo_s_05", "sysimg_haikei_mo_s_06", "sysimg_haikei_mo_s_07",
                "sysimg_haikei_mo_s_08", "sysimg_haikei_mo_s_09", "sysimg_haikei_mo_s_10", "sysimg_haikei_mo_s_11"},
                {"sysimg_haikei_sb_s_00", "sysimg_haikei_sb_s_01", "sysimg_haikei_sb_s_02", "sysimg_haikei_sb_s_03",
                "sysimg_haikei_sb_s_04", "sysimg_haikei_sb_s_05", "sysimg_haikei_sb_s_06", "sysimg_haikei_sb_s_07",
                "sysimg_haikei_sb_s_08", "sysimg_haikei_sb_s_09", "sysimg_haikei_sb_s_10", "sysimg_haikei_sb_s_11"},
                {"sysimg_haikei_we_s_00", "sysimg_haikei_we_s_01", "sysimg_haikei_we_s_02", "sysimg_haikei_we_s_03",
                "sysimg_haikei_we_s_04", "sysimg_haikei_we_s_05", "sysimg_haikei_we_s_06", "sysimg_haikei_we_s_07",
                "sysimg_haikei_we_s_08", "sysimg_haikei_we_s_09", "sysimg_haikei_we_s_10", "sysimg_haikei_we_s_11"},
                {"sysimg_haikei_wa_s_snow_00", "sysimg_haikei_wa_s_snow_01", "sysimg_haikei_wa_s_snow_02",
                "sysimg_haikei_wa_s_snow_03", "sysimg_haikei_wa_s_snow_04", "sysimg_haikei_wa_s_snow_05",
                "sysimg_haikei_wa_s_snow_06", "sysimg_haikei_wa_s_snow_07", "sysimg_haikei_wa_s_snow_08",
                "sysimg_haikei_wa_s_snow_09", "sysimg_haikei_wa_s_snow_10", "sysimg_haikei_wa_s_snow_11"},
                {"sysimg_haikei_yo_s_snow_00", "sysimg_haikei_yo_s_snow_01", "sysimg_haikei_yo_s_snow_02",
                "sysimg_haikei_yo_s_snow_03", "sysimg_haikei_yo_s_snow_04", "sysimg_haikei_yo_s_snow_05",
                "sysimg_haikei_yo_s_snow_06", "sysimg_haikei_yo_s_snow_07", "sysimg_haikei_yo_s_snow_08",
                "sysimg_haikei_yo_s_snow_09", "sysimg_haikei_yo_s_snow_10", "sysimg_haikei_yo_s_snow_11"},
                {"sysimg_haikei_mo_s_snow_00", "sysimg_haikei_mo_s_snow_01", "sysimg_haikei_mo_s_snow_02",
                "sysimg_haikei_mo_s_snow_03", "sysimg_haikei_mo_s_snow_04", "sysimg_haikei_mo_s_snow_05",
                "sysimg_haikei_mo_s_snow_06", "sysimg_haikei_mo_s_snow_07", "sysimg_haikei_mo_s_snow_08",
                "sysimg_haikei_mo_s_snow_09", "sysimg_haikei_mo_s_snow_10", "sysimg_haikei_mo_s_snow_11"},
                {"sysimg_haikei_we_s_snow_00", "sysimg_haikei_we_s_snow_01", "sysimg_haikei_we_s_snow_02",
                "sysimg_haikei_we_s_snow_03", "sysimg_haikei_we_s_snow_04", "sysimg_haikei_we_s_snow_05",
                "sysimg_haikei_we_s_snow_06", "sysimg_haikei_we_s_snow_07", "sysimg_haikei_we_s_snow_08",
                "sysimg_haikei_we_s_snow_09", "sysimg_haikei_we_s_snow_10", "sysimg_haikei_we_s_snow_11"},
                {"sysimg_haikei_sw_s_00", "sysimg_haikei_sw_s_01", "sysimg_haikei_sw_s_02", "sysimg_haikei_sw_s_03",
                "sysimg_haikei_sw_s_04", "sysimg_haikei_sw_s_05", "sysimg_haikei_sw_s_06", "sysimg_haikei_sw_s_07",
                "sysimg_haikei_sw_s_08", "sysimg_haikei_sw_s_09", "sysimg_haikei_sw_s_10", "sysimg_haikei_sw_s_11"},
                {"sysimg_haikei_wa_s_natsu_00", "sysimg_haikei_wa_s_natsu_01", "sysimg_haikei_wa_s_natsu_02",
                "sysimg_haikei_wa_s_natsu_03", "sysimg_haikei_wa_s_natsu_04", "sysimg_haikei_wa_s_natsu_05",
                "sysimg_haikei_wa_s_natsu_06", "sysimg_haikei_wa_s_natsu_07", "sysimg_haikei_wa_s_natsu_08",
                "sysimg_haikei_wa_s_natsu_09", "sysimg_haikei_wa_s_natsu_10", "sysimg_haikei_wa_s_natsu_11"},
                {"sysimg_haikei_yo_s_natsu_00", "sysimg_haikei_yo_s_natsu_01", "sysimg_haikei_yo_s_natsu_02",
                "sysimg_haikei_yo_s_natsu_03", "sysimg_haikei_yo_s_natsu_04", "sysimg_haikei_yo_s_natsu_05",
                "sysimg_haikei_yo_s_natsu_06", "sysimg_haikei_yo_s_natsu_07", "sysimg_haikei_yo_s_natsu_08",
                "sysimg_haikei_yo_s_natsu_09", "sysimg_haikei_yo_s_natsu_10", "sysimg_haikei_yo_s_natsu_11"},
                {"sysimg_haikei_mo_s_natsu_00", "sysimg_haikei_mo_s_natsu_01", "sysimg_haikei_mo_s_natsu_02",
                "sysimg_haikei_mo_s_natsu_03", "sysimg_haikei_mo_s_natsu_04", "sysimg_haikei_mo_s_natsu_05",
                "sysimg_haikei_mo_s_natsu_06", "sysimg_haikei_mo_s_natsu_07", "sysimg_haikei_mo_s_natsu_08",
                "sysimg_haikei_mo_s_natsu_09", "sysimg_haikei_mo_s_natsu_10", "sysimg_haikei_mo_s_natsu_11"},
                {"sysimg_haikei_we_s_natsu_00", "sysimg_haikei_we_s_natsu_01", "sysimg_haikei_we_s_natsu_02",
                "sysimg_haikei_we_s_natsu_03", "sysimg_haikei_we_s_natsu_04", "sysimg_haikei_we_s_natsu_05",
                "sysimg_haikei_we_s_natsu_06", "sysimg_haikei_we_s_natsu_07", "sysimg_haikei_we_s_natsu_08",
                "sysimg_haikei_we_s_natsu_09", "sysimg_haikei_we_s_natsu_10", "sysimg_haikei_we_s_natsu_11"},
                {"sysimg_haikei_sw_s_natsu_00", "sysimg_haikei_sw_s_natsu_01", "sysimg_haikei_sw_s_natsu_02",
                "sysimg_haikei_sw_s_natsu_03", "sysimg_haikei_sw_s_natsu_04", "sysimg_haikei_sw_s_natsu_05",
                "sysimg_haikei_sw_s_natsu_06", "sysimg_haikei_sw_s_natsu_07", "sysimg_haikei_sw_s_natsu_08",
                "sysimg_haikei_sw_s_natsu_09", "sysimg_haikei_sw_s_natsu_10", "sysimg_haikei_sw_s_natsu_11"},
                {"sysimg_haikei_at_s_00", "sysimg_haikei_at_s_01", "sysimg_haikei_at_s_02", "sysimg_haikei_at_s_03",
                "sysimg_haikei_at_s_04", "sysimg_haikei_at_s_05", "sysimg_haikei_at_s_06", "sysimg_haikei_at_s_07",
                "sysimg_haikei_at_s_08", "sysimg_haikei_at_s_09", "sysimg_haikei_at_s_10", "sysimg_haikei_at_s_11"},
                {"sysimg_haikei_sw_s_snow_00", "sysimg_haikei_sw_s_snow_01", "sysimg_haikei_sw_s_snow_02",
                "sysimg_haikei_sw_s_snow_03", "sysimg_haikei_sw_s_snow_04", "sysimg_haikei_sw_s_snow_05",
                "sysimg_haikei_sw_s_snow_06", "sysimg_haikei_sw_s_snow_07", "sysimg_haikei_sw_s_snow_08",
                "sysimg_haikei_sw_s_snow_09", "sysimg_haikei_sw_s_snow_10", "sysimg_haikei_sw_s_snow_11"},
                {"sysimg_haikei_at_s_snow_00", "sysimg_haikei_at_s_snow_01", "sysimg_haikei_at_s_snow_02",
                "sysimg_haikei_at_s_snow_03", "sysimg_haikei_at_s_snow_04", "sysimg_haikei_at_s_snow_05",
                "sysimg_haikei_at_s_snow_06", "sysimg_haikei_at_s_snow_07", "sysimg_haikei_at_s_snow_08",
                "sysimg_haikei_at_s_snow_09", "sysimg_haikei_at_s_snow_10", "sysimg_haikei_at_s_snow_11"}}};
        // menuItemCounts and menuItemIds are read in step, six entries each; the counts add up to
        // 26.
        menuItemCounts = new int[]{8, 6, 3, 3, 3, 3};
        menuItemIds = new int[]{0, 98, 1, 2, 96, 90};
        sideButtonIds = new int[]{9, 11};
        // Eight entries, the same count as the rows of the spot tables below.
        tileImageIds = new int[]{186, 185, 185, 185, 186, 185, 185, 186};
        // Each of the 20 entries holds up to 6 points and 6 rects. A value in slotCounts above 6
        // would index past the inner arrays.
        slotPoints = new int[20][6][2];
        slotRects = new int[20][6][4];
        slotCounts = new int[20];
        // Each of the 150 entries has room for exactly one value.
        catPlaceSlots = new int[150][1];
        layoutLoaded = false;
        layoutChanged = false;
        // The first value of a pair is not unique; 651 appears with 3 and with 62. A lookup by
        // first value must decide which match it keeps.
        specialGoodsPairs = new int[][]{{654, 48}, {651, 3}, {648, 5}, {660, 6}, {657, 9}, {656, 4}, {661, 7},
                {655, 26}, {659, 47}, {651, 62}};
        // Eleven lists of pairs, each closed by a one-element {-1} row; an empty list is just
        // {-1}. Readers must stop at the −1 before reading [1], because that row has length 1.
        seasonalGoodsPairs = new int[][][]{{{664, 2}, {644, 49}, {663, 35}, {-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}},
                {{-1}}, {{-1}}, {{-1}}, {{649, 8}, {665, 37}, {-1}}, {{649, 8}, {665, 37}, {653, 44}, {-1}},
                {{662, 3}, {650, 61}, {-1}}};
        specialActive = false;
        specialCount = 0;
        specialShown = false;
        specialIndex = -1;
        // The eight rows of spotOrders, spotCoords, spotSizes, spotLargeFlags, spotGroups,
        // extraSpots and foodSpots all describe the same layout index and must stay in the same
        // order. Each spotOrders row is a permutation of 0..13; row 0 starts at spot 7 and ends at
        // spot 0.
        spotOrders = new int[][]{
                {7, 4, 10, 11, 13, 12, 1, 8, 9, 2, 3, 6, 5, 0},
                {4, 1, 2, 3, 6, 8, 7, 10, 11, 13, 9, 12, 5, 0},
                {1, 4, 2, 3, 6, 8, 9, 10, 12, 5, 13, 7, 11, 0},
                {7, 1, 8, 9, 12, 4, 10, 11, 13, 0, 5, 2, 3, 6},
                {7, 12, 11, 1, 2, 0, 13, 9, 10, 8, 5, 6, 3, 4},
                {7, 12, 11, 9, 10, 13, 8, 3, 1, 2, 6, 0, 4, 5},
                {7, 8, 9, 10, 1, 2, 3, 6, 4, 5, 11, 13, 12, 0},
                {8, 0, 1, 4, 2, 3, 9, 10, 13, 6, 5, 11, 7, 12}};
        // Fourteen spots per layout, four ints each. Most spots repeat one point twice. Spots 0
        // and 7 give a range instead; {1060, 840, 1075, 860} spans 15 across and 20 down. These
        // are the same spots that spotSizes marks as 3 in every row.
        spotCoords = new int[][][]{{{1060, 840, 1075, 860}, {950, 420, 950, 420}, {1270, 540, 1270, 540},
                {1140, 680, 1140, 680}, {1230, 390, 1230, 390}, {1390, 820, 1390, 820}, {1190, 590, 1190, 590},
                {591, 381, 606, 401}, {726, 597, 726, 597}, {589, 771, 589, 771}, {226, 559, 226, 559},
                {414, 662, 414, 662}, {221, 824, 221, 824}, {334, 585, 334, 585}},
                {{349, 853, 364, 873}, {225, 435, 225, 435}, {600, 564, 600, 564}, {378, 677, 378, 677},
                {662, 227, 662, 227}, {1019, 817, 1019, 817}, {477, 589, 477, 589}, {862, 529, 877, 549},
                {956, 459, 956, 459}, {736, 698, 736, 698}, {1343, 487, 1343, 487}, {1106, 604, 1106, 604},
                {1342, 744, 1342, 744}, {1261, 516, 1261, 516}},
                {{1077, 866, 1092, 886}, {1045, 176, 1045, 176}, {1294, 644, 1294, 644}, {1220, 770, 1220, 770},
                {1384, 281, 1384, 281}, {800, 785, 800, 785}, {1264, 671, 1264, 671}, {210, 792, 225, 812},
                {454, 470, 454, 470}, {220, 529, 220, 529}, {723, 650, 723, 650}, {499, 882, 499, 882},
                {309, 697, 309, 697}, {742, 690, 742, 690}},
                {{783, 649, 798, 669}, {1281, 328, 1281, 328}, {1280, 659, 1280, 659}, {1098, 794, 1098, 794},
                {894, 532, 894, 532}, {776, 800, 776, 800}, {1189, 703, 1189, 703}, {543, 170, 558, 190},
                {1002, 368, 1002, 368}, {659, 369, 659, 369}, {488, 519, 488, 519}, {245, 628, 245, 628},
                {405, 337, 405, 337}, {349, 551, 349, 551}},
                {{1068, 512, 1083, 532}, {1378, 315, 1378, 315}, {1291, 460, 1291, 460}, {1358, 705, 1358, 705},
                {1152, 832, 1152, 832}, {752, 846, 752, 846}, {1244, 780, 1244, 780}, {160, 336, 175, 356},
                {838, 657, 838, 657}, {340, 637, 340, 637}, {354, 777, 354, 777}, {729, 339, 729, 339},
                {464, 338, 464, 338}, {333, 677, 333, 677}},
                {{870, 729, 885, 749}, {1074, 614, 1074, 614}, {1316, 700, 1316, 700}, {1312, 218, 1312, 218},
                {731, 852, 731, 852}, {1068, 837, 1068, 837}, {1220, 632, 1220, 632}, {444, 238, 459, 258},
                {366, 805, 366, 805}, {301, 552, 301, 552}, {487, 617, 487, 617}, {614, 429, 614, 429},
                {821, 337, 821, 337}, {367, 585, 367, 585}},
                {{1029, 826, 1044, 846}, {1357, 267, 1357, 267}, {1276, 512, 1276, 512}, {1123, 680, 1123, 680},
                {1388, 806, 1388, 806}, {737, 764, 737, 764}, {1225, 587, 1225, 587}, {705, 308, 720, 328},
                {299, 416, 299, 416}, {596, 495, 596, 495}, {205, 588, 205, 588}, {405, 680, 405, 680},
                {229, 844, 229, 844}, {313, 634, 313, 634}},
                {{996, 317, 1011, 337}, {653, 376, 653, 376}, {834, 517, 834, 517}, {487, 542, 487, 542},
                {219, 647, 219, 647}, {557, 763, 557, 763}, {507, 666, 507, 666}, {1069, 786, 1084, 806},
                {239, 249, 239, 249}, {1356, 460, 1356, 460}, {1124, 653, 1124, 653}, {825, 833, 825, 833},
                {1356, 817, 1356, 817}, {1224, 584, 1224, 584}}};
        // Column order follows spot index 0..13, not spotOrders. Spots 0 and 7 are always 3 and
        // spots 6 and 13 are always 2.
        spotSizes = new int[][]{
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 1, 1, 0, 1, 2, 3, 0, 0, 1, 0, 0, 2},
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 0, 1, 1, 0, 2, 3, 0, 1, 1, 0, 0, 2},
                {3, 1, 1, 0, 0, 0, 2, 3, 0, 1, 1, 0, 0, 2},
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 0, 1, 0, 1, 2, 3, 0, 1, 1, 0, 0, 2}};
        // Column 13 is 1 in every layout.
        spotLargeFlags = new int[][]{
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1}};
        // each entry: count followed by that many spot indices
        spotGroups = new int[][][]{
                {{1, 0}, {1, 1}, {2, 2, 6}, {2, 3, 6}, {1, 4}, {1, 5}, {3, 2, 3, 6}, {1, 7}, {1, 8}, {1, 9},
                {2, 10, 13}, {2, 11, 13}, {1, 12}, {3, 10, 11, 13}},
                {{1, 0}, {1, 1}, {2, 2, 6}, {2, 3, 6}, {1, 4}, {1, 5}, {3, 2, 3, 6}, {1, 7}, {1, 8}, {1, 9},
                {2, 10, 13}, {2, 11, 13}, {1, 12}, {3, 10, 11, 13}},
                {{1, 0}, {1, 1}, {2, 2, 6}, {2, 3, 6}, {1, 4}, {2, 5, 13}, {3, 2, 3, 6}, {1, 7}, {1, 8}, {1, 9},
                {2, 10, 13}, {1, 11}, {1, 12}, {3, 5, 10, 13}},
                {{1, 0}, {1, 1}, {2, 2, 6}, {2, 3, 6}, {1, 4}, {1, 5}, {3, 2, 3, 6}, {1, 7}, {1, 8}, {1, 9},
                {2, 10, 13}, {2, 11, 13}, {1, 12}, {3, 10, 11, 13}},
                {{1, 0}, {1, 1}, {1, 2}, {2, 3, 6}, {2, 4, 6}, {1, 5}, {3, 3, 4, 6}, {1, 7}, {1, 8}, {2, 9, 13},
                {2, 10, 13}, {1, 11}, {1, 12}, {3, 9, 10, 13}},
                {{1, 0}, {2, 1, 6}, {2, 2, 6}, {1, 3}, {1, 4}, {1, 5}, {3, 1, 2, 6}, {1, 7}, {1, 8}, {2, 9, 13},
                {2, 10, 13}, {1, 11}, {1, 12}, {3, 9, 10, 13}},
                {{1, 0}, {1, 1}, {2, 2, 6}, {2, 3, 6}, {1, 4}, {1, 5}, {3, 2, 3, 6}, {1, 7}, {1, 8}, {1, 9},
                {2, 10, 13}, {2, 11, 13}, {1, 12}, {3, 10, 11, 13}},
                {{1, 0}, {1, 1}, {1, 2}, {2, 3, 6}, {1, 4}, {2, 5, 6}, {3, 3, 5, 6}, {1, 7}, {1, 8}, {2, 9, 13},
                {2, 10, 13}, {1, 11}, {1, 12}, {3, 9, 10, 13}}};
        // A {-1, -1, -1} row means that layout has no extra spot. Readers must test for −1 before
        // using any of its values.
        extraSpots = new int[][]{{359, 536, 0}, {558, 664, 4}, {-1, -1, -1}, {0, 861, 13}, {-1, -1, -1},
                {40, 705, 13}, {245, 940, 13}, {-1, -1, -1}};
        // Index into extraSpots, starting at the first layout.
        extraSpotIndex = 0;
        // One row of four values for each of the eight layouts.
        foodSpots = new int[][]{{947, 646, 1, 9}, {1344, 164, 0, 6}, {849, 300, 0, 0}, {1146, 446, 0, 2},
                {529, 854, 3, 4}, {1053, 295, 0, 7}, {888, 225, 0, 0}, {1269, 312, 4, 0}};
        foodPlaced = false;
        visitCounter = 0;
        menuOpen = false;
        menuClosing = false;
        menuMoved = false;
        menuLocked = false;
        selectedIndex = 0;
        selectionActive = false;
        selectionChanged = false;
        selectedTab = 0;
        // Start of the per-cat block, all 150 long. catGoodsCounts rows are 215 wide to match
        // eventCounts.
        catSortKeys = new int[150];
        catSortOrder = new int[150];
        catTitles = new String[150];
        catScores = new int[150];
        catGoodsCounts = new int[150][215];
        catGoodsTotals = new int[150];
        catVisitFlags = new int[150];
        // Four origins in a 2 by 2 grid. The columns sit at x 28 and x 330, 302 apart, and the
        // rows at y 118 and y 434.
        gridOrigins = new int[][]{{28, 118}, {330, 118}, {28, 434}, {330, 434}};
        goodsTextures = new Texture[96];
        catTextures = new Texture[150];
        panelX = 460;
        panelY = 633;
        // 0.2F added five times is not guaranteed to land exactly on 1.0 in float arithmetic, so
        // comparisons against an end value should use >= or <= rather than ==.
        fadeStep = 0.2F;
        tabOrder = new int[]{2, 3, 4, 5, 6, 7};
        // Six origins in two columns and three rows. x is 26 or 328, 302 apart; y is 140, 388 or
        // 636, 248 apart.
        listOrigins = new int[][]{{26, 140}, {328, 140}, {26, 388}, {328, 388}, {26, 636}, {328, 636}};
        listScroll = 0;
        listOffset = 0;
        panelBusy = false;
        panelTexts = new String[2];
        panelShown = false;
        panelHidden = false;
        // passwordUrl, passwordUrlEn and surveyUrl end in '?', so parameters are appended straight
        // after with no separator. dailyUrl and dailyUrlEn take none.
        passwordUrl = "http://service.example/app/nekoatsume/neko_aikotoba.php?";
        passwordUrlEn = "http://service.example/app/nekoatsume/neko_aikotoba_en.php?";
        surveyUrl = "http://service.example/app/nekoatsume/neko_enquete.php?";
        dailyUrl = "http://service.example/app/nekoatsume/neko_daily.php";
        dailyUrlEn = "http://service.example/app/nekoatsume/neko_daily_en.php";
        statBaseUrl = "http://service.example/app/nekoatsume/add_counter.php?";
        // each row: count followed by that many style indices
        pageOrder = new int[][]{{7, 0, 1, 2, 3, 5, 6, 7}, {8, 0, 1, 2, 3, 5, 4, 6, 7}};
        // Two rows of the same eight styles in the same column order, one row per language.
        // Columns line up with stylePrices and styleIcons, so a style's name, price and icon share
        // one index. Index 4 is left out of the first pageOrder row and listed in the second.
        styleNames = new String[][]{{"\u603b\u662f", "\u6c60\u5b50\u548c\u6728\u8d28\u5730\u677f\u4e4b\u95f4",
                "\u6728\u7532\u677f", "\u73b0\u4ee3\u98ce\u683c", "Softbank\u5546\u5e97",
                "\u7d27\u5f20\u7684\u897f\u65b9\u620f\u5267", "\u751c\u871c\u82b1\u56ed", "\u5496\u5561\u5385"},
                {"Original Style", "Zen Style", "Rustic Style", "Modern Style", "Softbank Style", "Western Style",
                "Sugary Style", "Cafe Style"}};
        // Index 0 is priced 2 and every other style 280.
        stylePrices = new int[]{2, 280, 280, 280, 280, 280, 280, 280};
        styleIcons = new int[]{669, 670, 671, 672, 41, 673, 674, 675};
        cellSizes = new int[10][30];
        // slotRanges and slotPositions use the same two columns, x 28 and x 330, as gridOrigins.
        // Only the lower row differs: y 416 here and y 518 below.
        slotRanges = new int[][]{{28, 118}, {330, 118}, {28, 416}, {330, 416}};
        slotPositions = new int[][]{{28, 118}, {330, 118}, {28, 518}, {330, 518}};
        // Four labels read in step with the four goldPackImages ids.
        goldPackLabels = new String[]{"50\u4e2a\u91d1\u5c0f\u9c7c\u5e72", "120\u4e2a\u91d1\u5c0f\u9c7c\u5e72",
                "200\u91d1\u4e2a\u91d1\u5c0f\u9c7c\u5e72", "300\u91d1\u4e2a\u91d1\u5c0f\u9c7c\u5e72"};
        goldPackImages = new int[]{632, 633, 634, 635};
        // goodsOrder and goodsChecked are 300 long to match the 300-long goods id space.
        goodsOrder = new int[300];
        goodsChecked = new boolean[300];
        goodsSorted = false;
        goodsRefresh = false;
        tabFlags = new boolean[10];
        // Ten ids, one per tabFlags entry. 573 comes before 572, so keep this order rather than
        // sorting.
        tabImageIds = new int[]{565, 566, 567, 568, 569, 570, 571, 573, 572, 574};
        // Up to 200 history rows of 3 values each.
        historyEntries = new int[200][3];
        bannerValues = new int[]{9, 120, 561, 800, 570};
        bannerInterval = 1000;
        // Sixteen particles with 5 float values each; particleTypes shares the index.
        particleStates = new float[16][5];
        particleTypes = new int[16];
        reviewShown = false;
        reviewFlags = new boolean[2];
        reviewPending = false;
        // Both buttons share x 226; the "no" button sits 110 below the "yes" button, at y 394
        // against y 284.
        yesButtonPos = new int[]{226, 284};
        noButtonPos = new int[]{226, 394};
        linkOpen = false;
        relatedAppPackages = new String[]{"jp.co.cymevan.mogurush", "jp.co.cymevan.gekkan_first",
                "jp.co.cymevan.gekkan_1312"};
        inputText = "";
        inputHint = "";
        // Entries not set here stay 0. Up to index 13 only odd positions carry values: 80, 60, 40,
        // 20, 5, −5, −10. From 14 on, every even position through 40 holds 1, and index 15 holds
        // −5.
        int[] moodValues = new int[42];
        moodValues[1] = 80;
        moodValues[3] = 60;
        moodValues[5] = 40;
        moodValues[7] = 20;
        moodValues[9] = 5;
        moodValues[11] = -5;
        moodValues[13] = -10;
        moodValues[14] = 1;
        moodValues[15] = -5;
        moodValues[16] = 1;
        moodValues[18] = 1;
        moodValues[20] = 1;
        moodValues[22] = 1;
        moodValues[24] = 1;
        moodValues[26] = 1;
        moodValues[28] = 1;
        moodValues[30] = 1;
        moodValues[32] = 1;
        moodValues[34] = 1;
        moodValues[36] = 1;
        moodValues[38] = 1;
        moodValues[40] = 1;
        moodTable = moodValues;
        // Only indices 0 to 14 are set: 200 for 0 to 5, then falling through 180, 150, 120, 90,
        // 60, 40, 20, 10 to 5. Indices 15 to 44 read 0.
        int[] rateValues = new int[45];
        rateValues[0] = 200;
        rateValues[1] = 200;
        rateValues[2] = 200;
        rateValues[3] = 200;
        rateValues[4] = 200;
        rateValues[5] = 200;
        rateValues[6] = 180;
        rateValues[7] = 150;
        rateValues[8] = 120;
        rateValues[9] = 90;
        rateValues[10] = 60;
        rateValues[11] = 40;
        rateValues[12] = 20;
        rateValues[13] = 10;
        rateValues[14] = 5;
        rateTable = rateValues;
        rateShown = false;
        tapCount = 0;
        tapTimer = 0;
        goodsPositions = new int[32][2];
        targetIndex = -1;
        targetLocked = false;
        pendingIndex = -1;
        pendingFlag = false;
        // Fifty event flag slots, all starting at 0.
        eventFlags = new int[50];
        rewardCounts = new int[3];
        // Six image ids, 748 through 753.
        rewardImageIds = new int[]{748, 749, 750, 751, 752, 753};
        // Eighteen values in groups of three: 35, 44, 24 repeated three times, then 29, 36, 20
        // repeated three times.
        rewardSizes = new int[]{35, 44, 24, 35, 44, 24, 35, 44, 24, 29, 36, 20, 29, 36, 20, 29, 36, 20};
        rewardTexts = new String[4];
        rewardShown = false;
        rewardClaimed = false;
        rewardTimer = 0;
        eventActive = false;
        noticeTexts = new String[4];
        // Six layout values; noticeValues holds 3 entries and noticeTexts 4.
        noticeLayout = new int[]{62, 260, 130, 420, 350, 420};
        noticeValues = new int[3];
        noticeIndex = 0;
        textBuffer = new String[100];
        // Five 16-long parallel arrays, one slot per wallpaper.
        wallpaperIds = new int[16];
        wallpaperPrices = new int[16];
        wallpaperStates = new int[16];
        wallpaperNames = new String[16];
        wallpaperFiles = new String[16];
        // Eleven single-element rows, ids 82 through 92 in order.
        wallpaperImageIds = new int[][]{{82}, {83}, {84}, {85}, {86}, {87}, {88}, {89}, {90}, {91}, {92}};
        // The only negative entry, −1, is the last one.
        wallpaperMenuIds = new int[]{30, 100, 101, 102, 103, 104, 105, 106, -1};
        // "%r" is kept verbatim inside these strings. Edits and translations should keep it at the
        // same wrap points, since the marker is part of the text handed on for display.
        wallpaperMessages = new String[]{"Save any wallpapers you buy to%ryour device as often as you like.",
                "Once saved, you can display them%ron your lock screen or background.",
                "Please consult your device's%rmanual for specific instructions.", "You bought a [wallpaper].",
                "The [wallpaper] has been saved%rto your device.",
                "You bought a [wallpaper] and%rsaved it to your device.",
                "You can save purchased%rwallpapers to your device%ras often as you like."};
        wallpaperFlags = new boolean[3];
        // Stored last, after every table above exists. The activity was already passed to the
        // superclass on the first line.
        gameActivity = activity;
    }
}
