package com.melterio.tetrocrate;

import android.os.Parcel;
import android.os.Parcelable;

import javax.microedition.khronos.opengles.GL10;

public class Shape
implements Parcelable {

	public static final Creator CREATOR = new ShapeCreator();

	protected static int[][][] shapeTemplates = new int[][][] {
		{ new int[]{ 0, -1 }, new int[]{ 0, 0 }, new int[]{ 0, 1 }, new int[]{ 1, 1 } },
		{ new int[]{ 0, -1 }, new int[]{ 0, 0 }, new int[]{ 0, 1 }, new int[]{-1, 1 } },
		{ new int[]{ 0, -1 }, new int[]{ 0, 0 }, new int[]{ 0, 1 }, new int[]{ 0, 2 } },
		{ new int[]{ 0, 0 }, new int[]{ 0, 1 }, new int[]{ 1, 1 }, new int[]{ 1, 0 } },
		{ new int[]{ 0, 0 }, new int[]{ 1, 0 }, new int[]{-1, 1 }, new int[]{ 0, 1 } },
		{ new int[]{-1, 0 }, new int[]{ 0, 0 }, new int[]{ 0, 1 }, new int[]{ 1, 1 } },
		{ new int[]{-1, 0 }, new int[]{ 0, 0 }, new int[]{ 1, 0 }, new int[]{ 0,-1 } },
	};

	protected static int[][][][] rotatedTemplates = buildRotations(shapeTemplates);

	/**
	 * Shared with every Shape through the static table, so writing into these arrays changes all
	 * shapes.
	 */
	protected int[][][][] rotatedBlocks = rotatedTemplates;

	/**
	 * Slot 0 is a placeholder because kind is 1-based.
	 */
	public static int[] colorDrawables = new int[]{ 0,
		R.drawable.green, R.drawable.violet, R.drawable.red,
		R.drawable.orange, R.drawable.blue, R.drawable.cyan,
		R.drawable.yellow,
	};

	int kind = 1;

	long fallStart = -1;

	float posX = 0;
	float posY = 0;
	float depth = 0;
	long rotation = 0;
	int orientation = 0;
	float spareX = 0;
	float spareY = 0;
	float spareZ = 0;
	float scale = 1;

	long clearStart = -1;
	float animOffset = 0;

	long pulseStart = -1;
	long spreadStart = -1;
	long slideStart = -1;
	float pulseScale = 1;
	float spread = 0;
	float slide = 0;

	float startX;
	float startY;
	float startScale;

	boolean useAlpha = true;

	boolean finished;

	float[] diffuseColor = { 1F, 1F, 1F, 1F };
	float[] emissiveColor = { 0F, 0F, 0F, 0F };

	BlockRenderer blockRenderer;
	ShadowRenderer shadowRenderer;

	/**
	 * Builds the four quarter-turn copies of every template. Index 0 is the template array itself,
	 * not a copy. Each cell is turned r*90 degrees (57.29578 degrees per radian), with its angle
	 * taken from the y axis by atan2(p, q). Rounding removes float error, so (0, 1) at r = 1
	 * becomes (round(sin 90°), round(cos 90°)) = (1, 0).
	 */
	public static int[][][][] buildRotations(int[][][] shapeTemplates) {
		int[][][][] rotations;
		rotations = new int[4][][][];
		rotations[0] = shapeTemplates;
		for (int r = 1; r != 4; ++r) {
			float rRad;
			rotations[r] = new int[shapeTemplates.length][][];
			rRad = (float) ((r * 90) / 57.29578);
			int counter = 0;
			for (int[][] template : shapeTemplates) {
				rotations[r][counter] = new int[template.length][2];
				int j = 0;
				for (int[] template2 : template) {
					float p = template2[0];
					float q = template2[1];
					float radius = (float) Math.sqrt(p * p + q * q);
					float rad = (float) Math.atan2(p, q);
					rotations[r][counter][j][0] = (int) Math.round(radius * Math.sin(rRad + rad));
					rotations[r][counter][j][1] = (int) Math.round(radius * Math.cos(rad + rRad));
					j += 1;
				}
				++counter;
			}
		}
		return rotations;
	}

	/**
	 * Construct shape from incoming parcel data
	 * @param in parcel with incoming data
	 */
	Shape(Parcel in) {
		// Must read in the same order as writeToParcel. Renderers and the pulse, spread and slide
		// state are not carried over.
		kind = in.readInt();
		orientation = in.readInt();
		posX = in.readFloat();
		posY = in.readFloat();
		depth = in.readFloat();
		scale = in.readFloat();
		fallStart = in.readLong();
		clearStart = in.readLong();
	}

	/**
	 * Construct a new shape
	 */
	public Shape() {
	}

	/**
	 * Begin falling
	 */
	public void startFall() {
		fallStart = System.nanoTime();
	}

	/**
	 * Set the scale of the block
	 * @param scale new block scale
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Set the position of the block
	 * @param x new x position
	 * @param y new y position
	 */
	public void setPosition(float x, float y) {
		posX = x;
		posY = y;
	}

	/**
	 * Set the position and depth of the shape
	 * @param x new x position
	 * @param y new y position
	 * @param z new depth
	 */
	public void setPositionWithDepth(float x, float y, float z) {
		posX = x;
		posY = y;
		depth = z;
	}

	/**
	 * Set the orientation of the block
	 * @param o new orientation
	 */
	public void setOrientation(int o) {
		orientation = (o + 4) % 4;
	}

	/**
	 * Set the kind and orientation of the block
	 * @param k new kind to set
	 * @param o new orientation
	 */
	public void setState(int k, int o) {
		kind = k;
		orientation = o;
	}

	/**
	 * Swap the state of two blocks
	 * @param s block to swap kind and orientation with
	 */
	public void swapState(Shape s) {
		// Only kind and orientation are exchanged. Position and animations stay with each shape.
		int k = kind;
		int o = orientation;
		kind = s.kind;
		orientation = s.orientation;
		s.kind = k;
		s.orientation = o;
	}

	/**
	 * Set the shadow renderer
	 * @param renderer new shadow renderer
	 */
	public void setShadowRenderer(ShadowRenderer renderer) {
		shadowRenderer = renderer;
	}

	/**
	 * Set the block renderer
	 * @param renderer new block renderer
	 */
	public void setBlockRenderer(BlockRenderer renderer) {
		blockRenderer = renderer;
	}

	/**
	 * Set whether block should use alpha channel
	 * @param useAlpha whether to use alpha channel
	 */
	public void setUseAlpha(boolean useAlpha) {
		this.useAlpha = useAlpha;
	}

	/**
	 * Draw the shape
	 * @param gl OpenGL state
	 * @return whether the clear and fall animations are finished
	 */
	public boolean draw(GL10 gl, RenderState state) {
		if (scale > 0.99F) {
			gl.glPushMatrix();
			gl.glTranslatef(posX / scale, posY / scale, depth);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			state.bindTexture(R.drawable.shadow);
			for (final int[] b : getBlocks()) {
				gl.glPushMatrix();
				gl.glRotatef(-rotation, 0, 0, 1);
				gl.glTranslatef(b[0], b[1], -1.5F);
				shadowRenderer.draw(gl);
				gl.glPopMatrix();
			}
			gl.glDisable(GL10.GL_BLEND);
			gl.glPopMatrix();
		}
		gl.glPushMatrix();
		float slideOffsetX = 0;
		float slideOffsetY = 0;
		float slideOffsetScale = 0;
		if (slide > 0) {
			// slide runs from 1 to 0, so the shape is drawn at its start values first and ends at
			// its current position and scale.
			slideOffsetX = slide * (startX - posX);
			slideOffsetY = slide * (startY - posY);
			slideOffsetScale = slide * (startScale - scale);
			gl.glTranslatef(slideOffsetX, slideOffsetY, 0);
		}
		gl.glScalef(scale + slideOffsetScale, scale + slideOffsetScale, scale + slideOffsetScale);
		// Divided by the scale because glScalef has already been applied, so the position stays in
		// unscaled units. The slide offset was translated before the scale.
		gl.glTranslatef(posX / (scale + slideOffsetScale), posY / (scale + slideOffsetScale), (depth - animOffset) / (slideOffsetScale + scale));
		try {
			// Kinds past the last colour wrap back to colour 1. With 8 entries, kind 9 gives (8 %
			// 7) + 1 = 2.
			state.bindTexture(colorDrawables[(kind - 1) % (colorDrawables.length - 1) + 1]);
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw e;
		}
		// Below full size, the bounding box of the cells is centred on the position.
		if (scale < 0.99F) {
			int maxX = 0;
			int maxY = 0;
			int minX = 0;
			int minY = 0;
			for (final int[] b : getBlocks()) {
				maxX = Math.max(b[0], maxX);
				maxY = Math.max(b[1], maxY);
				minX = Math.min(b[0], minX);
				minY = Math.min(b[1], minY);
			}
			gl.glTranslatef(-(maxX + minX) / 2F, -(minY + maxY) / 2F, 0);
		} else {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (useAlpha) {
				blockRenderer.setAlpha(0.75F);
			}
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, diffuseColor, 0);
		}
		gl.glScalef(pulseScale, pulseScale, pulseScale);
		blockRenderer.prepare(gl, true);
		for (final int[] b : getBlocks()) {
			gl.glPushMatrix();
			gl.glRotatef(-rotation + spread * 90, 0, 0, 1);
			gl.glTranslatef(b[0] * (spread + 1), b[1] * (spread + 1), 0);
			blockRenderer.draw(gl);
			gl.glPopMatrix();
		}
		blockRenderer.setAlpha(1);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, emissiveColor, 0);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		// Only clear and fall count here. Pulse, spread and slide are not checked.
		return clearStart < 0 && fallStart < 0;
	}

	/**
	 * Get block kind
	 * @return block kind
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Set block rotation
	 * @param rotation new block rotation
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Align a shape to the pie grid
	 * @param pieWidth width of the pie
	 * @param pieHeight height of the pie
	 */
	public void alignToGrid(int pieWidth, int pieHeight) {
		// An even dimension puts cell centres on half units. For pieHeight 10, x = 0.5, so posX
		// 2.3 goes to round(2.8) - 0.5 = 2.5. An odd dimension gives 0.
		final float y = (pieWidth + 1) % 2 / 2F;
		final float x = (pieHeight + 1) % 2 / 2F;
		posX = Math.round(posX + x) - x;
		posY = Math.round(posY + y) - y;
		clampToBounds(pieWidth, pieHeight);
	}

	/**
	 * Perform hit detection for a block
	 * @param x x-coordinate of hit
	 * @param y y-coordinate of hit
	 */
	public boolean hitTest(float x, float y) {
		for (final int[] b : getBlocks()) {
			// x and y must be relative to the shape position. Each cell accepts hits within 0.75
			// of its centre.
			if (Math.abs(b[0] - x) < 0.75F && Math.abs(b[1] - y) < 0.75F) {
				return true;
			}
		}
		return false;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Clamp the shape position so it falls inside the pie grid
	 * @param pieWidth width of the pie grid
	 * @param pieHeight height of the pie grid
	 */
	public void clampToBounds(int pieWidth, int pieHeight) {
		final float y = (pieWidth + 1) % 2 / 2F;
		final float x = (pieHeight + 1) % 2 / 2F;
		final float minX = -pieHeight / 2F + 0.5F;
		// Integer division is used here. pieHeight 10 gives the range -4.5 to 4.5, and 9 gives -4
		// to 4.
		final float maxX = pieHeight / 2 - x;
		final float minY = -pieWidth / 2F + 0.5F;
		final float maxY = pieWidth / 2 - y;
		for (final int[] b : getBlocks()) {
			if (posX + b[0] < minX) {
				posX = minX - b[0];
			}
			if (posX + b[0] > maxX) {
				posX = maxX - b[0];
			}
			if (posY + b[1] < minY) {
				posY = minY - b[1];
			}
			if (posY + b[1] > maxY) {
				posY = maxY - b[1];
			}
		}
	}

	/**
	 * Get block templates for an orientation
	 * @param o block orientation
	 * @return array of blocks in orientation
	 */
	public int[][] getBlocksForOrientation(int o) {
		return rotatedBlocks[(o + 4) % 4][kind - 1];
	}

	/**
	 * Get x position of the shape
	 * @return x position
	 */
	public float getPosX() {
		return posX;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get y position of the shape
	 * @return y position
	 */
	public float getPosY() {
		return posY;
	}

	/**
	 * Start clearing block from grid
	 */
	public void startClearing() {
		// Stops the fall so it no longer overwrites animOffset.
		fallStart = -1;
		clearStart = System.nanoTime();
	}

	/**
	 * Start "pulse" animation for block
	 */
	public void startPulse() {
		pulseStart = System.nanoTime();
	}

	/**
	 * Start "spread" animation for block
	 */
	public void startSpread() {
		spreadStart = System.nanoTime();
	}

	/**
	 * Start "slide" animation for block
	 */
	public void startSlide() {
		// Records where the slide eases back from, so the new position must be set after this
		// call.
		startX = posX;
		startY = posY;
		startScale = scale;
		slideStart = System.nanoTime();
	}

	/**
	 * Is the clear animation idle?
	 * @return is animation idle?
	 */
	public boolean isClearIdle() {
		return clearStart < 0;
	}

	/**
	 * Find whether the clear animation finished during the last update
	 * @return true if the clear animation has just finished
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Update block animations
	 * @return whether all animations are idle
	 */
	public boolean update() {
		finished = false;
		if (clearStart >= 0) {
			// One unit is 1/6 s. The offset climbs 0 to 1 over that time, and finished stays true
			// for that single update only.
			final float clearTime = (System.nanoTime() - clearStart) / 166666666F;
			animOffset = clearTime;
			if (animOffset >= 1) {
				animOffset = 0;
				clearStart = -1;
				finished = true;
			}
		}
		// This runs after the clear step, so an active fall overrides the clear offset.
		// startClearing cancels the fall to avoid that.
		if (fallStart >= 0) {
			final float fallTime = (System.nanoTime() - fallStart) / 7812500F;
			// depth is taken as negative. animOffset starts at depth / 1.5 and rises to 0 along a
			// square-root curve. For depth -3 it starts at -2 and ends once sqrt(t) reaches 2, at
			// t = 4 units (31.25 ms).
			animOffset = (float) Math.sqrt((fallTime)) + depth / 1.5F;
			if (animOffset >= 0) {
				animOffset = 0;
				fallStart = -1;
			}
		}
		if (pulseStart >= 0) {
			final float pulseTime = (System.nanoTime() - pulseStart) / 166666666F;
			// Peaks at 1.3, then ends after 2.4 units (400 ms), where it snaps back to 1.
			pulseScale = 0.3F + (float) Math.sin(pulseTime);
			if (pulseTime >= 2.4) {
				pulseScale = 1F;
				pulseStart = -1;
			}
		}
		if (spreadStart >= 0) {
			final float spreadTime = (System.nanoTime() - spreadStart) / 166666666F;
			// Counts down from 2 to 0 over two units, about 333 ms.
			spread = 2 - spreadTime;
			if (spread <= 0) {
				spread = 0;
				spreadStart = -1;
			}
		}
		if (slideStart >= 0) {
			final float slideTime = (System.nanoTime() - slideStart) / 200000000F;
			// Eases from 1 to 0 over 200 ms.
			slide = 1 - (float) Math.sqrt(slideTime);
			if (slide <= 0) {
				slide = 0;
				slideStart = -1;
			}
		}
		return clearStart < 0 && fallStart < 0 && pulseStart < 0 && spreadStart < 0 && slideStart < 0;
	}

	/**
	 * Get number of blocks in this shape
	 * @return number of components this shape contains
	 */
	public int getBlockCount() {
		return getBlocks().length;
	}

	/**
	 * Get the number of block kinds
	 * @return the number of available block kinds
	 */
	public int getKindCount() {
		return rotatedBlocks[0].length;
	}

	/**
	 * Get all blocks in this shape
	 * @return all blocks in this shape
	 */
	public int[][] getBlocks() {
		try {
			// kind is 1-based, so kind 0 or a kind above getKindCount() throws. Adding 4 lets
			// orientations from -4 to -1 still index correctly.
			return rotatedBlocks[(orientation + 4) % 4][kind - 1];
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw e;
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(kind);
		out.writeInt(orientation);
		out.writeFloat(posX);
		out.writeFloat(posY);
		out.writeFloat(depth);
		out.writeFloat(scale);
		out.writeLong(fallStart);
		out.writeLong(clearStart);
	}
}
