/*
 * Shows departments as cards in a RecyclerView, with a name filter and edit and delete actions on
 * each card. The constructor makes allData and cardDetailsList refer to the same list, and the
 * filter then swaps cardDetailsList for its matches while allData stays the full source. Edit
 * opens DepartmentFragment with the department's name and id. Delete asks for confirmation in a
 * dialog, then calls ApiUtils.deleteDepartment, whose result DeleteDepartmentResponse shows as a
 * toast before redrawing the list and sending a broadcast.
 */
package com.brilanex.digibox.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Fragement.DepartmentFragment;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ManageTeamDepartmentCardDesignAdapter extends RecyclerView.Adapter<ManageTeamDepartmentCardDesignAdapter.ViewHolder> implements Filterable {
    private Filter filter;
    List<JSONObject> allData;
    Context context;
    /**
     * Rows currently shown; publishResults replaces this reference with each filter result.
     */
    List<JSONObject> cardDetailsList;
    FragmentManager fragmentManager;

    public ManageTeamDepartmentCardDesignAdapter(Context context, FragmentManager fragmentManager, List<JSONObject> cardDetailsList) {
        this.context = context;
        this.cardDetailsList = cardDetailsList;
        this.fragmentManager = fragmentManager;
        // Same list object as cardDetailsList at first; an empty query brings it back as the shown
        // list.
        allData = cardDetailsList;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards, so every query goes through one
        // FilterDepartment.
        if (filter == null) {
            filter = new FilterDepartment();
        }
        return filter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_team_card_design, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Each bind builds its own confirmation dialog, already wired to this row's department,
        // before any click happens.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custome_delete_restore_dialog);
        Button cancel = dialog.findViewById(R.id.cancel);
        Button delete = dialog.findViewById(R.id.delete);
        TextView heading = dialog.findViewById(R.id.heading);
        // A Button is a TextView, so this only gives access to the resources used for the heading.
        TextView yourTextView = cancel;
        heading.setText(yourTextView.getResources().getString(R.string.Are_you_sure));
        cancel.setText(context.getResources().getString(R.string.cancel));
        delete.setText(context.getResources().getString(R.string.delete));

        JSONObject departmentDetails = cardDetailsList.get(position);
        // optBoolean returns false for a missing key, so only departments flagged new_created get
        // blue text on a light blue background.
        if (departmentDetails.optBoolean("new_created")) {
            holder.departmentName.setTextColor(ContextCompat.getColor(context, R.color.blue));
            holder.userBackground.setBackgroundColor(context.getResources().getColor(R.color.lightBlue));
        } else {
            holder.departmentName.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.userBackground.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.departmentName.setText(departmentDetails.optString("name"));

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen is opened with the edit title plus the department's current name
                // and id, and added into R.id.container.
                DepartmentFragment departmentFragment = new DepartmentFragment(context, fragmentManager, context.getResources().getString(R.string.edit_department), departmentDetails.optString("name"), departmentDetails.optString("id"));
                CommonUtils.addFragment(CommonUtils.getActFragManger(context), departmentFragment, R.id.container);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView message = dialog.findViewById(R.id.message);
                // The message is built as the "deleting" string, the department name, then the
                // description, each separated by one space.
                String data = cancel.getResources().getString(R.string.deleting) + " " + departmentDetails.optString("name") + " " + cancel.getResources().getString(R.string.delete_department_description);
                message.setText(data);
                message.setText(data);
                dialog.show();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, and DeleteDepartmentResponse
                // handles the answer.
                dialog.dismiss();
                ApiUtils.deleteDepartment(context, departmentDetails.optString("id"), new DeleteDepartmentResponse(context));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after filtering only matching departments are counted.
        return cardDetailsList.size();
    }

    /**
     * Handles the answer to a delete request started from the confirmation dialog.
     */
    class DeleteDepartmentResponse extends APICallback<JsonObject> {


        public DeleteDepartmentResponse(Context context) {
            super(context);
        }

        /**
         * A failed request shows the error message to the user.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // String.valueOf turns a null localized message into the text "null" instead of
            // failing.
            Toast.makeText(context, String.valueOf(t.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {

            try {

                // The Gson body is turned back into text and parsed as an org.json object so its
                // "message" field can be read.
                JSONObject responseJsonObject = new JSONObject(response.body().toString());
                Toast.makeText(context, responseJsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                // Rebinds every shown row, then sends the app's broadcast through CommonUtils.
                notifyDataSetChanged();
                CommonUtils.sendBroadcast(context);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton, editButton;
        TextView departmentName;
        LinearLayout userBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.delete_button);
            editButton = itemView.findViewById(R.id.edit_button);
            departmentName = itemView.findViewById(R.id.name);
            userBackground = itemView.findViewById(R.id.outer_layout);
        }
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread, so
     * the shown list is swapped only on the main thread.
     */
    class FilterDepartment extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list unchanged.
            if (constraint != null && constraint.length() != 0) {

                List<JSONObject> filteredList = new ArrayList<>();
                // Matching is case-insensitive and by substring; for example, the query "FIN"
                // lowercases to "fin" and matches a department named "Finance".
                String filterPattern = constraint.toString().toLowerCase();
                for (int i = 0; i < allData.size(); i++) {
                    if (allData.get(i).optString("name").toLowerCase().contains(filterPattern)) {
                        filteredList.add(allData.get(i));
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                results.values = allData;
                results.count = allData.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the filter result; allData is left as it was, so a
            // later query still searches every department.
            cardDetailsList = (List<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
