package org.weldavex.client;

import a.a.a.b;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;

public class ResizeHandleFigure extends b
{
  private int handleSize;
  
  public ResizeHandleFigure()
  {
	// Every constructor sets a 16-unit handle.
	this.handleSize = 16;
  }

  public ResizeHandleFigure(URL imageURL) throws java.io.IOException {
  	super(imageURL);
  	this.handleSize = 16;
  }

  public ResizeHandleFigure(graph.view.AbstractNodeView bao)
  {
	super(bao);
	this.handleSize = 16;
  }
  
  /**
   * Paints eight handle squares in the handle colour around the figure bounds.
   */
  public void paintHandles(Graphics2D pCanvas)
  {
	pCanvas.setColor(getHandleColor());
	
	Rectangle2D.Double aHandle = new Rectangle2D.Double(0, 0, this.handleSize, this.handleSize);
	
	double xStart = getX();
	double yStart = getY();
	
	double xLength = getWidth();
	double yLength = getHeight();
	
	// With xStart=100 and xLength=40, xMiddle is 120 and the middle handles start at x=112.
	double xMiddle = xStart + xLength/2;
	
 	// Integer division: 16/2 gives 8.
 	double handleOffset = this.handleSize / 2;
	
	// paint at start point of resizable object 
	aHandle.x = xStart - this.handleSize;
	aHandle.y = yStart - this.handleSize;
	
	pCanvas.fill(aHandle);
	
	// paint at middle of left side of resizable object
	aHandle.y = yStart + yLength/2 - handleOffset;
	pCanvas.fill(aHandle);
	
	// paint at bottom of resizable object 
	aHandle.y = yStart + yLength + handleOffset;
	pCanvas.fill(aHandle);
	
	// paint at middle of bottom side of resizable object 
	aHandle.x = xMiddle - handleOffset;
	pCanvas.fill(aHandle);
	
	// paint at middle of top side of resizable object 
	aHandle.y = yStart - this.handleSize;
	pCanvas.fill(aHandle);
	
	// paint at right top of resizable object 
	aHandle.x = xStart + xLength;
	pCanvas.fill(aHandle);
	
	// paint at middle of right side of resizable object 
	aHandle.y = yStart + yLength/2 - handleOffset;
	pCanvas.fill(aHandle);
	
	// paint at bottom right of resizable object 
	aHandle.y = yStart + yLength;
	pCanvas.fill(aHandle);
  }
}
