package jp.co.cymevan.nekoatsume;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cymevan.engine.BaseScene;
import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

public class GameScene extends BaseScene {
	private static final int[] cellSize = {286, 242, 246, 164};

	public int gameMode;
	public int frameCount;
	public SpriteRenderer graphics;
	public GlHost imageLoader;
	public SpriteDrawer drawer;
	public int goodsCount;
	int pageIndex;
	int selectedSlot;
	int scrollX;
	int counter;
	public float dragDeltaX;
	public float dragOffset;
	private int state;
	private int scrollOffset;
	private int cameraMode;
	private int selectedPhoto;
	private int pointCount;
	private String lastSavedPath;
	private int lastFileSize;
	private int drawCount = 0;
	public int language = 0;
	public int[] slotItems = new int[30];
	public short[][] accessoryTable;
	public Texture[] images;
	public Sprite[] animations2;
	public int[] flags2;
	public boolean hasSave;
	public int[] goodsSlot;
	public int[] itemSlotCounts;
	public int[] slotStates;
	public int[][] goodsStats;
	public int[] eventCounts;
	public int[] albumCounts;
	public boolean[] unlocked;
	public short[] albumImageIds;
	public int[][] albumPageMasks;
	public int[] albumFilledCount;
	public int[] albumPageCounts;
	private int[][][] slotPositions;
	private int currentEvent;
	private int[][] anchorPositions;
	public int[] bestShots;
	private Texture[] fishImages;
	private float fadeAlpha;
	private int[] frameIndices;
	private int[][] albumCellPositions;
	private float[][] cardRects;
	private int[] cardSlots;
	public GActivity activity;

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
			this.drawer.removeButton(11);

			for (int i = 0; i < 16; ++i) {
				this.drawer.removeButton(i + 12);
			}

			this.layoutPhotoSlots(false);
		} else if (mode == 2) {
			this.drawer.removeButton(11);

            for (int i = 0; i < 16; ++i) {
                this.drawer.removeButton(i + 12);
            }

            this.pointCount = 1;
            // Mode 2 keeps one card, the selected one, and shifts it left by 80 plus the scroll
            // before clamping.
            this.cardRects[this.selectedPhoto][0] += (float) (-80 - this.scrollX);
            this.clampPhotoPosition(this.selectedPhoto);
            this.drawer.addButton(12, 1000, 1000, -1, null, (int) this.cardRects[this.selectedPhoto][0], (int) this.cardRects[this.selectedPhoto][1], (int) this.cardRects[this.selectedPhoto][2], (int) this.cardRects[this.selectedPhoto][3], 21, 0);
        } else if (mode == 1) {
            for (int i = 0; i < 16; ++i) {
                this.drawer.removeButton(i + 12);
            }

            // Offsetting by the letterbox makes the button cover the whole scaled screen, bars
            // included.
            this.drawer.addButton(11, 1000, 1000, -1, null, -this.graphics.letterboxX, -this.graphics.letterboxY, this.graphics.scaledWidth, this.graphics.scaledHeight, 20, 0);
        } else if (mode == 3) {
            for (int i = 0; i < 16; ++i) {
                this.drawer.removeButton(i + 12);
            }

            this.drawer.addButton(11, 1000, 1000, -1, null, -this.graphics.letterboxX, -this.graphics.letterboxY, this.graphics.scaledWidth, this.graphics.scaledHeight, 33, 0);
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
						if (this.isAway(pointIndex) && this.accessoryTable[pointIndex][0] == slot && this.accessoryTable[pointIndex][1] == photoSlot && this.animations2[this.goodsSlot[itemId]] != null) {
							Rect rect = this.animations2[this.goodsSlot[itemId]].getFrameRect(this.accessoryTable[pointIndex][1] + 4, 0, 0);
							this.cardRects[this.pointCount][2] = 300.0F;
							// Cards are 300 wide and two thirds as tall, which is 200.
							this.cardRects[this.pointCount][3] = this.cardRects[this.pointCount][2] * 2.0F / 3.0F;
							// Point 120 is placed at the room anchor rather than at a goods slot.
							if (pointIndex == 120) {
								this.cardRects[this.pointCount][0] = (float) this.anchorPositions[this.flags2[14]][0] - this.cardRects[this.pointCount][2] / 2.0F;
								this.cardRects[this.pointCount][1] = (float) this.anchorPositions[this.flags2[14]][1] - this.cardRects[this.pointCount][3] / 2.0F - 20.0F;
							} else {
								this.cardRects[this.pointCount][0] = (float) this.slotPositions[this.flags2[14]][slot][0] + (float) rect.left - this.cardRects[this.pointCount][2] / 2.0F;
								float[] card = this.cardRects[this.pointCount];
								int cardY = this.slotPositions[this.flags2[14]][slot][1];
								card[1] = (float) rect.top + (float) cardY - this.cardRects[this.pointCount][3] / 2.0F - 20.0F;
							}

							// Card i pairs with button id i + 12, and cardSlots maps it back to
							// its point.
							this.cardSlots[this.pointCount] = pointIndex;
							// The 80x80 touch button is centred on the card. With x 100 it starts
							// at 100 + 150 - 40 = 210.
							this.drawer.addButton(this.pointCount + 12, 1000, 1000, -1, null, (int) this.cardRects[this.pointCount][0] + (int) this.cardRects[this.pointCount][2] / 2 - 40, (int) this.cardRects[this.pointCount][1] + (int) this.cardRects[this.pointCount][3] / 2 - 40, 80, 80, 21, this.pointCount);
							if (showLabel) {
								this.drawer.setButtonState(this.pointCount + 12, 24);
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
		if ((this.albumPageMasks[index][0] & 1) != 0 && (this.fishImages[0] != null || this.pageIndex != 0)) {
			// Draws the previous, current and next page of six cells each, so a drag shows its
			// neighbours. Offsets -6..-1 sit one screen width left and 6..11 one screen width
			// right.
			for (int offset = -6; offset < 12; ++offset) {
				int slotIndex = this.pageIndex * 6 + offset;
				// Each mask word holds 32 slots, so 96 slots take three words. Slot 40 is bit 8 of
				// word 1.
				if (slotIndex >= 0 && slotIndex < 96 && (this.albumPageMasks[index][slotIndex / 32] & 1 << slotIndex % 32) != 0 && this.fishImages[slotIndex] != null) {
					int x = this.albumCellPositions[(offset + 6) % 6][0] + ((offset + 6) / 6 - 1) * this.graphics.scaledWidth - this.scrollOffset;
					// bestShots is one-based, so 0 means no best shot is set.
					if (slotIndex + 1 == this.bestShots[index]) {
						this.graphics.drawGlyph(this.images[11], x, this.albumCellPositions[slotIndex % 6][1], 0);
					} else {
						this.graphics.drawGlyph(this.images[10], x, this.albumCellPositions[slotIndex % 6][1], 0);
					}

                    this.drawImageOrError(this.fishImages[slotIndex], (cellSize[0] - cellSize[2]) / 2 + x + 2, this.albumCellPositions[slotIndex % 6][1] + 20, cellSize[2], cellSize[3]);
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

            this.drawTabButtons(this.pageIndex + 1, this.getSlotRow(index), this.language == 0 ? -72 : -76);
        } else {
            this.graphics.drawGlyph(this.images[10], (float) this.albumCellPositions[0][0], (float) this.albumCellPositions[0][1], 0);
            this.graphics.setColorScale(this.fadeAlpha, this.fadeAlpha, this.fadeAlpha);
            this.drawCatImage(this.albumImageIds[index], this.albumCellPositions[0][0] + 142, this.albumCellPositions[0][1] + 100, 3);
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
	private int savePhotoFile(Bitmap image, String nf, boolean thumbnail, boolean wallpaper) {
		try {
			String dir;
			String fileName;
			Date date;
			if (nf == null) {
				int permission = this.checkStoragePermission();
				if (0 < permission) {
					return permission;
				}

				if (wallpaper) {
					dir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/wallpaper/Neko Atsume/").toString();
					date = new Date();
					fileName = "wallpaper_" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(date) + ".png";
				} else {
					// The two folder names differ only by flags2[13].
					if (this.flags2[13] == 1) {
						dir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Neko Atsume/").toString();
					} else {
						dir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Nako Atsume/").toString();
					}

					date = new Date();
					fileName = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(date) + ".png";
				}
			} else {
				dir = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
				fileName = nf + ".png";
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
			if (nf == null) {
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
		this.hasSave = true;
		ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);

		while (true) {
			if (!this.hasSave) {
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
		int max = 200;
		int value = (int) (this.dragOffset + this.dragDeltaX + 0.001F);
		if (value < 0) {
			value = 0;
		}

		return value <= 200 ? value : max;
	}
}
