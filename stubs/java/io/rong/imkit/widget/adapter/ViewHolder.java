// Stand-in for IMKit's list ViewHolder.
package io.rong.imkit.widget.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
