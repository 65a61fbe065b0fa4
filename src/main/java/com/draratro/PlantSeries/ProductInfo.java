/*
 * Fixed product details; LearnEnglish2's payment calls pass productName.
 */
package com.draratro.PlantSeries;

public class ProductInfo {
	public static final String productName = "宝宝学英语 2";
	public static final float productPrice = 12f;
	public static final int payPoint = 5;
}
