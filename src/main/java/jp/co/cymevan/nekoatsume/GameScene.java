package jp.co.cymevan.nekoatsume;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import android.content.pm.PackageInfo;
import java.util.Locale;
import jp.co.cymevan.ui.ListWindow;
import java.util.Calendar;
import jp.co.cymevan.framework.core.SpriteSheet;
import android.graphics.Rect;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.graphics.BitmapFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Canvas;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import android.content.pm.ResolveInfo;
import android.text.format.DateFormat;
import java.util.Iterator;
import java.util.List;
import android.net.ConnectivityManager;
import android.os.Build;
import com.unity3d.ads.UnityAds;
import java.io.OutputStream;
import jp.maio.sdk.android.MaioAds;
import jp.co.cymevan.engine.graphics.TextUtil;

// アルバム・ショップ購入の流れ、購入用ステートマシン、合言葉報酬の処理
/**
 * Scene that keeps the game's state in plain fields. Most have public or package access and no
 * accessors, so any class holding the scene can change them directly, and nothing here checks
 * ranges or keeps related fields consistent with each other.
 * <p>
 * The scene owns the game's lookup tables and UI state. Every array is allocated in the
 * constructor at a fixed size, so later code indexes into them without size checks. Arrays of the
 * same length are kept in step by index: the 300-long, 150-long, 225-long, 70-long and 32-long
 * groups each share one index space.
 * <p>
 * It also holds the camera/album view, the settings panel and the daily panel with its
 * message. Array fields indexed by state counters (messageBaseY, messageOffsets, cardRects) must
 * be sized to the largest value those counters reach.
 */
public class GameScene extends BaseScene {
	/**
	 * This URI and the album folder path below are static, so each is resolved once when the class
	 * loads and keeps that value afterwards. Inserting into this MediaStore collection makes an
	 * image appear in the device gallery.
	 */
	private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	// Folder on external storage where photos are stored
	private static final String albumDir = Environment.getExternalStorageDirectory().toString() + "/" + "Neko Atsume";
	public int cursorX;
	public int cursorY;
	public int cursorIndex;
	public int frameCount;
	public Random random;
	public int selectedCat;
	public Sprite cursorSprite;
	public int selectedItem;
	boolean dialogOpen;
	int dialogTimer;
	int dialogResult;
	int dialogType;
	boolean dialogClosing;
	int messageTimer;
	boolean messageVisible;
	int scrollPos;
	boolean scrolling;
	int scrollSpeed;
	int pageIndex;
	int pageCount;
	boolean pageChanged;
	int pageTimer;
	Texture pageTexture;
	int touchX;
	int touchY;
	int touchTime;
	float touchScale;
	int touchCount;
	boolean touchDown;
	int touchState;
	boolean touchMoved;
	boolean touchReleased;
	boolean longPress;
	boolean doubleTap;
	public String titleText;
	public String bodyText;
	public String popupMessage;
	public Texture[] iconTextures;
	public int iconCount;
	public int[] iconIds;
	public float zoomX;
	public float zoomY;
	int fadeLevel;
	int fadeSpeed;
	public int noticeCount;
	public boolean bgmEnabled;
	public boolean seEnabled;
	private int animFrame;
	private int animTimer;
	private int animX;
	private int animY;
	private Texture animTexture;
	private int effectTimer;
	private int effectType;
	private long lastUpdateTime;
	private int elapsedSeconds;
	private int elapsedMinutes;
	private int saveTimer;
	private boolean saveRequested;
	private long resumeTime;
	private int loadStep;
	public boolean loadFinished;
	public int fishCount;
	public int goldFishCount;
	public int purchaseIndex;
	private int photoIndex;
	private int photoCount;
	private Texture photoTexture;
	private Texture photoFrameTexture;
	private Texture photoThumbTexture;
	private int albumPage;
	private int albumCount;
	private int catAnimFrame;
	private int catX;
	private int catY;
	private int catDirection;
	private int menuIndex;
	private int menuScroll;
	private int menuCount;
	private int tabIndex;
	private int tabCount;
	private int tabTimer;
	private boolean tabChanged;
	private Intent shareIntent;
	private int shareState;
	private boolean shareRequested;
	private int gridX;
	private int gridY;
	private int itemPage;
	private int slideX;
	private int slideY;
	private int slideTarget;
	private int slideSpeed;
	private int slideTimer;
	private int foodType;
	private int foodAmount;
	private int weatherType;
	private int seasonIndex;
	private int shopTab;
	private boolean shopOpen;
	private int shopScroll;
	private float shopScrollVelocity;
	private int shopSelection;
	private int shopPrice;
	private int shopStock;
	private int rewardType;
	private int rewardAmount;
	private int rewardTimer;
	private int passwordIndex;
	private int passwordLength;
	private int passwordState;
	private String passwordText;
	private int noticeIndex;
	private int noticeTimer;
	private Texture noticeTexture;
	private Texture bannerTexture;
	private Texture overlayTexture;
	private int overlayAlpha;
	private String overlayText;
	private int popupTimer;
	private int popupX;
	private int popupY;
	private Texture popupTexture;
	private boolean popupVisible;
	private boolean popupAnimating;
	private int popupType;
	private int mementoIndex;
	private int mementoCount;
	private int mementoPage;
	private int captureState;
	private Texture captureTexture;
	private Bitmap captureBitmap;
	private int captureTimer;
	private float captureScaleX;
	private float captureScaleY;
	private boolean captureDone;
	private int captureWidth;
	private int captureHeight;
	private boolean captureSaved;
	private int captureIndex;
	private String captureFileName;
	private int captureError;
	private boolean captureFailed;
	private Texture loadingTexture;
	private int loadingFrame;
	private int loadingTimer;
	private boolean loadingVisible;
	private int loadingProgress;
	boolean jinglePlaying;
	boolean jingleQueued;
	private int photoSaveState;
	private int waitTimer = 0;
	private int waitCount = 0;
	boolean resetRequested = false;
	private boolean exitRequested = false;
	private boolean backRequested = false;
	public boolean debugMode = false;
	/**
	 * These sizes are fixed: valid indexes are 0 to 9 here, 0 to 49 for eventFlags and 0 to 299
	 * for saveBuffer. Any index outside those ranges throws ArrayIndexOutOfBoundsException.
	 */
	public int[] counters = new int[10];
	/**
	 * Arrays from here on have no initializer and stay null until assigned. Reading an element or
	 * the length before that throws NullPointerException.
	 */
	public short[][] catParams;
	public String statBaseUrl;
	private int[][] styleOrder;
	private String[][] styleNames;
	private int[] stylePrices;
	public int[] styleIcons;
	private int[][] optionTable;
	private int[][] goodsCardPositions;
	private int[][] cardPositions;
	private String[] coinNames;
	private int[] sShopTopImageIds;
	private int[] displayedGoods;
	private boolean[] goodsOwned;
	private boolean[] toggled;
	private int[] rowSpriteIds;
	private int[][] listEntries;
	private int[] bounds;
	private float[][] cardRects;
	private int[] cardSlots;
	private boolean[] buttonPressed;
	private int[] bgmSliderPos;
	private int[] seSliderPos;
	private String[] relatedAppPackages;
	private int[] messageOffsets;
	private int[] messageBaseY;
	private int tapCount;
	private int tapTimer;
	public int[][] unlockRequirements;
	public int[] optionData;
	private int[] bestItems;
	private int[] digitImageIds;
	private int[] digitMetrics;
	private String[] yesNoLines;
	private boolean rewardClaimed;
	public boolean eventActive;
	private String[] messageLines;
	private int[] boxPos;
	private int[] colorSave;
	private String[] messages;
	private int[] flyerIds;
	private int[] flyerChances;
	private int[] brochureProgress;
	private String[] brochureTexts;
	private String[] brochureUrls;
	private int[][] flyerFlags;
	private int[] messageQueue;
	public boolean[] adSupport;
	public GActivity activity;
    int sceneMode;
    public short[][] visitStates;
    public String[][] imageGroupNames;
    public short[][] imageGroupIds;
    public int[] imageGroupMasks;
    public SpriteAnimation[] catObjects;
    public String[] names;
    public byte[][] imageData;
    public short[] albumTypes;
    public short[] albumLevels;
    public String[] soundNames;
    public Texture[] images;
    public Sprite[] animations;
    public Sprite[] goodsAnimations;
    public Sprite[] bubbles;
    public Texture[] faceSprites;
    public int[][][] foodTable;
    public int[][][] circlePoints;
    public int[][] frameRects;
    public String[] menuLabels;
    public int[] systemData;
    public long[] timestamps;
    public String[] labels;
    public boolean canStart;
    public boolean blocked;
    public String[] itemNames;
    public int[] goodsImageIds;
    public String[][] dialogueTable;
    public boolean[] collected;
    public int[] goodsSlot;
    public int[][] inventoryTable;
    public byte[] foodStage;
    public byte[] goodsCategory;
    public int[][] gridTable;
    public int[] itemSlotCounts;
    public int[] offsetsY;
    public int[] slotStates;
    public int[][] goodsStats;
    public int[] goodsList;
    public int[] objectX;
    public int[] objectY;
    public int[] itemMaterial;
    public int[][][] itemEffects;
    public int[] heights;
    public int[] gridCells;
    public Texture[] goodsImages;
    public Texture[] smallGoodsImages;
    public byte[] goodsImageDrawn;
    public int[][] shopGoods;
    public int[][] shopAmounts;
    public boolean[][] shopInGold;
    public int[][] shopPrices;
    public int[] shopRowCounts;
    public String[] itemLabels;
    public int[] costs;
    public int[] itemIds;
    public Texture[] dialogTextures;
    public int[] specialDayBonus;
    public int[] rewardRates;
    public int[] summerBonus;
    public int[] summerSlotBonus;
    public int[] arrivalChances;
    public int[] springBonus;
    public int[] winterBonus;
    public int[] autumnBonus;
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
    public int[] toyRateTotals;
    public int[][] albumPageMasks;
    public long[] albumDates;
    public int[] roomLevels;
    public int[] bonusChance;
    public int[] albumFilledCount;
    public short[][] nekoItemMods;
    public int[] albumPageCounts;
    public short[][] gifts;
    public int[][] adviceOptions;
    public String[][] scriptTexts;
    public boolean[][] scriptEnabled;
    public int[][] scriptWeights;
    public int[][] menuCellImages;
    public int[] adviceHeights;
    int[] panoramaOffsets;
    int[] effectIds;
    String[] effectNames;
    String[] descriptions;
    int[] effectDurations;
    int[] effectStarts;
    int[] albumIds;
    int[] catByOrder;
    boolean[] effectActive;
    int[][] dropTable;
    boolean inAlbumMode;
    boolean hintShown;
    boolean deleteButtonLit;
    boolean moveButtonLit;
    boolean shareButtonLit;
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
    public boolean[] wallpaperDefined;
    public short[] wallpaperIcons;
    public String[] imageNames;
    public short[][] requiredCats;
    public short[] requiredCatCounts;
    public short[] requiredVisits;
    public short[][] requiredItemIds;
    public short[] requiredItemCounts;
    public short[] wallpaperGoodsNeeded;
    public boolean[] wallpaperInGold;
    public short[] wallpaperPrices;
    public int[] roomOrder;
    public int[] colorPalette;
    public boolean adStarted;
    private boolean animating;
    private boolean touchRectActive;
    private boolean[] roomSeen;
    boolean isDebug;
    private boolean isNetworkBusy;
    private boolean isRetryPending;
    private int[] bgmIds;
    private String[][][] backgroundNames;
    private int[] seasonCounts;
    private int[] cycleOrder;
    private int[] bonusIds;
    private int[] tileImageIds;
    private int[][][] itemRewardTable;
    private int[][][] bonusRects;
    private int[] equipCounters;
    private int[][] buttonLayout;
    private int[][][] hintTables;
    private int[][] drawOrder;
    private int[][][] slotPositions;
    private int[][] costTable;
    private int[][] flagTable;
    private int[][][] eventRules;
    private int[][] eventPositions;
    private int[][] anchorPositions;
    private boolean foodPlaced;
    int visitCounter;
    boolean menuClosing;
    boolean menuMoved;
    private boolean menuLocked;
    public int selectedIndex;
    public boolean selectionActive;
    public boolean selectionChanged;
    public int selectedTab;
    public int[] catbookOrder;
    public int[] visitCounts;
    public String[] catNames;
    public int[] seenFlags;
    public int[][] catItemUse;
    public int[] bestShots;
    private int[][] cornerPositions;
    private Texture[] pagePhotos;
    private Texture[] bestShotImages;
    private int addButtonX;
    private int addButtonY;
    private float fadeAlpha;
    private int[] frameIndices;
    private int[][] albumCellPositions;
    private String[] helpLines;
    public String passwordUrl;
    public String passwordUrlEn;
    public String enqueteUrl;
    public String dailyUrl;
    public String dailyUrlEn;

	public GaugeBar			fader;
	public int				phase;
	public int				nextProc;
	public SpriteRenderer	graphics;
	public GlHost			imageLoader;
	public SoundPlayer		soundPlayer;
	public ColorPalette		menu;
	public SpriteDrawer		spriteDrawer;
	public int				pendingAction;
	public SpriteBuffer		appState;
	public Sprite			actorSprite;
	// The room is 1420 wide and the view starts at its right end (780), where spots 0 to 6 are;
	// the left part (spots 7 to 13) comes into view by scrolling once the yard is expanded.
	int						scrollX = 780;
	int						counter;
	boolean					dimmed;
	public boolean			bonusEnabled;
	public Texture[]		backgroundSprites;
	public int				backgroundSpriteCount;
	int						adWidth;
	int						adHeight;
	public boolean			adShowing;
	public boolean			brochureWaiting;
	private int				hitLeft;
	private int				hitTop;
	private int				hitRight;
	private int				hitBottom;
	private Texture			bannerImage;
	private int				bannerTextIndex;
	private int				bannerLabelId;
	private boolean			bannerVisible;
	private int				state;
	private int				phaseTimer;
	private Texture			adImage;
	private int				currentKeys;
	private int				previousKeys;
	private CampaignLoader	campaign;
	private boolean			hudVisible;
	private int				hudMode;
	private int				scrollOffset;
	private int				page;
	private int				captureShiftX;
	boolean					restarting		= false;
	private boolean			restartOnResume	= false;
	private boolean			adActive	= false;
	public int[]			flags		= new int[50];
	public boolean[]		albumFlags	= new boolean[30];
	public short[][]		house;
	public String[][]		textTable;
	public int[][]			layoutTable;
	public int[]			goodsCounts;
	private boolean			mainMenuOpen;
	private boolean			subPanelOpen;
	private boolean			confirmPending;
	private boolean			flagU;
	boolean					campaignMode;
	boolean					dialogReady;
	boolean					dialogDone;
	public int				dialogIndex;
	public boolean			actionPending;
	public int				delayFrames;
	private int				shopPage;
	private boolean			flagM;
	private boolean			placingFromShop;
	private boolean			shopFromWallpapers;
	private boolean			returnFromPlacement;
	private boolean			settingsOpen;
	private boolean			dailyPanelOpen;
	private boolean			systemMessageShown;
	private int				advice;
	public int chosenLanguage;
	public ScenarioLoader eventRunner;
	public int giftCount;
	boolean loaded;
	public BshopData bshopData;
	ListWindow yardScroller;
	private long loadStartTime;
	private int flyerCat;
	private int videoCat;
	public boolean assetsPending;
	public int confirmResult;
	public int adProvider;
	private Texture logoImage;
	private Texture loadGearImage;
	private CampaignLoader itemList;
	private Texture faceImage;
	private Texture flyerImage;
	private Texture videoImage;
	private String lastAikotoba;
	private boolean initialized;
	private int lastIndex = 0;
	public int language = LOCALE_JP;
	public SpriteSheet[] spriteArray = new SpriteSheet[1];
	public byte[] itemProgress = new byte[300];
	public int[] slotItems = new int[30];
	public int[] slotCounts = new int[30];
	public String[] messageTexts;
	public int[] flags2d;
	private int slotCount;
	boolean noticeShown;
	boolean rewardShown;
	boolean giftShown;
	private boolean coldStart;
	private int listCount;
	boolean isWinter;
	boolean isSpring;
	boolean isSummer;
	boolean isAutumn;
	private long clockBase;
	private boolean hasAltBackground;
	private int backgroundVariant;
	private int currentEvent;
	boolean isSpecialDay;
	int triggerCount;
	private int foundIndex;
    private static final int LOCALE_JP = 0;
    boolean touchLatched;
    int pendingIndex;
    Texture rewardTexture;
    int rewardIndex;
    int rewardY;
    float rewardScale;
    int itemIndex;

    public int[] rewardIconIds;

    private ListWindow listWindow;
    public byte[][] imageData2;
    public int[] imageData1;
    public int[] imageData3;
    private boolean specialSpawnEnabled;
    private int hintIndex;
    private boolean isMenuOpen;
    private int pendingNeko;
    public int[] catMoods;
    private boolean goodsMenuRequested;

    private int brochureIndex;

    private Texture flyerSprite;

    private int flyerCount;

    private boolean animationPaused;

    int coinCount;
    public String campaignUrl;
    public String brochureUrl;
    public HttpTask brochureRequest;
    public HttpTask campaignRequest;
    private int pageIndex3;
    private boolean catEscaped;
    public boolean adFlowEnded;
    private String aikotobaText;
    private boolean actionLocked;

    /**
     * The first two values are the cell width and height, and the last two are the photo size
     * inside it; (286 - 246) / 2 = 20 centres the photo horizontally.
     */

	private static final int[] cellSize = { 286, 242, 246, 164 };


	private float pageScale = 1.5f;

	private int pageNo;

	private int albumId;
	private int focusRow;
	private int pageTotal;
	private int currentSlot;
	private AlbumCursor pageGrid;
	private int deleteSlot;
	private int albumEntryCount;
	private int dragSlot;
	private int dragTouch;
	private boolean flickLatched;
	private int detailMode;
	private boolean atEnd;


	private int deletePhotoIndex;
	int albumPageCount;
	AlbumCursor albumScroller;
	AlbumCursor moveAlbumList;
	int selectedSlot;
	int dragFrames;
	boolean scrollEnabled;
	public volatile boolean externalScreenOpen = false;


	private int lastFileSize;

	private int pageCursor;
    AlbumCursor albumList;
    public RenameDialog pendingRequest;
    public String pendingMessage;
    private Intent enqueteIntent;
    public boolean lowPower = false;
    public short[] albumOrder;
    public Sprite[] catSprites;
	AlbumCursor subMenu;
	private int goodsId;
	private int shopPageCount;    // アルバム全体ページ数
	private AlbumCursor shopScroller;
	private int lastPage;
	private int selectedPurchase;
	private float albumAnimSpeed;
	private int coinIndex;
	private int categoryIndex;
	private int savedPage;
	private int rewardFish;
	private int rewardGoldFish;
	private int aikotobaId;
	private int aikotobaType;
	private String aikotobaKey;
	private int yesNoReturnLayer;
	private boolean simpleLayout = true;
	public byte[][] rawTables;
	public int[][][] layoutTables;
	public int[][][] motionTables;
	public int[][] pointTable;
	private int hoverIndex;
	AlbumCursor altView;
	int auxValue;
	private AlbumCursor styleList;
	private AlbumCursor giftList;
	private int displayedGoodsCount;
	public byte[][] layoutBytes;
	public int[][] gridValues;
  public int goodsCount;
  private AlbumCursor goodsListScroller;
  private int cursorSlot;
  private int selectedGoodsIndex;
  private float animSpeed;
  public byte[][] textIndex;
  public boolean isReady;
	/**
	 * Window x, y, width and height, then the x of the 60-wide scroll-bar touch strip to the right
	 * of the window.
	 */
	private static final int[] listBounds = { 40, 140, 520, 700, 570 };
	private ListWindow scrollList;
	private int listHeight;
   int itemCount;
   ListWindow scroller;
   public boolean autoScroll = false;
   private int boardHeight;
    private float            touchStartX;   // タッチされた開始座標
    private float            touchStartY;   // タッチされた開始座標
    boolean                  touchHeld;       // タッチ状態保持フラグ

    private int              cooldown;
    private int              cameraMode;
    private Texture          photoHandle;
    private Bitmap           photoBitmap;
    private boolean          photoJustPlaced;
    private int              selectedPhoto, permissionReturnState;
    private boolean          confirmed;
    int     savedScrollX;
    private static final int removedAlbumSlot = -1;

    public int               modeValue;
    public int               stateValue;
    int                      countValue;
    public float             dragDeltaX;
    public float             dragOffset;
    public int[][]           valueTable;
	private int pointCount;
	private String lastSavedPath;
	private int drawCount = 0;
	   int scrollTarget;
	   private boolean objectsVisible;
	   private int dailyPanelFrame;
	   private int photoStoreIndex;
	   private boolean languageChanged;
	   private String aikotobaHint;
	   private boolean businessSignal;
	   private String[] rankText;
    private int resultCode;
    private int returnState;
    public int[] itemSlots;
	public int displayMode;
	public int wallpaperCount;
	private AlbumCursor wallpaperScroller;
	private int selectedIndex4;
	private Texture backImage;
	private boolean wallpaperOwned;
	private boolean wallpaperPreviewOpen;
	public byte[][] byteTables;
	public int[][] valueGrid;
	public Texture[] extraImages;
	public Texture[] spareImages;
	public byte[] byteValues;
	private int wallpaperPage;
	private int hitSlot;
	public int soundSetting;
	int intervalMinutes;
	public boolean taskPosted;
	private boolean overlayDone;
	private int fadeSteps;
	private int waitFrames;
	private int fadeRemaining;
	public int[][] gridTimers;
	public boolean[][] gridFlags;
	public int[][] gridOwners;
	public int[] indexTable;
	public int[][] rewardParams;
	private int pendingGProc;
	private boolean fadingIn;
	private int pendingFadeFrames;
	private boolean saving;
	private int yesNoDelay;
	public int messageOffset;
	private boolean messageKeep;
	private boolean drawing;
	boolean bannerHidden;

	public int[] catMoveSpeeds;
	private TextLoader flyerLoader;
	// Set by GActivity when an input screen returns; the rename and password waits read it.
	public boolean nameEntered;
	// When set, a tapped yard card opens the camera (phase 11) instead of the cat detail.
	boolean secondaryMode;
	// Tables ScenarioLoader fills: place names and offsets, area outlines, notes, toy ids.
	public String[] placeNames;
	public int[][] placeOffsets;
	public int[][][] areaPolygons;
	public String[] noteTexts;
	public int[] noteKeys;
	public int[] noteValues;
	public int[] toyIds;

    /**
     * Builds every table up front. Bounds come from these lengths, so growing one array of a
     * parallel group means growing all of its partners, or an index valid in one will throw in
     * another.
     */
    public GameScene(GActivity activity) {
        super(activity, 40, 640, 960);
        // 150 rows match the other 150-long tables such as unlocked and nekoIds; each row holds 9
        // values.
        visitStates = new short[150][9];
        // Only the outer array exists here. Each of the 25 rows stays null until assigned, so
        // reading imageGroupNames[i][j] before that throws NullPointerException. imageGroupIds behaves the same
        // way.
        imageGroupNames = new String[25][];
        imageGroupIds = new short[25][];
        // Same length, 761, as images, so one index addresses both arrays.
        imageGroupMasks = new int[761];
        // Zero-length arrays make loops over them run no times until they are replaced. They are
        // not null, so .length is always readable.
        catObjects = new SpriteAnimation[0];
        names = new String[0];
        // No rows yet; the 2 only fixes the row width once rows are created.
        imageData = new byte[0][2];
        albumTypes = new short[32];
        // Index 0 keeps Java's default 0, so the table reads {0, 3, 1, 2}.
        short[] levels = new short[4];
        levels[1] = 3;
        levels[2] = 1;
        levels[3] = 2;
        albumLevels = levels;

        soundNames = new String[12];
        images = new Texture[761];
        animations = new Sprite[4];
        goodsAnimations = new Sprite[219];
        bubbles = new Sprite[150];
        faceSprites = new Texture[65];
        // A single slot whose inner array is null until filled; foodTable[0][i] throws until then.
        foodTable = new int[1][][];
        // Three point sets of 17 (x, y) pairs each; frameRects also has 3 rows.
        circlePoints = new int[3][17][2];
        frameRects = new int[3][4];
        menuLabels = new String[90];
        systemData = new int[25];
        timestamps = new long[5];
        labels = new String[1];
        canStart = false;
        blocked = false;
        externalScreenOpen = false;
        // Start of the 300-long group. An id in 0..299 indexes itemNames, goodsImageIds, dialogueTable,
        // collected, goodsSlot, inventoryTable and the rest of this run in step.
        itemNames = new String[300];
        goodsImageIds = new int[300];
        dialogueTable = new String[300][2];
        collected = new boolean[300];
        goodsSlot = new int[300];
        inventoryTable = new int[300][3];
        foodStage = new byte[300];
        goodsCategory = new byte[300];
        // Start of the 225-long group. gridTable, itemSlotCounts and offsetsY share one index;
        // slotStates and goodsStats are indexed by the goods id, as the 300-long group above.
        gridTable = new int[225][10];
        itemSlotCounts = new int[225];
        offsetsY = new int[225];
        slotStates = new int[300];
        goodsStats = new int[300][14];
        // 215 matches the second dimension of catItemUse, so an index valid here is valid
        // there.
        goodsList = new int[215];
        objectX = new int[300];
        objectY = new int[300];
        itemMaterial = new int[300];
        itemEffects = new int[300][6][4];
        heights = new int[300];
        // goodsImages, smallGoodsImages and goodsImageDrawn that follow are all 196 long and parallel to each
        // other.
        gridCells = new int[49];
        goodsImages = new Texture[196];
        smallGoodsImages = new Texture[196];
        goodsImageDrawn = new byte[196];
        // Four 20 by 200 grids sharing row and column indices. The four 20-long arrays after them
        // share the row index.
        shopGoods = new int[20][200];
        shopAmounts = new int[20][200];
        shopInGold = new boolean[20][200];
        shopPrices = new int[20][200];
        shopRowCounts = new int[20];
        itemLabels = new String[20];
        costs = new int[20];
        itemIds = new int[20];
        dialogTextures = new Texture[12];
        specialDayBonus = new int[300];
        rewardRates = new int[300];
        summerBonus = new int[300];
        summerSlotBonus = new int[300];
        arrivalChances = new int[300];
        springBonus = new int[300];
        winterBonus = new int[300];
        autumnBonus = new int[300];
        albumPages = new int[300];
        canSpawnSpecial = new boolean[300];
        canSpawnBonus = new boolean[300];
        // Start of the 150-long group: unlocked through albumPageCounts, and later roomSeen,
        // rewardParams and the cat* arrays.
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
        toyRateTotals = new int[300];
        albumPageMasks = new int[150][3];
        albumDates = new long[150];
        roomLevels = new int[150];
        bonusChance = new int[150];
        albumFilledCount = new int[150];
        // Square 150 by 150 table pairing two indices from the same 150-long space.
        nekoItemMods = new short[150][150];
        albumPageCounts = new int[150];
        gifts = new short[100][4];
        // Five 40 by 64 tables share [row][cell] indices; adviceHeights holds one value per row.
        adviceOptions = new int[40][64];
        scriptTexts = new String[40][64];
        scriptEnabled = new boolean[40][64];
        scriptWeights = new int[40][64];
        menuCellImages = new int[40][64];
        adviceHeights = new int[40];
        panoramaOffsets = new int[3];
        // Eight 70-long parallel arrays, one slot per effect.
        effectIds = new int[70];
        effectNames = new String[70];
        descriptions = new String[70];
        effectDurations = new int[70];
        effectStarts = new int[70];
        albumIds = new int[70];
        catByOrder = new int[70];
        effectActive = new boolean[70];
        // Each of the 100 rows has 3 values.
        dropTable = new int[100][3];
        // Tables only ScenarioLoader fills: ids below 128 for places and areas, goods ids for notes
        // and toys.
        placeNames = new String[128];
        placeOffsets = new int[128][2];
        areaPolygons = new int[128][][];
        noteTexts = new String[300];
        noteKeys = new int[300];
        noteValues = new int[300];
        toyIds = new int[300];
        inAlbumMode = false;
        hintShown = false;
        deleteButtonLit = false;
        moveButtonLit = false;
        shareButtonLit = false;
        menuCursor = 0;
        currentPage = 0;
        comments = new String[5];
        dialogColors = new int[5];
        versionName = "";
        slotUnlocked = new boolean[2];
        campaignRunning = false;
        campaignReady = false;
        // −1 is outside every array index, so it cannot be taken for a real entry. pendingNeko,
        // pendingGProc and pendingIndex use the same convention.
        eventCode = -1;
        eventDone = false;
        // Start of the 32-long group: wallpaperDefined through roomOrder share one index.
        // requiredCats allows up to 50 ids per entry and requiredItemIds up to 5.
        wallpaperDefined = new boolean[32];
        wallpaperIcons = new short[32];
        imageNames = new String[32];
        requiredCats = new short[32][50];
        requiredCatCounts = new short[32];
        requiredVisits = new short[32];
        requiredItemIds = new short[32][5];
        requiredItemCounts = new short[32];
        wallpaperGoodsNeeded = new short[32];
        wallpaperInGold = new boolean[32];
        wallpaperPrices = new short[32];
        roomOrder = new int[32];
        // Values are packed as 0xRRGGBB; 16777215 is 0xFFFFFF and 255 is 0x0000FF. Index 0 keeps
        // the default 0.
        int[] paletteColors = new int[13];
        paletteColors[1] = 16777215;
        paletteColors[2] = 16711680;
        paletteColors[3] = 255;
        paletteColors[4] = 3000621;
        paletteColors[5] = 16776960;
        paletteColors[6] = 46335;
        paletteColors[7] = 16714480;
        paletteColors[8] = 15754480;
        paletteColors[9] = 15731440;
        paletteColors[10] = 8421504;
        paletteColors[11] = 8529485;
        paletteColors[12] = 16753408;
        colorPalette = paletteColors;
        adStarted = false;
        animating = false;
        touchRectActive = false;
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
        // seasonCounts and cycleOrder are read in step, six entries each; the counts add up to 26.
        seasonCounts = new int[]{8, 6, 3, 3, 3, 3};
        cycleOrder = new int[]{0, 98, 1, 2, 96, 90};
        bonusIds = new int[]{9, 11};
        // Eight entries, the same count as the rows of the spot tables below.
        tileImageIds = new int[]{186, 185, 185, 185, 186, 185, 185, 186};
        // Each of the 20 entries holds up to 6 points and 6 rects. A value in slotCounts above 6
        // would index past the inner arrays.
        itemRewardTable = new int[20][6][2];
        bonusRects = new int[20][6][4];
        equipCounters = new int[20];
        // Each of the 150 entries has room for exactly one value.
        rewardParams = new int[150][1];
        mainMenuOpen = false;
        subPanelOpen = false;
        // The first value of a pair is not unique; 651 appears with 3 and with 62. A lookup by
        // first value must decide which match it keeps.
        buttonLayout = new int[][]{{654, 48}, {651, 3}, {648, 5}, {660, 6}, {657, 9}, {656, 4}, {661, 7},
                {655, 26}, {659, 47}, {651, 62}};
        // Eleven lists of pairs, each closed by a one-element {-1} row; an empty list is just
        // {-1}. Readers must stop at the −1 before reading [1], because that row has length 1.
        hintTables = new int[][][]{{{664, 2}, {644, 49}, {663, 35}, {-1}}, {{-1}}, {{-1}}, {{-1}}, {{-1}},
                {{-1}}, {{-1}}, {{-1}}, {{649, 8}, {665, 37}, {-1}}, {{649, 8}, {665, 37}, {653, 44}, {-1}},
                {{662, 3}, {650, 61}, {-1}}};
        confirmPending = false;
        hintIndex = 0;
        isMenuOpen = false;
        pendingNeko = -1;
        // The eight rows of drawOrder, slotPositions, costTable, flagTable, eventRules,
        // eventPositions and anchorPositions all describe the same layout index and must stay in
        // the same order. Each drawOrder row is a permutation of 0..13; row 0 starts at spot 7 and
        // ends at spot 0.
        drawOrder = new int[][]{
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
        // are the same spots that costTable marks as 3 in every row.
        slotPositions = new int[][][]{{{1060, 840, 1075, 860}, {950, 420, 950, 420}, {1270, 540, 1270, 540},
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
        // Column order follows spot index 0..13, not drawOrder. Spots 0 and 7 are always 3 and
        // spots 6 and 13 are always 2.
        costTable = new int[][]{
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 1, 1, 0, 1, 2, 3, 0, 0, 1, 0, 0, 2},
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 0, 1, 1, 0, 2, 3, 0, 1, 1, 0, 0, 2},
                {3, 1, 1, 0, 0, 0, 2, 3, 0, 1, 1, 0, 0, 2},
                {3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2},
                {3, 0, 0, 1, 0, 1, 2, 3, 0, 1, 1, 0, 0, 2}};
        // Column 13 is 1 in every layout.
        flagTable = new int[][]{
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1},
                {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1}};
        // each entry: count followed by that many spot indices
        eventRules = new int[][][]{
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
        eventPositions = new int[][]{{359, 536, 0}, {558, 664, 4}, {-1, -1, -1}, {0, 861, 13}, {-1, -1, -1},
                {40, 705, 13}, {245, 940, 13}, {-1, -1, -1}};
        // y shift of the extra spot; loadBackground sets it per background.
        currentEvent = 0;
        // One row of four values for each of the eight layouts.
        anchorPositions = new int[][]{{947, 646, 1, 9}, {1344, 164, 0, 6}, {849, 300, 0, 0}, {1146, 446, 0, 2},
                {529, 854, 3, 4}, {1053, 295, 0, 7}, {888, 225, 0, 0}, {1269, 312, 4, 0}};
        foodPlaced = false;
        visitCounter = 0;
        restartOnResume = false;
        menuClosing = false;
        menuMoved = false;
        menuLocked = false;
        selectedIndex = 0;
        selectionActive = false;
        selectionChanged = false;
        selectedTab = 0;
        // Start of the per-cat block, all 150 long. catItemUse rows are 215 wide to match
        // goodsList.
        catbookOrder = new int[150];
        visitCounts = new int[150];
        catNames = new String[150];
        seenFlags = new int[150];
        catItemUse = new int[150][215];
        bestShots = new int[150];
        catMoods = new int[150];
        // Four origins in a 2 by 2 grid. The columns sit at x 28 and x 330, 302 apart, and the
        // rows at y 118 and y 434.
        cornerPositions = new int[][]{{28, 118}, {330, 118}, {28, 434}, {330, 434}};
        pagePhotos = new Texture[96];
        bestShotImages = new Texture[150];
        addButtonX = 460;
        addButtonY = 633;
        // 0.2F added five times is not guaranteed to land exactly on 1.0 in float arithmetic, so
        // comparisons against an end value should use >= or <= rather than ==.
        fadeAlpha = 0.2F;
        frameIndices = new int[]{2, 3, 4, 5, 6, 7};
        // Six origins in two columns and three rows. x is 26 or 328, 302 apart; y is 140, 388 or
        // 636, 248 apart.
        albumCellPositions = new int[][]{{26, 140}, {328, 140}, {26, 388}, {328, 388}, {26, 636}, {328, 636}};
        shopPage = 0;
        hoverIndex = 0;
        flagM = false;
        helpLines = new String[2];
        placingFromShop = false;
        shopFromWallpapers = false;
        // passwordUrl, passwordUrlEn and surveyUrl end in '?', so parameters are appended straight
        // after with no separator. dailyUrl and dailyUrlEn take none.
        passwordUrl = "http://service.example/app/nekoatsume/neko_aikotoba.php?";
        passwordUrlEn = "http://service.example/app/nekoatsume/neko_aikotoba_en.php?";
        enqueteUrl = "http://service.example/app/nekoatsume/neko_enquete.php?";
        dailyUrl = "http://service.example/app/nekoatsume/neko_daily.php";
        dailyUrlEn = "http://service.example/app/nekoatsume/neko_daily_en.php";
        statBaseUrl = "http://service.example/app/nekoatsume/add_counter.php?";
        // each row: count followed by that many style indices
        styleOrder = new int[][]{{7, 0, 1, 2, 3, 5, 6, 7}, {8, 0, 1, 2, 3, 5, 4, 6, 7}};
        // Two rows of the same eight styles in the same column order, one row per language.
        // Columns line up with stylePrices and styleIcons, so a style's name, price and icon share
        // one index. Index 4 is left out of the first styleOrder row and listed in the second.
        styleNames = new String[][]{{"\u603b\u662f", "\u6c60\u5b50\u548c\u6728\u8d28\u5730\u677f\u4e4b\u95f4",
                "\u6728\u7532\u677f", "\u73b0\u4ee3\u98ce\u683c", "Softbank\u5546\u5e97",
                "\u7d27\u5f20\u7684\u897f\u65b9\u620f\u5267", "\u751c\u871c\u82b1\u56ed", "\u5496\u5561\u5385"},
                {"Original Style", "Zen Style", "Rustic Style", "Modern Style", "Softbank Style", "Western Style",
                "Sugary Style", "Cafe Style"}};
        // Index 0 is priced 2 and every other style 280.
        stylePrices = new int[]{2, 280, 280, 280, 280, 280, 280, 280};
        styleIcons = new int[]{669, 670, 671, 672, 41, 673, 674, 675};
        optionTable = new int[10][30];
        // goodsCardPositions and cardPositions use the same two columns, x 28 and x 330, as
        // cornerPositions. Only the lower row differs: y 416 here and y 518 below.
        goodsCardPositions = new int[][]{{28, 118}, {330, 118}, {28, 416}, {330, 416}};
        cardPositions = new int[][]{{28, 118}, {330, 118}, {28, 518}, {330, 518}};
        // Four labels read in step with the four sShopTopImageIds ids.
        coinNames = new String[]{"50\u4e2a\u91d1\u5c0f\u9c7c\u5e72", "120\u4e2a\u91d1\u5c0f\u9c7c\u5e72",
                "200\u91d1\u4e2a\u91d1\u5c0f\u9c7c\u5e72", "300\u91d1\u4e2a\u91d1\u5c0f\u9c7c\u5e72"};
        sShopTopImageIds = new int[]{632, 633, 634, 635};
        // displayedGoods and goodsOwned are 300 long to match the 300-long goods id space.
        displayedGoods = new int[300];
        goodsOwned = new boolean[300];
        returnFromPlacement = false;
        exitRequested = false;
        toggled = new boolean[10];
        // Ten ids, one per toggled entry. 573 comes before 572, so keep this order rather than
        // sorting.
        rowSpriteIds = new int[]{565, 566, 567, 568, 569, 570, 571, 573, 572, 574};
        // Up to 200 history rows of 3 values each.
        listEntries = new int[200][3];
        bounds = new int[]{9, 120, 561, 800, 570};
        boardHeight = 1000;
        // Sixteen particles with 5 float values each; cardSlots shares the index.
        cardRects = new float[16][5];
        cardSlots = new int[16];
        settingsOpen = false;
        buttonPressed = new boolean[2];
        languageChanged = false;
        // Both buttons share x 226; the "no" button sits 110 below the "yes" button, at y 394
        // against y 284.
        bgmSliderPos = new int[]{226, 284};
        seSliderPos = new int[]{226, 394};
        dailyPanelOpen = false;
        relatedAppPackages = new String[]{"jp.co.cymevan.mogurush", "jp.co.cymevan.gekkan_first",
                "jp.co.cymevan.gekkan_1312"};
        aikotobaText = "";
        aikotobaHint = "";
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
        messageOffsets = moodValues;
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
        messageBaseY = rateValues;
        actionLocked = false;
        tapCount = 0;
        tapTimer = 0;
        unlockRequirements = new int[32][2];
        pendingGProc = -1;
        fadingIn = false;
        pendingIndex = -1;
        saving = false;
        // Fifty event flag slots, all starting at 0.
        optionData = new int[50];
        bestItems = new int[3];
        // Six image ids, 748 through 753.
        digitImageIds = new int[]{748, 749, 750, 751, 752, 753};
        // Eighteen values in groups of three: 35, 44, 24 repeated three times, then 29, 36, 20
        // repeated three times.
        digitMetrics = new int[]{35, 44, 24, 35, 44, 24, 35, 44, 24, 29, 36, 20, 29, 36, 20, 29, 36, 20};
        yesNoLines = new String[4];
        rewardShown = false;
        rewardClaimed = false;
        rewardTimer = 0;
        eventActive = false;
        messageLines = new String[4];
        // Six layout values; colorSave holds 3 entries and messageLines 4.
        boxPos = new int[]{62, 260, 130, 420, 350, 420};
        colorSave = new int[3];
        noticeIndex = 0;
        messages = new String[100];
        // Five 16-long parallel arrays, one slot per wallpaper.
        flyerIds = new int[16];
        flyerChances = new int[16];
        brochureProgress = new int[16];
        brochureTexts = new String[16];
        brochureUrls = new String[16];
        // Eleven single-element rows, ids 82 through 92 in order.
        flyerFlags = new int[][]{{82}, {83}, {84}, {85}, {86}, {87}, {88}, {89}, {90}, {91}, {92}};
        // The only negative entry, −1, is the last one.
        messageQueue = new int[]{30, 100, 101, 102, 103, 104, 105, 106, -1};
        // "%r" is kept verbatim inside these strings. Edits and translations should keep it at the
        // same wrap points, since the marker is part of the text handed on for display.
        messageTexts = new String[]{"Save any wallpapers you buy to%ryour device as often as you like.",
                "Once saved, you can display them%ron your lock screen or background.",
                "Please consult your device's%rmanual for specific instructions.", "You bought a [wallpaper].",
                "The [wallpaper] has been saved%rto your device.",
                "You bought a [wallpaper] and%rsaved it to your device.",
                "You can save purchased%rwallpapers to your device%ras often as you like."};
        adSupport = new boolean[3];
        // Stored last, after every table above exists. The activity was already passed to the
        // superclass on the first line.
        this.activity = activity;
    }

	@Override
	public void init() {

	}

	@Override
	public void onResume() {

		if (this.menu != null) {
			this.menu.close();
		}

		if (this.restartOnResume) {

			this.restartOnResume = false;
			this.restarting = true;
			// Setting phase and nextProc to the same value skips the change path in preUpdate, so
			// no leaveScene runs for the old phase; startNewGame has already released those
			// images.
			this.phase = 2;
			this.nextProc = 2;
			this.state = 0;
			this.phaseTimer = 0;

			this.spriteDrawer.clear();
			this.releaseSprites();
		}

	}

	@Override
	public void onPause() {

		// Runs only when the scene is not restarting, a start is allowed, nothing blocks it and no
		// external screen is open. The reset onResume performs sets restarting, which stops a second
		// reset on the next pause.
		if (!(this.restarting || !this.canStart || this.blocked || this.externalScreenOpen)) {

			if ((this.isFlagSet(10)) && (!this.activity.inBackground)) {

				this.startNewGame();
			}
		}
	}

	private void startNewGame() {

		this.scheduleUpdateIfIdle();
		this.adStarted = false;
		// restartOnResume defers the rest of the reset to onResume, which returns the scene to phase 2
		// and frees sprites.
		this.restartOnResume = true;
		this.canStart = false;
		this.captureShiftX = 0;
		this.settingsOpen = false;
		this.dailyPanelOpen = false;
		this.returnFromPlacement = false;
		this.flagU = false;
		this.systemMessageShown = false;
		this.dialogOpen = false;
		this.confirmPending = false;
		this.inAlbumMode = false;
		this.hintShown = false;
		this.dimmed = false;
		this.adActive = false;
		this.campaignRunning = false;
		this.campaignMode = false;
		this.dialogReady = false;
		this.dialogDone = false;
		this.adShowing = false;
		this.actionPending = false;
		this.dialogIndex = 0;
		this.brochureWaiting = false;
		this.bonusEnabled = false;
		this.flagM = false;
		this.delayFrames = 0;
		this.placingFromShop = false;
		this.exitRequested = false;
		this.bannerVisible = false;
		this.shopFromWallpapers = false;
		this.menuCursor = 0;

		// Saves before the images are released, which leaves the player with no data and none of
		// the loaded scene images.
		this.saveGame("cleanGameData");
		this.setAdvice(0);

		this.releaseCatImages();
		this.releaseImages(2);
		this.releaseImages(4);
		this.releaseImages(5);
		this.releaseImages(6);
		this.releaseImages(17);
		this.releaseImages(3);
		this.releaseImages(14);
		this.releaseImages(15);
		this.releaseImages(16);
		this.releaseImages(18);
		this.releaseImages(24);
		this.releaseImages(20);
		this.releaseImages(19);
		this.releaseGoodsImages(true);
		this.releaseSmallGoodsImages();
		this.releaseImages();

		this.animating = true;

	}

	private void releaseCatImages() {

		// Entries are nulled after release, so calling this again frees nothing twice.
		for (int i = 0; i < this.backgroundSpriteCount; ++i) {

			if (this.backgroundSprites[i] != null) {

				this.imageLoader.releaseTexture(this.backgroundSprites[i]);
				this.backgroundSprites[i] = null;
			}
		}

		if (this.bannerImage != null) {

			this.imageLoader.releaseTexture(this.bannerImage);
			this.bannerImage = null;
		}

		this.releaseTiles();
	}

	@Override
	public void preUpdate() {

		if (this.appState != null) {
			this.appState.reset();
		}

		if (this.imageLoader != null) {

			this.imageLoader.updateFrame();
			// The old frame time is kept before it is overwritten, so the previous and current
			// values are both available this frame.
			this.previousKeys = this.currentKeys;
			this.currentKeys = this.imageLoader.getKeys();
		}

		// leaveScene runs with the outgoing phase while nextProc already holds the incoming one,
		// so a handler can keep images the next phase shares (3 and 11 keep set 4 between them).
		// The switch happens here, before update, so both the update and draw passes of one frame
		// see the same phase.
		if (this.nextProc != this.phase) {

			this.leaveScene(this.phase);
			this.phase = this.nextProc;
			this.state = 0;
			this.phaseTimer = 0;
		}

		SpriteAnimation.resetAll(this.catObjects);
	}

	@Override
	public void update() {

		// The action is cleared each frame. A polled button sets it, a new flag overrides it with
		// 1, and updateScene may still set 1 for a touch outside the armed rectangle.
		this.pendingAction = -1;

		this.processAdvice();
		this.updateSystemMessage();

		if (this.spriteDrawer != null) {

			this.spriteDrawer.touchEnabled = true;
			int button = this.spriteDrawer.pollPressed();

			if (button >= 0) {
				this.pendingAction = button;
			}

			if (this.isBackPressed() && (this.isFlagSet(10) || this.dialogOpen)) {
				this.pendingAction = 1;
			}
		}

		this.clearDrawFlags();
		this.updateScene();

		this.menu.tickSlot(2, this);
		SpriteAnimation.updateAll(this.catObjects, -1);

		this.fader.update();
	}

	@Override
	public void draw() {

		this.graphics.setClearColor(0, 0, 0);
		this.graphics.clear();
		this.drawScene();

		if (this.spriteDrawer != null) {

			this.spriteDrawer.draw();
		}

		this.drawHud();
		this.drawSystemMessage();
		this.drawAdviceBox();
		this.fader.draw(0);
		this.graphics.resetClip();
		// Runs after every draw call, once the goods of this frame have been drawn.
		this.releaseUnusedGoods();
	}

	@Override
	public void postUpdate() {
		// frameCount drives the blink and wave timing in drawHud and drawScene.
		++this.frameCount;
	}

	@Override
	public void dispose() {

	}

	private void releaseSprites() {

		// Loop bounds require bubbles and roomSeen to hold at least 150 entries, goodsAnimations at
		// least 194 and albumFlags 30. roomSeen must already be allocated.
		for (int i = 0; i < 150; ++i) {

			if (this.bubbles[i] != null) {

				this.bubbles[i].release();
				this.bubbles[i] = null;
			}
		}

		for (int i = 0; i < 194; ++i) {

			if (this.goodsAnimations[i] != null) {

				this.goodsAnimations[i].release();
				this.goodsAnimations[i] = null;
			}
		}

		if (this.actorSprite != null) {

			this.actorSprite.release();
			this.actorSprite = null;
		}

		for (int i = 0; i < 30; ++i) {
			this.albumFlags[i] = false;
		}

		for (int i = 0; i < 150; ++i) {
			this.roomSeen[i] = false;
		}

		// Requests a collection after dropping many sprite references at once.
		System.gc();
	}

	// Draws the bouncing hint pointer for the current hud mode.
	private void drawHud() {

		if (!this.hudVisible) {
			return;
		}

		if (this.systemMessageShown || this.advice > 0) {
			return;
		}

		boolean show = true;
		int dx = 0;
		int dy = 0;
		boolean blink = true;

		switch (this.hudMode) {
			case 0:
				if (this.state == 10) {

					dx = 321;
					dy = 387;

				} else {

					show = true;
					// With no letterbox this gives x 58 and y 109, before the shared -36/-8
					// offset.
					dx = 10 - this.graphics.letterboxX + 48;
					dy = 10 - this.graphics.letterboxY + 48 + 51;
				}

				break;

			case 1:

				if (this.scrollOffset != 0) {
					return;
				}

				if (this.state == 2) {

					if (this.shopPage <= 1) {

						// Visible for 15 of every 30 frames. During those frames it slides from
						// 480 to 480 - 14*24 = 144, and show is false, so there is no bobbing.
						blink = this.frameCount % 30 < 15;
						dx = 480 - this.frameCount % 30 * 24;
						dy = 440;
						show = false;

					} else if (this.shopPage == 2) {

						show = true;
						dx = this.goodsCardPositions[0][0] + 141;
						dy = this.goodsCardPositions[0][1] + 145 + 70;
					} else {

						blink = this.frameCount % 30 < 15;
						// The reverse sweep: 160 at the start of the cycle, 160 + 14*24 = 496 on
						// its last visible frame.
						dx = this.frameCount % 30 * 24 + 160;
						dy = 440;
						show = false;
					}

				} else if (this.state == 5) {

					show = true;
					dx = 212;
					dy = 500;
				}

				break;

			case 2:
				if (this.state == 10) {

					dx = 454;
					dy = 387;
				} else {

					show = true;
					dx = 10 - this.graphics.letterboxX + 48;
					dy = 10 - this.graphics.letterboxY + 48 + 51;
				}

				break;

			case 3:

				if (this.scrollOffset != 0) {
					return;
				}

				if (this.state == 2) {

					if (this.page == 0) {

						blink = this.frameCount % 30 < 15;
						dx = 480 - this.frameCount % 30 * 24;
						dy = 440;
						show = false;

					} else if (this.page == 1) {

						show = true;
						dx = this.goodsCardPositions[2][0] + 141;
						dy = this.goodsCardPositions[2][1] + 145 + 70;
					} else {

						blink = this.frameCount % 30 < 15;
						dx = this.frameCount % 30 * 24 + 160;
						dy = 440;
						show = false;
					}
				}

				break;

			case 4:
				// Draws a pointer on each of slots 1 to 5 of the layout chosen by systemData[14], then
				// restores full alpha and returns without the shared single pointer.
				this.graphics
						.setAlpha(255 - this.imageLoader.pingPong(this.frameCount, 10) * 4);
				int dy2 = this.imageLoader.pingPong(this.frameCount, 10);

				for (int i = 1; i < 6; ++i) {

					this.graphics.drawGlyph(this.images[760],
							this.slotPositions[this.systemData[14]][i][0] - 36
									- 80 - this.scrollX,
							this.slotPositions[this.systemData[14]][i][1] - 8 + dy2
									+ 30, 0);
				}

				this.graphics.setAlpha(255);
				return;

			case 5:

				if (this.scrollOffset != 0) {
					return;
				}

				if (this.state == 2) {

					if (this.page == 0) {

						show = true;
						dx = this.goodsCardPositions[0][0] + 141;
						dy = this.goodsCardPositions[0][1] + 145 + 70;
					} else {

						blink = this.frameCount % 30 < 15;
						dx = this.frameCount % 30 * 24 + 160;
						dy = 440;
						show = false;
					}
				}

				break;

			case 6:
				show = true;
				dx = this.slotPositions[this.systemData[14]][0][2] - 36 - 80 - this.scrollX;
				dy = this.slotPositions[this.systemData[14]][0][3] - 8 + 30;
				break;

			case 11:
				show = true;
				dx = 290;
				dy = 190;
		}

		// When blink is false nothing is drawn. show only adds the bob and the fade taken from the
		// wave.
		if (blink) {

			if (show) {

				dy += this.imageLoader.pingPong(this.frameCount, 10);
				this.graphics
						.setAlpha(255 - this.imageLoader.pingPong(this.frameCount, 10) * 4);
			}

			this.graphics.drawGlyph(this.images[760], dx - 36, dy - 8, 0);
			this.graphics.setAlpha(255);
		}
	}

	// A touch outside this rectangle sets the pending action to 1.
	private void setTouchRect(int x1, int y1, int x2, int y2) {

		if (this.systemMessageShown || this.dialogOpen) {
			return;
		}

		this.touchRectActive = true;
		this.hitLeft = x1;
		this.hitTop = y1;
		this.hitRight = x2;
		this.hitBottom = y2;
	}

	private void updateScene() {

		if (this.touchRectActive) {

			this.touchRectActive = false;

			// A button press or a forced action takes priority, because a touch outside the
			// rectangle only fills an empty action.
			if (this.pendingAction < 0 && this.imageLoader.isTapped()) {
				if (!this.imageLoader.isTapped(this.hitLeft, this.hitTop,
						this.hitRight, this.hitBottom)) {
					this.pendingAction = 1;
				}
			}
		}

		// Settings take precedence over the detail view. Either one suspends the phase handlers
		// and the yes/no dialog.
		if (this.settingsOpen) {

			this.handleSettingsInput();

		} else if (this.dailyPanelOpen) {

			this.updateDailyPanel();

		} else {

			// While the fade is still running the phase handler is skipped, but the yes/no dialog
			// keeps updating. Phase 9 has no handler, and this numbering must match drawScene.
			if (!this.updateFade()) {

				switch (this.phase) {
				case 0:
					this.initGame();
					break;
				case 1:
					this.updateLogo();
					break;
				case 2:
					this.updateLoading();
					break;
				case 3:
					this.updateYard();
					break;
				case 4:
					this.updateCatbookAndAlbum();
					break;
				case 5:
					this.updateAlbumState();
					break;
				case 6:
					this.updateShop();
					break;
				case 7:
					this.updateGifts();
					break;
				case 8:
					this.updateGoodsList();
					break;
				case 10:
					this.updateHelp();
					break;
				case 11:
					this.updateCamera();
					break;
				case 12:
					this.updatePlacement();
					break;
				case 13:
					this.updateTreasureBoard();
					break;
				case 14:
					this.updateSupport();
					break;
				case 15:
					this.updatePurchaseMenu();
					break;
				case 16:
					this.updateWallpapers();
					break;
				default:
					break;
				}
			}

			this.updateYesNo();
		}

		// The same overlays that pause the phase handlers target 64 instead of 0, in steps of 16.
		if (this.mainMenuOpen || this.settingsOpen || this.dailyPanelOpen) {
			this.fader.setTarget(1, 64, 16);
		} else {
			this.fader.setTarget(1, 0, 16);
		}
	}

	private void drawScene() {

		switch (this.phase) {
		case 0:
			this.clearScreen();
			break;
		case 1:
			this.drawLogo();
			break;
		case 2:
			this.drawLoading();
			break;
		case 3:
			this.drawYard();
			break;
		case 4:
			this.drawAlbumDetail();
			break;
		case 5:
			this.drawAlbumScreen();
			break;
		case 6:
			this.drawShopList();
			break;
		case 7:
			this.drawGifts();
			break;
		case 8:
			this.drawGoodsList();
			break;
		case 10:
			this.drawHelp();
			break;
		case 11:
			this.drawCamera();
			break;
		case 12:
			this.drawPlacement();
			break;
		case 13:
			this.drawBoard();
			break;
		case 14:
			this.drawSupport();
			break;
		case 15:
			this.drawPurchaseMenu();
			break;
		case 16:
			this.drawWallpapers();
			break;
		default:
			break;
		}

		if (this.mainMenuOpen) {

			// subPanelOpen decides whether the fader layer sits under the whole panel or covers it. In
			// the covered case only the four corner regions are redrawn on top.
			if (!this.subPanelOpen) {
				this.fader.draw(1);
			}

			this.graphics.drawGlyph(this.images[666], 320.0F, 260.0F, 1);
			this.setTouchRect(100, 260, 440, 428);
			this.spriteDrawer.drawLayer(5);

			if (this.subPanelOpen) {

				this.fader.draw(1);

				this.graphics.drawGlyphAnchored(this.images[666], 0, 0, 155, 149,
						166.0F, 322.0F, 0);
				this.graphics.drawGlyphAnchored(this.images[666], 286, 0, 154, 149,
						320.0F, 322.0F, 0);

				this.graphics.drawGlyphAnchored(this.images[666], 0, 280, 155, 148,
						166.0F, 470.0F, 0);
				this.graphics.drawGlyphAnchored(this.images[666], 286, 280, 154, 148,
						320.0F, 470.0F, 0);
				this.setTouchRect(166, 322, 308, 300);
				this.spriteDrawer.drawLayer(6);
			}

		} else if (this.settingsOpen) {

			this.fader.draw(1);
			this.graphics.drawGlyphAnchored(this.images[722], 0, 0, 578, 102,
					31.0F, 220.0F, 0);
			this.graphics.drawGlyphAnchored(this.images[722], 0, 100, 578, 102,
					31.0F, 320.0F, 0);
			this.graphics.drawGlyphAnchored(this.images[722], 0, 100, 578, 102,
					31.0F, 420.0F, 0);
			this.graphics.drawGlyphAnchored(this.images[722], 0, 100, 578, 102,
					31.0F, 520.0F, 0);
			this.graphics.drawGlyphAnchored(this.images[722], 0, 198, 578, 100,
					31.0F, 620.0F, 0);
			this.setTouchRect(31, 220, 578, 500);

		} else {
			this.fader.draw(1);
		}

		if (this.settingsOpen) {
			this.drawSettings();
		}

		if (this.dailyPanelOpen) {
			this.drawDailyPanel();
		}

		this.drawYesNo();

		// The banner needs both a loaded image and the visible flag. Its text index must be within
		// itemNames.
		if (this.bannerImage != null && this.bannerVisible) {

			this.graphics.drawGlyph(this.images[699], 161.0F, 140, 0);
			this.graphics.drawGlyph(this.bannerImage, 320.0F, 283, 3);
			this.graphics.drawGlyph(this.images[696], 113.0F, 121, 0);

			this.graphics.setArgb(0, 0, 0, 255);
			this.graphics.setFontSize(22);
			this.graphics.drawText(this.itemNames[this.bannerTextIndex],
					313.0F, 170, 1);
			this.drawNumber(this.bannerLabelId, 400.0F, 396, 1);
		}

		if (this.confirmPending) {
			this.drawItemInfo();
		}

		if (this.adShowing || this.adActive) {

			this.spriteDrawer.drawLayer(0);
			this.spriteDrawer.drawLayer(1);
			this.spriteDrawer.drawLayer(2);
			this.spriteDrawer.drawLayer(3);
			this.spriteDrawer.drawLayer(4);
		}

		if (this.adShowing || this.dimmed) {

			this.graphics.setArgb(0, 0, 0, 64);
			this.graphics.fillScreen();
			this.graphics.setAlpha(255);
		}

		if (this.adActive) {

			this.graphics.drawTexture(this.adImage, 0.0F, 160.0F, 640.0F,
					640.0F, 0);
			this.graphics.drawGlyph(this.images[756],
					3.0F, 480 - this.adHeight / 2 + 3, 0);
		}

		if (this.campaignRunning) {

			this.graphics.drawTexture(
					this.campaign.campaignTexture,
					0.0F,
					480 - this.adHeight / 2,
					this.adWidth,
					this.adHeight,
					0);

			this.graphics.drawGlyph(this.images[756], 3.0F, 480
					- this.adHeight / 2 + 3, 0);
		}

		if (this.isDebug) {

			// Cleared after one draw, so the pulsing image appears only in frames where the flag
			// was set again.
			this.isDebug = false;
			this.graphics.setScaleFactor(1.0F + this.imageLoader.pingPong(
					this.frameCount, 20) / 100.0F);
			this.graphics.drawGlyph(this.images[755],
					320.0F, 480.0F, 3 | 16);
			this.graphics.setScaleFactor(1.0F);
		}

		if (this.activity.brochurePage.needsRefresh) {

			// Cleared before showing so the notice is shown once per request.
			this.activity.brochurePage.needsRefresh = false;
			this.activity.brochurePage.refresh();
		}
	}

	private void leaveScene(int proc) {

		// Faces and backgrounds are freed on every phase change, whatever the phase.
		this.releaseFaces();
		this.releaseBackgrounds();

		switch (proc) {
		case 3:

			if (this.nextProc != 11) {
				this.releaseImages(4);
			}

			this.spriteDrawer.clear();
			break;
		case 4:

			this.releaseImages(6);
			this.releaseImages(17);

			// Only unlocked entries can hold a best shot image. Each slot is nulled so it is freed
			// once.
			for (int i = 0; i < 150; ++i) {

				if (this.unlocked[i]) {

					if (this.bestShotImages[i] != null) {

						this.imageLoader.releaseTexture(this.bestShotImages[i]);
						this.bestShotImages[i] = null;
					}
				}
			}
			break;
		case 5:

			this.releaseImages(17);

			this.releaseTiles();
			break;
		case 6:

			// After the bonus these images stay loaded for the next phase.
			if (!this.shopFromWallpapers) {

				this.releaseImages(3);
				this.releaseGoodsImages(false);
				this.releaseImages();
			}
			break;
		case 7:
			this.releaseImages(18);
			this.releaseSmallGoodsImages();
			this.releaseGoodsImages(false);
			break;
		case 8:
			this.releaseImages(3);
			this.releaseImages(4);
			this.releaseImages(20);
			this.releaseGoodsImages(false);
			this.releaseImages();
			break;
		case 10:
			this.releaseImages(2);
			this.releaseImages(19);
			break;
		case 11:

			if (this.nextProc != 3) {
				this.releaseImages(4);
			}

			this.spriteDrawer.clear();
			break;
		case 12:
			this.releaseImages(4);
			this.releaseImages(20);
			this.releaseGoodsImages(false);
			break;
		case 13:
			this.releaseImages(5);
			break;
		case 14:
			this.releaseImages(16);
			break;
		case 15:
			this.releaseImages(14);
			break;
		case 16:

			if (!this.shopFromWallpapers) {

				this.releaseImages(24);
				this.releaseGoodsImages(false);
				this.releaseImages();
			}
			break;
		default:
			break;
		}

	}

	private void initGame() {
		scheduleUpdateIfIdle();
		graphics = getGraphics();
		imageLoader = getHost();

		soundPlayer = getAudio();
		soundPlayer.init(activity);
		// 12 sound channels.
		soundPlayer.setChannelCount(12);

		menu = new ColorPalette(this);

		eventRunner = new ScenarioLoader(this);
		menu.scenario = eventRunner;
		menu.setup(50, 670, 320);
		menu.lineLength = 27;
		eventRunner.setPalette(colorPalette.length, colorPalette);
		assetsPending = true;
		activity.uiHandler.post(activity.pendingRunnable = new InitEventRunnable(this));

		fader = new GaugeBar(this, 4);

		scheduleRedraw();

		itemList = new CampaignLoader(this, activity.pollHandler, activity.pollRunnable);
		campaign = new CampaignLoader(this, activity.retryHandler, activity.retryRunnable);

		// The first 32 entries map to themselves.
		for (int i = 0; i < 32; ++i) {
			albumTypes[i] = (short)i;
		}

		spriteDrawer = new SpriteDrawer(this);
		spriteDrawer.touchEnabled = true;

		imageLoader.setSuspended(false);

		appState = new SpriteBuffer();

		initialized = false;
		loaded = false;

		random = new Random();
		// The seed comes from the current time, so each launch gets a new sequence.
		random.setSeed(System.currentTimeMillis());

		// Stays empty if the package lookup throws.
		versionName = "";
		try {
			PackageInfo pkg = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			versionName = pkg.versionName;
		} catch (Exception e) {
		}

		float[] vertices = new float[48];

		// The renderer writes 16 points as x,y,z triples, which fills all 48 floats.
		graphics.fillCircleVertices(vertices, 16, 0.0f, 0.0f, 125.0f);
		// The 17th point wraps to the first (i % 16), so each outline is closed. Y is squashed
		// into an ellipse: radius 125 gives a peak y of 125*90/250 = 45.
		for (int i = 0; i < 17; i++) {
			circlePoints[0][i][0] = (int) vertices[(i % 16) * 3 + 0];
			circlePoints[0][i][1] = (int) (vertices[(i % 16) * 3 + 1] * 90.0f / 250.0f);
		}

		// Same squash: 185*130/370 gives a peak y of 65.
		graphics.fillCircleVertices(vertices, 16, 0.0f, 0.0f, 185.0f);
		for (int i = 0; i < 17; i++) {
			circlePoints[1][i][0] = (int) vertices[(i % 16) * 3 + 0];
			circlePoints[1][i][1] = (int) (vertices[(i % 16) * 3 + 1] * 130.0f / 370.0f);
		}

		graphics.fillCircleVertices(vertices, 16, 0.0f, 0.0f, 100.0f);
		for (int i = 0; i < 17; i++) {
			circlePoints[2][i][0] = (int) vertices[(i % 16) * 3 + 0];
			circlePoints[2][i][1] = (int) vertices[(i % 16) * 3 + 1];
		}

		// Fixed outline points when the renderer gave back no vertices
		if (circlePoints[0][0][0] == 0 && circlePoints[0][0][1] == 0) {
			int[][][] tables = new int[][][] {
					new int[][] { { 125, 0 }, { 115, 17 }, { 88, 31 },
							{ 47, 41 }, { 0, 45 }, { -47, 41 }, { -88, 31 },
							{ -115, 17 }, { -125, 0 }, { -115, -17 },
							{ -88, -31 }, { -47, -41 }, { 0, -45 },
							{ 47, -41 }, { 88, -31 }, { 115, -17 },
							{ 125, 0 } },
					new int[][] {
							new int[] { 185, 0 }, new int[] { 170, 24 },
							new int[] { 130, 45 }, new int[] { 70, 60 },
							new int[] { 0, 65 }, new int[] { -70, 60 },
							new int[] { -130, 45 }, new int[] { -170, 24 },
							new int[] { -185, 0 }, new int[] { -170, -24 },
							new int[] { -130, -45 }, new int[] { -70, -60 },
							new int[] { 0, -65 }, new int[] { 70, -60 },
							new int[] { 130, -45 }, new int[] { 170, -24 },
							new int[] { 185, 0 } },
					new int[][] {
							new int[] { 100, 0 }, new int[] { 92, 38 },
							new int[] { 70, 70 }, new int[] { 38, 92 },
							new int[] { 0, 100 }, new int[] { -38, 92 },
							new int[] { -70, 70 }, new int[] { -92, 38 },
							new int[] { -100, 0 }, new int[] { -92, -38 },
							new int[] { -70, -70 }, new int[] { -38, -92 },
							new int[] { 0, -100 }, new int[] { 38, -92 },
							new int[] { 70, -70 }, new int[] { 92, -38 },
							new int[] { 100, 0 } }
			};

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 17; j++) {
					circlePoints[i][j][0] = tables[i][j][0];
					circlePoints[i][j][1] = tables[i][j][1];
				}
			}
		}

		// Each row is x, y, width, height of the box around the matching outline, e.g.
		// -125,-45,250,90 for the first ellipse.
		frameRects[0][0] = -125;
		frameRects[0][1] = -45;
		frameRects[0][2] = 250;
		frameRects[0][3] = 90;
		frameRects[1][0] = -185;
		frameRects[1][1] = -65;
		frameRects[1][2] = 370;
		frameRects[1][3] = 130;
		frameRects[2][0] = -100;
		frameRects[2][1] = -100;
		frameRects[2][2] = 200;
		frameRects[2][3] = 200;

		// Shifts the stored y values by the letterbox once. Running this again would shift them
		// twice.
		for (int i = 0; i < slotPositions.length; i++) {
			for (int j = 0; j < slotPositions[i].length; j++) {
				slotPositions[i][j][1] += graphics.letterboxY;
				slotPositions[i][j][3] += graphics.letterboxY;
			}
		}

		for (int i = 0; i < anchorPositions.length; i++) {
			anchorPositions[i][1] += graphics.letterboxY;
		}

		loadOptions(true);

		if (restarting) {
			startFade(2, 4, 4);
		} else {
			startFade(1, 0, 4);
		}
	}

	private void clearScreen() {
		graphics.setArgb(0, 0, 0, 255);
		graphics.fillScreen();
	}

	// Creates fresh save data or upgrades older versions step by step
	private void migrateSaveData() {
		campaignMode = false;

		// A zero in systemData[1] means no save exists. Fresh data starts at version 8, so only the
		// steps from 8 onward run below.
		if (systemData[1] == 0) {
			systemData[0] = 8;
			systemData[1] = 1;
			systemData[2] = 7;
			systemData[3] = 7;
			systemData[4] = 1;
			systemData[5] = 60;
			systemData[6] = 0;
			systemData[18] = 0;
			systemData[20] = 0;
			systemData[21] = 0;
			systemData[22] = 0;

			itemProgress[0] = 100;

			for (int i = 0; i < slotItems.length; ++i) {
				slotItems[i] = -1;
			}

			for (int i = 0; i < 5; ++i) {
				comments[i] = "";
			}

			systemData[10] = 0;
			systemData[11] = 0;
			systemData[12] = 0;

			for (int i = 10; i < 50; ++i) {
				flags[i] = 0;
			}
			lastAikotoba = "";

			giftCount = 0;
			systemData[13] = 1;
			systemData[16] = 0;

			for (int i = 0; i < 150; ++i) {
				albumPageCounts[i] = 0;
			}

			writeSave("create init data ", true, false);
		}

		// systemData[0] holds the save version. The checks are plain ifs in rising order, so one call
		// climbs from any old version to 10.
		if (systemData[0] == 1) {
			backupSystemData();

			systemData[0] = 2;

			for (int i = 10; i < 30; ++i) {
				slotItems[i] = -1;
			}

			systemData[10] = 0;
			systemData[11] = 0;
			systemData[12] = 0;

			setFlag(30);
			setFlag(31);

			writeSave("savedata set version 1 to 2", false, true);
		}

		if (systemData[0] == 2) {
			for (int i = 10; i < 50; ++i) {
				flags[i] = 0;
			}

			lastAikotoba = "";

			systemData[0] = 3;

			writeSave("savedata set version 2 to 3", false, true);
		}

		if (systemData[0] == 3) {
			systemData[14] = 0;
			systemData[16] = 0;

			for (int i = 0; i < 10; ++i) {
				for (int j = 0; j < 30; ++j) {
					optionTable[i][j] = -1;
				}
			}

			systemData[0] = 4;

			writeSave("savedata set version 3 to 4", false, true);
		}

		if (systemData[0] == 4) {
			albumPageMasks[140][0] = 0;
			albumPageMasks[140][1] = 0;
			albumPageMasks[140][2] = 0;
			bestShots[140] = -1;
			systemData[0] = 5;
			systemData[18] = 0;

			for (int i = 0; i < 5; ++i) {
				comments[i] = "";
			}

			for (int i = 0; i < 150; ++i) {
				for (int j = 0; j < 100; ++j) {
					// Clears columns 100 to 199 of each of the 150 rows.
					catItemUse[i][100 + j] = 0;
				}
			}

			writeSave("savedata set version 4 to 5", false, true);
		}

		if (systemData[0] == 5) {
			for (int i = 0; i < 150; ++i) {
				albumPageCounts[i] = 0;
			}

			systemData[0] = 6;

			writeSave("savedata set version 5 to 6", false, true);
		}

		if (systemData[0] == 6) {
			systemData[20] = 0;
			systemData[21] = 0;
			systemData[22] = 0;
			systemData[0] = 7;

			writeSave("savedata set version 6 to 7", false, true);
		}

		if (systemData[0] == 7) {
			systemData[23] = 0;
			systemData[0] = 8;

			writeSave("savedata set version 7 to 8", false, true);
		}

		// This step does not write; the 9 to 10 step below saves it.
		if (systemData[0] == 8) {
			systemData[24] = 0;
			systemData[0] = 9;
		}

		if (systemData[0] == 9) {
			for (int i = 0; i < 150; ++i) {
				for (int j = 0; j < 15; ++j) {
					// Clears columns 200 to 214 of each row.
					catItemUse[i][200 + j] = 0;
				}
			}
			systemData[0] = 10;

			writeSave("savedata set version 9 to 10", false, true);
		}

		// Set after every migration path, whatever the save held.
		itemProgress[0] = 100;

		// Stored volumes are steps, e.g. the default 7 gives 70.
		soundPlayer.setBgmVolume(systemData[3] * 10);
		soundPlayer.setSeVolume(systemData[2] * 10);
	}

	private void updateLogo() {
		if (imageLoader.isTapped()) {
			isRetryPending = true;
		}
		switch (state) {
		case 0:
			adActive = false;
			delayFrames = 0;
			campaignRunning = false;

			if (adImage != null) {
				imageLoader.releaseTexture(adImage);
				adImage = null;
			}

			if (logoImage != null) {
				imageLoader.releaseTexture(logoImage);
				logoImage = null;
			}

			if (loadGearImage != null) {
				imageLoader.releaseTexture(loadGearImage);
				loadGearImage = null;
			}

			logoImage = imageLoader.loadTexture("hplogo");
			loadGearImage = imageLoader.loadTexture("load_gear");

			state = 1;
			phaseTimer = 0;

			fader.setTarget(0, 255, 0);
			fader.setTarget(0, 0, 64);

			// Clears any touch seen during this first frame, so only touches after the logo
			// appears can shorten it.
			isRetryPending = false;
			break;

		case 1:
			++phaseTimer;
			// The logo shows for 9 frames before the load wait and the timer start.
			if (phaseTimer > 8) {
				state = 2;
				loadStartTime = System.currentTimeMillis();
			}
			break;

		case 2:
			++phaseTimer;
			if (assetsPending) {
				break;
			}
			if (activity.uiHandler != null) {
				activity.uiHandler.removeCallbacks(activity.pendingRunnable);
				activity.pendingRunnable = null;
			}
			loadAnimations();
			// No break here on purpose: once the animations are loaded, the elapsed-time check in
			// case 3 runs in this same frame.
			state = 3;

		case 3:
			// elapsed time in tenths of a second
			long duration = (System.currentTimeMillis() - loadStartTime) / 100L;
			// A negative span means the wall clock moved backwards. Treating it as 5 seconds (50
			// tenths) is past the 30 limit, so the logo still ends.
			if (duration < 0L) {
				duration = 50L;
			}

			// Leaves after 3 seconds, or after 0.5 seconds once the screen has been touched.
			if (duration > 30L || (isRetryPending && duration > 5L)) {
				phaseTimer = 0;
				state = 4;
				coldStart = true;
				activity.initLicense();
				startFade(2, 4, 4);
			}
			break;
		}
	}

	private void drawLogo() {
		graphics.setArgb(255, 255, 255, 255);
		graphics.fillScreen();

		if (logoImage != null) {
			graphics.drawGlyph(logoImage, 320.0f, 480.0f, 3);
		}
	}

	private void loadInitEvent() {
		// Frees the textures listed in group 21 before the init event runs.
		for (int i = 0; imageGroupIds[21] != null && i < imageGroupIds[21].length; i++) {
			if (imageGroupNames[21][i] != null) {
				short imageId = imageGroupIds[21][i];
				imageLoader.releaseTexture(images[imageId]);
				images[imageId] = null;
			}
		}

		eventRunner.loadEntry("evt00_data", "ENTRY_00_INIT");
		// Runs the event to completion within this call; it returns only when the status reaches
		// 0.
		do {
			eventRunner.step();
		} while (eventRunner.getStatus() != 0);
	}

	private void updateLoading() {
		switch (state) {
		case 0:
			noticeShown = false;
			rewardShown = false;
			giftShown = false;
			campaignRunning = false;
			adShowing = false;
			actionPending = false;
			dialogIndex = 0;
			brochureWaiting = false;
			bonusEnabled = false;
			menuCursor = 0;

			if (logoImage != null) {
				imageLoader.releaseTexture(logoImage);
				logoImage = null;
			}

			if (loadGearImage != null) {
				imageLoader.releaseTexture(loadGearImage);
				loadGearImage = null;
			}

			// One-time setup runs only while the timer is 0. State 50 comes back with the timer at
			// 1 to skip it.
			if (phaseTimer == 0) {
				if (coldStart) {
					loadInitEvent();
				}

				chosenLanguage = language;

				if (restarting || coldStart) {
					loadSysImages(0);
				}

				fader.setTarget(2, 0, 255);
				mainMenuOpen = false;
				subPanelOpen = false;
				animations[3].setMotion(random.nextInt(7));

				if (!restarting) {
					if (!loadGame(false)) {
						// Japanese-locale players skip the language choice and get the
						// confirmation dialog straight away.
						if (Locale.JAPAN.equals(Locale.getDefault())) {
							language = LOCALE_JP;
							chosenLanguage = LOCALE_JP;
							showYesNo("未发现保存的数据%r生成新的%r数据可以吗？", 140);
							state = 50;
							break;
						}

						language = 1;
						chosenLanguage = 1;
						state = 40;
						// The two language choices both report action 56, which state 40 waits
						// for.
						spriteDrawer.setSprite(0, 637, 637, -1, null, 120, 300, 122, 128, 56, 0);
						spriteDrawer.setSprite(1, 636, 636, -1, null, 340, 300, 122, 128, 56, 1);

						break;
					}
					migrateSaveData();
				}

				if (yardScroller == null) {
					// The panel sits 780 past the scaled width, e.g. 1500 for a width of 720.
					int panelX = 640 + (graphics.scaledWidth - 640) + 770 + 10;
					yardScroller = new ListWindow(imageLoader, -graphics.letterboxX, -graphics.letterboxY, graphics.scaledWidth, graphics.scaledHeight, panelX, graphics.scaledHeight, 0.64f);
					yardScroller.setBarRect(-graphics.letterboxX, -graphics.letterboxY - 200, graphics.scaledWidth, 40);
					yardScroller.scrollX = scrollX;
				}
			}

			phaseTimer++;
			// The heavy setup waits until the sixth frame in this state.
			if (phaseTimer > 5) {
				initPlacements();
				initNekoCounts();
				updateGifts();
				updateSpecialDay();
				updateSpringFlag();
				updateSummerFlag();
				updateAutumnFlag();
				updateWinterFlag();
				loadGame(true);
				listCount = 0;
				if (coldStart) {
					// Names still equal to the default are blanked, so the refill below takes
					// whatever defaultNames holds after the event.
					for (int idx = 0; idx < 150; idx++) {
						if (unlocked[idx]) {
							if (catNames[idx].equals(defaultNames[idx])) {
								catNames[idx] = "";
							}
						}
					}
				}

				if (!restarting || coldStart) {
					eventRunner.loadEntry("evt00_data", "ENTRY_01_NEKO");
					do {
						eventRunner.step();
					} while (eventRunner.getStatus() != 0);
				}

				// Every unlocked entry leaves here with a name, never null or empty.
				for (int idx = 0; idx < 150; idx++) {
					if (unlocked[idx]) {
						if (catNames[idx] == null || catNames[idx].equals("")) {
							catNames[idx] = defaultNames[idx];
						}
					}
				}

				state = 1;
				phaseTimer = 0;
			}
			break;

		case 1:
			// Runs one pending BshopData per visit and counts systemData[19] down by one.
			if (systemData[19] > 0) {
				bshopData = new BshopData(this, 8, null);
				bshopData.run();
				systemData[19]--;
			}
			openFlyer();
			dialogReady = false;
			state = 2;
			saveOptions();
			break;

		case 2:
			// These two slots are freed and nulled before the range load.
			imageLoader.releaseTexture(images[23]);
			imageLoader.releaseTexture(images[30]);
			images[23] = null;
			images[30] = null;
			// Image loading is split across two frames, 50 entries each.
			loadImageRange(1, 0, 50);
			state = 3;
			break;

		case 3:
			loadImageRange(1, 50, 50);
			state = 4;
			break;
		case 4:
			state = 5;
			break;
		case 5:
			if (!restarting || coldStart) {
				eventRunner.loadEntry("evt00_data", "ENTRY_05_GOODS_BASE");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_06_GOODS_BASE2");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_02_GOODS");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_03_SHOP");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);

				eventRunner.loadEntry("evt00_data", "ENTRY_04_TAKARA");
				do {
					eventRunner.step();
				} while (eventRunner.getStatus() != 0);
			}

			state = 6;
			break;

		case 6:
			loadGoodsImages(0);
			state = 7;
			break;

		case 7:
			reloadGoodsImages();
			eventDone = false;
			state = 8;
			break;

		case 8:
			if (!isFlagSet(6)) {
				// advance time up to three times until at least one neko is placed
				if (advanceTime(false) > 0 && countPlacedNeko() == 0) {
					for (int m = 0; m < 3; m++) {
						advanceTime(true);
						if (countPlacedNeko() > 0) {
							break;
						}
					}
				}
				refreshPlacements();
			}

			state = 9;
			break;

		case 9:
			// Sounds load in two halves on separate frames. An odd count puts the extra entry in
			// the second half.
			for (int i = 0; i < soundNames.length / 2; i++) {
				if (soundNames[i] != null) {
					soundPlayer.loadSound(soundNames[i], i);
				}
			}

			state = 10;
			break;

		case 10:
			for (int i = soundNames.length / 2; i < soundNames.length; i++) {
				if (soundNames[i] != null) {
					soundPlayer.loadSound(soundNames[i], i);
				}
			}

			state = 11;
			break;

		case 11:
			saveGame("Game Load Finish");
			loadBackground(true);

			imageLoader.openArchive(0, "img_a_face");

			int[] validEvents = new int[30];

			int count = 0;
			int k = 0;

			// Only the first 27 entries are candidates, and an entry needs both counts non-zero.
			while (k < 27) {
				if (visitCounts[k] != 0 && seenFlags[k] != 0) {
					validEvents[count] = k;
					count++;
				}
				k++;
			}

			// With no candidate, entry 0 is used, so nextInt always gets a positive bound.
			if (count == 0) {
				validEvents[0] = 0;
				count = 1;
			}

			if (faceImage != null) {
				imageLoader.releaseTexture(faceImage);
			}

			faceImage = imageLoader.loadTexture(0, validEvents[random.nextInt(count)]);
			imageLoader.closeArchive(0);

			if (!activity.noAds) {
				adProvider = -1;

				if (isWifiConnected(activity)) {
					setMaioMovie(language);
				}

				imageLoader.openArchive(0, "img_flyer");

				int[] indices = new int[30];

				int validCount = 0;
				int idx = 0;

				while (idx < 27) {
					if (visitCounts[idx] != 0 && seenFlags[idx] != 0) {
						indices[validCount] = idx;
						validCount++;
					}
					idx++;
				}

				// Same candidate rule and fallback as the face image above.
				if (validCount == 0) {
					indices[0] = 0;
					validCount = 1;
				}

				if (flyerImage != null) {
					imageLoader.releaseTexture(flyerImage);
				}
				if (videoImage != null) {
					imageLoader.releaseTexture(videoImage);
				}

				flyerCat = indices[random.nextInt(validCount)];
				flyerImage = imageLoader.loadTexture(0, flyerCat);
				// Picked on its own, so it can match the first flyer.
				videoCat = indices[random.nextInt(validCount)];
				videoImage = imageLoader.loadTexture(0, videoCat + 41);

				bonusEnabled = true;
				imageLoader.closeArchive(0);
			}

			updateUnlockedWallpapers();
			phaseTimer = 0;
			startFade(3, 4, 4);
			coldStart = false;
			canStart = true;
			restarting = false;
			slotUnlocked[0] = true;
			slotUnlocked[1] = true;
			itemProgress[0] = 100;
			state = 12;
			lastIndex = -1;
			countSavedPhotos();
			break;

		case 40:
			switch (pendingAction) {
			case 56:
				language = spriteDrawer.getTag(0);
				chosenLanguage = language;
				state = 50;
				spriteDrawer.clear();
				loadInitEvent();
				loadSysImages(0);

				if (language == LOCALE_JP) {
					showYesNo("未发现保存的数据%r生成新的%r数据可以吗？", 140);
				} else {
					showYesNo("No save file found.%rA new save file will be created.%rIs this okay?", 140);
				}
				break;
			}
			break;

		case 50:
			if (!dialogOpen) {
				// A result of 0 accepts creating new data. Any other answer asks whether to quit.
				if (confirmResult == 0) {
					loadGame(true);
					migrateSaveData();

					if (yardScroller == null) {
						int panelX = 640 + (graphics.scaledWidth - 640) + 770 + 10;
						yardScroller = new ListWindow(imageLoader, -graphics.letterboxX, -graphics.letterboxY, graphics.scaledWidth, graphics.scaledHeight, panelX, graphics.scaledHeight, 0.64f);
						yardScroller.setBarRect(-graphics.letterboxX, -graphics.letterboxY - 200, graphics.scaledWidth, 40);
						yardScroller.scrollX = scrollX;
					}

					phaseTimer = 1;
					state = 0;
				} else {
					if (language == LOCALE_JP) {
						showYesNo("要结束游戏吗？%r选择「否」的话%r会再次确认保存的数据", 140);
					} else {
						showYesNo("Do you want to quit the game?%rSelect \"no\" to check for a%rsave file again.", 140);
					}
					state = 51;
				}
			}
			break;

		case 51:
			if (!dialogOpen) {
				// A result of 0 quits after a fade. Any other answer restarts the save check from
				// state 0 with the timer at 0.
				if (confirmResult == 0) {
					state = 52;
					phaseTimer = 0;
					fader.setTarget(0, 255, 64);
				} else {
					state = 0;
					phaseTimer = 0;
				}
			}
			break;

		case 52:
			++phaseTimer;
			// Gives the fade 5 frames before quitting.
			if (phaseTimer > 4) {
				finishApp();
			}
			break;
		}
	}

	/**
	 * Calendar.MONTH is zero-based, hence the increment. Only the first triggerCount rows of
	 * dropTable are checked, each as year, month 1-12, day.
	 */
	private void updateSpecialDay() {
		Calendar c = Calendar.getInstance();
	    int currentYear = c.get(Calendar.YEAR);
	    int currentMonth = c.get(Calendar.MONTH); 
	    currentMonth++;
	    int currentDay = c.get(Calendar.DATE);
	    
	    isSpecialDay = false;
		for(int i = 0;i < triggerCount;i++) {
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
	    int month = c.get(Calendar.MONTH); 
	    month++;
	    this.isSpring = false;
		if(month == 4 || month == 5) { 
			this.isSpring = true;
		}
	}

	private void updateSummerFlag() {
		Calendar c = Calendar.getInstance();
	    int month = c.get(Calendar.MONTH); 
	    month++;
	    this.isSummer = false;
		if(month == 6 || month == 7 || month == 8) { 
			this.isSummer = true;
		}
	}

	private void updateAutumnFlag() {
		Calendar c = Calendar.getInstance();
	    int month = c.get(Calendar.MONTH); 
	    month++;
	    this.isAutumn = false;
		if(month == 9 || month == 10) { 
			this.isAutumn = true;
		}
	}

	private void updateWinterFlag() {
		Calendar c = Calendar.getInstance();
	    int month = c.get(Calendar.MONTH); 
	    month++;
	    this.isWinter = false;
		if(month == 12 || month == 1 || month == 2) { 
			this.isWinter = true;
		}
	}

	/**
	 * Skipped while images[54] is loaded, unless forced. The old 12 textures and images[114] are
	 * released before loading.
	 */
	public void loadBackground(boolean forceReload) {
		if(images[54] == null || forceReload) {

			int i = 0;
			for(; i < 12; ++i) {
				if(this.images[this.bgmIds[i]] != null) {
					this.imageLoader.releaseTexture(this.images[this.bgmIds[i]]);
				}

				this.images[this.bgmIds[i]] = null;
			}
			if(this.images[114] != null) {
				this.imageLoader.releaseTexture(this.images[114]);
			}
			this.images[114] = null;
			this.hasAltBackground = false;
			if(systemData[16] != 0) {
				hasAltBackground = true;
			}
			this.backgroundVariant = systemData[16];
			this.currentEvent = 0;
			// systemData[16] picks the variant and systemData[14] the layout, and each branch loads 12
			// names from backgroundNames[variant][set]. Layouts 2, 4 and 7 leave images[114] null,
			// and a layout outside 0..7 loads nothing.
			switch(systemData[14]) {
			case 0:
				if(isSpecialDay) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][1][i]);
					}
					if(!hasAltBackground) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_engawa_snow");
					}
				} else if(isSummer) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][0][i]);
					}
					if(!hasAltBackground) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_engawa_natsu");
					}
				} else {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][0][i]);
					}
					if (!hasAltBackground) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_engawa");
					}
				}
				break;
			case 1:
				if(isSpecialDay) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][7][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_s_engawa_snow");
					}
				}else if(isSummer) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][12][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_wa_s_engawa_natsu");
					}
				} else {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][2][i]);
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
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][8][i]);
					}
				} else if(isSummer) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][13][i]);
					}
				} else {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][3][i]);
					}
				}
				break;
			case 3:
				if(isSpecialDay) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][9][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_s_engawa_snow");	
					}
				} else if(isSummer) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][14][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_s_engawa_natsu");	
					}
				} else {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][4][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_engawa");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_mo_s_engawa");	
					}
				}
				break;
			case 4:
				for (i = 0; i < 12; ++i) {
					images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][5][i]);
				}
				break;
			case 5:
				if(isSpecialDay) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][10][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_s_engawa_snow");
					}
				} else if(isSummer) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][15][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_we_s_engawa_natsu");
					}
					this.currentEvent = -30;
				} else {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][6][i]);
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
				if(isSummer) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][16][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_engawa_natsu");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_s_engawa_natsu");
					}
					this.currentEvent = 19;
				} else if(isSpecialDay) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][18][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_engawa_snow");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_s_engawa_snow");
					}
					this.currentEvent = -12;
				} else {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][11][i]);
					}
					if(backgroundVariant == 0) {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_engawa");
					} else {
						this.images[114] = this.imageLoader.loadTexture("sysimg_haikei_sw_s_engawa");
					}
				}
				break;
			case 7:
				if(isWinter) {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][19][i]);
					}
				} else {
					for (i = 0; i < 12; ++i) {
						images[bgmIds[i]] = this.imageLoader.loadTexture(this.backgroundNames[this.backgroundVariant][17][i]);
					}
				}
				break;
			}
		}
	}

	private void drawLoading() {
		this.graphics.setArgb(255, 255, 255, 255);
		this.graphics.fillScreen();

		this.graphics.setRgb(22, 16, 0);
		this.graphics.setFontSize(20);
		
		String versionText = "Ver. " + versionName;
		// Subtracting the letterbox offsets keeps the text at the screen corner.
		graphics.drawText(versionText, (float)(10 - graphics.letterboxX), (float)(10 - graphics.letterboxY), 0);
		
		this.graphics.drawGlyph(this.images[638], 320.0F, (float)(this.graphics.scaledHeight - this.graphics.letterboxY), 9);

		this.animations[3].draw(this.graphics, 540, 882 + this.graphics.letterboxY, 0, 0);

		if(this.state == 0 && this.coldStart) {
			// With state 0 and coldStart, a language that differs from chosenLanguage or is negative
			// stops drawing before the markers and overlay.
			if(this.language != this.chosenLanguage || this.language < 0) {
				return;
			}
		}

		if(this.state != 40) {
			this.graphics.drawGlyph(this.images[641], 320.0F, 260.0F, 1);
			for(int i = 0; i < 10; ++i) {
				if(this.state < 20) {
					// The first state - 1 markers use image 640 and the rest 639, so state 4 marks
					// three. Odd markers sit 45 pixels lower.
					this.graphics.drawGlyph(this.images[this.state - 1 > i?640:639], i * 50 + 70, (i & 1) * 45 + 571, 0);
				}else {
					this.graphics.drawGlyph(this.images[639], i * 50 + 70, (i & 1) * 45 + 571, 0);
				}
			}
		}
		
		if(this.state == 50 || this.state == 51) {
			if(!this.dialogOpen) {
				// The fill runs only at states 50 and 51 with no dialog open. Alpha is set to 255
				// afterwards for later drawing.
				this.graphics.setArgb(0, 0, 0, 64);
				this.graphics.fillScreen();
				this.graphics.setAlpha(255);
			}
		}
	}

	private int advanceTime(boolean forced) {
		int steps = 0;
		// clockBase carries leftover milliseconds between calls, so time shorter than one 5-minute
		// step is not lost.
		clockBase += System.currentTimeMillis() - timestamps[0];

		// A zero or negative total means the clock went back. The game is saved and no step runs.
		if(clockBase <= 0) {
			saveGame("MathNeko time is back ");
			return steps;
		}

		// advance 5minutes (5min = 1000ms * 60 * 5)
		int elapsedSteps = (int)(clockBase / 1000) / (60 * 5);

		countTouchedHits();

		// When systemData[24] is exactly 48 * 60, one extra step is added. It is added after the step
		// count is taken and before the remainder is kept, so it costs no stored time. Example:
		// clockBase 930000 ms gives 3 steps and keeps 30000 ms.
		if (systemData[24] == 48 * 60) {
			elapsedSteps++;
		}

		// reset clock base. (5min = 1000ms * 60 * 5)
		clockBase %= (60 * 5000);

		// A forced call or flag 5 always runs exactly one step, however much time has passed.
		if(this.isFlagSet(5) || forced) {
			elapsedSteps = 1;
		}

		if(elapsedSteps > 0) {
			this.eventDone = true;
		}

		addListItem(Integer.toString(elapsedSteps * 5) + "分钟过去了");

		// Steps are capped at 64 * 9 = 576. The log line above and the systemData[24] decrement below
		// still use the uncapped count.
		if(elapsedSteps > 64 * 9) {
			steps = 64 * 9;
		} else {
			steps = elapsedSteps;
		}

		for(int step = 0; step < steps; ++step) {
			this.tickNekoTimers();

			// This runs twice per step only while systemData[24] equals 48 * 60. The value drops by
			// one after the first step, so only that step doubles.
			for(int i = 0; i < systemData[24] / (48 * 60) + 1; i++) {
				int visitStatus = this.getVisitStatus(1);
				if (systemData[24] == 48 * 60) {
					visitStatus = 6;
				}

				// On a forced call, slots 7 to 13 spawn nothing, while slots 0 to 6 below still
				// spawn.
				if(visitStatus >= 0 && !forced) {
					for(int slot = 7; slot <= 13; ++slot) {
						this.spawnVisitors(slot, visitStatus);
					}

					// Status 6 spawns but is never counted in systemData[11] or systemData[9].
					if(visitStatus != 6) {
						this.systemData[11]++;
					}
				}

				visitStatus = this.getVisitStatus(0);
				if (systemData[24] == 48 * 60) {
					visitStatus = 6;
				}

				if(visitStatus >= 0) {
					for(int slot = 0; slot <= 6; ++slot) {
						this.spawnVisitors(slot, visitStatus);
					}

					if(!forced) {
						if(visitStatus != 6) {
							this.systemData[9]++;
						}
					}
				}
			}

			if (systemData[24] == 48 * 60) {
				systemData[24]--;
			}
		}

		this.saveGame("Neko Math finish");

		// Clamped at zero below, so a large jump cannot leave it negative.
		if(systemData[24] < 48 * 60 && systemData[24] > 0) {
			systemData[24] -= elapsedSteps;
		}

		if(systemData[24] < 0){
			systemData[24] = 0;
		}
		
		return steps;
	}

	/**
	 * Maps the item in slot 0 (slot 7 when area is 1) to a season index: items 0, 1, 2, 90, 96, 98
	 * give 0, 2, 3, 5, 4, 1, and anything else gives -1. Returns -2 once systemData[bonusIds[area]]
	 * reaches seasonCounts * 12. Callers spawn only for values >= 0.
	 */
	private int getVisitStatus(int area) {
		byte slot;
		if(area == 1) {
			slot = 7;
		}else {
			slot = 0;
		}

		int season = -1;
		switch(this.slotItems[slot]) {
			case 0:
				season = 0;
				break;
			case 1:
				season = 2;
				break;
			case 2:
				season = 3;
				break;
			case 90:
				season = 5;
				break;
			case 96:
				season = 4;
				break;
			case 98:
				season = 1;
		}

		if(season >= 0) {
			if(this.systemData[this.bonusIds[area]] >= this.seasonCounts[season] * 12) {
				season = -2;
			}
		}

		return season;
	}

	/**
	 * Returns the fraction of the limit still left, or 0 when unmapped or used up. Example:
	 * seasonCounts 2 allows 24, and a counter of 6 gives (24 - 6) / 24 = 0.75.
	 */
	private float getVisitProgress(int area) {
		byte slot;
		if(area == 1) {
			slot = 7;
		}else {
			slot = 0;
		}

		int season = 0;
		switch(this.slotItems[slot]) {
			case 0:
				season = 0;
				break;
			case 1:
				season = 2;
				break;
			case 2:
				season = 3;
				break;
			case 90:
				season = 5;
				break;
			case 96:
				season = 4;
				break;
			case 98: 
				season = 1;
				break;
			default:
				season = -1;
		}

		if(season < 0) {
			return 0.0F;
		}
		
		if(this.systemData[this.bonusIds[area]] >= this.seasonCounts[season] * 12) {
			return 0.0F;
		}
		
		return (float)(this.seasonCounts[season] * 12 - this.systemData[this.bonusIds[area]]) / (float)(this.seasonCounts[season] * 12);
	}

	/**
	 * [3] is a cooldown and [2] the time left on a visit. A visit ending here pays out at once for
	 * its full stay.
	 */
	private void tickNekoTimers() {
		for(int i = 0; i < 150; i++) {
			if(this.unlocked[i]) {
				if(visitStates[i][3] > 0) {
					visitStates[i][3]--;
				}

				if(visitStates[i][2] > 0) {
					visitStates[i][2]--;
					if(visitStates[i][2] == 0) {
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
	private void rewardNeko(int nekoId, boolean endVisit) {
		int pay = (visitStates[nekoId][6] - visitStates[nekoId][2]) * nekoRanks[nekoId];
		if (visitStates[nekoId][8] == 5) pay = pay * 100 / 160;

		if(pay < 0) {
			if(endVisit) {
				visitStates[nekoId][2] = 0;
				visitStates[nekoId][3] += (random.nextInt() & 0xf) + 8;
			}
		}else {
			// Example: base 400 draws from 400..599, and with rewardRates of 500 that gives 500 * 599
			// / 100 / 250 = 11. The result is never below 1.
			int range = pay / 2;				// reward random range.
			// nextInt needs a positive bound, so a base of 0 or 1 still gets a range of 1.
			if(range == 0) {
				range = 1;
			}

			pay = random.nextInt(range) + pay;

			pay = rewardRates[visitStates[nekoId][4]] * pay / 100 / 250;
			
			if(pay <= 0) {
				pay = 1;
			}

			// list is full: move the oldest entry into the totals and drop it
			if(this.giftCount == 100) {
				// gifts holds at most 100 rows, counted by giftCount. When it is full, the oldest
				// row's amounts are added to systemData[5] and systemData[6] before the row is dropped.
				this.systemData[5] += this.gifts[0][2];
				this.systemData[6] += this.gifts[0][3];
				this.removeRewardAt(0);
			}

			// Rank 20 or above pays column 2 if the visit was cut short or a roll passes (96% when
			// [0] is above 7, 92% otherwise). Otherwise column 3 is paid.
			this.gifts[this.giftCount][0] = (short)nekoId;		// cat id
			this.gifts[this.giftCount][1] = visitStates[nekoId][7];

			if(nekoRanks[nekoId] >= 20
				&& (visitStates[nekoId][2] != 0 || random.nextInt(100) >= ((visitStates[nekoId][0] > 7)? 4: 8))) {
				this.gifts[this.giftCount][2] = (short)pay;
				this.gifts[this.giftCount][3] = 0;
			} else {
				this.gifts[this.giftCount][2] = 0;
				
				if(nekoRanks[nekoId] < 20) {
					// Integer division makes the ratio 1 only for a full stay, giving 3. A shorter
					// stay gives 0, which is raised to 1 below.
					pay = (visitStates[nekoId][6] - visitStates[nekoId][2]) / visitStates[nekoId][6] * 3;
				}else {
					pay = visitStates[nekoId][6] / 2;
				}

				if (visitStates[nekoId][8] == 5) pay = pay * 100 / 160;
				if(pay < 1) {
					pay = 1;
				}

				this.gifts[this.giftCount][3] = (short)pay;
			}

			++this.giftCount;
			
			if(endVisit) {
				visitStates[nekoId][2] = 0;
				// Ending the visit adds 8 to 23 steps of cooldown, since the low 4 bits give
				// 0..15.
				visitStates[nekoId][3] += (random.nextInt() & 0xf) + 8;
			}
		}
	}

	/**
	 * Shifts every row after row up by one through row 99. Row 99 keeps its old values.
	 */
	private void removeRewardAt(int row) {
		while(row < 99) {
			for(int col = 0; col < 4; ++col) {
				this.gifts[row][col] = this.gifts[row + 1][col];
			}

			++row;
		}

		--this.giftCount;
	}

	private void spawnVisitors(int slot, int visitType) {
		int item = this.slotItems[slot];

		// A negative item id marks an empty slot.
		if(item >= 0) {
			int position;
			int occupied = -1;

			// occupied counts occupied positions only when the item's capacity is positive. Otherwise
			// it stays -1 and is never incremented, so with capacity 0 every free position may be
			// filled.
			if(this.offsetsY[item] > 0) {
				occupied = 0;
				position = this.itemSlotCounts[item] - 1;

				while(position >= 0) {
					if(this.findPresentNeko(slot, position)) {	// 当該アイテムにネコがくつろいでいたら
						++occupied;	// 遊んでいる猫の個数
					}

					--position;
				}
			}

			int presentCount = 0;
			// Holds the cats already on this item, whose modifiers apply below. This assumes at
			// most 10 positions per item.
			int[] presentCats = new int[10];

			position = this.itemSlotCounts[item] - 1;

			while(position >= 0) {
				if(this.findPresentNeko(slot, position)) {
					presentCats[presentCount] = this.foundIndex;
					++presentCount;
				}
				--position;
			}

			// Positions are tried from last to first until capacity is reached. A continue moves
			// on to the next position.
			for(position = this.itemSlotCounts[item] - 1; position >= 0 && occupied < this.offsetsY[item]; --position) {
				if(!this.findPresentNeko(slot, position)) {
					int action = this.gridTable[item][position];

					if(this.toyRateTotals[action] > 0) {
						int cat;
						if(!this.isFlagSet(5)) {
							short[] weights = new short[150];
							int totalWeight = 0;

							// Each unlocked cat's weight for this item is scaled by the sum of its
							// modifiers toward cats already present, clamped to -70..300 percent.
							// Example: pref 50 with modifiers +20 gives 50 * 120 / 100 = 60.
							for(int i = 0; i < 150; i++)	{
								weights[i] = 0;
								if(this.unlocked[i]) {
									weights[i] = this.nekoItemPrefs[i][action];
									int modifier = 0;

									for(int i2 = 0; i2 < presentCount; ++i2) {
										modifier = this.nekoItemMods[i][presentCats[i2]] + modifier;
									}

									if(modifier != 0) {
										if(modifier < -70) {
											modifier = -70;
										}

										if(modifier > 300) {
											modifier = 300;
										}
										weights[i] = (short)(weights[i] * (100 + modifier) / 100);
									}

									totalWeight += weights[i];
								}
							}

							// weighted random pick of a cat
							int draw = random.nextInt(totalWeight);
							cat = 0;
							int candidate = 0;

							// Weights are subtracted until the draw goes negative. The draw above
							// needs a total above 0.
							while(candidate < 150) {
								if(this.unlocked[candidate]) {
									draw -= weights[candidate];		// 好感度で割合
									if(draw < 0) {
										cat = candidate;
										break;
									}
								}
								++candidate;
							}
						}else {
							// Under flag 5, cat 0 is always chosen and the chance roll below is
							// skipped.
							cat = 0;
						}

						if (!this.isBusy(cat)) {
							// These skip a placement when the listed related item is already
							// occupied. Slot 7 never takes cat 108.
							if (cat == 108 && action == 77 && this.findPlacedNeko(76) >= 0) continue;
							if (action == 76 && this.findPlacedNeko(77) == 108) continue;
							if (cat == 108 && action == 287 && this.findPlacedNeko(286) >= 0) continue;
							if (action == 286 && this.findPlacedNeko(287) == 108) continue;
							if ((action == 217 || action == 218) && this.findPlacedNeko(231) >= 0) continue;
							if ((action == 232) && (this.findPlacedNeko(217) >= 0 || this.findPlacedNeko(218) >= 0)) continue;
							if ((action == 223 || action == 224) && this.findPlacedNeko(229) >= 0) continue;
							if ((action == 229) && (this.findPlacedNeko(223) >= 0 || this.findPlacedNeko(224) >= 0)) continue;
							if (slot == 7 && cat == 108) continue;

							if(!this.isFlagSet(5)) {		// チュートリアルでないなら
								int chance = this.arrivalChances[action];

								// Each active season multiplies the chance by (bonus * score / 100
								// + 100) / 100. Example: chance 3000, bonus 50 and score 100 give
								// 4500. Except on the special day, cat 116 only comes to item 202.
								if(this.isSpecialDay) {
									chance = chance * (this.specialDayBonus[action] * this.itemScores[cat] / 100 + 100) / 100;
								}else if(cat == 116 && action != 202) {
									continue;
								}

								if(this.isSpring) {
									chance = chance * (this.springBonus[action] * this.itemScores[cat] / 100 + 100) / 100;
								}

								if(this.isSummer) {
									chance = chance * (this.summerBonus[action] * this.itemScores[cat] / 100 + 100) / 100;
								}

								if(this.isAutumn) {
									chance = chance * (this.autumnBonus[action] * this.itemScores[cat] / 100 + 100) / 100;
								}

								if(this.isWinter) {
									chance = chance * (this.winterBonus[action] * this.itemScores[cat] / 100 + 100) / 100;
								}

								// For slots up to 7 in summer, a nonzero slot bonus restarts from
								// arrivalChances, dropping the multipliers applied above.
								if(slot <= 7 && this.isSummer) {
									if(this.summerSlotBonus[action] != 0) {
										chance = this.arrivalChances[action];
										chance = (100 + this.summerSlotBonus[action]) * chance / 100;
									}
								}

								chance = chance * (this.itemWeights[cat][visitType] * 100) / 100;

								// The chance is out of 10000, so 4500 means a 45% arrival.
								if(random.nextInt(10000) >= chance) {
									continue;
								}
							}

							// Stay length is random, 5 to 14 steps.
							this.placeNeko(cat, slot, position, random.nextInt(10) + 5, visitType);
							this.addListItem(defaultNames[cat] + "来了");
							this.addListItem("场所" + slot + " No." + item + ":" + this.itemNames[item]);
							this.albumDates[cat] = System.currentTimeMillis();
							occupied = occupied >= 0? occupied + 1: occupied;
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
	private boolean findPresentNeko(int slot, int position) {
		for(int cat = 0; cat < 150; ++cat) {
			if(this.unlocked[cat]) {
				if(this.isAway(cat) && this.visitStates[cat][0] == slot && this.visitStates[cat][1] == position) {
					this.foundIndex = cat;
					return true;
				}
			}
		}

		return false;
	}

	public boolean isAway(int nekoId) {
		return this.visitStates[nekoId][2] > 0;
	}

	public boolean isBusy(int nekoId) {
		// Busy covers both the cooldown and an ongoing visit.
		return this.visitStates[nekoId][3] > 0 || this.isAway(nekoId);
	}

    public void placeNeko(int nekoId, int slot, int slotPosition, int duration, int visitType) {
        // Visit type 5 lengthens the stay by 60% using integer math, e.g. 100 becomes 160. Cat 118
        // is exempt, so when it arrives through the recursive call below with a duration already
        // scaled for cat 117, it is not scaled twice.
        if(visitType == 5 && nekoId != 118) {
            duration = duration * 160 / 100;
        }

        // The duration goes into both [2] and [6]. A value above 32767 does not fit these short
        // slots and wraps around.
        visitStates[nekoId][0] = ((short)slot);
        visitStates[nekoId][1] = ((short)slotPosition);
        visitStates[nekoId][2] = ((short)duration);
        visitStates[nekoId][6] = ((short)duration);
        visitStates[nekoId][7] = ((short)slotItems[slot]);
        visitStates[nekoId][8] = ((short)visitType);

        ++visitCounts[nekoId];

        if(visitCounts[nekoId] > 9999) {
            visitCounts[nekoId] = 9999;
        }

        int item = slotItems[slot];
        // Cat 120 is counted against the stage's item from tileImageIds instead of the item in its
        // slot.
        if(nekoId == 120) {
            item = tileImageIds[systemData[14]];
        }

        ++catItemUse[nekoId][item];

        // Scale all counts of this cat down once one of them gets too large
        if(catItemUse[nekoId][item] > 99) {
            for(item = 0; item < 215; ++item) {
                if(catItemUse[nekoId][item] > 1) {
                    catItemUse[nekoId][item] = catItemUse[nekoId][item] * 7 / 10;
                }
            }
        }

        // The loop above reused item as its counter, so the slot's item is read again here.
        item = slotItems[slot];
        visitStates[nekoId][4] = ((short)gridTable[item][slotPosition]);

        int tries = 0;
        while(tries < 4) {
            // The variant is drawn from [0, heights[action]). A height of zero makes nextInt throw
            // IllegalArgumentException.
            visitStates[nekoId][5] = ((short)this.random.nextInt(this.heights[visitStates[nekoId][4]]));
            if(this.itemEffects[visitStates[nekoId][4]][visitStates[nekoId][5]][2] != 0) {
            }

            ++tries;
        }

        // Cat 108 in slot 0 advances systemData[9] until getVisitProgress(0) is no longer positive.
        // The loop ends only when that happens.
        if(slot == 0 && nekoId == 108) {
            while(true) {
                if(!(this.getVisitProgress(0) > 0f)) {
                    break;
                }

                ++this.systemData[9];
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

            albumDates[118] = System.currentTimeMillis();
        }

        // Chance to receive a treasure from this cat
        if(this.systemData[12] > 0 || this.isFlagSet(this.albumPictureIds[nekoId] + 100)) {
            return;
        }

        // Treasure odds in percent. Ordinary cats (id below 100) need more than 10 visits and
        // special cats more than 4. Example: an ordinary cat on its 30th visit gets 20 / 10 + 2.5
        // = 4.5; slot above 7 makes that 5.175, and visit type 2 makes it 6.21.
        float chance = (((float)(this.visitCounts[nekoId] - (nekoId < 100 ? 10 : 4))));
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
            this.systemData[12] = nekoId + 1;
            this.saveGame("get takara");
        }
    }

    /**
     * Returns the lowest unlocked visiting cat id below 150 whose grid action equals the argument,
     * or -1 when there is none.
     */
    private int findPlacedNeko(int action) {
        for(int i = 0; i < 150; ++i) {
            if(!this.unlocked[i]) {
                continue;
            }

            if(this.isAway(i) && (this.visitStates[i][4] == action)) {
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
            if(this.slotItems[i] >= 0) {
                this.slotCounts[i] = this.buildSlotRewards(i, true);
            }

            ++i;
        }
    }

    private int countPlacedNeko() {
        int count = 0;

        for(int i = 0; i < 150; ++i) {
            if(unlocked[i] && isAway(i)) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Builds the reward entries for one slot and appends them at equipCounters[slot], so the caller
     * must reset that counter first. The return value comes from the last visiting cat in id order
     * (2 for cat 120, otherwise 1), or 0 when no cat is in the slot.
     */
    private int buildSlotRewards(int slot, boolean loadSprites) {
        int neko;
        int rewards = 0;

        for(neko = 0; neko < 150; ++neko) {
            if(this.unlocked[neko]) {
                if(this.isAway(neko) && this.visitStates[neko][0] == slot) {
                    rewards = neko == 120 ? 2 : 1;

                    if(loadSprites) {
                        this.loadNekoSprite(neko, slot);
                        // Bit 0 of seenFlags marks a cat seen in the yard (its sprite was loaded
                        // for its slot): the catbook and the album list show it from then on.
                        this.seenFlags[neko] |= 1;
                    }

                    int action = this.gridTable[this.slotItems[slot]][this.visitStates[neko][1]];
                    // A negative material marks an action that adds no reward entry.
                    if(this.itemMaterial[action] >= 0) {
                        this.itemRewardTable[slot][this.equipCounters[slot]][0] = this.itemMaterial[action];
                        this.itemRewardTable[slot][this.equipCounters[slot]][1] = this.itemEffects[action][this.visitStates[neko][5]][3];
                        ++this.equipCounters[slot];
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

        short action = this.visitStates[neko][4];
        short variant = this.visitStates[neko][5];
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
                    if(this.systemData[14] != 4 && this.systemData[14] != 7 && slot < 7 && this.slotItems[slot] != 67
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
     * is idle play; 5 and 6 handle quitting; 10 is the main menu; 20 and 21 handle item
     * replacement; 25 follows an empty-item message; 50 to 52 present a treasure.
     */
    private void updateYard() {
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
                this.mainMenuOpen = false;
                this.subPanelOpen = false;
                this.spriteDrawer.setLayer(0);
                this.spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 0, 0);
                if(this.slotItems[0] >= 0) {
                    this.drawItemFrame(1, 0, this.slotPositions[this.systemData[14]][0][2], this.slotPositions[this.systemData[14]][0][3], 30, 0);
                }

                if(this.slotItems[7] >= 0) {
                    this.drawItemFrame(3, 0, this.slotPositions[this.systemData[14]][7][2], this.slotPositions[this.systemData[14]][7][3], 30, 1);
                }

                if(this.isFlagSet(10)) {
                    if(this.slotItems[0] < 0) {
                        if(this.slotUnlocked[0]) {
                            this.spriteDrawer.setSprite(1, 1000, 1000, -1, null, this.slotPositions[this.systemData[14]][0][2] - 42 - 10, this.slotPositions[this.systemData[14]][0][3] - 102 - 10, 104, 122, 42, 0);
                        }
                    }

                    if(this.slotItems[7] < 0) {
                        if(this.slotUnlocked[1]) {
                            if(this.isFlagSet(20)) {
                                this.spriteDrawer.setSprite(3, 1000, 1000, -1, null, this.slotPositions[this.systemData[14]][7][2] - 42 - 10, this.slotPositions[this.systemData[14]][7][3] - 102 - 10, 104, 122, 42, 1);
                            }
                        }
                    }
                }

                if(this.giftCount > 0) {
                    this.spriteDrawer.setSprite(2, 684, 684, -1, null, 370, this.graphics.scaledHeight - this.graphics.letterboxY - 70, 230, 68, 4, 0);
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

                loadBackground(false);
                break;
            }

            case 2: {
                if(this.exitRequested) {
                    this.exitRequested = false;
                    this.restartOnResume = false;
                    this.restarting = true;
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
                if(this.eventCode >= 0 && this.advice == 0 && !this.systemMessageShown) {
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
                if(this.advice == 0 && this.systemData[12] > 0) {
                    this.scrollX = (int)this.yardScroller.scrollX;
                    this.spriteDrawer.clear();
                    this.rewardIndex = this.systemData[12] - 1;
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
                    this.fader.setTarget(2, 232, 5);
                    return;
                }

                switch(this.pendingAction) {
                    case 0: {
                        this.buildMainMenu(9);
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
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        break;
                    }
                    case 21: {
                        if(!this.secondaryMode) {
                            int neko = this.cardSlots[this.spriteDrawer.getTag(0)];
                            this.soundPlayer.playSe(0);
                            this.pendingNeko = neko;
                            this.startFade(4, 4, 4);
                            this.spriteDrawer.setLayer(0);
                            return;
                        }

                        this.soundPlayer.playSe(0);
                        this.pendingIndex = this.spriteDrawer.getTag(0);
                        this.startFade(11, 0, 0);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        break;
                    }
                    case 30: {
                        if(this.spriteDrawer.getTag(0) == 0) {
                            this.currentPage = 0;
                        }
                        else {
                            this.currentPage = 1;
                        }

                        // Page 0 edits slot 0 and page 1 edits slot 7, matching the buttons added
                        // in state 1.
                        this.promptReplace(this.slotItems[this.currentPage * 7]);
                        this.spriteDrawer.setSprite(28, 14, 14, -1, null, 121, 250, 58, 88, 10, 0);
                        this.spriteDrawer.setSprite(29, 15, 15, -1, null, 481, 250, 58, 88, 11, 0);
                        this.spriteDrawer.autoRepeat[28] = true;
                        this.spriteDrawer.autoRepeat[29] = true;
                        this.state = 20;
                        this.soundPlayer.playSe(6);
                        break;
                    }
                    case 42: {
                        this.slotUnlocked[this.spriteDrawer.getTag(0)] = false;
                        // Selection 0 removes button 1 and selection 1 removes button 3, the
                        // empty-slot buttons for slots 0 and 7.
                        this.spriteDrawer.removeButton(this.spriteDrawer.getTag(0) * 2 + 1);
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
                    this.fader.setTarget(0, 255, 64);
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
                if(!this.updateMainMenu()) {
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
                    if(this.imageLoader.isTouching(170, 160, 300, 260)) {
                        dragX = this.imageLoader.x[this.imageLoader.pointer] - this.imageLoader.startX[this.imageLoader.pointer];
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
                this.spriteDrawer.removeButton(28);
                this.spriteDrawer.removeButton(29);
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
                this.fader.setTarget(0, 255, 64);
                return;
            }
            case 21: {
                // The new setting is applied on the sixth frame, while the screen is faded out.
                if(this.phaseTimer > 5) {
                    this.resetSetting(this.itemIndex, this.selectedIndex);
                    this.state = 1;
                    this.soundPlayer.playSe(4);
                    this.phaseTimer = 0;
                    this.fader.setTarget(0, 0, 64);
                    return;
                }

                ++this.phaseTimer;
                break;
            }
            case 25: {
                if(this.systemMessageShown) {
                    return;
                }

                this.startFade(6, 4, 4);
                this.goodsMenuRequested = true;
                this.spriteDrawer.clearLayer(5);
                this.spriteDrawer.clearLayer(6);
                this.spriteDrawer.clearLayer(0);
                this.spriteDrawer.setLayer(0);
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
                        this.systemData[12] = 0;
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
                        this.fader.setTarget(2, 0, 64);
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

    private void drawYard() {
        this.drawRoom(true);

        this.spriteDrawer.drawLayer(0);
        this.fader.draw(2);
        // States 50 to 59 draw the treasure overlay in place of the shelf and list.
        if(this.state < 50 || (this.state >= 60)) {
            this.drawFishCounts();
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
                this.graphics.setColorScale(this.rewardScale, this.rewardScale, this.rewardScale);
                if(this.actorSprite != null) {
                    this.actorSprite.draw(this.graphics, 320, 640, 0, 0);
                }

                this.graphics.popColorScale();
            }
        }

        if(this.state != 52) {
            return;
        }

        this.graphics.drawGlyph(this.images[734], 320.0F, 200.0F, 1);
        this.graphics.drawGlyph(this.rewardTexture, 320.0F, 370.0F, 3);
        this.graphics.setFontSize(24);
        this.graphics.drawText(this.effectNames[this.counter], 320.0F, 230.0F, 1);
        this.graphics.drawGlyph(this.images[758], ((float)this.boxPos[0]), 680.0F, 0);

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
            this.yardScroller.update();
            scrollX = (int) yardScroller.scrollX;
        }
    }

    private void promptReplace(int item) {
        // The first prompt appears when item differs from the goods in the page's first slot.
        // Otherwise the fresh-bowl prompt is used, except for item 0 or a visit status of -2,
        // which get the refill prompt.
        this.showYesNo(
                item != this.slotItems[this.currentPage * 7]
                    ? (this.language == LOCALE_JP
                    ? this.itemNames[item] + "%r\u4f5c\u4e3a\u66f4\u6362\u5bf9\u8c61\u53ef\u4ee5\u5417\uff1f"
                    : "Replace with " + this.itemNames[item] + "?")
                    : (item != 0 && this.getVisitStatus(
                            this.currentPage) != -2
                    ? (this.language == LOCALE_JP
                    ? this.itemNames[item] + "%r\u7115\u7136\u4e00\u65b0\u7684\u5417\uff1f"
                    : "Replace with a fresh bowl%rof " + this.itemNames[item] + "?")
                    : (this.language == LOCALE_JP
                    ? this.itemNames[item] + "%r\u8865\u5145\u4e0a\u5417\uff1f"
                    : "Refill " + this.itemNames[item] + "?")),
                140);
        this.confirmPending = true;
        // The slot is currentPage * 7, which is 0 or 7, matching getVisitStatus(currentPage). Both
        // values are kept for the yes/no answer.
        this.itemIndex = this.currentPage * 7;
        this.selectedIndex = item;
    }

    /**
     * 巡回順で前後のスロットを返す.
     * @param item スロットID
     * @param dir 進める数
     * @return 移動先のスロットID
     */
    private int stepItemIndex(int item, int dir) {
        int i;
        for (i = 0; i < 6; i++) {
            if (this.cycleOrder[i] == item) {
                break;
            }
        }
        // If item is not in cycleOrder, the search ends with i = 6 and the result is
        // cycleOrder[dir % 6], e.g. cycleOrder[1] for dir 1. The +6 wraps one step back, e.g. i 0
        // with dir -1 gives (0 - 1 + 6) % 6 = 5. dir must stay at or above -6 - i, or the sum is
        // negative and Java's % gives a negative index.
        return this.cycleOrder[(i + dir + 6) % 6];
    }

    private void drawRoom(boolean bgOnly) {
        // This translate is undone at the end of the method; there is no early return, so the two
        // always balance.
        if (this.captureShiftX != 0) {
            this.graphics.translate(this.captureShiftX, 0);
        }
        int x;
        int y;
        x = -80 - this.scrollX;
        // The room is anchored to the bottom edge: 3 rows by 4 columns of tiles, 510 px apart,
        // with bgmIds holding 12 entries in row * 4 + column order.
        y = this.graphics.scaledHeight - this.graphics.letterboxY - 1138;
        // The alternative background textures are drawn at twice their width and height.
        if (this.hasAltBackground) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    this.graphics.drawTexture(this.images[this.bgmIds[i * 4 + j]],
                            (j * 510) + x, (i * 510) + y,
                            this.images[this.bgmIds[i * 4 + j]].width * 2,
                            this.images[this.bgmIds[i * 4 + j]].height * 2, 0);
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    this.graphics.drawGlyph(this.images[this.bgmIds[i * 4 + j]], (j * 510) + x, (i * 510) + y,
                            0);
                }
            }
        }
        // systemData[14] selects the row used from drawOrder, slotPositions, anchorPositions and
        // eventPositions. m is the draw position, and later positions overlap earlier ones.
        for (int m = 0; m < this.drawOrder[this.systemData[14]].length; m++) {
            int slot = this.drawOrder[this.systemData[14]][m];
            int slotState = this.slotCounts[slot];

            // Slot 0 follows visit status 0 and slot 7 follows status 1; a status of -2 forces the
            // slot state to 1.
            if (slot == 0) {
                if (getVisitStatus(0) == -2) {
                    slotState = 1;
                }
                if (this.isFlagSet(10) && this.slotItems[0] < 0 && this.slotUnlocked[0] && bgOnly) {
                    this.graphics.drawGlyph(this.images[40],
                            (this.slotPositions[this.systemData[14]][slot][2] + x) - 42,
                            (this.slotPositions[this.systemData[14]][slot][3]
                                    + this.imageLoader.pingPong(this.frameCount, 10)) - 5, 8);
                }
            } else if (slot == 7) {
                if (getVisitStatus(1) == -2) {
                    slotState = 1;
                }
                // The empty-slot marker for slot 7 also needs flag 20, and it is only drawn when
                // bgOnly is true.
                if (this.isFlagSet(10) && this.slotItems[7] < 0 && this.slotUnlocked[1] && bgOnly && this.isFlagSet(20)) {
                    this.graphics.drawGlyph(this.images[40],
                            (this.slotPositions[this.systemData[14]][slot][2] + x) - 42,
                            (this.slotPositions[this.systemData[14]][slot][3]
                                    + this.imageLoader.pingPong(this.frameCount, 10)) - 5, 8);
                }
            }
            // A negative slotItems entry means the slot is empty. The goods are drawn in two
            // layers: sprites 112 to 119 with roomSeen true go behind the first layer, and sprites
            // 0 to 149 with roomSeen false go between the two layers, only while slotState is 1 or 2.
            if (this.slotItems[slot] >= 0) {
                drawSlotSprites(slot, -x, 112, 120, true, false);
                Sprite sprite = this.goodsAnimations[this.goodsSlot[this.slotItems[slot]]];
                if (sprite != null) {
                    if (slotState == 1) {
                        sprite.setMotion(2);
                    } else {
                        sprite.setMotion(0);
                    }
                    // Adding slot * 8 + slot % 8 puts each slot on its own phase, e.g. slot 7 runs 63
                    // frames ahead, and halving advances the animation at half the frame rate.
                    sprite.update((this.frameCount + ((slot * 8) + (slot % 8))) / 2);
                    if (!this.albumFlags[slot]) {
                        sprite.draw(this.graphics, this.slotPositions[this.systemData[14]][slot][0] + x, this.slotPositions[this.systemData[14]][slot][1], 0, 0);
                    }
                    // goodsAnimations is indexed by goods, so slots holding the same goods share one
                    // Sprite. A swap made here must be undone by restoreFrames before the loop
                    // moves on, or the next slot drawing those goods would inherit it.
                    boolean flip = applyFrameSwap(sprite, slot);
                    if (slotState == 1) {
                        drawSlotSprites(slot, -x, 0, 150, false, false);
                        sprite.setMotion(3);
                    } else if (slotState == 2) {
                        drawSlotSprites(slot, -x, 0, 150, false, false);
                        sprite.setMotion(1);
                    } else {
                        sprite.setMotion(1);
                    }
                    sprite.update((this.frameCount + ((slot * 8) + (slot % 8))) / 2);
                    if (!this.albumFlags[slot]) {
                        sprite.draw(this.graphics, this.slotPositions[this.systemData[14]][slot][0] + x, this.slotPositions[this.systemData[14]][slot][1], 0, 0);
                    }
                    if (flip) {
                        restoreFrames(sprite, slot);
                    }
                }
            }
            // Anchored sprites for slots 0 and 7 are drawn right after draw-order position
            // anchorPositions[..][3], so they overlap anything placed at earlier positions.
            if (this.anchorPositions[this.systemData[14]][3] == m) {
                if (this.slotItems[0] >= 0) {
                    drawSlotSprites(0, -x, 120, 121, false, true);
                }
                if (this.slotItems[7] >= 0) {
                    drawSlotSprites(7, -x, 120, 121, false, true);
                }
            }
            if (this.eventPositions[this.systemData[14]][2] == m && this.images[114] != null) {
                if (this.hasAltBackground) {
                    this.graphics.drawTexture(this.images[114],
                            (this.eventPositions[this.systemData[14]][0] + x) + 2,
                            ((this.eventPositions[this.systemData[14]][1] + y) + 2) + this.currentEvent,
                            this.images[114].width * 2, this.images[114].height * 2, 0);
                } else {
                    this.graphics.drawGlyph(this.images[114],
                            this.eventPositions[this.systemData[14]][0] + x,
                            (this.eventPositions[this.systemData[14]][1] + y) + this.currentEvent, 0);
                }
            }
        }
        if (this.captureShiftX != 0) {
            this.graphics.translate(-this.captureShiftX, 0);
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
     * @param spriteStart 対象スプライトの開始番号
     * @param spriteEnd 対象スプライトの終了番号(含まない)
     * @param flag roomSeen がこの値と一致するスプライトだけを描画する
     * @param bowl 120番のスプライトを描画する:true, 描画しない:false
     */
    private void drawSlotSprites(int idx, int x, int spriteStart, int spriteEnd, boolean flag, boolean bowl) {
        for (int layer = 0; layer < this.itemSlotCounts[this.slotItems[idx]]; layer++) {
            for (int spriteIndex = spriteStart; spriteIndex < spriteEnd; spriteIndex++) {
                if (this.roomSeen[spriteIndex] == flag && isAway(spriteIndex) && this.visitStates[spriteIndex][0] == idx && this.visitStates[spriteIndex][1] == layer && this.bubbles[spriteIndex] != null) {
                    // rewardParams[s][0] is a blink period in frames. The > 0 test comes first so
                    // frameCount % 0 is never evaluated. On each multiple there is an 8 in 100
                    // chance to set it to 0, after which this test never passes again. Otherwise a
                    // new period of 80 to 159 or 180 to 259 is picked, e.g. 10 + 80 + 1 * 100 =
                    // 190.
                    if (this.rewardParams[spriteIndex][0] > 0 && this.frameCount % this.rewardParams[spriteIndex][0] == 0) {
                        if (this.random.nextInt(100) < 8) {
                            this.rewardParams[spriteIndex][0] = 0;
                        } else {
                            this.bubbles[spriteIndex].setAnimation(1, 10);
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
                    if (this.goodsAnimations[this.goodsSlot[this.slotItems[idx]]] != null) {
                        int part = this.visitStates[spriteIndex][1];
                        Rect rect = this.goodsAnimations[this.goodsSlot[this.slotItems[idx]]].getRect(part + 4, 0, 0);
                        if (rect == null) {
                            rect = this.goodsAnimations[this.goodsSlot[this.slotItems[idx]]].getRect(4, 0, 0);
                        }
                        // The ranges used by drawRoom include 120 only in calls with bowl false,
                        // so sprite 120 is drawn solely by the anchor pass, at anchorPositions
                        // instead of the slot position.
                        if (spriteIndex == 120) {
                            if (bowl) {
                                this.bubbles[spriteIndex].setMotion(this.anchorPositions[this.systemData[14]][2]);
                                this.bubbles[spriteIndex].draw(this.graphics, this.anchorPositions[this.systemData[14]][0], this.anchorPositions[this.systemData[14]][1], x, 0);
                            }
                        } else {
                            this.bubbles[spriteIndex].draw(this.graphics, this.slotPositions[this.systemData[14]][idx][0] + rect.left, this.slotPositions[this.systemData[14]][idx][1] + rect.top, x, 0);
                        }
                    }
                }
            }
        }
    }

    private void drawItemInfo() {
        int x = 170;
        int y = 160;
        int w = 300;
        int h = 260;
        drawTiledArea(x, y, w, h);
        int sel = this.selectedIndex;
        drawGoods(this.goodsImageIds[sel], 320, 250, 1);
        this.graphics.setFontSize(28);
        this.graphics.setRgb(0, 0, 0);
        this.graphics.drawText(this.itemNames[sel], 320.0f, 180.0f, 1);
        if (this.collected[sel]) {
            drawStockCount(this.itemProgress[sel], 440, 360);
        }
        // The gauge only shows for the goods already in the slot being edited: visit progress 0
        // for slot 0, otherwise 1.
        if (this.selectedIndex == this.slotItems[this.itemIndex]) {
            drawGauge(y + 40, 370, 240, this.getVisitProgress(this.itemIndex != 0 ? 1 : 0));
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
            this.graphics.drawGlyphAnchored(this.images[16], 32, 0, 33, 22, x + 30 + (i * 32), y, 0);
        }
        int rem = (width - 60) % 32;
        if (rem > 0) {
            this.graphics.drawGlyphAnchored(this.images[16], 32, 0, rem, 22, x + 30 + (i * 32), y, 0);
        }
        this.graphics.drawGlyphAnchored(this.images[16], 0, 0, 32, 22, x, y, 0);
        this.graphics.drawGlyphAnchored(this.images[16], 64, 0, 32, 22, x + width, y, 4);
        // Fill width is measured inside a 6 px margin on each side, e.g. width 240 and fill 0.5
        // give (228 * 0.5) = 114. A fill of 0 draws no bar.
        int fillW = (int) (((float) (width - 12)) * fill);
        int fx0 = x + 6;
        if (fillW != 0) {
            if (fillW >= 50) {
                for (i = 0; i < (fillW - 60) / 32; i++) {
                    this.graphics.drawGlyphAnchored(this.images[17], 32, 0, 33, 22, fx0 + 30 + (i * 32), y, 0);
                }
                int barRem = (fillW - 60) % 32;
                if (barRem > 0) {
                    this.graphics.drawGlyphAnchored(this.images[17], 32, 0, barRem, 22, fx0 + 30 + (i * 32), y, 0);
                }
                this.graphics.drawGlyphAnchored(this.images[17], 0, 0, 32, 22, fx0, y, 0);
                this.graphics.drawGlyphAnchored(this.images[17], 64, 0, 32, 22, fx0 + fillW, y, 4);
                return;
            }
            // Bars narrower than 50 px use only the left half of the left cap and the right half
            // of the right cap. The minimum of 2 keeps each half at least 1 px wide, e.g. fillW 20
            // gives halves of 10 with srcX 86.
            if (fillW < 2) {
                fillW = 2;
            }
            i = fillW + 1;
            this.graphics.drawGlyphAnchored(this.images[17], 0, 0, i / 2, 22, fx0, y, 0);
            this.graphics.drawGlyphAnchored(this.images[17], 96 - (i / 2), 0, i / 2, 22, (fx0 + i) - 1, y, 4);
        }
    }

    private void showOverlay(int idx) {
        this.hudVisible = true;
        this.hudMode = idx;
    }

    private void hideOverlay() {
        this.hudVisible = false;
    }

    private void buildMainMenu(int coins) {
        int i = 0;
        // The previous menu's flyer texture is released here, because a new one may be loaded from
        // pack 0 below.
        if (this.flyerSprite != null) {
            this.imageLoader.releaseTexture(this.flyerSprite);
            this.flyerSprite = null;
        }
        this.soundPlayer.playSe(6);
        this.spriteDrawer.setLayer(0);
        this.spriteDrawer.setLayer(5);
        // Button 10 sits in the top-left corner after the letterbox offset is taken away. Buttons
        // 11 to 19 form a 3 by 3 grid at x 140 + col * 133 and y 292 + row * 132.
        this.spriteDrawer.setSprite(10, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 1, 0);
        while (i < 9) {
            if (this.buttonLayout[i][0] >= 0 && (i != 9 || isFlagSet(20))) {
                int layoutIndex;
                // While systemData[20] > 0, position 1 takes its image and value from layout row 9.
                if (i == 1 && this.systemData[20] > 0) {
                    layoutIndex = 9;
                } else {
                    layoutIndex = i;
                }
                this.spriteDrawer.setSprite(i + 11, this.buttonLayout[layoutIndex][0], this.buttonLayout[layoutIndex][0], -1, null, ((i % 3) * 133) + 140, ((i / 3) * 132) + 292, 116, 122, this.buttonLayout[layoutIndex][1], 0);
                if (this.buttonLayout[layoutIndex][1] == coins) {
                    this.spriteDrawer.enabled[i + 11] = false;
                }
                // Flag 2 leaves only positions 1 and 6 enabled and takes precedence over flag 3,
                // which leaves only 2 and 6.
                if (isFlagSet(2)) {
                    if (!(i == 1 || i == 6)) {
                        this.spriteDrawer.enabled[i + 11] = false;
                    }
                } else if (isFlagSet(3) && !(i == 2 || i == 6)) {
                    this.spriteDrawer.enabled[i + 11] = false;
                }
            }
            i++;
        }
        this.brochureIndex = -1;
        if (this.random.nextInt(65) < 10 && isFlagSet(10) && this.bonusEnabled && !this.activity.noAds) {
            // Only about 10 in 42 passes use the second image, and only for a language
            // isAdSupported accepts; all others fall back to flyerImage.
            if (this.random.nextInt(42) >= 10 || !isAdSupported(this.language)) {
                this.spriteDrawer.setSpriteImagesShadowed(29, this.flyerImage, this.flyerImage, null, null, 440, 185, 92, 92, true, 43, 0);
            } else {
                setMaioMovie(this.language);
                this.spriteDrawer.setSpriteImagesShadowed(29, this.videoImage, this.videoImage, null, null, 430, 199, 92, 80, true, 65, 0);
            }
        } else if (this.flyerCount > 0 && isFlagSet(10) && this.language == LOCALE_JP) {
            // 乱数が最初に下回ったしきい値のチラシを表示する
            int roll = this.random.nextInt(100);
            int flyer = 0;
            while (flyer < this.flyerCount) {
                // flyerChances works as ascending cumulative thresholds: the first one above the
                // roll wins. For example, with 30, 60 and 100, a roll of 45 picks flyer 1. A roll
                // at or above every threshold shows no flyer and brochureIndex stays -1.
                if (roll >= this.flyerChances[flyer]) {
                    flyer++;
                } else {
                    if (this.flyerSprite == null) {
                        this.imageLoader.openArchive(0, "img_flyer");
                        this.flyerSprite = this.imageLoader.loadTexture(0, this.flyerFlags[this.flyerIds[flyer]][0]);
                        this.imageLoader.closeArchive(0);
                    }
                    // The flyer button is placed so its bottom-right corner lands at 519, 270
                    // whatever the texture size.
                    this.spriteDrawer.setSpriteImagesShadowed(29, this.flyerSprite, this.flyerSprite, null, null, 519 - this.flyerSprite.width, 270 - this.flyerSprite.height, this.flyerSprite.width, this.flyerSprite.height, true, 43, 0);
                    this.brochureIndex = this.flyerIds[flyer];
                    break;
                }
            }
        }
        // buildSubPanel compares against this stored value, so this method has to run first.
        this.coinCount = coins;
        this.mainMenuOpen = true;
    }

    private void buildSubPanel(int category) {
        this.soundPlayer.playSe(6);
        this.spriteDrawer.setLayer(6);
        this.spriteDrawer.setSprite(10, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 1, 0);
        int i;
        // The list ends at the first entry with a negative image; the remaining positions of the 2
        // by 2 grid get placeholder 646 with value -1.
        for (i = 0; i < 4 && this.hintTables[category][i][0] >= 0; i++) {
            this.spriteDrawer.setSprite(i + 20, this.hintTables[category][i][0], this.hintTables[category][i][0], -1, null, (((i % 2) * 133) + 140) + 66, ((i / 2) * 132) + 292 + 66, 116, 122, this.hintTables[category][i][1], 0);
            if (this.hintTables[category][i][1] == this.coinCount) {
                this.spriteDrawer.enabled[i + 20] = false;
            }
        }
        for (; i < 4; i++) {
            this.spriteDrawer.setSprite(i + 20, 646, 646, -1, null, (((i % 2) * 133) + 140) + 66, ((i / 2) * 132) + 292 + 66, 116, 122, -1, 0);
        }
        this.subPanelOpen = true;
    }

    private void drawFishCounts() {
        this.graphics.drawGlyph(this.images[642], 8.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50, 0);
        // Each number sits 152 px right of its icon and 38 px below the icon's top.
        drawNumber(this.systemData[5], 160.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50 + 38, 5);
        this.graphics.drawGlyph(this.images[643], 178.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50, 0);
        drawNumber(this.systemData[6], 341.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50 + 38, 4);
    }

    private void drawGoldFishCount() {
        this.graphics.drawGlyph(this.images[643], 96.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50, 0);
        // Only the systemData[6] counter is shown, keeping the 163 px icon-to-number spacing used in
        // drawFishCounts.
        drawNumber(this.systemData[6], 259.0f, (this.graphics.scaledHeight - this.graphics.letterboxY) - 50 + 38, 4);
    }

    /**
     * Per-frame update, in priority order: pending advice, the connection wait, then either the
     * idle scene (campaign, video, brochure, button actions) or the open ad overlay. It returns
     * true only from cases 1 (with no panel open), 7 and 26.
     */
    private boolean updateMainMenu() {
        boolean result;
        // Pending advice suspends all other per-frame handling.
        if (this.advice > 0) {
            result = false;
        } else if (this.delayFrames > 0) {
            // Stage 1 waits for the connector to stop connecting. A failure clears the campaign
            // and ad flags, restores layer 5 and shows the connection error. Otherwise it moves to
            // stage 2, the close countdown below.
            if (this.delayFrames == 1) {
                if (!this.activity.brochurePage.loading) {
                    if (this.activity.brochurePage.failed) {
                        this.activity.brochurePage.failed = false;
                        this.delayFrames = 0;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        this.spriteDrawer.setLayer(5);
                        if (this.language == LOCALE_JP) {
                            setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
                        } else {
                            setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
                        }
                        return false;
                    }
                    this.delayFrames = 2;
                }
                result = false;
            } else {
                // gives the connector a few frames before closing it
                if (this.delayFrames >= 2 && !this.activity.brochurePage.showing) {
                    // The counter only advances while the connector is not opened. Starting from
                    // 2, it closes the connector on the frame it reaches 9, the seventh such
                    // frame. While the connector reports opened, the counter holds and this branch
                    // keeps returning false.
                    this.delayFrames++;
                    if (this.delayFrames > 8) {
                        this.activity.brochurePage.close(this);
                        this.delayFrames = 0;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        this.spriteDrawer.setLayer(5);
                    }
                }
                result = false;
            }
        } else if (!this.adActive && !this.campaignRunning) {
            if (campaignMode) {
                if (campaign.loading) {
                    // A negative status leaves loading set, so polling repeats next frame. 1..899
                    // marks the campaign ready and hands off to the brochure step. 0 or 900 and
                    // above starts the ad load on the UI thread instead.
                    int status = this.campaign.poll();
                    if (status < 0) {
                        result = false;
                    } else if (status < 900 && status != 0) {
                        this.campaign.loading = false;
                        this.campaignReady = true;
                        this.activity.interstitialLoaded = false;
                        this.brochureWaiting = true;
                        this.adShowing = false;
                        result = false;
                    } else {
                        this.campaign.loading = false;
                        this.activity.runOnUiThread(new AdLoadTask(this));
                        result = false;
                    }
                } else if (adShowing) {
                    if (campaignReady) {
                        campaignMode = false;
                        dialogReady = false;
                        dialogDone = false;
                        result = false;
                    } else {
                        // dialogIndex is a frame countdown (150 from case 43), so the ad is shown
                        // once the banner has loaded or the countdown runs out. Clearing
                        // actionPending makes the post happen only once.
                        if (this.actionPending && (this.dialogIndex == 0 || this.activity.interstitialLoaded)) {
                            this.actionPending = false;
                            this.dialogIndex = 0;
                            cancelPendingTask();
                            this.activity.timerHandler.post(this.activity.timerRunnable = new ShowAdRunnable(this));
                        }
                        if (this.dialogIndex > 0) {
                            this.dialogIndex -= 1;
                        }
                        result = false;
                    }
                } else if (dialogOpen) {
                    result = false;
                } else {
                    // A confirmResult of 0 takes the accept path. Any other value clears every
                    // campaign and brochure flag.
                    if (confirmResult == 0) {
                        if (dialogReady) {
                            this.soundPlayer.playSe(7);
                            dimmed = true;
                        } else {
                            this.soundPlayer.playSe(7);
                            this.adShowing = true;
                            this.actionPending = true;
                            buildStatUrl("view_nekochirashi", 0);
                        }
                    } else {
                        campaignMode = false;
                        dialogReady = false;
                        dialogDone = false;
                        campaignReady = false;
                        this.brochureWaiting = false;
                    }
                    result = false;
                }
            } else if (dialogReady) {
                if (dimmed) {
                    if (dialogDone) {
                        if (this.activity.adFinished) {
                            this.activity.adFinished = false;
                            playBgm("bgm_main");
                            dimmed = false;
                            campaignMode = false;
                            dialogReady = false;
                            dialogDone = false;
                            campaignReady = false;
                            brochureWaiting = false;
                        }
                    } else if (isAdReady()) {
                        this.soundPlayer.pause();
                        this.activity.adFinished = false;
                        dialogDone = true;
                        showAd();
                        adFlowEnded = true;
                    } else if (dialogIndex <= 0) {
                        dimmed = false;
                        campaignMode = false;
                        dialogReady = false;
                        dialogDone = false;
                        campaignReady = false;
                        brochureWaiting = false;
                        if (this.language == LOCALE_JP) {
                            setSystemMessage("视频重放失败");
                        } else {
                            setSystemMessage("Failed to watch video.");
                        }
                    } else {
                        dialogIndex -= 1;
                    }
                    result = false;
                } else if (dialogOpen) {
                    result = false;
                } else {
                    // When catEscaped is set, the flow is cancelled even if the player accepted,
                    // and the escape message is shown instead of the video.
                    if (confirmResult == 0 && !catEscaped) {
                        this.soundPlayer.playSe(7);
                        dimmed = true;
                    } else {
                        campaignMode = false;
                        dialogReady = false;
                        dialogDone = false;
                        campaignReady = false;
                        this.brochureWaiting = false;
                        if (catEscaped) {
                            if (language == LOCALE_JP) {
                                setSystemMessage("・・・" + catNames[this.videoCat]
                                        + "不用惦记就过去了");
                            } else {
                                setSystemMessage(catNames[this.videoCat] + " left without%rtouching anything.");
                            }
                            this.spriteDrawer.removeButton(29);
                        }
                    }
                    result = false;
                }
            } else if (this.brochureWaiting) {
                // A direct connection is made for a brochure with progress at 900 or more.
                if (this.brochureIndex >= 0 && brochureProgress[this.brochureIndex] >= 900) {
                    this.activity.brochurePage.url = brochureUrls[this.brochureIndex];
                    // A result of 2 from connect() is treated as failure. Any other result starts
                    // the stage-1 wait through delayFrames.
                    if (this.activity.brochurePage.startCheck() == 2) {
                        if (this.language == LOCALE_JP) {
                            setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
                        } else {
                            setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
                        }
                        this.brochureWaiting = false;
                        this.adFlowEnded = true;
                        this.spriteDrawer.setLayer(5);
                        return false;
                    }
                    this.delayFrames = 1;
                } else if (campaignReady) {
                    this.campaignRunning = true;
                    // The banner is drawn at double size, so a 320x240 banner occupies 640x480 and
                    // the touch areas below use these doubled values.
                    this.adWidth = this.campaign.campaignTexture.width * 2;
                    this.adHeight = this.campaign.campaignTexture.height * 2;
                    buildStatUrl("view_campaign", this.campaign.campaignId);
                } else {
                    if (this.brochureIndex >= 0) {
                        if (this.language == LOCALE_JP) {
                            setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
                        } else {
                            setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
                        }
                        this.brochureWaiting = false;
                        this.adFlowEnded = true;
                        this.spriteDrawer.setLayer(5);
                        return false;
                    }
                    showFlyer();
                }
                // Only the paths that opened something reach here. The error paths above return
                // early and leave layer 5 active.
                this.brochureWaiting = false;
                this.adFlowEnded = true;
                this.spriteDrawer.setLayer(10);
                result = false;
            } else {
                // adFlowEnded is set whenever a brochure or video flow ends. The next idle frame
                // consumes it once to reset bonusEnabled.
                if (this.adFlowEnded) {
                    this.adFlowEnded = false;
                    this.bonusEnabled = false;
                }
                // This is checked before the flag-20 step, so flag 50 set below can lead to advice
                // 27 no earlier than a later frame.
                if (isFlagSet(50) && !isFlagSet(49)) {
                    setAdvice(27);
                    setFlag(49);
                    this.systemData[15] = 1;
                    saveGame("moyougae ok");
                }
                if (isFlagSet(20) && !isFlagSet(50)) {
                    setAdvice(26);
                    setFlag(50);
                }

                if (this.pendingAction >= 0) {
                    this.activity.fullscreenShown = false;
                }

                switch (this.pendingAction) {
                    case 1:
                        this.soundPlayer.playSe(1);
                        // With the layer-6 panel open, this button only closes that panel and
                        // restores layer 5 with its corner button. It does not leave the scene.
                        if (subPanelOpen) {
                            subPanelOpen = false;
                            this.spriteDrawer.clearLayer(6);
                            this.spriteDrawer.setLayer(5);
                            // The graphics offset is subtracted so the button stays at (10, 10)
                            // whatever the current offset is.
                            this.spriteDrawer.setSprite(10, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 1, 0);
                            return false;
                        }
                        result = true;
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        handleFlyerData();
                        return result;

                    case 2:
                        this.soundPlayer.playSe(0);
                        // Each fade case follows the same pattern: start a fade to the given
                        // target, drop layers 6 and 5, and return to layer 0. Cases 3 and 5 also
                        // hide the overlay.
                        startFade(4, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 3:
                        this.soundPlayer.playSe(0);
                        startFade(6, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        hideOverlay();
                        return false;

                    case 4:
                        this.soundPlayer.playSe(0);
                        startFade(7, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 5:
                        this.soundPlayer.playSe(0);
                        startFade(8, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        hideOverlay();
                        return false;

                    case 6:
                        this.soundPlayer.playSe(0);
                        startFade(11, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 7:
                        this.soundPlayer.playSe(0);
                        this.settingsOpen = true;
                        this.mainMenuOpen = false;
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(5);
                        this.spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 96, 102, 1, 0);
                        return true;

                    case 8:
                        this.soundPlayer.playSe(0);
                        startFade(10, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 9:
                        this.soundPlayer.playSe(0);
                        startFade(3, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 26:
                        this.aikotobaText = "";
                        if (this.language == LOCALE_JP) {
                            loadCampaign(this.dailyUrl);
                        } else {
                            loadCampaign(this.dailyUrlEn);
                        }
                        this.itemList.start(3);
                        this.soundPlayer.playSe(0);
                        this.dailyPanelOpen = true;
                        this.mainMenuOpen = false;
                        this.actionLocked = false;
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(5);
                        this.spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 96, 102, 1, 0);
                        this.spriteDrawer.setSprite(1, 680, 680, -1, null, 115, 326, 190, 166, 27, 0);
                        this.spriteDrawer.setSprite(2, 681, 681, -1, null, 335, 326, 190, 166, 28, 0);
                        this.spriteDrawer.setSprite(3, 1000, 1000, -1, null, 90, 518, 144, 144, 29, 0);
                        this.spriteDrawer.setSprite(4, 1000, 1000, -1, null, 247, 518, 144, 144, 29, 1);
                        this.spriteDrawer.setSprite(5, 1000, 1000, -1, null, 404, 518, 144, 144, 29, 2);
                        this.spriteDrawer.setSprite(6, 1000, 1000, -1, null, 190, 110, 260, 180, 41, 0);
                        if (!isPackageInstalled("com.twitter.android")) {
                            this.spriteDrawer.disableButton(7);
                        }
                        this.pageIndex3 = 0;
                        scheduleUpdateIfIdle();
                        return true;

                    case 35:
                        this.soundPlayer.playSe(0);
                        startFade(13, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 37:
                        this.soundPlayer.playSe(0);
                        startFade(14, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 43:
                        // This sets the 150-frame countdown used while waiting for the banner. The
                        // campaign is fetched only when progress is under 900 and no load is
                        // already running, so repeated taps do not restart it.
                        this.dialogIndex = 150;
                        this.campaignReady = false;
                        if (this.brochureIndex >= 0) {
                            showYesNo(this.brochureTexts[this.brochureIndex], 140);
                            campaignMode = true;
                            // Progress at 900 or more means the brochure is opened by URL later,
                            // so no campaign load is needed.
                            if (brochureProgress[brochureIndex] < 900 && !campaign.loading) {
                                campaign.loadCampaign(brochureProgress[brochureIndex]);
                            }
                        } else {
                            if (!campaign.loading) {
                                campaign.start(0);
                            }
                            campaignMode = true;
                            if (language == LOCALE_JP) {
                                showYesNo(catNames[flyerCat] + "带来的传单(广告)%r要看吗？", 140);
                            } else {
                                showYesNo("Read the Brochure (Ad) that%r" + catNames[flyerCat] + " has brought you?", 140);
                            }
                        }
                        this.soundPlayer.playSe(6);
                        return false;

                    case 44:
                        this.soundPlayer.playSe(0);
                        startFade(15, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 47:
                        if (isFlagSet(20)) {
                            buildSubPanel(9);
                            return false;
                        }
                        buildSubPanel(8);
                        return false;

                    case 48:
                        buildSubPanel(0);
                        return false;

                    case 49:
                        this.soundPlayer.playSe(0);
                        startFade(5, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 61:
                        this.soundPlayer.playSe(0);
                        startFade(16, 4, 4);
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        return false;

                    case 62:
                        this.soundPlayer.playSe(0);
                        buildSubPanel(10);
                        return false;

                    case 65:
                        this.dialogIndex = 240;
                        this.campaignReady = false;
                        // One chance in 16 that the cat leaves without the video being offered.
                        this.catEscaped = random.nextInt(16) == 0;
                        setMaioMovie(this.language);
                        this.dialogReady = true;
                        dialogDone = false;
                        if (language == LOCALE_JP) {
                            showYesNoBox(catNames[videoCat] + "广告动画%r可以点击了%r(※会有语音)", 140, true);
                        } else {
                            showYesNoBox(catNames[videoCat] + " almost tapped%ron the video advertisement!%r(*There may be sound)", 140, true);
                        }
                        this.soundPlayer.playSe(6);
                        break;

                    default:
                        break;
                }
                result = false;
            }
        } else {
            // The overlay is open. Action 1, a corner tap or an ad tap closes it, and any other
            // tap anywhere also closes it. Every close path releases the texture before clearing
            // the reference.
            switch (this.pendingAction) {
                case 1:
                    this.soundPlayer.playSe(1);
                    this.adActive = false;
                    this.campaignRunning = false;
                    this.adShowing = false;
                    if (this.adImage != null) {
                        this.imageLoader.releaseTexture(this.adImage);
                        this.adImage = null;
                    }
                    this.spriteDrawer.setLayer(5);
                    break;
                default:
                    // close button at the corner of the ad
                    if (imageLoader.isTapped(320 - (this.adWidth / 2) - 25, 480 - (this.adHeight / 2) - 25, 100, 100)) {
                        this.soundPlayer.playSe(1);
                        this.adActive = false;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        if (this.adImage != null) {
                            this.imageLoader.releaseTexture(this.adImage);
                            this.adImage = null;
                        }
                        this.spriteDrawer.setLayer(5);
                        break;
                    }
                    if (imageLoader.isTapped(320 - (this.adWidth / 2), 480 - (this.adHeight / 2), this.adWidth, this.adHeight)) {
                        Uri uri;
                        // The link target is chosen in this order: the brochure URL, then the
                        // running campaign's URL, then the fixed support page.
                        if (brochureIndex >= 0) {
                            uri = Uri.parse(brochureUrls[brochureIndex]);
                        } else if (campaignRunning) {
                            uri = Uri.parse(campaign.campaignLink);
                        } else {
                            uri = Uri.parse("http://www.app-support.example/en/support.html");
                        }
                        this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                        this.adActive = false;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        if (this.adImage != null) {
                            this.imageLoader.releaseTexture(this.adImage);
                            this.adImage = null;
                        }
                        this.spriteDrawer.setLayer(5);
                        break;
                    }
                    if (imageLoader.isTapped()) {
                        this.soundPlayer.playSe(1);
                        this.adActive = false;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        if (this.adImage != null) {
                            this.imageLoader.releaseTexture(this.adImage);
                            this.adImage = null;
                        }
                        this.spriteDrawer.setLayer(5);
                    }
                    break;
            }
            result = false;
        }
        return result;
    }

    /**
     * The previous texture is released first, so at most one ad image is held. The flyer is always
     * 640x640.
     */
    public void showFlyer() {
        if (this.adImage != null) {
            this.imageLoader.releaseTexture(this.adImage);
            this.adImage = null;
        }
        this.adImage = this.imageLoader.loadTexture("flyer_killer_panda");
        adActive = true;
        this.adWidth = 640;
        this.adHeight = 640;
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.activity.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is absent. Flag 1 requests activity info,
            // which is not used here.
            pm.getPackageInfo(packagename, 1);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns false without touching any state when there is no connected network. Otherwise the
     * request runs from the posted runnable, and activity.timerRunnable keeps a reference to it so
     * cancelPendingTask can stop it.
     */
    private boolean loadCampaign(String url) {
        NetworkInfo info = this.activity.connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        this.campaignUrl = url;
        cancelPendingTask();
        this.campaignRequest = null;
        this.activity.timerHandler.post(this.activity.timerRunnable = new ConnectAikotobaRunnable(this));
        return true;
    }

    /**
     * Same contract as loadCampaign, but it stores the brochure URL and posts the second connect
     * runnable.
     */
    private boolean startRequest(String url) {
        NetworkInfo info = this.activity.connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        this.brochureUrl = url;
        cancelPendingTask();
        this.brochureRequest = null;
        this.activity.timerHandler.post(this.activity.timerRunnable = new ConnectAikotobaSecondRunnable(this));
        return true;
    }

    /**
     * bestShots holds a 1-based photo number, with 0 meaning none. For example, 3 loads photo
     * index 2. A failed decode resets the entry to 0 so later calls skip that file.
     */
    private Texture loadSavedImage(int albumIndex) {
        Texture texture;
        if (this.bestShots[albumIndex] == 0) {
            texture = null;
        } else {
            texture = decodeImage(getPhotoFileName(albumIndex, this.bestShots[albumIndex] - 1));
            if (texture == null) {
                this.bestShots[albumIndex] = 0;
            }
        }
        return texture;
    }

    /**
     * Returns null when the bytes cannot be read, and otherwise decodes the whole array.
     */
    private Texture decodeImage(String imageName) {
        byte[] image = readPhotoBytes(imageName);
        return image == null ? null : this.imageLoader.decode(image, 0, image.length);
    }
	

	/**
	 * Per-frame state machine for the catalogue and album screens. Cases 0 and 1 leave the switch
	 * by break and fall through to the button setup at the end, which moves to state 2; every
	 * other case returns on its own.
	 */
	private void updateCatbookAndAlbum() {
		switch (state) {
		case 0:
			loadSysImages(6);
			imageLoader.openArchive(0, "img_takara");
			for (int i = 0; i < backgroundSpriteCount; i++) {
				if (backgroundSprites[i] == null) {
					int iconId = resolveItemStage(rewardIconIds[i]);
					backgroundSprites[i] = imageLoader.loadTexture(0, iconId);
				}
			}
			imageLoader.closeArchive(0);

			albumEntryCount = 0;
			// catbookOrder is filled with the indices of unlocked entries, in order. Their cached
			// best-shot textures are released so they load again.
			for (int i = 0; i < 150; i++) {
				if (unlocked[i]) {
					catbookOrder[albumEntryCount] = i;
					if (bestShotImages[i] != null) {
						imageLoader.releaseTexture(bestShotImages[i]);
						bestShotImages[i] = null;
					}
					albumEntryCount++;
				}
			}

			scrollOffset = 0;
			pageNo = 0;
			focusRow = -1;
			// four entries per page
			pageTotal = (albumEntryCount + 3) / 4;
			// There is one grid column per page. For example, 9 unlocked entries give (9 + 3) / 4
			// = 3 pages.
			pageGrid = new AlbumCursor(this, pageTotal, 1, 1);
			pageGrid.setPosition(-graphics.letterboxX, -graphics.letterboxY);
			pageGrid.setSize(graphics.scaledWidth, graphics.scaledHeight);
			pageGrid.setGrid(1, 1);
			pageGrid.setStyle(0);
			pageGrid.setSpacing(0, 0);
			pageGrid.setMode(1);
			for (int i = 0; i < pageTotal; i++) {
				int slot = pageGrid.addItem(-1, "页1");
				pageGrid.setItemData(slot, 0, i);
			}
			pageGrid.scrollEnabled = true;
			pageGrid.friction = 0.8f;
			pageGrid.snapSpeed = 32.0f;
			pageGrid.snapFrames = 31;
			pageGrid.scale = pageScale;
			pageGrid.layout();
			pageGrid.setSelected(pageNo);
			pageGrid.setActive(true);
			pageCursor = 0;
			releaseOffscreenThumbs();

			// An entry queued in pendingNeko skips the catalogue and opens its detail view
			// straight away.
			if (pendingNeko >= 0) {
				albumId = pendingNeko;
				setGetUseItemBest(albumId);
				state = 99;
				phaseTimer = 4;
				detailMode = 1;
				return;
			}

			break;
		case 1:
			break;
		case 2:
			refreshMenuButtons();
			int oldPageNo = pageNo;
			pageGrid.update(imageLoader, true);
			scrollOffset = (pageGrid.dragOffset * graphics.scaledWidth / graphics.scaledHeight);
			pageNo = pageGrid.currentPage();
			if (pageNo != oldPageNo) {
				releaseOffscreenThumbs();
				focusRow = -1;
				soundPlayer.playSe(2);
			}
			atEnd = false;
			// Buttons act only when the grid rests on a page with no velocity. Taps made
			// mid-scroll are ignored.
			if (scrollOffset == 0 && pageGrid.velocity == 0.0f) {
				atEnd = true;
			}
			switch (pendingAction) {
			case 0:
				buildMainMenu(2);
				state = 10;
				break;
			case 1:
				soundPlayer.playSe(0);
				startFade(3, 4, 4);
				spriteDrawer.clearLayer(5);
				spriteDrawer.setLayer(0);
				break;

			case 10:
				if (atEnd) {
					// The catalogue arrows flick the grid by setting a velocity and let snapping
					// finish the turn.
					pageGrid.velocity = -290.0f;
					atEnd = false;
				}
				break;
			case 11:
				if (atEnd) {
					pageGrid.velocity = 290.0f;
					atEnd = false;
				}
				break;
			}
			if (atEnd) {
				switch (pendingAction) {
				case 14:
					// Catalogue buttons carry tags 0..3, so page 2 with tag 3 gives entry slot 11.
					// Slots past the last unlocked entry on a partly filled page are ignored, as
					// are entries whose visitCounts value is 0.
					currentSlot = pageNo * 4
							+ spriteDrawer.getTag(0);
					if (currentSlot >= albumEntryCount) {
						break;
					}
					albumId = catbookOrder[currentSlot];
					if (visitCounts[albumId] == 0) {
						break;
					}
					setGetUseItemBest(albumId);
					soundPlayer.playSe(0);
					fader.setTarget(0, 255, 64);
					state = 99;
					phaseTimer = 0;
					break;
				}
			}
			return;
		case 10:
			if (updateMainMenu()) {
				state = 1;
			}
			return;
		case 99:
			// Five frames of black fade pass before the detail images are swapped in. Opening
			// directly via pendingNeko starts at 4, so it waits one frame and has no fade-out.
			if (phaseTimer < 5) {
				phaseTimer++;
				if (phaseTimer == 5) {
					releaseImages(17);
					loadSysImages(6);
					if (rewardTexture != null) {
						imageLoader.releaseTexture(rewardTexture);
						rewardTexture = null;
					}
					releaseTiles();
					detailMode = 1;
					fader.setTarget(0, 0, 64);
					state = 100;
					spriteDrawer.clear();
					spriteDrawer
							.setSprite(0, 647, 647, -1, null, 10
									- graphics.letterboxX,
									10 - graphics.letterboxY, 122, 128, 1, 0);
					// Previous and next arrows exist only when browsing from the catalogue. Each
					// is removed when there is no entry in its direction.
					if (pendingNeko < 0) {
						spriteDrawer.setSprite(1, 14, 14, -1,
								null,
								10 - graphics.letterboxX + 21
										- 13, 380, 90, 90,
								10, 0);
						spriteDrawer
								.setSprite(2, 15, 15, -1, null,
										graphics.scaledWidth
												- graphics.letterboxX
												- 90 + 21 + 13,
										380, 90, 90, 11, 0);
						spriteDrawer.autoRepeat[1] = true;
						spriteDrawer.autoRepeat[2] = true;
						if (findAdjacentEntry(-1) < 0) {
							spriteDrawer.removeButton(1);
						}
						if (findAdjacentEntry(1) < 0) {
							spriteDrawer.removeButton(2);
						}
					}
					spriteDrawer
							.setSprite(3, 736, 736, -1, null,
									476, 527, 112, 118, 23, 0);
					spriteDrawer
							.setSprite(4, 1000, 1000, -1, null,
									170, 120, 300, 70, 31, 0);
					spriteDrawer.setSprite(5, 1000, 1000, -1, null,
							addButtonX, addButtonY, 126,
							112, 36, 0);
				}
			}
			return;
		case 100:
			// A view flag of exactly 1 becomes 3. Other values are left as they are.
			if (seenFlags[albumId] == 1) {
				seenFlags[albumId] |= 2;
			}
			// The latch allows one flick per touch, so a long swipe cannot skip several entries. A
			// rightward flick goes to the previous entry and a leftward one to the next.
			if (!imageLoader.isTouching()) {
				flickLatched = false;
			}
			if (!flickLatched && pendingNeko < 0) {
				if (imageLoader.isFlicked(50, 1000, -300, 300, 200)) {
					pendingAction = 10;
					flickLatched = true;
				} else if (imageLoader.isFlicked(-1000, -50, -300, 300, 200)) {
					pendingAction = 11;
					flickLatched = true;
				}
			}

			switch (pendingAction) {
			case 1:
				soundPlayer.playSe(1);
				if (pendingNeko >= 0) {
					startFade(3, 4, 4);
				} else {
					releaseOffscreenThumbs();
					state = 1;
				}
				return;
			case 10:
				int adjId = findAdjacentEntry(-1);
				if (adjId < 0) {
					return;
				}
				currentSlot = adjId;
				albumId = catbookOrder[currentSlot];
				soundPlayer.playSe(2);
				// After stepping back there is always a later entry, so the next arrow is
				// restored. The previous arrow is dropped at the first entry.
				spriteDrawer
						.setSprite(2, 15, 15, -1, null, graphics.scaledWidth
								- graphics.letterboxX - 90 + 21
								+ 13, 380, 90, 90, 11, 0);
				spriteDrawer.autoRepeat[2] = true;
				if (findAdjacentEntry(-1) < 0) {
					spriteDrawer.removeButton(1);
				}
				setGetUseItemBest(albumId);
				// pageNo is set to the new entry's page only while releaseOffscreenThumbs runs, so
				// thumbnails around that page are kept. It is then restored, because the catalogue
				// grid itself has not scrolled.
				int pageNoBeforeBack = pageNo;
				pageNo = currentSlot / 4;
				releaseOffscreenThumbs();
				pageNo = pageNoBeforeBack;
				return;
			case 11:
				int adjId2 = findAdjacentEntry(1);
				if (adjId2 < 0) {
					return;
				}
				currentSlot = adjId2;
				albumId = catbookOrder[currentSlot];
				soundPlayer.playSe(2);
				spriteDrawer
						.setSprite(1, 14, 14, -1, null,
								10 - graphics.letterboxX + 21
										- 13, 380, 90, 90,
								10, 0);
				spriteDrawer.autoRepeat[1] = true;
				if (findAdjacentEntry(1) < 0) {
					spriteDrawer.removeButton(2);
				}
				setGetUseItemBest(albumId);
				int pageNoBeforeNext = pageNo;
				pageNo = currentSlot / 4;
				releaseOffscreenThumbs();
				pageNo = pageNoBeforeNext;
				return;
			case 23:
				soundPlayer.playSe(0);
				fader.setTarget(0, 255, 64);
				state = 199;
				phaseTimer = 0;
				return;
			case 31:
				soundPlayer.playSe(0);
				showNameDialog(catNames[albumId]);
				state = 300;
				return;
			case 36:
				// The album opens only if flag albumPictureIds + 100 is set.
				if (!isFlagSet(albumPictureIds[albumId] + 100)) {
					return;
				}
				soundPlayer.playSe(0);
				counter = albumIds[albumPictureIds[albumId]];
				state = 101;
				phaseTimer = 0;
			}
			return;
		case 101:
			switch (pendingAction) {
			case 1:
				soundPlayer.playSe(1);
				counter = -1;
				state = 100;
				return;
			}
			return;
		case 199:
			if (phaseTimer < 5) {
				phaseTimer++;
				if (phaseTimer == 5) {
					loadSysImages(17);
					detailMode = 2;
					fader.setTarget(0, 0, 64);
					state = 200;
					spriteDrawer.clear();
					spriteDrawer
							.setSprite(0, 647, 647, -1, null, 10
									- graphics.letterboxX,
									10 - graphics.letterboxY, 122, 128, 1, 0);
					setAddAlbumButton(albumId);
					sortAlbum(albumId);
					pageIndex = 0;

					reloadAlbum(albumId, true);

					setAlbumPageList(albumId);
					// Each album page has six cells, buttons 1..6 with tags 1..6.
					for (int i = 0; i < 6; i++) {
						spriteDrawer
								.setSprite(i + 1, 1000, 1000, -1, null,
										albumCellPositions[i][0],
										albumCellPositions[i][1],
										cellSize[0], cellSize[1], 24, i + 1);
					}
					selectedSlot = removedAlbumSlot;
				}
			}
			return;
		case 200:
			if (systemMessageShown) {
				return;
			}
			deleteButtonLit = false;
			shareButtonLit = false;
			moveButtonLit = false;
			scrollEnabled = true;
			// Delete, move and share (buttons 10-12) appear only while a photo is selected.
			// hintShown stops them being added again every frame.
			if (selectedSlot >= 0) {
				if (!hintShown) {
					hintShown = true;
					spriteDrawer
							.setSprite(10, 27, 27, -1, null, 	10 - graphics.letterboxX + 110,
									10 - graphics.letterboxY,
									122, 128, 52, 0);
					spriteDrawer
							.setSprite(11, 24, 24, -1, null, 	10 - graphics.letterboxX + 220,
					10 - graphics.letterboxY,
							122, 128, 53, 0);
					spriteDrawer
					.setSprite(12, 704, 704, -1, null, 	10 - graphics.letterboxX,
					graphics.letterboxY + 960 - 60 - 16,
					104, 93, 54, 0);
				}
			} else {
				if (hintShown) {
					hintShown = false;
					spriteDrawer.removeButton(10);
					spriteDrawer.removeButton(11);
					spriteDrawer.removeButton(12);
				}
			}

			if (selectedSlot >= 0) {
				// a long press on the selected photo asks to delete it
				for (int slot = selectedSlot; slot < selectedSlot + 1; slot++) {
					int photoIdx = slot + pageIndex * 6;
					// Album photos are a bitmask of 32-bit words: photo index 37 is bit 5 of word
					// 1. Empty cells never react to a long press.
					if ((albumPageMasks[albumId][photoIdx / 32] & (1 << photoIdx % 32)) == 0) {
						continue;
					}
					if (!imageLoader.isTouchStartedIn(
									albumCellPositions[photoIdx
											% 6][0],
									albumCellPositions[photoIdx
											% 6][1],
									cellSize[0], cellSize[1])) {
						continue;
					}

					if (!imageLoader.isPointerIn(imageLoader.pointer, 
							albumCellPositions[photoIdx
									% 6][0],
							albumCellPositions[photoIdx
									% 6][1],
									cellSize[0], cellSize[1])) {
						continue;
					}
					if (Math.abs(imageLoader.x[imageLoader.pointer] - imageLoader.startX[imageLoader.pointer]) > 20) {
						continue;
					}
					if (Math.abs(imageLoader.y[imageLoader.pointer] - imageLoader.startY[imageLoader.pointer]) > 20) {
						continue;
					}
					if (System.currentTimeMillis() - imageLoader.downTime[imageLoader.pointer] < 1300) {
						continue;
					}
					deletePhotoIndex = photoIdx;
					soundPlayer.playSe(6);
					if (language == LOCALE_JP) {
						showYesNo("要删除这张照片吗？",140);
					} else {
						showYesNo("Delete this pic?", 140);
					}
					deleteSlot = photoIdx;
					state = 205;
					spriteDrawer.removeButton(19);
					break;
				}
				// moving the finger off the selected photo starts dragging it
				for (int slot = selectedSlot; slot < selectedSlot + 1; slot++) {
					int photoIdx = pageIndex * 6 + slot;
					if ((albumPageMasks[albumId][photoIdx / 32] & (1 << photoIdx % 32)) == 0) {
						continue;
					}
					if (!imageLoader.isTouchStartedIn(
									albumCellPositions[photoIdx
											% 6][0],
									albumCellPositions[photoIdx
											% 6][1],
									cellSize[0], cellSize[1])) {
						continue;
					}
					// Scrolling is turned off while the touch starts on the selected photo, so the
					// page does not slide under it. Moving more than 20 px instead picks the photo
					// up for dragging.
					scrollEnabled = false;
					if (Math.abs(imageLoader.x[imageLoader.pointer] - imageLoader.startX[imageLoader.pointer]) > 20
							|| Math.abs(imageLoader.y[imageLoader.pointer] - imageLoader.startY[imageLoader.pointer]) > 20) {
						state = 201;
						scrollOffset = 0;
						albumScroller.velocity = 0.0f;
						dragFrames = 0;
						dragSlot = photoIdx;
						dragTouch = imageLoader.pointer;
						break;
					}
				}
			}
			// A long press or a drag may have changed state above. In that case the scroller and
			// taps must not run this frame.
			if (state != 200) {
				return;
			}
			if (scrollEnabled) {
				int oldPageIndex = pageIndex;
				albumScroller.update(imageLoader, true);
				scrollOffset = (albumScroller.dragOffset
						* graphics.scaledWidth / graphics.scaledHeight);
				pageIndex = albumScroller.currentPage();
				if (pageIndex != oldPageIndex) {
					selectedSlot = removedAlbumSlot;
					soundPlayer.playSe(2);
					reloadAlbum(albumId, false);
				}
				atEnd = false;
				if (scrollOffset == 0 && albumScroller.velocity == 0.0f) {
					atEnd = true;
				}
			}
			if (atEnd) {
				switch (pendingAction) {
				case 1:
					soundPlayer.playSe(1);
					if (!inAlbumMode) {
						fader.setTarget(0, 255, 64);
					}
					state = 99;
					phaseTimer = 0;
					inAlbumMode = false;
					return;
				case 24:
					break;
				case 52:
					int photoIdx2 = deletePhotoIndex = selectedSlot
							+ pageIndex * 6;
					soundPlayer.playSe(6);
					if (language == LOCALE_JP) {
						showYesNo("要删除这张照片吗？",140);
					} else {
						showYesNo("Delete this pic?", 140);
					}
					deleteSlot = photoIdx2;
					state = 205;
					spriteDrawer.removeButton(19);
					return;
				case 53:
					buildAlbumExcluding(albumId);
					dragSlot = selectedSlot + pageIndex * 6;
					spriteDrawer.setLayer(1);
					spriteDrawer
							.setSprite(0, 647, 647, -1, null, 10
									- graphics.letterboxX,
									10 - graphics.letterboxY,
									122, 128, 1, 0);
					state = 210;
					spriteDrawer.removeButton(19);
					return;
				case 54:
					int photoIdx3 = selectedSlot + pageIndex * 6;
					// Only the first lastFileSize bytes of the returned buffer are decoded.
					shareAlbumPicture(BitmapFactory.decodeByteArray(readPhotoBytes(getPhotoFileName(albumId, photoIdx3)), 0, lastFileSize));
					return;
				case 55:
					soundPlayer.playSe(6);
					if (language == LOCALE_JP) {
						showYesNo("用10个金小鱼干%r来增加相册的存储页吗？",140);
					} else {
						showYesNo("Spend 10 goldfish to expand%ryour album?", 140);
					}
					state = 400;
					spriteDrawer.removeButton(19);
					return;
				default:
					return;
				}
				// A cell tag minus 1, plus six per page, gives the photo index. The first tap on a
				// cell selects it, and a second tap on the same cell toggles the best shot.
				if ((albumPageMasks[albumId][(spriteDrawer.getTag(0) - 1 + pageIndex * 6) / 32] & (1 << (spriteDrawer.getTag(0) - 1 + pageIndex * 6)
										% 32)) == 0) {
					return;
				}
				if (spriteDrawer.getTag(0) - 1 != selectedSlot) {
					soundPlayer.playSe(0);
					selectedSlot = spriteDrawer.getTag(0) - 1;
					return;
				}

				// bestShots keeps photo index + 1, so 0 means none. On page 1, tag 3 stores 9,
				// which is photo 8. Only albums below 140 keep a best shot.
				if (albumId < 140) {
					if (bestShots[albumId] != spriteDrawer
							.getTag(0) + pageIndex * 6) {
						bestShots[albumId] = spriteDrawer
								.getTag(0) + pageIndex * 6;
						soundPlayer.playSe(7);
						saveGame("best shot set ");
						if (bestShotImages[albumId] != null) {
							imageLoader.releaseTexture(bestShotImages[albumId]);
							bestShotImages[albumId] = null;
						}
						bestShotImages[albumId] = loadSavedImage(albumId);
					} else {
						if (bestShotImages[albumId] != null) {
							imageLoader
									.releaseTexture(bestShotImages[albumId]);
							bestShotImages[albumId] = null;
						}
						bestShots[albumId] = 0;
						soundPlayer.playSe(1);
						saveGame("bestshot cancel");
					}
				}
			}
			return;
		case 201:
			// dragFrames of 100 or more means an edge page turn is under way. The drag waits until
			// the scroller stops on a page, then reloads that page with dragSlot kept.
			if (dragFrames >= 100) {
				dragFrames++;
				albumScroller.update(imageLoader, false);
				scrollOffset = (albumScroller.dragOffset
						* graphics.scaledWidth / graphics.scaledHeight);
				pageIndex = albumScroller.currentPage();
				if (scrollOffset == 0 && albumScroller.velocity == 0.0f) {
					dragFrames = 0;
					soundPlayer.playSe(0);
					reloadAlbumPages(albumId, false, dragSlot);
				}
				return;
			}
			deleteButtonLit = false;
			shareButtonLit = false;
			moveButtonLit = false;

			// Only the horizontally nearer of buttons 10 and 11 can light up. Button 12 is tested
			// first. Each needs the finger within 80 px of the button centre on both axes.
			int distOne = Math.abs(spriteDrawer.posX[10] + spriteDrawer.widths[10] / 2 - imageLoader.x[dragTouch]);
			int distTwo = Math.abs(spriteDrawer.posX[11]
							+ spriteDrawer.widths[11] / 2 - imageLoader.x[dragTouch]);
			if (Math.abs(spriteDrawer.posX[12] + spriteDrawer.widths[12] / 2
					- imageLoader.x[dragTouch]) < 80
					&& Math.abs(spriteDrawer.posY[12] + spriteDrawer.heights[12]
							/ 2 - imageLoader.y[dragTouch]) < 80) {
				shareButtonLit = true;
			} else if (distOne < distTwo) {
				if (distOne < 80
						&& Math.abs(spriteDrawer.posY[10] + spriteDrawer.heights[10] / 2 - imageLoader.y[dragTouch]) < 80) {
					deleteButtonLit = true;
				}
			} else if (distTwo < 80
					&& Math.abs(spriteDrawer.posY[11] + spriteDrawer.heights[11] / 2 - imageLoader.y[dragTouch]) < 80) {
				moveButtonLit = true;
			}

			// while the photo is still held, hovering at a screen edge turns the page
			if (imageLoader.isPointerIn(dragTouch, - graphics.letterboxX, -graphics.letterboxY, 
					graphics.scaledWidth, graphics.scaledHeight)) {
				// The finger must stay more than 17 frames in a 100 px edge strip before the page
				// turns. The turn only happens if a page exists in that direction.
				if (pageIndex > 0) {
					if (imageLoader
							.isTouching(-graphics.letterboxX, -graphics.letterboxY, 100,
									graphics.scaledHeight)) {
						dragFrames++;
						if (dragFrames > 17) {
							albumScroller.velocity = -290.0f;
							dragFrames = 100;
						}
						return;
					}
				}
				if (pageIndex + 1 <= albumPageCount - 1) {
					if (imageLoader
							.isTouching(-graphics.letterboxX + graphics.scaledWidth - 100,
									-graphics.letterboxY, 100,
									graphics.scaledHeight)) {
						dragFrames++;
						if (dragFrames > 17) {
							albumScroller.velocity = 290.0f;
							dragFrames = 100;
						}
						return;
					}
				}
				// Leaving the edge strip restarts the dwell count.
				dragFrames = 0;
				return;
			}
			
			int cell;

			// On release, a 3x3 box around the finger is tested against each occupied cell of the
			// current page. Dropping onto a different photo swaps the two.
			for (cell = 0; cell < 6; cell++) {
				int photoIdx = pageIndex * 6 + cell;
				if ((albumPageMasks[albumId][photoIdx / 32] & (1 << photoIdx % 32)) != 0) {
					Rect imgRect = new Rect(imageLoader.x[dragTouch] - 1, imageLoader.y[dragTouch] - 1, 
									imageLoader.x[dragTouch] + 2, imageLoader.y[dragTouch] + 2);
					Rect cellRect = new Rect(albumCellPositions[cell][0], 
								albumCellPositions[cell][1], 
								albumCellPositions[cell][0] + cellSize[0],
								albumCellPositions[cell][1] + cellSize[1]);
					if (imageLoader.intersects(imgRect, cellRect)) {
						if (photoIdx != dragSlot) {
							// swap the two photo files through the spare slot 999
							renamePhoto(getPhotoFileName(albumId, photoIdx), getPhotoFileName(albumId, 999));
							renamePhoto(getPhotoFileName(albumId, dragSlot), getPhotoFileName(albumId, photoIdx));
							renamePhoto(getPhotoFileName(albumId, 999), getPhotoFileName(albumId, dragSlot));
							soundPlayer.playSe(0);
							reloadAlbum(albumId, true);
							// The best shot stays with the moved photo, so its stored index + 1 is
							// swapped as well.
							if (bestShots[albumId] == photoIdx + 1) {
								bestShots[albumId] = dragSlot + 1;
							} else if (bestShots[albumId] == dragSlot + 1) {
								bestShots[albumId] = photoIdx + 1;
							}
							selectedSlot = removedAlbumSlot;
						}
						break;
					}
				}
			}
			// Index 6 means the photo was not dropped on an occupied cell. The lit button then
			// decides between delete, move and share.
			if (cell >= 6) {
				if (deleteButtonLit) {
					int photoIdx6 = deletePhotoIndex = dragSlot;
					soundPlayer.playSe(6);
					if (language == LOCALE_JP) {
						showYesNo("要删除这张照片吗？",140);
					} else {
						showYesNo("Delete this pic?", 140);
					}
					deleteSlot = photoIdx6;
					state = 205;
					deleteButtonLit = false;
					spriteDrawer.removeButton(19);
					return;
				}


				if (moveButtonLit) {
					buildAlbumExcluding(albumId);
					spriteDrawer.setLayer(1);
					spriteDrawer
							.setSprite(0, 647, 647, -1, null, 10
									- graphics.letterboxX,
									10 - graphics.letterboxY, 122, 128, 1, 0);
					state = 210;
					spriteDrawer.removeButton(19);
					moveButtonLit = false;
					return;
				}

				if (shareButtonLit) {
					shareAlbumPicture(BitmapFactory.decodeByteArray(readPhotoBytes(getPhotoFileName(albumId, dragSlot)), 0, lastFileSize));
					state = 200;
					shareButtonLit = false;
					return;
				}

			}
			// Any other release puts the photo back with no change.
			state = 200;
			return;
		case 205:
			// This waits until the yes/no dialog closes. A confirmResult of 0 means yes.
			if (dialogOpen) {
				return;
			}
			state = 200;
			if (confirmResult == 0) {
				soundPlayer.playSe(0);
				deletePhoto(getPhotoFileName(albumId, deleteSlot));
				// The best shot is cleared if it pointed at the deleted photo.
				if (bestShots[albumId] == deleteSlot + 1) {
					bestShots[albumId] = 0;
				}
				sortAlbum(albumId);
				reloadAlbum(albumId, true);
				selectedSlot = removedAlbumSlot;
				setAlbumPageList(albumId);
				setAddAlbumButton(albumId);
			} else {
				soundPlayer.playSe(1);
				selectedSlot = removedAlbumSlot;
				setAddAlbumButton(albumId);
			}
			return;
		case 210:
			switch (pendingAction) {
			case 1:
				soundPlayer.playSe(1);
				selectedSlot = removedAlbumSlot;
				state = 200;
				spriteDrawer.setLayer(0);
				spriteDrawer.setSprite(0, 647, 647, -1, null, 10
						- graphics.letterboxX,
						10 - graphics.letterboxY, 122, 128, 1, 0);
				setAddAlbumButton(albumId);
				break;
			}
			// The album list only takes touches on frames where no button action is pending, which
			// is a negative value.
			if (pendingAction >= 0) {
				return;
			}
			if (moveAlbumList == null) {
				return;
			}

			moveAlbumList.update(imageLoader, true);
			
			int slot = moveAlbumList.getSelectedItem(imageLoader);
			if (slot < 0) {
				return;
			}
			// The photo is renamed into the chosen album as index -1. The state is then set to 205
			// with the dialog closed and a yes answer. On the next frame the delete path runs for
			// dragSlot without asking and re-sorts this album.
			renamePhoto(getPhotoFileName(albumId, dragSlot), getPhotoFileName(moveAlbumList.getItemValue(slot, 0), -1));
			deletePhotoIndex = dragSlot;
			deleteSlot = dragSlot;
			state = 205;
			confirmResult = 0;
			dialogOpen = false;
			countSavedPhotos();
			spriteDrawer.setLayer(0);
			spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
			return;
		case 300:
			// This waits until the name dialog has finished.
			if (activity.waitingResult && !nameEntered) {
				return;
			}
			state = 301;
			phaseTimer = 0;
			return;
		case 301:
			// The dialog result is read one frame after the dialog closes.
			if (phaseTimer > 0) {
				externalScreenOpen = false;
				if (!activity.resultFromDialog) {
					if (activity.returnedString == null || activity.returnedString.equals("")) {
						// An empty name falls back to the entry's default name.
						activity.returnedString = defaultNames[albumId];
					}
					// The name is cut one character at a time until it is at most 216 px wide at
					// size 24.
					while (graphics.measureTextAt(activity.returnedString, 24) > 216) {
						activity.returnedString = activity.returnedString.substring(0, activity.returnedString.length() - 1);
					}
					catNames[albumId] = activity.returnedString;
					saveGame("entry neko name");
				}
				state = 100;
				return;
			}
			phaseTimer++;
			return;
		case 400:
			if (dialogOpen) {
				return;
			}
			if (confirmResult == 0) {
				// systemData[6] is the goldfish count. A page costs 10, and the new page count is
				// saved right away.
				if (systemData[6] < 10) {
					soundPlayer.playSe(6);
					if (language == LOCALE_JP) {
						setSystemMessage("【金小鱼干】不足...");
					} else {
						setSystemMessage("You don't have enough%rgoldfish...");
					}
					state = 401;
					return;
				}
				systemData[6] -= 10;
				albumPageCounts[albumId]++;
				saveGame("add new page ");
				soundPlayer.playSe(7);
				setAddAlbumButton(albumId);
				if (language == LOCALE_JP) {
					setSystemMessage("增加了相册页！");
				} else {
					setSystemMessage("A new album page has%rbeen added!");
				}
				state = 401;
				return;
			}
			soundPlayer.playSe(1);
			setAddAlbumButton(albumId);
			state = 200;
			return;
		case 401:
			if (systemMessageShown) {
				return;
			}
			setAddAlbumButton(albumId);
			state = 200;
			return;
		default:
			return;
		}
		// build the catalogue page buttons
		detailMode = 0;
		spriteDrawer.clear();
		mainMenuOpen = false;
		subPanelOpen = false;
		spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
		spriteDrawer.setSprite(1, 14, 14, -1, null, 10 - graphics.letterboxX + 21 - 13, 380, 90, 90, 10, 0);
		spriteDrawer.setSprite(2, 15, 15, -1, null, graphics.scaledWidth - graphics.letterboxX - 90 + 21 + 13, 380, 90, 90, 11, 0);
		spriteDrawer.autoRepeat[1] = true;
		spriteDrawer.autoRepeat[2] = true;
		// The four catalogue cells are buttons 4..7 with action 14. Their tags 0..3 are the
		// per-page offset used when a cell is tapped.
		for (int i = 0; i < 4; i++) {
			spriteDrawer.setSprite(i + 4, 1000, 1000, -1, null, cornerPositions[i][0], cornerPositions[i][1], 282, 308, 14, i);
		}
		refreshMenuButtons();
		state = 2;
	}

    private void setAddAlbumButton(final int albumId) {
        spriteDrawer.removeButton(19);
        final int capacity = this.getSlotCapacity(albumId);
        // The add button is shown only when every page allowed by the capacity is in use. With
        // capacity 24, 19 photos give (19 + 5) / 6 = 4 = 24 / 6, but 18 give 3. It is removed
        // first so it is never added twice.
        if (capacity != 48 && capacity != 96 && (this.albumFilledCount[albumId] + 5) / 6 == capacity / 6) {
            spriteDrawer.setSprite(19, 0, 0, -1, null, graphics.letterboxX + 640 - 60 - 26, graphics.letterboxY + 960 - 60 - 16, 104, 93, 55, 0);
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
        (this.albumScroller = new AlbumCursor(this, this.albumPageCount, 1, 1)).setPosition(-graphics.letterboxX, -graphics.letterboxY);
        this.albumScroller.setSize(graphics.scaledWidth, graphics.scaledHeight);
        this.albumScroller.setGrid(1, 1);
        this.albumScroller.setStyle(0);
        this.albumScroller.setSpacing(0, 0);
        this.albumScroller.setMode(1);
        for (int j = 0; j < this.albumPageCount; ++j) {
            this.albumScroller.setItemData(this.albumScroller.addItem(-1, "\u98751"), 0, j);
        }
        this.albumScroller.scrollEnabled = true;
        this.albumScroller.friction = 1.0f;
        this.albumScroller.snapSpeed = 32.0f;
        this.albumScroller.snapFrames = 31;
        this.albumScroller.scale = this.pageScale;
        this.albumScroller.layout();
        this.albumScroller.jumpTo(this.pageIndex);
        this.albumScroller.setSelected(this.pageIndex);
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
                        // Only slot i is marked. If no later photo was found, it stays clear.
                        this.albumPageMasks[albumType][i / 32] |= 1 << i % 32;
                        break;
                    }
                }
            }
            else {
                this.albumPageMasks[albumType][i / 32] |= 1 << i % 32;
            }
        }
        this.saveGame("sort album");
    }

    private void reloadAlbum(final int album, final boolean fullReload) {
        this.reloadAlbumPages(album, fullReload, -1);
    }

    // Keeps photos of the current page and its neighbours loaded; keptSlot is a slot that is never released.
    private void reloadAlbumPages(final int album, final boolean fullReload, final int keptSlot) {
        if (fullReload) {
            this.albumPageMasks[album][0] = 0;
            this.albumPageMasks[album][1] = 0;
        }
        for (int i = 0; i < 96; ++i) {
            if (fullReload && this.pagePhotos[i] != null) {
                this.imageLoader.releaseTexture(this.pagePhotos[i]);
                this.pagePhotos[i] = null;
            }
            // Only the previous, current and next pages stay loaded, 18 slots in all. For example,
            // pageIndex 2 keeps slots 6 to 23.
            if (i / 6 >= this.pageIndex - 1 && i / 6 <= this.pageIndex + 1) {
                if (this.pagePhotos[i] == null) {
                    final byte[] photoBytes = this.readPhotoBytes(this.getPhotoFileName(album, i));
                    if (photoBytes == null) {
                        // A missing file leaves the slot null and, on a full reload, its occupancy
                        // bit clear.
                        continue;
                    }
                    this.pagePhotos[i] = this.imageLoader.decode(photoBytes, 0, photoBytes.length);
                }
                if (fullReload) {
                    this.albumPageMasks[album][i / 32] |= 1 << i % 32;
                }
            }
            else if (!fullReload) {
                // Outside the window textures are released only on a partial reload, and slot keptSlot
                // is always kept.
                if (this.pagePhotos[i] != null && i != keptSlot) {
                    this.imageLoader.releaseTexture(this.pagePhotos[i]);
                    this.pagePhotos[i] = null;
                }
            }
            else if (this.readPhotoBytes(this.getPhotoFileName(album, i)) != null) {
                this.albumPageMasks[album][i / 32] |= 1 << i % 32;
            }
        }
        if (fullReload) {
            this.saveGame("all reload album");
        }
    }

    void releaseOffscreenThumbs() {
        // There are 150 catalog ids; catbookOrder maps a list position to an id.
        final boolean[] keep = new boolean[150];
        // span is the entry count rounded up to whole pages of 4, for example 10 becomes 12. j runs
        // over the previous, current and next page, 4 entries each.
        for (int span = (this.albumEntryCount + 3) / 4 * 4, j = -4; j < 8; ++j) {
            // Adding span keeps the modulo non-negative and wraps around. For 10 entries (span = 12),
            // pageNo 0 and j = -4 give (0 - 4 + 12) % 12 = 8, the last page.
            final int index = (this.pageNo * 4 + j + span) % span;
            if (index >= 0 && index < this.albumEntryCount) {
                final int id = this.catbookOrder[index];
                keep[id] = true;
                if (this.bestShotImages[id] == null) {
                    this.bestShotImages[id] = this.loadSavedImage(id);
                }
            }
        }
        // Every thumbnail not marked above is freed.
        for (int k = 0; k < 150; ++k) {
            if (!keep[k] && this.bestShotImages[k] != null) {
                this.imageLoader.releaseTexture(this.bestShotImages[k]);
                this.bestShotImages[k] = null;
            }
        }
    }

    private void refreshMenuButtons() {
        // With a single page both arrow buttons are disabled and dimmed. Nothing here enables them
        // again.
        if (this.pageTotal == 1) {
            spriteDrawer.enabled[1] = false;
            spriteDrawer.enabled[2] = false;
        }
    }

    private void showNameDialog(final String str) {
        String message = "";
        // A null text is shown as empty.
        if(str != null) {
            message = str;
        }
        this.externalScreenOpen = true;
        this.nameEntered = false;
        pendingRequest = null;
        pendingMessage = message;
        activity.runOnUiThread(new ShowNameDialogRunnable(this));
        // The runnable is only posted, so the dialog appears on the UI thread after this flag is
        // set.
        activity.waitingResult = true;
    }

    private void showPasswordDialog() {
        this.externalScreenOpen = true;
        this.nameEntered = false;
        pendingRequest = null;
        pendingMessage = "";
        activity.runOnUiThread(new ShowPasswordDialogRunnable(this));
        activity.waitingResult = true;
    }

    private void openEnqueteInput() {
        this.nameEntered = false;
    	enqueteIntent = new Intent(activity, InputEditText.class);
        // Language 0 selects Japanese and any other value English.
        if(language==LOCALE_JP) {
        	enqueteIntent.putExtra("SETLANGUAGE", "ja");
        }else{
        	enqueteIntent.putExtra("SETLANGUAGE", "en");
        }
        enqueteIntent.putExtra("SET_INIT_TYPE", "input_enquete");

        activity.waitingResult = true;
        externalScreenOpen = true;
        // Request code 2 identifies this input when the result comes back.
        activity.startActivityForResult(enqueteIntent, 2);
    }

    // Nearest seen entry before (direction < 0) or after the current slot, or -1 if there is none.
    private int findAdjacentEntry(final int direction) {
        int n;
        if (direction < 0) {
            // Entries whose visitCounts is 0 are shown as unknown and are skipped.
            for (n = this.currentSlot - 1; n >= 0 && this.visitCounts[this.catbookOrder[n]] == 0; --n) {
            }
            if (n < 0) {
                n = -1;
            }
            return n;
        }
        for (n = this.currentSlot + 1; n < this.albumEntryCount && this.visitCounts[this.catbookOrder[n]] == 0; ++n) {
        }
        if (n >= this.albumEntryCount) {
            n = -1;
        }
        return n;
    }

    private void drawAlbumDetail() {
        if (this.detailMode == 0) {
            this.drawTiledBackground(739);
            graphics.drawGlyph(this.images[738], graphics.scaledWidth - graphics.letterboxX - 28, -graphics.letterboxY + 28, 4);
            if (this.pageGrid != null) {
                this.pageGrid.draw();
            }
            for (int k = -4; k < 8; ++k) {
                // Uses the same wrap as releaseOffscreenThumbs, so the drawn cells are the ones
                // whose thumbnails stay loaded.
                final int index = (this.pageNo * 4 + k + (this.albumEntryCount + 3) / 4 * 4) % ((this.albumEntryCount + 3) / 4 * 4);
                if (index < this.albumEntryCount) {
                    // k + 4 runs from 0 to 11. The column is (k + 4) % 4, and the page shift is
                    // -screenWidth, 0 or +screenWidth, minus the scroll offset.
                    final int cellX = this.cornerPositions[(k + 4) % 4][0] + ((k + 4) / 4 - 1) * graphics.scaledWidth - this.scrollOffset;
                    if (cellX <= graphics.scaledWidth - graphics.letterboxX && cellX + 300 >= 0) {
                        final int cellY = this.cornerPositions[(k + 4) % 4][1];
                        graphics.drawGlyph(this.images[740], cellX, cellY, 0);
                        final int id = this.catbookOrder[index];
                        graphics.setFontSize(24);
                        graphics.setRgb(0, 0, 0);
                        // Unseen entries get "？？？？" and placeholder face 64. seenFlags of 0
                        // draws the face dimmed by fadeAlpha.
                        if (this.visitCounts[id] == 0) {
                            graphics.drawText("？？？？", cellX + 141, cellY + 30, 1);
                            this.drawFace(64, cellX + 141 + 4, cellY + 154 + 10, 3);
                        }
                        else if (this.seenFlags[id] > 0) {
                            graphics.drawText(this.catNames[id], cellX + 141, cellY + 30, 1);
                            if (this.bestShotImages[id] != null) {
                                this.drawImageOrError(this.bestShotImages[id], cellX - 3 + (cellSize[0] - cellSize[2]) / 2 + 2, cellY + 56 + 20, cellSize[2], cellSize[3]);
                            }
                            else {
                                this.drawFace(this.albumImageIds[id], cellX + 141 + 4, cellY + 154 + 10, 3);
                            }
                            // Counts of 1 and 3 get the extra badge image.
                            if (this.seenFlags[id] == 1 || this.seenFlags[id] == 3) {
                                graphics.drawGlyph(this.images[737], cellX + 234, cellY + 100, 3);
                            }
                        }
                        else {
                            graphics.drawText(this.catNames[id], cellX + 141, cellY + 30, 1);
                            graphics.setColorScale(this.fadeAlpha, this.fadeAlpha, this.fadeAlpha);
                            this.drawFace(this.albumImageIds[id], cellX + 141 + 4, cellY + 154 + 10, 3);
                            graphics.popColorScale();
                        }
                        graphics.setFontSize(24);
                        graphics.setRgb(0, 0, 0);
                        // A date of 0 or less means none and is shown as dashes.
                        if (this.albumDates[id] > 0L) {
                            graphics.drawText(new SimpleDateFormat("yyyy/MM/dd").format(new Date(this.albumDates[id])), cellX + 141, cellY + 30 + 226, 1);
                        }
                        else {
                            graphics.drawText("----/--/--", cellX + 141, cellY + 30 + 226, 1);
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
            graphics.drawGlyph(this.images[738], graphics.scaledWidth - graphics.letterboxX - 28, -graphics.letterboxY + 28, 4);
            graphics.drawGlyph(this.images[741], 27.0f, 120.0f, 0);
            graphics.setFontSize(24);
            graphics.setRgb(0, 0, 0);
            if (this.seenFlags[this.albumId] > 0) {
                graphics.setFontSize(28);
                graphics.drawText(this.albumTitles[this.albumId], 478.0f, 270.0f, 1);
                graphics.drawText(String.valueOf(this.albumValues[this.albumId]), 478.0f, 372.0f, 1);
                graphics.drawText(String.valueOf(this.visitCounts[this.albumId]), 478.0f, 474.0f, 1);
                if (this.language == 1) {
                    graphics.setFontSize(24);
                }
                graphics.drawText(this.albumLabels[this.albumId], 204.0f, 474.0f, 1);
                graphics.setFontSize(28);
                graphics.drawText(this.catNames[this.albumId], 320.0f, 140.0f, 1);
            }
            else {
                graphics.setFontSize(28);
                graphics.drawText("？？？？？", 478.0f, 270.0f, 1);
                graphics.drawText("???", 478.0f, 372.0f, 1);
                graphics.drawText(String.valueOf(this.visitCounts[this.albumId]), 478.0f, 474.0f, 1);
                graphics.drawText(this.albumLabels[this.albumId], 204.0f, 474.0f, 1);
                graphics.drawText(this.catNames[this.albumId], 320.0f, 140.0f, 1);
                // The colour scale stays in effect for the picture drawn below, until it is reset
                // to 1.0.
                graphics.setColorScale(this.fadeAlpha, this.fadeAlpha, this.fadeAlpha);
            }
            if (this.bestShots[this.albumId] > 0) {
                graphics.drawGlyph(this.images[10], 60.0f, 210.0f, 0);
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
                graphics.drawText("No picture", 200.0f, 360.0f, 1);
                graphics.setAlpha(255);
            }
            graphics.setFontSize(26);
            graphics.setArgb(0, 0, 0, 255);
            for (int i = 0; i < 3; ++i) {
                // A negative label index leaves that row empty.
                if (this.bestItems[i] >= 0) {
                    graphics.drawText(this.itemNames[this.bestItems[i]], 104.0f, i * 39 + 607, 0);
                }
            }
            graphics.setColorScale(1.0f, 1.0f, 1.0f);
            spriteDrawer.drawLayer(0);
            if (this.isFlagSet(this.albumPictureIds[this.albumId] + 100)) {
                graphics.drawGlyph(this.images[727], this.addButtonX, this.addButtonY, 0);
                final int sprite = this.effectIds[this.albumIds[this.albumPictureIds[this.albumId]]];
                final int halfWidth = this.backgroundSprites[sprite].width / 2;
                final int halfHeight = this.backgroundSprites[sprite].height / 2;
                // Drawn at half size; subtracting a quarter of the full width and height centres
                // it on (addButtonX + 63, addButtonY + 56).
                graphics.drawTexture(this.backgroundSprites[sprite], this.addButtonX + 63 - this.backgroundSprites[sprite].width / 4, this.addButtonY + 56 - this.backgroundSprites[sprite].height / 4, halfWidth, halfHeight, 0);
            }
            else {
                graphics.drawGlyph(this.images[729], this.addButtonX, this.addButtonY, 0);
            }
            // State 101 returns here, so the overlays and buttons below are not drawn in that
            // frame.
            if (this.state == 101) {
                this.drawItemInfo(this.counter);
                this.drawItemDescription(this.counter);
                return;
            }
        }
        else {
            this.drawTiledBackground(9);
            graphics.drawGlyph(this.images[8], graphics.scaledWidth - graphics.letterboxX - 28, -graphics.letterboxY + 28, 4);
            spriteDrawer.drawLayer(5);
            if (this.albumScroller != null) {
                this.albumScroller.draw();
            }
            this.drawCatCard(this.albumId);
            if (this.state == 210 && this.moveAlbumList != null) {
                this.moveAlbumList.draw();
            }
        }

        if (this.state == 205) {
            this.drawYesNo();
            graphics.drawGlyph(this.images[10], 177.0f, 160.0f, 0);
            this.drawImageOrError(this.pagePhotos[this.deletePhotoIndex], (cellSize[0] - cellSize[2]) / 2 + 177 + 2, 180, cellSize[2], cellSize[3]);
        }

        // photo being dragged follows the touch point
        if (this.state == 201) {
            graphics.setAlpha(128);
            // 143 and 121 are half of cellSize[0] and cellSize[1] (286/2, 242/2), so the dragged
            // frame is centred on the touch point.
            graphics.drawGlyph(this.images[10], imageLoader.x[this.dragTouch] - 143, imageLoader.y[this.dragTouch] - 121, 0);
            this.drawImageOrError(this.pagePhotos[this.dragSlot], imageLoader.x[this.dragTouch] - 143 + (cellSize[0] - cellSize[2]) / 2 + 2, imageLoader.y[this.dragTouch] - 121 + 20, cellSize[2], cellSize[3]);
            graphics.setAlpha(255);
        }

        if (this.state == 400 || this.state == 401) {
            this.drawGoldFishCount();
        }

        spriteDrawer.drawLayer(0);
        if (this.deleteButtonLit) {
            graphics.drawTexture(this.images[27], spriteDrawer.posX[10] - 20, spriteDrawer.posY[10] - 20, spriteDrawer.widths[10] + 40, spriteDrawer.heights[10] + 40, 0);
        }
        if (this.moveButtonLit) {
            graphics.drawTexture(this.images[24], spriteDrawer.posX[11] - 20, spriteDrawer.posY[11] - 20, spriteDrawer.widths[11] + 40, spriteDrawer.heights[11] + 40, 0);
        }
        if (this.shareButtonLit) {
            graphics.drawTexture(this.images[704], spriteDrawer.posX[12] - 20, spriteDrawer.posY[12] - 20, spriteDrawer.widths[12] + 40, spriteDrawer.heights[12] + 40, 0);
        }
    }

    /**
     * Any exception is caught, including a null texture failing on texture.width, and "Read error"
     * is drawn at the centre of the target rectangle instead.
     */
    private void drawImageOrError(final Texture texture, final int dstX, final int dstY, final int dstW, final int dstH) {
        try {
            graphics.drawTextureClipped(texture, 0, 0, texture.width, texture.height, dstX, dstY, dstW, dstH, 0);
        }
        catch (Exception ex) {
            graphics.setFontSize(24);
            graphics.setArgb(0, 0, 0, 192);
            graphics.drawText("Read error", dstW / 2 + dstX, dstH / 2 + dstY, 3);
            graphics.setAlpha(255);
        }
    }

    private void drawTiledBackground(final int spriteIndex) {
        // The tiles drift by frameCount modulo the tile step, 110 down and 120 across, so the
        // pattern repeats seamlessly. Starting one step out leaves no gap at the edge.
        for (int i = -graphics.letterboxY - this.frameCount % 110; i < graphics.scaledHeight; i += 110) {
            for (int j = -120 - graphics.letterboxX + this.frameCount % 120; j < graphics.scaledWidth + 120 + 120; j += 120) {
                graphics.drawGlyph(this.images[spriteIndex], j, i, 0x20);
            }
        }
    }

    private void updateAlbumState() {
        if (this.inAlbumMode) {
            this.updateCatbookAndAlbum();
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
                            this.buildMainMenu(49);
                            this.state = 10;
                            break;
                        }
                        case 1:
                        {
                            soundPlayer.playSe(0);
                            this.startFade(3, 4, 4);
                            spriteDrawer.clearLayer(5);
                            spriteDrawer.setLayer(0);
                            break;
                        }
                        default:
                            break;
                    }
                    // The list reacts to touches only while no action is pending (-1).
                    if (this.pendingAction == -1 && this.albumList != null) {
                        this.albumList.update(imageLoader, true);
                        final int selected = this.albumList.getSelectedItem(imageLoader);
                        if (selected >= 0) {
                            soundPlayer.playSe(0);
                            this.albumId = this.albumList.getItemValue(selected, 0);
                            this.pageIndex = 0;
                            // The order matters: files are compacted first, then bits and textures
                            // are rebuilt from them, and only then are pages counted from those
                            // bits.
                            this.sortAlbum(this.albumId);
                            this.reloadAlbum(this.albumId, true);
                            this.setAlbumPageList(this.albumId);
                            spriteDrawer.clear();
                            spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
                            this.setAddAlbumButton(this.albumId);
                            for (int j = 0; j < 6; ++j) {
                                // Six slot buttons, ids 1 to 6, match the six photos on a page.
                                spriteDrawer.setSprite(j + 1, 1000, 1000, -1, null, this.albumCellPositions[j][0], this.albumCellPositions[j][1], cellSize[0], cellSize[1], 24, j + 1);
                            }
                            this.selectedSlot = removedAlbumSlot;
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
                    if (this.updateMainMenu()) {
                        this.state = 1;
                    }
                    return;
                }
                // Only the back button is rebuilt here; the album list is kept.
                case 99: {
                    spriteDrawer.clear();
                    spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
                    this.state = 2;
                    return;
                }
                default: {
                    return;
                }
            }
            // states 0 and 1 rebuild the album list screen
            spriteDrawer.clear();
            this.mainMenuOpen = false;
            this.subPanelOpen = false;
            spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
            this.buildAlbumList();
            this.state = 2;
        }
    }

    private void drawAlbumScreen() {
        if (this.inAlbumMode) {
            this.drawAlbumDetail();
        }
        else {
            this.drawTiledBackground(9);
            graphics.drawGlyph(this.images[8], graphics.scaledWidth - graphics.letterboxX - 28, -graphics.letterboxY + 28, 4);
            if (this.albumList != null) {
                this.albumList.draw();
            }
        }
    }

	private void buildAlbumList(){
		albumList = new AlbumCursor(this, 100, 1,1);

		albumList.setPosition( 32, 120 );
		albumList.setSize( 510, 96 );
		albumList.setGrid(8, 1);
		albumList.setStyle(3);
		albumList.setSpacing(12,8);
		albumList.setMode(0);

		int gid;
		if(this.language == LOCALE_JP)
			gid = albumList.addItem(-1,"免费相册");
		else gid = albumList.addItem(-1,"Free Album");
		albumList.setItemData(gid,0,140);
		// unlocked, seenFlags and catNames need at least 150 entries. The free album, with data
		// 140, is always entry 0.
		for(int i=0; i<150; i++) {
			if(unlocked[i] && seenFlags[i] > 0) {
				albumList.setItemData(albumList.addItem(-1,catNames[i]),0,i);
			}
		}

		albumList.scrollEnabled = true;
		albumList.showScrollBar = true;
		albumList.layout();

		albumList.setSelected(0);
		albumList.setRowHeight(60);
	}

	private void buildAlbumExcluding(int id) {
		moveAlbumList = new AlbumCursor(this, 100, 1,1);

		moveAlbumList.setPosition( 32, 120 );
		moveAlbumList.setSize( 510, 96 );
		moveAlbumList.setGrid(8, 1);
		moveAlbumList.setStyle(3);
		moveAlbumList.setSpacing(12,8);
		moveAlbumList.setMode(0);

		int gid;
		if(this.language == LOCALE_JP)
			gid = moveAlbumList.addItem(-1,"免费相册");
		else gid = moveAlbumList.addItem(-1,"Free Album");
		moveAlbumList.setItemData(gid,0,140);
		// 満杯のアルバムは選択不可
		if(albumFilledCount[140] >= getSlotCapacity(140)){
			moveAlbumList.setItemEnabled(gid,false);
		}
		for(int i=0; i<150; i++) {
			// The excluded id is skipped, so an item cannot be moved into its own album.
			if(!unlocked[i] || seenFlags[i] <= 0 || i == id) continue;
			int nSub = moveAlbumList.addItem(-1,catNames[i]);
			moveAlbumList.setItemData(nSub,0,i);
			if(albumFilledCount[i] >= getSlotCapacity(i)){
				moveAlbumList.setItemEnabled(nSub,false);
			}
		}
		moveAlbumList.scrollEnabled = true;
		moveAlbumList.showScrollBar = true;
		moveAlbumList.layout();
		moveAlbumList.setSelected(0);
		moveAlbumList.setRowHeight(60);
	}

	private void releaseImages()
	{
		int i;
		for(i=0; i<12; i++) {
			// Each slot is nulled after release, so a repeated call skips it.
			if(dialogTextures[i] != null) {
				imageLoader.releaseTexture(dialogTextures[i]);
				dialogTextures[i] = null;
			}
		}
	}

	// ============= ステートマシン関連 =============
	private void updateShop()
	{
		switch(state) {
		case 0:	// 初期化
			// phaseTimer starts at 6, so state 99 passes its "> 5" check on the next frame and
			// skips the wait.
			if(shopFromWallpapers){
				state = 99;
				phaseTimer = 6;
				// フェードアウト
				fader.setTarget( 0, 255, 0 );
				sceneMode = 0;
				return;
			}
			this.loadSysImages( 3 );
			if(simpleLayout){
				this.loadGoodsImages(1);
				categoryIndex = 0;
			}
			returnFromPlacement = false;

			scrollOffset = 0;
			shopPage = 0;
			hoverIndex = -1;
			// Four goods per page, rounded up. For example, 9 goods gives (9+3)/4 = 3 pages, and 0
			// goods gives 0 pages.
			shopPageCount = (shopRowCounts[categoryIndex] + 3) / 4;	// 切り上げ
			shopScroller	= new AlbumCursor(this, shopPageCount, 1,1);

			shopScroller.setPosition( -graphics.letterboxX, -graphics.letterboxY );
			shopScroller.setSize( graphics.scaledWidth, graphics.scaledHeight );
			shopScroller.setClip( -graphics.letterboxX, -graphics.letterboxY, graphics.scaledWidth, graphics.scaledHeight );
			shopScroller.setGrid( 1, 1 );
			shopScroller.showFrame=false;
			shopScroller.setStyle(0);
			shopScroller.setSpacing( 0, 0 );
			shopScroller.setMode(1);
			for(int i = 0; i < shopPageCount; i ++) {
				shopScroller.setItemData( shopScroller.addItem(-1,"页1"), 0, i );
			}

			shopScroller.scrollEnabled = true;
			shopScroller.friction = 0.8f;
			shopScroller.snapSpeed = 32.f;
			shopScroller.snapFrames = 31;

			shopScroller.scale = pageScale;
			shopScroller.layout();
			shopScroller.setSelected(shopPage);
			lastPage = 0;
			shopScroller.setActive(true);
			break;
		case 1:
			// State 1 leaves the switch like state 0, so it runs the shop screen setup below,
			// which sets state to 2. States 10 and 110 return here to rebuild the screen.
			break;
		case 2:
			disableShopArrows();

			int previousPage = shopPage;
			shopScroller.update(imageLoader, true);

			// スクロール位置の反映
			scrollOffset = (shopScroller.dragOffset * graphics.scaledWidth) / graphics.scaledHeight;
			shopPage  = shopScroller.currentPage();

			if(shopPage != previousPage){
				hoverIndex = -1;
				soundPlayer.playSe(2);
			}

			// スクロールが止まっている時だけ操作を受け付ける
			atEnd = false;
			// Page turns and item selection are taken only while the pager is at rest, with no
			// drag offset and no velocity.
			if(scrollOffset == 0 && shopScroller.velocity == 0.0F) atEnd = true;

			switch(pendingAction){
			case 0:
				buildMainMenu(3);
				state = 10;
				break;
			case 1:
				if(simpleLayout){
					soundPlayer.playSe(0);
					startFade(3, 4, 4);
					spriteDrawer.clearLayer( 5 );
					spriteDrawer.setLayer( 0 );
					break;
				}
				soundPlayer.playSe(1);
				releaseGoodsImages(false);
				if(flagM){
					flagM = false;
					startFade(3, 4, 4);
					spriteDrawer.clearLayer( 5 );
					spriteDrawer.setLayer( 0 );
				}else{
					state = 199;
					// フェードアウト
					fader.setTarget( 0, 255, 64 );
					phaseTimer = 0;
				}
				if(isFlagSet(3)){
					subMenu.setItemEnabled(0, false);
				}
				break;
			case 10:	// 前のページ
				if(atEnd){
					if(shopPage > 0) soundPlayer.playSe(2);
					shopScroller.dragOffset = 0;
					shopScroller.velocity = 0.0F;
					shopScroller.scrollBy(-1);
					scrollOffset = 0;
					shopPage = shopScroller.currentPage();
					hoverIndex = -1;
				}
				break;
			case 11:	// 次のページ
				if(atEnd){
					if(shopPage < shopPageCount - 1) soundPlayer.playSe(2);
					shopScroller.dragOffset = 0;
					shopScroller.velocity = 0.0F;
					shopScroller.scrollBy(1);
					scrollOffset = 0;
					shopPage = shopScroller.currentPage();
					hoverIndex = -1;
				}
				break;
			case 22:
				state = 99;
				phaseTimer = 0;
				soundPlayer.playSe(0);
				fader.setTarget(0, 255, 64);
				blocked = true;
				break;
			default:
				break;
			}

			if(atEnd){
				switch(pendingAction){
				case 14:	// 商品の選択
					// Slots past the last good on a partial page are ignored. For example, with 9
					// goods, page 2 slot 1 gives index 9, which is >= 9.
					if(shopPage * 4 + spriteDrawer.getTag(0) >= shopRowCounts[categoryIndex]) return;
					// The first tap on a slot only selects it. A second tap on the same slot
					// starts the purchase.
					if(hoverIndex != spriteDrawer.getTag(0)){
						// 移動
						hoverIndex = spriteDrawer.getTag(0);
						soundPlayer.playSe(2);
						return;
					}

					// アイテム購入ルート
					selectedPurchase = shopPage * 4 + hoverIndex;
					// While flag 2 is set, only entries whose shopGoods value is 4 can be bought.
					// While flag 3 is set, nothing can be bought.
					if(isFlagSet(2) && shopGoods[categoryIndex][selectedPurchase] != 4){
						setAdvice(12);
						return;
					}
					if(isFlagSet(3)){
						setAdvice(13);
						return;
					}
					// Item 107 stays locked until flag 20 is set, which happens when item 95 is
					// bought.
					if(!isFlagSet(20) && shopGoods[categoryIndex][selectedPurchase] == 107){
						setAdvice(24);
						return;
					}
					// Progress 100 marks an owned item. Stock that is already nonzero may not pass
					// 99. For example, 96 + 5 = 101 is refused.
					if(
						itemProgress[shopGoods[categoryIndex][selectedPurchase]] == 100	// 既買
						||(
							itemProgress[shopGoods[categoryIndex][selectedPurchase]] != 0
							&& itemProgress[shopGoods[categoryIndex][selectedPurchase]] + shopAmounts[categoryIndex][selectedPurchase] > 99)
							){
						return;
					}

					soundPlayer.playSe(6);
					if(language == LOCALE_JP)
						setYesNo("要购买【" + itemNames[shopGoods[categoryIndex][selectedPurchase]] + "】吗？");
					else
						setYesNo("Purchase [" + itemNames[shopGoods[categoryIndex][selectedPurchase]] + "]?");
					bannerVisible = false;
					bannerTextIndex = shopGoods[categoryIndex][selectedPurchase];
					// 3個セットは85%の価格
					bannerLabelId = shopPrices[categoryIndex][selectedPurchase] * 3 * 85 / 100;
					// At progress 97 or more, -1 matches no banner case, so no 3-pack banner is
					// loaded.
					if(itemProgress[bannerTextIndex] >= 97){
						bannerTextIndex = -1;
					}
					// お得セットのバナー画像
					switch(bannerTextIndex) {
					case 96:
						bannerImage = imageLoader.loadTexture("sysimg_otoku_kan_3");
						break;
					case 90:
						bannerImage = imageLoader.loadTexture("sysimg_otoku_kan_1");
						break;
					case 1:
						bannerImage = imageLoader.loadTexture("sysimg_otoku_kan_2");
						break;
					case 2:
						bannerImage = imageLoader.loadTexture("sysimg_otoku_sasimi");
						break;
					default:
						break;
					}

					// Buttons 10 and 11 exist only with a banner. Their value 60 is handled in
					// state 5, where it sets confirmResult to 2.
					if(bannerImage != null){
						spriteDrawer.setSprite(10, 18, 18, -1, null, 205, 537, 227, 71, 60, 0);
						spriteDrawer.setSprite(11, 697, 697, -1, null, 409, 510, 1, 1, 60, 0);
					}
					state = 5;
					return;
				default:
					return;
				}
			}
			return;
		case 5:	// 応答待ち、選択肢
			if(dialogOpen){
				switch(pendingAction) {
				case 60:
					soundPlayer.playSe(0);
					spriteDrawer.setLayer(yesNoReturnLayer);
					confirmResult = 2;
					dialogOpen = false;
					spriteDrawer.removeButton( 10 );
					spriteDrawer.removeButton( 11 );
					spriteDrawer.removeButton( 30 );
					spriteDrawer.removeButton( 31 );
					return;
				default:
					return;
				}
			}
			// 確認ダイアログ
			spriteDrawer.removeButton( 10 );
			spriteDrawer.removeButton( 11 );
			state = 2;
			// A confirmResult of 2 asks again for the 3-pack and marks bannerVisible. Any other
			// nonzero result cancels, and 0 goes on to pay.
			if(confirmResult == 2) {
				if(this.language == LOCALE_JP)
					showYesNo("要购买【" + itemNames[shopGoods[categoryIndex][selectedPurchase]] + "】3个套餐吗？", 140);
				else
					showYesNo("Purchase a " + itemNames[shopGoods[categoryIndex][selectedPurchase]] + "%r3-pack?", 140);

				bannerVisible = true;
				state = 5;
				return;
			}
			else if(confirmResult != 0) {
				soundPlayer.playSe(1);
				if(bannerImage != null){
					imageLoader.releaseTexture(bannerImage);
					bannerImage = null;
				}
				return;
			}
			if(bannerImage != null){
				imageLoader.releaseTexture(bannerImage);
				bannerImage = null;
			}
			int cost;
			cost = shopPrices[categoryIndex][selectedPurchase];
			// This uses the same 85% formula as the banner price, so the price charged matches the
			// price shown.
			if(bannerVisible)
				cost = shopPrices[categoryIndex][selectedPurchase] * 3 * 85 / 100;
			// shopInGold selects the currency. systemData[6] goes with the goldfish message, and
			// systemData[5] goes with the fish message. Nothing is deducted if the balance is short.
			if(shopInGold[categoryIndex][selectedPurchase]) {
				if(systemData[6]< cost) {
					soundPlayer.playSe(6);
					if(this.language == LOCALE_JP)
						setSystemMessage("【金小鱼干】不足...");
					else
						setSystemMessage("You don't have enough%rgoldfish...");
					return;
				}
				systemData[6] -= cost;
			}
			else {
				if(systemData[5]< cost) {
					soundPlayer.playSe(6);
					if(this.language == LOCALE_JP)
						setSystemMessage("【小鱼干】不足...");
					else
						setSystemMessage("You don't have enough%rfish...");
					return;
				}
				systemData[5] -= cost;
			}
			// A shopAmounts value of 0 means goods, which get the buy animation. A value of 100 or
			// more is added to systemData[5], 10–99 to systemData[6], and 1–9 to the item's progress.
			if(shopAmounts[categoryIndex][selectedPurchase] == 0) {
				state = 20;
				phaseTimer = 0;
				albumAnimSpeed = 1.5f;
				itemProgress[shopGoods[categoryIndex][selectedPurchase]] = 100;
				saveGame("buy goods ");
			}
			else if(shopAmounts[categoryIndex][selectedPurchase] >= 10){
				if(shopAmounts[categoryIndex][selectedPurchase] >= 100){
					systemData[5] += shopAmounts[categoryIndex][selectedPurchase];
					saveGame("buy niboshi");
				}else{
					systemData[6] += shopAmounts[categoryIndex][selectedPurchase];
					saveGame("buy gold niboshi");
				}
			}
			else {
				itemProgress[shopGoods[categoryIndex][selectedPurchase]] += shopAmounts[categoryIndex][selectedPurchase];
				if(bannerVisible)
					itemProgress[shopGoods[categoryIndex][selectedPurchase]] += shopAmounts[categoryIndex][selectedPurchase] * 2;

				saveGame("buy food");
			}

			hideOverlay();

			soundPlayer.playSe(8);
			return;
		case 10:
			if(updateMainMenu()) {
				state = 1;
			}
			return;
		case 20:	// アイテム購入演出
			switch(phaseTimer){
			case 4:
				soundPlayer.playSe(7);
				itemProgress[shopGoods[categoryIndex][selectedPurchase]] = 100;
				// Any item id of 250 or above also marks entry 250 as owned.
				if(shopGoods[categoryIndex][selectedPurchase] >= 250)
					itemProgress[250] = 100;
			// Case 4 falls through on purpose, so the speed drops in five 0.1 steps, from 1.5 to
			// about 1.0.
			case 0:case 1:case 2:case 3:
				albumAnimSpeed -= 0.1f;
				break;
			case 30:
				albumAnimSpeed = 1.0f;
				soundPlayer.playSe(6);

				// Item 95 sets flag 21, and state 22 then leaves through startFade(3, 4, 4)
				// instead of going back to the list.
				if(shopGoods[categoryIndex][selectedPurchase] == 95) {
					if(language == LOCALE_JP){
						helpLines[0] = "@cc1111ff@庭院前@cb@を已经扩大咯！";
						helpLines[1] = " ";
					}
					else{
						helpLines[0] = "You've expanded your yard!";
						helpLines[1] = " ";
					}
					setFlag(20);
					setFlag(21);
					yardScroller.scrollX = scrollX;
				}else {
					if(language == LOCALE_JP){
						helpLines[0] = "@cc1111ff@" + itemNames[shopGoods[categoryIndex][selectedPurchase]] + "@cb@ ";
						helpLines[1] = "已经购买好咯！";
					}else{
						helpLines[0] = "You bought @cc1111ff@" + itemNames[shopGoods[categoryIndex][selectedPurchase]] + "@cb@!";
						helpLines[1] = " ";
					}
					if(!isFlagSet(2)){
						spriteDrawer.setLayer( 5 );
						spriteDrawer.setSprite(10, 723, 723, -1, null, 240, 450, 200, 93, 59, 0);
					}
				}
				saveGame("buy niwasaki");
				state = 22;
				spriteDrawer.setLayer( 5 );
				break;
			default:
				break;
			}
			phaseTimer++;
			return;
		case 22:	// 購入完了画面
			switch(pendingAction) {
			case 59:
				soundPlayer.playSe(0);
				placingFromShop = true;
				// The page is saved here and restored through placingFromShop when the shop screen is
				// rebuilt.
				savedPage = shopPage;
				goodsId = shopGoods[categoryIndex][selectedPurchase];
				startFade(12, 4, 4);
				returnFromPlacement = true;
				spriteDrawer.clearLayer( 5 );
				spriteDrawer.setLayer( 0 );
				return;
			default:
				if(imageLoader.isTapped()) {
					spriteDrawer.clearLayer( 5 );
					spriteDrawer.setLayer( 0 );
					if(!isFlagSet(10)) showOverlay(2);
					spriteDrawer.removeButton( 10 );
					spriteDrawer.setLayer( 0 );
					// Flag 2 is replaced by flag 3 after this purchase, and button 0 is
					// re-enabled.
					if(isFlagSet(2)) {
						if(!isFlagSet(10)) showOverlay(2);
						clearFlag(2);
						setFlag(3);
						setAdvice(13);
						spriteDrawer.enableButton(0);
					}
					state = 2;
					if(isFlagSet(21)){
						startFade(3, 4, 4);
						spriteDrawer.clearLayer( 5 );
						spriteDrawer.setLayer( 0 );
						return;
					}
				}
				return;
			}
		case 99:
			// The fade runs for six frames (phaseTimer 0–5) before the shop data is requested.
			if(phaseTimer > 5) {
				bshopData = new BshopData(this, 8, null);
				bshopData.requestItems();
				state = 100;	// 購入待ち
				spriteDrawer.clear();
				sceneMode = 1;
				// フェードイン
				fader.setTarget( 0, 0, 64 );
				return;
			}
			phaseTimer++;
			return;
		case 100:
			// bshopData.status is read only after activity.waitingResult clears.
			if(activity.waitingResult) {}
			else {
				switch(bshopData.status) {
					case 0:
						state = 101;	// データ読み込み成功
						spriteDrawer.clear();
						spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
						for(int i=0; i<4; i++) spriteDrawer.setSprite(i + 4, 1000, 1000, -1, null, goodsCardPositions[i][0], goodsCardPositions[i][1], 282, 290, 14, i);
						if(language == 0)
							spriteDrawer.setSprite(9, 742, 742, -1, null, 36, 740, 594, 97, 25, 0);
						sceneMode = 2;
						return;
					case 1:
						// データ読み込み失敗
						soundPlayer.playSe(6);
						if(language == 0)
							setSystemMessage("获取道具失败%r请检查下通讯信号和%r服务器的情况");
						else
							setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
						state = 105;
						return;
					default:
						return;
				}
			}
			return;
		case 101:	// コイン購入画面
			switch(pendingAction) {
				case 1:
					soundPlayer.playSe(0);
					blocked = false;
					// A negative categoryIndex leaves through state 199 instead of rebuilding the shop.
					if(categoryIndex >= 0){
						state = 110;
					}else{
						state = 199;
					}
					phaseTimer = 0;
					// フェードアウト
					fader.setTarget( 0, 255, 64 );
					return;
				case 14:
					coinIndex = (spriteDrawer.getTag(0));
					// systemData[19] is set to 3 and saved before purchase() runs, so the save records
					// a purchase in progress. Both result branches reset it to 0 and save again.
					systemData[19] = 3;
					saveGame("before start to buy coin");
					bshopData.purchase(coinIndex);
					state = 102;
					return;
				case 25:
					state = 120;
					return;
				default:
					return;
			}
		case 102:		// コイン購入動作待ち
			int ret = bshopData.getResult();
			// A negative result means the purchase has not finished, so this state polls again
			// next frame.
			if(ret >= 0) {
				switch(ret) {
				case 1:
					systemData[19] = 0;
					saveGame("success buy coin");
					state = 101;
					if(language == 0)
						setSystemMessage(coinNames[coinIndex] + "%r已经买好了！");
					else
						setSystemMessage("You bought " + coinNames[coinIndex] + "!");
					return;
				default:
					systemData[19] = 0;
					saveGame("faild buy coin");
					state = 129;
					if(language == 0)
						setSystemMessage("无法购买。");
					else
						setSystemMessage("Purchase failed.");
					return;
				}
			}
			return;
		case 105:
			if(!systemMessageShown) {
				state = 110;
				phaseTimer = 0;
				// フェードアウト
				fader.setTarget( 0, 255, 64 );
			}
			return;
		case 110:
			if(phaseTimer > 5) {
				if(shopFromWallpapers) startFade(16, 4, 4);
				else state = 1;
				return;
			}
			phaseTimer++;
			return;
		case 120:
			if(activity.infoPage.startCheck() == 2) {
				state = 129;
				if(this.language == LOCALE_JP)
					setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
				else
					setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
				return;
			}
			state = 121;
			return;
		case 121:
			if(!activity.infoPage.loading) {
				if(activity.infoPage.failed) {
					activity.infoPage.failed = false;
					state = 129;
					if(this.language == LOCALE_JP)
						setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
					else
						setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
					return;
				}
				state = 122;
				phaseTimer = 0;
			}
			return;
		case 122:
			if(phaseTimer > 0) {
				state = 101;
			}
			phaseTimer++;
			return;
		case 129:
			if(!systemMessageShown) {
				state = 101;
			}
			return;
		case 210:
			if(updateMainMenu()) {
				state = 200;
			}
			return;
		default:
			return;
		}

		// 購入画面の表示準備
		releaseImages();
		loadGoodsImages(1);
		fader.setTarget( 0, 0, 64 );
		sceneMode = 0;
		spriteDrawer.clear();
		mainMenuOpen = false;
		subPanelOpen = false;
		if(simpleLayout){
			spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
		}else{
			spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
		}
		spriteDrawer.setSprite(1, 14, 14, -1, null, 10 - graphics.letterboxX + 21 - 13, 380, 90, 90, 10, 0);
		// The page buttons repeat while held.
		spriteDrawer.autoRepeat[1] = true;
		spriteDrawer.setSprite(2, 15, 15, -1, null, graphics.scaledWidth - graphics.letterboxX - 90 + 21 + 13, 380, 90, 90, 11, 0);
		spriteDrawer.autoRepeat[2] = true;
		for(int i=0; i<4; i++) spriteDrawer.setSprite(i + 4, 1000, 1000, -1, null, goodsCardPositions[i][0], goodsCardPositions[i][1], 282, 290, 14, i);
		// The store button, which sends input 22 and leads to state 99, is added only when the
		// store is enabled.
		if(!activity.storeDisabled){
			spriteDrawer.setSprite(9, 623, 623, -1, null, 114 - graphics.letterboxX, 10 - graphics.letterboxY, 168, 102, 22, 0);
		}
		state = 2;
		disableShopArrows();
		// While flag 2 is set, buttons 0 and 9 are disabled.
		if(isFlagSet(2)){
			spriteDrawer.disableButton(0);
			spriteDrawer.disableButton(9);
			setAdvice(12);
			showOverlay(1);
		}
		// 前回のページへ戻す
		if(placingFromShop){
			placingFromShop = false;
			shopPage = savedPage;
			shopScroller.setSelected(shopPage);
			lastPage = shopPage;
			shopScroller.jumpTo(shopPage);
		}
	}

	// ============ ゲームアプリ固有メソッド群 ============
	private void cancelPendingTask() {
		if(activity.timerRunnable != null) {
			if(activity.timerHandler != null) {
				// The callback is removed before the reference is dropped, so it cannot run later.
				activity.timerHandler.removeCallbacks(activity.timerRunnable);
			}
			activity.timerRunnable = null;
		}
	}

	/**
	 * This reads the first comma-terminated field of aikotobaKey. For example, "12,5," returns 12
	 * and leaves "5,". With no comma, or if the field is not a number, it returns 0 and does not
	 * consume the field.
	 */
	private int getConResNextInt() {
		String sTable = aikotobaKey;
		int dpos = sTable.indexOf(",");
		int ret = 0;
		if(dpos >= 0) {
			String sFrame = sTable.substring(0, dpos);
			try {
				ret = Integer.parseInt(sFrame);
			}
			catch(Exception e) {
				return ret;
			}
			aikotobaKey = sTable.substring(dpos+1);
		}
		return ret;
	}
	private String getConResNextString() {
		String sTable = aikotobaKey;
		int dpos = sTable.indexOf(",");
		// A final field with no trailing comma is never returned.
		if(dpos < 0) return null;
		String sFrame = sTable.substring(0, dpos);
		aikotobaKey = sTable.substring(dpos+1);

		return sFrame;
	}
	// 合言葉の小魚干報酬を付与（受け取り済みならfalse）
	private boolean getCheckAikotobaNiboshi() {
		// An id of 100 or more pays only when aikotobaType is 0, and nothing records that it was
		// paid. An id of 1–99 pays once, tracked by flag id+500 (id 7 uses flag 507). An id of 0
		// always pays.
		if(aikotobaId >= 100) {
			if(aikotobaType != 0) {
				return false;
			}
		}
		else{
			if(aikotobaId != 0){
				if(isFlagSet(aikotobaId + 500)) return false;
				setFlag(aikotobaId + 500);
			}
		}
		systemData[5] += rewardFish;
		systemData[6] += rewardGoldFish;

		saveGame("get aikotoba niboshi");
		return true;
	}

	void updatePurchaseMenu() {
		switch(this.state) {
		case 0:
			this.loadSysImages(14);

			// A fresh list replaces any earlier one each time the menu is entered.
			this.styleList = new AlbumCursor(this, 100, 1, 3);
			this.styleList.setPosition(26, 120);
			this.styleList.setSize(520, 214);
			this.styleList.setGrid(3, 1);
			this.styleList.setStyle(2);
			this.styleList.setSpacing(12, 12);
			this.styleList.setMode(0);

			// styleOrder[0][0] holds the entry count, and the item ids follow from index 1.
			for(int order = 0; order < this.styleOrder[0][0]; ++order) {
				int itemId = this.styleOrder[0][order + 1];
				int row = this.styleList.addItem(-1, this.styleNames[this.language][itemId]);
				this.styleList.setItemData(row, 0, itemId);
				this.styleList.setItemData(row, 2, this.stylePrices[itemId]);
			}

			this.styleList.scrollEnabled = true;
			this.styleList.showScrollBar = true;
			this.styleList.layout();
			this.styleList.setSelected(0);
			this.styleList.setRowHeight(60);
			this.state = 1;
			break;
		case 1:
			break;
		case 2:
			if(this.styleList != null) {
				this.styleList.update(this.imageLoader, true);
				int selected = this.styleList.getSelectedItem(this.imageLoader);
				if(selected >= 0) {
					this.selectedPurchase = this.styleList.getItemValue(selected, 0);
					// Picking the pattern already in use (systemData[14]) does nothing.
					if(this.selectedPurchase == this.systemData[14]) {
						return;
					}

					// Flag itemId + 50 marks an owned pattern. Owned patterns go straight to the
					// switch prompt (state 20), others to the purchase prompt (state 5).
					if(this.isFlagSet(this.selectedPurchase + 50)) {
						this.soundPlayer.playSe(6);
						if(this.language == LOCALE_JP) {
							this.setYesNo("\u8981\u56de\u5230\u3010" + this.styleNames[this.language][this.selectedPurchase]
									+ "\u3011%r\u7684\u6a21\u6837\u5417\uff1f");
						} else {
							this.setYesNo("Change to [" + this.styleNames[this.language][this.selectedPurchase] + "]?");
						}

						this.state = 20;
					} else {
						this.soundPlayer.playSe(6);
						if(this.language == LOCALE_JP) {
							this.setYesNo("\u8981\u8d2d\u4e70\u3010" + this.styleNames[this.language][this.selectedPurchase] + "\u3011\u5417\uff1f");
						} else {
							this.setYesNo("Purchase [" + this.styleNames[this.language][this.selectedPurchase] + "]?");
						}

						this.state = 5;
					}
				}
			}

			switch(this.pendingAction) {
			case 0:
				this.buildMainMenu(44);
				this.state = 10;
				return;
			case 1:
				this.soundPlayer.playSe(0);
				this.startFade(3, 4, 4);
				this.spriteDrawer.clearLayer(5);
				this.spriteDrawer.setLayer(0);
				return;
			default:
				return;
			}
		case 5:
			// The choice is acted on only once the dialog has closed. Only a confirmResult of 0
			// goes ahead, and either way the menu returns to state 2.
			if(!this.dialogOpen) {
				this.state = 2;
				if(this.confirmResult == 0) {
					int price = this.stylePrices[this.selectedPurchase];
					// While systemData[15] is positive the price is halved, rounding down, e.g. 25
					// becomes 12. Each purchase uses up one of those.
					if(this.systemData[15] > 0) {
						price /= 2;
					}

					// The balance is checked against systemData[6] before anything is changed, so a
					// refused purchase leaves no state behind.
					if(this.systemData[6] < price) {
						this.soundPlayer.playSe(6);
						if(this.language == LOCALE_JP) {
							this.setSystemMessage("\u3010\u91d1\u5c0f\u9c7c\u5e72\u3011\u4e0d\u8db3...");
							return;
						}

						this.setSystemMessage("You don't have enough%rgoldfish...");
						return;
					}

					this.setFlag(this.selectedPurchase + 50);
					this.systemData[6] -= price;
					if(this.systemData[15] > 0) {
						--this.systemData[15];
					}

					// This marks every saved slot of the new pattern as empty.
					for(int i = 0; i < 30; ++i) {
						this.optionTable[this.selectedPurchase][i] = -1;
					}

					// The save comes after the flag is set and the price deducted, so both are
					// stored together.
					this.saveGame("buy moyougae");
					this.soundPlayer.playSe(6);
					this.soundPlayer.playSe(8);
					if(this.language == LOCALE_JP) {
						this.setSystemMessage("\u3010" + this.styleNames[this.language][this.selectedPurchase] + "\u3011%r\u5df2\u7ecf\u4e70\u597d\u4e86\uff01");
					} else {
						this.setSystemMessage("You bought \u3010" + this.styleNames[this.language][this.selectedPurchase] + "\u3011!");
					}

					this.state = 6;
					return;
				}
			}

			return;
		case 6:
			// After a purchase, the switch prompt waits until systemMessageShown clears.
			if(!this.systemMessageShown) {
				this.soundPlayer.playSe(6);
				if(this.language == LOCALE_JP) {
					this.setYesNo("\u8981\u56de\u5230\u3010" + this.styleNames[this.language][this.selectedPurchase] + "\u3011%r\u7684\u6a21\u6837\u5417\uff1f");
				} else {
					this.setYesNo("Change to [" + this.styleNames[this.language][this.selectedPurchase] + "]?");
				}

				this.state = 20;
			}

			return;
		case 10:
			if(this.updateMainMenu()) {
				this.state = 1;
			}

			return;
		case 20:
			if(!this.dialogOpen) {
				this.state = 2;
				if(this.confirmResult == 0) {
					// remember the slots of the current pattern before switching
					for(int slot = 0; slot < 30; ++slot) {
						this.optionTable[this.systemData[14]][slot] = this.slotItems[slot];
					}

					this.soundPlayer.playSe(4);
					this.clearEquipment();
					this.systemData[14] = this.selectedPurchase;
					this.saveGame("change moyougae");
					// The old texture is released before reloadGoodsImages loads the new pattern's
					// images.
					this.imageLoader.releaseTexture(this.images[54]);

					for(int slot = 0; slot < 30; ++slot) {
						// Slots 0 and 7 are kept across patterns, matching clearEquipment, which
						// never clears them.
						if(slot != 0 && slot != 7) {
							this.slotItems[slot] = this.optionTable[this.systemData[14]][slot];
						}
					}

					this.reloadGoodsImages();
					this.startFade(3, 4, 4);
					this.spriteDrawer.clearLayer(5);
					this.spriteDrawer.setLayer(0);
					return;
				}
			}

			return;
		default:
			return;
		}

		// Only states 0 and 1 reach this point. It rebuilds the buttons, so returning from a
		// sub-menu (state 10 to 1) also restores them.
		this.spriteDrawer.clear();
		this.mainMenuOpen = false;
		this.subPanelOpen = false;
		this.spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 0, 0);
		this.state = 2;
	}

	void drawPurchaseMenu() {
		this.drawTiledBackground(679);
		this.graphics.drawGlyph(this.images[677], (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 28), (float)(-this.graphics.letterboxY + 28), 4);
		if(this.styleList != null) {
			this.styleList.draw();
		}

		this.drawFishCounts();
	}

	/**
	 * Before an occupied slot is emptied, away cats tied to it through visitStates[cat][0] are
	 * rewarded. Cat 120 is rewarded for any occupied slot. Slots 0 and 7 are always kept.
	 */
	public void clearEquipment() {
		for(int slot = 0; slot < 30; ++slot) {
			if(slot != 0 && slot != 7 && this.slotItems[slot] >= 0) {
				for(int cat = 0; cat < 150; ++cat) {
					if(this.unlocked[cat] && this.isAway(cat) && slot != 108 && (cat == 120 || this.visitStates[cat][0] == slot)) {
						this.rewardNeko(cat, true);
					}
				}

				this.slotItems[slot] = -1;
				this.slotCounts[slot] = 0;
				this.equipCounters[slot] = 0;
			}
		}

		// Every goods-owned mark is reset along with the slots.
		for(int goods = 0; goods < this.displayedGoodsCount; ++goods) {
			this.goodsOwned[goods] = false;
		}

	}

	public void drawBackground() {
		// The animation restarts once every 300 frames.
		if(this.frameCount % 300 == 0) {
			this.animations[2].setAnimation(1, 10);
		}

		this.animations[2].update();
		this.animations[2].draw(this.graphics, 114 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 0, 0);
	}

	private void disableShopArrows() {
		// With a single page, buttons 1 and 2 are disabled and dimmed.
		if(this.shopPageCount == 1) {
			this.spriteDrawer.enabled[1] = false;
			this.spriteDrawer.enabled[2] = false;
		}

	}

	/**
	 * Only the first 4 product ids are searched, and they must not be null. An unknown id grants
	 * nothing and does not save. A match adds its coins to systemData[6], resets systemData[19] and saves.
	 */
	public void grantBshopCoins(String productId) {
		int index = 0;

		while(index < 4) {
			if(!this.bshopData.productIds[index].equals(productId)) {
				++index;
			} else {
				this.systemData[6] += this.bshopData.coinAmounts[index];
				this.systemData[19] = 0;
				this.saveGame("get bshop coin");
				break;
			}
		}

	}

	private void drawShopList() {
		this.drawTiledBackground(627);
		this.graphics.drawGlyph(this.images[626], (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 28), (float)(-this.graphics.letterboxY + 28), 4);
		if(this.sceneMode == 20) {
			if(this.altView != null) {
				this.altView.draw();
			}
		} else if(this.sceneMode == 0) {
			if(this.shopScroller != null) {
				this.shopScroller.draw();
			}

			// draws the current page plus one page on each side while scrolling
			for(int offset = -4; offset < 8; ++offset) {
				// Pages are padded to a multiple of 4, so the modulo wraps the neighbouring pages
				// around the ends. For example, with 10 goods the span is 12, and offset -4 on
				// page 0 gives (0 - 4 + 12) % 12 = 8, the last page. The count must be positive,
				// or the span is zero.
				int index = (this.shopPage * 4 + offset + (this.shopRowCounts[this.categoryIndex] + 3) / 4 * 4) % ((this.shopRowCounts[this.categoryIndex] + 3) / 4 * 4);
				// Padding slots past the real goods count stay empty.
				if(index < this.shopRowCounts[this.categoryIndex]) {
					int item = this.shopGoods[this.categoryIndex][index];
					// (offset + 4) % 4 picks the slot in the page, and (offset + 4) / 4 - 1 gives
					// -1, 0 or 1, which shifts the card one screen width left or right before the
					// drag offset is applied.
					int x = this.goodsCardPositions[(offset + 4) % 4][0] + ((offset + 4) / 4 - 1) * this.graphics.scaledWidth - this.scrollOffset;
					// Cards are treated as 300 wide. Any card entirely outside the visible width
					// is skipped.
					if(x <= this.graphics.scaledWidth - this.graphics.letterboxX && x + 300 >= 0) {
						int y = this.goodsCardPositions[(offset + 4) % 4][1];
						this.graphics.drawGlyph(this.images[this.shopInGold[this.categoryIndex][index] ? 629 : 628], (float)x, (float)y, 0);
						// Item 95 uses its own offset for the count.
						if(item == 95) {
							this.drawGoods(this.goodsImageIds[item], x + 141, y + 145, 3);
						} else {
							this.drawGoods(this.goodsImageIds[item], x + 141 + 4, y + 145 + 10, 3);
						}

						// Items 95 to 99 never show the stage badge.
						if((item < 95 || item >= 100) && this.foodStage[item] < 2) {
							this.graphics.drawGlyph(this.images[this.foodStage[item] == 0 ? 725 : 724], (float)(x + 21), (float)(y + 75), 0);
						}

						// A progress of exactly 100 shows the full marker. A nonzero progress that
						// the next gain would push past 99 shows the nearly-full marker instead.
						if(this.itemProgress[item] == 100) {
							this.graphics.drawGlyph(this.images[625], (float)(x + 141 + 4), (float)(y + 145 + 10), 3);
						} else if(this.itemProgress[item] != 0 && this.itemProgress[item] + this.shopAmounts[this.categoryIndex][index] > 99) {
							this.graphics.drawGlyph(this.images[624], (float)(x + 141 + 4), (float)(y + 145 + 10), 3);
						}

						this.graphics.setFontSize(24);
						this.graphics.setRgb(0, 0, 0);
						this.graphics.drawText(this.itemNames[item], (float)(x + 141), (float)(y + 30), 1);
						this.drawNumber(this.shopPrices[this.categoryIndex][index], (float)(x + 220), (float)(y + 268), this.shopInGold[this.categoryIndex][index] ? 1 : 2);
					}
				}
			}

			this.graphics.drawGlyph(this.images[757], 26.0F, 716.0F, 0);
			if(this.hoverIndex >= 0) {
				String[] lines = new String[3];
				// hoverIndex is relative to the current page, so the item index is shopPage * 4
				// + hoverIndex.
				GlHost.splitLines(this.dialogueTable[this.shopGoods[this.categoryIndex][this.shopPage * 4 + this.hoverIndex]][0], lines);
				this.graphics.setFontSize(24);
				this.graphics.setRgb(0, 0, 0);

				for(int line = 0; line < 3; ++line) {
					this.graphics.drawText(lines[line], 64.0F, (float)(line * 38 + 754), 0);
				}

				if(this.scrollOffset == 0) {
					this.graphics.drawGlyph(this.images[711], (float)(this.goodsCardPositions[this.hoverIndex][0] - 2), (float)(this.goodsCardPositions[this.hoverIndex][1] - 2), 0);
					this.graphics.setAlpha(this.imageLoader.pingPong(this.frameCount, 16) * 16);
					this.graphics.drawGlyph(this.images[712], (float)(this.goodsCardPositions[this.hoverIndex][0] - 2), (float)(this.goodsCardPositions[this.hoverIndex][1] - 2), 0);
					this.graphics.setAlpha(255);
				}
			}

			// States 20 to 22 draw the full marker on the hovered slot, scaled by animSpeed.
			if(this.state >= 20 && this.state <= 22) {
				int x = this.goodsCardPositions[(this.hoverIndex + 4) % 4][0];
				int y = this.goodsCardPositions[(this.hoverIndex + 4) % 4][1];
				this.graphics.setScaleFactor(this.albumAnimSpeed);
				this.graphics.drawGlyph(this.images[625], (float)(x + 141 + 4), (float)(y + 145 + 10), 19);
				this.graphics.setScaleFactor(1.0F);
			}

			this.drawTabButtons(this.shopPage + 1, this.shopPageCount, 0);
		} else if(this.sceneMode == 2) {
			for(int slot = 0; slot < 4; ++slot) {
				int x = this.goodsCardPositions[(slot + 4) % 4][0];
				int y = this.goodsCardPositions[(slot + 4) % 4][1];
				this.graphics.drawGlyph(this.images[630], (float)x, (float)y, 0);
				this.graphics.drawGlyph(this.images[this.sShopTopImageIds[slot]], (float)(x + 141 + 4), (float)(y + 145 + 10), 3);
				this.graphics.setArgb(0, 0, 0, 255);
				this.graphics.setFontSize(30);
				this.graphics.drawText(this.coinNames[slot], (float)(x + 141 + 4), (float)(y + 44), 3);
				this.bshopData.prices[slot].length();
				this.graphics.drawGlyph(this.images[631], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 8), 3);
				// price text with a dark outline drawn around it
				this.graphics.setArgb(16, 16, 0, 255);
				this.graphics.setFontSize(32);
				this.graphics.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4 - 1), (float)(y + 290 - 20 - 15 - 6), 3);
				this.graphics.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4 + 1), (float)(y + 290 - 20 - 15 - 6), 3);
				this.graphics.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 6 - 1), 3);
				this.graphics.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 6 + 1), 3);
				this.graphics.setArgb(32, 32, 16, 255);
				this.graphics.drawText(this.bshopData.prices[slot], (float)(x + 141 + 4), (float)(y + 290 - 20 - 15 - 6), 3);
			}

			if(this.state == 102) {
				this.graphics.drawGlyph(this.images[711], (float)(this.goodsCardPositions[this.coinIndex][0] - 2), (float)(this.goodsCardPositions[this.coinIndex][1] - 2), 0);
				this.graphics.setAlpha(this.imageLoader.pingPong(this.frameCount, 16) * 16);
				this.graphics.drawGlyph(this.images[712], (float)(this.goodsCardPositions[this.coinIndex][0] - 2), (float)(this.goodsCardPositions[this.coinIndex][1] - 2), 0);
				this.graphics.setAlpha(255);
			}

			// The info page is refreshed once per request, and the flag is cleared first.
			if(this.activity.infoPage.needsRefresh) {
				this.activity.infoPage.needsRefresh = false;
				this.activity.infoPage.refresh();
			}
		}

		// State 22 overlays the help box, with a bobbing icon.
		if(this.state == 22) {
			this.graphics.drawGlyph(this.images[758], (float)this.boxPos[0], (float)this.boxPos[1], 0);
			this.graphics.setFontSize(30);
			this.graphics.setArgb(0, 0, 0, 255);
			this.drawFormattedText(this.helpLines[0], (float)(this.boxPos[0] + 48), (float)(this.boxPos[1] + 36 + 0), 0);
			this.drawFormattedText(this.helpLines[1], (float)(this.boxPos[0] + 48), (float)(this.boxPos[1] + 36 + 38), 0);
			this.graphics.setFontSize(30);
			this.graphics.drawGlyph(this.images[13], (float)(this.boxPos[0] + 440), (float)(this.boxPos[1] + 130 + this.imageLoader.pingPong(this.frameCount / 2, 8)), 0);
		}

		// && binds tighter than ||. The indicator shows while a result is awaited outside state
		// 200, or whenever an HTTP task is pending.
		if(this.activity.waitingResult && this.state != 200 || this.brochureRequest != null) {
			this.graphics.setScaleFactor(1.0F + (float)this.imageLoader.pingPong(this.frameCount, 20) / 100.0F);
			this.graphics.drawGlyph(this.images[755], 320.0F, 480.0F, 19);
			this.graphics.setScaleFactor(1.0F);
		}

		this.drawFishCounts();
		this.spriteDrawer.drawLayer(0);
	}

	private void drawTabButtons(int currentPageIndex, int totalPages, int offsetX) {
		if(this.language == LOCALE_JP) {
			// draw pagination background
			this.graphics.drawGlyph(this.images[754], (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 18 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8), 12);
			// draw current page
			this.drawNumber(currentPageIndex, (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 28 - 118 - 86 + 8 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8), 0);
			// draw divider
			this.drawDigits(10, (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 28 - 118 - 50 + 8 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8), 0);
			// draw total pages
			this.drawNumber(totalPages, (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 28 - 118 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8), 0);
		} else {
			// Without the Chinese layout, the background and numbers sit at different offsets from
			// the right edge.
			this.graphics.drawGlyph(this.images[754], (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 140 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8 + 4), 12);
			this.drawNumber(currentPageIndex, (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 18 - 86 + 8 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8), 0);
			this.drawDigits(10, (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 18 - 50 + 8 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8), 0);
			this.drawNumber(totalPages, (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 18 + offsetX), (float)(this.graphics.scaledHeight - this.graphics.letterboxY - 8), 0);
		}

	}

	private void updateGifts() {
		switch(this.state) {
		case 0:
			this.loadSmallGoodsImages();
			this.loadSysImages(18);
			this.giftList = new AlbumCursor(this, 100, 1, 1);
			this.giftList.setPosition(26, 120);
			this.giftList.setSize(520, 214);
			this.giftList.setGrid(3, 1);
			this.giftList.setStyle(1);
			this.giftList.setSpacing(12, 12);
			this.giftList.setMode(0);

			// Rows are added from the highest index down, so the last entry is listed first. Each
			// row stores its gifts index as value 0.
			for(int reward = this.giftCount - 1; reward >= 0; --reward) {
				int row = this.giftList.addItem(-1, this.catNames[this.gifts[reward][0]]);
				this.giftList.setItemData(row, 0, reward);
			}

			this.giftList.scrollEnabled = true;
			this.giftList.showScrollBar = true;
			this.giftList.layout();
			this.giftList.setSelected(0);
			this.giftList.setRowHeight(60);
			this.giftList.setFrame(150, 138, 216, 67);
			this.state = 1;
			break;
		case 1:
			break;
		case 2:
			if(this.giftList != null) {
				this.giftList.update(this.imageLoader, true);
				int selected = this.giftList.getSelectedItem(this.imageLoader);
				if(selected >= 0) {
					this.soundPlayer.playSe(9);
					int reward = this.giftList.getItemValue(selected, 0);
					// systemData[5] and systemData[6] gain the reward's amounts before the entry is
					// removed.
					this.systemData[5] += this.gifts[reward][2];
					this.systemData[6] += this.gifts[reward][3];
					this.removeRewardAt(reward);
					if(this.giftCount != 0) {
						// The rows are rebuilt from the count left after removal, so each stored
						// index is read again from gifts.
						this.giftList.clearItems();

						for(int index = this.giftCount - 1; index >= 0; --index) {
							int row = this.giftList.addItem(-1, this.catNames[this.gifts[index][0]]);
							this.giftList.setItemData(row, 0, index);
						}

						this.giftList.jumpTo(0);
					} else {
						// Once no rewards are left, the list is dropped and the collect-all button
						// is hidden.
						this.giftList.release();
						this.giftList = null;
						this.spriteDrawer.disableButton(1);
					}

					this.saveGame("get orei niboshi one");
				}
			}

			switch(this.pendingAction) {
			case 0:
				this.buildMainMenu(4);
				this.state = 10;
				return;
			case 1:
				this.soundPlayer.playSe(0);
				this.startFade(3, 4, 4);
				this.spriteDrawer.clearLayer(5);
				this.spriteDrawer.setLayer(0);
				return;
			case 16:
				// collect every pending reward at once
				this.soundPlayer.playSe(9);

				// Every entry is added up first, then the count is cleared in one step instead of
				// removing entries one at a time.
				for(int index = 0; index < this.giftCount; ++index) {
					this.systemData[5] += this.gifts[index][2];
					this.systemData[6] += this.gifts[index][3];
				}

				this.giftCount = 0;
				if(this.giftList != null) {
					this.giftList.release();
					this.giftList = null;
				}

				this.spriteDrawer.disableButton(1);
				this.saveGame("get orei niboshi all ");
				return;
			default:
				return;
			}
		case 10:
			if(this.updateMainMenu()) {
				this.state = 1;
			}

			return;
		default:
			return;
		}

		this.spriteDrawer.clear();
		this.mainMenuOpen = false;
		this.subPanelOpen = false;
		this.spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 0, 0);
		this.spriteDrawer.setSprite(1, 689, 689, -1, null, 131, 790, 378, 71, 16, 0);
		// The collect-all button stays hidden while there is nothing to collect.
		if(this.giftCount == 0) {
			this.spriteDrawer.disableButton(1);
		}

		this.state = 2;
	}

	private void drawGifts() {
		this.drawTiledBackground(690);
		this.graphics.drawGlyph(this.images[687], (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 28), (float)(-this.graphics.letterboxY + 28), 4);
		if(this.giftList != null) {
			this.giftList.draw();
		}

		this.drawFishCounts();
	}
  
  private void updateGoodsList()
  {
    switch (this.state)
    {
    case 0: 
      loadSysImages(3);
      if (this.simpleLayout)
      {
        loadGoodsImages(1);
        this.categoryIndex = 0;
      }
      // the list is kept as it was when coming back from the detail screen
      if (!this.returnFromPlacement)
      {
        this.displayedGoodsCount = 0;
        for (int i = 0; i < this.goodsCount; i++)
        {
          int id = this.goodsList[i];
          // Shown goods are those collected or in stock, except id 95, filtered by category when
          // categoryIndex is above 0.
          if ((this.collected[id] || (this.itemProgress[id] != 0)) && (id != 95) && 
            ((this.categoryIndex <= 0) || (this.goodsCategory[id] == this.categoryIndex)))
          {
            this.displayedGoods[this.displayedGoodsCount] = id;
            this.goodsOwned[this.displayedGoodsCount] = false;
            for (int slot = 0; slot < this.slotItems.length; slot++)
            {
              // Slots 0 and 7 do not count as having the goods set out.
              if ((this.slotItems[slot] == id) && (slot != 0) && (slot != 7)) {
                this.goodsOwned[this.displayedGoodsCount] = true;
              }
            }
            // ids from 250 on are rooms; the current room counts as set
            if (id >= 250)
            {
              int room = this.systemData[14];
              if (room == id - 250) {
                this.goodsOwned[this.displayedGoodsCount] = true;
              }
            }
            this.displayedGoodsCount += 1;
          }
        }
        this.scrollOffset = 0;
        this.page = 0;
        this.cursorSlot = -1;
        // This is ceiling division into pages of four: 9 goods give 3 pages.
        this.pageCount = ((this.displayedGoodsCount + 3) / 4);
        this.goodsListScroller = new AlbumCursor(this, this.pageCount, 1, 1);
        this.goodsListScroller.setPosition(-this.graphics.letterboxX, -this.graphics.letterboxY);
        this.goodsListScroller.setSize(this.graphics.scaledWidth, this.graphics.scaledHeight);
        this.goodsListScroller.setGrid(1, 1);
        this.goodsListScroller.setStyle(0);
        this.goodsListScroller.setSpacing(0, 0);
        this.goodsListScroller.setMode(1);
        for (int i = 0; i < this.pageCount; i++)
        {
          int index = this.goodsListScroller.addItem(-1, "\u754c\u97621");
          this.goodsListScroller.setItemData(index, 0, i);
        }
        this.goodsListScroller.scrollEnabled = true;
        this.goodsListScroller.friction = 0.8F;
        this.goodsListScroller.snapSpeed = 32.0F;
        this.goodsListScroller.snapFrames = 31;
        this.goodsListScroller.scale = this.pageScale;
        this.goodsListScroller.layout();
        this.goodsListScroller.setSelected(this.page);
        this.goodsListScroller.setActive(true);
        
        this.selectedIndex = 0;
        this.animSpeed = 1.0F;
      }
      else 
      {
        this.returnFromPlacement = false;
      }
      // There is no break here, so setup continues into case 1 in the same frame.
      this.state = 1;
      
    case 1: 
      releaseImages();
      loadGoodsImages(1);
      this.fader.setTarget(0, 0, 64);
      this.spriteDrawer.clear();
      this.mainMenuOpen = false;
      this.subPanelOpen = false;
      if (this.simpleLayout) {
        this.spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
      } else {
        this.spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
      }
      this.spriteDrawer.setSprite(1, 14, 14, -1, null, 10 - graphics.letterboxX + 21 - 13, 380, 90, 90, 10, 0);
      this.spriteDrawer.setSprite(2, 15, 15, -1, null, graphics.scaledWidth - graphics.letterboxX - 90 + 21 + 13, 380, 90, 90, 11, 0);
      
      this.spriteDrawer.autoRepeat[1] = true;
      this.spriteDrawer.autoRepeat[2] = true;
      this.spriteDrawer.setSprite(9, 692, 692, -1, null, 114 - graphics.letterboxX, 10 - graphics.letterboxY, 168, 102, 57, 0);
      for (int i = 0; i < 4; i++) {
        this.spriteDrawer.setSprite(i + 4, 1000, 1000, -1, null, goodsCardPositions[i][0], goodsCardPositions[i][1], 282, 290, 14, i);
      }
      this.state = 2;
      hidePageArrows();
      if (isFlagSet(3))
      {
        this.spriteDrawer.disableButton(0);
        setAdvice(14);
        showOverlay(3);
      }
      if (isFlagSet(4))
      {
        this.spriteDrawer.disableButton(0);
        setAdvice(16);
        showOverlay(5);
      }
      if (!isFlagSet(10)) {
        this.spriteDrawer.disableButton(9);
      }
      break;
    case 2: 
      updateScroll();
      switch (this.pendingAction)
      {
      case 0: 
        buildMainMenu(5);
        this.state = 10;
        break;
      case 1: 
        if (this.simpleLayout)
        {
          this.soundPlayer.playSe(0);
          startFade(3, 4, 4);
          this.spriteDrawer.clearLayer(5);
          this.spriteDrawer.setLayer(0);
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
          this.goodsListScroller.velocity = -290.0F;
          this.atEnd = false;
        }
        break;
      case 11: 
        if (this.atEnd)
        {
          this.goodsListScroller.velocity = 290.0F;
          this.atEnd = false;
        }
        break;
      case 57: 
        if (this.language == LOCALE_JP) {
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
          if (this.page * 4 + this.spriteDrawer.getTag(0) < this.displayedGoodsCount)
          {
            // The first tap on a place selects it and shows its description. A second tap on the
            // same place acts on the goods.
            if (this.cursorSlot != this.spriteDrawer.getTag(0))
            {
              this.soundPlayer.playSe(2);
              this.cursorSlot = this.spriteDrawer.getTag(0);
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
                if (this.systemData[14] != this.displayedGoods[this.selectedGoodsIndex] - 250)
                {
                  if (this.language == LOCALE_JP) {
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
                if (this.language == LOCALE_JP) {
                  setYesNo("\u8981\u5c06\u51c6\u5907\u597d\u7684%r\u3010" + this.itemNames[this.displayedGoods[this.selectedGoodsIndex]] + "\u3011%r\u6574\u7406\u8d77\u6765\u5417\uff1f");
                } else {
                  setYesNo("Put away [" + this.itemNames[this.displayedGoods[this.selectedGoodsIndex]] + "]?");
                }
                // The button is centered on x 320: a width of 230 gives x 205, and a width of 175
                // gives x 233.
                this.spriteDrawer.setSprite(10, 12, 12, -1, null, 320 - (this.language == LOCALE_JP ? 230 : 175) / 2, 542, this.language == LOCALE_JP ? 230 : 175, 71, 58, 0);
                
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
                  this.returnFromPlacement = true;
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
          this.spriteDrawer.setLayer(this.yesNoReturnLayer);
          this.confirmResult = 2;
          this.dialogOpen = false;
          this.spriteDrawer.removeButton(10);
          this.spriteDrawer.removeButton(30);
          this.spriteDrawer.removeButton(31);
          return;
        default: 
          return;
        }
      }
      this.state = 2;
      if (this.confirmResult == 2)
      {
        if (this.language == LOCALE_JP) {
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
              if ((this.unlocked[cat]) && (isAway(cat)) && ((cat == 120) || (this.visitStates[cat][0] == i))) {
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
      if (updateMainMenu()) {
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
                if ((this.unlocked[cat]) && (isAway(cat)) && ((cat == 120) || (this.visitStates[cat][0] == i))) {
                  rewardNeko(cat, true);
                }
              }
              this.slotItems[i] = -1;
              this.slotCounts[i] = 0;
              this.equipCounters[i] = 0;
            }
          }
          for (int i = 0; i < this.displayedGoodsCount; i++) {
            this.goodsOwned[i] = false;
          }
          // After the loop, only the new room is marked as set.
          this.goodsOwned[this.selectedGoodsIndex] = true;
          if (this.collected[this.displayedGoods[this.selectedGoodsIndex]]) {
            this.itemProgress[this.displayedGoods[this.selectedGoodsIndex]] = ((byte)(this.itemProgress[this.displayedGoods[this.selectedGoodsIndex]] + 1));
          }
          this.systemData[14] = (this.displayedGoods[this.selectedGoodsIndex] - 250);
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
              int slot = settingCandidates[candidateSet][ii];
              boolean occupied = false;
              // eventRules[room][slot][0] is the count of slots listed after it. If any listed
              // slot already holds goods, this slot is left empty.
              for (int candidateIdx = 0; candidateIdx < this.eventRules[this.systemData[14]][slot][0]; candidateIdx++) {
                if (this.slotItems[this.eventRules[this.systemData[14]][slot][(candidateIdx + 1)]] >= 0)
                {
                  occupied = true;
                  break;
                }
              }
              if (!occupied)
              {
                int newGoods = pickRandomGoods(slot);
                // -1 means nothing fits, so the slot stays empty.
                if (newGoods >= 0) {
                  this.slotItems[slot] = newGoods;
                }
              }
            }
          }
          reloadGoodsImages();
          saveGame("auto-set finish");
          
          this.soundPlayer.playSe(4);
          startFade(3, 4, 4);
          this.spriteDrawer.clearLayer(5);
          this.spriteDrawer.setLayer(0);
        }
        else
        {
          this.state = 2;
        }
      }
      break;
    case 210: 
      if (updateMainMenu()) {
        this.state = 200;
      }
      break;
    default: 
      break;
    }
  }
  
  private int pickRandomGoods(int setIndex)
  {
    int candidateCount = 0;
    int[] candidates = new int[this.goodsCount];
    int[] lotteryTable = new int[this.goodsCount];
    int lotteryMax = 0;
    int pickedGoods = -1;
    // Entry 0 of goodsList is never a candidate. Only goods that are in stock, not collected and
    // not id 95 can be drawn.
    for (int goodsIdx = 1; goodsIdx < this.goodsCount; goodsIdx++) {
      if ((this.itemProgress[this.goodsList[goodsIdx]] != 0) && (!this.collected[this.goodsList[goodsIdx]]) && (this.goodsList[goodsIdx] != 95))
      {
        boolean inUse = false;
        // Slot 7 is skipped as in the list build, so goods placed only there can still be drawn.
        for (int slot = 1; slot < 14; slot++) {
          if ((this.slotItems[slot] == this.goodsList[goodsIdx]) && (slot != 7))
          {
            inUse = true;
            break;
          }
        }
        // Id 107 needs a nonzero flagTable entry for this room and slot. Where costTable marks the
        // slot with 2, only goods with a nonzero foodStage fit; everywhere else only goods with
        // foodStage 0 fit.
        if ((!inUse) && ((this.goodsList[goodsIdx] != 107) || (this.flagTable[this.systemData[14]][setIndex] != 0))
          && (this.costTable[this.systemData[14]][setIndex] == 2 ? this.foodStage[this.goodsList[goodsIdx]] != 0 : this.foodStage[this.goodsList[goodsIdx]] == 0))
        {
          candidates[candidateCount] = this.goodsList[goodsIdx];
          
          float goodsScore = 0.0F;
          // Only features the goods rate nonzero and that hold right now add to its score.
          // Features 4 and 5 split slots 7 and up (or any slot in room 4) from the rest. Features
          // 6 to 13 match rooms 0 to 7.
          for (int feature = 0; feature < 14; feature++) {
            if (this.goodsStats[this.goodsList[goodsIdx]][feature] != 0)
            {
              boolean applies = false;
              switch (feature)
              {
              case 0: 
                if (this.isSpring) {
                  applies = true;
                }
                break;
              case 1: 
                if (this.isSummer) {
                  applies = true;
                }
                break;
              case 2: 
                if (this.isAutumn) {
                  applies = true;
                }
                break;
              case 3: 
                if (this.isWinter) {
                  applies = true;
                }
                break;
              case 4: 
                if ((setIndex >= 7) || (this.systemData[14] == 4)) {
                  applies = true;
                }
                break;
              case 5: 
                if ((setIndex < 7) && (this.systemData[14] != 4)) {
                  applies = true;
                }
                break;
              case 6: 
                if (this.systemData[14] == 0) {
                  applies = true;
                }
                break;
              case 7: 
                if (this.systemData[14] == 1) {
                  applies = true;
                }
                break;
              case 8: 
                if (this.systemData[14] == 2) {
                  applies = true;
                }
                break;
              case 9: 
                if (this.systemData[14] == 3) {
                  applies = true;
                }
                break;
              case 10: 
                if (this.systemData[14] == 4) {
                  applies = true;
                }
                break;
              case 11: 
                if (this.systemData[14] == 5) {
                  applies = true;
                }
                break;
              case 12: 
                if (this.systemData[14] == 6) {
                  applies = true;
                }
                break;
              case 13: 
                if (this.systemData[14] == 7) {
                  applies = true;
                }
                break;
              default: 
                break;
              }
              if (applies) {
                goodsScore += (float)this.goodsStats[this.goodsList[goodsIdx]][feature];
              }
            }
          }
          // Each candidate's weight is ten times the absolute value of its score, or 100 when the
          // score is zero, so a negative score weighs the same as a positive one. Scores 3, -2 and
          // 0 give weights 30, 20 and 100. The table holds running totals of these weights.
          lotteryMax = (int)(lotteryMax + (goodsScore < 0.0F ? goodsScore * 0.1F * -1.0F * 100.0F : goodsScore > 0.0F ? goodsScore * 0.1F * 100.0F : 100.0F));
          lotteryTable[candidateCount] = lotteryMax;
          candidateCount++;
        }
      }
    }
    // Every candidate adds at least 10 to the total, so lotteryMax is positive whenever candidateCount
    // is. With no candidate the method returns -1.
    if (candidateCount != 0)
    {
      int dice = this.random.nextInt(lotteryMax);
      for (int i = 0; i < candidateCount; i++) {
        // The first running total above the roll wins. With totals 30, 50 and 150, a roll of 35
        // picks the second candidate.
        if (dice < lotteryTable[i])
        {
          pickedGoods = candidates[i];
          break;
        }
      }
    }
    return pickedGoods;
  }
  
  private void updateScroll()
  {
    hidePageArrows();
    int previousPage = this.page;
    
    this.goodsListScroller.update(this.imageLoader, true);
    
    // Multiplying before dividing keeps integer precision in the conversion.
    this.scrollOffset = (this.goodsListScroller.dragOffset * this.graphics.scaledWidth / this.graphics.scaledHeight);
    this.page = this.goodsListScroller.currentPage();
    if (this.page != previousPage)
    {
      // A page change drops the selection, so the old description is no longer shown.
      this.cursorSlot = -1;
      this.soundPlayer.playSe(2);
    }
    // atEnd is true only while the picker sits exactly on a page and has stopped. Taps and the
    // page arrows are ignored while it moves.
    this.atEnd = false;
    if ((this.scrollOffset == 0) && (this.goodsListScroller.velocity == 0.0F)) {
      this.atEnd = true;
    }
  }
  
  private void hidePageArrows()
  {
    // With a single page, both arrows are hidden and cannot be touched.
    if (this.pageCount == 1)
    {
      this.spriteDrawer.enabled[1] = false;
      this.spriteDrawer.enabled[2] = false;
    }
  }
  
  private void drawGoodsList()
  {
    drawTiledBackground(52);
    graphics.drawGlyph(images[51], graphics.scaledWidth - graphics.letterboxX - 28, -graphics.letterboxY + 28, 4);
    if (goodsListScroller != null) {
      goodsListScroller.draw();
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
        int index = (page * 4 + i + (displayedGoodsCount + 3) / 4 * 4) % ((displayedGoodsCount + 3) / 4 * 4);
        if (index < displayedGoodsCount)
        {
          int id = displayedGoods[index];
          // The term (i + 4) / 4 - 1 is -1, 0 or 1 for the previous, current and next page, each
          // one screen width apart.
          int x = goodsCardPositions[((i + 4) % 4)][0] + ((i + 4) / 4 - 1) * graphics.scaledWidth - scrollOffset;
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
            int y = goodsCardPositions[((i + 4) % 4)][1];
            
            graphics.drawGlyph(images[53], x, y, 0);
            
            drawGoods(goodsImageIds[id], x + 141 + 4, y + 145 + 10, 3);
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
          graphics.drawGlyph(images[711], goodsCardPositions[cursorSlot][0] - 2, goodsCardPositions[cursorSlot][1] - 2, 0);
          
          graphics.setAlpha(imageLoader.pingPong(frameCount, 16) * 16);
          graphics.drawGlyph(images[712], goodsCardPositions[cursorSlot][0] - 2, goodsCardPositions[cursorSlot][1] - 2, 0);
          graphics.setAlpha(255);
        }
      }
      drawTabButtons(page + 1, pageCount, 0);
    }
    else if (altView != null)
    {
      altView.draw();
    }
    spriteDrawer.drawLayer(0);
  }
  
  private void drawStockCount(int count, int horizontalCenter, int y)
  {
    // The icon sits 60 pixels to the left of the number's center.
    drawDigits(11, (float)(horizontalCenter - 60), (float)y, 0);
    drawNumber(count, (float)horizontalCenter, (float)y, 0);
  }

	private void updatePlacement() {
		switch (state) {
		case 5:
			// Holds the phase for 21 frames before saving and fading.
			if (phaseTimer > 20) {
				// Tutorial steps run 3 then 4. Step 4 ends at state 6 without the fade, while step
				// 3 advances to 4 and still saves and fades below.
				if (isFlagSet(3)) {
					setFlag(4);
					clearFlag(3);
				} else if (isFlagSet(4)) {
					setFlag(10);
					clearFlag(4);
					setFlag(5);
					state = 6;
					setAdvice(17);
					saveGame("tutorial save ");
					hideOverlay();
					break;
				}
				saveGame("set goods");
				if (placingFromShop)
					startFade(6, 4, 4);
				else {
					startFade(8, 4, 4);
					exitRequested = true;
				}
			}
			else {
				phaseTimer++;
			}
			break;
		case 0:
		case 1:
			hideOverlay();
			releaseGoodsImages(false);
			releaseImages(3);
			loadSysImages(4);
			loadSysImages(20);
			spriteDrawer.clear();
			mainMenuOpen = false;
			subPanelOpen = false;
			spriteDrawer.setSprite(0, 647, 647, -1, null,
					10 - graphics.letterboxX,
					10 - graphics.letterboxY, 122,
					128, 1, 0);
			// Layers 1 + i follow draw order, and slots 7 and above appear only when flag 20 is
			// set. Frame variant and visibility depend on the costTable type and the foodStage of
			// goodsId, mirroring the icons in drawPlacement.
			for (int i = 0; i < drawOrder[systemData[14]].length; i++) {
				int order = drawOrder[systemData[14]][i];
				 if (isFlagSet(20) || order < 7) {
					if (costTable[systemData[14]][order] != -1) {
						byte stage = foodStage[goodsId];
						int weed = goodsId != 107 ? 0 : 1;
						switch (costTable[systemData[14]][order]) {
						case 0:
							if (stage == 0)
								drawItemFrame(1 + i, 0,
										slotPositions[systemData[14]][order][2],
										slotPositions[systemData[14]][order][3],
										15, order);
							break;
						case 1:
							if (stage == 0)
								drawItemFrame(1 + i, 0,
										slotPositions[systemData[14]][order][2],
										slotPositions[systemData[14]][order][3],
										15, order);
							break;
						case 2:
							if (stage == 1 && (weed == 0 || flagTable[systemData[14]][order] == 1))
								drawItemFrame(1 + i, 1,
										slotPositions[systemData[14]][order][2],
										slotPositions[systemData[14]][order][3],
										15, order);
							break;
						case 3:
							if (stage == 3) {
								drawItemFrame(1 + i, 0,
										slotPositions[systemData[14]][order][2],
										slotPositions[systemData[14]][order][3],
										15, order);
							}
							break;
						}
					}
				}
			}
			if (isFlagSet(3)) {
				spriteDrawer.disableButton(0);
				setAdvice(15);
				showOverlay(4);
			}
			if (isFlagSet(4)) {
				spriteDrawer.disableButton(0);
			}
			if (!hudVisible && !isFlagSet(10)) {
				showOverlay(6);
			}
			updateTouchScroll();
			state = 2;
			break;
		case 2:
			for (int i = 0; i < slotPositions[systemData[14]].length; i++) {
				int order = drawOrder[systemData[14]][i];
				if (isFlagSet(20) || order < 7) {
					if (costTable[systemData[14]][order] != -1) {
						// Uses the same -80 - scrollX offset as drawPlacement, so the frames stay
						// over the drawn goods.
						spriteDrawer.setOffset(1 + i, -80 - scrollX, 0);
					}
				}
			}
			switch (pendingAction) {
			case 1:
				soundPlayer.playSe(1);
				if (placingFromShop) {
					startFade(6, 4, 4);
				} else {
					startFade(8, 4, 4);
					exitRequested = true;
				}
				break;
			case 15:
				soundPlayer.playSe(4);
				// Places goodsId in the slot selected on layer 0.
				resetSetting(spriteDrawer.getTag(0), goodsId);
				for (int i = 0; i < displayedGoodsCount; i++) {
					goodsOwned[i] = false;
					for (int j = 0; j < slotItems.length; j++)
						if (j != 0 && j != 7 && slotItems[j] == displayedGoods[i]) {
							goodsOwned[i] = true;
						}
				}
				state = 5;
				phaseTimer = 0;
				break;
			}
			updateTouchScroll();
			break;
		}
	}

	private void drawItemFrame(int layer, int variant, int x, int y,
			int depth, int index) {
		// systemData[16] chooses between a point-array frame from circlePoints and a rectangle from
		// frameRects[variant], given as x offset, y offset, width and height.
		if (systemData[16] == 0)
			spriteDrawer.setPointArray(layer, circlePoints[variant], x, y,
					depth, index);
		else
			spriteDrawer.setSprite(layer, 1000, 1000, -1, null,
					x + frameRects[variant][0], y + frameRects[variant][1],
					frameRects[variant][2], frameRects[variant][3], depth, index);
	}

	private void resetSetting(int slot, int goodsType) {
		clearSlot(slot);
		albumFlags[slot] = false;
		loadGoodsImage(goodsType, false, 0);
		slotItems[slot] = goodsType;
		if (collected[goodsType])
			itemProgress[goodsType]--;
		// Must run after clearSlot, which reads the old systemData[9] and systemData[11] to decide whether
		// to restore progress.
		if (slot == 0)
			systemData[9] = 0;
		if (slot == 7)
			systemData[11] = 0;
		saveGame("reset setting itme ");
	}

	/**
	 * eventRules[layout][slot] holds a count followed by that many slot indices, so clearing one
	 * slot also empties every slot it lists.
	 */
	private void clearSlot(int slot) {
		int num = eventRules[systemData[14]][slot][0];
		for (int i = 0; i < num; i++) {
			int listedSlot = eventRules[systemData[14]][slot][i + 1];
			if (slotItems[listedSlot] >= 0) {
				if (listedSlot != 0 && listedSlot != 7) {
					if (goodsAnimations[goodsSlot[slotItems[listedSlot]]] != null) {
						goodsAnimations[goodsSlot[slotItems[listedSlot]]].release();
						goodsAnimations[goodsSlot[slotItems[listedSlot]]] = null;
					}
				} else if (slotItems[0] != slotItems[7] && goodsAnimations[goodsSlot[slotItems[listedSlot]]] != null) {
					goodsAnimations[goodsSlot[slotItems[listedSlot]]].release();
					goodsAnimations[goodsSlot[slotItems[listedSlot]]] = null;
				}
				if (listedSlot == 0 && systemData[9] == 0) {
					itemProgress[slotItems[listedSlot]]++;
				}
				if (listedSlot == 7 && systemData[11] == 0) {
					itemProgress[slotItems[listedSlot]]++;
				}
				// Every unlocked, away entry bound to this slot, plus entry 120 for any slot, goes
				// through rewardNeko before the slot empties.
				for (int j = 0; j < 150; j++) {
					if (unlocked[j] && isAway(j)
							&& (j == 120 || visitStates[j][0] == listedSlot)) {
						rewardNeko(j, true);
					}
				}
				// -1 marks the slot empty. Drawing and clearing skip negative entries.
				slotItems[listedSlot] = -1;
				slotCounts[listedSlot] = 0;
				equipCounters[listedSlot] = 0;
			}
		}
	}

	private void drawPlacement() {
		int offsetX = -80 - scrollX;
		int offsetY = graphics.scaledHeight - graphics.letterboxY - 18 - 1120;
		// The grid is 3 rows by 4 tiles, 510 px apart. Alternate textures are drawn at twice their
		// size to fill the same cells.
		if (hasAltBackground) {
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 4; col++) {
					graphics.drawTexture(images[bgmIds[row * 4 + col]],
							col * 510 + offsetX, row * 510 + offsetY,
							images[bgmIds[row * 4 + col]].width * 2,
							images[bgmIds[row * 4 + col]].height * 2, 0);
				}
			}
		}
		else {
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 4; col++) {
					graphics.drawGlyph(images[bgmIds[row * 4 + col]],
							col * 510 + offsetX, row * 510 + offsetY, 0);
				}
			}
		}
		int i;
		int slot;
		for (i = 0; i < drawOrder[systemData[14]].length; i++) {
			slot = drawOrder[systemData[14]][i];
			if (isFlagSet(20) || slot < 7) {
				if (slotItems[slot] >= 0 && goodsAnimations[goodsSlot[slotItems[slot]]] != null) {
					Sprite sprite;
					sprite = goodsAnimations[goodsSlot[slotItems[slot]]];
					// Frames 0 and 1 are drawn in turn at the same spot, stacked.
					sprite.setMotion(0);
					sprite.draw(graphics,
							slotPositions[systemData[14]][slot][0] + offsetX,
							slotPositions[systemData[14]][slot][1], 0, 0);
					sprite.setMotion(1);
					sprite.draw(graphics,
							slotPositions[systemData[14]][slot][0] + offsetX,
							slotPositions[systemData[14]][slot][1], 0, 0);
				}
			}
			// The event image is drawn right after the goods at draw position
			// eventPositions[layout][2], so later goods overlap it. currentEvent shifts it
			// vertically.
			if (eventPositions[systemData[14]][2] == i && images[114] != null) {
				if (hasAltBackground) {
					graphics.drawTexture(
							images[114],
							eventPositions[systemData[14]][0] + offsetX + 2,
							eventPositions[systemData[14]][1] + offsetY + 2
									+ currentEvent, images[114].width * 2,
							images[114].height * 2, 0);
				}
				else {
					graphics.drawGlyph(images[114],
							eventPositions[systemData[14]][0] + offsetX, 
							eventPositions[systemData[14]][1] + offsetY + currentEvent
							, 0);
				}
			}
		}
		for (i = 0; i < drawOrder[systemData[14]].length; i++) {
			slot = drawOrder[systemData[14]][i];
			if (isFlagSet(20) || slot < 7) {
				if (costTable[systemData[14]][slot] != -1) {
					byte stage = foodStage[goodsId];
					switch (costTable[systemData[14]][slot]) {
					case 0:
						if (stage == 0)
							drawIconByType(slot, 0, offsetX);
						else
							drawIconByType(slot, 1, offsetX);
						break;
					case 1:
						if (stage == 0)
							drawIconByType(slot, 0, offsetX);
						else if (stage == 3)
							drawIconByType(slot, 1, offsetX);
						break;
					case 2:
						if (stage == 1)
							if (goodsId != 107 || flagTable[systemData[14]][slot] == 1)
								drawIconByType(slot, 2, offsetX);
							else
								drawIconByType(slot, 3, offsetX);
						break;
					case 3:
						if (stage == 3) {
							drawIconByType(slot, 0, offsetX);
						}
						break;
					}
				}
			}
		}
	}

	private void drawIconByType(int index, int type, int offsetX) {
		// Types outside 0..3 draw nothing.
		switch (type) {
		case 0:
			graphics.drawGlyph(images[706], slotPositions[systemData[14]][index][2]
					+ offsetX, slotPositions[systemData[14]][index][3], 3);
			break;
		case 1:
			graphics.drawGlyph(images[709], slotPositions[systemData[14]][index][2]
					+ offsetX, slotPositions[systemData[14]][index][3], 3);
			break;
		case 2:
			graphics.drawGlyph(images[707], slotPositions[systemData[14]][index][2]
					+ offsetX, slotPositions[systemData[14]][index][3], 3);
			break;
		case 3:
			graphics.drawGlyph(images[708], slotPositions[systemData[14]][index][2]
					+ offsetX, slotPositions[systemData[14]][index][3], 3);
			break;
		}
	}

	private void updateHelp() {
		switch (state) {
		case 0:
			loadSysImages(2);
			loadSysImages(19);
			spriteDrawer.clear();
			state = 1;
			mainMenuOpen = false;
			subPanelOpen = false;
			for (int i = 0; i < 10; i++) {
				toggled[i] = false;
			}
			// The list is built only here. Returning from state 10 goes through state 1, which
			// resets sprites but keeps the list and its toggles.
			scrollList = new ListWindow(imageLoader, listBounds[0], listBounds[1],
					listBounds[2], listBounds[3], listBounds[2], 1500, 0.95F);
			rebuildList();
			break;
		case 1:
			mainMenuOpen = false;
			subPanelOpen = false;
			spriteDrawer.clear();
			spriteDrawer.setSprite(0, 652, 652, -1, null,
					10 - graphics.letterboxX, 10 - graphics.letterboxY, 122,
					128, 0, 0);
			state = 2;
			break;
		case 2:
			scrollList.update();
			handleListTouch();
			switch (pendingAction) {
			case 0:
				buildMainMenu(8);
				state = 10;
				return;
			case 1:
				soundPlayer.playSe(0);
				startFade(3, 4, 4);
				spriteDrawer.clearLayer(5);
				spriteDrawer.setLayer(0);
				return;
			default:
				return;
			}
		case 10:
			if (updateMainMenu()) {
				state = 1;
			}
			break;
		}
	}

	private void drawHelp() {
		drawTiledBackground(594);
		graphics.drawGlyph(images[592],
				graphics.scaledWidth - graphics.letterboxX - 28,
				-graphics.letterboxY + 28, 4);
		drawListContents();
	}

	private void handleListTouch() {
		for (int i = 0; i < 200; i++) {
			if (listEntries[i][0] == 10
					&& imageLoader.isTapped(listBounds[0] + 20,
							(int) (listBounds[1] + listEntries[i][2] - scrollList.scrollY),
							images[rowSpriteIds[listEntries[i][1]]].width + 20, 104)
					&& imageLoader.y[imageLoader.pointer] >= listBounds[1] + 13
					&& imageLoader.y[imageLoader.pointer] <= listBounds[1] + 13 + (listBounds[3] - 28)) {
				toggled[listEntries[i][1]] = !toggled[listEntries[i][1]];
				if (toggled[listEntries[i][1]]) {
					soundPlayer.playSe(0);
				} else {
					soundPlayer.playSe(1);
				}
				rebuildList();
			}
		}
	}

	private void drawListContents() {
		drawTiledArea(listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
		graphics.setClip(listBounds[0], listBounds[1] + 13, listBounds[2], listBounds[3] - 28);
		for (int i = 0; i < 200; i++) {
			drawListEntry(listEntries[i][0], listEntries[i][1], listBounds[0],
					listBounds[1] + listEntries[i][2] - scrollList.scrollY, listBounds[2]);
		}
		graphics.resetClip();
		AlbumCursor.drawScrollBar(this, scrollList.barX + 20, scrollList.barY,
				scrollList.barHeight, scrollList.thumbPosition, scrollList.thumbSize);
	}

	// the entry id keeps the section in the high bits and the row in the low byte
	private void drawListEntry(int type, int entryId, float x, float y, int width) {
		int align = 1;
		switch (type) {
		case 1: {
			float textX = x + 44.0F;
			if (scriptEnabled[entryId >> 16][entryId & 0xff]) {
				textX += (float) (width / 2 - 44);
			} else {
				align = 0;
			}
			graphics.setArgb(0, 0, 0, 255);
			graphics.setFontSize(28);
			// Skips text outside the visible band.
			if (y >= 100.0F && y <= 920.0F) {
				drawFormattedText(scriptTexts[entryId >> 16][entryId & 0xff], textX, y, align);
			}
			break;
		}
		case 2: {
			float imageX = x + 44.0F;
			if (scriptEnabled[entryId >> 16][entryId & 0xff]) {
				imageX = width / 2 - 44 + imageX;
			} else {
				align = 0;
			}
			// Images are loaded on demand from group 19. If the id is not in that group, nothing
			// is loaded.
			if (images[menuCellImages[entryId >> 16][entryId & 0xff]] == null) {
				int index = findImageIndex(19, menuCellImages[entryId >> 16][entryId & 0xff]);
				if (index >= 0) {
					loadImage(19, index);
				}
			}
			graphics.drawGlyph(images[menuCellImages[entryId >> 16][entryId & 0xff]],
					imageX, 4.0F + y, align);
			break;
		}
		// Header rows carry the plain section index, not the packed id.
		case 10:
			graphics.drawGlyph(images[rowSpriteIds[entryId]], 24.0F + x, y, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the position of imageId in imageGroupIds[group], or -1 when it is absent.
	 */
	private int findImageIndex(int group, int imageId) {
		int i;
		for (i = 0; i < imageGroupIds[group].length; i++) {
			if (imageGroupIds[group][i] == imageId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Height starts with 30 px top padding, adds 110 per header and ends with 20 px. With all
	 * sections collapsed: 30 + 10 * 110 + 20 = 1150.
	 */
	private void rebuildList() {
		listHeight = 30;
		clearListEntries();
		for (int i = 0; i < 10; i++) {
			addListEntry(10, i, 110);
			if (toggled[i]) {
				// Each adviceOptions row must end with a negative type, or the loop runs off the
				// row.
				for (int j = 0; adviceOptions[i][j] >= 0; j++) {
					int height = scriptWeights[i][j];
					if (adviceOptions[i][j] == 1) {
						// Cell type 1 is drawn as an image at y + 4, so its height comes from the
						// image plus 8 rather than from the table.
						height = images[menuCellImages[i][j]].height + 8;
					}
					// Cell types shift up by one because entry type 0 marks a free slot.
					addListEntry(adviceOptions[i][j] + 1, i << 16 | j, height);
				}
			}
		}
		listHeight += 20;
		scrollList.setContent(listBounds[0], listBounds[1], listBounds[2],
				listBounds[3], listBounds[2], listHeight);
		scrollList.setBarRect(listBounds[4], listBounds[1], 60, listBounds[3]);
	}

	private void clearListEntries() {
		for (int i = 0; i < 200; i++) {
			listEntries[i][0] = 0;
		}
	}

	/**
	 * Takes the first free slot. When all 200 are used, the entry is dropped and listHeight does
	 * not advance.
	 */
	private void addListEntry(int type, int entryId, int height) {
		int i = 0;
		while (i < 200) {
			if (listEntries[i][0] != 0) {
				i++;
				continue;
			}
			listEntries[i][0] = type;
			listEntries[i][1] = entryId;
			listEntries[i][2] = listHeight;
			listHeight += height;
			break;
		}
	}

	/**
	 * Always rewrites descriptions[62] from scratch before appending, so repeated calls never
	 * stack the suffix. Example: systemData[24] = 1000 gives (2880 - 1000) / 288 = 6, shown as
	 * "(6/10)", and the method returns 64.
	 */
	int resolveItemStage(int index) {
		if (index == 62) {
			if (language == LOCALE_JP) {
				descriptions[62] = "\u653e\u5165\u4e86\u67d4\u7ec6\u7684\u7c89\u672b";
			} else {
				descriptions[62] = "It contains soft, fine powder.";
			}
			if (systemData[24] > 0) {
				if (language == LOCALE_JP) {
					descriptions[62] = descriptions[62]
							+ "%r\u968f\u7740\u65f6\u95f4\u7684\u63a8\u79fb\u5c31\u4f1a\u611f\u5230\u91cc\u9762\u7684%r\u4e1c\u897f\u5728\u4e0d\u65ad\u589e\u591a ("
							+ (2880 - systemData[24]) / 288 + "/10)";
				} else {
					descriptions[62] = descriptions[62]
							+ " %rThe contents strangely seems to be%rincreasing with time. ("
							+ (2880 - systemData[24]) / 288 + "/10)";
				}
			}
			// systemData[24] maps to 63 for 1..980, 64 for 981..1930 and 65 above 1930. At 0 or below,
			// the index stays 62.
			if (systemData[24] > 1930) {
				index = 65;
			} else if (systemData[24] > 980) {
				index = 64;
			} else if (systemData[24] > 0) {
				index = 63;
			}
		}
		return index;
	}

   /**
    * Runs one step of the screen's state machine: 0 loads and sets up, 1 places the corner button,
    * 2 browses the grid, 5 shows one item, 6 waits out a fade, and 10 runs the main menu.
    */
   private void updateTreasureBoard() {
      switch(this.state) {
         case 0:
            this.loadSysImages(5);
            this.imageLoader.openArchive(0, "img_takara");

            // Only empty slots are loaded, so sprites kept from an earlier entry are reused. Pack
            // 0 is released right after this loop.
            for(int i = 0; i < this.backgroundSpriteCount; i++) {
               if (this.backgroundSprites[i] == null) {
                  int iconId = this.resolveItemStage(this.rewardIconIds[i]);
                  this.backgroundSprites[i] = this.imageLoader.loadTexture(0, iconId);
               }
            }

            this.imageLoader.closeArchive(0);
            this.spriteDrawer.clear();
            this.state = 1;

            for(int i = 0; i < this.itemCount; i++) {
               this.effectActive[i] = false;
            }

            this.mainMenuOpen = false;
            this.subPanelOpen = false;
            // four panels per row, 120 px per row plus the frame's margins
            this.boardHeight = (this.itemCount + 3) / 4 * 120 + 44;
            // The list window is built once; the bar area is set again on every entry.
            if (this.scroller == null) {
               this.scroller = new ListWindow(
                  this.imageLoader, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], this.bounds[2], this.boardHeight, 0.95F
               );
            }

            this.scroller.setBarRect(this.bounds[4], this.bounds[1], 60, this.bounds[3]);
            // A counter of -1 means no item is selected.
            this.counter = -1;
            break;
         case 1:
            this.mainMenuOpen = false;
            this.subPanelOpen = false;
            this.spriteDrawer.clear();
            this.spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 0, 0);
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
                     && this.imageLoader.isTouching(
                        this.bounds[0] + 20 + i % 4 * 132, this.bounds[1] + 24 + i / 4 * 120 - (int)this.scroller.scrollY, 126, 112
                     )) {
                     this.effectActive[i] = true;
                  }
               }
            }

            // Once an item is selected, the screen dims and moves to state 5; the break skips
            // pendingAction for this update.
            if (this.counter >= 0) {
               this.fader.setTarget(2, 168, 64);
               this.spriteDrawer.clear();
               this.spriteDrawer.setSprite(0, 647, 647, -1, null, 10 - this.graphics.letterboxX, 10 - this.graphics.letterboxY, 122, 128, 1, 0);
               if (this.systemData[24] == 0 && this.effectStarts[this.counter] == 63 && System.currentTimeMillis() - this.timestamps[0] >= 0L) {
                  this.spriteDrawer.setSprite(1, 732, 732, -1, null, 470, 412, 156, 70, 12, 0);
               }

               this.state = 5;
               break;
            }

            switch(this.pendingAction) {
               case 0:
                  this.buildMainMenu(35);
                  this.state = 10;
                  break;
               case 1:
                  this.soundPlayer.playSe(0);
                  this.startFade(3, 4, 4);
                  this.spriteDrawer.clearLayer(5);
                  this.spriteDrawer.setLayer(0);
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
                  this.fader.setTarget(2, 0, 64);
                  this.state = 1;
                  break;
               case 12:
                  this.soundPlayer.playSe(0);
                  // Setting systemData[24] to nonzero stops the extra sprite in state 2 from being
                  // added again.
                  this.systemData[24] = 2880;
                  this.fader.setTarget(0, 255, 32);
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
                  this.menu.close();
               }

               if (this.restartOnResume) {
                  this.restartOnResume = false;
                  this.restarting = true;
                  this.phase = 2;
                  this.nextProc = 2;
                  this.state = 0;
                  this.phaseTimer = 0;
                  this.spriteDrawer.clear();
                  this.releaseSprites();
                  this.fader.setTarget(0, 0, 128);
               }
            }
            break;
         case 10:
            if (this.updateMainMenu()) {
               this.state = 1;
            }
            break;
         default:
            break;
      }
   }

   private void drawBoard() {
      this.drawTiledBackground(733);
      this.graphics.drawGlyph(
         this.images[731], (float)(this.graphics.scaledWidth - this.graphics.letterboxX - 28), (float)(-this.graphics.letterboxY + 28), 4
      );
      // The scrolled frame and panels are clipped to the list area. The clip is cleared before the
      // scroll bar and fader are drawn.
      this.graphics.setClip(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
      int top = this.bounds[1] - (int)this.scroller.scrollY;
      this.graphics.drawGlyphAnchored(this.images[730], 0, 0, 561, 41, 9.0F, top + 0, 0);
      // The top cap is 41 rows and the bottom cap is 90 rows. For itemCount 10, boardHeight is 404
      // and rest is 274, giving strips of 61, 61, 61, 61 and 30. The bottom cap then starts at
      // offset 314 and ends at 404.
      int rest = this.boardHeight - 130;
      int offset = 40;

      // the frame's middle part (rows 40 to 101) is repeated in strips of at most 61 px
      while(rest > 0) {
         int strip;
         if (rest < 61) {
            strip = rest;
         } else {
            strip = 61;
         }

         // Each strip draws one row more than it advances, so neighbouring strips overlap by a
         // pixel.
         this.graphics.drawGlyphAnchored(this.images[730], 0, 40, 561, strip + 1, 9.0F, top + offset, 0);
         rest -= strip;
         offset += strip;
      }

      this.graphics.drawGlyphAnchored(this.images[730], 0, 102, 561, 90, 9.0F, top + offset, 0);

      // The slot count is rounded up to whole rows. For itemCount 10 there are 12 slots, and slots
      // 10 and 11 get the blank panel.
      for(int i = 0; i < (this.itemCount + 3) / 4 * 4; i++) {
         int x = this.bounds[0] + 20 + i % 4 * 132;
         int y = this.bounds[1] + 24 + i / 4 * 120 - (int)this.scroller.scrollY;
         if (i >= this.itemCount) {
            this.graphics.drawGlyph(this.images[728], x, y, 0);
         } else {
            // The tint must be reset after each active panel, or the following panels would be
            // drawn tinted too.
            if (this.effectActive[i]) {
               this.graphics.setColorScale(0.8F, 0.8F, 0.95F);
            }

            if (this.isFlagSet(this.effectStarts[i] + 100)) {
               this.graphics.drawGlyph(this.images[727], x, y, 0);
               int sprite = this.effectIds[i];
               int halfWidth = this.backgroundSprites[sprite].width / 2;
               int halfHeight = this.backgroundSprites[sprite].height / 2;
               // The sprite is drawn at half size and centred on the 126×112 panel at (63, 56).
               this.graphics.drawTexture(
                  this.backgroundSprites[sprite],
                  (float)(x + 63 - this.backgroundSprites[sprite].width / 4),
                  (float)(y + 56 - this.backgroundSprites[sprite].height / 4),
                  halfWidth,
                  halfHeight,
                  0
               );
            } else {
               this.graphics.drawGlyph(this.images[729], x, y, 0);
            }

            if (this.effectActive[i]) {
               this.graphics.popColorScale();
            }
         }
      }

      this.graphics.resetClip();
      AlbumCursor.drawScrollBar(this, this.scroller.barX + 20, this.scroller.barY, this.scroller.barHeight, this.scroller.thumbPosition, this.scroller.thumbSize);
      this.fader.draw(2);
      // counter is always 0 or above in state 5, so the detail overlay can index with it.
      if (this.state == 5) {
         this.drawItemInfo(this.counter);
         this.drawFace(this.albumImageIds[this.catByOrder[this.effectStarts[this.counter]]], 420, 187, 3);
         this.drawItemDescription(this.counter);
      }
   }

   private void drawItemInfo(int index) {
      this.graphics.drawGlyph(this.images[734], 320.0F, 200.0F, 1);
      this.graphics.drawGlyph(this.backgroundSprites[this.effectIds[index]], 320.0F, 370.0F, 3);
      this.graphics.setFontSize(24);
      this.graphics.drawText(this.effectNames[index], 320.0F, 230.0F, 1);
      this.graphics.drawGlyph(this.images[758], (float)this.boxPos[0], 500.0F, 0);
   }

   private void drawItemDescription(int index) {
      GlHost.splitLines(this.descriptions[index], this.messageLines);
      this.graphics.setFontSize(24);

      // Up to 4 lines are drawn, 36 px apart starting at y 540. Empty lines are skipped, and
      // messageLines needs at least 4 entries.
      for(int line = 0; line < 4; line++) {
         if (!this.messageLines[line].equals("")) {
            this.graphics.drawText(this.messageLines[line], (float)(this.boxPos[0] + 48), line * 36 + 536 + 4, 0);
         }
      }
   }


    /**
     * 状態遷移処理
     */
    private void updateCamera()
    {
        // Advances the scene by one step of the state machine. States 0-2 run the camera screen,
        // 50-57 save a full-screen shot, 60-92 store a cropped photo in an album, and 100-106
        // build a three-panel wide image. Many states wait on systemMessageShown or dialogOpen before moving
        // on.
        switch(state)
        {
            case 0:

                spriteDrawer.clear();

                loadSysImages(4);

                mainMenuOpen = false;
                subPanelOpen = false;
                state = 1;
                cameraMode = 0;
                cooldown = 0;
                break;

            case 1:

                //画像解放
                lastIndex++;
                // Frees the three capture bitmaps, which state 106 uses as panels.
                for (int i = 0; i < 3; i++)
                {
                    if (capturedBitmaps[i] != null)
                    {
                        capturedBitmaps[i].recycle();
                        capturedBitmaps[i] = null;
                    }
                }
                if (photoHandle != null)
                {
                    imageLoader.releaseTexture(photoHandle);
                    photoHandle = null;
                }
                if (photoBitmap != null)
                {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }

                captureShiftX = 0;
                mainMenuOpen = false;
                subPanelOpen = false;
                spriteDrawer.clear();

                setModeCamera(cameraMode);

                spriteDrawer.setSprite(10, 647, 647, -1, null,
                        10 - graphics.letterboxX, 10 - graphics.letterboxY, 96, 102, 1, 0); // 戻る
                spriteDrawer.setSprite(0, 1000, 1000, -1, null,
                        10 - graphics.letterboxX + 120,10 - graphics.letterboxY, 96, 102, 18, 0);
                spriteDrawer.setSprite(1, 1000, 1000, -1, null,
                        10 - graphics.letterboxX + 240, 10 - graphics.letterboxY, 96, 102, 19, 0);
                // The panorama button is shown only when flag 20 is set.
                if (isFlagSet(20)) {
                    spriteDrawer.setSprite(2, 1000, 1000, -1, null,
                            10 - graphics.letterboxX + 360, 10 - graphics.letterboxY, 192, 102, 34, 0);
                }

                photoJustPlaced = false;
                dragDeltaX = 0;
                dragOffset = 0;

                state = 2;
                break;

            case 2:
                //画面タッチ入力

                if (cooldown > 0) cooldown--;

                if(cameraMode == 2)
                {
                    // On release the hold flag is dropped. photoJustPlaced is kept while action 21
                    // is pending, so the tap that opened edit mode is not taken as a capture tap.
                    if(imageLoader.isReleased()){
                        touchHeld = false;
                        if(pendingAction != 21){
                            photoJustPlaced = false;
                        }
                    }
                    int mouseX = imageLoader.getPointerX();	//マウス取得
                    int mouseY = imageLoader.getPointerY();	//マウス取得
                    if (mouseX >= 0 && mouseY >= 0)
                    {
                        // Horizontal drag counts in full and vertical drag at two thirds. For
                        // example, 30 px right and 30 px down gives 30 + 20 = 50.
                        dragDeltaX = (float)(mouseX - imageLoader.getStartX()) + (float)(mouseY - imageLoader.getStartY()) * 2 / 3;
                        clampPhotoPosition(selectedPhoto);
                        // Holds cooldown at 5 while dragging, so the card neither moves nor fires
                        // a capture until five steps after release.
                        cooldown = 5;
                    }
                    else
                    {
                        // On release the pending delta is folded into dragOffset, which is held to
                        // 0..200. It becomes the growth of the crop rect used below and in state
                        // 60.
                        dragOffset += dragDeltaX;
                        dragDeltaX = 0;
                        if (dragOffset > 200)
                        {
                            dragOffset = 200;
                        }
                        if (dragOffset < 0)
                        {
                            dragOffset = 0;
                        }
                        // The rect grows by reduction in width and by two thirds of it in height,
                        // and shifts left and up by half of each. With reduction = 91, x moves by
                        // 45, y by 45*2/3 = 30, width grows by 91 and height by 60. The integer
                        // division order must match in every place this rect is built.
                        int reduction = (int)dragOffset;
                        if (cooldown == 0)
                        {
                            if (imageLoader.isTouching(
                                (int)cardRects[selectedPhoto][0] - reduction / 2,
                                (int)cardRects[selectedPhoto][1] - reduction / 2 * 2 / 3,
                                (int)cardRects[selectedPhoto][2] + reduction,
                                (int)cardRects[selectedPhoto][3] + reduction * 2 / 3)
                            )
                            {
                                if (!touchHeld)
                                {
                                    touchStartX = imageLoader.lastX[imageLoader.pointer];
                                    touchStartY = imageLoader.lastY[imageLoader.pointer];
                                }
                                touchHeld = true;
                                // The card moves only after the pointer has been down for over 100
                                // ms, and by half the pointer motion. lastX/lastY are then
                                // advanced, so each step applies only the new motion.
                                if (System.currentTimeMillis() - imageLoader.downTime[imageLoader.pointer] > 100)
                                {
                                    cardRects[selectedPhoto][0] += (float)(imageLoader.x[imageLoader.pointer] - imageLoader.lastX[imageLoader.pointer]) / 2;
                                    cardRects[selectedPhoto][1] += (float)(imageLoader.y[imageLoader.pointer] - imageLoader.lastY[imageLoader.pointer]) / 2;
                                    clampPhotoPosition(selectedPhoto);
                                    spriteDrawer.setSprite(12, 1000, 1000, -1, null,
                                      (int)cardRects[selectedPhoto][0] - reduction / 2,
                                      (int)cardRects[selectedPhoto][1] - reduction / 2 * 2 / 3,
                                      (int)cardRects[selectedPhoto][2] + reduction,
                                      (int)cardRects[selectedPhoto][3] + reduction * 2 / 3, 21, 0);
                                    // A touch that stays within 16 px of where it started and
                                    // lasts under 500 ms counts as a tap. It marks sprite 12 with
                                    // action 11, which takes the photo as action 21 does.
                                    if (Math.abs(touchStartX - imageLoader.lastX[imageLoader.pointer]) < 16
                                    && Math.abs(touchStartY - imageLoader.lastY[imageLoader.pointer]) < 16
                                    && System.currentTimeMillis() - imageLoader.downTime[imageLoader.pointer] < 500)
                                    {
                                        spriteDrawer.actions[12] = 11;
                                    }
                                    imageLoader.lastX[imageLoader.pointer] = imageLoader.x[imageLoader.pointer];
                                    imageLoader.lastY[imageLoader.pointer] = imageLoader.y[imageLoader.pointer];
                                }
                            }
                        }
                    }
                }
                else if(cameraMode == 0){
                    touchHeld = false;
                    for (int i = 12; i < 32; i++)
                    {
                        // In list mode the card sprites 12-31 follow the horizontal scroll.
                        spriteDrawer.setOffset(i, -80 - scrollX, 0);
                    }
                }

                // A pending card index forces the photo-touch action even when no button was
                // pressed.
                if (pendingIndex >= 0)
                {
                    pendingAction = 21; // 写真タッチ
                }

                switch(pendingAction)	//ボタンが押された時の処理
                {
                    case 1:		//戻る

                        // In edit mode, back returns to the card list (state 1, mode 0) instead of
                        // fading out of the scene.
                        if (cameraMode != 2)
                        {
                            soundPlayer.playSe(1);

                            startFade(3, 4, 4);
                        }
                        else
                        {
                            state = 1;
                            cameraMode = 0;
                        }
                        break;

                    case 18:

                        soundPlayer.playSe(0);
                        setModeCamera(0);
                        break;

                    case 19:

                        soundPlayer.playSe(0);
                        setModeCamera(1);
                        break;

                    case 20:
                    {
                        soundPlayer.playSe(10);

                        // Switching to 50 with the sprites cleared and flagU set lets the screen
                        // be drawn without buttons before capture.
                        state = 50;
                        spriteDrawer.clear();
                        phaseTimer = 0;
                        flagU = true;
                        break;
                    }

                    case 11:
                    case 21:
                        // In list mode, a touch opens the chosen card for editing. In edit mode it
                        // captures, but not on the same tap that opened the card and not during
                        // the drag cooldown.
                        if (cameraMode == 0)
                        {
                            soundPlayer.playSe(0);
                            if (pendingIndex >= 0)
                            {
                                selectedPhoto = pendingIndex;
                                pendingIndex = -1;
                                photoJustPlaced = true;
                            }
                            else
                            {
                                selectedPhoto = spriteDrawer.getTag(0);
                            }
                            cameraMode = 2;
                            spriteDrawer.clear();
                            setModeCamera(cameraMode);
                            spriteDrawer.setSprite(10, 647, 647, -1, null,
                                10 - graphics.letterboxX, 10 - graphics.letterboxY, 96, 102, 1, 0);
                            spriteDrawer.setSprite(0, 1000, 1000, -1, null,
                                10 - graphics.letterboxX + 120, 10 - graphics.letterboxY, 96, 102, 18, 0);
                            spriteDrawer.setSprite(1, 1000, 1000, -1, null,
                                10 - graphics.letterboxX + 240, 10 - graphics.letterboxY, 96, 102, 19, 0);
                            if (isFlagSet(20)) {
                                spriteDrawer.setSprite(2, 1000, 1000, -1, null,
                                    10 - graphics.letterboxX + 360, 10 - graphics.letterboxY, 192, 102, 34, 0);
                            }
                        }
                        else if (!photoJustPlaced && cooldown <= 0)
                        {
                            soundPlayer.playSe(10);
                            state = 60;
                            flagU = true;

                            spriteDrawer.clear();
                            captureShiftX = 0;
                            // captureShiftX shifts the capture so the crop lies in the 640-wide
                            // view. With offsetX 0, x = -60 and reduction 40, the left edge is
                            // -80, so the shift is 80. On the right the card is taken as 300 wide:
                            // with x = 400 the edge reaches 720, giving -(700+20-640)-1 = -81.
                            int reduction = getPicAdder();
                            if (cardRects[selectedPhoto][0] - reduction / 2 + graphics.letterboxX < 0)
                            {
                                captureShiftX = -((int)cardRects[selectedPhoto][0] - reduction / 2 + graphics.letterboxX);
                            }
                            else if (cardRects[selectedPhoto][0] + 300 + reduction / 2 > graphics.letterboxX + 640)
                            {
                                captureShiftX = -((int)cardRects[selectedPhoto][0] + 300 + reduction / 2 - (graphics.letterboxX + 640)) - 1;
                            }

                            phaseTimer = 0;
                        }
                        break;

                    case 33:

                        soundPlayer.playSe(10);
                        state = 100;
                        spriteDrawer.clear();
                        phaseTimer = 0;
                        flagU = true;
                        // The list scroll is kept aside, and scrollX restarts at 0 for the panel
                        // sweep.
                        savedScrollX = scrollX;
                        scrollX = 0;
                        break;

                    case 34:

                        soundPlayer.playSe(0);
                        setModeCamera(3);
                        break;

                    default:
                        break;
                }

                // The list scrolls only when no button was hit, no card is held and the cooldown
                // has run out.
                if (pendingAction < 0 && !touchHeld && cooldown == 0)
                {
                    updateTouchScroll();
                }

                break;

            case 50:

                // Waits three steps so a frame without the UI is drawn before capturing.
                if (phaseTimer < 3)
                {
                    phaseTimer++;
                    break;
                }
                flagU = false;
                graphics.requestCapture(this);
                state = 55;
                // Allows one storage permission request in state 57 for this capture.
                confirmed = true;
                break;

            case 51: // ホームに戻る
                if (!systemMessageShown)
                {
                    // 画像解放
                    for (int i = 0; i < 3; i++)
                    {
                        if (capturedBitmaps[i] != null)
                        {
                            capturedBitmaps[i].recycle();
                            capturedBitmaps[i] = null;
                        }
                    }
                    state = 1;
                }
                break;

            case 52: // 外図ストレージへのアクセスに失敗
            	if (!systemMessageShown)
            	{
	            	state = 57;
	            	if (language == LOCALE_JP)
	            	{
	            		setSystemMessage("保存照片%r需要访问存储器");
	            	}
	            	else
	            	{
	            		setSystemMessage("Storage access must be %rauthorized to save photos.");
	            	}
            	}
            	break;

            case 53: // 外図ストレージへのアクセスが禁じられた
            	if (!systemMessageShown)
            	{
	            	state = 54;
	            	if (language == LOCALE_JP)
	            	{
	            		setSystemMessage("保存照片%r需要访问存储器");
	            	}
	            	else
	            	{
	            		setSystemMessage("Storage access must be %rauthorized to save photos.");
	            	}
            	}
            	break;

            case 54: // 設定画面への移動確認
            	if (!systemMessageShown)
            	{
	            	state = 56;
	            	if (language == LOCALE_JP)
	            	{
	            		setYesNo("\u8981\u79fb\u52a8\u5230\u3010\u732b\u54aa\u6536\u96c6\u3011\u7684%r\u6e38\u620f\u8bbe\u7f6e\u754c\u9762\u5417\uff1f");
	            	}
	            	else
	            	{
	            		setYesNo("Move to Neko Atsume settings?");
	            	}
            	}
            	break;

            case 55: // 写真保存
                {
                    externalScreenOpen = false;
                    // savePhoto result 1 is a failure, and 2 or 3 mean storage is not authorized.
                    // Every other value is treated as success.
                    int savePhotoResult = savePhoto(capturedBitmaps[0], null, false);
                    switch (savePhotoResult)
                    {
                        default:

                            state = 51;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("照片已经保存好了%r可以查看%r照片、画廊等");
                            }
                            else
                            {
                                setSystemMessage("The picture has been saved.%rYou can view it with the%rimage apps on this device.");
                            }

                            soundPlayer.playSe(7);
                            break;

                        case 1:

                            state = 51;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("照片保存失败");
                            }
                            else
                            {
                                setSystemMessage("Picture saving failed.");
                            }
                            break;

                        case 2:
                        case 3:

                            // The save state to retry once storage access is granted.
                            permissionReturnState = 55;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("访问存储器失败");
                            }
                            else
                            {
                                setSystemMessage("Storage access has not %rbeen authorized.");
                            }
                            if (savePhotoResult == 2)
                                state = 52;
                            if (savePhotoResult == 3)
                                state = 53;
                            break;
                    }
                }
                break;

            case 56:
            	if (!dialogOpen)
            	{
            		if (confirmResult == 0)
            		{
            			// externalScreenOpen is set before leaving for the system settings, and the state
            			// returns to the save step so the save is retried.
            			externalScreenOpen = true;
            			openAppSettings(activity);
            			state = permissionReturnState;
            		}
            		else
            		{
            			state = 51;
            		}
            	}
            	break;

            case 57:
            	if (!systemMessageShown)
            	{
                    if (confirmed)
                    {
                        // Permission is asked at most once per capture. Clearing confirmed sends
                        // any later pass straight to 51.
                        requestStoragePermission();
                        confirmed = false;
                        if (hasStoragePermission())
                        {
                            state = permissionReturnState;
                        }
                        else
                        {
                            state = 51;
                        }
                    }
                    else
                    {
                        state = 51;
                    }
            	}
                break;

            case 60:
                {
                    if (phaseTimer < 3)
                    {
                        phaseTimer++;
                        break;
                    }
                    flagU = false;
                    int reduction = getPicAdder();
                    graphics.requestCaptureRect(this, (int)cardRects[selectedPhoto][0] - reduction / 2 + graphics.letterboxX + captureShiftX, (int)cardRects[selectedPhoto][1] - reduction / 2 * 2 / 3 + graphics.letterboxY, (int)cardRects[selectedPhoto][2] + reduction, (int)cardRects[selectedPhoto][3] + reduction * 2 / 3);
                    state = 65;
                    break;
                }

            case 61: // ダイアログ
                if (!systemMessageShown)
                {
                    if (dialogOpen)
                    {
                        switch (pendingAction)
                        {
                            case 51:
                                soundPlayer.playSe(0);

                                spriteDrawer.setLayer(yesNoReturnLayer);
                                // confirmResult 2 marks the album-choice button (action 51, set in
                                // state 65). Next step this state opens the album list.
                                confirmResult = 2;

                                dialogOpen = false;
                                spriteDrawer.removeButton(10);
                                spriteDrawer.removeButton(30);
                                spriteDrawer.removeButton(31);

                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (confirmResult == 2)
                    {
                        spriteDrawer.setSprite(10, 647, 647, -1, null,
                            10 - graphics.letterboxX, 10 - graphics.letterboxY, 96, 102, 1, 0);

                        buildAlbumList();
                        state = 71;
                        break;
                    }
                    else if (confirmResult == 0)
                    {
                        soundPlayer.playSe(0);

                        // A free slot equal to the capacity means the album is full, so the user
                        // picks a photo to overwrite instead.
                        int freeSlot = findFreeSlot(albumId);
                        if (freeSlot == getSlotCapacity(albumId))
                        {
                            state = 62;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("相册已经满了%r请选择要替换进去的照片");
                            }
                            else
                            {
                                setSystemMessage("The album is full. Please%rselect a pic to replace.");
                            }
                            break;
                        }

                        if (savePhoto(photoBitmap, getPhotoFileName(albumId, freeSlot), true) != 0)
                        {
                            cameraMode = 0;

                            state = 51;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("保存照片失败");
                            }
                            else
                            {
                                setSystemMessage("Picture saving failed.");
                            }
                            break;
                        }

                        countSavedPhotos();

                        soundPlayer.playSe(7);

                        state = 80;
                        // Removes the six album cell sprites, ids 13-18.
                        for (int i = 0; i < 6; i++)
                        {
                            spriteDrawer.removeButton(i + 13); // 写真
                        }
                        spriteDrawer.setSprite(0, 704, 704, -1, null,
                            62, 600, 104, 93, 54, 0);
                        break;
                    }
                    else
                    {
                        soundPlayer.playSe(1);

                        state = 79; // 写真撮影画面へ戻る
                        break;
                    }
                }
                break;

            case 62:
                if (!systemMessageShown)
                {
                    pageIndex = 0;
                    reloadAlbum(albumId, true);
                    selectedSlot = removedAlbumSlot;
                    setAlbumPageList(albumId);
                    for (int i = 0; i < 6; i++)
                    {
                        // Each album page shows six cells, sprite ids 13-18. Param i is the cell
                        // index within the page.
                        spriteDrawer.setSprite(i + 13, 1000, 1000, -1, null, albumCellPositions[i][0], albumCellPositions[i][1], cellSize[0], cellSize[1], 32, i);
                    }
                    spriteDrawer.setSprite(10, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 96, 102, 1, 0); // 戻る
                    setAddAlbumButton(albumId);
                    state = 63;
                }
                break;

            case 63: // アルバム画面
                {
                    // save the last page to see if it changed
                    int lastPage = pageIndex;
                    albumScroller.update(imageLoader, true);
                    // Integer math, so the scroll position is scaled by width/height and
                    // truncated.
                    scrollOffset = albumScroller.dragOffset
                        * graphics.scaledWidth / graphics.scaledHeight;
                    pageIndex = albumScroller.currentPage();

                    // we have hit a different page, update ids and draw new pics
                    if (pageIndex != lastPage)
                    {
                        // Any slot selection is dropped when the page changes, because cell
                        // indexes refer to the visible page.
                        selectedSlot = removedAlbumSlot;
                        soundPlayer.playSe(2);
                        reloadAlbum(albumId, false);
                    }
                    atEnd = false;
                    if (scrollOffset == 0
                        && albumScroller.velocity == 0)
                    {
                        atEnd = true;
                    }

                    switch(pendingAction)
                    {
                        case 1:
                        {
                            soundPlayer.playSe(1);

                            cameraMode = 0;
                            state = 1;
                            break;
                        }

                        case 32: // 写真選択
                        {
                            soundPlayer.playSe(0);

                            // Absolute slot = cell + page * 6. For example, cell 3 on page 2 is
                            // slot 15. State 64 overwrites this slot.
                            deletePhotoIndex = spriteDrawer.getTag(0) + pageIndex * 6;

                            soundPlayer.playSe(6);
                            if (language == LOCALE_JP)
                            {
                                showYesNo("要删除这张照片吗？", 140);
                            }
                            else
                            {
                                showYesNo("Delete this pic?", 140);
                            }
                            spriteDrawer.removeButton(19);

                            state = 64;
                            break;
                        }

                        case 55: // アルバムページ追加
                        {
                            soundPlayer.playSe(6);
                            if (language == LOCALE_JP)
                            {
                                showYesNo("用10个金小鱼干%r来增加相册的存储页吗？", 140);
                            }
                            else
                            {
                                showYesNo("Spend 10 goldfish to expand%ryour album?", 140);
                            }
                            spriteDrawer.removeButton(19);

                            state = 90;
                            break;
                        }

                        default:
                        {
                            break;
                        }
                    }
                    break;
                }

            case 64: // 写真置き換え
                if (!dialogOpen)
                {
                    if (confirmResult == 0)
                    {
                        soundPlayer.playSe(0);
                        if (savePhoto(photoBitmap, getPhotoFileName(albumId, deletePhotoIndex), true) != 0)
                        {
                            cameraMode = 0;

                            state = 51;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("照片保存失败");
                            }
                            else
                            {
                                setSystemMessage("Picture saving failed.");
                            }
                            break;
                        }

                        countSavedPhotos();

                        soundPlayer.playSe(7);

                        for (int i = 0; i < 6; i++)
                        {
                            spriteDrawer.removeButton(i + 13); // 写真
                        }
                        state = 80;
                        spriteDrawer.setSprite(0, 704, 704, -1, null,
                            62, 600, 104, 93, 54, 0);
                        break;
                    }
                    else
                    {
                        cameraMode = 0;
                        for (int i = 0; i < 6; i++)
                        {
                            spriteDrawer.setSprite(i + 13, 1000, 1000, -1, null, albumCellPositions[i][0], albumCellPositions[i][1], cellSize[0], cellSize[1], 32, i);
                        }
                        spriteDrawer.setSprite(10, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 96, 102, 1, 0); // 戻る
                        state = 63;

                        soundPlayer.playSe(1);
                        setAddAlbumButton(albumId);
                        break;
                    }
                }
                break;

            case 65: // 撮影した写真をアルバムに保存するか確認

                // The first captured bitmap becomes the album photo, and a texture is made from it
                // for display. Both are released in states 1 and 79.
                photoBitmap = capturedBitmaps[0];
                photoHandle = imageLoader.createTexture(photoBitmap);

                // The album follows the card being edited. catNames is indexed by the same id.
                albumId = cardSlots[selectedPhoto];
                soundPlayer.playSe(6);
                if (language == LOCALE_JP)
                {
                    showYesNo(catNames[albumId] + "的照片%r保存到相册里么？", 150);
                }
                else
                {
                    showYesNo("Save to " + catNames[albumId] + "'s%ralbum?", 150);
                }

                // Extra dialog button with action 51, which leads to choosing a different album.
                spriteDrawer.setSprite(10, 22, 22, -1, null, 5 + 146 + 8, 670, 323, 71, 51, 0);
                state = 61;
                captureShiftX = 0;
                break;

            case 70:

                switch(pendingAction)
                {
                    case 28:

                        state = 71;
                        break;

                    default:

                        break;
                }

                if(!systemMessageShown)
                {
                    spriteDrawer.setLayer(0);
                    state = 1;
                    break;
                }
                break;

            case 71:

                switch(pendingAction)
                {
                    case 1:
                    {
                        soundPlayer.playSe(1);
                        state = 79;
                        break;
                    }

                    default:

                        break;
                }

                // The album list is polled only when no button was pressed this step.
                if (pendingAction == -1 && albumList != null)
                {
                    albumList.update(imageLoader, true);
                    int selectedIndex = albumList.getSelectedItem(imageLoader);
                    if (selectedIndex >= 0)
                    {
                        albumId = albumList.getItemValue(selectedIndex, 0);
                        if (albumId < 0)
                        {
                            // A negative list value is replaced with album 140.
                            albumId = 140;
                        }
                        state = 61;
                        // Re-enters 61 as if Yes had been chosen, so the photo is saved to the
                        // picked album.
                        confirmResult = 0;
                    }
                }

                break;

            case 79: // 写真編集画面へ戻る
                cameraMode = 2;
                state = 2;
                // Only the texture is released here. photoBitmap stays, because the edit screen
                // may capture again.
                if (photoHandle != null)
                {
                    imageLoader.releaseTexture(photoHandle);
                    photoHandle = null;
                }
                mainMenuOpen = false;
                subPanelOpen = false;

                spriteDrawer.setSprite(10, 647, 647, -1, null,
                    10 - graphics.letterboxX, 10 - graphics.letterboxY, 96, 102, 1, 0);

                clampPhotoPosition(selectedPhoto);

                spriteDrawer.setSprite(12, 1000, 1000, -1, null,
                    (int)cardRects[selectedPhoto][0],
                    (int)cardRects[selectedPhoto][1],
                    (int)cardRects[selectedPhoto][2],
                    (int)cardRects[selectedPhoto][3], 21, 0);

                photoJustPlaced = false;
                lastIndex++;
                break;

            case 80:

                switch(pendingAction)
                {
                    case 54:

                        shareAlbumPicture(photoBitmap);

                        cameraMode = 0;
                        state = 1;
                        break;

                    default:

                        if (imageLoader.isTapped())
                        {
                            cameraMode = 0;
                            state = 1;
                        }
                        break;
                }
                break;

            case 90:

                if (!dialogOpen)
                {
                    if (confirmResult == 0)
                    {
                        // Adding a page costs 10 of systemData[6]. The cost is deducted and the page
                        // count raised before saveGame, so both are stored together.
                        if (systemData[6] < 10)
                        {
                            soundPlayer.playSe(6);
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("【金小鱼干】不足...");
                            }
                            else
                            {
                                setSystemMessage("You don't have enough%rgoldfish...");
                            }
                            state = 91;
                            break;
                        }
                        for (int i = 0; i < 6; i++)
                        {
                            spriteDrawer.removeButton(i + 13); // 写真
                        }
                        if (language == LOCALE_JP)
                        {
                            setSystemMessage("增加了相册页！");
                        }
                        else
                        {
                            setSystemMessage("A new album page has%rbeen added!");
                        }

                        systemData[6] -= 10;
                        albumPageCounts[albumId]++;
                        setAddAlbumButton(albumId);

                        saveGame("add new album page");

                        soundPlayer.playSe(7);

                        state = 92;
                        confirmResult = 0;
                    }
                    else
                    {
                        soundPlayer.playSe(1);

                        state = 63;
                        setAddAlbumButton(albumId);
                    }
                }

                break;

            case 91:
                if (!systemMessageShown)
                {
                    setAddAlbumButton(albumId);
                    state = 63;
                }
                break;

            case 92:
                if (!systemMessageShown)
                {
                    // Back to 61 with confirmResult 0, so the save is retried and can use the slot
                    // on the new page.
                    state = 61;
                }
                break;

            case 100: case 102: case 104:

                if (phaseTimer < 3)
                {
                    phaseTimer++;
                    break;
                }
                // States 100, 102 and 104 capture panels 0, 1 and 2, since (state-100)/2 gives 0,
                // 1, 2. Each panel's scaled x offset is stored for compositing.
                panoramaOffsets[(state - 100) / 2] = (int)(scrollX * graphics.drawScale);
                graphics.requestCapture(this, (state - 100) / 2);
                state++;
                phaseTimer = 0;
                break;

            case 101: case 103: case 105:

                phaseTimer = 0;
                state++;
                // Panels start at scroll 0, 640 and 780, because 1280 is capped to 780.
                scrollX += 640;
                if (scrollX > 780)
                {
                    scrollX = 780;
                }
                confirmed = true;
                break;

            case 106:
                if (!systemMessageShown)
                {
                    externalScreenOpen = false;
                    // The width reduces to graphics.width + 780, so the last panel at 780 fits.
                    // For example, a width of 640 gives 1420.
                    float imageWidth = graphics.scaledWidth - 640 + 640 + 770 + 10;
                    float imageHeight = graphics.scaledHeight;
                    Bitmap bitmap = Bitmap.createBitmap((int)(imageWidth * graphics.drawScale), (int)(imageHeight * graphics.drawScale), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    for (int i = 0; i < 3; i++)
                    {
                        // Panels are drawn in order at their stored offsets, so an overlap is
                        // covered by the later panel.
                        canvas.drawBitmap(capturedBitmaps[i], panoramaOffsets[i], 0.0F, null);
                    }
                    scrollX = savedScrollX;
                    int savePhotoResult = savePhoto(bitmap, null, false);
                    switch (savePhotoResult)
                    {
                        case 1:

                            state = 51;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("照片保存失败");
                            }
                            else
                            {
                                setSystemMessage("Picture saving failed.");
                            }
                            break;

                        case 2:
                        case 3:

                            // On 2 or 3 the three panels are not recycled, so returning to 106
                            // after permission can compose them again.
                            permissionReturnState = 106;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("访问存储器失败");
                            }
                            else
                            {
                                setSystemMessage("Storage access has not %rbeen authorized.");
                            }
                            if (savePhotoResult == 2)
                                state = 52;
                            if (savePhotoResult == 3)
                                state = 53;
                            break;

                        default:

                            state = 51;
                            if (language == LOCALE_JP)
                            {
                                setSystemMessage("照片已经保存好了%r可以查看%r照片、画廊等");
                            }
                            else
                            {
                                setSystemMessage("The picture has been saved.%rYou can view it with the%rimage apps on this device.");
                            }

                            soundPlayer.playSe(7);
                            // Panels are freed only after a successful save.
                            for (int i = 0; i < 3; i++)
                            {
                                if (capturedBitmaps[i] != null)
                                {
                                    capturedBitmaps[i].recycle();
                                    capturedBitmaps[i] = null;
                                }
                            }
                            bitmap.recycle();
                            flagU = false;
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the selected card and its grown crop rect within bounds. x stays in [reduction/2 - 80,
     * 420 - reduction/2]; for reduction 100 that is [-30, 370]. y stays between the top edge plus
     * the upward growth and the bottom edge minus height and growth.
     */
    private void clampPhotoPosition(int index)
    {
        int reduction = getPicAdder();
        if (cardRects[index][0] < reduction / 2 - 80)
        {
            cardRects[index][0] = reduction / 2 - 80;
        }
        if (cardRects[index][0] > 420 - reduction / 2)
        {
            cardRects[index][0] = 420 - reduction / 2;
        }
        if (cardRects[index][1] < -graphics.letterboxY + reduction / 2 * 2 / 3)
        {
            cardRects[index][1] = -graphics.letterboxY + reduction / 2 * 2 / 3;
        }
        if (cardRects[index][1] > graphics.scaledHeight - graphics.letterboxY - cardRects[index][3] - reduction / 2 * 2 / 3)
        {
            cardRects[index][1] = graphics.scaledHeight - graphics.letterboxY - cardRects[index][3] - reduction / 2 * 2 / 3;
        }
    }

	// A negative photo index picks the first unused file slot for that cat.
	private String getPhotoFileName(int nekoIndex, int photoIndex) {
		// For example, cat 7 with photo 2 gives "nk100007_2". Callers add ".png".
		return photoIndex < 0 ? "nk" + (nekoIndex + 100000) + "_" + findFreeSlot(nekoIndex) : "nk" + (nekoIndex + 100000) + "_" + photoIndex;
	}

	/**
	 * Returns the first n in 0..95 with no nk(100000+cat)_n.png in private storage, or 96 when all
	 * exist. For cat 3 the first name checked is nk100003_0.png.
	 */
	private int findFreeSlot(int nekoIndex) {
		int index;
		String basePath = new StringBuilder(String.valueOf(activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
		for (index = 0; index < 96; index++) {
			String fileName = "nk" + (100000 + nekoIndex) + "_" + index + ".png";
			if (!new File(new StringBuilder(String.valueOf(basePath)).append(fileName).toString()).exists()) {
				break;
			}
		}
		return index;
	}

	/**
	 * Buttons 12..27 are photo cards and 11 is a full-screen button. Modes 1 and 3 differ only in
	 * that button's kind, 20 or 33.
	 */
	private void setModeCamera(int mode) {
		this.cameraMode = mode;
		if (mode == 0) {
			this.spriteDrawer.removeButton(11);

			for (int i = 0; i < 16; ++i) {
				this.spriteDrawer.removeButton(i + 12);
			}

			this.layoutPhotoSlots(false);
		} else if (mode == 2) {
			this.spriteDrawer.removeButton(11);

            for (int i = 0; i < 16; ++i) {
                this.spriteDrawer.removeButton(i + 12);
            }

            this.pointCount = 1;
            // Mode 2 keeps one card, the selected one, and shifts it left by 80 plus the scroll
            // before clamping.
            this.cardRects[this.selectedPhoto][0] += (float) (-80 - this.scrollX);
            this.clampPhotoPosition(this.selectedPhoto);
            this.spriteDrawer.setSprite(12, 1000, 1000, -1, null, (int) this.cardRects[this.selectedPhoto][0], (int) this.cardRects[this.selectedPhoto][1], (int) this.cardRects[this.selectedPhoto][2], (int) this.cardRects[this.selectedPhoto][3], 21, 0);
        } else if (mode == 1) {
            for (int i = 0; i < 16; ++i) {
                this.spriteDrawer.removeButton(i + 12);
            }

            // Offsetting by the letterbox makes the button cover the whole scaled screen, bars
            // included.
            this.spriteDrawer.setSprite(11, 1000, 1000, -1, null, -this.graphics.letterboxX, -this.graphics.letterboxY, this.graphics.scaledWidth, this.graphics.scaledHeight, 20, 0);
        } else if (mode == 3) {
            for (int i = 0; i < 16; ++i) {
                this.spriteDrawer.removeButton(i + 12);
            }

            this.spriteDrawer.setSprite(11, 1000, 1000, -1, null, -this.graphics.letterboxX, -this.graphics.letterboxY, this.graphics.scaledWidth, this.graphics.scaledHeight, 33, 0);
        }
	}

	/**
	 * Rebuilds cardRects from index 0, so earlier card indices stop being valid.
	 */
	private void layoutPhotoSlots(boolean showLabel) {
		this.pointCount = 0;
		this.drawCount = 0;

		for (int slot = 0; slot < this.slotItems.length; ++slot) {
			int itemId = this.slotItems[slot];
			if (itemId >= 0) {
				for (int photoSlot = 0; photoSlot < this.itemSlotCounts[itemId]; ++photoSlot) {
					// The break keeps only the first matching point for each slot and photo slot,
					// so each pair gets one card at most.
					for (int pointIndex = 0; pointIndex < 150; ++pointIndex) {
						if (this.isAway(pointIndex) && this.visitStates[pointIndex][0] == slot && this.visitStates[pointIndex][1] == photoSlot && this.goodsAnimations[this.goodsSlot[itemId]] != null) {
							Rect rect = this.goodsAnimations[this.goodsSlot[itemId]].getRect(this.visitStates[pointIndex][1] + 4, 0, 0);
							this.cardRects[this.pointCount][2] = 300.0F;
							// Cards are 300 wide and two thirds as tall, which is 200.
							this.cardRects[this.pointCount][3] = this.cardRects[this.pointCount][2] * 2.0F / 3.0F;
							// Point 120 is placed at the room anchor rather than at a goods slot.
							if (pointIndex == 120) {
								this.cardRects[this.pointCount][0] = (float) this.anchorPositions[this.systemData[14]][0] - this.cardRects[this.pointCount][2] / 2.0F;
								this.cardRects[this.pointCount][1] = (float) this.anchorPositions[this.systemData[14]][1] - this.cardRects[this.pointCount][3] / 2.0F - 20.0F;
							} else {
								this.cardRects[this.pointCount][0] = (float) this.slotPositions[this.systemData[14]][slot][0] + (float) rect.left - this.cardRects[this.pointCount][2] / 2.0F;
								this.cardRects[this.pointCount][1] = (float) rect.top + (float) this.slotPositions[this.systemData[14]][slot][1] - this.cardRects[this.pointCount][3] / 2.0F - 20.0F;
							}

							// Card i pairs with button id i + 12, and cardSlots maps it back to
							// its point.
							this.cardSlots[this.pointCount] = pointIndex;
							// The 80x80 touch button is centred on the card. With x 100 it starts
							// at 100 + 150 - 40 = 210.
							this.spriteDrawer.setSprite(this.pointCount + 12, 1000, 1000, -1, null, (int) this.cardRects[this.pointCount][0] + (int) this.cardRects[this.pointCount][2] / 2 - 40, (int) this.cardRects[this.pointCount][1] + (int) this.cardRects[this.pointCount][3] / 2 - 40, 80, 80, 21, this.pointCount);
							if (showLabel) {
								this.spriteDrawer.fontSizes[this.pointCount + 12] = 24;
							}

							++this.pointCount;
							++this.drawCount;
							break;
						}
					}
				}
			}
		}
	}

	private void drawCatCard(int index) {
		if ((this.albumPageMasks[index][0] & 1) != 0 && (this.pagePhotos[0] != null || this.pageIndex != 0)) {
			// Draws the previous, current and next page of six cells each, so a drag shows its
			// neighbours. Offsets -6..-1 sit one screen width left and 6..11 one screen width
			// right.
			for (int offset = -6; offset < 12; ++offset) {
				int slotIndex = this.pageIndex * 6 + offset;
				// Each mask word holds 32 slots, so 96 slots take three words. Slot 40 is bit 8 of
				// word 1.
				if (slotIndex >= 0 && slotIndex < 96 && (this.albumPageMasks[index][slotIndex / 32] & 1 << slotIndex % 32) != 0 && this.pagePhotos[slotIndex] != null) {
					int x = this.albumCellPositions[(offset + 6) % 6][0] + ((offset + 6) / 6 - 1) * this.graphics.scaledWidth - this.scrollOffset;
					// bestShots is one-based, so 0 means no best shot is set.
					if (slotIndex + 1 == this.bestShots[index]) {
						this.graphics.drawGlyph(this.images[11], x, this.albumCellPositions[slotIndex % 6][1], 0);
					} else {
						this.graphics.drawGlyph(this.images[10], x, this.albumCellPositions[slotIndex % 6][1], 0);
					}

                    this.drawImageOrError(this.pagePhotos[slotIndex], (cellSize[0] - cellSize[2]) / 2 + x + 2, this.albumCellPositions[slotIndex % 6][1] + 20, cellSize[2], cellSize[3]);
                    this.graphics.drawGlyph(this.images[this.frameIndices[slotIndex % 6]], x + 142 - 2, this.albumCellPositions[slotIndex % 6][1] - 27, 0);
                    // The pulse overlay is drawn only on the selected cell while state is 200.
                    if (slotIndex % 6 == this.selectedSlot && this.state == 200) {
                        this.graphics.drawGlyph(this.images[713], x + 142, this.albumCellPositions[slotIndex % 6][1], 1);
                        this.graphics.setAlpha(this.imageLoader.pingPong(this.frameCount, 16) * 16);
                        this.graphics.drawGlyph(this.images[714], x + 142, this.albumCellPositions[slotIndex % 6][1], 1);
                        this.graphics.setAlpha(255);
                    }
                }
            }

            this.drawTabButtons(this.pageIndex + 1, this.getSlotRow(index), this.language == LOCALE_JP ? -72 : -76);
        } else {
            this.graphics.drawGlyph(this.images[10], (float) this.albumCellPositions[0][0], (float) this.albumCellPositions[0][1], 0);
            this.graphics.setColorScale(this.fadeAlpha, this.fadeAlpha, this.fadeAlpha);
            this.drawFace(this.albumImageIds[index], this.albumCellPositions[0][0] + 142, this.albumCellPositions[0][1] + 100, 3);
            this.graphics.setColorScale(1.0F, 1.0F, 1.0F);
            this.graphics.setFontSize(24);
            this.graphics.setArgb(0, 0, 0, 128);
            this.graphics.drawText("No picture", (float) (this.albumCellPositions[0][0] + 142), (float) (this.albumCellPositions[0][1] + 160), 1);
            this.graphics.setAlpha(255);
            this.graphics.drawGlyph(this.images[this.frameIndices[0]], (float) (this.albumCellPositions[0][0] + 142 - 2), (float) (this.albumCellPositions[0][1] - 27), 0);
        }

	}

	/**
	 * Returns 18/6 = 3 or 72/6 = 12 base pages plus the extra pages bought for this slot.
	 */
	public int getSlotRow(int slot) {
		return (slot < 140 ? 18 : 72) / 6 + this.albumPageCounts[slot];
	}

	/**
	 * Slots 140 and up start with 72 photos and the others with 18, plus 6 per extra page. Slot 5
	 * with 2 extra pages holds 30.
	 */
	public int getSlotCapacity(int slot) {
		return (slot < 140 ? 18 : 72) + this.albumPageCounts[slot] * 6;
	}

	/**
	 * Returns false when the rename fails or throws.
	 */
	private boolean renamePhoto(String from, String to) {
		boolean out = false;

		try {
			String basePath = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
			String fromPath = new StringBuilder(String.valueOf(basePath)).append(from).append(".png").toString();
			File f = new File(fromPath);
			String toPath = new StringBuilder(String.valueOf(basePath)).append(to).append(".png").toString();
			if (f.renameTo(new File(toPath))) {
				out = true;
			}
		} catch (Exception ex) {
		}

		return out;
	}

	/**
	 * Returns true whenever no exception occurs, whether or not a file was there.
	 */
	private boolean deletePhoto(String name) {
		boolean out = false;

		try {
			String basePath = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
			String path = new StringBuilder(String.valueOf(basePath)).append(name).append(".png").toString();
			(new File(path)).delete();
			out = true;
		} catch (Exception ex) {
		}

		return out;
	}

	private boolean photoExists(String name) {
		boolean exists = false;

		try {
			String basePath = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
			String path = new StringBuilder(String.valueOf(basePath)).append(name).append(".png").toString();
			File f = new File(path);
			exists = f.exists();
		} catch (Exception ex) {
		}

		return exists;
	}

	private int savePhoto(Bitmap image, String name, boolean thumbnail) {
		return this.savePhotoFile(image, name, thumbnail, false);
	}

	// With a null name the image goes to external storage (screenshot or wallpaper) and the gallery.
	private int savePhotoFile(Bitmap image, String name, boolean thumbnail, boolean wallpaper) {
		try {
			String dir;
			String fileName;
			Date date;
			if (name == null) {
				int permission = this.checkStoragePermission();
				if (0 < permission) {
					return permission;
				}

				if (wallpaper) {
					dir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/wallpaper/Neko Atsume/").toString();
					date = new Date();
					fileName = "wallpaper_" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(date) + ".png";
				} else {
					// The two folder names differ only by systemData[13].
					if (this.systemData[13] == 1) {
						dir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Neko Atsume/").toString();
					} else {
						dir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Nako Atsume/").toString();
					}

					date = new Date();
					fileName = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(date) + ".png";
				}
			} else {
				dir = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
				fileName = name + ".png";
			}

			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}

			f = new File(new StringBuilder(String.valueOf(dir)).append(fileName).toString());
			FileOutputStream stream = new FileOutputStream(f, false);
			if (thumbnail) {
				// The thumbnail is 300x200 in scaled units, turned into view pixels. For example,
				// viewWidth 1080 over scaledWidth 960 gives a width of 337.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, (int) (300.0F * this.graphics.viewWidth / (float) this.graphics.scaledWidth), (int) (200.0F * this.graphics.viewHeight / (float) this.graphics.scaledHeight), false);
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}

			stream.close();
			this.lastSavedPath = new StringBuilder(String.valueOf(dir)).append(fileName).toString();
			if (name == null) {
				this.addImageToGallery(new StringBuilder(String.valueOf(dir)).append(fileName).toString());
			}
		} catch (Exception ex) {
			Log.e("Error", "" + ex.toString());
			return 1;
		}

		return 0;
	}

	/**
	 * Returns 0 when write access is held, 2 when a rationale should be shown, and 3 when access
	 * is still missing and no rationale is due. It may block in requestStoragePermission.
	 */
	private int checkStoragePermission() {
		int result = 0;
		if (!this.hasStoragePermission()) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				result = 2;
			} else {
				this.requestStoragePermission();
				if (!this.hasStoragePermission()) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
						result = 3;
					} else {
						result = 2;
					}
				}
			}
		}

		return result;
	}

	// Blocks until the permission result handler clears the flag.
	private void requestStoragePermission() {
		this.externalScreenOpen = true;
		ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);

		while (true) {
			if (!this.externalScreenOpen) {
				return;
			}

			try {
				Thread.sleep(300L);
			} catch (Exception ex) {
			}
		}
	}

	private boolean hasStoragePermission() {
		// 0 is PERMISSION_GRANTED.
		return 0 == ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/**
	 * Opens this app's system settings page, where a permission refused without rationale can
	 * still be granted.
	 */
	public static void openAppSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		context.startActivity(intent);
	}

	/**
	 * Registers the file by path so it appears in the media gallery.
	 */
	private void addImageToGallery(String filePath) {
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = this.activity.getContentResolver();
		values.put("mime_type", "image/png");
		values.put("_data", filePath);
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void countSavedPhotos() {
		for (int i = 0; i < 150; i++) {
			this.albumFilledCount[i] = 0;
			// Slots 140..149 are counted even when not unlocked.
			if (this.unlocked[i] || i >= 140) {
				int count = this.getSlotCapacity(i);

				for (int j = 0; j < count; j++) {
					// j is never negative here, so the name is fixed and no free slot is searched.
					if (this.hasSavedPhoto(this.getPhotoFileName(i, j))) {
						this.albumFilledCount[i]++;
					}
				}
			}
		}
	}

	private boolean hasSavedPhoto(String name) {
		return this.photoExists(name);
	}

	private byte[] readPhotoBytes(String name) {
		FileInputStream stream = null;
		byte[] bytes = null;

		try {
			String basePath = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
			String fileName = new StringBuilder(String.valueOf(name)).append(".png").toString();
			stream = new FileInputStream(new StringBuilder(String.valueOf(basePath)).append(fileName).toString());
			BufferedInputStream buffered = new BufferedInputStream(stream);
			// available() is taken as the whole file size. Missing or empty files give null, and
			// lastFileSize is then left unchanged.
			int available = stream.available();
			if (available > 0) {
				this.lastFileSize = available;
				bytes = new byte[available];
				buffered.read(bytes);
				stream.close();
			}

			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ex2) {
				}
			}
		} finally {
			// Closing again after an earlier close has no further effect.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ex3) {
				}
			}
		}

		return bytes;
	}

	/**
	 * Clamps the drag sum to 0..200. The 0.001 keeps values like 199.9995 from truncating to 199.
	 */
	private int getPicAdder() {
		int value = (int) (this.dragOffset + this.dragDeltaX + 0.001F);
		if (value < 0) {
			value = 0;
		}

		return value <= 200 ? value : 200;
	}

	   private void drawCamera() {
	      drawRoom(false);
	      int x = -80 - scrollX;

	      // These states draw only the room, with no camera overlay, tabs or dialogs.
	      switch (state) {

	      case 50:
	      case 55:
	      case 60:
	      case 65:
	      case 100:
	      case 101:
	      case 102:
	      case 103:
	      case 104:
	      case 105:
	      case 106:
	         break;

	      default:
	         // The overlay pulses its alpha between 16 and 32 with the phase.
	         if (this.cameraMode == 1 || this.cameraMode == 3) {

	            this.graphics.setArgb(0, 0, 255,
	               16 + (imageLoader.pingPong(this.phase, 16)));
	            this.graphics.fillScreen();
	            this.graphics.setAlpha(255);
	            this.graphics.drawGlyph(this.images[700], 320.0f, 480.0f, 3);

	         } else if (this.cameraMode == 2) {
	            // The highlight is padded horizontally by picAdder and vertically by two thirds of
	            // it. For picAdder 90 that is 45 px left, 30 px above, width + 90 and height + 60.
	            int picAdder = getPicAdder();
	            float left = this.cardRects[this.selectedPhoto][0];
	            float top = this.cardRects[this.selectedPhoto][1];
	            float width = this.cardRects[this.selectedPhoto][2];
	            float height = this.cardRects[this.selectedPhoto][3];

	            this.graphics.setArgb(0, 0, 255,
	               16 + (imageLoader.pingPong(this.phase, 16)));

	            this.graphics.fillRect(left - (picAdder / 2), top - (2 * (picAdder / 2) / 3), width
	               + picAdder, height + (2 * picAdder / 3));

	            this.graphics.setArgb(255, 255, 255, 255);
	            float x1 = left - (picAdder / 2); float x2 = left - (picAdder / 2) + width + picAdder;
	            float y1 = top - (2 * (picAdder / 2) / 3); float y2 = top - (2 * (picAdder / 2) / 3) + height + (picAdder * 2 / 3);
	            // A failing line draw is ignored, so the outline never stops the frame from
	            // drawing.
	            try {
	               graphics.drawLine(x1, y1, x1, y2);
	               graphics.drawLine(x1, y2, x2, y2);
	               graphics.drawLine(x2, y1, x2, y2);
	               graphics.drawLine(x1, y1, x2, y1);
	            } catch (Exception e) {
	            }

	            graphics.drawGlyph(images[700], left + width / 2.0f, top + height / 2.0f, 3);

	            // Red corners show while picAdder is below 200 and textured corners once it is
	            // above 0. In between, both kinds alternate.
	            drawPhotoFrame((int) x1, (int) x2, (int) y1, (int) y2,
	               picAdder < 200, picAdder > 0);
	         } else {
	            for (int i = 0; i < this.pointCount; ++i) {
	               this.graphics.drawGlyph(this.images[735], this.cardRects[i][0]
	                  + (this.cardRects[i][2] / 2.0f) + x, this.cardRects[i][1]
	                  + (this.cardRects[i][3] / 2.0f), 3);
	            }
	         }

	         // per camera mode: brightness of the three menu tabs
	         float colorScales[][] = { { 1.0f, 0.5f, 0.5f }, { 0.5f, 1.0f, 0.5f }, { 1.0f, 0.5f, 0.5f }, { 0.5f, 0.5f, 1.0f } };
	         // colorScales is indexed by cameraMode, so cameraMode must stay within 0..3.
	         this.graphics.setColorScale(colorScales[this.cameraMode][0], colorScales[this.cameraMode][0], colorScales[this.cameraMode][0]);

	         this.graphics.drawGlyph(
	                 this.images[701],
	                 (10 - graphics.letterboxX) + 120,
	                 (10 - graphics.letterboxY),
	                 0);

	         this.graphics.setColorScale(colorScales[this.cameraMode][1], colorScales[this.cameraMode][1], colorScales[this.cameraMode][1]);
	         this.graphics.drawGlyph(
	                 this.images[702],
	                 (10 - graphics.letterboxX) + 240,
	                 (10 - graphics.letterboxY),
	                 0);

	         // The third tab exists only once flag 20 is set.
	         if (this.isFlagSet(20)) {
	            this.graphics.setColorScale(colorScales[this.cameraMode][2], colorScales[this.cameraMode][2], colorScales[this.cameraMode][2]);
	            this.graphics.drawGlyph(
	                    this.images[703],
	                    (10 - graphics.letterboxX) + 360,
	                    (10 - graphics.letterboxY),
	                    0);

	         }

	         this.graphics.setColorScale(1.0f, 1.0f, 1.0f);

	         if (state == 61) {
	            drawYesNo();
	            graphics.drawGlyph(this.images[10], 177.0f, 160.0f, 0);
	            drawImageOrError(this.photoHandle, (cellSize[0] - cellSize[2]) / 2 + 177 + 2, 180,
	            		cellSize[2], cellSize[3]);

	         }

	         if (state == 71 && albumList != null) {
	            albumList.draw();
	         }

	         if (state == 63) {
	            this.graphics.setArgb(0, 0, 0, 64);
	            this.graphics.fillScreen();
	            this.graphics.setAlpha(255);
	            drawCatCard(albumId);
	         }

	         if (state == 64) {
	            drawYesNo();
	            graphics.drawGlyph(this.images[10], 177.0f, 160.0f, 0);
	            drawImageOrError(this.pagePhotos[this.deletePhotoIndex],
	            		(cellSize[0] - cellSize[2]) / 2 + 177 + 2, 180, cellSize[2], cellSize[3]);

	         }

	         if (state == 80) {
	            graphics.drawGlyph(this.images[758],
	            		this.boxPos[0], this.boxPos[1] + 150, 0);

	            this.graphics.setFontSize(30);
	            this.graphics.setArgb(0, 0, 0, 255);
	            if (language == LOCALE_JP) {
	            	this.graphics.drawText("\u7167\u7247\u4fdd\u5b58\u8fdb\u4e86\u76f8\u518c",
	            			this.boxPos[0] + 48, this.boxPos[1] + 150 + 31 + 5, 0);
	            } else {
	            	this.graphics.drawText("Saved to album.",
	            			this.boxPos[0] + 48, this.boxPos[1] + 150 + 31 + 5, 0);

	            }
	            this.graphics.setFontSize(30);
	            graphics.drawGlyph(this.images[13],
	            		(this.boxPos[0] + 440), (this.boxPos[1] + 130) + 150 + imageLoader.pingPong(phase / 2, 8), 0);

	            graphics.drawGlyph(this.images[10], 177.0f, 160.0f, 0);
	            drawImageOrError(this.photoHandle, (cellSize[0] - cellSize[2]) / 2 + 177 + 2,
	            		180, cellSize[2], cellSize[3]);

	         }

	         if (state == 90 || state == 91 || state == 92) {
	            drawFishCounts();
	         }

	         break;
	      }

	   }

	   private void drawPhotoFrame(int x1, int x2, int y1, int y2, boolean drawRed,
		      boolean drawTexture) {
			int i = 0;
			// Corner order is top-left, bottom-left, top-right, bottom-right, matching animation
			// frames 0..3 (red) and 4..7 (textured).
			int coordinates[][] = { { x1, y1 }, { x1, y2 }, { x2, y1 }, { x2, y2 } };

			int timer = this.phase / 2;
			if (drawRed) {
				// When both kinds are enabled they swap every 35 timer steps, which is 70 phase
				// ticks, because timer is phase / 2.
				if (!drawTexture || timer % 70 < 35) {
					for (i = 0; i < 4; ++i) {
						animations[0].setMotion(i);
						animations[0].update(timer);
						animations[0]
								.draw(this.graphics, coordinates[i][0], coordinates[i][1], 0, 0);
					}
				}
			}
			if (drawTexture) {
				if (!drawRed || timer % 70 >= 35) {
					for (i = 0; i < 4; ++i) {
						animations[0].setMotion(i + 4);
						animations[0].update(timer);
						animations[0]
								.draw(this.graphics, coordinates[i][0], coordinates[i][1], 0, 0);
					}
				}
			}
		}

	   private void handleSettingsInput() {
		   // Remember whether touch input was already locked so that only a lock taken here is
		   // released at the end.
		   boolean touchLocked = imageLoader.locked;

	      this.imageLoader.lock();
	      if (imageLoader.isTapped(104, 594, 75, 76)) {
	    	  this.systemData[16] = this.systemData[16] ^ 1;
	         saveGame("change memory");
	      }

	      this.buttonPressed[0] = false;
	      this.buttonPressed[1] = false;

	      int status = this.imageLoader.getButtonState(110, 490, 200, 91);

		switch (status) {
		// Releasing the button selects mode 0 and then falls through so the button is also drawn
		// pressed. The sound plays only when the mode actually changes.
		case 2:
			if (chosenLanguage != 0) {
				this.soundPlayer.playSe(0);
			}
			chosenLanguage = 0;
		case 1:
			this.buttonPressed[0] = true;
			break;
		default:
			break;
		}

	      // The second button is polled only when the first is untouched, so one touch never
	      // affects both.
	      if (status == 0) {
			switch (this.imageLoader.getButtonState(330, 490, 200, 91)) {
			case 1:
				this.buttonPressed[1] = true;
				break;
			case 2:
				if (chosenLanguage != 1) {
					this.soundPlayer.playSe(0);
				}
				chosenLanguage = 1;
			    this.buttonPressed[1] = true;
				break;
			default:
				break;
			}
		}

	      if (!touchLocked) {
	    	  this.imageLoader.unlock();
	      }

	      switch (this.pendingAction) {
	      case 1:
	         this.soundPlayer.playSe(1);
	         this.settingsOpen = false;
	         this.spriteDrawer.clear();
	         this.spriteDrawer.setSprite(0, 652, 652, -1, null, (10 - graphics.letterboxX), (10 - graphics.letterboxY), 122, 128, 0,
						0);

	         // Closing with a changed memory flag or a language that differs from chosenLanguage
	         // restarts the game. The early return skips the slider handling for this frame.
	         if ((this.systemData[16] != (this.hasAltBackground ? 1 : 0))
	            || (this.chosenLanguage != this.language)) {
	            startNewGame();
	            restartOnResume = false;
	            restarting = true;
	            this.nextProc = 2;
	            this.phase = 2;
	            this.state = 0;
	            this.phaseTimer = 0;
	            this.spriteDrawer.clear();
	            releaseSprites();
	            // The change is recorded before language is overwritten, otherwise it could never
	            // be detected.
	            if (this.language != this.chosenLanguage) {
	               languageChanged = true;
	            }
	            this.language = this.chosenLanguage;

	            objectsVisible = false;
	            this.saveOptions();
	            return;
	         }

	         break;

	      default:

	         break;
	      }

	      if (imageLoader.isTouching(this.bgmSliderPos[0] - 30,
	         this.bgmSliderPos[1] - 10, 11 * 36, 5 * 16)) {
	         // Each 33 px of the track is one step. A touch 200 px right of the slider origin
	         // gives level 6.
	         int level = (imageLoader.x[imageLoader.pointer] - this.bgmSliderPos[0]) / 33;

	         // The value moves one step per frame towards the touched level, so a drag from 3 to 6
	         // takes three frames. It is clamped to 0..10, and sound and save happen only when the
	         // value really changed. The volume passed on is value * 10, giving 0..100.
	         if (this.systemData[3] < level) {
	            ++this.systemData[3];
	            if (this.systemData[3] > 10) {
	               this.systemData[3] = 10;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setBgmVolume(this.systemData[3] * 10);
	               this.saveGame("change BGM volume");

	            }
	         } else if (this.systemData[3] > level) {
	            --this.systemData[3];
	            if (this.systemData[3] < 0) {
	               this.systemData[3] = 0;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setBgmVolume(this.systemData[3] * 10);
	               this.saveGame("change BGM volume");

	            }
	         }

	      }

	      if (imageLoader.isTouching(this.seSliderPos[0] - 30,
	         this.seSliderPos[1] - 10, 11 * 36, 5 * 16)) {
	         int level = (imageLoader.x[imageLoader.pointer] - this.seSliderPos[0]) / 33;

	         if (this.systemData[2] < level) {
	            ++this.systemData[2];
	            if (this.systemData[2] > 10) {
	               this.systemData[2] = 10;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setSeVolume(this.systemData[2] * 10);
	               this.saveGame("change SFX volume");

	            }
	         } else if (this.systemData[2] > level) {
	            --this.systemData[2];
	            if (this.systemData[2] < 0) {
	               this.systemData[2] = 0;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setSeVolume(this.systemData[2] * 10);
	               this.saveGame("change SFX volume");

	            }
	         }

	      }

	   }

	   private void drawSettings() {

		graphics.drawGlyph(this.images[720], this.bgmSliderPos[0] - 146, this.bgmSliderPos[1] + 14, 0);

	      this.graphics.drawGlyph(this.images[715], this.bgmSliderPos[0] - 20, this.bgmSliderPos[1] + 6, 0);

	      // The filled part of the track is clipped to value * 33 px, so 330 px at the maximum of
	      // 10.
	      this.graphics.drawGlyphAnchored(this.images[716], 0, 0,
	         this.systemData[3] * 33, 3 * 17, this.bgmSliderPos[0] - 20, this.bgmSliderPos[1] + 6, 0);

	      // The knob sits at the end of the filled part, shifted 20 px left to centre it.
	      this.graphics.drawGlyph(this.images[719], this.bgmSliderPos[0] - 20
	         + (this.systemData[3] * 33) - 20, this.bgmSliderPos[1] - 8, 0);

	      graphics.drawGlyph(this.images[721], this.seSliderPos[0] - 146, this.seSliderPos[1] + 14, 0);

	      this.graphics.drawGlyph(this.images[715], this.seSliderPos[0] - 20, this.seSliderPos[1] + 6, 0);

	      this.graphics.drawGlyphAnchored(this.images[716], 0, 0,
	         this.systemData[2] * 33, 3 * 17, this.seSliderPos[0] - 20, this.seSliderPos[1] + 6, 0);
	      this.graphics.drawGlyph(this.images[719], this.seSliderPos[0] - 20
	         + (this.systemData[2] * 33) - 20, this.seSliderPos[1] - 8, 0);

	      // The button of the mode that is not selected is dimmed. A pressed button gets a bluish
	      // tint that overrides the dimming.
	      if (chosenLanguage == 1)
				this.graphics.setColorScale(0.76f, 0.76f, 0.76f);
	      if (buttonPressed[0]) {
	         this.graphics.setColorScale(0.8f, 0.8f, 0.95f);
	      }
	      graphics.drawGlyph(this.images[637], 120.0f, 500.0f, 0);

		  if (chosenLanguage == 0)
				this.graphics.setColorScale(0.76f, 0.76f, 0.76f);
			else
				this.graphics.setColorScale(1.0f, 1.0f, 1.0f);
	      if (buttonPressed[1]) {
	         this.graphics.setColorScale(0.8f, 0.8f, 0.95f);

	      }

	      graphics.drawGlyph(this.images[636], 340.0f, 500.0f, 0);

	      this.graphics.setColorScale(1.0f, 1.0f, 1.0f);
	      graphics.drawGlyph(this.images[717], 120.0f, 610.0f, 0);

	      if (this.systemData[16] != 0) {
	    	  graphics.drawGlyph(this.images[718], 120.0f, 610.0f, 0);
	      }

	      graphics.setFontSize(28);
	      this.graphics.setRgb(0, 0, 0);
	      if (language == LOCALE_JP) {
	    	  graphics.drawText("\u964d\u4f4e\u90e8\u5206\u753b\u8d28", 176.0f, 618.0f, 0);

	    	  this.graphics.setFontSize(24);

	        graphics.drawText("(\u8bf7\u4f7f\u7528\u5185\u5b58\u5c11\u7684\u673a\u578b)", 106.0f, 658.0f, 0);

	      } else {
	    	 graphics.drawText("Reduce Image Quality", 176.0f, 618.0f, 0);

		      this.graphics.setFontSize(24);
		      graphics.drawText("(For devices with low memory)", 170.0f, 658.0f, 0);

	      }

	   }

	   private void updateDailyPanel() {
	      // A null text is normalised so that the equals check below cannot throw.
	      if(aikotobaText==null){
	    	  aikotobaText="";
	      }
	      if (aikotobaText.equals("")) {

	         // A finished request is consumed once and dropped, so the response is parsed a single
	         // time.
	         if (campaignRequest != null && !campaignRequest.running) {
	            aikotobaKey = campaignRequest.result;
	            campaignRequest = null;

	            getTodayAikotoba();
	         }
	      } else {

	         // Once text is present, this counter drives the message animation and stops at 20.
	         // messageBaseY needs 21 entries and messageOffsets needs 42.
	         if ((++dailyPanelFrame) > 20) {
	            dailyPanelFrame = 20;

	         }

	      }

	      if (businessSignal) {
	         return;
	      }

	      // While the yes/no dialog is open, all other actions are blocked. The dialog result is
	      // acted on only in the frame it closes.
	      if (this.actionLocked) {
	         updateYesNo();

	         if (this.dialogOpen) {
	            return;
	         }
	         this.actionLocked = false;

	         if (this.confirmResult == 0) {

	            Uri uri = Uri.parse("http://www.fan-site.example/archives/3863?aa=");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);

	         }
	      }

	      Uri uri;
	      Intent intent;

	      switch (this.pendingAction) {
	      case 1:
	         this.soundPlayer.playSe(1);
	         this.dailyPanelOpen = false;
	         this.scheduleUpdateIfIdle();
	         this.spriteDrawer.clearLayer(5);
	         this.spriteDrawer.setLayer(0);

	         this.spriteDrawer.setSprite(0, 652, 652, -1, null, (10 - graphics.letterboxX), (10 - graphics.letterboxY), 122, 128, 0,
						0);
	         break;

	      case 27:
	         this.scheduleUpdateIfIdle();

	         this.soundPlayer.playSe(7);

				uri = Uri.parse("http://publisher.example/app/nekoatsume/add_counter.php?");
	         intent = new Intent(Intent.ACTION_VIEW, uri);
	         activity.startActivity(intent);

	         break;

	      case 28:
				this.scheduleUpdateIfIdle();
				this.soundPlayer.playSe(7);

				// Without the app a message is shown instead. Encoding or launch failures are
				// swallowed.
				if (isPackageInstalled("com.twitter.android")) {
					try {
						uri = Uri.parse("twitter://post?message= "
								+ URLEncoder.encode("#", "UTF-8")
								+ "\u732B\u54AA\u540E\u9662 " + " http://www.cat-game.example");
						intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					} catch (Exception e) {
					}

				} else {
					if (language == LOCALE_JP) {
						setSystemMessage("无法识别%rTwitter应用");
					} else {
						setSystemMessage("Unable to access the%rTwitter app.");
					}
				}
				break;

	      case 29:
	         // A link is opened only for a selection inside [0, poll()). While poll() is negative
	         // (still loading), nothing opens.
	         if (this.spriteDrawer.getTag(0) >= 0) {
	            if (this.spriteDrawer.getTag(0) < this.itemList
	               .poll()) {

	               String link = this.itemList.getLink(this.spriteDrawer
	                  .getTag(0));

	               if (link != null) {
	                  this.soundPlayer.playSe(0);

	                  uri = Uri.parse(link);
	                  intent = new Intent(Intent.ACTION_VIEW, uri);
	                  activity.startActivity(intent);

	               }
	            }
	         }
	         break;

	      case 41:

	         // The action is ignored until the message animation has run at least 15 frames.
	         if (this.dailyPanelFrame >= 15) {

	            this.dailyPanelOpen = false;

	            this.scheduleUpdateIfIdle();

	            this.spriteDrawer.clearLayer(5);
	            this.spriteDrawer.setLayer(0);

	            this.soundPlayer.playSe(0);

	            this.startFade(14, 4, 4);

	         }

	         break;

	      default:
	         break;
	      }
	   }

	   private void drawDailyPanel() {
	      // The character is passed as 0 before the shelf panel is drawn and as 1 after it. The
	      // face therefore appears behind or in front of the panel, depending on messageOffsets.
	      drawAikotobaMessage(0, 0);
	      this.graphics.drawGlyph(this.images[683], 320.0f, 282, 1);
	      this.setTouchRect(50, 282, 540, 410);
	      drawAikotobaMessage(1, 0);

	      int count = this.itemList.poll();

	      for (int i = 0; i < count; ++i) {
	         Texture texture = this.itemList.getTexture(i);
	         if (texture == null) {
	            continue;
	         }

	         this.graphics.drawGlyph(texture, 90 + (i * 157), 518.0f, 0);

	      }

	      // A non-negative count fills the slots left of the three with placeholders. Slots are
	      // 157 px apart, starting at x 90.
	      if (count >= 0) {
	         for (; count < 3; ++count) {

	            this.graphics.drawGlyph(this.images[36], 90 + (count * 157), 518.0f, 0);

	         }

	      } else {
	         // list still loading: spinning indicator in each slot
	         for (int i = 0; i < 3; ++i) {
	            int left = 90 + (i * 157);
	            // The spinner turns 9 degrees per frame.
	            this.graphics.drawGlyphRotatedAtCenter(this.images[597], left + 72,
	               590.0f, 3, (360 - this.phase * 9) % 360);

	         }

	      }

	      if (this.actionLocked) {
	         this.spriteDrawer.drawLayer(5);

	         this.graphics.setArgb(0, 0, 0, 64);
	         this.graphics.fillScreen();
	         this.graphics.setAlpha(255);
	         drawYesNo();

	      }

	   }

	   private void drawAikotobaMessage(int chara, int offsetY) {
	      // Nothing is drawn until the animation counter has started.
	      if (this.dailyPanelFrame != 0) {
	         if (chara == 0) {

	        	 this.graphics.drawGlyph(this.images[682],
	        	 188.0f, this.messageBaseY[this.dailyPanelFrame] + 113 + offsetY, 0);

	        	 this.graphics.setFontSize(30);
	        	 graphics.setRgb(0, 0, 0);
	        	 this.graphics.drawTextRotated(this.aikotobaText, 316.0f,
	        			 this.messageBaseY[this.dailyPanelFrame] + 219 + offsetY, 3, 3.4f);

	         }

	         // Even entries select the layer (0 or 1) for the face, and odd entries give its y
	         // offset for that animation step.
	         if (this.messageOffsets[this.dailyPanelFrame * 2 + 0] == chara) {
	            this.graphics.drawGlyph(this.faceImage, 356.0f,
	               this.messageOffsets[this.dailyPanelFrame * 2 + 1] + 241 + offsetY, 0);
	         }
	      }
	   }

	   private void getTodayAikotoba() {
	      // Cleared first, so a missing key or a status other than 1 leaves the text empty.
	      this.aikotobaText = "";

	      // The reads must follow the response order: status, text, id, hint.
	      if (aikotobaKey != null && !aikotobaKey.equals("") && this.getConResNextInt() == 1) {
	         this.aikotobaText = this.getConResNextString();
	         this.aikotobaId = this.getConResNextInt();
	         this.aikotobaHint = this.getConResNextString();
	      }

	   }

    private void updateSupport() {
        switch (state) {
            case 0:
                loadSysImages(16);
                state = 1;
                // fall through
            case 1:
                spriteDrawer.clear();
                mainMenuOpen = false;
                subPanelOpen = false;
                spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
                if (language == LOCALE_JP) {
                    spriteDrawer.setSprite(1, 19, 19, -1, null, 152, 258, 336, 72, 38, 0);
                    spriteDrawer.setSprite(2, 32, 32, -1, null, 152, 455, 336, 72, 39, 0);
                    spriteDrawer.setSprite(4, 26, 26, -1, null, 183, 736, 274, 72, 45, 0);
                } else {
                    spriteDrawer.setSprite(1, 19, 19, -1, null, 152, 244, 336, 72, 38, 0);
                    spriteDrawer.setSprite(2, 32, 32, -1, null, 152, 455, 336, 72, 39, 0);
                    spriteDrawer.setSprite(4, 26, 26, -1, null, 183, 736, 274, 72, 45, 0);
                }
                state = 2;
                break;
            case 2:
                externalScreenOpen = false;
                spriteDrawer.releaseButton(1);
                switch (pendingAction) {
                    case 0:
                        buildMainMenu(37);
                        state = 10;
                        break;
                    case 1:
                        {
                            soundPlayer.playSe(0);
                            startFade(3, 4, 4);
                            spriteDrawer.clearLayer(5);
                            spriteDrawer.setLayer(0);
                            break;
                        }
                    case 38:
                        showPasswordDialog();
                        state = 200;
                        spriteDrawer.pressButton(1);
                        break;
                    case 39:
                        openEnqueteInput();
                        state = 500;
                        spriteDrawer.pressButton(2);
                        break;
                    case 40:
                        state = 100;
                        setAdvice(25);
                        break;
                    case 45:
                        if (language == LOCALE_JP) {
                            showYesNo("\u8981\u8bbf\u95ee\u300c\u732b\u54aa\u540e\u9662\u300d%r\u7684\u7f51\u7ad9\u5417\uff1f",
                                    140);
                        } else {
                            showYesNo("This will take you to the%rNeko Atsume: Kitty Collector%rwebsite. Is that okay?", 140);
                        }
                        state = 20;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                if (updateMainMenu()) {
                    state = 1;
                }
                break;
            case 20:
                if (!dialogOpen) {
                    state = 1;
                    if (confirmResult == 0) {
                        Uri uri = language == LOCALE_JP ? Uri.parse("http://www.game.example/support.html")
                                : Uri.parse("http://www.game.example/en/support.html");
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        activity.startActivity(intent);
                    }
                }
                break;
            case 100:
                if (advice <= 0) {
                    externalScreenOpen = true;
                    Uri uri = Uri.parse("mailto:support@developer.example");
                    Intent intent = new Intent("android.intent.action.SENDTO", uri);
                    intent.putExtra("android.intent.extra.SUBJECT", "\u732b\u54aa\u540e\u9662 \u53cd\u9988");
                    activity.startActivity(intent);
                    state = 2;
                }
                break;
            case 200:
                if (activity.waitingResult && !nameEntered) {
                    break;
                }
                state = 201;
                phaseTimer = 0;
                break;
            case 201:
                if (phaseTimer > 0) {
                    spriteDrawer.releaseButton(1);
                    externalScreenOpen = false;
                    if (activity.returnedString != null && !activity.returnedString.equals("") && !activity.resultFromDialog) {
                        int localResult = checkLocalPassword(activity.returnedString);
                        switch (localResult) {
                            case 1:
                                {
                                    state = 2;
                                    soundPlayer.playSe(7);
                                    break;
                                }
                            default:
                                break;
                        }
                        if (localResult == 0) {
                            String baseUrl = language == LOCALE_JP ? passwordUrl : passwordUrlEn;
                            if (!startRequest(new StringBuilder(String.valueOf(baseUrl)).append("aiko=")
                                    .append(activity.returnedString).append("&sn=").append(systemData[5])
                                    .append("&gn=").append(systemData[6]).toString())) {
                                state = 290;
                                break;
                            }
                            state = 202;
                        }
                        break;
                    }
                    state = 2;
                    break;
                }
                phaseTimer++;
                break;
            case 202:
                if (brochureRequest != null && !brochureRequest.running) {
                    aikotobaKey = brochureRequest.result;
                    brochureRequest = null;
                    if (aikotobaKey != null && !aikotobaKey.equals("")) {
                        int status = getConResNextInt();
                        if (status == 0) {
                            state = 210;
                            break;
                        }
                        if (status == 2) {
                            String dailyAikotoba = getConResNextString();
                            int fishBonus = getConResNextInt();
                            int goldfishBonus = getConResNextInt();
                            if (dailyAikotoba.equals(lastAikotoba)) {
                                dialogColors[0] = 0;
                                returnState = 403;
                                animSpeed = 1.0F;
                                state = 240;
                                break;
                            }
                            rewardFish = fishBonus;
                            rewardGoldFish = goldfishBonus;
                            lastAikotoba = dailyAikotoba;
                            systemData[5] += rewardFish;
                            systemData[6] += rewardGoldFish;
                            if (systemData[18] < 0 || systemData[18] > 5) {
                                systemData[18] = 0;
                            }
                            aikotobaText = activity.returnedString;
                            comments[systemData[18] % 5] = aikotobaText;
                            systemData[18]++;
                            dialogColors[0] = 0;
                            // The fifth stamp grants a reward
                            if (systemData[18] >= 6) {
                                systemData[18] = 1;
                            } else if (systemData[18] == 5) {
                                if (itemProgress[1] < 99) {
                                    dialogColors[0] = 1;
                                    itemProgress[1]++;
                                } else {
                                    dialogColors[0] = 2;
                                    systemData[6] += 3;
                                }
                            }
                            saveGame("success daily aikotoba");
                            soundPlayer.playSe(7);
                            if (language == LOCALE_JP) {
                                setSystemMessage("\u3010\u4eca\u5929\u7684\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u6210\u529f");
                            } else {
                                setSystemMessage("The [daily password] has%rbeen accepted!");
                            }
                            returnState = 310;
                            state = 211;
                            break;
                        }
                        resultCode = getConResNextInt();
                        if (resultCode == 0) {
                            rewardFish = getConResNextInt();
                            rewardGoldFish = getConResNextInt();
                            aikotobaId = getConResNextInt();
                            aikotobaType = getConResNextInt();
                            if (!getCheckAikotobaNiboshi()) {
                                state = 220;
                                break;
                            }
                            soundPlayer.playSe(7);
                            if (language == LOCALE_JP) {
                                setSystemMessage("\u3010\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u6210\u529f");
                            } else {
                                setSystemMessage("The [password] has been%raccepted!");
                            }
                            returnState = 300;
                            state = 211;
                            break;
                        }
                        if (resultCode == 1) {
                            rewardFish = getConResNextInt();
                            rewardGoldFish = getConResNextInt();
                            aikotobaId = getConResNextInt();
                            aikotobaType = getConResNextInt();
                            soundPlayer.playSe(7);
                            clockBase = 0L;
                            saveGame("reset app clock");
                            if (language == LOCALE_JP) {
                                setSystemMessage("\u6e38\u620f\u5185\u65f6\u9488\u91cd\u7f6e%r\u5b8c\u6210");
                            } else {
                                setSystemMessage("The in-game clock has been%rreset.");
                            }
                            state = 211;
                            returnState = 2;
                        }
                        break;
                    }
                    state = 210;
                }
                break;
            case 210:
                if (language == LOCALE_JP) {
                    setSystemMessage("\u3010\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u5931\u8d25\u3002");
                } else {
                    setSystemMessage("[Password] verification failed.");
                }
                state = 211;
                returnState = 2;
                break;
            case 211:
                if (!systemMessageShown) {
                    state = returnState;
                }
                break;
            case 220:
                if (language == LOCALE_JP) {
                    setSystemMessage("\u8fd9\u4e2a\u3010\u53e3\u53f7\u3011%r\u5df2\u7ecf\u4f7f\u7528\u8fc7\u4e86");
                } else {
                    setSystemMessage("This [password] has already%rbeen used.");
                }
                state = 211;
                returnState = 2;
                break;
            case 230:
                if (language == LOCALE_JP) {
                    setSystemMessage("\u3010\u53e3\u53f7\u3011\u8ba4\u8bc1%r\u6210\u529f");
                } else {
                    setSystemMessage("The [password] has been%raccepted!");
                }
                state = 211;
                break;
            case 240:
                if (language == LOCALE_JP) {
                    setSystemMessage("\u5df2\u7ecf\u5f97\u5230\u4e86\u3010\u4eca\u5929\u7684\u53e3\u53f7\u3011%r\u7684\u5c0f\u9c7c\u5e72\u4e86");
                } else {
                    setSystemMessage("You've already received%rfish for the%r[daily password].");
                }
                state = 211;
                break;
            case 290:
                if (language == LOCALE_JP) {
                    setSystemMessage("\u7531\u4e8e\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc%r\u6240\u4ee5\u53d1\u9001\u5931\u8d25");
                } else {
                    setSystemMessage("Failed to connect.%rThis device is not connected to%rthe internet.");
                }
                state = 211;
                returnState = 2;
                break;
            case 300:
            case 310:
                if (phaseTimer > 5) {
                    if (imageLoader.isTapped()) {
                        soundPlayer.playSe(9);
                        if (state == 310) {
                            state = 400;
                            phaseTimer = 0;
                            break;
                        }
                        state = 2;
                    }
                    break;
                }
                phaseTimer++;
                break;
            case 400:
                switch (phaseTimer) {
                    case 0:
                    case 3:
                    case 9:
                        {
                            soundPlayer.playSe(11);
                            break;
                        }
                    default:
                        break;
                }
                if (phaseTimer < 10) {
                    phaseTimer++;
                    break;
                }
                phaseTimer = 0;
                state = 401;
                break;
            case 401:
                {
                    if (phaseTimer < 15) {
                        phaseTimer++;
                        break;
                    }
                    soundPlayer.playSe(4);
                    state = 402;
                    break;
                }
            case 402:
            case 403:
                if (dialogColors[0] == 0) {
                    if (imageLoader.isTapped()) {
                        state = 2;
                    }
                    break;
                }
                if (phaseTimer < 40) {
                    phaseTimer++;
                    break;
                }
                state = 420;
                animSpeed = 1.5F;
                phaseTimer = 0;
                break;
            case 420:
                switch (phaseTimer) {
                    case 4:
                        {
                            soundPlayer.playSe(4);
                        }
                        // fall through
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        animSpeed -= 0.1F;
                        break;
                    case 30:
                        {
                            animSpeed = 1.0F;
                            soundPlayer.playSe(6);
                            if (language == LOCALE_JP) {
                                setSystemMessage("\u96c6\u9f50\u4e865\u5f20\u90ae\u7968\uff01");
                            } else {
                                setSystemMessage("You've collected%rfive stamps!");
                            }
                            if (dialogColors[0] == 1) {
                                rewardFish = 0;
                                rewardGoldFish = 0;
                            } else {
                                rewardFish = 0;
                                rewardGoldFish = 3;
                            }
                            state = 421;
                            break;
                        }
                    default:
                        break;
                }
                phaseTimer++;
                break;
            case 421:
            case 422:
                if (!systemMessageShown) {
                    if (state == 421) {
                        soundPlayer.playSe(7);
                    }
                    state = 422;
                    if (imageLoader.isTapped()) {
                        state = 2;
                        soundPlayer.playSe(0);
                    }
                }
                break;
            case 500:
                if (activity.waitingResult && !nameEntered) {
                    break;
                }
                state = 501;
                phaseTimer = 0;
                break;
            case 501:
                if (phaseTimer > 0) {
                    spriteDrawer.releaseButton(2);
                    externalScreenOpen = false;
                    if (activity.enteredComment.equals("")) {
                        state = 2;
                        break;
                    }
                    // Swap characters that would break the query string for full-width forms
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "\n", "\uff5c");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, " ", "_");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "&", "\uff06");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "%", "\uff05");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "#", "\uff03");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "?", "\uff1f");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "!", "\uff01");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "\"", "\u201d");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "+", "\uff0b");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "-", "\u2212");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, ";", "\uff1b");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "@", "\uff20");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "/", "\uff0f");
                    activity.enteredComment = TextUtil.replace(activity.enteredComment, "\\", "\uffe5");
                    if (!startRequest(new StringBuilder(String.valueOf(enqueteUrl)).append("os=0")
                            .append("&ver=").append(versionName).append("&sn=").append(systemData[5])
                            .append("&gn=").append(systemData[6])
                            .append("&name=").append(Uri.encode(activity.enteredName))
                            .append("&mes=").append(activity.enteredComment).toString())) {
                        state = 290;
                        break;
                    }
                    state = 502;
                    break;
                }
                phaseTimer++;
                break;
            case 502:
                if (brochureRequest != null && !brochureRequest.running) {
                    aikotobaKey = brochureRequest.result;
                    brochureRequest = null;
                    if (aikotobaKey != null && !aikotobaKey.equals("")) {
                        if (getConResNextInt() == 0) {
                            if (language == LOCALE_JP) {
                                setSystemMessage("\u5df2\u7ecf\u53d1\u9001%r\u975e\u5e38\u611f\u8c22");
                            } else {
                                setSystemMessage("Transmission complete.%rThank you very much!");
                            }
                        } else if (language == LOCALE_JP) {
                            setSystemMessage("\u7f51\u7edc\u9519\u8bef%r\u6240\u4ee5\u65e0\u6cd5\u53d1\u9001");
                        } else {
                            setSystemMessage("Failed to transmit due to%ra communications error.");
                        }
                        returnState = 2;
                        state = 211;
                        break;
                    }
                    if (language == LOCALE_JP) {
                        setSystemMessage("\u7f51\u7edc\u9519\u8bef%r\u6240\u4ee5\u65e0\u6cd5\u53d1\u9001");
                    } else {
                        setSystemMessage("Failed to transmit due to%ra communications error.");
                    }
                    returnState = 2;
                    state = 211;
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Wallpaper album state machine, run once per frame. Only state 0 without a pending bonus and
	 * state 1 break out of the switch and reach the list-screen rebuild below. Every other state
	 * returns, so it leaves the current sprites in place.
	 */
	private void updateWallpapers() {
		switch (state) {
			case 0:
				// Coming back from the bonus path only sets state 1, so the next frame rebuilds
				// the list screen without re-creating the cursor.
				if (shopFromWallpapers) {
					shopFromWallpapers = false;
					state = 1;
					return;
				}
				else {
					wallpaperPreviewOpen = false;
					loadSysImages(24);
					mainMenuOpen = false;
					this.subPanelOpen = false;
					spriteDrawer.setSprite(0, 652, 652, -1, null, (10 - graphics.letterboxX), (10 - graphics.letterboxY), 122, 128, 0, 0);
					state = 2;
					scrollOffset = 0;
					this.wallpaperPage = 0;
					hitSlot = -1;
					// four wallpapers per page
					pageCount = ((wallpaperCount + 3) / 4);
					wallpaperScroller = new AlbumCursor(this, pageCount, 1, 1);
					wallpaperScroller.setPosition(-graphics.letterboxX, -graphics.letterboxY);
					wallpaperScroller.setSize(graphics.scaledWidth, graphics.scaledHeight);
					wallpaperScroller.setClip(-graphics.letterboxX, -graphics.letterboxY, graphics.scaledWidth, graphics.scaledHeight);
					wallpaperScroller.setGrid(1, 1);
					wallpaperScroller.showFrame = false;
					wallpaperScroller.setStyle(0);
					wallpaperScroller.setSpacing(0, 0);
					wallpaperScroller.setMode(1);

					for (int i = 0; i < pageCount; i++) {
						wallpaperScroller.setItemData(wallpaperScroller.addItem(-1, "\u98751"), 0, i);
					}
					wallpaperScroller.scrollEnabled = true;
					wallpaperScroller.friction = 0.8f;
					wallpaperScroller.snapSpeed = 32.0f;
					wallpaperScroller.snapFrames = 31;

					wallpaperScroller.scale = pageScale;
					wallpaperScroller.layout();
					wallpaperScroller.setSelected(this.wallpaperPage);
					selectedIndex4 = 0;
					wallpaperScroller.setActive(true);
				}
				break;
			case 1:
				break;
			case 2:
				// Keeps the page from before the cursor update so a drag to another page clears
				// the hit slot and plays the page sound once.
				int previousPage = this.wallpaperPage;
				wallpaperScroller.update(imageLoader, true);
				// Integer division, so the drag is scaled by width over height and truncated:
				// dragX 100 on 640x960 gives 66.
				scrollOffset = ((wallpaperScroller.dragOffset * graphics.scaledWidth) / graphics.scaledHeight);
				this.wallpaperPage = wallpaperScroller.currentPage();
				if (this.wallpaperPage != previousPage) {
					hitSlot = -1;
					soundPlayer.playSe(2);
				}

				atEnd = false;

				// Page buttons and slot taps act only when the cursor is at rest on both axes.
				if ((scrollOffset == 0) && (wallpaperScroller.velocity == 0.0F)) {
					atEnd = true;
				}

				switch (pendingAction) {
					case 0:
						buildMainMenu(61);
						state = 10;
						break;

					case 1:
						soundPlayer.playSe(0);
						startFade(3, 4, 4);
						spriteDrawer.clearLayer(5);
						spriteDrawer.setLayer(0);
						break;

					case 10:
						if (atEnd) {
							// The sound plays only when a previous page exists, and the page index
							// follows the cursor.
							if (this.wallpaperPage > 0) {
								soundPlayer.playSe(2);
							}
							wallpaperScroller.dragOffset = 0;
							wallpaperScroller.velocity = 0;
							wallpaperScroller.scrollBy(-1);
							scrollOffset = 0;
							this.wallpaperPage = wallpaperScroller.currentPage();
							hitSlot = -1;
						}

						break;
					case 11:
						if (atEnd) {
							if (this.wallpaperPage < (pageCount - 1)) {
								soundPlayer.playSe(2);
							}
							wallpaperScroller.dragOffset = 0;
							wallpaperScroller.velocity = 0;
							wallpaperScroller.scrollBy(1);
							scrollOffset = 0;
							this.wallpaperPage = wallpaperScroller.currentPage();
							hitSlot = -1;
						}

						break;

					case 22:
						shopFromWallpapers = true;
						soundPlayer.playSe(0);
						startFade(6, 4, 4);
						blocked = true;
						break;
				}

				if (atEnd) {
					switch (pendingAction) {
						case 14:
							hitSlot = spriteDrawer.getTag(0);
							// Slot index plus four per page picks the wallpaper: page 2, slot 1
							// reads roomOrder[9].
							this.selectedItem = (roomOrder[(hitSlot + (this.wallpaperPage * 4))]);
							// Only items whose bit is set in systemData[20] open a preview. Java masks
							// the shift count to five bits, so selectedItem 32 would test the same
							// bit as 0.
							if ((systemData[20] & (1 << selectedItem)) != 0) {
								soundPlayer.playSe(0);
								backImage = imageLoader.loadTexture(imageNames[selectedItem]);
								drawWallpaperPreview();
								state = 5;
								wallpaperPreviewOpen = true;
							}
							break;
					}
				}
				return;
			case 5:
				switch (pendingAction) {
					// Action 1 clears the preview sprites and sets state 1, so the next frame
					// rebuilds the list screen.
					case 1:
						soundPlayer.playSe(0);
						spriteDrawer.clear();
						state = 1;
						wallpaperPreviewOpen = false;
						return;
					// confirmed lets a later permission prompt in state 9 request access once.
					case 64:
						state = 7;
						confirmed = true;
						this.soundPlayer.playSe(0);
						return;
					case 63:
						soundPlayer.playSe(6);
						if (language == LOCALE_JP) {
							setYesNo("\u8981\u8d2d\u4e70%r\u3010\u58c1\u7eb8\u3011\u5417\uff1f");
						} else {
							setYesNo("Purchase this [wallpaper]?");
						}
						state = 20;
						return;
				}
				return;
			case 6:
				if (!systemMessageShown) {
					state = 9;
					if (language == LOCALE_JP) {
						setSystemMessage("\u4fdd\u5b58\u3010\u58c1\u7eb8\u3011%r\u9700\u8981\u8bbf\u95ee\u5b58\u50a8\u5668");
					} else {
						setSystemMessage("Storage access must be %rauthorized to save wallpapers.");
					}
				}
				return;
			case 9:
				if (!systemMessageShown) {
					if (confirmed) {
						requestStoragePermission();
						// Cleared before the check, so a second denial drops back to the preview
						// instead of asking again.
						confirmed = false;
						if (hasStoragePermission()) {
							state = 7;
						} else {
							state = 22;
						}
					}
					else {
						state = 22;
					}
				}
				return;
			case 7:
				externalScreenOpen = false;
				// The preview texture is released before the full bitmap is decoded, and loaded
				// again once the save is done, whatever its result.
				imageLoader.releaseTexture(backImage);
				backImage = null;
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
						activity.getResources().getIdentifier(imageNames[selectedItem],"drawable",activity.getPackageName()));
				int result = savePhotoFile(bitmap,null,false, true);
				backImage = imageLoader.loadTexture(imageNames[selectedItem]);
				// Result 1 is a failed save, 2 re-asks for storage permission, 3 offers the app
				// settings, and any other value is success.
				switch (result) {
					case 1:
						state = 22;
						if (language == LOCALE_JP) {
							setSystemMessage("\u4fdd\u5b58\u5230\u58c1\u7eb8\u5931\u8d25");
						} else {
							setSystemMessage("Wallpaper saving failed.");
						}
						return;
					case 2:
					case 3:
						if (language == LOCALE_JP) {
							setSystemMessage("\u8bbf\u95ee\u5b58\u50a8\u5668\u5931\u8d25");
						} else {
							setSystemMessage("Storage access has not %rbeen authorized.");
						}
						if (result == 2) {
							state = 6;
						}
						if (result == 3) {
							// offer to open the app settings
							state = 70;
						}
						return;
					default:
						state = 22;
						if (language == LOCALE_JP) {
							setSystemMessage("\u5df2\u4fdd\u5b58\u81f3\u58c1\u7eb8\u753b\u5eca");
						} else {
							setSystemMessage("The [wallpaper] has been saved%rto your device.");
						}
						soundPlayer.playSe(7);
						return;
				}
			case 10:
				if (updateMainMenu()) {
					state = 1;
				}
				return;
			case 20:
				if (!dialogOpen) {
					if (confirmResult == 0) {
						int wallpaper = selectedItem;
						short price = wallpaperPrices[wallpaper];
						// Set before the balance checks so that a shortfall message returns to the
						// preview.
						state = 5;
						// wallpaperInGold chooses which balance pays: systemData[6] or systemData[5]. The
						// price is deducted only after the balance check passes, so neither goes
						// negative here.
						if (wallpaperInGold[wallpaper]) {
							if (systemData[6] < price) {
								soundPlayer.playSe(6);
								if (language == LOCALE_JP) {
									setSystemMessage("\u3010\u91d1\u5c0f\u9c7c\u5e72\u3011\u4e0d\u8db3...");
								} else {
									setSystemMessage("You don't have enough%rgoldfish...");
								}
								return;
							}

							systemData[6] -= price;
						}
						else {
							if (systemData[5] < price) {
								soundPlayer.playSe(6);
								if (language == LOCALE_JP) {
									setSystemMessage("\u3010\u5c0f\u9c7c\u5e72\u3011\u4e0d\u8db3...");
								} else {
									setSystemMessage("You don't have enough%rfish...");
								}
								return;
							}

							systemData[5] -= price;
						}
						// The purchased bit is set before saveGame so the save includes it. The
						// preview reads it to swap the buy button for the save button.
						systemData[22] |= 1 << wallpaper;
						saveGame("buy kabegami");
						soundPlayer.playSe(8);
						if (language == LOCALE_JP) {
							setSystemMessage("\u8d2d\u4e70\u4e86\u3010\u58c1\u7eb8\u3011");
						} else {
							setSystemMessage("You bought a [wallpaper].");
						}
						state = 21;
					}
					else {
						soundPlayer.playSe(1);
						state = 5;
					}
				}
				return;
			case 21:
				if (!systemMessageShown) {
					if (language == LOCALE_JP) {
						setSystemMessage("\u8d2d\u4e70\u4e86\u7684\u3010\u58c1\u7eb8\u3011%r\u53ef\u4ee5\u968f\u610f\u4fdd\u5b58");
					} else {
						setSystemMessage("You can save purchased%rwallpapers to your device%ras often as you like.");
					}
					state = 22;
				}
				return;
			case 22:
				if (!systemMessageShown) {
					drawWallpaperPreview();
					state = 5;
				}
				return;
			case 70:
				if (!systemMessageShown) {
					state = 71;
					if (language == LOCALE_JP) {
						setSystemMessage("\u4fdd\u5b58\u3010\u58c1\u7eb8\u3011%r\u9700\u8981\u8bbf\u95ee\u5b58\u50a8\u5668");
					} else {
						setSystemMessage("Storage access must be %rauthorized to save wallpapers.");
					}
				}
				return;
			case 71:
				if (!systemMessageShown) {
					state = 72;
					if (language == LOCALE_JP) {
						setYesNo("\u8981\u79fb\u52a8\u5230\u3010\u732b\u54aa\u540e\u9662\u3011\u7684%r\u6e38\u620f\u8bbe\u7f6e\u754c\u9762\u5417\uff1f");
					} else {
						setYesNo("Move to Neko Atsume settings?");
					}
				}
				return;
			case 72:
				if (!dialogOpen) {
					if (confirmResult == 0) {
						// Marked before leaving for the settings screen. State 7 clears it when
						// the save is attempted again.
						externalScreenOpen = true;
						openAppSettings(activity);
						state = 7;
					} else {
						state = 5;
					}
				}
				return;
			default:
				return;
		}

		// Rebuild the wallpaper list screen
		imageLoader.releaseTexture(backImage);
		backImage = null;
		fader.setTarget(0, 0, 64);
		spriteDrawer.clear();
		mainMenuOpen = false;
		subPanelOpen = false;
		spriteDrawer.setSprite(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
		spriteDrawer.setSprite(1, 14, 14, -1, null, 10 - graphics.letterboxX + 21 - 13, 470, 90, 90, 10, 0);
		spriteDrawer.autoRepeat[1] = true;
		spriteDrawer.setSprite(2, 15, 15, -1, null, graphics.scaledWidth - graphics.letterboxX - 90 + 21 + 13, 470, 90, 90, 11, 0);
		spriteDrawer.autoRepeat[2] = true;
		// Four slots, matching the four-per-page split used for pageCount and the slot lookup.
		for (int i = 0; i < 4; i++) {
			spriteDrawer.setSprite(i + 4, 1000, 1000, -1, null, cardPositions[i][0], cardPositions[i][1], 282, 382, 14, i);
		}
		if (!activity.storeDisabled) {
			spriteDrawer.setSprite(9, 623, 623, -1, null, 114 - graphics.letterboxX, 10 - graphics.letterboxY, 168, 102, 22, 0);
		}
		state = 2;
	}

	private void drawSupport() {
		drawTiledBackground(690);
		graphics.drawGlyph(images[38], (float) (graphics.scaledWidth - graphics.letterboxX - 28), (float) (-graphics.letterboxY + 28), 4);

		if (language == LOCALE_JP) {
			drawTiledArea(50, 140, 540, 220);
			graphics.setFontSize(30);
			graphics.setRgb(0, 0, 0);
			graphics.drawText("\u53d1\u9001\u300c\u53e3\u53f7\u300d", 320.0F, 176.0F, 1);
			graphics.setFontSize(26);
			graphics.setRgb(20, 20, 180);
			graphics.drawText("\u8be6\u60c5\u53ef\u4ee5\u5728\u5e2e\u52a9\u91cc\u9762\u786e\u8ba4", 320.0F, 214.0F, 1);

			drawTiledArea(50, 370, 540, 260);
			graphics.setFontSize(30);
			graphics.setRgb(0, 0, 0);
			graphics.drawText("\u5bf9\u732b\u54aa\u540e\u9662\u7684\u610f\u89c1\u30fb\u8981\u6c42", 320.0F, 406.0F, 1);
			graphics.setFontSize(26);
			graphics.drawText("\u65e0\u6cd5\u53d1\u9001\u56de\u4fe1", 320.0F, 535.0F, 1);
			graphics.drawText("\u2193\u53cd\u9988\u5185\u5bb9\u5728\u4ee5\u4e0b\u8bb0\u5f55\u2193", 320.0F, 569.0F, 1);

			drawTiledArea(50, 640, 540, 200);
			graphics.drawText("\u53ef\u4ee5\u5728\u5b98\u7f51\u4e2d", 320.0F, 670.0F, 1);
			graphics.drawText("\u786e\u8ba4\u53cd\u9988\u7684\u5185\u5bb9", 320.0F, 700.0F, 1);
		} else {
			drawTiledArea(50, 140, 540, 200);
			graphics.setFontSize(30);
			graphics.setRgb(0, 0, 0);
			graphics.drawText("Send a [password].", 320.0F, 170.0F, 1);
			graphics.setFontSize(26);
			graphics.setRgb(20, 20, 180);
			graphics.drawText("See the Help menu for details.", 320.0F, 204.0F, 1);

			drawTiledArea(50, 350, 540, 280);
			graphics.setFontSize(30);
			graphics.setRgb(0, 0, 0);
			graphics.drawText("Send feedback or requests", 320.0F, 386.0F, 1);
			graphics.drawText("regarding Neko Atsume.", 320.0F, 416.0F, 1);
			graphics.setFontSize(26);
			graphics.drawText("We are unable to respond to feedback.", 320.0F, 535.0F, 1);
			graphics.drawText(" For questions, see below.", 320.0F, 565.0F, 1);

			drawTiledArea(50, 640, 540, 200);
			graphics.drawText("Please check for answers", 320.0F, 670.0F, 1);
			graphics.drawText("on our official FAQ page.", 320.0F, 700.0F, 1);
		}
		spriteDrawer.drawLayer(0);

		// In states 400 to 499, systemData[18] - 1 rows are drawn. Text gains one extra row from state
		// 401 and icons from 402, so each new icon lags its text by a step. Rows are 59 px apart.
		if (state >= 400 && state < 500) {
			graphics.drawGlyph(images[726], 320.0F, 230.0F, 1);
			graphics.setFontSize(30);
			graphics.setRgb(0, 0, 0);
			int rowCount = (systemData[18] - 1);
			if (state >= 401) {
				rowCount++;
			}

			for (int row = 0; row < rowCount; row++) {
				graphics.drawText(comments[row], 280.0F, row * 59 + 259, 0);
			}

			rowCount = (systemData[18] - 1);
			if (state >= 402) {
				rowCount++;
			}

			for (int row = 0; row < rowCount; row++) {
				graphics.drawGlyph(images[39], 174.0F, row * 59 + 258, 0);
			}

			if (systemData[18] >= 5) {
				if (((state >= 420) && (state <= 422)) || (state == 403)) {
					graphics.setScaleFactor(animSpeed);
					graphics.drawGlyph(images[37], 320, 391, 19);
					graphics.setScaleFactor(1.0F);
				}

			}

		}

		// The box stays centred on y 460 as rows are added. With both bonuses it is 260 high, its
		// top is at 330, and the first row is at 408. Each later row is 60 lower.
		if ((state == 300) || (state == 310) || (state == 422)) {
			int boxHeight = 140;
			int rowY = 468;
			if (rewardFish > 0) {
				boxHeight = 200;
				rowY = 438;
			}
			if (rewardGoldFish > 0) {
				boxHeight += 60;
				rowY -= 30;
			}

			if ((dialogColors[0] == 1) && (state == 422)) {
				boxHeight += 80;
				rowY -= 40;
			}
			drawTiledArea(80, (460 - (boxHeight / 2)), 480, boxHeight);
			if (rewardFish > 0) {
				graphics.drawGlyph(images[685], 234.0F, rowY - 26, 0);
				drawNumber(rewardFish, 374.0F, rowY + 20, 5);
				rowY += 60;
			}

			if (rewardGoldFish > 0) {
				graphics.drawGlyph(images[686], 234.0F, rowY - 26, 0);
				drawNumber(rewardGoldFish, 374.0F, rowY + 20, 4);
				rowY += 60;
			}

			if ((dialogColors[0] == 1) && (state == 422)) {

				if (language == LOCALE_JP) {
					drawGoods(130, 220, rowY - 26 - 4, 0);
					graphics.drawText("\u732b\u54aa\u7f50\u5934", 340.0F, rowY, 0);
				} else {
					drawGoods(130, 320, rowY - 26 - 4, 1);
					graphics.drawText("You've earned a Ritzy Bitz can!", 320.0F, rowY + 75, 1);
				}

				rowY += 80;
			}

			if (state == 422) {
				if (language == LOCALE_JP) {
					graphics.drawText("\u662f\u793c\u7269\u54e6\uff01", 320.0F, rowY, 3);
				}
			}
			else {
				if (language == LOCALE_JP) {
					graphics.drawText("\u5f97\u5230\u4e86\uff01", 320.0F, rowY, 3);
				} else {
					graphics.drawText(" received!", 320.0F, rowY, 3);
				}
			}

		}
		// pulsing wait indicator
		if((activity.waitingResult && state != 200 && state != 500) || brochureRequest != null){
			graphics.setScaleFactor(1.0F + imageLoader.pingPong(frameCount, 20) / 100.0F);
			graphics.drawGlyph(images[755], 320.0F, 482.0F, 19);
			graphics.setScaleFactor(1.0F);
		}
	}

	private void drawWallpaperPreview() {
		// A purchased wallpaper shows the save button, action 64. Otherwise the buy button, action
		// 63, is shown.
		wallpaperOwned = ((systemData[22] & (1 << selectedItem)) != 0);

		spriteDrawer.clear();

		spriteDrawer.setSprite(0, 647, 647, -1, null, (10 - graphics.letterboxX), (10 - graphics.letterboxY), 122, 128, 1, 0);

		if (!wallpaperOwned) {
			spriteDrawer.setSprite(1, 21, 21, -1, null, 244, (graphics.letterboxY + 800), 152, 71, 63, 0);
		}
		else {
			// The save button is centred on x 320 and is wider when language is 1: 320 - 166 =
			// 154.
			int buttonWidth = 228;
			if (language == 1) {
				buttonWidth = 332;
			}
			spriteDrawer.setSprite(1, 28, 28, -1, null, (320 - (buttonWidth / 2)), 800, buttonWidth, 71, 64, 0);
		}
	}

	private void drawWallpapers() {
		if (!wallpaperPreviewOpen) {
			drawTiledBackground(627);
			float closeX = graphics.scaledWidth - graphics.letterboxX - 28;
			float closeY = -graphics.letterboxY + 28;
			graphics.drawGlyph(images[626], closeX, closeY, 4);
			if (wallpaperScroller != null) {
				wallpaperScroller.draw();
			}
			// four cards per page; the previous and next pages are drawn too for scrolling
			for (int slot = -4; slot < 8; slot++) {
				// Rounding wallpaperCount up to a multiple of 4 and adding it keeps the index
				// non-negative and wraps past the last page. With wallpaperCount 10 the span is 12, so
				// page 0 slot -4 gives (0 - 4 + 12) % 12 = 8.
				int entry = (wallpaperPage * 4 + slot + (wallpaperCount + 3) / 4 * 4) % ((wallpaperCount + 3) / 4 * 4);
				// Slots past wallpaperCount on the last page stay empty.
				if (entry < wallpaperCount) {
					int wallpaper = roomOrder[entry];
					// (slot + 4) / 4 - 1 is -1, 0 or 1 for the previous, current or next page,
					// shifted by one screen width each.
					int x = cardPositions[(slot + 4) % 4][0] + ((slot + 4) / 4 - 1) * graphics.scaledWidth - scrollOffset;
					// Cards are about 300 wide; ones fully off screen are skipped.
					if (x <= graphics.scaledWidth - graphics.letterboxX && x + 300 >= 0) {
						int y = cardPositions[(slot + 4) % 4][1];
						graphics.drawGlyph(images[wallpaperInGold[wallpaper] ? 600 : 599], x, y, 0);
						// systemData[20] and systemData[22] hold one bit per wallpaper, tested with 1 <<
						// wallpaper.
						if ((systemData[20] & 1 << wallpaper) != 0) {
							graphics.drawGlyph(images[wallpaperIcons[wallpaper]], x + 141, y + 145 + 20, 3);
						} else {
							graphics.drawGlyph(images[622], x + 141, y + 145 + 20, 3);
						}
						if ((systemData[22] & 1 << wallpaper) != 0) {
							graphics.drawGlyph(images[625], x + 141 + 52, y + 145 - 28 + 192, 3);
						} else {
							drawNumber((int) wallpaperPrices[wallpaper], (float) (x + 220), (float) (y + 268 + 100 - 7), wallpaperInGold[wallpaper] ? 1 : 2);
						}
					}
				}
			}
			drawTabButtons(wallpaperPage + 1, pageCount, 0);
			spriteDrawer.drawLayer(0);
			return;
		}
		// In overlay mode only the overlay is drawn, and its frame and buttons only until
		// overlayDone is set.
		graphics.drawGlyph(backImage, 320.0F, 480.0F, 3);
		if (!overlayDone) {
			graphics.drawGlyph(images[710], 320.0F, 480.0F, 3);
			spriteDrawer.drawLayer(0);
		}
	}

	// returns true while waiting to switch to a requested process
	private boolean updateFade() {
		boolean waiting = false;
		// pendingGProc of -1 means no switch is queued.
		if (pendingGProc >= 0) {
			waitFrames--;
			if (waitFrames <= 0) {
				setNextGProc(pendingGProc);
				pendingGProc = -1;
			}
			waiting = true;
		} else if (fadingIn) {
			// (n - 1 + 255) / n is 255 / n rounded up, so the fade reaches 0 within n frames. For
			// 10 frames that is 26 per frame.
			fader.setTarget(0, 0, (fadeSteps - 1 + 255) / fadeSteps);
			fadeRemaining--;
			if (fadeRemaining <= 0) {
				fadingIn = false;
			}
		}
		return waiting;
	}

	public void setNextGProc(int gProc) {
		nextProc = gProc;
		// A queued fade-in length is used once, then reset to -1 so later switches do not fade.
		if (pendingFadeFrames > 0) {
			fadingIn = true;
			fadeRemaining = pendingFadeFrames;
			fadeSteps = pendingFadeFrames;
			pendingFadeFrames = -1;
		}
	}

	/**
	 * Fades out to 255 over waitFrames, switches when they run out, then fades in over
	 * pendingFadeFrames if that is positive.
	 */
	public void startFade(int pendingGProc, int waitFrames, int pendingFadeFrames) {
		this.pendingGProc = pendingGProc;
		this.waitFrames = waitFrames;
		this.pendingFadeFrames = pendingFadeFrames;
		if (waitFrames > 0) {
			fader.setTarget(0, 255, (waitFrames - 1 + 255) / waitFrames);
		}
	}

	private void loadAnimations() {
		loadSysImages(0);
		imageLoader.openArchive(0, "anm_sys_anime");
		// Archives 0 and 1 are closed in reverse order below. Only empty slots are filled, so
		// repeat calls keep existing animations.
		imageLoader.openArchive(1, "img_sys_anime");
		for (int i = 0; i < 4; i++) {
			if (animations[i] == null) {
				animations[i] = new Sprite(imageLoader);
				animations[i].init();
				animations[i].setAnimation(imageLoader.loadAnimation(0, i), 0);
				animations[i].images[0] = imageLoader.loadTexture(1, i);
			}
		}
		imageLoader.closeArchive(1);
		imageLoader.closeArchive(0);
	}

	public void loadSysImages(int group) {
		// Group 4 is loaded by loadBackground instead of by index.
		if (group == 4) {
			loadBackground(false);
		} else {
			loadImageRange(group, 0, -1);
		}
	}

	public void loadImageRange(int group, int start, int count) {
		// A negative count loads to the end of the group.
		if (count < 0) {
			count = imageGroupIds[group].length;
		}
		for (int index = start; index < imageGroupIds[group].length && index < start + count; index++) {
			loadImage(group, index);
		}
	}

	private boolean loadImage(int group, int index) {
		boolean loaded = false;
		if (imageGroupNames[group][index] != null) {
			short id = imageGroupIds[group][index];
			// Each image keeps one bit per group that uses it, so images shared by groups load
			// once.
			imageGroupMasks[id] |= 1 << group;
			if (images[id] == null) {
				// With language 1 the en_ image is tried first, and the default name is the
				// fallback when it is missing.
				if (language == 1) {
					images[id] = imageLoader.loadTexture("en_sysimg_" + imageGroupNames[group][index]);
					if (images[id] != null) {
						return true;
					}
				}
				images[id] = imageLoader.loadTexture("sysimg_" + imageGroupNames[group][index]);
				loaded = true;
			}
		}
		return loaded;
	}

	public void releaseImages(int group) {
		for (int index = 0; index < imageGroupIds[group].length; index++) {
			if (imageGroupNames[group][index] != null) {
				short id = imageGroupIds[group][index];
				// The shift binds before ^, so this clears only this group's bit; groups must stay
				// below 16 to fit the mask.
				imageGroupMasks[id] &= 0xffff ^ 1 << group;
				// free the image once no group uses it any more
				if (imageGroupMasks[id] == 0 && images[id] != null) {
					imageLoader.releaseTexture(images[id]);
					images[id] = null;
				}
			}
		}
	}

	public void reloadGoodsImages() {
		for (int anim = 0; anim < 219; anim++) {
			if (goodsAnimations[anim] != null) {
				int slot;
				// An animation is kept only while some placed goods' first animation id equals its
				// index.
				for (slot = 0; slot < slotItems.length && (slotItems[slot] < 0 || inventoryTable[slotItems[slot]][0] != anim); slot++) {}
				if (slot >= slotItems.length) {
					goodsAnimations[anim].release();
					goodsAnimations[anim] = null;
				}
			}
		}
		// Unused animations are released and collected before the new ones are loaded.
		System.gc();
		imageLoader.openArchive(0, "anm_goods_anime");
		imageLoader.openArchive(1, "img_goods_main");
		for (int slot = 0; slot < slotItems.length; slot++) {
			int goods = slotItems[slot];
			if (goods >= 0) {
				// Archives are opened once for the whole loop, so loadGoodsImage is told they
				// are open.
				loadGoodsImage(goods, true, 0);
			}
		}
		imageLoader.closeArchive(1);
		imageLoader.closeArchive(0);
		System.gc();
	}

	/**
	 * With archivesOpen true the caller must have archives 0 and 1 open. Otherwise this opens and
	 * closes them itself. Any animation already in the slot is replaced.
	 */
	public void loadGoodsImage(int goods, boolean archivesOpen, int variant) {
		int animSlot = goodsSlot[goods];
		int animId = inventoryTable[goods][variant];
		if (goodsAnimations[animSlot] != null) {
			goodsAnimations[animSlot].release();
			goodsAnimations[animSlot] = null;
		}
		if (!archivesOpen) {
			imageLoader.openArchive(0, "anm_goods_anime");
			imageLoader.openArchive(1, "img_goods_main");
		}
		goodsAnimations[animSlot] = new Sprite(imageLoader);
		goodsAnimations[animSlot].init();
		goodsAnimations[animSlot].setAnimation(imageLoader.loadAnimation(0, animId), 0);
		goodsAnimations[animSlot].images[0] = imageLoader.loadTexture(1, animSlot);
		if (!archivesOpen) {
			imageLoader.closeArchive(1);
			imageLoader.closeArchive(0);
		}
	}

	public void backupSystemData() {
		byte[] data = new byte[30000];
		// Only the first 30000 bytes of the system save are copied.
		imageLoader.readFile("savedata_system", data, true);
		imageLoader.writeFile("savedata_backup_system", data);
	}

	public void saveGame(String tag) {
		writeSave(tag, false, false);
	}

	public void writeSave(String tag, boolean force, boolean keepTime) {
		// saving blocks re-entry, and loadGame waits on it. It is cleared on both exits.
		if (!saving) {
			saving = true;
			byte[] data = new byte[50000];
			// Nothing is written until feature 10 is unlocked, unless force is set.
			if (isFlagSet(10) || force) {
				if (!keepTime) {
					timestamps[0] = System.currentTimeMillis();
				}
				// The timer fields are copied into systemData so they are stored with it;
				// clockBase is cut to an int.
				systemData[7] = (int) clockBase;
				systemData[8] = giftCount;
				systemData[10] = intervalMinutes;
				// Every offset here must match loadGame field for field.
				for (int i = 0; i < 25; i++) {
					GlHost.writeValue(systemData[i], data, i * 4 + 0, 4);
				}
				for (int i = 0; i < 5; i++) {
					GlHost.writeValue(timestamps[i], data, i * 8 + 200, 8);
				}
				for (int i = 0; i < 10; i++) {
					GlHost.writeValue(flags[i], data, i * 4 + 280, 4);
				}
				for (int i = 0; i < 300; i++) {
					GlHost.writeValue(itemProgress[i], data, i * 1 + 320, 1);
				}
				for (int i = 0; i < 10; i++) {
					GlHost.writeValue(slotItems[i], data, i * 4 + 620, 4);
				}
				int pos = 660;
				int cat = 0;
				while (cat < 150) {
					// Each cat gets 20 bytes, of which 9 shorts use 18. Cat 2 starts at 660 + 40 =
					// 700.
					for (int j = 0; j < 9; j++) {
						GlHost.writeValue(visitStates[cat][j], data, j * 2 + pos, 2);
					}
					cat++;
					pos += 20;
				}
				int goods = 0;
				while (goods < 100) {
					for (int j = 0; j < 4; j++) {
						GlHost.writeValue(gifts[goods][j], data, j * 2 + pos, 2);
					}
					goods++;
					pos += 20;
				}
				for (int c = 0; c < 150; c++) {
					// Each cat record is 134 bytes: 2 points, 1 level, 1 state, 100 item uses and
					// a 30-byte name.
					GlHost.writeValue(visitCounts[c], data, pos, 2);
					pos += 2;
					GlHost.writeValue(bestShots[c], data, pos, 1);
					int next = pos + 1;
					GlHost.writeValue(seenFlags[c], data, next, 1);
					pos = next + 1;
					for (int item = 0; item < 100; item++) {
						GlHost.writeValue(catItemUse[c][item], data, pos, 1);
						pos++;
					}
					GlHost.writeValue(catNames[c], data, pos, 30);
					pos += 30;
				}
				int c = 0;
				while (c < 150) {
					GlHost.writeValue(catMoods[c], data, pos, 1);
					pos++;
					GlHost.writeValue(rewardParams[c][0], data, pos, 1);
					c++;
					pos++;
				}
				for (int i = 0; i < 150; i++) {
					GlHost.writeValue(albumDates[i], data, pos, 8);
					pos += 8;
				}
				for (int i = 10; i < 30; i++) {
					GlHost.writeValue(slotItems[i], data, i * 4 + pos, 4);
				}
				int tail = pos + 80;
				if (systemData[0] >= 3) {
					for (int i = 10; i < 50; i++) {
						GlHost.writeValue(flags[i], data, i * 4 + tail, 4);
					}
					tail += 160;
					GlHost.writeString(lastAikotoba, data, tail);
					tail += 50;
				}
				int row = 0;
				while (row < 10) {
					for (int j = 0; j < 30; j++) {
						GlHost.writeValue(optionTable[row][j], data, j * 4 + tail, 4);
					}
					row++;
					tail += 120;
				}
				int memo = 0;
				while (memo < 5) {
					GlHost.writeString(comments[memo], data, tail);
					memo++;
					tail += 20;
				}
				for (int i = 0; i < 150; i++) {
					for (int item = 0; item < 100; item++) {
						GlHost.writeValue(catItemUse[i][item + 100], data, tail, 1);
						tail++;
					}
				}
				int album = 0;
				while (album < 150) {
					GlHost.writeValue(albumPageCounts[album], data, tail, 1);
					album++;
					tail++;
				}
				for (int i = 0; i < 150; i++) {
					for (int item = 0; item < 15; item++) {
						GlHost.writeValue(catItemUse[i][item + 100 + 100], data, tail, 1);
						tail++;
					}
				}
				// the state file marks a write in progress so that loading falls back to the backup
				imageLoader.writeFile("savedata_backup", data);
				// The flag is raised only after the backup is complete, so an interrupted main
				// write leaves flag 1 and a usable backup.
				byte[] fileState = new byte[10];
				fileState[0] = 1;
				imageLoader.writeFile("savedata_file_state", fileState);
				imageLoader.writeFile("savedata_system", data);
				fileState[0] = 0;
				imageLoader.writeFile("savedata_file_state", fileState);
				saving = false;
				return;
			}
			saving = false;
		}
	}

	public boolean loadGame(boolean silent) {
		// Polls every 300 ms until a running save finishes, so a half-written buffer is never
		// read.
		while (saving) {
			try {
				Thread.sleep(300L);
			} catch (Exception e) {}
		}
		String fileName = "savedata_system";
		byte[] fileState = new byte[10];
		imageLoader.readFile("savedata_file_state", fileState, silent);
		if (fileState[0] != 0) {
			fileName = "savedata_backup";
		}
		byte[] data = new byte[50000];
		boolean loaded = imageLoader.readFile(fileName, data, silent);
		// If the backup cannot be read, the main file is tried even though it may be partial.
		if (!loaded && fileName.equals("savedata_backup")) {
			loaded = imageLoader.readFile("savedata_system", data, silent);
		}
		if (loaded) {
			for (int i = 0; i < 25; i++) {
				systemData[i] = GlHost.readInt(data, i * 4 + 0, 4);
			}
			for (int i = 0; i < 5; i++) {
				timestamps[i] = GlHost.readLong(data, i * 8 + 200, 8);
			}
			for (int i = 0; i < 10; i++) {
				flags[i] = GlHost.readInt(data, i * 4 + 280, 4);
			}
			for (int i = 0; i < 300; i++) {
				itemProgress[i] = (byte) GlHost.readInt(data, i * 1 + 320, 1);
			}
			// A save with progress[95] at 100 unlocks 20 and 21 if 20 is not yet unlocked.
			if (itemProgress[95] == 100 && !isFlagSet(20)) {
				setFlag(20);
				setFlag(21);
			}
			for (int i = 0; i < 10; i++) {
				slotItems[i] = GlHost.readInt(data, i * 4 + 620, 4);
			}
			int pos = 660;
			for (int cat = 0; cat < 150; cat++) {
				for (int j = 0; j < 9; j++) {
					visitStates[cat][j] = (short) GlHost.readInt(data, j * 2 + pos, 2);
				}
				pos += 20;
			}
			for (int goods = 0; goods < 100; goods++) {
				for (int j = 0; j < 4; j++) {
					gifts[goods][j] = (short) GlHost.readInt(data, j * 2 + pos, 2);
				}
				pos += 20;
			}
			for (int cat = 0; cat < 150; cat++) {
				visitCounts[cat] = GlHost.readInt(data, pos, 2);
				pos += 2;
				bestShots[cat] = GlHost.readInt(data, pos, 1);
				int next = pos + 1;
				seenFlags[cat] = GlHost.readInt(data, next, 1);
				pos = next + 1;
				// State 3 is loaded as 7 by adding bit 4.
				if (seenFlags[cat] == 3) {
					seenFlags[cat] |= 4;
				}
				for (int item = 0; item < 100; item++) {
					catItemUse[cat][item] = GlHost.readInt(data, pos, 1);
					pos++;
				}
				catNames[cat] = GlHost.readString(data, pos, 30);
				// Missing names become empty strings so later code sees no null.
				if (catNames[cat] == null) {
					catNames[cat] = "";
				}
				pos += 30;
			}
			for (int cat = 0; cat < 150; cat++) {
				catMoods[cat] = GlHost.readInt(data, pos, 1);
				pos++;
				rewardParams[cat][0] = GlHost.readInt(data, pos, 1);
				pos++;
			}
			int cat = 0;
			while (cat < 150) {
				albumDates[cat] = GlHost.readLong(data, pos, 8);
				cat++;
				pos += 8;
			}
			for (int i = 10; i < 30; i++) {
				slotItems[i] = GlHost.readInt(data, i * 4 + pos, 4);
			}
			pos += 80;
			// the blocks below depend on the save format version in systemData[0]
			if (systemData[0] >= 3) {
				for (int i = 10; i < 50; i++) {
					flags[i] = GlHost.readInt(data, i * 4 + pos, 4);
				}
			}
			int tail = pos + 160;
			if (systemData[0] >= 3) {
				lastAikotoba = GlHost.readString(data, tail, 50);
			}
			if (lastAikotoba == null) {
				lastAikotoba = "";
			}
			tail += 50;
			for (int row = 0; row < 10; row++) {
				for (int j = 0; j < 30; j++) {
					optionTable[row][j] = GlHost.readInt(data, j * 4 + tail, 4);
				}
				tail += 120;
			}
			// Older versions still reserve the space, so the skips keep later offsets aligned: 5 ×
			// 20 = 100, 150 × 100 = 15000, 150 and 150 × 15 = 2250.
			if (systemData[0] >= 5) {
				for (int memo = 0; memo < 5; memo++) {
					comments[memo] = GlHost.readString(data, tail, 20);
					tail += 20;
				}
			} else {
				tail += 100;
			}
			if (systemData[0] >= 5) {
				for (int c = 0; c < 150; c++) {
					for (int item = 0; item < 100; item++) {
						catItemUse[c][item + 100] = GlHost.readInt(data, tail, 1);
						tail++;
					}
				}
			} else {
				tail += 15000;
			}
			if (systemData[0] >= 6) {
				for (int c = 0; c < 150; c++) {
					albumPageCounts[c] = GlHost.readInt(data, tail, 1);
					tail++;
				}
			} else {
				tail += 150;
			}
			if (systemData[0] >= 10) {
				for (int c = 0; c < 150; c++) {
					for (int item = 0; item < 15; item++) {
						catItemUse[c][item + 100 + 100] = GlHost.readInt(data, tail, 1);
						tail++;
					}
				}
			}
			clockBase = systemData[7];
			giftCount = systemData[8];
			// Until 20 is unlocked the interval is always reset to 780.
			if (!isFlagSet(20)) {
				systemData[10] = 780;
			}
			intervalMinutes = systemData[10];
			return true;
		}
		return loaded;
	}

	public void saveOptions() {
		byte[] data = new byte[200];
		// Options are two ints: language at offset 0 and sound at offset 4.
		optionData[0] = language;
		optionData[1] = soundSetting;
		for (int i = 0; i < 2; i++) {
			GlHost.writeValue(optionData[i], data, i * 4 + 0, 4);
		}
		imageLoader.writeFile("savedata_option", data);
	}

	public boolean loadOptions(boolean silent) {
		byte[] data = new byte[200];
		boolean loaded = imageLoader.readFile("savedata_option", data, silent);
		if (loaded) {
			for (int i = 0; i < 2; i++) {
				optionData[i] = GlHost.readInt(data, i * 4 + 0, 4);
			}
			language = optionData[0];
			soundSetting = optionData[1];
			return true;
		}
		return loaded;
	}

	// keeps the three items the cat used most, best first
	private void setGetUseItemBest(int cat) {
		int[] counts = new int[3];
		bestItems[0] = -1;
		bestItems[1] = -1;
		bestItems[2] = -1;
		// Items 0 to 214 cover the three use columns of 100, 100 and 15. Unused items are skipped,
		// so slots can stay -1.
		for (int item = 0; item < 215; item++) {
			if (catItemUse[cat][item] != 0) {
				int rank = 0;
				while (rank < 3) {
					// Only a strictly higher count stays ahead, so on a tie the later item takes
					// the rank.
					if (counts[rank] > catItemUse[cat][item]) {
						rank++;
						continue;
					}
					for (int k = 2; k > rank; k--) {
						bestItems[k] = bestItems[k - 1];
						counts[k] = counts[k - 1];
					}
					bestItems[rank] = item;
					counts[rank] = catItemUse[cat][item];
					break;
				}
			}
		}
	}

	public void drawNumber(int value, float x, float y, int font) {
		drawNumber(value, x, y, font, 1.0F);
	}

	public void drawNumber(int value, float x, float y, int font, float scale) {
		// Twelve slots are more than the ten digits an int can have. Zero still draws one "0".
		int[] digits = new int[12];
		int offset = 0;
		int last;
		for (last = 0; last < digits.length; last++) {
			digits[last] = value % 10;
			// digitMetrics holds three ints per font: cell width, height and advance. The offset
			// starts at minus the total width, so the number ends at x. For 345 with advance 20,
			// the digits go at x - 60, x - 40 and x - 20.
			offset -= digitMetrics[font * 3 + 2];
			value /= 10;
			if (value == 0) {
				break;
			}
		}
		graphics.setScaleFactor(scale);
		for (; last >= 0; last--) {
			int srcX = digitMetrics[font * 3 + 0] * digits[last];
			// One pixel is trimmed from each cell here, unlike drawDigits.
			int srcWidth = digitMetrics[font * 3 + 0] - 1;
			int srcHeight = digitMetrics[font * 3 + 1];
			graphics.drawGlyphAnchored(images[digitImageIds[font]], srcX, 0, srcWidth, srcHeight, offset + x, y, 8);
			offset = digitMetrics[font * 3 + 2] + offset;
		}
		graphics.setScaleFactor(1.0F);
	}

	public void drawDigits(int digit, float x, float y, int font) {
		int srcX = digitMetrics[font * 3 + 0] * digit;
		int srcWidth = digitMetrics[font * 3 + 0];
		int srcHeight = digitMetrics[font * 3 + 1];
		graphics.drawGlyphAnchored(images[digitImageIds[font]], srcX, 0, srcWidth, srcHeight, x, y, 12);
	}

	public void playBgm(String name) {
		// The same track already playing only gets its volume restored instead of restarting.
		if (soundPlayer.currentName != null && soundPlayer.currentName.equals(name)) {
			soundPlayer.setVolume(100, 0);
		} else {
			soundPlayer.play(name, 0);
		}
	}

	/**
	 * True when bit 24 is set in currentKeys but not in previousKeys.
	 */
	public boolean isBackPressed() {
		return (this.currentKeys & 0x1000000) != 0 && (this.previousKeys & 0x1000000) == 0;
	}

	public void setSystemMessage(String text) {
		systemMessageShown = true;
		if (language == LOCALE_JP) {
			// 【】 in Japanese and [ ] otherwise become the colour tag and its restore, which
			// drawFormattedText parses.
			text = TextUtil.replace(text, "\u3010", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = TextUtil.replace(text, "\u3011", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			text = TextUtil.replace(text, "[", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = TextUtil.replace(text, "]", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Only the first four wrapped lines are drawn, and empty ones are skipped, so messageLines
		// needs at least four entries.
		GlHost.splitLines(text, messageLines);
		messageKeep = false;
	}

	private void updateSystemMessage() {
		// The box stays up until the loader reports idle. consumed is cleared on each frame it is
		// shown and forced true only while messageKeep is set.
		if (systemMessageShown) {
			if (imageLoader.isTapped()) {
				systemMessageShown = false;
			}
			imageLoader.consumed = false;
			if (messageKeep) {
				imageLoader.consumed = true;
			}
		}
	}

	private void drawSystemMessage() {
		if (systemMessageShown) {
			graphics.drawGlyph(images[0x2f6], boxPos[0], boxPos[1], 0);
			if (language == LOCALE_JP) {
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
			graphics.drawGlyph(images[0x0d], 0x1b8+boxPos[0], 0x82+boxPos[1] + imageLoader.pingPong(frameCount / 2, 8), 0);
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
		if (imageLoader.isTapped()) {
			int adviceId = advice;
			advice = 0;
			releaseImages(19);
			if (eventCode >= 0) {
				imageLoader.consumed = false;
			} else {
				switch (adviceId) {
				case 18:
					setAdvice(19);
					systemData[5] = 300;
					systemData[6] = 10;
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

	private void drawAdviceBox() {
		if (advice == 0) {
			return;
		}
		// The box is adviceHeights + 60 tall and centred on y = 480. Example: height 200 gives a
		// 260-pixel box with its top at 350, and text starts 30 below that.
		drawTiledArea(80, 480 - (adviceHeights[advice] + 60) / 2, 480, adviceHeights[advice] + 60);
		int y = 480 - (adviceHeights[advice] + 60) / 2 + 30;
		// Each option row ends at the first negative entry, and at most 100 are read.
		for (int i = 0; i < 100 && adviceOptions[advice][i] >= 0; ++i) {
			drawListEntry(adviceOptions[advice][i] + 1, advice << 16 | i, 70.0f, y, 480);
			y += scriptWeights[advice][i];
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
		listWindow = new ListWindow(imageLoader, listBounds[0], listBounds[1],
				listBounds[2], listBounds[3], listBounds[2], 1000, 0.95f);

		// Content height is 0x20 per item plus 0x96, but never less than the 0x2bc viewport.
		// Example: 20 items give 790.
		int contentHeight = 0x20 * listCount + 0x96;
		if (contentHeight < listBounds[3]) {
			contentHeight = listBounds[3];
		}
		listWindow.setContent(listBounds[0], listBounds[1], listBounds[2],
				listBounds[3], listBounds[2], contentHeight);
		listWindow.setBarRect(listBounds[4], listBounds[1], 0x3c, listBounds[3]);
	}

	private void drawList() {
		drawTiledArea(listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
		// The clip is inset 13 at the top and 28 overall, so rows scrolled past the frame edges
		// are hidden.
		graphics.setClip(listBounds[0], listBounds[1] + 13, listBounds[2], listBounds[3] - 28);
		for (int i = 0; i < listCount; ++i) {
			// Example: row 2 with no scroll sits at 140 + 68 + 32 = 240.
			float y = listBounds[1] + i * 0x22 - listWindow.scrollY + 32.0f;
			graphics.drawText(messages[i], listBounds[0] + 0x10 + 0x18, y, 0);
		}
		graphics.resetClip();

		AlbumCursor.drawScrollBar(this, listWindow.barX + 20, listWindow.barY, listWindow.barHeight,
				listWindow.thumbPosition, listWindow.thumbSize);
	}

	// Counts how many of the four regions lie inside the current view.
	private int countTouchedHits() {
		int count = 0;
		for (int i = 0; i < 4; ++i) {
			count = imageLoader.isPointerIn(i, -graphics.letterboxX, -graphics.letterboxY, graphics.viewWidth,
					graphics.viewHeight) ? count + 1 : count;
		}
		return count;
	}

	/**
	 * Only one task is pending at a time. Any earlier one is removed before posting, so repeated
	 * calls do not stack. Nothing is posted while the UI is blocked.
	 */
	private void postUiTask() {
		if (activity.noAds) {
			return;
		}
		if (activity.uiRunnable != null) {
			activity.uiHandler.removeCallbacks(activity.uiRunnable);
			activity.uiRunnable = null;
		}
		activity.uiHandler.post(activity.uiRunnable = new ShowBannerRunnable(this));
	}

	private void postOptionalUiTask() {
		// This variant is also skipped while the banner is hidden.
		if (activity.noAds || bannerHidden) {
			return;
		}
		if (activity.uiRunnable != null) {
			activity.uiHandler.removeCallbacks(activity.uiRunnable);
			activity.uiRunnable = null;
		}
		activity.uiHandler.post(activity.uiRunnable = new HideBannerRunnable(this));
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
		if (language == LOCALE_JP) {
			text = TextUtil.replace(text, "\u3010", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = TextUtil.replace(text, "\u3011", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			text = TextUtil.replace(text, "[", "@cc1111ff@"); //$NON-NLS-1$ //$NON-NLS-2$
			text = TextUtil.replace(text, "]", "@cb@"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		GlHost.splitLines(text, yesNoLines);
		confirmResult = 0;
		yesNoReturnLayer = spriteDrawer.getLayer();
		spriteDrawer.setLayer(10);
		if (language == LOCALE_JP) {
			if (swapButtons) {
				spriteDrawer.setSprite(30, 0x17, 0x17, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xaa, 0x6c, 12, 0);
				spriteDrawer.setSprite(31, 0x1e, 0x1e, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xca, 0x6c, 12, 1);				
			} else {
				spriteDrawer.setSprite(30, 0x1f, 0x1f, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xaa, 0x6c, 12, 0);
				spriteDrawer.setSprite(31, 0x19, 0x19, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xca, 0x6c, 12, 1);
			}
		} else {
			if (swapButtons) {
				spriteDrawer.setSprite(30, 0x17, 0x17, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xca, 0x6c, 12, 0);
				spriteDrawer.setSprite(31, 0x1e, 0x1e, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xaa, 0x6c, 12, 1);
			} else {
				spriteDrawer.setSprite(30, 0x1f, 0x1f, -1, null, boxPos[2], boxPos[3]+messageOffset, 0xca, 0x6c, 12, 0);
				spriteDrawer.setSprite(31, 0x19, 0x19, -1, null, boxPos[4], boxPos[5]+messageOffset, 0xaa, 0x6c, 12, 1);
			}
		}
		
		// updateYesNo ignores pendingAction for the next five calls.
		yesNoDelay = 5;
	}

	public void updateYesNo() {
		// drawing is set only on calls where the dialog is open, so drawYesNo paints only after an
		// update in the same frame.
		drawing = false;
		if (!dialogOpen) {
			return;
		}

		drawing = true;

		if (yesNoDelay > 0) {
			--yesNoDelay;
			return;
		}

		// Action 1 always answers 1. Action 12 takes the answer from sprite result 0.
		switch (pendingAction) {
		case 1:
			spriteDrawer.setLayer(yesNoReturnLayer);
			confirmResult = 1;
			dialogOpen = false;

			spriteDrawer.removeButton(0x1e);
			spriteDrawer.removeButton(0x1f);
			break;

		case 12:
			spriteDrawer.setLayer(yesNoReturnLayer);
			confirmResult = spriteDrawer.getTag(0);
			dialogOpen = false;

			spriteDrawer.removeButton(0x1e);
			spriteDrawer.removeButton(0x1f);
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
		if (language == LOCALE_JP) {
			graphics.setFontSize(30);
		} else {
			graphics.setFontSize(28);
		}

		for (int i = 0; i < 4; ++i) {
			if (yesNoLines[i].equals("")) { //$NON-NLS-1$
				continue;
			}
			drawFormattedText(yesNoLines[i], boxPos[0] + 0x30, boxPos[1] + 36 + i * 36 + messageOffset, 0);
		}

		drawing = false;
	}

	public void drawTiledArea(int left, int top, int width, int height) {
		// Interior tile counts are ceil((size - 160) / 79). Example: width 0x208 (520) gives 438 /
		// 79 = 5 columns. The frame is drawn afterwards on top of the tiles.
		int rows = (height - 0xA0 + 0x4f - 1) / 0x4f;
		for (int y = 0; y < rows; ++y) {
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
		int rest;
		for (int i = 0; i < (width - (topLeftW + topRightW)) / topMidW; ++i) {
			graphics.drawGlyphAnchored(tex, topLeftW, 0, topMidW, midLeftH, x,
					y, 0);
			graphics.drawGlyphAnchored(tex, topLeftW, tex.height - midRightH,
					topMidW, midRightH, x, y + height - midRightH, 0);
			x += topMidW;
		}
		rest = (width - (topLeftW + topRightW)) % topMidW;
		if (rest > 0) {
			graphics.drawGlyphAnchored(tex, topLeftW, 0, rest, midLeftH, x, y, 0);
			graphics.drawGlyphAnchored(tex, topLeftW, tex.height - midRightH,
					rest, midRightH, x, y + height - midRightH, 0);
			x += rest;
		}
		y = top + midLeftH;
		for (int j = 0; j < (height - (midLeftH + midRightH)) / midMidH; ++j) {
			graphics.drawGlyphAnchored(tex, 0, midLeftH, topLeftW, midMidH, left, y, 0);
			graphics.drawGlyphAnchored(tex, tex.width - topRightW, midLeftH,
					topRightW, midMidH, left + width - topRightW, y, 0);
			y += midMidH;
		}
		rest = (height - (midLeftH + midRightH)) % midMidH;
		if (rest > 0) {
			graphics.drawGlyphAnchored(tex, 0, midLeftH, topLeftW, rest, left, y, 0);
			graphics.drawGlyphAnchored(tex, tex.width - topRightW, midLeftH,
					topRightW, rest, left + width - topRightW, y, 0);
			y += rest;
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

	private void drawFormattedText(String text, float x, float y, int anchor) {
		int offsetX = 0;

		// Bit 0 of anchor centres the line on x. The width is measured with only the two colour tags
		// and "@cb@" stripped. The bit is then cleared before anchor is passed to drawText.
		if ((anchor & 1) != 0) {
			String plainText;
			plainText = TextUtil.replace(text, "@cc1111ff@", ""); //$NON-NLS-1$ //$NON-NLS-2$
			plainText = TextUtil.replace(plainText, "@ccff1111@", ""); //$NON-NLS-1$ //$NON-NLS-2$
			plainText = TextUtil.replace(plainText, "@cb@", ""); //$NON-NLS-1$ //$NON-NLS-2$
			x -= graphics.measureText(plainText) / 2;
			anchor = anchor & 0xFFFFFFFE;
		}

		while (true) {
			int endPos = text.indexOf("@"); //$NON-NLS-1$
			if (endPos < 0) {
				graphics.drawText(text, x + offsetX, y, anchor);
				break;
			}
			if (endPos > 0) {
				graphics.drawText(text.substring(0, endPos), x + offsetX, y, anchor);
				offsetX += graphics.measureText(text.substring(0, endPos));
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
				graphics.drawText(text.substring(0, 1), x + offsetX, y, anchor);
				offsetX += graphics.measureText(text.substring(0, 1));
				text = text.substring(1);
				continue;
			}
		}
	}

	/**
	 * Mode 0 loads only ids 0x7f–0x84, and mode 1 loads every other id. Slots already filled are
	 * kept. Nothing loads while systemData[23] is nonzero.
	 */
	void loadGoodsImages(int mode) {
		if (systemData[23] != 0) {
			return;
		}
		imageLoader.openArchive(0, "img_goods"); //$NON-NLS-1$
		for (int i = 0; i < 0xc4; ++i) {
			if (goodsImages[i] == null) {
				switch (i) {
				case 0x7f:
				case 0x80:
				case 0x81:
				case 0x82:
				case 0x83:
				case 0x84:
					if (mode == 0) {
						goodsImages[i] = imageLoader.loadTexture(0, i);
					}
					break;

				default:
					if (mode == 1) {
						goodsImages[i] = imageLoader.loadTexture(0, i);
					}
					break;
				}
			}
		}
		imageLoader.closeArchive(0);
	}

	void loadSmallGoodsImages() {
		// With systemData[0x10] at zero, the full-size set for mode 1 is loaded instead of the small
		// one.
		if (systemData[0x10] == 0) {
			loadGoodsImages(1);
			return;
		}
		if (systemData[23] != 0) {
			return;
		}
		imageLoader.openArchive(0, "img_goods_s");
		for (int i = 0; i < 0xc4; ++i) {
			if (smallGoodsImages[i] != null)
				continue;
			smallGoodsImages[i] = imageLoader.loadTexture(0, i);
		}
		imageLoader.closeArchive(0);
	}

	/**
	 * false keeps ids 0x7f–0x84 loaded, and true releases them as well. All other ids are always
	 * released.
	 */
	void releaseGoodsImages(boolean releaseAll) {
		for (int i = 0; i < 0xc4; ++i) {
			if (goodsImages[i] == null) {
				continue;
			}
			switch (i) {
			case 0x7f:
			case 0x80:
			case 0x81:
			case 0x82:
			case 0x83:
			case 0x84:
				if (releaseAll) {
					imageLoader.releaseTexture(goodsImages[i]);
					goodsImages[i] = null;
				}
				break;

			default:
				imageLoader.releaseTexture(goodsImages[i]);
				goodsImages[i] = null;
				break;
			}
		}
		if (systemData[0x10] != 0) {
			releaseSmallGoodsImages();
		}
	}

	void releaseSmallGoodsImages() {
		for (int i = 0; i < 0xc4; ++i) {
			if (smallGoodsImages[i] == null) {
				continue;
			}
			imageLoader.releaseTexture(smallGoodsImages[i]);
			smallGoodsImages[i] = null;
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
		int windowLeft, windowTop;
		windowLeft = (width - windowImg.getWidth()) / 2;
		windowTop = (width - windowImg.getHeight()) / 2 + 10;
		canvas.drawBitmap(windowImg, windowLeft, windowTop, null);
		canvas.drawBitmap(catImg, new Rect(0, 0, catImg.getWidth(),
				catImg.getHeight()), new Rect(windowLeft + left, windowTop + top,
				windowLeft + left + scaledWidth, windowTop + top + scaledHeight), null);
		canvas.drawBitmap(pinImg, windowLeft + left + scaledWidth / 2 - 2, windowTop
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
				if (this.language == LOCALE_JP) {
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

	// Writes the bitmap as PNG and registers it in the media store; returns null if writing failed
	private Uri saveImageToGallery(ContentResolver cr, String title
			,long date, String dstDir, String dstFile, Bitmap image) {
		Uri result = null;
		String fullPath = dstDir + "/" + dstFile;

		OutputStream stream = null;
		try {
			File dir = new File(dstDir);
			if(!dir.exists()) dir.mkdirs();

			File dst = new File(dstDir, dstFile);
			if(dst.createNewFile()) {
				stream = new FileOutputStream(dst);
				if (!image.compress(Bitmap.CompressFormat.PNG, 100, stream)) return result;
			} else {
				dst.delete();
				if(dst.createNewFile()) {
					stream = new FileOutputStream(dst);
					if (!image.compress(Bitmap.CompressFormat.PNG, 100, stream)) return result;
				}
			}

		} catch(Exception ex) {
			return result;

		} finally {
			if(stream != null) {
				try {
					stream.close();
				} catch(Throwable t) {}
			}
		}
		if (stream == null) return result;

		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, dstFile);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.ImageColumns.DATA, fullPath);
		result = cr.insert(imageUri, values);
		return result;
	}

	private void openFlyer() {
		if (language != LOCALE_JP) {
			flyerLoader = null;
		} else {
			flyerLoader = new TextLoader(this, activity.taskHandler, activity.timeoutRunnable);
			flyerLoader.start("http://www.flyers.example/app/ex_cat/ex_flyer_v3.html");
			flyerCount = 0;
		}
	}

	private void handleFlyerData() {
		if (flyerLoader != null) {
			int status = flyerLoader.poll();
			if (status >= 0) {
				if (flyerSprite != null) {
					imageLoader.releaseTexture(flyerSprite);
					flyerSprite = null;
				}

				switch (status) {
				case 1:
					flyerCount = flyerLoader.nextInt();
					if (flyerCount > flyerIds.length) flyerCount = flyerIds.length;
					if (flyerCount > flyerChances.length) flyerCount = flyerChances.length;
					if (flyerCount > 0) {
						int total = 0;
						for (int i = 0; i < flyerCount; i++) {
							int id = flyerLoader.nextInt();
							if (id < 0 || id >= brochureProgress.length || id >= brochureTexts.length
									|| id >= brochureUrls.length || id >= flyerFlags.length
									|| flyerFlags[id] == null || flyerFlags[id].length == 0) {
								flyerCount = i;
								break;
							}
							flyerIds[i] = id;
							total += flyerLoader.nextInt();
							flyerChances[i] = total;
							brochureProgress[flyerIds[i]] = flyerLoader.nextInt();
							brochureTexts[flyerIds[i]] = flyerLoader.nextToken();
							int escape = brochureTexts[flyerIds[i]].indexOf("@e@");
							if(escape > 0) {
								brochureTexts[flyerIds[i]] = brochureTexts[flyerIds[i]].substring(0, escape);
							}
							brochureUrls[flyerIds[i]] = flyerLoader.nextToken();
						}
					}
					break;
				}
				flyerLoader = null;
			}
		}
	}

	private void updateUnlockedWallpapers() {
		int before = systemData[20];
		int collectedCount = 0;
		for(int i = 0; i < 300; i++) {
			if(!collected[i] && itemProgress[i] == 100) collectedCount++;
		}

		for(int i = 0; i < 32; i++) {
			if(!wallpaperDefined[i]) continue;
			// already unlocked
			if((systemData[20] & (1 << i)) != 0) continue;

			boolean ok = true;

			for(int j = 0; j < requiredCatCounts[i]; j++) {
				if(visitCounts[requiredCats[i][j]] < (int)requiredVisits[i]) ok = false;
			}

			if(ok) {
				for(int j = 0; j < requiredItemCounts[i]; j++) {
					if(!isFlagSet(albumPictureIds[requiredItemIds[i][j]] + 100)) {
						ok = false;
						break;
					}
				}
			}

			if(ok && unlockRequirements[i][0] >= 0 && itemProgress[unlockRequirements[i][0]] == 0) ok = false;
			if(ok && unlockRequirements[i][1] >= 0 && itemProgress[unlockRequirements[i][1]] == 0) ok = false;

			if(ok && wallpaperGoodsNeeded[i] <= collectedCount) {
				systemData[20] |= 1 << i;
			}
		}

		saveGame("checked nekokabegami");

		if(before == 0 && systemData[20] != 0) {
			setFlag(32);
		}
	}

	public void drawGoods(int type, int x, int y, int angle) {
		if(imageLoader.packNames[3] == null) {
			imageLoader.openArchive(3, "img_goods");
		}
		if(goodsImages[type] == null) {
			goodsImages[type] = imageLoader.loadTexture(3, type);
		}
		graphics.drawGlyph(goodsImages[type], x, y, angle);
		goodsImageDrawn[type] = 1;
	}

	public void drawGoodsSmall(int type, int x, int y, int angle) {
		if(imageLoader.packNames[2] == null) {
			imageLoader.openArchive(2, "img_goods_s");
		}
		if(smallGoodsImages[type] == null) {
			smallGoodsImages[type] = imageLoader.loadTexture(2, type);
		}
		graphics.drawTexture(smallGoodsImages[type], x, y
				, smallGoodsImages[type].width * 2
				, smallGoodsImages[type].height * 2
				, 3);
		goodsImageDrawn[type] = 1;
	}

	public void clearDrawFlags() {
		for(int i = 0; i < 196; i++) {
			goodsImageDrawn[i] = 0;
		}
	}

	public void releaseUnusedGoods() {
		if(systemData[23] == 0) return;
		for(int i = 0; i < 196; i++) {
			if(goodsImageDrawn[i] == 0) {
				if(goodsImages[i] != null) {
					imageLoader.releaseTexture(goodsImages[i]);
					goodsImages[i] = null;
				}
				if(smallGoodsImages[i] != null) {
					imageLoader.releaseTexture(smallGoodsImages[i]);
					smallGoodsImages[i] = null;
				}
			}
		}
	}

	public void drawFace(int cellId, int x, int y, int angle) {
		if(imageLoader.packNames[4] == null) {
			imageLoader.openArchive(4, "img_face");
		}
		if(faceSprites[cellId] == null) {
			faceSprites[cellId] = imageLoader.loadTexture(4, cellId);
		}
		graphics.drawGlyph(faceSprites[cellId], x, y, angle);
	}

	public void releaseFaces() {
		for(int i = 0; i < faceSprites.length; i++) {
			if(faceSprites[i] != null) {
				imageLoader.releaseTexture(faceSprites[i]);
				faceSprites[i] = null;
			}
		}
	}

	private void releaseBackgrounds() {
		for(int i = 0; i < backgroundSpriteCount; i++) {
			if(backgroundSprites[i] != null) {
				imageLoader.releaseTexture(backgroundSprites[i]);
				backgroundSprites[i] = null;
			}
		}
	}

	private void releaseTiles() {
		for(int i = 0; i < 96; i++) {
			if(pagePhotos[i] != null) {
				imageLoader.releaseTexture(pagePhotos[i]);
				pagePhotos[i] = null;
			}
		}
	}

	public boolean isAdSupported(int lang) {
		adSupport[0] = Build.VERSION.SDK_INT >= 16;
		adSupport[1] = false;
		adSupport[2] = UnityAds.isSupported();
		return lang == 0 ? adSupport[0] : adSupport[1] | adSupport[2];
	}

	private int chooseAdProvider(int adCat) {
		if (adCat == 1) {
			return 2;
		}

		// 80% of maio, 20% of UnityAds
		return random.nextInt(100) < 20 ? 2 : 0;
	}

	public void setMaioMovie(int adType) {
		if(isAdSupported(adType)) {
			if(adProvider < 0) adProvider = chooseAdProvider(adType);
			if(!adStarted) {
				switch(adProvider) {
				case 0: initMaio(); break;
				case 2: initUnityAds(); break;
				}
				adStarted = true;
			}
		}
	}

	public void initMaio() {
		MaioAds.init(activity, "YOUR_MAIO_MEDIA_ID",
				new MaioCallback(this));
	}

	public void initUnityAds() {
		UnityAds.initialize(activity,
				"YOUR_UNITY_GAME_ID",
				new UnityAdsListener(this),
				false);
	}

	public boolean isAdReady() {
		boolean result = false;
		switch(adProvider) {
		case 0: result = MaioAds.canShow("YOUR_MAIO_ZONE_ID"); break;
		case 2: result = UnityAds.isReady(); break;
		}
		return result;
	}

	public void showAd() {
		switch(adProvider) {
		case 0: MaioAds.show("YOUR_MAIO_ZONE_ID"); break;
		case 2: UnityAds.show(activity); break;
		}
	}

	public boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// Empties the goods slots before the save is read into them, so a slot the save does not fill
	// stays empty.
	private void initPlacements() {
		for (int i = 0; i < slotItems.length; i++) {
			slotItems[i] = -1;
			slotCounts[i] = 0;
			albumFlags[i] = false;
		}
	}

	// Clears each cat's visit state, visit count and goods counts before the save is read into
	// them.
	private void initNekoCounts() {
		for (int cat = 0; cat < 150; cat++) {
			for (int i = 0; i < visitStates[cat].length; i++) {
				visitStates[cat][i] = 0;
			}
			for (int i = 0; i < catItemUse[cat].length; i++) {
				catItemUse[cat][i] = 0;
			}
			visitCounts[cat] = 0;
		}
	}

	// Ends the game after the quit prompt's fade.
	private void finishApp() {
		activity.finish();
	}

	/**
	 * 1 accepts the password on the device, 0 sends it to the server. The game data holds no
	 * password of its own, so every password goes to the server.
	 */
	private int checkLocalPassword(String password) {
		return 0;
	}

}
