package com.bradafen.iot.otdrlibrary.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad: draws the finger's strokes and gives them back as a bitmap.
 */
public class SignatureView extends View {
    private final List<Path> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path currentStroke;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Path();
                currentStroke.moveTo(x, y);
                // a tap alone leaves a dot
                currentStroke.lineTo(x + 0.5f, y);
                strokes.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    /**
     * Removes every stroke.
     */
    public void clear() {
        strokes.clear();
        currentStroke = null;
        invalidate();
    }

    /**
     * Takes back the last stroke.
     */
    public void revoke() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        currentStroke = null;
        invalidate();
    }

    /**
     * The strokes on white, cut to their bounds plus padding pixels on each side; null when
     * nothing has been drawn.
     */
    public Bitmap getBitmap(int padding) {
        if (strokes.isEmpty()) {
            return null;
        }
        RectF bounds = new RectF();
        RectF strokeBounds = new RectF();
        for (int i = 0; i < strokes.size(); i++) {
            strokes.get(i).computeBounds(strokeBounds, true);
            if (i == 0) {
                bounds.set(strokeBounds);
            } else {
                bounds.union(strokeBounds);
            }
        }
        float half = paint.getStrokeWidth() / 2;
        int width = (int) Math.ceil(bounds.width() + 2 * (padding + half));
        int height = (int) Math.ceil(bounds.height() + 2 * (padding + half));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(padding + half - bounds.left, padding + half - bounds.top);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
        return bitmap;
    }
}
