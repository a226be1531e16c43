package src;

/**
 * A search node. The parent pointer links back toward the start node.
 */
final class PathNode
{
    int col; //列
    int row; //行
    int gCost; //所花费的movepoint
    int hCost; //距离目的地的距离
    int depth; //深度
    PathNode parent; //上一层树节点指针
}
