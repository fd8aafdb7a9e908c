/*
 * Text-entry DialogFragment used for the name and password prompts. onCreateDialog builds a
 * title-less, transparent dialog from the renamedialog layout, sets the title, pre-fills the field
 * with defaultText fully selected, and wires OK and cancel listeners to buttons it stores on the
 * host GActivity. Cancelling the dialog reports the same outcome as a cancelled code-1 result:
 * empty returnedString, resultFromDialog true, waitingResult false.
 */
package jp.co.cymevan.nekoatsume;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.cymevan.nekoatsume.st.R;

public class RenameDialog extends DialogFragment {

    public String title;
    public Dialog dialog; 
    public String defaultText, okLabel, cancelLabel;
	public EditText nameField;
	public boolean shown = false;
	
	public GActivity host;

    // コンストラクター
    public RenameDialog(String dialogTitle, String defTxt, String cancelTxt, String okTxt, GActivity h){
    	this.title = dialogTitle;
    	this.defaultText = defTxt;
    	this.okLabel = okTxt;
    	this.cancelLabel = cancelTxt;
    	this.host = h;
    	
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ここで、独自のカスタムダイアログViewの生成を行う

        dialog = new Dialog(getActivity()); 
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN); 

        // レイアウト設定 
        dialog.setContentView(R.layout.renamedialog); 
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
        
        // タイトル
         TextView tv = (TextView) dialog.findViewById(android.support.v7.appcompat.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup);
         tv.setText(this.title);

         nameField = (EditText) dialog.findViewById(android.support.v7.appcompat.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text);
         nameField.setText(this.defaultText);
         // Selecting 0 through length highlights the whole default text, so typing replaces it; a
         // null defaultText throws here.
         nameField.setSelection(0, this.defaultText.length());
    	 
         // The buttons live on the host activity, so each new dialog overwrites the previous
         // references.
         host.positiveButton = (Button) dialog.findViewById(android.support.v7.appcompat.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown);
         host.positiveButton.setText(this.okLabel);
         
         host.positiveButton.setOnClickListener(new DialogOkListener(this));

         host.negativeButton = (Button) dialog.findViewById(android.support.v7.appcompat.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1);
         host.negativeButton.setText(this.cancelLabel);
         
         host.negativeButton.setOnClickListener(new DialogCancelListener(this));
         
         // Set once the dialog is built; nothing in this class resets it.
         this.shown = true;
         
         return dialog;
    }
    
    @Override
    public void onCancel(DialogInterface d) {
      super.onCancel(d);
	   	host.returnedString = "";
 		host.resultFromDialog = true;
   	 	host.waitingResult = false;
    }	
}
