/*
 * Formats a byte count for display.
 */
package helper;

import java.text.DecimalFormat;

/**
 * 下载/上传相关工具
 */
public class DownLoadUtil {

	/** A readable size with at most one decimal: 512B, 1.5KB, 2MB. */
	public static String fileSize(int size) {
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024)
			return size + "B";
		// Values just under a boundary round up in the text: 1048575 bytes is 1023.999 KB and
		// prints as 1024KB.
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		return df.format(size / 1048576.0) + "MB";
	}
}
