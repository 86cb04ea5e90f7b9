/*
 * Table layout that places each added actor in the next cell, row by row. Columns fill left to
 * right and rows fill top to bottom, starting from the layer's top-left corner. Set the columns,
 * spacing and centering before adding children, because each child's position is fixed when it is
 * added. Rows only matter when centering is on.
 */
package com.brisato.adx.scene.ui;

import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.base.NAbstractLayer;

/**
 * A layer content table cell.</br>
 * That can make more actors arroud table cells.
 * 
 * @see NAbstractLayer
 */
public class NGridView extends NAbstractLayer {
    private int rows; //行数,高度方向的
    private int columns; //列数，水平方向的
    private float horizontalSpacing = 0, verticalSpacing = 0;
    private float parentLTX, parentLTY;
    private boolean toCenter = false;
    
    public NGridView(float w, float h) {
        super(w, h);
    }

    /**
     * 添加子View
     * @param actor
     */
    @Override
    public void addChild(NActor actor) {
        // The current child count is the new actor's index. With 3 columns, the fifth actor (count
        // 4) lands at col 1, row 1. The columns value must be non-zero, or the integer modulo
        // throws ArithmeticException.
        int count = getChildren().size();
        int col = count % columns;
        int row = count / columns;

        parentLTX = -getWidth() / 2;
        parentLTY = getHeight() / 2;
        // When centering, the origin comes from columns and rows times this actor's size, ignoring
        // spacing. This assumes every child has the same size.
        if (toCenter) {
            parentLTX = -columns * actor.getWidth() / 2;
            parentLTY = rows * actor.getHeight() / 2;
        }

        // The cell centre is the left edge, plus one spacing per column up to and including this
        // one, plus an odd number of half-widths. For example, with layer width 10, actor width 2,
        // spacing 1 and col 1, x = -5 + 2 + 3 = 0. The y value mirrors this downward from the top
        // edge.
        float x = parentLTX + horizontalSpacing * (col + 1)
                + ((col * 2) + 1) * (actor.getWidth() / 2);
        float y = parentLTY
                - (verticalSpacing * (row + 1) + ((row * 2) + 1) * (actor.getHeight() / 2));
        actor.setX(x);
        actor.setY(y);
        actor.addObject("row", row);
        actor.addObject("col", col);
        super.addChild(actor);
    }

    public int getColumns() {
        return columns;
    }

    /**
     * 设置列数和行数
     * 
     * @param columns 列数
     * @param rows 行数
     */
    public void setColumnsRows(int columns, int rows) {
        setColumns(columns);
        setRows(rows);
    }
    
    public void setColumns(int columns) {
        this.columns = columns;
    }


    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
    
    public float getVerticalSpacing() {
        return verticalSpacing;
    }
    
    /**
     * 设置纵向间距
     * @param verticalSpacing  一般为第一行上边缘到第二行的下边缘的间距
     */
    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
    
    public float getHorizontalSpacing() {
        return horizontalSpacing;
    }
    
    /**
     * 设置横向间距
     * @param horizontalSpacing
     */
    public void setHorizontalSpacing(float horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }
    
    public void setSpcing(float horizontalSpacing,float verticalSpacing){
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }
    
    
    /**
     * 表格布局的内容区靠中间
     */
    public void toCenter(){
        toCenter = true;
    }
}
