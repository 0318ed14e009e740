package dop.xy.mr.v.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import dop.xy.mr.v.imageloader.ViewConst;
import dop.xy.mr.v.listener.OnUiClickListener;

public abstract class PicTableBaseUiView extends BaseUiView implements
		OnUiClickListener {
	public PicTableView tableView;
	private String imagePath = "";

	public PicTableBaseUiView(Context context, Intent intent) {
		super(context, intent);
		if (intent.hasExtra(ViewConst.KEY_IMAGE_PATH)) {
			imagePath = intent.getStringExtra(ViewConst.KEY_IMAGE_PATH);
		}
	}

	@Override
	public void getIntentData(Intent intent) {
	}

	@Override
	public void initView() {
		super.initView();
		if (TextUtils.isEmpty(imagePath)) {
			mActivity.finish();
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int windowHeight;
			int windowWidth;
			if (dm.heightPixels < dm.widthPixels) {
				windowHeight = (int) (dm.widthPixels * 0.45);
				windowWidth = (int) (dm.heightPixels * 0.7);
			} else {
				windowHeight = (int) (dm.heightPixels * 0.45);
				windowWidth = (int) (dm.widthPixels * 0.7);
			}
			RelativeLayout.LayoutParams paramsPic = new RelativeLayout.LayoutParams(
					windowWidth, windowHeight);
			tableView = new PicTableView(mActivity, paramsPic);
			addView(tableView);
			tableView.setImageView(imagePath);
			tableView.setUiClickListener(this);
		}
	}

	@Override
	public boolean setBackPressedSwitch() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void finish() {
		if (!isFinish) {
			isFinish = true;
			onAdFinish();
			mActivity.finish();
		}
	}

}
