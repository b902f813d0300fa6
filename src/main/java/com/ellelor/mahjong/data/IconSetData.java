package com.ellelor.mahjong.data;

import com.badlogic.gdx.utils.a_2;

import java.util.ArrayList;

public class IconSetData {
	public String id = "";
	public ArrayList<String> icons = new ArrayList<>();
 
	/**
	 * Adds this set's icons to the given array, shuffles it and fits it to the desired size
	 * @param arr the array to fill
	 * @param desired how many the caller wants
	 * @return The given array, trimmed when there are more icons than desired, or padded with copies of its first icons when there are fewer
	 */
	public a_2<String> getShuffledArrayOfIconIds(a_2<String> arr, int desired) {
		for(String icon : icons) {
			arr.a(icon);
		}
		arr.e();
		
		if(arr.b > desired) {
			arr.a(0, arr.b - (desired+1));
		}
		
		if(arr.b < desired) {
			// The size is read once before the loop, because each pass appends and the bound must
			// not move as the array grows.
			final int currentSize = arr.b;
			for(int i = 0; i < desired - currentSize; i++) {
				arr.a(new String(arr.a(i)));
			}
		}
		
		return arr;
	}
};
