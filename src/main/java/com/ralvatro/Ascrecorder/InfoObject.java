/*
 * Public mutable record of three strings, an int version code and a Drawable icon.
 */
package com.ralvatro.Ascrecorder;

import android.graphics.drawable.Drawable;

class InfoObject {
	  public String appname = "";
	  public String pname = ""; 
	  public String versionName = "";
	  public int versionCode = 0; 
	  public Drawable icon;	

}
