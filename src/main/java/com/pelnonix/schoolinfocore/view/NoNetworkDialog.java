/*
 * A LinearLayout whose icon and message are built in code by afterViews. It closes the Dialog
 * handed to it through setParentDialog once a NetworkStateChangedEvent reports the network back.
 * It subscribes to Bus only between attach and detach, so it reacts only while it is in a window.
 * If setParentDialog has not been called, the event is ignored and nothing is closed.
 */
package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.NetworkStateChangedEvent;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.DisplayUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Content of the dialog shown while there is no network: a warning icon and message. It listens
 * for the network while attached and closes its dialog as soon as the network is back.
 */
@EViewGroup
public class NoNetworkDialog extends LinearLayout {
    /**
     * Null until setParentDialog is called. The view never creates or shows this dialog itself.
     */
    private Dialog parentDialog;

    public NoNetworkDialog(Context context) {
        super(context);
    }

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    @AfterViews
    protected void afterViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24 dp converted to pixels once, then reused for the outer padding and for the gap above
        // the message.
        int padding = DisplayUtils.dpToPx(24, getContext());
        setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(getContext());
        // Uses the platform's alert icon, so no app resource is needed for it.
        icon.setImageResource(android.R.drawable.ic_dialog_alert);
        addView(icon);

        TextView message = new TextView(getContext());
        message.setText(R.string.no_network_error_message);
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding, 0, 0);
        addView(message);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach and unsubscribing on detach means a view that was built but never
        // shown holds no subscription, and a removed view is not kept by the bus.
        Bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Bus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the dialog is checked and
     * dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
        // An event saying the network is still gone changes nothing. isShowing skips a dialog that
        // is already closed, so repeated events are harmless.
        if (event.isHasNetwork() && parentDialog != null && parentDialog.isShowing()) {
            parentDialog.dismiss();
        }
    }
}
