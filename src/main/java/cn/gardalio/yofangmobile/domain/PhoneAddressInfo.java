/*
 * Mutable holder for one phone contact; nameLetter is an independent field and is never computed
 * from name here.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 手机通讯录中的一个联系人
 */
public class PhoneAddressInfo {
	private String name;
	private String nameLetter;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameLetter() {
		return nameLetter;
	}

	public void setNameLetter(String nameLetter) {
		this.nameLetter = nameLetter;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
