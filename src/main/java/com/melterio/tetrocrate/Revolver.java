/*
 * Runs a game mode built on Game with a level counter, shape rotation by key or touch chosen by
 * the Rotation preference, and a set of shape kinds that grows with the level. spawnShape moves
 * the preview into the active shape, raises the level once enough shapes have spawned and picks
 * the next preview; drawFrame then draws the level banner from levelRenderer over the base frame.
 * levelRenderer exists only after onSurfaceCreated and the level-up sound only after attach. Input
 * handlers, reset and spawning lock on this, so they do not interleave.
 */
package com.melterio.tetrocrate;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Revolver extends Game
{
	final int MOVE_RIGHT = 1;
	final int MOVE_LEFT = -1;
	final int MOVE_NONE = 0;
    final int STATE_PLAYING = 1;
    final int STATE_PAUSED = 2;
    final int STATE_OVER = 3;
    final int STATE_WON = 4;
    LevelRenderer levelRenderer;
    MediaPlayer levelUpSound;
	/**
	 * Current level, starting at 0; it also limits which shape kinds may spawn and is saved in the
	 * Parcel.
	 */
	int lineCount2 = 0;
    /**
     * Parsed from the Rotation preference: 0 rotates by dragging, 1 rotates on a tap off the
     * shape, 2 uses the volume keys, 3 the back key and 4 the menu key.
     */
    int rotationMode = 0;
	protected Random random = new Random();

    Revolver()
	{
		super();
		activeShape = new ShapeEx();
		previewShape = new ShapeEx();
		hud.setLabel(2, "Level: ");
	}
	/**
	 * Reads lineCount2 after the base state, matching the order used in writeToParcel.
	 */
	Revolver(Parcel in) { super(in); lineCount2 = in.readInt(); }
    
	@Override
	public String getModeName() {
		return "Revolver";
	}
	
	@Override
	public void checkAchievements(int rows) {
		if (lineCount >= 100) unlockAchievement(R.string.achievement_revolver_100);
		if (lineCount >= 250) unlockAchievement(R.string.achievement_revolver_250);
		if (lineCount >= 500) unlockAchievement(R.string.achievement_revolver_500);
		if (lineCount >= 1000) unlockAchievement(R.string.achievement_revolver_1000);
		if (score >= 10000) unlockAchievement(R.string.achievement_revolver_advanced);
		if (score >= 25000) unlockAchievement(R.string.achievement_revolver_pro);
		if (score >= 50000) unlockAchievement(R.string.achievement_revolver_expert);
		if (score >= 100000) unlockAchievement(R.string.achievement_revolver_master);
		if (score >= 250000) unlockAchievement(R.string.achievement_revolver_grand_master);
		if (score >= 500000) unlockAchievement(R.string.achievement_revolver_guru);
		if (score >= 1000000) unlockAchievement(R.string.achievement_revolver_overlord);
		// The cross achievements take priority over the line-count ones; for example, one row plus
		// one column cleared together unlocks the cross achievement, not a line-count one.
		if (rows > 0) {
			int clearedRows = board.getClearedRowCount();
			int clearedColumns = board.getClearedColumnCount();
			if (clearedRows == 1 && clearedColumns == 1)
				unlockAchievement(R.string.achievement_revolver_cross);
			else if (clearedRows == 2 && clearedColumns == 2)
				unlockAchievement(R.string.achievement_revolver_double_cross);
			else switch (rows) {
			case 3: unlockAchievement(R.string.achievement_revolver_3_lines); break;
			case 4: unlockAchievement(R.string.achievement_revolver_4_lines); break;
			case 5: unlockAchievement(R.string.achievement_revolver_5_lines); break;
			case 6: unlockAchievement(R.string.achievement_revolver_6_lines); break;
			}
		}
	}

	@Override
	public void attach(GLSurfaceView view, Handler handler)
	{
		super.attach(view, handler);
		// Any player from an earlier attach is released first, so reattaching does not keep an old
		// one alive.
		if (levelUpSound != null) levelUpSound.release();
		levelUpSound = MediaPlayer.create(view.getContext(), R.raw.levelup);
	}

    public static final Parcelable.Creator CREATOR = new RevolverCreator();

	@Override
	public int getLeaderboardId() {
		return R.string.leaderboard_revolver;
	}
	
	@Override
	public boolean drawFrame(GL10 gl)
	{
		// The non-short-circuit & makes both the level banner update and the base frame run every
		// frame; the banner is drawn afterwards so it appears on top.
		boolean draw = levelRenderer.update() & super.drawFrame(gl);
	    levelRenderer.draw(gl);
		return draw;
	}
	
	@Override
	protected boolean canSpawn() {
		// A spawn is allowed only if all four orientations of both the active and the preview
		// shape fit, since either may later be rotated in place.
		return board.canPlace(activeShape.getBlocksForOrientation(0)) &&
				board.canPlace(activeShape.getBlocksForOrientation(1)) &&
				board.canPlace(activeShape.getBlocksForOrientation(2)) &&
				board.canPlace(activeShape.getBlocksForOrientation(3)) &&
				board.canPlace(previewShape.getBlocksForOrientation(0)) &&
				board.canPlace(previewShape.getBlocksForOrientation(1)) &&
				board.canPlace(previewShape.getBlocksForOrientation(2)) &&
				board.canPlace(previewShape.getBlocksForOrientation(3));
	}
	
    @Override
    public boolean shouldQuit(int keyCode) {
    	synchronized (this) {
	    	// Returns true when the key was used as a rotation in the current mode; volume up and
	    	// down rotate in opposite directions in mode 2.
	    	if ((keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP && rotationMode == 2) ||
	    		(keyCode == android.view.KeyEvent.KEYCODE_BACK && rotationMode == 3) ||
	    		(keyCode == android.view.KeyEvent.KEYCODE_MENU && rotationMode == 4))
	    	{
	    		shiftShape(1);
	    		return true;
	    	} else if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN && rotationMode == 2) {
	    		shiftShape(-1);
	    		return true;
	    	}
	    	return false;
    	}
    }
    
    @Override
    public void dropShape() {
    	// While a drag is still in progress the drop is left to updateDrag.
    	if (updateDrag())
    		return;
    	// Check for snap to grid
    	if (activeShape.alignToGrid(-shapeOffset.x, -shapeOffset.y) || rotationMode != 0) {
    		super.dropShape();
    		return;
    	}
    	// Get the angle of the touch relative to the shape center
    	float angle = (float)Math.atan2(activeShape.getPosX() - touchPoint.x, activeShape.getPosY() - touchPoint.y);
    	
    	// Get the angle of the point on the shape relative to the shape center
    	angle -= (float)Math.atan2(shapeOffset.x, shapeOffset.y);
    	// The angle is in radians and 57.29578 is 180/π, so the rotation is set in whole degrees;
    	// a difference of π/2 gives 90.
    	activeShape.setRotation((int)(angle * 57.29578));    	
    }
    
    @Override
    public void onTouchRelease(float x, float y)
    {
    	synchronized (this) {
    		if (isTouchOnBoard(x, y)) {
		    	// In mode 1 a tap off the shape and farther than 1.25 cells from the preview
		    	// rotates the active shape, while taps on the shape or near the preview keep the
		    	// default behaviour.
		    	if (isTouchingShape() || rotationMode != 1 || (Math.abs(touchPoint.y - previewShape.getPosY()) < 1.25f && Math.abs(touchPoint.x - previewShape.getPosX()) < 1.25f))
		    		super.onTouchRelease(x, y);
		    	else
		    		shiftShape(1);
    		}
    	}
    }
    
    public void shiftShape(int direction)
    {
		// Orientation changes only when the shape accepts the rotation, and clamping keeps the
		// turned shape inside the board.
		if (((ShapeEx)activeShape).startRotation(direction)) {
	    	activeShape.setOrientation(activeShape.getOrientation() + direction);
			activeShape.clampToBounds(boardWidth, boardHeight);
	    	enableOnDemandRender();
		}
    }

    @Override
    public void reset() {
    	synchronized (this) {
	    	// The level is cleared before the base reset, and the HUD's slot 2 is refreshed
	    	// afterwards to show 0.
	    	lineCount2 = 0;
	    	super.reset();
			hud.setValue(2, Integer.toString(lineCount2));
		}
    }
    
    @Override
    public void loadPreferences()
    {		
		// Only the first character is used, so "3" gives mode 3; this is set before the base
		// preferences are loaded.
		rotationMode = preferences.getString("Rotation", "0").charAt(0) - '0';
		super.loadPreferences();
    }
	
	@Override
	protected void spawnShape()
	{
		synchronized (this)
		{
			activeShape.setState(previewShape.getKind(), previewShape.getOrientation());

			int next = 0;
			// A level is gained once shapeCount passes (L+1)*16 + L²/10 + L³/21 with integer
			// division, for example 16 at L=0, 32 at L=1 and 65 at L=3, and only while L+7 is
			// below the number of kinds.
			if ((shapeCount > (lineCount2 + 1) * 16 + lineCount2 * lineCount2 / 10 + lineCount2 * lineCount2 * lineCount2 / 21) && (lineCount2 + 7 < previewShape.getKindCount())) {
    			levelRenderer.show("Level " + ++lineCount2, 0, 0, -1);
    			playSound(levelUpSound);
				hud.setValue(2, Integer.toString(lineCount2));
				// With the new level L the next kind is min(kinds-1, L+6)+1, so reaching level 1
				// offers kind 8 at once as the preview.
				next = Math.min(previewShape.getKindCount() - 1, lineCount2 + 7 - 1) + 1;		
    			previewShape.startSpread();
			} else {
				for (;;) {
					// Kinds are drawn from 1 to min(kinds, L+7); from level 7 on, half of the
					// picks among the first seven kinds are redrawn, and a kind equal to the
					// active or preview shape is always redrawn.
					next = typeRandom.nextInt(Math.min(previewShape.getKindCount(), lineCount2 + 7)) + 1;	
					if (next <= 7 && random.nextInt(2) != 0 && lineCount2 >= 7) continue;
					if (next == activeShape.getKind() || next == previewShape.getKind()) continue;
					break;
				}
    			previewShape.startPulse();
			}	
			previewShape.setState(next, typeRandom.nextInt(4));
			activeShape.clampToBounds(boardWidth, boardHeight);
	    	activeShape.startFall();
	    	
	    	// Re-enable on demand rendering
	    	enableOnDemandRender();
	    	// Counted after each spawn, so the level threshold check above sees the number of
	    	// shapes spawned so far.
	    	shapeCount++;	    	
		}
	}
	
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	super.onSurfaceCreated(gl, config);
    	// levelRenderer is created here with the font prepared by the base class, so drawFrame
    	// cannot run before the surface exists.
    	levelRenderer = new LevelRenderer(font);
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base state so the Parcel constructor reads it in the same order.
        out.writeInt(lineCount2);
    }
}
