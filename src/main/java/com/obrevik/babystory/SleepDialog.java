package com.obrevik.babystory;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obrevik.babystory.util.Utility;

/**
 * Sleep mode: stops the player after the chosen minutes.
 */
public class SleepDialog extends Dialog implements View.OnClickListener {
	private static final int[] BUTTONS = { R.id.rdo15, R.id.rdo30, R.id.rdo45, R.id.rdo60, R.id.rdo90, R.id.rdo0 };
	private static final int[] MINUTES = { 15, 30, 45, 60, 90, 0 };

	private static boolean sleepMode = false;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			sleepMode = false;
			StoryApplication.getInstance().getPlayerEngineInterface().stop();
		}
	};

	private RadioGroup[] groups;

	public SleepDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_sleep);
		groups = new RadioGroup[] { (RadioGroup) findViewById(R.id.rdoGroup1),
				(RadioGroup) findViewById(R.id.rdoGroup2),
				(RadioGroup) findViewById(R.id.rdoGroup3) };
		int minute = sleepMode ? Utility.getSleepMinute(context) : 0;
		for (int i = 0; i < BUTTONS.length; i++) {
			findViewById(BUTTONS[i]).setOnClickListener(this);
			if (MINUTES[i] == minute)
				check(BUTTONS[i]);
		}
	}

	// The buttons lie in three groups: checking one clears the other groups.
	private void check(int id) {
		for (RadioGroup group : groups) {
			if (group.findViewById(id) != null)
				group.check(id);
			else
				group.clearCheck();
		}
	}

	@Override
	public void onClick(View v) {
		int minute = 0;
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == v.getId())
				minute = MINUTES[i];
		}
		check(v.getId());
		Utility.setSleepMinute(getContext(), minute);
		handler.removeCallbacks(stopTask);
		sleepMode = minute > 0;
		if (sleepMode) {
			handler.postDelayed(stopTask, minute * 60 * 1000L);
			Utility.showToast(getContext(), R.string.alert_start_sleepmode, Toast.LENGTH_SHORT);
		} else {
			Utility.showToast(getContext(), R.string.alert_stop_sleepmode, Toast.LENGTH_SHORT);
		}
		dismiss();
	}
}
