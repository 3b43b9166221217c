/*
 * Lists users as rows with name, email and avatar, and lets the user unassign someone from a file
 * or, when the tag is Constants.SEARCH, pick users to assign. Unassigning removes the row locally
 * at once and calls ApiUtils.removeAssignUser; RemoveAssignUserResponse then reports success
 * through the listener's removeUser or puts the row back on failure. Picking builds a JsonArray of
 * chosen users, deduplicated by id through selectedUsers, and passes the whole array to the
 * listener's onClick after each tap. deleteditem hands the item from a removal tap to the callback
 * created for it.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;
import com.brilanex.digibox.Value.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AssignUserAdapter extends RecyclerView.Adapter<AssignUserAdapter.ViewHolder> {

    /**
     * Picked users in tap order; this class never clears it, so it grows across taps and is sent
     * whole to the listener every time.
     */
    private JsonArray assignUserArray = new JsonArray();
    /**
     * Keyed by user id; stops the same user from being added to assignUserArray twice.
     */
    private final Map<Integer, JsonObject> selectedUsers = new LinkedHashMap<>();
    private List<JSONObject> usersDetailList;
    private Context context;
    private int parentFolderId;
    private String tag;
    private int fileId;
    private String fileType;
    private OnClickListenerResponse onClickListenerResponse;
    /**
     * Set just before each removal request, so the RemoveAssignUserResponse built right after can
     * capture it.
     */
    private JSONObject deleteditem;

    public AssignUserAdapter(Context context, List<JSONObject> usersDetailList, String tag, int parentFolderId, int fileId, String fileType, OnClickListenerResponse onClickListenerResponse) {
        this.usersDetailList = usersDetailList;
        this.context = context;
        this.parentFolderId = parentFolderId;
        this.tag = tag;
        this.fileId = fileId;
        this.fileType = fileType;
        this.onClickListenerResponse = onClickListenerResponse;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView userName;
        ImageView profileImage;
        LinearLayout outerLinerLayout;
        TextView tvRemove;
        ImageView deleteImage;
        TextView userEmail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.assign_user_name);
            tvRemove = itemView.findViewById(R.id.tvRemove);
            profileImage = itemView.findViewById(R.id.profile_id);
            outerLinerLayout = itemView.findViewById(R.id.outter_linear_layout);
            deleteImage = itemView.findViewById(R.id.delete_image);
            userEmail = itemView.findViewById(R.id.assign_user_email);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assign_user_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final JSONObject usersDetail = usersDetailList.get(position);
        String userNameString;
        // optString gives the text "null" for a JSON null, so a null last name is left out instead
        // of being shown as that word.
        if (usersDetail.optString("lname").equalsIgnoreCase("null")) {
            userNameString = usersDetail.optString("fname");
        } else {
            userNameString = usersDetail.optString("fname") + " " + usersDetail.optString("lname");
        }

        // Hides the name when it is empty, or when both parts were empty and only the joining
        // space is left; example: fname "" and lname "" give " ".
        if (TextUtils.isEmpty(userNameString) || userNameString.equalsIgnoreCase(" ")) {
            holder.userName.setVisibility(View.GONE);
        } else {
            holder.userName.setVisibility(View.VISIBLE);
        }
        holder.userName.setText(userNameString);
        holder.userEmail.setText(usersDetail.optString("email"));

        String userImagePath = usersDetail.optString("image_path");

        // A path other than "null" is loaded as a circular image; otherwise the default profile
        // drawable is set, which also replaces a recycled row's old picture.
        if (!userImagePath.equalsIgnoreCase("null")) {

            CommonUtils.displayImageInView(context, usersDetail.optString("id"), userImagePath, holder.profileImage, ImageCaching.Type.CIRCLE);
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_profile);
        }

        holder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind, because
                // earlier removals shift rows; NO_POSITION means the row is being removed or the
                // data is changing, so the tap is ignored.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Stored before the callback is constructed so that callback captures this item
                // for its failure path.
                deleteditem = usersDetailList.get(currentPosition);

                ApiUtils.removeAssignUser(context, deleteditem.optInt("id"), deleteditem.optString("email"), fileId, fileType,
                        new RemoveAssignUserResponse(context));

                // The row is removed before the server answers; onFailure adds it back.
                usersDetailList.remove(currentPosition);
                notifyDataSetChanged();

            }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the delete icon of this row.
                PopupMenu popupMenu = new PopupMenu(context, holder.deleteImage);
                // Force the popup menu to show item icons via its internal helper
                try {
                    // Finds PopupMenu's private mPopup field by name and calls
                    // setForceShowIcon(true) on it through reflection; if the field or method is
                    // absent the exception is caught and printed, and the menu still shows, just
                    // without forced icons.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.inflate(R.menu.option_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.unassign_user:
                                // Same removal steps as the tvRemove handler: resolve the current
                                // position, keep the item, send the request, then drop the row.
                                int currentPosition = holder.getAdapterPosition();
                                if (currentPosition == RecyclerView.NO_POSITION) {
                                    break;
                                }
                                deleteditem = usersDetailList.get(currentPosition);

                                ApiUtils.removeAssignUser(context, deleteditem.optInt("id"), deleteditem.optString("email"), fileId, fileType,
                                        new RemoveAssignUserResponse(context));

                                usersDetailList.remove(currentPosition);

                                notifyDataSetChanged();
                                break;
                        }
                        // Returns false for every item, so the click is reported as not handled.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        // The map is shared by all rows and binds, so each user is added to the selection only
        // once.
        final Map<Integer, JsonObject> map = selectedUsers;

        // Selection taps are wired only for the SEARCH tag; the tag is fixed per adapter, so every
        // row behaves the same way.
        if (tag.equalsIgnoreCase(Constants.SEARCH)) {
            holder.outerLinerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A user already in the map is neither highlighted again nor added, but the
                    // listener is still called with the unchanged array; example: tapping user 7
                    // twice adds one entry and calls onClick twice.
                    if (!map.containsKey(usersDetail.optInt("id"))) {
                        holder.outerLinerLayout.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", usersDetail.optInt("id"));
                        jsonObject.addProperty("fname", usersDetail.optString("fname"));
                        jsonObject.addProperty("lname", usersDetail.optString("lname"));
                        jsonObject.addProperty("email", usersDetail.optString("email"));

                        map.put(usersDetail.optInt("id"), jsonObject);

                        assignUserArray.add(jsonObject);
                    }

                    onClickListenerResponse.onClick(assignUserArray);

                }
            });
        }
    }

    /**
     * Callback for one removal request, built right after deleteditem is set.
     */
    class RemoveAssignUserResponse extends APICallback<JsonObject> {

        /**
         * Copied from deleteditem at construction, so a later removal that overwrites deleteditem
         * does not change which item this request restores.
         */
        private final JSONObject removedItem = deleteditem;

        public RemoveAssignUserResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // The Gson body is re-parsed as org.json so its "data" text can be shown in the toast.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            Toast.makeText(context, jsonObject.optString("data"), Toast.LENGTH_SHORT).show();
            // Passes the list size after the removal, not a position.
            onClickListenerResponse.removeUser(usersDetailList.size());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // The item is appended at the end of the list, not at its old index, and all rows are
            // refreshed.
            if (removedItem != null) {
                usersDetailList.add(removedItem);
                notifyDataSetChanged();
            }
            Toast.makeText(context, "Could not remove user", Toast.LENGTH_SHORT).show();
        }
    }

    public void removeData(int position) {
    }

    @Override
    public int getItemCount() {
        return usersDetailList.size();
    }

    /**
     * Callbacks to the owner: onClick receives the running array of picked users, and removeUser
     * receives the remaining user count after a successful removal.
     */
    public interface OnClickListenerResponse {
        void onClick(JsonArray assignedUsers);

        void removeUser(int userPosition);
    }
}
