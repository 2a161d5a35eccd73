/*
 * Performs one blocking HTTP GET and returns the response body as a string, or null when the
 * request fails or the status is not 200. Each call builds its own connection manager and client,
 * attaches any cookie stored in PrefUtil, reads the body line by line, and shuts the manager down
 * before returning. Debug logging runs only when TLog.DBG or AutoUpdateListener.DEBUG_MODE is set.
 */
package com.daltedex.smartdialer.utils;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartdialer.update.AutoUpdateListener;
import com.daltedex.smartdialer.utils.debug.TLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpHelper {

	/**
	 * Seconds; multiplied by 1000 below, so both the connect timeout and the read timeout are
	 * 10000 ms.
	 */
	private static final int TIME_OUT = 10;
	private static final String TAG = "HttpChannel";
	/**
	 * Returns null on any caught exception, on a non-200 status or on a missing entity, so callers
	 * must handle null rather than an empty string.
	 */
	public static String send(String url){
		if(TLog.DBG || AutoUpdateListener.DEBUG_MODE){
			Log.e(TAG, "url is " + url);
		}
		String result = null;
		HttpParams params = new BasicHttpParams();
		// Setting the default proxy to NO_HOST makes the route direct instead of going through a
		// default proxy.
		params.setParameter(ConnRouteParams.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, TIME_OUT * 1000);
		HttpConnectionParams.setSoTimeout(params, TIME_OUT * 1000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));
		// A fresh manager is built on every call and shut down in the finally block, so no
		// connection pool outlives this method.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		HttpClient client = new DefaultHttpClient(manager, params);
		HttpGet httpget = new HttpGet(url);
		// PrefUtil returns null when it is not initialized; TextUtils.isEmpty treats that like no
		// cookie, and the request goes out without a Cookie header.
		String existing_cookies = PrefUtil.getKeyCookie();
		if(!TextUtils.isEmpty(existing_cookies)){
			httpget.setHeader("Cookie", existing_cookies);
		}
	    if(TLog.DBG || AutoUpdateListener.DEBUG_MODE){
	        // Logs only whether a cookie exists, never its value.
	        Log.e(TAG, "seattle_tp_cookie is " + (TextUtils.isEmpty(existing_cookies) ? "empty" : "set"));
	    }
		InputStream inputStream = null;
		BufferedReader bufferReader = null;
		StringBuffer sb = new StringBuffer();
		try {
			HttpResponse response = client.execute(httpget);
			StatusLine statusLine = response.getStatusLine();
	        if(TLog.DBG || AutoUpdateListener.DEBUG_MODE){
	            Log.e(TAG, "statuscode " + statusLine.getStatusCode() );
	        }
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();// 返回结果
				if (entity != null) {
					inputStream = entity.getContent();
					bufferReader = new BufferedReader(new InputStreamReader(
							inputStream));
					String str = null;
					// readLine drops line terminators, so a body of "a\nb" becomes "ab" and the
					// result is one joined string.
					while ((str = bufferReader.readLine()) != null) {
						sb.append(str);
					}
					if(TLog.DBG || AutoUpdateListener.DEBUG_MODE){
				        Log.e(TAG, "get update info from server response is " + sb.toString() );
				    }
					// An empty 200 body gives "" here, which is distinct from the null returned on
					// failure.
					result = sb.toString();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (bufferReader != null) {
					bufferReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on success and on failure alike, releasing the connections opened by this
			// call's manager.
			manager.shutdown();
		}
		return result;
	}
}
