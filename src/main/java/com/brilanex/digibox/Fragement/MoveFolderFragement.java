/*
 * Loads one level of folders, lets the user pick one and asks the server to move the item in
 * fileFolderDetails into it. onViewCreated sends the folder query, and FileFolderResponse builds a
 * MoveFolderAdapter that is given this fragment as its listener. Picks reach onClick, which stores
 * selectedfolderId and colours the move card. Tapping the card calls moveFileFolder with the
 * item's "type_id" and "type". MoveResponse then removes each MoveFolderFragement from the
 * activity's fragment manager and refreshes refreshFragement. tag, fileFolderDetails and
 * refreshFragement are saved to the instance state bundle and read back after the fragment is
 * recreated.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.MoveFolderAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lets the user pick a target folder for the item in fileFolderDetails and moves it there. A tag of
 * "root" loads top-level folders; any other tag is the id of the folder whose subfolders it loads.
 */
public class MoveFolderFragement extends Fragment implements MoveFolderAdapter.OnClickListenerResponse {
    /**
     * The "root" check ignores case. Any other value goes through Integer.parseInt, so it must be
     * a decimal int or a NumberFormatException is thrown.
     */
    String tag;
    /**
     * Null until the first pick. An empty string is also treated as no pick.
     */
    String selectedfolderId;
    JSONObject fileFolderDetails;
    /**
     * The fragment refreshed after a successful move. It may be null.
     */
    Fragment refreshFragement;
    public MoveFolderFragement() {
    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor, so these fields
     * then come only from the bundle read in onCreate.
     */
    public MoveFolderFragement(JSONObject fileFolderDetails, String tag, Fragment refreshFragement) {
        this.tag = tag;
        this.fileFolderDetails = fileFolderDetails;
        this.refreshFragement = refreshFragement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The default keeps the constructor value if the key is missing.
            tag = savedInstanceState.getString("tag", tag);
            try {
                // A JSONException is printed, and the field keeps whatever value it already had.
                fileFolderDetails = new JSONObject(savedInstanceState.getString("fileFolderDetails"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns null when no fragment was stored under this key, which happens when
            // refreshFragement was not added at save time.
            refreshFragement = getParentFragmentManager().getFragment(savedInstanceState, "refreshFragement");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tag", tag);
        outState.putString("fileFolderDetails", fileFolderDetails.toString());
        // Only a fragment that is currently added is stored. Otherwise nothing is saved and it
        // comes back as null.
        if (refreshFragement != null && refreshFragement.isAdded()) {
            getParentFragmentManager().putFragment(outState, "refreshFragement", refreshFragement);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_move_folder_fragement, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView back_button = (ImageView) view.findViewById(R.id.back_button);
        CommonUtils.setBack(getActivity(), back_button, this,null,R.id.container);
        CommonUtils.openDialog(getActivity());

        // Both branches use Constants.CREATED_BY and the same callback. Only the endpoint and the
        // parent folder id differ.
        if(tag.equalsIgnoreCase("root"))
        {
            ApiUtils.userFileFolderQuery(getContext(), Constants.CREATED_BY, new FileFolderResponse(getActivity()));
        }
        else {
            ApiUtils.subFolderfileQuery(getContext(),Constants.CREATED_BY, Integer.parseInt(tag), new FileFolderResponse(getActivity()));
        }
        // Moves the item only once a target is picked, as the card's colour tells.
        view.findViewById(R.id.option_menu_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null (nothing picked yet) and an empty id.
                if (!TextUtils.isEmpty(selectedfolderId)) {
                    CommonUtils.openDialog(getActivity());
                    // If a key is missing, optInt gives 0 and optString gives "". The picked id
                    // must parse as an int.
                    ApiUtils.moveFileFolder(getActivity(), fileFolderDetails.optInt("type_id"), fileFolderDetails.optString("type"), Integer.parseInt(selectedfolderId), new MoveResponse(getActivity()));
                }
            }
        });
    }

    @Override
    public void onClick(String folderId) {
        // An empty id is stored as well, so card taps stop doing anything, but the card keeps the
        // colour it had.
        selectedfolderId = folderId;
        if(!"".equals(folderId))
        {
            CardView option_menu_card = getView().findViewById(R.id.option_menu_card);
            option_menu_card.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
        }
    }

    /**
     * Closes every move screen and refreshes the list the move started from.
     */
    class MoveResponse extends APICallback<JsonObject> {

        public MoveResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) {
            CommonUtils.closeDialog(getActivity());
            FragmentManager fragmentManager = CommonUtils.getActFragManger(getActivity());
            // Every instance found is removed, this one included, before the refresh below runs.
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof MoveFolderFragement) {
                    CommonUtils.removeFragment(fragmentManager, fragment);
                }
            }
            CommonUtils.refreshFragment(fragmentManager, refreshFragement);
        }
    }

    /**
     * Turns "folder_data" into a list of ids in server order plus a map from each id to its folder
     * object.
     */
    class FileFolderResponse extends APICallback<JsonObject> {

        public FileFolderResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(final Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            JSONObject responseObj = new JSONObject(response.body().toString());

            JSONArray jsonArrayData = responseObj.getJSONArray("folder_data");
            List<Integer> folderIdsList = new LinkedList<>();
            Map<Integer, JSONObject> folderDetailslist = new HashMap<>();
            for(int i =0 ;i<jsonArrayData.length();i++)
            {
                JSONObject fileFolderJsonObj = jsonArrayData.optJSONObject(i);
                // A missing "folder_id" becomes 0. If an id appears twice, the list holds it twice
                // but the map keeps only the last object.
                folderIdsList.add(fileFolderJsonObj.optInt("folder_id"));
                folderDetailslist.put(fileFolderJsonObj.optInt("folder_id"),jsonArrayData.optJSONObject(i));
            }
            // The dialog is already closed. If the view is gone because the user left before the
            // reply, the parsed data is dropped.
            if (getView() == null) {
                return;
            }
            RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycleview);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            // Besides the data, the adapter gets this fragment as its click listener, the item
            // being moved and the refresh target.
            MoveFolderAdapter adapter = new MoveFolderAdapter(getActivity(), folderDetailslist, folderIdsList, MoveFolderFragement.this, fileFolderDetails, refreshFragement);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);


        }

        /**
         * Only the dialog is closed here. onErrorResponse is not overridden, so error responses
         * get only the base APICallback handling.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
        }
    }
}
