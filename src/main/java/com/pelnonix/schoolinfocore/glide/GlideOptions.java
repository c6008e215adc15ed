package com.pelnonix.schoolinfocore.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} of the Generated API; the app adds no options of its own.
 */
public final class GlideOptions extends RequestOptions {
}
