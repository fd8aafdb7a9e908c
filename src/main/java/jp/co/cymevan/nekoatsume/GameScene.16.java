package jp.co.cymevan.nekoatsume;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.game.engine.ImageLoader;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {

    public GActivity         activity;   // 活動へのポインタ
    public ImageLoader       imageLoader;// 画像読み込みユーティリティ
    public Sprite            actorSprite;
    public SpriteDrawer      spriteDrawer;// スプライトコントロールユーティリティ
    public SpriteRenderer    graphics;   // 独自描画ユーティリティ
    public SoundPlayer       soundPlayer;// 音源再生ユーティリティ

    public int               pendingAction; // 次状態での処理 (タッチされたボタンなど)

    private int              lastIndex = 0;
    private int              state;          // 現在のシーンの状態
    private int              phaseTimer;     // ステートごとの汎用変数
    private boolean          flagU;
    private float            touchStartX;   // タッチされた開始座標
    private float            touchStartY;   // タッチされた開始座標
    public boolean           dialogOpen;    // ダイアログ表示中フラグ
    boolean                  touchHeld;       // タッチ状態保持フラグ

    private int              cooldown;
    private int              cameraMode;
    private int              cameraShake;
    private Texture          photoHandle;
    private Bitmap           photoBitmap;
    private boolean          photoJustPlaced;
    private int              selectedPhoto, returnState2;
    private static final int[] cellSize = {286, 242, 246, 164};
    private int[]              cardSlots;
    private float[][] cardRects;
    private int               albumId;
    int                       pageIndex;
    public int[]         albumPageCounts;
    private boolean          busy, dirty2, atEnd, confirmed;
    private boolean          busy3;
    AlbumCursor              albumScroller, albumList;
    int                      selectedSlot;
    private int              deletePhotoIndex;
    public int[] eventCounts;
    private int[][] albumCellPositions;
    private int scrollOffset;
    private int backgroundId;
    public  int[] offsetsY;
    int     savedScrollX;
    int     comboCounts[];
    private static final int removedAlbumSlot = -1;
    public boolean hasSave = false;

    public int               modeValue;
    public int               stateValue;
    int                      countValue;
    int                      scrollX;
    int                      pendingIndex;
    public float             dragDeltaX;
    public float             dragOffset;
    public int               confirmResult;
    public int               language = 0;
    public String[][]        textTable;
    public int[]             flags2;
    public int[][]           valueTable;
    public String[]          catNames;


    /**
     * 状態遷移処理
     */
    private void stepState()
    {
        // Advances the scene by one step of the state machine. States 0-2 run the camera screen,
        // 50-57 save a full-screen shot, 60-92 store a cropped photo in an album, and 100-106
        // build a three-panel wide image. Many states wait on busy3 or dialogOpen before moving
        // on.
        switch(state)
        {
            case 0:

                spriteDrawer.clear();

                loadSysImages(4);

                busy = false;
                dirty2 = false;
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
                    imageLoader.release(photoHandle);
                    photoHandle = null;
                }
                if (photoBitmap != null)
                {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }

                cameraShake = 0;
                busy = false;
                dirty2 = false;
                spriteDrawer.clear();

                setModeCamera(cameraMode);

                spriteDrawer.setSprite(10, 647, 647, -1, null,
                        10 - graphics.offsetX, 10 - graphics.offsetY, 96, 102, 1, 0); // 戻る
                spriteDrawer.setSprite(0, 1000, 1000, -1, null,
                        10 - graphics.offsetX + 120,10 - graphics.offsetY, 96, 102, 18, 0);
                spriteDrawer.setSprite(1, 1000, 1000, -1, null,
                        10 - graphics.offsetX + 240, 10 - graphics.offsetY, 96, 102, 19, 0);
                // The panorama button is shown only when flag 20 is set.
                if (isFlagSet(20)) {
                    spriteDrawer.setSprite(2, 1000, 1000, -1, null,
                            10 - graphics.offsetX + 360, 10 - graphics.offsetY, 192, 102, 34, 0);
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
                    if(imageLoader.isReleased() == true){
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
                                    // action 11.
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
                        spriteDrawer.setPosition(i, -80 - scrollX, 0);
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
                            soundPlayer.play(1);

                            startFade(3, 4, 4);
                        }
                        else
                        {
                            state = 1;
                            cameraMode = 0;
                        }
                        break;

                    case 18:

                        soundPlayer.play(0);
                        setModeCamera(0);
                        break;

                    case 19:

                        soundPlayer.play(0);
                        setModeCamera(1);
                        break;

                    case 20:
                    {
                        soundPlayer.play(10);

                        // Switching to 50 with the sprites cleared and flagU set lets the screen
                        // be drawn without buttons before capture.
                        state = 50;
                        spriteDrawer.clear();
                        phaseTimer = 0;
                        flagU = true;
                        break;
                    }

                    case 21:
                        // In list mode, a touch opens the chosen card for editing. In edit mode it
                        // captures, but not on the same tap that opened the card and not during
                        // the drag cooldown.
                        if (cameraMode == 0)
                        {
                            soundPlayer.play(0);
                            if (pendingIndex >= 0)
                            {
                                selectedPhoto = pendingIndex;
                                pendingIndex = -1;
                                photoJustPlaced = true;
                            }
                            else
                            {
                                selectedPhoto = spriteDrawer.getTouchedParam(0);
                            }
                            cameraMode = 2;
                            spriteDrawer.clear();
                            setModeCamera(cameraMode);
                            spriteDrawer.setSprite(10, 647, 647, -1, null,
                                10 - graphics.offsetX, 10 - graphics.offsetY, 96, 102, 1, 0);
                            spriteDrawer.setSprite(0, 1000, 1000, -1, null,
                                10 - graphics.offsetX + 120, 10 - graphics.offsetY, 96, 102, 18, 0);
                            spriteDrawer.setSprite(1, 1000, 1000, -1, null,
                                10 - graphics.offsetX + 240, 10 - graphics.offsetY, 96, 102, 19, 0);
                            if (isFlagSet(20)) {
                                spriteDrawer.setSprite(2, 1000, 1000, -1, null,
                                    10 - graphics.offsetX + 360, 10 - graphics.offsetY, 192, 102, 34, 0);
                            }
                        }
                        else if (!photoJustPlaced && cooldown <= 0)
                        {
                            soundPlayer.play(10);
                            state = 60;
                            flagU = true;

                            spriteDrawer.clear();
                            cameraShake = 0;
                            // cameraShake shifts the capture so the crop lies in the 640-wide
                            // view. With offsetX 0, x = -60 and reduction 40, the left edge is
                            // -80, so the shift is 80. On the right the card is taken as 300 wide:
                            // with x = 400 the edge reaches 720, giving -(700+20-640)-1 = -81.
                            int reduction = getPicAdder();
                            if (cardRects[selectedPhoto][0] - reduction / 2 + graphics.offsetX < 0)
                            {
                                cameraShake = -((int)cardRects[selectedPhoto][0] - reduction / 2 + graphics.offsetX);
                            }
                            else if (cardRects[selectedPhoto][0] + 300 + reduction / 2 > graphics.offsetX + 640)
                            {
                                int spanX = (int)cardRects[selectedPhoto][0] + 300;
                                cameraShake = -(spanX + reduction / 2 - (graphics.offsetX + 640)) - 1;
                            }

                            phaseTimer = 0;
                        }
                        break;

                    case 33:

                        soundPlayer.play(10);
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

                        soundPlayer.play(0);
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
                graphics.captureScreen(this);
                state = 55;
                // Allows one storage permission request in state 57 for this capture.
                confirmed = true;
                break;

            case 51: // ホームに戻る
                if (!busy3)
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
            	if (!busy3)
            	{
	            	state = 57;
	            	if (language == 0)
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
            	if (!busy3)
            	{
	            	state = 54;
	            	if (language == 0)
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
            	if (!busy3)
            	{
	            	state = 56;
	            	if (language == 0)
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
                    hasSave = false;
                    // savePhoto result 1 is a failure, and 2 or 3 mean storage is not authorized.
                    // Every other value is treated as success.
                    int savePhotoResult = savePhoto(capturedBitmaps[0], null, false);
                    switch (savePhotoResult)
                    {
                        default:

                            state = 51;
                            if (language == 0)
                            {
                                setSystemMessage("照片已经保存好了%r可以查看%r照片、画廊等");
                            }
                            else
                            {
                                setSystemMessage("The picture has been saved.%rYou can view it with the%rimage apps on this device.");
                            }

                            soundPlayer.play(7);
                            break;

                        case 1:

                            state = 51;
                            if (language == 0)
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
                            returnState2 = 55;
                            if (language == 0)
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
            			// hasSave is set before leaving for the system settings, and the state
            			// returns to the save step so the save is retried.
            			hasSave = true;
            			openAppSettings(activity);
            			state = returnState2;
            		}
            		else
            		{
            			state = 51;
            		}
            	}
            	break;

            case 57:
            	if (!busy3)
            	{
                    if (confirmed)
                    {
                        // Permission is asked at most once per capture. Clearing confirmed sends
                        // any later pass straight to 51.
                        requestStoragePermission();
                        confirmed = false;
                        if (hasStoragePermission())
                        {
                            state = returnState2;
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
                    graphics.captureRect(this, (int)cardRects[selectedPhoto][0] - reduction / 2 + graphics.offsetX + cameraShake, (int)cardRects[selectedPhoto][1] - reduction / 2 * 2 / 3 + graphics.offsetY, (int)cardRects[selectedPhoto][2] + reduction, (int)cardRects[selectedPhoto][3] + reduction * 2 / 3);
                    state = 65;
                    break;
                }

            case 61: // ダイアログ
                if (!busy3)
                {
                    if (dialogOpen)
                    {
                        switch (pendingAction)
                        {
                            case 51:
                                soundPlayer.play(0);

                                spriteDrawer.setBackground(backgroundId);
                                // confirmResult 2 marks the album-choice button (action 51, set in
                                // state 65). Next step this state opens the album list.
                                confirmResult = 2;

                                dialogOpen = false;
                                spriteDrawer.remove(10);
                                spriteDrawer.remove(30);
                                spriteDrawer.remove(31);

                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (confirmResult == 2)
                    {
                        spriteDrawer.setSprite(10, 647, 647, -1, null,
                            10 - graphics.offsetX, 10 - graphics.offsetY, 96, 102, 1, 0);

                        buildAlbumList();
                        state = 71;
                        break;
                    }
                    else if (confirmResult == 0)
                    {
                        soundPlayer.play(0);

                        // A free slot equal to the capacity means the album is full, so the user
                        // picks a photo to overwrite instead.
                        int freeSlot = findFreeSlot(albumId);
                        if (freeSlot == getSlotCapacity(albumId))
                        {
                            state = 62;
                            if (language == 0)
                            {
                                setSystemMessage("相册已经满了%r请选择要替换进去的照片");
                            }
                            else
                            {
                                setSystemMessage("The album is full. Please%rselect a pic to replace.");
                            }
                            break;
                        }

                        int savePhotoResult = savePhoto(photoBitmap, getPhotoFileName(albumId, freeSlot), true);
                        if (savePhotoResult != 0)
                        {
                            cameraMode = 0;

                            state = 51;
                            if (language == 0)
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

                        soundPlayer.play(7);

                        state = 80;
                        // Removes the six album cell sprites, ids 13-18.
                        for (int i = 0; i < 6; i++)
                        {
                            spriteDrawer.remove(i + 13); // 写真
                        }
                        spriteDrawer.setSprite(0, 704, 704, -1, null,
                            62, 600, 104, 93, 54, 0);
                        break;
                    }
                    else
                    {
                        soundPlayer.play(1);

                        state = 79; // 写真撮影画面へ戻る
                        break;
                    }
                }
                break;

            case 62:
                if (!busy3)
                {
                    pageIndex = 0;
                    reloadAlbum(albumId, true);
                    selectedSlot = -1;
                    setAlbumPageList(albumId);
                    for (int i = 0; i < 6; i++)
                    {
                        // Each album page shows six cells, sprite ids 13-18. Param i is the cell
                        // index within the page.
                        spriteDrawer.setSprite(i + 13, 1000, 1000, -1, null, albumCellPositions[i][0], albumCellPositions[i][1], cellSize[0], cellSize[1], 32, i);
                    }
                    spriteDrawer.setSprite(10, 647, 647, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 96, 102, 1, 0); // 戻る
                    setAddAlbumButton(albumId);
                    state = 63;
                }
                break;

            case 63: // アルバム画面
                {
                    // save the last page to see if it changed
                    int lastPage = pageIndex;
                    albumScroller.updateScroll(imageLoader, true);
                    // Integer math, so the scroll position is scaled by width/height and
                    // truncated.
                    scrollOffset = albumScroller.scrollPos
                        * graphics.width / graphics.height;
                    pageIndex = albumScroller.getPage();

                    // we have hit a different page, update ids and draw new pics
                    if (pageIndex != lastPage)
                    {
                        // Any slot selection is dropped when the page changes, because cell
                        // indexes refer to the visible page.
                        selectedSlot = removedAlbumSlot;
                        soundPlayer.play(2);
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
                            soundPlayer.play(1);

                            cameraMode = 0;
                            state = 1;
                            break;
                        }

                        case 32: // 写真選択
                        {
                            soundPlayer.play(0);

                            // Absolute slot = cell + page * 6. For example, cell 3 on page 2 is
                            // slot 15. State 64 overwrites this slot.
                            deletePhotoIndex = spriteDrawer.getTouchedParam(0) + pageIndex * 6;

                            soundPlayer.play(6);
                            if (language == 0)
                            {
                                showYesNo("要删除这张照片吗？", 140);
                            }
                            else
                            {
                                showYesNo("Delete this pic?", 140);
                            }
                            spriteDrawer.remove(19);

                            state = 64;
                            break;
                        }

                        case 55: // アルバムページ追加
                        {
                            soundPlayer.play(6);
                            if (language == 0)
                            {
                                showYesNo("用10个金小鱼干%r来增加相册的存储页吗？", 140);
                            }
                            else
                            {
                                showYesNo("Spend 10 goldfish to expand%ryour album?", 140);
                            }
                            spriteDrawer.remove(19);
                            spriteDrawer.remove(19);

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
                        soundPlayer.play(0);
                        int savePhotoResult = savePhoto(photoBitmap, getPhotoFileName(albumId, deletePhotoIndex), true);
                        if (savePhotoResult != 0)
                        {
                            cameraMode = 0;

                            state = 51;
                            if (language == 0)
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

                        soundPlayer.play(7);

                        for (int i = 0; i < 6; i++)
                        {
                            spriteDrawer.remove(i + 13); // 写真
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
                        spriteDrawer.setSprite(10, 647, 647, -1, null, 10 - graphics.offsetX, 10 - graphics.offsetY, 96, 102, 1, 0); // 戻る
                        state = 63;

                        soundPlayer.play(1);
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
                soundPlayer.play(6);
                if (language == 0)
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
                cameraShake = 0;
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

                if(!busy3)
                {
                    spriteDrawer.setBackground(0);
                    state = 1;
                    break;
                }
                break;

            case 71:

                switch(pendingAction)
                {
                    case 1:
                    {
                        soundPlayer.play(1);
                        state = 79;
                        break;
                    }

                    default:

                        break;
                }

                // The album list is polled only when no button was pressed this step.
                if (pendingAction == -1 && albumList != null)
                {
                    albumList.update(imageLoader);
                    int selectedIndex = albumList.getSelected(imageLoader);
                    if (selectedIndex >= 0)
                    {
                        albumId = albumList.getValue(selectedIndex, 0);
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
                    imageLoader.release(photoHandle);
                    photoHandle = null;
                }
                busy = false;
                dirty2 = false;

                spriteDrawer.setSprite(10, 647, 647, -1, null,
                    10 - graphics.offsetX, 10 - graphics.offsetY, 96, 102, 1, 0);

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

                        if (imageLoader.isTapped() == true)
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
                        // Adding a page costs 10 of flags2[6]. The cost is deducted and the page
                        // count raised before saveGame, so both are stored together.
                        if (flags2[6] < 10)
                        {
                            soundPlayer.play(6);
                            if (language == 0)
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
                            spriteDrawer.remove(i + 13); // 写真
                        }
                        if (language == 0)
                        {
                            setSystemMessage("增加了相册页！");
                        }
                        else
                        {
                            setSystemMessage("A new album page has%rbeen added!");
                        }

                        flags2[6] -= 10;
                        albumPageCounts[albumId]++;
                        setAddAlbumButton(albumId);

                        saveGame("add new album page");

                        soundPlayer.play(7);

                        state = 92;
                        confirmResult = 0;
                    }
                    else
                    {
                        soundPlayer.play(1);

                        state = 63;
                        setAddAlbumButton(albumId);
                    }
                }

                break;

            case 91:
                if (!busy3)
                {
                    setAddAlbumButton(albumId);
                    state = 63;
                }
                break;

            case 92:
                if (!busy3)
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
                comboCounts[(state - 100) / 2] = (int)(scrollX * graphics.scale);
                graphics.capturePanel(this, (state - 100) / 2);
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
                if (!busy3)
                {
                    hasSave = false;
                    // The width reduces to graphics.width + 780, so the last panel at 780 fits.
                    // For example, a width of 640 gives 1420.
                    float imageWidth = graphics.width - 640 + 640 + 770 + 10;
                    float imageHeight = graphics.height;
                    Bitmap bitmap = Bitmap.createBitmap((int)(imageWidth * graphics.scale), (int)(imageHeight * graphics.scale), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    for (int i = 0; i < 3; i++)
                    {
                        // Panels are drawn in order at their stored offsets, so an overlap is
                        // covered by the later panel.
                        canvas.drawBitmap(capturedBitmaps[i], comboCounts[i], 0.0F, null);
                    }
                    int savePhotoResult = savePhoto(bitmap, null, false);
                    switch (savePhotoResult)
                    {
                        case 1:

                            state = 51;
                            if (language == 0)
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
                            returnState2 = 106;
                            if (language == 0)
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
                            if (language == 0)
                            {
                                setSystemMessage("照片已经保存好了%r可以查看%r照片、画廊等");
                            }
                            else
                            {
                                setSystemMessage("The picture has been saved.%rYou can view it with the%rimage apps on this device.");
                            }

                            soundPlayer.play(7);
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
        if (cardRects[index][1] < -graphics.offsetY + reduction / 2 * 2 / 3)
        {
            cardRects[index][1] = -graphics.offsetY + reduction / 2 * 2 / 3;
        }
        if (cardRects[index][1] > graphics.height - graphics.offsetY - cardRects[index][3] - reduction / 2 * 2 / 3)
        {
            cardRects[index][1] = graphics.height - graphics.offsetY - cardRects[index][3] - reduction / 2 * 2 / 3;
        }
    }
}
