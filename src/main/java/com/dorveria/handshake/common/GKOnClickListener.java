package com.dorveria.handshake.common;

import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.dorveria.handshake.common.html.ClickDebounce;

/**
 * @description OnClickListener that skips clicks rejected by {@link ClickDebounce} and records the last click for crash reports
 * 
 */
public abstract class GKOnClickListener implements View.OnClickListener {

	@Override
	@SensorsDataInstrumented
	public final void onClick(View v) {
		// Crash keys and onViewClicked run only when tryAcquire allows the click.
		if (ClickDebounce.tryAcquire()) {
			FirebaseCrashlytics.getInstance()
					.setCustomKey("last_click_view_name", v.getClass().getName());
			FirebaseCrashlytics.getInstance()
					.setCustomKey("last_click_view_id", v.getId());
			FirebaseCrashlytics.getInstance()
					.setCustomKey(
							"last_click_listener_name",
							this.getClass().getName()
					);
			onViewClicked(v.getId(), v);
		}
		// Runs for every click, including those rejected by ClickDebounce.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Receives v.getId() and the clicked view. The listeners override this or one of the other
	 * names below; each hands the click on to the next, so whichever one is overridden runs.
	 */
	protected void onViewClicked(int id, View view) {
		onViewClick(id, view);
	}

	protected void onViewClick(int id, View view) {
		onClick(id, view);
	}

	protected void onClick(int id, View view) {
		onValidClick(id, view);
	}

	protected void onValidClick(int id, View view) {
		onClicked(id, view);
	}

	protected void onClicked(int id, View view) {
		onGKClick(id, view);
	}

	protected void onGKClick(int id, View view) {
		onSingleClick(id, view);
	}

	protected void onSingleClick(int id, View view) {
		onClickImpl(id, view);
	}

	protected void onClickImpl(int id, View view) {
		handleClick(id, view);
	}

	protected void handleClick(int id, View view) {
	}

}
