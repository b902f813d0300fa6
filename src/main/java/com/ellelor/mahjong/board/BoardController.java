package com.ellelor.mahjong.board;

import com.ellelor.mahjong.MahjongAssets;
import com.ellelor.mahjong.actors.BoardGroup;
import com.ellelor.mahjong.actors.TileActor;
import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.data.LevelData;
import com.badlogic.gdx.g;
import com.badlogic.gdx.scenes.scene2d.b.c;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.utils.a_2;

import java.util.HashMap;

/**
 * Keeps at most one selected tile and builds or rebuilds the board. Two tiles match when sameName
 * holds. The positions, tileIds and tiles arrays are reused buffers, emptied after each use.
 */
public class BoardController {

    private BoardGroup boardView = null;
    private TileActor selectedTile = null;
    private LevelData level = null;
    private MahjongAssets game = null;
    private BoardListener listener = null;

    private IconSetData iconSet = null;

    private a_2<TilePosition> positions = new a_2<TilePosition>();
    private HashMap<String, Integer> tileCounts = new HashMap<String, Integer>();
    private a_2<String> tileIds = new a_2<String>();
    private a_2<TileActor> tiles = new a_2<TileActor>();

    public BoardController(MahjongAssets game, BoardGroup boardView,
                           BoardListener listener) {
        this.boardView = boardView;
        this.game = game;
        this.listener = listener;

        boardView.c(new c() {
            @Override
            public void a(c.a event, b_2 actor) {
                event.d();
                event.a();

                // Taps on a tile drive selection. Any other tap reaches the listener only when the
                // board view's a() returns true.
                if (actor instanceof TileActor) {
                    onTileTapped((TileActor) actor);
                } else {
                    if (getBoardView().a()) {
                        getListener().onBoardTapped();
                    }
                }
            }
        });
    }

    private void placeTiles(a_2<String> tileIds, a_2<TilePosition> positions) {
        // Each id yields exactly two tiles, so there must be twice as many positions as ids: 36
        // ids need 72 positions. On a mismatch nothing is placed.
        if ((tileIds.b * 2) != positions.b) {
            g.a.b("mahjonggame",
                    "Number of positions (" + positions.b + ") and tile ids ("
                            + tileIds.b + ") do not match for board update!");
            return;
        }

        // randomly place tiles from icons available.
        positions.e();
        while (tileIds.b > 0) {
            // get the id
            String id = tileIds.a();

            // create the tile actors
            TileActor tile1 = new TileActor(game.getAtlas());
            TileActor tile2 = new TileActor(game.getAtlas());

            // set the ids
            tile1.a(id);
            tile2.a(id);

            // determine their position
            TilePosition pos1 = positions.a();
            TilePosition pos2 = positions.a();

            // screen for same pos
            if (pos1.matches(pos2)) {
                positions.a(pos2);

                pos2 = null;
                for (int i = 0; i < positions.b; ++i) {
                    if (!positions.a(i).matches(pos1)) {
                        pos2 = positions.b(i);
                        break;
                    }
                }

                // When no other cell remains, the drawn position is moved one column (0 goes to 1,
                // 5 goes to 4), so the two tiles of a pair never share a cell.
                if (pos2 == null) {
                    pos2 = positions.a();
                    pos2.column += ((pos2.column == 0) ? 1 : -1);
                }
            }

            // set the column and rows
            tile1.column = pos1.column;
            tile1.row = pos1.row;
            tile2.column = pos2.column;
            tile2.row = pos2.row;

            // add them to the board
            boardView.a(tile1);
            boardView.a(tile2);
        }

        boardView.e();

        // Both counts should be zero here. Anything left over is only logged.
        if ((tileIds.b != 0) || (positions.b != 0)) {
            g.a.b("mahjonggame",
                    "Some positions (" + positions.b + ") and/or tile ids ("
                            + tileIds.b + ") not added to board!");
        }
    }

    private BoardGroup getBoardView() {
        return boardView;
    }

    private BoardListener getListener() {
        return listener;
    }

    private void checkForNoMoves() {
        tiles = boardView.b(tiles);
        tiles.e();

        if (tiles.b == 0) {
            return;
        }

        boolean match = false;

        // Any two tiles with the same name count as a move, wherever they sit on the board.
        // Setting i to the size ends the outer loop at the first pair. An empty board never
        // reports no moves.
        for (int i = 0; i < (tiles.b - 1); ++i) {
            for (int j = (i + 1); j < tiles.b; ++j) {
                if ((tiles.a(i)).sameName(tiles.a(j))) {
                    i = tiles.b;
                    match = true;
                    break;
                }
            }
        }

        tiles.d();

        if (!match) {
            listener.onNoMoreMoves();
        }
    }

    public void showHint() {
        g.a.c("mahjonggame", "Show hint");

        boardView.c();

        tiles = boardView.b(tiles);
        tiles.e();

        // Only the first matching pair found is hinted.
        for (int i = 0; i < (tiles.b - 1); ++i) {
            for (int j = (i + 1); j < tiles.b; ++j) {
                if ((tiles.a(i)).sameName(tiles.a(j))) {
                    tiles.a(i).setHinted(true);
                    tiles.a(j).setHinted(true);

                    i = tiles.b;
                    break;
                }
            }
        }

        tiles.d();
    }

    public void setLevel(IconSetData iconSet, LevelData level) {
        this.level = level;
        this.iconSet = iconSet;
        buildBoard();
    }

    public void onTileTapped(TileActor tile) {

        if (this.selectedTile != null) {
            // if same tile, unselect
            if (this.selectedTile.equals(tile)) {
                g.a.c("mahjonggame", "same tile tapped");
                this.selectedTile.setSelected(false);
                this.selectedTile = null;

            } else if (this.selectedTile.sameName(tile)) {
                // matching tiles
                g.a.c("mahjonggame", "matching tiles tapped");
                tile.setSelected(true);

                if (tile.isHinted() || selectedTile.isHinted()) {
                    boardView.c();
                }

                boardView.a(tile, selectedTile);

                // The no-moves check waits 0.6s. The selection is cleared at once, so taps during
                // the wait start a new selection.
                boardView.a(com.badlogic.gdx.scenes.scene2d.a.a.a(com.badlogic.gdx.scenes.scene2d.a.a.d(0.6f),
                        com.badlogic.gdx.scenes.scene2d.a.a.a(new Runnable() {
                            @Override
                            public void run() {
                                checkForNoMoves();
                            }
                        })));

                this.selectedTile = null;
            } else {
                g.a.c("mahjonggame", "non-matching tiles tapped");
                this.selectedTile.setSelected(false);
                this.selectedTile = tile;
                this.selectedTile.setSelected(true);
            }

        } else {
            g.a.c("mahjonggame", "tile tapped");
            this.selectedTile = tile;
            this.selectedTile.setSelected(true);
        }
    }

    private class TilePosition {
        TilePosition(int row, int column) {
            this.row = row;
            this.column = column;
        }

        TilePosition(TilePosition other) {
            this.row = other.row;
            this.column = other.column;
        }

        /**
         * Compares row and column only.
         */
        boolean matches(TilePosition other) {
            return ((row == other.row) && (column == other.column));
        }

        public int row;
        public int column;
    }

    public void buildBoard() {
        selectedTile = null;

        boardView.b();

        // configure the board by level
        for (int column = 0; column < level.getWidth(); ++column) {
            for (int row = 0; row < level.getHeight(); ++row) {
                for (int z = 0; z < level.getStackDepthAt(row, column); ++z) {
                    // Rows are flipped: with height 8, level row 0 becomes row 7. One position is
                    // added per stack level, so a depth of 3 gives three equal positions.
                    positions.a(new TilePosition((level.getHeight() - (row + 1)), column));
                }
            }
        }

        // in case results in odd numbered positions, add another position
        if ((positions.b % 2) != 0) {
            // For example, 143 positions become 144 and 72 ids are requested.
            positions.a(new TilePosition(positions.c()));
        }

        // get all possible available unique tile icon ids
        iconSet.getShuffledArrayOfIconIds(tileIds, (positions.b / 2));

        // place the above in the board view
        placeTiles(tileIds, positions);
        tileIds.d();
        positions.d();
    }

    public void restoreBoard() {
        selectedTile = null;
        tiles = boardView.a(tiles);
        // Rebuilds the ids from the tiles now on the board: a name seen 4 times gives 2 ids. A
        // name with an odd count gives one id fewer than its tiles need, so placeTiles then finds
        // a mismatch and places nothing.
        for (TileActor tile : tiles) {
            positions.a(new TilePosition(tile.row, tile.column));

            String name = tile.getTileName();
            if (!tileCounts.containsKey(name)) {
                tileCounts.put(name, 0);
            }

            tileCounts.put(name, tileCounts.get(name) + 1);
        }
        tiles.d();

        for (String name : tileCounts.keySet()) {
            for (int i = 0; i < (tileCounts.get(name) / 2); ++i) {
                tileIds.a(new String(name));
            }
        }
        tileIds.e();
        // Cleared so the next restore counts from zero.
        tileCounts.clear();

        placeTiles(tileIds, positions);
        tileIds.d();
        positions.d();
    }

    public interface BoardListener {
        public void onBoardTapped();

        public void onNoMoreMoves();
    }
}
