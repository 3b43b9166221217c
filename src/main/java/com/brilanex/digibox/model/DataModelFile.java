/*
 * Mutable holder for one file's details: its name, Uri, an int download flag, description,
 * extension, a random-number string and a set of tags. Tags live in a HashSet created with the
 * object, so addTag works at once, and a repeated tag is kept only once.
 */
package com.brilanex.digibox.model;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class DataModelFile {
    String fileName;
    Uri fileUrl;
    int isDownlable;
    String description;
    String fileExtension;
    String randomNumber;
    /**
     * returnTags hands out this same set, so any change a caller makes to it shows up here.
     */
    Set<String> tagList = new HashSet<>();

    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(Uri fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsDownlable() {
        return isDownlable;
    }

    public void setIsDownlable(int isDownlable) {
        this.isDownlable = isDownlable;
    }

    public void addTag(String s) {
        tagList.add(s);
    }

    public Set returnTags() {
        return tagList;
    }

    public void removeTag(String s) {
        // Removing a tag that is absent leaves the set unchanged.
        tagList.remove(s);
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

}
