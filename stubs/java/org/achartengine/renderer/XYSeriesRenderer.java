// A small working replacement of the chart library's XYSeriesRenderer, written from the app's
// callers: how one series is drawn (line colour and width, point style, fills beside the line).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1;
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean fillPoints;
    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    /** A fill of the area between the series' line and the chart's top (ABOVE) or bottom (BELOW). */
    public static class FillOutsideLine {
        public enum Type { ABOVE, BELOW }

        private final Type type;
        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public float getLineWidth() { return lineWidth; }
    public void setPointStyle(PointStyle style) { this.pointStyle = style; }
    public PointStyle getPointStyle() { return pointStyle; }
    public void setFillPoints(boolean fill) { this.fillPoints = fill; }
    public boolean isFillPoints() { return fillPoints; }
    public void addFillOutsideLine(FillOutsideLine fill) { fills.add(fill); }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[0]);
    }
}
