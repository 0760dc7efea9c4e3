/*
 * Reuses the plain screen's layout: the title view gets the image name, and an image view with the
 * bitmap decoded from the image path is added to that view's parent.
 */
package com.melsatra;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.awox.camlight.R;

/**
 * Shows the snapshot of the "imagepath" extra under its name ("imagename").
 */
public class CaptureShareActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it sets the layout that holds plain_text and writes the title there,
        // which the next lines overwrite.
        super.onCreate(savedInstanceState);
        TextView name = (TextView) findViewById(R.id.plain_text);
        name.setText(getIntent().getStringExtra("imagename"));
        ImageView image = new ImageView(this);
        // decodeFile gives null when the file is missing or cannot be decoded, which leaves the
        // image empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imagepath")));
        ((ViewGroup) name.getParent()).addView(image);
    }
}
