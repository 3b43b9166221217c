/*
 * Shows one file's description and tags, lets the user append a tag, and sends the whole tag list
 * to the server after each change. The file and folder ids arrive through the argument bundle that
 * newInstance builds and onCreate reads. onViewCreated wires the views, then starts two requests
 * with the same {"file_id": fileId} body: one callback fills the description, the other fills both
 * the editable tag grid and the read-only TagView. taglist is shared by the grid adapter, the done
 * button and the tags callback. Each edit rebuilds a {display, value} array for
 * ApiUtils.updatetags, as does onRefresh when the adapter hands back a list.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tommykw.tagview.DataTransform;
import com.github.tommykw.tagview.TagView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.TagListAdapter;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FileOverview#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FileOverview extends Fragment implements TagListAdapter.RefreshListener {
    /**
     * Used by the callbacks' error logs; getClass().getName() yields the fully qualified class
     * name.
     */
    private String TAG = getClass().getName();
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "file_id";
    private static final String ARG_PARAM2 = "folder_id";
    TextView tv_description;
    TagView tagView;

    private String fileId;
    private String folderId;
    /**
     * Backing list of tagListAdapter; the tags response and the done button both append to it, and
     * the upload payload is built from it.
     */
    ArrayList<String> taglist;
    RecyclerView recyclerView;
    TagListAdapter tagListAdapter;
    ImageButton addtag, uploadtag;
    EditText entertag;


    public FileOverview() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FileOverview.
     */
    public static FileOverview newInstance(String param1, String param2) {
        // Passing the ids through arguments rather than fields lets them survive the system
        // recreating the fragment with the empty constructor.
        FileOverview fragment = new FileOverview();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fileId stays null, and the request bodies then carry a JSON null for
        // file_id.
        if (getArguments() != null) {
            fileId = getArguments().getString(ARG_PARAM1);
            folderId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_file_overview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list on every view creation, so a recreated view starts empty until the tags
        // response fills it again.
        taglist = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyerview);
        uploadtag = view.findViewById(R.id.iv_done);
        entertag = view.findViewById(R.id.entertags);
        addtag = view.findViewById(R.id.addtags);
        tv_description = view.findViewById(R.id.tv_description);
        tagView = view.findViewById(R.id.tagView);
        ImageView backIcon = view.findViewById(R.id.back_icon);
        CommonUtils.setBack(getActivity(), backIcon, this, null, R.id.back_icon);

        // One body, reused for both the overview and the tags request at the end of this method.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_id", fileId);

        // Swaps the add button for the text field and done button; the done handler swaps them
        // back.
        addtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entertag.setVisibility(View.VISIBLE);
                uploadtag.setVisibility(View.VISIBLE);
                addtag.setVisibility(View.GONE);
            }
        });
        tagListAdapter = new TagListAdapter(getActivity(), taglist, this);
        recyclerView.setAdapter(tagListAdapter);
        // Four tag cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list is still empty here; the tags callback adds entries and notifies the adapter
        // itself.
        tagListAdapter.notifyDataSetChanged();


        uploadtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entertag.setVisibility(View.GONE);
                uploadtag.setVisibility(View.GONE);
                addtag.setVisibility(View.VISIBLE);
                // The editor is hidden before this check, so pressing done on empty input only
                // closes it and sends nothing.
                if (entertag.getText().length() == 0) {
                    return;
                }
                // No duplicate check: adding "draft" twice puts two "draft" entries in the grid
                // and the payload.
                taglist.add(entertag.getText().toString());
                tagListAdapter.notifyDataSetChanged();
                entertag.getText().clear();
                // The whole list is sent, not just the new tag. For tags [a, b] the array is
                // [{"display":"a","value":"a"},{"display":"b","value":"b"}].
                JsonArray jsonArray = new JsonArray();
                for (int i = 0; i < taglist.size(); i++) {
                    JsonObject ob1 = new JsonObject();
                    ob1.addProperty("display", taglist.get(i));
                    ob1.addProperty("value", taglist.get(i));
                    jsonArray.add(ob1);
                }
                Log.d("Array:....", String.valueOf(jsonArray));
                ApiUtils.updatetags(getActivity(), fileId, "tags", jsonArray, new updateFileTagsResponse(getActivity()));
            }
        });


        // Each callback updates only its own views, so the two results don't depend on each other.
        ApiUtils.fileOverview(getActivity(), jsonObject, new FileOverViewResponse(getActivity()));
        ApiUtils.getFileTags(getActivity(), jsonObject, new FileTagsResponse(getActivity()));

    }

    @Override
    public void onRefresh(List<String> tags) {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < tags.size(); i++) {
            JsonObject ob1 = new JsonObject();
            ob1.addProperty("display", tags.get(i));
            ob1.addProperty("value", tags.get(i));
            jsonArray.add(ob1);
        }
        Log.d("Array:....", String.valueOf(tags));
        ApiUtils.updatetags(getActivity(), fileId, "tags", jsonArray, new updateFileTagsResponse(getActivity()));

    }


    /**
     * Puts the file_description from the overview response into tv_description.
     */
    private class FileOverViewResponse extends APICallback<JsonObject> {
        public FileOverViewResponse(Context context) {
            super(context);
        }


        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                // The Gson body is turned into text and re-parsed with org.json. If "data" is
                // absent, optJSONArray returns null and the loop throws; the catch logs it and the
                // description stays unchanged.
                JSONObject mainObj = new JSONObject(response.body().toString());
                JSONArray dataArray = mainObj.optJSONArray("data");
                // Each entry overwrites the text, so the last entry's file_description wins; an
                // empty array leaves the view as it was, and a missing key shows "".
                for (int i = 0; i < dataArray.length(); i++) {
                    tv_description.setText(dataArray.getJSONObject(i).optString("file_description"));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in overview api", e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in overview api", t);
        }

    }


    /**
     * Loads the file's current tags into both tag views.
     */
    private class FileTagsResponse extends APICallback<JsonObject> {
        public FileTagsResponse(Context context) {
            super(context);
        }


        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject mainObj = new JSONObject(response.body().toString());
                JSONArray dataArray = mainObj.optJSONArray("data");
                List<String> tags = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    // Each name goes to two lists: tags feeds the read-only TagView, and taglist,
                    // which is not cleared first, feeds the editable grid. getString throws on an
                    // entry without "name", so the catch is reached with earlier names already in
                    // taglist but the TagView not set.
                    tags.add(dataArray.optJSONObject(i).getString("name"));
                    taglist.add(dataArray.getJSONObject(i).optString("name"));
                    tagListAdapter.notifyDataSetChanged();
                }

                // The items are already strings, so the transform returns each one unchanged.
                tagView.setTags(tags, new DataTransform<String>() {
                    @Override
                    public String transfer(String data) {
                        return data;
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Error in tags api", e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in tags api", t);
        }

    }

    /**
     * Response handler for both upload paths; on success it only logs the HTTP message.
     */
    private class updateFileTagsResponse extends APICallback<JsonObject> {
        public updateFileTagsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            Log.d("Success in updatetags api", response.message().toString());
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in updatetags api", t);
        }

    }
}
