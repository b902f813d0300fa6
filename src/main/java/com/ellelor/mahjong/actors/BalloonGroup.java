package com.ellelor.mahjong.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.b.f;
import com.badlogic.gdx.scenes.scene2d.e;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.d;
import com.badlogic.gdx.utils.z;

import java.util.Random;

public class BalloonGroup extends e {
	private static final Color[] COLORS = {
		Color.RED,
		Color.GREEN,
		Color.YELLOW,
		Color.BLUE,
		Color.PINK
	};
	private Color lastColor = null;
	private Random random = new Random();
	private boolean started = false;
	private int balloonCount = 0;
	private Skin skin;
	
	private class Balloon extends d {
		private float scale = 1.0f, speed = 50.0f;
		private f glow;
		
		public Balloon(Skin s) {
			super(s, "balloon");
			
			this.a(z.fit);
			randomizeScale();
			
			glow = s.f("balloon_glow");
		}
		
		private void randomizeScale() {
			// Scale runs from 0.8 up to 1.2, so the 32x40 balloon ends up between 25.6x32 and
			// 38.4x48.
			this.scale = random.nextFloat() * 0.4f + 0.8f;
			c(32*scale, 40*scale);
		}
		@Override
		public void a(float delta) {
			super.a(delta);
			
			// once above the stage, restart below it with a new look
			if(this.p() > k().k()) {
				int column = random.nextInt((int) k().j());
				speed = randomSpeed();
				
				randomizeScale();
				
				this.a(column, r() * -1.5f);
				this.a(pickColor());
			}
			b(0, speed * delta);
		}
		
		@Override
		public void a(com.badlogic.gdx.graphics.g2d.a b, float alpha) {
			super.a(b, alpha);
			b.a(Color.WHITE);
			glow.a(b, o(), p(), q(), r());
		}
	}
	
	public BalloonGroup(Skin s, int count) {
		this.balloonCount = count;
		this.skin = s;
	}
	
	private float randomSpeed() {
		// Speeds run from 50 to 69.
		return random.nextInt(20) + 50;
	}
	
	private Color pickColor() {
		Color color = null;
		if(lastColor != null) {
			// Redraws until the colour differs from the last one, so no two picks in a row match.
			// This ends because COLORS holds several distinct constants, compared by reference.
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
		// Spawns only once until reset clears the flag.
		if(!started) {
			started = true;
			int spacing = (int)(k().k() / balloonCount);
			for(int i=0;i<balloonCount;i++) {
				Balloon b = new Balloon(skin);
				b.speed = randomSpeed();
				
				int x = random.nextInt((int)k().j());
				// Each balloon lands in its own band, e.g. 800 over 4 balloons gives 200, so
				// balloon 2 sits between 400 and 599. Spacing must be at least 1, since nextInt
				// rejects a bound of 0.
				int y = spacing * i + random.nextInt(spacing);
				b(b);
				b.a(pickColor());
				b.a(x,y);
			}
		}
	}
	public void spawnAlongWidth() {
		if(!started) {
			started = true;
			int verticalSpacing = (int)(k().j() / balloonCount);
			for(int i=0;i<balloonCount;i++) {
				Balloon b = new Balloon(skin);
				b.speed = randomSpeed();
				
				// Same banding along the other axis, with each balloon starting one balloon height
				// below zero.
				int x = verticalSpacing * i + random.nextInt(verticalSpacing);
				int y = (int)(-b.r());
				b(b);
				b.a(pickColor());
				b.a(x,y);
				b.f(random.nextFloat() * 0.4f + 0.8f);
			}
		}
	}
	
	public void reset() {
		started = false;
		H();
	}
}
