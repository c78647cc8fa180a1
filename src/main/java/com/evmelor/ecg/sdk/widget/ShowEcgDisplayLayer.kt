/*
 * Draws a sweeping ECG trace over a green grid on a SurfaceView. Samples given to setBuffer go
 * through a DataFilter whose callback posts each processed chunk to a HandlerThread; handleMessage
 * copies the chunk into the ring buffer mBuffer and queues a single redraw that paints grid and
 * trace on that same thread. Ring length and pixel steps come from evaluatDisplayConfigurations,
 * rerun on size, surface or gain changes; the worker thread exists only between surfaceCreated and
 * surfaceDestroyed.
 */
package com.evmelor.ecg.sdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.evmelor.ecg.sdk.util.DataFilter
import com.evmelor.ecg.sdk.util.DataFilter_Filter

import java.util.Arrays

/**
 * description: 显示控件最后的画面
 */
class ShowEcgDisplayLayer(context: Context?, attrs: AttributeSet?) : SurfaceView(context, attrs),
    SurfaceHolder.Callback, Handler.Callback {
    /**
     * Gain factor; flush turns it into wave, e.g. big 2 gives wave 20.
     */
    var big = 1
    private var hOffSet = 0
    var stepHLen = 0f
    var stepVLen = 0f
    private var lastSpanY = 0f
    private var lastSpanX = 0f
    var isDown = false
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    private var mViewWidth = 0
    private var mViewHeight = 0
    private var holder1: SurfaceHolder? = null
    private var mainLinePaint: Paint? = null
    private var secondaryLinePaint: Paint? = null
    private var dataLinePaint: Paint? = null
    private var backgroundPaint: Paint? = null
    private var textPaint: Paint? = null
    /**
     * Grid spacing in pixels; with rate and ecgScanRate it fixes how many samples fit across the
     * width.
     */
    private val lineGap = 16.0f
    private val mainLineWidth = 1.6f
    private val secondaryLineWidth = 1.2f
    var index = 0
    private val ecgScanRate = 250.0f

    private var mBuffer = FloatArray(512)
    private var handler1: Handler? = null
    private val rate = 25.0f
    var wave = 10.0f
    var flagValue = 0f
    /**
     * Current ring length; mBuffer is reallocated only when the computed length differs from it.
     */
    var COUNT = 512
    var showCount = 512

    /**
     * Call after changing big: wave becomes 10 * big and stepVLen is recomputed from it.
     */
    fun flush() {
        wave = 10.0f * big
        evaluatDisplayConfigurations()
    }

    fun sendDraw() {
        handler1?.apply {
            // Int.MAX_VALUE is the redraw message; the hasMessages check keeps at most one redraw
            // queued however many chunks arrive.
            if (!hasMessages(Int.MAX_VALUE))
                sendEmptyMessage(Int.MAX_VALUE)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        if (Int.MAX_VALUE == msg.what) {
            // lockCanvas gives null while the surface is not ready; the frame is then skipped but
            // the message still counts as handled.
            val canvas = holder1!!.lockCanvas()
            if (canvas != null) {
                drawBackground(canvas)
                drawDataLines(canvas)
                holder1!!.unlockCanvasAndPost(canvas)
            }
            return true
        }
        var isheight = false
        // Message 0 with no payload, like the one from surfaceCreated, stores nothing and only
        // requests a draw.
        var tdatas = if (msg.obj != null) msg.obj as FloatArray else null
        if (tdatas != null) {
            // The UI thread may swap mBuffer on a resize, so the chunk goes into the array read
            // here, bounded by its own length.
            val buffer = mBuffer
            val len = tdatas.size
            for (i in 0 until len) {
                // The buffer is written as a ring. On reaching its end the write position wraps
                // to 0 and the midline is recomputed, then once more after the chunk.
                if (index >= buffer.size) {
                    index = 0
                    isheight = true
                    initTip()
                }
                buffer[index++] = tdatas[i]
            }
            if (isheight)
                initTip()
        }
        sendDraw()
        return true
    }

    /**
     * Scans the whole ring for its highest and lowest values and stores their midpoint, e.g. max 3
     * and min -1 give flagValue 1.
     */
    private fun initTip() {
        val buffer = mBuffer
        if (buffer.size > 0) {
            var max = buffer[buffer.size - 1]
            var min = buffer[buffer.size - 1]
            var i = buffer.size - 1
            while (--i >= 0) {
                if (buffer[i] > max) max = buffer[i]
                else if (buffer[i] < min) min = buffer[i]
            }
            flagValue = (max + min) / 2
        }
    }

    /**
     * Sample i is placed at x = stepHLen * i and y = midY - stepVLen * value + hOffSet, so value
     * 10 at stepVLen 1.6 on a 600 px tall view lands at y 284.
     */
    private fun drawDataLines(drawCanvas: Canvas) {
        val vHalfLine = mViewHeight shr 1
        val midY = vHalfLine.toFloat()
        val path = Path()
        var readerIndex = false
        val buffer = mBuffer
        val count = buffer.size
        for (i in 0 until count) {
            // The 20 slots from the write index onward are skipped, leaving a blank gap at the
            // sweep position; the first point after it starts a new subpath.
            if (i >= index && Math.abs(i - index) < 20) {
                readerIndex = true
            } else {
                val y = midY - stepVLen * buffer[i] + hOffSet
                if (i == 0) {
                    path.moveTo(0f, y)
                } else if (readerIndex || buffer[i] == Int.MAX_VALUE.toFloat()) {
                    path.moveTo(stepHLen * i, y)
                    readerIndex = false
                } else {
                    path.lineTo(stepHLen * i, y)
                }
            }
        }
        drawCanvas.drawPath(path, dataLinePaint!!)
    }

    /**
     * Fills black, then draws vertical lines every 16 px outward from the centre both ways; index
     * 0 is the centre line, drawn once, and every fifth line uses the brighter main paint.
     */
    private fun drawBackground(canvas: Canvas) {
        canvas.drawRect(
            0f,
            0f,
            mViewWidth.toFloat(),
            mViewHeight.toFloat(),
            backgroundPaint!!
        )
        var len = mViewWidth shr 1
        var index: Int
        var x: Float
        index = 0
        x = 0F
        while (x < len) {
            canvas.drawLine(
                len - x,
                mViewHeight.toFloat(),
                len - x,
                0f,
                if (index % 5 == 0) mainLinePaint!! else secondaryLinePaint!!
            )
            if (index != 0) {
                canvas.drawLine(
                    len + x,
                    mViewHeight.toFloat(),
                    len + x,
                    0f,
                    if (index % 5 == 0) mainLinePaint!! else secondaryLinePaint!!
                )
            }
            x += lineGap
            index++
        }

        // Horizontal lines follow the same pattern about the vertical centre.
        len = mViewHeight shr 1
        index = 0
        x = 0F
        while (x < len) {
            canvas.drawLine(
                0f,
                len - x,
                mViewWidth.toFloat(),
                len - x,
                if (index % 5 == 0) mainLinePaint!! else secondaryLinePaint!!
            )
            if (index != 0) {
                canvas.drawLine(
                    0f,
                    len + x,
                    mViewWidth.toFloat(),
                    len + x,
                    if (index % 5 == 0) mainLinePaint!! else secondaryLinePaint!!
                )
            }
            x += lineGap
            index++
        }
    }

    private fun initPaint() {
        textPaint = Paint()
        textPaint!!.textSize = 36f
        textPaint!!.color = Color.WHITE
        backgroundPaint = Paint()
        backgroundPaint!!.color = Color.BLACK
        backgroundPaint!!.style = Paint.Style.FILL
        mainLinePaint = Paint()
        mainLinePaint!!.color = Color.argb(100, 0, 255, 0)
        secondaryLinePaint = Paint()
        secondaryLinePaint!!.color = Color.argb(50, 0, 255, 0)
        dataLinePaint = Paint()
        dataLinePaint!!.style = Paint.Style.STROKE
        dataLinePaint!!.color = Color.GREEN
        dataLinePaint!!.strokeWidth = 2f
        mainLinePaint!!.strokeWidth = mainLineWidth
        secondaryLinePaint!!.strokeWidth = secondaryLineWidth
    }

    /**
     * Paints are created and the surface callback is registered here, before any surfaceCreated
     * can draw.
     */
    protected override fun onFinishInflate() {
        super.onFinishInflate()
        initPaint()
        holder1 = holder
        holder1?.apply { addCallback(this@ShowEcgDisplayLayer) }
    }

    var dataFilter = DataFilter.getInstance(2048)
    var filter: DataFilter_Filter? = null

    /**
     * The first call installs a callback that posts each chunk the filter emits as message 0 to
     * the drawing thread; while handler1 is null those chunks are dropped.
     */
    fun setBuffer(temp: FloatArray) {
        dataFilter.write(temp)
        if (filter == null) {
            filter = object : DataFilter_Filter() {
                override fun doit(buffer: FloatArray) {
                    handler1?.obtainMessage(0, buffer)?.sendToTarget()
                }
            }
            dataFilter.setFilter(filter);
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mViewHeight = height
        mViewWidth = width
        evaluatDisplayConfigurations()
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mViewHeight = h
        mViewWidth = w
        evaluatDisplayConfigurations()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Each surface gets its own HandlerThread; surfaceDestroyed quits it.
        if (handler1 == null) {
            val handlerThread = HandlerThread("SurfaceView")
            handlerThread.start()
            handler1 = Handler(handlerThread.looper, this)
        }
        // This empty message draws the first frame as soon as the surface exists.
        handler1!!.sendEmptyMessage(0)
        evaluatDisplayConfigurations()
    }

    /**
     * Quitting the looper ends the thread; with handler1 null, sendDraw and the filter callback do
     * nothing until a new surface appears.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        handler1?.looper?.quit()
        handler1 = null
    }

    fun evaluatDisplayConfigurations() {
        if (mViewHeight != 0 && mViewWidth != 0) {
            // Ring length is width / lineGap / rate * ecgScanRate, truncated; 1080 px gives
            // 1080/16/25*250 = 675 samples, so stepHLen = 1080/675 = 1.6 px.
            val count: Int = ((mViewWidth / lineGap / rate) * ecgScanRate).toInt()
            showCount = count
            // index is not reset; if the new ring is shorter, the wrap check in handleMessage
            // brings it back to 0 on the next chunk.
            if (COUNT != count) {
                mBuffer = FloatArray(count)
                Arrays.fill(mBuffer, Int.MAX_VALUE.toFloat()) // Int.MAX_VALUE 标记无数据的点，绘制时不连线
                COUNT = showCount
            }
            stepHLen = 1f * mViewWidth / showCount
            // Pixels per sample unit: wave 10 gives 10 * 16 / 100 = 1.6.
            stepVLen = (wave * lineGap) / 100
        }
    }
}
