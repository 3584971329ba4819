/*
 * Draws a killer sudoku board as a square layout built from a static background bitmap and three
 * stacked overlay views: the selection highlight, the error cells and the entered values or
 * candidates. The bitmap holds the cell grid, dashed cage outlines with their sums, and thick box
 * borders. Touches are mapped to a row and column to drive single selection, tap-again deselection
 * and drag multi-selection, and each pick is reported to CellClickListener. The editing methods
 * pass values to Game, drop edited cells from errorsPositions and redraw the affected overlay.
 * setGame must run before the view gets a non-zero size, because the layers are built only in
 * onSizeChanged and the overlay fields stay null until then.
 */
package com.quarenex.sudokukiller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Cell positions outside the touch code are stored as one flat index, row * size + col, so cell
 * (2, 4) on a 9-wide board is 22.
 */
public class GameGridView extends RelativeLayout implements View.OnTouchListener {

    CellClickListener mCellClickListener;
    private Game game;
    private int size;
    /**
     * Flat indexes of the cells drawn as errors; null means none are shown. Edits remove entries
     * from this list in place.
     */
    private ArrayList<Integer> errorsPositions;
    ErrorsView errorsView;
    MarkView markView;
    ClickTempView clickTempView;
    /**
     * The selected cell, with -1 meaning no selection; lastR and lastC hold the cell most recently
     * added during a drag.
     */
    int currR = -1, currC = -1, lastR = -1, lastC = -1;
    /**
     * The starting stroke width is replaced in initUI by 0.025 of the cell size; the two pads are
     * the offsets that center the board in the view.
     */
    private float mainStrokeWidth = getResources().getDimension(R.dimen._1sdp), mainPadRow, mainPadCol, cellSizeInPx;
    private Typeface tf;

    /**
     * isMultipleCells turns true once a drag reaches a second cell; deselectOnUp records that a
     * touch began on the already selected cell.
     */
    private boolean isMultipleCells, deselectOnUp;
    /**
     * {row, col} pairs of a drag selection, in the order they were reached, starting with the cell
     * the drag began on.
     */
    private ArrayList<int[]> selectedCellsPositions;
    private boolean isMultipleSelection;

    /**
     * Upper bound on the cell size in pixels, so a large view gets a centered board rather than
     * oversized cells.
     */
    private final float MAX_CELL_SIZE = getResources().getDimension(R.dimen._40sdp);

    public GameGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tf = Util.getMainTypeface(context);
        isMultipleCells = false;
        selectedCellsPositions = new ArrayList<>();
        setOnTouchListener(this);
        isMultipleSelection = true;
    }

    /**
     * Only caches the board width; the drawing layers are rebuilt from this game in onSizeChanged.
     */
    public void setGame(Game game) {
        this.game = game;
        size = game.getSize();
    }

    /**
     * Clears the error flag of the currently selected cell, then writes the value to cell (r, c).
     * The value must parse as an int, or parseInt throws NumberFormatException before Game is
     * touched.
     */
    void mark(int r, int c, String value) {
        if (errorsPositions != null) {
            if (errorsPositions.contains(currR * size + currC)) {
                // Removal goes through indexOf because remove(int) would treat the position as a
                // list index rather than as the value.
                errorsPositions.remove(errorsPositions.indexOf((currR) * size + currC));
                errorsView.invalidate();
            }
        }
        game.setValue(r, c, Integer.parseInt(value), false);
        markView.invalidate();
    }

    /**
     * Same as mark, but for every cell in the list. The error overlay is redrawn only if at least
     * one flag was actually removed.
     */
    void markGroup(ArrayList<int[]> cells, String value) {
        if (errorsPositions != null) {
            // An empty error list has nothing to remove, so the scan over the cells is skipped.
            if (errorsPositions.size() != 0) {
                boolean b = false;
                for (int[] cell : cells) {
                    if (errorsPositions.contains(cell[0] * size + cell[1])) {
                        errorsPositions.remove(errorsPositions.indexOf(cell[0] * size + cell[1]));
                        b = true;
                    }
                }
                if (b) {
                    errorsView.invalidate();
                }
            }
        }
        game.setValueGroup(cells, Integer.parseInt(value));
        markView.invalidate();
    }

    /**
     * Clears the selected cell in Game and removes its error flag, so it relies on currR and currC
     * holding a selection.
     */
    void clear() {
        if (errorsPositions != null) {
            if (errorsPositions.contains(currR * size + currC)) {
                errorsPositions.remove(errorsPositions.indexOf((currR) * size + currC));
                errorsView.invalidate();
            }
        }
        game.clearValues(currR, currC);
        markView.invalidate();
    }

    /**
     * Clears all listed cells in Game; error handling matches markGroup.
     */
    void clearGroup(ArrayList<int[]> cells) {
        if (errorsPositions != null) {
            if (errorsPositions.size() != 0) {
                boolean b = false;
                for (int[] cell : cells) {
                    if (errorsPositions.contains(cell[0] * size + cell[1])) {
                        errorsPositions.remove(errorsPositions.indexOf(cell[0] * size + cell[1]));
                        b = true;
                    }
                }
                if (b) {
                    errorsView.invalidate();
                }
            }
        }
        game.clearGroupValues(cells);
        markView.invalidate();
    }

    /**
     * Drops the selection and the whole error list, then redraws all three overlays. It needs
     * initUI to have run, because the overlay fields are not null-checked here.
     */
    void reset() {
        currC = currR = -1;
        if (errorsPositions != null) {
            // Setting the list to null, rather than clearing it, makes ErrorsView draw nothing and
            // stops later edits from scanning it.
            errorsPositions = null;
            errorsView.invalidate();
        }
        markView.invalidate();
        clickTempView.invalidate();
    }

    /**
     * Only redraws values, so Game must already hold the undone state.
     */
    void undo() {
        markView.invalidate();
    }

    /**
     * The null check lets the selection be reset before the overlays exist.
     */
    void done() {
        currC = currR = -1;
        if (clickTempView != null) clickTempView.invalidate();
    }

    /**
     * Keeps the caller's list itself, so the removals made by later edits change that same list.
     */
    void setErrorsPositions(ArrayList<Integer> errorsPositions) {
        this.errorsPositions = errorsPositions;
        errorsView.invalidate();
    }

    /**
     * The parameters shadow the selection fields, so the cell passed in is checked rather than the
     * selected one.
     */
    void update(int currR, int currC) {
        markView.invalidate();
        if (errorsPositions != null) {
            if (errorsPositions.contains(size * currR + currC)) {
                errorsPositions.remove(errorsPositions.indexOf(currR * size + currC));
                errorsView.invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height gives no cell size to compute, so the rebuild is skipped.
        if (w == 0 || h == 0) return;
        if (game != null) {
            initUI();
        }
        // This local size shadows the board width field. For a 1080x1200 view both params become
        // 1080, and the next size change rebuilds for 1080x1080.
        int size = Math.min(getHeight(), getWidth());
        getLayoutParams().height = size;
        getLayoutParams().width = size;
        // requestLayout is posted so the new params are applied in a fresh layout pass instead of
        // during the one that delivered this size.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Renders the static board into a bitmap of the full view size, using the cell size and pads
     * computed in initUI. The cages go above the thin cell lines and below the thick box borders.
     */
    Bitmap getBackgroundGrid() {
        /*~~~~~~~~~~~~~~~~~~~~~~~~~~~offscreen~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
        Bitmap offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreen = new Canvas(offscreenBitmap);
        /**Paints**/
        Paint pFill = new Paint();
        pFill.setColor(ContextCompat.getColor(getContext(), R.color.gameGridCellFill));

        Paint pFrame = new Paint();
        pFrame.setColor(ContextCompat.getColor(getContext(), R.color.gameGridBorder));
        pFrame.setStyle(Paint.Style.STROKE);
        pFrame.setStrokeWidth(mainStrokeWidth);

        Paint ppGrid = new Paint();
        ppGrid.setColor(ContextCompat.getColor(getContext(), R.color.gameGridBorder));
        ppGrid.setStyle(Paint.Style.STROKE);
        ppGrid.setPathEffect(new DashPathEffect(new float[]{4 * mainStrokeWidth, 2 * mainStrokeWidth}, 0));
        ppGrid.setStrokeWidth(mainStrokeWidth);

        Paint pIndicator = new Paint();
        pIndicator.setTextSize(cellSizeInPx * 0.28f);
        pIndicator.setColor(ContextCompat.getColor(getContext(), R.color.gameIndicatorsColor));
        pIndicator.setTypeface(tf);

        Rect boundsIndicator = new Rect();
        // The height of "8" serves as the digit height that positions every cage sum label.
        pIndicator.getTextBounds("8", 0, 1, boundsIndicator);
        float h = boundsIndicator.height();
        //background
        offscreen.drawRect(mainPadCol, mainPadRow, size * cellSizeInPx + mainPadCol, size * cellSizeInPx + mainPadRow, pFill);
        //cell grid
        pFrame.setColor(ContextCompat.getColor(getContext(), R.color.gameGridBorderSoft));
        // Thin cell outlines in the soft border color; pFrame is switched back to the strong color
        // before the box borders.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                offscreen.drawRect(j * cellSizeInPx + mainPadCol,
                        i * cellSizeInPx + mainPadRow,
                        j * cellSizeInPx + cellSizeInPx + mainPadCol,
                        i * cellSizeInPx + cellSizeInPx + mainPadRow,
                        pFrame);
            }
        }
        //cages
        ArrayList<Integer>[] groupsPosition = game.getCagesPaths();
        int[] groupsIndicators = game.getCagesValues();
        int[][] groupsMap = game.getCagesIndexMap();
        // The dashed outline is inset by 7% of a cell, so with 60px cells it runs 4.2px inside the
        // cage edge.
        float xOffset = 0.07f * cellSizeInPx;
        for (int i = 0; i < groupsPosition.length; i++) {
            ArrayList<Integer> group = groupsPosition[i];
            Path path = new Path();
            // The column buckets hold 9 slots, so this pass requires cage columns 0 through 8.
            ArrayList<Integer>[] col = new ArrayList[9];
            int maxRow = 0, maxCol = 0, minRow = size, minCol = size;
            int prevRow = -1, prevCol = -1;
            // Horizontal pass: each cell adds a rectangle inset top and bottom. The left and right
            // insets are dropped where the previous or next list entry is the neighbour on the
            // same row, so consecutive cells join into one strip.
            for (int j = 0; j < group.size(); j++) {
                int r = group.get(j) / size;
                int c = group.get(j) % size;
                //horizontal paths**************
                Path p = new Path();
                float x0 = 0, x1 = 0;
                if (j + 1 < group.size() && (group.get(j + 1) / size) == r && (group.get(j + 1) % size) == c + 1) {
                    x1 = 0;
                } else {
                    x1 = xOffset;
                }
                if (j != 0 && prevRow == r && c == prevCol + 1) {
                    x0 = 0;
                } else {
                    x0 = xOffset;
                }
                p.moveTo(mainPadCol + c * cellSizeInPx + x0, mainPadRow + r * cellSizeInPx + xOffset);
                p.lineTo(mainPadCol + (c + 1) * cellSizeInPx - x1, mainPadRow + r * cellSizeInPx + xOffset);
                p.lineTo(mainPadCol + (c + 1) * cellSizeInPx - x1, mainPadRow + (r + 1) * cellSizeInPx - xOffset);
                p.lineTo(mainPadCol + c * cellSizeInPx + x0, mainPadRow + (r + 1) * cellSizeInPx - xOffset);
                p.close();
                path.op(p, Path.Op.UNION);
                //vertical path****************
                if (col[c] == null) {
                    col[c] = new ArrayList<>();
                }
                col[c].add(group.get(j));
                //min max
                if (r < minRow) minRow = r;
                if (r > maxRow) maxRow = r;
                if (c < minCol) minCol = c;
                if (c > maxCol) maxCol = c;
                prevRow = r;
                prevCol = c;
            }
            int l = 0;
            // Vertical pass: each cell adds a rectangle inset left and right. The top inset (y1)
            // is dropped when the previous cell in its column is one row above, and the bottom
            // inset (y0) when the next is one row below. l carries that previous row.
            for (ArrayList<Integer> d : col) {
                if (d != null) {
                    for (int j = 0; j < d.size(); j++) {
                        int r = d.get(j) / size;
                        int c = d.get(j) % size;
                        Path p = new Path();
                        float y0, y1;
                        if (j + 1 < d.size() && (d.get(j + 1) / size) == r + 1) {
                            y0 = 0;
                        } else {
                            y0 = xOffset;
                        }
                        if (j != 0 && r == l + 1) {
                            y1 = 0;
                        } else {
                            y1 = xOffset;
                        }
                        p.moveTo(mainPadCol + c * cellSizeInPx + xOffset, mainPadRow + r * cellSizeInPx + y1);
                        p.lineTo(mainPadCol + (c + 1) * cellSizeInPx - xOffset, mainPadRow + r * cellSizeInPx + y1);
                        p.lineTo(mainPadCol + (c + 1) * cellSizeInPx - xOffset, mainPadRow + (r + 1) * cellSizeInPx - y0);
                        p.lineTo(mainPadCol + c * cellSizeInPx + xOffset, mainPadRow + (r + 1) * cellSizeInPx - y0);
                        p.close();
                        path.op(p, Path.Op.UNION);
                        l = r;
                    }
                }
            }
            //fill 2x2 blocks inside the cage
            for (int j = minRow; j < maxRow; j++) {
                for (int k = minCol; k < maxCol; k++) {
                    if (groupsMap[j][k] == i && groupsMap[j + 1][k + 1] == i && groupsMap[j][k + 1] == i && groupsMap[j + 1][k] == i) {
                        Path p = new Path();
                        p.moveTo(mainPadCol + k * cellSizeInPx + xOffset, mainPadRow + j * cellSizeInPx + xOffset);
                        p.lineTo(mainPadCol + (k + 2) * cellSizeInPx - xOffset, mainPadRow + j * cellSizeInPx + xOffset);
                        p.lineTo(mainPadCol + (k + 2) * cellSizeInPx - xOffset, mainPadRow + (j + 2) * cellSizeInPx - xOffset);
                        p.lineTo(mainPadCol + k * cellSizeInPx + xOffset, mainPadRow + (j + 2) * cellSizeInPx - xOffset);
                        p.close();
                        path.op(p, Path.Op.UNION);
                    }
                }
            }
            // The union of all pieces is stroked once, so inner joins leave no dashed seams.
            offscreen.drawPath(path, ppGrid);
            //drawfilled indicator Rect
            int r = groupsPosition[i].get(0) / size;
            int c = groupsPosition[i].get(0) % size;
            String indicator = String.valueOf(groupsIndicators[i]);
            float w = pIndicator.measureText(indicator);
            offscreen.drawRect(mainPadCol + c * cellSizeInPx + mainStrokeWidth / 2,
                    mainPadRow + r * cellSizeInPx + mainStrokeWidth / 2,
                    mainPadCol + c * cellSizeInPx + xOffset * 1.3f + w,
                    mainPadRow + r * cellSizeInPx + xOffset * 1.7f + h,
                    pFill);

            offscreen.drawText(indicator,
                    mainPadCol + c * cellSizeInPx + xOffset * 0.7f,
                    mainPadRow + r * cellSizeInPx + xOffset + h,
                    pIndicator);
        }

        //main grid
        pFrame.setColor(ContextCompat.getColor(getContext(), R.color.gameGridBorder));
        // Box borders are drawn last at double width, on top of both the cell lines and the cages.
        pFrame.setStrokeWidth(mainStrokeWidth * 2);
        // Boxes span getSquareRowSize rows and getSquareColSize columns; with size 6 and 2x3
        // boxes, this gives 3 boxes down and 2 across.
        for (int i = 0; i < size / game.getSquareRowSize(); i++) {
            for (int j = 0; j < size / game.getSquareColSize(); j++) {
                offscreen.drawRect(j * (cellSizeInPx * game.getSquareColSize()) + mainPadCol,
                        i * (cellSizeInPx * game.getSquareRowSize()) + mainPadRow,
                        j * (cellSizeInPx * game.getSquareColSize()) + (cellSizeInPx * game.getSquareColSize()) + mainPadCol,
                        i * (cellSizeInPx * game.getSquareRowSize()) + (cellSizeInPx * game.getSquareRowSize()) + mainPadRow,
                        pFrame);
            }
        }
        return offscreenBitmap;
    }

    /**
     * Highlights the selection: one cell, or every cell of a drag, drawn at 40% view opacity.
     */
    private class ClickTempView extends View {
        Paint paintMark, paintSoft;
        Path path;

        public ClickTempView(Context context) {
            super(context);
            setAlpha(0.4f);
            paintSoft = new Paint();
            paintSoft.setColor(ContextCompat.getColor(context, R.color.gameTempMarkSoft));
            paintMark = new Paint();
            paintMark.setColor(ContextCompat.getColor(context, R.color.gameTempMark));
            path = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // With no selected cell, nothing is drawn, even in multi-cell mode.
            if (currC == -1 || currR == -1) return;

            if (!isMultipleCells)
                canvas.drawRect(currC * cellSizeInPx + mainPadCol,
                        currR * cellSizeInPx + mainPadRow,
                        (currC + 1) * cellSizeInPx + mainPadCol,
                        (currR + 1) * cellSizeInPx + mainPadRow,
                        paintMark);
            else {
                for (int cell[] : selectedCellsPositions) {
                    int i = cell[0];
                    int j = cell[1];
                    canvas.drawRect(j * cellSizeInPx + mainPadCol,
                            i * cellSizeInPx + mainPadRow,
                            (j + 1) * cellSizeInPx + mainPadCol,
                            (i + 1) * cellSizeInPx + mainPadRow,
                            paintMark);
                }
            }
        }
    }

    /**
     * Tints each cell in errorsPositions at 54% view opacity, inset by half the main stroke width
     * so the cell borders stay uncovered.
     */
    private class ErrorsView extends View {
        Paint paint;

        public ErrorsView(Context context) {
            super(context);
            setAlpha(0.54f);
            paint = new Paint();
            paint.setColor(ContextCompat.getColor(context, R.color.colorError));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (errorsPositions == null || errorsPositions.size() == 0) return;
            float error_offset = mainStrokeWidth / 2;
            for (int position : errorsPositions) {
                int r = position / size;
                int c = position % size;
                canvas.drawRect(c * cellSizeInPx + mainPadCol + error_offset, r * cellSizeInPx + mainPadRow + error_offset, (c + 1) * cellSizeInPx + mainPadCol - error_offset, (r + 1) * cellSizeInPx + mainPadRow - error_offset, paint);
            }
        }
    }

    /**
     * Draws each cell's content: a large centered digit in regular mode, otherwise a small
     * candidate block. The text sizes come from cellSizeInPx when the view is built, so it must be
     * created after initUI sets the metrics.
     */
    private class MarkView extends View {
        Paint textPaint = new Paint(), textSmallPaint;
        Rect bounds, boundsSmall;
        float w, wSmall;

        public MarkView(Context context) {
            super(context);
            textPaint.setColor(ContextCompat.getColor(context, R.color.gameMarkColor));
            textPaint.setTextSize((int) (cellSizeInPx * 0.65));
            textPaint.setTypeface(tf);

            textSmallPaint = new Paint();
            textSmallPaint.setColor(ContextCompat.getColor(context, R.color.gameMarkSmallColor));
            textSmallPaint.setTextSize((int) (cellSizeInPx * 0.25));
            textSmallPaint.setTypeface(tf);

            bounds = new Rect();
            // The height of all ten digits gives one shared baseline for vertical centering, and
            // the width of "8" is used as the width of any digit.
            textPaint.getTextBounds("1234567890", 0, 10, bounds);
            w = textPaint.measureText("8");

            boundsSmall = new Rect();
            textSmallPaint.getTextBounds("1234567890", 0, 10, boundsSmall);
            wSmall = textSmallPaint.measureText("8");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    String mark = game.getValueString(i, j);
                    // A null string means the cell is empty.
                    if (mark != null) {
                        if (game.isRegularMode(i, j)) {
                            canvas.drawText(mark,
                                    mainPadCol + (j + 0.5f) * cellSizeInPx - w / 2f,
                                    mainPadRow + (i + 0.5f) * cellSizeInPx + bounds.height() / 2f,
                                    textPaint);
                        } else {
                            // Candidates are sorted and laid out five per row. A digit's row is s
                            // / 5 and its column s % 5, so the ninth candidate sits in row 1,
                            // column 3.
                            mark = CombinationsUtil.sort(mark);
                            int count = mark.length();
                            float x0 = mainPadCol + (j + 0.5f) * cellSizeInPx - wSmall / 2f;
                            float ysmall_offset = boundsSmall.height() / 4f;
                            float y = mainPadRow + (i + 0.5f) * cellSizeInPx + boundsSmall.height() / 2f;
                            // xR2: start of the first small row, xR3: start of the second, x0: start of the third
                            float xR2 = x0;
                            float xR3 = x0;
                            // Each row start is set so that its digits are centered on x0, which
                            // is the cell center minus half a digit. With 3 candidates, xR2 = x0 -
                            // wSmall puts them at x0 - wSmall, x0 and x0 + wSmall. With 7, row 0
                            // starts two digits left and row 1 half a digit left. A count of 1, or
                            // above 9, leaves one row starting at x0.
                            switch (count) {
                                case 2:
                                    xR3 = x0;
                                    xR2 = x0 - wSmall / 2f;
                                    break;
                                case 3:
                                    xR3 = x0;
                                    xR2 = x0 - wSmall;
                                    break;
                                case 4:
                                    xR3 = x0;
                                    xR2 = x0 - 3 * wSmall / 2f;
                                    break;
                                case 5:
                                    xR3 = x0;
                                    xR2 = x0 - 4 * wSmall / 2f;
                                    break;
                                case 6:
                                    xR3 = x0;
                                    xR2 = x0 - 4 * wSmall / 2f;
                                    // Two rows lie h + h/4 apart, with h the small digit height.
                                    // Raising the first baseline by h/2 + h/8 puts their midpoint
                                    // on the single-row baseline.
                                    y -= boundsSmall.height() / 2f + ysmall_offset / 2f;
                                    break;
                                case 7:
                                    xR3 = x0 - wSmall / 2f;
                                    xR2 = x0 - 4 * wSmall / 2f;
                                    y -= boundsSmall.height() / 2f + ysmall_offset / 2f;
                                    break;
                                case 8:
                                    xR3 = x0 - 2 * wSmall / 2f;
                                    xR2 = x0 - 4 * wSmall / 2f;
                                    y -= boundsSmall.height() / 2f + ysmall_offset / 2f;
                                    break;
                                case 9:
                                    xR3 = x0 - 3 * wSmall / 2f;
                                    xR2 = x0 - 4 * wSmall / 2f;
                                    y -= boundsSmall.height() / 2f + ysmall_offset / 2f;
                                    break;
                            }
                            for (int s = 0; s < mark.length(); s++) {
                                String sub_mark = String.valueOf(mark.charAt(s));
                                int rSmall = s / 5;
                                float x = xR2;
                                if (rSmall == 1) x = xR3;
                                if (rSmall == 2) x = x0;
                                int cSmall = s % 5;
                                canvas.drawText(sub_mark, x + cSmall * wSmall, y + rSmall * (boundsSmall.height() + ysmall_offset), textSmallPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all layers for the current size and game. Removing the old children first keeps
     * repeated size changes from stacking overlays.
     */
    private void initUI() {
        removeAllViews();

        // The cell size is the smaller fit of width and height, less a small pad, capped at
        // MAX_CELL_SIZE, and the leftover space is split evenly. If a 1080px wide, 9-cell board
        // were capped at 100px cells, mainPadCol would be (1080 - 900) / 2 = 90. At zero size the
        // earlier metrics are kept.
        if (getWidth() != 0 && getHeight() != 0) {
            float pad = getResources().getDimension(R.dimen._2sdp);
            cellSizeInPx = (getWidth() - pad) / size;
            cellSizeInPx = Math.min((getHeight() - pad) / size, cellSizeInPx);
            cellSizeInPx = Math.min(cellSizeInPx, MAX_CELL_SIZE);
            mainStrokeWidth = 0.025f * cellSizeInPx;
            mainPadRow = (getHeight() - size * cellSizeInPx) / 2;
            mainPadCol = (getWidth() - size * cellSizeInPx) / 2;
        }

        BitmapDrawable background = new BitmapDrawable(getResources(), getBackgroundGrid());
        setBackground(background);

        // Later children draw above earlier ones, so the stack runs selection, then errors, with
        // marks on top.
        clickTempView = new ClickTempView(getContext());
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        clickTempView.setLayoutParams(p);
        addView(clickTempView);

        errorsView = new ErrorsView(getContext());
        LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        errorsView.setLayoutParams(p1);
        addView(errorsView);

        markView = new MarkView(getContext());
        LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        markView.setLayoutParams(p2);
        addView(markView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch is turned into a cell by removing the pads and dividing by the cell size.
        // Cells that Game rejects are ignored, and every event is consumed so that the move and up
        // events keep coming.
        float x = event.getX(), y = event.getY() - mainPadRow;
        int row = (int) (y / cellSizeInPx);
        int col = (int) ((x - mainPadCol) / cellSizeInPx);
        if (!game.isGameCell(row, col)) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            deselectOnUp = false;
            if (mCellClickListener != null) {
                // A new touch discards any earlier drag selection before the tapped cell is
                // handled.
                if (isMultipleCells) {
                    currC = -1;
                    currR = -1;
                    isMultipleCells = false;
                    selectedCellsPositions.clear();
                }
                // Touching the already selected cell sets deselectOnUp, and an UP with no drag then
                // clears the selection (reported as -1, -1), so a second tap toggles the cell off.
                if (row == currR && col == currC) {
                    deselectOnUp = true;
                    return true;
                }
                // A different cell becomes the selection and is reported with multipleCells false.
                currR = row;
                currC = col;
                mCellClickListener.onCellClick(currR, currC, false);
                clickTempView.invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && isMultipleSelection) {
            // The first move onto another cell starts a drag: the starting cell and the new one
            // are both stored, and only the new one is reported. This also sets isMultipleCells,
            // so a pending deselectOnUp no longer fires on UP.
            if (!isMultipleCells && (row != currR || col != currC)) {
                isMultipleCells = true;
                selectedCellsPositions.add(new int[]{currR, currC});
                selectedCellsPositions.add(new int[]{row, col});
                lastR = row;
                lastC = col;
                mCellClickListener.onCellClick(lastR, lastC, true);
                clickTempView.invalidate();
            } else if (isMultipleCells && (row != lastR || col != lastC)) {
                // A cell already in the drag is skipped, so moving back over the path adds no
                // duplicates or repeat callbacks.
                for (int[] pos : selectedCellsPositions) {
                    if (pos[0] == row && pos[1] == col) {
                        return true;
                    }
                }
                selectedCellsPositions.add(new int[]{row, col});
                lastR = row;
                lastC = col;
                mCellClickListener.onCellClick(lastR, lastC, true);
                clickTempView.invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // UP acts only after a tap without a drag.
            if (!isMultipleCells) {
                if (deselectOnUp) {
                    currC = currR = -1;
                    mCellClickListener.onCellClick(currR, currC, false);
                    clickTempView.invalidate();
                }
            }
        }
        return true;
    }

    void setCellClickListener(CellClickListener listener) {
        this.mCellClickListener = listener;
    }

    /**
     * With this off, moves are ignored and only single-cell taps and deselection remain.
     */
    void setMultipleSelection(boolean state) {
        isMultipleSelection = state;
    }

    /**
     * Receives each selected cell, or -1, -1 when a tap deselects. multipleCells is true for cells
     * added by a drag.
     */
    interface CellClickListener {
        void onCellClick(int row, int col, boolean multipleCells);
    }

}
