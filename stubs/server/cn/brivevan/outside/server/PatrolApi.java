// Stands in for the backend's patrols.
package cn.brivevan.outside.server;

class PatrolApi {

	static void install(OutsideServer s) {
	}
}
