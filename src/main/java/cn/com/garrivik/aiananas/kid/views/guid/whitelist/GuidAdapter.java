/*
 * Backs a RecyclerView whose rows are GuidItem entries, each inflated from the layout its item
 * names. The item's type value becomes the RecyclerView view type, and onCreateViewHolder turns it
 * back into a GuidViewType to look up the layout among the same items.
 */
package cn.com.garrivik.aiananas.kid.views.guid.whitelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GuidAdapter extends RecyclerView.Adapter<GuidViewHolder> {

    public ArrayList<GuidItem> items = new ArrayList<GuidItem>();

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show up in
     * getItemCount.
     */
    public GuidAdapter(ArrayList<GuidItem> guidItems) {
        super();
        this.items = guidItems;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public GuidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return view4Type(viewType, parent, this.items);
    }

    public void onBindViewHolder(GuidViewHolder holder, int position) {
    }

    public int getItemViewType(int position) {
        return this.items.get(position).type.getValue();
    }

    /**
     * Returns null when no item has this type, because layoutResourceId4Type then yields 0.
     */
    private GuidViewHolder view4Type(int type, ViewGroup parentView, ArrayList<GuidItem> items) {
        GuidViewHolder holder = null;
        GuidViewType viewType = GuidViewType.typeFromValue(type);
        int viewResourceId = GuidItem.layoutResourceId4Type(viewType, items);
        if (viewResourceId != 0) {
            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            View itemView = inflater.inflate(viewResourceId, parentView, false);
            holder = new GuidViewHolder(itemView);
        }
        return holder;
    }
}
