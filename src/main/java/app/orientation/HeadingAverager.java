/*
 * Keeps the last capacity compass headings in a ring buffer as unit-vector components and returns
 * their circular mean, rounded to a tenth of a degree. addSample writes at index and wraps it back
 * to 0, and getHeading sums the first count slots.
 */
package app.orientation;

public class HeadingAverager {
	private int capacity;

	private float[] cosa, sina;
	private float[] headings;
	private int index;
	private int count;

	public HeadingAverager(int capacity) {
		this.capacity = capacity;
		cosa = new float[capacity];
		sina = new float[capacity];
		headings = new float[capacity];
		index = 0;
		count = 0;
	}

	// método de conversión de grados matemáticos a azimut en grados de brújula
	public static float toCompassDegrees(float azimuth) {
		return -azimuth + 90.0f;
	}

	// método que convierte grados en radianes
	public static float toRadians(float degrees) {
		return (float) (degrees / 180.0f * Math.PI);
	}

	// método de conversión de azimut en grados de brújula a grados matemáticos
	public static float toMathDegrees(float degrees) {
		return -(degrees) + 90.0f;
	}

	public static float cosDegrees(float degrees) {
		return (float) (1 * Math.cos(toRadians(degrees)));
	}

	public static float sinDegrees(float degrees) {
		return (float) (1 * Math.sin(toRadians(degrees)));
	}

	private void advanceIndex() {
		index++;
		if (index > cosa.length - 1)
			index = 0;
	}

	public static float toDegrees(float radians) {
		return (float) ((radians / Math.PI) * 180.0);
	}

	public void addSample(float heading) {
		cosa[index] = cosDegrees(toMathDegrees(heading));
		sina[index] = sinDegrees(toMathDegrees(heading));
		headings[index] = heading;
		if (count < capacity)
			count++;
		advanceIndex();
	}

	public float getHeading() {
		int n = count;
		if (n == 0)
			return 0;
		float x = 0.0f, y = 0.0f;
		for (int i = 0; i < n; i++) {
			x += sina[i];
			y += cosa[i];
		}
		// atan2 of the summed cosines over the summed sines gives the math angle, which
		// toCompassDegrees maps back to a bearing, with negatives lifted by 360. For example,
		// samples 350 and 10 sum to (1.97, 0), atan2 gives 90, and the compass result is 0 rather
		// than the arithmetic 180.
		float r = (float) Math.atan2(x, y);
		float a = toCompassDegrees(toDegrees(r));
		if (a < 0.0f)
			return (float) (Math.round(10 * (a + 360))) / 10.0f;
		else
			return (float) (Math.round(10 * (a))) / 10.0f;

	}

}
