/*
 * Finds a route across a tile grid with A* search, using four-way moves that each cost 1 and a
 * Manhattan-distance estimate. setMap must be called first to supply the grid and its bounds.
 * getPath turns pixel coordinates into cells and clears the shared open, closed and step lists. It
 * then expands the cheapest open node up to 200 times, with relaxNeighbor queuing or improving
 * each walkable neighbour. It returns the cells from just after the start to the goal as {col,
 * row} pairs, or null.
 */
package src;

import java.util.Vector;

public class AStar
{
    private byte mode = 0;
    /**
     * Pixels per cell; every incoming coordinate is divided by this.
     */
    private byte tileSize = 24;
    private int colCount = 0;
    private int rowCount = 0;
    /**
     * Stored by reference from setMap, so later changes to the caller's array affect searches.
     */
    private byte[][] grid;
    private int goalRow;
    private int goalCol;
    /**
     * Cells already expanded; relaxNeighbor ignores any neighbour found here.
     */
    private Vector closedNodes = new Vector();
    private Vector openNodes = new Vector();
    /**
     * Filled only while walking back from the goal, so it holds cells in goal-to-start order.
     */
    private Vector pathSteps = new Vector();
    
    /**
     * rowCount and colCount are what isWalkable checks against, so they must not exceed the
     * array's real dimensions.
     */
    public void setMap(final byte[][] grid, final int rowCount, final int colCount) {
        this.grid = grid;
        this.colCount = colCount;
        this.rowCount = rowCount;
    }
    
    /**
     * Run at the start of every getPath so nodes from an earlier search cannot leak into the next
     * one.
     */
    public void init() {
        this.closedNodes.removeAllElements();
        this.openNodes.removeAllElements();
        this.pathSteps.removeAllElements();
    }
    
    /**
     * The start cell is left out of the result because the walk-back stops at the parentless start
     * node. If start and goal share a cell, an empty array is returned.
     */
    public int[][] getPath(final int startX, final int startY, final int targetX, final int targetY) {
        this.init();
        // The goal takes its row from targetY and its column from targetX, both pixel values
        // divided by the 24-pixel tile size. For example, 50 becomes cell 2.
        this.goalRow = targetY / this.tileSize;
        this.goalCol = targetX / this.tileSize;
        final PathNode start = new PathNode();
        start.row = startY / this.tileSize;
        start.col = startX / this.tileSize;
        start.costFromStart = 0;
        // Example: start cell (0,0) with goal (2,3) gives estimate 5, so totalCost is 5.
        start.estimate = this.heuristic(start.row, start.col);
        start.totalCost = start.costFromStart + start.estimate;
        this.openNodes.addElement(start);
        // the search gives up after 200 expansions
        for (int expansion = 0; expansion < 200; ++expansion) {
            // pick the open node with the lowest total cost
            PathNode current = null;
            // This starting value is above any reachable totalCost. On ties the earliest open node
            // wins.
            int lowestCost = 999999999;
            for (int i = 0; i < this.openNodes.size(); ++i) {
                if (((PathNode) this.openNodes.elementAt(i)).totalCost < lowestCost) {
                    lowestCost = ((PathNode) this.openNodes.elementAt(i)).totalCost;
                    current = (PathNode) this.openNodes.elementAt(i);
                }
            }
            // An empty open list means every reachable cell is closed and no route exists.
            if (current == null) {
                return null;
            }
            if (current.row == targetY / this.tileSize && current.col == targetX / this.tileSize) {
                // walk back to the start, then reverse into start-to-goal order
                for (PathNode step = current; step.parent != null; step = step.parent) {
                    // Column comes first, giving x-then-y order like the pixel arguments.
                    final int[] cell = { step.col, step.row };
                    this.pathSteps.addElement(cell);
                }
                final int[][] path = new int[this.pathSteps.size()][];
                for (int i = 0; i < path.length; ++i) {
                    // Example with three steps: path[0] takes pathSteps[2], the cell next to the
                    // start.
                    path[i] = (int[]) this.pathSteps.elementAt(this.pathSteps.size() - i - 1);
                }
                return path;
            }
            if (this.isWalkable(current.row - 1, current.col)) {
                this.relaxNeighbor(current, current.row - 1, current.col);
            }
            if (this.isWalkable(current.row + 1, current.col)) {
                this.relaxNeighbor(current, current.row + 1, current.col);
            }
            if (this.isWalkable(current.row, current.col - 1)) {
                this.relaxNeighbor(current, current.row, current.col - 1);
            }
            if (this.isWalkable(current.row, current.col + 1)) {
                this.relaxNeighbor(current, current.row, current.col + 1);
            }
            this.closedNodes.addElement(current);
            // Removing only the first match is enough, because relaxNeighbor updates an existing
            // open node instead of adding a second one for the same cell.
            for (int i = 0; i < this.openNodes.size(); ++i) {
                if (((PathNode) this.openNodes.elementAt(i)).row == current.row
                        && ((PathNode) this.openNodes.elementAt(i)).col == current.col) {
                    this.openNodes.removeElementAt(i);
                    break;
                }
            }
        }
        // Reached when the 200-expansion budget runs out, even if a route might exist.
        return null;
    }
    
    private void relaxNeighbor(final PathNode parent, final int row, final int col) {
        final int cost = parent.costFromStart + 1;
        int i = 0;
        int closedFlag = 0;
        while (i < this.closedNodes.size()) {
            if (((PathNode) this.closedNodes.elementAt(i)).row == row
                    && ((PathNode) this.closedNodes.elementAt(i)).col == col) {
                closedFlag = 1;
                break;
            }
            ++i;
        }
        if (closedFlag == 0) {
            PathNode openNode = null;
            for (int j = 0; j < this.openNodes.size(); ++j) {
                if (((PathNode) this.openNodes.elementAt(j)).row == row
                        && ((PathNode) this.openNodes.elementAt(j)).col == col) {
                    openNode = (PathNode) this.openNodes.elementAt(j);
                    break;
                }
            }
            if (openNode != null) {
                // reparent only when the new route is cheaper
                if (cost < openNode.costFromStart) {
                    openNode.parent = parent;
                    openNode.costFromStart = cost;
                    openNode.totalCost = cost + openNode.estimate;
                }
                return;
            }
            final PathNode child = new PathNode();
            child.parent = parent;
            child.costFromStart = cost;
            child.estimate = this.heuristic(row, col);
            child.totalCost = child.costFromStart + child.estimate;
            child.row = row;
            child.col = col;
            this.openNodes.addElement(child);
        }
    }
    
    /**
     * Example: cell (1,1) with goal (4,3) gives 3 + 2 = 5, which never exceeds the real number of
     * unit moves.
     */
    private int heuristic(final int row, final int col) {
        return Math.abs(this.goalRow - row) + Math.abs(this.goalCol - col);
    }
    
    private boolean isWalkable(final int row, final int col) {
        // Bounds are checked before the array read, so cells past the edges return false instead
        // of throwing.
        if (row >= 0 && row < this.rowCount) {
            if (col >= 0 && col < this.colCount) {
                // The grid is indexed [row][col], and only the value 0 counts as walkable.
                if (this.grid[row][col] == 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }
}
