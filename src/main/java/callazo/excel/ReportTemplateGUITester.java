/*
 * Shows a Swing tree listing every .xls template found under a fixed directory, with a button
 * object as each node's user object. Double-clicking a node fires that button's listeners, which
 * run ReportManager.singleTest on the template and its same-named .xml definition. The constructor
 * fills the tree before building and showing the frame, so all nodes exist when the window
 * appears. A failing run writes its stack trace to a .log file next to the template.
 */
package callazo.excel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ReportTemplateGUITester {
  private int index=0;
  JFrame fr=null;
  JScrollPane pane=null;
  JTree list=null;
  DefaultMutableTreeNode rootNode=null;
  public ReportTemplateGUITester() {
	  rootNode = new DefaultMutableTreeNode("模板列表");
	  list = new JTree(rootNode);
	// Single clicks are ignored, and the root node carries no button, so it is skipped.
	list.addMouseListener(new MouseAdapter(){
		  public void mouseClicked(MouseEvent me){
			  int count=me.getClickCount();
			  if(count<2) return;
			  DefaultMutableTreeNode node=(DefaultMutableTreeNode) list.getLastSelectedPathComponent();
			  if(node != null && !node.isRoot()){
				  MyButton mb=(MyButton)node.getUserObject();
				  mb.doIt();
			  }
		  }
	  });
	  pane=new JScrollPane();
	  initButtons();
	  init();
  }

  /**
   * Hands out 0, 1, 2 and so on in the order templates are found, for use in button labels.
   */
  private synchronized int getIndex() {
    return index++;
  }
public void init(){
	  fr=new JFrame();
	  fr.setSize(800,600);
	  pane.setPreferredSize(new Dimension(800,600));
	  pane.getViewport().add(list);
	  fr.getContentPane().add(pane);
	  fr.pack();
	  fr.setVisible(true);
	  fr.setLocation(100,100);
	  fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
  /**
   * The tree draws each node through its user object's toString, so the button text becomes the
   * node label; the button itself is never added to a container.
   */
  static class MyButton extends JButton{
	private final ReportTemplateGUITester owner;
	private MyButton(ReportTemplateGUITester owner) {
		this.owner=owner;
	}

	public String toString(){
		return this.getText();
	}
	/**
	 * Calls every registered listener directly with a null event, so a listener must not read its
	 * event argument.
	 */
	public void doIt(){
		ActionListener[] al = this.getActionListeners();
		for(int i=0;i<al.length;i++){
			ActionListener listener = al[i];
			listener.actionPerformed(null);
		}
	}
	  
  }
  public void initButtons() {
	    groupTest(new File("d:\\download\\ReportTemplate"));

  }
  /**
   * Uses the same base-name rule as ReportManager.groupTest: the name ends at the last dot of the
   * absolute path.
   */
  private void groupTest(File parent) {
    final File outDIR=new File("e:\\test_result");
    String datasource="d:\\download\\ReportTemplate\\datasource.xml";
    if(parent.isDirectory()){
      String[] dirs=parent.list();
      for (int i = 0; i < dirs.length; i++) {
        File child=new File(parent,dirs[i]);
        groupTest(child);
      }
    }else{
      if(parent.getAbsolutePath().endsWith(".xls")){
        int index=parent.getAbsolutePath().lastIndexOf(".");
        String name=parent.getAbsolutePath().substring(0,index);
        String xml=name+".xml";
        final File f=new File(xml);
        JButton jb=new MyButton(this);
        jb.setMaximumSize(new Dimension(400,80));
        jb.setPreferredSize(new Dimension(400,80));
        // The label is the sequence number, a colon and the template's base path; the first
        // template found gets the prefix "0:".
        jb.setText(getIndex()+":"+name);
        DefaultMutableTreeNode treeNode=new DefaultMutableTreeNode();
        rootNode.add(treeNode);
        treeNode.setUserObject(jb);
        // The report runs on the Swing event thread, because doIt is called from the mouse
        // handler, so the window does not respond until it finishes.
        jb.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent ev){
            try {
              ReportManager.singleTest(outDIR,datasource, parent.getAbsolutePath(),f);
            } catch (Exception e) {
              try {
                // The log is named from the template's base name and replaces any earlier log, so
                // each template keeps only its latest failure.
                String error=name+".log";
                File errF=new File(error);
                if(!errF.exists()){
                  errF.createNewFile();
                }
                FileWriter fos=new FileWriter(errF);
                PrintWriter ps=new PrintWriter(fos);
                e.printStackTrace(ps);
                ps.close();
                fos.close();
              } catch (IOException e1) {
                e1.printStackTrace();
              }
            }
          }
        });
      }
    }
  }
  /**
   * @param args String[]
   */
  public static void main(String[] args) {
    new ReportTemplateGUITester();
  }
}
