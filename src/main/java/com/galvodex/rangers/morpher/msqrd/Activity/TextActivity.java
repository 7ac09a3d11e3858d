/*
 * Turns typed text into a transparent PNG for the caller. On done it trims the input, renders
 * non-empty text to a timestamp-named file under ShareUtils.APP_DIR and returns the path as
 * "text_path". Empty input or a failed write returns RESULT_CANCELED.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.R;

import java.io.File;

/** Takes a line of text; done returns "text_path" = a PNG of it, or RESULT_CANCELED when empty. */
public class TextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText editText = (EditText) findViewById(R.id.edit_text);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // Empty text skips rendering, so empty input and a failed write both take the
                // cancel branch.
                String path = text.length() == 0 ? null : writeTextImage(text);
                if (path == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("text_path", path));
                }
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen.
                hideKeyboard();
                finish();
            }
        });
    }

    /** Draws the text in white with a dark outline shadow on a transparent PNG; its path, or null. */
    private String writeTextImage(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 40 scaled by screen density, for example 120 px at density 3.
        paint.setTextSize(40 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = 8;
        // Width is the measured text plus 8 px on each side; height is ascent to descent plus the
        // same padding. Example: text measuring 200 px with a 50 px line gives a 216 by 66 bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text) + 2 * pad,
                (int) (metrics.descent - metrics.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
        // Font ascent is negative, so pad - ascent places the baseline one ascent below the top
        // padding and no glyph is clipped at the top.
        new Canvas(bitmap).drawText(text, pad, pad - metrics.ascent, paint);
        // Millisecond timestamp names keep successive texts from overwriting each other.
        File file = new File(ShareUtils.APP_DIR, "text_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        return AppUtils.writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }
}
