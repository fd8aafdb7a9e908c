package jp.co.cymevan.nekoatsume;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene
{
    public int gameMode;
    public SpriteRenderer graphics;
    public GlHost imageLoader;
    public SoundPlayer soundPlayer;
    public SpriteDrawer spriteDrawer;
    public int pendingAction;
    public Random random;
    int counter;
    boolean dimmed;
    public boolean bonusEnabled;
    public String campaignUrl;
    public String brochureUrl;
    public HttpTask brochureRequest;
    public HttpTask campaignRequest;
    int adWidth;
    int adHeight;
    public boolean adShowing;
    public boolean brochureWaiting;
    private int flyerIndex;
    private int flyerIndex2;
    public int confirmResult;
    private Texture adImage;
    private CampaignLoader campaign;
    private int brochureIndex;
    private CampaignLoader itemList;
    private int pageIndex3;
    private boolean adActive = false;
    public int language = 0;
    public byte[] itemProgress = new byte[300];
    public int[] slotItems = new int[30];
    public int[] slotCounts = new int[30];
    public int[] cellOffsets;
    public byte[][] imageData;
    public int[][][] circlePoints;
    public int[] flags2;
    public int[] counters2;
    public int[] autumnBonus;
    public int[] albumCounts;
    boolean campaignRunning;
    boolean campaignReady;
    private boolean busy;
    private boolean dirty2;
    boolean campaignMode;
    boolean dialogReady;
    boolean dialogDone;
    private boolean catEscaped;
    public int dialogIndex;
    public boolean actionPending;
    public boolean isVibrating;
    public int delayFrames;
    public String[] catNames;
    public int[] bestShots;
    public String campaignMessageJa;
    public String campaignMessageEn;
    private boolean gameEnded;
    private boolean detailOpen;
    private String aikotobaText;
    private boolean actionLocked;
    private int advice;
    public boolean dialogOpen;
    private int[] brochureProgress;
    private String[] brochureUrls;
    private String[] brochureTexts;
    public GActivity activity;

    /**
     * Per-frame update, in priority order: pending advice, the connection wait, then either the
     * idle scene (campaign, video, brochure, button actions) or the open ad overlay. It returns
     * true only from cases 1 (with no panel open), 7 and 26.
     */
    private boolean update() {
        boolean z2;
        // Pending advice suspends all other per-frame handling.
        if (this.advice > 0) {
            z2 = false;
        } else if (this.delayFrames > 0) {
            // Stage 1 waits for the connector to stop connecting. A failure clears the campaign
            // and ad flags, restores layer 5 and shows the connection error. Otherwise it moves to
            // stage 2, the close countdown below.
            if (this.delayFrames == 1) {
                if (!this.activity.webConnector.connecting) {
                    if (this.activity.webConnector.failed) {
                        this.activity.webConnector.failed = false;
                        this.delayFrames = 0;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        this.spriteDrawer.setLayer(5);
                        if (this.language == 0) {
                            setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
                        } else {
                            setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
                        }
                        return false;
                    }
                    this.delayFrames = 2;
                }
                z2 = false;
            } else {
                // gives the connector a few frames before closing it
                if (this.delayFrames >= 2 && !this.activity.webConnector.opened) {
                    // The counter only advances while the connector is not opened. Starting from
                    // 2, it closes the connector on the frame it reaches 9, the seventh such
                    // frame. While the connector reports opened, the counter holds and this branch
                    // keeps returning false.
                    this.delayFrames++;
                    if (this.delayFrames > 8) {
                        this.activity.webConnector.close(this);
                        this.delayFrames = 0;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        this.spriteDrawer.setLayer(5);
                    }
                }
                z2 = false;
            }
        } else if (!this.adActive && !this.campaignRunning) {
            if (campaignMode) {
                if (campaign.loading) {
                    // A negative status leaves loading set, so polling repeats next frame. 1..899
                    // marks the campaign ready and hands off to the brochure step. 0 or 900 and
                    // above starts the ad load on the UI thread instead.
                    int status = this.campaign.poll();
                    if (status < 0) {
                        z2 = false;
                    } else if (status < 900 && status != 0) {
                        this.campaign.loading = false;
                        this.campaignReady = true;
                        this.activity.bannerLoaded = false;
                        this.brochureWaiting = true;
                        this.adShowing = false;
                        z2 = false;
                    } else {
                        this.campaign.loading = false;
                        this.activity.runOnUiThread(new AdLoadTask(this));
                        z2 = false;
                    }
                } else if (adShowing) {
                    if (campaignReady) {
                        campaignMode = false;
                        dialogReady = false;
                        dialogDone = false;
                        z2 = false;
                    } else {
                        // dialogIndex is a frame countdown (150 from case 43), so the ad is shown
                        // once the banner has loaded or the countdown runs out. Clearing
                        // actionPending makes the post happen only once.
                        if (this.actionPending && (this.dialogIndex == 0 || this.activity.bannerLoaded)) {
                            this.actionPending = false;
                            this.dialogIndex = 0;
                            cancelPendingTask();
                            this.activity.timerHandler.post(this.activity.resumeTask = new ShowAdRunnable(this));
                        }
                        if (this.dialogIndex > 0) {
                            this.dialogIndex -= 1;
                        }
                        z2 = false;
                    }
                } else if (dialogOpen) {
                    z2 = false;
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
                    z2 = false;
                }
            } else if (dialogReady) {
                if (dimmed) {
                    if (dialogDone) {
                        if (this.activity.adFinished) {
                            this.activity.adFinished = false;
                            showMessage("bgm_main");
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
                        this.activity.adFinished = false;
                        showAd();
                        isVibrating = true;
                    } else if (dialogIndex <= 0) {
                        dimmed = false;
                        campaignMode = false;
                        dialogReady = false;
                        dialogDone = false;
                        campaignReady = false;
                        brochureWaiting = false;
                        if (this.language == 0) {
                            setSystemMessage("视频重放失败");
                        } else {
                            setSystemMessage("Failed to watch video.");
                        }
                    } else {
                        dialogIndex -= 1;
                    }
                    z2 = false;
                } else if (dialogOpen) {
                    z2 = false;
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
                            if (language == 0) {
                                setSystemMessage("・・・" + catNames[this.flyerIndex2]
                                        + "不用惦记就过去了");
                            } else {
                                setSystemMessage(catNames[this.flyerIndex2] + " left without%rtouching anything.");
                            }
                            this.spriteDrawer.showIcon(29);
                        }
                    }
                    z2 = false;
                }
            } else if (this.brochureWaiting) {
                // A direct connection is made only for brochure index 1 and up with progress at
                // 900 or more. Index 0 falls through to the campaign or error paths.
                if (this.brochureIndex >= 1 && brochureProgress[this.brochureIndex] >= 900) {
                    this.activity.webConnector.url = brochureUrls[this.brochureIndex];
                    // A result of 2 from connect() is treated as failure. Any other result starts
                    // the stage-1 wait through delayFrames.
                    if (this.activity.webConnector.connect() == 2) {
                        if (this.language == 0) {
                            setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
                        } else {
                            setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
                        }
                        this.brochureWaiting = false;
                        this.isVibrating = true;
                        this.spriteDrawer.setLayer(5);
                        return false;
                    }
                    this.delayFrames = 1;
                } else if (campaignReady) {
                    this.campaignRunning = true;
                    // The banner is drawn at double size, so a 320x240 banner occupies 640x480 and
                    // the touch areas below use these doubled values.
                    this.adWidth = this.campaign.banner.width * 2;
                    this.adHeight = this.campaign.banner.height * 2;
                    buildStatUrl("view_campaign", this.campaign.campaignId);
                } else {
                    if (this.brochureIndex >= 0) {
                        if (this.language == 0) {
                            setSystemMessage("发送失败%r请检查下通讯信号和%r服务器的情况");
                        } else {
                            setSystemMessage("Failed to connect.%rPlease check your connection%rstatus and system settings.");
                        }
                        this.brochureWaiting = false;
                        this.isVibrating = true;
                        this.spriteDrawer.setLayer(5);
                        return false;
                    }
                    showFlyer();
                }
                // Only the paths that opened something reach here. The error paths above return
                // early and leave layer 5 active.
                this.brochureWaiting = false;
                this.isVibrating = true;
                this.spriteDrawer.setLayer(10);
                z2 = false;
            } else {
                // isVibrating is set whenever a brochure or video flow ends. The next idle frame
                // consumes it once to reset bonusEnabled.
                if (this.isVibrating) {
                    this.isVibrating = false;
                    this.bonusEnabled = false;
                }
                // This is checked before the flag-20 step, so flag 50 set below can lead to advice
                // 27 no earlier than a later frame.
                if (isFlagSet(50) && !isFlagSet(49)) {
                    setAdvice(27);
                    setFlag(49);
                    this.flags2[15] = 1;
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
                        if (dirty2) {
                            dirty2 = false;
                            this.spriteDrawer.clearLayer(6);
                            this.spriteDrawer.setLayer(5);
                            // The graphics offset is subtracted so the button stays at (10, 10)
                            // whatever the current offset is.
                            this.spriteDrawer.addButton(10, 647, 647, -1, null, 10 - this.graphics.offsetX, 10 - this.graphics.offsetY, 122, 128, 1, 0);
                            return false;
                        }
                        z2 = true;
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(0);
                        handleFlyerData();
                        return z2;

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
                        this.gameEnded = true;
                        this.busy = false;
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(5);
                        this.spriteDrawer.addButton(0, 647, 647, -1, null, 10 - this.graphics.offsetX, 10 - this.graphics.offsetY, 96, 102, 1, 0);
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
                        if (this.language == 0) {
                            loadCampaign(this.campaignMessageJa);
                        } else {
                            loadCampaign(this.campaignMessageEn);
                        }
                        this.itemList.start(3);
                        this.soundPlayer.playSe(0);
                        this.detailOpen = true;
                        this.busy = false;
                        this.actionLocked = false;
                        this.spriteDrawer.clearLayer(6);
                        this.spriteDrawer.clearLayer(5);
                        this.spriteDrawer.setLayer(5);
                        this.spriteDrawer.addButton(0, 647, 647, -1, null, 10 - this.graphics.offsetX, 10 - this.graphics.offsetY, 96, 102, 1, 0);
                        this.spriteDrawer.addButton(1, 680, 680, -1, null, 115, 326, 190, 166, 27, 0);
                        this.spriteDrawer.addButton(2, 681, 681, -1, null, 335, 326, 190, 166, 28, 0);
                        this.spriteDrawer.addButton(3, 1000, 1000, -1, null, 90, 518, 144, 144, 29, 0);
                        this.spriteDrawer.addButton(4, 1000, 1000, -1, null, 247, 518, 144, 144, 29, 1);
                        this.spriteDrawer.addButton(5, 1000, 1000, -1, null, 404, 518, 144, 144, 29, 2);
                        this.spriteDrawer.addButton(6, 1000, 1000, -1, null, 190, 110, 260, 180, 41, 0);
                        if (!isPackageInstalled("com.twitter.android")) {
                            this.spriteDrawer.disableButton(7);
                        }
                        this.pageIndex3 = 0;
                        scheduleUpdate();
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
                            if (language == 0) {
                                showYesNo(catNames[flyerIndex] + "带来的传单(广告)%r要看吗？", 140);
                            } else {
                                showYesNo("Read the Brochure (Ad) that%r" + catNames[flyerIndex] + " has brought you?", 140);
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
                            buildCategoryPanel(9);
                            return false;
                        }
                        buildCategoryPanel(8);
                        return false;

                    case 48:
                        buildCategoryPanel(0);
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
                        buildCategoryPanel(10);
                        return false;

                    case 65:
                        this.dialogIndex = 240;
                        this.campaignReady = false;
                        // One chance in 16 that the cat leaves without the video being offered.
                        this.catEscaped = random.nextInt(16) == 0;
                        setMaioMovie(this.language);
                        this.dialogReady = true;
                        dialogDone = false;
                        if (language == 0) {
                            showYesNoBox(catNames[flyerIndex2] + "广告动画%r可以点击了%r(※会有语音)", 140, true);
                        } else {
                            showYesNoBox(catNames[flyerIndex2] + " almost tapped%ron the video advertisement!%r(*There may be sound)", 140, true);
                        }
                        this.soundPlayer.playSe(6);
                        break;

                    default:
                        break;
                }
                z2 = false;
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
                        this.imageLoader.release(this.adImage);
                        this.adImage = null;
                    }
                    this.spriteDrawer.setLayer(5);
                    break;
                default:
                    // close button at the corner of the ad
                    if (imageLoader.isTouched(320 - (this.adWidth / 2) - 25, 480 - (this.adHeight / 2) - 25, 100, 100)) {
                        this.soundPlayer.playSe(1);
                        this.adActive = false;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        if (this.adImage != null) {
                            this.imageLoader.release(this.adImage);
                            this.adImage = null;
                        }
                        this.spriteDrawer.setLayer(5);
                        break;
                    }
                    if (imageLoader.isTouched(320 - (this.adWidth / 2), 480 - (this.adHeight / 2), this.adWidth, this.adHeight)) {
                        Uri uri;
                        // The link target is chosen in this order: the brochure URL, then the
                        // running campaign's URL, then the fixed support page.
                        if (brochureIndex >= 0) {
                            uri = Uri.parse(brochureUrls[brochureIndex]);
                        } else if (campaignRunning) {
                            uri = Uri.parse(campaign.lastField);
                        } else {
                            uri = Uri.parse("http://www.app-support.example/en/support.html");
                        }
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        this.activity.startActivity(intent);
                        this.adActive = false;
                        this.campaignRunning = false;
                        this.adShowing = false;
                        if (this.adImage != null) {
                            this.imageLoader.release(this.adImage);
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
                            this.imageLoader.release(this.adImage);
                            this.adImage = null;
                        }
                        this.spriteDrawer.setLayer(5);
                    }
                    break;
            }
            z2 = false;
        }
        return z2;
    }

    /**
     * The previous texture is released first, so at most one ad image is held. The flyer is always
     * 640x640.
     */
    public void showFlyer() {
        if (this.adImage != null) {
            this.imageLoader.release(this.adImage);
            this.adImage = null;
        }
        this.adImage = this.imageLoader.load("flyer_killer_panda");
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
     * request runs from the posted runnable, and resumeTask keeps a reference to it so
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
        this.activity.timerHandler.post(this.activity.resumeTask = new ConnectAikotobaRunnable(this));
        return true;
    }

    /**
     * Same contract as loadCampaign, but it stores the brochure URL and posts the second connect
     * runnable.
     */
    private boolean loadBrochure(String url) {
        NetworkInfo info = this.activity.connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        this.brochureUrl = url;
        cancelPendingTask();
        this.brochureRequest = null;
        this.activity.timerHandler.post(this.activity.resumeTask = new ConnectAikotobaSecondRunnable(this));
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
}
