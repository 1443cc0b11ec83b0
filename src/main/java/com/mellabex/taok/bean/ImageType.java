package com.mellabex.taok.bean;

/**
 * 
 * Image load type
 * 
 */
public enum ImageType {
	/** take a picture from a phone app */
	CAMERA,
	/** from phone album get picture */
	ALBUM,
	/** clip shows the picture */
	CROP,
	/** Load a normal picture */
	COMMON
}
