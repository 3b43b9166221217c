/*
 * Shows assigned users as compact avatars, each either a loaded image or the upper-cased first
 * letter of the name, plus a trailing add button when addIconRequired is true. Every bind first
 * hides both the image and the letter, then shows one of them, so a recycled holder never keeps
 * the other state. Only the add button gets a click listener, which passes its position to the
 * AdapterItemClicks listener.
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
import com.brilanex.digibox.databinding.AssignUserAdapterLayoutBinding;
import com.brilanex.digibox.listner.AdapterItemClicks;
import com.brilanex.digibox.model.AssignedUserDataModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AssignedUserStackAdapter extends RecyclerView.Adapter<AssignedUserStackAdapter.ViewHolder> {

    private List<AssignedUserDataModel> listView = new ArrayList<>();
    private Context context;
    private boolean addIconRequired;
    private AdapterItemClicks listener;

    public AssignedUserStackAdapter(Context context, List<AssignedUserDataModel> userList, boolean addIconRequired, AdapterItemClicks listener) {
        this.context = context;
        this.listView = userList;
        this.addIconRequired = addIconRequired;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AssignUserAdapterLayoutBinding binding;
        /**
         * Padding read from the inflated layout, so a holder that once showed the add button, with
         * its padding of 50 on every side, gets its own padding back when it shows a user again.
         */
        private final int[] imagePadding;

        public ViewHolder(AssignUserAdapterLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.imagePadding = new int[]{binding.imageView.getPaddingLeft(), binding.imageView.getPaddingTop(),
                    binding.imageView.getPaddingRight(), binding.imageView.getPaddingBottom()};
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AssignUserAdapterLayoutBinding assignUserLayout = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.assign_user_adapter_layout, parent, false);
        return new ViewHolder(assignUserLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.binding.imageView.setVisibility(View.GONE);
        holder.binding.userName.setVisibility(View.GONE);

        // The extra last item is the "add" button
        if (addIconRequired && position == listView.size()) {
            holder.binding.imageView.setVisibility(View.VISIBLE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.add);
            drawable.setTint(context.getResources().getColor(R.color.white));
            holder.binding.imageView.setImageDrawable(drawable);
            // Padding of 50 pixels on each side shrinks the plus icon inside the view.
            holder.binding.imageView.setPadding(50, 50, 50, 50);
            holder.binding.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here position equals listView.size(), so the listener receives the add
                    // slot's index.
                    listener.onClick(position);
                }
            });
        } else {
            holder.binding.imageView.setPadding(holder.imagePadding[0], holder.imagePadding[1],
                    holder.imagePadding[2], holder.imagePadding[3]);
            // Drops a listener left from an earlier bind as the add button, so user avatars do not
            // react to taps.
            holder.binding.imageView.setOnClickListener(null);
            if (!TextUtils.isEmpty(listView.get(position).getImageUrl())) {
                holder.binding.imageView.setVisibility(View.VISIBLE);
                // The load is asynchronous; on error the view falls back to the initial letter,
                // the same as when there is no URL.
                Picasso.with(context).load(listView.get(position).getImageUrl()).into(holder.binding.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        holder.binding.imageView.setVisibility(View.GONE);
                        holder.binding.userName.setVisibility(View.VISIBLE);
                        // Example: a name starting with "s" shows "S".
                        holder.binding.userName.setText(listView.get(position).getName().substring(0, 1).toUpperCase());
                    }
                });
            } else {
                holder.binding.userName.setVisibility(View.VISIBLE);
                holder.binding.userName.setText(listView.get(position).getName().substring(0, 1).toUpperCase());
            }

        }
    }

    @Override
    public int getItemCount() {
        // Example: three users with the add icon give a count of 4, and position 3 is the add
        // button.
        if (addIconRequired) {
            return listView.size() + 1;
        } else
            return listView.size();
    }
}
