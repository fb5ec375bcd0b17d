/* Stand-in for a transform wrapper: runs the wrapped transform, bound to a continuation. */
package V0;

public class c_2 implements f7.p_2 {
    private final f7.p_2 transform;
    private final X6.h_2 continuation;

    public c_2(f7.p_2 transform, X6.h_2 continuation) {
        this.transform = transform;
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object first, Object second) {
        return transform.invoke(first, second);
    }
}
