/*
 * Holds a board's tiles in three child groups: live tiles, tiles fading out after a match, and
 * tiles sliding away on a board change. placeTile stages tiles in the tiles list with a computed
 * layer and a slide-in action; removeAllTiles then moves the old tiles out and adds the staged
 * ones to the live group in draw order. After each change, updateAvailability leaves only
 * uncovered tiles touchable, and matchedGroup fires a change event whenever a tile leaves it.
 */
package com.ellelor.mahjong.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Sort;

import java.util.Comparator;

public class BoardGroup extends Group {
	private Comparator comparator = new TileComparator();
	private Array<TileActor> tiles = new Array<TileActor>();
	private Group tileGroup = new Group();
	private Group removedGroup = new Group();
	/**
	 * Fires a change event each time a tile leaves, such as when a matched tile's fade ends in
	 * Actions.removeActor, so listeners can check isCleared at that moment.
	 */
	private Group matchedGroup = new Group() {
		@Override
		public boolean removeActor(Actor actor, boolean touchable) {
			boolean set = super.removeActor(actor, touchable);
			fire(new ChangeListener.ChangeEvent());
			return set;
		}
	};
	public BoardGroup() {
		addActor(tileGroup);
		addActor(matchedGroup);
		addActor(removedGroup);
 
		tileGroup.setPosition(0, 0);
		matchedGroup.setPosition(0, 0);
		removedGroup.setPosition(0, 0);
 
		matchedGroup.setTouchable(Touchable.disabled);
		tileGroup.setTouchable(Touchable.childrenOnly);
		removedGroup.setTouchable(Touchable.disabled);
	}
 
	public Array<TileActor> collectAllTiles(Array<TileActor> out) {
		for (Actor actor : tileGroup.getChildren()) {
			// The cast assumes tileGroup holds only TileActor children.
			TileActor tile = (TileActor) actor;
			out.add(tile);
		}
		return out;
	}
 
	public void placeTile(TileActor tile) {
		tile.layer = 0;
		for (TileActor otherTile : tiles) {
			// Only staged tiles are compared, so the new tile goes one layer above the highest
			// staged tile at its row and column.
			if (otherTile.samePosition(tile) && otherTile.layer >= tile.layer) {
				tile.layer = otherTile.layer + 1;
			}
		}
 
		// For example, layer 0 at column 2, row 1 gives offset -3 and a target of (65, 43).
		float offset = (tile.layer - 1) * 3;
		float x = offset + tile.column * 34;
		float y = offset + tile.row * 46;
		// start off to the left and slide into place
		tile.setPosition(x - 320, y);
		tile.addAction(Actions.moveTo(x, y, 0.5f));
		tiles.add(tile);
	}
 
	public void removeMatchedPair(TileActor tile1, TileActor tile2) {
		tile1.setSelected(false);
		tile1.setHinted(false);
 
		tile2.setSelected(false);
		tile2.setHinted(false);
 
		// Leaving tileGroup first keeps the pair out of updateAvailability; their positions are
		// kept and both groups sit at the origin, so the midpoint below is in board coordinates.
		tileGroup.removeActor(tile1);
		tileGroup.removeActor(tile2);
 
		float x = (tile1.getX() + tile2.getX()) / 2;
		float y = (tile1.getY() + tile2.getY()) / 2;
 
		tile1.addAction(Actions.sequence(Actions.moveTo(x, y, 0.3f), Actions.alpha(0, 0.3f),
				Actions.removeActor()));
		tile2.addAction(Actions.sequence(Actions.moveTo(x, y, 0.3f), Actions.alpha(0, 0.3f),
				Actions.removeActor()));
		matchedGroup.addActor(tile1);
		matchedGroup.addActor(tile2);
 
		updateAvailability();
	}
 
	public boolean isCleared() {
		// A pair still in matchedGroup keeps the board from counting as cleared.
		return tileGroup.getChildren().size + matchedGroup.getChildren().size == 0;
	}
 
	public Array<TileActor> collectFreeTiles(Array<TileActor> out) {
		SnapshotArray<Actor> children = tileGroup.getChildren();
		for (int i = 0; i < children.size; i++) {
			TileActor tile = (TileActor) children.get(i);
			boolean free = true;
			for (int j = 0; j < children.size; j++) {
				TileActor otherTile = (TileActor) children.get(j);
				// Only a higher tile on the same row and column covers a tile; neighbours on the
				// same layer do not.
				if (tile.row == otherTile.row && tile.column == otherTile.column && otherTile.layer > tile.layer) {
					free = false;
					break;
				}
			}
			if (free) {
				out.add(tile);
			}
		}
		return out;
	}
 
	public void clearAll() {
		tileGroup.clearChildren();
		matchedGroup.clearChildren();
		removedGroup.clearChildren();
		tiles.clear();
	}
 
	public void clearHints() {
		for (Actor actor : tileGroup.getChildren()) {
			TileActor tile = (TileActor) actor;
			tile.setHinted(false);
		}
	}
 
	private Array<TileActor> freeTiles = new Array<TileActor>();
 
	public void updateAvailability() {
		// Every tile is disabled first and then the free ones are re-enabled, with freeTiles
		// reused as scratch space.
		freeTiles = collectAllTiles(freeTiles);
		for (TileActor tile : freeTiles) {
			tile.setTouchable(Touchable.disabled);
		}
		freeTiles.clear();
		freeTiles = collectFreeTiles(freeTiles);
		for (TileActor tile : freeTiles) {
			tile.setTouchable(Touchable.enabled);
		}
		freeTiles.clear();
	}
 
	// slides the current tiles off to the right, then adds the placed tiles in draw order
	public void removeAllTiles() {
		freeTiles = collectAllTiles(freeTiles);
		for (TileActor tile : freeTiles) {
			removedGroup.addActor(tile);
			tile.addAction(Actions.sequence(Actions.moveTo(tile.getX()+320, tile.getY(), 0.5f), Actions.removeActor()));
		}
		// The comparator orders by layer descending, then column and row ascending; popping from
		// the end adds the lowest layer first, so higher layers are added later and draw on top.
		Sort.instance().sort(tiles, comparator);
		while (tiles.size > 0) {
			tileGroup.addActor(tiles.pop());
		}
		updateAvailability();
	}
 
	private class TileComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			TileActor tile1 = (TileActor) arg0;
			TileActor tile2 = (TileActor) arg1;
			int value;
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
