/*
 * Runs one HTTP POST off the UI thread and keeps the reply text so callers can poll for it.
 * doInBackground hands a URL and a request kind to sendRequest, which repairs the URL, posts an
 * empty UTF-8 form and reads the body through the handler for that kind. onPostExecute then stores
 * the text in result and clears running. Result is empty on an unusable URL, a failed request or
 * an unknown kind, and null when the server answers with a non-200 status.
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object... params) {
		// params holds the URL and the request kind, both Strings.
		return sendRequest((String) params[0], (String) params[1]);
	}

	@Override
	protected void onPostExecute(Object result) {
		setResult((String)result);
	}
		
	protected String sendRequest(String... params){
		
		String resultContent = "";

		URI Url = null;
		// Each URISyntaxException with a known position swaps that one character for an underscore
		// and retries, up to 256 times; for example "a b" fails at index 1 and becomes "a_b". A
		// failure with no position returns the empty string.
		for (int i = 0; i < 256; ++i) {
			try {
				Url = new URI(params[0]);
			} catch (URISyntaxException e) {
				final int badIndex = e.getIndex();
				//異常文字があれば、別の文字に置き換えて再挑戦
				if ( -1 < badIndex) {
					//ひとまず_
					params[0] = params[0].substring(0, badIndex) + "_"
						+ params[0].substring(badIndex+1);
					continue;
				}else{
					return resultContent;
				}
			}
			// Reached only when the parse succeeded, which ends the retry loop.
			break;
		}
		
		// The kind string chooses the response handler, and both branches otherwise build the same
		// request.
		if ( params[1].equals("aikotoba_connect")) {
			// リクエストオブジェクト生成.
			HttpPost request = null;
			request = new HttpPost(Url);
			
			// The list stays empty, so the POST body carries no form fields.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			try {
				request.setEntity( new UrlEncodedFormEntity(list, "UTF-8") );
			} catch (UnsupportedEncodingException e) {
				return resultContent;
			}

			// HTTP 通信クライアント.
			DefaultHttpClient client = new DefaultHttpClient();

			try {
				// レスポンスハンドラーを作成.
				ResponseHandler<String> handler = new AikotobaResponseHandler( this );
				
				// リクエスト実行.
				resultContent = client.execute(request, handler);

			} catch (IOException e) {
				return "";
			} catch (Exception e) {
				return "";
			} finally {
				// Shutting down in finally releases the client's connections on success and on
				// every failure path.
				client.getConnectionManager().shutdown();
			}
		}else if ( params[1].equals("campaign_connect")){
			// リクエストオブジェクト生成.
			HttpPost request = null;
			request = new HttpPost(Url);
			
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			try {
				request.setEntity( new UrlEncodedFormEntity(list, "UTF-8") );
			} catch (UnsupportedEncodingException e) {
				return resultContent;
			}

			// HTTP 通信クライアント.
			DefaultHttpClient client = new DefaultHttpClient();

			try {
				// レスポンスハンドラーを作成.
				ResponseHandler<String> handler = new CampaignResponseHandler( this );
				
				// リクエスト実行.
				resultContent = client.execute(request, handler);

			} catch (IOException e) {
				return "";
			} catch (Exception e) {
				return "";
			} finally {
				client.getConnectionManager().shutdown();
			}
			
		}else{
			// An unknown kind sends no request and yields an empty string.
			resultContent = "";
		}
		
		return resultContent;

	}

	/**
	 * Runs on the UI thread through onPostExecute. Result is written before running is cleared, so
	 * anyone who sees running false already sees the result.
	 */
	protected void setResult(String result) {
    	this.result = result;
    	running = false;
    }

	
	public String result;
	public boolean running = true;
	
}
