/*
 * Game runs one block-placing puzzle session. It is both the OpenGL renderer of a GLSurfaceView
 * and a Parcelable snapshot of the session. Touch handlers turn screen pixels into a world-space
 * touch point under the object lock, then drag the active or preview shape or start a drop.
 * onDrawFrame, under the same lock, calls renderFrame, which advances animations, places a
 * finished shape, clears lines, scores, spawns the next shape and detects the end. Results reach
 * the activity as Handler messages. activate must run before any input or drawing, and
 * onSurfaceCreated before onSurfaceChanged, since they set up the view, handler, sounds, font and
 * textures those paths use.
 */
package com.melterio.tetrocrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Game implements GLSurfaceView.Renderer, Parcelable {
  BackdropRenderer   backdrop;
  protected Board    board;
  TableBackgroundRenderer     tableBackground;
  boolean            dragging;
  BitmapFont         font;
  Hud                hud ;
  OverlayRenderer    overlay;
  RenderState        textures;
  ShadowRenderer     collisionListener;
  MediaPlayer[]      sounds;
  BlockRenderer      shapeListener;
  ScorePopupRenderer scorePopups;
  
  /**
   * Points indexed by the number of lines one placement clears, from 0 to 6, so renderFrame
   * expects clearLines to return a value in that range.
   */
  private int[]      scoreTable;
  
  protected Shape    activeShape;
  protected Shape    previewShape;
  boolean            sizeChangePending = false;
  /**
   * Rest position of the preview shape, set in onSurfaceChanged; the preview returns here at half
   * scale after a drag or swap.
   */
  float              previewX = 0 , previewY = 0;
  /**
   * Shrinks the view vertically; onSurfaceChanged sets it to 0.85 on short portrait screens and to
   * 1 otherwise, and updateTouchPoint and the frustum both use it.
   */
  float              scale = 1;
  
  private float[]    ambientLight  = { 0.2f, 0.2f, 0.2f, 1.0f};
  private float[]    diffuseLight  = { 0.8f, 0.8f, 0.8f, 1.0f};
  private float[]    specularLight = {1.0f, 1.0f, 1.0f, 1.0f};
  /**
   * The w of 1 makes light 0 positional; dragShape moves x and y to follow the active shape when
   * dynamicLights is on.
   */
  private float[]    lightPosition = {0.0f, 0.0f, 0.0f, 1.0f};
  private float[]    lightDirection = {0.0f, 0.0f, -1.0f};

  private Context    context;
  int                score = 0;
  long               elapsedNanos    = 0;
  long               startNanos      = 0;
  boolean            soundEnabled    = true;
  boolean            vibrationEnabled= true;
  /**
   * Used both as an index into sounds and as the board's clear animation mode, parsed from the
   * first digit of the Animation preference.
   */
  int                animationStyle  = 0;
  boolean            transparentShape= true;
  boolean            dynamicLights = true;
  boolean            easyTap       = true;
  int                shapeCount    = 0;
  int                lineCount      = 0;
  boolean            gameOver      = false;
  private Handler    handler;
  private GLSurfaceView      surfaceView;
  SharedPreferences  preferences;
  private Vibrator   vibrator;
  /**
   * True while the view renders continuously; the enable and disable methods flip it so
   * setRenderMode is called only on an actual change.
   */
  boolean            onDemandRender = true;
  /**
   * Starts at 1 so updateTouchPoint never divides by zero before the first onSurfaceChanged.
   */
  private int        screenWidth = 1, screenHeight = 1;
  /**
   * Depth, board width and board height all come from getInitialDepth, so the board is square and
   * a subclass can resize everything through that one override.
   */
  protected float    depth      = getInitialDepth();
  protected int      blocksW    = getInitialDepth();
  protected int      blocksH    = getInitialDepth();
  /**
   * Minimum long-side to short-side ratios; onSurfaceChanged widens the short side to reach them
   * so the board and preview both fit.
   */
  private float      minAspectY  = 1.55f;
  private float      minAspectX  = 1.55f;
  private float      aspectX   = 1, aspectY   = 1;
  /**
   * Offsets from the touch point to each shape's centre, recorded on touch down, so a drag keeps
   * the grab point under the finger.
   */
  protected PointF   shapeOffset= new PointF(0 , 0);
  protected PointF   previewOffset= new PointF(0 , 0);
  protected PointF   touchPoint = new PointF(0 , 0);

  /**
   * Separate generators for shape type and rotation.
   */
  protected Random   typeRandom = new Random();
  protected Random   rotationRandom = new Random();
  
  /**
   * Builds renderers and the score table but leaves board null, which is how activate tells a
   * fresh game from a restored one.
   */
  public Game() {
    tableBackground = new TableBackgroundRenderer(blocksW , blocksH , -depth - 2);
    hud             = new Hud();
    overlay         = new OverlayRenderer();
    scoreTable      = new int[7];
    scoreTable[0]   = 0;
    scoreTable[1]   = 25;
    scoreTable[2]   = 100;
    scoreTable[3]   = 250;
    scoreTable[4]   = 1000;
    scoreTable[5]   = 5000;
    scoreTable[6]   = 10000;
    activeShape     = new Shape();
    previewShape    = new Shape();
    hud.setLabel(0 , "Best: ");
    hud.setLabel(1 , "Lines: ");
  }

  public String getModeName() {
    return "Challenge";
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; the restored board is non-null,
   * so activate skips newGame and keeps the saved session.
   */
  Game(Parcel parcel) {
    tableBackground = new TableBackgroundRenderer(blocksW , blocksH , -depth - 2);
    hud             = new Hud();
    overlay         = new OverlayRenderer();
    scoreTable      = new int[7];
    scoreTable[0]   = 0;
    scoreTable[1]   = 25;
    scoreTable[2]   = 100;
    scoreTable[3]   = 250;
    scoreTable[4]   = 1000;
    scoreTable[5]   = 5000;
    scoreTable[6]   = 10000;
    gameOver = (parcel.readByte() != 0);
    hud      = parcel.readParcelable(Hud.class.getClassLoader());
    activeShape  = parcel.readParcelable(Shape.class.getClassLoader());
    previewShape = parcel.readParcelable(Shape.class.getClassLoader());
    board    = parcel.readParcelable(Board.class.getClassLoader());
    score    = parcel.readInt();
    elapsedNanos = parcel.readLong();
    lineCount = parcel.readInt();
    shapeCount = parcel.readInt();
  }
  
  /**
   * Parcelable requires a static field with this exact name to rebuild Game objects from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new GameCreator();

  /**
   * Stop on-demand animation and switch the view back to rendering
   * only when a render is requested.
   */
  private void disableOnDemandRender ()
  {
    if (onDemandRender) {
      onDemandRender = false;
      surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
  }
  
  /**
   * Function for key and value naming in SharedPreferences.
   * 
   * The purpose of this function is to make unique prefixes for
   * the key/value strings kept in SharedPreferences so as to allow
   * different game types to coexist without any collisions.
   * 
   * @param  base  A base key
   * @return The given base if this is a Challenge mode game, otherwise a
   *         concatenation of the subclass name and the base.
   */
  String keyName (String base)
  {
    // For example, a subclass named Zen stores its best score under "Zenbest", while the base game
    // uses "best".
    return getClass() == Game.class ? base : getClass().getSimpleName() + base;
  }
  
  /**
   * Runs after every placement and sends an unlock each time a threshold is met, not only the
   * first time. The cross checks come before the line-count switch, so clearing two rows and two
   * columns unlocks double cross and not the four-line achievement.
   */
  public void checkAchievements (int lines)
  {
    if (lineCount >= 100)   unlockAchievement(R.string.achievement_challenge_100);
    if (lineCount >= 250)   unlockAchievement(R.string.achievement_challenge_250);
    if (lineCount >= 500)   unlockAchievement(R.string.achievement_challenge_500);
    if (lineCount >= 1000)  unlockAchievement(R.string.achievement_challenge_1000);
    if (score >= 5000)      unlockAchievement(R.string.achievement_challenge_advanced);
    if (score >= 10000)     unlockAchievement(R.string.achievement_challenge_pro);
    if (score >= 25000)     unlockAchievement(R.string.achievement_challenge_expert);
    if (score >= 50000)     unlockAchievement(R.string.achievement_challenge_master);
    if (score >= 100000)    unlockAchievement(R.string.achievement_challenge_grand_master);
    if (score >= 250000)    unlockAchievement(R.string.achievement_challenge_guru);
    if (score >= 500000)    unlockAchievement(R.string.achievement_challenge_overlord);
    if (score >= 1000000)   unlockAchievement(R.string.achievement_challenge_megabrain);
    if (lines > 0) {
      int crossH = board.getClearedRowCount();
      int crossV = board.getClearedColumnCount();
      if (crossH == 1 && crossV == 1) {
        unlockAchievement(R.string.achievement_challenge_cross);
      } else if (crossH == 2 && crossV == 2) {
        unlockAchievement(R.string.achievement_challenge_double_cross);
      } else {
        switch (lines) {
        case 3:
          unlockAchievement(R.string.achievement_challenge_3_lines);
          break;
        case 4:
          unlockAchievement(R.string.achievement_challenge_4_lines);
          break;
        case 5:
          unlockAchievement(R.string.achievement_challenge_5_lines);
          break;
        }
      }
    }
  }
  
  /**
   * Sends message 3 carrying the achievement id; the increment key is added only when positive, so
   * unlockAchievement's 0 sends just the id.
   */
  protected void sendAchievement (int id, int increment)
  {
    Message m = handler.obtainMessage();
    m.what = 3;
    Bundle b = new Bundle();
    b.putInt("achievement", id);
    if (increment > 0)
      b.putInt("increment", increment);
    m.setData(b);
    handler.sendMessage(m);
  }
  
  /**
   * Rewinds before starting so rapid clears replay from the beginning. A null player, which
   * MediaPlayer.create returns on failure, and a player in the wrong state are both ignored.
   */
  public void playSound (MediaPlayer player)
  {
    if (soundEnabled) {
      try {
        player.seekTo(0);
        player.start();
      } catch (NullPointerException e) {
      } catch (IllegalStateException e) {
      }
    }
  }

  /**
   * Activates a rendered game.
   *
   * @param view The game's associated view.
   * @param handler An activity handler for sending results back
   *        to the activity.
   */
  public void activate (GLSurfaceView view , Handler handler)
  {
    // A non-null board means the state came from a Parcel.
    boolean needsInit = true;
    if (board != null) {
      needsInit = false;
    }
    if (needsInit) {
      // Depth layers front to back: the active shape at -depth-0.5, the board at -depth-1.5, the
      // table background at -depth-2.
      board = new Board(blocksW , blocksH , -depth - 1.5f);
      activeShape.setPositionWithDepth(0, 0, -depth - 0.5f);
      activeShape.alignToGrid(blocksW , blocksH);
    }
    context     = view.getContext();
    surfaceView = view;
    this.handler = handler;

    // Font, sounds, vibrator and renderers are rebuilt on each activation because the view and its
    // context can change.
    font = new BitmapFont(context , "font.fnt");

    backdrop   = new BackdropRenderer(context);
    vibrator   = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    sounds     = new MediaPlayer[3];
    sounds[0]  = MediaPlayer.create(context, R.raw.crash0);
    sounds[1]  = MediaPlayer.create(context, R.raw.crash1);
    sounds[2]  = MediaPlayer.create(context, R.raw.crash2);
    preferences = PreferenceManager.getDefaultSharedPreferences(context);

    shapeListener = new BlockRenderer();

    activeShape.setBlockRenderer(shapeListener);
    previewShape.setBlockRenderer(shapeListener);
    board.setRenderer(shapeListener);

    collisionListener = new ShadowRenderer();

    activeShape.setShadowRenderer(collisionListener);
    previewShape.setShadowRenderer(collisionListener);
    
    // Runs before newGame, so a restored game with no moves left ends at once.
    if (noMovesLeft()) {
      endGame();
    }
    if (needsInit) {
      newGame();
    }
  }
  
  void setupLighting (GL10 gl)
  {
    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT , ambientLight , 0);
    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE , diffuseLight , 0);
    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, specularLight, 0);
    
    gl.glEnable(GL10.GL_LIGHT0);
    gl.glEnable(GL10.GL_LIGHTING);
  }

  /**
   * Converts screen coordinates into the touch point in world space.
   *
   * @return True if the active shape accepts touch input.
   */
  protected boolean updateTouchPoint(float x , float y) {
    // Maps pixels to the plane at distance depth, with the screen centre at 0,0 and y pointing up.
    // The near plane at 0.5 has half-width aspectX/4, which grows to aspectX*depth/2 at depth.
    // Example: width 1000, x 1000, aspectX 1.55, scale 1, depth 10 gives (500/500)*1.55*10/2 =
    // 7.75.
    boolean clicked = false;
    if (activeShape.isClearIdle()) {
      clicked = true;
      float mw = screenWidth / 2;
      float mh = screenHeight / 2;
      y *= scale;
      touchPoint.set(
        (x - mw) / mw * aspectX * scale * depth / 2,
        (mh - y) / mh * aspectY * depth / 2
        );
    }
    return clicked;
  }

  /**
   * Obtains the leaderboard ID for this game.
   *
   * Derived Game classes should override this in order to specify
   * their own leaderboard IDs.
   *
   * @return The leaderboard's ID.
   */
  public int getLeaderboardId()
  {
    return R.string.leaderboard_challenge;
  }

  /**
   * Sends message 4 with the score as a long and this mode's leaderboard id.
   */
  protected void submitScore(int score) {
    Message m = handler.obtainMessage();
    m.what = 4;
    Bundle b = new Bundle();
    b.putLong("score", score);
    b.putInt("leaderboard", getLeaderboardId());
    m.setData(b);
    handler.sendMessage(m);
  }

  /**
   * Returns false while the active shape is not idle, which also tells onTouchUp to skip snapping;
   * requestRender runs outside the lock.
   */
  public boolean onTouchMove (float x , float y) {
    synchronized (this) {
      if (!updateTouchPoint(x , y)) return false;
      dragShape();
    }
    requestRender();
    return true;
  }
  
  /**
   * Called under the lock from onDrawFrame. Returns true only when every animation has settled,
   * letting onDrawFrame drop back to rendering on request.
   */
  public boolean renderFrame (GL10 gl) {
    boolean activeFinished  = activeShape.update();

    // A finished shape is merged into the board first, then lines are cleared and scored. Example:
    // a 4-block shape clearing 2 lines adds 100 + 4 = 104.
    if (activeShape.isFinished()) {
      board.place(activeShape);
      int lines = board.clearLines();
      lineCount += lines;
      hud.setValue(1 , Integer.toString(lineCount));
      int points = scoreTable[lines];
      if (points > 0) {
        // The popup is placed at one tenth of the board's clear centre, with y shifted up by one.
        scorePopups.add("+" + points ,
                          0.1f * board.getClearCenterX(),
                          0.1f * (1 + board.getClearCenterY()),
                    -1.5f);
      }
      score += points + activeShape.getBlockCount();
      hud.setScore(score);
      checkAchievements(lines);
      // The next shape spawns before sound and vibration, so the clear animation plays with the
      // new shape already in place.
      spawnShape();
      if (lines > 0) {
        try {
          // An animationStyle beyond the three sounds is caught and skipped.
          playSound(sounds[animationStyle]);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        if (vibrationEnabled)
          vibrator.vibrate(50);
        board.setAnimationMode(animationStyle);
        // Forced false so at least one more frame is drawn for the new shape.
        activeFinished = false;
      } else {
        if (noMovesLeft()) {
          endGame();
        }
        activeFinished = false;
      }
    }
    boolean previewFinished = previewShape.update();
    boolean boardFinished = board.update();
    // Checked every frame, so the game also ends once a clear animation finishes with nothing
    // placeable.
    if (board.isAnimationDone() && noMovesLeft()) {
      endGame();
    }
    boolean scoresFinished = scorePopups.update();

    // Drawn back to front: backdrop, table, board, HUD, preview, active shape, then score popups.
    backdrop.draw(gl , aspectX);
    tableBackground.draw(gl);
    board.draw(gl , textures);
    hud.update();
    previewShape.draw(gl , textures);
    activeShape.draw(gl , textures);
    scorePopups.draw(gl);
    return (activeFinished && previewFinished && scoresFinished && boardFinished);
  }

  /**
   * A press within 1.25 units of the preview centre starts a preview drag. Offsets are recorded
   * for both shapes either way.
   */
  public void onTouchDown (float x , float y) {
    synchronized (this) {
      if (updateTouchPoint(x , y)) {
        if (Math.abs(touchPoint.y - previewShape.getY()) < 1.25f &&
            Math.abs(touchPoint.x - previewShape.getX()) < 1.25f)
          dragging = true;
        shapeOffset.set(
          activeShape.getX()  - touchPoint.x,
          activeShape.getY()  - touchPoint.y);
        previewOffset.set(
          previewShape.getX() - touchPoint.x,
          previewShape.getY() - touchPoint.y);
      }
    }
  }
  
  /**
   * Unlocks the given achievement.
   */
  protected void unlockAchievement (int achievement)
  {
    sendAchievement(achievement , 0);
  }

  /**
   * The game is over only if neither layout fits anywhere, since tapping the preview swaps it into
   * play.
   */
  protected boolean noMovesLeft() {
    return board.isBlocked(activeShape.getLayout()) &&
           board.isBlocked(previewShape.getLayout());
  }

  /**
   * Applies the final move, then snaps the active shape to the grid and returns the preview to its
   * rest spot at half scale.
   */
  public void onTouchUp (float x , float y) {
    synchronized (this) {
      if (onTouchMove (x , y)) {
        activeShape.alignToGrid(blocksW, blocksH);
        previewShape.setPosition(previewX, previewY);
        previewShape.setScale(0.5f);
        shapeOffset.set(0 , 0);
        previewOffset.set(0 , 0);
        dragging = false;
      }
    }
  }

  /**
   * Drags the preview window on touch input.
   *
   * @return   True if the user is currently dragging the preview shape.
   */
  public boolean dragPreview () {
    // Moving the preview into the board area (x below 4 in landscape, y below 4 in portrait) swaps
    // it into the active slot. Otherwise it grows from 0.5 toward 1 as it nears that edge.
    // Example: landscape depth 10 gives previewX 6.3, and x 5.15 gives scale 1 - 0.5*(1.15/2.3) =
    // 0.75.
    if (dragging) {
      float x = touchPoint.x + previewOffset.x;
      float y = touchPoint.y + previewOffset.y;
      if ((aspectY < aspectX && x < 4)
       || (aspectY >= aspectX && y < 4)) {
        activeShape.swapState(previewShape);
        activeShape.setPosition(previewShape.getX(),
                                previewShape.getY());
        activeShape.clampToBounds(blocksW, blocksH);
        // The active shape takes over the preview's grab offset so it stays under the finger after
        // the swap.
        shapeOffset.x  = previewOffset.x;
        shapeOffset.y  = previewOffset.y;
        previewShape.startSlide();
        previewShape.setPosition(previewX, previewY);
        previewShape.setScale(0.5f);
        enableOnDemandRender();
        dragging = false;
      } else {
        previewShape.setPosition(x, y);
        float newScale = 1.0f;
        if (aspectY < aspectX) {
          if ((x - 4) > 0)
            newScale = 1.0f - 0.5f * ((x - 4) / (previewX - 4));
        } else {
          if ((y - 4) > 0)
            newScale = 1.0f - 0.5f * ((y - 4) / (previewY - 4));
        }
        if (newScale < 0.5f)
          newScale = 0.5f;
        previewShape.setScale(newScale);
      }
    }
    return dragging;
  }

  public boolean onKeyDown (int keyCode) {
    return false;
  }

  @Override
  public int describeContents ()
  {
    return 0;
  }

  /**
   * Drags the active shape on touch input unless the preview shape
   * is being dragged.
   */
  public void dragShape () {
    // The active shape moves only when the preview is not being dragged.
    if (!dragPreview()) {
      activeShape.setPosition(touchPoint.x + shapeOffset.x,
                              touchPoint.y + shapeOffset.y);
      activeShape.clampToBounds(blocksW , blocksH);
      // The light follows the shape's unclamped position.
      if (dynamicLights) {
        lightPosition[0] = touchPoint.x + shapeOffset.x;
        lightPosition[1] = touchPoint.y + shapeOffset.y;
      }
    }
  }

  /**
   * A tap near the preview swaps it in. Any other tap places the active shape if the board accepts
   * its position and either easyTap is on or the tap lies on the shape.
   */
  public void onTap (float x , float y) {
    synchronized (this) {
      if (updateTouchPoint(x , y)) {
        if (Math.abs(touchPoint.y - previewShape.getY()) < 1.25f &&
            Math.abs(touchPoint.x - previewShape.getX()) < 1.25f) {
          activeShape.swapState(previewShape);
          activeShape.clampToBounds(blocksW , blocksH);
          activeShape.startFall();
          previewShape.startPulse();
          enableOnDemandRender();
        } else {
          if ((isTouchOnShape() || easyTap)
           && board.canPlace(activeShape)) {
            activeShape.startClearing();
            enableOnDemandRender();
          }
        }
      }
    }
  }

  public boolean isTouchOnShape ()
  {
    // Tests the touch point relative to the shape's origin.
    return activeShape.contains(touchPoint.x - activeShape.getX() ,
                                touchPoint.y - activeShape.getY());
  }

  public void newGame ()
  {
    synchronized (this) {
      gameOver = false;
      // The best score is read from the private GameStats store under this mode's key.
      SharedPreferences gameStats = context.getSharedPreferences("GameStats" , Context.MODE_PRIVATE);
      int bestScore = gameStats.getInt(keyName("best") , 0);
      score = 0;
      board.reset();
      enableOnDemandRender();
      startNanos = System.nanoTime();
      elapsedNanos = 0;
      shapeCount = 0;
      lineCount  = 0;
      hud.setScore(score);
      hud.setValue(0 , Integer.toString(bestScore));
      hud.setValue(1 , Integer.toString(lineCount));
      // Each call promotes the preview to active and picks a new preview, so after two calls both
      // shapes are freshly chosen.
      spawnShape();
      spawnShape();
    }
  }

  long getElapsedNanos ()
  {
    // Unlike updateElapsedTime, this leaves startNanos unchanged.
    elapsedNanos += System.nanoTime() - startNanos;
    return elapsedNanos;
  }

  void loadPreferences ()
  {
    soundEnabled = preferences.getBoolean("Sound", true);
    vibrationEnabled = preferences.getBoolean("Vibration", true);
    // The first character is taken as a digit, so "2" gives style 2.
    animationStyle = preferences.getString("Animation", "0").charAt(0) - '0';
    transparentShape = preferences.getBoolean("TransparentShape", false);
    dynamicLights = preferences.getBoolean("DynamicLights", true);
    if (!dynamicLights) {
      // Zeroes x, y and z but keeps w, so the light stays positional at the origin.
      Arrays.fill(lightPosition , 0, 3 , 0.0f);
    }
    easyTap = preferences.getBoolean("EasyTap", true);
    activeShape.setUseAlpha(transparentShape);
    // Restarts the timer base so elapsed time counts from this point.
    startNanos = System.nanoTime();
  }

  void updateElapsedTime ()
  {
    // Adds the time since startNanos and restarts the base, so each interval is counted once.
    elapsedNanos += System.nanoTime() - startNanos;
    startNanos = System.nanoTime();
  }

  int getShapeCount ()  { return shapeCount; }
  int getLineCount ()   { return lineCount; }

  public void endGame () {
    synchronized (this) {
      // renderFrame can call endGame twice in one frame; the flag makes only the first call report
      // and store results.
      if (!gameOver) {
        gameOver = true;
        SharedPreferences gameStats = context.getSharedPreferences("GameStats" , Context.MODE_PRIVATE);
        int bestScore = gameStats.getInt(keyName("best") , 0);
        Message msg = handler.obtainMessage();
        msg.what = 0;
        Bundle b = new Bundle();
        b.putLong("score", getScore());
        // Carries the best score from before this game, because the new best is written
        // afterwards.
        b.putLong("best", bestScore);
        b.putLong("time", getElapsedNanos());
        b.putLong("shapes", getShapeCount());
        b.putLong("lines", getLineCount());
        b.putString("bestKey", keyName("best"));
        msg.setData(b);
        handler.sendMessage(msg);
        if (score > bestScore) {
          SharedPreferences.Editor editor = gameStats.edit();
          editor.putInt(keyName("best"), score);
          editor.commit();
          submitScore(score);
        } else {
          submitScore(score);
        }
      }
    }
  }
  
  protected void spawnShape ()
  {
    // The active shape takes the preview's type and rotation.
    activeShape.setState(previewShape.getType(), previewShape.getRotation());
    int type = previewShape.getType();
    // Draws types 1 to getTypeCount until one differs from the type just promoted; the loop always
    // runs at least once because type starts equal to it.
    while (type == activeShape.getType() || type == previewShape.getType())
      type = typeRandom.nextInt(previewShape.getTypeCount()) + 1;
    // Rotation is chosen uniformly from 0 to 3.
    previewShape.setState(type, rotationRandom.nextInt(4));
    previewShape.startPulse();
    activeShape.clampToBounds(blocksW, blocksH);
    activeShape.startFall();
    enableOnDemandRender();
    ++shapeCount;
  }

  /**
   * Start on-demand animation by rendering continuously.
   */
  protected void enableOnDemandRender ()
  {
    if (!onDemandRender) {
      onDemandRender = true;
      surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
  }
  
  @Override
  public void onDrawFrame(GL10 gl) {
    synchronized (this) {
      // The light position is resent each frame after the identity load, so dynamic lighting
      // follows the dragged shape.
      gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
      gl.glLoadIdentity();
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glEnable(GL10.GL_TEXTURE_2D);
      if (renderFrame(gl))
        disableOnDemandRender();
    }
  }

  /**
   * Example: a 480x640 portrait screen gives aspectY 1.333, below 1.55, so aspectX becomes
   * 1.55/1.333 = 1.1625 and aspectY 1.55. Its height is above 460, so scale stays 1.
   */
  @Override
  public void onSurfaceChanged(GL10 gl, int width , int height) {
    scale = 1;
    gl.glViewport(0 , 0 , width , height);

    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    
    if (width > height) {
      aspectX = (float)width / height;
      aspectY = 1.0f;
      if (aspectX < minAspectX) {
        aspectY *= minAspectX / aspectX;
        aspectX  = minAspectX;
      }
    } else {
      aspectX = 1.0f;
      aspectY = (float)height / width;
      if (aspectY < minAspectY) {
        aspectX *= minAspectY / aspectY;
        aspectY  = minAspectY;
        if (height <= 460)
          scale = 0.85f;
      }
    }

    float farClip = depth + 3.0f;
    // With scale 1 the frustum bottom is -aspectY/4, which is symmetric. With 0.85 the bottom
    // becomes -0.7*aspectY/4, trimming the lower view.
    gl.glFrustumf(-scale * aspectX / 4, scale * aspectX / 4, (1 - 2 * scale) * aspectY / 4, aspectY / 4, 0.5f, farClip);

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    hud.setup(gl , font , aspectX , aspectY , -depth - 1);
    hud.setTitle(getModeName());

    backdrop.resize(width , height , -depth - 2);
    overlay.setup(gl , font , aspectX , aspectY);

    screenWidth = width;
    screenHeight = height;
    if (aspectY < aspectX) {

      // In landscape the preview sits right of the board at x 6.3, y 3 when depth is 10. In
      // portrait it sits above the board at x 2.5, y 6.333.
      previewX = depth * 0.63f;
      previewY = depth / 2 - 2;

      previewShape.setPositionWithDepth(previewX, previewY, -depth - 0.5f);

    } else {

      previewX = depth * 0.25f;
      previewY = depth / 2 + 1.333f;

      previewShape.setPositionWithDepth(previewX, previewY, -depth - 0.5f);

    }

    previewShape.setScale(0.5f);

    if (sizeChangePending) {
      sizeChangePending = false;
      // Sends the empty message 1 once, after the first resize that follows setting
      // sizeChangePending.
      handler.sendEmptyMessage(1);
    }
  }

  /**
   * Runs for each new GL context, so textures, popups and the font are reloaded here rather than
   * in activate.
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    setupLighting(gl);
    gl.glDisable(GL10.GL_DITHER);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glShadeModel(GL10.GL_SMOOTH);
    gl.glClearColor(0 , 0 , 0 , 0.5f);
    gl.glClearDepthf(1.0f);
    gl.glEnable(GL10.GL_DEPTH_TEST);
    gl.glDepthFunc(GL10.GL_LEQUAL);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glFrontFace(GL10.GL_CCW);
    gl.glEnable(GL10.GL_CULL_FACE);
    String styles[] = {
      "tile_checkers.png" ,
      "tile_classic.png"
    };
    // The first digit of BoardStyle picks the tile image, so "1" selects the classic tiles.
    tableBackground.loadTexture(gl , context , styles[preferences.getString("BoardStyle" , "0").charAt(0) - '0']);
    textures = new RenderState(gl , context);
    textures.addTexture(R.drawable.blue);
    textures.addTexture(R.drawable.cyan);
    textures.addTexture(R.drawable.green);
    textures.addTexture(R.drawable.orange);
    textures.addTexture(R.drawable.red);
    textures.addTexture(R.drawable.violet);
    textures.addTexture(R.drawable.yellow);
    textures.addTexture(R.drawable.shadow);
    textures.loadTextures();
    scorePopups = new ScorePopupRenderer(font);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int fontS = 1;
    // Uses font size 2 when either display dimension is under 512 pixels.
    if (metrics.heightPixels < 512 || metrics.widthPixels < 512) {
      fontS = 2;
    }
    font.load(gl , fontS);
    backdrop.load(gl);
  }

  /**
   * Request a surface update.
   *
   * This notifies the surface view that it needs to redraw
   * itself.
   */
  protected void requestRender ()
  {
    surfaceView.requestRender();
  }

  /**
   * Subclasses override this to change depth and board size together.
   */
  int getInitialDepth() {
    return 10;
  }
  
  int getScore() {
    return score;
  }
  
  /**
   * Writes fields in the same order the Parcel constructor reads them.
   */
  @Override
  public void writeToParcel (Parcel parcel, int flags)
  {
    parcel.writeByte((byte)(gameOver ? 1 : 0));
    parcel.writeParcelable(hud, flags);
    parcel.writeParcelable(activeShape, flags);
    parcel.writeParcelable(previewShape, flags);
    parcel.writeParcelable(board, flags);
    parcel.writeInt(score);
    parcel.writeLong(elapsedNanos);
    parcel.writeInt(lineCount);
    parcel.writeInt(shapeCount);
  }
  
}
