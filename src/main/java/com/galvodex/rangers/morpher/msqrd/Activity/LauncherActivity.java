/*
 * Home screen. One button picks a gallery photo and opens Edit_photo with its file path, one opens
 * MyWorksActivity, and the other four open ideaGrid, passing the clicked view's tag as "url_path".
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.UriPathUtils;
import com.galvodex.rangers.morpher.msqrd.Idea.ideaGrid;
import com.galvodex.rangers.morpher.msqrd.R;

/** The start: opens the face-sticker editor with a picked photo, my works, and the ideas. */
public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Every button shares this activity as its listener, and onClick tells them apart by view
        // id.
        for (int id : new int[]{R.id.btn_start, R.id.btn_my_works, R.id.btn_english, R.id.btn_hindi, R.id.btn_hug, R.id.btn_love}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1);
        } else if (v.getId() == R.id.btn_my_works) {
            startActivity(new Intent(this, MyWorksActivity.class));
        } else {
            // Any other registered button lands here, so each idea button's tag must hold its url
            // path string; a button with no tag sends null.
            startActivity(new Intent(this, ideaGrid.class).putExtra("url_path", (String) v.getTag()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled pick or a result without a content URI. The request code is not
        // checked because this screen starts only one activity for a result.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = UriPathUtils.getPath(this, data.getData());
            // getPath can return null when a URI has no file path; then nothing opens.
            if (path != null) {
                startActivity(new Intent(this, Edit_photo.class).putExtra("image_uri", path));
            }
        }
    }
}
