/*
 * Lists organization users as cards, each showing a username, an asset count and a profile picture
 * loaded with Picasso. Each row reads its values from the JSONObject at its position in the list
 * given at construction.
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

import java.util.List;

import org.json.JSONObject;

public class OrganizationUserInformationAdapter extends RecyclerView.Adapter<OrganizationUserInformationAdapter.ViewHolder> {
    List<JSONObject> cardDetailsList;
    Context context;

    public OrganizationUserInformationAdapter(Context context, List<JSONObject> cardDetailsList) {
        this.cardDetailsList = cardDetailsList;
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
        JSONObject jsonObject = cardDetailsList.get(position);
        holder.userName.setText(jsonObject.optString("username"));
        // A missing or non-numeric asset_count shows as 0, since optInt falls back to 0.
        int assetCount = jsonObject.optInt("asset_count");
        holder.userAssetCount.setText(String.valueOf(assetCount));
        // A JSON null profile_image reads as "null" and skips loading. In that case any pending
        // load is cancelled and the view's image is cleared.
        if (!jsonObject.optString("profile_image").equalsIgnoreCase("null")) {
            // Loading into a view Picasso is already loading into replaces the earlier request, so
            // a recycled row ends up with this user's picture.
            Picasso.with(context).load(jsonObject.optString("profile_image")).into(holder.imageView);
        } else {
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list as given. Changes to it show up only after the owner calls a notify
        // method.
        return cardDetailsList.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        TextView userAssetCount;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userAssetCount = (TextView) itemView.findViewById(R.id.user_asset_count);
            imageView = (ImageView) itemView.findViewById(R.id.userImage);

        }
    }
}
