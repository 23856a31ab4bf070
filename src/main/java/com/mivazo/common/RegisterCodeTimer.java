package com.mivazo.common;

import android.os.CountDownTimer;
import android.os.Handler;

import com.mivazo.citymine.Const;

public class RegisterCodeTimer extends CountDownTimer{
    /**
     * The handler of the screen that made this timer; ticks and the end message go to it.
     */
    private Handler mHandler;
    private String preMSG;//计时中显示在秒数后的文字
    private String endMSG;//计时结束时的文字

    /**
     * @param millisInFuture
     * 倒计时总数，单位为毫秒，例如 millisInFuture=1000 表示1秒 
     * @param countDownInterval 
     * 间隔时间 例如: countDownInterval=1000 表示每1000毫秒分送一次onTick()回调 
     * 请在onTick(long millisUntilFinished)和onFinish()方法中实现相应逻辑
     */ 
	public RegisterCodeTimer(long millisInFuture, long countDownInterval,Handler mHandler,String preMSG,String endMSG) {
		super(millisInFuture, countDownInterval);
		this.mHandler = mHandler;
		this.preMSG = preMSG;
		this.endMSG = endMSG;
	}
	
	/**
	 * Only posts the end message. The countdown itself keeps running unless cancel() is also
	 * called.
	 */
	public void sendEndMessage(){
		if(mHandler!=null){
			mHandler.obtainMessage(Const.END_RUNNING,endMSG).sendToTarget();
		}
	}

	@Override
    public void onFinish() {// 计时完毕
		if(mHandler!=null){
			mHandler.obtainMessage(Const.END_RUNNING,endMSG).sendToTarget();
		}
    }
	
	@Override
    public void onTick(long millisUntilFinished){// 计时过程
		if(mHandler!=null){
			// Posts whole seconds left plus preMSG. For example, 59500 ms becomes "59" followed by
			// preMSG.
			mHandler.obtainMessage(1001,millisUntilFinished/1000+preMSG).sendToTarget();
		}
    }
}
