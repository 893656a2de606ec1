/*
 * Builds a node view whose painting, hit testing, containment, boundary intersection and user-data
 * persistence come from strategy objects. Each strategy can be swapped out, and a null strategy
 * falls back to the inherited AbstractNodeView behavior. The shared static Registry maps
 * configuration names to Bundles of strategies. Each Bundle is built from a map keyed by the
 * strategy interfaces' Class objects. applyConfiguration, copying and readFrom copy a bundle's
 * references into the realizer's own fields, so later registry changes don't reach realizers that
 * are already configured. writeTo and readFrom save the configuration name rather than the
 * strategies, so a name must be registered before a saved realizer is read back.
 */
package graph.view;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import graph.view.GraphException;

public class GenericNodeRealizer extends AbstractNodeView
{
    public static interface Painter
    {
        void paintForeground(AbstractNodeView context, Graphics2D context2);

        void paintBackground(AbstractNodeView context, Graphics2D context2);
    }

    public static interface IntersectionTest
    {
        /**
         * Finds the point at which the node boundary intersects the line
         * through <code>(lx,ly)</code> and <code>(px,py)</code>, and writes the
         * result into <code>intersection</code>.
         * @param context the realizer containing the bounds
         * @param lx x-coordinate of a point <i>interior</i> to the shape
         * @param ly y-coordinate of a point <i>interior</i> to the shape
         * @param px x-coordinate of a point defining the line
         * @param py y-coordinate of a point defining the line
         * @param intersection a storage point for the intersection point computed by this method
         * @return true if there is an intersection point, false if no intersection could be found
         */
        boolean intersects(AbstractNodeView context, double lx, double ly, double px, double py, Point2D intersection);
    }

    public static interface ContainsTest
    {
        /**
         * Tests whether the provided <code>x</code> and <code>y</code> coordinates are contained
         * in the shape of this node.
         * @param context the realizer containing the bounds
         * @param x    x-coordinate of the point to test for containment
         * @param y    y-coordinate of the point to test for containment
         * @return <code>true</code> if the <code>x</code> and <code>y</code> coordinates
         * are contained in the shape of this node, <code>false</code> otherwise
         */
        boolean contains(AbstractNodeView context, double x, double y);
    }

    public static interface HotSpotHitTest
    {
        /**
         * Gets the type of the hotspot at the given coordinate.
         * @param context the realizer containing the bounds
         * @param x x coordinate in world coordinates.
         * @param y y coordinate in world coordinates.
         */
        byte hotSpotAt(AbstractNodeView context, double x, double y);
    }

    public interface HotSpotPainter
    {
        void paintHotSpot(AbstractNodeView context, Graphics2D gfx);
    }

    public interface UserDataHandler
    {
        void writeUserData(AbstractNodeView context, Object userData, ObjectOutputStream out) throws IOException;

        Object readUserData(AbstractNodeView context, ObjectInputStream in) throws IOException;

        Object copyUserData(AbstractNodeView context, Object userData, AbstractNodeView other);
    }

    public static final class Registry
    {
        /**
         * Maps each configuration name to its Bundle; register with an existing name replaces the
         * earlier bundle.
         */
        Map    bundles;
        Set    names;

        private Registry()
        {
            bundles = new HashMap();
            // A read-only live view of the map's keys, so getNames reflects later register and
            // unregister calls without copying.
            names = Collections.unmodifiableSet(bundles.keySet());
        }

        public void register(String name, Map defaults)
        {
            Bundle bundle = new Bundle();

            // Each strategy is looked up with its interface's Class object as the key; an absent
            // key leaves that strategy null, so the realizer uses the inherited behavior. A value
            // of the wrong type fails here with a ClassCastException. The Class keys are resolved
            // on first use and cached in the static fields.
            bundle.painter = (Painter) defaults.get(classPainter == null ? (classPainter = classForName("graph.view.GenericNodeRealizer$Painter")) : classPainter);
            bundle.hotSpotHitTest = (HotSpotHitTest) defaults.get(classHotSpotHitTest == null ? (classHotSpotHitTest = classForName("graph.view.GenericNodeRealizer$HotSpotHitTest")) : classHotSpotHitTest);
            bundle.hotSpotPainter = (HotSpotPainter) defaults.get(classHotSpotPainter == null ? (classHotSpotPainter = classForName("graph.view.GenericNodeRealizer$HotSpotPainter")) : classHotSpotPainter);
            bundle.containsTest = (ContainsTest) defaults.get(classContainsTest == null ? (classContainsTest = classForName("graph.view.GenericNodeRealizer$ContainsTest")) : classContainsTest);
            bundle.intersectionTest = (IntersectionTest) defaults.get(classIntersectionTest == null ? (classIntersectionTest = classForName("graph.view.GenericNodeRealizer$IntersectionTest")) : classIntersectionTest);
            bundle.userDataHandler = (UserDataHandler) defaults.get(classUserDataHandler == null ? (classUserDataHandler = classForName("graph.view.GenericNodeRealizer$UserDataHandler")) : classUserDataHandler);

            bundles.put(name, bundle);
        }

        /**
         * Copies the references rather than cloning the strategies, so every realizer configured
         * with one name shares the same strategy instances.
         */
        public void apply(GenericNodeRealizer node, String name)
        {
            Bundle bundle = (Bundle) bundles.get(name);
            if(bundle != null)
            {
                node.painter = bundle.painter;
                node.hotSpotHitTest = bundle.hotSpotHitTest;
                node.hotSpotPainter = bundle.hotSpotPainter;
                node.containsTest = bundle.containsTest;
                node.intersectionTest = bundle.intersectionTest;
                node.userDataHandler = bundle.userDataHandler;
                node.configurationName = name;
            }
            else
            {
                // An unregistered name leaves the node untouched.
                throw new IllegalArgumentException();
            }
        }

        public Set getNames()
        {
            return names;
        }

        public void unregister(String name)
        {
            // Realizers already configured with this name keep their copied strategies and name.
            bundles.remove(name);
        }
    }

    static Registry registry = new Registry();

    static final class Bundle
    {
        Painter          painter;
        HotSpotHitTest   hotSpotHitTest;
        HotSpotPainter   hotSpotPainter;
        IntersectionTest intersectionTest;
        ContainsTest     containsTest;
        UserDataHandler  userDataHandler;
    }

    public static Registry getRegistry()
    {
        return registry;
    }

    public GenericNodeRealizer()
    {
        super();
    }

    public GenericNodeRealizer(AbstractNodeView nr)
    {
        // The superclass copies the base view state first; strategies and user data are copied
        // only when the source is itself a GenericNodeRealizer.
        super(nr);
        if(nr instanceof GenericNodeRealizer)
        {
            setGraph((GenericNodeRealizer) nr);
        }
    }

    public String getConfigurationName()
    {
        return configurationName;
    }

    public void applyConfiguration(String c)
    {
        getRegistry().apply(this, c);
    }

    /**
     * Strategies and the configuration name are shared by reference. User data is passed through
     * the source's handler so the handler can decide how to copy it, and without a handler the
     * same object is shared.
     */
    protected void setGraph(GenericNodeRealizer r)
    {
        hotSpotHitTest = r.hotSpotHitTest;
        hotSpotPainter = r.hotSpotPainter;
        painter = r.painter;
        containsTest = r.containsTest;
        intersectionTest = r.intersectionTest;
        configurationName = r.configurationName;

        userDataHandler = r.userDataHandler;
        if(userDataHandler != null)
        {
            this.userData = userDataHandler.copyUserData(r, r.userData, this);
        }
        else
        {
            this.userData = r.userData;
        }
    }

    public AbstractNodeView copyInto(AbstractNodeView nodeRealizer)
    {
        // Builds the copy from the argument, not from this realizer.
        return new GenericNodeRealizer(nodeRealizer);
    }

    public void paintShape(Graphics2D gfx)
    {
        // Handles are drawn first, so the body and labels that follow are painted over them.
        if(isSelected())
        {
            paintHandles(gfx);
        }
        paintBody(gfx);
        paintLabels(gfx);
    }

    public void paintShapeKeepingState(Graphics2D gfx)
    {
        if(painter != null)
        {
            // The painter draws on a copy of the graphics context, disposed in finally even if it
            // throws, so colors, strokes or transforms it sets don't carry over to the caller's
            // context.
            Graphics2D g = (Graphics2D) gfx.create();
            try
            {
                painter.paintForeground(this, g);
            }
            finally
            {
                g.dispose();
            }
        }
        else
        {
            super.paintShapeKeepingState(gfx);
        }
    }

    public void paintBody(Graphics2D gfx)
    {
        if(painter != null)
        {
            Graphics2D g = (Graphics2D) gfx.create();
            try
            {
                // Same isolation as the foreground path; with no painter, both body and foreground
                // use the inherited drawing.
                painter.paintBackground(this, g);
            }
            finally
            {
                g.dispose();
            }
        }
        else
        {
            super.paintBody(gfx);
        }
    }

    public boolean containsPoint(double x, double y)
    {
        if(containsTest != null)
        {
            return containsTest.contains(this, x, y);
        }
        else
        {
            return super.containsPoint(x, y);
        }
    }

    /**
     * The returned byte is whatever the hit test or the superclass reports for (x, y).
     */
    public byte getHitPosition(double x, double y)
    {
        if(hotSpotHitTest != null)
        {
            return hotSpotHitTest.hotSpotAt(this, x, y);
        }
        else
        {
            return super.getHitPosition(x, y);
        }
    }

    /**
     * Per the IntersectionTest contract, (lx, ly) must lie inside the shape; the result point is
     * written into intersection.
     */
    public boolean findBoundaryPoint(double lx, double ly, double px, double py, Point2D intersection)
    {
        if(intersectionTest != null)
        {
            return intersectionTest.intersects(this, lx, ly, px, py, intersection);
        }
        else
        {
            return super.findBoundaryPoint(lx, ly, px, py, intersection);
        }
    }

    public void paintHandles(Graphics2D gfx)
    {
        if(hotSpotPainter != null)
        {
            Graphics2D g = (Graphics2D) gfx.create();
            try
            {
                // Runs only through paintShape when the node is selected, again on a disposable
                // graphics copy.
                hotSpotPainter.paintHotSpot(this, g);
            }
            finally
            {
                g.dispose();
            }
        }
        else
        {
            super.paintHandles(gfx);
        }
    }

    /**
     * These strategy fields stay null unless a bundle or a copied realizer supplies them, and null
     * selects the superclass behavior.
     */
    Painter                painter;
    HotSpotPainter         hotSpotPainter;
    HotSpotHitTest         hotSpotHitTest;
    IntersectionTest       intersectionTest;
    ContainsTest           containsTest;
    String                 configurationName;
    UserDataHandler        userDataHandler;
    /**
     * Opaque to this class; it is written and read only through userDataHandler, and copied
     * through it in setGraph.
     */
    Object                 userData;

    public void readFrom(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The stream layout is a version byte 0, the superclass data, the configuration name, a
        // flag for user data, then handler-written data. It must match writeTo exactly, and any
        // other version byte is rejected.
        switch(in.readByte())
        {
            case 0:
                super.readFrom(in);
                // Restores the strategies by name, so the name must be registered in this run or
                // apply throws IllegalArgumentException.
                getRegistry().apply(this, (String) in.readObject());
                if(in.readBoolean())
                {
                    // The flag is true only if the writer had a handler. If the registered bundle
                    // now lacks one, the handler bytes can't be consumed, so reading stops with an
                    // error.
                    if(userDataHandler == null)
                    {
                        throw new GraphException("No userDataHandler registered to read userData!");
                    }
                    else
                    {
                        this.userData = userDataHandler.readUserData(this, in);
                    }
                }
                break;
            default:
                throw new GraphException();
        }
    }

    public void writeTo(ObjectOutputStream out) throws IOException
    {
        out.writeByte(0);
        super.writeTo(out);
        out.writeObject(configurationName);
        if(userDataHandler != null)
        {
            // The flag depends only on the handler being present, not on userData, so a null
            // userData is still handed to the handler to write.
            out.writeBoolean(true);
            this.userDataHandler.writeUserData(this, userData, out);
        }
        else
        {
            out.writeBoolean(false);
        }
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // Turns the checked exception into an Error so the lazy key lookups in register need
            // no handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // lazily resolved class objects used as keys into the registration maps
    static Class classPainter;
    static Class classHotSpotHitTest;
    static Class classHotSpotPainter;
    static Class classContainsTest;
    static Class classIntersectionTest;
    static Class classUserDataHandler;

    public Object getUserData()
    {
        return userData;
    }

    /**
     * Stores the object directly, bypassing the handler, which is used only when copying or
     * streaming.
     */
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }
}
