/*
 * Draws four live traces on a fixed 800 by 500 surface, fed from encoded byte packets. setData
 * decodes packets into a ring of MAX_DATA slots, each holding GROUP_COUNT samples per channel, and
 * advances cur_queue_p and queue_count. DrawThread polls every 10 ms, compares those with
 * cur_painted_p and painted_count, and calls paintDot for each unpainted slot. paintDot joins each
 * sample to the previous point, sweeping left to right and wrapping at WIDTH while clearing a
 * strip just ahead of the pen. Setting isClose pauses the thread, notifyThread wakes it, and
 * WaveStop ends it.
 */
package com.ixravia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixravia.application.BetApplication;
import com.ixravia.sleepmonitor.R;

import java.util.Locale;

public class WaveView extends RelativeLayout 
{	
	int HEIGHT = 500;
	int WIDTH = 800;
	int X_OFFSET = 0;
	
	float amplitude = 510;
	float between = 120;
	
	private int cx = X_OFFSET;
	private SurfaceHolder holder = null;
	public static RelativeLayout rlLayout = null;
	public Paint paint = null;
	public SurfaceView surface = null;
	
	public int cachecurpanted;
	public int cachecx;
	public int cachecy;
	
	//测量存储
	int  GROUP_COUNT = 4;
	int MAX_DATA = 1000;
	/**
	 * Indexed [channel][slot][sample]: four channels, MAX_DATA ring slots, GROUP_COUNT samples per
	 * slot.
	 */
	int[][][] data = new int[4][MAX_DATA][GROUP_COUNT];
	int[][][] dataCache = new int[4][MAX_DATA][GROUP_COUNT];
	int cur_painted_p = 0;
	/**
	 * Write position and lap count of setData, read by the drawing thread; volatile so that thread
	 * sees their updates.
	 */
	volatile int cur_queue_p  = 0;
	int cur_saved_p = 0;
	long painted_count = 0;
	volatile long queue_count = 0;
	DrawThread mythread = null;
	/**
	 * Previous pen point per channel; each new sample draws a segment from here.
	 */
	int old_x = 0;
    int old_y1;
    int old_y2;
    int old_y3;
    int old_y4;
    
    int cache_old_x = 0;
    int cache_old_y1 = 0;
    int cache_cx = 0;

	public final Object mPauseWorkLock = new Object();
	public boolean isClose = false;
	public int restartFromLeft = 0;
	public boolean flagkey = true;
	public Handler myHandler = null;

	public WaveView(Context context) {
		super(context);
		init(context);
	}
	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) 
	{
		this.initWave(context,false,R.color.gray);
	}

	public void initWave(Context context,boolean is_back,int colorID)
	{
		rlLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams ed1lp = new RelativeLayout.LayoutParams(
				BetApplication.Xunit(100), BetApplication.Yunit(100));
		if (is_back)
		{
			ImageView iv = new ImageView(context);
			rlLayout.addView(iv, ed1lp);
		}
		//测量控件
		surface = new SurfaceView(context);		
		surface.setZOrderOnTop(true);
		rlLayout.addView(surface, ed1lp);
		addView(rlLayout); 
		
		// Start each channel's previous y at mid-scale (127.5); with HEIGHT/amplitude about 0.98,
		// channel 0 gets 117 - 49 = 68.
		old_y1 = (int) (HEIGHT/amplitude * (between*0+120)) - (int)(HEIGHT/amplitude * 100/255.0f*(255/2.0f));
	    old_y2 = (int) (HEIGHT/amplitude * (between*1+120)) - (int)(HEIGHT/amplitude * 100/255.0f*(255/2.0f));
	    old_y3 = (int) (HEIGHT/amplitude * (between*2+130)) - (int)(HEIGHT/amplitude * 100/255.0f*(255/2.0f));
	    old_y4 = (int) (HEIGHT/amplitude * (between*3+130)) - (int)(HEIGHT/amplitude * 100/255.0f*(255/2.0f));		
		holder = surface.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);// translucent半透明 transparent透明
		// A fixed 800x500 buffer keeps drawing coordinates in WIDTH and HEIGHT units whatever size
		// the view is laid out at.
		holder.setFixedSize(WIDTH, HEIGHT);
		
		paint = new Paint();
		paint.setColor(ContextCompat.getColor(BetApplication.getAppContext(), colorID));//线条颜色
		paint.setStrokeWidth(4);//笔宽
		paint.setAntiAlias(false);//关闭抗锯齿
		paint.setDither(false);//取消抖动
		
		// Clear the whole surface to transparent whenever it is created or resized.
		holder.addCallback(new SurfaceHolder.Callback() 
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {}
			@Override
			public void surfaceCreated(SurfaceHolder holder) 
			{ 
				drawBack(holder);
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
				drawBack(holder); 
				}
		});
		// The thread starts at once; until the surface exists lockCanvas yields no canvas and
		// paintDot leaves its slot for the next pass.
		mythread = new DrawThread(); 
		mythread.start(); 
	}
	public void WaveStop()
	{
		if(null != mythread)
		{
			// Clearing mb_isopen ends the run loop; the interrupt cuts short a sleep or a wait on
			// mPauseWorkLock so the flag is seen sooner.
			mythread.mb_isopen = false;
			mythread.interrupt();
			mythread = null;
		}
	}
	
	/** 
	  * 字节数组转16进制字符串
	  */ 	 
	public static String byte2HexStr(byte[] b) 	 
	{ 	 
		// Each byte becomes two uppercase hex digits with a space between bytes, e.g. {0x0A, 0xFF}
		// gives "0A FF"; an empty array gives "".
		String stmp=""; 	 
		StringBuilder sb = new StringBuilder(""); 	 
		
		for (int n=0;n<b.length;n++) 	 
		{ 	 
			stmp = Integer.toHexString(b[n] & 0xFF); 	 
		    sb.append((stmp.length()==1)? "0"+stmp : stmp); 	 
		    sb.append(" "); 	 
		} 	 
		return sb.toString().toUpperCase(Locale.ENGLISH).trim(); 	 
    } 	 
	public void  setData(byte[] in_data)
	{
		try {
			int sevenBytes[] = new int[7];
			int sevenBytes_p = 0; 
			// Bytes below 0x80 are 7-bit data gathered into sevenBytes; a byte with the top bit
			// set closes a frame. Input shorter than 9 bytes is ignored, and any exception drops
			// the rest of the call.
			if(in_data.length >= 9)
			{ 
				for(int i=0; i<(in_data.length); i++)
				{ 
					int unsignedint = in_data[i] & 0xFF;
					if(unsignedint < 0X80)
					{
						sevenBytes[sevenBytes_p++] = unsignedint;
						// Seven data bytes in a row wrap the index to 0, so such a run never
						// leaves the count at 6 as required below.
						if(sevenBytes_p > 6)
							sevenBytes_p = 0;
					}
					else 
					{
						// Only a marker after exactly six data bytes is stored. Its low four bits
						// restore bit 7 of the first four values, e.g. marker 0x85 adds 0x80 to
						// sevenBytes[0] and sevenBytes[2]; values 4 and 5 are not used.
						if(sevenBytes_p == 6)
						{
							if((unsignedint & 0X01) == 1)
							{
								sevenBytes[0] = 0X80+sevenBytes[0]; 
							}
							if((unsignedint & 0X02) == 2)
							{
								sevenBytes[1] = 0X80+sevenBytes[1]; 
							}
							if((unsignedint & 0X04) == 4)
							{
								sevenBytes[2] = 0X80+sevenBytes[2]; 
							}
							if((unsignedint & 0X08) == 8)
							{
								sevenBytes[3] = 0X80+sevenBytes[3]; 
							}
							
							// One sample per channel goes into the current slot; after four
							// samples cur_queue_p moves on, and reaching MAX_DATA wraps it to 0
							// and counts a lap in queue_count.
							data[0][cur_queue_p][cur_saved_p] = sevenBytes[0]; 
							data[1][cur_queue_p][cur_saved_p] = sevenBytes[1]; 
							data[2][cur_queue_p][cur_saved_p] = sevenBytes[2]; 
							data[3][cur_queue_p][cur_saved_p] = sevenBytes[3];
							cur_saved_p++; 
							
							if(cur_saved_p == GROUP_COUNT)
							{ 
								cur_queue_p++;
								cur_saved_p = 0;
							}
							if(cur_queue_p >= MAX_DATA)
							{
								queue_count++;
								cur_queue_p = 0;
								cur_saved_p = 0;
							}
						}
						// Any marker starts a new frame, whether or not it was stored.
						sevenBytes_p = 0;	
					}
				} 
			} 
		} catch (Exception e) {
		}
	}
	public class DrawThread extends Thread
	{
		public boolean mb_isopen = true;
		@Override
		public void run() 
		{
			while (mb_isopen) 
			{
				synchronized(mPauseWorkLock)
				{
					// Pause until notifyThread; isClose must be cleared before notifying, or the
					// next pass waits again.
					if(isClose){
						try{
							mPauseWorkLock.wait();
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
				}
				// Data is unpainted when the writer is a lap ahead, or on the same lap with its
				// slot past cur_painted_p; at most one slot is painted per pass.
				if(painted_count < queue_count)
				{
					paintDot(data);
				}
				else if(painted_count == queue_count)
				{
					if(cur_painted_p < cur_queue_p)
					{
						paintDot(data);
					}
				}
				try 
				{
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Wakes the thread if it is waiting while isClose is set.
		 */
		public void notifyThread()
		{
			synchronized(mPauseWorkLock)
			{
				mPauseWorkLock.notifyAll();
			}
		}
	}
	void paintDot(int[][][] value)
	{
		int l_limit,r_limit;
		// Lock a strip from cx to 4 + WIDTH/40 = 24 pixels ahead, cut at WIDTH: cx=100 locks x
		// 100..124, cx=797 locks 797..800; rows run 4 to 539.
		if(cx+GROUP_COUNT >= WIDTH)
		{
			l_limit = cx;
			r_limit = WIDTH;
		}
		else
		{
			l_limit = cx;
			r_limit = cx + GROUP_COUNT + WIDTH/40;
		}
		Rect rect = new Rect(l_limit, (int)(HEIGHT/amplitude * 5), r_limit, (int)(HEIGHT/amplitude * 550));
		Canvas canvas = null;
		try	{
			canvas = holder.lockCanvas(rect); // 先锁定当前surfaceView的画布（根据需要修改成一块区域），然后修改的东东只在这块区域
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null != canvas)
		{
			// Clearing the locked strip erases the previous sweep just ahead of the pen.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
			int cy1,cy2,cy3,cy4; 
			for(int i=0; i<GROUP_COUNT; i++)
			{
				// y is the channel baseline minus the value scaled to about 98 pixels at most;
				// channel 0's baseline is 117, so 0 maps to 117 and 255 to 19. The other baselines
				// are 235, 362 and 480.
				cy1 = (int)(HEIGHT/amplitude * (120+0*between)) - (int)(HEIGHT/amplitude * 100/255.0f * value[0][cur_painted_p][i]);
				cy2 = (int)(HEIGHT/amplitude * (120+1*between)) - (int)(HEIGHT/amplitude * 100/255.0f * value[1][cur_painted_p][i]);
				cy3 = (int)(HEIGHT/amplitude * (130+2*between)) - (int)(HEIGHT/amplitude * 100/255.0f * value[2][cur_painted_p][i]);
				cy4 = (int)(HEIGHT/amplitude * (130+3*between)) - (int)(HEIGHT/amplitude * 100/255.0f * value[3][cur_painted_p][i]);
				if(cx<WIDTH)
				{
					if(null != canvas)
					{
						// When restartFromLeft is 1, the trace restarts at the left edge. Only
						// channel 0's previous y is reset, to its current sample.
						if(!isClose && restartFromLeft==1){
							old_x = 0;
							old_y1 = cy1;
							cx = 0;
							restartFromLeft = 0;

						}
						canvas.drawLine(old_x, old_y1, cx, cy1, paint); 
						canvas.drawLine(old_x, old_y2, cx, cy2, paint); 
						canvas.drawLine(old_x, old_y3, cx, cy3, paint); 
						canvas.drawLine(old_x, old_y4, cx, cy4, paint); 
					}
					old_x = cx;
					old_y1 = cy1;
					old_y2 = cy2;
					old_y3 = cy3;
					old_y4 = cy4; 
				} 
				cx++;
				// At the right edge the pen returns to x 0 with the old y values kept, so the next
				// segment is drawn at x 0 from the last y.
				if(cx >= WIDTH)
				{ 
					cx = 0;
					old_x = 0; 
				}
			} 
			// A slot counts as painted only after posting; without a canvas nothing advances and
			// the same slot is tried next pass.
			holder.unlockCanvasAndPost(canvas);
			cur_painted_p++; 
			// Wrapping mirrors setData so painted_count and queue_count compare lap for lap.
			if(cur_painted_p >= MAX_DATA)
			{
				painted_count++; 
				cur_painted_p = 0;
			}
		}
	}
	/**
	 * Clears the entire surface to transparent; any exception, such as from a missing canvas, is
	 * caught and printed.
	 */
	private void drawBack(SurfaceHolder holder) 
	{
		try 
		{ 
			Canvas canvas = holder.lockCanvas(); 
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			holder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
