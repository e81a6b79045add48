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
	private String sendArea;
	private String sendAddr;
	private String sendName;
	private String sendPhone;
	private String revArea;
	private String revAddr;
	private String revName;
	private String revPhone;
	private String takeDay;
	private String takeTime;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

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

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastTips() {
		return lastTips;
	}

	public void setLastTips(String lastTips) {
		this.lastTips = lastTips;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	public String getSendArea() {
		return sendArea;
	}

	public void setSendArea(String sendArea) {
		this.sendArea = sendArea;
	}

	public String getSendAddr() {
		return sendAddr;
	}

	public void setSendAddr(String sendAddr) {
		this.sendAddr = sendAddr;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendPhone() {
		return sendPhone;
	}

	public void setSendPhone(String sendPhone) {
		this.sendPhone = sendPhone;
	}

	public String getRevArea() {
		return revArea;
	}

	public void setRevArea(String revArea) {
		this.revArea = revArea;
	}

	public String getRevAddr() {
		return revAddr;
	}

	public void setRevAddr(String revAddr) {
		this.revAddr = revAddr;
	}

	public String getRevName() {
		return revName;
	}

	public void setRevName(String revName) {
		this.revName = revName;
	}

	public String getRevPhone() {
		return revPhone;
	}

	public void setRevPhone(String revPhone) {
		this.revPhone = revPhone;
	}

	public String getTakeDay() {
		return takeDay;
	}

	public void setTakeDay(String takeDay) {
		this.takeDay = takeDay;
	}

	public String getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}
}
