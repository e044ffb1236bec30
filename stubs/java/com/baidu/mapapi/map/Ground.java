// Stand-in for the Baidu map SDK 2.x class com.baidu.mapapi.map.Ground: an image spread over the box from its left-bottom to its right-top corner.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Ground {

	private final Bitmap bitmap;
	private final GeoPoint leftBottom;
	private final GeoPoint rightTop;

	public Ground(Bitmap bitmap, GeoPoint leftBottom, GeoPoint rightTop) {
		this.bitmap = bitmap;
		this.leftBottom = leftBottom;
		this.rightTop = rightTop;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public GeoPoint getLeftBottom() {
		return leftBottom;
	}

	public GeoPoint getRightTop() {
		return rightTop;
	}
}
