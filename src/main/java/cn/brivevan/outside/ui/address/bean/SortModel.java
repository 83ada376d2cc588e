package cn.brivevan.outside.ui.address.bean;

import java.io.Serializable;

import cn.brivevan.outside.bean.EAddressBookType;

/**
 * A row of the A–Z contact and department lists: a person (name, phone, dept, role, picture…) or
 * a department (name, count), with the letter it is filed under.
 */
public class SortModel implements Serializable {
	/**
	 * Fixed so that previously serialized instances stay readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String name; // 显示的数据
	/**
	 * One upper-case letter A–Z or "#", as PersonnelFragment sets it; PinyinComparator files "#"
	 * and null after Z.
	 */
	private String sortLetters; // 显示数据拼音的首字母
	/**
	 * Fields filled with optString hold "" rather than null when the JSON lacks the key. For
	 * example, fid is filled from "ID".
	 */
	private String fid; // 人员ID
	private String phone;
	/**
	 * Filled from TELEPHONE, separate from phone, which comes from PHONE.
	 */
	private String telPhone;
	private String email;
	private String brithday;
	private String roleName;
	private String deptName;
	private String account;
	/**
	 * The text "null" means no picture, which is also what a row that is never given one (a
	 * department) shows.
	 */
	private String imagurl = "null";
	private String biaoshi; // 标识: "2" = the row opens the person
	private String count; // 部门人数, e.g. "(3)"
	/**
	 * Staff rows from PersonnelFragment are TYPE_PHONE.
	 */
	private EAddressBookType type;
	private int number; // 未读消息数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getImagurl() {
		return imagurl;
	}

	public void setImagurl(String imagurl) {
		this.imagurl = imagurl;
	}

	public String getBiaoshi() {
		return biaoshi;
	}

	public void setBiaoshi(String biaoshi) {
		this.biaoshi = biaoshi;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public EAddressBookType getType() {
		return type;
	}

	public void setType(EAddressBookType type) {
		this.type = type;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
