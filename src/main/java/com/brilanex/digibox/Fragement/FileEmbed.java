/*
 * Shows embed and share controls for a file: choosing private or public sends the file id, the
 * encrypted file URL and that action to the server, and a nonzero short_url in the reply becomes a
 * public link that can be copied. The request body is built once in onViewCreated and reused by
 * every radio change, which replaces only its "action" property. Checking radioPrivate at the end
 * of setup fires the listener, so a private request is sent when the view opens.
 */
package com.brilanex.digibox.Fragement;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.BundleKey;
import com.brilanex.digibox.databinding.FragmentFileEmbedBinding;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FileEmbed extends Fragment {
    private String TAG = this.getClass().getName();
    private FragmentFileEmbedBinding binding;
    private String fileId;
    private String folderId;
    private String fileUrl;
    /**
     * Null until a reply with a nonzero short_url arrives; the copy button copies this value.
     */
    private String url;

    /**
     * The URL is stored under BundleKey.FILE_URL and read back into fileUrl in onCreate.
     */
    public static FileEmbed newInstance(String fileId, String folderId, String url) {
        FileEmbed fragment = new FileEmbed();
        Bundle args = new Bundle();
        args.putString("file_id", fileId);
        args.putString("folder_id", folderId);
        args.putString(BundleKey.FILE_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileId = getArguments().getString("file_id");
            folderId = getArguments().getString("folder_id");
            fileUrl = getArguments().getString(BundleKey.FILE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_embed, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_id", fileId);
        // Holds null if encrypt fails, for example when fileUrl is null and getBytes throws inside
        // encrypt.
        jsonObject.addProperty("embed_link", encrypt(fileUrl));
        CommonUtils.setBack(getActivity(), binding.ivBack, this, null, R.id.container);
        binding.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the full link, not the shortened text shown in tvLink.
                ClipData clip = ClipData.newPlainText("copy", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getResources().getString(R.string.Copied), Toast.LENGTH_SHORT).show();
            }
        });
        binding.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioPublic) {
                    binding.privatePublicFileMode.setVisibility(View.VISIBLE);
                    binding.assetEmbedLink.setVisibility(View.VISIBLE);
                    // addProperty replaces any earlier "action", so each request carries only the
                    // latest choice.
                    jsonObject.addProperty("action", Action.PUBLIC.key);
                } else if (checkedId == R.id.radioPrivate) {
                    jsonObject.addProperty("action", Action.PRIVATE.key);
                    binding.privatePublicFileMode.setVisibility(View.GONE);
                    binding.assetEmbedLink.setVisibility(View.GONE);
                }
                ApiUtils.fileEmbedLink(
                        getActivity(),
                        jsonObject,
                        new FileEmbedUrlResponse(getActivity()));
            }
        });
        // The listener is registered above, so this call triggers the first request; with the
        // order swapped, no request would be sent on opening.
        binding.radioPrivate.setChecked(true);
    }

    // AES/CBC encrypts the value and returns it as Base64 without line breaks, or null on error
    public static String encrypt(String strToEncrypt) {
        try {
            IvParameterSpec iv = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES");
            // PKCS5 padding fills to 16-byte blocks: a 20-byte input gives 32 bytes of ciphertext,
            // which Base64 turns into 44 characters.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            return Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private class FileEmbedUrlResponse extends APICallback<JsonObject> {
        public FileEmbedUrlResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject object = new JSONObject(response.body().toString());
                // optLong yields 0 when "short_url" is missing or is not a number, which leads to
                // a blank link.
                Long name = object.optLong("short_url");
                if (name != null && name != 0) {
                    url = "https://my.vault.example/public/" + name;
                    // Only the first 29 characters of the link are shown, followed by "...".
                    binding.tvLink.setText(url.substring(0, 29)+"...");
                }else {
                    binding.tvLink.setText("");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in embed api", e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in embed api", t);
        }
    }

    /**
     * key is the "action" value sent with the embed request.
     */
    private enum Action {
        PRIVATE("private"), PUBLIC("public");
        String key;

        private Action(String key) {
            this.key = key;
        }
    }
}
