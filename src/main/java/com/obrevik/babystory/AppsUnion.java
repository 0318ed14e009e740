/*
 * Activity that fetches a list of apps from the story server's apps.asp endpoint, shows them in a
 * ListView and opens a tapped app's URL in a viewer. onCreate wires the views, then loadData
 * starts an AsyncTask whose response handler fills a shared ResponsePacket with either an error or
 * a parsed List of AppEntity. onPostExecute then toasts the error, logs an empty reply, or hands
 * the list to bindData, which installs a fresh AppAdapter. The back button closes the activity.
 */
package com.obrevik.babystory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.babystory.control.RequestPacket;
import com.obrevik.babystory.control.ResponseHandler;
import com.obrevik.babystory.control.ResponsePacket;
import com.obrevik.babystory.control.ServerException;
import com.obrevik.babystory.control.TransServer;
import com.obrevik.babystory.model.AppEntity;
import com.obrevik.babystory.model.ResponseError;
import com.obrevik.babystory.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AppsUnion extends Activity implements View.OnClickListener {
	
	private TextView labTitle;
	private Button btnBack;
	private ListView list;
	
	private StoryApplication app;
	/**
	 * Looks up the views and wires the click listeners.
	 */
	private void initView(){
		labTitle=(TextView)findViewById(R.id.labTitle);
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		list=(ListView)findViewById(R.id.listView1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AppEntity appEntity=(AppEntity)parent.getAdapter().getItem(position);
				if((appEntity.Url!=null)&&(appEntity.Url.toLowerCase().startsWith("http://"))){
					Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(appEntity.Url));
					startActivity(intent); 
				}
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.apps_union);
	        app=StoryApplication.getInstance();
	        initView();
	        loadData();
	}


	@Override
	protected void onPause() {
		super.onPause(); 
	}

	@Override
	protected void onResume() {
		super.onResume(); 
	}


	/**
	 * Holds the latest request so a repeated loadData can cancel one still running before starting
	 * a new one.
	 */
	AsyncTaskRequestApps asyncTaskRequest=null;
	private void loadData()
	{ 
		if (asyncTaskRequest!=null)
		{
		      // Only a RUNNING task is cancelled; a pending or finished one is simply replaced.
		      if (asyncTaskRequest.getStatus().equals(AsyncTask.Status.RUNNING))
		      {
		    	  asyncTaskRequest.cancel(true);
		      } 
		}
		asyncTaskRequest= new AsyncTaskRequestApps();
		asyncTaskRequest.execute();
	}

	
	class AsyncTaskRequestApps  extends AsyncTask<Void, Void, ResponsePacket> {
		@Override
		protected ResponsePacket doInBackground(Void[] params) { 
			// The handler callbacks below write into this packet, and it is the value
			// onPostExecute receives.
			final ResponsePacket responsePacket=new ResponsePacket();
			TransServer trans=new TransServer();
			String URL = "http://"+StoryApplication.getInstance().getHttpServerHost()+"/apps.asp";
			Utility.println(URL);
			trans.request(URL, new ResponseHandler() {
				@Override
				public void onError(Object state, RequestPacket request,
						Exception ex) {
					responsePacket.Error=new ResponseError();
					// Exact class comparison, so only a plain ServerException maps to the server
					// error and any other exception, subclasses included, maps to the network
					// error; the string resource id doubles as the error code.
					if (ex.getClass().equals(ServerException.class)) {
						responsePacket.Error.Code=R.string.error_ServerErr;
						responsePacket.Error.Message=getString(R.string.error_ServerErr);
					} else {
						responsePacket.Error.Message=getString(R.string.error_NetWorkErr);
						responsePacket.Error.Code=R.string.error_NetWorkErr;
					} 
				}
				@Override
				public void onReceive(Object state, RequestPacket request,
						String response) {
					// An error object parsed from the reply takes precedence: the list is not
					// parsed and ResponseHTML stays unset.
					responsePacket.Error=ResponseError.parseJson(response);
					if (responsePacket.Error!=null) {
						return;
					}
					responsePacket.ResponseHTML =response;
					// A blank reply leaves both Error and Result null, which onPostExecute reports
					// as "no apps".
					if (responsePacket.ResponseHTML.trim().length() > 0) {
						JSONParser parser = new JSONParser();
						try {
							// parse the app list
							JSONArray array = (JSONArray)parser.parse(responsePacket.ResponseHTML); 
							List<AppEntity> list=new ArrayList<AppEntity>();
							for(int i=0;i<array.size();i++){
								JSONObject item=(JSONObject)array.get(i);
								AppEntity  entity=new AppEntity();
								entity.Name=(String)item.get("Name");
								entity.Intro=(String)item.get("Intro");
								entity.Url=(String)item.get("Url"); 
								entity.Icon=(String)item.get("Icon");
								list.add(entity); 
							}
							responsePacket.Result=list; 
						} catch (ParseException e) { 
							Utility.printStackTrace(e);
							responsePacket.Error=new ResponseError();
							responsePacket.Error.Code=R.string.error_parsejson_fail;
							responsePacket.Error.Message=getString(R.string.error_parsejson_fail); 
						}
					}
				}
			});
			return responsePacket;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utility.println("AsyncTaskRequest Canceled");
		}

		@Override
		protected void onPostExecute(ResponsePacket ret) { 
			// Order of outcomes: any error is toasted; otherwise a blank reply is only logged, a
			// parsed list is bound, and a null list gets the parse-failure toast.
			if (ret.Error!=null)
			{				
				Utility.showToast(AppsUnion.this, ret.Error.Message,
						Toast.LENGTH_LONG);  
			}
			else
			{	 
				if (ret.ResponseHTML.trim().length() > 0)
				{
					List<AppEntity> list = (List<AppEntity>) ret.Result;
					if (list!=null)
					{ 
						bindData(list); 
					}
					else
					{
						Utility.showToast(AppsUnion.this, R.string.error_parsejson_fail,
								Toast.LENGTH_LONG); 
					}
				}
				else
				{
					Utility.println("no apps");
				}
			}
			// The wait dialog is dismissed on every outcome, error or success.
			Utility.cancelWaitDialog();
		}
	}
	
	private void bindData(List<AppEntity> list){
		// Each load replaces the adapter rather than reloading the old one, then makes the list
		// visible.
		this.list.setAdapter(new AppAdapter(list));
		this.list.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adapter over the given list reference; addItem, removeItem, clear and reload do not notify
	 * the ListView, so callers must call notifyDataSetChanged themselves.
	 */
	protected class AppAdapter extends BaseAdapter {
		private List<AppEntity> list;
		private LayoutInflater inflater=getLayoutInflater();
		/**
		 * Only read and written through its getter and setter; getView does not use it.
		 */
		private int currentPosition=0;
		
		public AppAdapter(List<AppEntity> alist){
			this.list = alist; 
		} 
		
		/**
		 * @return the currentPosition
		 */
		public int getCurrentPosition() {
			return currentPosition;
		}

		/**
		 * @param currentPosition the currentPosition to set
		 */
		public void setCurrentPosition(int currentPosition) {
			this.currentPosition = currentPosition;
		}
		
		@Override
		public int getCount() { 
			return list==null?0:list.size();
		}
		
		@Override
		public Object getItem(int position) { 
			// A position at or past the end returns null instead of throwing, while a negative one
			// still reaches list.get.
			return position<list.size()?list.get(position):null;
		}
		
		@Override
		public long getItemId(int position) { 
			return position;
		}
		
		private class ViewHolder{
			TextView labTitle;
			TextView labIntro;
			AutoImageView imgIcon;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			final AppEntity appEntity=list.get(position);
			// A new row is inflated and its ViewHolder stored in the tag only when there is no
			// recycled view; recycled rows reuse the holder from their tag.
			if (convertView==null){
				view=inflater.inflate(R.layout.item_app, null);
				ViewHolder vh=new ViewHolder();
				vh.labTitle=(TextView)view.findViewById(R.id.labTitle);
				vh.imgIcon=(AutoImageView)view.findViewById(R.id.imgIcon);
				vh.labIntro=(TextView)view.findViewById(R.id.labIntro);
				// Each new image view gets this listener; when a download reports the image was
				// not shown, notifyDataSetChanged makes the list rebind its rows so getView sets
				// the image again.
				if (vh.imgIcon.getOnImageDownloadedListener()==null)
					vh.imgIcon.setOnImageDownloadedListener(new OnImageDownloadedListener() {
						
						@Override
						public void OnImageDownloaded(String url, String localFile, boolean shown) {
							if (!shown){
								notifyDataSetChanged(); 
							}
						}
					});
				
				view.setTag(vh);
			}
			else{
				view= convertView;
			} 
			ViewHolder vh=(ViewHolder)view.getTag();
			vh.imgIcon.setUrl(appEntity.Icon);
			vh.imgIcon.autoDownload();
			vh.labTitle.setText(appEntity.Name);
			vh.labIntro.setText(appEntity.Intro);
			// The intro is shown only when longer than two characters, e.g. "ok" is hidden and
			// "new" is shown.
			if ((appEntity.Intro!=null)&&(appEntity.Intro.length()>2)){
				vh.labIntro.setVisibility(View.VISIBLE);
			}
			else{
				vh.labIntro.setVisibility(View.GONE);
			}
			 
			
			return view;
		}

		public void addItem(AppEntity item){
			list.add(item); 
		}
		 
		public void removeItem(int position){
			list.remove(position);
		}
		
		 
		public void clear() {
			list.clear();
		}
		
		 
		public void reload(List<AppEntity> list){
			this.list=list; 
		}
		
		public List<AppEntity> getAllItem(){
			return this.list;
		}
	}
	 
	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it closes this activity.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}

	}
	
}
