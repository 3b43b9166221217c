package com.brilanex.digibox.model;

/**
 * One user shown in the assigned-user lists and stacks. imageUrl is the full picture URL.
 */
public class AssignedUserDataModel {
    long id;
    String name;
    String email;
    String imageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
