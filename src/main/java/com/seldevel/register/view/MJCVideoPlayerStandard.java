/*
 * Extends the standard player view so that a double tap on it toggles pause and resume. Each
 * finger lift moves the previous lift time into mLastTime and records the new one, and two lifts
 * less than 500 ms apart count as a double tap. The touch is always passed on to the parent
 * handler afterwards, so its own tap handling still runs.
 */
package com.seldevel.register.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class MJCVideoPlayerStandard extends JCVideoPlayerStandard {

    public MJCVideoPlayerStandard(Context context) {
        super(context);
    }

    public MJCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Times of the last two finger lifts, in milliseconds. Lifts at 1000 and 1300 give 300 < 500
     * and toggle; a lift at 1700 then compares with 0 and does not.
     */
    private long mLastTime = 0;
    private long mCurTime = 0;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            mLastTime = mCurTime;
            mCurTime = System.currentTimeMillis();
            // double tap toggles pause / resume, once the player is prepared and has no error; the
            // toggle uses up both taps, so a third starts a new pair
            if (mCurTime - mLastTime < 500 && currentState != CURRENT_STATE_NORMAL
                    && currentState != CURRENT_STATE_PREPARING && currentState != CURRENT_STATE_ERROR) {
                mCurTime = 0;
                // The shared media manager's player decides the direction. The action is reported
                // first, then the player is changed, then the UI state.
                if(JCMediaManager.instance().mediaPlayer.isPlaying()){
                    onEvent(JCUserAction.ON_CLICK_PAUSE);
                    JCMediaManager.instance().mediaPlayer.pause();
                    setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
                }
                else {
                    onEvent(JCUserAction.ON_CLICK_RESUME);
                    JCMediaManager.instance().mediaPlayer.start();
                    setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
                }
            }
        }
        // Runs after any toggle, whether or not one happened.
        return super.onTouch(v, event);
    }


}
