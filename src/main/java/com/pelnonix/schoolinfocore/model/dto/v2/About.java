/*
 * Read-only settings for the organization's about screen and sharing: an HTML body, social and
 * contact links, a marketing link, and the subject and body used when sharing. No code here sets
 * the fields, so they are filled only by parsing, and a field the data lacks stays null.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class About {
    private String aboutHtml;
    private String facebookUrl;
    private String twitterUrl;
    private String phoneNumber;
    private String infoEmail;
    private String marketingUrl;
    private String shareSubject;
    private String shareBody;
    private String assignmentShareInfo;

    public String getAboutHtml() { return aboutHtml; }

    public String getFacebookUrl() { return facebookUrl; }

    public String getTwitterUrl() { return twitterUrl; }

    public String getPhoneNumber() { return phoneNumber; }

    public String getInfoEmail() { return infoEmail; }

    public String getMarketingUrl() { return marketingUrl; }

    public String getShareSubject() { return shareSubject; }

    public String getShareBody() { return shareBody; }

    public String getAssignmentShareInfo() { return assignmentShareInfo; }
}
