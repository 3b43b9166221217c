package com.brilanex.digibox.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a file and folder listing reply. Only "file_folder_list" is read.
 */
public class MyBoxxData {

    // Gson keeps this empty list when the reply has no "file_folder_list".
    @SerializedName("file_folder_list")
    private List<FileFolder> fileFolderList = new ArrayList<>();

    public List<FileFolder> getFileFolderList() {
        return fileFolderList;
    }

    /**
     * One entry of "file_folder_list": its kind ("folder" or "file") and its id.
     */
    public static class FileFolder {

        @SerializedName("type")
        private String type;

        @SerializedName("type_id")
        private Integer typeId;

        /**
         * Checkbox state of the row. It is screen state, so transient keeps Gson away from it.
         */
        private transient Boolean selectAll;

        public String getType() {
            return type;
        }

        public Integer getTypeId() {
            return typeId;
        }

        public Boolean getSelectAll() {
            return selectAll;
        }

        public void setSelectAll(Boolean selectAll) {
            this.selectAll = selectAll;
        }
    }
}
