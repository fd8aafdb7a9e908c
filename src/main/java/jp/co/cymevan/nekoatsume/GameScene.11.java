package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.common.ListWindow;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

// アルバム・ショップ購入の流れ、購入用ステートマシン、合言葉報酬の処理
public class GameScene extends BaseScene {

	public GaugeBar fader;						// フェイダー
	public SpriteRenderer graphics;
	public GlHost imageLoader;						// イメージローダー
	public SoundPlayer soundPlayer;				// SEプレイヤー
	public SpriteDrawer spriteDrawer;
	public int pendingInput;							// 押されたボタン
	public Sprite actorSprite;

	AlbumCursor albumList;
	AlbumCursor purchaseList;
	AlbumCursor subMenu;
	int scrollX;
	int counter;
	public BshopData bshopData;
	ListWindow backgroundEffect;

	private Texture bannerImage;
	private int bannerTextIndex;
	private int bannerLabelId;
	private boolean bannerVisible;
	public int confirmResult;					// 選択肢結果

	private int state;					// 内部状態
	private int phaseTimer;					// 中間フェーズタイマー

	private int scrollOffset;
	private int goodsId;
	private int pageCount2;    // アルバム全体ページ数
	private AlbumCursor leftSprite;
	private int lastPage;
	private boolean atEnd;
	private int selectedIndex3;
	private float albumAnimSpeed;
	private int sceneMode;
	private int coinIndex;
	private int catIndex;
	private int savedPage;
	private int bonusA;
	private int bonusB;
	private int aikotobaId;
	private int aikotobaType;
	private String aikotobaKey;
	private int backgroundId;
	private boolean simpleLayout = true;
	private float pageScale = 150/100.f;

	public int language = 0; // 0: 汉语
	public byte itemProgress[] = new byte[300];
	public int cellOffsets[];
	public String names[];
	public byte[][] rawTables;
	public Texture faceSprites[];
	public int[][][] layoutTables;
	public int[][][] motionTables;
	public int[][] pointTable;
	public int flags2[];
	public boolean blocked;
	public String itemNames[];					// 各道具名
	public int catTable[][];
	public int foodTable3[][];
	public boolean flagsGrid[][];
	public int itemGrid[][];
	public int[] goodsIds;
	public Texture dialogTextures[];
	public boolean unlocked[];
	public int[] albumFilledCount;
	private boolean busy;
	private boolean dirty2;
	public String catNames[];
	public int albumCounts2[];
	private int pageIndex2;    // アルバムのページ位置
	private int hoverIndex;
	private boolean flagM;
	private String[] helpLines;
	private boolean flagO;
	private boolean bonusDone;
	private int[][] slotPositions2;
	private String[] coinNames;
	private boolean flagR;
	private boolean busy3;
	public boolean dialogOpen;					// 会話中フラグ
	public GActivity activity;

	private void buildAlbumList(){
		if(albumList != null){
			albumList = null;
		}
		albumList = new AlbumCursor(this, 100, 1,1);

		albumList.setPosition( 32, 120 );
		albumList.setSize( 510, 96 );
		albumList.setGrid(8, 1);
		albumList.setStyle(3);
		albumList.setSpacing(12,8);
		albumList.setMode(0);

		int gid;
		if(this.language == 0)
			gid = albumList.addItem(-1,"免费相册");
		else gid = albumList.addItem(-1,"Free Album");
		albumList.setItemData(gid,0,140);
		// unlocked, albumCounts2 and catNames need at least 150 entries. The free album, with data
		// 140, is always entry 0.
		for(int i=0; i<150; i++) {
			if(unlocked[i] && albumCounts2[i] > 0) {
				int nSub = albumList.addItem(-1,catNames[i]);
				albumList.setItemData(nSub,0,i);
			}
		}

		albumList.scrollEnabled = true;
		albumList.showScrollBar = true;
		albumList.build();

		albumList.setSelected(0);
		albumList.setRowHeight(60);
	}

	private void buildAlbumExcluding(int id) {
		if(purchaseList != null){
			purchaseList = null;
		}
		purchaseList = new AlbumCursor(this, 100, 1,1);

		purchaseList.setPosition( 32, 120 );
		purchaseList.setSize( 510, 96 );
		purchaseList.setGrid(8, 1);
		purchaseList.setStyle(3);
		purchaseList.setSpacing(12,8);
		purchaseList.setMode(0);

		int gid;
		if(this.language == 0)
			gid = purchaseList.addItem(-1,"免费相册");
		else gid = purchaseList.addItem(-1,"Free Album");
		purchaseList.setItemData(gid,0,140);
		// 満杯のアルバムは選択不可
		if(albumFilledCount[140] >= getSlotCapacity(140)){
			purchaseList.setItemEnabled(gid,false);
		}
		for(int i=0; i<150; i++) {
			// The excluded id is skipped, so an item cannot be moved into its own album.
			if(!unlocked[i] || albumCounts2[i] <= 0 || i == id) continue;
			int nSub = purchaseList.addItem(-1,catNames[i]);
			purchaseList.setItemData(nSub,0,i);
			if(albumFilledCount[i] >= getSlotCapacity(i)){
				purchaseList.setItemEnabled(nSub,false);
			}
		}
		purchaseList.scrollEnabled = true;
		purchaseList.showScrollBar = true;
		purchaseList.build();
		purchaseList.setSelected(0);
		purchaseList.setRowHeight(60);
	}

	private void releaseImages()
	{
		int i;
		for(i=0; i<12; i++) {
			// Each slot is nulled after release, so a repeated call skips it.
			if(dialogTextures[i] != null) {
				imageLoader.release(dialogTextures[i]);
				dialogTextures[i] = null;
			}
		}
	}

	// ============= ステートマシン関連 =============
	private void updateState5()
	{
		switch(state) {
		case 0:	// 初期化
			// phaseTimer starts at 6, so state 99 passes its "> 5" check on the next frame and
			// skips the wait.
			if(bonusDone){
				state = 99;
				phaseTimer = 6;
				// フェードアウト
				fader.fade( 0, 255, 0 );
				sceneMode = 0;
				return;
			}
			this.loadSysImages( 3 );
			if(simpleLayout){
				this.loadGoodsImages(1);
				catIndex = 0;
			}
			flagR = false;

			scrollOffset = 0;
			pageIndex2 = 0;
			hoverIndex = -1;
			pageCount2 = 0;
			// Four goods per page, rounded up. For example, 9 goods gives (9+3)/4 = 3 pages, and 0
			// goods gives 0 pages.
			pageCount2 = (goodsIds[catIndex] + 3) / 4;	// 切り上げ
			leftSprite	= new AlbumCursor(this, pageCount2, 1,1);

			leftSprite.setPosition( -graphics.letterboxX, -graphics.letterboxY );
			leftSprite.setSize( graphics.scaledWidth, graphics.scaledHeight );
			leftSprite.setClip( -graphics.letterboxX, -graphics.letterboxY, graphics.scaledWidth, graphics.scaledHeight );
			leftSprite.setGrid( 1, 1 );
			leftSprite.showFrame=false;
			leftSprite.setStyle(0);
			leftSprite.setSpacing( 0, 0 );
			leftSprite.setMode(1);
			int iSub;
			for(int i = 0; i < pageCount2; i ++) {
				iSub = leftSprite.addItem(-1,"页1");
				leftSprite.setItemData( iSub, 0, i );
			}

			leftSprite.scrollEnabled = true;
			leftSprite.friction = 0.8f;
			leftSprite.snapSpeed = 32.f;
			leftSprite.snapFrames = 31;

			leftSprite.scale = pageScale;
			leftSprite.build();
			leftSprite.setSelected(pageIndex2);
			lastPage = 0;
			leftSprite.setPaging(true);
			break;
		case 1:
			// State 1 leaves the switch like state 0, so it runs the shop screen setup below,
			// which sets state to 2. States 10 and 110 return here to rebuild the screen.
			break;
		case 2:
			unlockMenuEntries();

			int cpage = pageIndex2;
			leftSprite.update(imageLoader, true);

			// スクロール位置の反映
			scrollOffset = (leftSprite.dragOffset * graphics.scaledWidth) / graphics.scaledHeight;
			pageIndex2  = leftSprite.getPage();

			if(pageIndex2 != cpage){
				hoverIndex = -1;
				soundPlayer.play(2);
			}

			// スクロールが止まっている時だけ操作を受け付ける
			atEnd = false;
			// Page turns and item selection are taken only while the pager is at rest, with no
			// drag offset and no velocity.
			if(scrollOffset == 0 && leftSprite.velocity == 0.0F) atEnd = true;

			switch(pendingInput){
			case 0:
				buildFoodMenu(3);
				state = 10;
				break;
			case 1:
				if(simpleLayout){
					soundPlayer.play(0);
					startFade(3, 4, 4);
					spriteDrawer.hideGroup( 5 );
					spriteDrawer.showGroup( 0 );
					break;
				}
				soundPlayer.play(1);
				releaseGoodsImages(false);
				if(flagM){
					flagM = false;
					startFade(3, 4, 4);
					spriteDrawer.hideGroup( 5 );
					spriteDrawer.showGroup( 0 );
				}else{
					state = 199;
					// フェードアウト
					fader.fade( 0, 255, 64 );
					phaseTimer = 0;
				}
				if(isFlagSet(3)){
					subMenu.setItemEnabled(0, false);
				}
				break;
			case 10:	// 前のページ
				if(atEnd){
					if(pageIndex2 > 0) soundPlayer.play(2);
					leftSprite.dragOffset = 0;
					leftSprite.velocity = 0.0F;
					leftSprite.scrollBy(-1);
					scrollOffset = 0;
					pageIndex2--;
					hoverIndex = -1;
				}
				break;
			case 11:	// 次のページ
				if(atEnd){
					if(pageIndex2 < pageCount2 - 1) soundPlayer.play(2);
					leftSprite.dragOffset = 0;
					leftSprite.velocity = 0.0F;
					leftSprite.scrollBy(1);
					scrollOffset = 0;
					pageIndex2++;
					hoverIndex = -1;
				}
				break;
			case 22:
				state = 99;
				phaseTimer = 0;
				soundPlayer.play(0);
				fader.fade(0, 255, 64);
				blocked = true;
				break;
			default:
				break;
			}

			if(atEnd){
				switch(pendingInput){
				case 14:	// 商品の選択
					// Slots past the last good on a partial page are ignored. For example, with 9
					// goods, page 2 slot 1 gives index 9, which is >= 9.
					if(pageIndex2 * 4 + spriteDrawer.getButtonValue(0) >= goodsIds[catIndex]) return;
					// The first tap on a slot only selects it. A second tap on the same slot
					// starts the purchase.
					if(hoverIndex != spriteDrawer.getButtonValue(0)){
						// 移動
						hoverIndex = spriteDrawer.getButtonValue(0);
						soundPlayer.play(2);
						return;
					}

					// アイテム購入ルート
					selectedIndex3 = pageIndex2 * 4 + hoverIndex;
					// While flag 2 is set, only entries whose catTable value is 4 can be bought.
					// While flag 3 is set, nothing can be bought.
					if(isFlagSet(2) && catTable[catIndex][selectedIndex3] != 4){
						setAdvice(12);
						return;
					}
					if(isFlagSet(3)){
						setAdvice(13);
						return;
					}
					// Item 107 stays locked until flag 20 is set, which happens when item 95 is
					// bought.
					if(!isFlagSet(20) && catTable[catIndex][selectedIndex3] == 107){
						setAdvice(24);
						return;
					}
					// Progress 100 marks an owned item. Stock that is already nonzero may not pass
					// 99. For example, 96 + 5 = 101 is refused.
					if(
						itemProgress[catTable[catIndex][selectedIndex3]] == 100	// 既買
						||(
							itemProgress[catTable[catIndex][selectedIndex3]] != 0
							&& itemProgress[catTable[catIndex][selectedIndex3]] + foodTable3[catIndex][selectedIndex3] > 99)
							){
						return;
					}

					soundPlayer.play(6);
					if(language == 0)
						setYesNo("要购买【" + itemNames[catTable[catIndex][selectedIndex3]] + "】吗？");
					else
						setYesNo("Purchase [" + itemNames[catTable[catIndex][selectedIndex3]] + "]?");
					bannerVisible = false;
					bannerTextIndex = catTable[catIndex][selectedIndex3];
					// 3個セットは85%の価格
					bannerLabelId = itemGrid[catIndex][selectedIndex3] * 3 * 85 / 100;
					// At progress 97 or more, -1 matches no banner case, so no 3-pack banner is
					// loaded.
					if(itemProgress[bannerTextIndex] >= 97){
						bannerTextIndex = -1;
					}
					// お得セットのバナー画像
					switch(bannerTextIndex) {
					case 96:
						bannerImage = imageLoader.load("sysimg_otoku_kan_3");
						break;
					case 90:
						bannerImage = imageLoader.load("sysimg_otoku_kan_1");
						break;
					case 1:
						bannerImage = imageLoader.load("sysimg_otoku_kan_2");
						break;
					case 2:
						bannerImage = imageLoader.load("sysimg_otoku_sasimi");
						break;
					default:
						break;
					}

					// Buttons 10 and 11 exist only with a banner. Their value 60 is handled in
					// state 5, where it sets confirmResult to 2.
					if(bannerImage != null){
						spriteDrawer.addButton(10, 18, 18, -1, null, 205, 537, 227, 71, 60, 0);
						spriteDrawer.addButton(11, 697, 697, -1, null, 409, 510, 1, 1, 60, 0);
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
				switch(pendingInput) {
				case 60:
					soundPlayer.play(0);
					spriteDrawer.showGroup(backgroundId);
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
				if(this.language == 0)
					showYesNo("要购买【" + itemNames[catTable[catIndex][selectedIndex3]] + "】3个套餐吗？", 140);
				else
					showYesNo("Purchase a " + itemNames[catTable[catIndex][selectedIndex3]] + "%r3-pack?", 140);

				bannerVisible = true;
				state = 5;
				return;
			}
			else if(confirmResult != 0) {
				soundPlayer.play(1);
				if(bannerImage != null){
					imageLoader.release(bannerImage);
					bannerImage = null;
				}
				return;
			}
			if(bannerImage != null){
				imageLoader.release(bannerImage);
				bannerImage = null;
			}
			int cost;
			cost = itemGrid[catIndex][selectedIndex3];
			// This uses the same 85% formula as the banner price, so the price charged matches the
			// price shown.
			if(bannerVisible)
				cost = itemGrid[catIndex][selectedIndex3] * 3 * 85 / 100;
			// flagsGrid selects the currency. flags2[6] goes with the goldfish message, and
			// flags2[5] goes with the fish message. Nothing is deducted if the balance is short.
			if(flagsGrid[catIndex][selectedIndex3]) {
				if(flags2[6]< cost) {
					soundPlayer.play(6);
					if(this.language == 0)
						setSystemMessage("【金小鱼干】不足...");
					else
						setSystemMessage("You don't have enough%rgoldfish...");
					return;
				}
				flags2[6] -= cost;
			}
			else {
				if(flags2[5]< cost) {
					soundPlayer.play(6);
					if(this.language == 0)
						setSystemMessage("【小鱼干】不足...");
					else
						setSystemMessage("You don't have enough%rfish...");
					return;
				}
				flags2[5] -= cost;
			}
			// A foodTable3 value of 0 means goods, which get the buy animation. A value of 100 or
			// more is added to flags2[5], 10–99 to flags2[6], and 1–9 to the item's progress.
			if(foodTable3[catIndex][selectedIndex3] == 0) {
				state = 20;
				phaseTimer = 0;
				albumAnimSpeed = 1.5f;
				itemProgress[catTable[catIndex][selectedIndex3]] = 100;
				saveGame("buy goods ");
			}
			else if(foodTable3[catIndex][selectedIndex3] >= 10){
				if(foodTable3[catIndex][selectedIndex3] >= 100){
					flags2[5] += foodTable3[catIndex][selectedIndex3];
					saveGame("buy niboshi");
				}else{
					flags2[6] += foodTable3[catIndex][selectedIndex3];
					saveGame("buy gold niboshi");
				}
			}
			else {
				itemProgress[catTable[catIndex][selectedIndex3]] += foodTable3[catIndex][selectedIndex3];
				if(bannerVisible)
					itemProgress[catTable[catIndex][selectedIndex3]] += foodTable3[catIndex][selectedIndex3] * 2;

				saveGame("buy food");
			}

			hideOverlay();

			soundPlayer.play(8);
			return;
		case 10:
			if(updateState3()) {
				state = 1;
			}
			return;
		case 20:	// アイテム購入演出
			switch(phaseTimer){
			case 4:
				soundPlayer.play(7);
				itemProgress[catTable[catIndex][selectedIndex3]] = 100;
				// Any item id of 250 or above also marks entry 250 as owned.
				if(catTable[catIndex][selectedIndex3] >= 250)
					itemProgress[250] = 100;
			// Case 4 falls through on purpose, so the speed drops in five 0.1 steps, from 1.5 to
			// about 1.0.
			case 0:case 1:case 2:case 3:
				albumAnimSpeed -= 0.1f;
				break;
			case 30:
				albumAnimSpeed = 1.0f;
				soundPlayer.play(6);

				// Item 95 sets flag 21, and state 22 then leaves through startFade(3, 4, 4)
				// instead of going back to the list.
				if(catTable[catIndex][selectedIndex3] == 95) {
					if(language == 0){
						helpLines[0] = "@cc1111ff@庭院前@cb@を已经扩大咯！";
						helpLines[1] = " ";
					}
					else{
						helpLines[0] = "You've expanded your yard!";
						helpLines[1] = " ";
					}
					setFlag(20);
					setFlag(21);
					backgroundEffect.x = scrollX;
				}else {
					if(language == 0){
						helpLines[0] = "@cc1111ff@" + itemNames[catTable[catIndex][selectedIndex3]] + "@cb@ ";
						helpLines[1] = "已经购买好咯！";
					}else{
						helpLines[0] = "You bought @cc1111ff@" + itemNames[catTable[catIndex][selectedIndex3]] + "@cb@!";
						helpLines[1] = " ";
					}
					if(!isFlagSet(2)){
						spriteDrawer.showGroup( 5 );
						spriteDrawer.addButton(10, 723, 723, -1, null, 240, 450, 200, 93, 59, 0);
					}
				}
				saveGame("buy niwasaki");
				state = 22;
				spriteDrawer.showGroup( 5 );
				break;
			default:
				break;
			}
			phaseTimer++;
			return;
		case 22:	// 購入完了画面
			switch(pendingInput) {
			case 59:
				soundPlayer.play(0);
				flagO = true;
				// The page is saved here and restored through flagO when the shop screen is
				// rebuilt.
				savedPage = pageIndex2;
				goodsId = catTable[catIndex][selectedIndex3];
				startFade(12, 4, 4);
				flagR = true;
				spriteDrawer.hideGroup( 5 );
				spriteDrawer.showGroup( 0 );
				return;
			default:
				if(imageLoader.isReady()) {
					spriteDrawer.hideGroup( 5 );
					spriteDrawer.showGroup( 0 );
					if(!isFlagSet(10)) showOverlay(2);
					spriteDrawer.removeButton( 10 );
					spriteDrawer.showGroup( 0 );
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
						spriteDrawer.hideGroup( 5 );
						spriteDrawer.showGroup( 0 );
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
				spriteDrawer.clearButtons();
				sceneMode = 1;
				// フェードイン
				fader.fade( 0, 0, 64 );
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
						spriteDrawer.clearButtons();
						spriteDrawer.addButton(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
						for(int i=0; i<4; i++) spriteDrawer.addButton(i + 4, 1000, 1000, -1, null, slotPositions2[i][0], slotPositions2[i][1], 282, 290, 14, i);
						if(language == 0)
							spriteDrawer.addButton(9, 742, 742, -1, null, 36, 740, 594, 97, 25, 0);
						sceneMode = 2;
						return;
					case 1:
						// データ読み込み失敗
						soundPlayer.play(6);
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
			switch(pendingInput) {
				case 1:
					soundPlayer.play(0);
					blocked = false;
					// A negative catIndex leaves through state 199 instead of rebuilding the shop.
					if(catIndex >= 0){
						state = 110;
					}else{
						state = 199;
					}
					phaseTimer = 0;
					// フェードアウト
					fader.fade( 0, 255, 64 );
					return;
				case 14:
					coinIndex = (spriteDrawer.getButtonValue(0));
					// flags2[19] is set to 3 and saved before purchase() runs, so the save records
					// a purchase in progress. Both result branches reset it to 0 and save again.
					flags2[19] = 3;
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
					flags2[19] = 0;
					saveGame("success buy coin");
					state = 101;
					if(language == 0)
						setSystemMessage(coinNames[coinIndex] + "%r已经买好了！");
					else
						setSystemMessage("You bought " + coinNames[coinIndex] + "!");
					return;
				default:
					flags2[19] = 0;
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
			if(busy3) {}
			else {
				state = 110;
				phaseTimer = 0;
				// フェードアウト
				fader.fade( 0, 255, 64 );
			}
			return;
		case 110:
			if(phaseTimer > 5) {
				if(bonusDone) startFade(16, 4, 4);
				else state = 1;
				return;
			}
			phaseTimer++;
			return;
		case 120:
			if(activity.infoPage.getState() == 2) {
				state = 129;
				if(this.language == 0)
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
					if(this.language == 0)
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
			if(busy3) {}
			else {
				state = 101;
			}
			return;
		case 210:
			if(updateState3()) {
				state = 200;
			}
			return;
		default:
			return;
		}

		// 購入画面の表示準備
		releaseImages();
		loadGoodsImages(1);
		fader.fade( 0, 0, 64 );
		sceneMode = 0;
		spriteDrawer.clearButtons();
		busy = false;
		dirty2 = false;
		if(simpleLayout){
			spriteDrawer.addButton(0, 652, 652, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 0, 0);
		}else{
			spriteDrawer.addButton(0, 647, 647, -1, null, 10 - graphics.letterboxX, 10 - graphics.letterboxY, 122, 128, 1, 0);
		}
		spriteDrawer.addButton(1, 14, 14, -1, null, 10 - graphics.letterboxX + 21 - 13, 380, 90, 90, 10, 0);
		// The page buttons repeat while held.
		spriteDrawer.repeatFlags[1] = true;
		spriteDrawer.addButton(2, 15, 15, -1, null, graphics.scaledWidth - graphics.letterboxX - 90 + 21 + 13, 380, 90, 90, 11, 0);
		spriteDrawer.repeatFlags[2] = true;
		for(int i=0; i<4; i++) spriteDrawer.addButton(i + 4, 1000, 1000, -1, null, slotPositions2[i][0], slotPositions2[i][1], 282, 290, 14, i);
		// The store button, which sends input 22 and leads to state 99, is added only when the
		// store is enabled.
		if(!activity.storeDisabled){
			spriteDrawer.addButton(9, 623, 623, -1, null, 114 - graphics.letterboxX, 10 - graphics.letterboxY, 168, 102, 22, 0);
		}
		state = 2;
		unlockMenuEntries();
		// While flag 2 is set, buttons 0 and 9 are disabled.
		if(isFlagSet(2)){
			spriteDrawer.disableButton(0);
			spriteDrawer.disableButton(9);
			setAdvice(12);
			showOverlay(1);
		}
		// 前回のページへ戻す
		if(flagO){
			flagO = false;
			pageIndex2 = savedPage;
			leftSprite.setSelected(pageIndex2);
			lastPage = pageIndex2;
			leftSprite.jumpTo(pageIndex2);
		}
	}

	// ============ ゲームアプリ固有メソッド群 ============
	private void cancelPendingTask() {
		if(activity.resumeTask != null) {
			if(activity.timerHandler != null) {
				// The callback is removed before the reference is dropped, so it cannot run later.
				activity.timerHandler.removeCallbacks(activity.resumeTask);
			}
			activity.resumeTask = null;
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
		flags2[5] += bonusA;
		flags2[6] += bonusB;

		saveGame("get aikotoba niboshi");
		return true;
	}


}
