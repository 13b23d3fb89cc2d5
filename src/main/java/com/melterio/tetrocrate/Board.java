/*
 * Holds a grid of integer cells (0 means empty) for a game where shapes are placed by centred
 * coordinates and full rows and columns are cleared toward the middle. countFullLines marks full
 * lines in fullRows and fullColumns. drawBoard then draws each occupied cell and starts a
 * one-second timer the first time a marked cell is drawn. updateAnimation shrinks scale from that
 * timer and calls clearFullLines at zero, which compacts the grid through cellBuffer. The renderer
 * must be set before drawing, and the grid's size, depth, timer, cells and flags travel through a
 * Parcel.
 */
package com.melterio.tetrocrate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Board implements Parcelable {

	private Random random = new Random();
	int animationMode = 0;
	long animStart;
	float scale = 1.0f;
	boolean animationDone = false;
	private int[][] cells;
	private int[][] cellBuffer;
	private boolean[] fullRows;
	private boolean[] fullColumns;

	int rows;
	int columns;

	float depth = 0;

	BlockRenderer renderer;

	public Board(int rows, int columns, float depth) {

		animStart = -1;
		cells = new int[rows][columns];
		cellBuffer = new int[rows][columns];
		fullRows = new boolean[rows];
		fullColumns = new boolean[columns];

		this.rows = rows;
		this.columns = columns;
		this.depth = depth;
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; cellBuffer is only scratch
	 * space, so it is rebuilt empty rather than stored.
	 */
	Board(Parcel parcel) {
		animStart = -1;
		rows = parcel.readInt();
		columns = parcel.readInt();
		depth = parcel.readFloat();
		animStart = parcel.readLong();

		cells = (int[][]) parcel.readSerializable();

		fullRows = parcel.createBooleanArray();
		fullColumns = parcel.createBooleanArray();

		cellBuffer = new int[rows][columns];

	}

	/**
	 * Maps a centred coordinate to an index: with 10 columns, -4.5 gives round(-4.5 - .5 + 5) = 0
	 * and 4.5 gives 9.
	 */
	private int columnAt(float f) {
		return Math.round((f - .5f + (columns / 2.0f)));
	}

	private void drawCell(GL10 gl, TextureSet ts, int i, int j, float f, float g) {
		int id = getCell(i, j);
		if (id > 0) {
			// Ids cycle over the textures after index 0: with 5 textures, id 5 selects 1 + 4 % 4 =
			// 1.
			ts.select(Shape.TEXTURES[1 + (id - 1) % (Shape.TEXTURES.length - 1)]);

			gl.glPushMatrix();
			gl.glTranslatef(j - columns / 2.0f + .5f+g, i - rows / 2.0f
					+ .5f+f , depth);

			if (isRowFull(i) || isColumnFull(j)) {
				// Only the first marked cell drawn starts the clock and picks a wobble seed, so
				// every cell in the clear shares one start time.
				if (animStart < 0) {
					animStart = System.nanoTime();
					seed = random.nextInt();
				}

				switch (animationMode) {
				case 1:
					applyScale(gl);
					break;
				case 2:
					applyScaleSpin(gl);
					break;
				default:
					applyWobble(gl, i, j);
					break;
				}
			}
			renderer.draw(gl);
			gl.glPopMatrix();
		}
	}

	private void copyColumn(int[][] a, int i, int[][] b, int j) {
		for (int k = 0; k != a.length; ++k) {
			b[k][j] = a[k][i];
		}
	}

	/**
	 * Block entries are (column, row) offsets added to raw indices; an off-grid cell reads -1, so
	 * that position does not fit.
	 */
	private boolean fitsAt(int[][] b, int i, int j) {
		for (int[] element : b) {
			if (getCell(element[1] + i, element[0] + j) != 0) {
				return false;
			}
		}
		return true;
	}

	int seed;

	private int rowAt(float f) {
		return Math.round((f - .5f + (rows / 2.0f)));
	}

	/**
	 * Out-of-range reads yield -1 instead of throwing, which fits and fitsAt treat as occupied.
	 */
	public int getCell(int row, int column) {
		try {
			return cells[row][column];
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}
	}

	public void clear() {
		for (int[] row : cells) {
			Arrays.fill(row, 0);
		}
		Arrays.fill(fullRows, false);
		Arrays.fill(fullColumns, false);
	}

	public void setCell(int i, int j, int value) {
		cells[i][j] = value;
	}

	public void setRenderer(BlockRenderer blockRenderer) {
		renderer = blockRenderer;
	}

	void applyScaleSpin(GL10 gl) {
		gl.glScalef(scale * scale, scale * scale, scale * scale);
		gl.glRotatef((1.0f - scale) * 360, 1, 1, 1);
	}

	void applyWobble(GL10 gl, int i, int j) {
		// t rises from 0 to 1 as scale shrinks; the sines and cosines of a per-cell number plus
		// the seed give each cell its own drift and spin, and the -16t² term pulls cells down as
		// the animation ends.
		float t = (1.0f - scale);
		int x = (i * rows) + j;
		float a = (float) Math.sin(1.0 + 2.4 * x + seed);
		float b = (float) Math.cos(17.0 + 2.13 * x + seed);
		float c = (float) Math.sin(23.0 + 2.33 * x + seed);

		gl.glTranslatef(t * 2 * a, t * 4 * (1.2f + b) - 16 * t * t, t
				* (6 + 5 * c));

		gl.glRotatef(t * 360 * 4 * a * b, b, a, c);

	}

	public boolean isRowFull(int index) {
		return fullRows[index];
	}

	/**
	 * Converts each block's shape-relative centred position to grid indices before testing it.
	 */
	public boolean fits(Shape shape) {
		for (int[] row : shape.getBlocks()) {
			int y = rowAt(shape.getY() + row[1]);

			int x = columnAt(row[0] + shape.getX());
			if (getCell(y, x) != 0) {
				return false;
			}
		}
		return true;
	}

	public boolean drawBoard(GL10 gl, TextureSet ts) {
		renderer.prepare(gl);

		// s stays 1 until scale falls below .5, then becomes (2*scale)²; at scale .25, s = .25, so
		// each full line passed shifts cells by .75.
		float s = scale > .5f ? 1.0f : (scale * 2);
		s = s * s;
		float f;
		float g;
		// Full lines collapse towards the centre, so offsets accumulate outwards from it
		f = 0;
		for (int i = rows / 2 - 1; i >= 0; --i) {
			if (isRowFull(i)) {
				f+=(1.0f - s);
			}
			g = 0;
			for (int j = columns / 2 - 1; j >= 0; --j) {
				drawCell(gl, ts, i, j, f, g);
				if (isColumnFull(j)){
					g+=(1.0f - s);
				}
			}
			g = 0;
			for (int j = columns / 2; j < columns; ++j) {
				drawCell(gl, ts, i, j, f, g);
				if (isColumnFull(j)){
					g-=(1.0f - s);
				}
			}
		}
		f = 0;
		for (int i = rows / 2; i < rows; ++i) {

			if (isRowFull(i)) {
				f-=(1.0f - s);
			}
			g = 0;
			for (int j = columns / 2 - 1; j >= 0; --j) {
				drawCell(gl, ts, i, j, f, g);
				if (isColumnFull(j)){
					g+=(1.0f - s);
				}
			}
			g = 0;
			for (int j = columns / 2; j < columns; ++j) {
				drawCell(gl, ts, i, j, f, g);
				if (isColumnFull(j)){
					g-=(1.0f - s);
				}
			}
		}
		// True when no clear animation is running.
		return animStart < 0;
	}

	/**
	 * Tries every offset, including two cells past each edge, and reports game over only when the
	 * shape fits nowhere.
	 */
	public boolean isGameOver(int[][] b) {
		for (int i = -2; i != rows + 2; ++i) {
			for (int j = -2; j != columns + 2; ++j) {
				if (fitsAt(b, i, j)) {
					return false;
				}
			}
		}
		return true;
	}

	public int countFullLines() {
		int count = 0;
		// Flags start true and are ANDed with each cell being positive, so one empty cell clears
		// its row and column flag; a line both full as row and column counts twice.
		Arrays.fill(fullRows, true);
		Arrays.fill(fullColumns, true);

		for (int i = 0; i != cells.length; ++i) {
			// cellBuffer is zeroed here because clearFullLines relies on unfilled buffer rows
			// being empty.
			Arrays.fill(cellBuffer[i], 0);
			for (int j = 0; j != cells[i].length; ++j) {

				fullRows[i] = fullRows[i] && (cells[i][j] > 0);
				fullColumns[j] = fullColumns[j] && (cells[i][j] > 0);
			}
		}
		for (boolean row : fullRows) {
			if (row) {
				count += 1;
			}
		}

		for (boolean column : fullColumns) {
			if (column) {
				count += 1;
			}
		}
		return count;
	}

	void applyScale(GL10 gl) {
		gl.glScalef(scale, scale, scale);
	}

	public boolean isColumnFull(int index) {
		return fullColumns[index];
	}

	public boolean place(Shape shape) {
		if (fits(shape)) {
			for (int[] row : shape.getBlocks()) {
				setCell(rowAt(shape.getY() + row[1]), columnAt(row[0]
						+ shape.getX()), shape.getColor());
			}
			return true;
		}
		return false;
	}

	public int firstFullRow() {
		// Returns the centred coordinate: with 20 rows, index 3 gives -7; returns 0 when no row is
		// full.
		int q = -rows / 2;
		for (boolean row : fullRows) {
			if (row) {
				return q;
			}
			++q;
		}
		return 0;
	}

	void setAnimationMode(int value) {
		animationMode = value;
	}

	public int firstFullColumn() {
		int q = -columns / 2;
		for (boolean column : fullColumns) {
			if (column) {
				return q;
			}
			++q;
		}
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int countFullRows() {
		int q = 0;
		for (boolean row : fullRows) {
			if (row) {
				++q;
			}
		}
		return q;
	}

	public int countFullColumns() {
		int q = 0;
		for (boolean column : fullColumns) {
			if (column) {
				++q;
			}
		}
		return q;
	}

	public static final Parcelable.Creator CREATOR = new BoardCreator();

	public void clearFullLines() {
		// Kept upper-half rows are packed into cellBuffer from the centre outward; with 4 rows and
		// row 1 full, row 0 moves to buffer row 1 and buffer row 0 stays empty.
		int sright = cells.length / 2;
		int dright = sright;

		for (int sleft = cells.length / 2 - 1; sleft >= 0; --sleft) {
			if (!fullRows[sleft]) {
				System.arraycopy(cells[sleft], 0, cellBuffer[--dright], 0,
						cells[sleft].length);
			}
		}
		dright = cells.length / 2;
		for (sright = cells.length / 2; sright < cells.length; ++sright) {
			if (!fullRows[sright]) {
				System.arraycopy(cells[sright], 0, cellBuffer[dright++], 0,
						cells[sright].length);
			}
		}

		// cells is emptied before columns are copied back so gaps left by removed columns read as
		// empty.
		for (int[] row : cells) {
			Arrays.fill(row, 0);
		}

		sright = cells[0].length / 2;
		dright = sright;

		for (int sleft = cells[0].length / 2 - 1; sleft >= 0; --sleft) {
			if (!fullColumns[sleft]) {
				copyColumn(cellBuffer, sleft, cells, --dright);
			}
		}
		dright = cells[0].length / 2;
		for (sright = cells[0].length / 2; sright < cells[0].length; ++sright) {
			if (!fullColumns[sright]) {
				copyColumn(cellBuffer, sright, cells, dright++);
			}
		}

		Arrays.fill(fullRows, false);
		Arrays.fill(fullColumns, false);

		// Resetting the timer lets the next full line start a new animation.
		animStart = -1;
	}

	boolean isAnimationDone() {
		return animationDone;
	}

	public boolean updateAnimation() {
		animationDone = false;
		// Scale falls linearly over one second: 0.5 s after the start it is 0.5.
		scale = (animStart >= 0) ? (1.0f - ((System.nanoTime() - animStart) / 1.0e9f)) : 1.0f;
		if (scale <= 0.0f) {
			clearFullLines();
			animationDone = true;
		}
		return animStart < 0;

	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(rows);
		parcel.writeInt(columns);
		parcel.writeFloat(depth);
		parcel.writeLong(animStart);

		// cells is written as a Serializable object, since a two-dimensional int array is
		// Serializable.
		parcel.writeSerializable(cells);

		parcel.writeBooleanArray(fullRows);
		parcel.writeBooleanArray(fullColumns);

	}
}
