/*
 * Fills a RecyclerView with file and folder cards, one per position, from three parallel lists.
 * The lists are a JSONObject of row details, a MyBoxxData.FileFolder holding the selection state,
 * and an id list whose size alone sets the item count. Each bind reads the JSON "type" to choose
 * folder or file, then draws the icon, star and checkbox and wires the click handlers. Folder icon
 * taps open SubFolderFragement and file card taps open FileDetails in R.id.container, both skipped
 * when is_recycle_bin is non-zero. Option menu, star and checkbox events go back to the
 * OnItemClickListener.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.brilanex.digibox.Fragement.FileDetails;
import com.brilanex.digibox.Fragement.SubFolderFragement;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.model.MyBoxxData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder>{
    String TAG = getClass().getName();
    Context context;
    OnItemClickListener onItemClickListener;
    /**
     * Row details by position; must have an entry for every position counted from
     * fileFolderIdList.
     */
    List <JSONObject> fileFolderDetailsList;
    /**
     * Parallel to fileFolderDetailsList; only getSelectAll() is read from it, to set each row's
     * checkbox.
     */
    ArrayList<MyBoxxData.FileFolder> fileFolderArrayList;
    /**
     * Raw list used only for its size in getItemCount.
     */
    List fileFolderIdList;
    /**
     * Forwarded to SubFolderFragement when a folder opens; it has nothing to do with the int
     * viewType parameter of onCreateViewHolder, which is ignored because every row uses one
     * layout.
     */
    String viewType;
    /**
     * Passed, together with parentFolderId as a string, to FileDetails.newInstance when a file
     * card is tapped.
     */
    Fragment fragment;
    int parentFolderId;
    /**
     * Callbacks for events this adapter leaves to its host; each position argument is the adapter
     * position captured when the row was bound.
     */
    public interface OnItemClickListener {
         void onClick(int position, JSONObject fileFolderIdDetailsMap);

         void onCheckCheckBox(int position, boolean isChecked);

        /**
         * selectedFlag is 1 when the row is currently unstarred and should become starred, 0
         * otherwise; selectedType is the row's JSON "type".
         */
        void onClickStar(int position,int typeId,int selectedFlag,String selectedType);
    }

    public CardViewAdapter(Context context, OnItemClickListener onItemClickListener, List<JSONObject> fileFolderIdDetailsMap, ArrayList<MyBoxxData.FileFolder> fileFolderArrayList, List fileFolderIdList, String viewType,int parentFolderID,Fragment fragment) {
        this.context = context;
        this.parentFolderId = parentFolderID;
        this.onItemClickListener = onItemClickListener;
        this.fileFolderDetailsList = fileFolderIdDetailsMap;
        this.fileFolderArrayList = fileFolderArrayList;
        this.fileFolderIdList = fileFolderIdList;
        this.fragment = fragment;
        this.viewType = viewType;
    }

    @NonNull
    @Override
    public CardViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses folder_card_design regardless of viewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_card_design,parent,false);
        return new CardViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewAdapter.ViewHolder holder, int position) {
        try {
            // Holders are not recycled for other positions, so per-row changes such as the folder
            // background, which is set only for recognized colors, cannot show up on a different
            // row.
            holder.setIsRecyclable(false);

            // optString and optInt return "" and 0 for missing keys, so a missing is_recycle_bin
            // counts as not in the recycle bin and a missing star_file as unstarred.
            JSONObject fileFolderDetails = fileFolderDetailsList.get(position);
            MyBoxxData.FileFolder fileFolder = fileFolderArrayList.get(position);
            final String type = fileFolderDetails.optString("type");
            String folderColor = fileFolderDetails.optString("folder_color");
            int isRecycleBin = fileFolderDetails.optInt("is_recycle_bin");
            String starFlag = fileFolderDetails.optString("star_file");
            // Any non-empty star_file value, whatever its content, counts as starred.
            if (!TextUtils.isEmpty(starFlag)) {
                holder.imgStar.setImageResource(R.drawable.ic_star_fill_new);
            } else {
                holder.imgStar.setImageResource(R.drawable.ic_rating_un_fill_new);
            }
            // A null getSelectAll() leaves the box unchecked; the state is set here before this
            // bind attaches its checkbox listener further down.
            if (fileFolder.getSelectAll() != null && fileFolder.getSelectAll()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The comparison ignores case; every other value, including an empty type, is drawn as
            // a file.
            if (type.equalsIgnoreCase(Constants.FOLDER)) {

                holder.fileName.setText(fileFolderDetails.optString("type_name"));
                // Shape and background change only for a non-empty color found in
                // FOLDER_COLOR_LIST_SMALL; other folders keep the layout's defaults.
                if (null != folderColor && (!TextUtils.isEmpty(folderColor)) && Constants.FOLDER_COLOR_LIST_SMALL.contains(folderColor)) {
                    // Bottom-right corner takes carder_corner and the other three take the top
                    // dimension; the file branch below applies the same shape.
                    holder.folderFileImage.setShapeAppearanceModel(holder.folderFileImage.getShapeAppearanceModel()
                            .toBuilder()
                            .setBottomRightCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.carder_corner))
                            .setBottomLeftCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top))
                            .setTopLeftCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top))
                            .setTopRightCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top))
                            .build());
                    // Matched by substring in this order, so the first color word found wins: a
                    // name containing both "blue" and "green" gets the blue background, and a
                    // listed name containing none of these words gets other_circular.
                    if (folderColor.contains("red")) {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.red_circular));
                    } else if (folderColor.contains("blue")) {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.blue_circular));
                    } else if (folderColor.contains("green")) {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.green_circular));
                    } else if (folderColor.contains("orange")) {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.orange_circular));
                    } else if (folderColor.contains("yellow")) {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.yellow_circular));
                    } else if (folderColor.contains("pink")) {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.pink_circular));
                    } else if (folderColor.contains("purple")) {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.purple_circular));
                    } else {
                        holder.rlFolderFileIcon.setBackground(context.getDrawable(R.drawable.other_circular));
                    }
                }
                // Only the folder icon opens a folder, because the card-wide listener below acts
                // on files alone; is_recycle_bin is read again at click time from the same
                // JSONObject.
                holder.folderFileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.hideKeyboardFrom(context, v);
                        int isRecycleBin = fileFolderDetails.optInt("is_recycle_bin");
                        if (isRecycleBin == 0) {
                            int typeId = fileFolderDetails.optInt("type_id");
                            SubFolderFragement fragement = new SubFolderFragement(viewType, Constants.CARD_VIEW_TYPE, fileFolderDetails, typeId);
                            CommonUtils.addFragment(CommonUtils.getActFragManger(context), fragement, R.id.container);
                        }

                    }
                });
            }
            else {
                holder.fileName.setText(fileFolderDetails.optString("title"));
                String extension = fileFolderDetails.optString("extension");
                String typeUrl = fileFolderDetails.optString("type_url");
                holder.folderFileImage.setShapeAppearanceModel(holder.folderFileImage.getShapeAppearanceModel()
                        .toBuilder()
                        .setBottomRightCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.carder_corner))
                        .setBottomLeftCorner(CornerFamily.ROUNDED,context.getResources().getDimension(R.dimen.top))
                        .setTopLeftCorner(CornerFamily.ROUNDED,context.getResources().getDimension(R.dimen.top))
                        .setTopRightCorner(CornerFamily.ROUNDED,context.getResources().getDimension(R.dimen.top))
                        .build());

                // Only image extensions load a real preview, fetched by Glide from type_url with a
                // placeholder shown until it arrives; other kinds get a fixed icon from the first
                // matching extension list in this order, with ic_no_preview as the fallback.
                if (Constants.IMAGE_EXTENSION_TYPES.contains(extension)) {
                    Glide.with(context)
                            .load(typeUrl)
                            .placeholder(R.drawable.ic_image)
                            .centerCrop()
                            .into(holder.folderFileImage);
                } else if (Constants.VIDEO_EXTENSION_TYPES.contains(extension)) {
                    holder.folderFileImage.setImageResource(R.drawable.ic_video);
                } else if (Constants.EXCEL_EXTENSION_TYPES.contains(extension)) {
                    holder.folderFileImage.setImageResource(R.drawable.ic_excel);
                } else if (Constants.PDF_EXTENSION_TYPES.contains(extension)) {
                    holder.folderFileImage.setImageResource(R.drawable.ic_pdf);
                } else if (Constants.POWER_POINT_EXTENSION_TPES.contains(extension)) {
                    holder.folderFileImage.setImageResource(R.drawable.ic_ppt);
                } else if (Constants.ZIP_FILE_EXTENSION_TYPES.contains(extension)) {
                    holder.folderFileImage.setImageResource(R.drawable.ic_zip);
                } else if (Constants.DOC_EXTENSION_TYPES.contains(extension)) {
                    holder.folderFileImage.setImageResource(R.drawable.ic_doc);
                } else {
                    holder.folderFileImage.setImageResource(R.drawable.ic_no_preview);
                }
            }

            // Opens FileDetails only for rows outside the recycle bin whose type equals FILE,
            // ignoring case; folder cards do nothing here. type_id and created_by go through
            // optInt, so a missing one is sent as "0".
            holder.folderCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideKeyboardFrom(context, v);
                    int isRecycleBin = fileFolderDetails.optInt("is_recycle_bin");
                    if (isRecycleBin == 0) {
                        if (type.equalsIgnoreCase(Constants.FILE)) {
                            String typeId = String.valueOf(fileFolderDetails.optInt("type_id"));
                            String createdBy = String.valueOf(fileFolderDetails.optInt("created_by"));
                            CommonUtils.addFragment(CommonUtils.getActFragManger(context), FileDetails.newInstance(typeId, String.valueOf(parentFolderId), createdBy, fragment), R.id.container);
                        }
                    }
                }
            });
            holder.optionMen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value from this bind, not looked up again at click time.
                    onItemClickListener.onClick(position, fileFolderDetails);
                }
            });
            holder.imgStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the target state, not the current one: an empty star_file gives
                    // selectedFlag 1 and any other value gives 0. The icon is not changed here and
                    // only updates on a later bind.
                    int typeId = fileFolderDetails.optInt("type_id");
                    String starFlag = fileFolderDetails.optString("star_file");
                    String type = fileFolderDetails.optString("type");
                    int selectedFlag = 0;
                    if (TextUtils.isEmpty(starFlag)) {
                        selectedFlag = 1;
                    }
                    onItemClickListener.onClickStar(position, typeId, selectedFlag, type);
                }
            });
            // Fires on user taps and on any later setChecked on this box, reporting the new state
            // with the bound position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    onItemClickListener.onCheckCheckBox(position, isCheck);
                }
            });
        }
        catch (Exception e){
            // Any exception during binding, such as an index past the end of one of the lists, is
            // logged at debug level and ends the rest of this row's setup.
            Log.d(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0; otherwise the count is the size of fileFolderIdList, not
        // of the lists read in onBindViewHolder.
        return (fileFolderIdList != null && fileFolderIdList.size() > 0) ? fileFolderIdList.size() : 0;
    }

    /**
     * Looks up the card's views once per holder by their ids in folder_card_design.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView fileName;
        /**
         * optionMen is the option menu card whose tap goes to OnItemClickListener.onClick.
         */
        ShapeableImageView folderFileImage;CardView optionMen;
        CheckBox checkBox;
        CoordinatorLayout folderCardLayout;
        ImageView imgStar;
        RelativeLayout rlFolderFileIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rlFolderFileIcon = itemView.findViewById(R.id.rlFolderFileIcon);
            fileName = itemView.findViewById(R.id.folder_name);
            folderFileImage = itemView.findViewById(R.id.folder_file_icon);
            optionMen = itemView.findViewById(R.id.option_menu);
            checkBox = itemView.findViewById(R.id.checkBox);
            folderCardLayout = itemView.findViewById(R.id.folder_card_layout);
            imgStar = itemView.findViewById(R.id.imgStar);

        }
    }
}
