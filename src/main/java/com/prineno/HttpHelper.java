package com.prineno;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Selects a direct connection or the fixed proxy for both httpGet and postBytes; false by
	 * default.
	 */
	private boolean useProxy = false;
	
	public String httpGet(String urlBase, String params) {
		String result = null;
		if (!getUseProxy()) {
			try {
				// urlBase and params are joined without a separator, and the trailing at timestamp
				// makes each request URL distinct.
				String url = urlBase + params + "&at=" + System.currentTimeMillis();
				// Only spaces are percent-encoded here.
				url = url.replaceAll(" ", "%20");
				
				HttpGet httpGet = new HttpGet(url);
				BasicHttpParams httpParams = new BasicHttpParams();
				// Direct requests allow 150 s to connect and 300 s between reads, ten times the
				// limits on the proxy path.
				HttpConnectionParams.setConnectionTimeout(httpParams, 150 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 300 * 1000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				result = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				result = null;
			}
		} else {
			
			try {
				// The proxy path adds no at timestamp.
				String url = urlBase + params;
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
				HttpGet httpGet = null;
				HttpHost target = null;
				
				if (url.startsWith("http://app")) {
					target = new HttpHost("app.adhost.example", 80, "http");
					// replaceFirst takes a regex, so each dot in the host name matches any
					// character; for these fixed prefixes the result is the same.
					url = url.replaceAll(" ", "%20").replaceFirst("http://app.adhost.example", "");
					httpGet = new HttpGet(url);
				} else {
					target = new HttpHost("ads.adhost.example", 80, "http");
					url = url.replaceAll(" ", "%20").replaceFirst("http://ads.adhost.example", "");
					httpGet = new HttpGet(url);
				}
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				// The proxy is the client's default route, while execute(target, ...) names the
				// real host, so the request line carries only the path.
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				HttpResponse httpResponse = httpClient.execute(target, httpGet);
				result = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				result = null;
			}

		}
		return result;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public boolean getUseProxy() {
		return useProxy;
	}
	
	/**
	 * Returns true only for an HTTP 200 answer; an exception during execute gives false.
	 */
	public boolean postBytes(byte buffer[], String connectUrl) {		
		ByteArrayEntity entity = new ByteArrayEntity(buffer); 
		
		HttpPost httpPost = new HttpPost(connectUrl);
		httpPost.setEntity(entity);
		// This only asks for a gzip reply; the body goes out as given, with no Content-Encoding
		// header.
		httpPost.setHeader("Accept-Encoding", "gzip");
		
		// Unlike httpGet, this sets no timeouts, so the client defaults apply.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;
		if (useProxy) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
			HttpHost target = null;
			
			if (connectUrl.startsWith("http://app")) {
				target = new HttpHost("app.adhost.example", 80, "http");
				connectUrl = connectUrl.replaceAll(" ", "%20").replaceFirst("http://app.adhost.example", "");
			} else {
				target = new HttpHost("ads.adhost.example", 80, "http");
				connectUrl = connectUrl.replaceAll(" ", "%20").replaceFirst("http://ads.adhost.example", "");
			}

			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			try
			{
				response = httpClient.execute(target,httpPost);
				return response.getStatusLine().getStatusCode() == 200;
			} catch (Exception e)
			{
			}
		} else {
			try
			{
				response = httpClient.execute(httpPost);
				return response.getStatusLine().getStatusCode() == 200;
			} catch (Exception e)
			{
			}
		}
		return false;
	}
	
	/**
	 * Compresses the bytes of requestString in the platform default charset and returns the GZIP
	 * stream; if a write fails, the result can be partial or empty.
	 */
	public byte[] gzipCompress(String requestString)
	{
		// 收集被压缩的数据存放
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		GZIPOutputStream gzip = null;
		
		try
		{
			gzip = new GZIPOutputStream(new BufferedOutputStream(out));
			gzip.write(requestString.getBytes());
		} catch (Exception e)
		{
		} finally
		{
			if (gzip != null)
			{
				try
				{
					// Closing writes the GZIP trailer and flushes the buffered stream into baos;
					// reading baos before this would give an incomplete stream.
					gzip.close();
				} catch (IOException e)
				{
				}
			}
		}
		
		return baos.toByteArray();
	}
	
	public String uploadGzip(String urlString, String content)
	{
		// Returns the original content when the post got a 200 answer, and an empty string
		// otherwise.
		return postBytes(gzipCompress(content),urlString)?content:"";
	}
}
