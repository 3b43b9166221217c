package com.brilanex.digibox.model;

/**
 * One tag from the tag list reply: its name and its id, both as text.
 */
public class TagsDataModel {
    String tagName;
    String tagId;

    public TagsDataModel(String tagName, String tagId) {
        this.tagName = tagName;
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
