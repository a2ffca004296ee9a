/*
 * Data holder for one trailer's address, title and snapshot image, as listed in Film.
 */
package com.rensanex.cpp.cp.ap.seatonline;

public class FilmVideos {
	//预告片地址
	private String VideoUrl;
	//预告片名称
	private String VideoTitle;
	//预告片截图
	private String VideoPicUrl;
}
