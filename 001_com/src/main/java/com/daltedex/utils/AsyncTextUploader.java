/*
 * Sends a string as the UTF-8 body of an HTTP PUT on a background thread and reports the outcome
 * to an optional listener on the main thread. uploadAsync starts a new thread for each call. That
 * thread runs put, then posts the boolean result through a Handler bound to the main Looper. put
 * builds a fresh client for each request and shuts its connection manager down afterwards.
 */
package com.daltedex.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import android.os.Handler;
import android.os.Looper;

public class AsyncTextUploader {
	public interface IUploadListener {
		public void uploadDone(boolean success);
	}
	
	/**
	 * Returns true only for status 200. Null text, a null or empty URL, any caught exception, or
	 * any other status such as 201 or 204 gives false.
	 */
	static boolean put(String url_str, String text) {
		if (text == null || url_str == null || url_str.length() == 0)
			return false;
		HttpResponse x = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPut httpRequest = new HttpPut(url_str);
			
			StringEntity strEntity = new StringEntity(text, HTTP.UTF_8);
			httpRequest.setEntity(strEntity);
			x = httpClient.execute(httpRequest);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		if (x == null || (x != null && x.getStatusLine().getStatusCode() != 200)) {
			return false;
		} else
			return true;
	}
	
	public static void uploadAsync(final String url, final String content, final IUploadListener v) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean done = AsyncTextUploader.put(url, content); 
				if (v != null) {
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							v.uploadDone(done);
						}
						
					});
				}
			}
		});
		th.start();
	}
}
