/*
 * Performs one HTTP request off the UI thread and leaves its outcome in public fields that loaders
 * poll: result, plus buffer and bytesRead for image downloads. params[0] is the URL and params[1]
 * a mode name that picks the request type. onPostExecute stores the returned string and clears
 * busy on the UI thread, so a poller should check busy before reading result.
 */
package jp.co.cymevan.nekoatsume;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetchTask extends AsyncTask<String, Integer, String> {
	public String result;
	public byte[] buffer;
	public int bytesRead;
	public boolean busy;
	private GameScene game;

	public HttpFetchTask(GameScene game) {
		super();
		this.game = game;
	}

	@Override
	protected String doInBackground(String... params) {
		return fetch(params);
	}

	@Override
	protected void onPostExecute(String result) {
		finishFetch(result);
	}
	
	protected void finishFetch(String result) {
		this.result = result;
		this.busy = false;
	}

	protected String fetch(String... params) {
		// Callers treat an empty result as failure: an invalid URL, an encoding error, any request
		// exception and an unknown mode all end with "".
		String result = "";
		URI url;
		try {
			url = new URI(params[0]);
		} catch (URISyntaxException e) {
			return result; // invalid URL
		}
		if (params[1].equals("ex_connect")
				|| params[1].equals("advapp_connect")
				|| params[1].equals("advcampaign_connect")) {
			// These modes send a POST with an empty form body and take the reply body as UTF-8
			// text, or null for a non-200 status.
			HttpPost post = new HttpPost(url);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			try {
				post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return result;
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				result = (String) httpClient.execute(post, new StringResponseHandler(this));
			} catch (IOException e) {
				return "";
			} catch (Exception e) {
				return "";
			} finally {
				// A new client is made per request, so its connections are shut down here whatever
				// the outcome.
				httpClient.getConnectionManager().shutdown();
			}
		}
		else if (params[1].equals("icon_connect")) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams p = httpClient.getParams();
            // Icon downloads allow 3 seconds to connect and 15 seconds between reads; result
            // becomes "0" or "-1" from BytesResponseHandler.
            HttpConnectionParams.setConnectionTimeout(p, 3000);
            HttpConnectionParams.setSoTimeout(p, 15000);

            HttpGet get = new HttpGet(url);

            try {
            	result = (String) httpClient.execute(get, new BytesResponseHandler(this));
            } catch (IOException e) {
              return "";
            } catch (Exception e) {
              return "";
            } finally {
              httpClient.getConnectionManager().shutdown();
            }
		}
		return result;
	}

}
