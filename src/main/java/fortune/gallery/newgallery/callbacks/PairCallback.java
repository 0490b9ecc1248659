/*
 * Two-outcome callback where each branch receives the same typed pair of values.
 */
package fortune.gallery.newgallery.callbacks;

public interface PairCallback<T,P> {
    void onFirst(T t, P p);
    void onSecond(T t, P p);
}
