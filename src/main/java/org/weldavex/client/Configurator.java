/*
 * Reads a type-definition XML file and builds the lookup tables that a diagram editor queries.
 * These hold element maps and ordered type lists per section, property lists for table rows,
 * attribute and required-attribute sets, compound child sets, edge source and target rules,
 * sub-type names, SVG URLs and DOMs per type, and JIDE converters and editors. init must run
 * first: it loads the document, then runs the build steps in a fixed order where each reads tables
 * filled by earlier steps, and the first failure stops the rest. Nested NodeVisitor collectors are
 * rebound per definition, handed to forEachNode, and write straight into the shared tables. After
 * init the public methods read these tables; color lookups fill a cache on demand, and
 * createToolButtons renders SVGs into toggle-button icons.
 */
package org.weldavex.client;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Configurator extends XmlDocumentBase
{
    private String configFilePath;   // used in error messages

    /**
     * Each maps a definition's Type attribute to its DOM element. parseDefinitions fills them and
     * every later load step reads them, so a repeated Type keeps only its last element.
     */
    private HashMap diagramElements = new HashMap();
    private HashMap nodeElements    = new HashMap();
    private HashMap compoundElements= new HashMap();
    private HashMap edgeElements    = new HashMap();
    private HashMap subAttrElements = new HashMap();

    /**
     * Filled by loadSvg during init. The node pair also holds the diagram and compound types,
     * while the subtype pair is keyed by sub-type name rather than by node type.
     */
    private HashMap nodeSVGURLs = new HashMap(); // Map<type, URL>
    private HashMap edgeSVGURLs = new HashMap();
    private HashMap subTypeSVGURLs = new HashMap();
    private HashMap nodeSVGDocs = new HashMap(); // Map<type, Document>
    private HashMap edgeSVGDocs = new HashMap();
    private HashMap subTypeSVGDocs = new HashMap();

    /**
     * Type lists keep the order the elements appear in the file and, unlike the maps above, list a
     * repeated Type twice. The diagram list holds the fixed name Diagram once per diagram element.
     */
    private ArrayList diagramTypes = new ArrayList();        // contains "Diagram"
    private ArrayList simpleNodeTypes = new ArrayList();
    private ArrayList compoundNodeTypes = new ArrayList();
    private ArrayList edgeTypes = new ArrayList();
    private ArrayList subAttrTypes = new ArrayList();

    /**
     * Only compounds that name at least one child get an entry; isValidChildren reads a missing
     * entry as allowing no children.
     */
    private HashMap childrenByType = new HashMap();
        // Map<NodeType, Set<NodeType>>, for Compound Node only

    private HashMap diagramProps  = new HashMap(); // Map<"Diagram", [AnnotatedProperty]>
    private HashMap nodeProps     = new HashMap(); // Map<NodeType, [AnnotatedProperty]>
    private HashMap compoundProps = new HashMap(); // Map<NodeType, [AnnotatedProperty]>
    private HashMap edgeProps     = new HashMap(); // Map<EdgeType, [AnnotatedProperty]>
    /**
     * Keyed by property name, not per type: a name marked multi-value or sub-attribute under one
     * type is reported as such for every type.
     */
    private HashSet multiValuePropNames = new HashSet();
    private HashSet subAttrPropNames    = new HashSet();

    /**
     * Keys join type and property name, e.g. Protein plus fill gives Proteinfill; only successful
     * parses are stored.
     */
    private HashMap nodeColorCache = new HashMap(); // Map<type+fill/stroke, Color>
    private HashMap edgeColorCache = new HashMap();

    private HashMap attrsByType     = new HashMap();    // Map<NodeType, Set<String>>
    private HashMap requiredAttrsByType= new HashMap(); // Map<NodeType, Set<String>>

    private HashMap edgeRules = new HashMap(); // Map<EdgeType, Map<SourceType, Set<TargetType>>>
    private HashMap subTypeAttrs = new HashMap(); // Map<NodeType, ArrayList<SubType>>

    /**
     * Editor factory instances registered with CellEditorManager in registerConvertersAndEditors;
     * each call to init registers these same instances again.
     */
    private PropertyCellEditorFactory multiValueEditor = new PropertyCellEditorFactory();
    private EditorFactory evidenceEditor  = new EditorFactory();
    private CellEditorFactoryImpl sequenceFeatureEditor = new CellEditorFactoryImpl();
    private EditorFactory2  organismEditor = new EditorFactory2();

    /**
     * Fixed type names checked by isBasicMaterialNode; the constructor copies them into
     * basicMaterials for set lookup.
     */
    private String[] basicMaterialNames = {
        "Protein", "MolecularComplex", "ChemicalSubstance",
        "DNA", "RNA", "Terminal"
    };
    private HashSet basicMaterials;

    /**
     * Checked by isCompoundMaterialNode through the compoundMaterials set built in the
     * constructor.
     */
    private String[] compoundMaterialNames = {
        "MolecularComplexCompound", "DNACompound"
    };
    private HashSet compoundMaterials;


    /**
     * Builds only the two material lookup sets; every other table stays empty until init runs its
     * steps.
     */
    public Configurator()
    {
        basicMaterials = new HashSet();
        for (int i = 0; i < basicMaterialNames.length; i++) {
            basicMaterials.add(basicMaterialNames[i]);
        }

        compoundMaterials = new HashSet();
        for (int i = 0; i < compoundMaterialNames.length; i++) {
            compoundMaterials.add(compoundMaterialNames[i]);
        }
    }


    /**
     * Returns true only if every step succeeds. The steps run left to right and stop at the first
     * false, so later tables stay empty after a failure. Order matters: parseDefinitions fills the
     * element maps and type lists that every later step reads, and loadSubTypeAttrs must come
     * before loadSvgMaps, which loads SVGs for the sub-type names it collected. An empty configXML
     * selects the conf/object-def.xml path and passes that choice on to loadDocument.
     */
    public boolean init(String configXML, String svgDirPath)
    {
        Document configDoc;
        boolean useDefaultFile = InohUtil.isEmpty(configXML);
        // configFilePath is used in error messages
        if (useDefaultFile) {
            configFilePath = "conf/object-def.xml";
        } else {
            configFilePath = configXML;
        }

        // A null document ends init before any table is filled.
        configDoc = loadDocument(configFilePath, useDefaultFile);
        if (configDoc == null) {
            return false;
        }

        Element topElement = configDoc.getDocumentElement();
        if (   parseDefinitions(topElement)
            && buildCompoundChildren()
            && registerConvertersAndEditors()
            && loadAttrSets()
            && loadEdgeRules()
            && loadSubTypeAttrs()
            && loadAllSvgs(svgDirPath, nodeSVGURLs, nodeSVGDocs)
            && loadEdgeSvgs(svgDirPath, edgeSVGURLs, edgeSVGDocs)
            && loadSvgMaps(svgDirPath, subTypeAttrs, subTypeSVGURLs, subTypeSVGDocs))
        {
            return true;
        } else {
            return false;
        }
    }


    // parse sections

    private boolean parseDefinitions(Element topElement)
    {
        // The diagram section passes the fixed type Diagram, so its element is keyed that way
        // whatever its own Type attribute says; the other sections key each element by its Type.
        return    parseSection(
                    topElement, "/inoh-def/diagram", diagramElements,
                    "Diagram", diagramTypes)
               && parseSection(
                    topElement, "/inoh-def/node", nodeElements,
                    null, simpleNodeTypes)
               && parseSection(
                    topElement, "/inoh-def/compound", compoundElements,
                    null, compoundNodeTypes)
               && parseSection(
                    topElement, "/inoh-def/edge", edgeElements,
                    null, edgeTypes)
               && parseSection(
                    topElement, "/inoh-def/sub-attr", subAttrElements,
                    null, subAttrTypes);
    }


    /**
     * Each section gets a fresh ElementCollector bound to that section's map and list. The section
     * fails when forEachNode returns false, which the collector causes for a non-diagram element
     * that has no Type.
     */
    private boolean parseSection(
        Element topElement, String sectionPath, HashMap objs,
        String singleType,  // singleType != null is diagram type
        ArrayList types)
    {
        ElementCollector collector = new ElementCollector();
        collector.setup(objs, singleType, types);
        return forEachNode(topElement, sectionPath, collector);
    }
    
            
    // utility methods of configuration data

    public ArrayList getNodeTypeList()
    {
        // getSimpleNodeTypeList already returns a new copy, so appending the compounds here leaves
        // simpleNodeTypes untouched; simple types come first, then compound types.
        ArrayList types = getSimpleNodeTypeList();
        types.addAll(compoundNodeTypes);
        return types;
    }


    public ArrayList getSimpleNodeTypeList()
    {
        // A copy is returned so callers can change the list without touching the loaded
        // configuration.
        return new ArrayList(simpleNodeTypes);
    }


    public ArrayList getCompoundNodeTypeList()
    {
        return new ArrayList(compoundNodeTypes);
    }


    public ArrayList getEdgeTypeList()
    {
        return new ArrayList(edgeTypes);
    }


    // build children info of compound node

    private boolean buildCompoundChildren()
    {
        return collectChildren(compoundElements, childrenByType);
    }


    // <compound Type="..." ChildNode="..." ChildCompound="...">
    private boolean collectChildren(HashMap elementMap, HashMap childrenMap)
    {
        // Children are the union of the names split from ChildNode and ChildCompound. For example,
        // if splitString turns ChildNode into A and B and ChildCompound into C, the set is {A, B,
        // C}. No entry is stored when both attributes are empty.
        Iterator iter = elementMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String type = (String)entry.getKey();
            Element node = (Element)entry.getValue();
            HashSet children = new HashSet();
            String childStr = node.getAttribute("ChildNode");
            if ( ! InohUtil.isEmpty(childStr)) {
                children.addAll(InohUtil.splitString(childStr));
            }
            childStr = node.getAttribute("ChildCompound");
            if ( ! InohUtil.isEmpty(childStr)) {
                children.addAll(InohUtil.splitString(childStr));
            }
            if (children.size() > 0) {
                childrenMap.put(type, children);
            }
        }
        return true;
    }


    /**
     * A compound with no stored child set accepts only an empty list. Otherwise every listed child
     * must be in the set: [A, C] passes for {A, B, C}, while [A, D] fails at D. Repeated children
     * are allowed.
     */
    public boolean isValidChildren(String type, ArrayList children)
    {
        HashSet set = (HashSet)childrenByType.get(type);
        if (set == null) {
            return children.isEmpty();
        }
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Object name = iter.next();
            if ( ! set.contains(name)) {
                return false;
            }
        }
        return true;
    }


    // register converter and editors

    private boolean registerConvertersAndEditors()
    {
        // The defaults are set up before the custom entries are registered. The four pairs bind
        // MultiValue, Evidence, SequenceFeature and Organism to the contexts that PropCollector
        // later puts on properties, so the contexts used here and there must match.
        ObjectConverterManager.initDefaultConverter();
        CellEditorManager.initDefaultEditor();

        // Converter and CellEditor for MultiValue
        ObjectConverterManager.registerConverter(
            MultiValue.class,
            new MultiValueConverter(), MultiValueConverter.converterContext
        );
        CellEditorManager.registerEditor(
            MultiValue.class,
            multiValueEditor, MultiValueCellEditor.editorContext
        );

        // Converter and CellEditor for Evidence
        ObjectConverterManager.registerConverter(
            Evidence.class,
            new EvidenceConverter(), EvidenceConverter.converterContext
        );
        CellEditorManager.registerEditor(
            Evidence.class,
            evidenceEditor, TextCellEditor.editorContext
        );

        // Converter and CellEditor for SequenceFeature
        ObjectConverterManager.registerConverter(
            SequenceFeature.class,
            new SequenceFeatureConverterSupport(),
            SequenceFeatureConverterSupport.converterContext
        );
        CellEditorManager.registerEditor(
            SequenceFeature.class,
            sequenceFeatureEditor, SequenceFeatureCellEditor.editorContext
        );

        // Converter and CellEditor for Organism
        ObjectConverterManager.registerConverter(
            Organism.class,
            new OrganismConverter(),
            OrganismConverter.organismContext
        );
        CellEditorManager.registerEditor(
            Organism.class,
            organismEditor, OrganismCellEditor.EDITOR_CONTEXT
        );

        // Property lists are built at this point in init. Only edges pass true, which makes
        // DisplayName read-only for them.
        return buildPropLists(diagramElements, diagramProps, "diagram", false)
            && buildPropLists(nodeElements,    nodeProps,    "node", false)
            && buildPropLists(compoundElements,compoundProps,"compound", false)
            && buildPropLists(edgeElements,    edgeProps,    "edge", true);
    }


    private boolean buildPropLists(
        HashMap objsMap,        // map<type, element>
        HashMap propsMap,     // map<type, <list of [AnnotatedProperty]> >
        String category,
        boolean isEdge)
    {
        // One collector is reused and rebound for each type. Each list starts with the ten system
        // and five editing defaults, then adds one entry per attribute child, so every type ends
        // up with a stored list.
        PropCollector collector = new PropCollector();
        Iterator iter = objsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String type = (String)entry.getKey();
            Element obj = (Element)entry.getValue();
            ArrayList props = new ArrayList();
            addDefaultAttrs(props, type, isEdge);

            // obj is a <diagram>, <node>, <compound> or <edge> element
            // props will be a [AnnotatedProperty]
            collector.setup(
                props,
                "Biological - "+type,
                category
            );
            // A false visit, from an attribute whose required Name is not returned, aborts the
            // whole build and so init.
            if ( ! forEachNode(obj, "attribute", collector)) {
                return false;
            }
            if (props.size() > 0) {
                propsMap.put(type, props);
            }
        }
        return true;
    }


    /**
     * This order is the row order of the system properties. The getters below return this same
     * array, so a caller writing into it changes every prop list built afterwards.
     */
    private static final String[] systemAttrNames = {
        "GID", "LID", "DisplayName", "Type", "SubType", "MatID", "PreMatID", "INOHID", "secondaryINOHID", "Comment"
    };


    private static final String[] editingAttrNames = {
        "Author", "AuthorMailAdd", "Version", "Date", "Status"
    };


    public String[] getSystemAttrNames() { return systemAttrNames; }


    public String[] getEditingAttrNames() { return editingAttrNames; }


    // props holds current definitions for table view
    // order is system attributes, editing attributes, and biological attributes

    private void addDefaultAttrs(ArrayList props, String type, boolean isEdge)
    {
        addAttrProps(props, type, true, isEdge);
        addAttrProps(props, type, false, isEdge);
    }


    // name, value: String
    // editable, sequence: boolean
    private void addAttrProps(
        ArrayList props, String type, boolean isSystem, boolean isEdge)
    {
        // Each name becomes a String property with an empty value, and the editable and sequence
        // flags always share one value. For example, LID is neither on any type, while DisplayName
        // is both on nodes and neither on edges. For type Protein the category reads System -
        // Protein or Editing - Protein.
        String[] names = isSystem ? systemAttrNames : editingAttrNames;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            AnnotatedProperty prop = new AnnotatedProperty(
                name,
                "",
                String.class
            );
            boolean editable = isEditableAttrName(name, isEdge);
            prop.setEditable(editable);
            prop.setSequenceType(editable);
            prop.setCategory(
                  (isSystem ? "System" : "Editing")
                + " - " + type
            );
            props.add(prop);
        }
    }


    /**
     * Type, SubType, GID, LID, MatID and PreMatID are never editable, and DisplayName is editable
     * only when not on an edge. Every other name, unknown ones included, is editable.
     */
    public boolean isEditableAttrName(String name, boolean isEdge)
    {
        return !(   (isEdge && "DisplayName".equals(name))
                 || "Type".equals(name) || "SubType".equals(name)
                 || "GID".equals(name) || "LID".equals(name)
                 || "MatID".equals(name) || "PreMatID".equals(name));
    }


    // access to prop
    //   see class PropCollector for properties for definitions
    //   see class AnnotatedProperty for system properties

    public ArrayList getDiagramPropList()
    {
        // Diagram properties are stored under the fixed key Diagram; the result is null until init
        // has built them.
        return (ArrayList)diagramProps.get("Diagram");
    }


    public ArrayList getNodePropList(String type)
    {
        // Null for a type with no entry, which includes compound types because they are kept in
        // compoundProps.
        return (ArrayList)nodeProps.get(type);
    }


    public ArrayList getCompoundPropList(String type)
    {
        return (ArrayList)compoundProps.get(type);
    }


    public ArrayList getEdgePropList(String type)
    {
        return (ArrayList)edgeProps.get(type);
    }


    public boolean isMultiValuePropName(String name)
    {
        return multiValuePropNames.contains(name);
    }


    public boolean isSubAttrPropName(String name)
    {
        return subAttrPropNames.contains(name);
    }


    public boolean isValidSubAttrName(String subAttrType, String attrName)
    {
        return getSubAttrValuePos(subAttrType, attrName) != -1;
    }


    /**
     * The position is the index of the matching element among all attribute descendants of the
     * sub-attr definition, in document order. For example, attributes named a, b and c give 1 for
     * b. A missing definition or name gives -1, and with duplicate names the first match wins.
     */
    public int getSubAttrValuePos(String subAttrType, String attrName)
    {
        NodeList attrNodes = getSubAttrAttrNodeList(subAttrType);
        if (attrNodes == null) {
            return -1;
        }
        for (int i = 0; i < attrNodes.getLength(); i++) {
            Element attrElem = (Element)attrNodes.item(i);
            if (attrName.equals(attrElem.getAttribute("Name"))) { //HARDCODED
                return i;
            }
        }
        return -1;
    }


    public NodeList getSubAttrAttrNodeList(String subAttrType)
    {
        // getElementFromDefObj sends any unrecognised kind to subAttrElements as well; sub-attr is
        // passed here explicitly.
        Element subAttrType_ = getElementFromDefObj("sub-attr", subAttrType);
        if (subAttrType_ == null) {
            return null;
        }
        NodeList attrNodes = subAttrType_.getElementsByTagName("attribute");
        return attrNodes;
    }


    public int getSubAttrAttrCount(String subAttrType)
    {
        NodeList attrNodes = getSubAttrAttrNodeList(subAttrType);
        // -1 keeps an unknown sub-attr type apart from one defined with zero attributes.
        return attrNodes==null ? -1 : attrNodes.getLength();
    }


    // Map<type, Set<attr>>
    private boolean loadAttrSets()
    {
        // All four kinds share one pair of maps keyed by type, so a type name used in two sections
        // keeps the sets from the later section; edges are read last.
        return    loadAttrSetsFor(
                      diagramElements, attrsByType, requiredAttrsByType)
               && loadAttrSetsFor(
                      nodeElements, attrsByType, requiredAttrsByType)
               && loadAttrSetsFor(
                      compoundElements, attrsByType, requiredAttrsByType)
               && loadAttrSetsFor(
                      edgeElements, attrsByType, requiredAttrsByType);
    }


    private boolean loadAttrSetsFor(
        HashMap elems, HashMap attrSets, HashMap reqdSets)
    {
        AttrCollector collector = new AttrCollector();
        Iterator iter = elems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String type = (String)entry.getKey();
            Element node = (Element)entry.getValue();
            HashSet set = new HashSet();
            HashSet reqdSet = new HashSet();
            // DisplayNameRequired marks DisplayName as required without adding it to the attribute
            // set, so isReqAttr can be true while isAttr is false for it.
            if (InohUtil.yesNo(node.getAttribute("DisplayNameRequired"))) {
                reqdSet.add("DisplayName");
            }
            collector.setSets(set, reqdSet);
            if ( ! forEachNode(node, "attribute", collector)) {
                return false;
            }
            // Empty sets are not stored; the lookups below treat a missing entry as no attributes.
            if (set.size() > 0) {
                attrSets.put(type, set);
            }
            if (reqdSet.size() > 0) {
                reqdSets.put(type, reqdSet);
            }
        }
        return true;
    }


    public boolean isAttr(String type, String attr)
    {
        HashSet attrSet = (HashSet)attrsByType.get(type);
        if (attrSet == null) {
            return false;
        }
        return attrSet.contains(attr);
    }


    public boolean isReqAttr(String type, String attr)
    {
        HashSet reqdSet = (HashSet)requiredAttrsByType.get(type);
        if (reqdSet == null) {
            return false;
        }
        return reqdSet.contains(attr);
    }


    // return ArrayList
    public ArrayList getAttrs(String type)
    {
        // Returns a new list in HashSet order, never null, and empty for an unknown type.
        ArrayList list = new ArrayList();
        HashSet attrSet = (HashSet)attrsByType.get(type);
        if (attrSet != null) {
            list.addAll(attrSet);
        }
        return list;
    }


    // return ArrayList
    public ArrayList getReqAttrs(String type)
    {
        ArrayList list = new ArrayList();
        HashSet reqdSet = (HashSet)requiredAttrsByType.get(type);
        if (reqdSet != null) {
            list.addAll(reqdSet);
        }
        return list;
    }


    // edge rules

    private boolean loadEdgeRules()
    {
        return loadEdgeRuleMap(edgeElements, edgeRules);
    }


    private boolean loadEdgeRuleMap(HashMap elems, HashMap edgeRuleMap)
    {
        // ruleMap maps each source type to its allowed targets. An edge with no edge-rule children
        // gets no entry and therefore accepts any source and target.
        EdgeRuleCollector collector = new EdgeRuleCollector();
        Iterator iter = elems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String edgeType = (String)entry.getKey();
            Element node = (Element)entry.getValue();
            HashMap ruleMap = new HashMap();

            collector.setEdgeRuleMap(ruleMap);
            if ( ! forEachNode(node, "edge-rule", collector)) {
                return false;
            }

            if (ruleMap.size() > 0) {
                edgeRuleMap.put(edgeType, ruleMap);
            }
        }
        return true;
    }


    // 0: valid (also when the edge type has no rules), 1: invalid source
    public int isValidSource(String edgeType, String source)
    {
        // Unlike isValidSourceTarget, this ignores targets: a source named in any rule of the edge
        // passes.
        HashMap ruleMap = (HashMap)edgeRules.get(edgeType);
        if (ruleMap == null) {
            return 0;
        }
        HashSet targetSet = (HashSet)ruleMap.get(source);
        if (targetSet == null) {
            return 1;
        }
        else {
            return 0;    // this source is valid for some target
        }
    }


    // 0: valid (also when the edge type has no rules), 1: invalid source, -1: invalid target
    public int isValidSourceTarget(String edgeType, String source, String target)
    {
        // With the rules {A: {C}} for edge E, (E, A, C) gives 0, (E, A, D) gives -1 and (E, B, C)
        // gives 1. The source is checked before the target.
        HashMap ruleMap = (HashMap)edgeRules.get(edgeType);
        if (ruleMap == null) {
            return 0;
        }
        HashSet targetSet = (HashSet)ruleMap.get(source);
        if (targetSet == null) {
            return 1;
        }
        else if (targetSet.contains(target)) {
            return 0;
        }
        else {
            return -1;
        }
    }


    /**
     * Null, not an empty list, means the edge type has no rules at all; otherwise the source names
     * are returned sorted.
     */
    public ArrayList getValidSourceList(String edgeType)
    {
        HashMap ruleMap = (HashMap)edgeRules.get(edgeType);
        if (ruleMap == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        list.addAll(ruleMap.keySet());
        Collections.sort(list);
        return list;
    }


    public ArrayList getValidTargetList(String edgeType, String source)
    {
        HashMap ruleMap = (HashMap)edgeRules.get(edgeType);
        if (ruleMap == null) {
            return null;
        }
        // Null when the edge has no rules or the source is not among them; otherwise the targets
        // are returned sorted by name.
        HashSet targetSet = (HashSet)ruleMap.get(source);
        if (targetSet == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        list.addAll(targetSet);
        Collections.sort(list);
        return list;
    }


    // sub-types

    private boolean loadSubTypeAttrs()
    {
        return loadSubTypeAttrMap(nodeElements, subTypeAttrs);
    }


    /**
     * Reads only simple node definitions. Each sub-type child's Name may hold several names, all
     * appended in order, and node types without sub-types get no entry.
     */
    private boolean loadSubTypeAttrMap(HashMap nodes, HashMap targetMap)
    {
        NameCollector collector = new NameCollector();
        Iterator iter = nodes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String nodeType = (String)entry.getKey();
            Element nodeDef = (Element)entry.getValue();
            ArrayList subAttrs = new ArrayList();
            collector.setNames(subAttrs);
            if ( ! forEachNode(nodeDef, "sub-type", collector)) {
                return false;
            }
            if (subAttrs.size() > 0) {
                targetMap.put(nodeType, subAttrs);
            }
        }
        return true;
    }


    private boolean loadAllSvgs(String svgDirPath, HashMap urlMap, HashMap domMap)
    {
        // Diagram, simple and compound types share the node URL and DOM maps, so getNodeSVGURL
        // also serves the Diagram type.
        return loadSvgList(svgDirPath, diagramTypes, urlMap, domMap)
            && loadSvgList(svgDirPath, simpleNodeTypes, urlMap, domMap)
            && loadSvgList(svgDirPath, compoundNodeTypes, urlMap, domMap);
    }


    private boolean loadEdgeSvgs (String svgDirPath, HashMap urlMap, HashMap domMap)
    {
        return loadSvgList(svgDirPath, edgeTypes, urlMap, domMap);
    }


    // targetMap<key=nodeType, value=children>
    private boolean loadSvgMaps(
        String svgDirPath, HashMap targetMap, HashMap urlMap, HashMap domMap)
    {
        // Only the values are used. Each sub-type name is loaded under its own name, so a sub-type
        // shared by two node types is loaded twice into the same key.
        Iterator iter = targetMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            ArrayList children = (ArrayList)entry.getValue();
            if (children.size() > 0 && ! loadSvgList(svgDirPath, children, urlMap, domMap)) {
                return false;
            }
        }
        return true;
    }


    private boolean loadSvgList(
        String svgDirPath, ArrayList types, HashMap urlMap, HashMap domMap)
    {
        // Stops at the first type whose SVG fails; types loaded before it stay in the maps.
        for (int i = 0; i < types.size(); i++) {
            String type = (String)types.get(i);
            if ( ! loadSvg(svgDirPath, type, urlMap, domMap)) {
                return false;
            }
        }
        return true;
    }


    private boolean loadSvg(
        String svgFolderPath, String type, HashMap urlMap, HashMap domMap)
    {
        // An empty folder path loads svg/<type>.svg as a class resource, resolved against this
        // class's package. Otherwise it reads <folder>/<type>.svg from disk, e.g. folder icons and
        // type DNA give icons/DNA.svg. The URL and parsed DOM are stored under the type only when
        // loading completes without an exception.
        try {
            // Types come from the Type attribute, so an empty one is reported against the
            // configuration file.
            if (InohUtil.isEmpty(type)) {
                InohUtil.errorMessage(
                    "Attribute value of 'Type' is missing in "
                    + configFilePath + "."
                );
                return false;
            }
            Document doc;
            URL url;
            if (InohUtil.isEmpty(svgFolderPath)) {
                String resourcePath = "svg/" + type + ".svg";
                url = getClass().getResource(resourcePath);
                InputStream is = getClass().getResourceAsStream(resourcePath);
                if (url == null) {
                    InohUtil.errorMessage(
                        "Can't get SVG URL from jar. type = "+type);
                    return false;
                }
                if (is == null) {
                    InohUtil.errorMessage(
                        "Can't get SVG stream from jar. type = "+type);
                    return false;
                }               
                doc = dom.loadXML(is, resourcePath);   
            } else {
                String filePath = svgFolderPath + "/" + type + ".svg";
                File file = new File(filePath);
                url = file.toURI().toURL();
                doc = dom.loadXML(filePath);
            }
            urlMap.put(type, url);
            domMap.put(type, doc);
            return true;
        }
        catch (UnsupportedEncodingException e) {
        	System.err.println(e.getMessage());
            return false;
        }
        catch (IOException e) {
        	System.err.println(e.getMessage());
            return false;
        }
        catch (SAXException e) {
        	System.err.println(e.getMessage());
            return false;
        }
    }


    // misc queries

    public boolean isCompoundNode(String type)
    {
        // True for any type defined in a compound section, whether or not it names children.
        return compoundElements.get(type) != null;
    }


    // materials

    public boolean isBasicMaterialNode(String type)
    {
        return basicMaterials.contains(type);
    }


    public boolean isCompoundMaterialNode(String type)
    {
        return compoundMaterials.contains(type);
    }


    /**
     * Material status comes from the fixed name arrays, not from the configuration file.
     */
    public boolean isMaterialNode(String type)
    {
        return isBasicMaterialNode(type) || isCompoundMaterialNode(type);
    }


    // kind: "diagram", "node", "compound", "edge", or "sub-attr"
    public Element getElementFromDefObj(String kind, String name)
    {
        // For diagram the name argument is replaced by Diagram, since that is the only key, and
        // any unrecognised kind falls through to the sub-attr map. Returns null when no element
        // has that type.
        HashMap typeAndElementsMap;
        if ("diagram".equals(kind)) {
            typeAndElementsMap = diagramElements;
            name = "Diagram";
        }
        else if ("edge".equals(kind)) {
            typeAndElementsMap = edgeElements;
        }
        else if ("node".equals(kind)) {
            typeAndElementsMap = nodeElements;
        }
        else if ("compound".equals(kind)) {
            typeAndElementsMap = compoundElements;
        }
        else {
            typeAndElementsMap = subAttrElements;
        }
        return (Element)typeAndElementsMap.get(name);
    }


    public String getAttrValueFromDefObj(String kind, String name, String attr)
    {
        Element defElement = getElementFromDefObj(kind, name);
        if (defElement == null) {
            // An unknown definition gives an empty string, the same value DOM getAttribute returns
            // for an absent attribute, so callers see both cases alike.
            return "";
        }
        return defElement.getAttribute(attr);
    }


    /**
     * Null for a type whose SVG was not loaded during init.
     */
    public URL getNodeSVGURL(String type)
    {
        return (URL)nodeSVGURLs.get(type);
    }
    
    
    public URL getEdgeSVGURL(String type)
    {
        return (URL)edgeSVGURLs.get(type);
    }
    

    public URL getSubTypeSVGURL(String type)
    {
        return (URL)subTypeSVGURLs.get(type);
    }
    

    public Document getNodeSVGDOM(String type)
    {
        return (Document)nodeSVGDocs.get(type);
    }


    public Document getEdgeSVGDOM(String type)
    {
        return (Document)edgeSVGDocs.get(type);
    }


    public Document getSubTypeSVGDOM(String type)
    {
        return (Document)subTypeSVGDocs.get(type);
    }


    public String getAttrValueFromNodeSVGDOM(String type, String attrName)
    {
        return getSvgAttrValue(type, attrName, true);
    }


    public String getAttrValueFromEdgeSVGDOM(String type, String attrName)
    {
        return getSvgAttrValue(type, attrName, false);
    }
    

    private String getSvgAttrValue(String type, String attrName, boolean isNode)
    {
        // Builds an XPath over path elements anywhere below the svg root, e.g. fill gives
        // /svg//path/@fill. Returns null when no SVG DOM exists for the type.
        Document svgDoc = isNode ? getNodeSVGDOM(type) : getEdgeSVGDOM(type);
        if (svgDoc == null) {
            return null;
        }
        String xpathExpr = "/svg//path/@" + attrName;
        Element docElem = svgDoc.getDocumentElement();
        return xpath.evaluateString(docElem, xpathExpr);
    }


    public Color getFillColor(String type, boolean isNode)
    {
        return getSvgColor(type, isNode, "fill");
    }


    public Color getStrokeColor(String type, boolean isNode)
    {
        return getSvgColor(type, isNode, "stroke");
    }


    private Color getSvgColor(String type, boolean isNode, String prop)
    {
        Color result;
        // Checks type+prop in the node or edge cache first. A null parse is not cached, so a type
        // without a usable color is parsed again on every call.
        HashMap colorCache = isNode ? nodeColorCache : edgeColorCache;
        String key = type + prop;
        Object obj = colorCache.get(key);
        if (obj != null) {
            result = (Color)obj;
        }
        else {
            result = parseSvgColor(type, prop, isNode);
            if (result != null) {
                colorCache.put(key, result);
            }
        }
        return result;
    }


    private Color parseSvgColor(
        String type, String prop, boolean isNode)
    {
        Color result;
        String colorStr = isNode
                        ? getAttrValueFromNodeSVGDOM(type, prop)
                        : getAttrValueFromEdgeSVGDOM(type, prop);
        try {
            // A value that strToColor cannot read as a number yields null instead of an exception.
            result = InohUtil.strToColor(colorStr);
        }
        catch (NumberFormatException e) {
            return null;
        }
        if (result == null) {
            return null;
        }
        // An opacity above zero becomes the alpha: a fill read as pure red with opacity 0.5 gives
        // Color(1, 0, 0, 0.5). Zero, which also covers a missing or unreadable opacity, returns
        // the parsed color unchanged.
        float opacity = parseSvgOpacity(type, isNode);
        if (opacity > 0) {
            float[] fcc4 = result.getRGBColorComponents(null);
            return new Color(fcc4[0], fcc4[1], fcc4[2], opacity);
        }
        else {
            return result;
        }
    }


    private float parseSvgOpacity(String type, boolean isNode)
    {
        // Opacity is read with the same path query as the colors; a NumberFormatException maps to
        // 0, which parseSvgColor treats as no opacity.
        String opacity
            = isNode ?  getAttrValueFromNodeSVGDOM(type, "opacity")
                     :  getAttrValueFromEdgeSVGDOM(type, "opacity");
        float opacityValue = 0.0f;
        try {
            return InohUtil.strToFloat(opacity);
        }
        catch (NumberFormatException ex) {
            return 0.0f;
        }
    }


    public ArrayList createToolButtons(boolean isNode, boolean isCompound)
    {
        ArrayList buttons = new ArrayList();
        // The compound flag matters only for nodes; edges always use edgeTypes. Buttons follow the
        // type order of the file.
        Iterator iter =
            isNode ? ( isCompound ? compoundNodeTypes.iterator()
                                  : simpleNodeTypes.iterator() )
                   : edgeTypes.iterator();
        while (iter.hasNext()) {
            JToggleButton button = new JToggleButton();
            String name = (String)iter.next();
            // These two pseudo types get no tool button.
            if ("PseudoPASSING".equals(name)) {
                continue;
            }
            if ("PseudoIdentical".equals(name)) {
                continue;
            }
            button.setName(name);
            button.setToolTipText(name);
            // Fixed 32 by 32 size with zero margins, so the icon fills the button.
            button.setMaximumSize(new Dimension(32, 32));
            button.setPreferredSize(new Dimension(32, 32));
            button.setMargin(emptyInsets);
            // Node and compound buttons read the node URL map; edge buttons read the edge map.
            ImageIcon icon = loadToolIcon(name, isNode ? nodeSVGURLs : edgeSVGURLs);
            button.setIcon(icon);
            // A tool whose icon failed to load gets a button without icons.
            if (icon != null) {
                // Make the icon color gray.
                Image imgTmp = icon.getImage();
                // GrayFilter(true, 50) makes a brightened, half-gray copy that is shown while the
                // toggle is selected; the normal icon stays for the unselected state.
                ImageFilter filter = new GrayFilter(true, 50);
                ImageProducer prod = new FilteredImageSource(imgTmp.getSource(), filter);
                Image gryImg = Toolkit.getDefaultToolkit().createImage(prod);
                button.setSelectedIcon(new ImageIcon(gryImg));
            }
            button.setVerticalAlignment(SwingConstants.CENTER);
            button.setHorizontalAlignment(SwingConstants.CENTER);
            buttons.add(button);
            }
        return buttons;
    }


    private static final Insets emptyInsets = new Insets(0, 0, 0, 0);
    /**
     * One transcoder is shared by every instance; loadToolIcon sets its quality hint before each
     * transcode and removes it after a successful one.
     */
    private static final JPEGTranscoder jpegTranscoder = new JPEGTranscoder();


    private ImageIcon loadToolIcon(String name, HashMap urlMap)
    {
        try {
            // this hint is for jpeg.
            jpegTranscoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,
                                              new Float(1.0f));
            // Renders the SVG at the recorded URL to JPEG bytes in memory and wraps them in an
            // ImageIcon. A TranscoderException prints its trace and returns null, and
            // createToolButtons then sets no selected icon.
            URL url = (URL)urlMap.get(name);
            TranscoderInput input = new TranscoderInput(url.toString());
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            TranscoderOutput output = new TranscoderOutput(ostream);
            jpegTranscoder.transcode(input, output);
            byte[] ret = ostream.toByteArray();
            ImageIcon icon = new ImageIcon(ret);

            // clean hint table
            jpegTranscoder.removeTranscodingHint(JPEGTranscoder.KEY_QUALITY);

            return icon;
        }
        catch (TranscoderException e) {
            e.printStackTrace();
            return null;
        }
    }


    // inner classes

    // <diagram Type="...">, <node Type="...">, <edge Type="...">
    private class ElementCollector implements NodeVisitor
    {
        private HashMap elementsByType; // map<type, element>
        private String typeName;    // null || diagram type
        private ArrayList typeNames;

        /**
         * setup rebinds the collector to a section's map, fixed type and list; parseSection
         * creates a new collector for each section.
         */
        public void setup(
            HashMap objsByType, String singleType, ArrayList objTypes)
        {
            elementsByType = objsByType;
            typeName = singleType;
            typeNames = objTypes;
        }


        /**
         * Non-element children such as text are skipped. With typeName set, every element is
         * stored under that name whatever its own Type; otherwise a missing Type stops the
         * section. A repeated Type replaces the earlier element in the map but is added to the
         * list again.
         */
        public boolean visit(Node node)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)node;
                if (typeName == null) {
                    String type = element.getAttribute("Type");
                    if (InohUtil.isEmpty(type)) { // missing type is error
                        InohUtil.errorMessage(
                            "Attribute value of 'Type' is missing in "
                            + configFilePath + ".");
                        return false;
                    }
                    else {
                        elementsByType.put(type, element);
                        typeNames.add(type);
                    }
                }
                else {
                    elementsByType.put(typeName, element);
                    typeNames.add(typeName);
                }
            }
            return true;
        }
    }


    private class PropCollector implements NodeVisitor
    {
        private ArrayList props;
        private String category, defaultCategory;

        public void setup(ArrayList props, String category, String defaultCategory)
        {
            this.props = props;
            this.category = category;
            this.defaultCategory = defaultCategory;
        }


        // <attribute Name="..." Default="..." Plurality="yes"/>
        public boolean visit(Node node)
        {
            // Later branches override earlier ones: Organism sets its own type first, Plurality
            // yes then switches to MultiValue, and SubAttr Evidence or SequenceFeature switches
            // again. So Organism with Plurality yes ends up as a MultiValue property.
            String name = getRequiredAttribute(node, "Name", configFilePath);
            if (name == null) {
                return false;
            }
            Element element = (Element)node;
            AnnotatedProperty prop =
                new AnnotatedProperty(
                    name,
                    "",
                    String.class
                );
            // Defined attributes start hidden and as sequence type. Default becomes the fallback
            // value, or an empty string when it is absent.
            prop.setHidden(true);
            prop.setSequenceType(true);
            prop.setFallbackValue(element.getAttribute("Default"));

            // ---------- Support Organism ----------
            if ("Organism".equals(name)) {
                prop.setType(Organism.class);
                prop.setConverterContext(OrganismConverter.organismContext);
                prop.setEditorContext(OrganismCellEditor.EDITOR_CONTEXT);
            }

            String plur = element.getAttribute("Plurality");
            String subAttrType = element.getAttribute("SubAttr");
            // Any non-empty SubAttr marks the name, including values other than Evidence and
            // SequenceFeature, which get no special type.
            if (! InohUtil.isEmpty(subAttrType)) {
                subAttrPropNames.add(name);
            }

            // ---------- Support MultiValue and Sub Attribute ----------
            if (InohUtil.yesNo(plur)) { // multi-value
                prop.setMultiValue(true);
                prop.setType(MultiValue.class);
                prop.setConverterContext(MultiValueConverter.converterContext);
                prop.setEditorContext(MultiValueCellEditor.editorContext);
                // For multi-value types the value is reset to null, replacing the empty string
                // given at construction.
                prop.setValue(null);
                multiValuePropNames.add(name);
            }
            if ("Evidence".equals(subAttrType)) {
                prop.setEvidenceType(true);
                prop.setType(Evidence.class);
                prop.setConverterContext(EvidenceConverter.converterContext);
                prop.setEditorContext(TextCellEditor.editorContext);
                prop.setValue(null);
                prop.setMultiValue(true); // Evidence must be multi-value
                multiValuePropNames.add(name);
            }
            else if ("SequenceFeature".equals(subAttrType)) {
                prop.setMultiValue(true); // SequenceFeature must be multi-value
                prop.setEvidenceType(true);
                prop.setType(SequenceFeature.class);
                prop.setConverterContext(SequenceFeatureConverterSupport.converterContext);
                prop.setEditorContext(SequenceFeatureCellEditor.editorContext);
                prop.setValue(null);
                prop.setMultiValue(true);
                multiValuePropNames.add(name);
            }

            // Rows are grouped under Biological - <type>, the category passed in from
            // buildPropLists.
            prop.setCategory(category);
            props.add(prop);
            return true;
        }
    }


    private class AttrCollector implements NodeVisitor
    {
        private HashSet nameSet;
        private HashSet requiredNameSet;

        public void setSets(HashSet nameSet, HashSet requiredNameSet)
        {
            this.nameSet = nameSet;
            this.requiredNameSet = requiredNameSet;
        }


        public boolean visit(Node node)
        {
            // Every named attribute joins the set, and Required yes also adds it to the required
            // set.
            String name = getRequiredAttribute(
                                node, "Name", configFilePath);
            if (name == null) {
                return false;
            }
            nameSet.add(name);
            if (InohUtil.yesNo(((Element)node).getAttribute("Required"))) {
                requiredNameSet.add(name);
            }
            return true;
        }
    }


    private class EdgeRuleCollector implements NodeVisitor
    {
        private HashMap edgeRuleMap;

        public void setEdgeRuleMap(HashMap map)
        {
            edgeRuleMap = map;
        }


        public boolean visit(Node node)
        {
            // Source and Target are both required. Each source in the list gets its own new set of
            // all the targets: if splitString turns Source into A and B and Target into C, the
            // result is A to {C} and B to {C}. A source repeated in a later edge-rule of the same
            // edge gets a fresh set that replaces the earlier one.
            String sources = getRequiredAttribute(node, "Source", configFilePath);
            if (sources == null) {
                return false;
            }
            String targets = getRequiredAttribute(node, "Target", configFilePath);
            if (targets == null) {
                return false;
            }
            ArrayList sourceList = InohUtil.splitString(sources);
            for (Iterator iter = sourceList.iterator(); iter.hasNext(); ) {
                String source = (String)iter.next();
                HashSet targetSet = new HashSet();
                edgeRuleMap.put(source, targetSet);
                targetSet.addAll(InohUtil.splitString(targets));
            }
            return true;
        }
    }


    private class NameCollector implements NodeVisitor {
        private ArrayList names;

        public void setNames(ArrayList list) {
            names = list;
        }

        public boolean visit(Node node) {
            // Name may hold several sub-type names; all are appended, duplicates included.
            String nameStr = getRequiredAttribute(node, "Name", configFilePath);
            if (nameStr == null) {
                return false;
            }
            names.addAll(InohUtil.splitString(nameStr));
            return true;
        }
    }
}
