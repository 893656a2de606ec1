/*
 * Builds graph views and their group hierarchies from a DOM document whose root element is inoh. A
 * single reduced child is imported first into the second graph and hierarchy, and then the root
 * itself into the first. Each import sorts child node and edge elements into lists and maps, then
 * runs them through builders in a fixed order followed by two checks. When both imports succeed,
 * attributes are copied from the main graph into the reduced one by ID, and group nodes marked
 * Close are collapsed.
 */
package org.weldavex.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.weldavex.client.graph.ExtendedAttributeCopier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocumentImporter
{
	/**
	 * A fixed set of three constants, each with a name and a position. Identity equality and the
	 * blocked clone keep every constant unique, and compareTo orders by position.
	 */
	public static final class ImportResult implements java.io.Serializable, java.lang.Comparable {

	    public int compareTo(Object obj)
	    {
	        return compareTo((ImportResult)obj);
	    }

	    public int compareTo(ImportResult importresult)
	    {
	        return ordinal - importresult.ordinal;
	    }

	    public final boolean equals(Object obj)
	    {
	        return this == obj;
	    }

	    public final int hashCode()
	    {
	        return super.hashCode();
	    }

	    public String toString()
	    {
	        return name;
	    }

	    protected final Object clone()
	        throws CloneNotSupportedException
	    {
	        throw new CloneNotSupportedException();
	    }

	    public final int ordinal()
	    {
	        return ordinal;
	    }

	    public final String name()
	    {
	        return name;
	    }

	    public final Class getDeclaringClass()
	    {
	        Class class2 = getClass();
	        Class class3 = class2.getSuperclass();
	        // Returns the superclass unless it is Object. For ImportResult the superclass is
	        // Object, so the class itself comes back. The Object class is looked up once and
	        // cached in objectClass.
	        return class3 != (DocumentImporter.objectClass != null ? DocumentImporter.objectClass : (DocumentImporter.objectClass = DocumentImporter.class$("java.lang.Object"))) ? class3 : class2;
	    }

	    public static final ImportResult[] values()
	    {
	        ImportResult aimportresult[] = $VALUES;
	        int i = aimportresult.length;
	        ImportResult aimportresult1[] = new ImportResult[i];
	        // A copy is returned so callers cannot change the order or contents of $VALUES.
	        System.arraycopy(aimportresult, 0, aimportresult1, 0, i);
	        return aimportresult1;
	    }

	    public static ImportResult valueOf(String s)
	    {
	        // Matches the exact, case-sensitive name; any other text, including null, throws
	        // IllegalArgumentException.
	        for(int i = 0; i < $VALUES.length; i++)
	            if($VALUES[i].name().equals(s))
	                return $VALUES[i];
	        throw new IllegalArgumentException(s);
	    }

	    public static final ImportResult OK;
	    public static final ImportResult NG;
	    public static final ImportResult MUST_UPDATE_REDUCED_GRAPH;
	    private static final ImportResult $VALUES[];
	    private final String name;
	    private final int ordinal;

	    static 
	    {
	        OK = new ImportResult("OK", 0);
	        NG = new ImportResult("NG", 1);
	        MUST_UPDATE_REDUCED_GRAPH = new ImportResult("MUST_UPDATE_REDUCED_GRAPH", 2);
	        $VALUES = (new ImportResult[] {
	            OK, NG, MUST_UPDATE_REDUCED_GRAPH
	        });
	    }

	    private ImportResult(String s, int i)
	    {
	        ordinal = i;
	        name = s;
	    }
	}

	public DocumentImporter()
	{
	    domOps = new DOMOpsR();
	}

	public ImportResult importDocument(Document document, graph.view.Graph2D graphview, graph.view.hierarchy.HierarchyManager hierarchymanager, graph.view.Graph2D graphview1, graph.view.hierarchy.HierarchyManager hierarchymanager1)
	{
	    // There are three outcomes. NG means there is no document, the root is not inoh, or the
	    // main import failed. OK means both the main and the reduced imports succeeded.
	    // MUST_UPDATE_REDUCED_GRAPH covers everything else.
	    if(document == null)
	        return ImportResult.NG;
	    Element element = document.getDocumentElement();
	    if(element == null || !"inoh".equals(element.getNodeName()))
	    {
	        InohUtil.errorMessage("Root element 'inoh' not found");
	        return ImportResult.NG;
	    }
	    // Without a usable reduced graph the caller has to rebuild it
	    ImportResult importresult = ImportResult.MUST_UPDATE_REDUCED_GRAPH;
	    Collection collection = domOps.getChildElements(element, "reduced");
	    // Zero reduced children and several reduced children both leave the result at
	    // MUST_UPDATE_REDUCED_GRAPH; a reduced element is imported only when there is exactly one.
	    if(collection.size() == 1)
	    {
	        Iterator iterator = collection.iterator();
	        if(iterator.hasNext())
	        {
	            Element element1 = (Element)iterator.next();
	            if(element1 != null && importElement(element1, graphview1, hierarchymanager1))
	            {
	                // Groups in the reduced graph are closed right after its import, before any
	                // attributes are copied into it.
	                closeGroups(graphview1, hierarchymanager1);
	                importresult = ImportResult.OK;
	            }
	        }
	    }
	    if(importElement(element, graphview, hierarchymanager))
	    {
	        // The copy runs only when the reduced graph was built, and it runs before the main
	        // graph's groups are closed.
	        if(importresult == ImportResult.OK)
	            registerAndTraverse(graphview, hierarchymanager, graphview1, hierarchymanager1);
	        closeGroups(graphview, hierarchymanager);
	        return importresult;
	    } else
	    {
	        // A failed main import returns NG even if the reduced graph was already filled, so the
	        // second view can be left populated.
	        return ImportResult.NG;
	    }
	}

	private void registerAndTraverse(graph.view.Graph2D graphview, graph.view.hierarchy.HierarchyManager hierarchymanager, graph.view.Graph2D graphview1, graph.view.hierarchy.HierarchyManager hierarchymanager1)
	{
	    HashMap hashmap = new HashMap();
	    HashMap hashmap1 = new HashMap();
	    HashMap hashmap2 = new HashMap();
	    HashMap hashmap3 = new HashMap();
	    HashMap hashmap4 = new HashMap();
	    // Of the five maps that registerID fills from the main graph, only the third is passed on.
	    // The copier then uses it while traverse walks the reduced graph.
	    GraphUtil.registerID(graphview, hierarchymanager, hashmap, hashmap1, hashmap2, hashmap3, hashmap4);
	    ExtendedAttributeCopier extendedattributecopier = new ExtendedAttributeCopier(graphview, hierarchymanager, hashmap2);
	    GraphUtil.traverse(graphview1, hierarchymanager1, extendedattributecopier);
	}

	private void closeGroups(graph.view.Graph2D graphview, graph.view.hierarchy.HierarchyManager hierarchymanager)
	{
	    HashSet hashset = new HashSet();
	    y.slotmap.NodeCursor nodecursor = graphview.nodes();
	    do
	    {
	        // Collects nodes whose Graphics attribute Close is exactly the text true, and strips
	        // Close from every node that has attributes, so the marker does not outlive the
	        // import. With no Graphics store, an empty set is passed on.
	        if(!nodecursor.ok())
	            break;
	        y.slotmap.Node node = nodecursor.node();
	        AttributeStore attributestore = (AttributeStore)graphview.getDataProvider("Graphics");
	        if(attributestore != null)
	        {
	            if("true".equals(attributestore.getValue(node, "Close")))
	                hashset.add(node);
	            InohAttr inohattr = attributestore.getAttr(node);
	            if(inohattr != null)
	                inohattr.remove("Close");
	        }
	        nodecursor.next();
	    } while(true);
	    GraphUtil.closeGroupNodes(graphview, hierarchymanager, hashset);
	}

	private boolean importElement(Element element, graph.view.Graph2D graphview, graph.view.hierarchy.HierarchyManager hierarchymanager)
	{
	    // The four lists hold diagram nodes, compound nodes, other nodes and edges. The maps hold
	    // hierarchy child IDs keyed by gid:lid, plus the endpoint, bend point and edge point data
	    // of the edges.
	    ArrayList arraylist = new ArrayList();
	    ArrayList arraylist1 = new ArrayList();
	    ArrayList arraylist2 = new ArrayList();
	    ArrayList arraylist3 = new ArrayList();
	    HashMap hashmap = new HashMap();
	    HashMap hashmap1 = new HashMap();
	    HashMap hashmap2 = new HashMap();
	    HashMap hashmap3 = new HashMap();
	    HashMap hashmap4 = new HashMap();
	    boolean flag = collectElements(element, arraylist, arraylist1, arraylist2, arraylist3, hashmap, hashmap1, hashmap2, hashmap3, hashmap4);
	    if(!flag)
	        return false;
	    // At least one diagram node is required; the other lists may be empty.
	    if(arraylist.size() <= 0)
	    {
	        InohUtil.errorMessage("Diagram node element not found");
	        return false;
	    }
	    // Order matters: RelationBuilder and ConsistencyChecker take the hierarchy and object
	    // builders, so those lists must be loaded first. The first failing step ends the import
	    // and leaves whatever was already built in the graph.
	    GraphVisitor graphvisitor = new GraphVisitor(graphview);
	    flag = processList(arraylist, graphview, graphvisitor);
	    if(!flag)
	        return false;
	    HierarchyBuilder hierarchybuilder = new HierarchyBuilder(graphview, hierarchymanager);
	    flag = processList(arraylist1, graphview, hierarchybuilder);
	    if(!flag)
	        return false;
	    ObjectBuilder objectbuilder = new ObjectBuilder(graphview);
	    flag = processList(arraylist2, graphview, objectbuilder);
	    if(!flag)
	        return false;
	    RelationBuilder relationbuilder = new RelationBuilder(graphview, hierarchybuilder, objectbuilder, hashmap1, hashmap2, hashmap3, hashmap4);
	    flag = processList(arraylist3, graphview, relationbuilder);
	    if(!flag)
	        return false;
	    flag = GraphUtil.checkId(graphview, hierarchymanager);
	    if(!flag)
	        return false;
	    ConsistencyChecker consistencychecker = new ConsistencyChecker(graphview, hierarchybuilder, objectbuilder, hierarchymanager, hashmap);
	    flag = consistencychecker.build();
	    return flag;
	}

	private boolean collectElements(Element element, ArrayList arraylist, ArrayList arraylist1, ArrayList arraylist2, ArrayList arraylist3, HashMap hashmap, HashMap hashmap1, HashMap hashmap2, HashMap hashmap3, HashMap hashmap4)
	{
	    for(Iterator iterator = domOps.getChildElements(element, "node").iterator(); iterator.hasNext();)
	    {
	        Element element1 = (Element)iterator.next();
	        // Elements are classified as diagram first, then compound node, and anything else
	        // counts as an ordinary object node.
	        if(InohXmlParser.isDiagramElement(element1))
	        {
	            arraylist.add(element1);
	            continue;
	        }
	        if(InohXmlParser.isCompoundNodeElement(element1))
	        {
	            arraylist1.add(element1);
	            // getElementsByTagName searches all descendants, and only the first hierarchy
	            // element found supplies the child IDs.
	            NodeList nodelist = ((Element)element1).getElementsByTagName("hierarchy");
	            if(!InohXmlParser.isEmptyNodeList(nodelist))
	            {
	                String s = InohXmlParser.getGid(element1);
	                String s5 = InohXmlParser.getLid(element1);
	                if(InohUtil.isEmpty(s5))
	                {
	                    InohUtil.errorMessage("LID is missing");
	                    return false;
	                }
	                // For example, gid G1 and lid 7 give the key G1:7; a second compound node with
	                // the same key aborts the import.
	                String s23 = (new StringBuffer()).append(s).append(":").append(s5).toString();
	                if(hashmap.get(s23) != null)
	                {
	                    InohUtil.errorMessage((new StringBuffer()).append("ID conflict occurred. ID = '").append(s23).append("'.").toString());
	                    return false;
	                }
	                Element element24 = (Element)nodelist.item(0);
	                hashmap.put(s23, InohXmlParser.getChildNodeIds(element24));
	            }
	            continue;
	        }
	        arraylist2.add(element1);
	    }

	    for(Iterator iterator1 = domOps.getChildElements(element, "edge").iterator(); iterator1.hasNext();)
	    {
	        Element element2 = (Element)iterator1.next();
	        // An edge with unparsable endpoints aborts the whole collection; the results of bend
	        // point and edge point parsing are not checked.
	        boolean flag = InohXmlParser.parseEdgeEndpoints(element2, hashmap1, hashmap2);
	        if(!flag)
	            return false;
	        arraylist3.add(element2);
	        InohXmlParser.parseBendPoints(element2, hashmap3);
	        InohXmlParser.parseEdgePoints(element2, hashmap4);
	    }

	    return true;
	}

	private boolean processList(ArrayList arraylist, graph.view.Graph2D graphview, ListProcessor listprocessor)
	{
	    if(arraylist == null)
	        return false;
	    // An empty list succeeds without calling the processor, so builders only receive non-empty
	    // lists; a null list fails.
	    if(arraylist.size() <= 0)
	        return true;
	    boolean flag = listprocessor.load(arraylist);
	    return flag;
	}

	static  Class class$(String s)
	{
	    return loadClass(s);
	}

	static Class loadClass(String s) {
		try {
		  // A missing class is rethrown as NoClassDefFoundError, with the original exception as
		  // its cause.
		  return Class.forName(s);
		}
		catch (ClassNotFoundException e) {
		  throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}


	DOMOpsR domOps;
	static Class objectClass;
}
