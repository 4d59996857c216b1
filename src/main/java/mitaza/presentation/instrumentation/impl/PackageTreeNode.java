/*
 * A Swing TreeNode for one package segment, holding its parent, a growing list of package and
 * class child nodes, and its dotted full name fixed at construction.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import mitaza.helpers.EnumerationAdapter;

public class PackageTreeNode implements TreeNode
{
    private final List<TreeNode> children;
    private final PackageTreeNode parent;
    private final String subPackage;
    private final String fullPackage;
    
    public PackageTreeNode(PackageTreeNode parent, String subPackage)
    {
        this.children = new ArrayList<TreeNode>();
        this.parent = parent;
        this.subPackage = subPackage;
        // The full name is computed once here from the parent chain; since parent is final, it
        // never changes afterwards.
        this.fullPackage = getFullPackageName();
    }
    
    public TreeNode getChildAt(int childIndex)
    {
        return children.get(childIndex);
    }
    
    public int getChildCount()
    {
        return children.size();
    }
    
    public TreeNode getParent()
    {
        return parent;
    }
    
    public int getIndex(TreeNode node)
    {
        // Returns -1 when node is not a child.
        return children.indexOf(node);
    }
    
    public boolean getAllowsChildren()
    {
        return true;
    }
    
    public boolean isLeaf()
    {
        // Always reported as non-leaf, even with no children.
        return false;
    }
    
    public Enumeration children()
    {
        return new EnumerationAdapter(children.iterator());
    }
    
    public void addChild(PackageTreeNode child)
    {
        this.children.add(child);
    }
    
    public void addChild(ClassTreeNode child)
    {
        this.children.add(child);
    }
    
    public String getPackageName()
    {
        return fullPackage;
    }
    
    public String getSubPackageName()
    {
        return subPackage;
    }
    
    /**
     * Only the last segment is shown, which is what a JTree's default renderer uses as the label.
     */
    public String toString()
    {
        return subPackage;
    }
    
    protected void clearChildren()
    {
        children.clear();
    }
    
    /**
     * Stops below the root, whose empty name would otherwise add a leading dot: with root, then a,
     * then b, node b yields a.b and node a yields a.
     */
    private String getFullPackageName()
    {
        if((parent instanceof PackageRootNode) || parent == null)
            return subPackage;
        
        return parent.getFullPackageName() + '.' + subPackage;
    }
}
