package com.ellelor.mahjong.actors;

import com.badlogic.gdx.scenes.scene2d.e;
import com.badlogic.gdx.scenes.scene2d.f;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.d;
import com.badlogic.gdx.utils.u;
import com.badlogic.gdx.utils.z;

public class TileActor extends e implements u.a {
	public int row, column;
	public int layer; // 0, 1, ...
	private String tileName = "";
	private Skin skin = null;
	private d face = new d();
	private d label = new d();
	private d hint = new d();
	private boolean hinted = false;
 
	public TileActor(Skin s) {
		skin = s;
 
		// a click is passed on as a change event
		this.a(new com.badlogic.gdx.scenes.scene2d.b.d() {
			@Override
			public void a(f event, float x, float y) {
				com.badlogic.gdx.scenes.scene2d.b.c.a self = new com.badlogic.gdx.scenes.scene2d.b.c.a();
				self.a(true);
				TileActor.this.a(self);
			}
		});
 
		face.c(37, 49);
		face.a(0, 0);
		face.a(z.fit);
		this.setSelected(false);
		b(face);
 
		hint.c(37, 49);
		hint.a(0, 0);
		hint.a(z.fit);
		hint.a(s, "tile_hint");
		hint.a(com.badlogic.gdx.scenes.scene2d.a.a.a(0));
		b(hint);
 
		label.c(26, 38);
		// The 26x38 label sits 7 px in from the left and bottom of the 37x49 face, leaving 4 px at
		// the right and top.
		label.a(7, 7);
		label.a(z.fit);
		b(label);
	}
 
	public String getTileName() {
		return tileName;
	}
 
	public void setTileName(String tileName) {
		this.tileName = tileName;
		// An empty name does not touch the label.
		if (this.tileName.length() > 0) {
			label.a(skin, this.tileName);
		}
	}
 
	public void setHinted(boolean hinted) {
		if (hinted) {
			this.hinted = true;
			hint.h();
			hint.a(com.badlogic.gdx.scenes.scene2d.a.a.a(0f));
			hint.a(com.badlogic.gdx.scenes.scene2d.a.a.a(com.badlogic.gdx.scenes.scene2d.a.a.a(com.badlogic.gdx.scenes.scene2d.a.a.b(1f, 1f),
					com.badlogic.gdx.scenes.scene2d.a.a.b(0f, 1f))));
		} else {
			this.hinted = false;
			hint.h();
			hint.a(com.badlogic.gdx.scenes.scene2d.a.a.a(0f));
		}
	}
 
	/**
	 * Matching is by name only; position and layer are ignored.
	 */
	public boolean sameName(TileActor otherTile) {
		return this.getTileName().equals(otherTile.getTileName());
	}
 
	public void setSelected(boolean selected) {
		face.a(skin, selected ? "tile_select" : "tile");
	}
 
	public boolean isHinted() {
		return hinted;
	}
 
	/**
	 * Layer is not compared, so tiles in the same stack count as the same position.
	 */
	public boolean samePosition(TileActor otherTile) {
		return row == otherTile.row && column == otherTile.column;
	}
 
	@Override
	public void c() {
		this.setSelected(false);
		this.setHinted(false);
		this.setTileName("");
		this.row = -1;
		this.column = -1;
		this.layer = -1;
	}
}
