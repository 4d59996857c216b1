package mitaza.helpers;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Presents an {@link Iterator} as an {@link Enumeration}, for TreeNode.children().
 */
public class EnumerationAdapter implements Enumeration {

    private final Iterator iterator;

    public EnumerationAdapter(Iterator iterator) {
        this.iterator = iterator;
    }

    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    public Object nextElement() {
        return iterator.next();
    }
}
