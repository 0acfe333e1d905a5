package com.prirara.zeo.utils;

import java.io.InputStream;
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
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 50000);
			HttpConnectionParams.setSoTimeout(params, 50000);

			if (postParameters != null) {
				post.setEntity(new UrlEncodedFormEntity(postParameters));
			}

			HttpResponse httpResponse = client.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();

			StringBuilder res = new StringBuilder();
			int x = 0;
			InputStream iStream = httpEntity.getContent();
			while ((x = iStream.read()) != -1) {
				res = res.append((char) x);
			}

			return res.toString();
		}

		catch (Throwable t) {
			throw HttpUtils.<RuntimeException>sneakyThrow(t);
		}

	}

	// Rethrows any failure unchecked so callers see the original exception.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
