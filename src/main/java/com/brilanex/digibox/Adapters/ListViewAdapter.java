/*
 * Shows the files and folders of one folder as list rows in a RecyclerView, taking each row's data
 * from a JSON object and its selection state from a parallel list of MyBoxxData.FileFolder at the
 * same position. Folder rows get a colored circular icon and open SubFolderFragement when tapped.
 * File rows get an icon chosen by extension, or a Glide-loaded image, and open FileDetails. Menu
 * taps and checkbox changes are passed back through ListOnItemClickListener with the row position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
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

/**
 * Row count comes from fileFolderIdList, while binding reads fileFolderDetailsList and
 * fileFolderIdDetailsMap at the same position, so both need at least as many entries as
 * fileFolderIdList.
 */
public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> {
	Context context;
	/**
	 * Passed on unchanged to SubFolderFragement when a folder row is opened; it is separate from
	 * the int viewType that onCreateViewHolder receives.
	 */
	String viewType;
	String TAG = getClass().getName();
	List<JSONObject> fileFolderDetailsList;
	List<MyBoxxData.FileFolder> fileFolderIdDetailsMap;
	List fileFolderIdList;
	Fragment fragment;
	/**
	 * Id of the folder being shown, handed to FileDetails as a string when a file row is opened.
	 */
	int parentFolderId;
	ListOnItemClickListener listOnItemClickListener;
	
	public ListViewAdapter(Context context, ListOnItemClickListener listOnItemClickListener, List<JSONObject> fileFolderDetailsList, ArrayList<MyBoxxData.FileFolder> fileFolderIdDetailsMap, List fileFolderIdList, String viewType, int parentFolderId, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.parentFolderId = parentFolderId;
		this.fileFolderIdDetailsMap = fileFolderIdDetailsMap;
		this.fileFolderDetailsList = fileFolderDetailsList;
		this.fileFolderIdList = fileFolderIdList;
		this.listOnItemClickListener = listOnItemClickListener;
		this.viewType = viewType;
	}
	
	@NonNull
	@Override
	public ListViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_design, parent, false);
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		try {
			// The holder is kept out of the recycle pool, so its checkbox is not handed to another
			// position while it still carries the old listener.
			holder.setIsRecyclable(false);
			JSONObject fileFolderDetails = fileFolderDetailsList.get(position);
			// Row position is used as the index here, so the selection entry for a row must sit at
			// the same index as its JSON details.
			MyBoxxData.FileFolder object = fileFolderIdDetailsMap.get(position);
			holder.createdDate.setText(fileFolderDetails.optString("created_date"));
			// getSelectAll() returns a Boolean that may be null, so null counts as unchecked.
			// Because the listener is attached only after this, setting the state here does not
			// reach the new listener.
			if (object.getSelectAll() != null && object.getSelectAll()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			/** Folder setAdapter Data */
			if (fileFolderDetails.optString("type").equalsIgnoreCase(Constants.FOLDER)) {
				String folderColor = fileFolderDetails.optString("folder_color");
				holder.fileName.setText(fileFolderDetails.optString("type_name"));
				// optString gives "" for a missing key, so a folder without a color keeps the
				// background from the layout.
				if (folderColor != null && !TextUtils.isEmpty(folderColor)) {
					// For a known color, the first name it contains wins, checked in the order
					// red, blue, green, orange, yellow, pink, purple. For example, a value
					// containing "blue" gets blue_circular, and a known value matching none of
					// them gets other_circular.
					if (Constants.FOLDER_COLOR_LIST_SMALL.contains(folderColor)) {
						if (folderColor.contains("red"))
							holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.red_circular));
						else if (folderColor.contains("blue"))
							holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.blue_circular));
						else if (folderColor.contains("green"))
							holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.green_circular));
						else if (folderColor.contains("orange"))
							holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.orange_circular));
						else if (folderColor.contains("yellow"))
							holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.yellow_circular));
						else if (folderColor.contains("pink"))
							holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.pink_circular));
						else if (folderColor.contains("purple"))
							holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.purple_circular));
						else holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.other_circular));
					} else {
						// For an unknown color, the bottom-right corner is rounded by
						// carder_corner and the other three by the top dimension, and the neutral
						// background is used.
						holder.folderFileImage.setShapeAppearanceModel(holder.folderFileImage.getShapeAppearanceModel().toBuilder().setBottomRightCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.carder_corner)).setBottomLeftCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top)).setTopLeftCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top)).setTopRightCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top)).build());
						holder.llFolderFileIcon.setBackground(context.getDrawable(R.drawable.other_circular));
					}
				}
				holder.listLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CommonUtils.hideKeyboardFrom(context, view);
						// The subfolder screen gets the whole folder JSON and its type_id as the
						// folder to open, and is added into R.id.container.
						SubFolderFragement subFolderFragement = new SubFolderFragement(viewType, Constants.LIST_VIEW_TYPE, fileFolderDetails, fileFolderDetails.optInt("type_id"));
						CommonUtils.addFragment(CommonUtils.getActFragManger(context), subFolderFragement, R.id.container);
					}
				});
			} else {
				holder.fileName.setText(fileFolderDetails.optString("title"));
				String typeUrl = fileFolderDetails.optString("type_url");
				// The patch card is shown only when the file has no type_url.
				if (!TextUtils.isEmpty(typeUrl)) {
					holder.patchCardIcon.setVisibility(View.GONE);
				} else {
					holder.patchCardIcon.setVisibility(View.VISIBLE);
				}
				context.getResources().getDimension(R.dimen.carder_corner);
				String fileExtension = fileFolderDetails.optString("extension");
				/** Apply rounded corner */
				holder.folderFileImage.setShapeAppearanceModel(holder.folderFileImage.getShapeAppearanceModel().toBuilder().setBottomRightCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.carder_corner)).setBottomLeftCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top)).setTopLeftCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top)).setTopRightCorner(CornerFamily.ROUNDED, context.getResources().getDimension(R.dimen.top)).build());
				// The first extension set that contains the extension decides the icon. Images
				// load from type_url through Glide with ic_image as the placeholder, and an
				// extension in none of the sets gets ic_no_preview.
				if (Constants.IMAGE_EXTENSION_TYPES.contains(fileExtension))
					Glide.with(context).load(typeUrl).placeholder(R.drawable.ic_image).centerCrop().into(holder.folderFileImage);
				else if (Constants.VIDEO_EXTENSION_TYPES.contains(fileExtension))
					holder.folderFileImage.setImageResource(R.drawable.ic_video);
				else if (Constants.EXCEL_EXTENSION_TYPES.contains(fileExtension))
					holder.folderFileImage.setImageResource(R.drawable.ic_excel);
				else if (Constants.PDF_EXTENSION_TYPES.contains(fileExtension))
					holder.folderFileImage.setImageResource(R.drawable.ic_pdf);
				else if (Constants.POWER_POINT_EXTENSION_TPES.contains(fileExtension))
					holder.folderFileImage.setImageResource(R.drawable.ic_ppt);
				else if (Constants.ZIP_FILE_EXTENSION_TYPES.contains(fileExtension))
					holder.folderFileImage.setImageResource(R.drawable.ic_zip);
				else if (Constants.DOC_EXTENSION_TYPES.contains(fileExtension))
					holder.folderFileImage.setImageResource(R.drawable.ic_doc);
				else holder.folderFileImage.setImageResource(R.drawable.ic_no_preview);
				holder.listCardLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CommonUtils.hideKeyboardFrom(context, view);
						// optInt returns 0 for a missing key, so a file without is_recycle_bin
						// opens like any file that is not in the bin; any other value ignores the
						// tap.
						if (fileFolderDetails.optInt("is_recycle_bin") == 0) {
							String assetId = String.valueOf(fileFolderDetails.optInt("type_id"));
							String typeOfPerson = String.valueOf(fileFolderDetails.optInt("created_by"));
							// FileDetails receives the file's type_id as the asset id, the parent
							// folder id, the created_by value and the hosting fragment, all but
							// the fragment as strings.
							FileDetails fileDetails = FileDetails.newInstance(assetId, String.valueOf(parentFolderId), typeOfPerson, fragment);
							CommonUtils.addFragment(CommonUtils.getActFragManger(context), fileDetails, R.id.container);
						}
					}
				});
			}
			holder.menuOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.hideKeyboardFrom(context, view);
					// position is captured when the row is bound, so the listener gets the index
					// as it was at bind time.
					listOnItemClickListener.listOnClick(position, fileFolderDetails);
				}
			});
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
					listOnItemClickListener.onCheckCheckBoxList(position, isCheck);
				}
			});
		} catch (Exception e) {
			// Any failure while binding, such as a missing list entry, is logged and leaves the
			// row partly bound.
			Log.d(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public int getItemCount() {
		
		// Equivalent to fileFolderIdList.size(), since a size is never negative.
		return (fileFolderIdList.size() > 0) ? fileFolderIdList.size() : 0;
	}
	
	/**
	 * Looks up every child view once, so binding only sets values and listeners.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout llFolderFileIcon, menuOption, listLayout, listCardLayout;
		ShapeableImageView folderFileImage;
		TextView fileName, createdDate;
		CardView patchCardIcon;
		CheckBox checkBox;
		
		public ViewHolder(View itemView) {
			super(itemView);
			llFolderFileIcon = (LinearLayout) itemView.findViewById(R.id.llFolderFileIcon);
			fileName = (TextView) itemView.findViewById(R.id.file_Name);
			createdDate = (TextView) itemView.findViewById(R.id.created_date);
			folderFileImage = (ShapeableImageView) itemView.findViewById(R.id.folder_file_icon);
			menuOption = (LinearLayout) itemView.findViewById(R.id.folder_file_menu_icon);
			listLayout = (LinearLayout) itemView.findViewById(R.id.list_layout);
			listCardLayout = (LinearLayout) itemView.findViewById(R.id.list_card_layout);
			patchCardIcon = itemView.findViewById(R.id.patch_card_icon);
			checkBox = itemView.findViewById(R.id.checkBox);
		}
	}
	
	public interface ListOnItemClickListener {
		/**
		 * The second argument is the full JSON object of the tapped row.
		 */
		void listOnClick(int position, JSONObject menuId);
		
		/**
		 * Called on each checkbox change, with the new checked state and the row's position.
		 */
		void onCheckCheckBoxList(int pos, boolean isCheck);
	}
	
}
