/*
 * Exposes an int-valued map as index flags. getObject hands out an IndexedFlag whose reads go to
 * the getter map and whose writes go to the setter, both keyed by the requested object. The plain
 * boolean, double and int getters return constant false or zero.
 */
package app.layout.sequence;

import y.slotmap.Bends;
import y.slotmap.Accessible;
import y.slotmap.DataMap;
import y.slotmap.EdgeMap;
import y.slotmap.NodeMap;

public class DelegatingAccessor implements DataMap {
  private DataMap _getter;
  private Accessible _setter;
  private IndexProxy _proxy = new IndexProxy();

  public DelegatingAccessor(Bends s) {
    this(s, s);
  }

  public DelegatingAccessor(NodeMap l) {
    this(l, l);
  }

  public DelegatingAccessor(EdgeMap o) {
    this(o, o);
  }


  public DelegatingAccessor(Accessible _setter, DataMap _getter) {
    this._getter = _getter;
    this._setter = _setter;
  }

  /**
   * Every call returns the same proxy rebound to x, so a flag obtained earlier now refers to the
   * latest key.
   */
  public Object getObject(Object x) {
    _proxy.node = x;
    return _proxy;
  }

  public boolean getBoolean(Object node) {
    return false;
  }

  public double getDouble(Object node) {
    return 0d;
  }

  public int getInt(Object node) {
    return 0;
  }

  final class IndexProxy implements IndexedFlag {
    Object node;
    public int getIndex() {
      if (node == null || _getter == null) {
        throw new IllegalStateException();
      }
      return _getter.getInt(node);
    }

    public boolean isSet() {
      return node != null && _getter != null;
    }

    public void setIndex(int index) {
      if (node == null || _setter == null) {
        throw new IllegalStateException();
      }
      _setter.setInt(node, index);
    }
  }
}
