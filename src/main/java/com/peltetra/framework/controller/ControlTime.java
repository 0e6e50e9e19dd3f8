/*
 * Debounces taps and repeated callbacks with two flags that background threads clear after one
 * second. getCurrentState reports whether a call lands inside the window opened by the last
 * accepted call. setCallbackState marks a callback as in progress, and setCode releases that mark
 * either at once or after one second, depending on the code.
 */
package com.peltetra.framework.controller;

/**
 * 点击时间控制类，功能一防止连点，功能二防止多次回调
 */
public class ControlTime {

    private static ControlTime mControlTime;
    private boolean mTimestamp,mCallbackState,mCurrentStatus;


    private ControlTime() {
    }

    public synchronized static ControlTime getInstance() {
        if (mControlTime == null) {
            synchronized (ControlTime.class) {
                if (mControlTime == null) {
                    mControlTime = new ControlTime();
                }
            }
        }
        return mControlTime;
    }

    /**
     * The first call opens a one-second window and returns false; calls inside that window return
     * true. For example, calls at 0 ms and 400 ms give false then true, and a call at 1200 ms
     * gives false again.
     */
    public boolean getCurrentState(){
        if(mControlTime == null){
            return false;
        }
        if(!mTimestamp) {
            mTimestamp = true;
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                        mTimestamp = false;
                    } catch (Exception e) {
                    }
                }
            }.start();
            mCurrentStatus = false;
        }else{
           mCurrentStatus = true;
        }
        return mCurrentStatus;
    }

    public boolean getCallbackState(){
        return mCallbackState;
    }

    public void setCallbackState(boolean callbackState){
        mCallbackState = callbackState;
    }

    /**
     * Codes 2 and 15 keep the callback flag set for one more second before a thread clears it;
     * every other code clears it at once.
     */
    public void setCode(int code){
        if(code != 2 && code != 15){
            mCallbackState = false;
        }else{
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                        mCallbackState = false;
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

}
