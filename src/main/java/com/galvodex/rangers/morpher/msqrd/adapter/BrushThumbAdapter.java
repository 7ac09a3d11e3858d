/*
 * Shows a row of square thumbnails, one per uri string, loaded through the ImageLoader passed in;
 * taps report the item's position to the listener.
 */
package com.galvodex.rangers.morpher.msqrd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BrushThumbAdapter extends RecyclerView.Adapter<BrushThumbAdapter.Holder> {

    public interface BrushThumbClickListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final ArrayList<String> uris;
    private final ImageLoader imageLoader;
    private BrushThumbClickListener listener;

    public BrushThumbAdapter(Context context, ArrayList<String> uris, ImageLoader imageLoader) {
        this.context = context;
        this.uris = uris;
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(BrushThumbClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // 56 dp in pixels: density 2 gives 112 px, padded by an eighth of that, 14 px, on each
        // side.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        imageLoader.displayImage(uris.get(position), (ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition reads the position at tap time, so items moved after
                    // binding report their current index; it can be RecyclerView.NO_POSITION (−1)
                    // for an item being removed.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    /**
     * Needs no fields: the item view itself is the ImageView.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
