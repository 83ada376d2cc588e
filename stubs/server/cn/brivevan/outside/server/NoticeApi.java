// Stands in for the backend's notices.
package cn.brivevan.outside.server;

class NoticeApi {

	static void install(OutsideServer s) {
	}
}
