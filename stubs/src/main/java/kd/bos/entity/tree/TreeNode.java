// Stand-in for the Kingdee Cosmic platform's TreeNode: one node of a group tree.
package kd.bos.entity.tree;

public class TreeNode {

    private String id;
    private String text;

    public TreeNode() {
    }

    public TreeNode(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
