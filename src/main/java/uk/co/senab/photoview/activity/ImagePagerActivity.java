package uk.co.senab.photoview.activity;

import android.app.Activity;

/**
 * Shows the pictures of "image_urls" from "image_index".
 */
public class ImagePagerActivity extends Activity {
    // TODO issue 7
}
