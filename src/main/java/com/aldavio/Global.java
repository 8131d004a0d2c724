/*
 * Holds process-wide report settings as static fields with getter and setter pairs, shared by
 * every caller in the JVM and not synchronized. The paths start empty and the language starts as
 * "VN".
 */
package com.aldavio;

public class Global {
	// Default language...
	private static String mstrLocalLang="VN";
	
	// Dictionary path
	private static String mstrDictionaryPath="";
	
	// Default resource path ....
	private static String mstrResourcePath="";
	
	// Default output directory path...
	private static String mstrOutputDirectory="";
	
	// Default is template directory a resource....
	private static boolean mblnTemplateAsResource=true;
	
	/**
	 * Stored as given with no checks; a later call overwrites the value for all callers.
	 */
	public static void setResourceDirectory(String strResourcePath){
		mstrResourcePath=strResourcePath;
	}
	
	public static String getResourceDirectory(){
		return mstrResourcePath;
	}
	
	public static void setLocalLanguage(String strLanguage){
		mstrLocalLang=strLanguage;
	}
	
	public static String getLocalLanguage(){
		return mstrLocalLang;
	}
	
	public static void setOutputDirectory(String strOutputDirectory){
		mstrOutputDirectory=strOutputDirectory;
	}
	
	public static String getOutputDirectory(){
		return mstrOutputDirectory;
	}
	
	public static void setDictionaryDirectory(String strPath){
		mstrDictionaryPath=strPath;
	}
	
	public static String getDictionaryDirectory(){
		return mstrDictionaryPath;
	}
	
	public static void setTemplateDirectoryAsResource(boolean blnValue){
		mblnTemplateAsResource=blnValue;
	}
	
	/**
	 * Starts true until setTemplateDirectoryAsResource changes it.
	 */
	public static boolean getTemplateDirectoryAsResource(){
		return mblnTemplateAsResource;
	}
}
