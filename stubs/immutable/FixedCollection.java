/* Stand-in for the collections library's immutable collection. */
package immutable;

import java.util.AbstractCollection;

public abstract class FixedCollection extends AbstractCollection<Object> {
}
