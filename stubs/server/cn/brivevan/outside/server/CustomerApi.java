// Stands in for the backend's customers, their follow-ups, and visits.
package cn.brivevan.outside.server;

class CustomerApi {

	static void install(OutsideServer s) {
	}
}
