package ir.neo.stepbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the step bar widget, which no registry here serves: ten steps in a row, the step
 * picked by touching the bar, the steps up to it drawn in the reached colour.
 */
public class StepBarView extends View {

    private static final int STEPS = 10;

    private final Paint paint = new Paint();
    private int reachedStep = 1;
    private int stepsReachedColor = Color.DKGRAY;

    public StepBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getReachedStep() {
        return reachedStep;
    }

    public int getStepsReachedColor() {
        return stepsReachedColor;
    }

    public void setStepsReachedColor(int color) {
        stepsReachedColor = color;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int step = (int) (event.getX() * STEPS / getWidth()) + 1;
        reachedStep = Math.max(1, Math.min(STEPS, step));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stepWidth = (float) getWidth() / STEPS;
        for (int step = 1; step <= STEPS; step++) {
            paint.setColor(step <= reachedStep ? stepsReachedColor : Color.LTGRAY);
            canvas.drawRect((step - 1) * stepWidth + 2, 0, step * stepWidth - 2, getHeight(), paint);
        }
    }
}
