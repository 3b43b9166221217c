/*
 * Shows one card per JSON entry with a name, an asset count and a progress bar scaled against a
 * shared total, and opens a detail fragment when a card is tapped. onBindViewHolder reads
 * whichever keys the entry has, so entries keyed by designation and by department_name both bind.
 * toggleData picks which of the two fragments a tap opens.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Fragement.OrganizationDepartmentInformationFragment;
import com.brilanex.digibox.Fragement.OrganizationUsersInformation;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;

import java.util.List;

import org.json.JSONObject;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference as passed to the constructor.
     */
    List<JSONObject> cardDetailsList;
    FragmentManager fragmentManager;
    String toggleData;
    /**
     * Denominator for every card's progress percentage.
     */
    int total;

    public UserListAdapter(Context context, List<JSONObject> cardDetailsList, int total, FragmentManager fragmentManager, String toggleData) {
        this.context = context;
        this.cardDetailsList = cardDetailsList;
        this.fragmentManager = fragmentManager;
        this.toggleData = toggleData;
        this.total = total;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_card_design, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // designation is preferred over department_name; with neither key the name stays null,
        // which shows as empty text and an empty avatar letter.
        JSONObject object = cardDetailsList.get(position);
        String serName = null;
        if(object.has("designation")){
            serName = object.optString("designation");
        }else if(object.has("department_name")){
            serName = object.optString("department_name");
        }
        // count is preferred over asset_count; with neither key the count stays 0.
        int assetCount = 0;
        if(object.has("count")) {
            assetCount = object.optInt("count");
        }else if(object.has("asset_count")){
            assetCount = object.optInt("asset_count");
        }
        // optInt gives 0 for a department_id it cannot read as a number, so the ID then becomes
        // "0" rather than blank.
        String departmentId = object.has("department_id")?String.valueOf(object.optInt("department_id")) : Constants.BLANK_STRING;
        // Final copies so the click listener below can capture them.
        final String finalUserName = serName;
        final int finalAssetCount = assetCount;
        final String finalDepartmentId = departmentId;
        holder.userName.setText(serName);
        // Floating-point share of the total, rounded to the nearest whole percent: 3 of 8 gives
        // 37.5, and the progress is 38.
        double percentage = assetCount * 100.0 / total;
        holder.progressBar.setProgress((int) Math.round(percentage));
        holder.assetCount.setText(String.valueOf(assetCount)+ " "+  context.getResources().getString(R.string.assetUploaded));
        // The first character of the name, upper-cased, becomes the avatar letter.
        String logoText  = TextUtils.isEmpty(serName) ? "" : String.valueOf(serName.charAt(0));
        holder.logoText.setText(logoText.toUpperCase());
        holder.userCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-blank toggle other than USERS opens the department view with the
                // department ID. A blank toggle or USERS opens the users view with the asset count
                // as a string.
                if(!toggleData.equals(Constants.BLANK_STRING) && !toggleData.equals(Constants.USERS)) {
                    CommonUtils.addFragment(CommonUtils.getActFragManger(context),new OrganizationDepartmentInformationFragment(finalUserName,finalDepartmentId), R.id.container);
                }else{
                    CommonUtils.addFragment(CommonUtils.getActFragManger(context),new OrganizationUsersInformation(finalUserName, String.valueOf(finalAssetCount)), R.id.container);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cardDetailsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView userName;
        TextView assetCount;
        ProgressBar progressBar;
        TextView logoText;
        LinearLayout userCard;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.overview);
            assetCount = itemView.findViewById(R.id.assetCount);
            progressBar = itemView.findViewById(R.id.progress_bar);
            logoText = itemView.findViewById(R.id.logo_text);
            userCard = itemView.findViewById(R.id.users_cardView);
        }
    }
}
