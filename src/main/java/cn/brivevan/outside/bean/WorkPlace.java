package cn.brivevan.outside.bean;

/**
 * 考勤地点: ID, NAME, LATITUDE, LONGITUDE of a place in outside_work_place_client_List.
 */
public class WorkPlace {
	private int id;
	private String text; // 地点名称
	/**
	 * Latitude and longitude are kept as text; users of this class parse them.
	 */
	private String latitude;
	private String longitude;

	/**
	 * All four values are fixed at construction; there are no setters.
	 */
	public WorkPlace(int id, String text, String latitude, String longitude) {
		this.id = id;
		this.text = text;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
