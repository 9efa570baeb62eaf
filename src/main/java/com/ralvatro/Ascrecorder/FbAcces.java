/*
 * Copies the raw bytes of /dev/graphics/fb0 to /sdcard/proves.rgb, reading chunk after chunk until
 * the stream ends.
 */
package com.ralvatro.Ascrecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FbAcces {
	
	
	public FbAcces(){
		
	}
	
	public void readDeviceFb() throws FileNotFoundException, IOException{
	
		System.currentTimeMillis();		
	    File file = new File("/dev/graphics/fb0");	   
	    InputStream in = new FileInputStream(file);
	    OutputStream out = new FileOutputStream("/sdcard/proves.rgb");
	    try {
	        // Transfer bytes from in to out
	        byte[] buf = new byte[(800*480*4)];
	        int len;
	        while ((len = in.read(buf)) >= 0) {
	            out.write(buf, 0, len);
	        }
	    } finally {
	        out.close();
	        in.close();
	    }
		
	}

}
