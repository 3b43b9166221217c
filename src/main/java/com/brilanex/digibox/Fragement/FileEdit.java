/*
 * Lets the user edit a file's title, description and tags, then saves them to the server. When the
 * view is created it requests the file overview and the file's tags; the replies fill the text
 * fields and build removable tag chips in a flexbox, while the tag strings are kept in tagList,
 * which is what gets sent on save. A new tag is checked with a tag-matching call before it is
 * added. Saving sends three separate update requests, and the shared updateCount lets the third
 * success close this fragment and refresh the fragment given to newInstance.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentFileEditBinding;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FileEdit extends Fragment implements View.OnClickListener, TextWatcher {

    private String TAG = this.getClass().getName();
    private FragmentFileEditBinding binding;
    private String fileId;
    private String folderId;
    /**
     * Tag strings sent by updateTags; the tag replies add to it and a chip's close button removes
     * its string, keeping it in step with the chips shown.
     */
    private List<String> tagList = new ArrayList<>();
    /**
     * Successful update replies counted for the current save; set to 0 when a save starts, after
     * the third success and on any failure.
     */
    private int updateCount = 0;
    /**
     * Text views of the chips now shown; addTextView appends to it and each chip's close button
     * removes its own view.
     */
    private List<TextView> tagTextViewList = new LinkedList<>();
    private Handler handler;
    private Runnable runnable;
    /**
     * Static, so it is shared by every instance: the last newInstance call decides which fragment
     * is refreshed after a successful save.
     */
    private static Fragment parentFragement;

    /**
     * The ids go into the arguments bundle, and onCreate reads them back; only the parent fragment
     * is kept outside the bundle.
     */
    public static FileEdit newInstance(String fileId, String folderId, Fragment fragment) {
        parentFragement = fragment;
        FileEdit fragment1 = new FileEdit();
        Bundle args = new Bundle();
        args.putString("file_id", fileId);
        args.putString("folder_id", folderId);
        fragment1.setArguments(args);
        return fragment1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileId = getArguments().getString("file_id");
            folderId = getArguments().getString("folder_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_edit, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.ivDone.setOnClickListener(this);
        binding.ivTagAdd.setOnClickListener(this);
        binding.back.setOnClickListener(this);
        binding.tagsFiled.addTextChangedListener(this);
        // Resize mode shrinks the layout above the soft keyboard so the tag field and chips stay
        // visible while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        binding.tagsFiled.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter adds the typed tag after checking it on the server, as the add
                        // button does
                        onClick(binding.ivTagAdd);
                        return true;
                    }
                }
                return false;
            }
        });
        // The same body, holding only file_id, is sent to both the overview and the tags requests.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_id", fileId);
        ApiUtils.fileOverview(
                getActivity(),
                jsonObject,
                new FileOverViewResponse(getActivity()));
        ApiUtils.getFileTags(
                getActivity(),
                jsonObject,
                new FileTagsResponse(getActivity()));
        binding.etDescription.addTextChangedListener(new CommonTextWatcher());
        binding.etFileName.addTextChangedListener(new CommonTextWatcher());

        // Made in onViewCreated, which runs on the main thread, so the no-argument Handler posts
        // to the main looper and the runnable may touch views.
        handler = new Handler();

        // Tints the done button blue only when both name and description are filled
        runnable = new Runnable() {
            public void run() {
                // replaceAll removes only spaces, so "   " counts as empty and gives a gray tint,
                // while text made of tabs or newlines counts as filled.
                if (binding.etFileName.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                        binding.etDescription.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    binding.ivDone.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
                } else {
                    binding.ivDone.setBackgroundTintList(getResources().getColorStateList(R.color.blue));


                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Drops a tint check that is still pending so it does not run after the view and its
        // binding are gone.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    /**
     * Builds one chip as a horizontal LinearLayout holding the tag text and a close icon, appends
     * it to mainLayout and appends its text view to textViewList. The close icon removes the chip,
     * its text view and the matching string in tagList. Because List.remove(Object) drops only the
     * first equal string, with the tag "a" listed twice one close removes one copy.
     */
    public void addTextView(Context context, FlexboxLayout mainLayout, List<TextView> textViewList, String tag) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        params.setMargins(10, 15, 0, 0);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackground(context.getResources().getDrawable(R.drawable.light_gray_button_bckground));


        TextView textView = new TextView(context);

        // The text view gets weight 1 and the icon (param1, fixed 70 px high) gets weight 5 within
        // the chip row.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        textView.setLayoutParams(param);
        textView.setText(tag);
        textView.setPadding(46, 10, 10, 15);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        textView.requestFocus();
        textView.setTextSize(13);
        // The tag is the child count before this chip is added, so with two chips already shown
        // the new text view is tagged "2".
        textView.setTag("" + mainLayout.getChildCount());

        linearLayout.addView(textView);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70, 5);
        linearLayout.addView(imageView);
        imageView.setPadding(20, 10, 25, 10);
        imageView.setImageResource(R.drawable.close);
        imageView.setLayoutParams(param1);
        textViewList.add(textView);
        mainLayout.addView(linearLayout);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.removeView(linearLayout);
                textViewList.remove(textView);
                // The string to remove is read from the chip's text at click time.
                if (tagList.contains(textView.getText().toString()))
                    tagList.remove(textView.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, including the call made by the Enter key.
        CommonUtils.hideKeyboardFrom(getActivity(), view);
        if (view == binding.ivDone) {
            // Same spaces-only emptiness test as the tint runnable; if either field is blank,
            // nothing is sent.
            if (!(binding.etFileName.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                    binding.etDescription.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {
                // The counter must be reset before the three requests go out so that exactly their
                // three successes close the screen.
                updateCount = 0;
                updateName();
                updateDescription();
                updateTags();
            }
        } else if (view == binding.back) {
            CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), this);
        } else if (view == binding.ivTagAdd) {
            // The typed text is read for both the request and the callback before the field is
            // cleared; clearing first would check and add an empty tag.
            ApiUtils.tagMatching(
                    getActivity(),
                    binding.tagsFiled.getText().toString(),
                    new TagMatchingResponse(
                            getActivity(),
                            tagTextViewList,
                            binding.tagRecycleview,
                            binding.tagsFiled.getText().toString()));
            // Clearing the field also makes afterTextChanged hide the add button.
            binding.tagsFiled.getText().clear();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Registered only on the tag field: the add button shows only while that field holds text.
        if (editable.length() == 0) {
            binding.ivTagAdd.setVisibility(View.GONE);
        } else {
            binding.ivTagAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the description under update_type "file_description"; name and tags follow the same
     * pattern and share FileUpdateResponse counting.
     */
    private void updateDescription() {
        CommonUtils.openDialog(getActivity());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_selected", fileId);
        jsonObject.addProperty("update_type", UpdateType.DESCRIPTIONS.key);
        jsonObject.addProperty("updated_file", binding.etDescription.getText().toString());
        ApiUtils.updateFile(getActivity(), jsonObject, new FileUpdateResponse(getActivity()));
    }

    private void updateName() {
        CommonUtils.openDialog(getActivity());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_selected", fileId);
        jsonObject.addProperty("update_type", UpdateType.FILE_NAME.key);
        jsonObject.addProperty("updated_file", binding.etFileName.getText().toString());
        ApiUtils.updateFile(getActivity(), jsonObject, new FileUpdateResponse(getActivity()));
    }

    /**
     * Each tag t becomes {"display": t, "value": t}; for tags ["a","b"] the request holds two such
     * objects, and an empty tagList sends an empty array.
     */
    private void updateTags() {
        CommonUtils.openDialog(getActivity());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_selected", fileId);
        jsonObject.addProperty("update_type", UpdateType.FILE_TAG.key);

        JsonArray nestarr = new JsonArray();

        for (int i = 0; i < tagList.size(); i++) {
            JsonObject obj = new JsonObject();
            obj.addProperty("display", tagList.get(i));
            obj.addProperty("value", tagList.get(i));
            nestarr.add(obj);
        }
        jsonObject.add("updated_file", nestarr);
        ApiUtils.updateFile(getActivity(), jsonObject, new FileUpdateResponse(getActivity()));
    }

    /**
     * One instance is made per update request, but all of them count into the fragment's shared
     * updateCount.
     */
    private class FileUpdateResponse extends APICallback<JsonObject> {
        public FileUpdateResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                updateCount++;
                // Name, description and tags are sent separately; finish once all three succeeded
                if (updateCount == 3) {
                    CommonUtils.closeDialog(getActivity());
                    Toast.makeText(getActivity(), "File Updated", Toast.LENGTH_SHORT).show();
                    CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), FileEdit.this);
                    // Refreshes the fragment stored by the most recent newInstance call, so that
                    // its view shows the saved values.
                    CommonUtils.refreshFragment(CommonUtils.getActFragManger(getActivity()), parentFragement);
                    updateCount = 0;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in file update api", e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in file update api", t);
            // Failure sets the counter to 0, so the next press of done starts its count again.
            updateCount = 0;
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "File update failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the form from the "data" array; each entry overwrites the fields, so with several
     * entries the last one wins. A missing "is_downloadable" reads as 0 and shows the view-only
     * label. Setting the texts fires CommonTextWatcher, so the done tint is updated after loading.
     * A missing "data" array makes length() throw, which is caught and logged.
     */
    private class FileOverViewResponse extends APICallback<JsonObject> {
        public FileOverViewResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject object = new JSONObject(response.body().toString());
                JSONArray jsonArray = object.optJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    binding.etFileName.setText(jsonArray.optJSONObject(i).optString("file_title"));
                    binding.etDescription.setText(jsonArray.getJSONObject(i).optString("file_description"));
                    if (jsonArray.getJSONObject(i).optInt("is_downloadable") != 0) {
                        binding.etUserCan.setText(Constants.DOWNLOAD);
                    } else {
                        binding.etUserCan.setText(Constants.VIEW);
                    }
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
     * Each entry's "name" becomes a chip and a tagList string. getString throws on an entry
     * without "name"; the catch logs it, the tags before that entry stay, and the later ones are
     * skipped.
     */
    private class FileTagsResponse extends APICallback<JsonObject> {
        public FileTagsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject object = new JSONObject(response.body().toString());
                JSONArray jsonArray = object.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    addTextView(
                            getActivity(),
                            binding.tagRecycleview, tagTextViewList,
                            jsonArray.optJSONObject(i).getString("name"));
                    tagList.add(jsonArray.optJSONObject(i).getString("name"));
                }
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
     * The field tagList here holds chip views and hides the fragment's string list. An empty
     * "data" reply means no match, so the tag is added; any match gives the "already added" toast.
     * There is no try here, so a reply that cannot be parsed escapes as the declared
     * JSONException.
     */
    class TagMatchingResponse extends APICallback<JsonObject> {

        List<TextView> tagList;
        FlexboxLayout flexboxLayout;
        Context context;
        String tag;

        public TagMatchingResponse(Context context, List<TextView> tagList, FlexboxLayout flexboxLayout, String tag) {
            super(context);
            this.context = context;
            this.tagList = tagList;
            this.tag = tag;
            this.flexboxLayout = flexboxLayout;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            JSONObject object = new JSONObject(response.body().toString());
            JSONArray jsonArray = object.optJSONArray("data");
            if (jsonArray.length() == 0) {
                addTextView(
                        getActivity(),
                        binding.tagRecycleview, tagTextViewList,
                        tag);
                // Qualified so the string is added to the fragment's list, not to this class's
                // list of views.
                FileEdit.this.tagList.add(tag);
            } else {
                Toast.makeText(context, "already added", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

    /**
     * key is the update_type value sent in each update request.
     */
    private enum UpdateType {
        DESCRIPTIONS("file_description"),
        FILE_TAG("tags"),
        FILE_NAME("file_title");
        String key;

        private UpdateType(String key) {
            this.key = key;
        }
    }

    /**
     * Each change to the name or description posts the tint check 500 ms later. Earlier posts are
     * not cancelled, so several checks may run, but each reads the current text, so the last tint
     * matches the final text.
     */
    private class CommonTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            handler.postDelayed(runnable, 500);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
