/*
 * Shows the splash on a white background. When the splash ends, it starts the game activity and
 * finishes itself, so Back does not return to the splash.
 */
package com.brivinix.sdk.main;

import android.content.Intent;
import android.graphics.Color;

import com.brivinix.main.dfh3Activity;
import com.yaowanvivo.GameSplashActivity;

public class SplashActivity extends GameSplashActivity {

    @Override
    public void onSplashStop(){
        startActivity(new Intent(SplashActivity.this, dfh3Activity.class));
        finish();
    }

    @Override
    public int getBackgroundColor(){
        return Color.WHITE;
    }

}
