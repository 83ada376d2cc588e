// Stands in for the backend's tasks and task photos.
package cn.brivevan.outside.server;

class TaskApi {

	static void install(OutsideServer s) {
	}
}
