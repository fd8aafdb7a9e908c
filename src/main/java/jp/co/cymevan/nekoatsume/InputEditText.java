/*
 * Activity that collects text and returns it through setResult, with extras matching what
 * GActivity.onActivityResult reads. setupLayout branches on the launching intent's SET_INIT_TYPE:
 * "input_name" uses an XML layout with one field and a submit button whose ExitListener returns
 * the text as GETSTRING, while "input_enquete" builds a scrolling form in code with an 8-character
 * name field, a 400-character comment field with a live counter, and send/cancel buttons handled
 * by onClick. Releasing the back key finishes with RESULT_CANCELED; other navigation keys are
 * swallowed.
 */
package jp.co.cymevan.nekoatsume;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.stshell.StShell.R;

public class InputEditText extends Activity implements View.OnClickListener  {
	
	/**
	 * Single field of the input_name layout, read by ExitListener.
	 */
	EditText nameInput;
	private TextView titleView;
	/**
	 * Remaining-characters label shown under the comment field.
	 */
	TextView counterView;

	private	Button	submitButton, sendButton, cancelButton;
	private	String	initialName, titleText, hintText;
    private int maxLength;
    private ScrollView enqueteScroll;
    
    /**
     * Slots 0 and 1 hold the enquete name and comment fields that onClick reads.
     */
    private EditText[] inputFields = new EditText[3];
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
        //layoutのセット
        setupLayout();		// コントローラーセット

	}

	@Override
	public void onStart() { 
		super.onStart();
		
	}  

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}   

	@Override
	protected void onPause(){
		super.onPause();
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
	protected void onResume() {
		super.onResume();

	}
	   
    /**
     * Navigation, enter, menu, back and delete presses return false without reaching super; back
     * is acted on only at key-up. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
       
    	boolean ret;
    	ret = false;
    	
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:	
		case KeyEvent.KEYCODE_DEL:
			break;

		default:
			ret = super.onKeyDown(keyCode, msg);
		}

		return ret;
    }

    /**
     * A back release sets RESULT_CANCELED with no data and finishes, which the caller sees as a
     * cancel: resultFromDialog true for code 1, empty name and comment for code 2.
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
		case KeyEvent.KEYCODE_MENU:
			break;
			
		case KeyEvent.KEYCODE_BACK:	
			
	 		this.setResult(RESULT_CANCELED, null);
	 		finish();
	 		
			break;
		case KeyEvent.KEYCODE_DEL:
			break;

		default:
			ret = super.onKeyUp(keyCode, msg);
		}
		
		return ret;
    }
	
    public void setupLayout(){
    	
    	Intent intent;
    	intent = this.getIntent();
    	
    	String initType, language;
    	
    	// getStringExtra returns null for a missing extra, so a launch without SET_INIT_TYPE fails
    	// at equals, and any value other than the two handled builds no layout at all.
    	initType = intent.getStringExtra("SET_INIT_TYPE");
    	if(initType.equals("input_name")){

			initialName = intent.getStringExtra("GETSTRING");	    		
			language = intent.getStringExtra("SETLANGUAGE");
			
			// Language "ja" picks the first layout; any other value, including an empty string,
			// picks the second.
			if(language.equals("ja")){
				this.setContentView(R.layout.uniplay_notify_layout);
			}else{
				this.setContentView(R.layout.uniplay_notify_text_layout);
			}
	 		
			titleText = intent.getStringExtra("GETTITLESTRING");	    		
			hintText = intent.getStringExtra("GETHINTSTRING");	    		
			// Taken from the GETSTEINGLIMIT extra, defaulting to 1 when absent; it becomes the
			// LengthFilter below, so longer input is cut at that count.
			maxLength = intent.getIntExtra("GETSTEINGLIMIT", 1);	    		
			
			titleView = (TextView)findViewById(android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Notification);
			titleView.setText(titleText);
			
	 		nameInput = (EditText) findViewById(android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Notification_Title); //	入力場所の設定
			submitButton = (Button) findViewById(android.support.v7.appcompat.R.style.TextAppearance_StatusBar_EventContent);

	        nameInput.setText(initialName);
			nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
	        nameInput.setHint(hintText);
	        InputFilter [] filters = new InputFilter[1];
	        filters[0] = new InputFilter.LengthFilter(maxLength);
	        nameInput.setFilters(filters);
	        
	        // Sets buttons
			submitButton.setOnClickListener(new ExitListener());
	        
    	} else if (initType.equals("input_enquete") ){
    		
            // The enquete form is built entirely in code: a ScrollView holding one vertical
            // LinearLayout, to which labels, fields and buttons are appended in display order.
            this.enqueteScroll = new ScrollView(this);
			this.setContentView(enqueteScroll);
			
    		LinearLayout linear = new LinearLayout(this);
    		linear.setOrientation(LinearLayout.VERTICAL);
            this.enqueteScroll.addView(linear);

            // 名前
	        TextView tv = new TextView(this);

			// Labels, hints and button texts use the first text set when language is "ja",
			// otherwise English.
			language = intent.getStringExtra("SETLANGUAGE");
			if(language.equals("ja")){
		        tv.setText("名称或者昵称");
			}else{
		        tv.setText("Name");
			}
	        
	        tv.setTextSize(16);
	        // -2 is LayoutParams.WRAP_CONTENT, used here for both width and height.
	        tv.setLayoutParams(new LinearLayout.LayoutParams(-2,-2));// サイズを設定します。

	        linear.addView(tv);	// 1個目

	        inputFields[0] = new EditText(this);
			inputFields[0].setText("", TextView.BufferType.NORMAL);
			if(language.equals("ja")){
				inputFields[0].setHint("8个字以内");
			}else{
				inputFields[0].setHint("(Up to 8 characters.)");
			}
			inputFields[0].setInputType(InputType.TYPE_CLASS_TEXT);
	      	InputFilter [] nameFilters = new InputFilter[1];
	      	nameFilters[0] = new InputFilter.LengthFilter(8);
	      	inputFields[0].setFilters(nameFilters);
			
			inputFields[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// SOFTINPUTイベントリスナ
	 		inputFields[0].setOnFocusChangeListener(new View.OnFocusChangeListener() {
	 		    public void onFocusChange(View v, boolean hasFocus) {
	 		        if (hasFocus) {
		 				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		 				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		 			} 
	 		    }
	  		});  
			
	        linear.addView(inputFields[0]);	// 2個目

	        
            // 意見
            tv = new TextView(this);
            
			if(language.equals("ja")){
				tv.setText("意见・要求");
			}else{
				tv.setText("Feedback and comments");
			}
            tv.setTextSize(16);
            tv.setLayoutParams(new LinearLayout.LayoutParams(-2,-2));// サイズを設定します。
            
            linear.addView(tv);	// 3個目

            counterView = new TextView(this);
            
	        counterView .setText("0/400  ");
            counterView .setTextSize(12);
            counterView .setTextColor(Color.GRAY);
            counterView .setGravity(Gravity.RIGHT);
            
	        inputFields[1] = new EditText(this);
			inputFields[1].setText("", TextView.BufferType.NORMAL);
			if(language.equals("ja")){
				inputFields[1].setHint("400个字以内");
			}else{
				inputFields[1].setHint("(Up to 400 characters.)");
			}
			InputFilter [] commentFilters = new InputFilter[1];
			commentFilters[0] = new InputFilter.LengthFilter(400);
			inputFields[1].setFilters(commentFilters);
			inputFields[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        // Each edit rewrites the label with the remaining count: after typing 25 characters it
	        // reads "375/400  " in gray; only a negative count turns it red.
	        inputFields[1].addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable text) {
					int MAX = 400;
					int count = MAX - inputFields[1].getText().length();
					counterView.setText(count+ "/" + MAX + "  ");

					if (count < 0) {
						counterView.setTextColor(Color.RED);
					}else{
				  		counterView.setTextColor(Color.GRAY);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
	       	});
	        
	        // SOFTINPUTイベントリスナ
	        inputFields[1].setOnFocusChangeListener(new View.OnFocusChangeListener() {
	 		    public void onFocusChange(View v, boolean hasFocus) {
	 		        if (hasFocus) {
		 				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		 				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	 		        } else {
		 				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		 				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

	 		        }
	 		    }
	  		});
	        
	        linear.addView(inputFields[1]);	// 4個目
	        // Added right after the comment field, so the right-aligned counter sits directly
	        // beneath it.
	        linear.addView(counterView);
		    
		    // 送信ボタンとキャンセルボタン
	        sendButton = new Button(this);
			if(language.equals("ja")){
				sendButton.setText("发送");
			}else{
				sendButton.setText("Send");
			}
	        sendButton.setLayoutParams(new LinearLayout.LayoutParams(-2,-2));// サイズを設定します。
	        // Send and cancel both use this activity's onClick, which tells them apart by
	        // reference.
	        sendButton.setOnClickListener(this);

	        linear.addView(sendButton);
	        
	        cancelButton = new Button(this);
			if(language.equals("ja")){
				cancelButton.setText("取消");
			}else{
				cancelButton.setText("Cancel");
			}
	        
	        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(-2,-2));// サイズを設定します。
	        cancelButton.setOnClickListener(this);

	        linear.addView(cancelButton);
    		
    	}
    	
    }

   	/**
   	 * Send returns RESULT_OK with GET_USERNAME and GET_USERCOMMENT taken from fields 0 and 1;
   	 * cancel returns RESULT_CANCELED with no intent. Both finish so the result reaches the caller.
   	 */
   	@Override
   	public void onClick(View v) {
		if(v == sendButton) {
            Intent data = new Intent();
            data.putExtra("GET_USERNAME", inputFields[0].getText().toString());
            data.putExtra("GET_USERCOMMENT", inputFields[1].getText().toString());
 		    this.setResult(RESULT_OK, data);
 		    finish();
		}else if(v == cancelButton) {
 		    this.setResult(RESULT_CANCELED, null);
 		    finish();
		}
	}
    
	// ネーム入力のクラス
 	class ExitListener implements View.OnClickListener {
 		
 		/**
 		 * Used only by the input_name layout: returns the field's current text as GETSTRING with
 		 * RESULT_OK, then closes.
 		 */
 		public void onClick(View v) {
 			Intent data = new Intent();
 			//表示されている文字列を取得
            data.putExtra("GETSTRING", nameInput.getText().toString());
            
             setResult(RESULT_OK, data);
             finish();
 		}
 		
 	}
 	
}
