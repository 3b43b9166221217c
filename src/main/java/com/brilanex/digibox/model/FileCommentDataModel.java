package com.brilanex.digibox.model;

import java.util.Date;

/**
 * One comment on a file. commentTime is null when the server date could not be parsed.
 */
public class FileCommentDataModel {
    String userName;
    String userImageUrl;
    String commentText;
    String attachImageUrl;
    Date commentTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getAttachImageUrl() {
        return attachImageUrl;
    }

    public void setAttachImageUrl(String attachImageUrl) {
        this.attachImageUrl = attachImageUrl;
    }

    public Date getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Date commentTime) {
        this.commentTime = commentTime;
    }
}
