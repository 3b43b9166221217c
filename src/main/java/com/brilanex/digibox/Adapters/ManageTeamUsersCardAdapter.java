/*
 * Shows team users as a searchable list of cards, each with a name, a profile picture, an edit
 * button and a delete button. Each bind builds a confirmation dialog for its row. The delete
 * button fills that dialog with the user's name and shows it, and confirming calls the delete-user
 * API with the user's email. DeleteUserResponse then dismisses the dialog held in the dialog
 * field, shows the server's message, sends a broadcast through CommonUtils and redraws the rows.
 * Searching swaps cardDetailsList for a subset of allData matched on first name, while allData
 * keeps the list given at construction.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Fragement.CreateANewUser;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;
import com.brilanex.digibox.Value.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ManageTeamUsersCardAdapter extends RecyclerView.Adapter<ManageTeamUsersCardAdapter.ViewHolder> implements Filterable {
    /**
     * The list the rows are drawn from. publishResults replaces it after each search, so positions
     * always index into this list and not into allData.
     */
    List<JSONObject> cardDetailsList;
    /**
     * The unfiltered list. It starts as the same list object as cardDetailsList, and every search
     * reads from it, so clearing the search brings back every row.
     */
    List<JSONObject> allData;
    Context context;
    FragmentManager fragmentManager;
    /**
     * Overwritten on every bind, so it holds the dialog of whichever row was bound last. The
     * success callback dismisses this one.
     */
    Dialog dialog;
    /**
     * Created by the first getFilter call and returned again on every later call.
     */
    private Filter mFilter;

    public ManageTeamUsersCardAdapter(Context context, FragmentManager fragmentManager, List<JSONObject> cardDetailsList) {
        this.context = context;
        this.cardDetailsList = cardDetailsList;
        this.allData = cardDetailsList;
        this.fragmentManager = fragmentManager;

    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new FilterUsers();
        }
        return mFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_team_user_card_design, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new dialog is built on every bind. The local copy is what this row's listeners
        // capture, while the field gets the same instance.
        final Dialog dialog = this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custome_delete_restore_dialog);
        final Button cancel = (Button) dialog.findViewById(R.id.cancel);
        Button delete = (Button) dialog.findViewById(R.id.delete);
        TextView header = (TextView) dialog.findViewById(R.id.heading);
        header.setText(cancel.getResources().getString(R.string.Are_you_sure));
        cancel.setText(context.getResources().getString(R.string.cancel));
        delete.setText(context.getResources().getString(R.string.delete));
        String name = "";
        String profileUrl = "";
        // The row's user JSON. The edit, delete and confirm listeners below all capture it, so
        // they act on the user shown when the row was bound.
        final JSONObject usersDetails = cardDetailsList.get(position);
        name = usersDetails.optString("fname");
        profileUrl = usersDetails.optString("profile_image");
        // Cancels any Picasso request still pending for this recycled view, so an image requested
        // for an earlier row does not arrive after this row's image is set.
        Picasso.with(context).cancelRequest(holder.profileImage);
        // optString never returns null, so the useful check is the second one: a JSON null reads
        // as the text "null" and falls back to the default icon.
        if (profileUrl != null && !profileUrl.equalsIgnoreCase("null")) {
            int userId = usersDetails.optInt("id");
            CommonUtils.displayImageInView(context, String.valueOf(userId), profileUrl, holder.profileImage, ImageCaching.Type.CIRCLE);
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_assigned);
        }
        // The last name is appended with a space only when it differs from Constants.BLANK_STRING.
        // For example, fname "Ana" and lname "Ruiz" give "Ana Ruiz".
        if (!usersDetails.optString("lname").equals(Constants.BLANK_STRING)) {
            name = name + " " + usersDetails.optString("lname");
        }
        // Newly created users get blue text on a light blue background, and all others get black
        // on white. Both branches set both colours because a recycled row may still carry the
        // other style.
        if (usersDetails.optBoolean("new_created")) {
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.blue));
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.lightBlue));
        } else {
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.name.setText(name);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing opens CreateANewUser for this row's JSON, added into R.id.container of
                // the activity's fragment manager.
                FragmentManager fragmentManager = CommonUtils.getActFragManger(context);
                CommonUtils.addFragment(fragmentManager, new CreateANewUser(usersDetails), R.id.container);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full name is rebuilt here the same way as in binding. The message reads: the
                // deleting text, the name, then the delete description.
                TextView message = (TextView) dialog.findViewById(R.id.message);
                String name = "";
                name = usersDetails.optString("fname");
                if (!usersDetails.optString("lname").equals(Constants.BLANK_STRING)) {
                    name = name + " " + usersDetails.optString("lname");
                }
                message.setText(cancel.getResources().getString(R.string.deleting) + " " + name + " " + cancel.getResources().getString(R.string.delete_user_description));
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
                dialog.dismiss();
                // The dialog is dismissed before the request is sent, and the outcome arrives in a
                // new DeleteUserResponse.
                ApiUtils.deleteUser(context, usersDetails.optString("email"), new ManageTeamUsersCardAdapter.DeleteUserResponse(context));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so during a search only the matches are counted.
        return cardDetailsList.size();
    }

    /**
     * Looks up the card's child views once per inflated row so binding can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton deleteButton;
        ImageButton editButton;
        TextView name;
        ImageView profileImage;
        LinearLayout backgroundLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);
            editButton = (ImageButton) itemView.findViewById(R.id.edit_button);
            name = (TextView) itemView.findViewById(R.id.name);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.outer_layout);

        }
    }
    /**
     * Handles the delete-user call. Failures show the throwable's localized message, and
     * String.valueOf turns a null message into the text "null".
     */
    class DeleteUserResponse extends APICallback<JsonObject> {
        public DeleteUserResponse(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Toast.makeText(context, String.valueOf(t.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            dialog.dismiss();
            // The Gson body is turned into its JSON text and parsed again with org.json to read
            // "message". A body without that key shows an empty toast.
            JSONObject responseJson = new JSONObject(response.body().toString());
            Toast.makeText(context, responseJson.optString("message"), Toast.LENGTH_SHORT).show();
            CommonUtils.sendBroadcast(context);
            // Redraws every row from cardDetailsList as it stands. Nothing in this callback
            // removes the user from either list.
            notifyDataSetChanged();
        }
    }
    /**
     * Searches allData by first name. Android's Filter runs performFiltering off the main thread
     * and publishResults on it.
     */
    class FilterUsers extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full list instead of matching everything one by
            // one.
            if (constraint == null || constraint.length() == 0) {
                results.values = allData;
                results.count = allData.size();
            } else {
                List<JSONObject> filteredList = new ArrayList<>();
                // The match is a case-insensitive substring test on fname only. For example, "an"
                // matches "Ana" and "Brian" but not a user whose last name alone contains it.
                String searchString = constraint.toString().toLowerCase();
                for (int i = 0; i < allData.size(); i++) {
                    String data = allData.get(i).optString("fname");
                    if (data.toLowerCase().contains(searchString)) {
                        filteredList.add(allData.get(i));
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults newResults) {
            // Replaces the shown list with the search result and redraws. allData is never changed
            // here, so the next search again starts from the full list.
            cardDetailsList = ((List<JSONObject>) newResults.values);
            notifyDataSetChanged();
        }
    }
}
