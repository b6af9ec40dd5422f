// Stand-in for the Kingdee Cosmic platform's ITreeModel: the group tree beside a list, with its current node.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    Object getCurrentNodeId();

    TreeNode getRoot();
}
