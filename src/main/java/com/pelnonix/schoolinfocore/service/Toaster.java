/*
 * Shows one toast at a time, from either a string or a string resource. Every overload ends in
 * showToastInternal, which cancels any toast still held in the field before making and showing the
 * new one.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.widget.Toast;

import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class Toaster {
	@RootContext
	protected Context context;

	private Toast toast;

	public void showToast(int msgResource) {
		showToast(msgResource, null);
	}

	public void showToast(int msgResource, Integer duration) {
		// The resource is turned into text on the calling thread, before the hop to the UI thread.
		showToastInternal(context.getString(msgResource), duration);
	}

	public void showToast(String msg) {
		showToast(msg, null);
	}

	public void showToast(String msg, Integer duration) {
		showToastInternal(msg, duration);
	}

	@UiThread
	protected void showToastInternal(String msg, Integer duration) {
		// Null or empty text shows nothing and leaves any current toast on screen.
		if (StringUtils.isNullOrEmpty(msg)) {
			return;
		}

		if (toast != null) {
			toast.cancel();
		}
		if (duration == null) {
			duration = Toast.LENGTH_SHORT;
		}

		toast = Toast.makeText(context, msg, duration);
		toast.show();
	}
}
