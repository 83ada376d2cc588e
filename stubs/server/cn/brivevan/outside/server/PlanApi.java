// Stands in for the backend's work plans and their replies.
package cn.brivevan.outside.server;

class PlanApi {

	static void install(OutsideServer s) {
	}
}
