/*
 * Turns an HTTP response into its body decoded as UTF-8 when the status is 200. Any other status
 * yields null, which HttpFetchTask stores as result and the loaders treat as failure.
 */
package jp.co.cymevan.nekoatsume;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class StringResponseHandler implements ResponseHandler {
	final HttpFetchTask task;

	StringResponseHandler(HttpFetchTask task) {
		this.task = task;
	}

	@Override
	public Object handleResponse(HttpResponse resp) throws IOException {
		return this.parseString(resp);
	}

	public String parseString(HttpResponse resp) throws IOException {
		switch(resp.getStatusLine().getStatusCode()) {
     	case 200:
     		return EntityUtils.toString(resp.getEntity(), "UTF-8");
     	default:
     		return null;
		}
	}
}
