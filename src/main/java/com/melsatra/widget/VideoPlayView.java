/*
 * Displays video frames handed in as bitmaps, stretching each one to the width and height fields.
 * It writes thumbnail and screenshot PNGs on request and turns touches on a parent view into zoom,
 * pan and camera-direction commands. initOnTouchListener reads the screen size and installs one of
 * two listeners. Above Honeycomb, zoom and pan are view properties (scaleRate up to 8x, tranX,
 * tranY); otherwise they are a held ScaleAnimation in steps of animRate from 1 to 5, panned with
 * scrollTo within toX and toY. In both, a one-finger swipe at 1x longer than a fifth of the
 * shorter screen side becomes left/up flags and 0 or 15 degree amounts for
 * model.cameraDegreeContrlWrite, gated by canPtz.
 */
package com.melsatra.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.melsatra.android.common.NVUtils;
import com.melsatra.android.media.player.PlayerCallbackInterf;
import com.melsatra.android.media.player.fragment.CamPlayerModel;
import com.melsatra.android.media.player.fragment.OnUICamUpdateListener;

import java.io.FileOutputStream;

public class VideoPlayView extends View implements PlayerCallbackInterf{
    
    private final String TAG = "VideoPlayView";

    /** use Build.VERSION to differentiate HONEYCOMB from older versions */
    private final static boolean HONEYCOMB_PLUS = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;
    
    /**
     * Latest frame from videoFrameUpdate; the reference is held until the next frame replaces it,
     * and onDraw skips drawing while it is null.
     */
    private Bitmap VideoBit;
    /**
     * Size the frame is stretched to in onDraw and the bounds used for panning; it is 320x240
     * until a constructor, resizeView or initPlayerViewSize sets it.
     */
    private int width = 320;
    private int height = 240;
    /**
     * Thumbnail height in pixels; saveThumb makes the width thumbSize*4/3 with integer division,
     * so the default 73 gives 97x73.
     */
    private int thumbSize = 73;
    /**
     * Offset passed to drawBitmap after the canvas is scaled, so it is in frame pixels rather than
     * view pixels; resizeView resets it to 0.
     */
    private int left = 0;
    private int top = 0;
    private Context parentContext;
    private String thumbPath;
    /**
     * Set on each ACTION_DOWN in the newer path and cleared by a double tap or by any second
     * pointer; a direction command is sent on ACTION_UP only if it is still set.
     */
    protected boolean sendPTZFlag; 
    /**
     * Accumulated translation applied with setTranslationX/Y in the newer path; reset to 0
     * whenever the zoom returns to 1x.
     */
    protected float tranX;
    protected float tranY;
    /**
     * Zoom of the newer path, kept between 1 and 8 by the pinch handling and set to 3 by a double
     * tap; direction commands are sent only while it equals exactly 1.
     */
    private float scaleRate = 1.0f;
    /**
     * Zoom step of the older path, from 1 to 5; each pinch moves it by at most one and a double
     * tap toggles between 1 and 3.
     */
    private int animRate = 1;
    /**
     * Gesture mode shared by both listeners: DRAGE after ACTION_DOWN, SCALE after a second pointer
     * comes down.
     */
    private int type = 0;
    private final int DRAGE = 1;
    private final int SCALE = 2;

    /**
     * Display size in pixels from initScreenSize or initPlayerViewSize; the shorter side divided
     * by 5 is the distance a swipe or pinch must exceed.
     */
    private int screenW = 0;
    private int screenH = 0;
    
    /**
     * When false, gestures still zoom and pan but no direction command is sent.
     */
    private boolean canPtz = true;

    /**
     * Pan limits for scrollTo in the older path, set with each zoom step to width*(n-1)/(2n) and
     * height*(n-1)/(2n) for level n, so level 2 gives a quarter and level 3 a third. A 640x480
     * view at level 3 can scroll less than 213 by 160 in either direction.
     */
    private int toX = 0;
    private int toY = 0;
    /**
     * Allows one zoom step per pinch in the older path: set on ACTION_DOWN and cleared as soon as
     * a step is taken.
     */
    private boolean enter = false;
    private String screenshotPath;
    
    /**
     * Current scrollTo offset of the older path; a drag adds to the value it had at ACTION_DOWN.
     */
    private int positionX = 0;
    private int positionY = 0;

    /**
     * Both touch listeners pass every handled event here after their own switch. That order
     * matters: onDoubleTap runs on the second tap's ACTION_DOWN and clears the sendPTZFlag that
     * the same event has just set, so the second tap never sends a direction command.
     */
    @SuppressWarnings("deprecation")
    final GestureDetector doubleTapDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // View.animate() returns one ViewPropertyAnimator, so the scale and
                    // translation calls run together over 350 ms; the fields change at once, ahead
                    // of the animation.
                    if (HONEYCOMB_PLUS) {
                        sendPTZFlag = false;
                        if (scaleRate != 1.0f) {
                            VideoPlayView.this.animate().setDuration(350).scaleX(1.0f);
                            VideoPlayView.this.animate().setDuration(350).scaleY(1.0f);
                            VideoPlayView.this.animate().setDuration(350).translationX(0.0f);
                            VideoPlayView.this.animate().setDuration(350).translationY(0.0f);
                            scaleRate = 1.0f;
                            tranX = 0;
                            tranY = 0;
                        } else {
                            // Zooming in keeps the current translation and scales about the view's
                            // pivot.
                            scaleRate = 3.0f;
                            VideoPlayView.this.animate().setDuration(350).scaleX(scaleRate);
                            VideoPlayView.this.animate().setDuration(350).scaleY(scaleRate);
                        }
                    }
                    else{
                        // The animation starts from the current level, so there is no jump, and
                        // fillAfter keeps the end scale; going to 3 sets the level-3 pan limits.
                        if (animRate != 1) {
                            VideoPlayView.this.startAnimation(getScaleAnim(animRate, 1.0f, 400));
                            animRate = 1;
                            VideoPlayView.this.scrollTo(0, 0);
                            positionX = 0;
                            positionY = 0;
                        } else {
                            VideoPlayView.this.startAnimation(getScaleAnim(1.0f, 3.0f, 400));
                            animRate = 3;
                            toX = width / 3;
                            toY = height / 3;
                        }
                    }
                    // SimpleOnGestureListener's default returns false, so the event is not
                    // reported as consumed.
                    return super.onDoubleTap(e);
                }
            });

    /**
     * With this constructor, parentContext, thumbPath and screenshotPath stay null, so saveThumb's
     * writes throw inside their try blocks and are only printed.
     */
    public VideoPlayView(Context context) {
        super(context);
    }
    
    /**
     * thumbSize is the thumbnail height, and thumbPath and screenShotPath are file names that
     * saveThumb opens with openFileOutput in the app's private files directory.
     */
    public VideoPlayView(Context context, int width, int height, int thumbSize, String thumbPath, String screenShotPath) {
        super(context);
        this.parentContext = context;
        this.width = width;
        this.height = height;
        this.thumbSize = thumbSize;
        this.thumbPath = thumbPath;
        this.screenshotPath = screenShotPath;
        this.setDrawingCacheEnabled(true);
    }
    
    /**
     * Read when a swipe ends in either touch path; zoom and pan do not depend on it.
     */
    public void setCanPTZ(boolean flag) {
        this.canPtz  = flag;
    }
    
    /**
     * Takes effect on the next onDraw, which the next frame's postInvalidate triggers; no layout
     * is requested, and toX and toY are only recomputed on the next zoom step.
     */
    public void resizeView(int width, int height){
        this.width = width;
        this.height = height;
        this.left = 0;
        this.top = 0;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (VideoBit != null) {
            canvas.drawColor(Color.BLACK);
            // drawARGB with alpha 255 paints over the black from the line before, so any area the
            // frame leaves uncovered shows grey.
            canvas.drawARGB(255, 132, 130, 132);
            // The scale maps the whole frame onto width x height whatever its aspect: a 1280x720
            // frame drawn into 640x480 gives 0.5 by about 0.667.
            float scaleW = (float)width / VideoBit.getWidth();
            float scaleH = (float)height / VideoBit.getHeight();
            canvas.scale(scaleW, scaleH);
            canvas.drawBitmap(VideoBit, left, top, null);
        }
    }
    
    /**
     * Only stores the reference and posts an invalidate, which works from a non-UI thread; onDraw
     * draws whichever bitmap is current when it runs.
     */
    @Override
    public void videoFrameUpdate(Bitmap bitmap) {
        VideoBit = bitmap;
        postInvalidate();
    }
    
    /**
     * Writes two PNGs from the same frame: a filtered thumbnail of (thumbSize*4/3) x thumbSize and
     * an unfiltered copy at width x height. Each write has its own try, so a failure in the first
     * still lets the second run. openFileOutput replaces an existing file and try-with-resources
     * closes the stream. A null bitmap writes nothing.
     */
    @Override
    public void saveThumb(Bitmap bitmap) {
        if(bitmap != null){
            try {
                Bitmap iconBitmap = Bitmap.createScaledBitmap(bitmap, (thumbSize * 4/3), thumbSize, true);
                try (FileOutputStream fout = parentContext.openFileOutput(thumbPath, Activity.MODE_PRIVATE)) {
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                Bitmap oriBmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
                try (FileOutputStream fout = parentContext.openFileOutput(screenshotPath, Activity.MODE_PRIVATE)) {
                    oriBmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Stores the default display's size in pixels; initOnTouchListener calls it first, so both
     * listeners' thresholds use it.
     */
    private void initScreenSize(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenW = dm.widthPixels;  
        screenH = dm.heightPixels;
    }

    public int getViewWidth() {
        return width;
    }

    public int getViewHeight() {
        return height;
    }

    /**
     * Both listeners are set on parentView, not on this view, so coordinates are in the parent's
     * space. They act only while model.getCamState() is one of three listed values, passing each
     * event to listener.onVideoViewTouch first. They return false so the parent's own onTouchEvent
     * still runs; in any other state they return true and the event is consumed with no effect.
     */
    public void initOnTouchListener(Activity activity, View  parentView, final OnUICamUpdateListener listener, final CamPlayerModel playerModel){
        initScreenSize(activity);
        if (HONEYCOMB_PLUS){
            parentView.setOnTouchListener(new View.OnTouchListener() {
                // startPoint follows the finger on every move so drag deltas are incremental,
                // while swipeStart stays at the ACTION_DOWN point so the swipe is measured from
                // where it began.
                private PointF startPoint = new PointF();
                private PointF swipeStart = new PointF();
                private PointF endPoint = new PointF();
                // Buffer reused for the view matrix read on each drag move.
                float[] values = new float[9];
                private float startDistance;
                private int disToSend;
                private boolean hasPointerDown = false;
                private CamPlayerModel model = playerModel;
                @SuppressLint("NewApi")
				@Override
                public boolean onTouch(View v, MotionEvent event) {
                    // gestures are only handled in these camera states
                    if (model.getCamState() == 504 
                          || model.getCamState() == 503 
                          || model.getCamState() == 505 
                          ) {
                        listener.onVideoViewTouch(v, event);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                Log.e(TAG, "action down");
                                sendPTZFlag = true;
                                type = DRAGE;
                                startPoint.set(event.getX(), event.getY());
                                swipeStart.set(event.getX(), event.getY());
                                // A fifth of the shorter screen side, e.g. 216 px on a 1080x1920
                                // display.
                                disToSend = (screenW > screenH ? screenH : screenW) / 5;
                                break;
                            // No break: a lifted second pointer falls into the ACTION_UP handling
                            // with hasPointerDown set, so any gesture that used two fingers ends
                            // without a direction command.
                            case MotionEvent.ACTION_POINTER_UP:
                                Log.e(TAG, "point up");
                                hasPointerDown = true;
                            case MotionEvent.ACTION_UP:
                                Log.e(TAG, "action up");
                                if(hasPointerDown) sendPTZFlag = false;
                                hasPointerDown = false;
                               
                                if(sendPTZFlag){
                                    endPoint.set(event.getX(), event.getY());  // 结束坐标
                                    float dis = getDistanceFrom2Point(swipeStart, endPoint);
                                    // The angle is taken at swipeStart, between the horizontal
                                    // through it and the line to the end point: 0 for a flat
                                    // swipe, near 90 for a steep one.
                                    double angle = getAngle(swipeStart.x, swipeStart.y, event.getX(), swipeStart.y, event.getX(), event.getY());
                                    boolean left = false, up = false;
                                    int bigAngle = 15;
                                    if (endPoint.x - swipeStart.x < 0) {
                                        left = true;
                                    }
                                    if (endPoint.y - swipeStart.y < 0) {
                                        up = true;
                                    }
                                    // Each axis gets 15 when its share of the angle passes 20
                                    // degrees, else 0: a 45 degree swipe sets both, 10 degrees
                                    // only horizontal, 80 only vertical. An exactly vertical or
                                    // zero-length swipe makes getAngle divide by zero, so the
                                    // angle is NaN and both casts give 0.
                                    int verticalDegree = (int) angle;
                                    int  hanziontallDegree = (int) (90 - angle);
                                    if(verticalDegree > 20){
                                        verticalDegree = bigAngle;
                                    } else{
                                        verticalDegree = 0;
                                    }
                                    if(hanziontallDegree > 20){
                                        hanziontallDegree = bigAngle;
                                    } else{
                                        hanziontallDegree = 0;
                                    }
                                    Log.e(TAG, "dis: " + dis + " i :" + disToSend);
                                    // Commands go out only at 1x, so dragging a zoomed picture
                                    // never moves the camera.
                                    if (scaleRate == 1.0f && dis > disToSend && this !=null && canPtz) {
                                        model.cameraDegreeContrlWrite(left, hanziontallDegree, up, verticalDegree);
                                    }
                                    
                                }
                                
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:
                                Log.e(TAG, "point down");
                                type = SCALE;
                                // Distance between the first two pointers; SCALE moves compare
                                // against it and then replace it, so each move applies only the
                                // change since the previous one.
                                startDistance = getDistance(event);
                                hasPointerDown = true;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                if (type == DRAGE) {
                                    // The anonymous listener has no getMatrix, so this is the
                                    // view's transform, which combines the scale about the pivot
                                    // with the translation; MTRANS holds the offset of the scaled
                                    // left and top edges.
                                    Matrix matrix = getMatrix();
                                    matrix.getValues(values);
                                    float mScaleX = values[Matrix.MSCALE_X];
                                    float mScaleY = values[Matrix.MSCALE_Y];
                                    // 偏移X,Y
                                    float mTranX = values[Matrix.MTRANS_X];
                                    float mTranY = values[Matrix.MTRANS_Y];

                                    float currentX = event.getX();
                                    float currentY = event.getY();
                                    // 移动距离,偏移量
                                    float dx = currentX - startPoint.x;
                                    float dy = currentY - startPoint.y;

                                    startPoint.x = currentX;
                                    startPoint.y = currentY;
                                    // X轴坐标偏移dx后的坐标
                                    mTranX += dx;
                                    // The new offset must stay between width - width*scale and 0
                                    // so the scaled picture still covers the width; width 400 at
                                    // 2x allows -400 to 0. Only the else branch moves tranX and
                                    // values is not written back, so a step that would cross an
                                    // edge is dropped rather than clamped.
                                    if (mTranX > 0) {
                                        values[Matrix.MTRANS_X] = 0;
                                    } else if (mTranX < width - width * mScaleX) {
                                        values[Matrix.MTRANS_X] = width - width * mScaleX;
                                    } else {
                                        tranX += dx;
                                    }
                                    // Y轴偏移dy后的坐标
                                    mTranY += dy;
                                    if (mTranY > 0) {
                                        values[Matrix.MTRANS_Y] = 0;
                                    } else if (mTranY < -height * mScaleY + height) {
                                        values[Matrix.MTRANS_Y] = -height * mScaleY + height;
                                    } else {
                                        tranY += dy;
                                    }
                                    VideoPlayView.this.setTranslationX(tranX);
                                    VideoPlayView.this.setTranslationY(tranY);
                                } else if (type == SCALE) {
                                    // With fewer than two pointers getDistance cannot read pointer
                                    // 1, so the event returns early without reaching
                                    // doubleTapDetector.
                                    if(event.getPointerCount() < 2)  return false;
                                    // Fingers going from 200 to 220 apart give 1.1, turning
                                    // scaleRate 2 into 2.2; the successive ratios multiply, so
                                    // scaleRate tracks the total spread since the pinch began.
                                    float scale = getDistance(event) / startDistance;// 得到缩放倍数
                                    startDistance = getDistance(event);// 重置距离
                                    float previousRate = scaleRate;
                                    scaleRate *= scale;
                                    // Pinching below 1x snaps to 1x and drops any pan, so the
                                    // picture is never smaller than the view.
                                    if (scaleRate < 1.0f) {
                                        scaleRate  = 1.0f;
                                        VideoPlayView.this.setScaleX(scaleRate );
                                        VideoPlayView.this.setScaleY(scaleRate );
                                        tranX = 0f;
                                        tranY = 0f;
                                        VideoPlayView.this.setTranslationX(tranX);
                                        VideoPlayView.this.setTranslationY(tranY);
                                    }else{
                                         if(previousRate > scaleRate ) {
                                            VideoPlayView.this.setScaleX(scaleRate );
                                            VideoPlayView.this.setScaleY(scaleRate );
                                            if(tranX > 0) {
                                                // This is tranX * (scaleRate - 1) / (previousRate - 1),
                                                // so the pan shrinks in proportion to the zoom left
                                                // above 1x and reaches 0 at 1x. For example,
                                                // previousRate 4, scaleRate 2.5 and tranX 90 give 45.
                                                // previousRate is above scaleRate, which is at least 1,
                                                // so the divisor is never zero.
                                                tranX = tranX - tranX *(previousRate - scaleRate )/(previousRate - 1.0f);
                                                tranX = tranX > 0 ? tranX : 0;
                                            }
                                            else if(tranX < 0){
                                                tranX = tranX - tranX *(previousRate - scaleRate )/(previousRate - 1.0f);
                                                tranX = tranX < 0 ? tranX : 0;
                                            }
                                            if(tranY > 0) {
                                                tranY = tranY - tranY *(previousRate - scaleRate )/(previousRate - 1.0f);
                                                tranY = tranY > 0 ? tranY : 0;
                                            }else if(tranY < 0){
                                                tranY = tranY - tranY *(previousRate - scaleRate )/(previousRate - 1.0f);
                                                tranY = tranY < 0 ? tranY : 0;
                                            }
                                            VideoPlayView.this.setTranslationX(tranX);
                                            VideoPlayView.this.setTranslationY(tranY);
                                        }else {
                                            // Zooming in caps the zoom at 8x and leaves tranX and
                                            // tranY unchanged.
                                            if (scaleRate > 8.0f) scaleRate = 8.0f;
                                            VideoPlayView.this.setScaleX(scaleRate );
                                            VideoPlayView.this.setScaleY(scaleRate);
                                        }
                                    }
                                } 
                                break;
                            default:
                                break;
                        }
                        // Fed after the switch so the changes onDoubleTap makes are the last ones
                        // for this event.
                        doubleTapDetector.onTouchEvent(event);
                        return false;
                    }

                    return true;
                }
            });
        }else{
            parentView.setOnTouchListener(new View.OnTouchListener() {
                // Here startPoint stays at the ACTION_DOWN point for the whole gesture; drags and
                // the swipe are both measured from it, and dragStartX/Y keep the scroll offset
                // from that moment.
                private PointF startPoint = new PointF();
                private PointF endPoint = new PointF();
                private int disToSend;
                private float startDistance;
                // Cleared at the start of each move and set again only when a move neither zooms
                // nor pans, which happens only at level 1.
                private boolean willSendPTZ;
                private int dragStartX;
                private int dragStartY;
                private boolean hasPointerDown = false;
                private CamPlayerModel model = playerModel;
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // gestures are only handled in these camera states
                    if (model.getCamState() == 504 
                          || model.getCamState() == 503 
                          || model.getCamState() == 505 ) {
                        listener.onVideoViewTouch(v, event);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                type = DRAGE;
                                enter = true;
                                dragStartX = positionX;
                                dragStartY = positionY;
                                startPoint.set((int)event.getX(), (int)event.getY());
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                hasPointerDown = true;
                                Log.e(TAG, "point up");
                                // Lifting one of two fingers returns to DRAGE so the remaining
                                // finger pans, and the fall-through into ACTION_UP clears
                                // willSendPTZ so a two-finger gesture sends no command.
                                type = DRAGE;
                            case MotionEvent.ACTION_UP:
                                if(hasPointerDown) willSendPTZ = false;
                                hasPointerDown = false;

                                if(willSendPTZ){
                                    endPoint.set(event.getX(), event.getY());
                                    float dis = getDistanceFrom2Point(startPoint, endPoint);
                                    // Same angle and 15-degree rule as the newer path, measured
                                    // from the ACTION_DOWN point.
                                    double angle = getAngle(startPoint.x, startPoint.y, event.getX(), startPoint.y, event.getX(), event.getY());
                                    boolean left = false, up = false;
                                    int bigAngle = 15;
                                    if (endPoint.x - startPoint.x < 0) {
                                        left = true;
                                    }
                                    if (endPoint.y - startPoint.y < 0) {
                                        up = true;
                                    }
                                    int verticalDegree = (int) angle;
                                    int  hanziontallDegree = (int) (90 - angle);
                                    if(verticalDegree > 20){
                                        verticalDegree = bigAngle;
                                    } else{
                                        verticalDegree = 0;
                                    }
                                    if(hanziontallDegree > 20){
                                        hanziontallDegree = bigAngle;
                                    } else{
                                        hanziontallDegree = 0;
                                    }
                                    if (dis > disToSend && canPtz) {
                                        model.cameraDegreeContrlWrite(left, hanziontallDegree, up, verticalDegree);
                                    }
                                    
                                }
                                
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:
                                type = SCALE;
                                Log.e(TAG, "point down");
                                hasPointerDown = true;
                                startDistance = getDistance(event);
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // Same threshold as the newer path, recomputed on every move;
                                // integer arithmetic gives (shorter side * 1) / 5.
                                disToSend = (screenW > screenH ? screenH : screenW) * 1/5;
                                willSendPTZ = false;
                                // enter is set only on ACTION_DOWN and cleared after each step, so
                                // one pinch changes the zoom by at most one level. The distance
                                // must change by more than disToSend from the pinch start.
                                if (type == SCALE && enter) {
                                    float dis = getDistance(event);
                                    // On a 720x1280 display disToSend is 144, so fingers that
                                    // start 200 apart must pass 344 to zoom in one step, or come
                                    // under 56 to zoom out.
                                    if (dis - startDistance > disToSend) {
                                        // Each step animates from the old level to the new one and
                                        // widens toX/toY; the current scroll offset stays valid
                                        // because the limits only grow.
                                        if (animRate < 5) {
                                            switch (animRate) {
                                            case 1:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(1.0f, 2.0f, 400));
                                                toX = width / 4;
                                                toY = height / 4;
                                                enter = false;
                                                break;
                                            case 2:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(2.0f, 3.0f, 400));
                                                toX = width / 3;
                                                toY = height / 3;
                                                enter = false;
                                                break;
                                            case 3:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(3.0f, 4.0f, 400));
                                                toX = (width * 3) / 8;
                                                toY = (height * 3) / 8;
                                                enter = false;
                                                break;
                                            case 4:
                                                animRate++;
                                                VideoPlayView.this.startAnimation(getScaleAnim(4.0f, 5.0f, 400));
                                                toX = (width * 2) / 5;
                                                toY = (height * 2) / 5;
                                                enter = false;
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                    } else if (dis - startDistance < -disToSend && animRate > 1) {
                                        switch (animRate) {
                                        case 2:
                                            animRate--;
                                            VideoPlayView.this.startAnimation(getScaleAnim(2.0f, 1.0f, 400));
                                            enter = false;
                                            break;
                                        case 3:
                                            animRate--;
                                            VideoPlayView.this.startAnimation(getScaleAnim(3.0f, 2.0f, 400));
                                            toX = width / 4;
                                            toY = height / 4;
                                            enter = false;
                                            break;
                                        case 4:
                                            VideoPlayView.this.startAnimation(getScaleAnim(4.0f, 3.0f, 400));
                                            animRate--;
                                            toX = width / 3;
                                            toY = height / 3;
                                            enter = false;
                                            break;
                                        case 5:
                                            VideoPlayView.this.startAnimation(getScaleAnim(5.0f, 4.0f, 400));
                                            animRate--;
                                            toX = (width * 3) / 8;
                                            toY = (height * 3) / 8;
                                            enter = false;
                                            break;
                                        default:
                                            break;
                                        }
                                        // Zooming out shrinks the limits, so the scroll is reset
                                        // to 0 instead of being checked against them.
                                        VideoPlayView.this.scrollTo(0, 0);
                                        positionX = 0;
                                        positionY = 0;
                                    } 
                                } else if (type == DRAGE && animRate > 1) {
                                    int x = (int) event.getX();
                                    int y = (int) event.getY();
                                    
                                    // Finger travel is divided by the level and inverted, since a
                                    // positive scroll moves the content left, with the finger; at
                                    // level 2 a finger moving 100 px left gives moveX 50.
                                    int moveX = (int) ((startPoint.x - x) / animRate);
                                    int moveY = (int) ((startPoint.y - y) / animRate);
                                    
                                    int dragX = dragStartX + moveX;
                                    int dragY = dragStartY + moveY;

                                    // The whole move is rejected if either axis would leave its
                                    // limit, so at one edge a diagonal drag stops on both axes.
                                    if (dragX > -toX && dragX < toX && dragY > -toY && dragY < toY) {
                                        positionX = dragX;
                                        positionY = dragY;
                                        VideoPlayView.this.scrollTo(positionX, positionY);
                                    }
                                } else if(animRate == 1){
                                    // Marks the gesture as a possible direction swipe for
                                    // ACTION_UP.
                                    willSendPTZ = true;
                                    Log.e(TAG, "c " + event.getPointerCount() + " ra " + animRate);
                                }
                            // ACTION_MOVE falls through to default, which only breaks.
                            default:
                                break;
                        }
                        doubleTapDetector.onTouchEvent(event);
                        return false;
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Starting a 1-to-1 scale animation replaces any held ScaleAnimation of the older path, and
     * the scroll and step fields are cleared so the next pinch starts from level 1.
     */
    public void resetDragView() {
        this.startAnimation(NVUtils.getScaleAnim(1.0f, 1.0f, 100, false));
        this.scrollTo(0, 0);
        animRate = 1;
        positionX = 0;
        positionY = 0;
        // The newer path's zoom and pan are view properties; they go back to 1x as well.
        animate().cancel();
        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        scaleRate = 1.0f;
        tranX = 0;
        tranY = 0;
    }
    
    /**
     * Fits the video's aspect into the screen: it fills the screen width unless the fitted height
     * would exceed the screen height, and then fills the height. A 1080x1920 screen with 1280x720
     * video gives 1080x607; a 1920x1080 screen with 640x480 video gives 1440x1080. Integer math
     * truncates, and a videoWidth of 0 throws ArithmeticException. It also stores screenW and
     * screenH.
     */
    public void initPlayerViewSize(int videoWidth, int videoHeight, Activity activity){
        DisplayMetrics dm = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenW = dm.widthPixels;  
        screenH = dm.heightPixels;
        int fitHeight = screenW*videoHeight/videoWidth;
        if(fitHeight > screenH)
            resizeView(screenH*videoWidth/videoHeight, screenH);
        else
            resizeView(screenW, fitHeight);
    }
    
    /**
     * The pivot is the center (0.5 relative to self) and fillAfter is true, so the final scale
     * stays applied after the animation ends; this held transform is the older path's zoom level.
     */
    private Animation getScaleAnim(float from, float to, long duration) {
        Animation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(duration);
        return anim;
    }
    
    /**
     * Same scale about the center, with the caller choosing whether the end scale stays applied.
     */
    private Animation getScaleAnim(float from, float to, long duration, boolean fillAfter) {
        Animation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(fillAfter);
        anim.setDuration(duration);
        return anim;
    }

    /**
     * Law of cosines: returns, in degrees from 0 to 180, the angle at (centerX, centerY) between
     * the lines to point1 and point2, where a is the side opposite that angle. If either point
     * coincides with the center, the division is 0/0 and the result is NaN.
     */
    private double getAngle(float centerX, float centerY, float point1X, float point1Y, float point2X, float point2Y) {
        double a = Math.sqrt((point1X - point2X) * (point1X - point2X) + (point1Y - point2Y) * (point1Y - point2Y));
        double b = Math.sqrt((centerX - point2X) * (centerX - point2X) + (centerY - point2Y) * (centerY - point2Y));
        double c = Math.sqrt((point1X - centerX) * (point1X - centerX) + (point1Y - centerY) * (point1Y - centerY));
        double cosA = (b * b + c * c - a * a) / (2 * b * c);
        double arcA = Math.acos(cosA);
        return 180 * arcA / Math.PI;
    }

    /**
     * 获取两个触摸点间的距离
     */
    public float getDistance(MotionEvent event) {
        // Only pointer indices 0 and 1 are read, so a third finger is ignored; callers use it only
        // while at least two pointers are down.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);

        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Euclidean distance in pixels; both swipe checks compare it with disToSend.
     */
    public float getDistanceFrom2Point(PointF point1, PointF point2) {
        float x = point2.x - point1.x;
        float y = point2.y - point1.y;
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Returns the difference in degrees between the directions of the two points as seen from the
     * center. atan2 gets the x difference as its first argument, so each direction is measured
     * from the y axis; the result is not wrapped and lies between -360 and 360.
     */
    private double deltaAngle(float centerX, float centerY, float point1X, float point1Y, float point2X, float point2Y) {
        float a = point1X - centerX;
        float b = point1Y - centerY;
        float c = point2X - centerX;
        float d = point2Y - centerY;
        double atanA = Math.atan2(a, b);
        double atanB = Math.atan2(c, d);
        return (atanA - atanB) * 180 / Math.PI;
    }
}
