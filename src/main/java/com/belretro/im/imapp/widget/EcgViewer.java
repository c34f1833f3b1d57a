/*
 * Renders a 12-lead ECG strip into an off-screen bitmap that onDraw copies to the screen. initView
 * sizes everything from the screen height: the usable height is split into 32 grid cells, and the
 * bitmap is 77 cells wide (15 s at 5 cells per second plus a 2-cell margin), capped at 4096 px.
 * Each data setter turns the samples of the 12 leads into screen points in pointsArray.
 * DrawECGBitmap then paints the grid, the calibration pulses and the traces, in that order, onto
 * the cached canvas. Every constructor runs initView first, because the scales, height and bitmap
 * it sets are used by all later drawing.
 */
package com.belretro.im.imapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EcgViewer extends View {

  public static final PathEffect DEFAULT_DASH_EFFECT =
      new DashPathEffect(new float[]{1, 2, 4, 8}, 1);
  private float sampleRate = 250.0f;
  protected Context mContext;

  public EcgViewer(Context context) {
    super(context);
    initView(context);
  }


  public EcgViewer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public EcgViewer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  /**
   * Returns the bitmap width computed in initView, not the measured width of the view.
   */
  public int getViewWidth() {
    return width;
  }

  protected void initView(Context context) {
    initView(context, 250.0f);
  }

  protected void initView(Context context, float sampleRate) {
    mContext = context;
    this.sampleRate = sampleRate;
    codepoints = new ArrayList<PointF>(12);

    // The display's full pixel size is read here; the view's own layout size plays no part in
    // scaling.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    fullWidth = wm.getDefaultDisplay().getWidth();
    fullHeight = wm.getDefaultDisplay().getHeight();

    int statusBar = getStatusHeight(context);
    int actionBar = 0;
    TypedValue tv = new TypedValue();
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      actionBar = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    }
    // getStatusHeight returns -1 when its lookup fails, which makes the height one pixel larger
    // than the full screen height minus the action bar.
    height = fullHeight - statusBar - actionBar;
    pixelsPerCell = height / 32.0f;
    // chartspeed 25 divided by 5 gives 5 cells per second; at 250 Hz each sample advances 5 *
    // pixelsPerCell / 250, so with 50 px cells that is 1 px.
    pixelPerPoint = (chartspeed / 5) * pixelsPerCell / this.sampleRate;
    maxDataLen = this.sampleRate * 15;
    // Worked example at 250 Hz: 3750 samples * 5 * pixelsPerCell / 250 = 75 cells, plus 2 margin
    // cells gives 77; with 50 px cells this is 3850 px, under the cap.
    width = (int) ((maxDataLen * 5 * pixelsPerCell) / this.sampleRate + 2 * pixelsPerCell);
    if (width > 4096) {
      width = 4096;
    }
    Log.d("AA", "==" + width + "==" + height + "==" + fullWidth + "==" + fullHeight);
    cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    cacheCanvas = new Canvas();
    path = new Path();
    cacheCanvas.setBitmap(cacheBitmap);
    paint = new Paint(Paint.DITHER_FLAG);
    paint.setColor(Color.RED);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    paint.setAntiAlias(true);
    paint.setDither(true);
    // count is still 0 here, so only the grid and the pulses are drawn.
    DrawECGBitmap(cacheCanvas);
  }

  /**
   * Recomputes the horizontal scale and the 15 s cap (at most the point arrays' length) only; the
   * bitmap keeps the width sized in initView.
   */
  public void setSampleRate(float sampleRate) {
    this.sampleRate = sampleRate;
    this.pixelPerPoint = (chartspeed / 5) * pixelsPerCell / this.sampleRate;
    maxDataLen = Math.min(this.sampleRate * 15, pointsArray[0].length);
  }

  // Reads the status bar height through the internal dimension resource
  public static int getStatusHeight(Context context) {
    int statusHeight = -1;
    try {
      // Reads the integer resource id from the platform's internal dimension class by reflection,
      // then converts it to pixels for this context.
      Class<?> clazz = Class.forName("com.android.internal.R$dimen");
      Object object = clazz.newInstance();
      int height = Integer.parseInt(clazz.getField("status_bar_height")
          .get(object).toString());
      statusHeight = context.getResources().getDimensionPixelSize(height);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusHeight;
  }

  private float pixelPerPoint;
  private float pixelPerUV;
  private float maxDataLen;
  private float pixelsPerCell;
  /**
   * Holds the point count of the last lead filled; drawECG skips every trace and label while it is
   * zero.
   */
  public int count = 0;
  /**
   * One row per lead; the 10000 capacity is the upper bound setSampleRate applies to maxDataLen.
   */
  private PointF[][] pointsArray = new PointF[12][10000];
  /**
   * counts[i] limits drawing to the points written by the latest fill, so entries left over from a
   * longer earlier fill are ignored.
   */
  private int[] counts = new int[12];
  private Bitmap cacheBitmap = null;
  private Canvas cacheCanvas = null;
  private Path path;
  public boolean isDraw = true;
  /**
   * Only setECGData multiplies samples by scale; as a float field it starts at 0, which draws
   * every lead from that method as a flat line until it is set.
   */
  public float scale;
  public Paint paint = null;
  /**
   * Gain in cells per input span; the setters divide it by 5 with integer division, so values 10
   * to 14 all give 2 cells.
   */
  private int plus = 10;
  private int chartspeed = 25;
  public PathEffect dashEffect = DEFAULT_DASH_EFFECT;

  private int fullHeight;
  private int fullWidth;
  private int width;
  private int height;
  private List<String> codes;
  /**
   * Label anchors are appended in lead order on each fill; drawECG reads entry i for lead i.
   */
  private List<PointF> codepoints = new ArrayList<PointF>(12);

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * The grid is drawn first so that the pulses and traces stay on top; nothing clears the canvas
   * beforehand, so earlier traces remain unless clearCacheBitmap was called.
   */
  private void DrawECGBitmap(Canvas canvas) {
    drawGrid(canvas);
    drawESV(canvas);
    drawECG(canvas);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Paint bmpPaint = new Paint();
    // The bitmap is drawn unscaled at the origin, so any part wider than the view is clipped.
    canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
  }

  public Bitmap getCacheBitmap() {
    return cacheBitmap;
  }

  public void clearCacheBitmap() {
    // The new bitmap is blank; the grid reappears only when a setter runs DrawECGBitmap again.
    this.cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    this.cacheCanvas = new Canvas();
    this.cacheCanvas.setBitmap(cacheBitmap);
  }

  protected void drawGrid(Canvas canvas) {
    Paint mPaintLine = new Paint();
    mPaintLine.setStrokeWidth(2);
    mPaintLine.setARGB(100, 126, 192, 238);
    float big_cell_square_width = pixelsPerCell * 5;
    // Major lines fall every 5 small cells; the horizontal loops use <= so a line on the bottom
    // edge is drawn when the height is an exact multiple.
    for (float pb_x = 0; pb_x < width; pb_x += big_cell_square_width) {
      canvas.drawLine(pb_x, 0, pb_x, height, mPaintLine);
    }
    for (float pb_y = 0; pb_y <= height; pb_y += big_cell_square_width) {
      canvas.drawLine(0, pb_y, width, pb_y, mPaintLine);
    }

    mPaintLine.setStrokeWidth(1);
    mPaintLine.setARGB(100, 126, 192, 238);
    float cell_square_width = pixelsPerCell;
    for (float pos_x = 0; pos_x < width; pos_x += cell_square_width) {
      canvas.drawLine(pos_x, 0, pos_x, height, mPaintLine);
    }
    for (float pos_y = 0; pos_y <= height; pos_y += cell_square_width) {
      canvas.drawLine(0, pos_y, width, pos_y, mPaintLine);
    }

    float x = 0;
    int i = 0;
    mPaintLine.setColor(Color.GRAY);
    mPaintLine.setStrokeWidth(2);
    mPaintLine.setTextSize(22);
    // Label k sits at cell 5k+2, which is exactly where sample k*sampleRate lands, because traces
    // start 2 cells in and advance 5 cells per second.
    while (x < width) {
      if (i % 5 == 2) {
        canvas.drawText("" + i / 5, x + 4, height - 14, mPaintLine);
        canvas.drawLine(x, height, x, height - 30, mPaintLine);
      }
      x += cell_square_width;
      i++;
    }

    mPaintLine.setStrokeWidth(1);
    mPaintLine.setARGB(150, 200, 200, 200);
    float per_cell_square_width = cell_square_width / 5;
    mPaintLine.setStyle(Paint.Style.FILL);

    i = 0;
    int j = 0;
    float p_x = per_cell_square_width;
    float p_y = per_cell_square_width;
    // Each small cell is split into 5 by 5 steps; positions with index % 5 == 4 lie on cell lines
    // and are skipped, which leaves a 4 by 4 dot pattern inside each cell.
    while (p_x < width) {
      if (i % 5 != 4) {
        j = 0;
        p_y = per_cell_square_width;
        while (p_y <= height) {
          if (j % 5 != 4) {
            canvas.drawPoint(p_x, p_y, mPaintLine);
          }
          p_y += per_cell_square_width;
          j++;
        }
      }
      p_x += per_cell_square_width;
      i++;
    }
  }

  protected void drawESV(Canvas canvas) {
    Paint mPaintLine = new Paint();
    mPaintLine.setStrokeWidth(2);
    mPaintLine.setColor(Color.BLACK);
    Path path = new Path();

    // Each lead gets a 2.5-cell band; its pulse rises 2 cells above the band's baseline at yy +
    // 2.5 cells, is 0.6 cells wide, and the 12 bands cover 30 of the 32 cells.
    for (int i = 0; i < 12; i++) {
      float yy = (float) (i * 2.5 * pixelsPerCell);
      PointF startP = new PointF(0, (float) (yy + pixelsPerCell * 2.5));
      PointF point1 = new PointF((float) (pixelsPerCell * 0.4), (float) (yy + pixelsPerCell * 2.5));
      PointF point2 = new PointF((float) (pixelsPerCell * 0.4), (float) (yy + pixelsPerCell * 0.5));
      PointF point3 = new PointF(pixelsPerCell, (float) (yy + pixelsPerCell * 0.5));
      PointF point4 = new PointF(pixelsPerCell, (float) (yy + pixelsPerCell * 2.5));
      PointF point5 = new PointF((float) (pixelsPerCell * 1.4), (float) (yy + pixelsPerCell * 2.5));
      canvas.drawLine(startP.x, startP.y, point1.x, point1.y, mPaintLine);
      canvas.drawLine(point1.x, point1.y, point2.x, point2.y, mPaintLine);
      canvas.drawLine(point2.x, point2.y, point3.x, point3.y, mPaintLine);
      canvas.drawLine(point3.x, point3.y, point4.x, point4.y, mPaintLine);
      canvas.drawLine(point4.x, point4.y, point5.x, point5.y, mPaintLine);
    }
  }


  protected void drawECG(Canvas canvas) {
    Log.d("ECGViewer", pointsArray.length + " " + count);
    if (count != 0) {
      Paint mPaintLine = new Paint();   // 创建画笔
      mPaintLine.setAntiAlias(true);
      mPaintLine.setStrokeWidth(1);
      mPaintLine.setColor(Color.BLACK);
      for (int i = 0; i < 12; i++) {
        PointF[] p = pointsArray[i];

        // Each lead draws the points its last fill gave it.
        for (int j = 0; j < counts[i]; j++) {
          // Each point is joined to the previous one, so a lead with a single point draws nothing.
          if (j > 0) {
            canvas.drawLine(p[j - 1].x, p[j - 1].y, p[j].x, p[j].y, mPaintLine);
          }
        }

        // Lead labels are drawn only when exactly 12 codes were passed.
        if (codes != null && codes.size() == 12) {
          PointF point = codepoints.get(i);
          mPaintLine.setTextSize(24);
          canvas.drawText(codes.get(i), point.x, point.y, mPaintLine);

        }
      }
    }
  }

  public void setECGData(ArrayList<JSONArray> pointArr, ArrayList<String> code_arr) {
    Log.d("ECGViewer", pointArr.size() + " " + code_arr.size());
    // With plus 10 this gives 2 * pixelsPerCell / 1000 px per unit, so an input of 1000 spans 2
    // cells, the height of the calibration pulse.
    pixelPerUV = (pixelsPerCell * (plus / 5)) / 1000;
    if (pointArr != null) {
      for (int i = 0; i < 12; i++) {
        JSONArray linedata = pointArr.get(i);
        this.count = 0;
        // Lead 0 gets yy = 27.5 cells, so its baseline is at 32 - 29.5 = 2.5 cells from the top,
        // the same as the first pulse; lead 11 lands at 30 cells.
        float yy = (float) ((11 - i) * 2.5 * pixelsPerCell);
        for (int j = 0; j < linedata.length() && j < maxDataLen; j++) {
          try {
            float yvalue = (float) linedata.getDouble(j);
            float py = this.scale * yvalue * pixelPerUV;
            float px = j * pixelPerPoint;
            // The y value is subtracted from the height because canvas y grows downward, so
            // positive samples rise; the 2-cell x offset clears the pulse.
            pointsArray[i][j] = new PointF(px + pixelsPerCell * 2, height - (py + yy + pixelsPerCell * 2));
            this.count++;
          } catch (JSONException e) {
            this.count = 0;
            Log.e("ECGViewer", e.toString());
          }
        }
        counts[i] = this.count;
        this.codes = code_arr;
        // The label sits one cell above the band's baseline-minus-2.5 point; for lead 0 this is 1
        // cell from the top, at the same 2-cell x as the trace start.
        PointF uPoint = new PointF(pixelsPerCell * 2, (float) (height - yy - (pixelsPerCell * 3.5)));
        codepoints.add(uPoint);
      }
    }

    DrawECGBitmap(this.cacheCanvas);
    this.invalidate();
  }

  public void setECGDataFour(float[][] pointArr, ArrayList<String> code_arr) {
    setECGDataFour(pointArr, code_arr, 10);
  }

  public void setECGDataFour(float[][] pointArr, ArrayList<String> code_arr, int Plus) {
    Log.d("ECGViewer", pointArr.length + " " + code_arr.size());
    // Unlike setECGData there is no division by 1000, so with the default gain one input unit
    // spans 2 cells.
    pixelPerUV = (pixelsPerCell * (plus / 5));
    if (Plus != 10) {
      pixelPerUV = (pixelsPerCell * (Plus / 5));
    }

    if (pointArr != null) {
      for (int i = 0; i < 12; i++) {
        float[] linedata = pointArr[i];
        this.count = 0;
        float yy = (float) ((11 - i) * 2.5 * pixelsPerCell);
        float avg = 0;
        int len = linedata.length;
        if (len > (int) maxDataLen) {
          len = (int) maxDataLen;
        }
        for (int j = 0; j < len; j++) {
          avg += linedata[j];
        }
        // Subtracting the mean centres each lead on its pulse baseline; an empty row makes avg NaN
        // but stores no points.
        avg /= len;
        for (int j = 0; j < len; j++) {
          float yvalue = linedata[j] - avg;
          float py = yvalue * pixelPerUV;
          float px = j * pixelPerPoint;
          pointsArray[i][j] = new PointF(px + pixelsPerCell * 2, height - (py + yy + pixelsPerCell * 2));
          this.count++;
        }
        counts[i] = this.count;
        this.codes = code_arr;
        PointF uPoint = new PointF(pixelsPerCell * 2, (float) (height - yy - (pixelsPerCell * 3.5)));
        codepoints.add(uPoint);
      }
    }

    DrawECGBitmap(this.cacheCanvas);
    // Only this setter checks isDraw; the bitmap is still updated, and only the repaint request is
    // skipped.
    if(isDraw)
      this.invalidate();
  }
}
