/*
 * Runs a keyword search for stories and lists the results. On creation it reads the keyword from
 * the launching intent, sets up the views and starts a background search. AsyncTaskRequestMedias
 * asks the story server first. When that gives no usable body, it falls back to a web search
 * parsed by SogouParser. Tapping a row plays story-host URLs directly; other URLs first go through
 * AsyncTaskRequestRealUrl to get a playable address, then playMedia passes a one-item playlist to
 * the player engine and closes this screen. Each task shows a wait dialog when it starts and
 * dismisses it in onPostExecute.
 */
package com.obrevik.babystory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.babystory.control.RequestPacket;
import com.obrevik.babystory.control.ResponseHandler;
import com.obrevik.babystory.control.ResponsePacket;
import com.obrevik.babystory.control.ServerException;
import com.obrevik.babystory.control.TransServer;
import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.model.Playlist;
import com.obrevik.babystory.model.ResponseError;
import com.obrevik.babystory.util.LogUtil;
import com.obrevik.babystory.util.SogouParser;
import com.obrevik.babystory.util.StringUtils;
import com.obrevik.babystory.util.Utility;
import com.obrevik.babystory.util.WebUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Implements OnClickListener so the search and back buttons share one onClick dispatcher; keyword
 * starts as null when the launching intent has no "Keyword" extra.
 */
public class TabSearch extends Activity implements OnClickListener {

	private Button btnBack;
	private Button btnSearch;
	private EditText txtKeyword;
	private TextView labTitle;

	/**
	 * The tasks are kept in fields so a new search or row tap can cancel the previous task while
	 * its status is RUNNING; a finished task is simply replaced.
	 */
	AsyncTaskRequestMedias asyncTaskRequestMedias = null;
	AsyncTaskRequestRealUrl asyncTaskRequestRealUrl = null;

	/**
	 * The grid view comes from the shared category layout and is hidden in initView, so only
	 * listView shows results.
	 */
	private GridView grdView = null;
	private ListView listView = null;

	/**
	 * Set from the intent extra, then overwritten on each search click; used both for the title
	 * and as the keyword argument of the search request.
	 */
	private String keyword = null;
	private StoryApplication app;

	/**
	 * Creates the adapter on the first call and afterwards swaps the list into it, so the ListView
	 * keeps one adapter; the list is passed by reference. It scrolls to the top when there are
	 * rows and shows the empty-list toast when the list has no items.
	 */
	private void bindData(final List<MediaEntity> list) {

		MediaAdapter adapter = (MediaAdapter) this.listView.getAdapter();
		if (adapter == null) {
			adapter = new MediaAdapter(list);
			this.listView.setAdapter(adapter);
		} else {
			adapter.reload(list);
			adapter.notifyDataSetChanged();
		}

		if (adapter.getCount() > 0)
			this.listView.setSelection(0);

		if (list.size() <= 0)
			Utility.showToast(this, R.string.list_is_empty, Toast.LENGTH_LONG);
	}

	/**
	 * Must run before initView, because initView copies keyword into the text box.
	 */
	private void getParameters() {
		keyword = getIntent().getStringExtra("Keyword");
	}

	private void initView() {
		labTitle = (TextView) findViewById(R.id.labTitle);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// The bird image gets an animation-list drawable, which has to be fetched back, cast to
		// AnimationDrawable and started explicitly.
		ImageView btnBird = (ImageView) this.findViewById(R.id.btnBird);
		btnBird.setImageResource(R.anim.birdmove);
		AnimationDrawable anim = (AnimationDrawable) btnBird.getDrawable();
		anim.start();
		
		this.txtKeyword = (EditText) this.findViewById(R.id.txtKeyword);
		txtKeyword.setText(keyword);
		this.btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		this.grdView = (GridView) this.findViewById(R.id.gridView1);
		grdView.setVisibility(View.GONE);

		this.listView = (ListView) this.findViewById(R.id.listView1);
		this.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaEntity item = (MediaEntity) parent.getItemAtPosition(position);

				if (item.url == null || item.url.length() == 0 || !item.url.toLowerCase().startsWith("http://")) {
					Utility.showToast(TabSearch.this, R.string.error_play_fail, Toast.LENGTH_LONG);
					return;
				}

				// Story-host URLs are already playable, so they go straight to playMedia without a
				// network round trip.
				if (item.url.toLowerCase().startsWith("http://story.storyhost.example")) {
					playMedia(item);

				} else {
					// Media found by the search engine: resolve its real address first
					if (asyncTaskRequestRealUrl != null && asyncTaskRequestRealUrl.getStatus().equals(AsyncTask.Status.RUNNING))
						asyncTaskRequestRealUrl.cancel(true);

					// The task is handed to the wait dialog before execute, and its onPostExecute
					// dismisses that dialog; the tapped entity travels as argument 0.
					asyncTaskRequestRealUrl = new AsyncTaskRequestRealUrl();
					Utility.showWaitDialog(TabSearch.this, R.string.alert_wait, asyncTaskRequestRealUrl);
					RequestPacket request = new RequestPacket();
					request.action = "GetRealUrl";
					request.addArgument(item);
					asyncTaskRequestRealUrl.execute(request);
				}
			}
		});
		listView.setVisibility(View.VISIBLE);

	}

	/**
	 * Replaces the player engine's playlist with this single item and starts playback. It then
	 * finishes this activity and, when the main tab host exists, switches it to the playing tab.
	 */
	private void playMedia(MediaEntity item) {
		Playlist playlist = new Playlist();
		playlist.addPlayMedia(item);
		app.getPlayerEngineInterface().openPlaylist(playlist);
		app.getPlayerEngineInterface().play();
		finish();
		if (app.getMainTabs() != null)
			app.getMainTabs().switchTab(R.id.radio_playing);
	}

	/**
	 * Sends "SearchStorys" with arguments 0 and keyword. doInBackground reads index 1 as the
	 * keyword for the fallback search, so the argument order matters.
	 */
	private void requestMedias() {
		labTitle.setText("搜索\"" + keyword + "\"");
		
		if (asyncTaskRequestMedias != null && asyncTaskRequestMedias.getStatus().equals(AsyncTask.Status.RUNNING))
			asyncTaskRequestMedias.cancel(true);

		this.asyncTaskRequestMedias = new AsyncTaskRequestMedias();
		Utility.showWaitDialog(this, R.string.alert_wait, this.asyncTaskRequestMedias);
		RequestPacket request = new RequestPacket();
		request.action = "SearchStorys";
		request.addArgument(0);
		request.addArgument(keyword);
		this.asyncTaskRequestMedias.execute(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// Empty input sets an error on the field and sends no request.
			if (txtKeyword.getText().length() <= 0) {
				txtKeyword.setError(getString(R.string.alert_miss_input));
				return;
			}
			keyword = txtKeyword.getText().toString();
			requestMedias();
			break;
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnBird:
			Intent intent = new Intent(this, AppsUnion.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Order matters: app must be set before any tap can play media, and the keyword must be read
	 * before the views are filled and the search is sent.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.app = StoryApplication.getInstance();
		// Uses the shared tabcategory layout, which is why a grid view exists here and is hidden.
		this.setContentView(R.layout.tabcategory);

		LogUtil.i("tabSearch.oncreate");
		this.getParameters();
		this.initView();
		this.requestMedias();
	}

	/**
	 * Both handlers write into the one final response. The code reads it right after request
	 * returns, so it relies on the handler having run by then.
	 */
	class AsyncTaskRequestMedias extends AsyncTask<RequestPacket, Void, ResponsePacket> {
		@Override
		protected ResponsePacket doInBackground(RequestPacket... params) {
			LogUtil.i("tsearch.AsyncTaskRequestMedias.dobackground..");
			RequestPacket packet = params[0];
			final ResponsePacket response = new ResponsePacket();
			TransServer server = new TransServer(StoryApplication.getInstance().getHttpServerHost());
			server.request(packet, new ResponseHandler() {
				public void onError(Object sender, RequestPacket packet, Exception exception) {
					LogUtil.i("tsearch.AsyncTaskRequestMedias.onError..");
					response.Error = new ResponseError();
					if (exception instanceof ServerException) {
						response.Error.Code = R.string.error_ServerErr;
						response.Error.Message = getString(R.string.error_ServerErr);
					} else {
						response.Error.Message = getString(R.string.error_NetWorkErr);
						response.Error.Code = R.string.error_NetWorkErr;
					}
				}

				public void onReceive(Object sender, RequestPacket packet, String html) {
					LogUtil.i("tsearch.AsyncTaskRequestMedias.onReceive..");
					// ResponseError.parseJson decides whether the body is an error; only a body
					// that is not an error is kept as ResponseHTML.
					response.Error = ResponseError.parseJson(html);
					if (response.Error == null) {
						response.ResponseHTML = html;
					}
				}
			});
			LogUtil.i("tsearch.AsyncTaskRequestMedias.response.ResponseHTML =.."+response.ResponseHTML);
			// Nothing from the story server: fall back to the Sogou web search
			if (response.ResponseHTML==null||response.ResponseHTML.trim().length()<=2)
			{
				// A null body, or one of at most two characters after trimming (such as "[]"),
				// counts as no results. getSearchPortal builds the request from the keyword at
				// argument 1.
				final SogouParser searchParser = new SogouParser();
				server.request(searchParser.getSearchPortal((String)packet.getArgument(1)), new ResponseHandler() {
					public void onError(Object sender, RequestPacket packet, Exception exception) {
						System.out.println("onError");
						response.Error = new ResponseError();
						if (exception instanceof ServerException) {
							response.Error.Code = R.string.error_ServerErr;
							response.Error.Message = getString(R.string.error_ServerErr);
						} else {
							response.Error.Message = getString(R.string.error_NetWorkErr);
							response.Error.Code = R.string.error_NetWorkErr;
						}
					}

					public void onReceive(Object sender, RequestPacket packet, String html) {
						ArrayList<MediaEntity> list = searchParser.parseHTML(html);
						// A successful parse sets Result and clears Error, so a failure of the
						// first request does not hide web results. A null list leaves the response
						// unchanged.
						if (list != null) {
							response.Result = list;
							response.Error = null;
						}
					}
				});
			}


			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utility.println("AsyncTaskRequest Canceled");
		}

		@Override
		protected void onPostExecute(final ResponsePacket result) {
			// Error wins. Otherwise a ready Result list from the web fallback is bound directly.
			// Otherwise ResponseHTML is parsed as a JSON array of objects with Id, Title, Format,
			// Size, Duration and Url.
			if (result.Error != null) {
				Utility.showToast(TabSearch.this, result.Error.Message, Toast.LENGTH_LONG);
			} else {
				if (result.Result != null) {
					@SuppressWarnings("unchecked")
					List<MediaEntity> list = (List<MediaEntity>) result.Result;
					bindData(list);
				} else
					if (result.ResponseHTML!=null)	{
					try {
						JSONParser parser = new JSONParser();
						JSONArray jsonArray = (JSONArray) parser.parse(result.ResponseHTML);
						java.util.ArrayList<MediaEntity> mediaList = new ArrayList<MediaEntity>();
						for (int i = 0; i < jsonArray.size(); i++) {
							// Each element is parsed in its own try, so one bad entry (for example
							// a missing Size) is skipped with a stack trace and the rest still
							// load. Numbers go through toString before parseInt, so a Long 2048
							// from json-simple becomes the int 2048.
							try {
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								MediaEntity media = new MediaEntity();
								media.id = Integer.parseInt(jsonObject.get("Id").toString());
								media.title = (String) jsonObject.get("Title");
								media.format = (String) jsonObject.get("Format");
								media.size = Integer.parseInt(jsonObject.get("Size").toString());
								media.duration = Integer.parseInt(jsonObject.get("Duration").toString());
								media.url = (String) jsonObject.get("Url");
								mediaList.add(media);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// The growing list is rebound after each element, so the adapter ends
							// up holding every entry that parsed.
							bindData(mediaList);
						}

					} catch (ParseException e) {
						// A body that is not valid JSON shows the parse-failure toast; the dialog
						// is still dismissed below.
						Utility.printStackTrace(e);
						Utility.showToast(TabSearch.this, R.string.error_parsejson_fail, Toast.LENGTH_LONG);
					}
				}
			}
			// Dismissal is the last step on every path through this method.
			Utility.cancelWaitDialog();
		}
	}

	/**
	 * Fetches the page at the item's URL with a TransServer built without a host and asks
	 * SogouParser.parseMP3Url for the audio address. It writes that address back into the same
	 * MediaEntity the list row holds. Result is set only when the address is longer than ten
	 * characters and WebUtils.requestHeaders returns non-null for it.
	 */
	class AsyncTaskRequestRealUrl extends AsyncTask<RequestPacket, Void, ResponsePacket> {
		@Override
		protected ResponsePacket doInBackground(RequestPacket... params) {
			RequestPacket packet = params[0];
			final ResponsePacket response = new ResponsePacket();
			TransServer server = new TransServer();
			final MediaEntity media = (MediaEntity) packet.getArgument(0);
			server.request(media.url, new ResponseHandler() {
				public void onError(Object sender, RequestPacket packet, Exception exception) {
					System.out.println("onError");
					response.Error = new ResponseError();
					if (exception instanceof ServerException) {
						response.Error.Code = R.string.error_ServerErr;
						response.Error.Message = getString(R.string.error_ServerErr);
					} else {
						response.Error.Code = R.string.error_NetWorkErr;
						response.Error.Message = getString(R.string.error_NetWorkErr);
					}
				}

				public void onReceive(Object sender, RequestPacket packet, String html) {

					SogouParser searchParser = new SogouParser();
					// The entity shared with the adapter is changed in place, so a later tap on
					// this row uses the parsed address, or null if parsing found none.
					media.url = searchParser.parseMP3Url(html);

					Utility.println("RealUrl:" + media.url);
					if (media.url != null && media.url.length() > 10) {
						if (WebUtils.requestHeaders(media.url) != null)
							response.Result = media;
					}
				}
			});
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utility.println("AsyncTaskRequest Canceled");
		}

		@Override
		protected void onPostExecute(final ResponsePacket result) {
			// There are three outcomes: a toast for a network or server error, playback of the
			// resolved entity, or a fixed toast when the page gave no usable address.
			if (result.Error != null) {
				Utility.showToast(TabSearch.this, result.Error.Message, Toast.LENGTH_LONG);
			} else if (result.Result != null) {
				playMedia((MediaEntity) result.Result);
			} else
				Utility.showToast(TabSearch.this, "播放失败，该媒体来源于搜索引擎，可能已经过时失效", Toast.LENGTH_LONG);

			Utility.cancelWaitDialog();
		}
	}

	/**
	 * Holds its list by reference: reload swaps the reference without copying, and callers must
	 * call notifyDataSetChanged themselves.
	 */
	protected class MediaAdapter extends BaseAdapter {
		private List<MediaEntity> list;
		private LayoutInflater inflater;
		private int currentPosition = 0;

		/**
		 * A new holder is built for each row; the optional labels are null-checked in getView
		 * before use.
		 */
		private class ViewHolder {
			TextView labTitle;
			TextView labSize;
			TextView labFormat;
			TextView labAuthor;
			TextView labDurable;
			ImageView imgSpeed;
			Button btnLove;
		}

		public MediaAdapter(List<MediaEntity> items) {
			list = items;
			this.inflater = TabSearch.this.getLayoutInflater();
		}

		public void addItem(MediaEntity item) {
			list.add(item);
		}

		public void clear() {
			list.clear();
		}

		public void removeItem(int position) {
			list.remove(position);
		}

		public void reload(List<MediaEntity> items) {
			list = items;
		}

		public List<MediaEntity> getAllItem() {
			return this.list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns null for an index at or past the end instead of throwing; a negative index
			// still reaches list.get.
			return (index < list.size()) ? list.get(index) : null;
		}

		public int getCurrentPosition() {
			return currentPosition;
		}

		public void setCurrentPosition(int currentPosition) {
			this.currentPosition = currentPosition;
		}

		@Override
		public long getItemId(int index) {
			// Ids are row positions, so they change whenever the list changes.
			return index;
		}

		/**
		 * Finds the entity through the tag that getView sets on the button and toggles its
		 * favorite state by id. It swaps the heart background and shows a toast only when adding.
		 */
		private OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnLove:
					MediaEntity item = (MediaEntity) v.getTag();
					if (TabSearch.this.app.isFavorite(item.id)) {
						TabSearch.this.app.removeFavorite(item.id);
						v.setBackgroundResource(R.drawable.btn_love_0);
					} else {
						TabSearch.this.app.addFavorite(item);
						v.setBackgroundResource(R.drawable.btn_love_1);
						Utility.showToast(TabSearch.this, "收藏 " + item.title + " 成功", Toast.LENGTH_SHORT);
					}
					break;
				}
			}
		};

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			MediaEntity media = list.get(index);
			ViewHolder holder = null;
			if (media.speed < 0)
				convertView = this.inflater.inflate(R.layout.item_playing, null);
			convertView = this.inflater.inflate(R.layout.item_search, null);

			holder = new ViewHolder();
			holder.labTitle = (TextView) convertView.findViewById(R.id.labTitle);
			holder.labDurable = (TextView) convertView.findViewById(R.id.labdurable);
			holder.btnLove = (Button) convertView.findViewById(R.id.btnLove);
			holder.btnLove.setOnClickListener(onClickListener);
			holder.labSize = (TextView) convertView.findViewById(R.id.labSize);
			holder.labFormat = (TextView) convertView.findViewById(R.id.labFormat);
			holder.labAuthor = (TextView) convertView.findViewById(R.id.labAuthor);
			holder.imgSpeed = (ImageView) convertView.findViewById(R.id.imgSpeed);

			holder.btnLove.setTag(media);
			// The heart reflects the current favorite state each time the row is drawn.
			if (!TabSearch.this.app.isFavorite(media.id))
				holder.btnLove.setBackgroundResource(R.drawable.btn_love_0);
			else
				holder.btnLove.setBackgroundResource(R.drawable.btn_love_1);

			holder.labTitle.setText(media.title);
			if (holder.labDurable != null)
				holder.labDurable.setText(StringUtils.secondsToString(media.duration));
			if (holder.labSize != null)
				holder.labSize.setText(StringUtils.formatFileSize(media.size));
			if (holder.labFormat != null)
				holder.labFormat.setText(media.format);

			if (holder.labAuthor != null)
				holder.labAuthor.setText(media.author);
			if (holder.imgSpeed != null) {
				// The icon id is speed1 plus media.speed and is applied only inside
				// speed1..speed10. For example, speed 0 picks speed1 itself, and a speed that
				// lands outside the range leaves the image as inflated.
				int resource = R.drawable.speed1 + media.speed;
				if (resource >= R.drawable.speed1 && resource <= R.drawable.speed10)
					holder.imgSpeed.setImageResource(resource);
			}
			return convertView;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onClick(btnBack);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
