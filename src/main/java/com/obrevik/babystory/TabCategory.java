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
	private Stack<String[]> comeBackPaths = new Stack<String[]>();
	private StoryApplication app;

	private EditText txtKeyword;

	private void bindData(int categoryId, String categoryTitle,
			List<CategoryEntity> paramList) {

		if (paramList != null) {
			LogUtil.i(" bindData..paramList.size="+paramList.size());
		} else
			LogUtil.i(" bindData..paramList.size= null");
		labTitle.setText(categoryTitle);
		labTitle.setTag(categoryId);
		pushStack(categoryId, categoryTitle);
		printStack("bindData", comeBackPaths);
		list.setVisibility(View.GONE);
		grdView.setVisibility(View.VISIBLE);

		CategoryAdapter localCategoryAdapter = (CategoryAdapter) grdView
				.getAdapter();

		if (localCategoryAdapter == null) {
			LogUtil.i(" bindData.setAdapter.");
			localCategoryAdapter = new CategoryAdapter(paramList);
			grdView.setAdapter(localCategoryAdapter);
		} else {
			LogUtil.i(" bindData.reload.");
			localCategoryAdapter.reload(paramList);
			localCategoryAdapter.notifyDataSetChanged();
		}

		if (localCategoryAdapter.getCount() > 0)
			grdView.setSelection(0);

	}

	private void bindMediasData(int paramString, String paramString1,
			List<MediaEntity> paramList) {
		if (paramList != null) {

			LogUtil.i("bindMediasData.paramList=" + paramList.size());
		} else
			LogUtil.i("bindMediasData.paramList=null");

		labTitle.setText(paramString1);
		labTitle.setTag(paramString);
		pushStack(paramString, paramString1);
		printStack("bindMediasData", comeBackPaths);

		list.setVisibility(View.VISIBLE);
		grdView.setVisibility(View.GONE);

		MediaAdapter localMediaAdapter = (MediaAdapter) list.getAdapter();

		if (localMediaAdapter == null) {
			LogUtil.i("bindMediasData.new localMediaAdapter");
			localMediaAdapter = new MediaAdapter(paramList);

			list.setAdapter(localMediaAdapter);
		}

		else {
			LogUtil.i("bindMediasData.new localMediaAdapter.notifyDataSetChanged()");
			localMediaAdapter.reload(paramList);
			localMediaAdapter.notifyDataSetChanged();
		}

		if (localMediaAdapter.getCount() > 0)
			list.setSelection(0);

		btnBack.setVisibility(View.VISIBLE);
	}

	private void gotoShowCategorys(int paramString, String paramString1) {
		LogUtil.i(" gotoShowCategorys.."+paramString);
		int version = this.app.getCategoryVersion(paramString);
		if (paramString == 0) {
			btnBack.setVisibility(View.GONE);
			List<CategoryEntity> localList = this.app.getCategorys(paramString);
			LogUtil.i(" gotoShowCategorys.localList."+localList);
			if (localList == null)
				requestCategorys(paramString, paramString1, version);
			else {

				bindData(paramString, paramString1, localList);
				btnBack.setVisibility(View.VISIBLE);
				requestCategorys(paramString, paramString1, version);
			}
		}

		else {
			btnBack.setVisibility(View.VISIBLE);
			requestCategorys(paramString, paramString1, 0);
		}
	}

	private void gotoShowMedias(int paramInt, String paramString) {
		List<MediaEntity> localList = this.app.getMedias(paramInt);

		if (localList != null) {
			bindMediasData(paramInt, paramString, localList);

			requestMedias(paramInt, paramString, app.getCategoryVersion(paramInt));
		} else {
			int version = this.app.getCategoryVersion(paramInt);
			requestMedias(paramInt, paramString, version);
		}
		
	}

	private void initView() {
		labTitle = (TextView) findViewById(R.id.labTitle);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		ImageView btn3gBird = (ImageView) findViewById(R.id.btnBird);
		btn3gBird.setImageResource(R.anim.birdmove);
		AnimationDrawable anim = (AnimationDrawable) btn3gBird.getDrawable();
		anim.start();

		txtKeyword = (EditText) findViewById(R.id.txtKeyword);

		grdView = (GridView) findViewById(R.id.gridView1);
		grdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {

				LogUtil.i("grdView.onclick:" + paramInt);

				CategoryEntity localCategoryEntity = (CategoryEntity) paramAdapterView
						.getAdapter().getItem(paramInt);
				


				if (localCategoryEntity != null) {
					LogUtil.i("grdView.localCategoryEntity:"
							+ localCategoryEntity.title + ",haschild="
							+ localCategoryEntity.hasChild);
				} else
					LogUtil.i("grdView.localCategoryEntity:null");
				if (localCategoryEntity.hasChild) {
					gotoShowCategorys(localCategoryEntity.id,
							localCategoryEntity.title);
				} else {
					gotoShowMedias(localCategoryEntity.id,
							localCategoryEntity.title);
				}
			}
		});

		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				MediaAdapter locLocalMediaAdapter = (MediaAdapter) paramAdapterView
						.getAdapter();
				MediaEntity localMediaEntity = (MediaEntity) locLocalMediaAdapter
						.getItem(paramInt - list.getHeaderViewsCount());

				MediaAdapter localMediaAdapter = (MediaAdapter) paramAdapterView
						.getAdapter();

				// Inject the entire list into the play list and select that one
				Playlist playlist = new Playlist(localMediaAdapter.getAllItem());
				playlist.select(paramInt);
				app.getPlayerEngineInterface().openPlaylist(playlist);
				app.getPlayerEngineInterface().play();
				app.setPlayingCategory((Integer) labTitle.getTag());
				app.setPlayingCategoryName(labTitle.getText().toString());
				app.setLastPlaying(paramInt);

				app.setIsFromCategory(true);
				app.setDuration(localMediaEntity.duration);

				AppConstants.mActivity.JumpToActivity(0);

			}
		});
	}

	private void printStack(String paramString1, Stack<String[]> paramArrayList) {
		StringBuilder localStringBuilder = new StringBuilder();

		for (int i = 0;i < paramArrayList.size(); i++) {
			localStringBuilder.append(paramArrayList.get(i)[1] + "->");
		}

		Utility.println(paramString1 + ":" + localStringBuilder.toString());
	}

	private void pushStack(int paramString, String paramString1) {
		for (int i = 0; i < this.comeBackPaths.size(); i++) {
			if ((this.comeBackPaths.get(i)[0]).equals(String
					.valueOf(paramString)))
				return;
		}
		String[] arrayOfString = new String[] { String.valueOf(paramString),
				paramString1 };
		this.comeBackPaths.push(arrayOfString);
	}

	private void requestCategorys(int cid, String cname, int paramString) {
		LogUtil.i(" requestCategorys."+cid+","+cname+","+paramString);
		if ((asyncTaskRequest != null)
				&& (asyncTaskRequest.getStatus().equals(AsyncTask.Status.RUNNING)))
			asyncTaskRequest.cancel(true);
		asyncTaskRequest = new AsyncTaskRequestCategorys(cid, cname);
		if (paramString <= 0)
			Utility.showWaitDialog(this, R.string.alert_wait, asyncTaskRequest);
		RequestPacket chmp = new RequestPacket();
		chmp.action = "GetStoryCategorysWithNewVersion";
		chmp.addArgument(cid);
		chmp.addArgument(paramString);
		this.asyncTaskRequest.execute(new RequestPacket[] { chmp });

	}

	private void requestMedias(int paramInt1, String paramString,
			int paramInt2) {
		LogUtil.d("requestMedias:"+paramInt1+","+paramInt2);
		if ((this.asyncTaskRequestMedias != null)
				&& (this.asyncTaskRequestMedias.getStatus().equals(
						AsyncTask.Status.RUNNING)))
			this.asyncTaskRequestMedias.cancel(true);
		this.asyncTaskRequestMedias = new AsyncTaskRequestMedias(paramInt1,
				paramString);
		if (paramInt2 <= 0)
			Utility.showWaitDialog(this, R.string.alert_wait,
					this.asyncTaskRequestMedias);
		RequestPacket localchmp = new RequestPacket();
		localchmp.action = "GetStorysWithNewVersion";
		localchmp.addArgument(paramInt1);
		localchmp.addArgument(paramInt2);
		this.asyncTaskRequestMedias
				.execute(new RequestPacket[] { localchmp });
	}

	public void onClick(View paramView) {

		switch (paramView.getId()) {

		case R.id.btnBack:

			printStack("back0", this.comeBackPaths);

			if (this.comeBackPaths.isEmpty()) {
				btnBack.setVisibility(View.GONE);

				WindPPUtil.dialog(this, R.drawable.ic_launcher);

				break;
			}

			this.comeBackPaths.pop();

			if (this.comeBackPaths.isEmpty()) {
				pushStack(0, getString(R.string.tab_category_title));

				WindPPUtil.dialog(this, R.drawable.ic_launcher);

			} else {
				String[] arrayOfString = (String[]) this.comeBackPaths
						.get(this.comeBackPaths.size() - 1);
				gotoShowCategorys(Integer.parseInt(arrayOfString[0]),
						arrayOfString[1]);
			}
			break;

		case R.id.btnBird:
			startActivity(new Intent(TabCategory.this, AppsUnion.class));
			break;
			
		default:

			if (this.txtKeyword.getText().length() <= 0) {
				this.txtKeyword.setError(getString(R.string.alert_miss_input));
			} else {

				Intent localIntent = new Intent(this, TabSearch.class);
				localIntent.putExtra("Keyword", this.txtKeyword.getText()
						.toString());
				localIntent.setFlags(67108864);
				startActivity(localIntent);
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

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        boolean bool = false;
        switch (paramInt) {
            case KeyEvent.KEYCODE_BACK:
                if (comeBackPaths.size() == 1){
                    btnBack.setVisibility(View.GONE);
                }
                onClick(btnBack);
                bool = true;
                break;
            default:
                bool = super.onKeyDown(paramInt, paramKeyEvent);
                break;
        }
        return bool;
    }

	protected void onPause() {
		super.onPause();
	}

	@Override
    protected void onResume() {
        super.onResume();
        gotoShowCategorys(0,
                getString(R.string.tab_category_title));
    }

	AsyncTaskRequestCategorys asyncTaskRequest = null;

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

            RequestPacket paramHttpPost = params[0];

            final ResponsePacket localResponsePacket = new ResponsePacket();
            final StoryApplication localCategoryListActivity = StoryApplication
                    .getInstance();
            new TransServer(localCategoryListActivity.getHttpServerHost())
                    .request(paramHttpPost, new ResponseHandler() {
                        @Override
                        public void onError(Object sender,
                                            RequestPacket param,
                                            Exception paramException) {
                            localResponsePacket.Error = new ResponseError();
                            if (paramException.getClass().equals(
                                    ServerException.class)) {
                                localResponsePacket.Error.Code = R.string.error_ServerErr;
                                localResponsePacket.Error.Message = getString(R.string.error_ServerErr);
                            } else {
                                localResponsePacket.Error.Message = getString(R.string.error_NetWorkErr);
                                localResponsePacket.Error.Code = R.string.error_NetWorkErr;
                            }
                        }

                        @Override
                        public void onReceive(Object sender,
                                              RequestPacket param, String paramString) {
                            localResponsePacket.Error = ResponseError
                                    .parseJson(paramString);
                            if (localResponsePacket.Error == null) {
                                localResponsePacket.ResponseHTML = paramString;

                                if (localResponsePacket.ResponseHTML.trim()
                                        .length() > 0) {
                                    JSONParser localKJSONParser = new JSONParser();
                                    try {
                                        JSONObject localObject = (JSONObject) localKJSONParser
                                                .parse(localResponsePacket.ResponseHTML);

                                        int version = Integer
                                                .parseInt(localObject.get(
                                                        "Version").toString());
                                        app.setCategoryVersion(cid, version);
                                        JSONArray localJSONArray = (JSONArray) localObject
                                                .get("Items");
                                        ArrayList<CategoryEntity> localArrayList = new ArrayList<CategoryEntity>();
                                        for (int i = 0; i < localJSONArray
                                                .size(); i++) {
                                            localObject = (JSONObject) localJSONArray
                                                    .get(i);
                                            CategoryEntity localCategoryEntity = new CategoryEntity();
                                            localCategoryEntity.id = Integer
                                                    .parseInt(((JSONObject) localObject)
                                                            .get("Id")
                                                            .toString());
                                            localCategoryEntity.title = ((String) ((JSONObject) localObject)
                                                    .get("Title"));
                                            localCategoryEntity.total = Integer
                                                    .parseInt(((JSONObject) localObject)
                                                            .get("Total")
                                                            .toString());
                                            localCategoryEntity.hasChild = Boolean
                                                    .parseBoolean(((JSONObject) localObject)
                                                            .get("HasChild")
                                                            .toString());
                                            localCategoryEntity.IconUrl = ((String) ((JSONObject) localObject)
                                                    .get("IconUrl"));
                                            localCategoryEntity.version = Integer
                                                    .parseInt(((JSONObject) localObject)
                                                            .get("Version")
                                                            .toString());
                                            localArrayList
                                                    .add(localCategoryEntity);
                                        }
                                        app.saveCategorys(cid, localJSONArray
                                                .toJSONString());
                                        localResponsePacket.Result = localArrayList;

                                    } catch (ParseException localParseException) {
                                        Utility.printStackTrace(localParseException);
                                        localResponsePacket.Error = new ResponseError();
                                        localResponsePacket.Error.Code = R.string.error_parsejson_fail;
                                        localResponsePacket.Error.Message = getString(R.string.error_parsejson_fail);
                                    }

                                }
                            }

                        }
                    });

            return localResponsePacket;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utility.println("AsyncTaskRequest Canceled");
        }

        @Override
        protected void onPostExecute(ResponsePacket result) {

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
            Utility.cancelWaitDialog();
        }

    }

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
        protected ResponsePacket doInBackground(RequestPacket[] paramArrayOfchmp) {

            RequestPacket paramHttpPost = paramArrayOfchmp[0];

            final ResponsePacket localResponsePacket = new ResponsePacket();

            final StoryApplication localCategoryListActivity = StoryApplication
                    .getInstance();
            new TransServer(localCategoryListActivity.getHttpServerHost())
                    .request(paramHttpPost, new ResponseHandler() {
                        @Override
                        public void onError(Object sender,
                                            RequestPacket param,
                                            Exception paramException) {
                            localResponsePacket.Error = new ResponseError();
                            if (paramException.getClass().equals(
                                    ServerException.class)) {
                                localResponsePacket.Error.Code = R.string.error_ServerErr;
                                localResponsePacket.Error.Message = getString(R.string.error_ServerErr);
                            } else {
                                localResponsePacket.Error.Message = getString(R.string.error_NetWorkErr);
                                localResponsePacket.Error.Code = R.string.error_NetWorkErr;
                            }
                        }

                        @Override
                        public void onReceive(Object sender,
                                              RequestPacket param, String paramString) {
                            localResponsePacket.Error = ResponseError
                                    .parseJson(paramString);

                            LogUtil.i("AsyncTaskRequestMedias,onReceive.localResponsePacket.Error :"
                                    + localResponsePacket.Error);

                            if (localResponsePacket.Error == null) {
                                localResponsePacket.ResponseHTML = paramString;

                                if (paramString.trim().length() <= 0) {
                                    return;
                                }

                                JSONParser localKJSONParser = new JSONParser();
                                try {
                                    JSONObject localObject = (JSONObject) localKJSONParser
                                            .parse(localResponsePacket.ResponseHTML);

                                    int version = Integer
                                            .parseInt(localObject.get("Version")
                                                    .toString());

                                    app.setCategoryVersion(cid, version);

                                    JSONArray localJSONArray = (JSONArray) localObject
                                            .get("Items");
                                    ArrayList<MediaEntity> localArrayList = new ArrayList<MediaEntity>();

                                    for (int i = 0; i < localJSONArray.size(); i++) {
                                        localObject = (JSONObject) localJSONArray
                                                .get(i);
                                        MediaEntity localMediaEntity = new MediaEntity();
                                        localMediaEntity.id = Integer
                                                .parseInt(((JSONObject) localObject)
                                                        .get("Id").toString());
                                        localMediaEntity.title = ((String) ((JSONObject) localObject)
                                                .get("Title"));
                                        localMediaEntity.format = ((String) ((JSONObject) localObject)
                                                .get("Format"));
                                        localMediaEntity.size = Integer
                                                .parseInt(((JSONObject) localObject)
                                                        .get("Size").toString());
                                        localMediaEntity.duration = Integer
                                                .parseInt(((JSONObject) localObject)
                                                        .get("Duration")
                                                        .toString());
                                        localMediaEntity.url = ((String) ((JSONObject) localObject)
                                                .get("Url"));
                                        localArrayList
                                                .add(localMediaEntity);
                                    }
                                    app.saveMedias(cid, localJSONArray.toJSONString());
                                    localResponsePacket.Result = localArrayList;
                                } catch (ParseException localParseException) {
                                    Utility.printStackTrace(localParseException);
                                    localResponsePacket.Error = new ResponseError();
                                    localResponsePacket.Error.Code = R.string.error_parsejson_fail;
                                    localResponsePacket.Error.Message = getString(R.string.error_parsejson_fail);
                                }
                            }
                        }
                    });
            return localResponsePacket;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utility.println("AsyncTaskRequest Canceled");
        }

        @Override
        protected void onPostExecute(ResponsePacket paramResponsePacket) {

            if (paramResponsePacket.Error != null) {
                Utility.showToast(TabCategory.this,
                        paramResponsePacket.Error.Message, Toast.LENGTH_LONG);
            } else {

                if (paramResponsePacket.ResponseHTML.trim().length() > 0) {

                    @SuppressWarnings("unchecked")
                    List<MediaEntity> mediaEntitys = (List<MediaEntity>) paramResponsePacket.Result;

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

	protected class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater = TabCategory.this.getLayoutInflater();

		private List<CategoryEntity> list;

		public CategoryAdapter(List<CategoryEntity> paramList) {
			this.list = paramList;
		}

		public void addItem(CategoryEntity paramCategoryEntity) {
			this.list.add(paramCategoryEntity);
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

		public Object getItem(int paramInt) {
			return paramInt < this.list.size() ? this.list.get(paramInt) : null;
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		public View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			TabCategory.CategoryAdapter.ViewHolder localViewHolder;
			CategoryEntity localCategoryEntity = this.list.get(paramInt);
			LogUtil.i("CategoryAdapter.getview..");
			
			if (paramView == null) {
				paramView = this.inflater.inflate(R.layout.item_category, null);
				localViewHolder = new TabCategory.CategoryAdapter.ViewHolder();
				localViewHolder.labTitle = ((TextView) paramView
						.findViewById(R.id.labTitle));
				localViewHolder.imgIcon = ((AutoImageView) paramView
						.findViewById(R.id.imgIcon));
				
				if (localViewHolder.imgIcon.getOnImageDownloadedListener() == null)
	                {
					localViewHolder.imgIcon
	                            	.setOnImageDownloadedListener(new OnImageDownloadedListener() {
										public void OnImageDownloaded(String url,
												String filename,
												boolean paramAnonymousBoolean) {
	                        
	                        if (!paramAnonymousBoolean){
	                            CategoryAdapter.this.notifyDataSetChanged();
	                        }
	                    }
	                });
	            }

	            paramView.setTag(localViewHolder);
	        }
			else {

				localViewHolder = (ViewHolder) paramView.getTag();
			}

			if ((localCategoryEntity.IconUrl != null)
					&& (localCategoryEntity.IconUrl.length() > 2)
					&& (!localCategoryEntity.IconUrl.startsWith("http://"))) {
				localCategoryEntity.IconUrl = ("http://"
						+ StoryApplication.getInstance().getHttpServerHost().replace("/babyServer", "")
						+ "/upfiles/catapics/" + localCategoryEntity.IconUrl);
			}

			if ((localCategoryEntity.IconUrl != null)
					&& (localCategoryEntity.IconUrl.startsWith("http://"))) {
				localViewHolder.imgIcon.setUrl(localCategoryEntity.IconUrl);
				localViewHolder.imgIcon.autoDownload();
			} else {
				localViewHolder.imgIcon
						.setImageResource(R.drawable.icon_category1);
			}
			localViewHolder.labTitle.setText(localCategoryEntity.title);
			return paramView;
		}

		public void reload(List<CategoryEntity> paramList) {
			this.list = paramList;
		}

		public void removeItem(int paramInt) {
			this.list.remove(paramInt);
		}

		private class ViewHolder {
			AutoImageView imgIcon;
			TextView labTitle;
		}
	}

	protected class MediaAdapter extends BaseAdapter {
		private int currentPosition = 0;
		private LayoutInflater inflater = TabCategory.this.getLayoutInflater();

		private OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View paramView) {
				switch (paramView.getId()) {
				case R.id.btnLove:
					MediaEntity localMediaEntity = (MediaEntity) paramView
							.getTag();

					if (TabCategory.this.app.isFavorite(localMediaEntity.id)) {
						TabCategory.this.app
								.removeFavorite(localMediaEntity.id);
						paramView
								.setBackgroundResource(R.drawable.btn_love_0);
					} else {
						// show advertise
						WindPPUtil.ProcessAd(TabCategory.this);
						TabCategory.this.app.addFavorite(localMediaEntity);
						paramView
								.setBackgroundResource(R.drawable.btn_love_1);
						Utility.showToast(TabCategory.this, "收藏 "
								+ localMediaEntity.title + " 成功",
								Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
			}
		};
		private List<MediaEntity> list;

		public MediaAdapter(List<MediaEntity> paramList) {
			this.list = paramList;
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

		public Object getItem(int paramInt) {

			return paramInt < this.list.size() ? list.get(paramInt) : null;

		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		public View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			TabCategory.MediaAdapter.ViewHolder viewHolder;

			MediaEntity localMediaEntity = list.get(paramInt);

			if (paramView == null) {
				paramView = inflater.inflate(R.layout.item_playing, null);

				viewHolder = new TabCategory.MediaAdapter.ViewHolder();
				viewHolder.labTitle = ((TextView) paramView
						.findViewById(R.id.labTitle));
				viewHolder.labDurable = ((TextView) paramView
						.findViewById(R.id.labdurable));
				viewHolder.btnLove = ((Button) paramView
						.findViewById(R.id.btnLove));
				viewHolder.btnLove.setOnClickListener(this.onClickListener);
				paramView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) paramView.getTag();
			}

			viewHolder.btnLove.setTag(localMediaEntity);
			if (!TabCategory.this.app.isFavorite(localMediaEntity.id)) 
			{
				viewHolder.btnLove
						.setBackgroundResource(R.drawable.btn_love_0);
			} else {
				viewHolder.btnLove
						.setBackgroundResource(R.drawable.btn_love_1);
			}

			viewHolder.labTitle.setText(localMediaEntity.title);

			viewHolder.labDurable.setText(StringUtils
					.secondsToString(localMediaEntity.duration));

			if (!FileUtils.isFileExist(Utility.APP_DIR
					+ FileUtils.getFileName(localMediaEntity.url))) {
				viewHolder.labDurable.setTextColor(getResources().getColor(
						R.color.list_item_durable_general));
			} else {
				viewHolder.labDurable.setTextColor(getResources().getColor(
						R.color.list_item_durable_light));
			}
			return paramView;
		}

		public void reload(List<MediaEntity> paramList) {
			this.list = paramList;
		}

		public void removeItem(int paramInt) {
			this.list.remove(paramInt);
		}

		public void setCurrentPosition(int paramInt) {
			this.currentPosition = paramInt;
		}

		private class ViewHolder {
			Button btnLove;
			TextView labDurable;
			TextView labTitle;
		}
	}
}
