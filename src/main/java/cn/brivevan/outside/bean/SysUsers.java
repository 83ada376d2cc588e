package cn.brivevan.outside.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.dhroid.db.ann.Column;

import org.json.JSONObject;

/**
 * 登录用户. The row saved at each login; the current user is the newest row by createtime
 * (" 1 = 1 order by createtime desc ").
 */
public class SysUsers {
	/**
	 * Local row id, null until saved; the database assigns it, so a new login always inserts.
	 */
	@Column(pk = true)
	public Long id;
	public String userid; // 用户ID
	public String username; // 姓名
	public String account; // 账号
	public String password; // 登录密码的MD5（即环信登录密码）
	public String falgs; // "0" = 未设置上级
	/**
	 * Zero-padded fields make text order equal time order, which the newest-row query relies on.
	 * Two logins in the same second tie.
	 */
	public String createtime; // 登录时间 yyyy-MM-dd HH:mm:ss
	public String companyId; // 公司ID
	public String deptId; // 部门ID
	public String deptName; // 部门名称
	public String roleid; // 角色ID
	public String position; // 职位
	public String imgurl; // 头像
	public String phone; // 手机
	public String telephone; // 办公电话
	public String email; // 邮箱
	public String birthday; // 生日

	/**
	 * Leaves every field null, id included.
	 */
	public SysUsers() {
	}

	/**
	 * From the login reply, whose keys are the field names. A value the reply lacks or gives as
	 * null is kept as the text "null", which is what the screens compare with. createtime is now.
	 */
	public SysUsers(JSONObject json) {
		// The keys are the field names exactly, "falgs" included.
		userid = value(json, "userid");
		username = value(json, "username");
		account = value(json, "account");
		password = value(json, "password");
		falgs = value(json, "falgs");
		companyId = value(json, "companyId");
		deptId = value(json, "deptId");
		deptName = value(json, "deptName");
		roleid = value(json, "roleid");
		position = value(json, "position");
		imgurl = value(json, "imgurl");
		phone = value(json, "phone");
		telephone = value(json, "telephone");
		email = value(json, "email");
		birthday = value(json, "birthday");
		// Taken from the device clock at parsing, not from the reply.
		createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String value(JSONObject json, String key) {
		// isNull is true for both a missing key and JSON null, and both give "null". Other values
		// go through optString, so a number 12 becomes "12".
		return json.isNull(key) ? "null" : json.optString(key);
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getAccount() {
		return account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getPosition() {
		return position;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
