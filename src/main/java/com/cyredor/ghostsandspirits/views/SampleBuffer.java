package com.cyredor.ghostsandspirits.views;

/**
 * Un buffer circular para almacenar muestras y recorrerlas segun el orden
 * de introducción.
 *
 */
public class SampleBuffer {

	/**
	 * position is the next slot to write; once full, each push overwrites the oldest. Size must be
	 * positive, or push throws.
	 */
	float[] buffer;
	int position;

	public SampleBuffer(int size) {
		this.buffer = new float[size];
		this.position = 0;
	}

	public void push(float value) {
		this.buffer[position] = value;
		this.position = nextIndex(position);
	}

	/**
	 * Devuelve una copia no circular del buffer, empezando por el ultimo valor
	 * introducido
	 *
	 * @return copia ordenada de las muestras
	 */
	public float[] snapshot() {
		// Slots never pushed read as 0.
		float[] copy = new float[this.buffer.length];

		int index = previousIndex(this.position);
		int count = copy.length;

		for (int i = 0; i < count; i++) {
			copy[i] = this.buffer[index];
			index = previousIndex(index);
		}

		return copy;
	}

	int nextIndex(int index) {
		if (index < this.buffer.length - 1) {
			return index + 1;
		} else {
			return 0;
		}
	}

	int previousIndex(int index) {
		if (index <= 0) {
			return this.buffer.length - 1;
		} else {
			return index - 1;
		}
	}
}
