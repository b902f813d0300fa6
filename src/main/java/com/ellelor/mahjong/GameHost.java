package com.ellelor.mahjong;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

/**
 * Implemented by the platform side. GameScreen registers itself via setGame in its constructor
 * and, after loading, asks hasPendingMenu whether to move on.
 */
public interface GameHost {
    public void setGame(Game g);

    public void showScreen(final Screen screenToShow, final String tag);

    public void unlockModule(String moduleName);

    public void reportLevelScore(String moduleID, String levelID, int score, String encounters);

    public boolean hasPendingMenu();

    public boolean isLevelUnlocked(String moduleID, String levelID);

    public int getLevelStars(String moduleID, String levelID);

    public boolean isSoundEnabled();

    public boolean isModuleUnlocked(String moduleId);
    
    public String getLevelName(String moduleID, String levelID);

    public void onGameReady();

    public void onMenuShown();

    public void onGameShown();

    public void onGameOver();

    public boolean isHintAvailable();

	public void pauseGame();
	
	public void resumeGame();

	void onBackPressed();
}
