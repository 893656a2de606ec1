/*
 * Holds one label's candidate positions and its selected flag; subclasses fill the candidates in
 * place and restore the label's state in reset.
 */
package y.labeling.mis;

import y.slotmap.CandidateList;
import app.layout.LayoutGraphAdapter;

abstract class LabelPlacementBase {
    /**
     * Both constants are 0, so they cannot be told apart by value.
     */
    public static final int NOT_SET = 0;
    public static final int DEFAULT_SIDE = 0;

    protected CandidateList labels;
    protected int index;
    
    /**
     * Starts false; applySelection sets it for labels in the chosen set and resets the others.
     */
    private boolean selected;
    /**
     * Fixed at construction and exposed read-only.
     */
    private int modelIndex;
    
    /** Creates a new instance of LabelPlacementBase */
    public LabelPlacementBase(int modelIndex) {
        this.modelIndex = modelIndex;
        selected = false;
    }
        
    public int getModelIndex() {
        return modelIndex;
    }
    
    public CandidateList getLabels() {
        return labels;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    public abstract void place(LayoutGraphAdapter graph);
    
    public abstract void reset();
}
