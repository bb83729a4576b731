/*
 * Carries one file's upload target: a CDN code, file name, URL, MD5, bucket value, numeric file
 * type and upload token. The fields are public and also have getters and setters, so callers can
 * use either.
 */
package com.mibetro.midrive.app.model;

public class UploadUrlModel {
	public String cdnCode;
	public String fileName;
	public String url;
	public String md5;
	/**
	 * Typed as Object, so it holds whatever value is assigned and prints through that value's own
	 * toString.
	 */
	public Object buecket;
	public int fileType;

	public String getUploadToken() {
		return uploadToken;
	}

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}

	public String uploadToken;

	public String getCdnCode() {
		return cdnCode;
	}

	public void setCdnCode(String cdnCode) {
		this.cdnCode = cdnCode;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public Object getBuecket() {
		return buecket;
	}

	public void setBuecket(Object buecket) {
		this.buecket = buecket;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}


	/**
	 * Lists every field, uploadToken included, in a single line.
	 */
	@Override
	public String toString() {
		return "UploadUrlModel{" +
				"cdnCode='" + cdnCode + '\'' +
				", fileName='" + fileName + '\'' +
				", url='" + url + '\'' +
				", md5='" + md5 + '\'' +
				", buecket=" + buecket +
				", fileType=" + fileType +
				", uploadToken='" + uploadToken + '\'' +
				'}';
	}
}
