package com.obtanix.trade.wiget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyCountdownTextView extends TextView {
	public boolean isFinish;
	boolean stopped;
	/** The worker of the latest start; only it ticks. */
	volatile Runnable running;
	public int time = -1;
	public String before;
	public String affter;
	public Context context;

	public MyCountdownTextView(Context context) {
		super(context);
		this.context = context;
	}

	public MyCountdownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	public MyCountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

        public void setTime(int time){
        	this.time = time;
        }

	public void setAffterMessage(String message){
		before = "";
		affter = message;
	}
	
	public void setBeforeMessage(String message){
		before = message;
		affter = "";
	}
	
	public void setMessage(String before, String affter){
		this.before = before;
		this.affter = affter;
	}
	
   /**
    * Each call starts a new worker thread. It shows the full time straight away, and the first
    * tick comes one second later. A thread from an earlier start ends after its current sleep
    * without ticking.
    */
   public void start(){
   	this.stopped = false;
    this.isFinish = false;
   	setText(before + time + "秒" + affter);
   	new Thread(running = new MyRunnable()).start();
   }
                /**
                 * Only sets stopped, so the loop ends after its current sleep and one more tick
                 * may still show.
                 */
                public void stop(){
   	   stopped = true;
   }

    public static interface Callback {
  void onFinish();
    }

    public Callback callback;

     public void setOnFinishListener(Callback callback) {
     	this.callback = callback;
    }
	
	/**
	 * Bound to the thread that builds the view, so setText runs there and not on the worker
	 * thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setText(before + time + "秒" + affter);
			if (time == 0) {
				isFinish = true;
				// After finishing, start() without a new setTime() runs no countdown loop, because
				// time is no longer above zero.
				time = -1;
				if (callback != null) {
					callback.onFinish();
				}
			}
		}
	};
	
	class MyRunnable implements Runnable{

		@Override
		public void run() {
			// If time is 0 or below at start, no message is sent and onFinish never fires.
			while(time > 0 && stopped == false){
				SystemClock.sleep(1000);
				if (running != this) break;
				time --;
				handler.sendEmptyMessage(0);
			}
		}
		
	}

	public int getTime() {
		return time;
	}

}
