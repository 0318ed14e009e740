/*
 * Shows the user's favorite stories as a list whose rows can be unfavorited, downloaded, cancelled
 * or played. onResume reads the media server host and rebuilds the adapter through bindData, and
 * publishes mHandler in the static favhandle so a message with what 1001 can trigger a rebind.
 * downloadListener is registered with DownloadService in onCreate and keeps download state keyed
 * by URL in downloadList; getView reads that map to decide which row buttons and progress bar to
 * show. Row URLs on the default media host are rewritten to mediaServer both in the click listener
 * and in getView, so they match the keys used for downloads.
 */
package com.obrevik.babystory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.babystory.model.Download;
import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.model.Playlist;
import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.StringUtils;
import com.obrevik.babystory.util.Utility;
import com.pp.sdk.WindPPUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFavorite extends Activity implements View.OnClickListener
{

	/**
	 * Maps a download URL, after host rewriting, to its Download state; the whole map is replaced
	 * when the service sends code 3, and it is read by getView and the cancel button.
	 */
	private Map<String, Download> downloadList = new HashMap<String, Download>();
	private StoryApplication app;
	private ListView list;
	private Button btnBack;
	private TextView labTitle, labNothing;

	/**
	 * Refreshed on each onResume before bindData, so rows and clicks build URLs with the current
	 * host.
	 */
	private String mediaServer;

	/**
	 * Lets other code post a what 1001 message to refresh this list; onResume sets it only when it
	 * is empty, and onDestroy clears it only if it still holds this instance's handler.
	 */
	public static Handler favhandle = null;

	/**
	 * Dispatches on msg.arg1, not msg.what; obj is either the full map (3) or a single Download
	 * (4).
	 */
	private Handler downloadListener = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Download d;
			ProgressBar prsDownload;

			switch (msg.arg1)
			{
				case 3:
					// 服务器送回完整的下载信息
					downloadList = (Map<String, Download>) msg.obj;

					Utility.println("downloadList changed, size:" + downloadList.size());

					// Redraws rows so button states follow the new map; the adapter is null until
					// bindData has bound a non-empty list, so nothing is redrawn before then.
					if (list.getAdapter() != null)
						((MediaAdapter) list.getAdapter()).notifyDataSetChanged();
					break;
				case 4:
					// 服务器送回下载进度信息
					d = (Download) msg.obj;
					// The bar is found by its tag, which getView sets to the rewritten URL only
					// for rows not yet on disk; rows scrolled off screen are not found, and they
					// pick up progress from downloadList on their next getView.
					prsDownload = (ProgressBar) list.findViewWithTag(d.url);
					if (prsDownload != null && prsDownload.getVisibility() == View.VISIBLE)
					{
						prsDownload.setMax(d.totalBytes);
						prsDownload.setProgress(d.downloadBytes);
					}
					break;
				case 5:
					// The count is refreshed before redrawing so the daily-limit check in the
					// download button sees the new value.
					app.updateDownloadCount();
					if (list.getAdapter() != null)
						((MediaAdapter) list.getAdapter()).notifyDataSetChanged();
					break;

				case 6:
					if (list.getAdapter() != null)
						((MediaAdapter) list.getAdapter()).notifyDataSetChanged();
					break;
				case 7:
					// 达到每日免费下载次数时取消全部下载
					if (!hadAlertDownloadMaxLimit)
					{
						// For example, with FreeDownloadOnDay at 5 and a count of 5, all downloads
						// are cancelled and the dialog is shown; the flag stops later code 7
						// messages from repeating it.
						int downcount = app.getDownloadCount();
						if (downcount >= StoryApplication.FreeDownloadOnDay)
						{
							Utility.println("cancel all Download");

							Intent service = new Intent(TabFavorite.this, DownloadService.class);
							service.setAction("cancelall");
							startService(service);
							hadAlertDownloadMaxLimit = true;
							Utility.showMessageDialog(TabFavorite.this,
									getString(R.string.alert_download_restricted, StoryApplication.FreeDownloadOnDay));
						}

					}
					break;
				case 8:
					if (list.getAdapter() != null)
						((MediaAdapter) list.getAdapter()).notifyDataSetChanged();
					break;
			}

		}
	};

	private long exitTime = 0;

	/**
	 * Set once the limit dialog has been shown from code 7 and not reset in this class, so that
	 * alert appears at most once per activity instance.
	 */
	boolean hadAlertDownloadMaxLimit = false;

	/**
	 * Resolves img src names in the empty-list help text to drawables; any unknown name falls back
	 * to btn_addto_dl_0. Bounds are set from the intrinsic size because Html draws an image within
	 * the bounds it is given.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter()
	{

		public Drawable getDrawable(String source)
		{
			Drawable d;
			if (source.equals("btn_love_0"))
				d = getResources().getDrawable(R.drawable.btn_love_0);
			else if (source.equals("btn_love_1"))
				d = getResources().getDrawable(R.drawable.btn_love_1);
			else
				d = getResources().getDrawable(R.drawable.btn_addto_dl_0);

			d.setDither(true);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}

	};

	/**
	 * Each row's buttons carry the row's MediaEntity as their tag, which the shared click listener
	 * reads back.
	 */
	protected class MediaAdapter extends BaseAdapter
	{
		private List<MediaEntity> list;
		private LayoutInflater inflater;
		private int currentPosition = 0;

		public MediaAdapter(List<MediaEntity> list)
		{
			this.list = list;
			this.inflater = getLayoutInflater();
		}

		/**
		 * The URL must be the rewritten form, since that is the key DownloadService and
		 * downloadList use.
		 */
		private void cancelDownload(String surl)
		{
			Utility.println("cancelDownload:" + surl);

			Intent intent = new Intent(TabFavorite.this, DownloadService.class);
			intent.setAction("cancel");
			intent.putExtra("Url", surl);
			startService(intent);
		}

		/**
		 * One listener serves all four row buttons; it rewrites the URL before switching on the
		 * view id so downloads and cancels use the same key as downloadList.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				MediaEntity entity = (MediaEntity) v.getTag();
				String surl = entity.url;
				if (entity.url.toLowerCase().indexOf("http://media.example") >= 0)
				{
					surl = entity.url.replace("media.example", mediaServer);
				}
				switch (v.getId())
				{
					case R.id.btnLove:
						// bindData builds a fresh adapter from the application's favorites, so the
						// removed row disappears at once.
						app.removeFavorite(entity.id);
						bindData();
						break;
					case R.id.btnDownload:

						// Downloads are refused inside the fastigium range; {0} and {1} in the
						// message are filled with the range bounds.
						if (app.isFastigiumRange())
						{
							Utility.showMessageDialog(
									TabFavorite.this,
									getString(R.string.alert_fastigium_nodownload)
											.replace("{0}", String.valueOf(StoryApplication.FastigiumRangeBegin))
											.replace("{1}", String.valueOf(StoryApplication.FastigiumRangeEnd)));

							return;
						}

						int downcount = app.getDownloadCount();
						Utility.println("getDownloadCount=" + downcount);
						String saveas = "";
						// Daily cap: once the count reaches FreeDownloadOnDay, only the dialog is
						// shown and nothing is queued.
						if (downcount >= StoryApplication.FreeDownloadOnDay)
						{
							Utility.showMessageDialog(TabFavorite.this,
									getString(R.string.alert_download_restricted, StoryApplication.FreeDownloadOnDay));
						}
						else
						{
							// 保存在应用目录下，文件名为ID+扩展名
							saveas = String.valueOf(entity.id) + surl.substring(surl.lastIndexOf("."), surl.length());

							// The name is the id plus the URL's text from its last dot, e.g. id 42
							// and ".../story.mp3" give "42.mp3" under APP_DIR; getView looks for
							// the same name to mark a row as downloaded. A URL with no dot makes
							// substring throw.
							File saveAsFile = new File(Utility.APP_DIR + saveas);
							// A file already at that path is deleted before the download is
							// queued.
							if (saveAsFile.exists())
								saveAsFile.delete();

							Intent intent = new Intent(TabFavorite.this, DownloadService.class);
							intent.setAction("add");
							intent.putExtra("Url", surl);
							intent.putExtra("SaveAs", (Utility.APP_DIR + saveas));
							intent.putExtra("Title", entity.title);
							startService(intent);
						}
						break;
					case R.id.btnCancel:
						{
							final String url = surl;
							if (downloadList.containsKey(url))
							{
								// Only an active download asks for confirmation; an entry in any
								// other state, or a URL with no entry, is cancelled directly.
								if (downloadList.get(url).status == Download.STATUS_DOWNLOADING)
								{
									Utility.showQuestionDialog(TabFavorite.this, getString(R.string.alert_cancel_download), new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											cancelDownload(url);
										}
									}, null);
								}
								else
									cancelDownload(surl);
							}
							else
								cancelDownload(surl);
						}
						break;
					// Reached by btnDone, which only tells the user the file is already stored
					// locally.
					default:
						Utility.showToast(TabFavorite.this, "该故事文件已下载到本地", Toast.LENGTH_SHORT);
						break;
				}

			}
		};

		public void addItem(MediaEntity item)
		{
			list.add(item);
		}

		public void clear()
		{
			list.clear();
		}

		public int getCount()
		{
			if (list == null)
				return 0;
			else
				return list.size();
		}

		public int getCurrentPosition()
		{
			return currentPosition;
		}

		/**
		 * Positions past the end give null instead of throwing; negative positions are not
		 * checked.
		 */
		public Object getItem(int position)
		{
			if (position < list.size())
				return list.get(position);
			else
				return null;
		}

		public List<MediaEntity> getAllItem()
		{
			return list;
		}

		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			MediaEntity entity = list.get(position);

			// A recycled view is reused, but every widget is looked up, given listeners and
			// re-tagged on each call, so nothing from the row it showed before survives.
			if (view == null)
				view = inflater.inflate(R.layout.item_favorite, null);
			ViewHolder holder = new ViewHolder();
			holder.labTitle = (TextView) view.findViewById(R.id.labTitle);
			holder.labDurable = (TextView) view.findViewById(R.id.labdurable);

			holder.btnLove = (Button) view.findViewById(R.id.btnLove);
			holder.btnLove.setOnClickListener(onClickListener);

			holder.btnDownload = (Button) view.findViewById(R.id.btnDownload);
			holder.btnDownload.setOnClickListener(onClickListener);

			holder.btnCancel = (Button) view.findViewById(R.id.btnCancel);
			holder.btnCancel.setOnClickListener(onClickListener);

			holder.btnDone = (Button) view.findViewById(R.id.btnDone);
			holder.btnDone.setOnClickListener(onClickListener);

			holder.prsDownload = (ProgressBar) view.findViewById(R.id.prsDownload);

			holder.btnLove.setTag(entity);
			holder.btnDownload.setTag(entity);
			holder.btnCancel.setTag(entity);
			holder.btnDone.setTag(entity);

			if (app.isFavorite(entity.id))
			{
				holder.btnLove.setBackgroundResource(R.drawable.btn_love_1);
			}
			else
			{
				holder.btnLove.setBackgroundResource(R.drawable.btn_love_0);
			}

			holder.labTitle.setText(entity.title);
			holder.labDurable.setText(StringUtils.secondsToString(entity.duration));

			// Every state widget is hidden and the bar's tag cleared first, so a recycled row
			// keeps neither visibility nor a findViewWithTag match from its previous entity.
			holder.btnDownload.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnDone.setVisibility(View.GONE);
			holder.prsDownload.setVisibility(View.GONE);
			holder.prsDownload.setTag(null);

			// Same id-plus-extension name as the download button, but built from entity.url rather
			// than the rewritten URL.
			String filename = String.valueOf(entity.id) + entity.url.substring(entity.url.lastIndexOf("."), entity.url.length());
			// A file on disk takes priority over any entry in downloadList.
			if (FileUtils.isFileExist(Utility.APP_DIR + filename))
			{
				holder.btnDone.setVisibility(View.VISIBLE);
				holder.labDurable.setTextColor(getResources().getColor(R.color.list_item_durable_light));
			}
			else
			{
				holder.labDurable.setTextColor(getResources().getColor(R.color.list_item_durable_general));
				String surl = entity.url;

				// 默认服务器地址换成当前的媒体服务器
				if (entity.url.toLowerCase().indexOf("http://media.example") >= 0)
				{
					surl = entity.url.replace("media.example", mediaServer);
				}
				holder.prsDownload.setTag(surl);

				// The map lookup decides the row: cancelled shows download, downloading shows
				// cancel with live progress, completed shows done, and no entry shows download.
				if (downloadList.containsKey(surl))
				{
					Download d = downloadList.get(surl);
					switch (d.status)
					{
						case Download.STATUS_CANCELED:
							holder.btnDownload.setVisibility(View.VISIBLE);
							break;
						case Download.STATUS_DOWNLOADING:
							holder.btnCancel.setVisibility(View.VISIBLE);
							holder.prsDownload.setVisibility(View.VISIBLE);
							holder.prsDownload.setMax(d.totalBytes);
							holder.prsDownload.setProgress(d.downloadBytes);
							break;
						case Download.STATUS_COMPLETED:
							holder.btnDone.setVisibility(View.VISIBLE);
							break;
						// Status 0 shows the cancel button with a bar at 0 of 0 until progress
						// messages arrive.
						case 0:
							holder.btnCancel.setVisibility(View.VISIBLE);
							holder.prsDownload.setVisibility(View.VISIBLE);
							holder.prsDownload.setMax(0);
							holder.prsDownload.setProgress(0);
							break;
						default:
							break;
					}
				}
				else
				{
					holder.btnDownload.setVisibility(View.VISIBLE);
				}
			}

			return view;
		}

		private class ViewHolder
		{
			TextView labTitle, labDurable;
			Button btnLove, btnDownload, btnDone, btnCancel;
			ProgressBar prsDownload;
		}

		/**
		 * Only swaps the backing list; callers must call notifyDataSetChanged for the rows to
		 * update.
		 */
		public void reload(List<MediaEntity> list)
		{
			this.list = list;
		}

		public void removeItem(int position)
		{
			list.remove(position);
		}

		public void setCurrentPosition(int position)
		{
			this.currentPosition = position;
		}

	}

	/**
	 * Reached through favhandle; what 1001 rebuilds the list from the application's favorites.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// broadcast notify that the favorite has changed
				case 1001:
					bindData();
					break;
			}
		}
	};

	/**
	 * Builds a new adapter on every call; when there are no favorites it hides the list and shows
	 * labNothing, leaving the previous adapter attached to the hidden list.
	 */
	private void bindData()
	{
		System.out.println("tabfavorite:bindData");
		List<MediaEntity> favorites = app.getFavorites();
		System.out.println("tabfavorite:bindData.localList=" + favorites);
		if (favorites != null && favorites.size() > 0)
		{
			System.out.println("tabfavorite:bindData.localList.size=" + favorites.size());
			list.setAdapter(new MediaAdapter(favorites));
			list.setVisibility(View.VISIBLE);
			labNothing.setVisibility(View.GONE);
		}
		else
		{
			System.out.println("tabfavorite:bindData.localList.size=0");
			list.setVisibility(View.GONE);
			labNothing.setVisibility(View.VISIBLE);
		}
	}

	private void initView()
	{
		labTitle = (TextView) findViewById(R.id.labTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.GONE);
		
		ImageView btnBird = (ImageView) findViewById(R.id.btnBird);
		btnBird.setImageResource(R.anim.birdmove);
		final AnimationDrawable birdAnimation = (AnimationDrawable) btnBird.getDrawable();
		birdAnimation.start();

		labNothing = (TextView) findViewById(R.id.labNothing);
		// The img tags are resolved through imgGetter, which shows the two heart icons inline with
		// the help text.
		labNothing.setText(Html.fromHtml("你还没有收藏喜欢的故事<br/><br/>" + "<img src=\"btn_love_0\"/>点击它收藏喜欢的故事。<br/>" + "<img src=\"btn_love_1\"/>点击它取消收藏。<br/>", imgGetter,
				null));

		list = (ListView) findViewById(R.id.listView1);

		// 点击列表项，从该项开始播放收藏列表
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Playback is stopped before the favorite category, title and position are
				// recorded; a Playlist over all adapter items is then opened with the tapped item
				// selected, played, and the main activity switches to tab 0.
				app.setPlayingCategory(StoryApplication.CATEGORY_FAVORITE);
				app.getPlayerEngineInterface().stop();
				app.setPlayingCategoryName(labTitle.getText().toString());
				app.setLastPlaying(position);
				Playlist playlist = new Playlist(((MediaAdapter) parent.getAdapter()).getAllItem());
				playlist.select(position);
				app.getPlayerEngineInterface().openPlaylist(playlist);
				app.getPlayerEngineInterface().play();
				AppConstants.mActivity.JumpToActivity(0);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				WindPPUtil.dialog(TabFavorite.this, R.drawable.ic_launcher);
				break;
			case R.id.btnBird:
				Intent intent = new Intent(TabFavorite.this, AppsUnion.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabfavorite);

		app = StoryApplication.getInstance();

		// Registered here and removed in onDestroy, so download messages keep arriving for the
		// activity's whole life, including while it is paused.
		DownloadService.addListener(downloadListener);

		initView();

	}

	@Override
	protected void onDestroy()
	{
		DownloadService.removeListener(downloadListener);
		// Cleared only if it still holds this instance's handler, so a handler set by another
		// instance is not unset.
		if (TabFavorite.favhandle == mHandler)
			TabFavorite.favhandle = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back shows the WindPPUtil dialog instead of finishing; returning true consumes the
			// key.
			case KeyEvent.KEYCODE_BACK:
				WindPPUtil.dialog(TabFavorite.this, R.drawable.ic_launcher);
				return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Read before bindData so getView rewrites URLs with the current host.
		mediaServer = StoryApplication.getInstance().getMediaServerHost();

		bindData();

		if (TabFavorite.favhandle == null)
			TabFavorite.favhandle = mHandler;

	}

}
