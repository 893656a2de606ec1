package y.f.b.e;

public interface a_2 {
	
	/**
	 * The data key under which the node faces are registered.
	 */
	public String a = "y.layout.orthogonal.general.NodeSplitter.NODE_FACES";
	
	void a(y.f.h.g ctxt);
	
	void a(int slot);
	
	void do_();
	
	y.f.h.g if_();
	
	void a();
	
}
