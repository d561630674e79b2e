package com.brasarix.ikan2.zjviewer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Overlay on the camera snapshot where the user draws the alarm region as a polygon: a tap adds a
 * corner, dragging near a corner moves it. Corners are in pixels of this view, kept inside it.
 */
public class GestureView extends View {

    private final ArrayList<PointF> pointList = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private PointF dragPoint;

    public GestureView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        fillPaint.setColor(Color.argb(0x55, 0xFF, 0x40, 0x40));
        linePaint.setColor(Color.rgb(0xFF, 0x40, 0x40));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.WHITE);
    }

    /** Replaces the corners (pixels of this view) and redraws. */
    public void setPointList(ArrayList<PointF> points) {
        pointList.clear();
        for (PointF point : points) {
            pointList.add(new PointF(point.x, point.y));
        }
        invalidate();
    }

    /** A copy of the corners, in the order they were drawn. */
    public ArrayList<PointF> getPointList() {
        ArrayList<PointF> copy = new ArrayList<>();
        for (PointF point : pointList) {
            copy.add(new PointF(point.x, point.y));
        }
        return copy;
    }

    public void clear() {
        pointList.clear();
        dragPoint = null;
        invalidate();
    }

    /**
     * Tells whether the drawn region can be used by the camera: at least three corners and no two
     * of its edges crossing.
     */
    public boolean isRegionValid() {
        int n = pointList.size();
        if (n < 3) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                // Edges that share a corner (neighbours, and the last with the first) do not count.
                if (j == i + 1 || (i == 0 && j == n - 1)) {
                    continue;
                }
                if (crosses(pointList.get(i), pointList.get((i + 1) % n), pointList.get(j), pointList.get((j + 1) % n))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether segments ab and cd meet. */
    private static boolean crosses(PointF a, PointF b, PointF c, PointF d) {
        float d1 = side(c, d, a);
        float d2 = side(c, d, b);
        float d3 = side(a, b, c);
        float d4 = side(a, b, d);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        return (d1 == 0 && onSegment(c, d, a)) || (d2 == 0 && onSegment(c, d, b))
                || (d3 == 0 && onSegment(a, b, c)) || (d4 == 0 && onSegment(a, b, d));
    }

    /** Cross product of (b - a) and (p - a): which side of line ab the point p lies on. */
    private static float side(PointF a, PointF b, PointF p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }

    private static boolean onSegment(PointF a, PointF b, PointF p) {
        return Math.min(a.x, b.x) <= p.x && p.x <= Math.max(a.x, b.x) && Math.min(a.y, b.y) <= p.y && p.y <= Math.max(a.y, b.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPoint = null;
                for (PointF point : pointList) {
                    if (Math.hypot(point.x - x, point.y - y) <= touchRadius) {
                        dragPoint = point;
                        break;
                    }
                }
                if (dragPoint == null) {
                    dragPoint = new PointF(x, y);
                    pointList.add(dragPoint);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragPoint != null) {
                    dragPoint.set(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragPoint = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pointList.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(pointList.get(0).x, pointList.get(0).y);
        for (int i = 1; i < pointList.size(); i++) {
            path.lineTo(pointList.get(i).x, pointList.get(i).y);
        }
        path.close();
        if (pointList.size() >= 3) {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, linePaint);
        for (PointF point : pointList) {
            canvas.drawCircle(point.x, point.y, touchRadius / 3, pointPaint);
            canvas.drawCircle(point.x, point.y, touchRadius / 3, linePaint);
        }
    }
}
