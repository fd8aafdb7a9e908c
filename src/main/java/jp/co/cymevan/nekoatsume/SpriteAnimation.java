/*
 * Frame animations whose images are shared through a static pool of 64 ImageSprites keyed by
 * basename. Each instance registers its slotIndex as a bit in flags for its image, and the image
 * is disposed when its last bit clears. Each frame, callers run resetAll and then updateAll, which
 * advances each active animation once according to its playMode.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.ImageSprite;

public class SpriteAnimation {
	public static ImageSprite[] pool = new ImageSprite[64];
	public static String[] names = new String[64];
	/**
	 * Four ints give 128 bits per image, so slotIndex must be 0 to 127; slotIndex 37 uses word 1,
	 * bit 5.
	 */
	public static int[][] flags = new int[64][4];
	
	public int slotIndex;
	public boolean updated;
	public boolean drawn;
	public boolean active;
	public short[] frames = new short[16];
	public int frameCount;
	public int frameIndex;
	public int frameTick;
	public int playMode;
	public int group;
	public int offsetX;
	public int offsetY;
	public int imageIndex;

	public SpriteAnimation(GlHost host, String basename, int slotIndex) {
		this.slotIndex = slotIndex;
		this.imageIndex = loadImage(host, basename);
		this.register(this);
		setGroup(0);
		// play makes the animation active, so active is cleared afterwards so that it starts idle.
		play(0, 0);
		updated = false;
		drawn = false;
		active = false;
	}
	
	public int loadImage(GlHost host, String basename) {
		int slot = -1;
		// Scans the whole pool so an already loaded basename is reused even when it sits past the
		// first empty slot; returns -1 when the pool is full.
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				if (slot < 0) {
					slot = i;
				}
			}
			else if (names[i].equals(basename)) {
				return i;
			}
		}
		if (slot == -1) {
			return -1;
		}
		pool[slot] = new ImageSprite(host);
		pool[slot].load(host, "san_" + basename, "apng_" + basename, 0);
		names[slot] = basename;
		return slot;
	}
	
	public void register(SpriteAnimation anm) {
		flags[anm.imageIndex][anm.slotIndex/32] |= 1<<(anm.slotIndex%32);
	}
	
	public void unregister(SpriteAnimation anm) {
		flags[anm.imageIndex][anm.slotIndex/32] &= ~(1<<(anm.slotIndex%32));
		for (int i = 0; i < 4; i++) {
			if (flags[anm.imageIndex][i] != 0) {
				// still in use
				return;
			}
		}
		pool[anm.imageIndex].dispose();
		pool[anm.imageIndex] = null;
	}
	
	public void release() {
		unregister(this);
	}

	public void setGroup(int group) {
		this.group = group;
	}
	
	public void play(int frame, int playMode) {
		short[] frames = new short[1];
		frames[0] = (short) frame;
		setFrames(frames, 0, 1, playMode);
	}

	public void setFrames(short[] frames, int offset, int length, int playMode) {
		frameIndex = 0;
		for (int i = 0; i < length; i++) {
			this.frames[i] = frames[offset+i];
		}
		frameCount = length;
		frameTick = 0;
		// A negative playMode keeps the current mode; at most 16 frames fit.
		if (playMode >= 0) {
			this.playMode = playMode;
		}
		active = true;
	}

	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public static void resetAll(SpriteAnimation[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null) {
				continue;
			}
			list[i].updated = false;
			list[i].drawn = false;
		}
		return;
	}
	
	public static void updateAll(SpriteAnimation[] list, int group) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null) {
				continue;
			}
			// updated stops a second pass in the same frame from advancing an animation twice; a
			// group below 0 matches every group.
			if (!list[i].active ||
				list[i].updated ||
				(group >= 0 && list[i].group != group)) {
				continue;
			}
			list[i].updated = true;
			switch(list[i].playMode) {
			case 0:
				if (advanceFrame(list[i])) {
					// invalidate
					list[i].active = false;
				}
				break;
			case 1:
				if (advanceFrame(list[i])) {
					// Mode 1 holds the last frame: stepping frameTick back keeps it one short of
					// the delay, so each later call returns true again. Mode 0 stops instead, and
					// mode 2 loops.
					list[i].frameTick--;
				}
				break;
			case 2:
				if (advanceFrame(list[i])) {
					list[i].frameTick = 0;
					list[i].frameIndex = 0;
				}
				break;
			}
		}
		return;
	}

	/**
	 * Returns true when the last frame has run its delay, without moving past it. With frames
	 * {3,4} and a delay of 2 for both, the second call moves to index 1 and the fourth call
	 * returns true.
	 */
	public static boolean advanceFrame(SpriteAnimation inst) {
		boolean result = false;
		inst.frameTick++;
		if (inst.frameTick >= inst.getFrameDelay()) {
			if (inst.frameIndex + 1 >= inst.frameCount) {
				result = true;
			}
			else {
				inst.frameIndex++;
				inst.frameTick = 0;
			}
		}
		return result;
	}

	public int getFrameDelay() {
		// The delay in ticks comes from the pooled image's frameTicks for the current frame
		// number.
		return pool[imageIndex].frameTicks[getCurrentFrame()];
	}
	
	public int getCurrentFrame() {
		return frames[frameIndex];
	}

}
