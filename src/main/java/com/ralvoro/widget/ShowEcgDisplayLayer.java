/*
 * Draws a scrolling ECG trace over a green grid on a SurfaceView, with sample writes and drawing
 * done on a HandlerThread that runs from surfaceCreated to surfaceDestroyed. setBuffer posts
 * sample arrays to that thread. There handleMessage writes them into the ring buffer mBuffer at
 * index and asks sendDraw for a redraw, which keeps at most one pending. The surface size sets,
 * through evaluatDisplayConfigurations, how many samples fit across the view and the pixel steps.
 * A baseline, flagValue, is subtracted from every drawn sample and re-estimated each time the
 * write position wraps.
 */
package com.ralvoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ShowEcgDisplayLayer extends SurfaceView
        implements SurfaceHolder.Callback, Handler.Callback {

    public static int COUNT = 512;

    // 输出波形的倍数
    private final int ecgScale = 1;
    // 网格
    private static final float lineGap = 8;

    // 心电信号的偏移量
    private int hOffSet = 0;

    // 界面波形的缓冲区
    private int[] mBuffer = new int[512];


    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint dataLinePaint;
    private Paint mainLinePaint;
    private Paint secondaryLinePaint;

    private SurfaceHolder holder;
    private int mViewWidth;
    private int mViewHeight;
    private static final float mainLineWidth = 1.6f;
    private static final float secondaryLineWidth = 1.2f;

    // 走纸速率
    private float rate = 25;

    // 振幅
    private float wave = 10;
    // 心电数据采样率
    private final static float ecgScanRate = 128;

    public int showCount = 512;
    public float stepHLen;// 每个采样点的水平像素步长
    public float stepVLen;// 信号值每单位对应的垂直像素步长
    /**
     * Next slot of mBuffer to write; drawDataLines also leaves a gap starting at this slot.
     */
    public int index = 0;
    Handler handler;
    /**
     * 滤波系数
     */
    int flagValue = 500;
    /**
     * Running average of the drawn samples, each one halving the distance: tip 500 and a sample of
     * 700 give 600. At each wrap of index, flagValue becomes the mean of itself and tip, and tip
     * restarts from it.
     */
    int tip = 500;

    public ShowEcgDisplayLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //手势识别辅助
    private GestureDetectorCompat mDetector;

    /**
     * The redraw is delayed 100 ms and queued only when none is pending, so sample batches
     * arriving in that window share one frame.
     */
    public void sendDraw() {
        // Read once: surfaceDestroyed may clear the field while the drawing thread is here.
        Handler handler = this.handler;
        if (handler != null && !handler.hasMessages(Integer.MAX_VALUE)) {
            handler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 100);
        }
    }

    /**
     * Runs on the handler thread: the redraw message draws one frame; any other message stores its
     * int[] samples, if present, and asks for a redraw.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (Integer.MAX_VALUE == msg.what) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                drawBackground(canvas);
                drawDataLines(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
            return true;
        }

        int[] source = null;

        if (msg.obj != null) {
            source = (int[]) msg.obj;
        }

        if (source != null) {
            // The UI thread may swap mBuffer on a resize, so the samples go into the array read
            // here, bounded by its own length.
            int[] buffer = mBuffer;
            for (int i = 0; i < source.length; i++) {
                // Wrapping to slot 0 ends a sweep, so the baseline is refreshed here from the
                // averages gathered while drawing.
                if (index >= buffer.length) {
                    index = 0;
                    flagValue += tip;
                    flagValue >>= 1;

                    tip = flagValue;

                }
                buffer[index++] = source[i];
            }
        }
        sendDraw();
        return true;
    }

    /**
     * 画波形
     *
     * @param canvas
     */
    private void drawDataLines(Canvas canvas) {
        boolean flag = false;
        float half = (mViewHeight >> 1);

        Path path = new Path();
        int[] buffer = mBuffer;
        for (int i = 0; i < buffer.length; i++) {
            // The slot at index and the 19 after it are skipped, leaving a blank gap in front of
            // the newest sample; flag makes the first point after the gap start a new subpath.
            if ((i >= index) && Math.abs(i - index) < 20) {
                flag = true;
                continue;
            }
            int v = buffer[i] - flagValue;
            tip += buffer[i];
            tip >>= 1;

            // Values above the baseline go up from the vertical center: with stepVLen 0.8, v of
            // 100 lands 80 px above center, before hOffSet is added.
            float Y = (half - stepVLen * v * ecgScale + hOffSet);
            if (i == 0) {

                path.moveTo(0, Y);

            } else if (flag || buffer[i] == 0) {

                flag = false;
                path.moveTo(stepHLen * i * ecgScale, Y);

            } else {
                path.lineTo(stepHLen * i * ecgScale, Y);
            }
        }

        canvas.drawPath(path, dataLinePaint);

    }

    /**
     * Lines go out from the center lines every lineGap pixels, and every fifth one uses the
     * stronger paint. The center line is drawn once because its mirror is skipped at count 0. With
     * width 1000, verticals fall at 500, 492/508, and so on, and 460/540 is the first strong pair.
     */
    private void drawBackground(Canvas canvas) {
        if (canvas != null) {
            canvas.drawRect(0, 0, mViewWidth, mViewHeight, backgroundPaint);

            float halfWidth = mViewWidth >> 1;
            int count = 0;
            for (float near = 0; near < halfWidth; near += lineGap) {
                float x = (halfWidth - near);
                float y = mViewHeight;
                canvas.drawLine(x, y,
                        x, 0f, (count % 5 == 0) ? mainLinePaint : secondaryLinePaint);
                if (count != 0) {
                    x = (halfWidth + near);
                    y = mViewHeight;
                    canvas.drawLine(x, y,
                            x, 0, (count % 5 == 0) ? mainLinePaint
                                    : secondaryLinePaint);
                }
                count++;
            }

            count = 0;
            float halfHeight = mViewHeight >> 1;

            for (float near = 0; near < halfHeight; near += lineGap) {
                float x = 0f;
                float y = (halfHeight - near);
                canvas.drawLine(x, y, mViewWidth, y,
                        (count % 5 == 0) ? mainLinePaint : secondaryLinePaint);
                if (count != 0) {
                    x = 0;
                    y = (halfHeight + near);
                    canvas.drawLine(x, y, mViewWidth, y,
                            (count % 5 == 0) ? mainLinePaint : secondaryLinePaint);
                }
                count++;
            }
        }
    }

    private void initPaint() {

        textPaint = new Paint();
        textPaint.setTextSize(36);
        textPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);

        mainLinePaint = new Paint();
        mainLinePaint.setColor(Color.argb(100, 0, 255, 0));

        secondaryLinePaint = new Paint();
        secondaryLinePaint.setColor(Color.argb(50, 0, 255, 0));

        dataLinePaint = new Paint();
        dataLinePaint.setStyle(Paint.Style.STROKE);
        dataLinePaint.setColor(Color.GREEN);
        dataLinePaint.setStrokeWidth(2);

        mainLinePaint.setStrokeWidth(mainLineWidth);
        secondaryLinePaint.setStrokeWidth(secondaryLineWidth);
    }

    /**
     * The constructor sets nothing up, so paints, the surface callback and the gesture detector
     * exist only once the view is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initPaint();
        holder = getHolder();
        holder.addCallback(this);
        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener());
        mDetector.setOnDoubleTapListener(doubleTapListener);
    }

    /**
     * With the thread running, the array travels as the message obj; without it, values go
     * straight into mBuffer, last element first, wrapping at showCount.
     */
    public void setBuffer(int[] values) {
        if (handler != null) {
            handler.obtainMessage(0, values).sendToTarget();
        } else {
            for (int i = values.length; --i >= 0; ) {
                if (index >= showCount) {
                    index = 0;
                }
                this.mBuffer[index++] = values[i];
            }
        }
    }

    private float mLastTouchX;
    private float mLastTouchY;
    private float lastSpanX;
    private float lastSpanY;
    boolean isDown;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        mViewHeight = height;
        mViewWidth = width;
        evaluatDisplayConfigurations();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewHeight = w;
        mViewWidth = h;

        evaluatDisplayConfigurations();

    }

    /**
     * This first message carries no samples, so it only queues the first frame, 100 ms later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        HandlerThread thread = new HandlerThread("SurfaceView");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        handler.sendEmptyMessage(0);

        evaluatDisplayConfigurations();

    }

    /**
     * Quitting the looper ends the drawing thread; clearing handler sends later setBuffer calls
     * down the direct-write path.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        handler.getLooper().quit();
        handler = null;
    }

    /**
     * Returns early until both sizes are known. Width 1000 gives 1000 / 8 / 25 * 128 = 640
     * samples, a horizontal step of 1.5625 px, and 10 * 8 / 100 = 0.8 px per signal unit.
     */
    public void evaluatDisplayConfigurations() {
        if (mViewHeight == 0 || mViewWidth == 0) {
            return;
        }

        showCount = (int) ((mViewWidth / lineGap / rate) * ecgScanRate);
        // 缓冲区长度须与显示点数一致
        if (COUNT != showCount || mBuffer.length != showCount) {
            mBuffer = new int[showCount];
            COUNT = showCount;
        }
        stepHLen = (1f * mViewWidth) / (1f * showCount);
        stepVLen = (1f * wave * lineGap) / (1f * 100);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (mDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 双击
     */
    private final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

}
