/*
 * The signed-in user, which the tests store as JSON under "USERINFO"; queueName is what the push
 * service receives.
 */
package entitys;

/**
 * 登录用户
 */
public class USERINFO {

	private String phone;
	private String queueName; // 推送队列名

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQueueName() {
		return queueName;
	}
}
