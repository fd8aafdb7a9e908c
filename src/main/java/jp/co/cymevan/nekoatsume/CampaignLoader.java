/*
 * Drives a step-by-step download of either a list of icon images or a single campaign image,
 * advanced by the game calling poll repeatedly. start posts a runnable that fetches a
 * comma-separated reply, and poll reads the HttpFetchTask in task and parses the reply with
 * parseData and nextField. It then queues one icon fetch at a time through loadIcon, or the
 * campaign image through loadCampaign, decoding each buffer into a Texture. state holds the step:
 * 0 idle, 1 list, 2 done, 3 failed, 4 choose next icon, 5 icon loading, 6 campaign loading.
 */
package jp.co.cymevan.nekoatsume;

import android.os.Handler;

import jp.co.cymevan.engine.Texture;

public class CampaignLoader {
	public GameScene game;
	public Handler handler;
	public Runnable pending;
	
	String appDir = "nekoatsume";
	private String baseUrl = "http://apps.example/app/appadv/";
	String advUrl = "http://apps.example/app/appadv/get_appadv_url.php?getlimit=3&os=0&app=";
	String camUrl = "http://apps.example/app/nekoatsume/get_camadv_url_test2.php";
	private String data;
	public String url;
	
	int count;
	public int campaignId;
	
	public String campaignLink;
	public Texture[] textures = new Texture[16];
	public String[] iconNames = new String[16];
	public String[] iconLinks = new String[16];
	public Texture campaignTexture;
	
	public boolean loading;
	private int state;
	private int index;
	private int target;
	
	public HttpFetchTask task;
	
	public CampaignLoader(GameScene game, Handler handler, Runnable pending) {
		this.game = game;
		this.handler = handler;
		this.pending = pending;

		state = 0;
		index = 0;
		target = -1;

		campaignTexture = null;
		loading = false;
	}
	
	public void releaseTextures() {
		for(int i = 0; i < 16; i++) {
			if(textures[i] != null) {
				game.imageLoader.releaseTexture(textures[i]);
				textures[i] = null;
			}
		}
		if(campaignTexture != null) {
			game.imageLoader.releaseTexture(campaignTexture);
			campaignTexture = null;
		}
	}
	
	public void start(int count) {
		// A call with count 0 always restarts, even mid-load; any other count is ignored unless
		// the loader is idle.
		if(state != 0 && count != 0) {
			return;
		}
		// 1. load adv URL script
		if(count > 16) { // もし上限を超えても、16件どまりで対応.
			count = 16;
		}
		releaseTextures();
		state = 1;
		index = 0;
		this.count = count;
		cancelPending();
		task = null;
		loading = true;
		handler.post(pending = new AdvListFetchRunnable(this));
	}
	
	private void cancelPending() {
		if(pending != null) {
			if(handler != null) {
				handler.removeCallbacks(pending);
			}
			pending = null;
		}
	}

	/**
	 * Returns -1 while there is no task or a fetch is still running, 0 on failure, 999 when no
	 * image is to be shown and 1 once campaignTexture is ready. Otherwise it returns target while
	 * icons load, and index on the pass that finishes them.
	 */
	public int poll() {
		int result = -1;
		if(task == null) {
			return result;
		}
		int s;
		switch(state) {
		case 0:
			break;
		case 1: // STATE_LOAD_URL
			if(!task.busy) {
				if(task.result == null || task.result.equals("")) {
					state = 3;
					result = 0;
				}
				else {
					s = parseData(task.result);
					if(s == 0) {
						state = 3;
						result = 0;
					}
					else if(s >= 100) {
						if(s >= 900) {
							result = 999;
						}
						else {
							// キャンペーン画像
							int rate = Integer.parseInt(nextField());
							campaignLink = nextField();
							
							// rate is a percentage: with rate 30, only draws 0 to 29 out of 0 to
							// 99 show the campaign, 30% of the time.
							if(game.random.nextInt(100) >= rate) {
								result = 999;
							}
							else if(campaignTexture != null) {
								state = 2;
								result = 1;
							}
							else {
								loadCampaign(s);
							}
						}
					}
					else {
						target = s;
						state = 4;
					}
				}
			}
			break;
		case 3: // STATE_FAILED
			result = 0;
			break;
		case 4: // STATE_POLL
			// Icons load one per pass; a failed icon leaves its texture slot null and index still
			// moves on.
			if(target > index) {
				loadIcon(index);
				state = 5;
				result = target;
			}
			else {
				state = 2;
				result = index;
			}
			break;
		case 5: // STATE_LOAD_ICON
			if(!task.busy) {
				if(task.buffer == null) {
					state = 4;
				}
				else {
					// phase 2. make textures
					textures[index] = game.imageLoader.decode(task.buffer, 0, task.bytesRead);
					state = 4;
				}
				index++;
			}
			result = target;
			break;
		case 6: // STATE_LOAD_CAMPAIGN
			if(!task.busy) {
				// A failed campaign download goes through state 4, which ends in state 2 returning
				// index unless target is still above index from an earlier list.
				if(task.buffer == null) {
					state = 4;
				}
				else {
					//phase 2. make texture
					 if(campaignTexture != null) {
						 game.imageLoader.releaseTexture(campaignTexture);
						 campaignTexture = null;
					 }
					 campaignTexture = game.imageLoader.decode(task.buffer, 0, task.bytesRead);
					 state = 2;
					 result = 1;
				}
			}
			break;
		default :
			result = target;
			break;
		}
		return result;
	}

	public Texture getTexture(int i) {
		return (i >= count ? null : textures[i]);
	}
	
	/**
	 * The reply is a count followed by three fields per icon, each ending with a comma:
	 * "2,a,n1,l1,b,n2,l2," returns 2. A first field of 100 or more is returned as is, leaving the
	 * rate and link fields unread for poll. A malformed reply returns 0.
	 */
	private int parseData(String data) {
		this.data = data;
		int result;
		try {
			result = Integer.parseInt(nextField());
			if(result < 100) {
				int index = 0;
				for(int i = 0; i < result; i++) {
					nextField(); // skipped field
					iconNames[index] = nextField();
					iconLinks[index] = nextField();
					index++;
				}
				return index;
			}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Every field must end with a comma; with none left, indexOf gives -1 and substring throws.
	 */
	private String nextField() {
		int index = data.indexOf(",");
		String result = data.substring(0,index);
		data = data.substring(index+1);
		return result;
	}
	
	public String getLink(int i) {
		return iconLinks[i];
	}

	private void loadIcon(int index) {
		// phase 1. load images.
		url = baseUrl;
		url += "icon/";
		url += iconNames[index];
		url += ".png";
		cancelPending();
		task = null;
		handler.post(pending = new IconFetchRunnable(this));
	}
	
	public void loadCampaign(int id) {
		state = 6;
		campaignId = id;
		url = baseUrl;
		url += "campaign/";
		url += id;
		url += ".png";
		cancelPending();
		task = null;
		loading = true;
		handler.post(pending = new CampaignFetchRunnable(this));
	}
}
