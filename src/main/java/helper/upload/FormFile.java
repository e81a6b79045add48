/*
 * Describes one file part of a form upload: its field name, file name, content type and content.
 * The content comes either from a byte array or from a stream opened on a File.
 */
package helper.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 提交到服务器的文件的抽象
 * 
 *
 */
public class FormFile {

	private byte[] data;

	private InputStream inStream;

	private File file;

	/**
	 * 文件表单域中,文件域的名称
	 */
	private String parameterName;

	/**
	 * 文件名
	 */
	private String fileName;

	/**
	 * 文件内容类型
	 */
	private String contentType = "application/octet-stream";

	public FormFile(String fileName, byte[] data, String parameterName,
			String contentType) {
		this.data = data;
		this.fileName = fileName;
		this.parameterName = parameterName;
		// A null content type keeps the application/octet-stream default.
		if (contentType != null)
			this.contentType = contentType;
	}

	public FormFile(String fileName, File file, String parameterName,
			String contentType) {
		this.fileName = fileName;
		this.parameterName = parameterName;
		this.file = file;
		try {
			// The stream is opened at construction and this class never closes it, so whoever
			// reads it must close it.
			this.inStream = new FileInputStream(file);
			if (contentType != null)
				this.contentType = contentType;
		} catch (FileNotFoundException e) {
			// If the file is missing, inStream stays null and the passed content type is dropped,
			// leaving the default.
			e.printStackTrace();
		}
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

}
