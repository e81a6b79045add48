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

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public boolean getSubscription() {
		return subscription;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}
}
