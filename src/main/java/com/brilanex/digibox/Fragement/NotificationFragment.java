/*
 * Shows the user's notifications and then marks them as viewed. onViewCreated opens a dialog and
 * calls NotificationSet with "view". NotificationResponse puts each object of "data" into a
 * NotificationAdapter and, once the list is shown, calls NotificationSet with
 * "update_view_status". UpdateNotificationResponse ignores the reply to that second call. The
 * fragment given to the constructor is handed to CommonUtils.setBack together with the back
 * button.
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
import com.brilanex.digibox.Adapters.NotificationAdapter;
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

public class NotificationFragment extends Fragment {

    /**
     * Null when the no-argument constructor is used. It is held only in this field and is not
     * written to saved state.
     */
    private Fragment fragment;

    public NotificationFragment() {
    }

    public NotificationFragment(Fragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView back = (ImageView) view.findViewById(R.id.back);
        CommonUtils.setBack(getActivity(), back, this,fragment,R.id.container);
        CommonUtils.openDialog(getActivity());
        // The dialog opened above is closed by any of the three NotificationResponse callbacks.
        ApiUtils.NotificationSet(getActivity(),"view",new NotificationResponse(getActivity()));
    }

    private class NotificationResponse extends APICallback<JsonObject> {
        public NotificationResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            try {
                // optJSONArray returns null if "data" is missing or is not an array. In that case
                // nothing is shown and no status update is sent.
                JSONArray jsonObject =new JSONObject(response.body().toString()).optJSONArray("data");
                List<JSONObject> Notificationdata=new ArrayList<>();
                if(jsonObject!=null){
                    for(int i=0;i<jsonObject.length();i++) {
                        // getJSONObject throws if an element is not an object. The catch below
                        // prints it, and no adapter is set.
                        Notificationdata.add(jsonObject.getJSONObject(i));
                    }

                    NotificationAdapter adapter = new NotificationAdapter(getActivity(), Notificationdata);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    View root = getView();
                    // If the view is already gone, this returns before "update_view_status" is
                    // sent, so the notifications stay unmarked.
                    if (root == null) {
                        return;
                    }
                    RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycleview);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setAdapter(adapter);

                    // Sent only after the adapter is attached. A missing array, a parse error or a
                    // missing view therefore skips it.
                    ApiUtils.NotificationSet(getActivity(),"update_view_status",new UpdateNotificationResponse(getActivity()));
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

    /**
     * Both the reply and a failure are ignored. No dialog was opened for this request, so there is
     * nothing to close.
     */
    private class UpdateNotificationResponse extends APICallback<JsonObject> {
        public UpdateNotificationResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
        }
    }
}
