/*
 * Feeds the streams grid dialog: setStreams swaps in the list and tells the grid to redraw, and
 * getView fills each cell with the image and title of the stream at that position.
 */
package com.daldarix.sounds.ui.stream;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarix.sounds.R;
import com.daldarix.sounds.model.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the streams grid: each stream's own image and title.
 */
public class StreamGridAdapter extends BaseAdapter {
    /**
     * Starting with an empty list makes getCount return 0 before setStreams is first called.
     */
    private List<Stream> streams = new ArrayList<>();

    public void setStreams(List<Stream> streams) {
        // Keeps the caller's list itself, so the grid shows whatever that list holds.
        this.streams = streams;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return streams.size();
    }

    @Override
    public Object getItem(int position) {
        return streams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the stream's own id rather than the position.
        return streams.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell passed in as convertView is refilled instead of inflating a new one.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.stream_grid_item, parent, false);
        Stream stream = streams.get(position);
        ((ImageView) cell.findViewById(R.id.grid_image)).setImageResource(stream.getSmallImage());
        ((TextView) cell.findViewById(R.id.grid_title)).setText(stream.getTitle());
        return cell;
    }
}
