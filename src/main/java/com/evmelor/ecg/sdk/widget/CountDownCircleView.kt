/*
 * Draws a circular indicator: a light ring, a darker arc sweeping clockwise from the top by
 * count/max of a full turn, and the value text in the middle. refresh sets the text to the
 * remaining seconds (max - count) and moves the arc; loading moves only the arc. Both store count
 * and call invalidate, so onDraw picks up the state on the next frame. When the parent does not
 * fix the size, each side defaults to 200 px.
 */
package com.evmelor.ecg.sdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * description: 倒计时
 */
open class CountDownCircleView : View {
    private lateinit var paintCircle: Paint
    private lateinit var paintTxt: Paint
    private lateinit var paintCircleCount: Paint
    /**
     * Centre text, empty until refresh sets it.
     */
    var value = ""
    /**
     * Value that makes a full circle; AnimImageView sets it to 1000.
     */
    var max = 60;
    private var count = 1
    constructor(context: Context?) : super(context) {init()}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {init()}

    /**
     * With max 60, refresh(15) shows "45s" and sweeps 15/60 of the circle, 90 degrees.
     */
    fun refresh(count: Int) {
        value = "${(max-count)}s"
        loading(count)
    }

    fun loading(count: Int) {
        this.count = count
        invalidate()
    }

    private fun init() {
        paintCircle = Paint()
        paintCircle.color = Color.parseColor("#a4e7c7")
        paintCircle.style = android.graphics.Paint.Style.STROKE;
        paintCircle.isAntiAlias = true;
        paintCircle.strokeWidth = 10f;

        paintTxt = Paint()
        paintTxt.strokeWidth = 1f
        paintTxt.textSize = 50f
        paintTxt.color = Color.rgb(38, 45, 53);
        paintTxt.isAntiAlias = true;

        paintCircleCount = android.graphics.Paint()
        paintCircleCount.style = android.graphics.Paint.Style.STROKE;
        paintCircleCount.isAntiAlias = true;
        paintCircleCount.strokeWidth = 10f;
        paintCircleCount.color = Color.parseColor("#20b26c");
    }


    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = getWidth()
        val height = getHeight()
        // Radius is half the width less 20 px, so the ring lines up with the arc's 20 px inset
        // bounding box.
        canvas.drawCircle(
            width / 2f,
            height / 2f,
            width / 2 - 20f,
            paintCircle
        )

        // x centres the measured text width; shifting by half of descent+ascent, which is
        // negative, puts the glyphs' middle at width/2.
        canvas.drawText(value, width / 2 - paintTxt.measureText(value) / 2, width / 2 - (paintTxt.descent() + paintTxt.ascent()) / 2, paintTxt);
        // Sweep is 360 * count / max degrees from -90, twelve o'clock; count 250 with max 1000
        // gives 90 degrees.
        canvas.drawArc(
            RectF(20f, 20f, width - 20f, width - 20f),
            -90f,
            360f * count.toFloat() / max * 1, false, paintCircleCount
        );
    }

    /**
     * Exact size when given; under AT_MOST it is 200 capped by the limit, e.g. min(200, 150) =
     * 150; unspecified gives 200.
     */
    private fun measureWidth(measureSpec: Int): Int {
        var result: Int
        var specMode: Int = MeasureSpec.getMode(measureSpec)
        var specSize: Int = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            //父容器已经为所需控件设置了精确的尺寸大小
            result = specSize
        } else {
            result = 200
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(200, specSize)
            }
        }
        return result
    }

    /**
     * Same rule as measureWidth, for height.
     */
    private fun measureHeigh(measureSpec: Int): Int {
        var result: Int
        var specMode: Int = MeasureSpec.getMode(measureSpec)
        var specSize: Int = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            //父容器已经为所需控件设置了精确的尺寸大小
            result = specSize
        } else {
            result = 200
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(200, specSize)
            }
        }
        return result
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The dimensions set by this call are replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measureWidth(widthMeasureSpec)
        val height = measureHeigh(heightMeasureSpec)

        setMeasuredDimension(width, height)
    }
}
