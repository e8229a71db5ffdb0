package com.zennotor.petvet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.koushikdutta.ion.Ion;

import in.pridavex.forum.utils.TouchImageView;

/**
 * Shows the image at the extra "URL" full screen.
 */
public class ImageViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_viewer);
        Ion.with((TouchImageView) findViewById(R.id.attachmentViewer)).load(getIntent().getStringExtra("URL"));
    }
}
