/*
 * Talks to the server over HTTP and reports every outcome through ResponseHandler callbacks
 * instead of return values. Download streams a URL in 8 KB chunks to onArriveSlice, polling the
 * handler's callStop flag between reads. request(String) does a GET, and request(RequestPacket)
 * posts the packet as form fields to touch_do.asp on the serverAddress given to the constructor.
 * Both request methods decode the body with charset, pass the text to onReceive and shut their own
 * client down in finally.
 */
package com.obrevik.babystory.control;

import com.obrevik.babystory.util.LogUtil;
import com.obrevik.babystory.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TransServer {
	private String serverAddress;
	/**
	 * Used both to encode the POST form and to decode every response body.
	 */
	private String charset = "GBk";

	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 seconds; Download applies them to its
	 * URLConnection, the request methods to their HttpParams.
	 */
	public static final int CONNECTION_TIMEOUT = 30000;
    public static final int SO_TIMEOUT = 30000;
    
	public TransServer()	{
	}
	public TransServer(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	
	public void Download(String dlurl, ResponseHandler resp)	{
		URL url;
		InputStream is = null;
		try {
			 url = new URL(dlurl);
			 URLConnection cn = url.openConnection();
			 cn.setConnectTimeout(CONNECTION_TIMEOUT);
		     cn.setReadTimeout(SO_TIMEOUT);

			 cn.connect();
			 is = cn.getInputStream();
			 int contentLength = cn.getContentLength();
			 int total = 0;
			 int slices = 0;
			 byte[] buf = new byte[8192];
			 // A read may return fewer than 8192 bytes; e.g. reads of 8192, 8192 and 3616 bytes
			 // from a 20000-byte body give onArriveSlice slices 1, 2, 3 with totals 8192, 16384,
			 // 20000.
			 while (true) {
				 int len = is.read(buf);
				 if (len < 0) { break; }
				 // The stop flag is checked only after a read returns, so a pending read delays
				 // the stop and the bytes it read are never delivered.
				 if (resp.callStop == true)	{
					 is.close();
					 resp.onStop(this, null);
					 return;
				 }

				 if(len!=0)	{
					 total += len;
					 // buf is reused by the next read, so the handler must consume the first len
					 // bytes before returning.
					 resp.onArriveSlice(this, contentLength, ++slices, total, buf, len);
				 }
			 } 

			 // getContentLength is -1 when the server sends no length, so this test then passes
			 // for any total; the length is boxed and reaches the Object overload of onReceive.
			 if (total>=contentLength)
				 resp.onReceive(this, null, contentLength);

		} catch (MalformedURLException e1) {
			resp.onError(this, null, e1);
		} catch (IOException e) {
			resp.onError(this, null, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public void request(String urlString,ResponseHandler resp)	{
		HttpGet httpGet = new HttpGet(urlString);
		BasicHttpParams httpParameters = new BasicHttpParams();

 	   HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
 	   HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
 	   DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse response = httpclient.execute(httpGet);
			// Any status but 200 is reported as a ServerException instead of being parsed.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)	{
				String strResponse = EntityUtils.toString(response.getEntity(),charset);
				resp.onReceive(this,null, strResponse);
			}
			else {
				ServerException serverException = new ServerException("Server error code:" + response.getStatusLine().getStatusCode());
				resp.onError(this,null, serverException);
			}
		} catch (UnsupportedEncodingException e) {
			Utility.printStackTrace(e);
			resp.onError(this,null, e);
		} catch (ClientProtocolException e) {
			Utility.printStackTrace(e);
			resp.onError(this,null, e);
		} catch (IOException e) {
			Utility.printStackTrace(e);
			resp.onError(this,null, e);
		} finally {
			// Each call owns its client, so shutting it down here frees the connection on success
			// and on failure.
			httpclient.getConnectionManager().shutdown();
		}
	}

	
	public void request(RequestPacket request,ResponseHandler resp) {
		String urlString = "http://"+serverAddress+"/touch_do.asp";	
		HttpPost httpPost = new HttpPost(urlString);
		
	    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	    
	    nvps.add(new BasicNameValuePair("ClientOS", request.clientOS));
	    nvps.add(new BasicNameValuePair("Action", request.action));
	    // ArgLen tells the server how many ArgN fields follow; the loop below numbers them from 1,
	    // so argument 0 is sent as Arg1.
	    nvps.add(new BasicNameValuePair("ArgLen", String.valueOf(request.arguments.size())));
	    
	    LogUtil.d("Request("+Thread.currentThread().getId()+"):urlString="+urlString+"?Action="+request.action+"&ClientOS="+ request.clientOS+"&ArgLen="+String.valueOf(request.arguments.size()));
	    
	    int i;
	    for(i=0;i<request.arguments.size();i++)	{
	    	// Each argument is sent as its toString() text, so arguments must be non-null.
	    	nvps.add(new BasicNameValuePair("Arg"+(i+1), request.getArgument(i).toString()));
	    	LogUtil.d( request.action+":&Arg"+(i+1)+"=" +request.getArgument(i).toString());
	    }
	    
	    DefaultHttpClient httpclient = null;
	    
	    if(i>=request.arguments.size())	{
	    	HttpParams httpParameters = new BasicHttpParams();
			
			// Timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			// Socket timeout (SO_TIMEOUT) in milliseconds while waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			
	    	httpclient = new DefaultHttpClient(httpParameters);
	    }
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, charset));
			HttpResponse response = httpclient.execute(httpPost);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)	{
				String strResponse = EntityUtils.toString(response.getEntity(),charset);
				// Drops markup line by line: each span from a '<' to the last '>' on that line,
				// with the whitespace around it, is removed, e.g. <body>, newline, {"a":1},
				// newline, </body> becomes {"a":1}.
				strResponse = strResponse.replaceAll("\\s*<.*>\\s*", "");
				LogUtil.i("Response("+Thread.currentThread().getId()+"):"+strResponse);
				resp.onReceive(this,request, strResponse);
			}
			else {
				resp.onError(this,request, new ServerException("Server error code:" + response.getStatusLine().getStatusCode()));
			}
			
		} catch (UnsupportedEncodingException e) {
			Utility.printStackTrace(e);
			resp.onError(this,request, e);
		} catch (ClientProtocolException e) {
			Utility.printStackTrace(e);
			resp.onError(this,request, e);
		} catch (IOException e) {
			Utility.printStackTrace(e);
			resp.onError(this,request, e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
