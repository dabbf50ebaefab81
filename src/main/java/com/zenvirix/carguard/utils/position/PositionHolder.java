/*
 * Wraps one int position in an object whose value is fixed at construction.
 */
package com.zenvirix.carguard.utils.position;

/**
 * Describe:Model
 */

public class PositionHolder {

	public static class Position {

		private int value = 0;

		public Position(int position) {
			this.value = position;
		}

		public int getValue() {
			return value;
		}

	}
}
