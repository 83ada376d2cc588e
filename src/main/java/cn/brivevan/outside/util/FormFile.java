package cn.brivevan.outside.util;

import java.io.File;

/**
 * 上传文件：multipart表单中的一个文件部分，由SocketHttpRequester发送
 *
 */
public class FormFile {
	// 上传时的文件名称
	private String filname;
	// 要上传的文件
	private File file;
	// 表单字段名称
	private String parameterName;
	// 内容类型，为空时按"application/octet-stream"发送
	private String contentType = "application/octet-stream";

	/**
	 * filname is the name sent in the form and may differ from file.getName().
	 */
	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		// Only null keeps the default; an empty string is stored as given.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
