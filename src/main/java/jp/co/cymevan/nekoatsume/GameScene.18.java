package jp.co.cymevan.nekoatsume;
import android.content.Intent;
import android.net.Uri;
import java.net.URLEncoder;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SoundPlayer;
import jp.co.cymevan.nekoatsume.SpriteAnimation;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

/**
 * Scene holding the camera/album view, the settings panel and the item shelf with its daily
 * message. Array fields indexed by state counters (messageBaseY, messageOffsets, cardRects) must
 * be sized to the largest value those counters reach.
 */
public class GameScene extends BaseScene {

	   /**
	    * Frame width and height followed by photo width and height. The photo x is (286 - 246) / 2
	    * + 177 + 2 = 199, which centres the 246-wide photo in the 286-wide frame drawn at x 177.
	    */
	   private static final int[] PHOTO_FRAME_SIZE = { 286, 242, 246, 164 };

	   public int gameMode;
	   public World world;
	   public int nextProc;
	   public int nextProc2;
	   public int phase;
	   public SpriteRenderer graphics;
	   public GlHost imageLoader;
	   public SoundPlayer soundPlayer;
	   public SpriteDrawer spriteDrawer;
	   public int pendingAction;
	   AlbumCursor albumList;
	   int scrollX;
	   int scrollTarget;
	   public HttpTask campaignRequest;
	   private boolean hasAltBackground;
	   public int confirmResult;
	   private int state;
	   private int phase2;
	   private int albumID;
	   private boolean objectsVisible;
	   private String aikotobaKey;
	   private CampaignLoader itemList;
	   private int aikotobaId;
	   private int aikotobaId2;
	   private Texture faceImage;
	   private int cameraMode;
	   private int selectedPhoto;
	   private Texture photoHandle;
	   private int fishImageIndex;
	   private int pointCount;
	   boolean dirty = false;
	   private boolean menuOpen = false;
	   public int language = 0;
	   public CatObject[] catObjects;
	   public Texture[] images;
	   public SpriteAnimation[] animations;
	   public int[] flags2;
	   public int[] foodTable;
	   public int[] heights;
	   public int[] objectX;
	   public int[][][] itemEffects;
	   public int[] itemMaterial;
	   public int[] sprites;
	   private int photoStoreIndex;
	   private Texture[] fishImages;
	   private float[][] cardRects;
	   private boolean gameEnded;
	   private boolean[] buttonPressed;
	   private boolean languageChanged;
	   private int[] sliderAPos;
	   private int[] sliderBPos;
	   private boolean detailOpen;
	   private String aikotobaText;
	   private String aikotobaHint;
	   private int[] messageOffsets;
	   private int[] messageBaseY;
	   private boolean actionLocked;
	   private boolean businessSignal;
	   public boolean dialogOpen;
	   private int[] boxPos;
	   private String[] rankText;
	   public GActivity activity;

	   private void drawScene2() {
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
	            drawImageOrError(this.photoHandle, (PHOTO_FRAME_SIZE[0] - PHOTO_FRAME_SIZE[2]) / 2 + 177 + 2, 180,
	            		PHOTO_FRAME_SIZE[2], PHOTO_FRAME_SIZE[3]);

	         }

	         if (state == 71 && albumList != null) {
	            albumList.draw();
	         }

	         if (state == 63) {
	            this.graphics.setArgb(0, 0, 0, 64);
	            this.graphics.fillScreen();
	            this.graphics.setAlpha(255);
	            drawCatCard(albumID);
	         }

	         if (state == 64) {
	            drawYesNo();
	            graphics.drawGlyph(this.images[10], 177.0f, 160.0f, 0);
	            drawImageOrError(this.fishImages[this.fishImageIndex],
	            		(PHOTO_FRAME_SIZE[0] - PHOTO_FRAME_SIZE[2]) / 2 + 177 + 2, 180, PHOTO_FRAME_SIZE[2], PHOTO_FRAME_SIZE[3]);

	         }

	         if (state == 80) {
	            graphics.drawGlyph(this.images[758],
	            		this.boxPos[0], this.boxPos[1] + 150, 0);

	            this.graphics.setFontSize(30);
	            this.graphics.setArgb(0, 0, 0, 255);
	            if (language == 0) {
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
	            drawImageOrError(this.photoHandle, (PHOTO_FRAME_SIZE[0] - PHOTO_FRAME_SIZE[2]) / 2 + 177 + 2,
	            		180, PHOTO_FRAME_SIZE[2], PHOTO_FRAME_SIZE[3]);

	         }

	         if (state == 90 || state == 91 || state == 92) {
	            drawTopShelf();
	         }

	         break;
	      }

	   }

	   private void drawPhotoFrame(int x1, int x2, int y1, int y2, boolean drawRed,
		      boolean drawTexture) {
			int _i = 0;
			// Corner order is top-left, bottom-left, top-right, bottom-right, matching animation
			// frames 0..3 (red) and 4..7 (textured).
			int coordinates[][] = { { x1, y1 }, { x1, y2 }, { x2, y1 }, { x2, y2 } };

			int timer = this.phase / 2;
			if (drawRed) {
				// When both kinds are enabled they swap every 35 timer steps, which is 70 phase
				// ticks, because timer is phase / 2.
				if (!drawTexture || timer % 70 < 35) {
					for (_i = 0; _i < 4; ++_i) {
						animations[0].setFrame(_i);
						animations[0].setTime(timer);
						animations[0]
								.draw(this.graphics, coordinates[_i][0], coordinates[_i][1], 0, 0);
					}
				}
			}
			if (drawTexture) {
				if (!drawRed || timer % 70 >= 35) {
					for (_i = 0; _i < 4; ++_i) {
						animations[0].setFrame(_i + 4);
						animations[0].setTime(timer);
						animations[0]
								.draw(this.graphics, coordinates[_i][0], coordinates[_i][1], 0, 0);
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
	    	  this.flags2[16] = this.flags2[16] ^ 1;
	         saveGame("change memory");
	      }

	      this.buttonPressed[0] = false;
	      this.buttonPressed[1] = false;

	      int status = this.imageLoader.getButtonState(110, 490, 200, 91);

		switch (status) {
		// Releasing the button selects mode 0 and then falls through so the button is also drawn
		// pressed. The sound plays only when the mode actually changes.
		case 2:
			if (gameMode != 0) {
				this.soundPlayer.playSe(0);
			}
			gameMode = 0;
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
				if (gameMode != 1) {
					this.soundPlayer.playSe(0);
				}
				gameMode = 1;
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
	         this.gameEnded = false;
	         this.spriteDrawer.clear();
	         this.spriteDrawer.setSprite(0, 652, 652, -1, null, (10 - graphics.letterboxX), (10 - graphics.letterboxY), 122, 128, 0,
						0);

	         // Closing with a changed memory flag or a language that differs from gameMode
	         // restarts the game. The early return skips the slider handling for this frame.
	         if ((this.flags2[16] != (this.hasAltBackground ? 1 : 0))
	            || (this.gameMode != this.language)) {
	            startNewGame();
	            menuOpen = false;
	            dirty = true;
	            this.nextProc = 2;
	            this.nextProc2 = 2;
	            this.state = 0;
	            this.phase2 = 0;
	            this.spriteDrawer.clear();
	            releaseSprites();
	            // The change is recorded before language is overwritten, otherwise it could never
	            // be detected.
	            if (this.language != this.gameMode) {
	               languageChanged = true;
	            }
	            this.language = this.gameMode;

	            objectsVisible = false;
	            this.saveOptions();
	            return;
	         }

	         break;

	      default:

	         break;
	      }

	      if (imageLoader.isTouching(this.sliderAPos[0] - 30,
	         this.sliderAPos[1] - 10, 11 * 36, 5 * 16)) {
	         // Each 33 px of the track is one step. A touch 200 px right of the slider origin
	         // gives level 6.
	         int level = (imageLoader.touchX[imageLoader.touchIndex] - this.sliderAPos[0]) / 33;

	         // The value moves one step per frame towards the touched level, so a drag from 3 to 6
	         // takes three frames. It is clamped to 0..10, and sound and save happen only when the
	         // value really changed. The volume passed on is value * 10, giving 0..100.
	         if (this.flags2[3] < level) {
	            ++this.flags2[3];
	            if (this.flags2[3] > 10) {
	               this.flags2[3] = 10;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setBgmVolume(this.flags2[3] * 10);
	               this.saveGame("change BGM volume");

	            }
	         } else if (this.flags2[3] > level) {
	            --this.flags2[3];
	            if (this.flags2[3] < 0) {
	               this.flags2[3] = 0;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setBgmVolume(this.flags2[3] * 10);
	               this.saveGame("change BGM volume");

	            }
	         }

	      }

	      if (imageLoader.isTouching(this.sliderBPos[0] - 30,
	         this.sliderBPos[1] - 10, 11 * 36, 5 * 16)) {
	         int level = (imageLoader.touchX[imageLoader.touchIndex] - this.sliderBPos[0]) / 33;

	         if (this.flags2[2] < level) {
	            ++this.flags2[2];
	            if (this.flags2[2] > 10) {
	               this.flags2[2] = 10;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setSeVolume(this.flags2[2] * 10);
	               this.saveGame("change SFX volume");

	            }
	         } else if (this.flags2[2] > level) {
	            --this.flags2[2];
	            if (this.flags2[2] < 0) {
	               this.flags2[2] = 0;
	            } else {
	               this.soundPlayer.playSe(2);
	               this.soundPlayer.setSeVolume(this.flags2[2] * 10);
	               this.saveGame("change SFX volume");

	            }
	         }

	      }

	   }

	   private void drawSettings() {

		graphics.drawGlyph(this.images[720], this.sliderAPos[0] - 146, this.sliderAPos[1] + 14, 0);

	      this.graphics.drawGlyph(this.images[715], this.sliderAPos[0] - 20, this.sliderAPos[1] + 6, 0);

	      // The filled part of the track is clipped to value * 33 px, so 330 px at the maximum of
	      // 10.
	      this.graphics.drawTextureClipped(this.images[716], 0, 0,
	         this.flags2[3] * 33, 3 * 17, this.sliderAPos[0] - 20, this.sliderAPos[1] + 6, 0);

	      // The knob sits at the end of the filled part, shifted 20 px left to centre it.
	      this.graphics.drawGlyph(this.images[719], this.sliderAPos[0] - 20
	         + (this.flags2[3] * 33) - 20, this.sliderAPos[1] - 8, 0);

	      graphics.drawGlyph(this.images[721], this.sliderBPos[0] - 146, this.sliderBPos[1] + 14, 0);

	      this.graphics.drawGlyph(this.images[715], this.sliderBPos[0] - 20, this.sliderBPos[1] + 6, 0);

	      this.graphics.drawTextureClipped(this.images[716], 0, 0,
	         this.flags2[2] * 33, 3 * 17, this.sliderBPos[0] - 20, this.sliderBPos[1] + 6, 0);
	      this.graphics.drawGlyph(this.images[719], this.sliderBPos[0] - 20
	         + (this.flags2[2] * 33) - 20, this.sliderBPos[1] - 8, 0);

	      // The button of the mode that is not selected is dimmed. A pressed button gets a bluish
	      // tint that overrides the dimming.
	      if (gameMode == 1)
				this.graphics.setColorScale(0.76f, 0.76f, 0.76f);
	      if (buttonPressed[0]) {
	         this.graphics.setColorScale(0.8f, 0.8f, 0.95f);
	      }
	      graphics.drawGlyph(this.images[637], 120.0f, 500.0f, 0);

		  if (gameMode == 0)
				this.graphics.setColorScale(0.76f, 0.76f, 0.76f);
			else
				this.graphics.setColorScale(1.0f, 1.0f, 1.0f);
	      if (buttonPressed[1]) {
	         this.graphics.setColorScale(0.8f, 0.8f, 0.95f);

	      }

	      graphics.drawGlyph(this.images[636], 340.0f, 500.0f, 0);

	      this.graphics.setColorScale(1.0f, 1.0f, 1.0f);
	      graphics.drawGlyph(this.images[717], 120.0f, 610.0f, 0);

	      if (this.flags2[16] != 0) {
	    	  graphics.drawGlyph(this.images[718], 120.0f, 610.0f, 0);
	      }

	      graphics.setFontSize(28);
	      this.graphics.setRgb(0, 0, 0);
	      if (language == 0) {
	    	  graphics.drawText("\u964d\u4f4e\u90e8\u5206\u753b\u8d28", 176.0f, 618.0f, 0);

	    	  this.graphics.setFontSize(24);

	        graphics.drawText("(\u8bf7\u4f7f\u7528\u5185\u5b58\u5c11\u7684\u673a\u578b)", 106.0f, 658.0f, 0);

	      } else {
	    	 graphics.drawText("Reduce Image Quality", 176.0f, 618.0f, 0);

		      this.graphics.setFontSize(24);
		      graphics.drawText("(For devices with low memory)", 170.0f, 658.0f, 0);

	      }

	   }

	   private void handleActions() {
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
	         if ((++aikotobaId2) > 20) {
	            aikotobaId2 = 20;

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
	         this.detailOpen = false;
	         this.scheduleUpdateIfIdle();
	         this.spriteDrawer.removeLayer(5);
	         this.spriteDrawer.resetLayer(0);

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
						String text = "#";

						uri = Uri.parse("twitter://post?message= "
								+ URLEncoder.encode(text, "UTF-8")
								+ "\u732B\u54AA\u540E\u9662 " + " http://www.cat-game.example");
						intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					} catch (Exception e) {
					}

				} else {
					if (language == 0) {
						setSystemMessage("无法识别%rTwitter应用");
					} else {
						setSystemMessage("Unable to access the%rTwitter app.");
					}
				}
				break;

	      case 29:
	         // A link is opened only for a selection inside [0, poll()). While poll() is negative
	         // (still loading), nothing opens.
	         if (this.spriteDrawer.getSelection(0) >= 0) {
	            if (this.spriteDrawer.getSelection(0) < this.itemList
	               .poll()) {

	               String link = this.itemList.getLink(this.spriteDrawer
	                  .getSelection(0));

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
	         if (this.aikotobaId2 >= 15) {

	            this.detailOpen = false;

	            this.scheduleUpdateIfIdle();

	            this.spriteDrawer.removeLayer(5);
	            this.spriteDrawer.resetLayer(0);

	            this.soundPlayer.playSe(0);

	            this.startFade(14, 4, 4);

	            this.spriteDrawer.removeLayer(5);
	            this.spriteDrawer.resetLayer(0);

	         }

	         break;

	      default:
	         break;
	      }
	   }

	   private void drawItemShelf() {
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
	            this.graphics.drawGlyphRotated(this.images[597], left + 72,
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
	      if (this.aikotobaId2 != 0) {
	         if (chara == 0) {

	        	 this.graphics.drawGlyph(this.images[682],
	        	 188.0f, this.messageBaseY[this.aikotobaId2] + 113 + offsetY, 0);

	        	 this.graphics.setFontSize(30);
	        	 graphics.setRgb(0, 0, 0);
	        	 this.graphics.drawTextScaled(this.aikotobaText, 316.0f,
	        			 this.messageBaseY[this.aikotobaId2] + 219 + offsetY, 3, 3.4f);

	         }

	         // Even entries select the layer (0 or 1) for the face, and odd entries give its y
	         // offset for that animation step.
	         if (this.messageOffsets[this.aikotobaId2 * 2 + 0] == chara) {
	            this.graphics.drawGlyph(this.faceImage, 356.0f,
	               this.messageOffsets[this.aikotobaId2 * 2 + 1] + 241 + offsetY, 0);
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

}
