package src;

import java.util.Vector;

public class AStar
{
    private byte mode = 0;
    private byte tileSize = 24;
    private int mapHeight = 0;
    private int mapWidth = 0;
    private byte[][] grid;
    private int goalX;
    private int goalY;
    private Vector closedNodes = new Vector();
    private Vector openNodes = new Vector();
    private Vector pathSteps = new Vector();
    
    public void setMap(final byte[][] grid, final int mapWidth, final int mapHeight) {
        this.grid = grid;
        this.mapHeight = mapHeight;
        this.mapWidth = mapWidth;
    }
    
    public void init() {
        // The vectors are reused between calls, so each search must start by emptying them.
        this.closedNodes.removeAllElements();
        this.openNodes.removeAllElements();
        this.pathSteps.removeAllElements();
    }
    
    public int[][] getPath(final int n, final int n2, final int n3, final int n4) {
        this.init();
        // The goal takes x from n4 and y from n3, both pixel values divided by the 24-pixel tile
        // size. For example, 50 becomes cell 2.
        this.goalX = n4 / this.tileSize;
        this.goalY = n3 / this.tileSize;
        final PathNode pathNode;
        (pathNode = new PathNode()).hCost = n2 / this.tileSize;
        pathNode.depth = n / this.tileSize;
        pathNode.row = 0;
        pathNode.gCost = this.heuristic(pathNode.hCost, pathNode.depth);
        pathNode.col = pathNode.row + pathNode.gCost;
        this.openNodes.addElement(pathNode);
        // the search gives up after 200 expansions
        for (int n5 = 0; n5 < 200; ++n5) {
            // pick the open node with the lowest total cost
            PathNode pathNode2 = null;
            // This starting value is above any reachable col. On ties the earliest open node wins.
            int n6 = 999999999;
            for (int i = 0; i < this.openNodes.size(); ++i) {
                if (((PathNode) this.openNodes.elementAt(i)).col < n6) {
                    n6 = ((PathNode) this.openNodes.elementAt(i)).col;
                    pathNode2 = (PathNode) this.openNodes.elementAt(i);
                }
            }
            final PathNode pathNode3 = pathNode2;
            // An empty open list means the goal cannot be reached from the start.
            if (pathNode3 == null) {
                return null;
            }
            if (pathNode3.hCost == n4 / this.tileSize && pathNode3.depth == n3 / this.tileSize) {
                // walk back to the start, then reverse into start-to-goal order
                for (PathNode step = pathNode3; step.parent != null; step = step.parent) {
                    final int[] cell = { step.depth, step.hCost };
                    this.pathSteps.addElement(cell);
                }
                final int[][] array = new int[this.pathSteps.size()][];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = (int[]) this.pathSteps.elementAt(this.pathSteps.size() - i - 1);
                }
                return array;
            }
            final PathNode pathNode4 = pathNode3;
            if (this.isWalkable(pathNode4.hCost - 1, pathNode4.depth)) {
                this.relaxNeighbor(pathNode4, pathNode4.hCost - 1, pathNode4.depth);
            }
            if (this.isWalkable(pathNode4.hCost + 1, pathNode4.depth)) {
                this.relaxNeighbor(pathNode4, pathNode4.hCost + 1, pathNode4.depth);
            }
            if (this.isWalkable(pathNode4.hCost, pathNode4.depth - 1)) {
                this.relaxNeighbor(pathNode4, pathNode4.hCost, pathNode4.depth - 1);
            }
            if (this.isWalkable(pathNode4.hCost, pathNode4.depth + 1)) {
                this.relaxNeighbor(pathNode4, pathNode4.hCost, pathNode4.depth + 1);
            }
            // Removal matches by coordinates, which works because relaxNeighbor keeps at most one
            // open node per cell.
            this.closedNodes.addElement(pathNode4);
            for (int i = 0; i < this.openNodes.size(); ++i) {
                if (((PathNode) this.openNodes.elementAt(i)).hCost == pathNode4.hCost
                        && ((PathNode) this.openNodes.elementAt(i)).depth == pathNode4.depth) {
                    this.openNodes.removeElementAt(i);
                    break;
                }
            }
        }
        return null;
    }
    
    private void relaxNeighbor(final PathNode n, final int n2, final int n3) {
        // Every move to a neighbouring cell costs exactly 1.
        final int n4 = n.row + 1;
        int i = 0;
        int n8 = 0;
        // Closed cells are never reopened. This holds because the Manhattan estimate never
        // overstates the cost on a grid with only 4-way unit moves.
        while (i < this.closedNodes.size()) {
            if (((PathNode) this.closedNodes.elementAt(i)).hCost == n2
                    && ((PathNode) this.closedNodes.elementAt(i)).depth == n3) {
                n8 = 1;
                break;
            }
            ++i;
        }
        if (n8 == 0) {
            PathNode pathNode = null;
            for (int j = 0; j < this.openNodes.size(); ++j) {
                if (((PathNode) this.openNodes.elementAt(j)).hCost == n2
                        && ((PathNode) this.openNodes.elementAt(j)).depth == n3) {
                    pathNode = (PathNode) this.openNodes.elementAt(j);
                    break;
                }
            }
            if (pathNode != null) {
                // reparent only when the new route is cheaper
                if (n4 < pathNode.row) {
                    pathNode.parent = n;
                    pathNode.row = n4;
                    pathNode.col = n4 + pathNode.gCost;
                }
                return;
            }
            final PathNode pathNode5;
            (pathNode5 = new PathNode()).parent = n;
            pathNode5.row = n4;
            pathNode5.gCost = this.heuristic(n2, n3);
            pathNode5.col = pathNode5.row + pathNode5.gCost;
            pathNode5.hCost = n2;
            pathNode5.depth = n3;
            this.openNodes.addElement(pathNode5);
        }
    }
    
    private int heuristic(final int n, final int n2) {
        // Manhattan distance matches the four orthogonal moves tried in getPath.
        return Math.abs(this.goalX - n) + Math.abs(this.goalY - n2);
    }
    
    private boolean isWalkable(final int n, final int n2) {
        // The bounds are checked before indexing, so neighbours off the map are rejected instead
        // of throwing.
        if (n >= 0 && n < this.mapWidth) {
            if (n2 >= 0 && n2 < this.mapHeight) {
                // The grid is indexed [x][y], and only the value 0 counts as walkable.
                if (this.grid[n][n2] == 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }
}
