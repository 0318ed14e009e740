/*
 * Lets the user browse a server-side tree of story categories, showing child categories in a grid
 * and the stories of a leaf category in a list. Each level first shows whatever the application
 * object has cached for it, then fetches a fresh copy in an AsyncTask. The task parses the JSON
 * reply, stores the new version number and the raw items back in the application object, and
 * rebinds the view on the UI thread. A stack of (id, title) pairs records the path from the root
 * and drives both the back button and the back key. Tapping a story turns the whole visible list
 * into a playlist and starts playback.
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
import com.obrevik.babystory.model.CategoryEntity;
import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.model.Playlist;
import com.obrevik.babystory.model.ResponseError;
import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.LogUtil;
import com.obrevik.babystory.util.StringUtils;
import com.obrevik.babystory.util.Utility;
import com.pp.sdk.WindPPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TabCategory extends Activity implements OnClickListener {

	private Button btnBack;

	private Button btnSearch;

	private TextView labTitle;
	private ListView list;
	private GridView grdView = null;
	/**
	 * Path from the root to the current level, each entry holding the category id as a string and
	 * its title; the top entry is the level on screen, and pushStack keeps the ids unique.
	 */
	private Stack<String[]> comeBackPaths = new Stack<String[]>();
	private StoryApplication app;

	private EditText txtKeyword;

	/**
	 * Shows a list of categories in the grid and hides the story list. The adapter keeps a
	 * reference to the given list rather than a copy, and it is created on the first call and
	 * reloaded on later calls.
	 */
	private void bindData(int categoryId, String categoryTitle,
			List<CategoryEntity> categories) {

		if (categories != null) {
			LogUtil.i(" bindData..paramList.size="+categories.size());
		} else
			LogUtil.i(" bindData..paramList.size= null");
		labTitle.setText(categoryTitle);
		// The id kept in the title's tag is read back by the story list's click handler as the
		// category now playing.
		labTitle.setTag(categoryId);
		// Binding the same level twice, first from cache and then from the refreshed data, adds
		// only one path entry because pushStack ignores ids already present.
		pushStack(categoryId, categoryTitle);
		printStack("bindData", comeBackPaths);
		list.setVisibility(View.GONE);
		grdView.setVisibility(View.VISIBLE);

		CategoryAdapter adapter = (CategoryAdapter) grdView
				.getAdapter();

		if (adapter == null) {
			LogUtil.i(" bindData.setAdapter.");
			adapter = new CategoryAdapter(categories);
			grdView.setAdapter(adapter);
		} else {
			LogUtil.i(" bindData.reload.");
			adapter.reload(categories);
			adapter.notifyDataSetChanged();
		}

		// Scrolls back to the first cell so a newly opened level does not keep the previous scroll
		// offset.
		if (adapter.getCount() > 0)
			grdView.setSelection(0);

	}

	/**
	 * Mirror of bindData for a leaf category: it shows the story list, hides the grid, and reuses
	 * the list's adapter when one already exists.
	 */
	private void bindMediasData(int categoryId, String categoryTitle,
			List<MediaEntity> medias) {
		if (medias != null) {

			LogUtil.i("bindMediasData.paramList=" + medias.size());
		} else
			LogUtil.i("bindMediasData.paramList=null");

		labTitle.setText(categoryTitle);
		labTitle.setTag(categoryId);
		pushStack(categoryId, categoryTitle);
		printStack("bindMediasData", comeBackPaths);

		list.setVisibility(View.VISIBLE);
		grdView.setVisibility(View.GONE);

		MediaAdapter adapter = (MediaAdapter) list.getAdapter();

		if (adapter == null) {
			LogUtil.i("bindMediasData.new localMediaAdapter");
			adapter = new MediaAdapter(medias);

			list.setAdapter(adapter);
		}

		else {
			LogUtil.i("bindMediasData.new localMediaAdapter.notifyDataSetChanged()");
			adapter.reload(medias);
			adapter.notifyDataSetChanged();
		}

		if (adapter.getCount() > 0)
			list.setSelection(0);

		// The back button is always shown at story level, since a leaf is never the root.
		btnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * For the root (id 0), cached categories are bound at once and then refreshed using the cached
	 * version. For example, a cached version of 5 is sent to the server, and an empty reply keeps
	 * the cached grid on screen. For any other id the cache is not read, and the request is sent
	 * with version 0, which shows the wait dialog and asks for a full list.
	 */
	private void gotoShowCategorys(int categoryId, String categoryTitle) {
		LogUtil.i(" gotoShowCategorys.."+categoryId);
		int version = this.app.getCategoryVersion(categoryId);
		if (categoryId == 0) {
			btnBack.setVisibility(View.GONE);
			List<CategoryEntity> categories = this.app.getCategorys(categoryId);
			LogUtil.i(" gotoShowCategorys.localList."+categories);
			// With no cached list, the request version is whatever getCategoryVersion returned;
			// the wait dialog appears only when that is zero or below.
			if (categories == null)
				requestCategorys(categoryId, categoryTitle, version);
			else {

				bindData(categoryId, categoryTitle, categories);
				btnBack.setVisibility(View.VISIBLE);
				requestCategorys(categoryId, categoryTitle, version);
			}
		}

		else {
			btnBack.setVisibility(View.VISIBLE);
			requestCategorys(categoryId, categoryTitle, 0);
		}
	}

	/**
	 * Binds the cached stories of a leaf category first, if there are any, and then always asks
	 * the server for updates using the stored version number.
	 */
	private void gotoShowMedias(int categoryId, String categoryTitle) {
		List<MediaEntity> medias = this.app.getMedias(categoryId);

		if (medias != null) {
			bindMediasData(categoryId, categoryTitle, medias);

			requestMedias(categoryId, categoryTitle, app.getCategoryVersion(categoryId));
		} else {
			requestMedias(categoryId, categoryTitle, this.app.getCategoryVersion(categoryId));
		}
		
	}

	private void initView() {
		labTitle = (TextView) findViewById(R.id.labTitle);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		// The bird image runs a frame animation taken from the birdmove resource; the cast assumes
		// that resource is an AnimationDrawable.
		ImageView btn3gBird = (ImageView) findViewById(R.id.btnBird);
		btn3gBird.setImageResource(R.anim.birdmove);
		AnimationDrawable anim = (AnimationDrawable) btn3gBird.getDrawable();
		anim.start();

		txtKeyword = (EditText) findViewById(R.id.txtKeyword);

		grdView = (GridView) findViewById(R.id.gridView1);
		// A category with children opens another grid level; a category without children opens its
		// story list.
		grdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				LogUtil.i("grdView.onclick:" + position);

				CategoryEntity category = (CategoryEntity) parent
						.getAdapter().getItem(position);
				


				if (category != null) {
					LogUtil.i("grdView.localCategoryEntity:"
							+ category.title + ",haschild="
							+ category.hasChild);
				} else
					LogUtil.i("grdView.localCategoryEntity:null");
				if (category.hasChild) {
					gotoShowCategorys(category.id,
							category.title);
				} else {
					gotoShowMedias(category.id,
							category.title);
				}
			}
		});

		list = (ListView) findViewById(R.id.listView1);
		// A story tap sends the adapter's entire list to the player as a playlist, records the
		// category id and title from the title view and the tapped position in the application
		// object, and then calls JumpToActivity(0) on AppConstants.mActivity.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				MediaAdapter adapter = (MediaAdapter) parent
						.getAdapter();
				// Header views count toward the click position, so they are subtracted before the
				// item is looked up.
				MediaEntity media = (MediaEntity) adapter
						.getItem(position - list.getHeaderViewsCount());

				// Inject the entire list into the play list and select that one
				Playlist playlist = new Playlist(adapter.getAllItem());
				playlist.select(position);
				app.getPlayerEngineInterface().openPlaylist(playlist);
				app.getPlayerEngineInterface().play();
				app.setPlayingCategory((Integer) labTitle.getTag());
				app.setPlayingCategoryName(labTitle.getText().toString());
				app.setLastPlaying(position);

				app.setIsFromCategory(true);
				app.setDuration(media.duration);

				AppConstants.mActivity.JumpToActivity(0);

			}
		});
	}

	/**
	 * Logs the titles from the bottom of the stack to the top, each followed by "->". For example,
	 * root then Songs logs "root->Songs->".
	 */
	private void printStack(String tag, Stack<String[]> paths) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0;i < paths.size(); i++) {
			builder.append(paths.get(i)[1] + "->");
		}

		Utility.println(tag + ":" + builder.toString());
	}

	/**
	 * Compares each stored id string with the new id and returns early on a match. With a stack of
	 * [0, 12], pushing 12 again leaves it unchanged, so going back to a level already on the path
	 * never adds a duplicate entry.
	 */
	private void pushStack(int categoryId, String categoryTitle) {
		for (int i = 0; i < this.comeBackPaths.size(); i++) {
			if ((this.comeBackPaths.get(i)[0]).equals(String
					.valueOf(categoryId)))
				return;
		}
		this.comeBackPaths.push(new String[] { String.valueOf(categoryId),
				categoryTitle });
	}

	private void requestCategorys(int cid, String cname, int version) {
		LogUtil.i(" requestCategorys."+cid+","+cname+","+version);
		// Only the latest category request should deliver results, so a previous task that is
		// still running is cancelled. A new task is created each time because an AsyncTask
		// instance can be executed only once.
		if ((asyncTaskRequest != null)
				&& (asyncTaskRequest.getStatus().equals(AsyncTask.Status.RUNNING)))
			asyncTaskRequest.cancel(true);
		asyncTaskRequest = new AsyncTaskRequestCategorys(cid, cname);
		// A version of zero or below means there is no usable cache, so a wait dialog tied to the
		// task is shown; a positive version refreshes silently in the background.
		if (version <= 0)
			Utility.showWaitDialog(this, R.string.alert_wait, asyncTaskRequest);
		RequestPacket packet = new RequestPacket();
		// The server action takes the category id and the client's version as its two arguments,
		// in that order.
		packet.action = "GetStoryCategorysWithNewVersion";
		packet.addArgument(cid);
		packet.addArgument(version);
		this.asyncTaskRequest.execute(new RequestPacket[] { packet });

	}

	private void requestMedias(int cid, String cname,
			int version) {
		LogUtil.d("requestMedias:"+cid+","+version);
		// Story requests are tracked in their own field, so a category request and a story request
		// never cancel each other.
		if ((this.asyncTaskRequestMedias != null)
				&& (this.asyncTaskRequestMedias.getStatus().equals(
						AsyncTask.Status.RUNNING)))
			this.asyncTaskRequestMedias.cancel(true);
		this.asyncTaskRequestMedias = new AsyncTaskRequestMedias(cid,
				cname);
		if (version <= 0)
			Utility.showWaitDialog(this, R.string.alert_wait,
					this.asyncTaskRequestMedias);
		RequestPacket packet = new RequestPacket();
		packet.action = "GetStorysWithNewVersion";
		packet.addArgument(cid);
		packet.addArgument(version);
		this.asyncTaskRequestMedias
				.execute(new RequestPacket[] { packet });
	}

	/**
	 * Handles the back button and the search field's button; any id other than btnBack and btnBird
	 * falls through to the search branch.
	 */
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.btnBack:

			printStack("back0", this.comeBackPaths);

			// With an empty path, the back button is hidden and the WindPPUtil dialog is shown
			// instead of navigating anywhere.
			if (this.comeBackPaths.isEmpty()) {
				btnBack.setVisibility(View.GONE);

				WindPPUtil.dialog(this, R.drawable.ic_launcher);

				break;
			}

			// Drops the current level. For example, the path [0, 12, 40] becomes [0, 12], and
			// level 12 is then reloaded from the server.
			this.comeBackPaths.pop();

			// Popping the root leaves the stack empty, so the root entry is pushed back before the
			// dialog is shown; this keeps the grid's level on the path.
			if (this.comeBackPaths.isEmpty()) {
				pushStack(0, getString(R.string.tab_category_title));

				WindPPUtil.dialog(this, R.drawable.ic_launcher);

			} else {
				String[] path = this.comeBackPaths
						.get(this.comeBackPaths.size() - 1);
				gotoShowCategorys(Integer.parseInt(path[0]),
						path[1]);
			}
			break;

		case R.id.btnBird:
			startActivity(new Intent(TabCategory.this, AppsUnion.class));
			break;
			
		default:

			// An empty keyword marks the field with an error instead of opening the search screen.
			if (this.txtKeyword.getText().length() <= 0) {
				this.txtKeyword.setError(getString(R.string.alert_miss_input));
			} else {

				Intent intent = new Intent(this, TabSearch.class);
				intent.putExtra("Keyword", this.txtKeyword.getText()
						.toString());
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing search screen is brought forward with
				// the new keyword instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtil.d("xt-debug","TabCategory1"+new Date());

        app = StoryApplication.getInstance();
        setContentView(R.layout.tabcategory);
        initView();
        LogUtil.d("xt-debug","TabCategory2"+new Date());
    }

    /**
     * Sends the hardware back key through the same path logic as the back button and reports it as
     * handled, so the activity is not closed by default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // At a single path entry the button is hidden before onClick runs, matching the
                // state that the root-level branch leaves behind.
                if (comeBackPaths.size() == 1){
                    btnBack.setVisibility(View.GONE);
                }
                onClick(btnBack);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Every resume returns to the root grid. The path stack is not cleared here, but pushStack
	 * ignores the root id if it is already on the stack.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        gotoShowCategorys(0,
                getString(R.string.tab_category_title));
    }

	/**
	 * The category task most recently started; requestCategorys checks it so it can cancel an
	 * earlier fetch that is still running.
	 */
	AsyncTaskRequestCategorys asyncTaskRequest = null;

	/**
	 * Holds the id and title of the level being fetched, so onPostExecute can bind the result
	 * under the right id and title.
	 */
	class AsyncTaskRequestCategorys extends
        AsyncTask<RequestPacket, Void, ResponsePacket> {
        int cid;
        String cname;

        public AsyncTaskRequestCategorys(int cid, String cname) {
            this.cid = cid;
            this.cname = cname;
        }

        @Override
        protected ResponsePacket doInBackground(RequestPacket[] params) {

            // The handler fills in the final result object, which is returned after request
            // returns; any field it did not set stays at its default in the packet.
            RequestPacket packet = params[0];

            final ResponsePacket result = new ResponsePacket();
            new TransServer(StoryApplication.getInstance().getHttpServerHost())
                    .request(packet, new ResponseHandler() {
                        @Override
                        public void onError(Object sender,
                                            RequestPacket param,
                                            Exception exception) {
                            result.Error = new ResponseError();
                            // Only an exception of exactly ServerException's class counts as a
                            // server error; every other exception, subclasses included, is
                            // reported as a network error. The error code is the message's string
                            // resource id.
                            if (exception.getClass().equals(
                                    ServerException.class)) {
                                result.Error.Code = R.string.error_ServerErr;
                                result.Error.Message = getString(R.string.error_ServerErr);
                            } else {
                                result.Error.Message = getString(R.string.error_NetWorkErr);
                                result.Error.Code = R.string.error_NetWorkErr;
                            }
                        }

                        @Override
                        public void onReceive(Object sender,
                                              RequestPacket param, String response) {
                            // A non-null parsed error ends handling here. An empty body sets
                            // ResponseHTML but leaves Result null, which onPostExecute reads as
                            // "already up to date".
                            result.Error = ResponseError
                                    .parseJson(response);
                            if (result.Error == null) {
                                result.ResponseHTML = response;

                                if (result.ResponseHTML.trim()
                                        .length() > 0) {
                                    JSONParser parser = new JSONParser();
                                    try {
                                        JSONObject json = (JSONObject) parser
                                                .parse(result.ResponseHTML);

                                        // For example, a reply with Version 7 and one item whose
                                        // Id is 3 and whose HasChild is true makes the stored
                                        // version for this category 7 and yields one entity with
                                        // hasChild set.
                                        int version = Integer
                                                .parseInt(json.get(
                                                        "Version").toString());
                                        app.setCategoryVersion(cid, version);
                                        JSONArray items = (JSONArray) json
                                                .get("Items");
                                        ArrayList<CategoryEntity> categories = new ArrayList<CategoryEntity>();
                                        for (int i = 0; i < items
                                                .size(); i++) {
                                            JSONObject item = (JSONObject) items
                                                    .get(i);
                                            CategoryEntity category = new CategoryEntity();
                                            category.id = Integer
                                                    .parseInt(item
                                                            .get("Id")
                                                            .toString());
                                            category.title = ((String) item
                                                    .get("Title"));
                                            category.total = Integer
                                                    .parseInt(item
                                                            .get("Total")
                                                            .toString());
                                            category.hasChild = Boolean
                                                    .parseBoolean(item
                                                            .get("HasChild")
                                                            .toString());
                                            category.IconUrl = ((String) item
                                                    .get("IconUrl"));
                                            category.version = Integer
                                                    .parseInt(item
                                                            .get("Version")
                                                            .toString());
                                            categories
                                                    .add(category);
                                        }
                                        // The raw Items array is saved as the cache for this
                                        // category, so a later visit can bind it before the
                                        // network replies.
                                        app.saveCategorys(cid, items
                                                .toJSONString());
                                        result.Result = categories;

                                    } catch (ParseException e) {
                                        Utility.printStackTrace(e);
                                        result.Error = new ResponseError();
                                        result.Error.Code = R.string.error_parsejson_fail;
                                        result.Error.Message = getString(R.string.error_parsejson_fail);
                                    }

                                }
                            }

                        }
                    });

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utility.println("AsyncTaskRequest Canceled");
        }

        @Override
        protected void onPostExecute(ResponsePacket result) {

            // Errors are shown as a long toast. A non-empty body binds the parsed list, while an
            // empty one keeps what is already on screen.
            if (result.Error != null) {
                Utility.showToast(TabCategory.this, result.Error.Message,
                        Toast.LENGTH_LONG);
            } else {

                if (result.ResponseHTML.trim().length() > 0) {
                    @SuppressWarnings("unchecked")
                    List<CategoryEntity> list = (List<CategoryEntity>) result.Result;
                    // 随机交换顺序
                    Collections.shuffle(list);

                    if (list != null) {

                        bindData(cid, cname, list);

                    } else {
                        Utility.showToast(TabCategory.this,
                                R.string.error_parsejson_fail,
                                Toast.LENGTH_LONG);

                    }

                } else {
                    Utility.println("local is the last version");
                }
            }
            // The wait dialog is dismissed on every path, including when the refresh ran in the
            // background and no dialog was shown.
            Utility.cancelWaitDialog();
        }

    }

	/**
	 * The story task most recently started; requestMedias cancels it if a newer request arrives
	 * while it is still running.
	 */
	AsyncTaskRequestMedias asyncTaskRequestMedias = null;

    class AsyncTaskRequestMedias extends
            AsyncTask<RequestPacket, Void, ResponsePacket> {
        int cid;
        String cname;

        public AsyncTaskRequestMedias(int cid, String cname) {
            this.cid = cid;
            this.cname = cname;
        }

        @Override
        protected ResponsePacket doInBackground(RequestPacket[] params) {

            RequestPacket packet = params[0];

            final ResponsePacket result = new ResponsePacket();

            new TransServer(StoryApplication.getInstance().getHttpServerHost())
                    .request(packet, new ResponseHandler() {
                        @Override
                        public void onError(Object sender,
                                            RequestPacket param,
                                            Exception exception) {
                            result.Error = new ResponseError();
                            if (exception.getClass().equals(
                                    ServerException.class)) {
                                result.Error.Code = R.string.error_ServerErr;
                                result.Error.Message = getString(R.string.error_ServerErr);
                            } else {
                                result.Error.Message = getString(R.string.error_NetWorkErr);
                                result.Error.Code = R.string.error_NetWorkErr;
                            }
                        }

                        @Override
                        public void onReceive(Object sender,
                                              RequestPacket param, String response) {
                            result.Error = ResponseError
                                    .parseJson(response);

                            LogUtil.i("AsyncTaskRequestMedias,onReceive.localResponsePacket.Error :"
                                    + result.Error);

                            if (result.Error == null) {
                                result.ResponseHTML = response;

                                // An empty reply returns before parsing, leaving Result null,
                                // which onPostExecute treats as "local stories are current".
                                if (response.trim().length() <= 0) {
                                    return;
                                }

                                JSONParser parser = new JSONParser();
                                try {
                                    JSONObject json = (JSONObject) parser
                                            .parse(result.ResponseHTML);

                                    int version = Integer
                                            .parseInt(json.get("Version")
                                                    .toString());

                                    app.setCategoryVersion(cid, version);

                                    JSONArray items = (JSONArray) json
                                            .get("Items");
                                    ArrayList<MediaEntity> medias = new ArrayList<MediaEntity>();

                                    for (int i = 0; i < items.size(); i++) {
                                        JSONObject item = (JSONObject) items
                                                .get(i);
                                        MediaEntity media = new MediaEntity();
                                        media.id = Integer
                                                .parseInt(item
                                                        .get("Id").toString());
                                        media.title = ((String) item
                                                .get("Title"));
                                        media.format = ((String) item
                                                .get("Format"));
                                        media.size = Integer
                                                .parseInt(item
                                                        .get("Size").toString());
                                        // The duration is stored as a whole number, and the list
                                        // cell renders it with StringUtils.secondsToString.
                                        media.duration = Integer
                                                .parseInt(item
                                                        .get("Duration")
                                                        .toString());
                                        media.url = ((String) item
                                                .get("Url"));
                                        medias
                                                .add(media);
                                    }
                                    // The raw Items array is cached per category, in the same way
                                    // as the category task does.
                                    app.saveMedias(cid, items.toJSONString());
                                    result.Result = medias;
                                } catch (ParseException e) {
                                    Utility.printStackTrace(e);
                                    result.Error = new ResponseError();
                                    result.Error.Code = R.string.error_parsejson_fail;
                                    result.Error.Message = getString(R.string.error_parsejson_fail);
                                }
                            }
                        }
                    });
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utility.println("AsyncTaskRequest Canceled");
        }

        @Override
        protected void onPostExecute(ResponsePacket result) {

            if (result.Error != null) {
                Utility.showToast(TabCategory.this,
                        result.Error.Message, Toast.LENGTH_LONG);
            } else {

                // The list is rebound only for a non-empty reply; a non-empty reply whose Result
                // is still null produces the parse-failure toast.
                if (result.ResponseHTML.trim().length() > 0) {

                    @SuppressWarnings("unchecked")
                    List<MediaEntity> mediaEntitys = (List<MediaEntity>) result.Result;

                    if (mediaEntitys != null) {
                        LogUtil.i("AsyncTaskRequestMedias,onReceive.onPostExecute.   ");
                        bindMediasData(cid, cname,
                                mediaEntitys);
                    } else {
                        Utility.showToast(TabCategory.this,
                                R.string.error_parsejson_fail,
                                Toast.LENGTH_LONG);

                    }

                } else {
                    Utility.println("local medias is the last version");
                }

            }
            Utility.cancelWaitDialog();
        }
    }

	/**
	 * Grid adapter over a caller-owned list of categories. getCount treats a null list as empty,
	 * and getItem returns null for positions past the end.
	 */
	protected class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater = TabCategory.this.getLayoutInflater();

		private List<CategoryEntity> list;

		public CategoryAdapter(List<CategoryEntity> list) {
			this.list = list;
		}

		public void addItem(CategoryEntity category) {
			this.list.add(category);
		}

		public void clear() {
			this.list.clear();
		}

		public List<CategoryEntity> getAllItem() {
			return this.list;
		}

		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		public Object getItem(int position) {
			return position < this.list.size() ? this.list.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			TabCategory.CategoryAdapter.ViewHolder viewHolder;
			CategoryEntity category = this.list.get(position);
			LogUtil.i("CategoryAdapter.getview..");
			
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.item_category, null);
				viewHolder = new TabCategory.CategoryAdapter.ViewHolder();
				viewHolder.labTitle = ((TextView) convertView
						.findViewById(R.id.labTitle));
				viewHolder.imgIcon = ((AutoImageView) convertView
						.findViewById(R.id.imgIcon));
				
				// New cells get a download listener that redraws the grid when an image finishes
				// downloading without having been displayed. The listener is not attached again
				// when a cell is reused.
				if (viewHolder.imgIcon.getOnImageDownloadedListener() == null)
	                {
					viewHolder.imgIcon
	                            	.setOnImageDownloadedListener(new OnImageDownloadedListener() {
										public void OnImageDownloaded(String url,
												String filename,
												boolean shown) {
	                        
	                        if (!shown){
	                            CategoryAdapter.this.notifyDataSetChanged();
	                        }
	                    }
	                });
	            }

	            convertView.setTag(viewHolder);
	        }
			else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			if ((category.IconUrl != null)
					&& (category.IconUrl.length() > 2)
					&& (!category.IconUrl.startsWith("http://"))) {
				category.IconUrl = ("http://"
						+ StoryApplication.getInstance().getHttpServerHost().replace("/babyServer", "")
						+ "/upfiles/catapics/" + category.IconUrl);
			}

			// A null icon name, or one of two characters or fewer, falls back to the bundled
			// default icon.
			if ((category.IconUrl != null)
					&& (category.IconUrl.startsWith("http://"))) {
				viewHolder.imgIcon.setUrl(category.IconUrl);
				viewHolder.imgIcon.autoDownload();
			} else {
				viewHolder.imgIcon
						.setImageResource(R.drawable.icon_category1);
			}
			viewHolder.labTitle.setText(category.title);
			return convertView;
		}

		public void reload(List<CategoryEntity> list) {
			this.list = list;
		}

		public void removeItem(int position) {
			this.list.remove(position);
		}

		private class ViewHolder {
			AutoImageView imgIcon;
			TextView labTitle;
		}
	}

	/**
	 * List adapter for the stories of one category. Each row shows the title, the duration and a
	 * favourite toggle, and currentPosition is only stored and returned.
	 */
	protected class MediaAdapter extends BaseAdapter {
		private int currentPosition = 0;
		private LayoutInflater inflater = TabCategory.this.getLayoutInflater();

		/**
		 * The favourite button's tag holds the row's story, which getView sets, so the toggle
		 * always acts on the story currently shown in that row. Adding a favourite first calls
		 * WindPPUtil.ProcessAd, then saves the story and shows a toast.
		 */
		private OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btnLove:
					MediaEntity media = (MediaEntity) view
							.getTag();

					if (TabCategory.this.app.isFavorite(media.id)) {
						TabCategory.this.app
								.removeFavorite(media.id);
						view
								.setBackgroundResource(R.drawable.btn_love_0);
					} else {
						// show advertise
						WindPPUtil.ProcessAd(TabCategory.this);
						TabCategory.this.app.addFavorite(media);
						view
								.setBackgroundResource(R.drawable.btn_love_1);
						Utility.showToast(TabCategory.this, "收藏 "
								+ media.title + " 成功",
								Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
			}
		};
		private List<MediaEntity> list;

		public MediaAdapter(List<MediaEntity> list) {
			this.list = list;
		}

		public void addItem(MediaEntity mediaEntity) {
			this.list.add(mediaEntity);
		}

		public void clear() {
			this.list.clear();
		}

		public List<MediaEntity> getAllItem() {
			return this.list;
		}

		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		public int getCurrentPosition() {
			return this.currentPosition;
		}

		public Object getItem(int position) {

			return position < this.list.size() ? list.get(position) : null;

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			TabCategory.MediaAdapter.ViewHolder viewHolder;

			MediaEntity media = list.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_playing, null);

				viewHolder = new TabCategory.MediaAdapter.ViewHolder();
				viewHolder.labTitle = ((TextView) convertView
						.findViewById(R.id.labTitle));
				viewHolder.labDurable = ((TextView) convertView
						.findViewById(R.id.labdurable));
				viewHolder.btnLove = ((Button) convertView
						.findViewById(R.id.btnLove));
				// One shared listener serves every row; it finds the row's story through the
				// button's tag.
				viewHolder.btnLove.setOnClickListener(this.onClickListener);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The tag and the button background are refreshed on every call because a recycled row
			// may have shown a different story before.
			viewHolder.btnLove.setTag(media);
			if (!TabCategory.this.app.isFavorite(media.id)) 
			{
				viewHolder.btnLove
						.setBackgroundResource(R.drawable.btn_love_0);
			} else {
				viewHolder.btnLove
						.setBackgroundResource(R.drawable.btn_love_1);
			}

			viewHolder.labTitle.setText(media.title);

			viewHolder.labDurable.setText(StringUtils
					.secondsToString(media.duration));

			// The duration is shown in the light colour when a file with the URL's file name
			// already exists under Utility.APP_DIR, and in the general colour otherwise.
			if (!FileUtils.isFileExist(Utility.APP_DIR
					+ FileUtils.getFileName(media.url))) {
				viewHolder.labDurable.setTextColor(getResources().getColor(
						R.color.list_item_durable_general));
			} else {
				viewHolder.labDurable.setTextColor(getResources().getColor(
						R.color.list_item_durable_light));
			}
			return convertView;
		}

		public void reload(List<MediaEntity> list) {
			this.list = list;
		}

		public void removeItem(int position) {
			this.list.remove(position);
		}

		public void setCurrentPosition(int position) {
			this.currentPosition = position;
		}

		private class ViewHolder {
			Button btnLove;
			TextView labDurable;
			TextView labTitle;
		}
	}
}
