/*
 * Drives an image-based loading indicator whose progress goes to a listener instead of being drawn
 * by the view. start() launches a worker thread that counts 1..99 and wraps to 0 every 30 ms. The
 * worker posts each count to a main-thread Handler, which calls setProgress. setProgress clamps
 * the value to 0..100 and passes it, a finished flag and progressWidth to the listener. stop()
 * clears the thread reference and raises the stop flag, and the worker checks both on each pass.
 * init() must run before start(), since it creates the Handler the worker posts to.
 */
package com.brivinix.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DFHProgressLoadingView extends ImageView {

    private ImageView m_pProgressFore;

    /**
     * Volatile because the worker reads it on every pass; a worker keeps looping only while it is
     * the thread stored here, so clearing or replacing it ends the old loop.
     */
    private volatile Thread m_pThread = null;
    /**
     * Starts true so the first start() is accepted; start() sets it to false and stop() sets it
     * back to true.
     */
    private volatile boolean m_bIsStop = true;

    private int progress = 0;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int progressWidth = 0; //控件宽度

    private OnLoadingFinshedListener onLoadingFinshedListener;


    public DFHProgressLoadingView(Context context) {
        super(context);

    }

    /**
     * Only this constructor calls init(), so only views built through it get the image and the
     * Handler that start() posts to.
     */
    public DFHProgressLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }


    public void setOnLoadingFinshedListener(OnLoadingFinshedListener listener) {
        onLoadingFinshedListener = listener;
    }

    public void init() {
        // Looks the image up by name among mipmap resources; the lookup yields 0 when no such name
        // exists.
        int res =  ResUtils.getDrawable(dfh3Activity.getContext(), "progressfore");

        setImageResource(res);

        // A Handler created without a Looper binds to the thread running init, normally the UI
        // thread, so setProgress and the listener run there rather than on the worker.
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Clamps before storing, e.g. -5 becomes 0 and 130 becomes 100; only a clamped value of 100
     * reports finished as true.
     */
    public void setProgress(int progress) {
        if (progress <= 0)
            progress = 0;

        if (progress >= 100)
            progress = 100;

        this.progress = progress;
        boolean finshed = false;
        if (progress >= 100) {
            finshed = true;
        }
        if (onLoadingFinshedListener != null) {
            // The listener is called on every update, finished or not, and skipped when none is
            // set.
            onLoadingFinshedListener.onLoadingFinshedListener(finshed, this.progress,
                    this.progressWidth);
        }
    }

    /**
     * 停止加载动画
     */
    public void stop() {
        // Clearing the reference also makes the worker's identity check fail, so either check ends
        // the loop on its next pass.
        this.m_pThread = null;
        this.m_bIsStop = true;
    }

    /**
     * 开始加载动画
     */
    public void start(OnLoadingFinshedListener loading) {
        // A start while already running is ignored and keeps the earlier listener.
        if (!this.m_bIsStop)
            return;

        // Replaces any listener set earlier through setOnLoadingFinshedListener.
        this.onLoadingFinshedListener = loading;

        this.m_bIsStop = false;
        // 初始化线程
        m_pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int progress = 0;

                // The identity check ends a worker left from an earlier stop/start pair, so it
                // does not keep posting alongside the new one.
                while (progress < 100 && !m_bIsStop && m_pThread == Thread.currentThread()) {
                    progress += 1;

                    // Wrapping at 100 makes the count run 1..99, 0, 1..., so the progress bound
                    // never ends the loop and only stop() does; setProgress never receives 100
                    // from here.
                    if (progress == 100) {
                        progress = 0;
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = progress;
                    mHandler.sendMessage(msg);

                    try {
                        // 30 ms per step, so one full cycle of 100 steps takes about 3 seconds.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        m_pThread.start();

    }

    private Handler mHandler;


}
