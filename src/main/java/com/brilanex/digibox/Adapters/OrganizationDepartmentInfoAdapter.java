/*
 * Shows one card per designation with its name, the number of users under it and a nested vertical
 * list of those users. designationList sets the order of the cards, and designationUserMap
 * supplies each designation's user JSONArray. Each bind builds a new
 * SubAdapterOrganizationDepartmentAdapter for the card's array. All the nested lists share one
 * RecycledViewPool.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OrganizationDepartmentInfoAdapter extends RecyclerView.Adapter<OrganizationDepartmentInfoAdapter.ViewHolder> {
    List<String> designationList;
    Map<String, JSONArray> designationUserMap;
    Context context;
    /**
     * Shared by every inner RecyclerView, so rows scrolled out of one card can be reused by
     * another card instead of each card keeping its own pool.
     */
    private RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();

    public OrganizationDepartmentInfoAdapter(Context context, Map<String, JSONArray> designationUserMap, List<String> designationList) {
        this.designationList = designationList;
        this.designationUserMap = designationUserMap;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_department_card_design, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every name in designationList needs an entry in the map. A missing one gives null, and
        // the length() call below then throws a NullPointerException.
        JSONArray designationUserList = designationUserMap.get(designationList.get(position));
        holder.header.setText(designationList.get(position));
        // The count is the array length; for example, a designation with 3 users shows "3".
        holder.userAssetCount.setText(String.valueOf(designationUserList.length()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        // Hints that the whole array can be prefetched, so a card's inner rows can be prepared
        // before the card scrolls into view.
        layoutManager.setInitialPrefetchItemCount(designationUserList.length());
        // A new layout manager and adapter replace whatever a recycled card held for its previous
        // designation.
        SubAdapterOrganizationDepartmentAdapter adapter = new SubAdapterOrganizationDepartmentAdapter(context, designationUserList);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(adapter);
        holder.recyclerView.setRecycledViewPool(pool);
    }

    @Override
    public int getItemCount() {
        return designationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView header;
        TextView userAssetCount;
        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyleview);
            header = (TextView) itemView.findViewById(R.id.user_name);
            userAssetCount=(TextView)itemView.findViewById(R.id.user_asset_count);
        }
    }
}
