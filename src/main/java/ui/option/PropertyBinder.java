/*
 * Enables or disables target editors according to whether the editor of a controller item
 * currently holds a given value. Each bind call records a binding and walks the handler's existing
 * editors, descending through OptionIterable containers to OptionVisitor editors. The listener
 * registered in the constructor repeats that walk for every recorded binding whenever the handler
 * adds an editor. A binding matches editors to items, attaches a ValueListener to the controller
 * editor's "value" property and calls it once so the target state matches the current value.
 * Calling reset after a walk clears the editors that the binding collected.
 */
package ui.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Binds the enabled state of option editors to the value of the editor of a
 * controlling item.
 * <p>
 * A bound editor is enabled while the value of the controlling editor matches
 * the controller value, or while it does not match, if the binding is inverted.
 * Bindings are applied to the editors the handler already has and to editors
 * that are added to the handler later on.
 * </p>
 */
public class PropertyBinder {

  final OptionHandler handler;
  /**
   * Holds every binding made so far, in order. onEditorAdded replays all of them, and nothing in
   * this class removes one.
   */
  final List bindings;

  public PropertyBinder(final OptionHandler handler) {
    this.handler = handler;
    // itemChanged is how the handler reports an added editor. This is what lets bindings reach
    // editors created after bind was called.
    this.handler.addEditorListener(new OptionItem.OptionItemListener() {

      @Override
      public void itemChanged(final OptionItem.OptionItemEvent event) {
        onEditorAdded(event.getItem());
      }

      @Override
      public void itemReset(final OptionItem.OptionItemEvent event) {
        // nothing meaningful to do
      }

    });
    this.bindings = new ArrayList();
  }

  public OptionHandler getOptionHandler() {
    return handler;
  }

  public void bind(final String controller,
                   final Object controllerValue,
                   final String target) {
    bind(controller, controllerValue, target, false);
  }

  public void bind(final String controller,
                   final Object controllerValue,
                   final String target,
                   final boolean inverted) {
    bind(handler.getItem(controller), controllerValue, handler.getItem(target), inverted);
  }
  
  public void bind(final AbstractOptionItem controller,
                   final Object controllerValue,
                   final AbstractOptionItem target) {
    bind(controller, controllerValue, target, false);
  }
  
  public void bind(final AbstractOptionItem controller,
                   final Object controllerValue,
                   final AbstractOptionItem target,
                   final boolean inverted) {
    if (target == null) {
      return;
    }
    final PairBinding binding = new PairBinding(controllerValue, controller, target, inverted);
    bindings.add(binding);
    final List editors = handler.getEditors();
    // No reset runs between top-level editors here. A controller found in one editor and a target
    // found in a later one therefore still pair up, because PairBinding links as soon as it has
    // seen both.
    if (!editors.isEmpty()) {
      final Iterator it = editors.iterator();
      while(it.hasNext()) {
      bindEditor(binding, (OptionItem)it.next());
    }
  }
  }

  public void bind(final String controller,
                   final Object controllerValue,
                   final OptionGroup targets) {
    bind(controller, controllerValue, targets, false);
  }

  public void bind(final String controller,
                   final Object controllerValue,
                   final OptionGroup targets,
                   final boolean inverted) {
    bind(handler.getItem(controller), controllerValue, targets, inverted);
  }

  public void bind(final AbstractOptionItem controller,
                   final Object controllerValue,
                   final OptionGroup targets) {
    bind(controller, controllerValue, targets, false);
  }

  public void bind(final AbstractOptionItem controller,
                   final Object controllerValue,
                   final OptionGroup targets,
                   final boolean inverted) {
    if (controller == null || targets == null) {
      return;
    }
    // SingleBinding connects its collected editors only in reset, which is called after the walk
    // of each editor, as in onEditorAdded.
    final SingleBinding binding = new SingleBinding(controllerValue, controller, targets, inverted);
    bindings.add(binding);
    final List editors = handler.getEditors();
    if (!editors.isEmpty()) {
      final Iterator it = editors.iterator();
      // Resetting after each top-level editor means that the controller and its group members must
      // be found within the hierarchy of the same top-level editor.
      while(it.hasNext()) {
        bindEditor(binding,((OptionItem)it.next()));
        binding.reset();
      }
    }
  }

  protected void onEditorAdded(final OptionItem editor) {
    final Iterator it = bindings.iterator();
    while (it.hasNext()) {
      final Binding binding = (Binding)it.next();
      // let each binding collect the editors of the new editor's hierarchy
      bindEditor(binding, editor);
      // bindings hold the visited editors - release them after walking
      // the hierarchy
      binding.reset();
    }
  }

  /**
   * Recurses depth first. An OptionVisitor editor is handed to the binding and is not descended
   * into, even if it is also iterable. OptionIterable containers are walked, and any other editor
   * is ignored.
   */
  private static void bindEditor(final Binding binding, final OptionItem editor) {
    if (editor instanceof OptionVisitor) {
      binding.visit((OptionVisitor)editor);
    } else if (editor instanceof OptionIterable) {
      final Iterator it = ((OptionIterable)editor).iterator();
      while(it.hasNext()) {
        bindEditor(binding, ((OptionItem)it.next()));
      }
    }
  }

  private interface Binding {

    public abstract void visit(OptionVisitor someEditor);

    public abstract void reset();

  }

  /**
   * Links one controller item (firstItem) to one target item (secondItem). visit links them as
   * soon as it has seen an editor for each.
   */
  private static final class PairBinding implements Binding {

    private final Object value;
    private final AbstractOptionItem firstItem;
    private final AbstractOptionItem secondItem;
    private final boolean inverted;
    private OptionVisitor firstEditor;
    private OptionVisitor secondEditor;

    public PairBinding(final Object controllerValue,
                       final AbstractOptionItem firstItem,
                       final AbstractOptionItem secondItem,
                       final boolean inverted) {
      this.value = controllerValue;
      this.firstItem = firstItem;
      this.secondItem = secondItem;
      this.inverted = inverted;
      this.firstEditor = null;
      this.secondEditor = null;
    }

    public void visit(final OptionVisitor someEditor) {
      if (firstItem.equals(someEditor.getItem())) {
        firstEditor = someEditor;
      }
      if (secondItem.equals(someEditor.getItem())) {
        secondEditor = someEditor;
      }
      // Linking needs a bindable controller editor; if it is not bindable, both slots stay filled
      // until reset. Clearing them after a link lets another pair of editors for the same items
      // link later in the same walk.
      if (firstEditor != null &&
          secondEditor != null) {
        if (firstEditor instanceof BindableEditor) {
          // With controller value "A" and inverted false, a controller editor showing "A" enables
          // the target and "B" disables it. With inverted true, both results are swapped.
          final PropertyChangeListener vl = new ValueListener(secondEditor, value, inverted);
          ((BindableEditor)firstEditor).addPropertyChangeListener("value", vl);
          // sync with current value
          vl.propertyChange(new PropertyChangeEvent(firstEditor, "value", null, firstEditor.getValue()));
          firstEditor = null;
          secondEditor = null;
        }
      }
    }

    public void reset() {
      firstEditor = null;
      secondEditor = null;
    }

  }
  
  /**
   * Collects the controller editor and the editors of all group members during one walk, then
   * links them in reset.
   */
  private static final class SingleBinding implements Binding {
    
    private final Object value;
    private final AbstractOptionItem controller;
    private final OptionGroup group;
    private final boolean inverted;
    private OptionVisitor editor;
    private Collection pendingEditors;
    
    public SingleBinding(final Object controllerValue,
                       final AbstractOptionItem controller,
                       final OptionGroup group,
                       final boolean inverted) {
      this.value = controllerValue;
      this.controller = controller;
      this.group = group;
      this.inverted = inverted;
      this.editor = null;
      this.pendingEditors = new ArrayList();
    }
    
    public void visit(final OptionVisitor vstr) {
      if (controller.equals(vstr.getItem())) {
        editor = vstr;
      }
      // An editor whose item is both the controller and a group member is remembered as the
      // controller and also queued as a target.
      if (group.containsOption(vstr.getItem())) {
        pendingEditors.add(vstr);
      }
    }
    
    /**
     * If no controller editor was found, or it is not bindable, the queued editors are dropped
     * without being linked.
     */
    public void reset() {
      // connect the collected group editors to the controlling editor
      if (editor != null &&
          !pendingEditors.isEmpty()) {
        if (editor instanceof BindableEditor) {
          final Iterator it = pendingEditors.iterator();
          while (it.hasNext()) {
            final PropertyChangeListener vl = new ValueListener(((OptionVisitor)it.next()), value, inverted);
            ((BindableEditor)editor).addPropertyChangeListener("value", vl);
            // sync with current value
            vl.propertyChange(new PropertyChangeEvent(editor, "value", null, editor.getValue()));
          }
        }
      }
      // Both are cleared on every path, so editors from this walk do not carry over into the next
      // one.
      editor = null;
      pendingEditors.clear();
    }

  }

  /**
   * Holds the target editor through a weak reference, while the controller editor holds this
   * listener strongly; the target editor can therefore be collected independently. The source
   * field holds the controller value, not the event source.
   */
  private static final class ValueListener implements PropertyChangeListener {
    private final Object source;
    private final WeakReference editorRef;
    private final boolean inverted;

    public ValueListener(final OptionVisitor editor, final Object source,
                         final boolean inverted) {
      this.editorRef = new WeakReference(editor);
      this.source = source;
      this.inverted = inverted;
    }

    public void propertyChange(final PropertyChangeEvent evt) {
      final OptionVisitor editor = (OptionVisitor)editorRef.get();
      // After the target editor has been collected, the next event unregisters this listener from
      // the editor that fired it.
      if (editor == null) {
        // the bound editor is gone, so stop listening
        final Object source = evt.getSource();
        if (source instanceof BindableEditor) {
          ((BindableEditor)source).removePropertyChangeListener("value", this);
        }
      } else {
        final boolean matches = valuesMatch(evt.getNewValue(), source);
        // The target is enabled when the new value matches the controller value. Inversion enables
        // it on a mismatch instead.
        editor.setEnabled(inverted ? !matches : matches);
      }
    }

    private boolean valuesMatch(final Object v1, final Object v2) {
      return !OptionValues.differs(v1, v2);
    }

  }
}
