/*
 * Data holder for one film picture's title and address, as listed in Film.
 */
package com.rensanex.cpp.cp.ap.seatonline;

public class FilmPictures {
	//图片标题
	private String PictureTitle;
	//图片地址
	private String PictureUrl;
}
