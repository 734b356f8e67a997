/* Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker icon, kept as the
 * drawable resource id it was made from. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
