/*
 * Base for these screens: it drops the window title bar before setup, so each subclass shows only
 * its own layout.
 */
package cn.elnetia.parking.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity extends Activity {
	 protected void onCreate(Bundle savedInstanceState) {  
	        //在super.onCreate(savedInstanceState)之前调用  
	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		     super.onCreate(savedInstanceState);  
	    };  
}
