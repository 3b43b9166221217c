/*
 * Builds an analytics screen: it inflates a data-bound layout, wires a back control and two tiles
 * that push the assets and organization fragments into the shared container, and starts two API
 * requests once the view exists. The user-list callback appends department names and ids to a list
 * and map seeded with an "all" entry, builds a spinner adapter from the list, and shows storage
 * figures with lowercased units. The bar-graph callback parses dated activity counts into an array
 * of graph points. Both callbacks are inner classes that read the fragment's binding and
 * collections, which onViewCreated sets before sending the requests.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.jjoe64.graphview.series.DataPoint;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentManageAnalyticsBinding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ManageAnalytics extends Fragment implements AdapterView.OnItemSelectedListener {
    FragmentManageAnalyticsBinding binding;
    /**
     * Maps each department name to its id, with the "all" entry first at id 0; LinkedHashMap keeps
     * insertion order, and a repeated name overwrites its id but keeps its first position.
     */
    Map userIdNameMap;
    /**
     * Selector labels in the same order as the map's keys; unlike the map, repeated names appear
     * here more than once.
     */
    ArrayList userList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because the click listeners and both response callbacks reach views
        // through it.
        binding = (FragmentManageAnalyticsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_manage_analytics, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView backView = (ImageView) view.findViewById(R.id.back);
        CommonUtils.setBack(getActivity(), backView, ManageAnalytics.this, null, R.id.container);
        // Recreated on each view creation, so a rebuilt view starts again from only the "all"
        // entry instead of appending to earlier results.
        userList = new ArrayList();
        userIdNameMap = new LinkedHashMap();
        userList.add(Constants.ALL);
        userIdNameMap.put(Constants.ALL, 0);
        // Both requests go out together and may answer in either order; each callback updates its
        // own views.
        ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));
        ApiUtils.activityBarGraph(getActivity(), new ActivityBarGraphResponse(getActivity()));
        binding.assetsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same container id that the back control above is given.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AssetsFragement(), R.id.container);
            }
        });
        binding.organizationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new OrganizationFragement(), R.id.container);

            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    class DashBoardUserListResponse extends APICallback<JsonObject> {

        public DashBoardUserListResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response.body().toString());
            JSONArray departmentArray = jsonObject.optJSONArray("department_data");
            // Each entry adds its name (empty string if absent) and id (0 if absent) to both the
            // list and the map, after the leading "all" entry.
            for (int i = 0; i < departmentArray.length(); i++) {
                userList.add(departmentArray.optJSONObject(i).optString("name"));
                userIdNameMap.put(departmentArray.optJSONObject(i).optString("name"), departmentArray.optJSONObject(i).optInt("id"));
            }
            ArrayAdapter userAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, userList);
            userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.utilizeStorage.setText(jsonObject.optString("used_storage"));
            binding.remainingStorage.setText(jsonObject.optString("remaining_storage"));
            // optString yields an empty string for a missing key, so a missing unit shows as
            // blank.
            binding.remainingStorageUnit.setText(jsonObject.optString("unit_remaining").toLowerCase());
            binding.utilizeStorageUnit.setText(jsonObject.optString("unit").toLowerCase());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

    class ActivityBarGraphResponse extends APICallback<JsonObject> {

        public ActivityBarGraphResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response.body().toString());
            JSONArray departmentArray = jsonObject.optJSONArray("data");
            List dateList = new ArrayList();
            // Sized to the entry count, with slot 0 reserved, so only the first n-1 parsed dates
            // get slots. With 3 entries, entries 0 and 1 fill slots 1 and 2, and the third entry
            // moves j to 3 and is dropped.
            DataPoint[] datePoint = new DataPoint[departmentArray.length()];
            // The first slot holds a fixed starting point; parsed entries fill the following slots.
            if (datePoint.length > 0)
                datePoint[0] = new DataPoint(0, 1);
            int j = 0;
            for (int i = 0; i < departmentArray.length(); i++) {
                dateList.add(departmentArray.optJSONObject(i).optString("date"));
                // Expects dates shaped like year-month-day with dashes; anything else throws
                // ParseException.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(departmentArray.optJSONObject(i).optString("date"));
                    long millis = date.getTime();
                    // j advances only after a successful parse, so a bad date shifts later entries
                    // down and leaves the last slot null.
                    j += 1;
                    // The point uses the activity count as x and the date's epoch milliseconds as
                    // y.
                    if (j < departmentArray.length())
                        datePoint[j] = new DataPoint(departmentArray.optJSONObject(i).optInt("activity_count"), millis);
                } catch (ParseException e) {
                    // A failed entry is logged and skipped; its date still stays in dateList.
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }
}
