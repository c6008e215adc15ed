package com.longtailvideo.jwplayer.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Map;

final class MediaSourceBuilder {
    /**
     * Static and shared process-wide, so transfers from every metered factory feed one estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * The HTTP factory is wrapped in a DefaultDataSourceFactory, which serves local schemes itself
     * and delegates network URIs to the HTTP factory.
     */
    private static DataSource.Factory createDataSourceFactory(Context context, Map<String, String> headers,
                                                              boolean useBandwidthMeter) {
        // With version name "1.2" on Android "8.0" this yields "ExoPlayerDemo/1.2 (Linux;Android
        // 8.0) ExoPlayerLib/2.6.1".
        String userAgent = String.format("%s/%s (Linux;Android %s) %s", "ExoPlayerDemo",
                getVersionName(context), Build.VERSION.RELEASE, "ExoPlayerLib/2.6.1");
        // A null meter means transfers through this factory are not reported for bandwidth
        // estimation.
        DefaultBandwidthMeter meter = null;
        if (useBandwidthMeter) {
            meter = bandwidthMeter;
        }
        DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory(userAgent, meter);
        // With null headers, requests carry only the default properties; otherwise these entries
        // are sent with each request from this factory.
        if (headers != null) {
            httpFactory.getDefaultRequestProperties().set(headers);
        }
        return new DefaultDataSourceFactory(context, meter, httpFactory);
    }

    private static String getVersionName(Context context) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package does not fail the call; the user-agent just shows "?" as its
            // version.
            versionName = "?";
        }
        return versionName;
    }

    /**
     * Returns a new {@link MediaSource} built from a {@code Uri}.
     *
     * @param uri The {@code Uri} of the media stream.
     * @param type The media type: 0 for SmoothStreaming, 1 for DASH, 2 for HLS, 3 for other media,
     *             or -1 to infer it from the {@code Uri}.
     * @param eventListener An optional {@link MediaSourceListener} for monitoring playback.
     * @return The new {@link MediaSource}.
     * @throws IllegalStateException if the media type is not supported.
     */
    public static MediaSource createMediaSource2(Context context, Uri uri, int type, Map<String, String> headers,
                                                 Handler eventHandler, MediaSourceListener eventListener) {
        // Map ExoPlayer's inferred content type onto this class's own type numbering
        if (type == -1) {
            // A URI ending in ".mpd" infers C.TYPE_DASH and becomes 1; any unrecognised URI falls
            // through to 3.
            switch (Util.inferContentType(uri)) {
            case C.TYPE_DASH:
                type = 1;
                break;
            case C.TYPE_SS:
                type = 0;
                break;
            case C.TYPE_HLS:
                type = 2;
                break;
            default:
                type = 3;
                break;
            }
        }

        DataSource.Factory dataSourceFactory;
        // The literal, case-sensitive prefix check sends bundled assets through AssetDataSource,
        // which skips the headers and the bandwidth meter.
        if (uri.toString().startsWith("asset:///")) {
            dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new AssetDataSource(context);
                }
            };
        } else {
            // Metered, so media chunk downloads update the shared bandwidth estimate.
            dataSourceFactory = createDataSourceFactory(context, headers, true);
        }

        switch (type) {
            case 1:
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
                // Manifests load through a separate unmetered factory, so manifest fetches are not
                // counted in the bandwidth estimate.
                return new DashMediaSource.Factory(dashChunkSourceFactory,
                        createDataSourceFactory(context, headers, false)).createMediaSource(uri, eventHandler, eventListener);

            case 2:
                // HLS uses the same factory for both playlists and segments.
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri, eventHandler, eventListener);

            case 0:
                DefaultSsChunkSource.Factory ssChunkSourceFactory = new DefaultSsChunkSource.Factory(dataSourceFactory);
                return new SsMediaSource.Factory(ssChunkSourceFactory,
                        createDataSourceFactory(context, headers, false)).createMediaSource(uri, eventHandler, eventListener);

            case 3:
                // The default extractors detect the container format from the stream contents.
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(uri, eventHandler, eventListener);

            default: {
                // Reached only for explicit types outside 0..3, because -1 has already been
                // remapped above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

}
