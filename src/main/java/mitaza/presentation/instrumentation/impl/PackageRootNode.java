/*
 * Turns the classes the facade finds for a search text into a sorted tree of package nodes, with
 * class nodes at the ends, under an unnamed root. Each search runs in two passes. First every
 * class's dotted package name is split into segments and filed into nested SubEntries maps. Then
 * constructNodes walks those maps depth-first to create the tree nodes.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.InstrumentationFacade;

public class PackageRootNode extends PackageTreeNode
{
    private final InstrumentationFacade instrumentation;
    
    public PackageRootNode(InstrumentationFacade instrumentation)
    {
        super(null, "");
        this.instrumentation = instrumentation;
        
        // The tree is filled at construction with the results for an empty search text.
        doSearch("");
    }
    
    public void doSearch(String searchText)
    {
        // Earlier results are dropped, so every search rebuilds the whole tree from scratch.
        clearChildren();
        
        SubEntries subEntries = new SubEntries("");
        
        for(ClassDefinition def : instrumentation.findClasses(searchText))
        {
            String packageName = def.getPackageName();
            // StringTokenizer skips empty segments, so a class whose package name is empty yields
            // no tokens and is attached directly under the root.
            StringTokenizer tokenizer = new StringTokenizer(packageName, ".");
            
            addClassToEntries(subEntries, def, tokenizer);
        }
        
        constructNodes(this, subEntries);
    }
    
    /**
     * Sub-packages come first in case-sensitive alphabetical order, then classes sorted by short
     * name. For example, a.b.C and a.D give node a holding package b, which holds C, followed by
     * class D. Each child node is fully filled before it is attached to its parent.
     */
    private void constructNodes(PackageTreeNode parent, SubEntries entries)
    {
        List<String> subPackages = new ArrayList<String>(entries.getSubPackages());
        Collections.sort(subPackages);
        
        for(String subPath : subPackages)
        {
            PackageTreeNode node = new PackageTreeNode(parent, subPath);
            SubEntries subEntries = entries.getPackage(subPath);
            
            constructNodes(node, subEntries);
            parent.addChild(node);
        }
        
        List<ClassDefinition> subClasses = new ArrayList<ClassDefinition>(entries.getSubClasses());
        Collections.sort(subClasses, new Comparator<ClassDefinition>()
        {
            public int compare(ClassDefinition o1, ClassDefinition o2)
            {
                return o1.getShortName().compareTo(o2.getShortName());
            }
        });
        
        for(ClassDefinition def : subClasses)
        {
            ClassTreeNode node = new ClassTreeNode(parent, def);
            parent.addChild(node);
        }
    }
    
    /**
     * Consumes one segment per level and creates a package entry only if it is absent, so classes
     * sharing a prefix share entries; the class is stored where the segments run out.
     */
    private void addClassToEntries(SubEntries entries, ClassDefinition def, StringTokenizer tokenizer)
    {
        if(tokenizer.hasMoreElements())
        {
            String part = tokenizer.nextToken();
            entries.addPackage(part);
            
            SubEntries subEntries = entries.getPackage(part);
            addClassToEntries(subEntries, def, tokenizer);
        }
        else
        {
            entries.addClass(def);
        }
    }
    
    private static class SubEntries
    {
        private final String subPath;
        /**
         * A set, so equal definitions found under one package are kept once.
         */
        private final Set<ClassDefinition> classes;
        private final Map<String, SubEntries> packages;
        
        public SubEntries(String subPath)
        {
            this.subPath = subPath;
            classes = new HashSet<ClassDefinition>();
            packages = new HashMap<String, SubEntries>();
        }
        
        public String getSubPath()
        {
            return subPath;
        }
        
        public Collection<String> getSubPackages()
        {
            return packages.keySet();
        }
        
        public Collection<ClassDefinition> getSubClasses()
        {
            return classes;
        }
        
        public void addClass(ClassDefinition def)
        {
            classes.add(def);
        }
        
        public void addPackage(String subPath)
        {
            if(!packages.containsKey(subPath))
            {
                packages.put(subPath, new SubEntries(subPath));
            }
        }
        
        public SubEntries getPackage(String subPath)
        {
            return packages.get(subPath);
        }
    }
}
