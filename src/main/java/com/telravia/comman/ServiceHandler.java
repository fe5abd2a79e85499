/*
 * Sends one blocking HTTP request with Apache's DefaultHttpClient and returns the response body as
 * UTF-8 text. Callers pick the verb with the GET and POST constants, and a new client is made for
 * each call.
 */
package com.telravia.comman;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {

	public final static int GET = 1;
	public final static int POST = 2;

	public ServiceHandler() {

	}

	// calls the url with GET (1) or POST (2); returns the body, or null on failure
	public String makeServiceCall(String url, int method) {
		String response = null;
		Log.i("INFO", "makeServiceCall: " + url + " method: " + method);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpUriRequest request;
			// Only POST (2) is handled apart: GET (1) and any other number send a GET. The POST
			// carries no body, so all data must travel in the URL.
			if (method == POST) {
				request = new HttpPost(url);
			} else {
				request = new HttpGet(url);
			}
			HttpResponse httpResponse = httpClient.execute(request);
			HttpEntity httpEntity = httpResponse.getEntity();
			// A response without an entity, or an IOException, leaves the result null.
			if (httpEntity != null) {
				response = EntityUtils.toString(httpEntity, "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
}
