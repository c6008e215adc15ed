/*
 * Turns a resource URL into an on-screen item, either at once or after the matching content
 * arrives. openResource parses the URL on a background thread and picks a handle method by
 * resource type. That method looks the id up in a content list from contentManager and records the
 * request in pendingRequest. If the node is found, an open method posts a fragment or a
 * single-item event on Bus; otherwise the request waits for the matching changed event, whose
 * subscriber searches the event's items and then opens the item or hides progress and shows a
 * not-found toast. pendingRequest is the one piece of shared state, and each open method checks
 * and clears it under requestLock.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleAppEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleDocumentEvent;
import com.pelnonix.schoolinfocore.event.OpenSinglePictureEvent;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.EventsFragment;
import com.pelnonix.schoolinfocore.fragment.EventsFragment_;
import com.pelnonix.schoolinfocore.fragment.FormsFragment;
import com.pelnonix.schoolinfocore.fragment.FormsFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPagesFragment;
import com.pelnonix.schoolinfocore.fragment.InfoPagesFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment_;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment_;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.local.OpenResourceRequest;
import com.pelnonix.schoolinfocore.model.local.Resource;
import com.pelnonix.schoolinfocore.model.local.ResourceType;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.Subscribe;

@EBean (scope = EBean.Scope.Singleton)
public class ResourceViewerService
{
	// Supplies the cached and online lists that every handle method searches by id.
	@Bean
	protected ContentManager contentManager;
	// Injected root context, used only to broadcast the progress show and hide intents.
	@RootContext
	protected Context context;
	// Shows the item_not_found message when a changed event arrives without the pending resource.
	@Bean
	protected Toaster toaster;
	// Decides whether single documents, forms, pictures and apps are looked up in a freshly
	// fetched online list or in the cached one.
	@Bean
	protected NetworkCheckerService networkCheckerService;

	// The request still waiting for its content, or null when nothing waits. Every handle method
	// sets it, every open method clears it after posting, and every changed-event subscriber reads
	// it first.
	private OpenResourceRequest pendingRequest;
	// Guards the check, post and clear sequence in the open methods, so a direct open and a
	// changed event cannot both post a screen for the same request.
	private final Object requestLock = new Object();

	public ResourceViewerService()
	{
		// Registering in the constructor lets the @Subscribe methods below receive content changed
		// events as soon as the instance exists; onDestroy undoes it.
		Bus.register(this);
	}

	// @Background runs this off the caller's thread, so the content lookups, including online
	// fetches, do not block it; results reach the screen only as events posted on Bus.
	@Background
	public void openResource(String url, String title)
	{
		// Progress is shown before parsing and lookup, so feedback appears while an online list is
		// being fetched.
		ProgressIntentReceiver.broadcastProgressShowIntent(context);

		Resource res = ResourceUrlParser.parseResourceUrl(url);

		// An unparseable URL ends here, before any handle method runs, so pendingRequest keeps
		// whatever it held.
		if (res == null)
			return;

		// Each type goes to one handle method; single and group variants that share a method or an
		// open method are told apart later by the resource type stored in the request. A type with
		// no case here does nothing beyond the progress broadcast.
		switch (res.getResourceType())
		{
			// APP and APPGROUP share handleAppsFragment; openAppsFragment decides between a
			// single-app event and an app list.
			case APP:
				handleAppsFragment(res, title);
				break;
			case APPGROUP:
				handleAppsFragment(res, title);
				break;
			// CALENDAR shows the events of one calendar, while CALENDARGROUP shows the calendar
			// list under the node.
			case CALENDAR:
				handleEventsFragment(res, title);
				break;
			case CALENDARGROUP:
				handleCalendarsFragment(res, title);
				break;
			case CONTACT:
				handleContactDetailsFragment(res, title);
				break;
			case CONTACTGROUP:
				handleContactsFragment(res, title);
				break;
			case DOCUMENT:
				handleSingleDocumentFragment(res, title);
				break;
			case DOCUMENTGROUP:
				handleDocumentsFragment(res, title);
				break;
			case FORM:
				handleSingleFormFragment(res, title);
				break;
			case FORMGROUP:
				handleFormsFragment(res, title);
				break;
			case INFOPAGEGROUP:
				handleInfoPagesFragment(res, title);
				break;
			// LOCATION and LOCATIONGROUP have separate handlers, but both end in openMapFragment,
			// which sets the map mode from the type.
			case LOCATION:
				handleSingleLocationFragment(res, title);
				break;
			case LOCATIONGROUP:
				handleLocationGroupFragment(res, title);
				break;
			case PICTURE:
				handleSinglePictureFragment(res, title);
				break;
			case PICTUREGROUP:
				handlePicturesFragment(res, title);
				break;
			case QUICKLINKGROUP:
				handleQuickLinksFragment(res, title);
		}
	}

	// Unregisters from Bus; until this is called the instance stays subscribed and keeps reacting
	// to content changes.
	public void onDestroy()
	{
		Bus.unregister(this);
	}

	/**
	 * Handle contact
	 */
	private void handleContactDetailsFragment(Resource res, String title)
	{
		// A null result is treated as content not yet available rather than missing; the request
		// then waits for a ContactsChangedEvent.
		ContactDataNode contact = (ContactDataNode)DataNodeUtils.getDataNodeById(contentManager.getContacts(false), res.getId());
		// Recorded before opening so that the null check in openContactDetailsFragment passes, and
		// so that onContactsChanged can finish the request if the lookup failed.
		pendingRequest = new OpenResourceRequest(res, title);

		if (contact != null)
		{
			openContactDetailsFragment(pendingRequest, contact);
		}
		else
		{
			// Not found yet: the request stays pending and progress stays visible until contacts
			// change.
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	// Reached both from handleContactDetailsFragment and from onContactsChanged, so the two paths
	// must not each post a screen for the same request.
	private void openContactDetailsFragment(OpenResourceRequest request, ContactDataNode contact)
	{
		synchronized (requestLock)
		{
			// this may get called even when it isn't relevant,
			// surrounding with a lock helps prevent
			// unwanted fragment display

			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			// The title is the one passed to openResource, carried through the request.
			ContactDetailsFragment fragment = ContactDetailsFragment_.builder().title(request.getTitle()).build();
			fragment.setContact(contact);

			Bus.post(new OpenFragmentEvent(fragment));
			// Cleared inside the lock, so a later changed event or a second caller sees null and
			// returns.
			pendingRequest = null;
		}
	}

	/**
	 * Open contacts fragment
	 */
	private void handleContactsFragment(Resource res, String title)
	{
		// For CONTACTGROUP the id names a contact node in the same contacts list, used as the
		// parent of the list screen.
		ContactDataNode contact = (ContactDataNode)DataNodeUtils.getDataNodeById(contentManager.getContacts(false), res.getId());
		pendingRequest = new OpenResourceRequest(res, title);

		if (contact != null)
		{
			openContactsFragment(pendingRequest, contact);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	// Same guarded sequence as openContactDetailsFragment, but the node becomes the parent of a
	// contacts list.
	private void openContactsFragment(OpenResourceRequest request, ContactDataNode contact)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			ContactsFragment fragment = ContactsFragment_.builder().title(request.getTitle()).build();
			fragment.setParentNode(contact);
			Bus.post(new OpenFragmentEvent(fragment));
			pendingRequest = null;
		}
	}

	// Completes a waiting CONTACT or CONTACTGROUP request when contacts change; any other pending
	// type is left alone to wait for its own event.
	@Subscribe
	public void onContactsChanged(ContactsChangedEvent event)
	{
		// With nothing waiting, this change is not an answer to openResource and is ignored.
		if (pendingRequest == null)
			return;

		if (pendingRequest.getResource().getResourceType() == ResourceType.CONTACT)
		{
			// Searches the items carried by the event rather than asking contentManager again.
			ContactDataNode contact = (ContactDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (contact != null)
			{
				openContactDetailsFragment(pendingRequest, contact);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				// pendingRequest is not cleared on this path, so a later contacts change that
				// holds the item can still open it.
				toaster.showToast(R.string.item_not_found);
			}
		}
		else if (pendingRequest.getResource().getResourceType() == ResourceType.CONTACTGROUP)
		{
			// Same search as the CONTACT branch; only the open method differs.
			ContactDataNode contact = (ContactDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (contact != null)
			{
				openContactsFragment(pendingRequest, contact);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Open single document fragment
	 */
	private void handleSingleDocumentFragment(Resource res, String title)
	{
		// With network the single document is looked up in an online list; offline the cached list
		// is used instead.
		List<DocumentDataNode> docs;

		if (networkCheckerService.hasNetwork())
		{
			docs = contentManager.getDocumentsOnline().getItems();
		}
		else
		{
			docs = contentManager.getDocuments(false);

			// Offline with no cached list, the id cannot be resolved: the user is told and the
			// method returns before pendingRequest is set, so an earlier waiting request stays in
			// place.
			if (docs == null)
			{
				networkCheckerService.showNoNetworkToast();
				return;
			}
		}

		DocumentDataNode doc = (DocumentDataNode)DataNodeUtils.getDataNodeById(docs, res.getId());

		// Set after the lookup here, unlike the contact handlers, but still before
		// openDocumentsFragment reads it.
		pendingRequest = new OpenResourceRequest(res, title);

		if (doc != null)
		{
			openDocumentsFragment(pendingRequest, doc);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	/**
	 * Open document group fragment
	 */
	private void handleDocumentsFragment(Resource res, String title)
	{
		// A document group is looked up only in the cached list, even when the network is up.
		DocumentDataNode doc = (DocumentDataNode)DataNodeUtils.getDataNodeById(contentManager.getDocuments(false), res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (doc != null)
		{
			openDocumentsFragment(pendingRequest, doc);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	// Shared by DOCUMENT and DOCUMENTGROUP, so both handlers and onDocumentsChanged end here.
	private void openDocumentsFragment(OpenResourceRequest request, DocumentDataNode doc)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			// A single document is posted as OpenSingleDocumentEvent rather than as a fragment; a
			// group becomes a DocumentsFragment with the node as its parent.
			if (request.getResource().getResourceType() == ResourceType.DOCUMENT)
			{
				Bus.post(new OpenSingleDocumentEvent(doc));
			}
			else
			{
				DocumentsFragment fragment = DocumentsFragment_.builder().title(request.getTitle()).build();
				fragment.setParentDocument(doc);
				Bus.post(new OpenFragmentEvent(fragment));
			}

			pendingRequest = null;
		}
	}

	@Subscribe
	public void onDocumentsChanged(DocumentsChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// Both document types are resolved from the same list. For example, a pending DOCUMENT
		// request for id 7 opens once an event whose items hold id 7 arrives; an event without it
		// shows the toast and keeps the request waiting.
		if (pendingRequest.getResource().getResourceType() == ResourceType.DOCUMENT ||
				pendingRequest.getResource().getResourceType() == ResourceType.DOCUMENTGROUP)
		{
			DocumentDataNode doc = (DocumentDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (doc != null)
			{
				openDocumentsFragment(pendingRequest, doc);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Open single form
	 */
	private void handleSingleFormFragment(Resource res, String title)
	{
		List<FormDataNode> forms;

		// Same online-or-cached choice as for single documents.
		if (networkCheckerService.hasNetwork())
		{
			forms = contentManager.getFormsOnline().getItems();
		}
		else
		{
			forms = contentManager.getForms(false);

			// No network and no cached forms: toast and return without recording a request.
			if (forms == null)
			{
				networkCheckerService.showNoNetworkToast();
				return;
			}
		}

		FormDataNode form = (FormDataNode)DataNodeUtils.getDataNodeById(forms, res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (form != null)
		{
			openFormsFragment(pendingRequest, form);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	/**
	 * Open forms
	 */
	private void handleFormsFragment(Resource res, String title)
	{
		// A form group is looked up only in the cached list.
		FormDataNode form = (FormDataNode)DataNodeUtils.getDataNodeById(contentManager.getForms(false), res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (form != null)
		{
			openFormsFragment(pendingRequest, form);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	// One FormsFragment type serves both form types, so the fragment is built before the type
	// test.
	private void openFormsFragment(OpenResourceRequest request, FormDataNode form)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			FormsFragment fragment = FormsFragment_.builder().title(request.getTitle()).build();

			// FORM hands the node over as the single item to show; FORMGROUP hands it over as the
			// parent of the list.
			if (request.getResource().getResourceType() == ResourceType.FORM)
			{
				fragment.setSingleItem(form);
			}
			else
			{
				fragment.setParentForm(form);
			}

			Bus.post(new OpenFragmentEvent(fragment));
			pendingRequest = null;
		}
	}

	@Subscribe
	public void onFormsChanged(FormsChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// FORM and FORMGROUP are both answered by the forms list carried in the event.
		if (pendingRequest.getResource().getResourceType() == ResourceType.FORM || pendingRequest.getResource().getResourceType() == ResourceType.FORMGROUP)
		{
			FormDataNode form = (FormDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (form != null)
			{
				openFormsFragment(pendingRequest, form);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Handle events
	 */
	private void handleEventsFragment(Resource res, String title)
	{
		// CALENDAR resolves to a calendar node whose events are listed.
		CalendarDataNode calendar = (CalendarDataNode)DataNodeUtils.getDataNodeById(contentManager.getCalendars(false), res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (calendar != null)
		{
			openEventsFragment(pendingRequest, calendar);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	// Posts an EventsFragment with the calendar as its parent, under the same guarded sequence as
	// the other open methods.
	private void openEventsFragment(OpenResourceRequest request, CalendarDataNode calendar)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			EventsFragment fragment = EventsFragment_.builder().title(request.getTitle()).build();
			fragment.setParentCalendar(calendar);
			Bus.post(new OpenFragmentEvent(fragment));
			pendingRequest = null;
		}
	}

	/**
	 * Handle events group
	 */
	private void handleCalendarsFragment(Resource res, String title)
	{
		// CALENDARGROUP uses the same cached calendars list as CALENDAR; only the screen differs.
		CalendarDataNode cal = (CalendarDataNode)DataNodeUtils.getDataNodeById(contentManager.getCalendars(false), res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (cal != null)
		{
			openCalendarsFragment(pendingRequest, cal);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	// Posts a CalendarsFragment with the node as its parent calendar.
	private void openCalendarsFragment(OpenResourceRequest request, CalendarDataNode cal)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			CalendarsFragment fragment = CalendarsFragment_.builder().title(request.getTitle()).build();
			fragment.setParentCalendar(cal);
			Bus.post(new OpenFragmentEvent(fragment));
			pendingRequest = null;
		}
	}

	@Subscribe
	public void onCalendarsChanged(CalendarsChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// Both calendar branches search the same event list and differ only in which open method
		// runs.
		if (pendingRequest.getResource().getResourceType() == ResourceType.CALENDAR)
		{
			CalendarDataNode calendar = (CalendarDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (calendar != null)
			{
				openEventsFragment(pendingRequest, calendar);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
		else if (pendingRequest.getResource().getResourceType() == ResourceType.CALENDARGROUP)
		{
			CalendarDataNode calendar = (CalendarDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (calendar != null)
			{
				openCalendarsFragment(pendingRequest, calendar);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Handle single location
	 */
	private void handleSingleLocationFragment(Resource res, String title)
	{
		// A single location is looked up in the cached locations list.
		LocationDataNode location = (LocationDataNode)DataNodeUtils.getDataNodeById(contentManager.getLocations(false), res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (location != null)
		{
			openMapFragment(pendingRequest, location);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	/**
	 * Handle location group
	 */
	private void handleLocationGroupFragment(Resource res, String title)
	{
		// Same lookup as for a single location; openMapFragment tells the two apart by the
		// resource type.
		LocationDataNode location = (LocationDataNode)DataNodeUtils.getDataNodeById(contentManager.getLocations(false), res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (location != null)
		{
			openMapFragment(pendingRequest, location);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	private void openMapFragment(OpenResourceRequest request, LocationDataNode location)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			MapFragment fragment = MapFragment_.builder().title(request.getTitle()).build();
			// LOCATION puts the map in SINGLE_LOCATION mode with the node as the primary location;
			// any other type here, such as LOCATIONGROUP, uses LOCATIONS mode with the node as the
			// root.
			if (request.getResource().getResourceType() == ResourceType.LOCATION)
			{
				fragment.setMapMode(MapFragment.MapMode.SINGLE_LOCATION);
				fragment.setPrimaryLocation(location);
			}
			else
			{
				fragment.setMapMode(MapFragment.MapMode.LOCATIONS);
				fragment.setRootLocationNode(location);
			}

			Bus.post(new OpenFragmentEvent(fragment));
			pendingRequest = null;
		}
	}

	@Subscribe
	public void onLocationsChanged(LocationsChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// LOCATION and LOCATIONGROUP are both answered by the locations list.
		if (pendingRequest.getResource().getResourceType() == ResourceType.LOCATION ||
				pendingRequest.getResource().getResourceType() == ResourceType.LOCATIONGROUP)
		{
			// On success openMapFragment clears the request; on failure it stays pending.
			LocationDataNode location = (LocationDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (location != null)
			{
				openMapFragment(pendingRequest, location);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Handle single picture
	 */
	private void handleSinglePictureFragment(Resource res, String title)
	{
		List<PictureDataNode> pictures;

		// Same online-or-cached choice as for single documents and forms.
		if (networkCheckerService.hasNetwork())
		{
			pictures = contentManager.getPicturesOnline().getItems();
		}
		else
		{
			pictures = contentManager.getPictures(false);

			// No network and no cached pictures: toast and return before pendingRequest is set.
			if (pictures == null)
			{
				networkCheckerService.showNoNetworkToast();
				return;
			}
		}

		PictureDataNode picture = (PictureDataNode)DataNodeUtils.getDataNodeById(pictures, res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (picture != null)
		{
			openPicturesFragment(pendingRequest, picture);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	/**
	 * Handle picture group
	 */
	private void handlePicturesFragment(Resource res, String title)
	{
		// A picture group is looked up only in the cached list.
		PictureDataNode picture = (PictureDataNode)DataNodeUtils.getDataNodeById(contentManager.getPictures(false), res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (picture != null)
		{
			openPicturesFragment(pendingRequest, picture);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	private void openPicturesFragment(OpenResourceRequest request, PictureDataNode picture)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			// A single picture is posted as OpenSinglePictureEvent; a group becomes a
			// PicturesFragment with the node as parent.
			if (request.getResource().getResourceType() == ResourceType.PICTURE)
			{
				Bus.post(new OpenSinglePictureEvent(picture));
			}
			else
			{
				PicturesFragment fragment = PicturesFragment_.builder().title(request.getTitle()).build();
				fragment.setParentPicture(picture);
				Bus.post(new OpenFragmentEvent(fragment));
			}

			pendingRequest = null;
		}
	}

	@Subscribe
	public void onPicturesChanged(PicturesChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// PICTURE and PICTUREGROUP are both answered by the pictures list in the event.
		if (pendingRequest.getResource().getResourceType() == ResourceType.PICTURE ||
				pendingRequest.getResource().getResourceType() == ResourceType.PICTUREGROUP)
		{
			PictureDataNode picture = (PictureDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (picture != null)
			{
				openPicturesFragment(pendingRequest, picture);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Handle apps (single app or app group)
	 */
	private void handleAppsFragment(Resource res, String title)
	{
		List<AppStoreLinkDataNode> apps;

		// With network, apps come from the online list; offline, the cached list is used and a
		// null list ends the request with the no-network toast.
		if (networkCheckerService.hasNetwork())
		{
			apps = contentManager.getAppStoreLinksOnline().getItems();
		}
		else
		{
			apps = contentManager.getAppStoreLinks(false);

			if (apps == null)
			{
				networkCheckerService.showNoNetworkToast();
				return;
			}
		}

		// A null result leaves the request waiting for AppStoreLinksChangedEvent.
		AppStoreLinkDataNode app = (AppStoreLinkDataNode)DataNodeUtils.getDataNodeById(apps, res.getId());

		pendingRequest = new OpenResourceRequest(res, title);

		if (app != null)
		{
			openAppsFragment(pendingRequest, app);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	private void openAppsFragment(OpenResourceRequest request, AppStoreLinkDataNode app)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			// APP is posted as OpenSingleAppEvent; APPGROUP becomes an AppStoreLinksFragment with
			// the node as its parent.
			if (request.getResource().getResourceType() == ResourceType.APP)
			{
				Bus.post(new OpenSingleAppEvent(app));
			}
			else
			{
				AppStoreLinksFragment fragment = AppStoreLinksFragment_.builder().title(request.getTitle()).build();
				fragment.setParentAppNode(app);
				Bus.post(new OpenFragmentEvent(fragment));
			}

			pendingRequest = null;
		}
	}

	@Subscribe
	public void onAppsChanged(AppStoreLinksChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// APP and APPGROUP are both resolved from the app list carried in the event.
		if (pendingRequest.getResource().getResourceType() == ResourceType.APP ||
				pendingRequest.getResource().getResourceType() == ResourceType.APPGROUP)
		{
			AppStoreLinkDataNode app = (AppStoreLinkDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());
			if (app != null)
			{
				openAppsFragment(pendingRequest, app);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Handle quick links
	 */
	private void handleQuickLinksFragment(Resource res, String title)
	{
		// Only QUICKLINKGROUP reaches this handler; the id names the parent node of the list.
		QuickLinkDataNode quickLink = (QuickLinkDataNode)DataNodeUtils.getDataNodeById(contentManager.getQuickLinks(false), res.getId());
		pendingRequest = new OpenResourceRequest(res, title);

		if (quickLink != null)
		{
			openQuickLinksFragment(pendingRequest, quickLink);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	private void openQuickLinksFragment(OpenResourceRequest request, QuickLinkDataNode quickLink)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			QuickLinksFragment fragment = QuickLinksFragment_.builder().title(request.getTitle()).build();
			// The found node becomes the parent of the quick links list.
			fragment.setParentNode(quickLink);
			Bus.post(new OpenFragmentEvent(fragment));
			pendingRequest = null;
		}
	}

	@Subscribe
	public void onQuickLinksChanged(QuickLinksChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// Only a pending QUICKLINKGROUP request is answered by this event.
		if (pendingRequest.getResource().getResourceType() == ResourceType.QUICKLINKGROUP)
		{
			QuickLinkDataNode quickLink = (QuickLinkDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (quickLink != null)
			{
				openQuickLinksFragment(pendingRequest, quickLink);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}

	/**
	 * Handle info pages
	 */
	private void handleInfoPagesFragment(Resource res, String title)
	{
		// Only INFOPAGEGROUP reaches this handler, looked up in the cached info pages list.
		InfoPageDataNode infoPage = (InfoPageDataNode)DataNodeUtils.getDataNodeById(contentManager.getInfoPages(false), res.getId());
		pendingRequest = new OpenResourceRequest(res, title);

		if (infoPage != null)
		{
			openInfoPagesFragment(pendingRequest, infoPage);
		}
		else
		{
			ProgressIntentReceiver.broadcastProgressShowIntent(context);
		}
	}

	private void openInfoPagesFragment(OpenResourceRequest request, InfoPageDataNode infoPage)
	{
		synchronized (requestLock)
		{
			// just return if there is nothing waiting to avoid
			// a duplicate fragment
			if (pendingRequest == null)
				return;

			InfoPagesFragment fragment = InfoPagesFragment_.builder().title(request.getTitle()).build();
			// The found node becomes the parent info page of the list screen.
			fragment.setParentInfoPage(infoPage);
			Bus.post(new OpenFragmentEvent(fragment));
			pendingRequest = null;
		}
	}

	@Subscribe
	public void onInfoPagesChanged(InfoPagesChangedEvent event)
	{
		if (pendingRequest == null)
			return;

		// Only a pending INFOPAGEGROUP request is completed here; other types keep waiting for
		// their own event.
		if (pendingRequest.getResource().getResourceType() == ResourceType.INFOPAGEGROUP)
		{
			InfoPageDataNode infoPage = (InfoPageDataNode)DataNodeUtils.getDataNodeById(event.getItems(), pendingRequest.getResource().getId());

			if (infoPage != null)
			{
				openInfoPagesFragment(pendingRequest, infoPage);
			}
			else
			{
				// hide progress display, resource not found
				ProgressIntentReceiver.broadcastProgressHideIntent(context);
				toaster.showToast(R.string.item_not_found);
			}
		}
	}
}
