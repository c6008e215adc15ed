/*
 * Declares the school server endpoints as a Retrofit interface. RestService turns it into a
 * working client with RestAdapter.create. Every call blocks the calling thread and returns the
 * body converted by the Gson converter. Paths are relative to the base URL passed to
 * setupInstance, and every request also gets the Bearer header and the gTran parameter from the
 * interceptor there. In getContent, the content type becomes a path segment and revisionHash a
 * query parameter. Retrofit leaves out query parameters whose value is null, so a null hash asks
 * for the content without one.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.BoolResult;
import com.pelnonix.schoolinfocore.model.dto.Country;
import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.model.dto.HallPassCheckInQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassCreateQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassParamsQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassReason;
import com.pelnonix.schoolinfocore.model.dto.HallPassStatus;
import com.pelnonix.schoolinfocore.model.dto.HallPassStudent;
import com.pelnonix.schoolinfocore.model.dto.HallPassTeacher;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Organization;
import com.pelnonix.schoolinfocore.model.dto.OrganizationAccessResult;
import com.pelnonix.schoolinfocore.model.dto.OrganizationSubscription;
import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItem;
import com.pelnonix.schoolinfocore.model.dto.RemainingHallPasses;
import com.pelnonix.schoolinfocore.model.dto.State;
import com.pelnonix.schoolinfocore.model.dto.StudentIdAssociation;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.SubscriptionStatus;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.model.dto.TipLineInfo;
import com.pelnonix.schoolinfocore.model.dto.v2.AppLogout;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.model.dto.v2.CleverLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthParams;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthResult;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalRootModel;
import com.pelnonix.schoolinfocore.model.dto.v2.RegisterDevice;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.model.dto.v2.UpdateAppProfile;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The school server's REST API. Content types are the ContentCacheType names; an unchanged
 * revision hash answers 304, which RestErrorHandler turns into NotModifiedException.
 */
public interface RestInterface {

    // Content

    @GET("/api/content/{orgId}/{type}")
    JsonObject getContent(@Path("orgId") int orgId, @Path("type") String type, @Query("revisionHash") String revisionHash) throws RestException;

    /**
     * The page number is a path segment, so each page is a separate URL.
     */
    @GET("/api/content/{orgId}/News/pages/{page}")
    NewsDataNodePage getNewsPage(@Path("orgId") int orgId, @Path("page") int page) throws RestException;

    /**
     * categoryId is a primitive int, so it is always sent. A caller passing 0 sends categoryId=0.
     * The reply is a raw JsonObject for the caller to read.
     */
    @GET("/api/content/{orgId}/News/contacts/{contactId}")
    JsonObject getContactNews(@Path("orgId") int orgId, @Path("contactId") int contactId, @Query("categoryId") int categoryId) throws RestException;

    /**
     * Returns the raw Retrofit Response with its body left unconverted. The caller reads the
     * status and the byte stream itself.
     */
    @GET("/FileResource/DownloadFile/{fileName}")
    Response getFile(@Path("fileName") String fileName) throws RestException;

    // Districts

    @GET("/api/districts/{siteId}/setup")
    DistrictSetupModel getDistrictSetupModel(@Path("siteId") int siteId) throws RestException;

    /**
     * Keyed by districtId, while the other district routes take siteId in the same path slot.
     */
    @GET("/api/districts/{districtId}/theme")
    AppTheme getAppThemeForDistrict(@Path("districtId") int districtId) throws RestException;

    /**
     * Answers with the small OrganizationIdResult declared at the end of this interface.
     */
    @GET("/api/districts/{siteId}/organization")
    OrganizationIdResult getOrganizationIdForDistrict(@Path("siteId") int siteId) throws RestException;

    /**
     * Lists the organizations belonging to the given site.
     */
    @GET("/api/districts/{siteId}/organizations")
    List<DistrictOrganizationListItem> getDistrictOrganizations(@Path("siteId") int siteId) throws RestException;

    // Account

    @GET("/api/organizations/{orgId}/auth-options")
    AuthOptions getOrganizationAuthOptions(@Path("orgId") int orgId) throws RestException;

    /**
     * The organization is a path segment and the site is sent as a query parameter.
     */
    @GET("/api/organizations/{orgId}/access")
    OrganizationAccessResult checkOrganizationAccess(@Path("orgId") int orgId, @Query("siteId") int siteId) throws RestException;

    /**
     * Each account POST serializes its parameter object as the JSON body. The reply is wrapped in
     * GenericApiOperationResult so success and message come with the payload.
     */
    @POST("/api/account/google-auth")
    GenericApiOperationResult<GoogleAuthResult> googleAuth(@Body GoogleAuthParams params) throws RestException;

    /**
     * Google and the other login and register calls return AuthData, the same type
     * RefreshTokenService saves after a refresh.
     */
    @POST("/api/account/google-login")
    GenericApiOperationResult<AuthData> googleLogin(@Body GoogleLoginParams params) throws RestException;

    /**
     * Same shape as googleLogin, with its own parameter type.
     */
    @POST("/api/account/clever-login")
    GenericApiOperationResult<AuthData> cleverLogin(@Body CleverLoginParams params) throws RestException;

    /**
     * Registration also answers with AuthData, so a new account can be signed in without a
     * separate login call.
     */
    @POST("/api/account/register")
    GenericApiOperationResult<AuthData> register(@Body RegistrationParams params) throws RestException;

    /**
     * Only an ApiOperationResult comes back; the server returns no device record.
     */
    @POST("/api/account/devices")
    ApiOperationResult registerDevice(@Body RegisterDevice registerDevice) throws RestException;

    /**
     * Shares its path with the PUT below: GET reads the profile and PUT writes it.
     */
    @GET("/api/account/profile")
    UserProfileModel getProfileData() throws RestException;

    /**
     * The body carries the fields to update.
     */
    @PUT("/api/account/profile")
    ApiOperationResult updateAppProfile(@Body UpdateAppProfile profile) throws RestException;

    /**
     * The old and new password travel in the JSON body, not in the URL.
     */
    @POST("/api/account/password")
    ApiOperationResult changePassword(@Body ChangePassword changePassword) throws RestException;

    /**
     * The logout details are sent in the body of a POST.
     */
    @POST("/api/account/logout")
    ApiOperationResult logout(@Body AppLogout appLogout) throws RestException;

    /**
     * RoleService calls this with the organization in the path and the chosen role as the body.
     */
    @PUT("/api/organizations/{orgId}/role")
    ApiOperationResult updateRole(@Path("orgId") int orgId, @Body AppRole role) throws RestException;

    // Subscriptions and alerts

    @POST("/api/organizations/{orgId}/subscriptions")
    ApiOperationResult subscribe(@Path("orgId") int orgId, @Body Subscription subscription) throws RestException;

    /**
     * deviceId goes in the query. A null id is left out of the URL.
     */
    @GET("/api/organizations/{orgId}/subscriptions/status")
    SubscriptionStatus getSubscriptionStatus(@Path("orgId") int orgId, @Query("deviceId") String deviceId) throws RestException;

    /**
     * POST with the Subscription body, the same type subscribe sends.
     */
    @POST("/api/organizations/{orgId}/subscriptions/badge-reset")
    ApiOperationResult resetBadgeCounter(@Path("orgId") int orgId, @Body Subscription subscription) throws RestException;

    /**
     * Answers with a BoolResult wrapper, not a bare boolean.
     */
    @GET("/api/organizations/{orgId}/subscriptions/subscribed")
    BoolResult isSubscribed(@Path("orgId") int orgId, @Query("deviceId") String deviceId) throws RestException;

    /**
     * The alerts are scoped by organization only; no device id is sent.
     */
    @GET("/api/organizations/{orgId}/my-alerts")
    MyAlerts getMyAlerts(@Path("orgId") int orgId) throws RestException;

    /**
     * Not scoped to an organization; lists the subscriptions across organizations for the device.
     */
    @GET("/api/subscriptions")
    List<OrganizationSubscription> getOrganizationSubscriptions(@Query("deviceId") String deviceId) throws RestException;

    // Student ID and hall passes

    @GET("/api/organizations/{orgId}/student-id")
    StudentIdCard getStudentIdCard(@Path("orgId") int orgId, @Query("deviceId") String deviceId) throws RestException;

    /**
     * Shares its path with the GET and DELETE around it. POST links a card using the association
     * body.
     */
    @POST("/api/organizations/{orgId}/student-id")
    ApiOperationResult associateStudentId(@Path("orgId") int orgId, @Body StudentIdAssociation association) throws RestException;

    /**
     * DELETE sends no body here, so the device is named through the query parameter.
     */
    @DELETE("/api/organizations/{orgId}/student-id")
    ApiOperationResult disassociateStudentId(@Path("orgId") int orgId, @Query("deviceId") String deviceId) throws RestException;

    /**
     * Takes the student id as a string query value. The status call below takes a numeric card id.
     */
    @GET("/api/organizations/{orgId}/hall-passes/remaining")
    RemainingHallPasses getRemainingHallPasses(@Path("orgId") int orgId, @Query("studentId") String studentId) throws RestException;

    /**
     * studentIdCardId is a primitive int and is always sent.
     */
    @GET("/api/organizations/{orgId}/hall-passes/status")
    HallPassStatus getHallPassStatus(@Path("orgId") int orgId, @Query("studentIdCardId") int studentIdCardId) throws RestException;

    /**
     * The active pass is looked up by device, not by student.
     */
    @GET("/api/organizations/{orgId}/hall-passes/active")
    HallPass getActiveHallPass(@Path("orgId") int orgId, @Query("deviceId") String deviceId) throws RestException;

    /**
     * Teacher and reason lists are per organization and take no other parameters.
     */
    @GET("/api/organizations/{orgId}/hall-passes/teachers")
    List<HallPassTeacher> getHallPassTeachers(@Path("orgId") int orgId) throws RestException;

    /**
     * Same shape as the teacher list.
     */
    @GET("/api/organizations/{orgId}/hall-passes/reasons")
    List<HallPassReason> getHallPassReasons(@Path("orgId") int orgId) throws RestException;

    /**
     * Although it reads data, this is a POST so the query object can travel as a JSON body.
     */
    @POST("/api/organizations/{orgId}/hall-passes/students")
    GenericApiOperationResult<List<HallPassStudent>> getHallPassStudents(@Path("orgId") int orgId, @Body HallPassParamsQuery query) throws RestException;

    /**
     * Returns the created pass inside the operation result.
     */
    @POST("/api/organizations/{orgId}/hall-passes")
    GenericApiOperationResult<HallPass> issueHallPass(@Path("orgId") int orgId, @Body HallPassCreateQuery query) throws RestException;

    /**
     * The check-in details go in the body.
     */
    @POST("/api/organizations/{orgId}/hall-passes/check-in")
    ApiOperationResult checkInHallPass(@Path("orgId") int orgId, @Body HallPassCheckInQuery query) throws RestException;

    // Tip line, supply lists, sponsors

    @GET("/api/organizations/{orgId}/tip-line")
    TipLineInfo getTipLineInfo(@Path("orgId") int orgId) throws RestException;

    @Multipart
    @POST("/api/organizations/{orgId}/tip-line/tips")
    ApiOperationResult sendTip(@Path("orgId") int orgId, @Part("body") String body, @Part("name") String name,
                               @Part("email") String email, @Part("phone") String phone, @Part("image") TypedFile image) throws RestException;

    /**
     * Supply lists are per organization; the two calls below fetch a list's items and affiliates
     * by its id.
     */
    @GET("/api/organizations/{orgId}/supply-lists")
    List<SupplyList> getSupplyLists(@Path("orgId") int orgId) throws RestException;

    /**
     * Both ids are path segments.
     */
    @GET("/api/organizations/{orgId}/supply-lists/{supplyListId}/items")
    List<SupplyListItem> getSupplyListItems(@Path("orgId") int orgId, @Path("supplyListId") int supplyListId) throws RestException;

    /**
     * Same path pattern as the items call.
     */
    @GET("/api/organizations/{orgId}/supply-lists/{supplyListId}/affiliates")
    List<SupplyListAffiliate> getSupplyListAffiliates(@Path("orgId") int orgId, @Path("supplyListId") int supplyListId) throws RestException;

    /**
     * Tracking call: the raw Response is returned and its body is not parsed.
     */
    @POST("/api/organizations/{orgId}/supply-lists/{supplyListId}/buy")
    Response trackBuySupplyList(@Path("orgId") int orgId, @Path("supplyListId") int supplyListId) throws RestException;

    /**
     * Sponsor hits are tracked the same way, with both ids in the path.
     */
    @POST("/api/organizations/{orgId}/sponsors/{sponsorNodeId}/hits")
    Response sponsorHit(@Path("orgId") int orgId, @Path("sponsorNodeId") int sponsorNodeId) throws RestException;

    // Portal (school finder)

    @GET("/api/portal")
    PortalRootModel getPortalModel() throws RestException;

    /**
     * Step one of the school finder; the next two calls narrow the selection by country, then by
     * state.
     */
    @GET("/api/portal/countries")
    List<PortalOrganizationSelectorListItem> getPortalCountries() throws RestException;

    /**
     * countryId is a boxed Integer used as a path segment, so callers must pass a value.
     */
    @GET("/api/portal/countries/{countryId}/states")
    List<PortalOrganizationSelectorListItem> getPortalStates(@Path("countryId") Integer countryId) throws RestException;

    /**
     * Both ids are boxed path segments.
     */
    @GET("/api/portal/countries/{countryId}/states/{stateId}/organizations")
    List<PortalOrganizationSelectorListItem> getPortalOrganizations(@Path("countryId") Integer countryId, @Path("stateId") Integer stateId) throws RestException;

    /**
     * Three overloads share this path and differ only in which query parameters are sent. For
     * example, the two-argument form with 1 and "abc" sends countryId=1&filter=abc.
     */
    @GET("/api/portal/organizations")
    List<PortalOrganizationSelectorListItem> searchPortalOrganizations(@Query("filter") String filter) throws RestException;

    /**
     * A null countryId is left out of the query, so this behaves like the filter-only search.
     */
    @GET("/api/portal/organizations")
    List<PortalOrganizationSelectorListItem> searchPortalOrganizations(@Query("countryId") Integer countryId, @Query("filter") String filter) throws RestException;

    /**
     * Null country or state values are left out, so one overload can cover every narrowing level.
     */
    @GET("/api/portal/organizations")
    List<PortalOrganizationSelectorListItem> searchPortalOrganizations(@Query("countryId") Integer countryId, @Query("stateId") Integer stateId, @Query("filter") String filter) throws RestException;

    /**
     * Unlike the portal calls, these lookups take primitive ints and return the plain Country,
     * State and Organization types.
     */
    @GET("/api/countries")
    List<Country> getCountries() throws RestException;

    /**
     * Lists the states of one country.
     */
    @GET("/api/countries/{countryId}/states")
    List<State> getStates(@Path("countryId") int countryId) throws RestException;

    /**
     * Keyed only by state, with no country in the path.
     */
    @GET("/api/states/{stateId}/organizations")
    List<Organization> getOrganizations(@Path("stateId") int stateId) throws RestException;

    /**
     * The organization a district (site) opens with.
     */
    class OrganizationIdResult {
        /**
         * Filled by the Gson converter from the reply and never set in this code. It stays 0 when
         * the reply does not supply it.
         */
        private int organizationId;

        public int getOrganizationId() {
            return organizationId;
        }
    }
}
