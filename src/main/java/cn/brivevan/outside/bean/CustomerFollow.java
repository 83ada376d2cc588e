/*
 * Serializable record of one customer follow-up. It holds the customer and contact details,
 * contact date, follow-up type and maturity codes with their display names, content, creator and
 * updater ids with times, and a remark. Every field is a boxed Integer or a String, so unset
 * values stay null, and all dates are kept as unparsed strings.
 */
package cn.brivevan.outside.bean;

import java.io.Serializable;

/** 
 * 跟进记录
 */
public class CustomerFollow implements Serializable{ 
	/**
	 * A fixed serialVersionUID lets serialized objects still load after compatible changes to this
	 * class. Changing the value makes objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7878303251323501030L;
	
	/**
	 * 跟进记录主键
	 */
	private Integer ID;
	/**
	 * 所属的客户ID
	 */
	private Integer CUSTOMERID;
	/**
	 * 所属客户名称
	 */
	private String CUSTOMERNAME;
	/**
	 * 本次联系人名称
	 */
	private String LINKMAN;
	/**
	 * 本次联系人电话
	 */
	private String LINKNUMBER;
	/**
	 * 本次联系日期
	 */
	private String LINKDATE;
	/**
	 * 联系方式ID
	 */
	private Integer FOLLOWTYPE;
	/**
	 * 跟进类型名称
	 */
	private String FOLLOWTYPENAME;
	/**
	 * 成熟度
	 */
	private Integer MATURITY;
	/**
	 * 成熟度名称
	 */
	private String MATURITYNAME;
	/**
	 * 跟进内容
	 */
	private String CONTENT;
	/**
	 * 创建人ID
	 */
	private Integer CREATEUSER;
	/**
	 * 创建时间
	 */
	private String CREATEDATE;
	/**
	 * 修改人ID
	 */
	private Integer UPDATEUSER;
	/**
	 * 修改时间
	 */
	private String UPDATEDATE;
	/**
	 * 备注
	 */
	private String REMARK;
	/**
	 * Accessors only get or set the field, with no validation or conversion.
	 */
	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	public Integer getCUSTOMERID() {
		return CUSTOMERID;
	}
	public void setCUSTOMERID(Integer cUSTOMERID) {
		CUSTOMERID = cUSTOMERID;
	}
	public String getCUSTOMERNAME() {
		return CUSTOMERNAME;
	}
	public void setCUSTOMERNAME(String cUSTOMERNAME) {
		CUSTOMERNAME = cUSTOMERNAME;
	}
	public String getLINKMAN() {
		return LINKMAN;
	}
	public void setLINKMAN(String lINKMAN) {
		LINKMAN = lINKMAN;
	}
	public String getLINKNUMBER() {
		return LINKNUMBER;
	}
	public void setLINKNUMBER(String lINKNUMBER) {
		LINKNUMBER = lINKNUMBER;
	}
	public String getLINKDATE() {
		return LINKDATE;
	}
	public void setLINKDATE(String lINKDATE) {
		LINKDATE = lINKDATE;
	}
	/**
	 * FOLLOWTYPE and FOLLOWTYPENAME are independent fields; setting the code does not update the
	 * name.
	 */
	public Integer getFOLLOWTYPE() {
		return FOLLOWTYPE;
	}
	public void setFOLLOWTYPE(Integer fOLLOWTYPE) {
		FOLLOWTYPE = fOLLOWTYPE;
	}
	public String getFOLLOWTYPENAME() {
		return FOLLOWTYPENAME;
	}
	public void setFOLLOWTYPENAME(String fOLLOWTYPENAME) {
		FOLLOWTYPENAME = fOLLOWTYPENAME;
	}
	/**
	 * Likewise, MATURITY and MATURITYNAME must be kept consistent by the caller.
	 */
	public Integer getMATURITY() {
		return MATURITY;
	}
	public void setMATURITY(Integer mATURITY) {
		MATURITY = mATURITY;
	}
	public String getMATURITYNAME() {
		return MATURITYNAME;
	}
	public void setMATURITYNAME(String mATURITYNAME) {
		MATURITYNAME = mATURITYNAME;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public Integer getCREATEUSER() {
		return CREATEUSER;
	}
	public void setCREATEUSER(Integer cREATEUSER) {
		CREATEUSER = cREATEUSER;
	}
	public String getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}
	public Integer getUPDATEUSER() {
		return UPDATEUSER;
	}
	public void setUPDATEUSER(Integer uPDATEUSER) {
		UPDATEUSER = uPDATEUSER;
	}
	public String getUPDATEDATE() {
		return UPDATEDATE;
	}
	public void setUPDATEDATE(String uPDATEDATE) {
		UPDATEDATE = uPDATEDATE;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
}
