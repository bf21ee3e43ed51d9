/*
 * Runs an Egret game engine inside a full-screen activity and connects it to a game SDK object.
 * onCreate sets up the SDK and a loading view, then calls initGameEngine, which checks the network
 * and passes to setLoaderUrlSelf. The engine itself is built in laterInitGameEngine, either called
 * directly or through the public setLoaderUrl. The game calls back through named runtime
 * interfaces, and SDK results go to the game through callEgretInterface. A CheckGameThread
 * watchdog follows each engine start. The loading view, the watchdog and the WebView are shared
 * fields that are recreated whenever they have been cleared to null.
 */
package com.brivinix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brivinix.sdk.SdkBase;

import java.io.File;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class dfh3Activity extends Activity 
{
	protected static final String TAG = "dfh3_apk";
	
    private static final String EGRET_PUBLISH_ZIP = "game_code_190604134630.zip";
    private static final String EGRET_ROOT = "egret";

    /**
     * Static handle to the running activity, set in onCreate so that code without a Context can
     * reach it; it stays null until the first onCreate.
     */
    public static dfh3Activity m_pContext = null;
    public static dfh3Activity getContext()
    {
    	return m_pContext;
    }
    
    /**
     * Static, so the static reqPermissionsFinish can use it; it is created in onCreate, and every
     * lifecycle forward below relies on onCreate having run first.
     */
    private static SdkBase gameSdk;
    
	private String egretRoot;
    private String gameId;
    public String loaderUrl;
    public String updateUrl;

    private boolean bUsingPlugin = false;

    private EgretGameEngine gameEngine;
    private View gameEngineView;
    
    /**
     * Watchdog delay in seconds, turned into milliseconds by CheckGameThread (50 gives a 50000 ms
     * sleep); a value of 0 or less stops checkGameRunNormal from starting any watchdog.
     */
    public int CheckSecond = 50;				//检测游戏是否运行了, 超时时间是50s
    /**
     * Set only by the "showlogin" callback and cleared by forceUpdate; while true, initGameEngine
     * returns at once and the watchdog treats the game as running.
     */
    private boolean isShowLogin = false;		//是否显示登录了
    private CheckGameThread m_pCheckGameThread = null;

    private RelativeLayout rootView;
    
    private LoadingView		m_pLoadingView;				//加载界面
    private DFHProgressView 	m_pProgressLoadingView;		//更新界面
    
    private WebView		m_pWebView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        m_pContext = this;
        
        GameConfig.APP_NAME = getPackageName();
        
        // GameConfig.DEBUG is only ever cleared here, never set, so it keeps its default when
        // ResUtils.isApkInDebug reports true.
        if(ResUtils.isApkInDebug(this) == false)
        {
        	GameConfig.DEBUG = false;
        }
        
        ResUtils.debug("启动游戏:");
        
        // Android requires requestWindowFeature before setContentView, so the title bar is dropped
        // before the layout is set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( 
				WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The SDK is created and initialised before any view exists, because initGameEngine later
        // asks it for the loader address.
        gameSdk = SdkBase.createSdk();
        gameSdk.onCreate(this);
        gameSdk.initNotifier(this);
        gameSdk.sdkInit(this);

        setContentView(ResUtils.getLayout(this, "activity_main"));
        rootView = findViewById(ResUtils.getId(this, "rootView"));

        // The loading view needs rootView, so it is added only after findViewById has filled that
        // field.
        initLoadView();
        initGameEngine(false);
    }
    
    private void initLoadView() 
    {
		m_pLoadingView = new LoadingView(this);
		m_pLoadingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.addView(m_pLoadingView);
		// The loading view covers the full root and animates at once, so the user sees it while
		// the network check and download run.
		m_pLoadingView.startProgress();
    }
    
    private void forceUpdate() {

        // A new loading view is added because "destroySplash" may already have removed the old one
        // and set it to null.
        initLoadView();
        isShowLogin = false;
        initGameEngine(true);
    }

    private void initGameEngine(boolean isForce) 
    {
    	// Once the game has shown login, a late retry from a dialog must not restart loading over
    	// a running game.
    	if(isShowLogin == true)
    	{
    		return;
    	}
    	
    	if(ResUtils.isNetworkAvailable() == false)
    	{
	    	showNetworkTip("网络异常，请检查网络设置！", false);
    		return;
    	}
    	
    	// A retry after "destroySplash" (from the watchdog's dialog) brings a loading view back.
    	if(m_pLoadingView == null)
    	{
    		initLoadView();
    	}
    	m_pLoadingView.setLoadTip("游戏加载中...");
    	
    	ResUtils.debug("initGameEngine");

        egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
        gameId = "local";
        // Both branches pass load type 1 with the same flag, so the online path through HotUpdate
        // is taken whatever DEBUG holds.
        if(GameConfig.DEBUG == true && isForce == false)
        {
            setLoaderUrlSelf(1, isForce);
        }
        else
        {
            setLoaderUrlSelf(1, isForce);
        }

    }

    public void laterInitGameEngine() 
    {
    	// The engine is replaced each time this runs: the old one is stopped and its view removed
    	// before a new one is made, so only one engine view stays in rootView.
    	if(gameEngine != null && gameEngineView != null) 
    	{
    		gameEngine.game_engine_onStop();
    		gameEngine = null;
    		rootView.removeView(gameEngineView);
    	}

    	ResUtils.debug("laterInitGameEngine");
    	
    	// The old engine may have called "destroySplash" while the package was downloading.
    	if(m_pLoadingView == null)
    	{
    		initLoadView();
    	}
        m_pLoadingView.startProgress();
        m_pLoadingView.setLoadTip("首次进入游戏需加载更多资源,疯狂载入中...");

        gameEngine = new EgretGameEngine();
        
        HashMap<String, Object> gameOptions = getGameOptions();
        // getGameOptions reads egretRoot, gameId, loaderUrl and updateUrl, so those fields must be
        // filled before this point.
        gameEngine.game_engine_set_options(gameOptions);

        // The engine gets the shared loading view to drive. "destroySplash" later removes that
        // view and sets the field to null.
        gameEngine.game_engine_set_loading_view(new GameLoadingView(this, m_pLoadingView));
        // Runtime callbacks are registered on the new engine before game_engine_init, in the same
        // pass that builds it.
        setInterfaces();
        gameEngine.game_engine_init(this);

        gameEngineView = gameEngine.game_engine_get_view();
        // Index 0 places the engine view under the loading view in the RelativeLayout's drawing
        // order, so the loading screen stays on top until "destroySplash" removes it.
        rootView.addView(gameEngineView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The watchdog starts only after gameEngineView is set, because checkGameRunNormal needs
        // it to be non-null. The checker of an earlier engine is stopped first, so every engine
        // start gets a full wait of its own.
        stopCheckGameRun();
        checkGameRunNormal();
    }

    /**
     * Only sets the stop flag; a sleeping checker still wakes when its delay ends and then returns
     * without showing a dialog.
     */
    private void stopCheckGameRun()
    {
    	if(m_pCheckGameThread != null)
    	{
    		m_pCheckGameThread.stopThread();
    		m_pCheckGameThread = null;
    	}

    }

    private void checkGameRunNormal() 
    {
        // A checker is started only when none is recorded. A checker that already fired stays
        // recorded, so a new one starts only after onPause or laterInitGameEngine has called
        // stopCheckGameRun.
        if(isShowLogin == false && CheckSecond > 0 && gameEngineView != null && m_pCheckGameThread == null)
        {
        	stopCheckGameRun();
        	m_pCheckGameThread = new CheckGameThread();
        	new Thread(m_pCheckGameThread).start();
        }
        else
        {
        	ResUtils.debug("checkGameRunNormal:" + isShowLogin + ":" + CheckSecond);
        	if( gameEngineView == null )
        	{
        		ResUtils.debug("this.gameEngineView == null");
        	}
        	if(m_pCheckGameThread != null)
        	{
        		ResUtils.debug("this.m_pCheckGameThread != null");
        	}
        }
    }

    public class CheckGameThread implements Runnable
    {
    	private boolean m_bIsStop = false;
    	public void stopThread()
    	{
    		ResUtils.debug("stopThread");
    		m_bIsStop = true;
    	}
    	
        @Override
        public void run() 
        {
			try 
			{
				ResUtils.debug("CheckSecond:" + CheckSecond);
				// The stop flag is read only after the full sleep, so stopping a checker never
				// shortens its wait; it only stops the dialog.
				Thread.sleep(CheckSecond*1000);
				if(m_bIsStop == true)
				{
					ResUtils.debug("CheckGameThread 已停止");
					return;
				}
				if(isShowLogin == false)
				{
				    ResUtils.debug("游戏不正常运行");
					// Passing true makes the dialog's button call initGameEngine(true). For
					// example, with CheckSecond 50 and no "showlogin" call within 50 s, the user
					// gets the retry dialog.
					showNetworkTip("加载游戏配置失败，点击确定重新加载游戏！", true);
				}
				else {
				    ResUtils.debug("游戏正常运行");
                }

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        } 
    }
    
    private void setLoaderUrlSelf(int loadType, boolean isForce)
    {
        // Type 1 reads the address from the SDK and hands it to a HotUpdate thread; types 2 and
        // the default only set loaderUrl and updateUrl, with an empty string for local files and
        // the bundled zip name for assets.
        switch (loadType)
        {
            case 1://在线打包
                String adress = gameSdk.getLoaderUrl();
                HotUpdate hotUpdate = new HotUpdate(adress, isForce);
                Thread loadThread = new Thread(hotUpdate);
                loadThread.start();

                break;
            case 2://本地文件，加载本地文件
                loaderUrl = "";
                updateUrl = "";
                break;
            default://加载assets资源
                loaderUrl = EGRET_PUBLISH_ZIP;
                updateUrl = "";
                break;
        }

        //在loadType == 1的条件下，走热更新，不会回到这里，所以在这里判空
        if(loadType != 1)
        {
            laterInitGameEngine();
        }
    }

    private void setInterfaces()
    {
        gameEngine.setRuntimeInterface("quitGame", new IRuntimeInterface()
        {
            public void callback(String msg) 
            {
            	// "quitGame" with an empty message ends the process through exitGame; any other
            	// message starts the reload path in forceUpdate.
            	if (msg.equals("")) 
            	{
                    exitGame();
                }
            	else
            	{
            		forceUpdate();
                }
            }
        });

        gameEngine.setRuntimeInterface("getConfig", new IRuntimeInterface()
        {
            public void callback(String msg)
            {
                // The string from getConfigStr is not used here.
                gameSdk.getConfigStr();
            }
        });
        
        gameEngine.setRuntimeInterface("destroySplash", new IRuntimeInterface() 	//隐藏界面
        {

            public void callback(String msg) 
            {
                // The field can already be null after an earlier "destroySplash", so the check
                // stops a second call from failing. Removing the view shows the engine view drawn
                // beneath it.
                if (m_pLoadingView != null)
                {
                    m_pLoadingView.stopProgress();
                	rootView.removeView(m_pLoadingView);
                	m_pLoadingView = null;
                }
                
                gameEngineView.setVisibility(View.VISIBLE);
            }
        });
        
        gameEngine.setRuntimeInterface("setLoadTip", new IRuntimeInterface() 	//更新界面提示信息
        {

            public void callback(String msg) 
            {
                if (m_pLoadingView != null)
                {
                    m_pLoadingView.setLoadTip(msg);
                }
            }
        });
        
        gameEngine.setRuntimeInterface("showlogin", new IRuntimeInterface() 	//显示登录
        {

            public void callback(String msg) 
            {
            	// Setting this flag marks the game as running for the watchdog and blocks later
            	// initGameEngine calls; the push id is sent to the game right after login is
            	// shown.
            	isShowLogin = true;
                gameSdk.showLogin(msg);
                onGetPushId();
            }
        });
        
        gameEngine.setRuntimeInterface("showloginView", new IRuntimeInterface() 	//显示登录视图，用于游戏登录失败时（如：用户帐户异常无法登录），切换登录
        {
            public void callback(String msg) {
                gameSdk.showLoginView();
            }
        });
        
        gameEngine.setRuntimeInterface("logout", new IRuntimeInterface()
        {
            public void callback(String msg) {
                gameSdk.logout();
            }
        });
        
        gameEngine.setRuntimeInterface("setGameRoleInfo", new IRuntimeInterface()
        {
            public void callback(String msg) {
                gameSdk.setGameRoleInfo(msg);
            }
        });

        gameEngine.setRuntimeInterface("payment", new IRuntimeInterface() 	//支付
        {
            public void callback(String msg) {
                gameSdk.payment(msg);
            }
        });

        gameEngine.setRuntimeInterface("copyContent", new IRuntimeInterface()
        {
            public void callback(String msg) {
                ResUtils.copyContent(msg);
            }
        });

        gameEngine.setRuntimeInterface("setSdkInfo", new IRuntimeInterface()
        {
            public void callback(String msg) {
                gameSdk.setSdkInfo(msg);
            }
        });

        gameEngine.setRuntimeInterface("realAuthen", new IRuntimeInterface()
        {
            public void callback(String msg) {
                gameSdk.realAuthen(msg);

            }
        });
        
        gameEngine.setRuntimeInterface("versionUpdate", new IRuntimeInterface()
        {
            public void callback(String msg) {
                // The game's message is parsed as a URI and opened with ACTION_VIEW, so the system
                // chooses the app that handles it.
                Uri uri = Uri.parse(msg);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                dfh3Activity.this.startActivity(it);
            }
        });

        gameEngine.setRuntimeInterface("gameShare", new IRuntimeInterface()
        {
            public void callback(String msg) {
                gameSdk.showShare(msg);

            }
        });
        
        gameEngine.setRuntimeInterface("hideBottomUIMenu", new IRuntimeInterface()
        {
            public void callback(String msg) {
                hideBottomUIMenu();
            }
        });
        
        gameEngine.setRuntimeInterface("openWebSite", new IRuntimeInterface()
        {
            public void callback(String msg) {
            	openWebSite(msg);
            }
        });
        
        gameEngine.setRuntimeInterface("closeWebSite", new IRuntimeInterface()
        {
            public void callback(String msg) {
            	closeWebSite();
            }
        });
        
    }
    
    public void callEgretInterface(String methodName, String param)
    {
        // Calls made before any engine exists, or between engine replacements, are dropped without
        // error.
        if (this.gameEngine != null)
        {
            this.gameEngine.callEgretInterface(methodName, param);
        }
    }

    /**
     * Sends {"ret":1,"later":<later>} to the game's "onGameShareCallback" interface.
     */
    public void onShareSuccess(boolean later) {
        try {
            JSONObject param = new JSONObject();
            param.put("ret",1);
            param.put("later",later);
            this.callEgretInterface("onGameShareCallback", param.toString());

        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    public  void onAuthenCallback(String msg) {

        this.callEgretInterface("onAuthenCallback", msg);

    }

    public void onGetConfig(String msg) {
        this.callEgretInterface("onGetConfig", msg);
    }

    public void onLoginSuccess(String msg) {
        this.callEgretInterface("onLoginSuccess", msg);
    }

    public void onGetPushId() {
    	ResUtils.debug("onGetPushId");
        try {
            // Builds {"pushId":...,"appName":...} from GameConfig. APP_NAME holds the package name
            // set in onCreate.
            String param = new JSONStringer().object()
                    .key("pushId").value(GameConfig.PUSH_ID)
                    .key("appName").value(GameConfig.APP_NAME)
                    .endObject().toString();

            this.callEgretInterface("onGetPushId", param);

        } catch (Exception err) {
            err.printStackTrace();
        }


    }

    public void onLogoutSuccess() {
        this.callEgretInterface("onLogoutSuccess", "");
    }

    private HashMap<String, Object> getGameOptions(){
        HashMap<String, Object> options = new HashMap<String, Object>();

        // The first four keys are always present; the two plugin keys are added only when
        // bUsingPlugin is true, and it is false in this class.
        options.put("egret.runtime.egretRoot", this.egretRoot);
        options.put("egret.runtime.gameId", this.gameId);
        options.put("egret.runtime.loaderUrl", this.loaderUrl);
        options.put("egret.runtime.updateUrl", this.updateUrl);

        if (bUsingPlugin) {			//EGRET_PLUGIN
            options.put("egret.runtime.gl2jniview", "true");
            options.put("egret.runtime.pluginconfiguration","{'plugins':[{'name':'androidca','class':'org.egret.egretframeworknative.CameraAudio','types':'jar,so'}]}");
        }

        return options;
    }

    protected void onStart()
    {
        super.onStart();
        gameSdk.onStart(this);
    }

    protected void onRestart()
    {
        super.onRestart();
        gameSdk.onRestart(this);
    }

    protected void onStop()
    {
        super.onStop();
        gameSdk.onStop(this);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        gameSdk.onDestroy(this);
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        gameSdk.onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        gameSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    public void onPause() 
    {
        super.onPause();
        ResUtils.debug("onPause");
        if (this.gameEngine != null) 
        {
            this.gameEngine.game_engine_onPause();
        }
        
        // The watchdog is stopped on pause so time spent in the background does not count.
        // onResume starts a fresh checker with the full CheckSecond wait.
        stopCheckGameRun();
        
        gameSdk.onPause(this);
    }

    public void onResume() 
    {
        super.onResume();
        ResUtils.debug("onResume");
        if (this.gameEngine != null) 
        {
            this.gameEngine.game_engine_onResume();
        }
        
        // Restarts the watchdog only if login has not been shown and an engine view exists.
        checkGameRunNormal();
        
        gameSdk.onResume(this);
    }
    
    public void exitGame()
    {
        if (this.gameEngine != null) 
        {
            this.gameEngine.game_engine_onStop();
        }
        this.finish();
        // finish alone would leave the process alive; System.exit(0) ends it right after the
        // engine is stopped.
        System.exit(0);
    }
    
    private interface IRuntimeInterface
    {
        public void callback(String msg);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // The back key is always consumed. Either the SDK shows its own exit flow, or a
                // confirm dialog calls exitGame when its first button is pressed.
                if(gameSdk.isShowExitDialog())
                {
                    gameSdk.exitSDk();
                }else {
                    this.showDialog("您确定要退出游戏吗?", new ICallback()
                    {
                        @Override
                        public void callback(Object... params)
                        {
                            exitGame();
                        }
                    }, "确定", "返回", true);
                }


                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }  
    
    public void showNetworkTip(final String msg, final boolean isForce) 
    {
        // The watchdog calls this from a background thread, so the dialog is built on the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                showDialog(msg, new ICallback() {
                            public void callback(Object... params) {
                                initGameEngine(isForce);
                            }
                        }, "确定", "", false);
            }
        });
    }
    
    /**
     * cancelMsg must not be null, since equals is called on it. An empty string leaves out the
     * negative button, and the positive button passes a null argument array to func.
     */
    public void showDialog(String msg, final ICallback func, String okMsg, String cancelMsg, boolean cancelable)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(dfh3Activity.this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton(okMsg, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                func.callback((Object[]) null);
            }
        });
        
        if(!cancelMsg.equals(""))
        {
	        builder.setNegativeButton(cancelMsg, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	
	            }
	        });
        }
        
        // With cancelable false, the back key and outside touches cannot close the dialog, so the
        // network tip can be left only through its single button.
        builder.setCancelable(cancelable);
        
        builder.show();
    }
    
    public void setLoaderUrl(int loadType)
    {
        switch (loadType){
            case 1://在线打包
                this.loaderUrl = gameSdk.getLoaderUrl();
                updateUrl = "";
                break;
            case 2://本地文件，加载本地文件
                this.loaderUrl = "";
                updateUrl = "";
                break;
            default://加载assets资源
                this.loaderUrl = EGRET_PUBLISH_ZIP;
                this.updateUrl = "";
                break;
        }
        laterInitGameEngine();
    }
    
    public void setLoadProgress(int part, int total)
    {
        if(m_pLoadingView == null)
        {
            return;
        }

        // The value is computed in floating point before the cast. For example, part 3 of total 12
        // gives 25.0, shown as 25. A total of 0 gives infinity, which the cast turns into
        // Integer.MAX_VALUE, or NaN when part is also 0, which the cast turns into 0.
        final float percent = part*100.0f/total;
        
        runOnUiThread(new Runnable() 
        {
			
			@Override
			public void run() 
			{
				// The field is checked again on the UI thread, because "destroySplash" may clear
				// it between posting and running.
				if(m_pLoadingView != null)
				{
					m_pLoadingView.setProgress((int)percent);
				}
			}
		});

    }

    /**
     * 隐藏安卓底部导航栏
     */
    public void hideBottomUIMenu() {
        // API levels 12 to 18 have no immersive mode, so the navigation bar is hidden only until
        // the next touch. From API level 19 on, the sticky immersive mode keeps it hidden after
        // swipes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    
    private void openWebSite(String param)
    {
    	ResUtils.debug("openWebSite:" + param);
    	try
    	{
    		// Expects a JSON object with url, x, y, width and height. A missing key throws
    		// JSONException, which is caught below, so nothing opens.
    		JSONObject obj = (JSONObject)(new JSONTokener(param).nextValue());
    		String url = obj.getString("url");

    		int x = obj.getInt("x");
    		int y = obj.getInt("y");
    		int w = obj.getInt("width");
    		int h = obj.getInt("height");
    		
    		// Only the first call creates a view. While one is open, later calls parse their input
    		// but ignore its url and position until closeWebSite clears the field.
    		if(m_pWebView == null)
    		{
    			DisplayMetrics dm = getResources().getDisplayMetrics();
    			
    			m_pWebView = new WebView(this);
    			m_pWebView.getSettings().setJavaScriptEnabled(true);
    			m_pWebView.setBackgroundColor(Color.TRANSPARENT);
    			m_pWebView.loadUrl(url);
    			m_pWebView.setWebViewClient(new WebViewClient()
    	        {
    	            @Override
    	            public boolean shouldOverrideUrlLoading(WebView view, String url)
    	            {
    	                // Links are loaded inside the same WebView instead of being handed to
    	                // another app.
    	                view.loadUrl(url);
    	                return true;
    	            }
    	        });

    			
				// Positions are given for a page 750 units wide and scaled to the screen width. On
				// a 1080 px screen the rate is 1.44, so width 500 becomes 720 px and x 125 becomes
				// a 180 px left margin.
				float rate = dm.widthPixels/750.0f;
				ViewGroup.MarginLayoutParams vl = new ViewGroup.MarginLayoutParams((int)(w*rate), (int)(h*rate));
				vl.leftMargin = (int)(x*rate);
				vl.topMargin = (int)(y*rate);
				
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(vl);
				m_pWebView.setLayoutParams(rl);

				rootView.addView(m_pWebView);
    		}

			
    	}
    	catch (JSONException e)
        {
		}
    
    }

    private void closeWebSite()
    {
    	if(m_pWebView != null)
    	{
    		rootView.removeView(m_pWebView);
    		// The view is removed from the layout before destroy, and the field is cleared so the
    		// next openWebSite builds a new one.
    		m_pWebView.destroy();
    		m_pWebView = null;
    	}
    }

    public static void reqPermissionsFinish(int responseCode)
    {
        // Only response code 0 leads on to the SDK login view; any other code does nothing here.
        if(responseCode == 0)
        {
            gameSdk.showLoginView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        gameSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
