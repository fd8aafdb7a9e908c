/*
 * Reads an HTTP body of exactly the announced Content-Length into the HttpFetchTask's buffer,
 * tracking progress in bytesRead. It reports "0" on success or "-1" on any failure, and busy is
 * cleared on every path that returns.
 */
package jp.co.cymevan.nekoatsume;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

class BytesResponseHandler implements ResponseHandler {
	final HttpFetchTask task;

	BytesResponseHandler(HttpFetchTask task) {
		this.task = task;
	}

	@Override
	public Object handleResponse(HttpResponse resp) throws IOException {
		return this.readBody(resp);
	}

	public String readBody(HttpResponse resp) throws IOException {
		switch(resp.getStatusLine().getStatusCode()) {
        case 200:
            InputStream in = resp.getEntity().getContent();
            String ret = "0";
            try {
              long len = resp.getEntity().getContentLength();
              // Without a length the loop has no end point, and above Integer.MAX_VALUE the int
              // cast below would not be exact, so both cases are rejected.
              if (len < 0 || len > Integer.MAX_VALUE) {
                throw new IOException("invalid content length");
              }
              int remain;
              ByteArrayOutputStream out = new ByteArrayOutputStream();
              byte[] chunk = new byte[8192];
              task.bytesRead = 0;
              do {
                // Each pass reads at most one chunk: for a length of 20000 the reads are capped at
                // 8192, 8192 and 3616.
                remain = (int)len - task.bytesRead;
                if (remain == 0) {
                  break;
                }
                int read = in.read(chunk, 0, Math.min(remain, chunk.length));
                if (read < 0) {
                  // stream ended before the announced length
                  throw new EOFException();
                }
                out.write(chunk, 0, read);
                task.bytesRead += read;
              } while (true);
              // On failure buffer keeps whatever it held before, so only ret tells the caller that
              // the read failed.
              task.buffer = out.toByteArray();
            } catch (Exception e) {
              ret = "-1";
            } finally {
              if (in != null) {
                in.close();
              }
            }
            task.busy = false;
            return ret;
          default:
            task.busy = false;
            return "-1";
		}
	}
}
