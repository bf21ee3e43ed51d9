/*
 * Shows loading progress by widening a foreground image inside this layout to a fraction of a
 * fixed width. The constructor builds the foreground at zero width and creates a main-thread
 * Handler. start() spawns a worker that posts a count cycling 1..99, 0 every 30 ms, and each post
 * goes through setProgress, which resizes the foreground. stop() clears the worker reference and
 * raises the stop flag, ending the loop on its next check. Callers can also call setProgress
 * directly to show a real value.
 */
package com.brivinix.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 自定义加载进度动画
 */
public class DFHProgressView extends RelativeLayout {

    private ImageView m_pProgressFore;
    /**
     * Volatile because the worker compares itself with this reference on every pass.
     */
    private volatile Thread m_pThread = null;
    /**
     * True means idle; start() only proceeds from this state.
     */
    private volatile boolean m_bIsStop = true;

    private int progress = 0;
    /**
     * Full bar width in pixels, fixed from 272 dp rather than taken from the measured view.
     */
    private int m_iWidth = 0; //控件宽度

    public DFHProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubViews(context);
    }

    public void initSubViews(Context context) {
        // For example, at density 2.0 dip2px gives 272 * 2 + 0.5, truncated to 544 px.
        m_iWidth = ResUtils.dip2px(272);

        //生成前景
        m_pProgressFore = new ImageView(context, null);
        m_pProgressFore.setBackgroundResource(ResUtils.getDrawable(context, "progressfore"));

        RelativeLayout.LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Zero width hides the foreground until the first setProgress.
        param.width = 0;
        m_pProgressFore.setLayoutParams(param);

        addView(m_pProgressFore);


        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 刷新进度条
                        int progress = msg.arg1;
                        setProgress(progress);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setProgress(int progress) {
        if (progress <= 0) {
            progress = 0;
        }
        if (progress >= 100) {
            progress = 100;
        }
        this.progress = progress;
        ViewGroup.LayoutParams layoutParams = m_pProgressFore.getLayoutParams();
        // Rounds the fraction up, e.g. 544 px at 37% is 201.28 and becomes 202 px; 0 gives 0 and
        // 100 gives the full 544.
        layoutParams.width = (int) Math.ceil(m_iWidth * this.progress / 100.0);
        m_pProgressFore.setLayoutParams(layoutParams);
    }

    /**
     * 开始加载动画
     */
    public void start() {
        // Ignores a start while the animation is already running.
        if (!this.m_bIsStop) {
            return;
        }
        this.m_bIsStop = false;
        // 初始化线程
        m_pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int progress = 0;

                // The count wraps before reaching 100, so only stop() or a replaced thread
                // reference ends this loop.
                while (progress < 100 && !m_bIsStop && m_pThread == Thread.currentThread()) {
                    progress += 1;

                    if (progress == 100) {
                        progress = 0;
                    }

                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = progress;
                    // mHandler is set in initSubViews, which the constructor calls before any
                    // start() can run.
                    mHandler.sendMessage(msg);

                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        m_pThread.start();

    }

    /**
     * 停止动画加载
     */
    public void stop() {
        // Either the cleared reference or the flag makes the worker exit on its next check.
        this.m_pThread = null;
        this.m_bIsStop = true;
    }

    private Handler mHandler;


}
