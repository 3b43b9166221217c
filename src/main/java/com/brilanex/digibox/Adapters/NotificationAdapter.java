/*
 * Shows notifications as rows, each with a description, a "date | time" line, an optional circular
 * image and a background tint that marks unseen ones. Every value is read from the JSONObject at
 * the row's position in the list given at construction.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;

import java.util.List;

import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    List<JSONObject> notificationJsonObjectList;
    Context context;

    public NotificationAdapter(Context context, List<JSONObject> notificationJsonObjectList) {
        this.context = context;
        this.notificationJsonObjectList = notificationJsonObjectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_design, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject notificationJsonObject = notificationJsonObjectList.get(position);
        holder.description.setText(notificationJsonObject.optString("description"));
        // For example, date "D" and time "T" give "D | T". Missing keys read as empty text, which
        // leaves just " | ".
        String datetime = notificationJsonObject.optString("date") + " | " + notificationJsonObject.optString("time");
        holder.dateTime.setText(datetime);
        String imagePath = notificationJsonObject.optString("image_path");
        // A view_status of 0 marks the notification as unseen, and so does a missing or
        // non-numeric value, since optInt falls back to 0. Unseen rows get the blue_opacity tint
        // and all others white.
        if (notificationJsonObject.optInt("view_status") == 0) {
        holder.outerLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_opacity));
        } else {
        holder.outerLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        }
        // Clears the image first so a recycled row does not keep a previous row's picture when
        // this notification has none.
        holder.imageView.setImageDrawable(null);
        // A JSON null image_path reads as the text "null" and leaves the image empty.
        if (!imagePath.equalsIgnoreCase("null")) {
            CommonUtils.decodeUrl(imagePath);
            CommonUtils.displayImageInView(context,notificationJsonObject.optString("image_path"), imagePath, holder.imageView, ImageCaching.Type.CIRCLE);
        }
    }

    @Override
    public int getItemCount() {
        return notificationJsonObjectList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        ImageView imageView;
        TextView dateTime;
        LinearLayout outerLinearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.description);
            dateTime = (TextView) itemView.findViewById(R.id.date_time);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            outerLinearLayout = (LinearLayout) itemView.findViewById(R.id.outer_layout);
        }
    }
}
