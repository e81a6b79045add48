/*
 * Holds one past query, all as text, filled only by JSONHelper from keys of the same name;
 * renaming a field here stops it receiving its value.
 */
package entitys;

/**
 * 查询历史
 */
public class HistoryOrder {

	private String lgcNo;
	private String lgcName;
	private String lgcLogo;
	private String lgcOrderNo; // 运单号
	private String lastTips; // 最新跟踪信息
	private String orderTime;
	private String orderNote; // 备注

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

	public String getLastTips() {
		return lastTips;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getOrderNote() {
		return orderNote;
	}
}
