package graph.view;

import java.beans.PropertyChangeEvent;

/**
 * Objects of this class represent events describing property changes of a
 * {@link GraphView}.
 */
public class ViewChangeEvent extends PropertyChangeEvent 
{
  /**
   * Any object may travel with the event; it can be null.
   */
  private Object payload;
  
  /**
   * Constructor, creates an event describing a change on a
   * {@link GraphView}.
   * 
   * @param source
   *            the {@link GraphView} which changed
   * @param payload an object which is transported with the event
   * @param propertyName
   *            the name of the changed property
   * @param oldValue
   *            the old property value
   * @param newValue
   *            the new property value
   */
  public ViewChangeEvent(Graph2D source, Object payload, String propertyName, Object oldValue, Object newValue)
  {
    super(source, propertyName, oldValue, newValue);
    this.payload = payload;
  }

  /**
   * Returns the {@link GraphView} that was source of this event.
   * 
   * @return the {@link GraphView} that was source of this event
   */
  public Graph2D getView()
  {
    // The cast relies on the constructor taking only a GraphView as source.
    return (Graph2D) getSource();
  }

  /**
   * Each ViewChangeEvent is allowed to transport an object.
   * 
   * @return an object transported with this event
   */
  public Object getPayload(){
    return payload;
  }
  
  /**
   * Returns the {@link GraphView}'s property that changed.
   * 
   * @return the {@link GraphView}'s property that changed
   */
  public String getPropertyName()
  {
    return super.getPropertyName();
  }
}
