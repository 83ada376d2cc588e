// Stands in for the backend's applications (overtime, leave, time off, outing, travel) and their approval.
package cn.brivevan.outside.server;

class ApplyApi {

	static void install(OutsideServer s) {
	}
}
