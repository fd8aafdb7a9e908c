/*
 * Hosts the game: onCreate installs a GameScene as the content view and calls loadAds(0) to lay a
 * banner over it and prepare full-screen ads, while onResume and onPause forward to STApi, resume
 * or pause the banner and set the scene's paused flag. Answers from other screens come back
 * through onActivityResult, onClick and RenameDialog, which fill returnedString, enteredName or
 * enteredComment and then clear waitingResult. noAds makes loadAds do nothing and stops the banner
 * pause/resume calls; skipAds leaves out only the banner and interstitial parts.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sthh.utils.STApi;

import jp.co.cymevan.engine.base.EngineActivity;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class GActivity extends EngineActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
	public jp.co.cymevan.nekoatsume.license.LicenseChecker licenseChecker;
	
	jp.maio.sdk.android.a_2 maioAd;
	
	public boolean started = false;
	
	/**
	 * Set true by UnityAdsListener when an ad finishes, whatever its finish state, or reports an
	 * error.
	 */
	boolean adFinished;
	jp.maio.sdk.android.FailNotificationReason adFailReason;
	public boolean noAds = false;
	
	public Handler mainHandler = new Handler();
	public Handler uiHandler = new Handler();
	public Runnable uiRunnable;
	public Handler delayHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		STApi.onCreate(this);
 		
		//フルスクリーンにするとき必ず実行
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.gameView = new GameScene(this);
  		
  		// skipAds can be true only while setContentView runs; it is reset to false right after, so
  		// loadAds(0) below builds the banner and the interstitial.
  		if(adsLoaded) {
  			skipAds = true;
  		}
        setContentView(this.gameView);
        
        skipAds = false;
		
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Index 0 is the only case loadAds builds anything for; onStart's loadAds(1) matches no
		// case.
		this.loadAds(0);
	} 
	
	/**
	 * For index 0 it creates the banner and its container, issues the banner request, creates the
	 * interstitial, registers and starts the ImobileSdkAd full-screen spot, and sets up the two
	 * GameScreen pages. The step after the switch runs for any index while skipAds is false, so
	 * each onStart attaches a new AdCallbackListener to the existing interstitial.
	 */
	public void loadAds(int index){

		if (this.noAds == false){
			
			switch(index){
			case 0: 
	
				if(this.skipAds == false) {
					
					//バナーサイズとAdUnitIdの設定
					bannerAdView = new AdView(this);
					// testAds selects a second set of unit id strings for both the banner and the
					// interstitial.
					if(this.testAds == false) {
						this.bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
					} else {
						this.bannerAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
					}
					this.bannerAdView.setAdSize(AdSize.BANNER);
					
					//バナー広告設置
					this.bannerContainer = new LinearLayout(this);
					this.bannerContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					this.bannerContainer.setVisibility(View.GONE);
					this.bannerContainer.addView(bannerAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// A MATCH_PARENT container with bottom, centre-horizontal gravity covers the
					// whole game view but keeps the banner on the bottom edge.
					this.addContentView(this.bannerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					
					//adLoad
					adRequest = new AdRequest.Builder().build();
					bannerAdView.loadAd(adRequest);					
					bannerContainer.setVisibility(View.VISIBLE);
					
					//インタースティシャル設置
					this.interstitialAd = new InterstitialAd(this);
					if (this.testAds == false) {
						this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
					} else {
						this.interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/4411468910");
					}

				}

				//IMOBILE
				ImobileSdkAd.registerSpotFullScreen(this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID");
				ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID");
				
				// Both pages load the same address; onKeyUp checks them separately so back closes
				// whichever is showing.
				infoPage = new GameScreen(this, this.gameView, "http://www.studio.example/info/tokushou.html");
				infoPage.setup();
				brochurePage = new GameScreen(this, this.gameView, "http://www.studio.example/info/tokushou.html");
				brochurePage.setup();
				break;
			}
			
			if(this.skipAds == false) {
				// Any exception here only sets adListenerFailed instead of leaving loadAds.
				try {
					interstitialAd.setAdListener(new AdCallbackListener(this));
				} catch(Exception e) {
					adListenerFailed = true;
				}
			}
		}
	}
	
	/**
	 * Reads the "android.publickey" entry from the application's manifest meta-data and starts a
	 * LicenseChecker reporting to LicenseCallback; any exception, including a missing meta-data
	 * bundle, is swallowed by the empty catch.
	 */
	public void initLicense() {
		try {
    		PackageManager manager = getPackageManager();
    		ApplicationInfo info = null;
    		info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    		String publicKey = info.metaData.getString("android.publickey");
			
    		licenseChecker = new jp.co.cymevan.nekoatsume.license.LicenseChecker(this, publicKey);
			licenseChecker.setDebug(true);
			
	        licenseChecker.start(new LicenseCallback(this));
				
		} catch(Exception e){
		}
	}
	
    @Override
    public void onStart() {
    	super.onStart();

    	this.loadAds(1);
    }
     
    @Override
    public void onDestroy(){
    	// The scene is released and stripped of drawables before the reference is dropped; the
    	// banner and ImobileSdkAd are torn down next, and super runs last.
    	if (this.gameView != null) {
    		this.gameView.release();  // 開放
    		cleanupView(gameView);
    	}
		
		this.gameView = null;
		
		System.gc();

		this.bannerAdView.destroy();
		
		ImobileSdkAd.activityDestroy();
		
		super.onDestroy();
    } 
    
    @Override
    public void onResume(){
		super.onResume();
		
		STApi.onResume(this);
		
		// The banner is only built while noAds and skipAds are false, so the same guard protects
		// resume here and pause in onPause.
		if (this.noAds == false && this.skipAds == false) {
			bannerAdView.resume();
		}
		
		if (gameView != null) {
			// The scene's paused flag follows the lifecycle: false here, true in onPause.
			gameView.paused = false;
		}
		
    }
    
    @Override
    public void onPause(){
    	//バナー広告がpauseされる場所のため配置
		if (this.noAds == false && this.skipAds == false) {
			bannerAdView.pause(); 
		}
		super.onPause();
		
		STApi.onPause(this);
		
		if (gameView != null) {
			gameView.paused = true;
		}
    }
 
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
		// Back and delete presses set backPressed; every key, these included, is still passed to
		// super.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:	
		case KeyEvent.KEYCODE_DEL:
			
			this.backPressed = true;
			break;
		
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * D-pad, enter, delete and menu releases return false without calling super. Back closes the
	 * info page if it is showing, else the brochure page, and goes to the base class only when
	 * neither is showing; other keys go straight to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		
		boolean ret;
		ret = false;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_MENU:
			break;
			
		case KeyEvent.KEYCODE_BACK:	 
			if (this.infoPage != null && this.infoPage.showing == true) {
				this.infoPage.close();
			} else if (this.brochurePage != null && this.brochurePage.showing == true) {

				this.brochurePage.close();
			
			} else {
				ret = super.onKeyUp(keyCode, msg);
			}
			
			break;
			
		default:
			ret = super.onKeyUp(keyCode, msg);
		}
		
		return ret;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled here; other codes get the base handling alone.
        switch (requestCode) {
            // Both branches set externalScreenOpen to false, so the result does not depend on whether
            // permission was granted.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	this.gameView.externalScreenOpen = false;
                } else {
                	// permission denied
                	this.gameView.externalScreenOpen = false;
                }
                return;
            }
        }
	}

    /**
     * Code 1 carries a single string back as GETSTRING; resultFromDialog is true only on
     * RESULT_CANCELED. Code 2 carries the name and comment form; a cancel arrives with null data,
     * so both stay "" yet nameEntered still becomes true. Any other code goes to licenseChecker
     * first and reaches super only when that returns false.
     */
    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data)
    {
		switch(requestCode) {
        case 1:
        	this.returnedString = "";
        	if (data != null) {
        		this.returnedString = data.getStringExtra("GETSTRING");	
        	}
        	
        	this.resultFromDialog = false;
        	if (resultCode == RESULT_CANCELED ) {
        		this.resultFromDialog = true;
        	}
        	
        	this.waitingResult = false;

        	break;
        case 2:
        	this.enteredName = "";
        	this.enteredComment = "";
        	if (data != null) {
            	this.enteredName = data.getStringExtra("GET_USERNAME");
            	this.enteredComment = data.getStringExtra("GET_USERCOMMENT");
        	}
        	
        	this.gameView.nameEntered = true;
        	this.waitingResult = false;
            
          	break;
          	
        default:
			if( licenseChecker.handleActivityResult(requestCode, resultCode, data) == false ) {
	        	super.onActivityResult(requestCode, resultCode, data);
			}
        	break;
        }
    }

	/**
	 * Depth-first: image buttons and image views lose their image, seek bars their progress and
	 * thumb drawables, every view its background, then each child of a ViewGroup gets the same
	 * treatment.
	 */
	public static final void cleanupView(View view) {
		if(view instanceof ImageButton) {
			((ImageButton)view).setImageDrawable(null);
		} else 	if(view instanceof ImageView) {
			((ImageView)view).setImageDrawable(null);
		}else if(view instanceof SeekBar) {
			SeekBar sb = ((SeekBar)view);
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}
		view.setBackgroundDrawable(null);
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			int children = vg.getChildCount();
			for(int i = 0; i < children ; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
 	}
	
	private EditText[] inputFields = new EditText[3];
	public String enteredName = "";
	public String enteredComment = "";
	
	/**
	 * Confirm copies the first two input fields into enteredName and enteredComment, cancel blanks
	 * both; either way the form's drawables are dropped, the game view is restored, the same flags
	 * as result code 2 are set, and the soft keyboard is hidden using the clicked button's window
	 * token.
	 */
	@Override
	public void onClick(View v) {
		if(v == confirmButton) {
            this.enteredName = ((SpannableStringBuilder)inputFields[0].getText()).toString();
            this.enteredComment = ((SpannableStringBuilder)inputFields[1].getText()).toString();

            cleanupView(enqueteScroll);
			setContentView(gameView);
         	this.gameView.nameEntered = true;
        	this.waitingResult = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}else if(v == cancelButton) {
            this.enteredName = "";
            this.enteredComment = "";
            
            cleanupView(enqueteScroll);
			setContentView(gameView);
         	this.gameView.nameEntered = true;
        	this.waitingResult = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private ScrollView enqueteScroll;
	private Button confirmButton, cancelButton;
	
	public ConnectivityManager connectivityManager;
	
	/**
	 * Cleared when an answer arrives: result codes 1 and 2, either form button, or cancelling a
	 * RenameDialog.
	 */
	public boolean waitingResult;
	
	public String serverKey;
	
	/**
	 * Text from result code 1, or "" after a RenameDialog cancel.
	 */
	public String returnedString;
	
	public int requestCode, resultCode, pendingState;
	
	public Runnable timeoutRunnable = null;

	public Handler retryHandler = new Handler();
	public Runnable retryRunnable;
	
	public String oldString;
	
	private int expectedSize = 3174;	// 取得ファイルサイズ	Android
	private String expectedHash = "c5cb8bc474345961c6e7a9778c947957ed8e1e4f";

	private int expectedSizeSecond =  	213206;	// 取得ファイルサイズ	Android
	private String expectedHashSecond = "8c278673ac6f676dae60a1f56d16dad122e23516";

	
	public Handler timerHandler = new Handler();
	public Runnable timerRunnable;
	
	public boolean interstitialLoaded = false;
	
	public boolean fullscreenShown = false;
	
	/**
	 * True when the last text request ended by cancel, either RESULT_CANCELED for code 1 or
	 * RenameDialog.onCancel.
	 */
	public boolean resultFromDialog = false;
	
	public boolean dialogOpen = false;
	
	public boolean skipAds;
	
	/**
	 * ShowAdRunnable prefers the ImobileSdkAd full-screen ad over the interstitial while this is
	 * true.
	 */
	public boolean adsLoaded = false;
	
	public GameScene gameView;
	
	public Handler pollHandler = new Handler();
	public Runnable pollRunnable;
	
    public Runnable pendingRunnable;
    
    /**
     * Filled in by RenameDialog.onCreateDialog with its OK and cancel buttons, replaced by each
     * new dialog.
     */
    public Button positiveButton, negativeButton;
    
	public boolean adListenerFailed = false;
	
    public boolean backPressed = false;
    
    private boolean testAds = false;
    
	public LinearLayout bannerContainer;
    
    public InterstitialAd interstitialAd;

    public AdRequest adRequest;

    private AdView bannerAdView;

	public boolean isDebug;

	/**
	 * onKeyUp closes whichever of these is showing before letting back reach the base class.
	 */
	public GameScreen infoPage;
	public GameScreen brochurePage;
	
	public String pendingMessage;

	jp.co.cymevan.nekoatsume.net.RequestListener stateListener = new RequestCallback(this);
	jp.co.cymevan.nekoatsume.license.SaveListener	saveListener = new SaveCallback(this);

	public Handler taskHandler = new Handler();
	
	
}
