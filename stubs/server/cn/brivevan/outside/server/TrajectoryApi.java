// Stands in for the backend's locations and trajectories.
package cn.brivevan.outside.server;

class TrajectoryApi {

	static void install(OutsideServer s) {
	}
}
