/*
 * Serializable holder for the metadata of an uploaded file, which ControlUpload collects in its
 * list after each successful upload; every field is a string with a plain getter and setter.
 */
package helper.upload;

import java.io.Serializable;

/**
 * Json 对象，用于Json解析器
 * 
 *
 */
public class FileInfo implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty string, while the other fields start as null until set.
	 */
	private String fileNum = ""; // 序号
	private String filePath; // 存储位置，
	private String fileext; // 文件后缀名
	private String filesize; // 文件大小
	private String old_filename; // 原文件名称
	private String real_filename; // 生存随机文件名称

	// get,set方法
	public String getFileNum() {
		return fileNum;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileext() {
		return fileext;
	}

	public String getFilesize() {
		return filesize;
	}

	public String getOld_filename() {
		return old_filename;
	}

	public String getReal_filename() {
		return real_filename;
	}

	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileext(String fileext) {
		this.fileext = fileext;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setOld_filename(String old_filename) {
		this.old_filename = old_filename;
	}

	public void setReal_filename(String real_filename) {
		this.real_filename = real_filename;
	}

}
