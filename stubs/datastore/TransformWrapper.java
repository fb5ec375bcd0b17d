/* Stand-in for a transform wrapper: runs the wrapped transform, bound to a continuation. */
package datastore;

import kotlin.jvm.functions.Function2;

public class TransformWrapper implements Function2<Object, Object, Object> {
    private final Function2 transform;
    private final ContinuationHandle continuation;

    public TransformWrapper(Function2 transform, ContinuationHandle continuation) {
        this.transform = transform;
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object first, Object second) {
        return transform.invoke(first, second);
    }
}
