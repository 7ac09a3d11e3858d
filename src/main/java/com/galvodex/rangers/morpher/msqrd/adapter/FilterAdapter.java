package com.galvodex.rangers.morpher.msqrd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        return new Holder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
