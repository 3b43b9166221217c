/*
 * Plain mutable holder for a file's name, Uri, int download flag, description, extension, a tag
 * set and a separate single addTag string. Only the no-argument constructor exists, so every field
 * keeps its default value until its setter runs.
 */
package com.brilanex.digibox.model;

import android.net.Uri;

import java.util.Set;

public class FileDataModel {

    String fileName;
    Uri fileUrl;
    int isDownlable;
    String description;
    /**
     * This is null until setTagList runs. The setter keeps the caller's set itself, so later
     * changes to that set show through getTagList.
     */
    Set<String> tagList;
    String addTag;
    String fileExtension;

    public FileDataModel() {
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

    public Set<String> getTagList() {
        return tagList;
    }

    public void setTagList(Set<String> tagList) {
        this.tagList = tagList;
    }

    public String getAddTag() {
        return addTag;
    }

    public void setAddTag(String addTag) {
        this.addTag = addTag;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

}
