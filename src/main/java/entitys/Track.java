/*
 * One tracking step: its time as text and what happened.
 */
package entitys;

/**
 * 物流跟踪记录
 */
public class Track {

	private String time; // yyyy-MM-dd HH:mm:ss
	private String context; // 跟踪信息

	public String getTime() {
		return time;
	}

	public String getContext() {
		return context;
	}
}
