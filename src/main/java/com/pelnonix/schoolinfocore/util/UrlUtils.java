package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.service.RestService;

public class UrlUtils {

    public static String getAbsoluteUrl(String url) {
        return getAbsoluteUrl(RestService.CURRENT_BASE_URL, url);
    }

    public static String getAbsoluteUrl(String baseUrl, String url) {
        if (url == null) {
            return null;
        }
        return url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + "/" + url;
    }

    public static String getFileResourceUrl(String value) {
        if (StringUtils.isNullOrEmpty(value)) return value;

        // Values that are already absolute, already under FileResource/DownloadFile or under
        // Content/ are only made absolute. Anything else is treated as a file id, so "42" becomes
        // CURRENT_BASE_URL + "/FileResource/DownloadFile/42".
        return value.startsWith("http://") || value.startsWith("https://") || value.startsWith("FileResource/DownloadFile") ||
                value.startsWith("Content/") ? getAbsoluteUrl(value) : getAbsoluteUrl("FileResource/DownloadFile/") + value;
    }

    public static String getFileResourceUrl(String baseUrl, String value) {
        if (StringUtils.isNullOrEmpty(value)) return value;

        // Content/ paths get no special case in this version and receive the DownloadFile prefix.
        // Absolute values go through getAbsoluteUrl, which returns them unchanged.
        return !value.startsWith("http://") && !value.startsWith("https://") ?
                (value.startsWith("FileResource/DownloadFile") ? getAbsoluteUrl(baseUrl, value) : getAbsoluteUrl(baseUrl, "FileResource/DownloadFile/") + value) :
                getAbsoluteUrl(value);
    }
}
