/*
 * Binds AssignedUserDataModel entries into data-bound rows showing name, email and an avatar, and
 * reports row taps to an AdapterItemClicks listener with the position and the model. When
 * addIconRequired is true the count is one more than the list size, and that extra last position
 * is bound as a blank row with no click listener. The avatar is loaded from the image URL through
 * Picasso or, when there is no URL, drawn as a bitmap of the name's first character on a round
 * background.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.databinding.AssignedFileAdapterLayoutBinding;
import com.brilanex.digibox.listner.AdapterItemClicks;
import com.brilanex.digibox.model.AssignedUserDataModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AssignedUserListAdapter extends RecyclerView.Adapter<AssignedUserListAdapter.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so later changes to that list show up
     * here.
     */
    private List<AssignedUserDataModel> list = new ArrayList<>();
    private Context context;
    private boolean addIconRequired;
    private AdapterItemClicks listener;

    public AssignedUserListAdapter(Context context, List<AssignedUserDataModel> userList, boolean addIconRequired, AdapterItemClicks listener) {
        this.context = context;
        list = userList;
        this.addIconRequired = addIconRequired;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AssignedFileAdapterLayoutBinding binding;

        public ViewHolder(AssignedFileAdapterLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AssignedFileAdapterLayoutBinding assignedUserLayout = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.assigned_file_adapter_layout, parent, false);
        return new ViewHolder(assignedUserLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Handles the extra position added by addIconRequired: every view is cleared so a recycled
        // holder shows no earlier user and ignores taps.
        if (position >= list.size()) {
            holder.binding.tvName.setText("");
            holder.binding.tvEmail.setText("");
            holder.binding.ivUserImage.setImageDrawable(null);
            holder.binding.ivUserImage.setBackground(null);
            holder.binding.ll.setOnClickListener(null);
            return;
        }
        holder.binding.tvName.setText(list.get(position).getName());
        holder.binding.tvEmail.setText(list.get(position).getEmail());
        if (!TextUtils.isEmpty(list.get(position).getImageUrl())) {
            holder.binding.ivUserImage.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously into the view.
            Picasso.with(context).load(list.get(position).getImageUrl()).into(holder.binding.ivUserImage);
        } else {
            // Example: a name starting with "k" gives a bitmap of "k"; the case is kept here,
            // unlike the stack adapter.
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_round_bgn);
            holder.binding.ivUserImage.setBackground(drawable);
            holder.binding.ivUserImage.setImageBitmap(CommonUtils.textToImage(context, list.get(position).getName().substring(0, 1)));
        }
        // The click reports the position captured at bind time together with the entry at that
        // index.
        holder.binding.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(position, list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: two users with addIconRequired give a count of 3, and position 2 is the blank
        // row.
        if (addIconRequired)
            return list.size() + 1;
        else
            return list.size();
    }

}
