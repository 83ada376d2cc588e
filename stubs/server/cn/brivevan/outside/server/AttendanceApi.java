// Stands in for the backend's attendance: GPS check-in and check-out, work places, shift photo check-in.
package cn.brivevan.outside.server;

class AttendanceApi {

	static void install(OutsideServer s) {
	}
}
