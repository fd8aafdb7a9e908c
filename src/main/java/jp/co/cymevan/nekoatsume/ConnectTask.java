/*
 * Runs a single GET of screen.url off the UI thread, showing a connecting status before and hiding
 * it after. The status code picks the GameScreen callback: 400 or above calls onConnectError,
 * anything lower calls onConnectOk, and both run on the background thread. If the request throws,
 * the trace is printed and neither callback runs, though onPostExecute still hides the status.
 */
package jp.co.cymevan.nekoatsume;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ConnectTask extends AsyncTask<Void, Void, Void> {
	final GameScreen screen;

	ConnectTask(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	protected void onPreExecute() {
		screen.showStatus("正在连线中・・・");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		screen.hideConnecting();
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		HttpGet req = new HttpGet(screen.url);
		try {
			HttpResponse response = client.execute(req);
			if (response.getStatusLine().getStatusCode() >= 400) {
				screen.onConnectError();
			}
			else {
				screen.onConnectOk();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
