/*
 * Package-private strings: a file name and type, plus their plugin4G counterparts.
 */
package com.mibetro.dashcam.model;

public class ApiOtaInfo {
	String fileName;
	String fileType;
	
	String plugin4GFileName;
	String plugin4GFileType;
}
