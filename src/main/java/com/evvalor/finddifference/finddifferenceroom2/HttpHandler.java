package com.evvalor.finddifference.finddifferenceroom2;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for the exit screen's offer service
 */
public class HttpHandler
{
	/**
	 * Send a GET to the url
	 * @return the response body, or null when the request fails
	 */
	public String makeServiceCall(String reqUrl)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setRequestMethod("GET");
			try (InputStream in = conn.getInputStream())
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; )
				{
					body.write(buffer, 0, n);
				}
				return body.toString("UTF-8");
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (IOException e)
		{
			Log.e("HttpHandler", "Request failed: " + e);
			return null;
		}
	}
}
