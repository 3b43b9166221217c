/*
 * Drives an editable list of pending uploads, one row per DataModel in a list the adapter edits in
 * place. getView inflates a fresh row, picks a preview icon from the file's extension, and fills
 * the form through setData. Only after that does it attach listeners, so the initial fill is not
 * written back. Edits to name, description and tag chips are copied into the model at that
 * position and handed back through SelectFileClickListener.updateListAfterChanged. Taps on the
 * preview and the view/download label go to the listener, while delete and add-more change the
 * list and redraw.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.flexbox.FlexboxLayout;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UploadArrayAdapter extends ArrayAdapter {
    Context context;
    /**
     * The adapter adds, removes and edits entries of this list object directly, and getCount may
     * append to it, so every reference to it sees the same changes.
     */
    List<DataModel> uploadedFileList;
    List<String> tagList = new LinkedList<>();
    UploadArrayAdapter.SelectFileClickListener selectFileClickListener;

    public UploadArrayAdapter(Context context,
                              UploadArrayAdapter.SelectFileClickListener selectFileClickListener,
                              List<DataModel> uploadedFileList) {
        // No layout resource and no items are given to ArrayAdapter; rows and their count come
        // only from uploadedFileList through the overridden getView and getCount.
        super(context, 0);
        this.context = context;
        this.uploadedFileList = uploadedFileList;
        this.selectFileClickListener = selectFileClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so listeners and tag
        // chips from an earlier position are never carried into this row.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_new_file,
                parent, false);
        // This local list shadows the field and holds only this row's chip TextViews, so the text
        // watcher can copy their text into the model.
        List<TextView> tagList = new LinkedList<>();
        ViewHolder holder = new ViewHolder(mView);


        DataModel dataModel = uploadedFileList.get(position);
        // The model is stored on the chip container so a chip's remove button in addTextView can
        // find which model to drop the tag from.
        holder.tagRecycleView.setTag(dataModel);


        // The row starts blank, with only the upload prompt shown; the branches below switch to
        // the form when they call setData.
        holder.fileName.setText("");
        holder.description.setText("");
        holder.addUsers.setText("");
        holder.uploadImage.setImageDrawable(null);

        holder.uploadFileText.setVisibility(View.VISIBLE);
        holder.addMoreFile.setVisibility(View.GONE);
        holder.cancelParticularPostLayout.setVisibility(View.GONE);
        holder.uploadFormLayout.setVisibility(View.GONE);

        // With a single row the form appears only once a file URL is set, so an empty first row
        // shows just the prompt. With several rows setData always runs, and blank rows get the add
        // button instead of delete.
        if (uploadedFileList.size() == 1) {
            if (dataModel.getFileUrl() != null &&
                    !TextUtils.isEmpty(dataModel.getFileUrl().toString())) {

                // A dot is prefixed so the extension matches the dotted entries in the Constants
                // sets, e.g. "pdf" becomes ".pdf", which selects ic_pdf below.
                String mExtension = "." + CommonUtils.getExtensionOfFile(context,
                        dataModel.getFileUrl());


                if (Constants.VIDEO_EXTENSION_TYPES.contains(mExtension)) {
                    // A video shows its thumbnail, or the generic video icon when no thumbnail
                    // bitmap could be made.
                    Bitmap mBitmap = CommonUtils.getVideoThumbnailBitmap(context, dataModel.getFileUrl());

                    if (mBitmap != null) {
                        holder.uploadImage.setImageBitmap(mBitmap);
                    } else {
                        holder.uploadImage.setImageResource(R.drawable.ic_video);
                    }


                } else if (Constants.IMAGE_EXTENSION_TYPES.contains(mExtension)) {

                    if (dataModel.getFileUrl() != null &&
                            !TextUtils.isEmpty(dataModel.getFileUrl().toString())) {
                        holder.uploadImage.setImageURI(dataModel.getFileUrl());
                    } else {
                        holder.uploadImage.setImageResource(R.drawable.ic_image);
                    }
                } else if (Constants.EXCEL_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_excel);

                } else if (Constants.PDF_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_pdf);

                } else if (Constants.POWER_POINT_EXTENSION_TPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_ppt);
                } else if (Constants.ZIP_FILE_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_zip);
                } else if (Constants.DOC_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_doc);
                } else {
                    // Any extension outside the listed sets gets the no-preview icon.
                    holder.uploadImage.setImageResource(R.drawable.ic_no_preview);
                }
                setData(holder, position, dataModel, tagList);
            }
        } else {
            if (dataModel.getFileUrl() != null && !TextUtils.isEmpty(dataModel.getFileUrl().toString())) {

                String mExtension = "." + CommonUtils.getExtensionOfFile(context,
                        dataModel.getFileUrl());
                if (Constants.VIDEO_EXTENSION_TYPES.contains(mExtension)) {

                    Bitmap mBitmap = CommonUtils.getVideoThumbnailBitmap(context, dataModel.getFileUrl());

                    if (mBitmap != null) {
                        holder.uploadImage.setImageBitmap(mBitmap);
                    } else {
                        holder.uploadImage.setImageResource(R.drawable.ic_video);

                    }

                } else if (Constants.IMAGE_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageURI(dataModel.getFileUrl());

                } else if (Constants.EXCEL_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_excel);

                } else if (Constants.PDF_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_pdf);

                } else if (Constants.POWER_POINT_EXTENSION_TPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_ppt);
                } else if (Constants.ZIP_FILE_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_zip);
                } else if (Constants.DOC_EXTENSION_TYPES.contains(mExtension)) {

                    holder.uploadImage.setImageResource(R.drawable.ic_doc);
                } else {
                    holder.uploadImage.setImageResource(R.drawable.ic_no_preview);
                }

                // Delete is offered only on rows that already hold a file; empty rows show the add
                // button instead.
                holder.deletePostButton.setVisibility(View.VISIBLE);
                holder.addPost.setVisibility(View.GONE);
            } else {
                holder.deletePostButton.setVisibility(View.GONE);
                holder.addPost.setVisibility(View.VISIBLE);

            }

            setData(holder, position, dataModel, tagList);
        }

        // One watcher is shared by the name, description and tag fields, and each saved change
        // rewrites the model from the row's current views.
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {


                // i is where the change starts, so the model is saved only when the text from i
                // onward has no newline. For "abc" plus a typed "d", i=3 and the
                // tail is "d", so it saves. Deleting "c" leaves "ab" with i=2 and an empty tail,
                // which also saves. Clearing the tag field after Enter likewise saves.
                if (!charSequence.toString().substring(i).contains("\n")) {


                        try {
                            // The model is looked up again by position when the text changes. Any
                            // exception during the save is caught and the save is skipped.
                            DataModel dataModel = uploadedFileList.get(position);
                            dataModel.setFileUrl(dataModel.getFileUrl());
                            dataModel.setFileName(holder.fileName.getText().toString());
                            dataModel.setDescription(holder.description.getText().toString());
                            // Tags are only added here. The set drops duplicates, so re-adding
                            // every chip on each keystroke leaves it unchanged, and removal
                            // happens only through a chip's close button.
                            for (TextView tagTextVeiw : tagList) {
                                dataModel.addTag(tagTextVeiw.getText().toString());
                            }
                            // The whole list goes back to the listener after every saved edit.
                            selectFileClickListener.updateListAfterChanged(uploadedFileList);
                        } catch (Exception e) {
                        }

                }
            }

            public void afterTextChanged(Editable editable) {
            }
        };

        // Attached after setData has filled the fields, so those setText calls do not trigger a
        // save.
        holder.fileName.addTextChangedListener(textWatcher);
        holder.description.addTextChangedListener(textWatcher);
        holder.tagField.addTextChangedListener(textWatcher);


        holder.tagField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Only the key-down of Enter is handled. Returning true marks it consumed, so the
                // field's own Enter handling does not run.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {

                    CommonUtils.hideKeyboardFrom(context, view);

                    // The check uses the model captured when the row was built. Entering "work"
                    // twice gives one chip and one tag.
                    if (!dataModel.returnTags().contains(holder.tagField.getText().toString())) {
                        addTextView(context, holder.tagRecycleView, tagList,
                                holder.tagField.getText().toString());
                        dataModel.addTag(holder.tagField.getText().toString());
                    }

                    // Clearing the field fires the watcher with an empty tail, which saves the
                    // model including the new chip.
                    holder.tagField.getText().clear();
                    return true;
                }
                return false;
            }
        });

        holder.addUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonUtils.hideKeyboardFrom(context, view);

                // The label view itself is passed, so the listener can change its text. The label
                // and the view-type icon open the same option.
                selectFileClickListener.openDownloadViewOption(holder.addUsers,
                        uploadedFileList.get(position));
            }
        });


        holder.imgSelectViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                CommonUtils.hideKeyboardFrom(context, view);

                selectFileClickListener.openDownloadViewOption(holder.addUsers,
                        uploadedFileList.get(position));
            }
        });

        holder.deletePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboardFrom(context, view);
                // remove(Object) takes out the first element equal to this model, and DataModel
                // keeps Object equality, so this instance goes. If it was the last row, getCount
                // adds a blank one on redraw.
                uploadedFileList.remove(uploadedFileList.get(position));
                selectFileClickListener.updateListAfterChanged(uploadedFileList);
                notifyDataSetChanged();
            }
        });

        holder.addMoreFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboardFrom(context, view);
                // The new blank row is not reported to the listener until one of its fields is
                // edited.
                uploadedFileList.add(new DataModel());
                notifyDataSetChanged();
            }
        });

        holder.uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboardFrom(context, view);

                // The preview tap hands the position and its model to the listener, which is where
                // a file gets chosen for this row.
                selectFileClickListener.onClick(position, uploadedFileList.get(position));
            }
        });


        return mView;
    }

    /**
     * Fills the form from the model and switches the row from the prompt to the form. The caller
     * must have reset the row's views first, because the chips here are added on top of whatever
     * the container already holds.
     */
    void setData(ViewHolder holder, int position, DataModel dataModel, List<TextView> tagList) {

        holder.fileName.setText(dataModel.getFileName());
        holder.description.setText(dataModel.getDescription());
        holder.addUsers.setText(String.valueOf(dataModel.getIsDownlable()));


        holder.cancelParticularPostLayout.setVisibility(View.VISIBLE);
        holder.uploadFileText.setVisibility(View.GONE);
        holder.uploadFormLayout.setVisibility(View.VISIBLE);

        // The cursor moves to the end of the restored text so typing continues after it.
        holder.fileName.setSelection(holder.fileName.getText().length());
        holder.description.setSelection(holder.description.getText().length());

        holder.uploadFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboardFrom(context, view);
            }
        });

        // An isDownlable of 0 shows the view label; any other value shows the download label.
        if (dataModel.getIsDownlable() == 0) {
            holder.addUsers.setText(Constants.VIEW);
        } else {
            holder.addUsers.setText(Constants.DOWNLOAD);
        }


        // Chips are rebuilt from the model's tag set, in HashSet iteration order, which need not
        // match the order the tags were entered.
        for (Object tag : dataModel.returnTags()) {
            addTextView(context, holder.tagRecycleView, tagList, (String) tag);
        }


        // Only the last row offers add-more. With three rows, position 2 shows it and positions 0
        // and 1 hide it.
        if (position == uploadedFileList.size() - 1) {
            holder.addMoreFile.setVisibility(View.VISIBLE);
        } else {
            holder.addMoreFile.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // An empty list is given one blank DataModel here, so the adapter never reports zero rows
        // and always shows an upload prompt.
        if (uploadedFileList.size() == 0)
            uploadedFileList.add(new DataModel());
        return uploadedFileList.size();
    }

    /**
     * The contents are replaced inside the same list object. Rows show the new data only after
     * notifyDataSetChanged is called.
     */
    public void setData(List<DataModel> uploadedDataList) {
        uploadedFileList.clear();
        uploadedFileList.addAll(uploadedDataList);
    }


    /**
     * Holds one pending upload's form state: the chosen file URI, name, description, view/download
     * flag and tags.
     */
    public static class DataModel {

        public String getRandomNumber() {
            return randomNumber;
        }

        public void setRandomNumber(String randomNumber) {
            this.randomNumber = randomNumber;
        }

        String randomNumber;
        String fileName;
        Uri fileUrl;
        String description;
        /**
         * An isDownlable of 0 shows the view label in the row; any other value shows the download
         * label.
         */
        int isDownlable;
        /**
         * A HashSet, so a tag is stored at most once and insertion order is not kept.
         */
        Set<String> tagList = new HashSet<>();
        String fileExtension;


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

        public void addTag(String tag) {
            tagList.add(tag);
        }

        /**
         * Returns the live raw set, not a copy: callers cast each element to String, and changes
         * through it change the model.
         */
        public Set returnTags() {
            return tagList;
        }

        public void removeTag(String tag) {
            tagList.remove(tag);
        }

        public String getFileExtension() {
            return fileExtension;
        }

        public void setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
        }
    }

    /**
     * Looks up one inflated row's child views by id. A new instance is built in each getView and
     * is not stored on the view.
     */
    public class ViewHolder {

        CardView deletePostButton;
        EditText fileName;
        FlexboxLayout tagRecycleView;
        EditText description;
        ImageView uploadImage;
        ImageView imgSelectViewType;
        EditText tagField;
        LinearLayout cancelParticularPostLayout;
        LinearLayout uploadFormLayout;
        LinearLayout addMoreFile;
        TextView uploadFileText;
        TextView addUsers;
        LinearLayout uploadFileLayout;
        TextView addMoreOption;
        CardView addPost;
        CardView cardView;



        public ViewHolder(View mView) {
            deletePostButton = mView.findViewById(R.id.delete_upload_post);
            fileName = mView.findViewById(R.id.upload_fileName);
            addPost = mView.findViewById(R.id.add_post);
            tagRecycleView = mView.findViewById(R.id.tag_recycleview);
            description = mView.findViewById(R.id.upload_desscription);
            uploadImage = mView.findViewById(R.id.uploaded_image);
            imgSelectViewType = mView.findViewById(R.id.imgSelectViewType);
            tagField = mView.findViewById(R.id.tags_filed);
            cancelParticularPostLayout = mView.findViewById(R.id.cancel_particular_post_layout);
            uploadFormLayout = mView.findViewById(R.id.upload_form_latout);
            addMoreFile = mView.findViewById(R.id.add_more_files);
            uploadFileText = mView.findViewById(R.id.upload_file_text);
            addUsers = mView.findViewById(R.id.add_users);
            uploadFileLayout = mView.findViewById(R.id.upload_file_layout);
        }
    }

    /**
     * Builds one tag chip: a horizontal row with a gray background, holding the tag text and a
     * close icon. The chip is appended to the container and its TextView is registered in
     * textViewList.
     */
    public void addTextView(Context context, FlexboxLayout mainLayout, List<TextView> textViewList, String title) {


        /* Add Linear Layout */
        final LinearLayout linear = new LinearLayout(context);

        /* Add LayoutParams to linear layout */
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        // Margins, padding and the icon's 70 height are raw pixels, not density-scaled units.
        linearParams.setMargins(0, 15, 0, 0);
        linear.setLayoutParams(linearParams);
        linear.setBackground(context.getResources().getDrawable(R.drawable.gray_button_backgrounud));

        /* Add Text View */
        final TextView editText = new TextView(context);

        /* Add LayoutParams to text view */
        ViewGroup.LayoutParams editTextParams = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);

        editText.setLayoutParams(editTextParams);
        editText.setText(title);
        editText.setPadding(20, 10, 0, 10);
        editText.setTextColor(context.getResources().getColor(R.color.black));
        editText.requestFocus();
        editText.setTextSize(13);
        // The tag is the container's child count before this chip is added, as a string; the third
        // chip gets "2". It is not renumbered when earlier chips are removed.
        editText.setTag(mainLayout.getChildCount() + "");
        linear.addView(editText);

        /* Add remove image next to the text view */
        final ImageView removeTag = new ImageView(context);

        /* Set ImageIcon as cancel icon*/
        LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70, 5f);
        linear.addView(removeTag);
        removeTag.setPadding(20, 10, 20, 10);
        removeTag.setImageResource(R.drawable.close);
        removeTag.setLayoutParams(layoutParams);

        // Registering the TextView lets the row's text watcher copy this tag into the model on the
        // next saved edit.
        textViewList.add(editText);


        /* Add linear layout to the tag container */
        mainLayout.addView(linear);


        /* Add onClick Listener to remove button to remove the tag */
        removeTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /* Remove the row*/
                mainLayout.removeView(linear);
                // Removing a chip drops it from the list and from the model's tag set.
                textViewList.remove(editText);
                // The container's tag holds the row's DataModel, set when getView built the row.
                // Without it only the view and list entry are removed.
                if (mainLayout.getTag() instanceof DataModel) {
                    ((DataModel) mainLayout.getTag()).removeTag(editText.getText().toString());
                }


            }
        });
    }

    /**
     * Callbacks to the screen hosting the adapter. They fire for a preview tap, a tap on the
     * view/download label or icon, and after edits or deletions that change the list.
     */
    public interface SelectFileClickListener {
        void onClick(int position, DataModel dataModel);

        void openDownloadViewOption(TextView editText, DataModel dataModel);

        void updateListAfterChanged(List<DataModel> uploadedFileList);
    }
}
