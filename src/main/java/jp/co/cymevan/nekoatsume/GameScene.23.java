package jp.co.cymevan.nekoatsume;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.unity3d.ads.UnityAds;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;
import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;
import jp.maio.sdk.android.MaioAds;

public class GameScene extends BaseScene {
	private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	public int gameMode;
	public GlHost imageLoader;
	public boolean autoScroll = false;
	public Random random;
	public SpriteRenderer graphics;
	public GaugeBar fader;
	public int language = 0;
	int counter;
	public int[] flags = new int[50];
	public int[] flags2;
	public byte[] itemProgress = new byte[300];
	public boolean[] collected;
	public Texture[] cellImages;
	public Texture[] animFrames;
	public Texture[] backgroundSprites;
	public int backgroundSpriteCount;
	public byte[] cellFlags;
	public Texture[] faceSprites;
	public int[] itemB;
	public int[] autumnBonus;
	public int[] albumCounts;
	public int[] rewardIds;
	public int[] albumPages;
	public short[] albumPictureIds;
	public boolean[] spriteVisible;
	public short[][] requiredItems;
	public short[] requiredCounts;
	public short[] requiredLevels;
	public short[][] requiredItemIds;
	public short[] requiredItemCounts;
	public int[][] unlockRequirements;
	public short[] spriteLayers;
	public int adProvider;
	public boolean adStarted;
	public boolean[] adSupport;
	public int[] dialogIds;
	public GActivity activity;

	private Texture flyerSprite;
	private Texture[] fishImages;
	private TextLoader flyerLoader;
	private int[] flyerIds;
	private int[] flyerChances;
	private int[] brochureProgress;
	private String[] brochureUrls;
	private String[] brochureTexts;
	private int flyerCount;
	private int[][] flyerFlags;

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
				image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				dst.delete();
				if(dst.createNewFile()) {
					stream = new FileOutputStream(dst);
					image.compress(Bitmap.CompressFormat.PNG, 100, stream);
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
		if (language != 0) {
			flyerLoader = null;
		} else {
			String target = "http://www.flyers.example/app/ex_cat/ex_flyer_v3.html";
			flyerLoader = new TextLoader(this, activity.m, activity.n);
			flyerLoader.start(target);
			flyerCount = 0;
		}
	}

	private void handleFlyerData() {
		if (flyerLoader != null) {
			int recieved = flyerLoader.poll();
			if (recieved >= 0) {
				if (flyerSprite != null) {
					imageLoader.releaseTexture(flyerSprite);
					flyerSprite = null;
				}

				switch (recieved) {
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
							if (flyerFlags[flyerIds[i]][0] < 0) {
							}
						}
					}
					break;
				}
				flyerLoader = null;
			}
		}
	}

	private int lookupId(String name) {
		return 0;
	}

	private void updateUnlockedItems() {
		int before = flags2[20];
		int collectedCount = 0;
		for(int i = 0; i < 300; i++) {
			if(!collected[i] && itemProgress[i] == 100) collectedCount++;
		}

		for(int i = 0; i < 32; i++) {
			if(!spriteVisible[i]) continue;
			// already unlocked
			if((flags2[20] & (1 << i)) != 0) continue;

			boolean ok = true;

			for(int j = 0; j < requiredCounts[i]; j++) {
				if(dialogIds[requiredItems[i][j]] < (int)requiredLevels[i]) ok = false;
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

			if(ok && spriteLayers[i] <= collectedCount) {
				flags2[20] |= 1 << i;
			}
		}

		saveGame("checked nekokabegami");

		if(before == 0 && flags2[20] != 0) {
			setFlag(32);
		}
	}

	public void drawGoods(int type, int x, int y, int angle) {
		if(imageLoader.textures[3] == null) {
			imageLoader.loadAtlas(3, "img_goods");
		}
		if(cellImages[type] == null) {
			cellImages[type] = imageLoader.getTexture(3, type);
		}
		graphics.drawGlyph(cellImages[type], x, y, angle);
		cellFlags[type] = 1;
	}

	public void drawGoodsSmall(int type, int x, int y, int angle) {
		if(imageLoader.textures[2] == null) {
			imageLoader.loadAtlas(2, "img_goods_s");
		}
		if(animFrames[type] == null) {
			animFrames[type] = imageLoader.getTexture(2, type);
		}
		graphics.drawGlyphSized(animFrames[type], x, y
				, animFrames[type].width * 2
				, animFrames[type].height * 2
				, 3);
		cellFlags[type] = 1;
	}

	public void clearDrawFlags() {
		for(int i = 0; i < 196; i++) {
			cellFlags[i] = 0;
		}
	}

	public void releaseUnusedGoods() {
		if(flags2[23] == 0) return;
		for(int i = 0; i < 196; i++) {
			if(cellFlags[i] == 0) {
				if(cellImages[i] != null) {
					imageLoader.releaseTexture(cellImages[i]);
					cellImages[i] = null;
				}
				if(animFrames[i] != null) {
					imageLoader.releaseTexture(animFrames[i]);
					animFrames[i] = null;
				}
			}
		}
	}

	public void drawFace(int cellId, int x, int y, int angle) {
		if(imageLoader.textures[4] == null) {
			imageLoader.loadAtlas(4, "img_face");
		}
		if(faceSprites[cellId] == null) {
			faceSprites[cellId] = imageLoader.getTexture(4, cellId);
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
			if(fishImages[i] != null) {
				imageLoader.releaseTexture(fishImages[i]);
				fishImages[i] = null;
			}
		}
	}

	public boolean isAdSupported(int priceCat) {
		adSupport[0] = Build.VERSION.SDK_INT >= 16;
		adSupport[1] = false;
		adSupport[2] = UnityAds.isSupported();
		return priceCat == 0 ? adSupport[0] : adSupport[1] | adSupport[2];
	}

	private int chooseAdProvider(int adCat) {
		if (adCat == 1) {
			return 2;
		}

		// 80% of maio, 20% of UnityAds
		int rnd = random.nextInt(100);
		return rnd < 20 ? 2 : 0;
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

}
