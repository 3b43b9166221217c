/*
 * Shows a list of announcement JSON objects in a RecyclerView, one row per object, each inflated
 * from the announcement layout. The constructor keeps the caller's list itself, so getItemCount
 * and onBindViewHolder read whatever that list holds at the time. Binding fills the text fields,
 * then either loads a circular image or clears the image view.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;

import java.util.List;

import org.json.JSONObject;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.ViewHolder> {

    /**
     * Backing data, one JSON object per row, read by adapter position.
     */
    List<JSONObject> notificationJsonObjectList;
    Context context;

    public AnnouncementAdapter(Context context, List<JSONObject> notificationJsonObjectList) {
        this.context = context;
        this.notificationJsonObjectList = notificationJsonObjectList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcement_design, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // The opt getters never throw on a missing key: optString gives an empty string and optInt
        // gives 0.
        final JSONObject jsonObject = notificationJsonObjectList.get(position);
        holder.description.setText(jsonObject.optString("announcement"));
        // Example: date "D" and time "T" give "D | T"; with both keys missing the row shows " | ".
        String time = jsonObject.optString("date") + " | " + jsonObject.optString("time");
        holder.dateTime.setText(time);
        final String image = jsonObject.optString("image_path");
        int viewStatus = jsonObject.optInt("view_status");

        // optString turns a JSON null into the text "null", so that literal stands for "no image".
        // In that case the image view is cleared.
        if (!image.equalsIgnoreCase("null")) {
            String url = CommonUtils.decodeUrl(image);
            CommonUtils.displayImageInView(context, jsonObject.optString("image_path"), image, holder.imageView, ImageCaching.Type.CIRCLE);
        } else {
            // Clearing matters because rows are recycled; without it a row with no image would
            // keep the previous row's picture.
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return notificationJsonObjectList.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind reuses them instead
     * of searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView dateTime;
        ImageView imageView;
        LinearLayout outerLinearLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description);
            dateTime = itemView.findViewById(R.id.date_time);
            imageView = itemView.findViewById(R.id.imageView);
            outerLinearLayout = itemView.findViewById(R.id.outer_layout);
        }
    }
}
