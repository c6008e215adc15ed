/*
 * Fills a map marker's info window from either a location or a contact: the name, the street
 * address, a joined city, state and zip line, and, for locations, optional extra text. When the
 * node has an image URL, Glide loads it into the image view. Once the image is ready, an open info
 * window is hidden and shown again so it is drawn with the image. Both bind overloads share the
 * same address formatting and view fields; only the location overload shows the additional info.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.map_info_window)
public class MapInfoWindow extends RelativeLayout {

    @ViewById(R.id.infoWindowImage)
    protected ImageView image;

    @ViewById(R.id.infoWindowTitle)
    protected TextView title;

    @ViewById(R.id.infoWindowAdditionalInfo)
    protected TextView info;

    @ViewById(R.id.infoWindowAddress1)
    protected TextView addressLine1;

    @ViewById(R.id.infoWindowAddress2)
    protected TextView addressLine2;

    /**
     * Context from the constructor, used for the Glide requests.
     */
    private Context context;

    public MapInfoWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(LocationDataNode location, final Marker marker) {

        // With no push-pin URL nothing is loaded, and the image view keeps whatever it held
        // before.
        if (!StringUtils.isNullOrEmpty(location.getPushPinIconUrl())) {
            String url = UrlUtils.getAbsoluteUrl(location.getPushPinIconUrl());

            GlideApp.with(context)
                    .load(url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A null marker or a closed window is left alone; re-showing an open
                            // window makes it render again now that the image is loaded.
                            if (marker != null && marker.isInfoWindowShown()) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }
                            // Returning false lets Glide go on and put the drawable into the image
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Failures also return false, so Glide handles the target as usual and
                            // the window stays without the image.
                            return false;
                        }
                    })
                    .into(image);
        }

        // Missing parts become empty strings, so the raw line always holds two commas.
        String cityStateZip = ((location.getCity() == null) ? "" : location.getCity())
                + "," + ((location.getState() == null) ? "" : location.getState())
                + "," + ((location.getZip() == null) ? "" : location.getZip());

        // Trace: city Springfield, no state, zip 12345 gives Springfield,,12345, then
        // Springfield,12345, then Springfield, 12345. With all three missing, the two commas
        // become one, then a comma and space, and the leading comma is cut, leaving a single
        // space.
        cityStateZip = cityStateZip.replace(",,", ",");
        cityStateZip = cityStateZip.replace(",", ", ");
        // Runs after the comma-space replacement, so only the comma is removed; for example
        // ,IL,62701 becomes , IL, 62701 and ends as IL, 62701 with a leading space.
        if (cityStateZip.startsWith(",")) {
            cityStateZip = cityStateZip.substring(1);
        }

        title.setText(location.getName());
        addressLine1.setText(location.getAddress());
        addressLine2.setText(cityStateZip);

        // Null or empty additional info hides the view, so it takes no space in the window.
        if (StringUtils.isNullOrEmpty(location.getAdditionalInfo())) {
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
            info.setText(location.getAdditionalInfo());
        }
    }

    public void bind(ContactDataNode contact, final Marker marker) {

        if (!StringUtils.isNullOrEmpty(contact.getImage())) {
            // Contact images resolve through getFileResourceUrl, whereas location push pins go
            // through getAbsoluteUrl.
            String url = UrlUtils.getFileResourceUrl(contact.getImage());

            GlideApp.with(context)
                    .load(url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (marker != null && marker.isInfoWindowShown()) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(image);
        }

        String cityStateZip = ((contact.getCity() == null) ? "" : contact.getCity())
                + "," + ((contact.getState() == null) ? "" : contact.getState())
                + "," + ((contact.getZip() == null) ? "" : contact.getZip());

        // Same cleanup as for locations; for example city Boston, state MA and no zip gives
        // Boston,MA, and then Boston, MA, with its trailing comma and space.
        cityStateZip = cityStateZip.replace(",,", ",");
        cityStateZip = cityStateZip.replace(",", ", ");
        if (cityStateZip.startsWith(",")) {
            cityStateZip = cityStateZip.substring(1);
        }

        title.setText(contact.getName());
        addressLine1.setText(contact.getAddress());
        addressLine2.setText(cityStateZip);

        // Contacts never show additional info, so the view is always hidden for them.
        info.setVisibility(View.GONE);
    }
}
