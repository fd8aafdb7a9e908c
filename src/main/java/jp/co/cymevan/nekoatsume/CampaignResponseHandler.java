/*
 * Turns an HTTP response into its body text for the campaign_connect request in HttpTask. A 200
 * status yields the entity decoded as UTF-8, and any other status yields null.
 */
package jp.co.cymevan.nekoatsume;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class CampaignResponseHandler implements ResponseHandler {
	CampaignResponseHandler(HttpTask httpTask) {
    	task = httpTask;
    }
    
    final HttpTask task;
    
    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        return readBody(response);
    }

    /**
     * A non-200 status, including a redirect, leaves content null, and HttpTask then passes that
     * null on as its result.
     */
    public String readBody(HttpResponse response) throws IOException {
    	String content = null;
        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
				content = EntityUtils.toString(response.getEntity(), "UTF-8");
                break;
            default:
            	break;
        }
        
        return content;
    }

}
