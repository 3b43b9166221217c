/*
 * Shows who viewed, downloaded and commented on one file, with a count and the time of the most
 * recent event for each. On view creation it sends three separate requests that all carry the same
 * file_id body, and each has its own callback class. Every callback parses the JSON, draws one
 * overlapping avatar per entry into its row, writes the entry count, and formats the latest
 * timestamp. The callbacks share only the binding and the tag, and they may finish in any order
 * because each fills its own views.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentFileActivityLogsBinding;
import com.brilanex.digibox.listner.AdapterItemClicks;
import com.brilanex.digibox.model.AssignedUserDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FileActivityLogs extends Fragment implements AdapterItemClicks {
    private FragmentFileActivityLogsBinding binding;
    private String TAG = getClass().getName();
    private String fileId;
    private String folderId;
    /**
     * Arguments go into the fragment's Bundle rather than the constructor so that onCreate can
     * read them back after the system recreates the fragment.
     */
    public static FileActivityLogs newInstance(String fileId, String folderId){
        FileActivityLogs f = new FileActivityLogs();
        Bundle args=new Bundle();
        args.putString("file_id",fileId);
        args.putString("folder_id",folderId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null, and the requests then go out with a null file_id.
        if(getArguments()!=null){
            fileId=getArguments().getString("file_id");
            folderId=getArguments().getString("folder_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding=DataBindingUtil.inflate(inflater,R.layout.fragment_file_activity_logs,container, false);
        return  binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One body object is passed to all three calls, so each request gets the same file_id.
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("file_id",fileId);
        // Connects the back icon through CommonUtils.setBack, passing this fragment and the
        // R.id.container id.
        CommonUtils.setBack(getActivity(),binding.ivBack,this,null,R.id.container);
        // The three requests are independent, and a failure in one leaves the other two sections
        // unaffected.
        ApiUtils.getFileViews(getActivity(),jsonObject,new FileViewedResponse(getActivity()));
        ApiUtils.getFileDownloads(getActivity(),jsonObject,new FileDownloadedResponse(getActivity()));
        ApiUtils.getFileComments(getActivity(),jsonObject,new FileCommentedResponse(getActivity()));
    }

    /**
     * No item-click action is wired in this screen; both overloads exist only to satisfy
     * AdapterItemClicks.
     */
    @Override
    public void onClick(int position) {

    }

    @Override
    public void onClick(int position, Object data) {

    }

    private class FileViewedResponse extends APICallback<JsonObject>{
        public FileViewedResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                // The Gson body is turned back into text and parsed again with org.json so the
                // opt* getters can be used.
                JSONObject jsonObject=new JSONObject(response.body().toString());
                // optJSONArray returns null when "views" is missing or not an array; the loop then
                // throws, and the catch below logs it, leaving the section empty.
                JSONArray jsonArray=jsonObject.optJSONArray("views");
                List<AssignedUserDataModel> assignedUserDataModelList=new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    AssignedUserDataModel assignedUserDataModel=new AssignedUserDataModel();
                    // The image path from the server is relative, so it is joined to the base URL.
                    assignedUserDataModel.setImageUrl(Constants.IMAGE_BASE_URL+jsonArray.optJSONObject(i).optString("image_path"));
                    assignedUserDataModel.setName(jsonArray.optJSONObject(i).optString("fname"));
                    assignedUserDataModel.setEmail(jsonArray.optJSONObject(i).optString("email"));
                    assignedUserDataModelList.add(assignedUserDataModel);

                    // Each avatar is added with its index and the total so the helper can lay the
                    // pictures out relative to one another, e.g. i = 0, 1, 2 with a total of 3.
                    CommonUtils.designOverlap(getActivity(),binding.lvFileViewed,jsonArray.optJSONObject(i).optString("image_path"),i,jsonArray.length());
                }
                // The count is the array length followed by a localized label, e.g. three viewers
                // give "3 " plus the viewed_messgae text.
                binding.tvFileViewedPeopleCount.setText(jsonArray.length()+" "+getActivity().getResources().getString(R.string.viewed_messgae));

                // The timestamp comes from a separate latest_view object, not from the list, so an
                // empty list can still show a time.
                JSONObject latestViewObject=jsonObject.optJSONObject("latest_view");
                Date date=CommonUtils.yyyyMmDdDateFormate(latestViewObject.optString("created_datetime"));
                // Locale.US keeps month names and the AM/PM marker in English whatever the device
                // language, e.g. day, full month, year, then 12-hour time.
                binding.tvFileViewedTime.setText(new SimpleDateFormat("dd MMMM, yyyy | hh:mm aa", Locale.US).format(date));

            } catch (Exception e) {
                // Any parse or null error stops the handler where it happened, so a missing
                // latest_view leaves the count shown but the time blank.
                Log.e(TAG, "Error in file viewed api",e );
            }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A network failure is only logged, and the section keeps its layout defaults.
            Log.e(TAG, "Failure in file viewed api",t );
        }
    }
    private class FileDownloadedResponse extends APICallback<JsonObject>{
        public FileDownloadedResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject jsonObject=new JSONObject(response.body().toString());
                // Same flow as the views handler, reading the "downloaded" array and the
                // "latest_download" object.
                JSONArray jsonArray=jsonObject.optJSONArray("downloaded");
                List<AssignedUserDataModel> assignedUserDataModelList=new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    AssignedUserDataModel assignedUserDataModel=new AssignedUserDataModel();
                    assignedUserDataModel.setImageUrl(Constants.IMAGE_BASE_URL+jsonArray.optJSONObject(i).optString("image_path"));
                    assignedUserDataModel.setName(jsonArray.optJSONObject(i).optString("fname"));
                    assignedUserDataModel.setEmail(jsonArray.optJSONObject(i).optString("email"));
                    assignedUserDataModelList.add(assignedUserDataModel);

                    // The avatars go into the download row, with index and total used as in the
                    // views section.
                    CommonUtils.designOverlap(getActivity(),binding.lvFileDownloaded,jsonArray.optJSONObject(i).optString("image_path"),i,jsonArray.length());
                }
                // The count uses the download_messages label.
                binding.tvFileDownloadedPeopleCount.setText(jsonArray.length()+" "+getActivity().getResources().getString(R.string.download_messages));
                JSONObject latestDowanloadObject=jsonObject.optJSONObject("latest_download");
                Date date=CommonUtils.yyyyMmDdDateFormate(latestDowanloadObject.optString("created_datetime"));
                binding.tvFileDownloadedTime.setText(new SimpleDateFormat("dd MMMM, yyyy | hh:mm aa", Locale.US).format(date));

            } catch (Exception e) {
                // An error here affects only the download section.
                Log.e(TAG, "Error in file downloaded api",e );
            }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in file downloaded api",t );
        }
    }
    private class FileCommentedResponse extends APICallback<JsonObject>{
        public FileCommentedResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject jsonObject=new JSONObject(response.body().toString());
                // Comments are read from the "comment" array, and the latest time from
                // "latest_comment" below.
                JSONArray jsonArray=jsonObject.optJSONArray("comment");
                List<AssignedUserDataModel> assignedUserDataModelList=new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    AssignedUserDataModel assignedUserDataModel=new AssignedUserDataModel();
                    assignedUserDataModel.setImageUrl(Constants.IMAGE_BASE_URL+jsonArray.optJSONObject(i).optString("image_path"));
                    assignedUserDataModel.setName(jsonArray.optJSONObject(i).optString("fname"));
                    assignedUserDataModel.setEmail(jsonArray.optJSONObject(i).optString("email"));
                    assignedUserDataModelList.add(assignedUserDataModel);

                    // The avatars go into the comments row.
                    CommonUtils.designOverlap(getActivity(),binding.lvComments,jsonArray.optJSONObject(i).optString("image_path"),i,jsonArray.length());
                }
                binding.tvCommentsPeopleCount.setText(jsonArray.length()+" "+getActivity().getResources().getString(R.string.commented_message));


                JSONObject latestCommentObject=jsonObject.optJSONObject("latest_comment");
                Date date=CommonUtils.yyyyMmDdDateFormate(latestCommentObject.optString("created_datetime"));
                binding.tvCommentsTime.setText(new SimpleDateFormat("dd MMMM, yyyy | hh:mm aa", Locale.US).format(date));

            } catch (Exception e) {
                // An error here affects only the comments section.
                Log.e(TAG, "Error in file commented api",e );
            }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Logged only, with the same handling as the other two failures.
            Log.e(TAG, "Failure in file commented api",t );
        }
    }
}
