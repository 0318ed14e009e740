package dop.xy.mr.v.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseUiView extends RelativeLayout {
	public Activity mActivity;
	public Context mContext;
	public boolean isFinish = false;

	public BaseUiView(Context context, Intent intent) {
		super(context);
		mContext = context.getApplicationContext();
		mActivity = (Activity) context;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public BaseUiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate() {
		isFinish = false;
		initView();
	}

	public void initView() {
	}

	public void onBackPressed() {
	}

	public void onDestroy() {

	}

	public void onAdFinish() {

	}

	public void onNewIntent(Intent intent) {

	}

	/**
	 * get custom viewData
	 *
	 * @param intent
	 */
	public abstract void getIntentData(Intent intent);

	/**
	 * set whether handle back pressed
	 *
	 * @return
	 */
	public abstract boolean setBackPressedSwitch();

}
