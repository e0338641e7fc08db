/*
 * Stores points and updates running x and y bounds as each one is added; the range getters return
 * new NRangeValue objects holding those bounds.
 */
package com.norlevan.android.utils.controls.chart;

import java.util.ArrayList;
import java.util.List;

public class NPointCollect {

	protected List<NPoint> data;

	protected float minX;
	protected float maxX;
	protected float minY;
	protected float maxY;

	/**
	 * Bounds start at 0, so every collect's range includes 0: adding x values 5 and 8 gives an x
	 * range of 0 to 8.
	 */
	public NPointCollect() {
		data = new ArrayList<NPoint>();
		minX = 0;
		maxX = 0;
		minY = 0;
		maxY = 0;
	}

	public List<NPoint> getData() {
		return data;
	}

	public void add(NPoint p) {
		minX = Math.min(this.minX, p.getX());
		maxX = Math.max(this.maxX, p.getX());
		minY = Math.min(this.minY, p.getY());
		maxY = Math.max(this.maxY, p.getY());
		data.add(p);
	}

	/**
	 * Scans back from the end and stops at the first smaller x, so only matches in the trailing
	 * run are counted; for xs 1,2,2,3 and x 2 it returns 2.
	 */
	public int selectXCount(float x) {
		int count = 0;
		for (int i = data.size() - 1; i >= 0; i--) {
			if (data.get(i).getX() < x) {
				break;
			}
			if (data.get(i).getX() == x) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns 1 when index reaches past the first point, else 0; the cached y bounds keep their
	 * earlier values.
	 */
	public int updateY(int index, float value) {
		// index counts back from the last point
		index = data.size() - 1 - index;
		if (index < 0) {
			return 1;
		}
		NPoint p = data.get(index);
		p.setY(value);
		return 0;
	}

	public NRangeValue getXRangeValue() {
		NRangeValue r = new NRangeValue();
		r.setMin(minX);
		r.setMax(maxX);
		return r;
	}

	public NRangeValue getYRangeValue() {
		NRangeValue r = new NRangeValue();
		r.setMin(minY);
		r.setMax(maxY);
		return r;
	}
}
