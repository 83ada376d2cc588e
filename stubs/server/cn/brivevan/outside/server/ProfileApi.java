// Stands in for the backend's the profile and settings: passwords, the user's own details and avatar, supervisor, reminder settings, feedback.
package cn.brivevan.outside.server;

class ProfileApi {

	static void install(OutsideServer s) {
	}
}
