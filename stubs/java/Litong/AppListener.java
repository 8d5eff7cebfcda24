package Litong;

/** Stand-in for the ad service's listener. */
public class AppListener {
	public void onPopNoData() {
	}
}
