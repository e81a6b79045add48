/*
 * A pushed message whose jumpType says how to read msgData. It is Serializable so it can be passed
 * whole in an intent extra.
 */
package entitys;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jumpType; // url / text / order
	private String msgContent;
	private String msgData; // URL, text or order number

	public String getJumpType() {
		return jumpType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgData() {
		return msgData;
	}
}
