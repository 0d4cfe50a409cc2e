package com.belnevo.cameraprank.singleton;

/**
 * The device orientation last read from the sensors or the display. It starts at LANDSCAPE, the
 * orientation of the app's screens.
 */
public class OrientationSingleton {

	private static OrientationSingleton instance;
	private Orientation orientation = Orientation.LANDSCAPE;

	private OrientationSingleton() {

	}

	public static OrientationSingleton getInstance() {
		if(instance == null) {
			instance = new OrientationSingleton();
		}

		return instance;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public enum Orientation {
		PORTRAIT,
		LANDSCAPE,
		LANDSCAPE_INVERSE
	}
}
