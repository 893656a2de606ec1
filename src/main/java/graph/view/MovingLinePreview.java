package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Preview that paints a line with an arrow, starting at the point given on
 * creation and following the vector set by {@link #setVector(double, double)}.
 * Each action event (e.g. from a Timer) moves the canvas center along the
 * direction of that vector, faster for longer vectors.
 */
public class MovingLinePreview implements ActionListener
{

    private double speed;
    private double dirX, dirY;
    private double deltaX, deltaY;
    private boolean active;
    private Graph2DView canvas;
    private double offsetX, offsetY;
    private CandidateSet painter;


    /**
     * creates a new MovingLinePreview on the given canvas
     */
    public MovingLinePreview( Graph2DView canvas, double x, double y )
    {
        this.canvas = canvas;
        // setVector calls canvas.updateView, so canvas must be assigned before this call.
        setVector( 0.0, 0.0 );
        active = true;
        // The offset is taken from the center at creation, so the line start keeps its position
        // relative to the view while the center moves.
        offsetY = y - canvas.getCenter().getY();
        offsetX = x - canvas.getCenter().getX();
        deltaX = 0;
        deltaY = 0;
        dirX = 0;
        dirY = 0;
    }


    /**
     * start to paint this object on the canvas.
     */
    public void attach()
    {
        // A second attach while attached adds no second painter.
        if( painter == null )
        {
            painter = new LinePreviewPainter();
            canvas.addDrawable( painter );
            canvas.updateView();
        }
    }


    /**
     * remove this object from the canvas.
     */
    public void detach()
    {
        if( painter != null )
        {
            canvas.removeDrawable( painter );
            painter = null;
            canvas.updateView();
        }
    }


    /**
     * update the line painted by this preview and the speed of the movement.
     */
    public void setVector( double deltaX, double deltaY )
    {
        double length = Math.sqrt( deltaX * deltaX + deltaY * deltaY );

        this.deltaX = deltaX;
        this.deltaY = deltaY;

        // A zero vector leaves the direction at zero, so advance does not move the center and no
        // division by zero occurs.
        if( length == 0 )
        {
            dirX = dirY = 0;
        }
        else
        {
            dirX = deltaX / length;
            dirY = deltaY / length;
        }

        // Speed grows with the square root of the length: a vector of length 100 moves the center
        // 10 units per event, a length of 4 only 2.
        speed = Math.sqrt( length );
        canvas.updateView();
    }


    public void actionPerformed( ActionEvent ev )
    {
        advance( );
        canvas.updateView();
    }


    // moves the canvas center one step along the current direction
    private void advance( )
    {
        Point2D point = canvas.getCenter();
        // With a zero vector this sets the center to its current value.
        canvas.setCenter( point.getX() + dirX * speed, point.getY() + dirY * speed );
    }


    class LinePreviewPainter implements CandidateSet
    {
        private double startX;
        private double startY;
        private Line2D line;
        private ArrowType arrowStyle;


        LinePreviewPainter()
        {
            line = new Line2D.Double();
            arrowStyle = ArrowType.DEFAULT;
        }


        public void paint(Graphics2D gfx)
        {
            // The start point is recomputed on every paint because the canvas center changes with
            // each action event.
            startX = canvas.getCenter().getX() + offsetX;
            startY = canvas.getCenter().getY() + offsetY;

            line.setLine( startX, startY, startX + deltaX, startY + deltaY );

            gfx.draw( line );
            arrowStyle.paint( gfx, startX + deltaX, startY + deltaY, dirX, dirY );
        }


        public Rectangle getBounds2()
        {
            Rectangle bounds = line.getBounds();
            // The bounds grow by 5 on every side so the arrow head drawn at the line end is
            // included.
            bounds.x -= 5;
            bounds.y -= 5;
            bounds.width += 10;
            bounds.height += 10;
            return bounds;
        }
    }

}
