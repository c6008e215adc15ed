/*
 * Serves each kind of school content as a list of typed data nodes, combining a local JSON cache
 * with a revision-based server check. getContent returns cached items at once and asks
 * ContentRestClient, in the background, to check the server with the cached revision hash. When
 * new content arrives, the client posts a ResourceSetChangedEvent. onResourceSetChanged routes it
 * to onContentChanged, which pre-caches resources, posts a type-specific changed event with the
 * new items and stores the JSON. getContentOnline does the fetch synchronously and returns the
 * items directly. Three if-chains map node classes, cache types and changed events, and they must
 * stay in step.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.NewsfeedSlidesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.AbDaysChangedEvent;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ResourceSetChangedEvent;
import com.pelnonix.schoolinfocore.event.content.SponsorsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.VideoTourChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.AbDayDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.DataTreeWrapper;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, so the bus registration in the constructor is made once and every caller
 * uses the same subscriber and cache logic.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContentManager {

    protected @Bean ContentRepository contentRepository;
    protected @Bean ContentRestClient contentRestClient;
    protected @Bean NetworkCheckerService networkCheckerService;
    protected @Bean ResourceCacheService resourceCacheService;
    protected @Bean OrganizationManager organizationManager;
    protected @RootContext Context context;
    protected @Bean PreferencesManager preferencesManager;

    /**
     * Shared Gson used for every DataTree parse; DataTreeWrapper is passed as the target type so
     * the items deserialize as the requested node class.
     */
    private final Gson gson;

    public ContentManager() {
        // Registering here lets onResourceSetChanged receive the ResourceSetChangedEvent posts
        // made by ContentRestClient for as long as this instance lives.
        Bus.register(this);
        this.gson = GsonProvider.getGson();
    }

    /**
     * Each getX/getXOnline pair below only fixes the node class: getX returns cached items, or
     * null when nothing is cached, and starts a background check, while getXOnline blocks on the
     * network.
     */
    public java.util.List<ContactDataNode> getContacts(boolean showProgress) {
        return this.getContent(ContactDataNode.class, showProgress);
    }

    public GetContentOnlineResult<ContactDataNode> getContactsOnline() {
        return this.getContentOnline(ContactDataNode.class);
    }

    public java.util.List<QuickLinkDataNode> getQuickLinks(boolean showProgress) {
        return this.getContent(QuickLinkDataNode.class, showProgress);
    }

    public GetContentOnlineResult<QuickLinkDataNode> getQuickLinksOnline() {
        return this.getContentOnline(QuickLinkDataNode.class);
    }

    public java.util.List<DocumentDataNode> getDocuments(boolean showProgress) {
        return this.getContent(DocumentDataNode.class, showProgress);
    }

    public GetContentOnlineResult<DocumentDataNode> getDocumentsOnline() {
        return this.getContentOnline(DocumentDataNode.class);
    }

    public java.util.List<AppStoreLinkDataNode> getAppStoreLinks(boolean showProgress) {
        return this.getContent(AppStoreLinkDataNode.class, showProgress);
    }

    public GetContentOnlineResult<AppStoreLinkDataNode> getAppStoreLinksOnline() {
        return this.getContentOnline(AppStoreLinkDataNode.class);
    }

    public java.util.List<PictureDataNode> getPictures(boolean showProgress) {
        return this.getContent(PictureDataNode.class, showProgress);
    }

    public GetContentOnlineResult<PictureDataNode> getPicturesOnline() {
        return this.getContentOnline(PictureDataNode.class);
    }

    public java.util.List<FormDataNode> getForms(boolean showProgress) {
        return this.getContent(FormDataNode.class, showProgress);
    }

    public GetContentOnlineResult<FormDataNode> getFormsOnline() {
        return this.getContentOnline(FormDataNode.class);
    }

    public java.util.List<SponsorDataNode> getSponsors(boolean showProgress) {
        return this.getContent(SponsorDataNode.class, showProgress);
    }

    public GetContentOnlineResult<SponsorDataNode> getSponsorsOnline() {
        return this.getContentOnline(SponsorDataNode.class);
    }

    public java.util.List<CalendarDataNode> getCalendars(boolean showProgress) {
        return this.getContent(CalendarDataNode.class, showProgress);
    }

    public GetContentOnlineResult<CalendarDataNode> getCalendarsOnline() {
        return this.getContentOnline(CalendarDataNode.class);
    }

    public java.util.List<LocationDataNode> getLocations(boolean showProgress) {
        return this.getContent(LocationDataNode.class, showProgress);
    }

    public GetContentOnlineResult<LocationDataNode> getLocationsOnline() {
        return this.getContentOnline(LocationDataNode.class);
    }

    public java.util.List<InfoPageDataNode> getInfoPages(boolean showProgress) {
        return this.getContent(InfoPageDataNode.class, showProgress);
    }

    public GetContentOnlineResult<InfoPageDataNode> getInfoPagesOnline() {
        return this.getContentOnline(InfoPageDataNode.class);
    }

    public java.util.List<NewsfeedSlideDataNode> getNewsfeedSlides(boolean showProgress) {
        return this.getContent(NewsfeedSlideDataNode.class, showProgress);
    }

    public GetContentOnlineResult<NewsfeedSlideDataNode> getNewsfeedSlidesOnline() {
        return this.getContentOnline(NewsfeedSlideDataNode.class);
    }

    public java.util.List<NewsDataNode> getNews(boolean showProgress) {
        return this.getContent(NewsDataNode.class, showProgress);
    }

    public GetContentOnlineResult<NewsDataNode> getNewsOnline() {
        return this.getContentOnline(NewsDataNode.class);
    }

    public java.util.List<AbDayDataNode> getAbDays(boolean showProgress) {
        return this.getContent(AbDayDataNode.class, showProgress);
    }

    public GetContentOnlineResult<AbDayDataNode> getAbDaysOnline() {
        return this.getContentOnline(AbDayDataNode.class);
    }

    public java.util.List<VideoTourDataNode> getVideoTour(boolean showProgress) {
        return this.getContent(VideoTourDataNode.class, showProgress);
    }

    public GetContentOnlineResult<VideoTourDataNode> getVideoTourOnline() {
        return this.getContentOnline(VideoTourDataNode.class);
    }

    /**
     * Blanks the revision hash inside every cached content tree of every saved organization, so
     * the next check for each type sends an empty hash, just as for a type that has no cache at
     * all.
     */
    public void clearAllRevisionHash(){
        List<SavedOrganization> orgList = preferencesManager.getSavedOrganizations();
        // No saved organizations means there is nothing to clear.
        if(orgList == null){
            return;
        }

        for(SavedOrganization organization : orgList){
            // Walks every ContentCacheType, including types without a node class mapping, since
            // only the raw JSON is edited here.
            for(ContentCacheType contentCacheType : ContentCacheType.values()){
                ContentCache contentCache = this.contentRepository.getContentCache(contentCacheType, organization.getId());
                // Types never fetched for this organization have no cache entry and are skipped.
                if(contentCache == null || StringUtils.isNullOrEmpty(contentCache.getJson())){
                    continue;
                }
                try {
                    // Parsed with org.json rather than through DataTree, so fields the model does
                    // not know are kept when the JSON is written back.
                    JSONObject json = new JSONObject(contentCache.getJson());
                    JSONObject revision = json.getJSONObject("revision");
                    if(revision != null){
                        // E.g. a cache holding {"revision":{"revisionHash":"a1"},...} is saved
                        // back with "revisionHash":"" and everything else unchanged.
                        revision.put("revisionHash", "");

                        this.contentRepository.saveOrUpdateContentCache(contentCacheType, organization.getId(), json.toString());
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing revision object is only logged; that entry stays
                    // as it was and the loop goes on with the next type.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets the set of resources referenced by all cached content of an organization.
     */
    public Set<String> getAllResourcesFromCachedContent(int orgId){
        // A set, so a resource referenced by several content types is returned once.
        Set<String> resources = new HashSet<>();
        for(ContentCacheType contentCacheType : ContentCacheType.values()) {
            ContentCache contentCache = this.contentRepository.getContentCache(contentCacheType, orgId);

            if(contentCache == null || StringUtils.isNullOrEmpty(contentCache.getJson())){
                continue;
            }

            // Parsed against the raw DataTree class because only the resource list is read here,
            // not typed items.
            DataTree<? extends DataNode> dataTree = this.gson.fromJson(contentCache.getJson(), DataTree.class);
            if(dataTree != null && dataTree.getResources() != null){
                resources.addAll(dataTree.getResources());
            }
        }

        return resources;
    }

    /**
     * Bus callback for content the background check found changed; it hands off at once to
     * onContentChanged, which runs on a background thread.
     */
    @Subscribe
    public void onResourceSetChanged(ResourceSetChangedEvent resourceSetChangedEvent) {
        this.onContentChanged(resourceSetChangedEvent.getContentCacheType(), resourceSetChangedEvent.getResponse());
    }

    /**
     * Order matters here. Resources are queued for caching first, then subscribers get the typed
     * changed event and the progress indicator shown by getContent is hidden. Only after that is
     * the JSON stored, so listeners see the new items before the cache holds them.
     */
    @Background
    protected <T extends DataNode> void onContentChanged(ContentCacheType contentCacheType, JsonElement jsonResponse) {
        // This exact response text is what gets stored, so later cache reads parse the same JSON
        // the server sent.
        String content = jsonResponse.toString();

        // Cache type to node class, e.g. NEWS gives NewsDataNode, so the tree's items deserialize
        // as that type.
        Class<T> clazz = mapDataNodeClassFromContentCacheType(contentCacheType);
        DataTree<T> dataTree = this.gson.fromJson(content,
                new DataTreeWrapper<T>(clazz));

        // Queues every resource of the new tree at low priority, sized for a width of 320 dp as
        // converted by DisplayUtils.dpToPx for this context.
        this.resourceCacheService.cacheResources(dataTree.getResources(), Priority.LOW, DisplayUtils.dpToPx(320, this.context));

        try {
            // E.g. NewsDataNode maps to NewsChangedEvent; the event is built reflectively through
            // its constructor taking a List, so each event class must declare one.
            Class contentChangedEventClass = mapContentChangeEventFromDataNode(clazz);
            if (contentChangedEventClass != null) {
                Bus.post(contentChangedEventClass.getDeclaredConstructor(List.class).newInstance(dataTree.getItems()));
            }
        } catch (Exception e){
            // A missing or failing constructor only logs; the progress hide and the cache save
            // below still run.
            e.printStackTrace();
        }

        // Sent whether or not an event was posted, pairing with the show broadcast getContent
        // makes when there was no cache.
        ProgressIntentReceiver.broadcastProgressHideIntent(this.context);

        // save only if new data is present.
        if(dataTree.getItems().size() > 0) {
            // A response with zero items keeps the earlier cache, so an empty reply never wipes
            // stored content.
            this.contentRepository.saveOrUpdateContentCache(contentCacheType, content);
        }
    }

    /**
     * Returns the cached items for clazz straight away, or null when this type has no cache, and
     * always starts a background check. Newer content arrives later as a changed event, never
     * through this return value.
     */
    public <T extends DataNode> java.util.List<T> getContent(Class<T> clazz, boolean showProgress) {
        String revisionHash = null;
        DataTree<T> dataTree = null;

        // Null for any class outside the 14 mapped node types.
        ContentCacheType contentCacheType = mapContentCacheTypeFromDataNodeClass(clazz);

        ContentCache contentCache = this.contentRepository.getContentCache(contentCacheType);
        if (contentCache != null) {
            dataTree = this.gson.fromJson(contentCache.getJson(),
                    new DataTreeWrapper<T>(clazz));

            // The stored hash goes with the request so an unchanged set can be answered as not
            // modified instead of being reloaded.
            revisionHash = dataTree.getRevision().getRevisionHash();
        } else if (showProgress && this.networkCheckerService.checkNetworkAndShowToast()){
            ProgressIntentReceiver.broadcastProgressShowIntent(this.context);
        }

        // Asynchronous: the outcome reaches onResourceSetChanged, or a ResourceSetNotChangedEvent
        // listener, through the bus.
        this.contentRestClient.checkContent(revisionHash, contentCacheType);

        return dataTree != null ? dataTree.getItems() : null;
    }

    /**
     * Blocking variant: fetches the type with the cached revision hash and returns the new items,
     * or the cached ones when the request yields nothing. The result flag is true only when the
     * server returned content; with neither cache nor response, the items are null and the flag is
     * false.
     */
    public <T extends DataNode> GetContentOnlineResult<T> getContentOnline(Class<T> clazz) {
        String revisionHash = null;
        DataTree<T> dataTree = null;

        ContentCacheType contentCacheType = mapContentCacheTypeFromDataNodeClass(clazz);

        ContentCache contentCache = this.contentRepository.getContentCache(contentCacheType);
        if (contentCache != null) {
            dataTree = this.gson.fromJson(contentCache.getJson(),
                    new DataTreeWrapper<T>(clazz));

            revisionHash = dataTree.getRevision().getRevisionHash();
        }

        // Null on not-modified, network or any other failure, because ContentRestClient.getContent
        // swallows them all.
        JsonObject contentJson = this.contentRestClient.getContent(revisionHash, contentCacheType);

        if (contentJson != null) {
            dataTree = this.gson.fromJson(contentJson,
                    new DataTreeWrapper<T>(clazz));
            //Only persist cache if content found
            if (dataTree.getItems().size() > 0) {
                // Same rule as onContentChanged: an empty response replaces the returned list but
                // not the stored cache.
                this.contentRepository.saveOrUpdateContentCache(contentCacheType, contentJson.toString());
            }
        }

        if (dataTree != null) {
            // E.g. cache present and nothing returned gives the cached items with false; a
            // response with three items gives those three with true.
            return new GetContentOnlineResult<T>(dataTree.getItems(), contentJson != null);
        }

        return new GetContentOnlineResult<T>(null, false);
    }

    /**
     * Maps the 14 cache types that have a node class; any other type, APP_SETTINGS among them,
     * gives null.
     */
    public static Class mapDataNodeClassFromContentCacheType(ContentCacheType cacheType) {
        if (cacheType == ContentCacheType.CONTACTS) {
            return ContactDataNode.class;
        } else if (cacheType == ContentCacheType.QUICK_LINKS) {
            return QuickLinkDataNode.class;
        } else if (cacheType == ContentCacheType.APP_STORE_LINKS) {
            return AppStoreLinkDataNode.class;
        } else if (cacheType == ContentCacheType.PICTURES) {
            return PictureDataNode.class;
        } else if (cacheType == ContentCacheType.DOCUMENTS) {
            return DocumentDataNode.class;
        } else if (cacheType == ContentCacheType.FORMS) {
            return FormDataNode.class;
        } else if (cacheType == ContentCacheType.SPONSORS) {
            return SponsorDataNode.class;
        } else if (cacheType == ContentCacheType.CALENDARS) {
            return CalendarDataNode.class;
        } else if (cacheType == ContentCacheType.LOCATIONS) {
            return LocationDataNode.class;
        } else if (cacheType == ContentCacheType.INFO_PAGES) {
            return InfoPageDataNode.class;
        } else if (cacheType == ContentCacheType.NEWSFEED_SLIDES) {
            return NewsfeedSlideDataNode.class;
        } else if (cacheType == ContentCacheType.NEWS) {
            return NewsDataNode.class;
        } else if (cacheType == ContentCacheType.AB_DAYS) {
            return AbDayDataNode.class;
        } else if (cacheType == ContentCacheType.VIDEO_TOUR) {
            return VideoTourDataNode.class;
        }
        return null;
    }

    /**
     * Event class that onContentChanged posts for each node class; a null result means no event is
     * sent.
     */
    private <T extends DataNode> Class mapContentChangeEventFromDataNode(Class<T> type) {
        if (type == ContactDataNode.class) {
            return ContactsChangedEvent.class;
        } else if (type == QuickLinkDataNode.class) {
            return QuickLinksChangedEvent.class;
        } else if (type == AppStoreLinkDataNode.class) {
            return AppStoreLinksChangedEvent.class;
        } else if (type == PictureDataNode.class) {
            return PicturesChangedEvent.class;
        } else if (type == DocumentDataNode.class) {
            return DocumentsChangedEvent.class;
        } else if (type == FormDataNode.class) {
            return FormsChangedEvent.class;
        } else if (type == SponsorDataNode.class) {
            return SponsorsChangedEvent.class;
        } else if (type == CalendarDataNode.class) {
            return CalendarsChangedEvent.class;
        } else if (type == LocationDataNode.class) {
            return LocationsChangedEvent.class;
        } else if (type == InfoPageDataNode.class) {
            return InfoPagesChangedEvent.class;
        } else if (type == NewsfeedSlideDataNode.class) {
            return NewsfeedSlidesChangedEvent.class;
        } else if (type == NewsDataNode.class) {
            return NewsChangedEvent.class;
        } else if (type == AbDayDataNode.class) {
            return AbDaysChangedEvent.class;
        } else if (type == VideoTourDataNode.class) {
            return VideoTourChangedEvent.class;
        }
        return null;
    }

    /**
     * Inverse of mapDataNodeClassFromContentCacheType, used by getContent and getContentOnline; a
     * new content type needs an entry in all three mappings.
     */
    private static <T extends DataNode> ContentCacheType mapContentCacheTypeFromDataNodeClass(Class<T> clazz) {
       if (clazz == ContactDataNode.class) {
            return ContentCacheType.CONTACTS;
        } else if (clazz == QuickLinkDataNode.class) {
            return ContentCacheType.QUICK_LINKS;
        } else if (clazz == AppStoreLinkDataNode.class) {
            return ContentCacheType.APP_STORE_LINKS;
        } else if (clazz == PictureDataNode.class) {
            return ContentCacheType.PICTURES;
        } else if (clazz == DocumentDataNode.class) {
            return ContentCacheType.DOCUMENTS;
        } else if (clazz == FormDataNode.class) {
            return ContentCacheType.FORMS;
        } else if (clazz == SponsorDataNode.class) {
            return ContentCacheType.SPONSORS;
        } else if (clazz == CalendarDataNode.class) {
            return ContentCacheType.CALENDARS;
        } else if (clazz == LocationDataNode.class) {
            return ContentCacheType.LOCATIONS;
        } else if (clazz == InfoPageDataNode.class) {
            return ContentCacheType.INFO_PAGES;
        } else if (clazz == NewsfeedSlideDataNode.class) {
            return ContentCacheType.NEWSFEED_SLIDES;
        } else if (clazz == NewsDataNode.class) {
            return ContentCacheType.NEWS;
        } else if (clazz == AbDayDataNode.class) {
            return ContentCacheType.AB_DAYS;
        } else if (clazz == VideoTourDataNode.class) {
            return ContentCacheType.VIDEO_TOUR;
        }
        return null;
    }
}
