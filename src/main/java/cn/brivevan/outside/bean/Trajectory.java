package cn.brivevan.outside.bean;

/**
 * 轨迹段, one element of the "list" of location_ListHistory. type 1-5 picks the row layout of
 * TrajectoryAdapter; total is the reply's total, copied into each element.
 */
public class Trajectory {
	/**
	 * getsTime and setsTime keep the field's spelling.
	 */
	private String sTime; // 开始时间
	private String endTime; // 结束时间
	private String LOCATIONNAME; // 地点
	/**
	 * A field apart from PeriodTime; the two differ only by the final s.
	 */
	private String PeriodTimes;
	private String PeriodTime; // 时长, "0" = none
	/**
	 * 0 until set, which is outside the 1-5 that TrajectoryAdapter picks layouts from.
	 */
	private int type;
	/**
	 * The same value for every element of one reply.
	 */
	private String total;

	public String getsTime() {
		return sTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}

	/**
	 * endTime is only written here; there is no getter.
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLOCATIONNAME() {
		return LOCATIONNAME;
	}

	public void setLOCATIONNAME(String lOCATIONNAME) {
		LOCATIONNAME = lOCATIONNAME;
	}

	public String getPeriodTimes() {
		return PeriodTimes;
	}

	public void setPeriodTimes(String periodTimes) {
		PeriodTimes = periodTimes;
	}

	public String getPeriodTime() {
		return PeriodTime;
	}

	public void setPeriodTime(String periodTime) {
		PeriodTime = periodTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
