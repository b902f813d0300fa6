// Stand-in for a support library container class, written for this project.
// android.support.v4.g.k only uses a.class as a lock for its array caches, so the class is empty.
package android.support.v4.g;

public class a {
}
