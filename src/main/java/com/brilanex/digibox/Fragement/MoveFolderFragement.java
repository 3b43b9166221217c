package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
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
 * Lets the user pick a target folder. A tag of "root" loads top-level folders; any other tag loads
 * the subfolders of fileFolderDetails' "folder_id".
 */
public class MoveFolderFragement extends Fragment implements MoveFolderAdapter.OnClickListenerResponse {
    String tag;
    String selectedfolderId;
    JSONObject fileFolderDetails;
    public MoveFolderFragement(JSONObject fileFolderDetails, String tag) {
        this.tag = tag;
        this.fileFolderDetails = fileFolderDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        if(tag.equalsIgnoreCase("root"))
        {
            ApiUtils.userFileFolderQuery(getContext(), Constants.CREATED_BY, new FileFolderResponse(getActivity()));
        }
        else {
            // optInt yields 0 when "folder_id" is missing or not numeric, so folder 0 is queried.
            ApiUtils.subFolderfileQuery(getContext(),Constants.CREATED_BY, fileFolderDetails.optInt("folder_id"), new FileFolderResponse(getActivity()));
        }
    }

    /**
     * Called by the adapter with the picked folder id. An empty id is still stored but does not
     * colour the card. Nothing here resets the colour once it is blue.
     */
    @Override
    public void onClick(String folderId) {
        selectedfolderId = folderId;
        if(!"".equals(folderId))
        {
            CardView option_menu_card = getView().findViewById(R.id.option_menu_card);
            option_menu_card.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
        }
    }

    class FileFolderResponse extends APICallback<JsonObject> {

        public FileFolderResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(final Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // A missing "folder_data" throws JSONException out of this method, after the dialog is
            // already closed.
            JSONObject responseObj = new JSONObject(response.body().toString());

            JSONArray jsonArrayData = responseObj.getJSONArray("folder_data");
            // The list keeps server order for the rows, and the map looks up details by id. A
            // duplicate id appears twice in the list, but the map keeps only the later object.
            List<Integer> folderIdsList = new LinkedList<>();
            Map<Integer, JSONObject> folderDetailslist = new HashMap<>();
            for(int i =0 ;i<jsonArrayData.length();i++)
            {
                JSONObject fileFolderJsonObj = jsonArrayData.optJSONObject(i);
                folderIdsList.add(fileFolderJsonObj.optInt("folder_id"));
                folderDetailslist.put(fileFolderJsonObj.optInt("folder_id"),jsonArrayData.optJSONObject(i));
            }
            RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycleview);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            MoveFolderAdapter adapter = new MoveFolderAdapter(getActivity(), folderDetailslist, folderIdsList, MoveFolderFragement.this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);


        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }
}
