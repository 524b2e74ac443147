/* Stand-in for maps-utils' ClusterManager: cluster() logs each item it would draw. */
package com.google.maps.android.clustering;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> {
    private final List<T> mItems = new ArrayList<>();

    /**
     * Ignores both arguments; maps-utils renders on the given map.
     */
    public ClusterManager(Context context, GoogleMap map) {
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void cluster() {
        for (T item : mItems) {
            Log.i("ClusterManager", "draw " + item.getTitle() + " at " + item.getPosition() + ": " + item.getSnippet());
        }
    }
}
