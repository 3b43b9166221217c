/*
 * Binds each element of a JSONArray of users to an analytics_organization_user_card row, reading
 * username, asset_count and profile_image from it. The row count is the array's length, read on
 * every call, and ViewHolder finds the three views once per inflated row so binding only fills
 * them.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users of one designation inside a department card: name, asset count and profile picture.
 * Same rows as OrganizationUserInformationAdapter, read from a JSONArray.
 */
public class SubAdapterOrganizationDepartmentAdapter extends RecyclerView.Adapter<SubAdapterOrganizationDepartmentAdapter.ViewHolder> {
    JSONArray userList;
    Context context;

    public SubAdapterOrganizationDepartmentAdapter(Context context, JSONArray userList) {
        this.userList = userList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.analytics_organization_user_card, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jsonObject = userList.optJSONObject(position);
        holder.userName.setText(jsonObject.optString("username"));
        // optInt gives 0 when asset_count is absent or not a number, so such a user shows 0.
        holder.userAssetCount.setText(String.valueOf(jsonObject.optInt("asset_count")));
        // A JSON null profile_image reads as "null" and loads nothing; the recycled picture is cleared.
        if (!jsonObject.optString("profile_image").equalsIgnoreCase("null")) {
            // Picasso loads the URL into the view and drops any earlier request it still holds for
            // that same view.
            Picasso.with(context).load(jsonObject.optString("profile_image")).into(holder.imageView);
        } else {
            // Cancelling first stops a load started for the row's previous user from landing after
            // the picture is cleared.
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return userList.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        TextView userAssetCount;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The casts assume these ids are a TextView, a TextView and an ImageView in
            // analytics_organization_user_card.
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userAssetCount = (TextView) itemView.findViewById(R.id.user_asset_count);
            imageView = (ImageView) itemView.findViewById(R.id.userImage);
        }
    }
}
