/*
 * Dialog content view that shows a single app icon, loaded from a drawable resource id passed to
 * bind.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.app_icon_changed)
public class AppIconChangedDialogContentView extends LinearLayout {
    @ViewById(R.id.appIcon)
    protected ImageView appIconView;

    private Context context;

    public AppIconChangedDialogContentView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * appIconView must already be bound from the layout. The drawable is resolved through the
     * context given to the constructor.
     */
    public void bind(int resourceId) {
        appIconView.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
    }
}
