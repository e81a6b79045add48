/*
 * Holds one address as the server sends it. JSONHelper fills each field from the key of the same
 * name, and the class is Serializable so it can travel in an intent extra.
 */
package entitys;

import java.io.Serializable;

/**
 * 地址
 */
public class ADDR implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no setter, so only JSONHelper sets it, turning a numeric id such as 7 into the text "7".
	 */
	private String id; // 地址编号
	private String name; // 联系人
	private String phone; // 电话
	private String area; // 省市区
	private String addr; // 详细地址
	private boolean defaulted; // 是否默认地址

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public boolean getDefaulted() {
		return defaulted;
	}
}
