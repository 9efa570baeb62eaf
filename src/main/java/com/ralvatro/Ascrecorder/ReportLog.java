package com.ralvatro.Ascrecorder;

public class ReportLog {
	
	/**
	 * Has an empty body, so reported exceptions are dropped.
	 */
	static void doReport(String nameActivity,Exception err){
	
	}

}
