/*
 * Lists color names as tappable text rows and reports the tapped name to a FolderColorListener,
 * then rebinds every row.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;

public class FolderColorAdapter extends RecyclerView.Adapter<FolderColorAdapter.ViewHolder> {

    Context context;
    FolderColorListener folderColorListener;
    /**
     * Row i shows colorList[i]; must be non-null, since getItemCount reads its length.
     */
    String[] colorList;
    public FolderColorAdapter(Context context,FolderColorListener folderColorListener,String[] colorList) {
        this.context = context;
        this.folderColorListener = folderColorListener;
        this.colorList = colorList;
    }

    @NonNull
    @Override
    public FolderColorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_select_color_item,parent,false);
        return new FolderColorAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderColorAdapter.ViewHolder holder, int position) {
        holder.tvColorName.setText(colorList[position]);
        holder.tvColorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the name bound at this position, then redraws all rows through
                // notifyDataSetChanged.
                folderColorListener.onSelectFolderColor(colorList[position]);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorList.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvColorName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvColorName = itemView.findViewById(R.id.tvColorName);

        }
    }

    /**
     * Implemented by the host to receive the chosen color name exactly as it appears in colorList.
     */
    public interface FolderColorListener {
        void onSelectFolderColor(String folderColorName);
    }
}
