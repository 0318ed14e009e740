/*
 * Settings screen activity that wires its controls to stored preferences and to the shared
 * StoryApplication instance. onCreate finds the views, loads two parallel server-host arrays and
 * builds an extra menu from a stored JSON string. Each onResume detaches the control listeners,
 * sets every control from current settings, reattaches the listeners and refreshes the
 * offline-cache size label. Menu entries and their "new" badges share a comma-terminated list of
 * seen ids, kept through Utility.getShowNewsIco and setShowNewsIco.
 */
package com.obrevik.babystory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.babystory.model.Menu;
import com.obrevik.babystory.util.Utility;
import com.pp.sdk.WindPPUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TabSetting extends Activity implements View.OnClickListener {

	private CheckBox chkOffLine, chkAutoPlay, chkDebug;
	private RadioGroup rdoPlayModes;
	private RadioGroup rdoServers;
	private Button btnBack;
	private LinearLayout pnlClearCache, pnlShare, pnlVersion, pnlAbout;
	private TextView labVersion;
	private LinearLayout pnlMenu;
	private TextView labAbout, labClearCache;
	private ImageView btnNewIco;

	/**
	 * Parallel arrays read from resources: index 0 is the main server (and the fallback), 1 pairs
	 * with rdoChinaNet and 2 with rdoUnicom, as used in bindData and its server listener.
	 */
	private String[] arrMediaServerHostText = null,
			arrMediaServerHostValue = null;

	private StoryApplication app;

	/**
	 * Handles clicks for the fixed views registered in initView; menu entries built at runtime
	 * have their own listeners in AddSubMenu.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBird:
			Intent i = new Intent(this, AppsUnion.class);
			startActivity(i);
			break;
		case R.id.btnBack:
			WindPPUtil.dialog(this, R.drawable.ic_launcher);
			break;
		case R.id.pnlClearCache:
			// The cache is cleared only from the confirm callback; the null argument leaves the
			// cancel choice without its own action.
			Utility.showConfirmDialog(TabSetting.this, getString(R.string.alert_clear_files), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearCacheFiles();
				}
			}, null);
			break;
		case R.id.pnlShare:
			WindPPUtil.dialog(this, R.drawable.ic_launcher);
			break;
		case R.id.pnlVersion:

			break;
		case R.id.pnlAbout:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String msgText = "";
			// The text from Utility.getSmsText is used when it is non-empty; otherwise the bundled
			// string resource is sent through the ACTION_SEND chooser.
			if(Utility.getSmsText(TabSetting.this).length()>0){
				msgText = Utility.getSmsText(TabSetting.this);
			}else{
				msgText = getString(R.string.setting_shareto_msg);
			}
			intent.putExtra(Intent.EXTRA_TEXT, msgText);//默认短信内容
			startActivity(intent);
			break;
		}
	}
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			WindPPUtil.dialog(this, R.drawable.ic_launcher);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsetting);
		app = StoryApplication.getInstance();
		initView();

		// These arrays must be loaded before bindData runs; onResume always follows onCreate, so
		// they are set by then.
		arrMediaServerHostText = getResources().getStringArray(
				R.array.HttpServerText);
		arrMediaServerHostValue = getResources().getStringArray(
				R.array.HttpServerValue);
		BindMenu();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are cleared before bindData sets the controls, because setChecked and check
		// fire change listeners; left attached, restoring state could restart the proxy service or
		// rewrite stored settings.
		chkOffLine.setOnCheckedChangeListener(null);
		chkAutoPlay.setOnCheckedChangeListener(null);
		rdoPlayModes.setOnCheckedChangeListener(null);
		rdoServers.setOnCheckedChangeListener(null);
		chkDebug.setOnCheckedChangeListener(null);

		bindData();
		
		// Recomputed on every resume so the label reflects files written while the screen was not
		// shown.
		BindFileSize();
	}

	private void initView() {

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.GONE);
		ImageView btnBird = (ImageView) findViewById(R.id.btnBird);
		btnBird.setImageResource(R.anim.birdmove);
		// The bird image resource is an animation list, so its drawable can be cast to
		// AnimationDrawable and started.
		AnimationDrawable birdAnimation = (AnimationDrawable) btnBird
				.getDrawable();
		birdAnimation.start();

		rdoServers = (RadioGroup) findViewById(R.id.rdoServers);
		chkOffLine = (CheckBox) findViewById(R.id.chkOffLine);
		chkAutoPlay = (CheckBox) findViewById(R.id.chkAutoPlay);
		rdoPlayModes = (RadioGroup) findViewById(R.id.rdoPlayModes);

		pnlClearCache = (LinearLayout) findViewById(R.id.pnlClearCache);
		pnlClearCache.setOnClickListener(this);
		pnlShare = (LinearLayout) findViewById(R.id.pnlShare);
		pnlShare.setOnClickListener(this);
		pnlVersion = (LinearLayout) findViewById(R.id.pnlVersion);
		pnlVersion.setOnClickListener(this);
		labVersion = (TextView) findViewById(R.id.labVersion);

		pnlAbout = (LinearLayout) findViewById(R.id.pnlAbout);
		pnlAbout.setOnClickListener(this);
		chkDebug = (CheckBox) findViewById(R.id.chkDebug);
		pnlMenu = (LinearLayout) findViewById(R.id.LinearLayoutMenu);
		labAbout = (TextView) findViewById(R.id.TextView10);
		// The layout's default about text is replaced only when a non-empty text is stored.
		if (Utility.getAboutUs(this).length() > 0) {
			labAbout.setText(Utility.getAboutUs(this));
		}
        labClearCache = (TextView) findViewById(R.id.TextView13);
		
		// Must run after labClearCache is looked up; otherwise the call throws inside
		// BindFileSize's catch and the label keeps its layout text.
		BindFileSize();

		btnNewIco = (ImageView) findViewById(R.id.btnNewIco);
		// The badge shows only when the stored value equals exactly "true"; any other string hides
		// it.
		if (Utility.getUpdated(this).equals("true"))
			btnNewIco.setVisibility(View.VISIBLE);
		else
			btnNewIco.setVisibility(View.GONE);
	}

	void BindFileSize() {
		// Shows the size of the app folder in megabytes, formatted with "#.##" (3.456 becomes
		// "3.46"); a size of zero gives the fixed "0MB" text. Any exception, such as a missing
		// folder, is swallowed and leaves the label unchanged.
		double fileSize = 0; 
		try {
        fileSize = getFolderSize(new File(Utility.APP_DIR));
        if(fileSize > 0){
        	labClearCache.setText("清空离线文件(" + new DecimalFormat("#.##").format(fileSize) +"MB)");
        }
        else{
        	labClearCache.setText("清空离线文件(0MB)");
        }
        } catch (Exception e) {
		}
	}
	
	  /**
     * 取得文件夹大小
     * 
     * @param file
     */
    public static double getFolderSize(File file) {
        // Returns megabytes: a recursive call yields MB, so it is multiplied back to bytes before
        // adding. Example: a file of 524288 bytes plus a subfolder holding another 524288 bytes
        // gives 0.5 MB from the recursion, 524288 bytes after scaling, 1048576 in total and 1.0 on
        // return.
        double size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]) * 1048576;
            } else {
                size = size + fileList[i].length();
            }
        }
        return size / 1048576;
    }
    
	void BindMenu() {
		// An empty stored string leaves the menu panel without content and not made visible here.
		// Otherwise the JSON needs a MainTitle and a SubMenu array whose objects have Name, Info,
		// Url and Id; only ParseException is caught.
		String jsons = Utility.getMenuList(this);
		if (jsons.length() <= 0)
			return;
		pnlMenu.setVisibility(View.VISIBLE);
		try {
			JSONParser parser = new JSONParser();
			JSONObject obj = (JSONObject) parser.parse(jsons);
			String mainTitle = obj.get("MainTitle").toString();
			JSONArray menus = (JSONArray) obj.get("SubMenu");
			List<Menu> menuList = new ArrayList<Menu>();
			// Rebuilt so that only ids present in the current menu and already marked seen are
			// kept. Example: a stored "3,7," with menu ids 7 and 9 becomes "7,", dropping id 3.
			String showNewIds = "";
			for (int i = 0; i < menus.size(); i++) {
				JSONObject sub = (JSONObject) menus.get(i);
				Menu menu = new Menu();
				menu.Name = sub.get("Name").toString();
				menu.Info = sub.get("Info").toString();
				menu.Url = sub.get("Url").toString();
				menu.Id = sub.get("Id").toString();
				menuList.add(menu);
				if (Utility.getShowNewsIco(this).indexOf(menu.Id + ",") >= 0)
					showNewIds += menu.Id + ",";
			}
			// Saved before AddMenu, because AddSubMenu reads this list to decide which entries get
			// a badge.
			Utility.setShowNewsIco(this, showNewIds);
			AddMenu(mainTitle, menuList);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void AddMenu(String mainTitle, final List<Menu> menuList) {
		// Appends a title and a bordered panel to pnlMenu; BindMenu is called only from onCreate,
		// so this runs at most once per activity instance.
		LinearLayout container = pnlMenu;
		TextView title = new TextView(this);
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		title.setTextColor(Color.parseColor("#673401"));
		title.setText(mainTitle);
		title.setTextSize(20);
		LinearLayout.LayoutParams txtTitleParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		txtTitleParam.topMargin = 10;
		title.setLayoutParams(txtTitleParam);
		title.setPadding(5, 5, 5, 5);
		container.addView(title);
		LinearLayout linearLayoutChild = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParamChild = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParamChild.topMargin = 5;
		linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
		linearLayoutChild.setBackgroundResource(R.drawable.bg_panel);
		linearLayoutChild.setLayoutParams(layoutParamChild);
		linearLayoutChild.setPadding(0, 10, 0, 15);
		container.addView(linearLayoutChild);
		// An empty list still adds the title and an empty panel.
		if (menuList.size() > 0) {
			int index = 0;
			for (Menu menu : menuList) {
				// the last item gets no split line below it
				if (index == menuList.size() - 1)
					AddSubMenu(linearLayoutChild, menu, false);
				else
					AddSubMenu(linearLayoutChild, menu, true);
				index++;
			}
		}
	}
	
	private void AddSubMenu(LinearLayout container, Menu menu,
			boolean hadSplitLine) {
		// Copied into finals so the click listener below can use them after this method returns.
		final String url = menu.Url;
		final String pid = menu.Id;
		LinearLayout linearLayoutChild = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParamChild = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParamChild.leftMargin = 5;
		layoutParamChild.rightMargin = 5;
		linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
		linearLayoutChild.setBackgroundResource(R.drawable.bg_list_item);
		linearLayoutChild.setClickable(true);
		linearLayoutChild.setFocusable(true);
		linearLayoutChild.setLayoutParams(layoutParamChild);
		linearLayoutChild.setPadding(15, 20, 15, 10);
		linearLayoutChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first click the id is appended to the seen list and its badge is hidden.
				// The badge is found by its tag, which AddSubMenu sets to the id only when the id
				// was unseen at build time. The web page opens on every click.
				if (Utility.getShowNewsIco(TabSetting.this).indexOf(pid + ",") < 0) {
					Utility.setShowNewsIco(TabSetting.this, Utility.getShowNewsIco(TabSetting.this) + pid + ",");
					ImageView img = (ImageView) container.findViewWithTag(pid);
					img.setVisibility(View.GONE);
				}
				Intent i = new Intent(TabSetting.this, WebBrower.class);
				i.putExtra("url", url);
				startActivity(i);
			}
		});
		container.addView(linearLayoutChild);

		LinearLayout linearLayoutSub = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParamSub = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutSub.setGravity(Gravity.CENTER_VERTICAL);
		linearLayoutSub.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutSub.setLayoutParams(layoutParamSub);
		linearLayoutChild.addView(linearLayoutSub);

		TextView subTitle = new TextView(this);
		LinearLayout.LayoutParams txtTitleParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subTitle.setLayoutParams(txtTitleParam);
		subTitle.setText(menu.Name);
		subTitle.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		linearLayoutSub.addView(subTitle);

		// Same seen-list test as the click handler; the tag set here is what findViewWithTag looks
		// up there.
		if (Utility.getShowNewsIco(this).indexOf(menu.Id + ",") < 0) {
			ImageView newIco = new ImageView(this);
			LinearLayout.LayoutParams layoutParamImage = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamImage.leftMargin = 10;
			newIco.setScaleType(ScaleType.CENTER_CROP);
			newIco.setLayoutParams(layoutParamImage);
			newIco.setTag(menu.Id);
			newIco.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_new_b));
			linearLayoutSub.addView(newIco);
		}

		TextView infoTxt = new TextView(this);
		LinearLayout.LayoutParams txtInfoParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		txtInfoParam.topMargin = 5;
		infoTxt.setLayoutParams(txtInfoParam);
		infoTxt.setText(menu.Info);
		infoTxt.setTextSize(12);
		infoTxt.setTextColor(Color.parseColor("#c2c2c2"));
		linearLayoutChild.addView(infoTxt);
		// The 2-pixel line goes into the outer panel after the item, not inside it, so it
		// separates this entry from the next.
		if (hadSplitLine) {
			LinearLayout splitline = new LinearLayout(this);
			LinearLayout.LayoutParams linearParamline = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 2);
			linearParamline.leftMargin = 2;
			linearParamline.rightMargin = 2;
			splitline.setBackgroundColor(Color.parseColor("#E0CCB3"));
			splitline.setLayoutParams(linearParamline);
			container.addView(splitline);
		}
	}

	/**
	 * Sets every control from current settings, then attaches the listeners that save changes.
	 */
	private void bindData() {
		String value;
		value = app.getMediaServerHost();
		// Only the main server is checked before the listeners are attached; the other two are
		// checked at the end.
		if (value.equals(arrMediaServerHostValue[0])) {
			rdoServers.check(R.id.rdoMainServer);
		}
		labVersion.setText("当前版本： " + app.getVersion());
		chkOffLine.setChecked(app.useProxy());
		chkAutoPlay.setChecked(Utility.getAutoPlay(this));
		chkDebug.setChecked(Utility.debug);
		// Random mode is checked only when enabled; otherwise the layout's default selection
		// stays.
		if (Utility.getRandPlayMode(this)) {
			rdoPlayModes.check(R.id.rdoRandom);
		}
		chkOffLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Enabling offline mode needs a writable SD card; if there is none, a toast is
				// shown and the method returns before saving the setting or starting the service.
				Intent intent = new Intent(TabSetting.this, PlayerService.class);
				if (isChecked) {
					if (!Utility.getSDCanWrite()) {
						Utility.showToast(TabSetting.this,
								"当前SD卡不可用，无法启用离线模式", Toast.LENGTH_LONG);
						return;
					}
					intent.setAction("start_proxy");
				} else {
					intent.setAction("stop_proxy");
				}
				// The setting is saved first, then PlayerService receives start_proxy or
				// stop_proxy.
				Utility.setEnableOffLine(TabSetting.this, isChecked);
				startService(intent);
			}
		});
		chkAutoPlay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Utility.setAutoPlay(TabSetting.this, isChecked);
					}
				});
		rdoPlayModes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The mode is always stored and applied to the current playlist only when both the
				// player engine and its playlist exist.
				if (checkedId == R.id.rdoRandom) {
					Utility.setRandPlayMode(TabSetting.this, true);
					if (app.getPlayerEngineInterface() != null
							&& app.getPlayerEngineInterface().getPlaylist() != null) {
						app.getPlayerEngineInterface().getPlaylist()
								.setRandomPlay(true);
					}
				} else {
					Utility.setRandPlayMode(TabSetting.this, false);
					if (app.getPlayerEngineInterface() != null
							&& app.getPlayerEngineInterface().getPlaylist() != null) {
						app.getPlayerEngineInterface().getPlaylist()
								.setRandomPlay(false);
					}
				}
			}
		});
		rdoServers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the two named buttons, including the main-server button, maps
				// to host index 0.
				switch (checkedId) {
				case R.id.rdoChinaNet:
					app.setMediaServerHost(arrMediaServerHostValue[1]);
					break;
				case R.id.rdoUnicom:
					app.setMediaServerHost(arrMediaServerHostValue[2]);
					break;
				default:
					app.setMediaServerHost(arrMediaServerHostValue[0]);
				}
			}
		});
		chkDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both the static Utility flag and the application's debug setting are updated.
				Utility.debug = isChecked;
				app.setDebug(isChecked);
			}
		});

		// These checks run after the server listener is attached, so they fire it, and it stores
		// the same host value that was just read.
		if (value.equals(arrMediaServerHostValue[1])) {
			rdoServers.check(R.id.rdoChinaNet);
		}
		if (value.equals(arrMediaServerHostValue[2])) {
			rdoServers.check(R.id.rdoUnicom);
		}

	}

	/**
	 * The size label is refreshed only after clearing succeeds; an IOException is shown as a long
	 * toast with its message.
	 */
	private void clearCacheFiles() {
		try {
			com.obrevik.babystory.util.FileUtils.clearFiles(Utility.APP_DIR);
			BindFileSize();
			Utility.showToast(TabSetting.this,
					R.string.alert_clear_files_success, Toast.LENGTH_SHORT);
		} catch (IOException e) {
			e.printStackTrace();
			Utility.showToast(TabSetting.this, e.getMessage(),
					Toast.LENGTH_LONG);
		}
	}

}
