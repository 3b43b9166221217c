/*
 * Binds a list of file-upload entries to editable cards in a RecyclerView, one card per
 * FileDataModel, and writes the user's edits back into that list. onBindViewHolder resets a
 * recycled card, picks a preview background from the file extension, then calls setData to fill
 * the fields and build the tag chip through addTextView. A TextWatcher on the name, description
 * and tag fields copies the current text into the model and passes the list to
 * SelectFileClickListener.updateListAfterChanged. The delete, image and view/download clicks also
 * go through that listener or renotify the adapter. The list is held by reference and changed in
 * place, so the caller and the adapter share one set of entries, and getItemCount keeps that list
 * from being empty.
 */
package com.brilanex.digibox.Adapters;

import static com.brilanex.digibox.Utils.CommonUtils.getExtensionOfFile;
import static com.brilanex.digibox.Value.Constants.DOC_EXTENSION_TYPES;
import static com.brilanex.digibox.Value.Constants.DOWNLOAD;
import static com.brilanex.digibox.Value.Constants.EXCEL_EXTENSION_TYPES;
import static com.brilanex.digibox.Value.Constants.PDF_EXTENSION_TYPES;
import static com.brilanex.digibox.Value.Constants.POWER_POINT_EXTENSION_TPES;
import static com.brilanex.digibox.Value.Constants.VIDEO_EXTENSION_TYPES;
import static com.brilanex.digibox.Value.Constants.VIEW;
import static com.brilanex.digibox.Value.Constants.ZIP_FILE_EXTENSION_TYPES;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.model.FileDataModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UploadFileAdapter extends RecyclerView.Adapter<UploadFileAdapter.ViewHolder> {

    /**
     * Shared with the caller: the constructor keeps the passed list itself, and setData,
     * getItemCount and the delete click all change it in place.
     */
    List<FileDataModel> uploadedFileList;
    Context context;
    /**
     * Receives image taps, view/download label taps and the whole list after each saved edit or
     * removal.
     */
    SelectFileClickListener selectFileClickListener;

    public UploadFileAdapter(Context context, SelectFileClickListener selectFileClickListener, ArrayList<FileDataModel> uploadedFileList) {
        this.context = context;
        this.uploadedFileList = uploadedFileList;
        this.selectFileClickListener = selectFileClickListener;
    }

    /**
     * Replaces the contents of the held list rather than the reference, so the caller's list
     * object stays the one in use; nothing here notifies the RecyclerView, so the cards change
     * only after a notify call.
     */
    public void setData(List<FileDataModel> uploadedDataList) {
        uploadedFileList.clear();
        uploadedFileList.addAll(uploadedDataList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_new_file, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Fills a card that onBindViewHolder has already reset and switches it from the upload prompt
     * to the form. The add-users label first gets the raw isDownlable number, then is overwritten
     * with VIEW for 0 or DOWNLOAD for any other value. The add-more row shows only on the last
     * card: with three entries, only position 2 shows it.
     */
    void setData(ViewHolder holder, int position, FileDataModel dataModel, List<TextView> tagList) {
        holder.fileName.setText(dataModel.getFileName());
        holder.description.setText(dataModel.getDescription());
        holder.addUsers.setText(String.valueOf(dataModel.getIsDownlable()));
        holder.uploadImage.setImageURI(dataModel.getFileUrl());
        holder.cancelParticularPostLayout.setVisibility(View.VISIBLE);
        holder.uploadFileText.setVisibility(View.GONE);
        holder.uploadFormLayout.setVisibility(View.VISIBLE);
        // Moves each cursor to the end of the restored text, so further typing appends instead of
        // inserting at the start.
        holder.fileName.setSelection(holder.fileName.getText().length());
        holder.description.setSelection(holder.description.getText().length());
        // Tapping the card background only dismisses the keyboard.
        holder.uploadFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboardFrom(context, v);
            }
        });
        if (dataModel.getIsDownlable()==0) {
            holder.addUsers.setText(VIEW);
        } else {
            holder.addUsers.setText(DOWNLOAD);
        }
        // Adds one chip from the model's addTag string to both the flex layout and tagList; the
        // text watcher later reads the chip text from tagList.
        addTextView(context, holder.tagRecycleView, tagList, dataModel.getAddTag());
        if (position == uploadedFileList.size() - 1) {
            holder.addMoreFile.setVisibility(View.VISIBLE);
        } else {
            holder.addMoreFile.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one removable tag chip: a horizontal gray row holding the tag text and a close icon,
     * added to mainLayout and recorded in textViewList. Tapping the icon removes the row from the
     * layout and the TextView from the list, so later saves no longer read that chip.
     */
    public void addTextView(Context context, FlexboxLayout mainLayout, List<TextView> textViewList, String text) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParam.setMargins(0, 15, 0, 0);
        linearLayout.setLayoutParams(layoutParam);
        linearLayout.setBackground(context.getResources().getDrawable(R.drawable.gray_button_backgrounud));
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setPadding(20, 10, 0, 10);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        textView.requestFocus();
        textView.setTextSize(13);
        // Tags the text with the number of chips already in the layout, as a string, e.g. "0" for
        // the first chip in an empty layout.
        textView.setTag("" + mainLayout.getChildCount());
        linearLayout.addView(textView);
        ImageView addView = new ImageView(context);
        // The icon gets a fixed 70-pixel height and weight 5, against weight 1 for the text beside
        // it.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70, 5);
        linearLayout.addView(addView);
        addView.setPadding(20, 10, 20, 10);
        addView.setImageResource(R.drawable.close);
        addView.setLayoutParams(imageParams);
        textViewList.add(textView);
        mainLayout.addView(linearLayout);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.removeView(linearLayout);
                textViewList.remove(textView);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception thrown while binding is caught and logged at the end, and the card keeps
        // whatever state it had reached.
        try {
            // A new tag list for each bind, so the watcher below sees only the chips made for this
            // position.
            List<TextView> tagList = new LinkedList<>();
            FileDataModel model = uploadedFileList.get(position);
            // Detach the previous binding's watcher before the fields are cleared. Otherwise
            // setText("") would fire it, and it would write this card's blank fields into the
            // model at the old position.
            if (holder.textWatcher != null) {
                holder.fileName.removeTextChangedListener(holder.textWatcher);
                holder.description.removeTextChangedListener(holder.textWatcher);
                holder.tagField.removeTextChangedListener(holder.textWatcher);
            }
            // Return every field and visibility to the empty-prompt state, because the holder may
            // have shown another position before.
            holder.fileName.setText("");
            holder.description.setText("");
            holder.addUsers.setText("");
            holder.uploadImage.setImageDrawable(null);
            holder.uploadImage.setBackground(null);
            holder.tagRecycleView.removeAllViews();
            holder.uploadFileText.setVisibility(View.VISIBLE);
            holder.addMoreFile.setVisibility(View.GONE);
            holder.cancelParticularPostLayout.setVisibility(View.GONE);
            holder.uploadFormLayout.setVisibility(View.GONE);
            // With a single entry, the card is filled only when the entry has a non-empty file
            // URI, and otherwise stays as the bare upload prompt. This branch leaves the delete
            // and add-post visibility as it was.
            if (uploadedFileList.size() == 1) {
                if (model.getFileUrl() != null && !TextUtils.isEmpty(model.getFileUrl().toString())) {
                    // The result is prefixed with a dot before it is looked up. The first
                    // extension set that contains it picks the background, and an extension in no
                    // set gets the no-preview drawable.
                    String extension = "." + getExtensionOfFile(context, model.getFileUrl());
                    if (VIDEO_EXTENSION_TYPES.contains(extension)) {
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.play_button));
                    }
                    else if(EXCEL_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.excel));
                    }
                    else if(PDF_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.pdf));
                    }
                    else if(POWER_POINT_EXTENSION_TPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.ppt));
                    }
                    else if(ZIP_FILE_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.zip_img));
                    }
                    else if(DOC_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.word_doc));
                    } else{
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.no_preview_available_thm));
                    }
                    setData(holder, position, model, tagList);
                }
            } else {
                // With several entries, a card with a file shows the delete button and hides
                // add-post, while a card without one shows add-post. setData runs in both cases,
                // so even an entry with no file gets the filled form.
                if (model.getFileUrl() != null && !TextUtils.isEmpty(model.getFileUrl().toString())) {
                    String extension = "." + getExtensionOfFile(context, model.getFileUrl());
                    if (VIDEO_EXTENSION_TYPES.contains(extension)) {
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.play_button));
                    }
                    else if(EXCEL_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.excel));
                    }
                    else if(PDF_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.pdf));
                    }
                    else if(POWER_POINT_EXTENSION_TPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.ppt));
                    }
                    else if(ZIP_FILE_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.zip_img));
                    }
                    else if(DOC_EXTENSION_TYPES.contains(extension)){
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.word_doc));
                    }else{
                        holder.uploadImage.setBackground(context.getResources().getDrawable(R.drawable.no_preview_available_thm));
                    }
                    holder.deletePostButton.setVisibility(View.VISIBLE);
                    holder.addPost.setVisibility(View.GONE);
                } else {
                    holder.deletePostButton.setVisibility(View.GONE);
                    holder.addPost.setVisibility(View.VISIBLE);
                }
                setData(holder, position, model, tagList);
            }
            // One watcher serves all three fields, and it captures this bind's position, holder
            // and tagList.
            TextWatcher mTextEditorWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Edits are saved only when the text from the edit start onward holds no
                    // newline.
                    if (!s.toString().substring(start).contains("\n")) {
                        try {
                            // Looks up the model by the position captured at bind time and copies
                            // all three field values into it, whichever field was edited.
                            FileDataModel model = uploadedFileList.get(position);
                            model.setFileUrl(model.getFileUrl());
                            model.setFileName(holder.fileName.getText().toString());
                            model.setDescription(holder.description.getText().toString());
                            // setAddTag is called once for each chip still in tagList, in the
                            // order the chips were added.
                            for (TextView textView : tagList) {
                                String tagText = textView.getText().toString();
                                model.setAddTag(tagText);
                            }
                            // Hands the whole shared list to the listener after each saved edit;
                            // any exception here, such as an out-of-range captured position, is
                            // dropped silently.
                            selectFileClickListener.updateListAfterChanged(uploadedFileList);
                        } catch (Exception ignored) {}
                    }
                }
                public void afterTextChanged(Editable s) {
                }
            };
            holder.fileName.addTextChangedListener(mTextEditorWatcher);
            holder.description.addTextChangedListener(mTextEditorWatcher);
            holder.tagField.addTextChangedListener(mTextEditorWatcher);
            // Kept on the holder so the next bind of this holder can remove it before it changes
            // the fields.
            holder.textWatcher = mTextEditorWatcher;
            holder.addUsers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideKeyboardFrom(context,v);
                    // Passes the label view and the entry at the position captured at bind time.
                    selectFileClickListener.openDownloadViewOption(holder.addUsers, uploadedFileList.get(position));
                }
            });
            holder.deletePostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideKeyboardFrom(context, v);
                    // Reads the holder's current adapter position instead of the captured one,
                    // because earlier removals shift later entries down.
                    int removedPosition = holder.getAdapterPosition();
                    // Removes by object, which drops the first element equal to the entry at that
                    // index.
                    uploadedFileList.remove(uploadedFileList.get(removedPosition));
                    notifyItemRemoved(removedPosition);
                    // Rebinds the cards from the removed index onward, so their listeners capture
                    // the new positions.
                    notifyItemRangeChanged(removedPosition, uploadedFileList.size());
                    selectFileClickListener.updateListAfterChanged(uploadedFileList);
                }
            });
            holder.addMoreFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideKeyboardFrom(context, v);
                    // Only rebinds every card; it adds no entry to the list.
                    notifyDataSetChanged();
                }
            });
            holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideKeyboardFrom(context, v);
                    // Reports the position captured at bind time and the entry currently at that
                    // index.
                    selectFileClickListener.onClick(position,uploadedFileList.get(position));
                }
            });
        } catch (Exception e) {
            Log.d("Upload file", e.getMessage(), e);
        }

    }

    /**
     * When the list is empty, adds a blank FileDataModel to the shared list first. The count is
     * therefore never below 1, and one empty upload card is always shown.
     */
    @Override
    public int getItemCount() {
        if (uploadedFileList.size() == 0) {
            uploadedFileList.add(new FileDataModel());
        } else {
            uploadedFileList.size();
        }
        return uploadedFileList.size();
    }

    /**
     * Callbacks to the hosting screen; updateListAfterChanged receives the same list object that
     * this adapter changes.
     */
    public interface SelectFileClickListener {
        void onClick(int position, FileDataModel fileDataModel);

        void openDownloadViewOption(TextView addUserButton, FileDataModel fileDataModel);

        void updateListAfterChanged(List<FileDataModel> fileList);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        CardView deletePostButton;
        EditText fileName;
        CardView addPost;
        FlexboxLayout tagRecycleView;
        EditText description;
        ImageView uploadImage;
        EditText tagField;
        LinearLayout cancelParticularPostLayout;
        LinearLayout uploadFormLayout;
        LinearLayout addMoreFile;
        TextView uploadFileText;
        TextView addUsers;
        TextView addMoreOption;
        LinearLayout uploadFileLayout;
        /**
         * The watcher attached at the last bind; null until the holder is first bound.
         */
        TextWatcher textWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deletePostButton = itemView.findViewById(R.id.delete_upload_post);
            fileName = itemView.findViewById(R.id.upload_fileName);
            addPost = itemView.findViewById(R.id.add_post);
            tagRecycleView = itemView.findViewById(R.id.tag_recycleview);
            description = itemView.findViewById(R.id.upload_desscription);
            uploadImage = itemView.findViewById(R.id.uploaded_image);
            tagField = itemView.findViewById(R.id.tags_filed);
            cancelParticularPostLayout = itemView.findViewById(R.id.cancel_particular_post_layout);
            uploadFormLayout = itemView.findViewById(R.id.upload_form_latout);
            addMoreFile = itemView.findViewById(R.id.add_more_files);
            uploadFileText = itemView.findViewById(R.id.upload_file_text);
            addUsers = itemView.findViewById(R.id.add_users);
            uploadFileLayout = itemView.findViewById(R.id.upload_file_layout);
        }
    }
}
