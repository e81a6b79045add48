package helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 下载/上传相关工具
 */
public class DownLoadUtil {

	/**
	 * Readable size with at most one decimal: 512 gives "512B", 1536 gives "1.5KB", 2048 gives
	 * "2KB", then MB and GB. Zero or less gives "0B".
	 */
	public static String fileSize(int size) {
		if (size <= 0) {
			return "0B";
		}
		DecimalFormat df = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
		if (size < 1024) {
			return size + "B";
		}
		double kb = size / 1024.0;
		if (kb < 1024) {
			return df.format(kb) + "KB";
		}
		double mb = kb / 1024.0;
		if (mb < 1024) {
			return df.format(mb) + "MB";
		}
		return df.format(mb / 1024.0) + "GB";
	}
}
