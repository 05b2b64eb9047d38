// Stand-in for Fabric's InitializationCallback: success, then failure.
package a.a.a.a;

public interface f<T> {
    void a(T result);

    void a(Exception exception);
}
