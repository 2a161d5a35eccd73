/*
 * A dialog shown as a panel attached to a given window token, which can be docked to a screen
 * edge, sized along the docking axis and offset along one axis. It never takes focus, and keeps
 * its own shown flag, which show and hide update and callers may set directly.
 */
package com.htc.htcdialer.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class SoftInputWindow extends Dialog {
	
	public final static int DIALOG_MARGIN_X = 100;
	public final static int DIALOG_MARGIN_Y = 101;
	
	private boolean mIsDisplay = false;
	
  public SoftInputWindow(Context context) {
        super(context, android.R.style.Theme_Panel);
        // Not focusable, so key input stays with the window behind; passing the same flags as the
        // mask changes only these bits.
        getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN
	  		     	             | LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_DISMISS_KEYGUARD,
	  		     	             LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                 | LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_DISMISS_KEYGUARD );
        
        // An attached dialog needs the token of its parent window, which setToken supplies, so
        // call setToken before show.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
    }
  
  /**
   * Set the window token of this panel.
   * @param ImeToken : the token to attach the window to.
   */
  public void setToken(IBinder ImeToken) {
	  LayoutParams params = getWindow().getAttributes();
	  params.token = ImeToken;
	  getWindow().setAttributes(params);
  }
  
  @Override
  public void show() {
      super.show();
      mIsDisplay = true;
  }
  
  @Override
  public void hide() {
      super.hide();
      mIsDisplay = false;
   }
  
  /**
   * Changes only the flag, without showing or hiding, so it can differ from the real window state.
   */
  public void setIsDisplay(boolean display){
	  mIsDisplay = display;
	  
  }
  
  public boolean isDisplay(){
	  return mIsDisplay;
	  
  }
  
  /**
   * Sets one offset and zeroes the other; any other selector leaves both unchanged but still
   * writes the attributes back.
   */
  public void setMargin(int xOrY, int margin){
      LayoutParams params = getWindow().getAttributes();
      if(DIALOG_MARGIN_X == xOrY){
          params.x = margin;
          params.y = 0;
      }else if(DIALOG_MARGIN_Y == xOrY){
          params.y = margin;
          params.x = 0;
      }
      getWindow().setAttributes(params);
  }
  
  /**
   * Height when gravity is exactly TOP or BOTTOM, width otherwise; combined gravities such as
   * TOP|LEFT count as the width case.
   */
  public int getSize() {
      LayoutParams params = getWindow().getAttributes();
      if (params.gravity == Gravity.TOP || params.gravity == Gravity.BOTTOM)
          return params.height;
      else
          return params.width;
  }
  
  public void setSize(int size) {
      LayoutParams params = getWindow().getAttributes();
      // The window fills the other axis, so size is its thickness from the docked edge.
      if (params.gravity == Gravity.TOP || params.gravity == Gravity.BOTTOM) {
          params.width = LayoutParams.MATCH_PARENT;
          params.height = size;
      } else {
          params.width = size;
          params.height = LayoutParams.MATCH_PARENT;
      }
      getWindow().setAttributes(params);
  }
  
  /**
   * Call before setSize or getSize, which pick their axis from this gravity.
   */
  public void setGravity(int gravity) {
      LayoutParams params = getWindow().getAttributes();
      params.gravity = gravity;
      getWindow().setAttributes(params);
  }
}
