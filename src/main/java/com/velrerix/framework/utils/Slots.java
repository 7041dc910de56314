package com.velrerix.framework.utils;

public class Slots {
	/**
	 * CELL_0 to CELL_3 index the four cells, so valid indices are 0 to 3.
	 */
	public static byte CELL_COUNT = 4;
	
	/**
	 * Index of the first screen cell.
	 */
	public static byte CELL_0 = 0;

	
	/**
	 * Index of the second screen cell.
	 */
	public static byte CELL_1 = 1;


	/**
	 * Index of the third screen cell.
	 */
	public static byte CELL_2 = 2;
	
	/**
	 * Index of the fourth screen cell.
	 */
	public static byte CELL_3 = 3;
}
