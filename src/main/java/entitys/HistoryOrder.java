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

	public void setLgcNo(String lgcNo) {
		this.lgcNo = lgcNo;
	}

	public String getLgcName() {
		return lgcName;
	}

	public void setLgcName(String lgcName) {
		this.lgcName = lgcName;
	}

	public String getLgcLogo() {
		return lgcLogo;
	}

	public void setLgcLogo(String lgcLogo) {
		this.lgcLogo = lgcLogo;
	}

	public String getLgcOrderNo() {
		return lgcOrderNo;
	}

	public void setLgcOrderNo(String lgcOrderNo) {
		this.lgcOrderNo = lgcOrderNo;
	}

	public String getLastTips() {
		return lastTips;
	}

	public void setLastTips(String lastTips) {
		this.lastTips = lastTips;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}
}
