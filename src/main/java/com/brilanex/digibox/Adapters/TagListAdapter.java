/*
 * Shows an editable list of tag strings, each with a remove icon. The icon is visible only while
 * more than one tag remains. Removing a tag deletes it from the list given at construction, passes
 * that same list to RefreshListener and redraws. The caller and the adapter therefore share one
 * list that can change.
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

import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.ViewHolder> {
    List<String> tagList;
    RefreshListener refreshListener;
    Context context;

    public TagListAdapter(Context context, List<String> tagList, RefreshListener refreshListener) {
        this.context = context;
        this.tagList = tagList;
        this.refreshListener = refreshListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_list_raw, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvTagVale.setText(tagList.get(position));
        // For example, with two tags both icons show. After one removal, notifyDataSetChanged
        // rebinds, and the single remaining tag hides its icon, so this button can never empty the
        // list.
        if (tagList.size() > 1) {
            holder.imgRemove.setVisibility(View.VISIBLE);
        } else {
            holder.imgRemove.setVisibility(View.GONE);
        }
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time; it is unknown until the rows are laid out again
                // after notifyDataSetChanged below, so such taps are ignored.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The tag is removed first, then the listener is told, and then the rows are
                // redrawn from the shortened list.
                tagList.remove(currentPosition);
                refreshListener.onRefresh(tagList);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTagVale;
        ImageView imgRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTagVale = (TextView) itemView.findViewById(R.id.tvTagVale);
            imgRemove = (ImageView) itemView.findViewById(R.id.imgRemove);
        }
    }

    /**
     * Called after each removal with the adapter's own list. Any change the listener makes to it
     * also changes the rows.
     */
    public interface RefreshListener {
        public void onRefresh(List<String> tagLists);
    }


}
