/*
 * A stand-in for the chart library's LineChart, because the chart library
 * (com.github.mikephil.charting) is not served by the package registry. A view that keeps the
 * LineData and draws it: each data set as a polyline through its points with a circle and the
 * value at each point, the dashed grid, the axis labels, and the legend under the plot. The lines
 * can be drawn in from left to right (animateX), and the plot zoomed with two fingers and dragged
 * when those are switched on.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its LineData less fully than the library's LineChart. With no data set, it
 * draws nothing, while the library writes a "no chart data" message. It never draws the
 * description, while the library by default writes a description label at the lower right. A tap
 * highlights nothing, double-tap does not zoom, and a drag stops the moment the finger lifts,
 * while the library by default highlights the tapped value, zooms in on a double tap and lets a
 * drag glide on.
 */
public class LineChart extends View {

    private static final int LABEL_COUNT = 6;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;

    // Share of the points drawn, 0..1, moved by animateX
    private float phaseX = 1f;
    // Zoom factors (>= 1) and the offsets, in pixels, of the visible window into the zoomed plot
    private float zoomX = 1f;
    private float zoomY = 1f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float lastTouchX;
    private float lastTouchY;
    private final ScaleGestureDetector scaleDetector;

    private final float density;
    private final RectF plot = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();
    private final DecimalFormat numberFormat = new DecimalFormat("0.##");

    /**
     * This stub has only the context-and-attributes constructor; the library also has constructors
     * taking only a context, or also a default style attribute.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(10 * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factorX;
                float factorY;
                if (pinchZoom) {
                    factorX = detector.getScaleFactor();
                    factorY = detector.getScaleFactor();
                } else {
                    factorX = detector.getPreviousSpanX() > 0 ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                    factorY = detector.getPreviousSpanY() > 0 ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
                }
                zoomAround(detector.getFocusX(), detector.getFocusY(), factorX, factorY);
                return true;
            }
        });
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /**
     * True: two fingers zoom both axes by the same factor; false: each axis follows the fingers'
     * spread along it.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /**
     * Replaces the lines and shows the whole of them.
     */
    public void setData(LineData data) {
        this.data = data;
        zoomX = 1f;
        zoomY = 1f;
        offsetX = 0f;
        offsetY = 0f;
        invalidate();
    }

    /**
     * Draws the lines in from left to right over the given time.
     */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if ((zoomX > 1f || zoomY > 1f) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    offsetX -= event.getX() - lastTouchX;
                    offsetY += event.getY() - lastTouchY;
                    clampOffsets();
                    invalidate();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;
        }
        return true;
    }

    private void zoomAround(float focusX, float focusY, float factorX, float factorY) {
        float newZoomX = Math.max(1f, zoomX * factorX);
        float newZoomY = Math.max(1f, zoomY * factorY);
        // The point under the fingers stays where it is
        float fx = focusX - plot.left;
        float fy = plot.bottom - focusY;
        offsetX = (offsetX + fx) * newZoomX / zoomX - fx;
        offsetY = (offsetY + fy) * newZoomY / zoomY - fy;
        zoomX = newZoomX;
        zoomY = newZoomY;
        clampOffsets();
        invalidate();
    }

    private void clampOffsets() {
        offsetX = Math.max(0f, Math.min(offsetX, plot.width() * (zoomX - 1f)));
        offsetY = Math.max(0f, Math.min(offsetY, plot.height() * (zoomY - 1f)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        List<ILineDataSet> sets = data.getDataSets();

        // Data bounds; the value range gets a tenth of its span of room above and below
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            for (Entry entry : set.getEntries()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (xMin == xMax) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        // A little room left and right, so the end points and their values show whole
        float xSpan = xMax - xMin;
        // The library adds no extra room on the x range by default, so its end points sit on the
        // plot edges; here each end gets 5% of the span. For x from 0 to 10, the drawn range is
        // -0.5 to 10.5.
        xMin -= xSpan * 0.05f;
        xMax += xSpan * 0.05f;
        float ySpan = yMax - yMin;
        if (ySpan == 0f) {
            ySpan = yMax == 0f ? 1f : Math.abs(yMax);
        }
        yMin -= ySpan * 0.1f;
        yMax += ySpan * 0.1f;

        float textHeight = labelPaint.descent() - labelPaint.ascent();
        float leftLabelWidth = axisLeft.isEnabled() ? widestLabel(yMin, yMax, axisLeft) + 6 * density : 8 * density;
        float rightLabelWidth = axisRight.isEnabled() ? widestLabel(yMin, yMax, axisRight) + 6 * density : 8 * density;
        float bottom = getHeight() - getPaddingBottom() - 4 * density;
        if (legend.isEnabled()) {
            bottom -= textHeight + 8 * density;
        }
        if (xAxis.isEnabled()) {
            bottom -= textHeight + 4 * density;
        }
        plot.set(getPaddingLeft() + leftLabelWidth, getPaddingTop() + textHeight,
                getWidth() - getPaddingRight() - rightLabelWidth, bottom);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        clampOffsets();

        // The data range now visible through the zoom window
        float visibleXMin = xMin + offsetX / (plot.width() * zoomX) * (xMax - xMin);
        float visibleXMax = xMin + (offsetX + plot.width()) / (plot.width() * zoomX) * (xMax - xMin);
        float visibleYMin = yMin + offsetY / (plot.height() * zoomY) * (yMax - yMin);
        float visibleYMax = yMin + (offsetY + plot.height()) / (plot.height() * zoomY) * (yMax - yMin);

        if (drawGridBackground) {
            canvas.drawRect(plot, gridBackgroundPaint);
        }
        if (xAxis.isEnabled()) {
            drawXAxis(canvas, visibleXMin, visibleXMax, textHeight);
        }
        YAxis gridAxis = axisLeft.isEnabled() ? axisLeft : axisRight;
        if (gridAxis.isEnabled()) {
            drawYAxes(canvas, visibleYMin, visibleYMax, gridAxis);
        }

        canvas.save();
        canvas.clipRect(plot);
        for (ILineDataSet set : sets) {
            drawDataSet(canvas, set, visibleXMin, visibleXMax, visibleYMin, visibleYMax);
        }
        canvas.restore();

        if (legend.isEnabled()) {
            drawLegend(canvas, sets, getHeight() - getPaddingBottom() - 4 * density - labelPaint.descent());
        }
    }

    private float toPixelX(float x, float visibleXMin, float visibleXMax) {
        return plot.left + (x - visibleXMin) / (visibleXMax - visibleXMin) * plot.width();
    }

    private float toPixelY(float y, float visibleYMin, float visibleYMax) {
        return plot.bottom - (y - visibleYMin) / (visibleYMax - visibleYMin) * plot.height();
    }

    private void drawXAxis(Canvas canvas, float visibleXMin, float visibleXMax, float textHeight) {
        List<Float> values = labelValues(visibleXMin, visibleXMax, xAxis);
        gridPaint.setPathEffect(xAxis.getGridDashPathEffect());
        // Labels and room go below the plot here. The library's XAxis puts its labels above the
        // plot by default.
        float baseline = plot.bottom + 4 * density - labelPaint.ascent();
        for (int i = 0; i < values.size(); i++) {
            float px = toPixelX(values.get(i), visibleXMin, visibleXMax);
            drawGridLine(canvas, px, plot.top, px, plot.bottom);
            String text = numberFormat.format(values.get(i));
            float left = px - labelPaint.measureText(text) / 2f;
            if (xAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.size() - 1)) {
                left = Math.max(0f, Math.min(left, getWidth() - labelPaint.measureText(text)));
            }
            canvas.drawText(text, left, baseline, labelPaint);
        }
    }

    private void drawYAxes(Canvas canvas, float visibleYMin, float visibleYMax, YAxis gridAxis) {
        List<Float> values = labelValues(visibleYMin, visibleYMax, gridAxis);
        gridPaint.setPathEffect(gridAxis.getGridDashPathEffect());
        float centre = (labelPaint.descent() + labelPaint.ascent()) / 2f;
        for (float value : values) {
            float py = toPixelY(value, visibleYMin, visibleYMax);
            drawGridLine(canvas, plot.left, py, plot.right, py);
            String text = numberFormat.format(value);
            if (axisLeft.isEnabled()) {
                canvas.drawText(text, plot.left - 3 * density - labelPaint.measureText(text), py - centre, labelPaint);
            }
            if (axisRight.isEnabled()) {
                canvas.drawText(text, plot.right + 3 * density, py - centre, labelPaint);
            }
        }
    }

    private void drawGridLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        // A path, since a dash effect is not applied to a plain line
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, gridPaint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float visibleXMin, float visibleXMax, float visibleYMin, float visibleYMax) {
        List<Entry> entries = set.getEntries();
        int shown = (int) Math.floor(phaseX * (entries.size() - 1)) + 1;
        if (entries.isEmpty() || shown <= 0) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < shown; i++) {
            float px = toPixelX(entries.get(i).getX(), visibleXMin, visibleXMax);
            float py = toPixelY(entries.get(i).getY(), visibleYMin, visibleYMax);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        linePaint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, linePaint);

        float radius = set.getCircleRadius() * density;
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(data.getValueTextSize() * density);
        for (int i = 0; i < shown; i++) {
            float px = toPixelX(entries.get(i).getX(), visibleXMin, visibleXMax);
            float py = toPixelY(entries.get(i).getY(), visibleYMin, visibleYMax);
            circlePaint.setColor(set.getCircleColor());
            canvas.drawCircle(px, py, radius, circlePaint);
            if (set.isDrawCircleHoleEnabled()) {
                circlePaint.setColor(Color.WHITE);
                // The hole is always half the circle's radius here. The library sizes the hole by
                // its own setting, 2 dp by default, apart from the circle radius.
                canvas.drawCircle(px, py, radius / 2f, circlePaint);
            }
            canvas.drawText(numberFormat.format(entries.get(i).getY()), px, py - radius - 2 * density, valuePaint);
        }
    }

    private void drawLegend(Canvas canvas, List<ILineDataSet> sets, float baseline) {
        float formSize = 8 * density;
        float x = plot.left;
        float centreY = baseline + (labelPaint.ascent() + labelPaint.descent()) / 2f;
        for (ILineDataSet set : sets) {
            Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            formPaint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                formPaint.setStrokeWidth(Math.max(set.getLineWidth(), 1.5f) * density);
                canvas.drawLine(x, centreY, x + 2 * formSize, centreY, formPaint);
                x += 2 * formSize;
            } else {
                canvas.drawRect(x, centreY - formSize / 2f, x + formSize, centreY + formSize / 2f, formPaint);
                x += formSize;
            }
            x += 4 * density;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, labelPaint);
            x += labelPaint.measureText(label) + 12 * density;
        }
    }

    private float widestLabel(float min, float max, AxisBase axis) {
        float widest = 0f;
        for (float value : labelValues(min, max, axis)) {
            widest = Math.max(widest, labelPaint.measureText(numberFormat.format(value)));
        }
        return widest;
    }

    /**
     * Round values from min to max, about LABEL_COUNT of them, never closer than the axis'
     * granularity.
     */
    private List<Float> labelValues(float min, float max, AxisBase axis) {
        List<Float> values = new ArrayList<>();
        double raw = (max - min) / LABEL_COUNT;
        if (!(raw > 0)) {
            return values;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double step = (residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1) * magnitude;
        step = Math.max(step, axis.getGranularity());
        for (double value = Math.ceil(min / step) * step; value <= max + step * 1e-6; value += step) {
            values.add((float) value);
        }
        return values;
    }
}
