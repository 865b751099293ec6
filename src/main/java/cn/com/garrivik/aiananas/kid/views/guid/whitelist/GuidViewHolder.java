package cn.com.garrivik.aiananas.kid.views.guid.whitelist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds only the inflated item view; no child views are looked up.
 */
public class GuidViewHolder extends RecyclerView.ViewHolder {

    public GuidViewHolder(View convertView) {
        super(convertView);
    }
}
