/*
 * Static helpers for an Android client, grouped as two kinds. The asynchronous ones (both
 * RequestURL overloads and ImageURL) start a new thread and return at once; their result arrives
 * later as a Handler message, so callers must read it in handleMessage. RequestURL does a GET
 * through HttpURLConnection or a UTF-8 form POST through Apache HttpClient, and posts the body
 * text with the caller's type as the message what. The synchronous ones are an MD5 hex digest,
 * UTF-8 URL encoding and decoding, one shared centered Toast, and a mobile number pattern check.
 */
package com.jallevio.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SDKHelp 
{
	/**
	 * One Toast shared by every ShowToast call, so a new message replaces the one on screen
	 * instead of queueing behind it; it stays bound to the Context of the first call.
	 */
	static private Toast	s_toast = null;
	
	/**
	 * Runs a GET on a new thread and posts what = type with obj = the response body, or obj = null
	 * if any exception was thrown along the way.
	 */
	static public void RequestURL(final int type, final String urlString, final Handler handler) 
	{
		class URLRequst implements Runnable
		{
			private int m_type;
			private String m_url;
			private Handler m_handler;
			
			public URLRequst(int type, String url, Handler handler)
			{
				m_type = type;
				m_url = url;
				m_handler = handler;
			}
			@Override
			public void run() 
			{
				String	result = null;
                URL url = null;
                HttpURLConnection conn = null;
                InputStreamReader in = null;
                try 
				{
					url = new URL(m_url);
	                conn = (HttpURLConnection) url.openConnection();
	                in = new InputStreamReader(conn.getInputStream());
		            BufferedReader buffer = new BufferedReader(in);
		            String inputLine = null;
		            StringBuffer strBuffer = new StringBuffer();
		            // readLine strips line terminators, so a body "a\nb" arrives as "ab".
		            while (((inputLine = buffer.readLine()) != null)) 
		            {
		            	strBuffer.append(inputLine);
		            }

		            result = strBuffer.toString();
                }
				catch (Exception e) 
				{
				    e.printStackTrace();
				}
				finally 
				{
				    // This cleanup runs whether the read succeeded or threw, so the connection is
				    // released on both paths.
				    if (conn != null) 
				    {
				    	conn.disconnect();
				    }
				    if (in != null) 
				    {
				        try 
				        {
				        	in.close();
				        }
				        catch (IOException e) 
				        {
				        	e.printStackTrace();
				        }
				    }
				}
		        // Sent on success and on failure alike, so each call yields exactly one message
		        // and the handler has to test obj for null.
		        m_handler.sendMessage(m_handler.obtainMessage(m_type, result));
			}
		}
        new Thread(new URLRequst(type, urlString, handler)).start();
	}

	/**
	 * Same message contract as the GET overload, with 60-second connect and read timeouts; any
	 * status other than 200 leaves result null without reading the body.
	 */
	static public void RequestURL(final int type, final String urlString, List <NameValuePair> postDatas, final Handler handler) 
	{
		class URLRequst implements Runnable
		{
			private int m_type;
			private String m_url;
			private List <NameValuePair> m_postDatas;
			private Handler m_handler;
			
			public URLRequst(int type, String url, List <NameValuePair> postDatas, Handler handler)
			{
				m_type = type;
				m_url = url;
				m_postDatas = postDatas;
				m_handler = handler;
			}
			@Override
			public void run() 
			{
				String	result = null;
                InputStreamReader in = null;
                try 
				{
					HttpClient mClient = new DefaultHttpClient();
					mClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
					mClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
					HttpPost mPost = new HttpPost(m_url);
					mPost.setEntity(new UrlEncodedFormEntity(m_postDatas, "UTF-8"));
					HttpResponse response = mClient.execute(mPost);
	            
	                if (response.getStatusLine().getStatusCode() == 200) 
	                {
	            		HttpEntity entity = response.getEntity();
	        			in = new InputStreamReader(entity.getContent());
			            BufferedReader buffer = new BufferedReader(in);
			            String inputLine = null;
			            StringBuffer strBuffer = new StringBuffer();
			            while (((inputLine = buffer.readLine()) != null)) 
			            {
			            	strBuffer.append(inputLine);
			            }

			            result = strBuffer.toString();
	                }
	                mClient.getConnectionManager().shutdown();
                }
				catch (Exception e) 
				{
				    e.printStackTrace();
				}
				finally 
				{
				    if (in != null) 
				    {
				        try 
				        {
				        	in.close();
				        }
				        catch (IOException e) 
				        {
				        	e.printStackTrace();
				        }
				    }
				}
		        m_handler.sendMessage(m_handler.obtainMessage(m_type, result));
			}
		}
        new Thread(new URLRequst(type, urlString, postDatas, handler)).start();
	}

	/**
	 * Returns the lower-case hex MD5 of the UTF-8 bytes, always 32 characters, or "" if MD5 or
	 * UTF-8 is unavailable; a null argument throws NullPointerException, since no catch clause
	 * here handles it.
	 */
	static public String md5(String string) 
	{
		String s = "";
		byte[] hash;
		try 
		{
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} 
		catch (NoSuchAlgorithmException e) 
		{
			return s;
		} 
		catch (UnsupportedEncodingException e) 
		{
			return s;
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) 
		{
			// Integer.toHexString drops leading zeros, so byte 0x0A alone would give "a"; the
			// padding makes it "0a" and keeps two digits per byte.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		s = hex.toString();
		return s;
	}

	/**
	 * Form-encodes as UTF-8, e.g. "a b&c" becomes "a+b%26c"; any exception, including one from
	 * null input, is swallowed and "" is returned.
	 */
	static public String encode(String string)
	{
		String str = "";
		try
		{
			str = java.net.URLEncoder.encode(string, "UTF-8");
		}
		catch(Exception e)
		{
			
		}
		return str;
	}

	/**
	 * Inverse of encode; a malformed escape such as "%zz" throws inside the try and yields "".
	 */
	static public String decode(String string)
	{
		String str = "";
		try
		{
			str = java.net.URLDecoder.decode(string, "UTF-8");
		}
		catch(Exception e)
		{
			
		}
		return str;
	}

	static public void ShowToast(Context context, int id, int duration)
	{
		String	text = context.getResources().getString(id);
		ShowToast(context, text, duration);
	}

	static public void ShowToast(Context context, String text, int duration)
	{
		// Reusing the existing Toast updates text, duration and gravity in place instead of
		// stacking a second toast.
		if (s_toast != null)
		{
			s_toast.setText(text);
			s_toast.setDuration(duration);
			s_toast.setGravity(Gravity.CENTER, 0, 0);
			s_toast.show();
		}
		else
		{
			s_toast = Toast.makeText(context, text, duration);
			s_toast.setGravity(Gravity.CENTER, 0, 0);
			s_toast.show();
		}
	}

	/**
	 * Accepts exactly 11 digits whose first is 1 and second is 3, 5 or 8, e.g. "13812345678";
	 * matches needs the whole string to fit, and null or empty gives false.
	 */
	public static boolean isMobileNO(String mobiles) 
	{
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
		{
			return false;
		}
		else
		{
			return mobiles.matches(telRegex);
		}
	}

	/**
	 * Loads an image on a background thread: what = 1 carries the decoded Bitmap, which is null if
	 * decoding fails, and what = 0 carries error text when the stream could not be opened.
	 */
	static public void ImageURL(final String szImgUrl, final Handler handler) 
	{
		class URLRequst extends Thread
		{
			private String szImgUrl = "";//要加载的图片URL
			private Handler m_handler = null;
			 
			public URLRequst(String url, Handler handler)
			{
				this.szImgUrl = url;
				m_handler = handler;
			}
			
			public void run()
			{
				Bitmap bitmap = null;
				InputStream is = null;
				try
				{
					is = (new URL(this.szImgUrl)).openStream();
				}
				catch (Exception e)
				{
				    e.printStackTrace();
				    Log.d("AndroidShare", "网络图片路径错误");
				}
				if (is != null)
				{
					bitmap = BitmapFactory.decodeStream(is);
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// Dropping pending messages with the same what leaves only the newest image
					// result waiting in the queue.
					m_handler.removeMessages(1);
					m_handler.sendMessage(m_handler.obtainMessage(1, bitmap)); 
				}
				else
				{
					m_handler.removeMessages(0);
			        Message msg = m_handler.obtainMessage(0, "网络图片路径错误");   
			        m_handler.sendMessage(msg);  
				}
			}
		}
        new Thread(new URLRequst(szImgUrl, handler)).start();
	}
}
