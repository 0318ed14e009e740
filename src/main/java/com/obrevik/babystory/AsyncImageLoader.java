/*
 * Loads remote images as Drawables and keeps them in a per-instance memory cache of soft
 * references keyed by URL. loadDrawable returns a cached drawable at once when its reference still
 * holds one; otherwise it starts a thread that fetches the body through GetImages and fetch,
 * decodes it, caches it and posts it to a Handler. That Handler then calls the ImageCallback on
 * the thread that called loadDrawable. A null or blank URL yields a bundled icon instead.
 * loadImageFromUrl is a separate synchronous load from two joined URL parts.
 */
package com.obrevik.babystory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载图片工具类
 *
 */
public class AsyncImageLoader {

	private String TAG="asyncimageloader";
	
	/**
	 * 当前类内部使用的HashMap
	 * 当前类的所有操作将基于本属性
	 */
    private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    
    
    /**
     * Wraps fetch and turns a malformed URL or I/O failure into a printed stack trace and a null
     * result, so callers must check for null.
     */
    public static InputStream GetImages(String path) {
    	try {
    		return fetch(path);
		} catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return null ;
	}
    
    /**
     * Each call builds a new DefaultHttpClient for one GET and hands back the response body
     * stream; closing it is left to the caller.
     */
    public static InputStream fetch(String path) throws MalformedURLException,
			IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(path);
		HttpResponse response = httpClient.execute(get);
		InputStream inStream=response.getEntity().getContent();
		
		return inStream;
	}
    
    /**
	 * 下载一个网络图片，并将其结果返回。
	 * 
	 * 缓存中没有该图片时，将产生一个新线程进行下载，下载完成后存入缓存并通过回调返回。
	 * 
	 * @param imageUrl   将要下载的网络图片的路径
	 * @param imageView  在UI上展示图片的ImageView对象
	 * @param context    调用当前方法的该类所在的上下文对象。
	 * @param callback   回调函数。这一参数是必须的。
	 * @return           缓存中的图片；缓存中没有时返回null
	 */
    public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final Context context, final ImageCallback callback) {
    	
    	/**
    	 * 为了提高效率，本类设置了本地缓存。
    	 * 当调用该方法时，首先检查当前缓存对象中是否存在该图片。
    	 */
        if (imageCache.containsKey(imageUrl)) {
			
        	//如果存在。则使用软链接来进行引用。
        	SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			
			//...且未被回收。则直接使用。
			if(softReference != null && softReference.get()!=null){
				
				// A cache hit returns synchronously and no callback fires; a reference the
				// collector has cleared falls through to a fresh download.
				return softReference.get();
			}
			
        }
      
        //产生一个Handler，在调用线程中回调
        final Handler handler = new Handler(){
    		
			@Override
			public void handleMessage(Message msg) {
				 
				// The Handler was built on the calling thread, so this runs on that thread's
				// Looper; the drawable may be null when the download or decoding failed.
				Drawable drawable = (Drawable)msg.obj;
				
				//从UI上显示标准图片
				callback.imageLoaded(drawable,imageUrl,imageView);
				
			}
    		
    	};
    	
    	//产生一个线程，用于下载程序所需的图片
    	Thread thread = new Thread(){
    		
    		public void run() {
    			
    			Drawable drawable =null;
    			
    			//从网络上寻找标准图片文件
				if(imageUrl!=null && imageUrl.trim().length()!=0){
					
	    			// A null stream leaves drawable null, and that null is still cached and
	    			// delivered; on the next call get() returns null, so the image is downloaded
	    			// again.
	    			InputStream is = GetImages(imageUrl);
	    			if(is!=null){	
	    				
	    				//转换为Drawable
	    				drawable = Drawable.createFromStream(is, "src"); 
	    				try {
	    					is.close();
	    				} catch (IOException e) {
	    				}
					}
				}else{
				
					//在未能获取并指定特殊的标准图片路径时，则使用系统中已有的图片 
					Resources resources =context.getResources();
					// Reached for a null URL or one that trims to empty, for example "   ".
					drawable = resources.getDrawable(R.drawable.icon_category1);
				}
        		
    			//使用软链接存储图片
    			SoftReference<Drawable> softReference = new SoftReference<Drawable>(drawable);
    			
    			//缓存到本地缓存中
    			imageCache.put(imageUrl, softReference);
    			
    			//使用Handler进行消息入栈
    			handler.sendMessage(handler.obtainMessage(0, drawable));	
    		}
    	};
    	
    	//使上述线程于调用当前的线程后立即执行
    	thread.start();
    	// On a cache miss the image arrives only through the callback, never through this return
    	// value.
    	return null;
	
    }
 
    /**
     * 加载一个图片，图片地址由 prefixUrl 与 postfixUrl 直接拼接而成。
	 * 
     * @param prefixUrl  图片地址的前半部分
     * @param postfixUrl 图片地址的后半部分
     * @return           加载失败时返回null
     */
    protected Drawable loadImageFromUrl(String prefixUrl, String postfixUrl) {
    	
    	Drawable d=null;
    	 try {
    		 // The URL is the plain concatenation, for example a base ending in a slash plus a
    		 // file name; any exception, including an I/O or decode failure, is swallowed and null
    		 // is returned.
    		 d = Drawable.createFromStream(new URL(prefixUrl+postfixUrl)
    	                .openStream(), "src");
    	    } catch (Exception e) 
    	    {
    	    	
    	    }
    	    
    	    return d;
    	}
    
    /**
     * Implemented by callers of loadDrawable to receive the image together with the URL and view
     * they passed in.
     */
    public interface ImageCallback {
        
    	/**
    	 * 当异步加载图片时，给出回调。
    	 * 
    	 * @param imageDrawable  当前接口所返回的图片
    	 * @param imageUrl       当前接口所返回图片的网络原始路径
    	 * @param imageView      在UI上展示图片的ImageView对象。此属性由调用方法时的参数指定。
    	 */
    	public void imageLoaded(Drawable imageDrawable, String imageUrl, ImageView imageView);
    }
}
