/*
 * Fixed-size int table, zero-filled at creation and addressed by row and column; getCellBySegment
 * uses two segments' indices as coordinates.
 */
package y.f.b.compaction;

class IntMatrix {
    private int[][] cells;
        
    public IntMatrix(int dimension) {
        cells = new int[dimension][dimension];
    }

    public IntMatrix(int dimension0, int dimension1) {
        cells = new int[dimension0][dimension1];
    }
        
    public void setCell(int i, int j, int value) {
        cells[i][j] = value;
    }
        
    public int getCell(int i, int j) {
        return cells[i][j];
    }

    public int getCellBySegment(Segment s0, Segment s1) {
	return getCell(s0.getIndex(), s1.getIndex());
    }
}
