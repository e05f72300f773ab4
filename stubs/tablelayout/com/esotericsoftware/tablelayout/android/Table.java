/*
 * Stand-in for the TableLayout library's Android table (com.esotericsoftware.tablelayout.android);
 * it is not that library. A small grid layout: cells are added left to right, row() starts the
 * next row; columns take the widest cell, rows the tallest.
 */
package com.esotericsoftware.tablelayout.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows and columns. Each child is added through add(View), which
 * returns the cell to set its options on. Views must not be removed from the table.
 */
public class Table extends ViewGroup {

    /**
     * Options of one cell; every setter returns the cell for chaining. A cell returned by row()
     * holds the defaults copied into each cell later added to that row.
     */
    public static class Cell {
        static final int ALIGN_LEFT = 0;
        static final int ALIGN_CENTER = 1;

        View view;
        boolean fillX;
        boolean fillY;
        boolean uniform;
        int alignX = ALIGN_CENTER;

        Cell(View view, Cell defaults) {
            this.view = view;
            if (defaults != null) {
                fillX = defaults.fillX;
                fillY = defaults.fillY;
                uniform = defaults.uniform;
                alignX = defaults.alignX;
            }
        }

        /**
         * The view is stretched to the whole cell, in both directions.
         */
        public Cell fill() {
            fillX = true;
            fillY = true;
            return this;
        }

        /**
         * Every column and row holding a uniform cell gets the size of the largest of them.
         */
        public Cell uniform() {
            uniform = true;
            return this;
        }

        /**
         * The view is centred in the cell (the default). Views are always centred vertically.
         */
        public Cell center() {
            alignX = ALIGN_CENTER;
            return this;
        }

        /**
         * The view is put at the left side of the cell.
         */
        public Cell left() {
            alignX = ALIGN_LEFT;
            return this;
        }
    }

    private final List<List<Cell>> mRows = new ArrayList<List<Cell>>();
    private Cell mRowDefaults = new Cell(null, null);

    private int[] mColumnWidths = new int[0];
    private int[] mRowHeights = new int[0];

    public Table(Context context) {
        super(context);
        mRows.add(new ArrayList<Cell>());
    }

    /**
     * Adds the view as the next cell of the current row.
     */
    public Cell add(View view) {
        Cell cell = new Cell(view, mRowDefaults);
        mRows.get(mRows.size() - 1).add(cell);
        addView(view);
        return cell;
    }

    /**
     * Ends the current row, unless it has no cells yet. Returns the defaults for the cells of
     * the row that follows.
     */
    public Cell row() {
        if (!mRows.get(mRows.size() - 1).isEmpty()) {
            mRows.add(new ArrayList<Cell>());
            mRowDefaults = new Cell(null, null);
        }
        return mRowDefaults;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int columns = 0;
        for (List<Cell> row : mRows) {
            columns = Math.max(columns, row.size());
        }
        int[] widths = new int[columns];
        int[] heights = new int[mRows.size()];
        int uniformWidth = 0;
        int uniformHeight = 0;

        for (int r = 0; r < mRows.size(); r++) {
            List<Cell> row = mRows.get(r);
            for (int c = 0; c < row.size(); c++) {
                Cell cell = row.get(c);
                if (cell.view.getVisibility() == GONE) {
                    continue;
                }
                measureChild(cell.view, unspecified, unspecified);
                int w = cell.view.getMeasuredWidth();
                int h = cell.view.getMeasuredHeight();
                widths[c] = Math.max(widths[c], w);
                heights[r] = Math.max(heights[r], h);
            }
        }
        // Columns and rows holding a uniform cell all grow to the largest of them.
        for (int r = 0; r < mRows.size(); r++) {
            List<Cell> row = mRows.get(r);
            for (int c = 0; c < row.size(); c++) {
                if (row.get(c).uniform && row.get(c).view.getVisibility() != GONE) {
                    uniformWidth = Math.max(uniformWidth, widths[c]);
                    uniformHeight = Math.max(uniformHeight, heights[r]);
                }
            }
        }
        for (int r = 0; r < mRows.size(); r++) {
            List<Cell> row = mRows.get(r);
            for (int c = 0; c < row.size(); c++) {
                if (row.get(c).uniform && row.get(c).view.getVisibility() != GONE) {
                    widths[c] = Math.max(widths[c], uniformWidth);
                    heights[r] = Math.max(heights[r], uniformHeight);
                }
            }
        }

        // Filling views are measured again at the size of their cell.
        for (int r = 0; r < mRows.size(); r++) {
            List<Cell> row = mRows.get(r);
            for (int c = 0; c < row.size(); c++) {
                Cell cell = row.get(c);
                if ((cell.fillX || cell.fillY) && cell.view.getVisibility() != GONE) {
                    int w = cell.fillX ? widths[c] : cell.view.getMeasuredWidth();
                    int h = cell.fillY ? heights[r] : cell.view.getMeasuredHeight();
                    cell.view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
            }
        }

        mColumnWidths = widths;
        mRowHeights = heights;

        int width = getPaddingLeft() + getPaddingRight();
        for (int w : widths) {
            width += w;
        }
        int height = getPaddingTop() + getPaddingBottom();
        for (int h : heights) {
            height += h;
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        for (int ri = 0; ri < mRows.size() && ri < mRowHeights.length; ri++) {
            List<Cell> row = mRows.get(ri);
            int x = getPaddingLeft();
            for (int c = 0; c < row.size() && c < mColumnWidths.length; c++) {
                Cell cell = row.get(c);
                View child = cell.view;
                if (child.getVisibility() != GONE) {
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    // TableLayout cells also offer right(), top() and bottom() alignment; this
                    // stub has only left() and center(), so the view is never right-aligned and is
                    // always centred vertically.
                    int left = cell.alignX == Cell.ALIGN_LEFT ? x : x + (mColumnWidths[c] - w) / 2;
                    int top = y + (mRowHeights[ri] - h) / 2;
                    child.layout(left, top, left + w, top + h);
                }
                x += mColumnWidths[c];
            }
            y += mRowHeights[ri];
        }
    }
}
