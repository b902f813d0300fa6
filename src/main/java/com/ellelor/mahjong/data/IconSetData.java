package com.ellelor.mahjong.data;

import com.badlogic.gdx.utils.Array;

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
	public Array<String> getShuffledArrayOfIconIds(Array<String> arr, int desired) {
		for(String icon : icons) {
			arr.add(icon);
		}
		arr.shuffle();
		
		if(arr.size > desired) {
			arr.removeRange(0, arr.size - (desired+1));
		}
		
		if(arr.size < desired) {
			// The size is read once before the loop, because each pass appends and the bound must
			// not move as the array grows.
			final int currentSize = arr.size;
			for(int i = 0; i < desired - currentSize; i++) {
				arr.add(new String(arr.get(i)));
			}
		}
		
		return arr;
	}
};
