/*
 * Shows the signed-in user's profile page and runs its actions. On view creation it fills the name
 * and space from saved preferences, then asks for user details; that reply saves name, designation
 * and id, shows the profile image and starts a used-storage request, whose reply writes the usage
 * text and colors the storage bar. A new photo passes through a chain: gallery pick, crop
 * activity, an upload-address request, an OkHttp upload of the bytes, a profile update call and a
 * fresh user-details load. The fields time and uri are set at the start of that chain and read
 * again at its end. Logout calls two endpoints in turn, then clears preferences and restarts
 * MainActivity.
 */
package com.brilanex.digibox.Fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CircleTransform;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;
import com.brilanex.digibox.Utils.ImageCrop;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class ProfileFragement extends Fragment {
    private TextView tvAppVersion;
    private String TAG = getClass().getName();
    /**
     * Profile image address from the latest user-details reply, handed to ViewImageFragement when
     * the image is tapped; null until that reply arrives.
     */
    private String url;
    private ImageView profileImage;
    /**
     * The uri and time fields are written in onActivityResult and read again in
     * ImageUploadResponse, which rebuilds the stored file name from them.
     */
    private Uri uri;
    private long time;
    private String fileName;
    /**
     * Storage-usage bar; getPercentageValueOfstorage sets both its progress and its green, orange
     * or red drawable.
     */
    private ProgressBar progressBar;
    private TextView designation;
    private TextView userStorage;
    /**
     * Fragment handed to CommonUtils.setBack as the back target; it stays null when the
     * no-argument constructor is used.
     */
    private Fragment fragment;
    private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4;

    public ProfileFragement() {
    }

    public ProfileFragement(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_fragement, container, false);
    }
    @Override
    public void onViewCreated(@NonNull  View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String role_id = CommonUtils.fetchPreference(getActivity(), PrefKey.ROLE_ID);
        LinearLayout changePassLayout = (LinearLayout) view.findViewById(R.id.chnage_language);
        LinearLayout changeAccountLayout = (LinearLayout) view.findViewById(R.id.manage_account);
        LinearLayout changeOrganizationLayout = (LinearLayout) view.findViewById(R.id.manage_organization);
        LinearLayout helpCenterLayout = (LinearLayout) view.findViewById(R.id.help_center_layout);
        Button updateProfile = (Button) view.findViewById(R.id.update_profile);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        LinearLayout logOutLayout = (LinearLayout) view.findViewById(R.id.logout);
        LinearLayout feedbackLayout = (LinearLayout) view.findViewById(R.id.feedback);
        LinearLayout contactSupportLayout = (LinearLayout) view.findViewById(R.id.Contact_Support);
        ImageView backImg = (ImageView) view.findViewById(R.id.back);
        CardView uploadNewProfile = (CardView) view.findViewById(R.id.upload_new_profile);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) view.findViewById(R.id.progressBar3);
        progressBar4 = (ProgressBar) view.findViewById(R.id.progressBar4);
        designation = (TextView) view.findViewById(R.id.designation);
        userStorage = (TextView) view.findViewById(R.id.used_storage_by_user);
        tvAppVersion = (TextView) view.findViewById(R.id.tvAppVersion);

        TextView designationName=view.findViewById(R.id.designation_name);
        TextView appVersion = view.findViewById(R.id.tvAppVersion);
        String name = CommonUtils.fetchPreference(getActivity(), PrefKey.NAME);

        TextView showName=view.findViewById(R.id.name);
        // The back target is the fragment given to the constructor, placed into R.id.container.
        CommonUtils.setBack(getActivity(),backImg,this,fragment, R.id.container);
        showName.setText(name);
        // The loading dialog opened here is closed by whichever UserDetailsResponse callback runs,
        // and again by UsedTotalStorageResponse on the success path.
        CommonUtils.openDialog(getActivity());
        //digispace name
        designationName.setText(CommonUtils.fetchPreference(getActivity(),PrefKey.DIGISPACE));
        //UserApi
        ApiUtils.userDetails(getContext(),new UserDetailsResponse(getActivity()));

        String packageId = CommonUtils.fetchPreference(getActivity(), PrefKey.PACKAGE_TYPE_ID);
        // The organization row shows only when the role equals Constants.ADMIN and the package
        // type equals the SMBS id, both compared ignoring case; in every other case it is hidden.
        if (role_id != null && role_id.equalsIgnoreCase(Constants.ADMIN)&&packageId.equalsIgnoreCase(Constants.SMBS_PACKAGE_TYPE_ID))
            changeOrganizationLayout.setVisibility(View.VISIBLE);
        else
            changeOrganizationLayout.setVisibility(View.GONE);

        // If the package lookup throws, the version label keeps the text from the layout.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion.setText("App version - v" + pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        helpCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an http address lets the device pick a browser to open the help
                // page.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://support.example/knowledge-center/"));
                startActivity(intent);

            }
        });
        changeAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each menu row adds a new fragment on top of R.id.container through
                // CommonUtils.addFragment.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AccountFragment(), R.id.container);

            }
        });
        changeOrganizationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new FragmentOrganisation(), R.id.container);
            }
        });

        contactSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+15550100"));
                startActivity(intent);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SENDTO intent with a bare mailto: address is used only as the selector, so
                // the chooser lists email apps, while the ACTION_SEND intent carries the address,
                // subject and empty body.
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                final String email = "feedback@support.example";

                intent.setData(Uri.parse("mailto:"));
                final Intent i;
                i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        email
                });
                i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                i.putExtra(Intent.EXTRA_TEXT, "");
                i.setSelector(intent);
                getActivity().startActivity(Intent.createChooser(i, "Send email..."));
            }
        });
        // Despite the field name, this row's id is chnage_language and it opens ChangeLanguage.
        changePassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new ChangeLanguage(), R.id.container);

            }
        });
       updateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new WebFragement(), R.id.container);

            }
        });

       profileImage.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View view)
           {
               // Before user details load, url is still null when passed here.
               CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), ViewImageFragement.newInstance(url,""), R.id.container);
           }
       });

        uploadNewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pick an image from the gallery
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 0 is the one onActivityResult treats as a finished gallery pick.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
            }
        });
        logOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the two-step logout; LogoutResponse moves on to the second call.
                ApiUtils.logout(getActivity(),new LogoutResponse(getActivity()));
            }
        });

    }

    /**
     * Handles the user-details reply: saves profile fields, shows the image and chains the storage
     * request with the allowance read here.
     */
    private class UserDetailsResponse extends APICallback<JsonObject>{
        public UserDetailsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // The id is read before the loop overwrites PrefKey.ID, so the image is cached under
            // the id stored before this reply.
            String userId = CommonUtils.fetchPreference(getActivity(), PrefKey.ID);
            try {
                JSONObject obj = new JSONObject(response.body().toString());
                JSONArray jarray = obj.optJSONArray("data");
                String totalStorage = "";
                String storageUnit = "";
                // Every array element overwrites the same preferences and local values, so the
                // last element wins; with two elements, the second one's name, id and storage
                // allowance are kept.
                for (int i = 0; i < jarray.length(); i++) {

                    CommonUtils.savePreference(getActivity(), PrefKey.NAME, jarray.optJSONObject(i).optString("fname"));
                    CommonUtils.savePreference(getActivity(), PrefKey.DESIGNATION, jarray.optJSONObject(i).optString("designation"));
                    CommonUtils.savePreference(getActivity(), PrefKey.ID, jarray.optJSONObject(i).optString("id"));
                    String designationValue = jarray.optJSONObject(i).optString("designation");
                    // org.json's optString turns a JSON null into the text "null", which this
                    // check keeps out of the designation label.
                    if (!designationValue.equalsIgnoreCase("null")) {
                        designation.setText(designationValue);
                    }
                    // With an empty data array these stay empty strings, and parsing the allowance
                    // later throws NumberFormatException, which UsedTotalStorageResponse catches.
                    totalStorage = jarray.optJSONObject(i).optString("total_storage_allowed");
                    storageUnit = jarray.optJSONObject(i).optString("storage_unit");
                }
                // The image address is read from the top-level object, not from the data array.
                url = obj.optString("profile_image");
                CommonUtils.savePreference(getActivity(), PrefKey.IMAGE_URL, obj.optString("profile_image"));
                if (url != null && !TextUtils.isEmpty(url)) {
                    CommonUtils.displayImageInView(getActivity(),
                            userId, obj.optString("profile_image"), profileImage, ImageCaching.Type.CIRCLE);
                }
                // Chained here so the storage request already knows the allowance read above.
                ApiUtils.usedTotalStorageByUser(getContext(),new UsedTotalStorageResponse(getActivity(),totalStorage,storageUnit));

            } catch (JSONException e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // The base class handles the error reply before the dialog is closed.
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            // The failure message is shown as a short toast.
            Toast.makeText(getContext(),t.getMessage(),Toast.LENGTH_SHORT).show();

        }
    }
    /**********************************************************************
     * getPercentage value of used storage and total stoarge
     ***********************************************************************/
    private void getPercentageValueOfstorage(String total, String used) {
        try {
            double totalStorage = Double.parseDouble(total);
            double usedStorage = Double.parseDouble(used);
            // The ratio is rounded to a whole percent, for example used 350 of total 500 gives 70,
            // which picks orange; 60 or below is green, 61 to 80 orange, above 80 red.
            int percent = (int) Math.round((usedStorage / totalStorage) * 100);
            if (percent <= 60) {
                progressBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.greenprogressbar));
            } else if (percent > 60 && percent <= 80) {
                progressBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.orangeprogressbar));
            } else {
                progressBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.redprogressbar));
            }
            // ProgressBar clamps a value outside its range to the nearest bound.
            progressBar.setProgress(percent);

        } catch (Exception e) {
            // A parse failure of either string lands here and leaves the bar unchanged.
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * All three outcomes of the first logout call go on to logoutProper, so local sign-out
     * proceeds even when this call fails.
     */
    class LogoutResponse extends APICallback<JsonObject>{
        public LogoutResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            ApiUtils.logoutProper(getActivity(),new LogoutProperResponse(getActivity()));

        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            Toast.makeText(getContext(),"failuer",Toast.LENGTH_SHORT).show();
            ApiUtils.logoutProper(getActivity(),new LogoutProperResponse(getActivity()));
        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            ApiUtils.logoutProper(getActivity(),new LogoutProperResponse(getActivity()));
        }
    }
    /**
     * Success and failure both sign out locally; an HTTP error reply is left to the base class
     * because onErrorResponse is not overridden.
     */
    class LogoutProperResponse extends APICallback<JsonObject>{
        public LogoutProperResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // Preferences are cleared first, then the activity is finished and MainActivity
            // started, and LoginFragement is added to the container.
            CommonUtils.removeAllPreference(getActivity());
            Intent intent=new Intent(getActivity(),MainActivity.class);
            getActivity().finish();
            startActivity(intent);
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()),new LoginFragement(), R.id.container);

        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            Toast.makeText(getContext(),"failuer",Toast.LENGTH_SHORT).show();
            CommonUtils.removeAllPreference(getActivity());
            Intent intent=new Intent(getActivity(),MainActivity.class);
            getActivity().finish();
            startActivity(intent);
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()),new LoginFragement(), R.id.container);
        }
    }

    //handles the picked image and the cropped result
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // This local lookup hides the field of the same name and expects the layout view to be a
        // CircleImageView.
        final CircleImageView profileImage = (CircleImageView) getView().findViewById(R.id.profile_image);
// request code 0: image picked from the gallery, sent on to cropping
        if (reqCode == 0 && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            Intent i = new Intent(getActivity(), ImageCrop.class);
            // The picked image address goes to ImageCrop as a string extra; request code 200 marks
            // the crop result below.
            i.putExtra("image_uri", selectedImageUri.toString());
            startActivityForResult(i, 200);
        } else if (reqCode == 200 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // ImageCrop returns the cropped file's path in the "image_path" extra.
            String imagePath = extras.getString("image_path");
            uri = Uri.fromFile(new File(imagePath));
            if (uri != null) {
                // The image is set from the file first so the decoded bitmap can be read back and
                // replaced by a circular copy; if decoding gives no drawable, nothing is uploaded.
                profileImage.setImageURI(uri);
                BitmapDrawable drawable = (BitmapDrawable) profileImage.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    profileImage.setImageBitmap(new CircleTransform().transform(bitmap));
                    // One timestamp serves both names, for example time 1234 and file a.jpg give
                    // "users/1234a.jpg" for the upload address and "1234a.jpg" for uploadProfile.
                    time = System.currentTimeMillis();
                    if (uri != null) {
                        CommonUtils.openDialog(getActivity());
                        try {
                            byte[] bytes;
                            // The whole cropped file is read into memory; try-with-resources
                            // closes the stream even if reading fails.
                            try (InputStream stream = getActivity().getContentResolver().openInputStream(uri)) {
                                bytes = IOUtils.toByteArray(stream);
                            }
                            // The body is kept by LoadingPageUpload until the upload address
                            // arrives.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
                            fileName = "users/" + time + CommonUtils.getFileName(getActivity(), uri);
                            ApiUtils.landingPageUpload(getActivity(), fileName, new LoadingPageUpload(getActivity(), requestBody));

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.closeDialog(getActivity());
                            Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                        }

                    }
                }


            }
        }

    }


    /**
     * OkHttp callback for sending the image bytes, the third step of the upload chain.
     */
    class ImageUploadResponse implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            /**
             * called when the upload request fails
             */
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // This rebuilds the name from the time and uri fields set in onActivityResult, so
            // neither field may change between the pick and this callback. OkHttp calls onResponse
            // for any completed HTTP exchange, so a failed status ends the chain here.
            response.close();
            // isSuccessful reads only the status code, which is still available after the body is
            // closed.
            if (!response.isSuccessful()) {
                CommonUtils.closeDialog(getActivity());
                return;
            }
            // The name omits the "users/" prefix that fileName carries.
            ApiUtils.uploadProfile(getActivity(), time + CommonUtils.getFileName(getActivity(), uri), new UploadUserProfile(getActivity()));

        }
    }

    /**
     * Finishes the storage display, using the allowance and unit captured from the user-details
     * reply.
     */
    private class UsedTotalStorageResponse extends APICallback<JsonObject> {
        Context context;
        private String totalStorageAllowed;
        private String storageUnit;

        public UsedTotalStorageResponse(Context context, String totalStorageAllowed, String storageUnit) {
            super(context);
            this.totalStorageAllowed = totalStorageAllowed;
            this.storageUnit = storageUnit;
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            try {
                JSONObject obj = new JSONObject(response.body().toString());
                // The "data" field holds the used amount; it and the allowance are parsed as
                // doubles and formatted into size and unit pairs.
                String totalUsedStorage = obj.optString("data");
                CommonUtils.Storage totalAllowedStorage = CommonUtils.getDifferentFileSizeFormat(getActivity(), Double.parseDouble(totalStorageAllowed));
                CommonUtils.Storage totalUsedStorages = CommonUtils.getDifferentFileSizeFormat(getActivity(), Double.parseDouble(totalUsedStorage));
                // The text reads as used size and unit, the "of" string, total size and unit, then
                // the used-storage string.
                if (getActivity() != null) {
                    userStorage.setText(totalUsedStorages.getSize() + " "+totalUsedStorages.getUnit()+" " + getActivity().getResources().getString(R.string.of) + " " + totalAllowedStorage.getSize() +" "+totalAllowedStorage.getUnit() +" "+ getActivity().getResources().getString(R.string.used_storge));
                }
                // The same raw strings, not the formatted sizes, drive the percentage bar.
                getPercentageValueOfstorage(totalStorageAllowed, totalUsedStorage);
            } catch (JSONException | NumberFormatException e) {
                Log.d(TAG, e.getMessage(), e);
            }

        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last step of the upload chain: on success it confirms with a toast and reloads user details
     * so the new image address is shown.
     */
    private class UploadUserProfile extends APICallback<JsonObject> {
        public UploadUserProfile(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            if(getActivity()!=null)
                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.profile_updated_mess),Toast.LENGTH_SHORT).show();

            // A fresh UserDetailsResponse also repeats the storage request.
            ApiUtils.userDetails(getActivity(),new UserDetailsResponse(getActivity()));
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
        }


    }

    /**
     * First network step of the upload chain: asks the server for an upload address, then sends
     * the held bytes there.
     */
    class LoadingPageUpload extends APICallback<JsonObject> {
        RequestBody requestBody;


        public LoadingPageUpload(Context context, RequestBody requestBody) {
            super(context);
            this.requestBody = requestBody;
        }


        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // The upload address comes from the "url" field of the reply.
            String url = new JSONObject(response.body().toString()).optString("url");
            ApiUtils.uploadImageToS3(getActivity(), requestBody, url, new ImageUploadResponse());
        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            // On failure the dialog closes with no message, unlike the error reply above.
            CommonUtils.closeDialog(getActivity());


        }

    }
}
