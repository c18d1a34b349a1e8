/*
 * Process-wide HTTP helper that GetData uses for all its server calls. The two Apache HttpClient
 * methods add the signing headers, send the form as UTF-8 and return the body only for HTTP 200.
 * On any other result they return fixed marker strings, so callers must compare the text returned
 * instead of catching exceptions. A third method posts a raw string body through
 * HttpURLConnection. All request methods are synchronized on the single shared instance, so only
 * one request runs at a time across the app.
 */
package com.evsaria.orderdishapp.internet;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HTTPutils {
	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static HTTPutils instance = null;
	private HTTPutils() {
	}
	/**
	 * Both are 10 seconds, in milliseconds, and are used only by the HttpClient-based methods.
	 */
	private static int CONNECTION_TIMEOUT = 10 * 1000;
	private static int SO_TIMEOUT = 10 * 1000;
	/**
	 * Synchronized so that two threads calling at once still get the same single instance.
	 */
	public static synchronized HTTPutils getInstance() {
		if (instance == null) {
			instance = new HTTPutils();
		}
		return instance;
	}
	/**
	 * Sent unchanged in the Pubkey header of every signed request, alongside the per-request Sig.
	 */
	private static final String publickey="YOUR_PUBLIC_KEY";
	//定义根据HTTP请求获取返回数据的方法
	@SuppressWarnings("deprecation")
	private String GetString(HttpEntity entity) {
		// getContentLength gives -1 when the length is unknown, and the cast to int can also give
		// a value of 0 or less. Both fall back to default buffer sizes, because a size below 1
		// would throw. readLine drops line breaks, so a body of several lines comes back joined
		// into one line.
		try {
			InputStream input = entity.getContent();
			int lenth = (int) entity.getContentLength();
			// 长度未知时使用默认缓冲
			StringBuffer sb = lenth > 0 ? new StringBuffer(lenth) : new StringBuffer();
			BufferedReader br = lenth > 0
					? new BufferedReader(new InputStreamReader(input), lenth)
					: new BufferedReader(new InputStreamReader(input));
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			input.close();
			br.close();
			return sb.toString();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned only when reading the body throws; callers see this marker instead of an
		// exception.
		return "excepetion";
	}

	//post请求获取数据，最终返回的是用nampevalue参数调用HTTP请求获取网络上对应标签的数据
	public synchronized String excutePost(String url, ArrayList<NameValuePair> list,Long time,String sig,String mac,Context context) {
		// A new DefaultHttpClient is built on every call, so no connections are reused between
		// requests.
		HttpPost httpPost = null;
		HttpResponse respone = null;
		HttpEntity httpEntity = null;
		HttpClient client = null;
		try {
			httpPost = new HttpPost(url);
			    
				// ReqTime must be the same millisecond value that GetData used to build the
				// signature's time string, or the server's hash check fails.
				httpPost.addHeader("ReqTime",String.valueOf(time));
				httpPost.addHeader("Pubkey", publickey);
				httpPost.addHeader("Sig", sig);
				httpPost.addHeader("deviceCode",mac);
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				httpPost.getAllHeaders();
			client = new DefaultHttpClient();
			// The connect timeout is set by its raw parameter name, and the socket read timeout
			// through HttpConnectionParams; either timeout ends up in the catch block.
			client.getParams().setParameter("http.connection.timeout", CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(client.getParams(), SO_TIMEOUT);
			respone = client.execute(httpPost);
			String str="";
			// Any status other than 200 skips the body and ends at the same "!=200" marker used
			// for exceptions, so callers cannot tell a server error from a network failure.
			if (respone.getStatusLine().getStatusCode() == 200) {
				httpEntity = respone.getEntity();
				str = GetString(httpEntity);
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "!=200";
	}
	
	/**
	 * Same headers, encoding and result markers as excutePost, but with no Context argument; the
	 * socket timeout is set by its raw parameter name.
	 */
	public synchronized String loginexcutePost(String url, ArrayList<NameValuePair> list,Long time,String sig,String mac){    	
    	HttpPost httpPost=null;
		HttpResponse respone=null;
		HttpEntity httpEntity=null;
		HttpClient client=null;
		try {
			httpPost = new HttpPost(url);
				httpPost.addHeader("ReqTime",String.valueOf(time));
				httpPost.addHeader("Pubkey", publickey);
				httpPost.addHeader("Sig", sig);
				httpPost.addHeader("deviceCode",mac);
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				httpPost.getAllHeaders();
			client = new DefaultHttpClient();
			client.getParams().setParameter(
					"http.connection.timeout",
					CONNECTION_TIMEOUT);
			client.getParams().setParameter(
					"http.socket.timeout", SO_TIMEOUT);
			respone = client.execute(httpPost);
			if (respone.getStatusLine().getStatusCode() == 200) {
				httpEntity = respone.getEntity();
				return GetString(httpEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "!=200"; 
    }
//url访问地址，value为请求体字符串
	@SuppressWarnings("deprecation")
	public synchronized String executePost(String url,String value) {
     
        // Unsigned raw POST: no ReqTime, Pubkey, Sig or deviceCode headers are added, and value is
        // written as the whole UTF-8 body.
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");

            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Only the connect timeout is set, at 15 seconds; no read timeout is set, so reading
            // waits as long as the connection's default allows.
            conn.setConnectTimeout(15000);
            OutputStream out = conn.getOutputStream();
            out.write(value.toString().getBytes("UTF-8")); 
            InputStream in=conn.getInputStream();
            out.close();
            int length = conn.getContentLength();           
            // 长度未知时使用默认缓冲
            BufferedReader br = length > 0
                    ? new BufferedReader(new InputStreamReader(in), length)
                    : new BufferedReader(new InputStreamReader(in));
            String line = "";
            StringBuffer sb = length > 0 ? new StringBuffer(length) : new StringBuffer();
            while ((line = br.readLine()) != null) {
              // Unlike GetString, each line is kept with a trailing newline, so the result keeps
              // the body's line structure.
              sb.append(line+"\n");
            }
            String s=sb.toString();
            in.close();
            conn.disconnect();
            br.close();
            return s;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // IllegalArgumentException returns this fixed message, while malformed-URL and I/O
            // failures fall through and return null, so callers must handle both results.
            return "网络连接失败";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
	
}
