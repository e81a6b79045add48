/*
 * Carries one waybill query result, filled by JSONHelper from keys named like its fields. It has
 * no setters, so missing keys leave null strings and false flags.
 */
package entitys;

/**
 * 运单查询结果 (lgc/track)
 */
public class ExpressInfo {

	private String lgcNo;
	private String lgcName;
	private String lgcLogo;
	private String lgcOrderNo; // 运单号
	private String orderNote; // 备注
	private boolean ischeck; // 已签收
	private boolean subscription; // 已订阅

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

	public String getOrderNote() {
		return orderNote;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public boolean getSubscription() {
		return subscription;
	}
}
