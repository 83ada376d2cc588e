// Stands in for the backend's the address book's favourites.
package cn.brivevan.outside.server;

class ContactApi {

	static void install(OutsideServer s) {
	}
}
