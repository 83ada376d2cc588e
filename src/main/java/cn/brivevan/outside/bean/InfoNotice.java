/*
 * Plain notice entity with boxed, nullable fields, a no-argument constructor and a full
 * constructor. It also has a toString for inspection and clearValue to reset most fields for
 * reuse.
 */
package cn.brivevan.outside.bean;

/**
 * 信息通知实体类
 */
public class InfoNotice {
	private Integer ID;
	private String TITLE; // 标题
	private String CONTENT; // 内容
	private String CREATEUSERNAME; // 创建人姓名
	private Integer CREATEUSER; // 创建人主键
	private String CREATEDATE; // 创建时间
	private Integer UPDATEUSER;
	private String UPDATEDATE;
	private String REMARK;
	private Integer ENABLED;
	private String url;
	private Integer AMOUNT; // 人数
	
	/**
	 * Set only through the full constructor or setType; toString does not print it.
	 */
	private Integer type;

	public InfoNotice() {

	}

	/**
	 * url cannot be set here.
	 */
	public InfoNotice(Integer ID, String TITLE, String CONTENT, Integer AMOUNT, String CREATEUSERNAME, Integer CREATEUSER, String CREATEDATE, Integer UPDATEUSER, String UPDATEDATE, String REMARK, Integer ENABLED, Integer type) {
		this.ID = ID;
		this.TITLE = TITLE;
		this.CONTENT = CONTENT;
		this.AMOUNT = AMOUNT;
		this.CREATEUSERNAME = CREATEUSERNAME;
		this.CREATEUSER = CREATEUSER;
		this.CREATEDATE = CREATEDATE;
		this.UPDATEUSER = UPDATEUSER;
		this.UPDATEDATE = UPDATEDATE;
		this.REMARK = REMARK;
		this.ENABLED = ENABLED;
		this.type = type;
		
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("INFONOTICE [");
		sb.append("ID=").append(this.ID).append(",");
		sb.append("TITLE=").append(this.TITLE).append(",");
		sb.append("CONTENT=").append(this.CONTENT).append(",");
		sb.append("CREATEUSERNAME=").append(this.CREATEUSERNAME).append(",");
		sb.append("CREATEUSER=").append(this.CREATEUSER).append(",");
		sb.append("CREATEDATE=").append(this.CREATEDATE).append(",");
		sb.append("UPDATEUSER=").append(this.UPDATEUSER).append(",");
		sb.append("UPDATEDATE=").append(this.UPDATEDATE).append(",");
		sb.append("REMARK=").append(this.REMARK).append(",");
		sb.append("ENABLED=").append(this.ENABLED).append(",");

		sb.append("]");
		return sb.toString();
	}

	
	public Integer getID() {
		return ID;
	}

	public void setID(Integer iD) {
		ID = iD;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getCREATEUSERNAME() {
		return CREATEUSERNAME;
	}

	public void setCREATEUSERNAME(String cREATEUSERNAME) {
		CREATEUSERNAME = cREATEUSERNAME;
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

	public Integer getENABLED() {
		return ENABLED;
	}

	public void setENABLED(Integer eNABLED) {
		ENABLED = eNABLED;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(Integer aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Nulls every field except url and AMOUNT, which keep their values. A notice with AMOUNT 5
	 * still returns 5 from getAMOUNT after this call.
	 */
	public void clearValue() {

		ID = null;
		TITLE = null;
		CONTENT = null;
		CREATEUSERNAME = null;
		CREATEUSER = null;
		CREATEDATE = null;
		UPDATEUSER = null;
		UPDATEDATE = null;
		REMARK = null;
		ENABLED = null;
		type = null;
	}

}
