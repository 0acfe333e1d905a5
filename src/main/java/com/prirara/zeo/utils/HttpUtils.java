/*
 * Posts URL-encoded form fields and returns the whole response body as text, using a fresh client
 * per call that is shut down afterwards. Any failure, checked or not, reaches the caller through
 * sneakyThrow.
 */
package com.prirara.zeo.utils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {

	public static String executeFormPost(String url, List<NameValuePair> postParameters) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			HttpParams params = client.getParams();
			// Both the connect and read timeouts are 50000 ms, that is 50 seconds.
			HttpConnectionParams.setConnectionTimeout(params, 50000);
			HttpConnectionParams.setSoTimeout(params, 50000);

			// A null list sends the post with no body.
			if (postParameters != null) {
				post.setEntity(new UrlEncodedFormEntity(postParameters));
			}

			HttpResponse httpResponse = client.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();

			StringBuilder res = new StringBuilder();
			int x = 0;
			// The body is read one character at a time as UTF-8, whatever charset the server
			// declares.
			Reader iStream = new InputStreamReader(httpEntity.getContent(), "UTF-8");
			while ((x = iStream.read()) != -1) {
				res = res.append((char) x);
			}

			return res.toString();
		}

		catch (Throwable t) {
			throw HttpUtils.<RuntimeException>sneakyThrow(t);
		}

		finally {
			// Runs on success and failure alike.
			client.getConnectionManager().shutdown();
		}

	}

	// Rethrows any failure unchecked so callers see the original exception.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
