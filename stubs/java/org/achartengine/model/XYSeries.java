// A small working replacement of the chart library's XYSeries, written from the app's callers:
// a titled list of (x, y) points in the order added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    /** The x of the index-th point (not a lookup by x). */
    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    /** The y of the index-th point (not a lookup by x). */
    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }
}
