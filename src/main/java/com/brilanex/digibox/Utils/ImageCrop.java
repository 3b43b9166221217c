/*
 * The extras' URI feeds two views: a cookie-cutter image view for display and a crop view set to a
 * square 1:1 area with 400 by 400 output. Both button listeners build a result Intent aimed at
 * MainActivity, which only carries extras back through setResult and is never started. The crop is
 * always written to the same file in the app cache directory.
 */
package com.brilanex.digibox.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.adamstyrc.cookiecutter.CookieCutterImageView;
import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Value.BundleKey;
import com.oginotihiro.cropview.CropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image named by the IMAGE_URI extra in a square crop view and a cookie-cutter view. OK
 * saves the crop to a file and returns RESULT_OK with IMAGE_PATH set to its path. Cancel returns
 * RESULT_CANCELED.
 */
public class ImageCrop extends AppCompatActivity {


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must hold the ok and cancel buttons, cropView and ivCookieCutter, which are
        // looked up below.
        setContentView(R.layout.fragement_image_crop);

        Button okCropButton =  findViewById(R.id.ok);
        Button cancelButton = findViewById(R.id.cancel);

        CropView cropView =  findViewById(R.id.cropView);

        CookieCutterImageView imageView = findViewById(R.id.ivCookieCutter);

        Intent intent = getIntent();

        // The extras must contain IMAGE_URI.
        final Bundle bundle = intent.getExtras(); {

            Uri tt = Uri.parse(bundle.getString(BundleKey.IMAGE_URI));


            imageView.setImageURI(tt);

            Uri imageUri = tt;

            // Square shape, a 1:1 aspect and 400 by 400 output together fix the crop to a
            // 400-pixel square.
            cropView.of(imageUri)
                    .asSquare()
                    .withAspect(1, 1)
                    .withOutputSize(400, 400)
                    .initialize(ImageCrop.this);


            okCropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(ImageCrop.this, MainActivity.class);

                    // A fixed name, so each crop overwrites the last; whoever reads IMAGE_PATH
                    // must use the file before the next crop.
                    File cropped = new File(getCacheDir(), "crop.png");
                    try (FileOutputStream out = new FileOutputStream(cropped)) {
                        // A false return from compress is turned into an IOException so it takes
                        // the same cancel path as a write error.
                        if (!cropView.getOutput().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            throw new IOException("Could not write cropped image");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                        return;
                    }
                    intent.putExtra(BundleKey.IMAGE_PATH, cropped.getAbsolutePath());

                    setResult(Activity.RESULT_OK, intent);


                    finish();
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ImageCrop.this, MainActivity.class);

                    setResult(Activity.RESULT_CANCELED, intent);

                    finish();

                }
            });


        }


    }

    @Override
    public void onBackPressed() {

        // With no result set on this path, the activity finishes with the default RESULT_CANCELED
        // and no data.
        super.onBackPressed();

        finish();

    }
}
