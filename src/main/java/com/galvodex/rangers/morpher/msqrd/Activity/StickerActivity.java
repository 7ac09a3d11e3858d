/*
 * Lists the images in the emoji1 assets folder in a two-column grid. A tap copies the chosen asset
 * into ShareUtils.APP_DIR and returns the copy's absolute path to the caller as "sticker_path".
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.adapter.StickerAdapter;
import com.galvodex.rangers.morpher.msqrd.model.SelectableText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** The emoji1 stickers; a tap returns RESULT_OK with "sticker_path" = the sticker copied to a file. */
public class StickerActivity extends BaseActivity {

    /**
     * Holds asset-relative paths such as emoji1/NAME; the adapter and the click handler index into
     * this same list.
     */
    private final ArrayList<SelectableText> emojiItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sticker);
        try {
            // If listing the assets fails, the list stays empty and the grid shows nothing.
            for (String name : getAssets().list("emoji1")) {
                SelectableText item = new SelectableText();
                item.text = "emoji1/" + name;
                emojiItems.add(item);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewEmojie);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        StickerAdapter adapter = new StickerAdapter(this, emojiItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View v, int position) {
                String asset = emojiItems.get(position).text;
                // Slashes become underscores so the copy lands directly in APP_DIR: emoji1/a.png
                // becomes emoji1_a.png. The name is fixed per sticker, so picking the same sticker
                // again overwrites its copy.
                File file = new File(ShareUtils.APP_DIR, asset.replace('/', '_'));
                file.getParentFile().mkdirs();
                try (InputStream in = getAssets().open(asset); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read reports end of stream with -1.
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                    // Set only after the copy completes; on an exception no result is set and the
                    // caller receives RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra("sticker_path", file.getAbsolutePath()));
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                // Closes on both success and failure.
                finish();
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
