/*
 * Layer that only accepts NRadioButton children and keeps at most one of them checked through
 * setChecked. It remembers the last button it checked so it can uncheck that button when another
 * is chosen.
 */
package com.brisato.adx.scene.ui;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.base.NAbstractLayer;

/**
 * A layer content NRadioButton, and check a item on UI. 
 * 
 * @see NRadioButton
 * @see NAbstractLayer
 */
public class NRadioGroup extends NAbstractLayer{
	private NRadioButton lastCheckButton;
	public NRadioGroup(float w,float h) {
		super(w, h);
		setLookingAt(false);
	}
	
	@Override
	public void addChild(NActor view) {
		if(!(view instanceof NRadioButton)){
			throw new RuntimeException("You need add NRadioButton to NRadioGroup.");
		}
		super.addChild(view);
	}
	
	/**
	 * 通过索引选中内容
	 * @param itemIdx
	 */
	public void setChecked(int itemIdx){
		// An index at or past the child count is ignored, leaving the current selection unchanged.
		// Only the button this group last checked is cleared; other buttons keep their state.
		if(itemIdx < getChildren().size()){
			if(lastCheckButton != null){
			    lastCheckButton.setChecked(false);
			}
			NRadioButton radioButton = (NRadioButton) getChildren().get(itemIdx);
			radioButton.setChecked(true);
			lastCheckButton = radioButton;
		}
	}
	
	@Override
	public void draw(NBatch batch) {
		super.draw(batch);
	}
}
