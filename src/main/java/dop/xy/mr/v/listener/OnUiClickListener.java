package dop.xy.mr.v.listener;

import android.view.View;

public interface OnUiClickListener {

	void onImageClickListener(View adView);

}
