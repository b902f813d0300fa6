/*
 * Describes a level layout as rows of stack depths, one entry per column, and derives the width,
 * height and tile count from it, caching each on first use.
 */
package com.ellelor.mahjong.data;

import java.util.ArrayList;

public class LevelData {
	private String setId = "";
	public ArrayList<ArrayList<Integer>> board = new ArrayList<ArrayList<Integer>>();
	/**
	 * -1 means not yet computed; the caches are not refreshed if board changes later.
	 */
	private int cachedWidth = -1, cachedHeight = -1, cachedNumTiles = -1;

	public int getHeight() {
		if(cachedHeight == -1) {
			cachedHeight = board.size();
		}
		return cachedHeight;
	}

	public String getLevelId() {
		// The id comes from the list's content hash, so equal layouts share an id.
		return Integer.toHexString(this.board.hashCode());
	}

	public int getNumTiles() {
		if(cachedNumTiles == -1) {
			cachedNumTiles = 0;
			for(ArrayList<Integer> line : board) {
				for(Integer depth : line) {
					// For example, rows [2, 3] and [1] hold 6 tiles and have width 2.
					cachedNumTiles += depth;
				}
			}
		}

		return cachedNumTiles;
	}

	public String getSetId() {
		return setId;
	}

	public int getStackDepthAt(int row, int column) {
		// A row shorter than the widest has no tiles past its end.
		return column < board.get(row).size() ? board.get(row).get(column) : 0;
	}

	public int getWidth() {
		if(cachedWidth == -1) {
			for(ArrayList<Integer> line : board) {
				cachedWidth = line.size() > cachedWidth ? line.size() : cachedWidth;
			}
		}

		return cachedWidth;
	}
};
