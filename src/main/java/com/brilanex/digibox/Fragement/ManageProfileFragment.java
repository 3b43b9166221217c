/*
 * Shows the user's profile details in a form, lets the user edit and save some of them, and
 * replaces or deletes the profile picture. Once the view exists it wires the widgets and starts
 * the user-details, dashboard and subscription requests; inner APICallback classes handle each
 * reply by writing into this fragment's view fields. The edit icon and the done icon take turns:
 * editing unlocks fields, and a successful save locks them again. A new picture goes through a
 * picker, then the crop activity, then a byte upload to a url the server returns, then
 * registration of the stored name, and finally a details reload. The time and uri fields carry the
 * upload's name across these asynchronous steps, and the "profileurl" preferences hold the image
 * url the picture dialog previews.
 */
package com.brilanex.digibox.Fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CircleTransform;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;
import com.brilanex.digibox.Utils.ImageCrop;
import com.brilanex.digibox.Value.PrefKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageProfileFragment extends Fragment {
    private EditText firstname, lastname, mobile, emailid, city, address, pincode, state, country;
    /**
     * Built from the runtime class name, so log lines carry the fully qualified name of this
     * fragment.
     */
    private String TAG = getClass().getName();
    private String selectedUnit = "";
    ImageButton imButton;
    ImageView imView, profileImage;
    /**
     * Profile image url, overwritten both by the user-details reply and when the picture is
     * tapped.
     */
    private String url;
    /**
     * One dialog is built per view creation and reused; its button listeners are set again every
     * time it is shown.
     */
    private Dialog dialog;
    /**
     * File uri of the cropped image, read again by ImageUploadResponse once the byte upload
     * finishes.
     */
    private Uri uri;
    /**
     * Full upload key, "users/" followed by the timestamp and the file name.
     */
    private String fileName;
    private BottomSheetDialog industrybottomsheetdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_manage_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imView = view.findViewById(R.id.iv_done);
        imButton = view.findViewById(R.id.iv_done1);
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog_fragement3);
        firstname = view.findViewById(R.id.firstname);
        lastname = view.findViewById(R.id.lastname);
        emailid = view.findViewById(R.id.email);
        mobile = view.findViewById(R.id.mobile);
        city = view.findViewById(R.id.city);
        address = view.findViewById(R.id.address);
        state = view.findViewById(R.id.state);
        pincode = view.findViewById(R.id.pincode);
        country = view.findViewById(R.id.country);
        profileImage = view.findViewById(R.id.profile_image);
        String roleId = CommonUtils.fetchPreference(getActivity(), PrefKey.ROLE_ID);
        String packageType = CommonUtils.fetchPreference(getActivity(), PrefKey.PACKAGE_TYPE_ID);
        ImageView back = view.findViewById(R.id.previous);
        CommonUtils.setBack(getActivity(), back, ManageProfileFragment.this, null, R.id.container);
        CardView update = view.findViewById(R.id.upload_new_profile);
        // The three requests are started one after another without waiting, and nothing here
        // orders their callbacks.
        ApiUtils.userDetails(getContext(), new UserDetailsResponse(getActivity()));
        ApiUtils.dashboardUserList(getContext(), new DashBoardApiForStrengthResponse(getActivity()));
        ApiUtils.getSubscriptionDetails(getContext(), new SubscriptionApiResponse(getActivity()));


        // Applies to the host activity's window, so the layout shrinks above the keyboard and the
        // lower fields stay reachable; the mode stays set after this fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // Edit button: makes the profile fields editable
        imView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the edit icon for the done icon. Only name, city, address, pincode and
                // state are unlocked; email, mobile and country stay read-only.
                imButton.setVisibility(View.VISIBLE);
                imView.setVisibility(View.INVISIBLE);
                firstname.setEnabled(true);
                lastname.setEnabled(true);

                city.setEnabled(true);
                address.setEnabled(true);
                pincode.setEnabled(true);
                state.setEnabled(true);
                // Black text marks the editable fields. updateManageProfileResponse turns them
                // gray again after a save.
                firstname.setTextColor(getResources().getColor(R.color.black));
                lastname.setTextColor(getResources().getColor(R.color.black));
                city.setTextColor(getResources().getColor(R.color.black));
                address.setTextColor(getResources().getColor(R.color.black));
                pincode.setTextColor(getResources().getColor(R.color.black));
                state.setTextColor(getResources().getColor(R.color.black));
            }
        });
        // Done button: sends the updated profile to the API
        imButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loading dialog. Each callback of updateManageProfileResponse that
                // closes it does so.
                CommonUtils.openDialog(getActivity());

                // The arguments are positional: first name, email, mobile, city, country, pincode,
                // state, last name, address. Reordering them here without changing ApiUtils would
                // send values under the wrong keys.
                ApiUtils.updateManageProfileSet(getContext(),
                        firstname.getText().toString(), emailid.getText().toString(), mobile.getText().toString(),
                        city.getText().toString(), country.getText().toString(), pincode.getText().toString(),
                        state.getText().toString(), lastname.getText().toString(), address.getText().toString(),
                        new updateManageProfileResponse(getActivity())
                );

            }
        });

        // For image redirect to view image fragment

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the url saved by UserDetailsResponse rather than the view's drawable, so
                // the full-screen view shows the last url the server reported.
                url = CommonUtils.fetchPreference(getActivity(), PrefKey.IMAGE_URL);
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()),
                        ViewImageFragement.newInstance( url, ""), R.id.container);
            }
        });

        // Profile picture dialog: pick a new image or delete the current one

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button upadte_pic = dialog.findViewById(R.id.updatepic);

                Button delete_pic = dialog.findViewById(R.id.deletepic);

                ImageView imageview = dialog.findViewById(R.id.profile_image12);


                dialog.show();

                // Same preferences and key that LoadingPageUpload and UserDetailsResponse write,
                // so the preview shows the most recent url either of them stored.
                String imgurl1 = getContext().getSharedPreferences("profileurl", Context.MODE_PRIVATE).getString("profileimg", "");


                // thumbnail(0.01f) first loads a copy at one percent of full size, then the full
                // image replaces it.
                Glide.with(getContext()).load(imgurl1).placeholder(R.drawable.default_profile).thumbnail(0.01f).into(imageview);


                upadte_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 0 is the picker branch in onActivityResult.
                        startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), 0);
                        // Dismissed right after the chooser starts; the result comes back through
                        // onActivityResult, not this dialog.
                        dialog.dismiss();
                    }
                });

                delete_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.openDialog(getActivity());
                        // On success ProfileDeleteApiResponse shows the default picture. It does
                        // not clear the stored url preferences.
                        ApiUtils.ProfileDelete(getContext(), new ProfileDeleteApiResponse(getActivity()));
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the same profile_image view that profileImage refers to, looked up again from the
        // current view.
        ImageView thumbnail = getView().findViewById(R.id.profile_image);

        // Step one: a picked image is handed to ImageCrop by its uri string. The crop result comes
        // back under request code 200.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Uri data1 = data.getData();
            Intent cropIntent = new Intent(getActivity(), ImageCrop.class);
            cropIntent.putExtra("image_uri", data1.toString());
            startActivityForResult(cropIntent, 200);
        } else if (requestCode == 200) {
            Activity activity = getActivity();
            if (resultCode == Activity.RESULT_OK) {
                // The crop activity returns a file path; it is kept as a file uri for reading
                // bytes and shown directly in the thumbnail.
                String stringExtra = data.getExtras().getString("image_path");
                uri = Uri.fromFile(new File(stringExtra));
                thumbnail.setImageURI(Uri.parse(stringExtra));
                // The cast assumes setImageURI produced a bitmap drawable. If no drawable was
                // decoded, the upload is skipped entirely.
                BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
                if (drawable != null) {
                    thumbnail.setImageBitmap(new CircleTransform().transform(drawable.getBitmap()));

                    // The timestamp is shared with ImageUploadResponse, which rebuilds the
                    // registered name from it, so both steps name the same file.
                    time = System.currentTimeMillis();
                    if (uri != null) {
                        CommonUtils.openDialog(getActivity());
                        // The whole file is read into memory as the request body before any
                        // network call; try-with-resources closes the stream even if reading
                        // fails.
                        try (InputStream iStream = getActivity().getContentResolver().openInputStream(uri)) {
                            RequestBody inputData = RequestBody.create(MediaType.parse("application/octet-stream"),
                                    IOUtils.toByteArray(iStream));

                            // Example: if time is 1234 and getFileName returns pic.jpg, the key is
                            // users/1234pic.jpg. Later, uploadProfile receives 1234pic.jpg without
                            // the folder prefix.
                            fileName = "users/" + time + CommonUtils.getFileName(getActivity(), uri);

                            ApiUtils.landingPageUpload(getActivity(), fileName, new LoadingPageUpload(getActivity(), inputData));

                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            CommonUtils.closeDialog(getActivity());
                            Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        }
    }

    /**
     * OkHttp callback for the raw byte upload; it moves to the registration step only when the
     * upload returns a successful HTTP status.
     */
    class ImageUploadResponse implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // The activity may be gone by the time the callback runs, so the UI work is skipped
            // when it is null. Otherwise it is posted to the main thread with runOnUiThread.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.closeDialog(activity);
                        Toast.makeText(activity, "Upload failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The status is read before close so the body is released on every path. The status
            // code stays readable after closing.
            boolean stored = response.isSuccessful();
            response.close();
            if (!stored) {
                // A non-2xx status goes through the same path as a network failure: close the
                // loader and show a toast.
                onFailure(call, new IOException("Upload failed: " + response.code()));
                return;
            }

            // Relies on time and uri still holding the values set in onActivityResult. Another
            // pick before this point would change both.
            ApiUtils.uploadProfile(getActivity(), time + CommonUtils.getFileName(getActivity(), uri), new UploadUserProfile(getActivity()));
        }
    }

    /**
     * Handles the reply that supplies the upload destination, and holds the image bytes until that
     * destination is known.
     */
    class LoadingPageUpload extends APICallback<JsonObject> {

        RequestBody requestBody;

        public LoadingPageUpload(Context context, RequestBody inputData) {
            super(context);
            requestBody = inputData;
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {


            // The Gson body is re-serialised and parsed with org.json; a missing "url" becomes an
            // empty string through optString.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            String url = jsonObject.optString("url");

            ApiUtils.uploadImageToS3(getActivity(), requestBody, url, new ImageUploadResponse());



            // The destination url is saved as the dialog preview before the byte upload completes.
            // UserDetailsResponse overwrites it with profile_image after a successful upload.
            SharedPreferences.Editor preferences = getContext().getSharedPreferences("profileurl", Context.MODE_PRIVATE).edit();
            preferences.putString("profileimg", url);
            preferences.apply();

        }


        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            // Only a generic toast follows the base class handling.
            Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
        }
    }

    public class updateManageProfileResponse extends APICallback<JsonObject> {
        private Context context;

        public updateManageProfileResponse(Context context) {
            super(context);
            this.context = context;

        }


        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // The loader is closed before checking the response, so it closes even when response
            // is null.
            CommonUtils.closeDialog(getActivity());
            if (response != null) {
                imButton.setVisibility(View.GONE);
                imView.setVisibility(View.VISIBLE);
                firstname.setEnabled(false);
                lastname.setEnabled(false);
                // Locks all nine fields, including the three the edit icon never unlocked, and
                // swaps back to the edit icon.
                emailid.setEnabled(false);
                mobile.setEnabled(false);
                address.setEnabled(false);
                city.setEnabled(false);
                state.setEnabled(false);
                country.setEnabled(false);
                pincode.setEnabled(false);

                // Gray is applied only to the six fields the edit icon turned black.
                firstname.setTextColor(getResources().getColor(R.color.gray));
                lastname.setTextColor(getResources().getColor(R.color.gray));
                city.setTextColor(getResources().getColor(R.color.gray));
                address.setTextColor(getResources().getColor(R.color.gray));
                pincode.setTextColor(getResources().getColor(R.color.gray));
                state.setTextColor(getResources().getColor(R.color.gray));
                Toast.makeText(getActivity(), "Profile updated", Toast.LENGTH_SHORT).show();

            }

        }


        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);

        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Update failed", Toast.LENGTH_SHORT).show();
        }
    }


    // User details API call
    public class UserDetailsResponse extends APICallback<JsonObject> {

        public UserDetailsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // Read before the loop below stores a new id, so the image cache key uses the
            // previously saved id.
            String userId = CommonUtils.fetchPreference(getActivity(), PrefKey.ID);
            try {
                JSONObject jsonObject = new JSONObject(response.body().toString());
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // A single space is the default, so an empty "data" array leaves each field
                // showing one space.
                String fname = " ";
                String lname = " ";
                String address1 = " ";
                String pincod = " ";
                String mobile1 = " ";
                String email = " ";
                String city1 = " ";
                String country1 = " ";
                String state1 = " ";

                // Every element overwrites the same variables and the saved ID, so when there are
                // several entries the last one wins.
                for (int i = 0; i < jsonArray.length(); i++) {
                    fname = jsonArray.optJSONObject(i).optString("fname");
                    lname = jsonArray.optJSONObject(i).optString("lname");
                    email = jsonArray.optJSONObject(i).optString("email");
                    mobile1 = jsonArray.optJSONObject(i).optString("mobile");
                    address1 = jsonArray.optJSONObject(i).optString("address");
                    city1 = jsonArray.optJSONObject(i).optString("city");
                    country1 = jsonArray.optJSONObject(i).optString("country");
                    state1 = jsonArray.optJSONObject(i).optString("state");

                    // optString returns the text "null" for a JSON null, so {"pincode": null}
                    // shows as 0 instead of the word null.
                    if (jsonArray.optJSONObject(i).optString("pincode").equalsIgnoreCase("null")) {
                        pincod = "0";
                    } else {
                        pincod = jsonArray.optJSONObject(i).optString("pincode");
                    }


                    CommonUtils.savePreference(getActivity(), PrefKey.ID, jsonArray.optJSONObject(i).optString("id"));


                }
                firstname.setText(fname);
                emailid.setText(email);
                mobile.setText(mobile1);
                city.setText(city1);
                lastname.setText(lname);
                state.setText(state1);
                country.setText(country1);
                pincode.setText(pincod);
                address.setText(address1);


                // profile_image is read from the top-level object, not from the "data" entries.
                url = ((JSONObject) jsonObject).optString("profile_image");
                CommonUtils.savePreference(getActivity(), PrefKey.IMAGE_URL, jsonObject.optString("profile_image"));

                // An empty url shows the ic_profile drawable. Otherwise the image goes through
                // ImageCaching as a circle, keyed with userId.
                if (url != null && !TextUtils.isEmpty(url)) {
                    CommonUtils.displayImageInView(getActivity(), userId, jsonObject.optString("profile_image"), profileImage,
                            ImageCaching.Type.CIRCLE);
                } else {
                    profileImage.setImageResource(R.drawable.ic_profile);
                }

                // Keeps the dialog preview in step with the url the server reports.
                SharedPreferences.Editor preferences = getContext().getSharedPreferences("profileurl", Context.MODE_PRIVATE).edit();
                preferences.putString("profileimg", url);
                preferences.apply();

            } catch (JSONException e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Could not load profile", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Final step of the picture upload: after the stored name is registered, it reloads the user
     * details so the form and preview show the new image.
     */
    private class UploadUserProfile extends APICallback<JsonObject> {


        public UploadUserProfile(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            Toast.makeText(getActivity(), "Image Uploaded Successfully", Toast.LENGTH_SHORT).show();
            // The loading dialog opened before the upload stays up until UserDetailsResponse
            // closes it.
            ApiUtils.userDetails(getContext(), new UserDetailsResponse(getActivity()));
        }


        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
        }
    }


    public class SubscriptionApiResponse extends APICallback<JsonObject> {

        public SubscriptionApiResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // Takes the first entry of "user_package_detail" when the array exists and is not
            // empty; a missing or empty array leaves object null.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            JSONArray jsonArray = jsonObject.optJSONArray("user_package_detail");

            JSONObject object = null;
            if (jsonArray != null && jsonArray.length() > 0)
                object = jsonArray.getJSONObject(0);
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
        }
    }

    public class ProfileDeleteApiResponse extends APICallback<JsonObject> {

        public ProfileDeleteApiResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // The loader closes first. Then the body is parsed, and the default picture replaces
            // the current one.
            CommonUtils.closeDialog(getActivity());
            JSONObject jsonObject = new JSONObject(response.body().toString());
            profileImage.setImageResource(R.drawable.default_profile);
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
        }
    }

    public class DashBoardApiForStrengthResponse extends APICallback<JsonObject> {

        public DashBoardApiForStrengthResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // getInt throws JSONException when "usersCount" is missing or not numeric, unlike the
            // opt methods used elsewhere.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            int totalUsers = jsonObject.getInt("usersCount");
            getActivity();
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
        }
    }

    private Handler handler;
    private Runnable runnable;
    /**
     * Upload timestamp shared between onActivityResult and ImageUploadResponse.
     */
    private long time;

}
