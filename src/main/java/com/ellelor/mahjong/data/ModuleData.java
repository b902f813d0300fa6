package com.ellelor.mahjong.data;

import com.ellelor.mahjong.MahjongAssets;
import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tile module data class
 * Holds the level layouts loaded from this module's JSON blobs
 *
 */
public class ModuleData {
	public String id;
	public String iconset;
	public HashMap<String, String> sku = new HashMap<String, String>();
	public ArrayList<String> modules = new ArrayList<String>();
	
	private boolean loaded = false;
	private ArrayList<LevelData[]> levelData = new ArrayList<LevelData[]>();
	public HashMap<LevelData[], String> skuLookup = new HashMap<LevelData[], String>();
	
	/**
	 * Looks up the {@link IconSetData} object for this module
	 *  
	 * @param assets the game assets holding the icon sets
	 * @return The {@link IconSetData} named by {@link #iconset}
	 */
	public IconSetData getIconSetData(MahjongAssets assets) {
		return assets.getIconSet(iconset);
	}

	/**
	 * Loads the JSON blob of every module on the first call
	 * @return Loaded {@link LevelData} arrays contained in this module
	 */
	public ArrayList<LevelData[]> getLevelData() {
		if(!loaded) {
			// Set before the loop, so each module blob is read at most once per instance.
			loaded = true;
			for(String module : modules) {
				InputStream is = null;
				try {
					Gson gson = new Gson();
					is = Gdx.files.internal(module).read();
					LevelData[] data = gson.fromJson(new JsonReader(new InputStreamReader(is, "UTF-8")),  LevelData[].class);
					levelData.add(data);
					
					if(sku.containsKey(module)) {
						// Keyed by the array itself, so lookups need this exact loaded array, not
						// an equal copy.
						skuLookup.put(data, sku.get(module));
					}
				} catch(UnsupportedEncodingException e) {
					// The module is skipped, which leaves later levelData entries at different
					// indices from their modules.
					Gdx.app.error("mahjonggame","Unable to load " + module + " JSON blob");
				} finally {
					if(is != null) {
						try { is.close(); } catch(IOException e) {}
					}
				}
			}
		}
		
		return levelData;
	}
	
	/**
	 * Looks up the ID for a given {@link LevelData} instance in this module
	 * @param level the level to look for
	 * @return Level ID, or null if the given {@link LevelData} is not defined by this module
	 */
	public String getLevelId(LevelData level) {
		for(LevelData[] moduleLevels : this.getLevelData()) {
			for(int i=0;i<moduleLevels.length;i++) {
				// LevelData has no equals of its own, so this is an identity match. The id is the
				// position within its own module, so ids repeat across modules.
				if(level.equals(moduleLevels[i])) {
					return Integer.toString(i);
				}
			}
		}
		
		return null;
	}
	
	public String getModuleId(LevelData[] levels) {
		for(int i=0;i<this.getLevelData().size();i++) {
			// Relies on levelData and modules sharing indices, which only holds when every module
			// loaded.
			if(this.getLevelData().get(i).equals(levels)) {
				return this.modules.get(i);
			}
		}
		
		return null;
	}
	
	public String getSku(LevelData[] levels) {
		return skuLookup.get(levels);
	}
	
	public boolean hasSku(LevelData[] levels) {
		return skuLookup.containsKey(levels);
	}
};
