/* Stand-in for Maps' GoogleMap, a renderer: ClusterManager logs what it would draw. */
package com.google.android.gms.maps;

public class GoogleMap {
}
