/*
 * A message from the server, filled by JSONHelper, plus list state kept alongside it. readed can
 * be changed in place when a message is read.
 */
package entitys;

/**
 * 消息
 */
public class MessageD {

	private String id;
	private String msgContent;
	private String msgData;
	private String createTime;
	private boolean readed;
	/**
	 * List state only: whether the row is expanded, and its position in the list.
	 */
	private boolean isExpanded;
	/**
	 * Left untouched by parsing unless the reply has a key "pos", in which case JSONHelper fills
	 * it; toJSON always writes it.
	 */
	public int pos;

	public String getId() {
		return id;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgData() {
		return msgData;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean getReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean getisExpanded() {
		return isExpanded;
	}

	public void setisExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
