/*
 * Lists folders as targets for moving an item. Each row shows a folder name, highlights the
 * selected folder and lets the user either select that folder or open it to browse inside. Integer
 * ids in folderList are keys into folderIdDetailsMap, whose values are the folder JSON objects.
 * Selecting a row stores its folder_id, redraws all rows so only that row is highlighted, and
 * passes the id to OnClickListenerResponse. Opening a folder adds a new MoveFolderFragement for
 * the same item and refresh fragment.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Fragement.MoveFolderFragement;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MoveFolderAdapter extends RecyclerView.Adapter<MoveFolderAdapter.ViewHolder> {
    private Context context;
    private List<Integer> folderList;
    /**
     * Raw map from the Integer ids in folderList to folder JSONObjects. The cast in
     * onBindViewHolder depends on the values being JSONObject.
     */
    private Map folderIdDetailsMap;
    /**
     * Compared case-insensitively with each row's folder_id to decide the highlight. It stays
     * empty until a row is tapped.
     */
    private String selectedFolderId = "";
    private OnClickListenerResponse onClickListenerResponse;
    /** The item being moved and the list to refresh, handed to each drilled-down screen. */
    private JSONObject moveFileFolderDetails;
    private Fragment refreshFragement;

    public MoveFolderAdapter(Context context, Map folderIdDetailsMap, List<Integer> folderList, OnClickListenerResponse onClickListenerResponse, JSONObject moveFileFolderDetails, Fragment refreshFragement) {
        this.context = context;
        this.folderList = folderList;
        this.folderIdDetailsMap = folderIdDetailsMap;
        this.onClickListenerResponse = onClickListenerResponse;
        this.moveFileFolderDetails = moveFileFolderDetails;
        this.refreshFragement = refreshFragement;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.move_to_folder_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each position's Integer id is looked up in the map, so every id in folderList needs an
        // entry there.
        final JSONObject fileFolderDetails = (JSONObject) folderIdDetailsMap.get(folderList.get(position));
        holder.folderName.setText(fileFolderDetails.optString("folder_name"));
        // The selected folder is drawn blue and all others light blue. Both cases are set because
        // rows are recycled.
        if (selectedFolderId.equalsIgnoreCase(fileFolderDetails.optString("folder_id"))) {
            holder.listLayout.setBackgroundColor(context.getResources().getColor(R.color.blue));
        } else {
            holder.listLayout.setBackgroundColor(context.getResources().getColor(R.color.lightBlue));

        }
        // Drills into this folder by adding a new MoveFolderFragement, for the same item, to the container.
        holder.moveToNextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(context), new MoveFolderFragement(moveFileFolderDetails, fileFolderDetails.optString("folder_id"), refreshFragement), R.id.container);
            }
        });
        holder.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tapped folder as the selection. The notifyDataSetChanged that follows
                // rebinds every row, which is what turns the previously selected row back to light
                // blue.
                selectedFolderId = fileFolderDetails.optString("folder_id");
                if (selectedFolderId.equalsIgnoreCase(fileFolderDetails.optString("folder_id"))) {
                    holder.listLayout.setBackgroundColor(context.getResources().getColor(R.color.blue));
                } else {
                    holder.listLayout.setBackgroundColor(context.getResources().getColor(R.color.lightBlue));
                }
                notifyDataSetChanged();
                // The listener gets the folder_id after the redraw has been requested.
                onClickListenerResponse.onClick(fileFolderDetails.optString("folder_id"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    /**
     * Implemented by the caller to learn the folder_id of the row the user selected.
     */
    public interface OnClickListenerResponse {
        void onClick(String folderId);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView folderName;
        RelativeLayout listLayout;
        CardView moveToNextCard;

        public ViewHolder(View itemView) {
            super(itemView);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            listLayout = (RelativeLayout) itemView.findViewById(R.id.list_layout);
            moveToNextCard = (CardView) itemView.findViewById(R.id.move_to_next);
        }
    }
}
