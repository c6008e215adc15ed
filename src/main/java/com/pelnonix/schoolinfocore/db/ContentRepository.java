/*
 * Application-wide singleton that keeps JSON content on disk as cache files, one file per content
 * type and organization. Every path has the form ContentCache/type/type plus org id, for example
 * ContentCache/X/X12 for a type printing as X and org 12. Reads go straight to FileUtils and come
 * back as ContentCache objects. Saves are marked @Background, so a read made right after a save
 * may still see the old file. Overloads without an org id use OrganizationManager's current org.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ContentRepository {
    private static final String baseDirName = "ContentCache";
    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Checks for the file only; its content is not read or parsed.
     */
    public boolean hasContentCache(ContentCacheType contentType, int orgId) {
        String fileName = getFileName(contentType, orgId);
        return FileUtils.existsCache(context, fileName);
    }

    /**
     * Keys the cache by the current organization id.
     */
    public boolean hasContentCache(ContentCacheType contentType) {
        return hasContentCache(contentType, organizationManager.getCurrentOrgId());
    }

    @Background
    public void saveOrUpdateContentCache(ContentCacheType contentType, int orgId, String jsonContent) {
        // Null or empty content returns early, so an existing cache file is kept rather than
        // blanked.
        if (StringUtils.isNullOrEmpty(jsonContent)) {
            return;
        }
        String fileName = getFileName(contentType, orgId);
        FileUtils.writeToCacheFile(context, fileName, jsonContent);
    }

    @Background
    public void saveOrUpdateContentCache(ContentCacheType contentType, String jsonContent) {
        if (StringUtils.isNullOrEmpty(jsonContent)) {
            return;
        }
        String fileName = getFileName(contentType);
        FileUtils.writeToCacheFile(context, fileName, jsonContent);
    }

    public ContentCache getContentCache(ContentCacheType contentType, int orgId) {
        String fileName = getFileName(contentType, orgId);
        return getContentCacheById(fileName);
    }

    public ContentCache getContentCache(ContentCacheType contentType) {
        String fileName = getFileName(contentType, organizationManager.getCurrentOrgId());
        return getContentCacheById(fileName);
    }

    public ContentCache getContentCacheById(String id) {
        String jsonContent = FileUtils.readCacheFile(context, id);
        // A missing or unreadable file gives null, and callers must handle that case.
        if (jsonContent == null) {
            return null;
        }
        // The cache id is the file path, so it can be passed back to this method unchanged.
        return new ContentCache(id, jsonContent);
    }

    /**
     * Returns type plus org id without the directory prefix, so the result is not a path that
     * getContentCacheById can read.
     */
    public String getContentId(ContentCacheType contentType, int orgId) {
        return contentType.toString() + orgId;
    }

    private String getFileName(ContentCacheType contentType) {
        String contentTypeStr = contentType.toString();
        return baseDirName + "/" + contentTypeStr + "/" + contentTypeStr + organizationManager.getCurrentOrgId();
    }

    public String getFileName(ContentCacheType contentType, int orgId) {
        String contentTypeStr = contentType.toString();
        return baseDirName + "/" + contentTypeStr + "/" + contentTypeStr + orgId;
    }

    public void deleteAllContentCache() {
        // Removes the whole base directory, clearing the cache of every content type and
        // organization at once.
        FileUtils.deleteDirectory(context, baseDirName);
    }

}
