/*
 * Shows a list of announcements fetched from the server. Once the view exists, it opens a progress
 * dialog and starts the request. AnnouncementResponse closes that dialog on success, on an error
 * response and on failure. On success it turns the announcement_data array into a list of JSON
 * objects that feeds a RecyclerView. An optional fragment passed to the constructor is handed on
 * to the back-button setup.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.AnnouncementAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AnnouncementFragment extends Fragment {

    /**
     * Null when the no-argument constructor is used, which is also the one the framework calls
     * when it recreates the fragment.
     */
    private Fragment fragment;
    public AnnouncementFragment() {
    }

    public AnnouncementFragment(Fragment fragment) {
            this.fragment=fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_announcement, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView back=view.findViewById(R.id.back);
            CommonUtils.setBack(getActivity(),back,this,fragment, R.id.container);
        // The dialog opened here is closed in each of the three callback paths below.
        CommonUtils.openDialog(getActivity());
        ApiUtils.AnnouncementSet(getActivity(),new AnnouncementResponse(getActivity()));
    }

    private class AnnouncementResponse extends APICallback<JsonObject> {
        public AnnouncementResponse(Context mContext) {
            super(mContext);
        }
        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Closed before parsing, so the dialog goes away even if parsing throws.
            CommonUtils.closeDialog(getActivity());
            try {
                // Turns the Gson body into its string form so it can be read with the org.json opt
                // methods.
                JSONObject jsonObject=new JSONObject(response.body().toString());
                JSONArray jsonArray=jsonObject.optJSONArray("announcement_data");
                List<JSONObject> jsonObjectList = new ArrayList<>();
                // optJSONArray gives null when the key is missing or is not an array, and the
                // screen then stays empty without an error.
                if (jsonArray!=null){
                    for (int i=0;i<jsonArray.length();i++){
                        jsonObjectList.add(jsonArray.getJSONObject(i));
                    }

                    AnnouncementAdapter announcementAdapter=new AnnouncementAdapter(getActivity(),jsonObjectList);
                    LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
                    // The response can arrive after the view is gone; returning here stops the
                    // lookup below from running on a null view.
                    if (getView()==null) return;
                    RecyclerView recyclerView=getView().findViewById(R.id.recycleview);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(announcementAdapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
        }
    }
    private class UpdateNotificationResponse extends APICallback<JsonObject> {
        public UpdateNotificationResponse(Context mContext) {
            super(mContext);
        }
        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {


        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }
}
