package com.brilanex.digibox.model;

/**
 * Holder of the two nested types AssignUserFragement declares fields of. No reply is parsed into
 * them.
 */
public class LandingPageResponse {

    public static class FileFolder {
    }

    public static class AssignedUserDetailFileFolder {
    }
}
