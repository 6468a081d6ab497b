// A small working replacement of the chart library's GraphicalView, written from the app's
// callers: a View that draws a dataset with its renderer as a smoothed line chart (background,
// fills beside the lines, lines, points, grid, axes, labels) and pans the visible ranges by
// touch within the renderer's pan limits, calling each PanListener after every pan step.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GraphicalView extends View {
    private static final int GRID_COLOR = Color.argb(90, 128, 128, 128);

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final float smoothness;
    private final List<PanListener> panListeners = new ArrayList<PanListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private float lastX, lastY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  float smoothness) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.smoothness = smoothness;
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    public void removePanListener(PanListener listener) {
        panListeners.remove(listener);
    }

    public void repaint() {
        postInvalidate();
    }

    /** {xMin, xMax, yMin, yMax}: the renderer's bounds, the data's where a bound is unset. */
    private double[] range() {
        double[] r = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(),
                renderer.getYAxisMax() };
        double[] d = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                d[0] = Math.min(d[0], s.getX(k));
                d[1] = Math.max(d[1], s.getX(k));
                d[2] = Math.min(d[2], s.getY(k));
                d[3] = Math.max(d[3], s.getY(k));
            }
        }
        for (int i = 0; i < 4; i += 2) {
            if (r[i] == Double.MAX_VALUE) {
                r[i] = d[i] == Double.MAX_VALUE ? 0 : d[i];
            }
            if (r[i + 1] == -Double.MAX_VALUE) {
                r[i + 1] = d[i + 1] == -Double.MAX_VALUE ? r[i] + 1 : d[i + 1];
            }
            if (r[i + 1] <= r[i]) {
                r[i + 1] = r[i] + 1;
            }
        }
        return r;
    }

    private void computePlot() {
        int[] m = renderer.getMargins();
        boolean xLabels = !renderer.getXTextLabels().isEmpty() || renderer.getXLabels() > 0;
        float labels = xLabels ? renderer.getLabelsTextSize() * 1.5f : 0;
        plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2] - labels);
    }

    /** The labels of one axis inside [min, max]: {value, text, is a text label}. */
    private List<Object[]> labels(boolean xAxis, double min, double max) {
        List<Object[]> out = new ArrayList<Object[]>();
        Map<Double, String> text = xAxis ? renderer.getXTextLabels() : renderer.getYTextLabels();
        for (Map.Entry<Double, String> e : text.entrySet()) {
            if (e.getKey() >= min && e.getKey() <= max) {
                out.add(new Object[] { e.getKey(), e.getValue(), true });
            }
        }
        int count = xAxis ? renderer.getXLabels() : renderer.getYLabels();
        for (int i = 0; i < count; i++) {
            double v = count == 1 ? min : min + i * (max - min) / (count - 1);
            String s = v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
            out.add(new Object[] { v, s, false });
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computePlot();
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        double[] r = range();
        float sx = (float) (plot.width() / (r[1] - r[0]));
        float sy = (float) (plot.height() / (r[3] - r[2]));
        if (renderer.isApplyBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }
        List<Object[]> xl = labels(true, r[0], r[1]);
        List<Object[]> yl = labels(false, r[2], r[3]);

        canvas.save();
        canvas.clipRect(plot);
        int n = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int i = 0; i < n; i++) {
            drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i), r, sx, sy);
        }
        canvas.restore();

        // The grid goes over the fills, so it shows through them.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(GRID_COLOR);
        for (Object[] l : xl) {
            if (renderer.isShowGridX() && (!(Boolean) l[2] || renderer.isShowCustomTextGrid())) {
                float x = plot.left + (float) (((Double) l[0] - r[0]) * sx);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
        }
        for (Object[] l : yl) {
            if (renderer.isShowGridY() && (!(Boolean) l[2] || renderer.isShowCustomTextGrid())) {
                float y = plot.bottom - (float) (((Double) l[0] - r[2]) * sy);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
        }

        if (renderer.isShowAxes()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }

        float ts = renderer.getLabelsTextSize();
        if (ts <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(ts);
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Object[] l : xl) {
            float x = plot.left + (float) (((Double) l[0] - r[0]) * sx);
            canvas.drawText((String) l[1], x, plot.bottom + ts * 1.2f, paint);
        }
        paint.setColor(renderer.getYLabelsColor(0));
        Paint.Align align = renderer.getYLabelsAlign();
        paint.setTextAlign(align);
        float x = align == Paint.Align.RIGHT ? plot.left - ts / 3 : align == Paint.Align.LEFT ? 0 : plot.left / 2;
        for (Object[] l : yl) {
            float y = plot.bottom - (float) (((Double) l[0] - r[2]) * sy);
            canvas.drawText((String) l[1], x, y + ts / 3, paint);
        }
    }

    private void drawSeries(Canvas canvas, XYSeries s, XYSeriesRenderer sr, double[] r, float sx, float sy) {
        int n = s.getItemCount();
        if (n == 0) {
            return;
        }
        float[] px = new float[n];
        float[] py = new float[n];
        for (int k = 0; k < n; k++) {
            px[k] = plot.left + (float) ((s.getX(k) - r[0]) * sx);
            py[k] = plot.bottom - (float) ((s.getY(k) - r[2]) * sy);
        }
        if (n > 1) {
            // Each segment is a cubic whose control points lean toward the neighbouring points.
            Path line = new Path();
            line.moveTo(px[0], py[0]);
            for (int k = 0; k < n - 1; k++) {
                int a = Math.max(k - 1, 0);
                int d = Math.min(k + 2, n - 1);
                line.cubicTo(px[k] + (px[k + 1] - px[a]) * smoothness, py[k] + (py[k + 1] - py[a]) * smoothness,
                        px[k + 1] - (px[d] - px[k]) * smoothness, py[k + 1] - (py[d] - py[k]) * smoothness,
                        px[k + 1], py[k + 1]);
            }
            paint.setStyle(Paint.Style.FILL);
            for (XYSeriesRenderer.FillOutsideLine fill : sr.getFillOutsideLine()) {
                float edge = fill.getType() == XYSeriesRenderer.FillOutsideLine.Type.ABOVE ? plot.top : plot.bottom;
                Path area = new Path(line);
                area.lineTo(px[n - 1], edge);
                area.lineTo(px[0], edge);
                area.close();
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(sr.getLineWidth());
            paint.setColor(sr.getColor());
            canvas.drawPath(line, paint);
        }
        paint.setColor(sr.getColor());
        for (int k = 0; k < n; k++) {
            if (sr.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                canvas.drawCircle(px[k], py[k], renderer.getPointSize(), paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(px[k], py[k], Math.max(sr.getLineWidth(), 1) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean panX = renderer.isPanXEnabled();
        boolean panY = renderer.isPanYEnabled();
        if (!panX && !panY) {
            return super.onTouchEvent(e);
        }
        ViewParent parent = getParent();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                computePlot();
                if (plot.width() <= 0 || plot.height() <= 0) {
                    return true;
                }
                double[] r = range();
                double dx = panX ? -(e.getX() - lastX) * (r[1] - r[0]) / plot.width() : 0;
                double dy = panY ? (e.getY() - lastY) * (r[3] - r[2]) / plot.height() : 0;
                lastX = e.getX();
                lastY = e.getY();
                double[] limits = renderer.getPanLimits();
                dx = limit(dx, r[0], r[1], limits, 0);
                dy = limit(dy, r[2], r[3], limits, 2);
                if (dx != 0 || dy != 0) {
                    if (dx != 0) {
                        renderer.setXAxisMin(r[0] + dx);
                        renderer.setXAxisMax(r[1] + dx);
                    }
                    if (dy != 0) {
                        renderer.setYAxisMin(r[2] + dy);
                        renderer.setYAxisMax(r[3] + dy);
                    }
                    for (PanListener l : new ArrayList<PanListener>(panListeners)) {
                        l.panApplied();
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    /** Shrinks a pan step d of the range [min, max] so it stays inside limits[i], limits[i + 1]. */
    private static double limit(double d, double min, double max, double[] limits, int i) {
        if (limits == null || limits.length < i + 2) {
            return d;
        }
        if (min + d < limits[i]) {
            d = limits[i] - min;
        }
        if (max + d > limits[i + 1]) {
            d = limits[i + 1] - max;
        }
        return d;
    }
}
