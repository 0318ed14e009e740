/*
 * An ImageView that shows a remote image through a file cache in Utility.PIC_CACHE_DIR. After
 * setUrl, autoDownload maps the URL to a cache file and shows that file at once if it exists. It
 * starts an AsyncTask when the file is missing, or when it exists but has not yet been recorded in
 * the static requestHistorys shared by every instance. The task records the file name and
 * downloads only a missing file. Back on the UI thread, it shows the file only if the view's URL
 * still matches, then tells the listener whether it did.
 */
package com.obrevik.babystory;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.LogUtil;
import com.obrevik.babystory.util.Utility;
import com.obrevik.babystory.util.WebUtils;

import java.util.HashMap;
import java.util.Map;

public class AutoImageView extends ImageView 
{  
    /**
     * Compared in onPostExecute, so a view switched to another URL during a download does not show
     * the older image.
     */
    private String url;  
      
    /**
     * Used as a set of cache file names (values are always null) shared by all instances; every
     * access in this class synchronizes on the map.
     */
    public static  Map<String, Object>  requestHistorys=new HashMap<String, Object> ();
      
    public AutoImageView(Context context, AttributeSet attrs) {  
        super(context, attrs);         
    }   
    /**
     * Replaced on each download; an earlier task is not cancelled and still finishes.
     */
    private AsyncTaskRequest task = null;    
      
    /**
     * Runs on the task's background thread; the check keeps one entry per file name.
     */
    private void addHistory(String filename)
    {
    	synchronized (requestHistorys) 
    	{
    		if (!requestHistorys.containsKey(filename))
        	{
        		requestHistorys.put(filename, null);
        		
        	}
			
		}
    	
    }
    
    public void autoDownload()
    {
    	String imageUrl = url;  
        // A null URL does nothing.
        if (imageUrl == null)
        {  
        }  
        else
        {  
            if (!FileUtils.isFileExist(Utility.PIC_CACHE_DIR))  
            {  
            	FileUtils.createDir(Utility.PIC_CACHE_DIR);  
            }  
            String filename = Utility.PIC_CACHE_DIR  
                    + FileUtils.getFileName(imageUrl);  
            if (FileUtils.isFileExist(filename))  
            {    
            	// A cached file is shown at once; the task below still runs once per file per
            	// process, until the name is in the history.
            	setImageSrc(filename);   
            	synchronized (requestHistorys) {
            		if (requestHistorys.containsKey(filename))
            			return;
            	}
            }  
            task = new AsyncTaskRequest();                 
            task.execute(imageUrl, filename);  
        }  
    }  
  
    public OnImageDownloadedListener getOnImageDownloadedListener()   
    {  
    
        return onImageDownloadedListener;  
    }  
  
    public String getUrl()  
    {  
        return url;  
    }  
  
    public void setImageSrc(String path)  
    {    
        setImageDrawable(BitmapDrawable.createFromPath(path));  
    }  
  
    public void setOnImageDownloadedListener(  
            OnImageDownloadedListener listener)  
    {   
  
        onImageDownloadedListener = listener;  
    }  
  
    public void setUrl(String url)  
    {  
       
  
        this.url = url;  
    }  
  
    private OnImageDownloadedListener onImageDownloadedListener;  
  
    class AsyncTaskRequest extends AsyncTask<String, Void, String[]> {
        @Override  
        protected String[] doInBackground(String... params) 
        {    
            String   imageUrl = params[0];     
            String   filename = params[1];     
            LogUtil.i("AutoImageView begin doInBackground  str1:"+imageUrl+",");
            addHistory(filename); 
            // For a file that already exists, only the content length is requested and null is
            // returned, so onPostExecute shows nothing.
            if (FileUtils.isFileExist(filename)) 
            {   
            	LogUtil.i("AutoImageView   doInBackground  str2     exist,");
            	WebUtils.requestContentLength(imageUrl);  
            } 
            else
            {
              
                LogUtil.i("AutoImageView   doInBackground  str2  not  exist,");
                LogUtil.i("AutoImageView begin download image:"+ imageUrl+","+filename);   
                // Returns the URL and file name only when the download reports success; a failure
                // returns null and the listener is not called.
                if (WebUtils.Download(imageUrl, filename))
                {  
                    String as[] = new String[2];  
                    as[0] = imageUrl;  
                    as[1] = filename;                         
                    return as;  
                }  
            }  
            return null;  
        }   
            
        protected void onCancelled() {   
  
            super.onCancelled();  
            Utility.println("AsyncTaskLogin Canceled");  
        }  
  
        @Override  
        protected void onPostExecute(String[] result) 
        { 
            if (result != null)  
            {  
            	String imageUrl = result[0];  
            	String filename = result[1];  
            	Utility.println("AutoImageView finish download image:"+imageUrl+", save as "+filename);

            	boolean shown = false;
            	// The URL is read again here because setUrl may have changed it while the download
            	// ran.
            	if (imageUrl.equals(getUrl()))
            	{    
            		setImageSrc(filename);  
            		shown = true;
            	}  
            	// The listener is told even when the image was not shown; shown tells it which
            	// case happened.
            	if (onImageDownloadedListener != null)  
            		onImageDownloadedListener.OnImageDownloaded(imageUrl, filename, shown);  
            }  
        }  
        
    }  
    
    
}
