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
    private String url;  
      
    public static  Map<String, Object>  requestHistorys=new HashMap<String, Object> ();
      
    public AutoImageView(Context context, AttributeSet attrs) {  
        super(context, attrs);         
    }   
    private AsyncTaskRequest task = null;    
      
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
    	String str1 = url;  
        if (str1 == null)
        {  
        }  
        else
        {  
            if (!FileUtils.isFileExist(Utility.PIC_CACHE_DIR))  
            {  
            	FileUtils.createDir(Utility.PIC_CACHE_DIR);  
            }  
            String filename = Utility.PIC_CACHE_DIR  
                    + FileUtils.getFileName(str1);  
            if (FileUtils.isFileExist(filename))  
            {    
            	setImageSrc(filename);   
            	synchronized (requestHistorys) {
            		if (requestHistorys.containsKey(filename))
            			return;
            	}
            }  
            task = new AsyncTaskRequest();                 
            task.execute(str1, filename);  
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
  
    public void setImageSrc(String str)  
    {    
        setImageDrawable(BitmapDrawable.createFromPath(str));  
    }  
  
    public void setOnImageDownloadedListener(  
            OnImageDownloadedListener onimagedownloadedlistener)  
    {   
  
        onImageDownloadedListener = onimagedownloadedlistener;  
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
            String   str1 = params[0];     
            String   str2 = params[1];     
            LogUtil.i("AutoImageView begin doInBackground  str1:"+str1+",");
            addHistory(str2); 
            if (FileUtils.isFileExist(str2)) 
            {   
            	LogUtil.i("AutoImageView   doInBackground  str2     exist,");
            	WebUtils.requestContentLength(str1);  
            } 
            else
            {
              
                LogUtil.i("AutoImageView   doInBackground  str2  not  exist,");
                LogUtil.i("AutoImageView begin download image:"+ str1+","+str2);   
                if (WebUtils.Download(str1, str2))
                {  
                    String as[] = new String[2];  
                    as[0] = str1;  
                    as[1] = str2;                         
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
            	String str1 = result[0];  
            	String str2 = result[1];  
            	Utility.println("AutoImageView finish download image:"+str1+", save as "+str2);

            	boolean flag = false;
            	if (str1.equals(getUrl()))
            	{    
            		setImageSrc(str2);  
            		flag = true;
            	}  
            	if (onImageDownloadedListener != null)  
            		onImageDownloadedListener.OnImageDownloaded(str1, str2, flag);  
            }  
        }  
        
    }  
    
    
}
