package com.ellelor.mahjong;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

/**
 * Implemented by the platform side. GameScreen registers itself via setGame in its constructor
 * and, after loading, asks isSetupComplete whether to move on.
 */
public interface GameHost {
    public void setGame(Game g);

    public void confirmReset(final Screen screen, final String moduleId);

    public void unlockModule(String moduleName);

    public void reportLevelScore(String moduleID, String levelID, int stars, String time);

    public boolean isSetupComplete();

    public boolean isLevelUnlocked(String moduleID, String levelID);

    public int getLevelStars(String moduleID, String levelID);

    public boolean isSoundEnabled();

    public boolean isModuleUnlocked(String moduleId);
    
    public String getLevelTime(String moduleID, String levelID);

    public void onGameReady();

    public void onMenuShown();

    public void onGameShown();

    public void purchaseNoAds();

    public boolean isInEeaOrUnknown();

	public void showConsentForm();
	
	public void openPrivacyPolicy();

	void openTermsOfService();
}
