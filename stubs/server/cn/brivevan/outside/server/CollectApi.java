// Stands in for the backend's information collection, its evaluation, and public resources.
package cn.brivevan.outside.server;

class CollectApi {

	static void install(OutsideServer s) {
	}
}
