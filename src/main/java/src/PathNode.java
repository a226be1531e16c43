package src;

/**
 * A search node. The parent pointer links back toward the start node.
 */
final class PathNode
{
    int totalCost; //总花费
    int costFromStart; //所花费的movepoint
    int estimate; //距离目的地的距离
    int row; //行
    int col; //列
    PathNode parent; //上一层树节点指针
}
