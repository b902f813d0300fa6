/*
 * Runs a decorative field of tinted balloons that rise up the stage and wrap back below it. One of
 * the two spawn methods creates balloonCount balloons once, spread across the height or the width,
 * and each balloon then moves itself in act; reset clears them so a new spawn can run. All
 * balloons share lastColor through pickColor, so two colors picked in a row never match.
 */
package com.ellelor.mahjong.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import java.util.Random;

public class BalloonGroup extends Group {
	private static final Color[] COLORS = {
		Color.RED,
		Color.GREEN,
		Color.YELLOW,
		Color.BLUE,
		Color.PINK
	};
	/**
	 * Color of the previous pick; null only before the first pick, when any color may be chosen.
	 */
	private Color lastColor = null;
	private Random random = new Random();
	private boolean started = false;
	private int balloonCount = 0;
	private Skin skin;
	
	private class Balloon extends Image {
		private float scale = 1.0f, speed = 50.0f;
		private Drawable glow;
		
		public Balloon(Skin s) {
			super(s, "balloon");
			
			this.setScaling(Scaling.fit);
			randomizeScale();
			
			glow = s.getDrawable("balloon_glow");
		}
		
		private void randomizeScale() {
			// Scale is in [0.8, 1.2), so the 32 by 40 base size ends up between 25.6 by 32 and
			// just under 38.4 by 48.
			this.scale = random.nextFloat() * 0.4f + 0.8f;
			setSize(32*scale, 40*scale);
		}
		@Override
		public void act(float delta) {
			super.act(delta);
			
			// once above the stage, restart below it with a new look
			if(this.getY() > getStage().getHeight()) {
				int column = random.nextInt((int) getStage().getWidth());
				speed = randomSpeed();
				
				randomizeScale();
				
				// Restarting at -1.5 heights keeps the whole balloon below the stage edge before
				// it rises into view.
				this.setPosition(column, getHeight() * -1.5f);
				this.setColor(pickColor());
			}
			moveBy(0, speed * delta);
		}
		
		@Override
		public void draw(Batch b, float alpha) {
			super.draw(b, alpha);
			// Resets the batch tint so the glow is drawn untinted over the balloon's bounds.
			b.setColor(Color.WHITE);
			glow.draw(b, getX(), getY(), getWidth(), getHeight());
		}
	}
	
	public BalloonGroup(Skin s, int count) {
		this.balloonCount = count;
		this.skin = s;
	}
	
	private float randomSpeed() {
		// Whole numbers from 50 to 69 units per second.
		return random.nextInt(20) + 50;
	}
	
	private Color pickColor() {
		Color color = null;
		if(lastColor != null) {
			while(color == null || color == lastColor) {
				color = COLORS[random.nextInt(COLORS.length)];
			}
		} else {
			color = COLORS[random.nextInt(COLORS.length)];
		}
		
		lastColor = color;
		
		return color;
	}
	
	public void spawnAlongHeight() {
		if(!started) {
			started = true;
			// For example, a 480-high stage and 8 balloons give a spacing of 60, so balloon 2
			// starts at a y from 120 to 179.
			int spacing = (int)(getStage().getHeight() / balloonCount);
			for(int i=0;i<balloonCount;i++) {
				Balloon b = new Balloon(skin);
				b.speed = randomSpeed();
				
				int x = random.nextInt((int)getStage().getWidth());
				int y = spacing * i + random.nextInt(spacing);
				addActor(b);
				b.setColor(pickColor());
				b.setPosition(x,y);
			}
		}
	}
	public void spawnAlongWidth() {
		if(!started) {
			started = true;
			int horizontalSpacing = (int)(getStage().getWidth() / balloonCount);
			for(int i=0;i<balloonCount;i++) {
				Balloon b = new Balloon(skin);
				b.speed = randomSpeed();
				
				int x = horizontalSpacing * i + random.nextInt(horizontalSpacing);
				int y = (int)(-b.getHeight());
				addActor(b);
				b.setColor(pickColor());
				b.setPosition(x,y);
				b.setScale(random.nextFloat() * 0.4f + 0.8f);
			}
		}
	}
	
	public void reset() {
		started = false;
		clear();
	}
}
