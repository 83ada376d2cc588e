package cn.brivevan.outside.bean;

/**
 * 历史轨迹点, one element of the "list" of location_History, filled by Gson: the field names are
 * the reply's keys.
 */
public class LocationHistoryBean {
	/**
	 * Gson sets these by exact name and case. A renamed field keeps its default (0 or null), and
	 * no error is given.
	 */
	private double LATITUDE; // 纬度
	private double LONGITUDE; // 经度
	private String LOCATIONNAME; // 地点
	private String CREATEUSERNAME; // 人员
	private String RECORDDATE; // 记录时间

	public double getLATITUDE() {
		return LATITUDE;
	}

	public double getLONGITUDE() {
		return LONGITUDE;
	}

	public String getLOCATIONNAME() {
		return LOCATIONNAME;
	}

	public String getCREATEUSERNAME() {
		return CREATEUSERNAME;
	}

	public String getRECORDDATE() {
		return RECORDDATE;
	}
}
