package dop.xy.mr.v.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dop.xy.mr.v.imageloader.ImageLoader;
import dop.xy.mr.v.listener.OnUiClickListener;

public class PicTableView extends BaseView {

	public ImageView imageView;

	public PicTableView(Context context, LayoutParams paramsPic) {
		super(context);
		initView(context, paramsPic);
	}

	@SuppressLint("ResourceType")
	private void initView(Context context, LayoutParams paramsPic) {
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(0x90000000);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setId(1005);
		paramsPic.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageView.setLayoutParams(paramsPic);
		this.addView(imageView);
	}

	@Override
	public void setUiClickListener(final OnUiClickListener uiListener) {
		this.uiClickListener = uiListener;
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(uiClickListener!=null)
					uiClickListener.onImageClickListener(v);
			}
		});
	}

	public void setImageView(String imagePath) {
		if(imageView!=null&&imagePath!=null)
			ImageLoader.getInstance().loadImage(imagePath, imageView,true);
	}

}
