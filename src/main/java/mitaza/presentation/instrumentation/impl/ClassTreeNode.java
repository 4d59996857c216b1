/*
 * Represents one class as a leaf under its PackageTreeNode. It holds the parent and the
 * ClassDefinition, reports no children and allows none, and labels itself with the class's short
 * name.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import mitaza.helpers.EnumerationAdapter;
import mitaza.instrumentation.ClassDefinition;

/**
 * Leaf of the package tree for one class.
 */
public class ClassTreeNode implements TreeNode
{
    private final PackageTreeNode parent;
    private final ClassDefinition classDefinition;
    
    public ClassTreeNode(PackageTreeNode parent, ClassDefinition classDefinition)
    {
        this.parent = parent;
        this.classDefinition = classDefinition;
    }
    
    public TreeNode getChildAt(int childIndex)
    {
        // There are no children, so any index gives null instead of throwing.
        return null;
    }
    
    public int getChildCount()
    {
        return 0;
    }
    
    public TreeNode getParent()
    {
        return parent;
    }
    
    public int getIndex(TreeNode node)
    {
        // No node is a child of a leaf, so the answer is always -1.
        return -1;
    }
    
    public boolean getAllowsChildren()
    {
        return false;
    }
    
    public boolean isLeaf()
    {
        return true;
    }
    
    public Enumeration children()
    {
        // An empty enumeration rather than null, so callers can iterate without a check.
        return new EnumerationAdapter(Collections.emptyList().iterator());
    }
    
    public ClassDefinition getClassDefinition()
    {
        return classDefinition;
    }
    
    /**
     * JTree's default renderer uses this as the label: the short class name.
     */
    public String toString()
    {
        return classDefinition.getShortName();
    }
}
