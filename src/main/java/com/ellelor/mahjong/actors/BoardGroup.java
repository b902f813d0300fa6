package com.ellelor.mahjong.actors;

import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.scenes.scene2d.e;
import com.badlogic.gdx.scenes.scene2d.i;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.ac;
import com.badlogic.gdx.utils.ad;

import java.util.Comparator;

public class BoardGroup extends e {
	private Comparator comparator = new TileComparator();
	private a_2<TileActor> tiles = new a_2<TileActor>();
	private e tileGroup = new e();
	private e removedGroup = new e();
	private e inputGroup = new e() {
		@Override
		public boolean a(b_2 actor, boolean touchable) {
			boolean set = super.a(actor, touchable);
			a(new com.badlogic.gdx.scenes.scene2d.b.c.a());
			return set;
		}
	};
	public BoardGroup() {
		b(tileGroup);
		b(inputGroup);
		b(removedGroup);
 
		tileGroup.a(0, 0);
		inputGroup.a(0, 0);
		removedGroup.a(0, 0);
 
		inputGroup.a(i.disabled);
		tileGroup.a(i.childrenOnly);
		removedGroup.a(i.disabled);
	}
 
	public a_2<TileActor> collectAllTiles(a_2<TileActor> out) {
		for (b_2 actor : tileGroup.I()) {
			TileActor tile = (TileActor) actor;
			out.a(tile);
		}
		return out;
	}
 
	public void placeTile(TileActor tile) {
		// The new tile goes one layer above the highest tile already placed at its row and column;
		// the first tile there gets layer 0.
		tile.layer = 0;
		for (TileActor otherTile : tiles) {
			if (otherTile.samePosition(tile) && otherTile.layer >= tile.layer) {
				tile.layer = otherTile.layer + 1;
			}
		}
 
		// Each layer shifts 3 px on both axes relative to layer 1: layer 0 sits at -3, layer 2 at
		// +3. E.g. row 2, column 3, layer 2 lands at x 105, y 95.
		float offset = (tile.layer - 1) * 3;
		float x = offset + tile.column * 34;
		float y = offset + tile.row * 46;
		// start off to the left and slide into place
		tile.a(x - 320, y);
		tile.a(com.badlogic.gdx.scenes.scene2d.a.a.a(x, y, 0.5f));
		// Held in tiles until removeAllTiles moves them into tileGroup.
		tiles.a(tile);
	}
 
	public void removeMatchedPair(TileActor tile1, TileActor tile2) {
		tile1.setSelected(false);
		tile1.setHinted(false);
 
		tile2.setSelected(false);
		tile2.setHinted(false);
 
		tileGroup.c(tile1);
		tileGroup.c(tile2);
 
		// Both tiles fly to their midpoint, e.g. x 34 and 102 meet at 68.
		float x = (tile1.o() + tile2.o()) / 2;
		float y = (tile1.p() + tile2.p()) / 2;
 
		tile1.a(com.badlogic.gdx.scenes.scene2d.a.a.a(com.badlogic.gdx.scenes.scene2d.a.a.a(x, y, 0.3f), com.badlogic.gdx.scenes.scene2d.a.a.b(0, 0.3f),
				com.badlogic.gdx.scenes.scene2d.a.a.a()));
		tile2.a(com.badlogic.gdx.scenes.scene2d.a.a.a(com.badlogic.gdx.scenes.scene2d.a.a.a(x, y, 0.3f), com.badlogic.gdx.scenes.scene2d.a.a.b(0, 0.3f),
				com.badlogic.gdx.scenes.scene2d.a.a.a()));
		// Moved out of tileGroup, so during the animation they no longer count in collectFreeTiles
		// or cover tiles beneath them.
		inputGroup.b(tile1);
		inputGroup.b(tile2);
 
		updateAvailability();
	}
 
	public boolean isCleared() {
		// A pair still in inputGroup keeps the board from counting as cleared.
		return tileGroup.I().b + inputGroup.I().b == 0;
	}
 
	public a_2<TileActor> collectFreeTiles(a_2<TileActor> out) {
		ac children = tileGroup.I();
		for (int i = 0; i < children.b; i++) {
			TileActor tile = (TileActor) children.a(i);
			boolean free = true;
			for (int j = 0; j < children.b; j++) {
				TileActor otherTile = (TileActor) children.a(j);
				// Only a higher tile in the same cell blocks; tiles at the side do not. Every pair
				// is checked, so cost grows with the square of the tile count.
				if (tile.row == otherTile.row && tile.column == otherTile.column && otherTile.layer > tile.layer) {
					free = false;
					break;
				}
			}
			if (free) {
				out.a(tile);
			}
		}
		return out;
	}
 
	public void clearAll() {
		tileGroup.j();
		inputGroup.j();
		removedGroup.j();
		tiles.d();
	}
 
	public void clearHints() {
		for (b_2 actor : tileGroup.I()) {
			TileActor tile = (TileActor) actor;
			tile.setHinted(false);
		}
	}
 
	private a_2<TileActor> freeTiles = new a_2<TileActor>();
 
	public void updateAvailability() {
		// The buffer is reused: all tiles are switched off, the buffer is emptied, then only free
		// tiles are switched back on. Emptying between passes keeps the second list from starting
		// with every tile.
		freeTiles = collectAllTiles(freeTiles);
		for (TileActor tile : freeTiles) {
			tile.a(i.disabled);
		}
		freeTiles.d();
		freeTiles = collectFreeTiles(freeTiles);
		for (TileActor tile : freeTiles) {
			tile.a(i.enabled);
		}
		freeTiles.d();
	}
 
	// slides the current tiles off to the right, then adds the placed tiles in draw order
	public void removeAllTiles() {
		freeTiles = collectAllTiles(freeTiles);
		for (TileActor tile : freeTiles) {
			// Each current tile slides 320 px to the right.
			removedGroup.b(tile);
			tile.a(com.badlogic.gdx.scenes.scene2d.a.a.a(com.badlogic.gdx.scenes.scene2d.a.a.a(tile.o()+320, tile.p(), 0.5f), com.badlogic.gdx.scenes.scene2d.a.a.a()));
		}
		// Higher layers sort first, then lower column, then lower row.
		ad.a().a(tiles, comparator);
		while (tiles.b > 0) {
			tileGroup.b(tiles.a());
		}
		updateAvailability();
	}
 
	private class TileComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			TileActor tile1 = (TileActor) arg0;
			TileActor tile2 = (TileActor) arg1;
			int value;
			// Plain subtraction is enough here, since layers, rows and columns are small ints.
			value = tile2.layer - tile1.layer;
			if (value != 0) {
				return value;
			}
			value = tile1.column - tile2.column;
			if (value != 0) {
				return value;
			}
			value = tile1.row - tile2.row;
			if (value != 0) {
				return value;
			}
			return 0;
		}
	}
 
}
