/*
 * Stand-in for the channel SDK (a sign-in and billing service is not rebuilt here): the
 * Application class the SDK asks the game to extend.
 */
package com.yaowanvivo;

import android.app.Application;

public class GameApplication extends Application {
}
