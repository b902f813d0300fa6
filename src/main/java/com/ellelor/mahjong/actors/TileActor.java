/*
 * Draws one mahjong tile as a group made of a face image, a pulsing hint overlay and an inset
 * label chosen by the tile name. A click is re-fired as a bubbling change event, the board sets
 * row, column and layer, and reset returns the tile to a blank state so a pool can reuse it.
 */
package com.ellelor.mahjong.actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

public class TileActor extends Group implements Pool.Poolable {
	public int row, column;
	public int layer; // 0, 1, ...
	private String tileName = "";
	private Skin skin = null;
	private Image face = new Image();
	private Image label = new Image();
	private Image hint = new Image();
	private boolean hinted = false;
 
	public TileActor(Skin s) {
		skin = s;
 
		// a click is passed on as a change event
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ChangeListener.ChangeEvent self = new ChangeListener.ChangeEvent();
				self.setBubbles(true);
				TileActor.this.fire(self);
			}
		});
 
		face.setSize(37, 49);
		face.setPosition(0, 0);
		face.setScaling(Scaling.fit);
		// Gives the face its unselected drawable before it is added.
		this.setSelected(false);
		addActor(face);
 
		hint.setSize(37, 49);
		hint.setPosition(0, 0);
		hint.setScaling(Scaling.fit);
		hint.setDrawable(s, "tile_hint");
		// The hint stays fully transparent until setHinted(true).
		hint.addAction(Actions.alpha(0));
		addActor(hint);
 
		label.setSize(26, 38);
		label.setPosition(7, 7);
		label.setScaling(Scaling.fit);
		addActor(label);
	}
 
	public String getTileName() {
		return tileName;
	}
 
	public void setTileName(String tileName) {
		this.tileName = tileName;
		// An empty name leaves the label's current drawable as it was.
		if (this.tileName.length() > 0) {
			label.setDrawable(skin, this.tileName);
		}
	}
 
	public void setHinted(boolean hinted) {
		if (hinted) {
			this.hinted = true;
			// Clearing first stops any earlier pulse; the hint then fades in over one second and
			// out over one second, forever.
			hint.clearActions();
			hint.addAction(Actions.alpha(0f));
			hint.addAction(Actions.forever(Actions.sequence(Actions.alpha(1f, 1f),
					Actions.alpha(0f, 1f))));
		} else {
			this.hinted = false;
			hint.clearActions();
			hint.addAction(Actions.alpha(0f));
		}
	}
 
	public boolean sameName(TileActor otherTile) {
		return this.getTileName().equals(otherTile.getTileName());
	}
 
	public void setSelected(boolean selected) {
		face.setDrawable(skin, selected ? "tile_select" : "tile");
	}
 
	public boolean isHinted() {
		return hinted;
	}
 
	public boolean samePosition(TileActor otherTile) {
		return row == otherTile.row && column == otherTile.column;
	}
 
	@Override
	public void reset() {
		this.setSelected(false);
		this.setHinted(false);
		this.setTileName("");
		// -1 marks row, column and layer as unset.
		this.row = -1;
		this.column = -1;
		this.layer = -1;
	}
}
