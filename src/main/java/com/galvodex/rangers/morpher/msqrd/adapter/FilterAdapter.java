/*
 * Lists filter settings as square text cells showing each Setting's value, with the enabled one on
 * an accent background. A tap calls the listener first and then rebinds every item.
 */
package com.galvodex.rangers.morpher.msqrd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.model.Setting;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface FilterClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<Setting> items;
    private FilterClickListener listener;

    public FilterAdapter(Context context, ArrayList<Setting> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(FilterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 64 dp square: density 3 gives 192 px.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        return new Holder(view);
    }

    /** Each entry shows its name; the enabled one is marked with the accent colour. */
    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(items.get(position).value);
        // Both branches set the background, so a recycled view cannot keep the mark of an earlier
        // item.
        view.setBackgroundColor(items.get(position).enabled ? context.getResources().getColor(R.color.accent) : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at tap time; this stays correct after items move and can
                    // be −1 for an item being removed.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
                // the listener moves the enabled flag: show the new mark
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Has no fields; onBindViewHolder casts itemView to TextView.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
