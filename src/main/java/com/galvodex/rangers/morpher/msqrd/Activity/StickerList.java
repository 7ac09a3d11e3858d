/*
 * Collects sticker files from folders under ShareUtils.APP_DIR and shows them in a three-column
 * grid. The folder names come from intent extras. A "sticker_type" of "kid" selects sticker/kids/;
 * otherwise extras c1 through c20 are read, skipping missing ones and the "NO/NO/NO" placeholder.
 * A tap broadcasts the file's absolute path with action ACTION_DASH instead of returning a result,
 * then closes.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.adapter.StickerAdapter;
import com.galvodex.rangers.morpher.msqrd.model.SelectableText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every sticker file of the folders under ShareUtils.APP_DIR named by the extras "c1".."c20"
 * ("NO/NO/NO" = unused slot), or of sticker/kids/ for "sticker_type" = "kid", in one grid. A tap
 * sends ACTION_DASH with the file's absolute path as "sticker_path" and closes the list.
 */
public class StickerList extends BaseActivity {

    ArrayList<SelectableText> stickerItems = new ArrayList<SelectableText>();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.dialog_sticker);

        ArrayList<String> folders = new ArrayList<String>();
        // Calling equals on the constant tolerates a missing extra.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            folders.add("sticker/kids/");
        } else {
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    folders.add(folder);
                }
            }
        }
        for (String folder : folders) {
            // Folder names are appended to APP_DIR as they are, so each must end with a slash.
            // listFiles gives null for a missing or unreadable folder, and that folder is skipped.
            File[] files = new File(ShareUtils.APP_DIR + folder).listFiles();
            if (files == null) {
                continue;
            }
            // Files sort by path within each folder, while folders keep their collected order, so
            // c1's stickers come before c2's.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are left out; only plain files become grid items.
                if (file.isFile()) {
                    SelectableText item = new SelectableText();
                    item.text = file.getAbsolutePath();
                    stickerItems.add(item);
                }
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewEmojie);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        StickerAdapter adapter = new StickerAdapter(this, stickerItems);
        adapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View v, int position) {
                // Reaches any receiver registered for ACTION_DASH. The item text here is an
                // absolute file path, unlike StickerActivity's asset paths.
                sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", stickerItems.get(position).text));
                finish();
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
