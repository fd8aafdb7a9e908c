package jp.co.cymevan.nekoatsume;

class ShowContentRunnable implements Runnable {
	final GameScreen screen;
	
	ShowContentRunnable(GameScreen screen) {
		this.screen = screen;
	}

	public void run() {
		screen.activity.setContentView(screen.mainView);
	}

}
