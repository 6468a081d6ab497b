// A small working replacement of the chart library's XYMultipleSeriesRenderer, written from the
// app's callers: how the whole chart is drawn (one XYSeriesRenderer per series, axis ranges,
// text labels, margins, colours, grid, text sizes) and how it pans. An axis bound that was never
// set is Double.MAX_VALUE (min) / -Double.MAX_VALUE (max); GraphicalView then fits the data.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();
    private double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
    private double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
    private double[] panLimits;
    private boolean panX = true, panY = true, zoomX = true, zoomY = true, zoomButtonsVisible;
    private boolean applyBackgroundColor, showGridX, showGridY, showAxes = true, showCustomTextGrid;
    private boolean showLegend = true, fitLegend;
    private int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY;
    private final Map<Integer, Integer> yLabelsColors = new TreeMap<Integer, Integer>();
    private float axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12;
    private float pointSize = 3;
    private int[] margins = { 20, 30, 10, 20 };
    private int xLabels = 5, yLabels = 5;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

    public void setXAxisMin(double v) { xMin = v; }
    public double getXAxisMin() { return xMin; }
    public void setXAxisMax(double v) { xMax = v; }
    public double getXAxisMax() { return xMax; }
    public void setYAxisMin(double v) { yMin = v; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getYAxisMax() { return yMax; }

    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
    public Map<Double, String> getXTextLabels() { return xTextLabels; }
    public Map<Double, String> getYTextLabels() { return yTextLabels; }
    /** How many evenly spaced number labels to draw on an axis without text labels (0: none). */
    public void setXLabels(int count) { xLabels = count; }
    public int getXLabels() { return xLabels; }
    public void setYLabels(int count) { yLabels = count; }
    public int getYLabels() { return yLabels; }

    /** {xMin, xMax, yMin, yMax}: how far panning may move the visible ranges. */
    public void setPanLimits(double[] limits) { panLimits = limits; }
    public double[] getPanLimits() { return panLimits; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public boolean isPanXEnabled() { return panX; }
    public boolean isPanYEnabled() { return panY; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public boolean isZoomXEnabled() { return zoomX; }
    public boolean isZoomYEnabled() { return zoomY; }
    public void setZoomButtonsVisible(boolean v) { zoomButtonsVisible = v; }
    public boolean isZoomButtonsVisible() { return zoomButtonsVisible; }

    public void setApplyBackgroundColor(boolean v) { applyBackgroundColor = v; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public int getMarginsColor() { return marginsColor; }
    public void setAxesColor(int c) { axesColor = c; }
    public int getAxesColor() { return axesColor; }
    /** Sets the colour of all labels (x labels and y labels of every scale). */
    public void setLabelsColor(int c) { labelsColor = c; xLabelsColor = c; yLabelsColors.clear(); }
    public int getLabelsColor() { return labelsColor; }
    public void setXLabelsColor(int c) { xLabelsColor = c; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setYLabelsColor(int scale, int c) { yLabelsColors.put(scale, c); }

    public int getYLabelsColor(int scale) {
        Integer c = yLabelsColors.get(scale);
        return c == null ? labelsColor : c;
    }

    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setShowGrid(boolean v) { showGridX = v; showGridY = v; }
    /** Vertical grid lines at the x labels. */
    public void setShowGridX(boolean v) { showGridX = v; }
    public boolean isShowGridX() { return showGridX; }
    /** Horizontal grid lines at the y labels. */
    public void setShowGridY(boolean v) { showGridY = v; }
    public boolean isShowGridY() { return showGridY; }
    /** Grid lines at the text labels too (else only at number labels). */
    public void setShowCustomTextGrid(boolean v) { showCustomTextGrid = v; }
    public boolean isShowCustomTextGrid() { return showCustomTextGrid; }
    public void setShowAxes(boolean v) { showAxes = v; }
    public boolean isShowAxes() { return showAxes; }
    public void setShowLegend(boolean v) { showLegend = v; }
    public boolean isShowLegend() { return showLegend; }
    public void setFitLegend(boolean v) { fitLegend = v; }
    public boolean isFitLegend() { return fitLegend; }

    public void setAxisTitleTextSize(float s) { axisTitleTextSize = s; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public void setChartTitleTextSize(float s) { chartTitleTextSize = s; }
    public float getChartTitleTextSize() { return chartTitleTextSize; }
    public void setLabelsTextSize(float s) { labelsTextSize = s; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLegendTextSize(float s) { legendTextSize = s; }
    public float getLegendTextSize() { return legendTextSize; }
    public void setPointSize(float s) { pointSize = s; }
    public float getPointSize() { return pointSize; }
    /** {top, left, bottom, right} in pixels around the plot area. */
    public void setMargins(int[] m) { margins = m; }
    public int[] getMargins() { return margins; }
}
