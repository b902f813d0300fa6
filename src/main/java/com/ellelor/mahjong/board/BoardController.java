/*
 * Builds a mahjong board from level data and drives tile selection and matching on a BoardGroup
 * view. buildBoard turns the level's stack depths into positions, asks the icon set for one id per
 * pair, and placeTiles lays each id on two shuffled positions; restoreBoard instead reshuffles the
 * names of the tiles already on the view over their current cells. A capture listener on the view
 * routes taps to onTileTapped, which keeps at most one tile selected and hands matched pairs to
 * the view for removal. The positions, tileIds, tileCounts and tiles fields are reused scratch
 * buffers, emptied before each method that fills them returns.
 */
package com.ellelor.mahjong.board;

import com.ellelor.mahjong.MahjongAssets;
import com.ellelor.mahjong.actors.BoardGroup;
import com.ellelor.mahjong.actors.TileActor;
import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.data.LevelData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

public class BoardController {

    private BoardGroup boardView = null;
    /**
     * The tile waiting for its partner; null when nothing is selected.
     */
    private TileActor selectedTile = null;
    private LevelData level = null;
    private MahjongAssets assets = null;
    private BoardListener listener = null;

    private IconSetData iconSet = null;

    private Array<TilePosition> positions = new Array<TilePosition>();
    private HashMap<String, Integer> tileCounts = new HashMap<String, Integer>();
    private Array<String> tileIds = new Array<String>();
    private Array<TileActor> tiles = new Array<TileActor>();

    public BoardController(MahjongAssets assets, BoardGroup boardView,
                           BoardListener listener) {
        this.boardView = boardView;
        this.assets = assets;
        this.listener = listener;

        // A capture listener runs before the view's children see the ChangeEvent; stopping and
        // handling it here keeps the event from going any further.
        boardView.addCaptureListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                event.stop();
                event.handle();

                // Taps on a tile drive selection. Any other tap reaches the listener only when the
                // board view's isCleared() returns true.
                if (actor instanceof TileActor) {
                    onTileTapped((TileActor) actor);
                } else {
                    if (getBoardView().isCleared()) {
                        getListener().onBoardCleared();
                    }
                }
            }
        });
    }

    private void placeTiles(Array<String> tileIds, Array<TilePosition> positions) {
        // Needs exactly two positions per id, for example 6 positions for 3 ids; on any mismatch
        // it logs and places nothing. Both arrays are consumed by popping, so on success they end
        // empty.
        if ((tileIds.size * 2) != positions.size) {
            Gdx.app.error("mahjonggame",
                    "Number of positions (" + positions.size + ") and tile ids ("
                            + tileIds.size + ") do not match for board update!");
            return;
        }

        // randomly place tiles from icons available.
        positions.shuffle();
        while (tileIds.size > 0) {
            // get the id
            String id = tileIds.pop();

            // create the tile actors
            TileActor tile1 = new TileActor(assets.getSkin());
            TileActor tile2 = new TileActor(assets.getSkin());

            // set the ids
            tile1.setTileName(id);
            tile2.setTileName(id);

            // determine their position
            TilePosition pos1 = positions.pop();
            TilePosition pos2 = positions.pop();

            // screen for same pos
            if (pos1.matches(pos2)) {
                positions.add(pos2);

                pos2 = null;
                for (int i = 0; i < positions.size; ++i) {
                    if (!positions.get(i).matches(pos1)) {
                        pos2 = positions.removeIndex(i);
                        break;
                    }
                }

                // If every remaining position is that same cell, the last one is shifted one
                // column, to the right from column 0 and to the left otherwise, so the pair still
                // lands on two cells.
                if (pos2 == null) {
                    pos2 = positions.pop();
                    pos2.column += ((pos2.column == 0) ? 1 : -1);
                }
            }

            // set the column and rows
            tile1.column = pos1.column;
            tile1.row = pos1.row;
            tile2.column = pos2.column;
            tile2.row = pos2.row;

            // add them to the board
            boardView.placeTile(tile1);
            boardView.placeTile(tile2);
        }

        boardView.removeAllTiles();

        if ((tileIds.size != 0) || (positions.size != 0)) {
            Gdx.app.error("mahjonggame",
                    "Some positions (" + positions.size + ") and/or tile ids ("
                            + tileIds.size + ") not added to board!");
        }
    }

    private BoardGroup getBoardView() {
        return boardView;
    }

    private BoardListener getListener() {
        return listener;
    }

    private void checkForNoMoves() {
        // Compares every pair of free tiles by name and stops at the first same-named pair;
        // setting i to tiles.size ends the outer loop as well. An empty free set returns without
        // telling the listener anything.
        tiles = boardView.collectFreeTiles(tiles);
        tiles.shuffle();

        if (tiles.size == 0) {
            return;
        }

        boolean match = false;

        for (int i = 0; i < (tiles.size - 1); ++i) {
            for (int j = (i + 1); j < tiles.size; ++j) {
                if ((tiles.get(i)).sameName(tiles.get(j))) {
                    i = tiles.size;
                    match = true;
                    break;
                }
            }
        }

        tiles.clear();

        if (!match) {
            listener.onNoMovesLeft();
        }
    }

    public void showHint() {
        Gdx.app.debug("mahjonggame", "Show hint");

        // Clears old hints, then marks the first same-named pair of free tiles in shuffled order,
        // so repeated calls can mark different pairs; if no pair exists, nothing is marked.
        boardView.clearHints();

        tiles = boardView.collectFreeTiles(tiles);
        tiles.shuffle();

        for (int i = 0; i < (tiles.size - 1); ++i) {
            for (int j = (i + 1); j < tiles.size; ++j) {
                if ((tiles.get(i)).sameName(tiles.get(j))) {
                    tiles.get(i).setHinted(true);
                    tiles.get(j).setHinted(true);

                    i = tiles.size;
                    break;
                }
            }
        }

        tiles.clear();
    }

    public void setLevel(IconSetData iconSet, LevelData level) {
        // Both fields must be set before buildBoard, which reads level and iconSet.
        this.level = level;
        this.iconSet = iconSet;
        buildBoard();
    }

    public void onTileTapped(TileActor tile) {

        // With a tile already selected there are three cases: tapping the same tile deselects it,
        // a tile of the same name forms a match and clears the selection, and any other tile takes
        // over the selection.
        if (this.selectedTile != null) {
            // if same tile, unselect
            if (this.selectedTile.equals(tile)) {
                Gdx.app.debug("mahjonggame", "same tile tapped");
                this.selectedTile.setSelected(false);
                this.selectedTile = null;

            } else if (this.selectedTile.sameName(tile)) {
                // matching tiles
                Gdx.app.debug("mahjonggame", "matching tiles tapped");
                tile.setSelected(true);

                // Hints are cleared when either tile of the matched pair carried one.
                if (tile.isHinted() || selectedTile.isHinted()) {
                    boardView.clearHints();
                }

                boardView.removeMatchedPair(tile, selectedTile);

                // The no-moves check is queued on the view and runs 0.6 s after the pair is handed
                // to the view for removal.
                boardView.addAction(Actions.sequence(Actions.delay(0.6f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                checkForNoMoves();
                            }
                        })));

                this.selectedTile = null;
            } else {
                Gdx.app.debug("mahjonggame", "non-matching tiles tapped");
                this.selectedTile.setSelected(false);
                this.selectedTile = tile;
                this.selectedTile.setSelected(true);
            }

        } else {
            Gdx.app.debug("mahjonggame", "tile tapped");
            this.selectedTile = tile;
            this.selectedTile.setSelected(true);
        }
    }

    /**
     * A single row and column cell; stacked layers of one cell give separate but equal instances,
     * which matches() treats as the same cell.
     */
    private class TilePosition {
        TilePosition(int row, int column) {
            this.row = row;
            this.column = column;
        }

        TilePosition(TilePosition other) {
            this.row = other.row;
            this.column = other.column;
        }

        boolean matches(TilePosition other) {
            return ((row == other.row) && (column == other.column));
        }

        public int row;
        public int column;
    }

    public void buildBoard() {
        selectedTile = null;

        boardView.clearAll();

        // configure the board by level
        for (int column = 0; column < level.getWidth(); ++column) {
            for (int row = 0; row < level.getHeight(); ++row) {
                for (int z = 0; z < level.getStackDepthAt(row, column); ++z) {
                    positions.add(new TilePosition((level.getHeight() - (row + 1)), column));
                }
            }
        }

        // in case results in odd numbered positions, add another position
        if ((positions.size % 2) != 0) {
            // An odd count gets a copy of the last position: 7 positions become 8, so
            // positions.size / 2 = 4 ids are requested.
            positions.add(new TilePosition(positions.peek()));
        }

        // get all possible available unique tile icon ids
        iconSet.getShuffledArrayOfIconIds(tileIds, (positions.size / 2));

        // place the above in the board view
        placeTiles(tileIds, positions);
        tileIds.clear();
        positions.clear();
    }

    public void restoreBoard() {
        selectedTile = null;
        // Counts the names of the tiles on the view and records their cells. It then requests one
        // id per full pair, so a name seen 4 times yields 2 ids. If any count is odd, the
        // positions outnumber twice the ids and placeTiles places nothing.
        tiles = boardView.collectAllTiles(tiles);
        for (TileActor tile : tiles) {
            positions.add(new TilePosition(tile.row, tile.column));

            String name = tile.getTileName();
            if (!tileCounts.containsKey(name)) {
                tileCounts.put(name, 0);
            }

            tileCounts.put(name, tileCounts.get(name) + 1);
        }
        tiles.clear();

        for (String name : tileCounts.keySet()) {
            for (int i = 0; i < (tileCounts.get(name) / 2); ++i) {
                tileIds.add(new String(name));
            }
        }
        tileIds.shuffle();
        tileCounts.clear();

        placeTiles(tileIds, positions);
        tileIds.clear();
        positions.clear();
    }

    /**
     * onBoardCleared fires on a tap that is not on a tile once the view reports itself cleared;
     * onNoMovesLeft fires after a match when no two free tiles share a name.
     */
    public interface BoardListener {
        public void onBoardCleared();

        public void onNoMovesLeft();
    }
}
