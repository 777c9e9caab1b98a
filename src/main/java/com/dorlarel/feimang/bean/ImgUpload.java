/*
 * Read-only holder of an upload's outcome, the image address and an Imgflg value.
 */
package com.dorlarel.feimang.bean;

/**
 * 图片上传的结果: Error "0" 为成功, Image 为图片地址
 */
public class ImgUpload {
	private String Error;
	private String Image;
	private String Imgflg;

	public String getError() {
		return Error;
	}

	public String getImage() {
		return Image;
	}

	public String getImgflg() {
		return Imgflg;
	}
}
