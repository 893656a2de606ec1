/*
 * Interface with three methods: one takes a j, one takes nothing, one returns an int.
 */
package y.f.b.e;

public interface c {
	
	void a(j sities);
	void if_();
	int a();
	
}
