/*
 * Lists the app's functions as plain constants from Home to VideoTour; with no fields or methods,
 * only their names and declaration order tell them apart.
 */
package com.pelnonix.schoolinfocore.model.local;

public enum AppSystemFunction {
    Home,
    Newsfeed,
    Calendars,
    Contacts,
    Forms,
    Map,
    QuickLinks,
    AppStoreLinks,
    Documents,
    Pictures,
    InfoPage,
    SupplyLists,
    StudentId,
    MyAssignments,
    HallPass,
    TipLine,
    ShareApp,
    MyAlerts,
    Language,
    OkaloosaMyGrades,
    About,
    Sponsors,
    Web,
    MySites,
    OpenResource,
    MyProfile,
    DistrictMySites,
    VideoTour
}
