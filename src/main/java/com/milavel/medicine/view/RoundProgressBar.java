/*
 * Draws a circular progress indicator: a plain ring, a colour-gradient arc that starts at 12
 * o'clock and covers the fraction current/max of the circle, and a filled dot. Colours, thickness,
 * max and animation duration come from XML attributes, and onSizeChanged derives the centre and
 * radius from the view width. Setters that change progress replay a ValueAnimator, which writes a
 * one-decimal currentProgress each frame and asks for a redraw. All three draw steps share one
 * Paint, so each one sets every property it relies on.
 */
package com.milavel.medicine.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.milavel.base.utils.TDevice;
import com.milavel.medicine.R;

import java.math.BigDecimal;

public class RoundProgressBar extends View {
    /**
     * Replaced in the constructor by the XML attribute, which defaults to 100.
     */
    private double maxProgress = 100;//默认分100份
    /**
     * Displayed until a setter or animation changes it.
     */
    private double currentProgress = 40;//当前进度
    private int circleColor;//大圆颜色
    private int progressCircleColor;//进度条着色
    private int progressStartColor;
    private int ProgressEndColor;
    private float circleThickness;//粗细宽度
    private int smallCircleColor;//小圆颜色
    private Paint paint = new Paint();
    /**
     * Computed from the measured width only and used for both the x and y coordinates.
     */
    private int center;//X，Y轴中心点
    /**
     * Leaves a margin of 1.5 × thickness, the dot's radius. Example: width 200 and thickness 10
     * give centre 100 and radius 85, so the dot reaches exactly 100 px out, the edge.
     */
    private int outerFirstCircleRadius;//外第一个圆半径
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private long animationDuration;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        circleColor = ta.getColor(R.styleable.RoundProgressBar_circleColor, Color.GRAY);
        progressCircleColor = ta.getColor(R.styleable.RoundProgressBar_progressCircleColor, Color.GREEN);
        progressStartColor = ta.getColor(R.styleable.RoundProgressBar_progressStartColor, Color.GREEN);
        ProgressEndColor = ta.getColor(R.styleable.RoundProgressBar_progressEndColor, Color.GREEN);
        // The default thickness is 10 dp, converted to pixels.
        circleThickness = ta.getDimension(R.styleable.RoundProgressBar_circleWidth, TDevice.dipToPx(getResources(), 10));
        smallCircleColor = ta.getColor(R.styleable.RoundProgressBar_smallCircleColor, Color.WHITE);
        maxProgress = ta.getInt(R.styleable.RoundProgressBar_maxProgress, 100);
        animationDuration = ta.getInt(R.styleable.RoundProgressBar_animationDuration, 1000);
        ta.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOuterFirstCircle(canvas);
        drawArc(canvas);
        drawSmallCircle(canvas);

    }

    /**
     * 小圆点
     *
     * @param canvas
     */
    private void drawSmallCircle(Canvas canvas) {
        float smallCircleX = 0;//要绘制的小圆x
        float smallCircleY = 0;//要绘制的小圆y
        float angle = (float) (0.017453292519943295 * 360.0);//角度
        // At or beyond maxProgress the full-turn angle above is kept.
        if ((currentProgress < maxProgress)) {
            angle = (float) ((currentProgress / maxProgress) * 0.017453292519943295 * 360.0);
        }
        if ((angle >= 0) && (angle <= 90)) {
            smallCircleX = (float) (center + Math.sin(angle) * outerFirstCircleRadius);
            smallCircleY = (float) (center - Math.cos(angle) * outerFirstCircleRadius);
        } else if ((angle > 90) && (angle <= 180)) {
            smallCircleX = (float) (center + Math.cos(angle) * outerFirstCircleRadius);
            smallCircleY = (float) (center + Math.sin(angle) * outerFirstCircleRadius);
        } else if ((angle > 180) && (angle <= 270)) {
            smallCircleX = (float) (center - Math.sin(angle) * outerFirstCircleRadius);
            smallCircleY = (float) (center + Math.cos(angle) * outerFirstCircleRadius);
        } else if ((angle > 270) && (angle <= 360)) {
            smallCircleX = (float) (center - Math.sin(angle) * outerFirstCircleRadius);
            smallCircleY = (float) (center - Math.cos(angle) * outerFirstCircleRadius);
        }

        paint.setColor(smallCircleColor);  //设置小圆的颜色
        paint.setStyle(Paint.Style.FILL); //设置实心
        paint.setAntiAlias(true);  //消除锯齿
        // The dot radius matches the margin reserved in onSizeChanged.
        canvas.drawCircle(smallCircleX, smallCircleY, circleThickness * 1.5f, paint); //画小圆
    }


    /**
     * 外第一个圆
     *
     * @param canvas
     */
    private void drawOuterFirstCircle(Canvas canvas) {
        paint.setColor(circleColor);  //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(circleThickness); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        // A full circle, drawn under the arc.
        canvas.drawCircle(center, center, outerFirstCircleRadius, paint); //大圆
    }

    /**
     * 画圆弧
     */
    private void drawArc(Canvas canvas) {

        paint.setStrokeWidth(circleColor); //设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);  //消除锯齿
        paint.setStrokeCap(Paint.Cap.ROUND);
        // One pixel wider than the ring, so the arc covers the ring's edges where they overlap.
        paint.setStrokeWidth(circleThickness + 1); //设置圆环的宽度
        // Same bounds as the ring, so the arc lies on it.
        RectF oval = new RectF(center - outerFirstCircleRadius, center - outerFirstCircleRadius, center + outerFirstCircleRadius, center + outerFirstCircleRadius); //用于定义的圆弧的形状和大小的界限
        // Progress is capped at maxProgress, so the arc never exceeds a full turn.
        if ((currentProgress < maxProgress)) {
            //根据当前进度绘制渐变色
            drawArcByColor(canvas, oval, currentProgress);

        } else {
            //根据最大进度绘制渐变色
            drawArcByColor(canvas, oval, maxProgress);
        }

    }

    /**
     * Draws one segment per degree, each 1.35° long so neighbours overlap without gaps, starting
     * at -90 (12 o'clock). Example: progress 40 of 100 gives i from 0 to 143, 144 segments. Each
     * colour is interpolated at i/360, so a degree keeps the same colour at any progress. With max
     * 0, 0/0 is NaN and nothing is drawn.
     */
    private void drawArcByColor(Canvas canvas, RectF oval, double currentProgress) {

        for (int i = 0; i < ((360 * (currentProgress / maxProgress))); i++) {
            progressCircleColor = (int) mArgbEvaluator.evaluate(i / 360f, progressStartColor, ProgressEndColor);
            paint.setColor(progressCircleColor);  //设置进度颜色
            if (i < (360 * maxProgress)) {
                canvas.drawArc(oval, i - 90, 1.35f, false, paint);
            }
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs before the first draw with a real size; until then centre and radius are 0.
        center = getMeasuredWidth() / 2;
        outerFirstCircleRadius = (int) (center - circleThickness * 1.5f);
    }

    public double getMaxProgress() {
        return maxProgress;
    }

    /**
     * Negative values become 0; the animation then replays from 0 to the current progress.
     */
    public void setMaxProgress(double maxProgress) {
        if (maxProgress < 0) {
            this.maxProgress = 0;
        } else {
            this.maxProgress = maxProgress;
        }
        setAnimation(0, currentProgress);
    }

    /**
     * The animation starts from the value currently shown; the field is set right away, clamped to
     * [0, max], and later frames overwrite it.
     */
    public void setCurrentProgress(double currentProgress) {
        setAnimation(this.currentProgress, currentProgress);
        if (currentProgress < 0) {
            this.currentProgress = 0;
        } else if (currentProgress > maxProgress) {
            this.currentProgress = maxProgress;
        } else if (currentProgress <= maxProgress) {
            this.currentProgress = currentProgress;
        }
    }

    /**
     * Each frame rounds half-up to one decimal, for example 42.37 becomes 42.4, and postInvalidate
     * schedules onDraw from any thread.
     */
    private void setAnimation(double last, double current) {
        final ValueAnimator animator = ValueAnimator.ofFloat((float) last, (float) current);
        animator.setDuration(animationDuration);
        animator.setTarget(last);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                // 解析精度控制，保留位数
                BigDecimal bigDecimal = new BigDecimal(cVal);
                //精度为1位小数，模式：遇五向上入
                currentProgress = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                postInvalidate();
            }
        });
        animator.start();
    }

    public void setProgressCircleColor(int progressCircleColor) {
        this.progressCircleColor = progressCircleColor;
        invalidate();
    }

    public void setProgressStartColor(int progressStartColor) {
        this.progressStartColor = progressStartColor;
        invalidate();
    }

    public void setProgressEndColor(int progressEndColor) {
        ProgressEndColor = progressEndColor;
        invalidate();
    }

    /**
     * The new duration takes effect by replaying the progress animation from 0.
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
        setAnimation(0, currentProgress);
    }

    public void setCircleThickness(float circleThickness) {
        this.circleThickness = circleThickness;
        invalidate();
    }

    public void setSmallCircleColor(int smallCircleColor) {
        this.smallCircleColor = smallCircleColor;
        invalidate();
    }
}
