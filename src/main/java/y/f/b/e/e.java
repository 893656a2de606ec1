/*
 * Interface with four void methods: bu takes nothing; the others take a j, an int count, or an h.
 */
package y.f.b.e;

public interface e {

	void bu();
	void a(j pq);
	void c(int count);
	void a(h e);

}
