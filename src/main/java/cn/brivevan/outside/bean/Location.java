/*
 * Timestamped location record stored through the dhroid database annotations and converted to JSON
 * for upload.
 */
package cn.brivevan.outside.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.NoColumn;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
	/**
	 * Primary key: two records with equal recordDate values identify the same row.
	 */
	@Column(pk = true)
	public Date recordDate; // 记录时间
	public double latitude; // 纬度
	public double longitude; // 经度
	public String uploadway; // 上传方式
	/**
	 * Kept out of the table, and each instance holds its own formatter used by toJsonObject.
	 */
	@NoColumn
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public Location() {
	}

	public Location(double latitude, double longitude, Date recordDate,
			String uploadway) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.recordDate = recordDate;
		this.uploadway = uploadway;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getUploadway() {
		return uploadway;
	}

	public void setUploadway(String uploadway) {
		this.uploadway = uploadway;
	}

	/**
	 * Builds upper-case keys. recordDate must be set, since it is formatted with the pattern
	 * "yyyy-MM-dd HH:mm:ss", while the coordinates are put as numbers.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("LATITUDE", latitude);
		json.put("LONGITUDE", longitude);
		json.put("RECORDDATE", format.format(recordDate));
		json.put("UPLOADWAY", uploadway);

		return json;
	}

}
