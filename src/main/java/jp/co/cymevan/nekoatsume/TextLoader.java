/*
 * Fetches one comma-separated text reply and lets the caller read it field by field. start posts a
 * TextFetchRunnable, poll waits on the HttpFetchTask, and nextToken and nextInt consume the stored
 * text from the front.
 */
package jp.co.cymevan.nekoatsume;

import android.os.Handler;

public class TextLoader {
	public GameScene game;
	public Handler handler;
	public Runnable pending;
	private int state;
	public String url;
	private String remaining;
	public HttpFetchTask task;
	
	public TextLoader(GameScene game, Handler handler, Runnable pending) {
		this.game = game;
		this.handler = handler;
		this.pending = pending;
		state = 0;
	}
	
	/**
	 * Empty hook run just before each fetch starts; a subclass may override it.
	 */
	public void onStart() {
		
	}

	public void start(String url) {
		if(state != 0) {
			return;
		}
		onStart();
		state = 1;
		cancelPending();
		task = null;
		this.url = url;
		handler.post(pending = new TextFetchRunnable(this));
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
	 * Returns -1 while there is no task or the task is busy, 0 for a null or empty reply, and 1
	 * when text is ready. Both outcomes return state to 0, so start works again.
	 */
	public int poll() {
		int result = -1;
		if(task == null) {
			return result;
		}
		switch(state) {
		case 1:
			if(task.busy) {
				break;
			}
			else {
				String s;
				state = 0;
				if((s = task.result) == null) {
					result = 0;
				}
				else if(s.equals("")) {
					result = 0;
				}
				else {
					remaining = s;
					result = 1;
				}
			}
			break;
		}
		return result;
	}
	
	public String nextToken() {
		String result;
		if(remaining == null) {
			result = null;
		}
		else {
			int index = remaining.indexOf(",");
			result = remaining.substring(0, index);
			remaining = remaining.substring(index+1);
		}
		return result;
	}
	
	/**
	 * A field that is not a number is still consumed and yields -1: "x,5," gives -1, then 5. Every
	 * field must end with a comma.
	 */
	public int nextInt() {
		int result = -1;
		String str = null;
		if(remaining == null) {
			return result;
		}
		else {
			int index = remaining.indexOf(",");
			str = remaining.substring(0, index);
			remaining = remaining.substring(index+1);
			try {
				result = Integer.parseInt(str);
			} catch(Exception e) {
				;
			}
		}
		return result;
	}

}
