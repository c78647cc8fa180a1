/*
 * Draws a scrolling ECG trace over a millimetre-style grid on a SurfaceView, with all drawing done
 * on a background HandlerThread started in surfaceCreated. Both new sample arrays from setBuffer
 * and horizontal drags from onTouchEvent become messages to that thread; handleMessage redraws the
 * grid and then the visible window of samples starting at index. View size drives
 * evaluatDisplayConfigurations, which sets how many samples fit on screen and the pixel step per
 * sample. Paints, holder and gesture detectors are only set up in onFinishInflate, so the view
 * must be inflated from XML before use.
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
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class EcgDisplayLayer extends SurfaceView implements SurfaceHolder.Callback, Handler.Callback, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Overwritten with showCount by every instance's evaluatDisplayConfigurations, so it holds the
     * last computed value across all instances.
     */
    public static int COUNT = 1024;

	private Paint textPaint, backgroundPaint, mainLinePaint, secondaryLinePaint, dataLinePaint;
	
	protected boolean drawPaused;
	
	private final int ecgScale=1;
	/**
	 * Current sample array; replaced by handleMessage on the drawing thread, or directly by
	 * setBuffer when no drawing thread exists.
	 */
	private int[] mBuffer;
	private SurfaceHolder holder;
	/**
	 * First sample drawn at the left edge; kept within 0 to max(0, length - showCount) by
	 * handleMessage.
	 */
	public int index;
	private static final float mainLineWidth = 1.6f;
	private static final float secondaryLineWidth = 1.2f;
	private static final float lineGap = 8f;
	private float rate = 25f;  // ecg扫描速度：rate mm/s   25
	private float wave = 10f;  // 基准电压幅度: 10 个小正方形  10
	private static final float ecgScanRate=128f;
	private float lastSpanX,lastSpanY,mLastTouchX,mLastTouchY;
	
	private int hOffSet=0;
	Handler handler;
	private int mViewHeight,mViewWidth;
	boolean isDown;
	public int showCount =512;//每屏点数
	public float stepHLen, stepVLen;
	
	public EcgDisplayLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	

	
	/**
	 * Runs on the drawing thread for every message: msg.obj, if present, becomes the new buffer,
	 * and msg.arg1 is a scroll amount subtracted from index (setBuffer and the initial message
	 * send 0). For example, with 2000 samples and showCount 691, index is clamped to 0..1309.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.obj != null){
			mBuffer = (int[]) msg.obj;
		}
		
		// lockCanvas can return null, for example once the surface is gone, in which case the
		// frame is skipped.
		Canvas canvas = holder.lockCanvas();
		if(canvas!=null){
			drawBackground(canvas);
			
			if(mBuffer != null){
				index-=msg.arg1;
				
				//边界保护
				if(index<0){
					index = 0;
				}else if(index>(mBuffer.length-showCount)){
					index = Math.max(0, mBuffer.length-showCount);
				}
				
				drawDataLines(canvas);
			}
			holder.unlockCanvasAndPost(canvas);
		}
		
		
		return true;
	}
	

	/**
	 * Builds one path of up to showCount points: x is pos * stepHLen and y is offset from the
	 * vertical centre by (sample - 600) * stepVLen. With height 1000 and stepVLen 0.8, a sample of
	 * 700 lands at 500 - 80 = 420.
	 */
	private void drawDataLines(Canvas canvas){
		int baseLine = mViewHeight>>1;
		Path dataPath = new Path();
		int data,defValue=600;
		float height=0, width=0;
		// The loop variable shadows the field, so drawing never changes the scroll position.
		for(int index=this.index,pos=0;index<mBuffer.length && pos<showCount ;index++,pos++){
			data = mBuffer[index]-defValue;	
			height = baseLine- stepVLen*data*1 + hOffSet; // Y坐标
			// The first point only starts the path at x = 0; later points extend it.
			if (pos ==0){
				dataPath.moveTo(width, height);
			}else{
				width = pos*stepHLen*1; // X坐标
				dataPath.lineTo(width,height);
			}
		}
		
		canvas.drawPath(dataPath, dataLinePaint);
	}
	
	/**
	 * Grid lines are spaced lineGap pixels apart, starting at the centre lines and working
	 * outward, so the centre is always a line; every fifth line from the centre uses the stronger
	 * paint.
	 */
	private void drawBackground(Canvas canvas){
		if(canvas == null)
			return ;
		
		//刷背景色
		canvas.drawRect(0, 0, mViewWidth, mViewHeight, backgroundPaint);
		
		int i=0;

		//绘制从中线向左右两侧的垂直网格线
		float lineY;
		float startX = 0;
		int ecgCenter = mViewWidth>>1;
		for(float posx = startX; posx< ecgCenter; posx+=lineGap, i++){
			lineY = ecgCenter-posx;
			canvas.drawLine(lineY, mViewHeight, lineY, 0, (i%5)==0?mainLinePaint:secondaryLinePaint);
			// At i == 0 both offsets give the centre, so the mirrored line is drawn only once.
			if(i!=0){ //避免中线被多画
				lineY = ecgCenter+posx;
				canvas.drawLine(lineY, mViewHeight, lineY, 0, (i%5)==0?mainLinePaint:secondaryLinePaint);
			}
		}
		
		//绘制从中线向上下两侧的水平网格线 
		i=0;
		int ecgMiddle = mViewHeight>>1;
		for(float posy = 0;posy< ecgMiddle; posy+= lineGap, i++){
			lineY = ecgMiddle-posy;
			canvas.drawLine(0, lineY, mViewWidth, lineY, (i%5)==0?mainLinePaint:secondaryLinePaint);
			if(i!=0){
				lineY = ecgMiddle+posy;
				canvas.drawLine(0, lineY, mViewWidth, lineY, (i%5)==0?mainLinePaint:secondaryLinePaint);
			}
		}
		
	}
	
	
	private void initPaint(){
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
		dataLinePaint.setStrokeWidth(2f);
		mainLinePaint.setStrokeWidth(mainLineWidth);
		secondaryLinePaint.setStrokeWidth(secondaryLineWidth);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initPaint();
		holder = getHolder();
		holder.addCallback(this);
		this.mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		this.mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener());
		this.mDetector.setOnDoubleTapListener(doubleTapListener);
	}
	private GestureDetectorCompat mDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mScaleGestureDetector.getCurrentSpanX();
		mScaleGestureDetector.getCurrentSpanY();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		lastSpanX = mScaleGestureDetector.getCurrentSpanX();
		lastSpanY = mScaleGestureDetector.getCurrentSpanY();
		
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}
	
	
	/**
	 * A double tap that the gesture detector reports as handled ends processing here. While a
	 * pinch is in progress, drag handling is skipped entirely.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int action;
		if(mDetector.onTouchEvent(event)){
			return true;
		}
		
		//缩放模式
		boolean retVal = this.mScaleGestureDetector.onTouchEvent(event);
		if(this.mScaleGestureDetector.isInProgress()) return retVal || super.onTouchEvent(event);
		
		// 拖动
		action = MotionEventCompat.getActionMasked(event);
		float x, y;
		int pointerIndex = MotionEventCompat.getActionIndex(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = MotionEventCompat.getX(event, pointerIndex);
			y = MotionEventCompat.getY(event, pointerIndex);
			mLastTouchX = x;
			mLastTouchY = y;
			isDown = true;
			break;
		case MotionEvent.ACTION_MOVE:

			pointerIndex = MotionEventCompat.getActionIndex(event);
			x = MotionEventCompat.getX(event, pointerIndex);
			y = MotionEventCompat.getY(event, pointerIndex);
			// Positive when the finger moves left; sent as -step, and handleMessage subtracts
			// arg1, so dragging left advances index toward later samples.
			final float dx = mLastTouchX - x;
			mLastTouchX = x;
			mLastTouchY = y;
			int step = (int)dx;
			// Moves under 8 pixels in one event send no redraw message.
			if(Math.abs(step)>=8){
				handler.obtainMessage(0, -step, 0).sendToTarget();
				
			}
			break;
		default:
			break;
		}
		
		return retVal || super.onTouchEvent(event);
	}

	/**
	 * While paused by a double tap, incoming data is dropped rather than queued.
	 */
	public void setBuffer(int[] data){
		if(drawPaused) return; // 绘画暂停功能。

		if(handler!=null)
			handler.obtainMessage(0, data).sendToTarget();
		else 
			mBuffer = data;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mViewHeight = height;
		mViewWidth = width;
		evaluatDisplayConfigurations();
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		mViewWidth = w;
		evaluatDisplayConfigurations();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each surface creation starts a new thread; surfaceDestroyed quits its looper and clears
		// handler, after which setBuffer stores data directly.
		HandlerThread ht =  new HandlerThread("SurfaceView");
		ht.start();
		handler = new Handler(ht.getLooper(), this);
		// Empty message so the grid is drawn as soon as the surface exists.
		handler.sendEmptyMessage(0);
		
		evaluatDisplayConfigurations();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		handler.getLooper().quit();
		handler = null;
	}

	/**
	 * Skipped until both dimensions are known. For width 1080: showCount = 1080 / 8 / 25 * 128 =
	 * 691, stepHLen = 1080 / 691 ≈ 1.56 px per sample, stepVLen = 10 * 8 / 100 = 0.8 px per sample
	 * unit.
	 */
	public void evaluatDisplayConfigurations() {
		if (mViewHeight != 0 && mViewWidth!=0) {

			showCount = (int)(mViewWidth /lineGap/rate*ecgScanRate);
			EcgDisplayLayer.COUNT = showCount;
		
			stepHLen = 1f*mViewWidth/showCount;
			
			//每步长 对应的mv数
			stepVLen = wave*lineGap/100;
			
		}
	
	}
	private final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			drawPaused= !drawPaused; // 双击暂停绘制
			return true;
		}
	};
}
