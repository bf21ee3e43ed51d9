/*
 * Full-screen loading screen inflated from the activity_load layout, holding a DFHProgressView and
 * a line of text. setProgress shows a real percentage and first stops the looping animation.
 * startProgress clears the text and restarts the loop, and stopProgress only stops it.
 */
package com.brivinix.main;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingView extends FrameLayout{

    /**
     * 加载进度条
     */
    private DFHProgressView m_pProgressLoadingView;
    /**
     * 提示字体
     */
    private TextView m_pLoadingText;

    /**
     * 背景图层
     */
    private RelativeLayout m_pLoadingView;

    public LoadingView(Context context) {
        super(context);

        // Inflated without a parent, so the XML root's layout params are dropped and set in code
        // on the next line.
        m_pLoadingView = (RelativeLayout)LayoutInflater.from(context).inflate(ResUtils.getLayout(context,"activity_load"), null);
        m_pLoadingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(m_pLoadingView);

        // The layout must contain a DFHProgressView named "progress" and a text view named
        // "loading_text", since both are used without null checks.
        m_pProgressLoadingView = m_pLoadingView.findViewById(ResUtils.getId(context,"progress"));
        m_pLoadingText = m_pLoadingView.findViewById(ResUtils.getId(context,"loading_text"));

        m_pLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

    }

    public void setProgress(int progress){
        // Stops the looping animation so its later steps do not replace the percentage shown here.
        m_pProgressLoadingView.stop();
        String text = "更新版本中:" + String.valueOf(progress) + "%";
        m_pLoadingText.setText(text);
        m_pProgressLoadingView.setProgress(progress);
    }

    public void stopProgress(){
        m_pProgressLoadingView.stop();
    }

    /**
     * The text is cleared because the loop shows motion, not a real percentage.
     */
    public void startProgress(){
        ResUtils.debug("startProgress");
        m_pLoadingText.setText("");
        m_pProgressLoadingView.start();
    }

    public void setLoadTip(String txt){
        m_pLoadingText.setText(txt);
    }

}
