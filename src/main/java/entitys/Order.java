/*
 * One booking as the server returns it, filled by JSONHelper field by field from keys of the same
 * name. status is text, so comparisons must be with strings such as "4", not numbers; a numeric
 * status in the reply still arrives as its text. Only addr and phone can be changed after parsing.
 */
package entitys;

/**
 * 预约单
 */
public class Order {

	private String orderNo; // 预约单号
	private String status; // "4" 已取消
	private String lgcNo;
	private String lgcName;
	private String lgcLogo;
	private String lgcOrderNo; // 运单号
	private String addr; // 取件地址
	private String phone; // 预留电话
	private String createTime;
	private String lastTips; // 最新跟踪信息
	private String orderNote; // 备注
	private String revAddr;
	private String revName;
	private String revPhone;

	public String getOrderNo() {
		return orderNo;
	}

	public String getStatus() {
		return status;
	}

	public String getLgcNo() {
		return lgcNo;
	}

	public String getLgcName() {
		return lgcName;
	}

	public String getLgcLogo() {
		return lgcLogo;
	}

	public String getLgcOrderNo() {
		return lgcOrderNo;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLastTips() {
		return lastTips;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public String getRevAddr() {
		return revAddr;
	}

	public String getRevName() {
		return revName;
	}

	public String getRevPhone() {
		return revPhone;
	}
}
