/*
 * A carrier as returned by lgc/list. HomeActivity lists these, passes one to the booking dialog,
 * and joins logo to the API host.
 */
package entitys;

import java.io.Serializable;

/**
 * 物流公司
 */
public class Lgc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lgcNo; // 物流公司编号
	private String name; // 名称
	private String logo; // 图标路径

	public String getLgcNo() {
		return lgcNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}
}
