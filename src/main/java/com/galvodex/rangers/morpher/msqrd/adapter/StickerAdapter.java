/*
 * Binds sticker entries to full-width image cells 96 dp tall, loads each one through the shared
 * Universal Image Loader instance, and reports taps with the current position.
 */
package com.galvodex.rangers.morpher.msqrd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvodex.rangers.morpher.msqrd.model.SelectableText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** A grid of stickers: each item's text is an asset path ("emoji1/x.png") or an absolute file path. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {

    public interface OnStickerClickListener {
        void onStickerClick(View v, int position);
    }

    private final Context context;
    private final ArrayList<SelectableText> items;
    private OnStickerClickListener listener;

    public StickerAdapter(Context context, ArrayList<SelectableText> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // 96 dp: density 2 gives 192 px, while the width fills the grid column.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // FIT_CENTER keeps the whole sticker visible at its own aspect ratio inside the cell.
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String path = items.get(position).text;
        ImageLoader.getInstance().displayImage((path.startsWith("/") ? "file://" : "assets://") + path, (ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it matches the list even after items
                    // move.
                    listener.onStickerClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds nothing but the ImageView created in onCreateViewHolder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
