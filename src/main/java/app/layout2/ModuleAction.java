/*
 * Swing action labelled with the module's name. When triggered, it binds the module to the view's
 * graph and shows the module's option editor, parented to the enclosing JFrame if there is one.
 * The layout runs only when the module has no options or the editor returns true.
 */
package app.layout2;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ui.option.OptionHandler;
import graph.view.Graph2D;
import graph.view.ViewContext;

/**
 *  Swing action that shows the options of a module and runs it
 *  on the graph of the current view.
 */
public class ModuleAction extends AbstractAction {
  y.b.f module;
  ViewContext view;

  public ModuleAction(ViewContext view, y.b.f module){
    super(module.getName2());
    this.module = module;
    this.view = view;
  }

  public void actionPerformed(ActionEvent ae){
    module.setView(view.createViewFactory().getGraph2D());
    OptionHandler options = module.getOptions();
    Component comp = SwingUtilities.getRoot(view.createViewFactory().getComponent());
    JFrame parent =  null;
    if ( comp instanceof JFrame)  parent = (JFrame)comp;
    if ((options == null) || options.showEditor(parent)) {
      Graph2D maingraph = view.createViewFactory().getGraph2D();
      module.performLayout(maingraph);
    }
  }
}
