// Stand-in for the game's servers (service.example, apps.example, www.flyers.example, www.studio.example):
// the small data GameServers answers from.
package stub.server;

/**
 * The servers' tables: passwords, daily passwords, the app list, the campaign, the flyers and
 * the info page. Texts hold no "," because the game splits every answer at ",".
 */
final class ServerData {

	/** A password and its reward. */
	static final class Password {
		final String word;
		/** 0 gives fish, 1 resets the in-game clock. */
		final int kind;
		final int smallFish;
		final int goldFish;
		/** 1–99: paid once per save; 0: always paid; 100 and up: paid while type is 0. */
		final int id;
		final int type;

		Password(String word, int kind, int smallFish, int goldFish, int id, int type) {
			this.word = word;
			this.kind = kind;
			this.smallFish = smallFish;
			this.goldFish = goldFish;
			this.id = id;
			this.type = type;
		}
	}

	/** A daily password, its hint and the fish it gives. */
	static final class Daily {
		final String word;
		final String hint;
		final int smallFish;
		final int goldFish;

		Daily(String word, String hint, int smallFish, int goldFish) {
			this.word = word;
			this.hint = hint;
			this.smallFish = smallFish;
			this.goldFish = goldFish;
		}
	}

	/** An app of the app list: its number, icon name, store link and icon colour. */
	static final class App {
		final String id;
		final String icon;
		final String link;
		final int color;

		App(String id, String icon, String link, int color) {
			this.id = id;
			this.icon = icon;
			this.link = link;
			this.color = color;
		}
	}

	/** A flyer: its id, chance in percent, progress (under 900: campaign image id; 900 and up: page), text and page. */
	static final class Flyer {
		final int id;
		final int chance;
		final int progress;
		final String text;
		final String url;

		Flyer(int id, int chance, int progress, String text, String url) {
			this.id = id;
			this.chance = chance;
			this.progress = progress;
			this.text = text;
			this.url = url;
		}
	}

	/** Passwords accepted on both password pages. */
	static final Password[] PASSWORDS = {
		new Password("meow", 0, 50, 0, 1, 0),
		new Password("goldfish", 0, 0, 5, 2, 0),
		new Password("\u55b5\u55b5", 0, 30, 1, 3, 0),
		new Password("welcome", 0, 10, 0, 0, 0),
		new Password("spring", 0, 20, 2, 100, 0),
		new Password("winter", 0, 20, 2, 101, 1),
		new Password("clock", 1, 0, 0, 0, 0),
	};

	/** Daily passwords of the first language; the day picks one. */
	static final Daily[] DAILY = {
		new Daily("\u732b\u8349", "\u7eff\u8272\u7684", 3, 0),
		new Daily("\u6bdb\u7ebf\u7403", "\u5706\u5706\u7684", 3, 0),
		new Daily("\u5348\u7761", "\u6696\u6696\u7684", 5, 1),
	};

	/** Daily passwords of the second language. */
	static final Daily[] DAILY_EN = {
		new Daily("catnip", "green", 3, 0),
		new Daily("yarn", "round", 3, 0),
		new Daily("nap", "warm", 5, 1),
	};

	/** The app list; an app does not list itself. */
	static final App[] APPS = {
		new App("1", "nekoatsume", "http://apps.example/app/nekoatsume/", 0xF0C040),
		new App("2", "fishpond", "http://apps.example/app/fishpond/", 0x3080E0),
		new App("3", "flowerbed", "http://apps.example/app/flowerbed/", 0xE05090),
		new App("4", "birdhouse", "http://apps.example/app/birdhouse/", 0x40B050),
	};

	/** The running campaign: its id (100–899; 900 or more means none), rate in percent and page. */
	static final int CAMPAIGN_ID = 101;
	static final int CAMPAIGN_RATE = 100;
	static final String CAMPAIGN_URL = "http://www.flyers.example/app/ex_cat/campaign_101.html";

	/** Campaign images by id (320x240 banners) and their colours. */
	static final int[] CAMPAIGN_IMAGES = { 101, 102 };
	static final int[] CAMPAIGN_COLORS = { 0xFF8040, 0x8040FF };

	/**
	 * Flyers (first language only); the chances add up to 90, so one roll in ten shows none.
	 * Flyer 3's campaign image is not served, so the game falls back to its full-screen ad.
	 */
	static final Flyer[] FLYERS = {
		new Flyer(0, 40, 950, "\u732b\u5496\u5561\u9986\u7684\u4f20\u5355%r\u8981\u770b\u5417\uff1f",
				"http://www.flyers.example/app/ex_cat/flyer_0.html"),
		new Flyer(2, 40, 102, "\u65b0\u732b\u7cae\u7684\u4f20\u5355%r\u8981\u770b\u5417\uff1f@e@New cat food",
				"http://www.flyers.example/app/ex_cat/flyer_2.html"),
		new Flyer(3, 10, 103, "\u732b\u73a9\u5177\u7684\u4f20\u5355%r\u8981\u770b\u5417\uff1f",
				"http://www.flyers.example/app/ex_cat/flyer_3.html"),
	};

	/** The legal info page. */
	static final String INFO_PAGE = "<html><head><meta charset=\"UTF-8\"><title>\u7279\u5b9a\u5546\u4ea4\u6613\u6cd5\u8868\u793a</title></head>"
			+ "<body><h1>\u7279\u5b9a\u5546\u4ea4\u6613\u6cd5\u8868\u793a</h1>"
			+ "<p>\u9500\u552e\u8005: Example Studio</p><p>\u8054\u7cfb\u65b9\u5f0f: support@developer.example</p>"
			+ "<p>\u4ef7\u683c: \u5404\u5546\u54c1\u9875\u9762\u6240\u793a</p></body></html>";

	private ServerData() {
	}
}
